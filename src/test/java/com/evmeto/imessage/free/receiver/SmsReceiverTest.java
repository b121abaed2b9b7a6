/*
 * Drives the app through Android's SMS delivery path and checks what it shows and how it alerts.
 * receive() broadcasts SMS_RECEIVED_ACTION with one 3GPP PDU. The first test then reads the home
 * list and the opened conversation. The second test records each media data source through
 * Robolectric's media-info provider and reads the shadow vibrator. It changes one setting before
 * each delivery and restores it before the next.
 */
package com.evmeto.imessage.free.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Telephony;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evmeto.imessage.free.AppTestBase;
import com.evmeto.imessage.free.R;
import com.evmeto.imessage.free.data.preferences.FontSizeSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** Incoming SMS: a delivered PDU becomes an unread inbox message; sound and vibration per settings. */
public class SmsReceiverTest extends AppTestBase {
    /**
     * Filled by the media-info provider set in the alert test, with one entry per data source a
     * player loads. expect() empties it before each delivery.
     */
    private final List<DataSource> played = new ArrayList<>();

    /** The phone delivering "Hi" from +15551234567 (an SMS-DELIVER PDU, 2024-01-02 03:04:05 UTC). */
    private static void receive() {
        byte[] pdu = HexFormat.of().parseHex("00040B915155214365F7000042102030405000" + "02C834");
        // The pdus extra is an array of byte arrays and format names their encoding, which is what
        // Telephony.Sms.Intents.getMessagesFromIntent reads.
        getApplication().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void receivedSmsShowsAsUnreadThreadWithInboxBubble() {
        contact("Ann", "+15551234567");
        start();
        receive();
        ListView threads = view(R.id.lvFragmentHome);
        View row = threads.getChildAt(1);
        assertEquals("Ann", text(row, R.id.tvHomeName));
        assertEquals("Hi", text(row, R.id.tvHomeContent));
        assertEquals(VISIBLE, row.findViewById(R.id.imHomeNewMessage).getVisibility());
        shadowOf(threads).performItemClick(1);
        idle();
        TextView bubble = ((ListView) view(R.id.lvContent)).getChildAt(0).findViewById(R.id.tv_item_message_sms);
        assertEquals("Hi", bubble.getText().toString());
        // An incoming message is recognised by its bubble background: the shadow reports which
        // drawable resource the background was created from.
        assertEquals(R.drawable.bubble_you, shadowOf(bubble.getBackground()).getCreatedFromResId());
        activity.onBackPressed();
        idle();
        assertEquals(INVISIBLE, threads.getChildAt(1).findViewById(R.id.imHomeNewMessage).getVisibility());
    }

    private void expect(boolean sound, boolean vibrate) {
        played.clear();
        ShadowVibrator.reset();
        receive();
        // Sound counts only when exactly one source was loaded, so two plays would also read as no
        // sound.
        assertEquals(sound, played.size() == 1);
        // Vibration counts when the shadow vibrator reports a positive duration.
        assertEquals(vibrate, shadowOf((Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() > 0);
    }

    @Test
    public void alertsFollowSwitchesAndSilencedNumbers() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Each sound is reported as 100 ms long with no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        FontSizeSettings settings = FontSizeSettings.getInstance(getApplication());
        settings.setSoundId(R.raw.bird);
        expect(true, true);
        assertEquals(DataSource.toDataSource(getApplication(), Uri.parse("android.resource://com.evmeto.imessage.free/" + R.raw.bird)), played.get(0));
        settings.setSoundEnabled(false);
        expect(false, true);
        settings.setSoundEnabled(true);
        settings.setVibrateEnabled(false);
        expect(true, false);
        settings.setVibrateEnabled(true);
        // The silenced entry lacks the sender's +1 prefix, so this expects matching to work across
        // it. Both switches are on again, so only silencing explains (false, false).
        settings.saveSilencedNumbers(new ArrayList<>(List.of("5551234567")));
        expect(false, false);
    }
}
