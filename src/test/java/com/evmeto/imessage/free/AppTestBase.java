package com.evmeto.imessage.free;

import android.Manifest;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.evmeto.imessage.free.data.db.MessageDatabase;
import com.evmeto.imessage.free.model.ChatMessage;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import host.ContactsStub;
import host.SmsService;
import io.realm.Realm;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as the phone does, with the stand-ins registered and an empty store. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MainActivity activity;

    @Before
    public void setUpHost() throws Exception {
        Realm.getDefaultInstance().deleteAll();
        Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
        SmsService.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps its path roots per authority in this static map, so without clearing
        // it a later test would resolve uris against an earlier test's application.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    protected MainActivity start() {
        // setup() takes the activity through create, start and resume; idle() then runs whatever
        // it posted while starting.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs what the main looper has due, delayed clicks and posted sends included. */
    protected static void idle() {
        // Advances the looper clock one second, so posts delayed up to one second run; anything
        // delayed longer stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    /** Stores a message of the given box in the address's thread and returns it. */
    protected static ChatMessage message(String address, String body, int type, long date) {
        ChatMessage message = new ChatMessage();
        message.setBody(body);
        message.setType(type);
        message.setDate(date);
        // The copy returned by addToThread is kept, so tests get the message as it was stored.
        ChatMessage stored = new MessageDatabase(RuntimeEnvironment.getApplication()).addToThread(address, message);
        idle();
        return stored;
    }

    protected static void contact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        // This insert reaches the ContactsStub registered in setUpHost, so the contact is visible
        // to the app's contact lookups.
        RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, values);
    }
}
