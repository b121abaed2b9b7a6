package com.evmeto.imessage.free.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.telephony.SmsManager;

import com.evmeto.imessage.free.data.db.MessageDatabase;
import com.evmeto.imessage.free.model.ChatMessage;
import com.google.android.mms.pdu_alt.EncodedStringValue;
import com.google.android.mms.pdu_alt.PduBody;
import com.google.android.mms.pdu_alt.PduComposer;
import com.google.android.mms.pdu_alt.PduPart;
import com.google.android.mms.pdu_alt.SendReq;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Sends a message: a copy goes into each recipient's thread as sending (box 4), then text is
 * handed to SmsManager as SMS and an image or file as MMS. SentReceiver marks the copy sent (2)
 * or failed (5) when the sent PendingIntent comes back.
 */
public class MessageSender {
    /**
     * This must equal the authority of the app's FileProvider, or getUriForFile fails.
     */
    public static final String AUTHORITY = "com.evmeto.imessage.free.fileprovider";
    private static final String EXTRA_ID = "id";
    // MIBenum of UTF-8, the charset of the text part
    private static final int UTF_8 = 106;

    /**
     * The copies are stored at once; the sending itself runs on the main looper after delayMillis.
     */
    public static void send(Context context, ChatMessage m, ArrayList<String> addresses, long delayMillis) {
        // The application context is used because the delayed sends can outlive the calling
        // screen.
        final Context appContext = context.getApplicationContext();
        final MessageDatabase database = new MessageDatabase(appContext);
        Handler handler = new Handler(Looper.getMainLooper());
        // The type is set once before the loop, so every stored copy starts as sending (4).
        m.setType(4);
        for (final String address : addresses) {
            // Each address gets its own stored copy and id, so one recipient's result updates only
            // that copy.
            ChatMessage stored = database.addToThread(address, m);
            final long id = stored.getId();
            final int mmsType = stored.getMmsType();
            // A null body becomes "" so that divideMessage and the MMS text check always get a
            // string.
            final String body = stored.getBody() == null ? "" : stored.getBody();
            final byte[] data = stored.getImageData();
            // All sends fall due together on the main thread and run in address order.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mmsType == 0) {
                            sendSms(appContext, id, address, body);
                        } else {
                            sendMms(appContext, id, address, body, mmsType, data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        database.setMessageType(id, 5);
                    }
                }
            }, delayMillis);
        }
    }

    /**
     * Every part carries the same sent intent, so each part reports back on its own.
     */
    private static void sendSms(Context context, long id, String address, String body) {
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> parts = smsManager.divideMessage(body);
        if (parts.size() == 1) {
            smsManager.sendTextMessage(address, null, parts.get(0), sentIntent(context, id), null);
        } else {
            ArrayList<PendingIntent> sentIntents = new ArrayList<>();
            for (int i = 0; i < parts.size(); i++) {
                // With the same id and intent, every part gets the same PendingIntent. One failed
                // part marks the message 5, and later OK parts leave it at 5.
                sentIntents.add(sentIntent(context, id));
            }
            smsManager.sendMultipartTextMessage(address, null, parts, sentIntents, null);
        }
    }

    /**
     * Builds an M-Send.req (a text part when there is a body, then the media part), writes it to
     * a file of the app's and hands its content uri to SmsManager.
     */
    private static void sendMms(Context context, long id, String address, String body, int mmsType, byte[] data)
            throws Exception {
        SendReq sendReq = new SendReq();
        // the PDU takes phone numbers of digits, '+', '-' and '.' only
        sendReq.addTo(new EncodedStringValue(address.replaceAll("[\\s()]", "")));
        // The PDU date is in seconds, not milliseconds.
        sendReq.setDate(System.currentTimeMillis() / 1000);

        PduBody pduBody = new PduBody();
        // An empty body adds no text part, so a media-only MMS has just the media part.
        if (!body.isEmpty()) {
            PduPart textPart = createPart("text/plain", "text.txt", body.getBytes(StandardCharsets.UTF_8));
            textPart.setCharset(UTF_8);
            pduBody.addPart(textPart);
        }
        if (data != null) {
            // Type 1 is labelled image/jpeg, so its data must be JPEG bytes. Any other non-zero
            // type is sent as application/octet-stream.
            if (mmsType == 1) {
                pduBody.addPart(createPart("image/jpeg", "image.jpg", data));
            } else {
                pduBody.addPart(createPart("application/octet-stream", "file.dat", data));
            }
        }
        sendReq.setBody(pduBody);

        // There is one file per message id, and sending the same id again overwrites it.
        // getFilesDir must be covered by the FileProvider's paths.
        File file = new File(context.getFilesDir(), "mms_" + id + ".pdu");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new PduComposer(context, sendReq).make());
        out.close();

        Uri contentUri = FileProvider.getUriForFile(context, AUTHORITY, file);
        // The PDU is passed by content uri so that the system's MMS service can read it.
        SmsManager.getDefault().sendMultimediaMessage(context, contentUri, null, null, sentIntent(context, id));
    }

    private static PduPart createPart(String contentType, String name, byte[] data) {
        PduPart part = new PduPart();
        part.setContentType(contentType.getBytes());
        // Content-Id and Content-Location are both the name, for example "image.jpg".
        part.setContentId(name.getBytes());
        part.setContentLocation(name.getBytes());
        part.setData(data);
        return part;
    }

    /**
     * The message id is the request code, so each message gets its own PendingIntent.
     */
    private static PendingIntent sentIntent(Context context, long id) {
        Intent intent = new Intent(context, SentReceiver.class);
        intent.putExtra(EXTRA_ID, id);
        // (int) id keeps only the low 32 bits. FLAG_UPDATE_CURRENT refreshes the extra on an
        // existing intent. Android 12 and later require a mutability flag.
        return PendingIntent.getBroadcast(context, (int) id, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Gets the result of each sent SMS part or MMS: OK marks the message sent unless a part
     * already failed; anything else marks it failed.
     */
    public static class SentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1. A message no longer stored, for example one deleted
            // meanwhile, is ignored.
            long id = intent.getLongExtra(EXTRA_ID, -1);
            MessageDatabase database = new MessageDatabase(context);
            ChatMessage message = database.getMessage(id);
            if (message == null) {
                return;
            }
            if (getResultCode() != Activity.RESULT_OK) {
                database.setMessageType(id, 5);
            } else if (message.getType() != 5) {
                database.setMessageType(id, 2);
            }
        }
    }
}
