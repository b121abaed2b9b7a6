/*
 * Robolectric tests for the new message screen: its recipient field, the contact suggestions
 * filtered from it, and the switch to an existing conversation when a single number is entered.
 * newMessage() runs AsyncTasks inline, opens the screen and focuses the recipient field; open()
 * seeds two contacts first. send() types a body, clicks send and turns every stored Conversation
 * into an 'address name:snippet' string. It collects these in a TreeSet, so assertions compare a
 * sorted array and do not depend on storage order.
 */
package com.evmeto.imessage.free.composer;

import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;

import com.evmeto.imessage.free.AppTestBase;
import com.evmeto.imessage.free.R;
import com.evmeto.imessage.free.model.Contact;
import com.evmeto.imessage.free.model.Conversation;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.TreeSet;

import io.realm.Realm;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the new message screen's recipients, contact list and existing conversation. */
public class NewMessageTest extends AppTestBase {
    private EditText to;

    private ListView list(int id) {
        return view(id);
    }

    private void newMessage() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        click(R.id.imTabNewSms);
        to = view(R.id.edtTabNewContact);
        to.requestFocus();
    }

    private void open() {
        // Stored with a dash and a space; the thread created later carries the ten digits
        // 5551234567.
        contact("Ann Lee", "555-123 4567");
        contact("Bob", "5550000");
        start();
        newMessage();
    }

    private void write(String text) {
        EditText input = view(R.id.edtTabText);
        input.requestFocus();
        input.setText(text);
    }

    private String[] send(String text) {
        write(text);
        click(R.id.im_sent);
        TreeSet<String> threads = new TreeSet<>();
        for (Conversation c : Realm.getDefaultInstance().where(Conversation.class).findAll()) {
            threads.add(c.getAddress() + " " + c.getContactName() + ":" + c.getSnippet());
        }
        return threads.toArray(new String[0]);
    }

    @Test
    public void pickedContactAndTypedNumberGetTheMessage() {
        open();
        // 'an' filters the suggestions to Ann Lee, and picking her replaces the typed fragment
        // with her name and a trailing comma.
        to.setText("an");
        shadowOf(list(R.id.listViewContact)).performItemClick(0);
        idle();
        assertEquals("Ann Lee,", to.getText().toString());
        to.append("5559999");
        // The picked contact and the bare typed number each get their own thread, and the typed
        // number has no name.
        assertArrayEquals(new String[]{"5551234567 Ann Lee:hi", "5559999 :hi"}, send("hi"));
        assertEquals(VISIBLE, view(R.id.rlHome).getVisibility());
        // Three positions: the search row plus the two new threads.
        assertEquals(3, list(R.id.lvFragmentHome).getCount());

        newMessage();
        // A single number that already has a thread replaces the contact suggestions with that
        // thread's messages, here the one 'hi'.
        to.setText("5559999");
        write("x");
        assertEquals(GONE, view(R.id.listViewContact).getVisibility());
        assertEquals(VISIBLE, view(R.id.listViewMessage).getVisibility());
        assertEquals(1, list(R.id.listViewMessage).getAdapter().getCount());
    }

    @Test
    public void filtersOnTheTextAfterTheLastComma() {
        open();
        ListView contacts = list(R.id.listViewContact);
        // Only the text after the last comma filters: '55512' is a prefix of Ann Lee's digits.
        to.setText("Bob,55512");
        assertEquals(1, contacts.getCount());
        assertEquals("Ann Lee", ((Contact) contacts.getItemAtPosition(0)).getName());
        // 'bO' matches Bob regardless of case.
        to.setText("Ann Lee,bO");
        assertEquals(1, contacts.getCount());
        assertEquals("Bob", ((Contact) contacts.getItemAtPosition(0)).getName());
        // A trailing comma leaves an empty filter, which lists both contacts.
        to.setText("Bob,");
        assertEquals(2, contacts.getCount());
    }

    @Test
    public void losingFocusClosesTheEntry() {
        open();
        // Pairs of typed text and the text expected after focus moves to the body. An unfinished
        // entry gains a comma, a finished one is unchanged, a leading empty entry is dropped and
        // empty text stays empty.
        String[] cases = {"5551", "5551,", "5551,", "5551,", ",5551", "5551,", "", ""};
        for (int i = 0; i < cases.length; i += 2) {
            to.requestFocus();
            to.setText(cases[i]);
            view(R.id.edtTabText).requestFocus();
            assertEquals(cases[i + 1], to.getText().toString());
        }
    }

    @Test
    public void plusAndDigitsIsANumberElseAName() {
        open();
        // '+15551234' is a plus followed by digits, so it is a number. '+1a' is neither a number
        // nor a known name and gets no thread, and 'Bob' resolves to 5550000.
        to.setText("+15551234,+1a,Bob,");
        assertArrayEquals(new String[]{"+15551234 :hi", "5550000 Bob:hi"}, send("hi"));
    }

    @Test
    public void switchingTheSingleRecipientLeavesNoListenerOnTheFirstConversation() {
        message("5551111", "a", 2, 1000);
        message("5552222", "b", 2, 2000);
        open();
        // Each single number entered in turn shows its existing conversation. The final send must
        // still leave exactly one thread per address, each with the snippet 'hi'.
        to.setText("5551111,");
        write("x");
        to.setText("5552222,");
        write("xy");
        to.setText("5551111,5552222,");
        assertArrayEquals(new String[]{"5551111 :hi", "5552222 :hi"}, send("hi"));
    }

    @Test
    public void aLaterVisitResolvesTheContactsThePhoneHasThen() {
        open();
        activity.onBackPressed();
        // The contact is added after the screen was first shown, so the next visit has to read
        // contacts again to offer it.
        contact("Lena Fischer", "773 555 0166");
        newMessage();
        to.setText("Le");
        shadowOf(list(R.id.listViewContact)).performItemClick(0);
        idle();
        write("See you at 6");
        click(R.id.im_sent);
        // The spaces in '773 555 0166' are stripped from the address that is sent.
        assertEquals("7735550166", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }
}
