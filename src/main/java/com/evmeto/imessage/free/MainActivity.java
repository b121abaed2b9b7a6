/*
 * Sets up the shared state the screens read: the static theme fields, the preferences singleton
 * and the message database. Then it inflates the layout and hands control to a ContentHost.
 * Results of child activities come back through onActivityResult, keyed by request code: 1 is the
 * login passcode, 2 toggles the lock, and 6 is a picked background image. Back presses and
 * teardown are delegated to the host.
 */
package com.evmeto.imessage.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.evmeto.imessage.free.composer.ContentHost;
import com.evmeto.imessage.free.data.db.MessageDatabase;
import com.evmeto.imessage.free.data.preferences.FontSizeSettings;
import com.evmeto.imessage.free.theme.Theme;
import com.evmeto.imessage.free.util.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The app's one screen activity: loads the theme, holds the data layer and hands the screens to
 * ContentHost. While the lock is on, the passcode is asked first.
 */
public class MainActivity extends Activity {
    /**
     * Public so the screen classes can read it through the activity; ContentHost uses it for
     * conversations.
     */
    public MessageDatabase database;
    /**
     * Used without a null check when request 2 returns OK, so it must be assigned before that
     * result arrives.
     */
    public ImageView lockSwitch;
    private ContentHost host;
    private FontSizeSettings preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = FontSizeSettings.getInstance(this);
        // Loaded before the layout and the host are created, so anything they build can read the
        // static theme fields.
        Theme.load(this);
        setContentView(R.layout.activity_main);
        database = new MessageDatabase(this);
        host = new ContentHost(this);

        // Only on a fresh start. After recreate, as the theme picker does, the saved state is
        // non-null and the passcode is not asked again.
        if (savedInstanceState == null && preferences.isLockEnabled()) {
            Intent lock = new Intent(this, ActivityLock.class);
            lock.putExtra("key_login", true);
            startActivityForResult(lock, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result from the login screen, backing out included, closes this activity.
        if (requestCode == 1 && resultCode != RESULT_OK) {
            finish();
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // Flips the flag rather than setting it, so each confirmed passcode entry toggles the
            // lock once.
            preferences.setLockEnabled(!preferences.isLockEnabled());
            lockSwitch.setImageResource(preferences.isLockEnabled() ? R.drawable.switch_on : R.drawable.switch_off);
        } else if (requestCode == 6 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The picked content is copied into private storage under one fixed name, replacing
            // any earlier background. The path is stored only after the write succeeds.
            File file = new File(getFilesDir(), "background");
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(BitmapUtils.readBytes(getContentResolver().openInputStream(data.getData())));
                preferences.setBackgroundPath(file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The host handles panels and screens first. The default back, which finishes the
        // activity, runs only when the host returns false.
        if (!host.back()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down the open screen before the home screen's unregister.
        host.destroy();
        super.onDestroy();
    }
}
