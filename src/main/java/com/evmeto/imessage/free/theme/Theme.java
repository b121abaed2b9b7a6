package com.evmeto.imessage.free.theme;

import android.content.Context;
import android.graphics.Typeface;

import com.evmeto.imessage.free.data.preferences.FontSizeSettings;
import com.evmeto.imessage.free.util.ImageUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * The current theme: its config, the folder on disk that holds its images, and its two fonts.
 * Themes ship in assets/themes/ and are copied to the app's files the first time they are used.
 */
public class Theme {
    /**
     * Null until load() succeeds.
     */
    public static ThemeConfig config;
    /** The current theme's folder, ending with a slash. */
    public static String folder;
    public static Typeface regularFont = Typeface.DEFAULT;
    public static Typeface boldFont = Typeface.DEFAULT_BOLD;

    /** Loads the theme named in the preferences. */
    public static void load(Context context) {
        String name = FontSizeSettings.getInstance(context).getThemeName();
        File dir = new File(context.getFilesDir(), "themes/" + name);
        try {
            // Copied on every load. Files already on disk are kept.
            ImageUtils.copyAssets(context.getAssets(), "themes/" + name, dir);
            folder = dir.getAbsolutePath() + "/";
            try (Reader reader = new FileReader(folder + "config.json")) {
                config = new Gson().fromJson(reader, ThemeConfig.class);
            }
        } catch (IOException e) {
            // A missing theme or config.json stops with an unchecked exception that names the
            // theme.
            throw new IllegalStateException("Theme " + name + " can't be loaded", e);
        }
    }

    /** The names of the themes that ship with the app. */
    public static String[] list(Context context) {
        List<String> names = new ArrayList<>();
        try {
            for (String name : context.getAssets().list("themes")) {
                // some asset managers list the files inside the folders ("name/file") instead
                String theme = name.split("/")[0];
                // Several files from one folder give the same name, so duplicates are dropped.
                // Names keep the order of first appearance.
                if (!names.contains(theme)) {
                    names.add(theme);
                }
            }
        } catch (IOException e) {
            // On failure, the names found so far are returned, possibly none.
            e.printStackTrace();
        }
        return names.toArray(new String[0]);
    }
}
