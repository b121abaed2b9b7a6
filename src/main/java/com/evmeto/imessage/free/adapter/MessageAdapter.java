/*
 * Binds a Realm-backed list of chat messages to list rows. Each row gets an inbox or sent layout,
 * and its views are cached in a MessageViewHolder that is styled once, at inflation, with the
 * theme's fonts and colours. Each bind sets a day header, the time, the body text, an optional MMS
 * image or sound icon, and a bubble background taken from Theme.config. The offset stored by
 * setOffset applies to every row: it widens the time's right margin and moves the sent rows'
 * change layout. Image MMS with only a URL are fetched with Glide and then stored through
 * MediaSaver for later binds.
 */
package com.evmeto.imessage.free.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evmeto.imessage.free.ActivityShowMMS;
import com.evmeto.imessage.free.R;
import com.evmeto.imessage.free.data.db.MediaSaver;
import com.evmeto.imessage.free.data.preferences.FontSizeSettings;
import com.evmeto.imessage.free.model.ChatMessage;
import com.evmeto.imessage.free.theme.Theme;
import com.evmeto.imessage.free.util.BitmapUtils;
import com.evmeto.imessage.free.util.DateFormatter;
import com.evmeto.imessage.free.util.NinePatchUtils;

import io.realm.RealmResults;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Adapter messages
 */

public class MessageAdapter extends ArrayAdapter<ChatMessage> {
    /**
     * Used to inflate rows, read dimensions and drawables, and start ActivityShowMMS from the
     * image click.
     */
    private Context context;
    /**
     * Type value of received messages. It is compared both with ChatMessage.getType() and with the
     * view type returned by getItemViewType.
     */
    private final int inboxType = 1;
    /**
     * Horizontal shift in pixels shared by all rows. It stays 0 until setOffset is called and is
     * read on every bind.
     */
    private int offset;

    public MessageAdapter(Context context, int textViewResourceId, RealmResults<ChatMessage> chatMessage) {
        super(context, textViewResourceId, chatMessage);
        this.context = context;
    }

    /**
     * Calls notifyDataSetChanged so that each visible row rebinds through getView and picks up the
     * new margins.
     */
    public void setOffset(int offset) {
        this.offset = offset;
        this.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Messages whose type equals inboxType (1) get view type 1 and the inbox layout; every
        // other type, including 4 and 5, gets view type 0 and the sent layout. getViewTypeCount
        // must stay at 2 to match.
        return getItem(position).getType() == inboxType ? 1 : 0;
    }

