/*
 * Lists the names from Theme.list and prefixes the stored theme with a check mark. Each row is
 * styled from the current theme config. A tap stores the tapped name and recreates the activity,
 * so MainActivity's onCreate loads the new theme.
 */
package com.evmeto.imessage.free.composer;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evmeto.imessage.free.MainActivity;
import com.evmeto.imessage.free.R;
import com.evmeto.imessage.free.data.preferences.FontSizeSettings;
import com.evmeto.imessage.free.theme.Theme;

/**
 * The theme panel: lists the shipped themes, marks the current one, and applies a tapped one
 */
class ThemePickerView implements AdapterView.OnItemClickListener
{
    private MainActivity activity;
    /**
     * Kept beside the displayed rows so a click position maps to the bare name, without the
     * check-mark prefix.
     */
    private String[] themes;

    ThemePickerView(MainActivity activity)
    {
        this.activity = activity;
        themes = Theme.list(activity);

        String current = FontSizeSettings.getInstance(activity).getThemeName();
        String[] rows = new String[themes.length];

        for (int i = 0; i < themes.length; i++)
        {
            // Exact string match. If the stored name is not in the list, no row is marked.
            rows[i] = (themes[i].equals(current) ? "✓ " : "") + themes[i];
        }

        ListView themeList = (ListView) activity.findViewById(R.id.lvTheme);
        themeList.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                TextView row = (TextView) super.getView(position, convertView, parent);
                // Read at every bind, so Theme.config must be loaded. parseColor throws on a
                // malformed colour string.
                row.setTextColor(Color.parseColor(Theme.config.settingScreen.color_tv_item));
                row.setTypeface(Theme.regularFont);
                return row;
            }
        });
        themeList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        FontSizeSettings.getInstance(activity).setThemeName(themes[position]);
        // recreate restarts with saved state, so MainActivity does not ask for the passcode again.
        activity.recreate();
    }
}
