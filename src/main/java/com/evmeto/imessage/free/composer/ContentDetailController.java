/*
 * Drives the message screen of one conversation inside MainActivity: a themed header, a ListView
 * of the thread's messages, a copy/delete popup on long-press, and a drag that shifts message
 * rows. Messages come from a live Realm query registered in setupMessageList; each change
 * notification moves saved drafts (type 3) back into the host's input, builds or refreshes the
 * adapter, and scrolls to the end. detachListener is the counterpart: it stores unsent input as a
 * draft and is the only place the listener is removed. onTouch records touch positions that
 * onItemLongClick then uses to place the popup, and the popup's copy and delete act on the message
 * chosen there.
 */
package com.evmeto.imessage.free.composer;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmeto.imessage.free.MainActivity;
import com.bumptech.glide.Glide;
import com.evmeto.imessage.free.R;
import com.evmeto.imessage.free.adapter.MessageAdapter;
import com.evmeto.imessage.free.model.ChatMessage;
import com.evmeto.imessage.free.util.DateFormatter;
import com.evmeto.imessage.free.util.ImageUtils;
import com.evmeto.imessage.free.util.MessageHelper;
import com.evmeto.imessage.free.theme.Theme;
import com.joooonho.SelectableRoundedImageView;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

class ContentDetailController implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemLongClickListener {
    private MainActivity activity;
    private LinearLayout copyDelLayout;

    private String address, photoUri, contactName;
    private ListView messageList;
    private MessageAdapter adapter;
    private long threadId;

    private RealmChangeListener<RealmResults<ChatMessage>> changeListener;
    private RealmResults<ChatMessage> results;
    /**
     * Becomes true once any notification sees a non-draft message and is never reset, so it tells
     * whether the thread has held a real message during this controller's life.
     */
    private boolean hadMessages;
    /**
     * Body and id of the message last long-pressed; copy and delete act on these, and they keep
     * their earlier values when the adapter returns null for the position.
     */
    private String selectedText;
    private long selectedId;

    /**
     * Last touch point recorded by onTouch on the overlay view while the popup is hidden;
     * onItemLongClick places the popup from it.
     */
    private int longPressX;
    private int longPressY;
    /**
     * Raw X of the last ACTION_DOWN on the drag view; the drag distance is measured from it.
     */
    private int touchStartX;
    /**
     * Owns the text input and the tabs; drafts are read from and written back into its text.
     */
    private ContentHost host;

    ContentDetailController(Activity activity, ContentHost host, String address, String photoUri, String contactName, long threadId) {
        this.activity = (MainActivity) activity;
        this.host = host;
        this.contactName = contactName;
        this.address = address;
        this.photoUri = photoUri;
        this.threadId = threadId;

        // The views are styled first; setupMessageList then registers the listener that fills the
        // list.
        populateViews();
        setupMessageList();
    }

