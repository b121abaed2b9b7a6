/*
 * Maps a five-step seek bar to fixed font scales and stores the chosen scale in preferences. It
 * then resizes a sample to the font size read back from preferences. Two labels show the base size
 * at the smallest and largest scale.
 */
package com.evmeto.imessage.free.composer;

import android.util.TypedValue;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evmeto.imessage.free.MainActivity;
import com.evmeto.imessage.free.R;
import com.evmeto.imessage.free.data.preferences.FontSizeSettings;
import com.evmeto.imessage.free.theme.Theme;

/**
 * The text size panel: a seek bar of font scales and a sample at the chosen message text size
 */
class TextSizeView implements SeekBar.OnSeekBarChangeListener
{
    /**
     * Spaced evenly by 0.25, which the divisor in the constructor's step rounding relies on.
     */
    private static final float[] SCALES = {0.75f, 1f, 1.25f, 1.5f, 1.75f};

    private FontSizeSettings preferences;
    private TextView sample;

    TextSizeView(MainActivity activity)
    {
        preferences = FontSizeSettings.getInstance(activity);

        TextView small = (TextView) activity.findViewById(R.id.tv_face_1);
        small.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSizeSettings.BASE_FONT_SIZE * SCALES[0]);
        TextView large = (TextView) activity.findViewById(R.id.tv_face_2);
        large.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSizeSettings.BASE_FONT_SIZE * SCALES[SCALES.length - 1]);

        sample = (TextView) activity.findViewById(R.id.tvTextSizeSample);
        sample.setText("Message text");
        sample.setTypeface(Theme.regularFont);

        // The stored scale maps to the nearest step; setProgress keeps it within the bar
        SeekBar sizeBar = (SeekBar) activity.findViewById(R.id.sbTextSize);
        sizeBar.setMax(SCALES.length - 1);
        // For example, a stored 1.3 gives (1.3 - 0.75) / 0.25 = 2.2, which rounds to step 2 (scale
        // 1.25).
        sizeBar.setProgress(Math.round((preferences.getFontScale() - SCALES[0]) / 0.25f));
        // Attached after setProgress, so opening the panel stores nothing.
        sizeBar.setOnSeekBarChangeListener(this);

        showSample();
    }

    private void showSample()
    {
        // The size is read back from preferences rather than computed here, so the sample matches
        // whatever size preferences derive from the scale.
        sample.setTextSize(TypedValue.COMPLEX_UNIT_SP, preferences.getFontSize());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // progress stays within 0 to 4 by the bar's max, so the index is always in range.
        preferences.setFontScale(SCALES[progress]);
        showSample();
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
