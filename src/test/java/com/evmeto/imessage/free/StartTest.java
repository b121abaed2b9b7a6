/*
 * Stores the dark theme before launch, then checks the theme folder, a themed colour and which
 * panel shows, and walks the back stack from settings to exit.
 */
package com.evmeto.imessage.free;

import android.graphics.Color;
import android.widget.TextView;

import com.evmeto.imessage.free.data.preferences.FontSizeSettings;
import com.evmeto.imessage.free.theme.Theme;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;

/** Job 1: the app starts on the home screen in the stored theme; back returns home, then leaves. */
public class StartTest extends AppTestBase {
    @Test
    public void startsHomeInStoredThemeAndBackReturnsHome() {
        // Set before start() so the activity reads this theme while it launches.
        FontSizeSettings.getInstance(RuntimeEnvironment.getApplication()).setThemeName("theme_dark");
        start();
        assertTrue(Theme.folder.endsWith("/themes/theme_dark/"));
        // The expected colour is the one the dark theme gives the edit tab's text.
        assertEquals(Color.parseColor("#0A84FF"), ((TextView) view(R.id.tvTabEdit)).getCurrentTextColor());
        assertEquals(VISIBLE, view(R.id.rlHome).getVisibility());
        assertEquals(GONE, view(R.id.rlSetting).getVisibility());

        click(R.id.imTabSetting);
        assertEquals(GONE, view(R.id.rlHome).getVisibility());
        activity.onBackPressed();
        assertEquals(VISIBLE, view(R.id.rlHome).getVisibility());
        assertEquals(GONE, view(R.id.rlSetting).getVisibility());
        assertFalse(activity.isFinishing());
        // On home, back has no panel left to close, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
