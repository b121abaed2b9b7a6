/*
 * Robolectric tests for the home list of threads: ordering and unread marks, swipe-to-delete,
 * search and edit-mode selection. The @Before method seeds three threads, one of them with a
 * contact name, runs AsyncTasks inline so list loads finish at once, and starts the app. Position
 * 0 of the SwipeMenuListView holds the search field, so thread rows start at 1. rows() reads
 * either the names shown or whether each tick image matches the theme's ticked.png. Deletions go
 * through a confirm dialog that confirm() answers.
 */
package com.evmeto.imessage.free.composer;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.evmeto.imessage.free.AppTestBase;
import com.evmeto.imessage.free.R;
import com.evmeto.imessage.free.model.ChatMessage;
import com.evmeto.imessage.free.theme.Theme;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

import static android.graphics.BitmapFactory.decodeFile;
import static android.view.View.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the home list's order, swipe delete, search and edit-mode selection. */
public class HomeScreenTest extends AppTestBase {
    private SwipeMenuListView list;
    private ChatMessage c;

    @Before
    public void threads() {
        // Runs every AsyncTask on the calling thread, so background loads are finished by the time
        // the next assertion runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        contact("Bob", "5550002");
        message("5550001", "a", 2, 1000);
        message("5550002", "b", 1, 3000);
        // Dates 1000, 3000 and 2000 give the newest-first order 5550002 (shown as Bob), 5550003,
        // 5550001. c is kept so the test can check its thread is gone after the swipe.
        c = message("5550003", "c", 2, 2000);
        start();
        list = view(R.id.lvFragmentHome);
    }

    private View row(int i) {
        return list.getChildAt(i);
    }

    private List<Object> rows(boolean ticks) {
        List<Object> out = new ArrayList<>();
        // Starts at 1 to skip the search row; only attached children are read, which covers all
        // three rows here.
        for (int i = 1; i < list.getChildCount(); i++) {
            ImageView tick = row(i).findViewById(R.id.imHomeDelMessage);
            // Compares pixels with the theme's ticked image, because this drawable is built from a
            // file rather than a resource id.
            out.add(ticks ? ((BitmapDrawable) tick.getDrawable()).getBitmap().sameAs(decodeFile(Theme.folder + "ticked.png"))
                    : ((TextView) row(i).findViewById(R.id.tvHomeName)).getText().toString());
        }
        return out;
    }

    private void confirm(boolean ok) {
        ShadowDialog.getLatestDialog().findViewById(ok ? R.id.btnConfirmOk : R.id.btnConfirmCancel).performClick();
        idle();
    }

    private void tap(int position) {
        shadowOf(list).performItemClick(position);
        idle();
    }

    private void search(String query, Object... names) {
        ((EditText) row(0).findViewById(R.id.edtFragmentHomeSearch)).setText(query);
        idle();
        assertEquals(asList(names), rows(false));
    }

    @Test
    public void listsNewestFirstAndSwipeDeletesTheSwipedThread() {
        assertEquals(asList("Bob", "5550003", "5550001"), rows(false));
        // Bob's thread holds a type-1 message and shows the new-message mark; 5550003's type-2
        // message does not.
        assertEquals(VISIBLE, row(1).findViewById(R.id.imHomeNewMessage).getVisibility());
        assertEquals(INVISIBLE, row(2).findViewById(R.id.imHomeNewMessage).getVisibility());

        // Opens the swipe menu on 5550003's row; the row's second child holds the menu, and its
        // first button is the delete.
        list.smoothOpenMenu(2);
        ((ViewGroup) ((ViewGroup) row(2)).getChildAt(1)).getChildAt(0).performClick();
        confirm(true);
        assertEquals(asList("Bob", "5550001"), rows(false));
        assertTrue(Realm.getDefaultInstance().where(ChatMessage.class).equalTo("threadId", c.getThreadId()).findAll().isEmpty());

        // After the delete, position 2 is 5550001.
        tap(2);
        assertEquals(VISIBLE, view(R.id.rlContent).getVisibility());
        assertEquals("5550001", ((TextView) view(R.id.tvTabContent)).getText().toString());
    }

    @Test
    public void searchMatchesNameOrNumberPrefixInAnyCase() {
        search("B", "Bob");
        search("5550003", "5550003");
        // 'ob' and '0003' match nothing, so names and numbers match only from their start.
        search("ob");
        search("0003");
        search("555", "Bob", "5550003", "5550001");
        // An empty query lists every thread again.
        search("", "Bob", "5550003", "5550001");
    }

    @Test
    public void editTogglesSelectsAllCancelsAndDeletesTheSelected() {
        click(R.id.tvTabEdit);
        assertEquals(VISIBLE, view(R.id.rlHomeCancel).getVisibility());
        assertEquals(GONE, view(R.id.tvHomeDel).getVisibility());
        // In edit mode a tap toggles the row's tick, and the delete button shows only while at
        // least one row is ticked.
        tap(1);
        assertEquals(asList(true, false, false), rows(true));
        assertEquals(VISIBLE, view(R.id.tvHomeDel).getVisibility());
        tap(1);
        assertEquals(asList(false, false, false), rows(true));
        assertEquals(GONE, view(R.id.tvHomeDel).getVisibility());
        click(R.id.tvHomeAll);
        assertEquals(asList(true, true, true), rows(true));
        // Leaving edit mode and entering it again clears every tick.
        click(R.id.tvTabEdit);
        assertEquals(GONE, view(R.id.rlHomeCancel).getVisibility());
        click(R.id.tvTabEdit);
        assertEquals(asList(false, false, false), rows(true));

        click(R.id.tvHomeAll);
        click(R.id.tvHomeDel);
        // Cancelling the delete confirmation also ends edit mode and restores the 'Edit' label.
        confirm(false);
        assertEquals(GONE, view(R.id.rlHomeCancel).getVisibility());
        assertEquals("Edit", ((TextView) view(R.id.tvTabEdit)).getText().toString());
        click(R.id.tvTabEdit);
        assertEquals(asList(false, false, false), rows(true));

        // Ticking rows 1 and 3 and confirming deletes Bob and 5550001, leaving 5550003.
        tap(1);
        tap(3);
        click(R.id.tvHomeDel);
        confirm(true);
        assertEquals(asList("5550003"), rows(false));
    }
}
