/*
 * Realm model for one stored message, with plain getters and setters that the database code uses
 * to create, copy and update it. The media bytes are read through getImageData and written through
 * setData, both backed by the data field; imageMode is a separate flag read through isImage.
 */
package com.evmeto.imessage.free.model;

import io.realm.RealmObject;

/**
 * One message of a thread. type is the box (1 inbox, 2 sent, 3 draft, 4 sending, 5 failed);
 * mmsType the media kind (0 text, 1 image, 2 other file) whose bytes are in data.
 */
public class ChatMessage extends RealmObject {
    /**
     * Set by MessageDatabase to one more than the largest stored id, starting at 1.
     */
    private long id;
    /**
     * Matches the threadId of the Conversation the message belongs to.
     */
    private long threadId;
    private int type;
    private int mmsType;
    private String body;
    /**
     * Milliseconds; queries sort a thread's messages by this field.
     */
    private long date;
    private byte[] data;
    private String mmsUrl;
    private boolean imageMode;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMmsType() {
        return mmsType;
    }

    public void setMmsType(int mmsType) {
        this.mmsType = mmsType;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public byte[] getImageData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getMmsUrl() {
        return mmsUrl;
    }

    public void setMmsUrl(String mmsUrl) {
        this.mmsUrl = mmsUrl;
    }

    public boolean isImage() {
        return imageMode;
    }

    public void setImageMode(boolean imageMode) {
        this.imageMode = imageMode;
    }
}
