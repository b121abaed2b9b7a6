/*
 * Shows a grid of emoji images and reports the one tapped. Each time the view is created,
 * copyEmojis rebuilds the emojis list from ImageUtils.copyAssets before the adapter is attached.
 * The adapter and the click handler both index that list by grid position, so the list order is
 * the grid order. The listener is a public field set by the host.
 */
package com.evmeto.imessage.free.fragment;

import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.evmeto.imessage.free.R;
import com.evmeto.imessage.free.util.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A grid of the emoji images the app ships. They are copied from assets/emoji to the app's files
 * on first use; a tap hands the file's absolute path to the listener.
 */
public class EmojiFragment extends Fragment implements AdapterView.OnItemClickListener {
    public OnEmojiSelectedListener listener;
    /**
     * Filled by copyEmojis; position n in the grid is element n here.
     */
    private final ArrayList<File> emojis = new ArrayList<>();

    public interface OnEmojiSelectedListener {
        void onEmojiSelected(String path);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the adapter is set, since getCount reads the list's size.
        copyEmojis();
        GridView gridView = (GridView) inflater.inflate(R.layout.fragment_emoji, container, false);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return emojis.size();
            }

            @Override
            public Object getItem(int position) {
                return emojis.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused as it is; a new one comes from item_emoji, whose root
                // must be an ImageView for the cast.
                ImageView imageView = (ImageView) (convertView != null ? convertView
                        : inflater.inflate(R.layout.item_emoji, parent, false));
                // The file is decoded again on every call, on the main thread.
                imageView.setImageBitmap(BitmapFactory.decodeFile(emojis.get(position).getAbsolutePath()));
                return imageView;
            }
        });
        gridView.setOnItemClickListener(this);
        return gridView;
    }

    /**
     * Copies each asset that is not in filesDir/emoji yet, and lists the files in asset order.
     */
    private void copyEmojis() {
        // Clearing first keeps a recreated view from listing every emoji twice.
        emojis.clear();
        try {
            emojis.addAll(ImageUtils.copyAssets(getActivity().getAssets(), "emoji", new File(getActivity().getFilesDir(), "emoji")));
        } catch (IOException e) {
            // An IOException leaves the list empty, so the grid shows nothing.
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // Taps with no listener set are ignored.
            listener.onEmojiSelected(emojis.get(position).getAbsolutePath());
        }
    }
}
