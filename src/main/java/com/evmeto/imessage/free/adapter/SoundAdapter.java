/*
 * Lists sound items, each with a selection mark, a title and a play/pause icon, and plays a tapped
 * item's file through a single SoundPlayer owned by the adapter. The playing state is stored on
 * the SoundItem objects in the shared list. A tap marks only that item as playing and starts
 * playback. The player's completion callback clears every item, so all icons go back to play.
 */
package com.evmeto.imessage.free.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeto.imessage.free.R;
import com.evmeto.imessage.free.model.SoundItem;
import com.evmeto.imessage.free.util.SoundPlayer;

import java.util.ArrayList;

/**
 * adapter sound
 */

public class SoundAdapter extends ArrayAdapter<SoundItem> implements SoundPlayer.PlaybackListener {

    private Context context;
    /**
     * The same list is given to ArrayAdapter, so flag changes made on its items here show up on
     * the next redraw.
     */
    private ArrayList<SoundItem> sounds;
    private SoundPlayer player;

    public SoundAdapter(Context context, int layout, ArrayList<SoundItem> sounds) {
        super(context, layout, sounds);
        this.context = context;
        this.sounds = sounds;
        // Created with this adapter as its PlaybackListener, so the player calls onComplete here.
        player = new SoundPlayer(this);
    }

    @Override
    public void onComplete() {
        for(SoundItem soundItem : sounds){
            soundItem.setPlaying(false);
        }
        this.notifyDataSetChanged();
    }


    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        final SoundViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new SoundViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_sound, parent, false);
            viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.imChooseSound);
            viewHolder.playIcon = (ImageView) convertView.findViewById(R.id.imPlay);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tvItemSound);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SoundViewHolder) convertView.getTag();
        }

        // Selection is only read here; this adapter never changes an item's selected flag.
        if (sounds.get(position).isSelected()) {
            viewHolder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectIcon.setVisibility(View.GONE);
        }

        viewHolder.titleView.setText(sounds.get(position).getName());

        if (sounds.get(position).isPlaying()) {
            viewHolder.playIcon.setImageResource(R.drawable.pause);
        } else {
            viewHolder.playIcon.setImageResource(R.drawable.play);
        }


        viewHolder.playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag first leaves at most one item marked as playing, and
                // notifyDataSetChanged redraws the icons before playback starts.
                for(SoundItem soundItem : sounds){
                    soundItem.setPlaying(false);
                }
                sounds.get(position).setPlaying(true);
                notifyDataSetChanged();
                player.play(context, sounds.get(position).getPath());
            }
        });
        return convertView;
    }

    private class SoundViewHolder {
        ImageView selectIcon;
        ImageView playIcon;
        TextView titleView;
    }


}
