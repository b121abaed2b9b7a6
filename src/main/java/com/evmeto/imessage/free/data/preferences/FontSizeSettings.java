/*
 * Reads and writes the app's settings in one private shared-preferences file named settings, each
 * value under its own key, with a default returned until something is stored. getInstance builds a
 * new wrapper on every call, but every wrapper reads the same file, so a value set through one is
 * seen by the others. Setters use apply, which updates the in-memory values at once and writes to
 * disk in the background. The silenced numbers are the one structured value, kept as a JSON string
 * through Gson.
 */
package com.evmeto.imessage.free.data.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The app's preferences, kept in shared preferences: text size, theme, background and blur,
 * sound, vibration, lock and passcode, the message sound and the silenced numbers.
 */
public class FontSizeSettings {
    /**
     * The size at scale 1; other sizes are derived from it, never stored.
     */
    public static final int BASE_FONT_SIZE = 16;
    private final SharedPreferences preferences;

    private FontSizeSettings(Context context) {
        // The file name and mode must match in every instance, or the instances would read
        // different settings.
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static FontSizeSettings getInstance(Context context) {
        return new FontSizeSettings(context);
    }

    /** The message text size in sp: the base size times the chosen scale. */
    public int getFontSize() {
        // The product is rounded to the nearest whole sp: a scale of 1.25 gives 20, and 1.1 gives
        // 17.6, which rounds to 18.
        return Math.round(BASE_FONT_SIZE * getFontScale());
    }

    public float getFontScale() {
        // Stays 1 until setFontScale is first called, so a fresh install shows the base size.
        return preferences.getFloat("fontScale", 1f);
    }

    public void setFontScale(float scale) {
        preferences.edit().putFloat("fontScale", scale).apply();
    }

    public String getBackgroundPath() {
        return preferences.getString("backgroundPath", "");
    }

    public void setBackgroundPath(String path) {
        preferences.edit().putString("backgroundPath", path).apply();
    }

    public int getBlurLevel() {
        return preferences.getInt("blurLevel", 1);
    }

    public void setBlurLevel(int level) {
        preferences.edit().putInt("blurLevel", level).apply();
    }

    public String getThemeName() {
        return preferences.getString("themeName", "theme_default");
    }

    public void setThemeName(String name) {
        preferences.edit().putString("themeName", name).apply();
    }

    public boolean isSoundEnabled() {
        return preferences.getBoolean("sound", true);
    }

    public void setSoundEnabled(boolean enabled) {
        preferences.edit().putBoolean("sound", enabled).apply();
    }

    public boolean isVibrateEnabled() {
        return preferences.getBoolean("vibrate", true);
    }

    public void setVibrateEnabled(boolean enabled) {
        preferences.edit().putBoolean("vibrate", enabled).apply();
    }

    public boolean isLockEnabled() {
        return preferences.getBoolean("lock", false);
    }

    public void setLockEnabled(boolean enabled) {
        preferences.edit().putBoolean("lock", enabled).apply();
    }

    public String getPasscode() {
        return preferences.getString("passcode", "");
    }

    public void setPasscode(String passcode) {
        preferences.edit().putString("passcode", passcode).apply();
    }

    public int getSoundId() {
        return preferences.getInt("soundId", 0);
    }

    public void setSoundId(int id) {
        preferences.edit().putInt("soundId", id).apply();
    }

    /** The silenced numbers, or null when none were ever stored. */
    public ArrayList<String> getSilencedNumbers() {
        String json = preferences.getString("silencedNumbers", null);
        // Gson needs the TypeToken to know the element type of the list; without it the generic
        // type is lost at run time.
        return json == null ? null : new Gson().<ArrayList<String>>fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    public void saveSilencedNumbers(ArrayList<String> numbers) {
        // The whole list is serialized again on each save and replaces the earlier string.
        preferences.edit().putString("silencedNumbers", new Gson().toJson(numbers)).apply();
    }
}
