/*
 * Shows conversations in a list. The Realm results stay as the source, and a separate sorted,
 * possibly filtered copy holds what every list position refers to. The constructor, reload and
 * filter each rebuild that copy from the results and sort it with ImageUtils.sortByDate; reload
 * and filter then notify the list, while setEditMode only triggers a redraw. Rows use a
 * ThreadViewHolder styled once from Theme.config at inflation. Each bind sets the avatar, name,
 * attachment icon, either the edit-mode tick or the unread dot, the date and the snippet.
 */
package com.evmeto.imessage.free.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeto.imessage.free.R;
import com.evmeto.imessage.free.model.Conversation;
import com.evmeto.imessage.free.theme.Theme;
import com.evmeto.imessage.free.util.DateFormatter;
import com.evmeto.imessage.free.util.ImageUtils;
import com.joooonho.SelectableRoundedImageView;

import io.realm.RealmResults;

import java.util.ArrayList;

/**
 * Adapter threads
 */

public class ThreadAdapter extends BaseAdapter {
    /**
     * The source data. It is never changed here, only copied into filteredItems.
     */
    private RealmResults<Conversation> items;
    /**
     * Holds the rows on screen. getCount, getItem and getItemAt all index this copy, so a position
     * need not match an index in items.
     */
    private ArrayList<Conversation> filteredItems;
    private Context context;
    /**
     * When true, rows show a tick box in place of the unread dot.
     */
    private boolean editMode;


    public ThreadAdapter(RealmResults<Conversation> items, Context context) {
        this.items = items;
        this.context = context;
        this.filteredItems = new ArrayList<Conversation>(this.items);
        ImageUtils.sortByDate(filteredItems);
    }

    /**
     * Positions passed in from the list must be resolved through this copy, not through items.
     */
    public Conversation getItemAt(int index) {
        return filteredItems.get(index);
    }

    /**
     * The copy holds the elements that were in items when it was last rebuilt, so it stays
     * unchanged until reload or filter runs again.
     */
    public void reload() {
        filteredItems.clear();
        filteredItems.addAll(items);
        ImageUtils.sortByDate(filteredItems);
        notifyDataSetChanged();
    }

    /**
     * Prefix match, not case sensitive on the data side only: address and contact name are
     * lowercased but query is not, so a query with capitals matches nothing. An empty query
     * restores every item; like reload, the result is sorted newest first.
     */
    public void filter(String query) {
        filteredItems.clear();
        if (query.isEmpty()) {
            filteredItems.addAll(items);
        } else {
            for (int i = 0; i < items.size(); i++) {
                // regionMatches returns false when the field is shorter than the query. For
                // example, the query "john" does not match a contact named "Jo", while "jo"
                // matches "John".
                if (items.get(i).getAddress().toLowerCase().regionMatches(0, query, 0, query.length()) || items.get(i).getContactName().toLowerCase().regionMatches(0, query, 0, query.length())) {
                    filteredItems.add(items.get(i));
                }
            }
        }
        ImageUtils.sortByDate(filteredItems);
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }


    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position in the filtered copy, so it changes after every filter or
        // reload.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Conversation conversation = getItemAt(position);

        final ThreadViewHolder threadViewHolder;
        if (convertView == null) {
            threadViewHolder = new ThreadViewHolder();
            convertView = LayoutInflater.from(context).
                    inflate(R.layout.item_thread_message, parent, false);

            threadViewHolder.attachIcon = (ImageView) convertView.findViewById(R.id.imHomeAttach);
            threadViewHolder.newMessageIcon = (ImageView) convertView.findViewById(R.id.imHomeNewMessage);
            threadViewHolder.nextIcon = (ImageView) convertView.findViewById(R.id.imNext);
            threadViewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.imHomeDelMessage);
            threadViewHolder.avatarView = (SelectableRoundedImageView) convertView.findViewById(R.id.imHomeMessage);
            threadViewHolder.nameView = (TextView) convertView.findViewById(R.id.tvHomeName);
            threadViewHolder.contentView = (TextView) convertView.findViewById(R.id.tvHomeContent);
            threadViewHolder.dateView = (TextView) convertView.findViewById(R.id.tvHomeDate);
            threadViewHolder.divider = convertView.findViewById(R.id.view_divider);
            threadViewHolder.backgroundView = (ImageView) convertView.findViewById(R.id.rl_bg_thread_message);

