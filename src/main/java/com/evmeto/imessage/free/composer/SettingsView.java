/*
 * Wires up the settings screen. Each row opens a panel through the ContentHost and builds that
 * panel's view, and three switch icons show stored preferences and change them. Sound and vibrate
 * toggle at once through the preferences object and redraw their icons. The lock switch instead
 * launches a separate activity, and its icon is held in the activity's lockSwitch field rather
 * than here. Background picking and the lock screen report back through startActivityForResult,
 * and reset writes default values and then recreates the activity.
 */
package com.evmeto.imessage.free.composer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmeto.imessage.free.ActivityLock;
import com.evmeto.imessage.free.MainActivity;
import com.evmeto.imessage.free.R;
import com.evmeto.imessage.free.data.preferences.FontSizeSettings;
import com.evmeto.imessage.free.util.ImageUtils;
import com.evmeto.imessage.free.theme.Theme;

/**
 * The settings screen with its switches and the panels it opens
 */
class SettingsView implements View.OnClickListener
{
    // Views and references
    private MainActivity activity;
    /**
     * Supplies the stored settings shown on the switches and receives the writes from the toggles
     * and from reset.
     */
    private FontSizeSettings preferences;
    /**
     * Receives the panel layout and title to display when a settings row is tapped.
     */
    private ContentHost listener;

    /**
     * Kept as fields so onClick can redraw the icon after a toggle.
     */
    private ImageView vibrateSwitch;
    private ImageView soundSwitch;
    // Panels and panel layout
    private RelativeLayout blurLayout;
    private LinearLayout themeLayout;
    private LinearLayout soundLayout;
    private RelativeLayout textSizeLayout;

    /**
     * Creates a new settings view, initializes the preferences,
     * and initializes the settings views
     *
     * @param context The activity context
     * @param listener The content host listener
     */
    SettingsView(Context context, ContentHost listener)
    {
        this.listener = listener;

        activity = (MainActivity) context;
        // Must be set before initViews, which reads the stored switch states.
        preferences = FontSizeSettings.getInstance(context);

        initViews();
    }

    /**
     * Sets the right toggle switch icon
     *
     * @param toggle The toggle switch object
     * @param enabled Boolean representing if the toggle is enabled or disabled
     */
    private void setSwitchImage(ImageView toggle, boolean enabled)
    {
        // Maps a boolean onto the on or off drawable; every switch icon is drawn through here.
        if (enabled)
        {
            toggle.setImageResource(R.drawable.switch_on);
        }
        else
        {
            toggle.setImageResource(R.drawable.switch_off);
        }
    }

    /**
     * Initializes the views of the setting screen
     */
    private void initViews()
    {
        activity.findViewById(R.id.view_line_setting).setBackgroundColor(Color.parseColor(Theme.config.homeScreen.titleHome.color_line));

        RelativeLayout theme = (RelativeLayout)activity.findViewById(R.id.rlTheme);
        theme.setOnClickListener(this);

        RelativeLayout background = (RelativeLayout)activity.findViewById(R.id.rlBackground);
        background.setOnClickListener(this);

        RelativeLayout blur = (RelativeLayout)activity.findViewById(R.id.rlBlur);
        blur.setOnClickListener(this);

        RelativeLayout textSize = (RelativeLayout)activity.findViewById(R.id.rlTextSize);
        textSize.setOnClickListener(this);

        RelativeLayout sound = (RelativeLayout)activity.findViewById(R.id.rlSound);
        sound.setOnClickListener(this);

        RelativeLayout reset = (RelativeLayout)activity.findViewById(R.id.rlDefault);
        reset.setOnClickListener(this);

        soundSwitch = (ImageView) activity.findViewById(R.id.imEnableSound);
        soundSwitch.setOnClickListener(this);

        vibrateSwitch = (ImageView) activity.findViewById(R.id.imEnableVibrate);
        vibrateSwitch.setOnClickListener(this);

        // Stored on the activity rather than in this class, so activity code can reach the icon.
        activity.lockSwitch = (ImageView) activity.findViewById(R.id.imEnableLock);
        activity.lockSwitch.setOnClickListener(this);

        // Icons start from the stored values; onClick redraws the sound and vibrate icons, while
        // the lock icon is not redrawn in this class after the first draw.
        setSwitchImage(soundSwitch, preferences.isSoundEnabled());
        setSwitchImage(vibrateSwitch, preferences.isVibrateEnabled());
        setSwitchImage(activity.lockSwitch, preferences.isLockEnabled());

        textSizeLayout = (RelativeLayout) activity.findViewById(R.id.layoutTextSize);
        soundLayout = (LinearLayout) activity.findViewById(R.id.layoutSound);
        themeLayout = (LinearLayout) activity.findViewById(R.id.layoutTheme);
        blurLayout = (RelativeLayout) activity.findViewById(R.id.layout_blur);

        // The main header and the panel content header both use the detail screen's back image and
        // the home title colours.
        ImageView back = (ImageView) activity.findViewById(R.id.im_tab_setting_back);
        back.setImageBitmap(ImageUtils.loadBitmap(activity, Theme.folder + Theme.config.detailScreen.titleDetailScreen.img_back));
        TextView title = (TextView) activity.findViewById(R.id.tvTabSettingTitle);
        title.setTypeface(Theme.boldFont);
        title.setTextColor(Color.parseColor(Theme.config.homeScreen.titleHome.color_tv_title));
        TextView tvBack = (TextView) activity.findViewById(R.id.tv_tab_setting_back);
        tvBack.setTypeface(Theme.regularFont);
        tvBack.setTextColor(Color.parseColor(Theme.config.homeScreen.titleHome.color_tv_edit_cancel));
        LinearLayout llBack = (LinearLayout) activity.findViewById(R.id.llTabSettingBack);
        llBack.setOnClickListener(this);
        LinearLayout llContentBack = (LinearLayout) activity.findViewById(R.id.llTabSettingBackContent);
        // Both back areas are handled by the shared back case in onClick.
        llContentBack.setOnClickListener(this);

        ImageView contentBack = (ImageView) activity.findViewById(R.id.im_setting_content_back);
        contentBack.setImageBitmap(ImageUtils.loadBitmap(activity, Theme.folder + Theme.config.detailScreen.titleDetailScreen.img_back));
        TextView contentTitle = (TextView) activity.findViewById(R.id.tvTabSettingTitleContent);
        contentTitle.setTypeface(Theme.boldFont);
        contentTitle.setTextColor(Color.parseColor(Theme.config.homeScreen.titleHome.color_tv_title));
        TextView tvContentBack = (TextView) activity.findViewById(R.id.tv_setting_content_back);
        tvContentBack.setTypeface(Theme.regularFont);
        tvContentBack.setTextColor(Color.parseColor(Theme.config.homeScreen.titleHome.color_tv_edit_cancel));

        TextView small = (TextView) activity.findViewById(R.id.tv_face_1);
        small.setTextColor(Color.parseColor(Theme.config.settingScreen.color_tv_face));
        TextView large = (TextView) activity.findViewById(R.id.tv_face_2);
        large.setTextColor(Color.parseColor(Theme.config.settingScreen.color_tv_face));

        // Every id must resolve to a TextView, or the cast in the loop fails.
        int[] ids = new int[]{R.id.tv_setting_theme, R.id.tv_setting_background, R.id.tv_setting_blur,
                R.id.tv_setting_text_size, R.id.tv_setting_sound, R.id.tv_setting_vibrate, R.id.tv_setting_reset,
                R.id.tv_setting_lock};

        for(int id : ids){
            TextView tv = (TextView) activity.findViewById(id);
            tv.setTextColor(Color.parseColor(Theme.config.settingScreen.color_tv_item));
        }
    }

