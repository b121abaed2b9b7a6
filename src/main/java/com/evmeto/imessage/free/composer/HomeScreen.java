/*
 * Builds and drives the conversation list screen. It styles the title bar, search box and bottom
 * action bar from the theme config, and binds a live Realm query of conversations to a
 * swipe-to-delete list. A row tap either opens the thread through the ContentHost or, while the
 * bottom bar is visible, toggles that thread's stored selection flag. All deletes go through one
 * shared confirm dialog, and selectedPosition tells it whether to delete one swiped row or every
 * selected thread. The constructor's order matters: setupAdapter needs the menuList that initViews
 * finds, and unregister must be called to detach the Realm listener.
 */
package com.evmeto.imessage.free.composer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.evmeto.imessage.free.MainActivity;
import com.evmeto.imessage.free.R;
import com.evmeto.imessage.free.adapter.ThreadAdapter;
import com.evmeto.imessage.free.custom.dialog.ConfirmDialog;
import com.evmeto.imessage.free.task.DeleteThreadsTask;
import com.evmeto.imessage.free.model.Conversation;
import com.evmeto.imessage.free.util.ImageUtils;
import com.evmeto.imessage.free.util.NinePatchUtils;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import static com.evmeto.imessage.free.theme.Theme.folder;
import static com.evmeto.imessage.free.theme.Theme.config;
import static com.evmeto.imessage.free.theme.Theme.regularFont;
import static com.evmeto.imessage.free.theme.Theme.boldFont;

/**
 * Handles taps on the title-bar and bottom-bar views through onClick, and taps on list rows
 * through onItemClick.
 */
