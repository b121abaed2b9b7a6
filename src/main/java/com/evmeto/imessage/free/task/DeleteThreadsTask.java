package com.evmeto.imessage.free.task;

import android.content.Context;
import android.os.AsyncTask;

import com.evmeto.imessage.free.data.db.MessageDatabase;

import java.util.ArrayList;

/**
 * Deletes threads and their messages off the main thread; the live thread list refreshes itself
 * once the writes are committed.
 */
public class DeleteThreadsTask extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private final ArrayList<Long> threadIds;

    public DeleteThreadsTask(Context context, ArrayList<Long> threadIds) {
        // The application context keeps the task from holding on to an activity.
        this.context = context.getApplicationContext();
        this.threadIds = threadIds;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Opened in the background thread, because a Realm instance can't be used from another
        // thread.
        MessageDatabase database = new MessageDatabase(context);
        for (long threadId : threadIds) {
            // Each thread is deleted in its own transaction. If one fails, the deletes already
            // committed stay.
            database.deleteConversation(threadId);
        }
        return null;
    }
}
