/*
 * Fills the sound list panel with 26 bundled sounds plus a Default entry, and marks the entry
 * whose id matches the stored sound id. A tap stores the tapped item's id, clears the selected
 * flag on every item in sounds, marks the tapped one, and tells the adapter to refresh.
 */
package com.evmeto.imessage.free.composer;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evmeto.imessage.free.MainActivity;
import com.evmeto.imessage.free.R;
import com.evmeto.imessage.free.adapter.SoundAdapter;
import com.evmeto.imessage.free.model.SoundItem;
import com.evmeto.imessage.free.data.preferences.FontSizeSettings;

import java.util.ArrayList;

/**
 * The sound picker layout for choosing the message sound
 */
class SoundPickerView implements AdapterView.OnItemClickListener
{
    // Views, references and helpers
    private SoundAdapter soundAdapter;
    private Context context;
    private MainActivity activity;

    private FontSizeSettings preferences;
    /**
     * Its order matches the list positions, so onItemClick indexes it by position.
     */
    private ArrayList<SoundItem> sounds;

    /**
     * Creates a new sound picker view
     *
     * @param c App context
     */
    SoundPickerView(Context c)
    {
        this.context = c;
        this.activity = (MainActivity) c;
        this.preferences = FontSizeSettings.getInstance(activity);

        initView();
    }

    /**
     * Builds the sound list, marks the currently selected sound, sets the
     * sound list adapter, and adds the click listener for the items within the list
     */
    private void initView()
    {
        // The bundled sounds take positions 0 to 25 and Default is added last, at position 26.
        sounds = new ArrayList<>();
        sounds.addAll(buildSoundList());
        // Android never assigns 0 as a resource id, so a stored id of 0 can only match this entry.
        sounds.add(new SoundItem("Default", 0, false, false));

        // Mark the currently selected sound
        int currentSoundId = preferences.getSoundId();

        // A stored -1 skips marking, an id that matches no item leaves every item unmarked, and
        // only the first match is marked.
        if (currentSoundId != -1)
        {
            for (SoundItem item : sounds)
            {
                if (item.getId() == currentSoundId)
                {
                    item.setSelected(true);

                    break;
                }
            }
        }

        // The list of available sounds
        ListView soundList = (ListView) activity.findViewById(R.id.lvSound);

        // Built with the list whose flags onItemClick changes before each refresh.
        soundAdapter = new SoundAdapter(context, R.layout.item_list_sound, sounds);
        soundList.setAdapter(soundAdapter);
        soundList.setOnItemClickListener(this);
        soundList.setDividerHeight(0);
    }

    /**
     * Each id is a raw resource id, and that id is what gets stored as the chosen sound.
     */
    private ArrayList<SoundItem> buildSoundList()
    {
        ArrayList<SoundItem> list = new ArrayList<>();
        list.add(new SoundItem("bang bang", R.raw.bang_bang, false, false));
        list.add(new SoundItem("bird", R.raw.bird, false, false));
        list.add(new SoundItem("blut blut", R.raw.blut_blut, false, false));
        list.add(new SoundItem("chic chic chic", R.raw.chic_chic_chic, false, false));
        list.add(new SoundItem("crank", R.raw.crank, false, false));
        list.add(new SoundItem("discreet tone", R.raw.discreet_tone, false, false));
        list.add(new SoundItem("excelet tone", R.raw.excelet_tone, false, false));
        list.add(new SoundItem("fiyya", R.raw.fiyya, false, false));
        list.add(new SoundItem("fly fly", R.raw.fly_fly, false, false));
        list.add(new SoundItem("ice cream", R.raw.ice_cream, false, false));
        list.add(new SoundItem("imessage", R.raw.imessage, false, false));
        list.add(new SoundItem("iphone new", R.raw.iphone_new, false, false));
        list.add(new SoundItem("ken", R.raw.ken, false, false));
        list.add(new SoundItem("message", R.raw.message, false, false));
        list.add(new SoundItem("messenger", R.raw.messenger, false, false));
        list.add(new SoundItem("number one", R.raw.number_one, false, false));
        list.add(new SoundItem("old nokia", R.raw.old_nokia, false, false));
        list.add(new SoundItem("one piece", R.raw.one_piece, false, false));
        list.add(new SoundItem("ping ping", R.raw.ping_ping, false, false));
        list.add(new SoundItem("pop pop", R.raw.pop_pop, false, false));
        list.add(new SoundItem("ring", R.raw.ring, false, false));
        list.add(new SoundItem("samsung tone", R.raw.samsung_tone, false, false));
        list.add(new SoundItem("sound", R.raw.sound, false, false));
        list.add(new SoundItem("spectrum iphone", R.raw.spectrum_iphone, false, false));
        list.add(new SoundItem("text message", R.raw.text_message, false, false));
        list.add(new SoundItem("windows", R.raw.windows, false, false));
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The id is saved before the marks change; tapping Default stores 0.
        preferences.setSoundId(sounds.get(position).getId());

        // Every flag is cleared before the tapped item is marked, so one item at most shows as
        // selected.
        for (SoundItem item : sounds)
        {
            item.setSelected(false);
        }

        sounds.get(position).setSelected(true);

        soundAdapter.notifyDataSetChanged();
    }
}
