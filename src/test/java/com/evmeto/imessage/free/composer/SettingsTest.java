/*
 * Robolectric tests for the settings screen reached from MainActivity: switches, the message sound
 * list, reset to defaults, the passcode lock, themes and text size. open() builds a fresh
 * MainActivity each time and keeps its controller in app, so a reopened screen shows only what was
 * persisted. The lock flow is driven by hand. lock() takes the activity MainActivity started for a
 * result and builds ActivityLock from the same intent. enter() types a code and presses OK, and
 * answer() hands the lock's result code back to MainActivity once the lock finishes.
 */
package com.evmeto.imessage.free.composer;

import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evmeto.imessage.free.ActivityLock;
import com.evmeto.imessage.free.AppTestBase;
import com.evmeto.imessage.free.MainActivity;
import com.evmeto.imessage.free.R;
import com.evmeto.imessage.free.data.preferences.FontSizeSettings;
import com.evmeto.imessage.free.theme.Theme;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static android.app.Activity.RESULT_OK;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

/** Settings through MainActivity: switches, message sound, reset, lock, theme and text size. */
public class SettingsTest extends AppTestBase {
    private ActivityController<MainActivity> app;
    private Intent lockIntent;

    private void open() {
        // Each call creates a new activity and points both fields at it.
        activity = (app = buildActivity(MainActivity.class).setup()).get();
        idle();
        click(R.id.imTabSetting);
    }

    private int image(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private <T extends View> T panel(int row, int id) {
        click(row);
        return view(id);
    }

    private int mark(ListView list, int row) {
        // Visibility of the check mark in one sound row.
        return list.getChildAt(row).findViewById(R.id.imChooseSound).getVisibility();
    }

    @Test
    public void switchAndSoundAreKeptAndResetRestores() {
        open();
        click(R.id.imEnableVibrate);
        assertEquals(R.drawable.switch_off, image(R.id.imEnableVibrate));
        // Vibrate turned off and sound 1 picked must survive a new MainActivity. After a sound is
        // picked, the sound switch also reads as on.
        shadowOf((ListView) panel(R.id.rlSound, R.id.lvSound)).performItemClick(1);
        open();
        assertEquals(R.drawable.switch_off, image(R.id.imEnableVibrate));
        assertEquals(R.drawable.switch_on, image(R.id.imEnableSound));
        ListView sounds = panel(R.id.rlSound, R.id.lvSound);
        assertEquals(VISIBLE, mark(sounds, 1));
        assertEquals(GONE, mark(sounds, 0));
        // Backs out of the sound panel and resets to defaults. Vibrate is then on again and sound
        // 1 is no longer marked.
        click(R.id.llTabSettingBackContent);
        click(R.id.rlDefault);
        activity = app.get();
        click(R.id.imTabSetting);
        assertEquals(R.drawable.switch_on, image(R.id.imEnableVibrate));
        assertEquals(GONE, mark(panel(R.id.rlSound, R.id.lvSound), 1));
    }

    private ActivityLock lock(int request, boolean login) {
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(request, asked.requestCode);
        // The default is the opposite of the expected value, so a missing key_login extra fails
        // the check.
        assertEquals(login, asked.intent.getBooleanExtra("key_login", !login));
        lockIntent = asked.intent;
        return buildActivity(ActivityLock.class, lockIntent).setup().get();
    }

    private String enter(ActivityLock lock, String code) {
        ((EditText) lock.findViewById(R.id.edtLockCode)).setText(code);
        lock.findViewById(R.id.btnLockOk).performClick();
        answer(lock);
        return ((TextView) lock.findViewById(R.id.tvLockError)).getText().toString();
    }

    private void answer(ActivityLock lock) {
        // Only a finished lock has a result to return; after a rejected code the lock stays open
        // and nothing is delivered.
        if (lock.isFinishing()) {
            shadowOf(activity).receiveResult(lockIntent, shadowOf(lock).getResultCode(), null);
        }
    }

    @Test
    public void lockIsSetThenAskedAndOnlyItsCodeTurnsItOff() {
        open();
        click(R.id.imEnableLock);
        // Setting a lock asks with request code 2 and key_login false. Two digits are rejected
        // with a message, while four are accepted and turn the switch on.
        ActivityLock lock = lock(2, false);
        assertEquals("Enter 4 digits", enter(lock, "12"));
        assertFalse(lock.isFinishing());
        enter(lock, "1234");
        assertEquals(R.drawable.switch_on, image(R.id.imEnableLock));

        open();
        // With a lock set, a new MainActivity asks for the code with request 1, and backing out of
        // that prompt finishes MainActivity.
        lock = lock(1, true);
        lock.onBackPressed();
        answer(lock);
        assertTrue(activity.isFinishing());

        open();
        // The right code keeps MainActivity open.
        enter(lock(1, true), "1234");
        assertFalse(activity.isFinishing());
        click(R.id.imEnableLock);
        // Turning the lock off asks again with request 2 and key_login true. A wrong code keeps
        // both the prompt and the setting, and only 1234 clears them.
        lock = lock(2, true);
        assertEquals("Wrong passcode", enter(lock, "9999"));
        assertFalse(lock.isFinishing());
        assertTrue(FontSizeSettings.getInstance(activity).isLockEnabled());
        enter(lock, "1234");
        assertEquals(R.drawable.switch_off, image(R.id.imEnableLock));
        assertFalse(FontSizeSettings.getInstance(activity).isLockEnabled());
    }

    @Test
    public void themeChoiceReloadsTheConfig() {
        open();
        ListView themes = panel(R.id.rlTheme, R.id.lvTheme);
        assertTrue(themes.getCount() > 1);
        for (int i = 0; i < themes.getCount(); i++) {
            // Picks the theme by its name rather than assuming a position in the list.
            if (themes.getItemAtPosition(i).equals("theme_dark")) {
                shadowOf(themes).performItemClick(i);
            }
        }
        idle();
        activity = app.get();
        // After reloading, Theme points at the theme_dark folder and its config, and the title
        // takes that theme's colour.
        assertTrue(Theme.folder.endsWith("/theme_dark/"));
        assertEquals("bubble_inbox.9.png", Theme.config.detailScreen.contentMesseer.img_bubble_inbox);
        assertEquals(Color.parseColor("#1C1C1E"), ((TextView) view(R.id.tvTabTitle)).getCurrentTextColor());
    }

    @Test
    public void fontScaleReachesMessageText() {
        message("555", "Hi", 1, 1_700_000_000_000L);
        open();
        ((SeekBar) panel(R.id.rlTextSize, R.id.sbTextSize)).setProgress(4);
        // Progress 4 maps to a stored font size of 28.
        assertEquals(28, FontSizeSettings.getInstance(activity).getFontSize());
        click(R.id.llTabSettingBackContent);
        click(R.id.llTabSettingBack);
        shadowOf((ListView) view(R.id.lvFragmentHome)).performItemClick(1);
        idle();
        TextView text = ((ListView) view(R.id.lvContent)).getChildAt(0).findViewById(R.id.tv_item_message_sms);
        // The message text uses that size as sp, converted to pixels with the display metrics; the
        // 0.01 tolerance absorbs float rounding.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28,
                activity.getResources().getDisplayMetrics()), text.getTextSize(), 0.01);
    }
}