    private void populateViews() {

        activity.findViewById(R.id.view_line_content).setBackgroundColor(Color.parseColor(Theme.config.detailScreen.titleDetailScreen.color_line));
        SelectableRoundedImageView avatar = (SelectableRoundedImageView) activity.findViewById(R.id.imTabContent);
        if (photoUri.isEmpty()) {
            avatar.setImageBitmap(ImageUtils.loadBitmap(activity, Theme.folder + Theme.config.detailScreen.titleDetailScreen.img_no_contact));
        } else {
            Glide.with(activity).load(Uri.parse(photoUri)).into(avatar);
        }

        TextView tvContentName = (TextView) activity.findViewById(R.id.tvTabContent);
        tvContentName.setTextColor(Color.parseColor(Theme.config.detailScreen.titleDetailScreen.color_tv_name_user));
        tvContentName.setTypeface(Theme.boldFont);
        if (contactName.isEmpty()) {
            tvContentName.setText(address);
        } else {
            tvContentName.setText(contactName);
        }

        ImageView ivInfo = (ImageView) activity.findViewById(R.id.imTabContentInfo);
        ivInfo.setImageBitmap(ImageUtils.loadBitmap(activity, Theme.folder + Theme.config.detailScreen.titleDetailScreen.img_info));
        ivInfo.setOnClickListener(this);

        // viewTouchContent drives the row drag, while viewGoneLayoutCopyContent records touch
        // points and dismisses the popup.
        activity.findViewById(R.id.viewTouchContent).setOnTouchListener(this);
        activity.findViewById(R.id.viewGoneLayoutCopyContent).setOnTouchListener(this);

        copyDelLayout = (LinearLayout) activity.findViewById(R.id.llCopyDelContent);

        TextView tvCopyContent = (TextView) activity.findViewById(R.id.tvCopyContent);
        tvCopyContent.setOnClickListener(this);
        TextView tvDelContent = (TextView) activity.findViewById(R.id.tvDelContent);
        tvDelContent.setOnClickListener(this);

        tvCopyContent.setTypeface(Theme.regularFont);
        tvDelContent.setTypeface(Theme.regularFont);

        tvCopyContent.setTextColor(Color.parseColor(Theme.config.detailScreen.contentMesseer.color_text_box));
        tvDelContent.setTextColor(Color.parseColor(Theme.config.detailScreen.contentMesseer.color_text_box));

        StateListDrawable copyBackground = (StateListDrawable) tvCopyContent.getBackground();
        // PorterDuff ADD adds the theme color onto the selector drawable, tinting each of its
        // states alike.
        copyBackground.setColorFilter(Color.parseColor(Theme.config.detailScreen.contentMesseer.color_box_copy_del), PorterDuff.Mode.ADD);
        tvCopyContent.setBackground(copyBackground);

        StateListDrawable delBackground = (StateListDrawable) tvDelContent.getBackground();
        delBackground.setColorFilter(Color.parseColor(Theme.config.detailScreen.contentMesseer.color_box_copy_del), PorterDuff.Mode.ADD);
        tvDelContent.setBackground(delBackground);

        activity.findViewById(R.id.viewLineCopyDel).setBackgroundColor(Color.parseColor(Theme.config.detailScreen.contentMesseer.color_line_center));

        ImageView back = (ImageView) activity.findViewById(R.id.im_back);
        back.setImageBitmap(ImageUtils.loadBitmap(activity, Theme.folder + Theme.config.detailScreen.titleDetailScreen.img_back));

        TextView tvBack = (TextView) activity.findViewById(R.id.tv_back);
        tvBack.setTypeface(Theme.regularFont);
        tvBack.setTextColor(Color.parseColor(Theme.config.detailScreen.titleDetailScreen.color_tv_back));
        LinearLayout llBack = (LinearLayout) activity.findViewById(R.id.llTabContentBack);
        llBack.setOnClickListener(this);
    }

    private void setupMessageList() {
        messageList = (ListView) activity.findViewById(R.id.lvContent);
        messageList.setDividerHeight(0);
        messageList.setOnItemLongClickListener(this);

        changeListener = new RealmChangeListener<RealmResults<ChatMessage>>() {
            @Override
            public void onChange(RealmResults<ChatMessage> messages) {
                // saved drafts (type 3) go back into the input field and are removed from the list
                for (int i = messages.size() - 1; i >= 0; i--) {
                    // ORed in, so one non-draft message in any notification keeps the flag set.
                    hadMessages |= messages.get(i).getType() != 3;
                    if (messages.get(i).getType() == 3) {
                        host.setText(messages.get(i).getBody());
                        activity.database.deleteMessage(messages.get(i).getId());
                    }
                }

                // The adapter is built on the first notification and wraps the live results, so
                // later notifications only need notifyDataSetChanged.
                if (adapter == null) {
                    adapter = new MessageAdapter(activity, android.R.layout.simple_list_item_1, messages);
                    messageList.setAdapter(adapter);
                    // Scrolls to the newest message, the last index of the results.
                    messageList.setSelection(results.size() - 1);
                } else {

                    adapter.notifyDataSetChanged();

                    // If the thread becomes empty after it held a message other than a draft, the
                    // conversation itself is deleted and the screen closes. An empty thread, or
                    // one emptied only by taking back its draft, does not trigger this.
                    if (messages.size() <= 0 && hadMessages) {
                        activity.database.deleteConversation(threadId);
                        activity.onBackPressed();
                    } else {
                        messageList.setSelection(results.size() - 1);
                    }

                }

            }
        };

        // results is assigned before the listener is added, so the listener's reads of
        // results.size() see this query.
        results = activity.database.getMessages(threadId);
        results.addChangeListener(changeListener);

    }

