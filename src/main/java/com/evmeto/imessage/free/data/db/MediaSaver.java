package com.evmeto.imessage.free.data.db;

import com.evmeto.imessage.free.model.ChatMessage;

import io.realm.Realm;

/**
 * Stores downloaded media bytes in their message, so later views need not load them again.
 */
public class MediaSaver {
    /**
     * The instance belongs to the thread that builds this saver, so saveImage and close must run
     * on that thread.
     */
    private final Realm realm = Realm.getDefaultInstance();

    /**
     * Does nothing when no message has this id. Otherwise the bytes are written in one
     * transaction.
     */
    public void saveImage(long messageId, byte[] data) {
        ChatMessage message = realm.where(ChatMessage.class).equalTo("id", messageId).findFirst();
        if (message == null) {
            return;
        }
        realm.beginTransaction();
        message.setData(data);
        realm.commitTransaction();
    }

    public void close() {
        realm.close();
    }
}
