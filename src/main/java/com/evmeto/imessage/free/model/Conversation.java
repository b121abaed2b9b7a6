package com.evmeto.imessage.free.model;

import io.realm.RealmObject;

/**
 * One thread: the other party's address, the contact's name and photo when known, the newest
 * message's snippet and date, and the read and edit-mode selection flags.
 */
public class Conversation extends RealmObject {
    /**
     * Assigned from the current maximum plus one. Messages point to their thread by this id.
     */
    private long threadId;
    /**
     * Empty strings rather than null. lookupContact keeps the name and photo that way.
     */
    private String address = "";
    private String contactName = "";
    private String photoUri = "";
    private String snippet = "";
    private long date;
    /**
     * A new thread counts as read until addToThread sets the flag from its first message.
     */
    private int read = 1;
    /**
     * Messages with mmsType other than 0. addToThread adds one, and refreshSnippet recounts.
     */
    private int attachmentCount;
    /**
     * Stored in Realm, so the selection stays until it is set back to false.
     */
    private boolean selected;

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /** 0 while the thread holds an unread message, 1 once it is read. */
    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getAttachmentCount() {
        return attachmentCount;
    }

    public void setAttachmentCount(int attachmentCount) {
        this.attachmentCount = attachmentCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
