package com.evmeto.imessage.free.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import com.evmeto.imessage.free.data.db.MessageDatabase;
import com.evmeto.imessage.free.data.preferences.FontSizeSettings;
import com.evmeto.imessage.free.model.ChatMessage;
import com.evmeto.imessage.free.model.SoundItem;
import com.evmeto.imessage.free.util.SoundPlayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stores incoming SMS in the sender's thread as unread inbox messages (the parts of a long
 * message joined), then sounds and vibrates as the settings say unless the sender is silenced.
 */
public class SmsReceiver extends BroadcastReceiver {
    private static final long VIBRATE_MILLIS = 300;
    /** Kept across broadcasts so the sound is not cut when the receiver goes away. */
    private static SoundPlayer player;

    @Override
    public void onReceive(Context context, Intent intent) {
        // One SmsMessage per PDU. A long message arrives as several parts in one broadcast.
        SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (parts == null) {
            return;
        }
        // Linked maps keep senders in arrival order. Each sender's parts are appended in PDU
        // order.
        Map<String, StringBuilder> bodies = new LinkedHashMap<>();
        Map<String, Long> dates = new LinkedHashMap<>();
        for (SmsMessage part : parts) {
            if (part == null) {
                continue;
            }
            String address = part.getOriginatingAddress();
            if (!bodies.containsKey(address)) {
                bodies.put(address, new StringBuilder());
                // The first part's timestamp dates the whole message. A value of 0 or less falls
                // back to the receive time.
                long date = part.getTimestampMillis();
                dates.put(address, date > 0 ? date : System.currentTimeMillis());
            }
            String body = part.getMessageBody();
            // A null body adds nothing.
            bodies.get(address).append(body == null ? "" : body);
        }

        MessageDatabase database = new MessageDatabase(context);
        boolean sound = false;
        boolean vibrate = false;
        for (Map.Entry<String, StringBuilder> entry : bodies.entrySet()) {
            ChatMessage message = new ChatMessage();
            // Inbox, text only: addToThread leaves the thread unread.
            message.setType(1);
            message.setMmsType(0);
            message.setBody(entry.getValue().toString());
            message.setDate(dates.get(entry.getKey()));
            database.addToThread(entry.getKey(), message);

            // Alerts are combined, so one sound and one vibration cover the whole broadcast
            // however many senders it holds.
            boolean[] alerts = alerts(context, entry.getKey());
            sound |= alerts[0];
            vibrate |= alerts[1];
        }

        if (sound) {
            if (player == null) {
                player = new SoundPlayer(null);
            }
            int soundId = FontSizeSettings.getInstance(context).getSoundId();
            // The application context outlives this receive call.
            player.play(context.getApplicationContext(), new SoundItem("", soundId, false, false).getPath());
        }
        if (vibrate) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_MILLIS);
        }
    }

    /**
     * What a message from address sets off: {play the sound, vibrate}. Nothing for a silenced
     * number; otherwise each as its switch in the settings says.
     */
    public static boolean[] alerts(Context context, String address) {
        FontSizeSettings settings = FontSizeSettings.getInstance(context);
        ArrayList<String> silenced = settings.getSilencedNumbers();
        // A null list means no number is silenced.
        if (silenced != null) {
            for (String number : silenced) {
                // Numbers are compared loosely, and one match silences both sound and vibration.
                if (PhoneNumberUtils.compare(number, address)) {
                    return new boolean[]{false, false};
                }
            }
        }
        return new boolean[]{settings.isSoundEnabled(), settings.isVibrateEnabled()};
    }
}
