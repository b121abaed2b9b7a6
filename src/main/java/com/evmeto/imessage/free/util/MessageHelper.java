package com.evmeto.imessage.free.util;

import android.content.Context;

import com.evmeto.imessage.free.data.db.MessageDatabase;
import com.evmeto.imessage.free.model.ChatMessage;

/**
 * Message actions that touch more than one record.
 */
public class MessageHelper {

    /**
     * Deletes the message, then takes its thread's snippet and date from the newest message left.
     */
    public static void deleteMessage(Context context, long id) {
        MessageDatabase database = new MessageDatabase(context);
        ChatMessage message = database.getMessage(id);
        if (message != null) {
            // The snippet is refreshed after the delete, so it comes from the messages that
            // remain. An unknown id changes nothing.
            database.deleteMessage(id);
            database.refreshSnippet(message.getThreadId());
        }
    }
}
