/*
 * Robolectric tests for the conversation screen: bubbles, date headers and box marks, draft
 * saving, the copy/delete popup, deletion and full-screen pictures. open() starts the app if
 * needed, opens the first thread row of the home list and returns the thread's message list; row()
 * and text() read views inside its visible children. The popup is driven in two steps. touch()
 * sends a down event to the overlay, whose coordinates then decide where the popup goes, and
 * longPress() calls the list's long-click listener directly for a chosen row. close() presses back
 * after each test.
 */
package com.evmeto.imessage.free.composer;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmeto.imessage.free.ActivityShowMMS;
import com.evmeto.imessage.free.AppTestBase;
import com.evmeto.imessage.free.R;
import com.evmeto.imessage.free.data.db.MessageDatabase;
import com.evmeto.imessage.free.model.ChatMessage;
import com.evmeto.imessage.free.util.BitmapUtils;

import org.junit.After;
import org.junit.Test;

import io.realm.Realm;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.evmeto.imessage.free.util.DateFormatter.formatDate;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: the conversation screen: bubbles, date headers, draft, popup, delete, pictures. */
public class ConversationTest extends AppTestBase {
    /**
     * DAY is 24 hours in milliseconds and is used to push a message onto another calendar day.
     */
    static final long T = 1_700_000_000_000L, DAY = 86_400_000L;

