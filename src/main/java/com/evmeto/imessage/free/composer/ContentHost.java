/*
 * Keeps the activity's navigation state: which screen is open, plus an optional settings panel. It
 * switches the root views' visibility to match. Callers set the thread id and then call
 * showScreen. Leaving any screen goes through leave, which tears down conversation or new-message
 * state and brings home back. One ComposerController is shared by all screens and is re-pointed at
 * a thread, or at an empty recipient list, each time a screen opens.
 */
package com.evmeto.imessage.free.composer;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeto.imessage.free.MainActivity;
import com.evmeto.imessage.free.R;
import com.evmeto.imessage.free.data.preferences.FontSizeSettings;
import com.evmeto.imessage.free.model.Conversation;
import com.evmeto.imessage.free.util.BitmapUtils;
import com.evmeto.imessage.free.util.ImageUtils;

import java.util.ArrayList;

/**
 * Builds and switches the app's screens inside the activity: home, the conversation of the
 * current thread (0), settings (2), new message (3), the contact tab and the settings panels.
 * Back closes a panel, then a screen; on the home screen it is left to the activity.
 */
public class ContentHost {
    /**
     * Sentinel for "no screen open"; screen ids from callers are 0 or greater.
     */
    private static final int HOME = -1;
    private final MainActivity activity;
    private final View home, content, setting, contact;
    private final HomeScreen homeScreen;
    private final ComposerController composer;
    private ContentDetailController detail;
    private NewMessageView newMessage;
    /**
     * The settings panel currently open, or null. Back closes it before anything else.
     */
    private View panel;
    private int screen = HOME;
    /**
     * Read by showScreen(0) and selectTab(1), so it must be set through setThreadId first.
     */
    private long threadId;
    private boolean newConversation;

    public ContentHost(MainActivity activity) {
        this.activity = activity;
        home = activity.findViewById(R.id.rlHome);
        content = activity.findViewById(R.id.rlContent);
        setting = activity.findViewById(R.id.rlSetting);
        contact = activity.findViewById(R.id.rlContact);
        homeScreen = new HomeScreen(activity, this);
        composer = new ComposerController(activity);
    }

    public void showScreen(int screen) {
        // Running the cleanup of whatever was open first makes a direct switch between screens
        // behave like going home in between.
        leave();
        this.screen = screen;
        home.setVisibility(View.GONE);
        if (screen == 2) {
            setting.setVisibility(View.VISIBLE);
            // A new SettingsView is built each time settings open; the host keeps no reference to
            // it.
            new SettingsView(activity, this);
        } else {
            content.setVisibility(View.VISIBLE);
            // Every id other than 0 and 2 builds the new-message screen, but leave tears that
            // screen down only for id 3.
            boolean conversation = screen == 0;
            show(R.id.rlTabContent, conversation);
            show(R.id.lvContent, conversation);
            show(R.id.rlTabNew, !conversation);
            show(R.id.listViewContact, !conversation);
            if (conversation) {
                openConversation();
            } else {
                // Thread 0 and closeOnSend true set the composer up for a message with no thread
                // yet and an empty recipient list.
                composer.threadId = 0;
                composer.closeOnSend = true;
                composer.clearPhoneNumbers();
                show(R.id.imContentBackground, false);
                newMessage = new NewMessageView(activity, this);
            }
        }
    }

    private void openConversation() {
        // The conversation is read before it is marked read. Its address becomes the composer's
        // single recipient.
        Conversation conversation = activity.database.getConversation(threadId);
        activity.database.markRead(threadId);
        composer.threadId = threadId;
        composer.closeOnSend = false;
        composer.setPhoneNumber(conversation.getAddress());
        detail = new ContentDetailController(activity, this, conversation.getAddress(), conversation.getPhotoUri(),
                conversation.getContactName(), threadId);

        FontSizeSettings preferences = FontSizeSettings.getInstance(activity);
        // With no stored path, the background view stays hidden and the text background is not
        // reset.
        Bitmap background = preferences.getBackgroundPath().isEmpty() ? null
                : ImageUtils.loadBitmap(activity, preferences.getBackgroundPath());
        show(R.id.imContentBackground, background != null);
        if (background != null) {
            ((ImageView) activity.findViewById(R.id.imContentBackground)).setImageBitmap(
                    BitmapUtils.blur(BitmapUtils.resize(background, 400), preferences.getBlurLevel()));
            composer.resetTextBackground();
        }
    }

    /** Leaves the open screen: a conversation keeps its unsent text as a draft. */
    private void leave() {
        // detail and newMessage are non-null here, because screen becomes 0 or 3 only in
        // showScreen, which creates them.
        if (screen == 0) {
            detail.detachListener();
        } else if (screen == 3) {
            newMessage.clearConversation();
            show(R.id.listViewMessage, false);
        }
        if (screen == 0 || screen == 3) {
            composer.resetInput();
        }
        // Resetting to HOME means a later call only re-shows home. For example, destroy after back
        // tears nothing down twice.
        panel = null;
        screen = HOME;
        content.setVisibility(View.GONE);
        setting.setVisibility(View.GONE);
        contact.setVisibility(View.GONE);
        home.setVisibility(View.VISIBLE);
    }

    /** Handles back; false when the home screen is showing. */
    public boolean back() {
        // An open panel closes first, and the contact tab returns to the conversation before the
        // screen itself is left.
        if (panel != null) {
            panel.setVisibility(View.GONE);
            panel = null;
            // Restores the settings list and tab bar that showPanel hid.
            show(R.id.svSettingList, true);
            show(R.id.rlTabSetting, true);
            show(R.id.rlTabSettingContent, false);
        } else if (contact.getVisibility() == View.VISIBLE) {
            selectTab(0);
        } else if (screen != HOME) {
            leave();
        } else {
            return false;
        }
        return true;
    }

    public void destroy() {
        leave();
        homeScreen.unregister();
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public void setNewConversation(boolean newConversation) {
        this.newConversation = newConversation;
    }

    public String getText() {
        return composer.getInputEditText().getText().toString();
    }

    public void setText(String text) {
        composer.getInputEditText().setText(text);
    }

    /** Tab 1 is the open thread's contact detail; any other tab goes back to the conversation. */
    public void selectTab(int tab) {
        // The contact tab replaces the conversation view rather than stacking on it.
        contact.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
        content.setVisibility(tab == 1 ? View.GONE : View.VISIBLE);
        if (tab == 1) {
            // Built fresh from the current threadId on each visit to the tab.
            new ContactDetailController(activity, threadId);
        }
    }

    public void setPhoneNumber(String address) {
        composer.setPhoneNumber(address);
    }

    public void setPhoneNumbers(ArrayList<String> addresses) {
        composer.setPhoneNumbers(addresses);
    }

    public void clearPhoneNumbers() {
        composer.clearPhoneNumbers();
    }

    public void setContactsVisible(boolean visible) {
        show(R.id.listViewContact, visible);
    }

    /** Shows one settings panel with its title in place of the settings list. */
    public void showPanel(View panel, String title) {
        // Only one panel is tracked. Showing a second one replaces the reference, so back hides
        // only the latest.
        this.panel = panel;
        show(R.id.svSettingList, false);
        show(R.id.rlTabSetting, false);
        show(R.id.rlTabSettingContent, true);
        ((TextView) activity.findViewById(R.id.tvTabSettingTitleContent)).setText(title);
        panel.setVisibility(View.VISIBLE);
    }

    private void show(int id, boolean visible) {
        // Looks the view up by id on every call, so ids must exist in the activity's layout.
        activity.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