            threadViewHolder.applyStyle();
            convertView.setTag(threadViewHolder);
        } else {
            threadViewHolder = (ThreadViewHolder) convertView.getTag();
        }
        // An empty photo URI falls back to the theme's no-contact image.
        if (conversation.getPhotoUri().isEmpty()) {
            threadViewHolder.avatarView.setImageBitmap(ImageUtils.loadBitmap(context, Theme.folder + Theme.config.homeScreen.itemThreadMessage.img_no_contact));
        } else {
            threadViewHolder.avatarView.setImageURI(Uri.parse(conversation.getPhotoUri()));
        }

        // Conversations without a contact name show their address instead.
        if (conversation.getContactName().isEmpty()) {
            threadViewHolder.nameView.setText(conversation.getAddress());
        } else {
            threadViewHolder.nameView.setText(conversation.getContactName());
        }


        if (conversation.getAttachmentCount() == 0) {
            // INVISIBLE keeps the icon's space, so the row's layout does not shift between
            // conversations with and without attachments.
            threadViewHolder.attachIcon.setVisibility(View.INVISIBLE);
        } else {
            threadViewHolder.attachIcon.setVisibility(View.VISIBLE);
        }


        // In edit mode, the delete icon replaces the unread dot, which stays INVISIBLE and keeps
        // its space. The tick image follows isSelected, which is not changed anywhere here.
        if (editMode) {
            threadViewHolder.deleteIcon.setVisibility(View.VISIBLE);
            threadViewHolder.newMessageIcon.setVisibility(View.INVISIBLE);

            if (conversation.isSelected()) {
                threadViewHolder.deleteIcon.setImageBitmap(ImageUtils.loadBitmap(context, Theme.folder +
                        Theme.config.homeScreen.itemThreadMessage.img_ticked));
            } else {
                threadViewHolder.deleteIcon.setImageBitmap(ImageUtils.loadBitmap(context, Theme.folder +
                        Theme.config.homeScreen.itemThreadMessage.img_not_tick));
            }


        } else {
            threadViewHolder.deleteIcon.setVisibility(View.GONE);
            // A read value of 0 shows the unread dot; any other value hides it.
            if (conversation.getRead() == 0) {
                threadViewHolder.newMessageIcon.setVisibility(View.VISIBLE);
            } else {
                threadViewHolder.newMessageIcon.setVisibility(View.INVISIBLE);
            }
        }

        threadViewHolder.dateView.setText(DateFormatter.formatDate(conversation.getDate()));

        // An empty snippet shows a fixed MMS placeholder. A null snippet leaves the text view's
        // current text unchanged.
        if (conversation.getSnippet() != null) {
            if (!conversation.getSnippet().isEmpty()) {
                threadViewHolder.contentView.setText(conversation.getSnippet());
            } else {
                threadViewHolder.contentView.setText("<This is message MMS>");
            }
        }
        return convertView;
    }

    /**
     * Caches one row's views. Its styling comes from Theme.config and is applied once per inflated
     * row.
     */
    private class ThreadViewHolder {
        ImageView attachIcon, newMessageIcon, nextIcon, deleteIcon;
        ImageView backgroundView;
        TextView nameView, contentView, dateView;
        SelectableRoundedImageView avatarView;
        View divider;

        /**
         * An empty img_bg_message gives a plain color_bg_message background; otherwise the theme
         * image is loaded from Theme.folder.
         */
        void applyStyle() {

            String pathBg = Theme.config.homeScreen.itemThreadMessage.img_bg_message;
            if (pathBg.isEmpty()) {
                backgroundView.setBackgroundColor(Color.parseColor(Theme.config.homeScreen.itemThreadMessage.color_bg_message));
            } else {
                backgroundView.setImageBitmap(ImageUtils.loadBitmap(context, Theme.folder + pathBg));
            }


            // The unread dot is an oval GradientDrawable filled with color_new_messeger and given
            // an intrinsic size of 50 by 50 pixels.
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.parseColor(Theme.config.homeScreen.itemThreadMessage.color_new_messeger)); // Changes this drawbale to use a single color instead of a gradient
            gd.setSize(50, 50);
            gd.setShape(GradientDrawable.OVAL);
            newMessageIcon.setImageDrawable(gd);

            attachIcon.setImageBitmap(ImageUtils.loadBitmap(context, Theme.folder + Theme.config.homeScreen.itemThreadMessage.img_icon_attach));
            nextIcon.setImageBitmap(ImageUtils.loadBitmap(context, Theme.folder + Theme.config.homeScreen.itemThreadMessage.img_next));


            nameView.setTextColor(Color.parseColor(Theme.config.homeScreen.itemThreadMessage.color_name_user));
            contentView.setTextColor(Color.parseColor(Theme.config.homeScreen.itemThreadMessage.color_text_content));
            dateView.setTextColor(Color.parseColor(Theme.config.homeScreen.itemThreadMessage.color_text_date));

            dateView.setTypeface(Theme.regularFont);
            nameView.setTypeface(Theme.boldFont);
            contentView.setTypeface(Theme.regularFont);

            divider.setBackgroundColor(Color.parseColor(Theme.config.homeScreen.itemThreadMessage.color_divider));
        }
    }

}
