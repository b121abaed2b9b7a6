package com.evmeto.imessage.free.data.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import com.evmeto.imessage.free.model.ChatMessage;
import com.evmeto.imessage.free.model.Conversation;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

/**
 * The app's threads and messages: queries, drafts, edit-mode selection, deletes, and the thread
 * of an address, created with the contact's name and photo when it is new.
 */
public class MessageDatabase {
    private final Context context;
    private final Realm realm;

    /**
     * The Realm opened here is tied to the calling thread, and every method must be called from
     * that thread.
     */
    public MessageDatabase(Context context) {
        this.context = context;
        realm = Realm.getDefaultInstance();
    }

    /**
     * Live, unsorted results: they update themselves after each commit on a looper thread.
     */
    public RealmResults<Conversation> queryThreads() {
        return realm.where(Conversation.class).findAll();
    }

    /**
     * threadId must name an existing thread, because the lookup's result is used without a null
     * check.
     */
    public void setThreadSelected(long threadId, boolean selected) {
        realm.beginTransaction();
        getConversation(threadId).setSelected(selected);
        realm.commitTransaction();
    }

    /**
     * Null when no thread has this id.
     */
    public Conversation getConversation(long threadId) {
        return realm.where(Conversation.class).equalTo("threadId", threadId).findFirst();
    }

    /** The messages of the address's thread, oldest first, or null when it has none. */
    public RealmResults<ChatMessage> getConversation(String address) {
        Conversation thread = findThread(address);
        if (thread == null) {
            return null;
        }
        return realm.where(ChatMessage.class).equalTo("threadId", thread.getThreadId()).sort("date").findAll();
    }

    /** The thread's messages, oldest first; loaded on the main looper, which calls the listeners. */
    public RealmResults<ChatMessage> getMessages(long threadId) {
        // The results start empty and unloaded, so check isLoaded() or wait for a change listener
        // before reading.
        return realm.where(ChatMessage.class).equalTo("threadId", threadId).sort("date").findAllAsync();
    }

    /** The message with this id, or null when there is none. */
    public ChatMessage getMessage(long id) {
        return realm.where(ChatMessage.class).equalTo("id", id).findFirst();
    }

    /**
     * Returns the object passed in, which stays unmanaged. Later changes to it do not reach the
     * stored copy.
     */
    public ChatMessage addMessage(ChatMessage message) {
        realm.beginTransaction();
        message.setId(nextId(ChatMessage.class, "id"));
        realm.copyToRealm(message);
        realm.commitTransaction();
        return message;
    }

    /**
     * Stores a copy of the message in the address's thread, creating the thread when needed, and
     * brings the thread's snippet, date, attachments and read flag up to date. An inbox message
     * leaves the thread unread.
     */
    public ChatMessage addToThread(String address, ChatMessage message) {
        // Threads are matched loosely by number, so differently formatted numbers can share one
        // thread.
        Conversation thread = findThread(address);
        if (thread == null) {
            thread = new Conversation();
            thread.setAddress(address);
            // The thread is still unmanaged here, so the contact lookup can fill its fields
            // outside the write transaction.
            lookupContact(thread);
            realm.beginTransaction();
            thread.setThreadId(nextId(Conversation.class, "threadId"));
            realm.copyToRealm(thread);
        } else {
            realm.beginTransaction();
        }
        ChatMessage copy = new ChatMessage();
        // The id is read and the message stored inside the same transaction.
        copy.setId(nextId(ChatMessage.class, "id"));
        copy.setThreadId(thread.getThreadId());
        copy.setType(message.getType());
        copy.setMmsType(message.getMmsType());
        copy.setBody(message.getBody());
        copy.setDate(message.getDate());
        copy.setData(message.getImageData());
        copy.setMmsUrl(message.getMmsUrl());
        copy.setImageMode(message.isImage());
        realm.copyToRealm(copy);
        // A null body shows as an empty snippet.
        thread.setSnippet(copy.getBody() == null ? "" : copy.getBody());
        thread.setDate(copy.getDate());
        // Only an inbox message (type 1) marks the thread unread. Any other type marks it read.
        thread.setRead(copy.getType() == 1 ? 0 : 1);
        // Every media kind counts as one attachment, not only images.
        if (copy.getMmsType() != 0) {
            thread.setAttachmentCount(thread.getAttachmentCount() + 1);
        }
        realm.commitTransaction();
        return copy;
    }

    public void setMessageType(long messageId, int type) {
        ChatMessage message = getMessage(messageId);
        if (message != null) {
            realm.beginTransaction();
            message.setType(type);
            realm.commitTransaction();
        }
    }

    public void deleteMessage(long id) {
        ChatMessage message = getMessage(id);
        if (message != null) {
            realm.beginTransaction();
            message.deleteFromRealm();
            realm.commitTransaction();
        }
    }

    /**
     * Messages and thread go in one transaction, so either both are removed or neither is. An
     * unknown id just deletes nothing.
     */
    public void deleteConversation(long threadId) {
        realm.beginTransaction();
        for (RealmObject message : realm.where(ChatMessage.class).equalTo("threadId", threadId).findAll()) {
            message.deleteFromRealm();
        }
        Conversation thread = getConversation(threadId);
        if (thread != null) {
            thread.deleteFromRealm();
        }
        realm.commitTransaction();
    }

    /**
     * threadId must name an existing thread, as in setThreadSelected.
     */
    public void markRead(long threadId) {
        realm.beginTransaction();
        getConversation(threadId).setRead(1);
        realm.commitTransaction();
    }

    /** Takes the thread's snippet, date and attachment count from its remaining messages. */
    public void refreshSnippet(long threadId) {
        Conversation thread = getConversation(threadId);
        if (thread == null) {
            return;
        }
        realm.beginTransaction();
        int attachments = 0;
        // Ascending date means the last non-draft seen is the newest. Drafts (type 3) never become
        // the snippet but still count as attachments. With no non-draft left, snippet and date
        // keep their old values.
        for (ChatMessage message : realm.where(ChatMessage.class).equalTo("threadId", threadId).sort("date").findAll()) {
            if (message.getType() != 3) {
                thread.setSnippet(message.getBody() == null ? "" : message.getBody());
                thread.setDate(message.getDate());
            }
            if (message.getMmsType() != 0) {
                attachments++;
            }
        }
        thread.setAttachmentCount(attachments);
        realm.commitTransaction();
    }

    /**
     * Linear scan that returns the first thread whose address PhoneNumberUtils.compare matches.
     * Null when none matches.
     */
    private Conversation findThread(String address) {
        for (Conversation thread : queryThreads()) {
            if (PhoneNumberUtils.compare(thread.getAddress(), address)) {
                return thread;
            }
        }
        return null;
    }

    /** Fills in the name and photo of the contact that has the thread's number, if any. */
    private void lookupContact(Conversation thread) {
        // Encoding keeps characters such as '+' and '#' intact inside the path segment.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(thread.getAddress()));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_URI}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Null columns become "", so the fields stay non-null like their defaults in
                // Conversation.
                thread.setContactName(cursor.getString(0) == null ? "" : cursor.getString(0));
                thread.setPhotoUri(cursor.getString(1) == null ? "" : cursor.getString(1));
            }
            cursor.close();
        }
    }

    /**
     * One more than the current maximum, or 1 for an empty table. With ids 3 and 7 stored the next
     * is 8. Deleting the newest row lets its id be handed out again.
     */
    private long nextId(Class<? extends RealmObject> clazz, String field) {
        Number max = realm.where(clazz).max(field);
        return max == null ? 1 : max.longValue() + 1;
    }
}