    /**
     * When convertView is null, a row is inflated and styled; otherwise the holder stored in its
     * tag is reused. Every field is then set again on each call, because a recycled holder still
     * shows the previous message's visibility and images.
     */
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        int type = getItemViewType(position);
        final ChatMessage chatMessage = getItem(position);
        final MessageViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new MessageViewHolder();
            // type is 1 or 0 from getItemViewType, so comparing it to inboxType (1) picks the
            // inbox layout. Recycled views always come from the same view type, so the holder's
            // fields match the layout.
            if (type == inboxType) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_message_inbox, parent, false);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_item_message_time);
                viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_item_message_date);
                viewHolder.mmsView = (ImageView) convertView.findViewById(R.id.im_item_message_mms);
                viewHolder.smsView = (TextView) convertView.findViewById(R.id.tv_item_message_sms);
                viewHolder.applyStyle(Color.BLACK);

            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_message_sent, parent, false);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_item_message_time);
                viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_item_message_date);
                viewHolder.mmsView = (ImageView) convertView.findViewById(R.id.im_item_message_mms);
                viewHolder.smsView = (TextView) convertView.findViewById(R.id.tv_item_message_sms);
                viewHolder.changeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item_message_change);
                viewHolder.sendStatusView = (ImageView) convertView.findViewById(R.id.im_send_false);
                viewHolder.sendingView = (TextView) convertView.findViewById(R.id.tv_sending);
                viewHolder.applyStyle(Color.WHITE);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MessageViewHolder) convertView.getTag();
        }
        // The Glide callback below compares this id with its own message's id to decide whether
        // its result still belongs to this row.
        viewHolder.messageId = chatMessage.getId();

        // A fresh listener is set on each bind. It looks the item up again at click time and sends
        // the message id as "data" and the MMS type as "type".
        viewHolder.mmsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatMessage chatMessage = getItem(position);
                Intent intent = new Intent(context, ActivityShowMMS.class);
                intent.putExtra("data", chatMessage.getId());
                intent.putExtra("type", chatMessage.getMmsType());
                context.startActivity(intent);
            }
        });

        //set date text
        if (position == 0) {
            // The first row always shows a header. Later rows show one only when isDifferentDay
            // reports a different day from the row above, so consecutive messages from one day
            // share a single header.
            viewHolder.dateView.setText(DateFormatter.formatDate(chatMessage.getDate()));
            viewHolder.dateView.setVisibility(View.VISIBLE);
        } else if (DateFormatter.isDifferentDay(chatMessage.getDate(), getItem(position - 1).getDate())) {
            viewHolder.dateView.setText(DateFormatter.formatDate(chatMessage.getDate()));
            viewHolder.dateView.setVisibility(View.VISIBLE);
        } else {
            // The header has to be hidden explicitly, because a recycled row may have shown one
            // for an earlier message.
            viewHolder.dateView.setVisibility(View.GONE);
        }

        //set time text
        viewHolder.timeView.setText(DateFormatter.formatTime(chatMessage.getDate()));
        RelativeLayout.LayoutParams timeLayoutParams = (RelativeLayout.LayoutParams) viewHolder.timeView.getLayoutParams();
        // The right margin of the time is the base dimension plus offset. For example, offset 40
        // with a 10px margin_text_date gives a 50px margin, which keeps the time clear of the sent
        // bubble that gets shifted below.
        timeLayoutParams.setMargins(0, 0, (int) (offset + context.getResources().getDimension(R.dimen.margin_text_date)), 0);
        viewHolder.timeView.setLayoutParams(timeLayoutParams);

        //Sms text
        if (chatMessage.getBody() != null) {
            // Null and empty bodies both hide the text view, which leaves only the attachment in
            // the row.
            if (!chatMessage.getBody().isEmpty()) {
                viewHolder.smsView.setText(chatMessage.getBody());
                viewHolder.smsView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.smsView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.smsView.setVisibility(View.GONE);
        }


        //show mms
        if (chatMessage.getMmsType() == 3) {
            // For MMS type 3, the image view takes the fixed width_mms width and a height that
            // keeps the source's aspect ratio. For example, a 200px width with a 400x300 bitmap
            // gives 200*300/400 = 150px. Stored image data is preferred over the URL.
            int width = (int) context.getResources().getDimension(R.dimen.width_mms);
            final RelativeLayout.LayoutParams mmsParams = (RelativeLayout.LayoutParams) viewHolder.mmsView.getLayoutParams();
            mmsParams.width = width;
            if (chatMessage.getImageData() != null) {
                if (chatMessage.isImage()) {
                    Bitmap bitmap = BitmapUtils.decode(chatMessage.getImageData());
                    mmsParams.height = width * bitmap.getHeight() / bitmap.getWidth();
                    viewHolder.mmsView.setImageBitmap(bitmap);
                } else {
                    // A non-image attachment shows the theme's sound icon, read from Theme.folder
                    // and scaled the same way.
                    Bitmap mmsSound = BitmapFactory.decodeFile(Theme.folder + Theme.config.detailScreen.contentMesseer.img_sound);
                    mmsParams.height = width * mmsSound.getHeight() / mmsSound.getWidth();
                    viewHolder.mmsView.setImageBitmap(mmsSound);
                }
                viewHolder.mmsView.setLayoutParams(mmsParams);
                viewHolder.mmsView.setVisibility(View.VISIBLE);

            } else if (chatMessage.getMmsUrl() != null) {
                if (chatMessage.isImage()) {
                    // This load finishes asynchronously. By the time it does, the holder may
                    // already show another row, so the image is shown only while the holder still
                    // shows this message. Once loaded, the bitmap is saved under the message id,
                    // so later binds take the stored-data branch above.
                    Glide.with(context).load(chatMessage.getMmsUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            if (viewHolder.messageId == chatMessage.getId()) {
                                mmsParams.height = width * resource.getHeight() / resource.getWidth();
                                viewHolder.mmsView.setLayoutParams(mmsParams);
                                viewHolder.mmsView.setVisibility(View.VISIBLE);
                                viewHolder.mmsView.setImageBitmap(resource);
                            }

                            // The save runs even when the row now shows another message, so the
                            // bitmap is still stored for this message's next bind. The MediaSaver
                            // is closed right after its one call.
                            MediaSaver mediaSaver = new MediaSaver();
                            mediaSaver.saveImage(chatMessage.getId(), BitmapUtils.encode(resource));
                            mediaSaver.close();
                        }
                    });

                } else {
                    // With only a URL, a non-image attachment needs no download and shows the
                    // sound icon at once.
                    Bitmap mmsSound = BitmapFactory.decodeFile(Theme.folder + Theme.config.detailScreen.contentMesseer.img_sound);
                    mmsParams.height = width * mmsSound.getHeight() / mmsSound.getWidth();
                    viewHolder.mmsView.setLayoutParams(mmsParams);
                    viewHolder.mmsView.setImageBitmap(mmsSound);
                    viewHolder.mmsView.setVisibility(View.VISIBLE);
                }
            } else {
                // With neither stored data nor a URL, the image view is hidden.
                viewHolder.mmsView.setVisibility(View.GONE);
            }

        } else if (chatMessage.getMmsType() == 0) {
            // MMS type 0 marks a message without an attachment.
            viewHolder.mmsView.setVisibility(View.GONE);
        } else {
            // For any other MMS type, type 1 decodes the stored image data and every other value
            // shows the sound icon. Both are scaled to width_mms keeping the aspect ratio: a
            // 100x50 bitmap with a 200px width_mms gets 50*200/100 = 100px of height.
            Bitmap bitmap;
            if (chatMessage.getMmsType() == 1) {
                viewHolder.mmsView.setVisibility(View.VISIBLE);
                bitmap = BitmapUtils.decode(chatMessage.getImageData());
            } else {
                bitmap = BitmapFactory.decodeFile(Theme.folder + Theme.config.detailScreen.contentMesseer.img_sound);
            }
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            int maxWidth = (int) context.getResources().getDimension(R.dimen.width_mms);
            RelativeLayout.LayoutParams mmsParams = (RelativeLayout.LayoutParams) viewHolder.mmsView.getLayoutParams();
            mmsParams.width = maxWidth;
            mmsParams.height = height * maxWidth / width;
            viewHolder.mmsView.setLayoutParams(mmsParams);
            viewHolder.mmsView.setImageBitmap(bitmap);
            viewHolder.mmsView.setVisibility(View.VISIBLE);

        }
        if (type == inboxType) {
            // The theme's inbox text colour overrides the black that applyStyle set at inflation.
            viewHolder.smsView.setTextColor(Color.parseColor(Theme.config.detailScreen.contentMesseer.color_tv_inbox));
            String pathBubble = Theme.config.detailScreen.contentMesseer.img_bubble_inbox;
            // An empty bubble path means the built-in bubble_you drawable, tinted with the theme
            // colour. Otherwise the theme image is loaded as a nine-patch from Theme.folder
            // with tighter bottom padding.
            if (pathBubble.isEmpty()) {
                ImageView dummy = new ImageView(context);
                dummy.setImageResource(R.drawable.bubble_you);
                dummy.setColorFilter(Color.parseColor(Theme.config.detailScreen.contentMesseer.color_buble_inbox));
                // The throwaway ImageView only serves to apply the colour filter to bubble_you;
                // its drawable is then handed to the text view.
                viewHolder.smsView.setBackground(dummy.getDrawable());
            } else {
                int padding = (int) context.getResources().getDimension(R.dimen._5dp);
                viewHolder.smsView.setPadding(padding, padding, padding, padding / 2);
                try (InputStream istr = new FileInputStream(Theme.folder + pathBubble)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(istr);
                    NinePatchDrawable drawable = NinePatchUtils.create(context.getResources(), bitmap);
                    viewHolder.smsView.setBackground(drawable);
                } catch (IOException e) {
                    // If the bubble file cannot be opened or closed, the stack trace is printed
                    // and the text view keeps whatever background it already had.
                    e.printStackTrace();
                }

            }
        } else {
            // The theme's sent text colour overrides the white that applyStyle set at inflation.
            viewHolder.smsView.setTextColor(Color.parseColor(Theme.config.detailScreen.contentMesseer.color_tv_send));
            // Sent messages with MMS type 3 always get the stock, untinted bubble_me, whatever the
            // theme's bubble settings are.
            if (chatMessage.getMmsType() == 3) {
                viewHolder.smsView.setBackgroundResource(R.drawable.bubble_me);
            } else if (Theme.config.detailScreen.contentMesseer.img_bubble_sent.isEmpty()) {
                // An empty img_bubble_sent means bubble_me tinted with color_buble_send, applied
                // through a throwaway ImageView as in the inbox case.
                ImageView dummy = new ImageView(context);
                dummy.setImageResource(R.drawable.bubble_me);
                dummy.setColorFilter(Color.parseColor(Theme.config.detailScreen.contentMesseer.color_buble_send));
                viewHolder.smsView.setBackground(dummy.getDrawable());
            } else {
                int padding = (int) context.getResources().getDimension(R.dimen._5dp);
                // Here the top padding is halved, while the inbox bubble halves the bottom.
                viewHolder.smsView.setPadding(padding, padding / 2, padding, padding);
                try (InputStream istr = new FileInputStream(Theme.folder + Theme.config.detailScreen.contentMesseer.img_bubble_sent)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(istr);
                    NinePatchDrawable drawable = NinePatchUtils.create(context.getResources(), bitmap);
                    viewHolder.smsView.setBackground(drawable);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            // 5: sending failed, 4: still sending
            if (chatMessage.getType() == 5) {
                // For a failed send, the error icon is loaded from Theme.folder by URI and the
                // sending label is hidden.
                viewHolder.sendStatusView.setVisibility(View.VISIBLE);
                viewHolder.sendStatusView.setImageURI(Uri.parse(Theme.folder + Theme.config.detailScreen.contentMesseer.img_error));
                viewHolder.sendingView.setVisibility(View.GONE);

            } else {
                if (viewHolder.sendStatusView != null) {
                    viewHolder.sendStatusView.setVisibility(View.GONE);
                }

                if (chatMessage.getType() == 4) {
                    // Type 4 shows the sending label; every other type hides it.
                    viewHolder.sendingView.setVisibility(View.VISIBLE);
                } else if (viewHolder.sendingView != null) {
                    viewHolder.sendingView.setVisibility(View.GONE);
                }
            }

            // Applies offset as a negative left margin and an equal right margin. For example,
            // offset 40 gives margins of -40 and 40, and offset 0 clears both. Only the sent
            // layout has changeLayout, which is why this sits in the sent branch.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.changeLayout.getLayoutParams();
            layoutParams.setMargins(-offset, 0, offset, 0);
            viewHolder.changeLayout.setLayoutParams(layoutParams);
        }
        return convertView;

    }

    /**
     * Holds one row's views and the id of the message bound to it. Inbox rows leave changeLayout,
     * sendStatusView and sendingView null, since only the sent layout looks them up.
     */
    private class MessageViewHolder {
        ImageView sendStatusView;
        ImageView mmsView;
        TextView smsView;
        TextView dateView;
        TextView sendingView;
        TextView timeView;
        RelativeLayout changeLayout;
        long messageId;

        void applyStyle(int color) {
            // The text size is read from FontSizeSettings only here, at inflation, so a recycled
            // row keeps the size it was created with.
            int fontSize = FontSizeSettings.getInstance(context).getFontSize();

            smsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            smsView.setTextColor(color);
            smsView.setTypeface(Theme.regularFont);
            dateView.setTypeface(Theme.regularFont);
            timeView.setTypeface(Theme.regularFont);

            dateView.setTextColor(Color.parseColor(Theme.config.detailScreen.contentMesseer.color_date));
            timeView.setTextColor(Color.parseColor(Theme.config.detailScreen.contentMesseer.color_date));

            // sendingView is null for inbox rows, so only sent rows get the sending colour and
            // font.
            if (sendingView != null) {
                sendingView.setTextColor(Color.parseColor(Theme.config.detailScreen.contentMesseer.color_tv_sending));
                sendingView.setTypeface(Theme.regularFont);
            }
        }
    }
}