    @After
    public void close() {
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    ListView open() {
        if (activity == null) {
            start();
        }
        shadowOf((ListView) view(R.id.lvFragmentHome)).performItemClick(1);
        idle();
        return view(R.id.lvContent);
    }

    View row(int i, int id) {
        return ((ListView) view(R.id.lvContent)).getChildAt(i).findViewById(id);
    }

    String text(int i, int id) {
        return ((TextView) row(i, id)).getText().toString();
    }

    void touch(int x, int y) {
        // Action code 0 is ACTION_DOWN; the event and down times are left at 0 because only the
        // coordinates matter.
        view(R.id.viewGoneLayoutCopyContent).dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, x, y, 0));
    }

    void longPress(int x, int y, int i) {
        touch(x, y);
        ListView list = view(R.id.lvContent);
        // Calls the listener directly instead of simulating a long press. It runs after touch() so
        // the popup has a position to use.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, 0);
    }

    @Test
    public void openShowsThreadAndKeepsDraft() {
        message("555", "hi", 1, T);
        message("555", "yo", 2, T + 60000);
        open();
        assertEquals("hi", text(0, R.id.tv_item_message_sms));
        // Only the type-2 row has rl_item_message_change, so the two message types use different
        // row layouts.
        assertNull(row(0, R.id.rl_item_message_change));
        assertEquals("yo", text(1, R.id.tv_item_message_sms));
        assertNotNull(row(1, R.id.rl_item_message_change));
        // Opening the thread marks it read.
        assertEquals(1, activity.database.queryThreads().get(0).getRead());
        EditText input = view(R.id.edtTabText);
        input.setText("later");
        // Leaving the thread with unsent text stores that text as a type-3 message, Android's
        // draft box number.
        activity.onBackPressed();
        idle();
        assertEquals(VISIBLE, view(R.id.rlHome).getVisibility());
        assertEquals("later", Realm.getDefaultInstance().where(ChatMessage.class).equalTo("type", 3).findFirst().getBody());
        // Reopening shows only the two real messages, and the draft returns to the input instead
        // of appearing as a row.
        assertEquals(2, open().getCount());
        assertEquals("later", input.getText().toString());
    }

    @Test
    public void aThreadHoldingOnlyADraftStaysOpenWithIt() {
        message("555", "later", 3, T);
        open();
        assertEquals("later", ((EditText) view(R.id.edtTabText)).getText().toString());
        assertEquals(VISIBLE, view(R.id.rlContent).getVisibility());
        // A thread whose only message is a draft is still listed and opens with the draft in the
        // input.
        assertEquals(1, activity.database.queryThreads().size());
    }

    @Test
    public void rowsShowDateHeadersAndBoxMarks() {
        message("555", "a", 1, T);
        message("555", "b", 4, T + 60000);
        message("555", "c", 5, T + 2 * DAY);
        open();
        assertEquals(formatDate(T), text(0, R.id.tv_item_message_date));
        // b is one minute after a and shares a's date header; c, two days later, gets its own
        // header.
        assertEquals(GONE, row(1, R.id.tv_item_message_date).getVisibility());
        // Type 4 shows the sending label, and type 5 shows the failed mark instead.
        assertEquals(VISIBLE, row(1, R.id.tv_sending).getVisibility());
        assertEquals(GONE, row(1, R.id.im_send_false).getVisibility());
        assertEquals(formatDate(T + 2 * DAY), text(2, R.id.tv_item_message_date));
        assertEquals(VISIBLE, row(2, R.id.im_send_false).getVisibility());
        assertEquals(GONE, row(2, R.id.tv_sending).getVisibility());
    }

    @Test
    public void popupIsClampedToScreenAndCopies() {
        message("555", "hi", 1, T);
        open();
        View popup = view(R.id.llCopyDelContent);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) popup.getLayoutParams();
        // A long press at (5, 5) clamps the popup to the top-left corner, so both margins are 0.
        longPress(5, 5, 0);
        assertEquals(VISIBLE, popup.getVisibility());
        assertEquals(0, p.leftMargin);
        assertEquals(0, p.topMargin);
        // Touching the overlay again hides the popup.
        touch(1, 1);
        assertEquals(GONE, popup.getVisibility());
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        longPress(w, 300, 0);
        // At the right edge the left margin is w minus twice width_layout_copy. For example, if w
        // were 480 and that dimension 100, the margin would be 280.
        assertEquals(w - 2 * activity.getResources().getDimensionPixelSize(R.dimen.width_layout_copy), p.leftMargin);
        // The top margin is the touch y less one height_layout_copy.
        assertEquals(300 - activity.getResources().getDimensionPixelSize(R.dimen.height_layout_copy), p.topMargin);
        click(R.id.tvCopyContent);
        assertEquals(GONE, popup.getVisibility());
        ClipboardManager clip = activity.getSystemService(ClipboardManager.class);
        // Copy puts the message body on the system clipboard.
        assertEquals("hi", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void deletingLastMessageClosesThread() {
        message("555", "a", 1, T);
        message("555", "b", 1, T + 60000);
        ListView list = open();
        longPress(50, 50, 1);
        click(R.id.tvDelContent);
        // Deleting one of two messages keeps the thread open with one row left.
        assertEquals(1, list.getCount());
        assertEquals(VISIBLE, view(R.id.rlContent).getVisibility());
        longPress(50, 50, 0);
        click(R.id.tvDelContent);
        // Deleting the last message returns to home and removes the thread from the database.
        assertEquals(VISIBLE, view(R.id.rlHome).getVisibility());
        assertEquals(GONE, view(R.id.rlContent).getVisibility());
        assertTrue(activity.database.queryThreads().isEmpty());
    }

    @Test
    public void tappingPictureOpensItFullScreen() {
        ChatMessage m = new ChatMessage();
        m.setMmsType(1);
        // A blank 40 x 20 bitmap, encoded with the same helper used when reading attachments back.
        m.setData(BitmapUtils.encode(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)));
        // Stored directly through MessageDatabase to get the message id that the viewer intent
        // must carry.
        long id = new MessageDatabase(getApplication()).addToThread("555", m).getId();
        open();
        View picture = row(0, R.id.im_item_message_mms);
        // The thumbnail keeps the picture's 2:1 shape, so its height is half its width.
        assertEquals(picture.getLayoutParams().width / 2, picture.getLayoutParams().height);
        picture.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityShowMMS.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getLongExtra("data", 0));
        assertEquals(1, intent.getIntExtra("type", 0));
        // Building the viewer from the captured intent checks that it can load the picture by id.
        ImageView shown = buildActivity(ActivityShowMMS.class, intent).setup().get().findViewById(R.id.imShowMms);
        assertNotNull(shown.getDrawable());
        activity.database.deleteMessage(id);
        // After the message is deleted, the same intent makes the viewer finish at once.
        assertTrue(buildActivity(ActivityShowMMS.class, intent).setup().get().isFinishing());
    }
}