class HomeScreen implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * A live query result that Realm keeps current, so loops over it see the stored selection
     * flags.
     */
    private RealmResults<Conversation> threads;
    /**
     * Kept in a field so that unregister can remove the same listener instance it added.
     */
    private RealmChangeListener<RealmResults<Conversation>> threadsListener;

    private SwipeMenuListView menuList;
    private EditText searchBox;
    private TextView editButton;
    private RelativeLayout bottomBar;
    private TextView deleteButton;
    private ThreadAdapter adapter;
    private ConfirmDialog deleteDialog;

    /**
     * Holds either a swipe-menu position, meaning delete that one row, or noPosition (-1), meaning
     * delete every selected thread.
     */
    private int selectedPosition;
    private final int noPosition = -1;

    private MainActivity activity;
    private ContentHost navigator;

    HomeScreen(Context context, ContentHost navigator) {
        this.activity = (MainActivity) context;
        this.navigator = navigator;

        initViews();
        setupAdapter();
        initDeleteDialog();
    }

    private void setupAdapter() {
        threads = activity.database.queryThreads();
        threadsListener = new RealmChangeListener<RealmResults<Conversation>>() {
            @Override
            public void onChange(RealmResults<Conversation> elements) {
                // Every write to a conversation, including each setThreadSelected call on this
                // screen, comes back through here and reloads the adapter.
                adapter.reload();
            }
        };
        threads.addChangeListener(threadsListener);
        adapter = new ThreadAdapter(threads, activity);
        menuList.setAdapter(adapter);
        // The header view takes list position 0, so selecting position 1 puts the first
        // conversation at the top and scrolls the search header out of sight at start.
        menuList.setSelection(1);
    }

    private void initViews() {

        activity.findViewById(R.id.view_line_home).setBackgroundColor(Color.parseColor(config.homeScreen.titleHome.color_line));

        ImageView imComposer =  activity.findViewById(R.id.imTabNewSms);
        imComposer.setImageBitmap(ImageUtils.loadBitmap(activity, folder + config.homeScreen.titleHome.img_new_messger));
        imComposer.setOnClickListener(this);

        ImageView imSetting =  activity.findViewById(R.id.imTabSetting);
        imSetting.setImageBitmap(ImageUtils.loadBitmap(activity, folder + config.homeScreen.titleHome.img_setting));
        imSetting.setOnClickListener(this);

        menuList = activity.findViewById(R.id.lvFragmentHome);

        // The header holds the search box and is added before setAdapter runs in setupAdapter.
        View headerView = LayoutInflater.from(activity).inflate(R.layout.header_view,null);
        menuList.addHeaderView(headerView);
        menuList.setDividerHeight(0);
        menuList.setOnItemClickListener(this);

        // Each swipe menu gets exactly one item, so the click listener below only has to handle
        // index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        activity.getApplicationContext());
                deleteItem.setBackground(
                        new ColorDrawable(Color.parseColor(config.homeScreen.itemThreadMessage.color_bg_del)));
                // The delete button's width reuses the tab-height dimension.
                deleteItem.setWidth(
                        (int) activity.getResources().getDimension(R.dimen.height_tab));
                deleteItem.setTitle("Delete");
                deleteItem.setTitleSize(13);
                deleteItem.setTitleColor(Color.parseColor(config.homeScreen.itemThreadMessage.color_text_del));
                menu.addMenuItem(deleteItem);
            }
        };

        menuList.setMenuCreator(creator);

        menuList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // This stores the position the swipe menu reports, which the dialog later
                        // passes to adapter.getItemAt unchanged.
                        selectedPosition = position;
                        deleteDialog.show();
                        break;
                }

                // Returning false lets the list close the open swipe menu after the tap.
                return false;
            }
        });

        LinearLayout llSearch = activity.findViewById(R.id.ll_search);
        llSearch.setBackgroundColor(Color.parseColor(config.homeScreen.searchHome.color_bg_search));

        searchBox = headerView.findViewById(R.id.edtFragmentHomeSearch);
        searchBox.setTypeface(regularFont);
        searchBox.setHintTextColor(Color.parseColor(config.homeScreen.searchHome.color_text_hint));
        searchBox.setTextColor(Color.parseColor(config.homeScreen.searchHome.color_text_input));
        // An empty image name in the theme means a solid rounded rectangle is drawn. Otherwise the
        // named file in the theme folder is decoded as a nine-patch.
        if(config.homeScreen.searchHome.img_bg_search_box.isEmpty()){
            GradientDrawable shape =  new GradientDrawable();
            shape.setColor(Color.parseColor(config.homeScreen.searchHome.color_bg_search_box));
            shape.setCornerRadius(activity.getResources().getDimension(R.dimen.radius_search));
            shape.setShape(GradientDrawable.RECTANGLE);
            searchBox.setBackground(shape);

        }else {
            // Try-with-resources closes the stream. On an IOException the search box keeps its
            // default background.
            try (InputStream inputStream = new FileInputStream(folder + config.homeScreen.searchHome.img_bg_search_box)) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                NinePatchDrawable drawable = NinePatchUtils.create(activity.getResources(), bitmap);
                searchBox.setBackground(drawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String query = s.toString();
                // Filters with the query lowercased in the default locale, so typing "Mom" passes
                // "mom" to the adapter.
                adapter.filter(query.toLowerCase(Locale.getDefault()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Text starts at the left edge while the box is focused and is centred while the
                // box is idle.
                if (hasFocus) {
                    searchBox.setGravity(Gravity.START);
                } else {
                    searchBox.setGravity(Gravity.CENTER_HORIZONTAL);
                }
            }
        });

        editButton = activity.findViewById(R.id.tvTabEdit);
        editButton.setTypeface(regularFont);
        editButton.setTextColor(Color.parseColor(config.homeScreen.titleHome.color_tv_edit_cancel));
        editButton.setOnClickListener(this);

        TextView tvTitle = activity.findViewById(R.id.tvTabTitle);
        tvTitle.setTypeface(boldFont);
        tvTitle.setTextColor(Color.parseColor(config.homeScreen.titleHome.color_tv_title));

        bottomBar = activity.findViewById(R.id.rlHomeCancel);
        bottomBar.setBackgroundColor(Color.parseColor(config.homeScreen.bottomBar.color_bottom_bar));

        deleteButton = activity.findViewById(R.id.tvHomeDel);
        deleteButton.setTypeface(regularFont);
        deleteButton.setTextColor(Color.parseColor(config.homeScreen.bottomBar.color_text));
        deleteButton.setOnClickListener(this);

        TextView allButton = activity.findViewById(R.id.tvHomeAll);
        allButton.setTypeface(regularFont);
        allButton.setTextColor(Color.parseColor(config.homeScreen.bottomBar.color_text));
        allButton.setOnClickListener(this);
    }

    private void initDeleteDialog() {
        // The dialog is built once and reused by both the swipe-menu delete and the bottom-bar
        // delete.
        deleteDialog = new ConfirmDialog(activity, R.style.Theme_Dialog, activity.getResources().getString(R.string.confirm_delete), activity.getResources().getString(R.string.confirm_delete_content), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(boolean confirm) {
                // Cancel (false) only ends edit mode and clears every selection flag. Deletion
                // happens only when Delete confirms (true).
                if (!confirm) {
                    exitEditMode();
                    for (int i = 0; i < threads.size(); i++) {
                        if (threads.get(i).isSelected()) {
                            activity.database.setThreadSelected(threads.get(i).getThreadId(), false);
                        }
                    }
                    adapter.setEditMode(false);

                } else {
                    // Edit mode is left before the deletion is queued, so the bar is hidden
                    // whichever branch runs.
                    exitEditMode();
                    ArrayList<Long> threadsDelete = new ArrayList<>();
                    if (selectedPosition != noPosition) {
                        threadsDelete.add(adapter.getItemAt(selectedPosition).getThreadId());

                    } else {
                        // Walks from the last thread to the first, so the IDs are added in reverse
                        // query order.
                        for (int i = threads.size() - 1; i >= 0; i--) {
                            if (threads.get(i).isSelected()) {
                                threadsDelete.add(threads.get(i).getThreadId());
                            }
                        }
                    }
                    // Without storage permission, no task starts and the dialog is not cancelled
                    // here, but edit mode still ends below.
                    if (ImageUtils.hasStoragePermission(activity)) {
                        new DeleteThreadsTask(activity, threadsDelete).execute();
                        deleteDialog.cancel();
                    }

                    adapter.setEditMode(false);
                }
            }
        });
    }

    /**
     * Detaches the Realm listener so the adapter is no longer reloaded after this screen is torn
     * down.
     */
    void unregister() {
        threads.removeChangeListener(threadsListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTabEdit:
                // The Edit button toggles edit mode. Entering it shows the bottom bar and hides
                // Delete until some thread is selected.
                if (!adapter.isEditMode()) {
                    adapter.setEditMode(true);

                    editButton.setText("Cancel");
                    bottomBar.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_fade_in));
                    bottomBar.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.GONE);

                } else {
                    adapter.setEditMode(false);

                    editButton.setText("Edit");
                    bottomBar.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out));
                    bottomBar.setVisibility(View.GONE);

                    // Leaving edit mode clears every stored selection flag. Each write triggers
                    // the change listener and reloads the adapter.
                    for (int i = 0; i < threads.size(); i++) {
                        if (threads.get(i).isSelected()) {
                            activity.database.setThreadSelected(threads.get(i).getThreadId(), false);
                        }
                    }
                }
                break;
            case R.id.tvHomeAll:
                // Select-all writes only the threads not yet selected, then shows Delete right
                // away without checking whether the list is empty.
                for (int i = 0; i < threads.size(); i++) {
                    if (!threads.get(i).isSelected()) {
                        activity.database.setThreadSelected(threads.get(i).getThreadId(), true);
                    }
                }
                deleteButton.setVisibility(View.VISIBLE);
                break;
            case R.id.imTabNewSms:
                // Opening another screen is left entirely to the ContentHost, which gets only a
                // screen index.
                navigator.showScreen(3);
                break;
            case R.id.imTabSetting:
                navigator.showScreen(2);
                break;
            case R.id.tvHomeDel:
                // Sets the bulk sentinel so that confirming deletes every selected thread rather
                // than a swiped row.
                selectedPosition = noPosition;
                deleteDialog.show();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // list positions are shifted by the search header
        final Conversation model = adapter.getItemAt(position - 1);
        // A visible bottom bar, not adapter.isEditMode, decides whether a tap selects the row or
        // opens the thread.
        if (bottomBar.getVisibility() == View.VISIBLE) {
            boolean select = !model.isSelected();
            activity.database.setThreadSelected(model.getThreadId(), select);
            // After the toggle, rescans all threads. If any is selected, Delete is shown; if none
            // is, it is hidden. For example, tapping the only selected thread clears it and hides
            // Delete.
            boolean isUnSelectedAtAll = true;
            for (int i = 0; i < threads.size(); i++) {
                if (threads.get(i).isSelected()) {
                    isUnSelectedAtAll = false;
                    deleteButton.setVisibility(View.VISIBLE);
                    break;
                }
            }
            if (isUnSelectedAtAll) {
                deleteButton.setVisibility(View.GONE);
            }
        } else {
            // The thread id is set before the screen switch. Clearing the search box afterwards
            // fires the TextWatcher, which resets the adapter with filter("").
            navigator.setThreadId(model.getThreadId());
            navigator.showScreen(0);
            navigator.setNewConversation(false);
            searchBox.setText("");
        }
    }

    /**
     * Resets only the bar and the button label, so callers also call adapter.setEditMode(false).
     * The fade-out runs only if the bar is currently visible.
     */
    private void exitEditMode() {
        editButton.setText("Edit");
        if (bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out));
            bottomBar.setVisibility(View.GONE);
        }
    }

}
