package com.evmeto.imessage.free.model;

import android.provider.Settings;

/**
 * A message sound: a raw resource id, or 0 for the phone's default notification sound.
 */
public class SoundItem {
    private final String name;
    private final int id;
    /**
     * Selected and playing are mutable list state. Name and id are fixed.
     */
    private boolean selected;
    private boolean playing;

    public SoundItem(String name, int id, boolean selected, boolean playing) {
        this.name = name;
        this.id = id;
        this.selected = selected;
        this.playing = playing;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /** The uri string a MediaPlayer opens for this sound. */
    public String getPath() {
        if (id == 0) {
            return Settings.System.DEFAULT_NOTIFICATION_URI.toString();
        }
        // The package name is written out, so it must match the app's package for the resource to
        // resolve.
        return "android.resource://com.evmeto.imessage.free/" + id;
    }
}
