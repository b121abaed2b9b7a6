/*
 * Runs a message composer bar whose views already exist in the activity's layout: a text field, an
 * add button, camera, paint and emoji tabs that load fragments into a shared media frame, one
 * attachment preview, and a send button. Theme.config supplies every color and icon, and icons are
 * loaded from files under Theme.folder. Attachments come in through fragment callbacks and the
 * file chooser dialog, which set the preview layouts' visibility plus selectedUri and imageMode.
 * The send click then reads those visibilities to choose the message type and payload, and passes
 * the message to MessageSender with the recipients set through setPhoneNumber or setPhoneNumbers.
 */
package com.evmeto.imessage.free.composer;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evmeto.imessage.free.R;
import com.evmeto.imessage.free.custom.dialog.FileChooserDialog;
import com.evmeto.imessage.free.custom.paint.MyPaint;
import com.evmeto.imessage.free.custom.paint.PaintStroke;
import com.evmeto.imessage.free.fragment.CameraFragment;
import com.evmeto.imessage.free.fragment.EmojiFragment;
import com.evmeto.imessage.free.fragment.PaintFragment;
import com.evmeto.imessage.free.model.ChatMessage;
import com.evmeto.imessage.free.util.BitmapUtils;
import com.evmeto.imessage.free.util.ImageUtils;
import com.evmeto.imessage.free.util.MessageSender;
import com.evmeto.imessage.free.util.NinePatchUtils;
import com.evmeto.imessage.free.theme.Theme;
import com.joooonho.SelectableRoundedImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ComposerController implements TextWatcher, View.OnClickListener, CameraFragment.OnPhotoTakenListener {
    private ImageView addButton;
    private LinearLayout textTabLayout, mediaModeLayout;
    private EditText inputEditText;
    private TextView charCountView;
    private ImageView sendButton;
    private RelativeLayout mmsImageLayout, mmsPaintLayout;
    private SelectableRoundedImageView mmsImageView;
    private Activity activity;
    private LinearLayout mediaTabLayout;
    private ImageView cameraTab, paintTab, emojiTab;
    /**
     * Read-only preview of a drawing returned by the paint tab; touch is switched off in
     * initViews.
     */
    private MyPaint mmsPaintView;
    /**
     * Last attachment URI passed to showSelectedMedia; closing a preview does not clear it.
     */
    private Uri selectedUri;
    /**
     * True for camera, paint and emoji attachments and false for chooser files; on send it picks
     * MMS type 1 (bitmap) or 2 (raw file bytes).
     */
    private boolean imageMode;

    /**
     * Passed to each new PaintFragment when the paint tab is opened.
     */
    public long threadId;

    /**
     * When true, onBackPressed runs after a send click that is not stopped by a missing recipient
     * or mobile data being off.
     */
    boolean closeOnSend;

    /**
     * Recipients for the next send; sending shows a toast and stops while this list is empty.
     */
    private ArrayList<String> phoneNumbers;
    private FileChooserDialog fileChooserDialog;

    /**
     * The activity's content view must already be set, because initViews looks up every view by
     * id, and all listeners are attached there.
     */
    public ComposerController(Activity activity) {
        this.activity = activity;
        initViews();
        phoneNumbers = new ArrayList<>();

        createFileChooser();
    }

    /**
     *
     * @param tabIndex 0 - camera, 1 - paint, 2 - emoji
     */
    private void selectTab(int tabIndex) {
        // Any index other than 0 or 1 falls to the emoji case. The chosen tab is tinted with the
        // theme color and the other two are cleared with setColorFilter(0).
        switch (tabIndex) {
            case 0:
                cameraTab.setColorFilter(Color.parseColor(Theme.config.detailScreen.boxSend.color_icon_choose));
                paintTab.setColorFilter(0);
                emojiTab.setColorFilter(0);
                break;
            case 1:
                paintTab.setColorFilter(Color.parseColor(Theme.config.detailScreen.boxSend.color_icon_choose));
                cameraTab.setColorFilter(0);
                emojiTab.setColorFilter(0);
                break;
            default:
                emojiTab.setColorFilter(Color.parseColor(Theme.config.detailScreen.boxSend.color_icon_choose));
                paintTab.setColorFilter(0);
                cameraTab.setColorFilter(0);
                break;
        }
    }

    private void showFragment(Fragment fragment, String fragmentTag) {
        FragmentManager manager = activity.getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace swaps out whatever fragment is in frame_media, so only one media tab's fragment
        // is hosted at a time.
        transaction.replace(R.id.frame_media, fragment, fragmentTag);
        transaction.commit();
    }

    /**
     * Sending stays blocked while the strokes are replayed, so the paint view is not captured half
     * drawn.
     */
    private void showPaintResult(ArrayList<PaintStroke> arrPointPaint, int sizePaint) {
        // disable input until all actions on the canvas is over
        sendButton.setEnabled(false);
        mmsPaintView.setArrPointPaint(arrPointPaint);
        mmsPaintView.drawPoints(sizePaint, new MyPaint.OnPaintDrawnListener() {
            @Override
            public void onPaintDrawn() {
                // enable input when all the actions on canvas is over
                sendButton.setEnabled(true);
            }
        });
    }

    /**
     * A null URI is ignored, leaving the previous selection, imageMode and previews as they were.
     */
    private void showSelectedMedia(Uri selectedUri, boolean isImage) {
        if (selectedUri != null) {
            this.selectedUri = selectedUri;

            mmsImageLayout.setVisibility(View.VISIBLE);
            // chặn widget paint
            mmsPaintLayout.setVisibility(View.GONE);
            if (isImage) {
                Glide.with(activity).load(selectedUri).into(mmsImageView);
            } else {
                // set icon for sound and file
                mmsImageView.setImageBitmap(ImageUtils.loadBitmap(activity, Theme.folder + Theme.config.detailScreen.contentMesseer.img_sound));
            }
            // Switches the send button to its active icon, because an attachment now exists even
            // if the text is empty.
            sendButton.setImageBitmap(ImageUtils.loadBitmap(activity, Theme.folder + Theme.config.detailScreen.boxSend.img_sent));

            imageMode = isImage;
        }
    }

    private void createFileChooser() {
        fileChooserDialog = new FileChooserDialog(activity, R.style.Theme_Dialog,
                new FileChooserDialog.OnFileChosenListener() {
                    @Override
                    public void onFileChosen(String path) {
                        // Chooser files are always marked non-image, so they go out as MMS type 2
                        // with the file's bytes.
                        showSelectedMedia(Uri.fromFile(new File(path)), false);
                    }
                });
    }

    private void initViews() {
        // Every view id used here must exist in the activity layout, or findViewById returns null
        // and the following call fails.
        activity.findViewById(R.id.view_line_media).setBackgroundColor(Color.parseColor(Theme.config.detailScreen.boxSend.color_line));
        addButton = (ImageView) activity.findViewById(R.id.imTabTextAdd);
        addButton.setOnClickListener(this);
        addButton.setImageBitmap(ImageUtils.loadBitmap(activity, Theme.folder + Theme.config.detailScreen.boxSend.img_add));

        mediaModeLayout = (LinearLayout) activity.findViewById(R.id.ll_media_mode);
        cameraTab = (ImageView) activity.findViewById(R.id.im_tab_camera);
        cameraTab.setOnClickListener(this);
        cameraTab.setImageBitmap(ImageUtils.loadBitmap(activity, Theme.folder + Theme.config.detailScreen.boxSend.img_take_photo));

        paintTab = (ImageView) activity.findViewById(R.id.im_tab_paint);
        paintTab.setOnClickListener(this);
        paintTab.setImageBitmap(ImageUtils.loadBitmap(activity, Theme.folder + Theme.config.detailScreen.boxSend.img_paint));

        emojiTab = (ImageView) activity.findViewById(R.id.im_tab_emoji);
        emojiTab.setOnClickListener(this);
        emojiTab.setImageBitmap(ImageUtils.loadBitmap(activity, Theme.folder + Theme.config.detailScreen.boxSend.img_emoji));

        LinearLayout contentInputLayout = (LinearLayout) activity.findViewById(R.id.ll_content_input);
        // An empty background image name selects a drawn rounded rectangle with a 2 px stroke;
        // otherwise the named file is decoded as a nine-patch.
        if (Theme.config.detailScreen.boxSend.img_bg_tab.isEmpty()) {
            GradientDrawable background = new GradientDrawable();
            background.setShape(GradientDrawable.RECTANGLE);
            background.setColor(Color.parseColor(Theme.config.detailScreen.boxSend.color_box_editext));
            background.setCornerRadius(activity.getResources().getDimension(R.dimen.radius_text));
            background.setStroke(2, Color.parseColor(Theme.config.detailScreen.boxSend.color_stroke));
            contentInputLayout.setBackground(background);
        } else {
            try (FileInputStream fip = new FileInputStream(Theme.folder + Theme.config.detailScreen.boxSend.img_bg_tab)) {
                Bitmap bitmap = BitmapFactory.decodeStream(fip);
                NinePatchDrawable drawable = NinePatchUtils.create(activity.getResources(), bitmap);
                contentInputLayout.setBackground(drawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        mmsImageLayout = (RelativeLayout) activity.findViewById(R.id.rl_mms_image);
        mmsImageView = (SelectableRoundedImageView) activity.findViewById(R.id.imTabTextMms);
        ImageView closeImageMms = (ImageView) activity.findViewById(R.id.imTabTextClose);
        closeImageMms.setOnClickListener(this);

        mmsPaintLayout = (RelativeLayout) activity.findViewById(R.id.rl_mms_paint);
        mmsPaintView = (MyPaint) activity.findViewById(R.id.view_mms_paint);
        // Disabling touch keeps the preview from being drawn on; it only replays strokes given to
        // it.
        mmsPaintView.setTouchActive(false);
        ImageView closeImageMmsPaint = (ImageView) activity.findViewById(R.id.imTabTextClosePaint);
        closeImageMmsPaint.setOnClickListener(this);

        textTabLayout = (LinearLayout) activity.findViewById(R.id.llTabText);

        if (Theme.config.detailScreen.boxSend.img_bg_tab_text.isEmpty()) {
            textTabLayout.setBackgroundColor(Color.parseColor(Theme.config.detailScreen.boxSend.color_bg_wrap_box_small));
        } else {
            try (FileInputStream fip = new FileInputStream(Theme.folder + Theme.config.detailScreen.boxSend.img_bg_tab_text)) {
                Bitmap bitmap = BitmapFactory.decodeStream(fip);
                NinePatchDrawable drawable = NinePatchUtils.create(activity.getResources(), bitmap);
                textTabLayout.setBackground(drawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        inputEditText = (EditText) activity.findViewById(R.id.edtTabText);
        inputEditText.setTypeface(Theme.regularFont);
        inputEditText.setHintTextColor(Color.parseColor(Theme.config.detailScreen.boxSend.color_text_hint));
        inputEditText.setTextColor(Color.parseColor(Theme.config.detailScreen.boxSend.color_text_input));
        inputEditText.addTextChangedListener(this);
        // Touching the text field collapses the media row and media tab and shows the add button
        // again. Returning false lets the EditText still take focus and place the cursor.
        inputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // mediaTabLayout is assigned later in initViews, which works because this runs
                // only on a touch, after setup is done.
                mediaModeLayout.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
                mediaTabLayout.setVisibility(View.GONE);
                return false;
            }
        });
        inputEditText.requestFocus();

        sendButton = (ImageView) activity.findViewById(R.id.im_sent);
        sendButton.setOnClickListener(this);
        // The send button starts with the empty-state icon; onTextChanged and the attachment paths
        // switch it afterwards.
        sendButton.setImageBitmap(ImageUtils.loadBitmap(activity, Theme.folder + Theme.config.detailScreen.boxSend.img_sent_void));

        charCountView = (TextView) activity.findViewById(R.id.tvCountText);
        charCountView.setTextColor(Color.parseColor(Theme.config.detailScreen.boxSend.color_text_count));

        mediaTabLayout = (LinearLayout) activity.findViewById(R.id.llTabMedia);
    }

    private void showMediaTab() {
        // The show animation plays only on the change from GONE, so tapping another tab while the
        // panel is open just swaps the fragment.
        if (mediaTabLayout.getVisibility() == View.GONE) {
            mediaTabLayout.setFocusable(true);
            mediaTabLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_tab_media_show);
            mediaTabLayout.startAnimation(animation);
        }

        // The keyboard is hidden on every tab tap so it does not cover the media panel.
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
    }

    public void resetTextBackground() {
        // Replaces the themed text-area background set in initViews with a fixed drawable.
        textTabLayout.setBackgroundResource(R.drawable.shape_bg_activity_resent);
    }

    @Override
    public void onMediaSelected(Uri uri, boolean isImage) {
        showSelectedMedia(uri, isImage);
    }

    /**
     * Replaces any earlier recipients with this single address.
     */
    public void setPhoneNumber(String address) {
        phoneNumbers.clear();
        phoneNumbers.add(address);
    }

    /**
     * Replaces the recipients with a copy of the given list's contents; duplicates are kept as
     * given.
     */
    void setPhoneNumbers(ArrayList<String> addresses) {
        phoneNumbers.clear();
        phoneNumbers.addAll(addresses);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    void clearPhoneNumbers() {
        phoneNumbers.clear();
    }

    /**
     * Clearing the text fires onTextChanged, which resets the counter and send icon. Attachment
     * previews are left as they are.
     */
    void resetInput() {
        if (mediaTabLayout.getVisibility() == View.VISIBLE) {
            mediaTabLayout.setVisibility(View.GONE);
        }
        if (mediaModeLayout.getVisibility() == View.VISIBLE) {
            mediaModeLayout.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
        }

        inputEditText.setText("");
    }

    EditText getInputEditText() {
        return inputEditText;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imTabTextAdd:
                // The add button hides itself while the camera/paint/emoji row is shown; touching
                // the text field reverses this.
                mediaModeLayout.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.GONE);
                break;
            case R.id.im_tab_camera:
                selectTab(0);
                showMediaTab();
                // A new fragment is created on every tap, so no state carries over between
                // openings.
                CameraFragment cameraFragment = new CameraFragment();
                // callback của lớp cha
                cameraFragment.listener = this;
                showFragment(cameraFragment, CameraFragment.class.getSimpleName());
                break;
            case R.id.im_tab_paint:
                selectTab(1);
                showMediaTab();
                PaintFragment paintFragment = new PaintFragment();
                paintFragment.threadId = threadId;
                // The paint fragment either returns a saved image, shown like any image
                // attachment, or raw strokes that are replayed into the paint preview.
                paintFragment.setOnPaintListener(new PaintFragment.OnPaintListener() {
                    @Override
                    public void onImageSaved(Uri uri) {
                        // show image mms in image layout
                        showSelectedMedia(uri, true);
                    }

                    @Override
                    public void onPaintResult(ArrayList<PaintStroke> arrPointPaint, int sizePaint) {
                        // Only imageMode and the previews change here; selectedUri keeps its old
                        // value. Send checks the image layout first and finds it hidden, so it
                        // captures the canvas instead.
                        imageMode = true;
                        sendButton.setImageBitmap(ImageUtils.loadBitmap(activity, Theme.folder + Theme.config.detailScreen.boxSend.img_sent));

                        mmsPaintLayout.setVisibility(View.VISIBLE);
                        // chặn widget image lại
                        mmsImageLayout.setVisibility(View.GONE);

                        // show result paint
                        showPaintResult(arrPointPaint, sizePaint);
                    }
                });
                showFragment(paintFragment, PaintFragment.class.getSimpleName());
                break;
            case R.id.im_tab_emoji:
                selectTab(2);
                showMediaTab();
                EmojiFragment emojiFragment = new EmojiFragment();
                emojiFragment.listener = new EmojiFragment.OnEmojiSelectedListener() {
                    @Override
                    public void onEmojiSelected(String path) {
                        // Emoji are local files but count as images, so they are sent as bitmaps
                        // (type 1).
                        showSelectedMedia(Uri.fromFile(new File(path)), true);
                    }
                };
                showFragment(emojiFragment, EmojiFragment.class.getSimpleName());
                break;
            case R.id.imTabTextClose:
                // chặn layout mms image
                mmsImageLayout.setVisibility(View.GONE);

                // The send icon goes back to its empty state only when no text remains either.
                if (inputEditText.getText().toString().isEmpty()) {
                    sendButton.setImageBitmap(ImageUtils.loadBitmap(activity, Theme.folder + Theme.config.detailScreen.boxSend.img_sent_void));
                }
                break;
            case R.id.imTabTextClosePaint:
                // chặn layout mms paint
                mmsPaintLayout.setVisibility(View.GONE);

                // Same reset as the image preview, for the drawn attachment.
                if (inputEditText.getText().toString().isEmpty()) {
                    sendButton.setImageBitmap(ImageUtils.loadBitmap(activity, Theme.folder + Theme.config.detailScreen.boxSend.img_sent_void));
                }
                break;

            case R.id.im_sent:
                // The untrimmed text is used, so text made only of spaces still counts as content
                // and is sent.
                String msgContent = inputEditText.getText().toString();
                // send message
                if (!msgContent.isEmpty() || mmsImageLayout.getVisibility() != View.GONE
                        || mmsPaintLayout.getVisibility() != View.GONE) {
                    // at least one recipient is required
                    if (phoneNumbers.size() == 0) {
                        Toast.makeText(activity, "Enter number. Please.", Toast.LENGTH_SHORT).show();
                        // break leaves onClick here, so closeOnSend is not applied and the text
                        // and preview are kept for another try.
                        break;
                    }

                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setImageMode(imageMode);
                    chatMessage.setDate(System.currentTimeMillis());

                    if (!msgContent.isEmpty()) {
                        chatMessage.setBody(msgContent);
                    } else {
                        chatMessage.setBody("");
                    }

                    // Type 0 is plain text when neither preview shows. Otherwise an attachment
                    // exists and mobile data must be on; if it is off, the click stops the same
                    // way as a missing recipient.
                    if (mmsImageLayout.getVisibility() == View.GONE && mmsPaintLayout.getVisibility() == View.GONE) {
                        chatMessage.setMmsType(0);
                    } else {
                        // if mobile data is off
                        if (!ImageUtils.isMobileDataEnabled(activity)) {
                            Toast.makeText(activity, "Not connection mobile data", Toast.LENGTH_SHORT).show();
                            break;
                        }

                        if (imageMode) {
                            chatMessage.setMmsType(1);
                            Bitmap imgSrc = null;
                            // A visible image preview wins; if not, the attachment must be the
                            // drawing, which is taken as a bitmap straight from the paint view.
                            if (mmsImageLayout.getVisibility() == View.VISIBLE) {
                                try {
                                    // get the selected image
                                    imgSrc = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), selectedUri);
                                    // The bitmap is passed to BitmapUtils.resize with 500 before
                                    // being converted to bytes.
                                    imgSrc = BitmapUtils.resize(imgSrc, 500);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // get image from paint view
                                imgSrc = BitmapUtils.capture(mmsPaintView);
                            }
                            // If loading the image failed, imgSrc is still null and the message
                            // gets no data.
                            if (imgSrc != null) {
                                chatMessage.setData(BitmapUtils.toBytes(imgSrc));
                            }

                        } else {
                            chatMessage.setMmsType(2);
                            try {
                                // Non-image attachments are read as raw bytes from the selected
                                // URI. Any exception is logged and leaves the data unset.
                                byte[] data = BitmapUtils.readBytes(activity.getContentResolver().openInputStream(selectedUri));
                                chatMessage.setData(data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Previews are hidden before the text is cleared, so the onTextChanged fired
                    // by setText sees no attachment and shows the empty-state icon.
                    if (mmsImageLayout.getVisibility() == View.VISIBLE) {
                        mmsImageLayout.setVisibility(View.GONE);
                    }
                    if (mmsPaintLayout.getVisibility() == View.VISIBLE) {
                        mmsPaintLayout.setVisibility(View.GONE);
                    }
                    inputEditText.setText("");

                    MessageSender.send(activity, chatMessage, phoneNumbers, 1L);
                } else {
                    // nothing to send yet, pick a file to attach
                    fileChooserDialog.show();
                }

                // Also reached after the chooser is shown, so with closeOnSend set the back action
                // runs right after the dialog opens.
                if (closeOnSend)
                    activity.onBackPressed();

                break;

            default:
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The counter uses the trimmed length and appears only above 80: 81 non-space characters
        // show "81", while 80 hide it.
        String msgContent = s.toString().trim();
        if (msgContent.length() > 80) {
            charCountView.setText(String.valueOf(msgContent.length()));
            if (charCountView.getVisibility() == View.GONE) {
                charCountView.setVisibility(View.VISIBLE);
            }
        } else {
            charCountView.setVisibility(View.GONE);
        }

        // This check uses the untrimmed length, so "   " hides the counter yet turns on the active
        // send icon.
        if (s.length() > 0 || mmsImageLayout.getVisibility() == View.VISIBLE
                || mmsPaintLayout.getVisibility() == View.VISIBLE) {
            sendButton.setImageBitmap(ImageUtils.loadBitmap(activity, Theme.folder + Theme.config.detailScreen.boxSend.img_sent));
        } else {
            sendButton.setImageBitmap(ImageUtils.loadBitmap(activity, Theme.folder + Theme.config.detailScreen.boxSend.img_sent_void));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
