/*
 * Reads the stored background path and blur level once, when constructed, and keeps a small copy
 * of the picture. Each seek bar move writes the new level straight to preferences and re-blurs
 * that copy into the preview.
 */
package com.evmeto.imessage.free.composer;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.evmeto.imessage.free.MainActivity;
import com.evmeto.imessage.free.R;
import com.evmeto.imessage.free.data.preferences.FontSizeSettings;
import com.evmeto.imessage.free.util.BitmapUtils;
import com.evmeto.imessage.free.util.ImageUtils;

/**
 * The blur panel: a seek bar for the blur level and a preview of the blurred background picture
 */
class BlurView implements SeekBar.OnSeekBarChangeListener
{
    private FontSizeSettings preferences;
    private ImageView preview;
    private Bitmap background;

    BlurView(MainActivity activity)
    {
        preferences = FontSizeSettings.getInstance(activity);
        preview = (ImageView) activity.findViewById(R.id.imBlurPreview);

        // A small copy of the background keeps the blur fast while the bar moves
        String path = preferences.getBackgroundPath();
        // An empty path means no background. The preview then stays blank, and moving the bar only
        // stores the level.
        Bitmap picture = path.isEmpty() ? null : ImageUtils.loadBitmap(activity, path);
        background = picture == null ? null : BitmapUtils.resize(picture, 200);

        SeekBar blurBar = (SeekBar) activity.findViewById(R.id.sbBlur);
        // The bar's range caps the stored level at 25. The listener is attached only after
        // setProgress, so opening the panel writes nothing.
        blurBar.setMax(25);
        blurBar.setProgress(preferences.getBlurLevel());
        blurBar.setOnSeekBarChangeListener(this);

        showPreview();
    }

    private void showPreview()
    {
        preview.setImageBitmap(background == null ? null : BitmapUtils.blur(background, preferences.getBlurLevel()));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Progress 0 is stored as 1, so every level written here is 1 to 25. For example, dragging
        // to 0 stores and previews level 1.
        preferences.setBlurLevel(Math.max(1, progress));
        showPreview();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
