/*
 * Robolectric tests for the contact detail screen reached from a conversation's info button: the
 * silent switch, the call button and the contacts editor button. info() returns to the home list,
 * opens a thread row and then its detail screen, so one test can visit several threads in turn.
 * Silenced numbers are read and written through FontSizeSettings, which lets a test seed the list
 * before the screen loads and check what a click saved. Started activities are taken one per call
 * from the shadow activity's queue.
 */
package com.evmeto.imessage.free.composer;

import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmeto.imessage.free.AppTestBase;
import com.evmeto.imessage.free.R;
import com.evmeto.imessage.free.data.preferences.FontSizeSettings;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import host.ContactsStub;

import static android.Manifest.permission.CALL_PHONE;
import static android.provider.ContactsContract.Contacts;
import static android.provider.ContactsContract.Intents.EXTRA_FORCE_CREATE;
import static android.provider.ContactsContract.Intents.SHOW_OR_CREATE_CONTACT;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the contact detail screen: silent switch, call, contacts editor. */
public class ContactDetailTest extends AppTestBase {
    /**
     * A fixed timestamp, so thread order depends only on the offsets added to it.
     */
    static final long T = 1_700_000_000_000L;
    FontSizeSettings store = FontSizeSettings.getInstance(getApplication());

    @After
    public void close() {
        back();
    }

    /**
     * Two back presses unwind the detail screen and the conversation before info() clicks the home
     * list again. The null check covers the case where no activity was started.
     */
    void back() {
        if (activity != null) {
            activity.onBackPressed();
            activity.onBackPressed();
        }
    }

    /** Opens the thread in the given home row, then its contact detail. */
    void info(int row) {
        back();
        if (activity == null) {
            start();
        }
        shadowOf((ListView) view(R.id.lvFragmentHome)).performItemClick(row);
        idle();
        click(R.id.imTabContentInfo);
    }

    int switchImage() {
        // Compares the resource id the drawable was created from, so the check does not depend on
        // how it renders.
        return shadowOf(((ImageView) view(R.id.im_silent)).getDrawable()).getCreatedFromResId();
    }

    Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void silentSwitchIsKept() {
        contact("Ann", "5550100");
        message("5550100", "hi", 1, T);
        info(1);
        assertEquals("Ann", ((TextView) view(R.id.tvTabContactName)).getText().toString());
        assertEquals(R.drawable.switch_off, switchImage());
        click(R.id.im_silent);
        // Clicking the switch saves the thread's number exactly as the thread stores it.
        assertEquals(asList("5550100"), store.getSilencedNumbers());
        info(1);
        assertEquals(R.drawable.switch_on, switchImage());
    }

    @Test
    public void silencedNumbersMatchDespiteFormatting() {
        // The thread's '+1 555-010-0100' must match the saved '(555) 010-0100' despite the country
        // code and punctuation.
        message("+1 555-010-0100", "hi", 1, T);
        store.saveSilencedNumbers(new ArrayList<>(asList("555 010 0199", "(555) 010-0100")));
        info(1);
        assertEquals(R.drawable.switch_on, switchImage());
        click(R.id.im_silent);
        assertEquals(R.drawable.switch_off, switchImage());
        // Turning the switch off removes only the matching entry and keeps the unrelated '555 010
        // 0199'.
        assertEquals(asList("555 010 0199"), store.getSilencedNumbers());
    }

    @Test
    public void callNeedsPermission() {
        message("5550100", "hi", 1, T);
        info(1);
        click(R.id.imFragmentContentCall);
        // Without CALL_PHONE the click starts nothing; once the permission is granted on the
        // application, the same click places the call.
        assertNull(started());
        shadowOf(getApplication()).grantPermissions(CALL_PHONE);
        click(R.id.imFragmentContentCall);
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100", call.getDataString());
    }

    @Test
    public void infoEditsNamedContactOrCreatesOne() {
        contact("Ann", "5550100");
        message("5550100", "hi", 1, T);
        message("5550199", "yo", 1, T + 1);
        // Threads are listed newest first, so row 2 is Ann's older thread and row 1 is the unnamed
        // 5550199.
        info(2);
        click(R.id.imFragmentContentInfo);
        Intent edit = started();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // The edit intent targets the lookup URI built from contact id 1 and lookup key '1'.
        assertEquals(Contacts.getLookupUri(1, "1"), edit.getData());
        assertEquals(Contacts.CONTENT_ITEM_TYPE, edit.getType());
        info(1);
        click(R.id.imFragmentContentInfo);
        Intent create = started();
        assertEquals(SHOW_OR_CREATE_CONTACT, create.getAction());
        assertEquals("tel:5550199", create.getDataString());
        assertTrue(create.getBooleanExtra(EXTRA_FORCE_CREATE, false));
        // With this provider installed for the contacts authority, the named contact's info button
        // is expected to start nothing.
        Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
        info(2);
        click(R.id.imFragmentContentInfo);
        assertNull(started());
    }
}