    /**
     * Launches the lock screen activity
     */
    private void launchLockScreen()
    {
        // key_login carries the current lock state, false when the lock is off and true when it is
        // on; the preference itself is not changed here.
        Intent lock = new Intent(activity, ActivityLock.class);

        if (!preferences.isLockEnabled())
        {
            lock.putExtra("key_login", false);
        }
        else
        {
            lock.putExtra("key_login", true);
        }

        // The lock activity's result comes back to the activity's onActivityResult with request
        // code 2.
        activity.startActivityForResult(lock, 2);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.rlTheme:
                // Each panel row shows its layout with a title, then builds a new view object that
                // fills that layout.
                listener.showPanel(themeLayout, "Theme");
                new ThemePickerView(activity);
                break;
            case R.id.rlBackground:
                // Any exception while starting the picker, such as ActivityNotFoundException when
                // no app handles ACTION_PICK, is printed and the tap has no effect.
                try
                {
                    Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // The chosen image comes back to the activity's onActivityResult with request
                    // code 6.
                    activity.startActivityForResult(i, 6);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case R.id.rlBlur:
                listener.showPanel(blurLayout, "Blur");
                new BlurView(activity);
                break;
            case R.id.rlTextSize:
                listener.showPanel(textSizeLayout, "Text size");
                new TextSizeView(activity);
                break;
            case R.id.rlSound:
                listener.showPanel(soundLayout, "Sound");
                new SoundPickerView(activity);
                break;
            case R.id.imEnableSound:
                // Writes the negated value first, then redraws from the stored value, so the icon
                // shows what was saved.
                preferences.setSoundEnabled(!preferences.isSoundEnabled());
                setSwitchImage(soundSwitch, preferences.isSoundEnabled());
                break;
            case R.id.imEnableVibrate:
                preferences.setVibrateEnabled(!preferences.isVibrateEnabled());
                setSwitchImage(vibrateSwitch, preferences.isVibrateEnabled());
                break;
            case R.id.imEnableLock:
                launchLockScreen();
                break;
            case R.id.rlDefault:
                // Sound id 0 matches the Default entry of the sound picker. The lock setting is
                // not among the values written here.
                preferences.setFontScale(1f);
                preferences.setBackgroundPath("");
                preferences.setBlurLevel(1);
                preferences.setThemeName("theme_default");
                preferences.setSoundEnabled(true);
                preferences.setVibrateEnabled(true);
                preferences.setSoundId(0);
                // Recreating the activity rebuilds its screens with the values just written.
                activity.recreate();
                break;
            // Both back areas fall through to the same handler.
            case R.id.llTabSettingBack:
            case R.id.llTabSettingBackContent:
                activity.onBackPressed();
                break;
        }
    }
}