    void detachListener() {
        // keep unsent text as a draft message
        if (!host.getText().isEmpty()) {
            ChatMessage draft = new ChatMessage();
            // Type 3 marks a draft; the change listener recognizes it, puts its body back into the
            // input and deletes it.
            draft.setType(3);
            draft.setBody(host.getText());
            draft.setThreadId(threadId);
            draft.setDate(System.currentTimeMillis());
            activity.database.addMessage(draft);
        }
        results.removeChangeListener(changeListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llTabContentBack:
                activity.onBackPressed();
                break;

            case R.id.tvCopyContent:
                // Copies the body of the last long-pressed message as plain text labeled "copied",
                // then hides the popup.
                ClipData clip = ClipData.newPlainText("copied", selectedText);
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(clip);
                copyDelLayout.setVisibility(View.GONE);
                break;

            case R.id.imTabContentInfo:
                host.selectTab(1);
                // Opening the info tab also passes the popup layout to
                // DateFormatter.hideKeyboard.
                DateFormatter.hideKeyboard(activity, copyDelLayout);
                break;

            case R.id.tvDelContent:
                copyDelLayout.setVisibility(View.GONE);
                // The message is deleted only when ImageUtils.hasStoragePermission returns true;
                // otherwise the popup just closes and the message stays.
                if (ImageUtils.hasStoragePermission(activity)) {
                    MessageHelper.deleteMessage(activity, selectedId);
                }
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) copyDelLayout.getLayoutParams();
        // The popup is placed one popup width left of and one popup height above the last touch
        // point recorded by onTouch.
        int x = (int) (this.longPressX - activity.getResources().getDimension(R.dimen.width_layout_copy));
        int y = (int) (this.longPressY - activity.getResources().getDimension(R.dimen.height_layout_copy));

        // X is clamped between 0 and the screen width minus two popup widths; with a 100 px popup
        // on a 1080 px screen, a press at 1050 gives 950, clamped to 880, and a press at 60 gives
        // -40, raised to 0.
        if (!(x < 0)) {
            if (x > activity.getResources().getDisplayMetrics().widthPixels - activity.getResources().getDimension(R.dimen.width_layout_copy) * 2) {
                x = (int) (activity.getResources().getDisplayMetrics().widthPixels - activity.getResources().getDimension(R.dimen.width_layout_copy) * 2);
            }
        } else {
            x = 0;
        }
        // Y is only kept from going above the top; there is no bottom limit.
        y = y < 0 ? 0 : y;

        params.setMargins(x, y, 0, 0);
        copyDelLayout.setLayoutParams(params);
        copyDelLayout.setVisibility(View.VISIBLE);
        ChatMessage message = adapter.getItem(position);
        if (message != null) {
            selectedText = message.getBody();
            selectedId = message.getId();
        }
        // Returning true consumes the long-press, so no item click follows it.
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.viewGoneLayoutCopyContent:
                // While the popup is shown, any touch here hides it; otherwise the point is
                // stored, and the method returns false so the event is not consumed.
                if (copyDelLayout.getVisibility() == View.VISIBLE) {
                    copyDelLayout.setVisibility(View.GONE);
                } else {
                    longPressX = (int) motionEvent.getX();
                    longPressY = (int) motionEvent.getY();
                }
                break;
            case R.id.viewTouchContent:
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = (int) motionEvent.getRawX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The offset is half the leftward drag: starting at 800 and moving to 760
                        // gives 20. A rightward drag gives a negative value that the check below
                        // ignores, as are values above text_date_move, so the last accepted offset
                        // stays.
                        int offset = (int) ((touchStartX - motionEvent.getRawX()) / 2.0f);
                        if (offset <= activity.getResources().getDimension(R.dimen.text_date_move) && offset > 0) {
                            adapter.setOffset(offset);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Lifting the finger returns the rows to offset 0.
                        adapter.setOffset(0);
                        break;
                }
                // Every event on the drag view is consumed here.
                return true;
        }
        return false;
    }
}
