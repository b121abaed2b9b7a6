/*
 * Robolectric tests that drive the conversation composer through the app's UI and check what
 * reaches the shadow SmsManager and the Realm store. Each test seeds data with helpers inherited
 * from AppTestBase, starts the app, opens a thread from the home list and then clicks the
 * composer's views. last() reads back the newest stored ChatMessage, and sms() exposes the sends
 * that were recorded. Delivery results are simulated by firing the PendingIntent captured with a
 * send, followed by idle() so the app's receiver runs before the next assertion.
 */
package com.evmeto.imessage.free.composer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmeto.imessage.free.AppTestBase;
import com.evmeto.imessage.free.R;
import com.evmeto.imessage.free.model.ChatMessage;
import com.evmeto.imessage.free.util.BitmapUtils;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.nio.file.Files;

import io.realm.Realm;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

/** Issue 5: the composer writes, attaches and sends SMS and MMS. */
public class ComposerTest extends AppTestBase {

    /**
     * Seeds one message for 5551234 and opens its thread by clicking home-list position 1, because
     * position 0 of that list holds the search row.
     */
    private void open() {
        message("5551234", "old", 1, 1_000_000L);
        start();
        shadowOf((ListView) view(R.id.lvFragmentHome)).performItemClick(1);
        idle();
    }

    private void type(String text) {
        ((EditText) view(R.id.edtTabText)).setText(text);
    }

    /**
     * Looks up the largest id and then fetches that row, so it returns the most recently added
     * ChatMessage as long as ids grow with each insert.
     */
    private static ChatMessage last() {
        Realm realm = Realm.getDefaultInstance();
        return realm.where(ChatMessage.class).equalTo("id", realm.where(ChatMessage.class).max("id").longValue()).findFirst();
    }

    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    /**
     * Row 1 of the thread list is the message just sent, since open() seeded one older message
     * that sits at row 0.
     */
    private int sending(ListView list) {
        return list.getChildAt(1).findViewById(R.id.tv_sending).getVisibility();
    }

    @Test
    public void sendsTextToTheThread() throws Exception {
        open();
        type("hello");
        click(R.id.im_sent);
        ShadowSmsManager.TextSmsParams p = sms().getLastSentTextMessageParams();
        assertEquals("5551234", p.getDestinationAddress());
        assertEquals("hello", p.getText());
        assertEquals("", ((EditText) view(R.id.edtTabText)).getText().toString());
        ListView list = view(R.id.lvContent);
        assertEquals(2, list.getAdapter().getCount());
        // The stored type is 4 while the send is pending and 2 once the sent intent reports
        // RESULT_OK, the same numbers Android's SMS provider uses for outbox and sent.
        assertEquals(4, last().getType());
        assertEquals(0, last().getMmsType());
        assertEquals(VISIBLE, sending(list));
        // Firing the captured sent PendingIntent plays the radio's report; idle() lets the app's
        // receiver update both the stored type and the row's sending label.
        p.getSentIntent().send(activity, Activity.RESULT_OK, null);
        idle();
        assertEquals(2, last().getType());
        assertEquals(GONE, sending(list));
    }

    @Test
    public void counterShowsPast80TrimmedCharacters() {
        open();
        TextView count = view(R.id.tvCountText);
        // new char[80] is 80 '\0' characters, and each one is replaced by 'x'.
        String x80 = new String(new char[80]).replace('\0', 'x');
        // The surrounding spaces are trimmed before counting, so this counts as 80 and the counter
        // stays hidden; the next text has 81 real characters, which shows it.
        type(" " + x80 + " ");
        assertEquals(GONE, count.getVisibility());
        type(x80 + "y");
        assertEquals(VISIBLE, count.getVisibility());
        assertEquals("81", count.getText().toString());
    }

    @Test
    public void refusesToSendWithoutRecipient() {
        start();
        click(R.id.imTabNewSms);
        type("hi");
        click(R.id.im_sent);
        assertEquals("Enter number. Please.", getTextOfLatestToast());
        assertEquals(0, Realm.getDefaultInstance().where(ChatMessage.class).findAll().size());
        assertEquals(VISIBLE, view(R.id.rlContent).getVisibility());
    }

    @Test
    public void attachmentsGoAsMmsOnlyWithMobileData() throws Exception {
        open();
        click(R.id.imTabTextAdd);
        click(R.id.im_tab_emoji);
        // Picking the first emoji attaches it as an image.
        shadowOf((GridView) view(R.id.gvEmoji)).performItemClick(0);
        idle();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDataEnabled(false);
        click(R.id.im_sent);
        // Without mobile data nothing is stored or sent: the newest message is still the seeded
        // 'old' one, and no MMS was recorded.
        assertEquals("Not connection mobile data", getTextOfLatestToast());
        assertEquals("old", last().getBody());
        assertNull(sms().getLastSentMultimediaMessageParams());
        shadowOf(tm).setDataEnabled(true);
        click(R.id.im_sent);
        // An image attachment is stored with mmsType 1 and carries its picture bytes.
        assertEquals(1, last().getMmsType());
        assertNotNull(last().getImageData());
        ShadowSmsManager.SendMultimediaMessageParams mms = sms().getLastSentMultimediaMessageParams();
        // Reporting a generic failure moves the stored message to type 5, Android's failed box.
        mms.getSentIntent().send(activity, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        idle();
        assertEquals(5, last().getType());

        // Puts a two-byte file on external storage so it appears in the file chooser that the next
        // send click is expected to open.
        Files.write(new File(Environment.getExternalStorageDirectory(), "a.dat").toPath(), new byte[]{7, 8});
        click(R.id.im_sent);
        ListView files = ShadowDialog.getLatestDialog().findViewById(R.id.lvFileChooser);
        // Finds 'a.dat' by its label rather than assuming its position in the chooser.
        for (int i = 0; i < files.getCount(); i++) {
            if (files.getItemAtPosition(i).equals("a.dat")) shadowOf(files).performItemClick(i);
        }
        idle();
        click(R.id.im_sent);
        // A picked file goes out as mmsType 2 with the file's raw bytes, and a second MMS send is
        // recorded, distinct from the failed one.
        assertEquals(2, last().getMmsType());
        assertArrayEquals(new byte[]{7, 8}, last().getImageData());
        assertNotSame(mms, sms().getLastSentMultimediaMessageParams());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDrawingIsSentAsShownOnWhite() {
        open();
        click(R.id.imTabTextAdd);
        click(R.id.im_tab_paint);
        View paint = view(R.id.paintView);
        // The three events share one down time and are 1 ms apart, drawing along y=60: down at
        // x=20, move at x=60, up at x=100.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            paint.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 20 + 40 * i, 60, 0));
        }
        click(R.id.btnPaintDone);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(true);
        click(R.id.im_sent);
        assertEquals(1, last().getMmsType());
        Bitmap sent = BitmapUtils.decode(last().getImageData());
        // OR-ing 0x0F0F0F sets the low four bits of each colour channel, so the result equals
        // white only if every channel of the corner pixel is at least 0xF0, which leaves room for
        // small rounding.
        assertEquals(0xFFFFFFFF, sent.getPixel(5, 5) | 0x0F0F0F);
        // The mask keeps alpha and the top two bits of each channel. Equality with 0xFF000000
        // means an opaque pixel with every channel below 0x40, the dark stroke drawn through (60,
        // 60).
        assertEquals(0xFF000000, sent.getPixel(60, 60) & 0xFFC0C0C0);
    }
}
