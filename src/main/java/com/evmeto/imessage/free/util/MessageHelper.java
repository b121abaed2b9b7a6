package com.evmeto.imessage.free.util;

import android.content.Context;

import com.evmeto.imessage.free.data.db.MessageDatabase;
import com.evmeto.imessage.free.model.ChatMessage;

import io.realm.Realm;

/**
 * Message actions that touch more than one record.
 */
public class MessageHelper {

    /**
     * Deletes the message, then takes its thread's snippet and date from the newest message left.
     */
    public static void deleteMessage(Context context, long id) {
        Realm realm = Realm.getDefaultInstance();
        ChatMessage message = realm.where(ChatMessage.class).equalTo("id", id).findFirst();
        long threadId = message == null ? -1 : message.getThreadId();
        realm.close();
        if (threadId == -1) {
            return;
        }
        MessageDatabase database = new MessageDatabase(context);
        database.deleteMessage(id);
        database.refreshSnippet(threadId);
    }
}
