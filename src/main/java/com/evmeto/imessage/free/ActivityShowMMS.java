/*
 * Loads one stored message by id and presents its attached bytes in one of two ways. Type 1 shows
 * them as a decoded bitmap. Any other type shows the theme's sound icon, copies the bytes to a
 * cache file named after the id and plays that file with a SoundPlayer. The player is kept in a
 * field so onDestroy can stop it.
 */
package com.evmeto.imessage.free;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.evmeto.imessage.free.data.db.MessageDatabase;
import com.evmeto.imessage.free.model.ChatMessage;
import com.evmeto.imessage.free.theme.Theme;
import com.evmeto.imessage.free.util.BitmapUtils;
import com.evmeto.imessage.free.util.ImageUtils;
import com.evmeto.imessage.free.util.SoundPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows a message's picture full screen (extra "type" 1), or plays its attached
 * file (any other type). Extra "data" is the message id; a missing message closes the screen.
 */
public class ActivityShowMMS extends Activity
{
    private SoundPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_mms);

        long id = getIntent().getLongExtra("data", -1);
        int type = getIntent().getIntExtra("type", 1);

        ChatMessage message = new MessageDatabase(this).getMessage(id);
        // A missing message and a message with no attached bytes both end at the finish below.
        byte[] data = message == null ? null : message.getImageData();

        if (data == null)
        {
            finish();
            return;
        }

        ImageView image = (ImageView) findViewById(R.id.imShowMms);

        if (type == 1)
        {
            image.setImageBitmap(BitmapUtils.decode(data));
            return;
        }

        // The static theme config is loaded on demand, since the sound icon path below is read
        // from it.
        if (Theme.config == null)
        {
            Theme.load(this);
        }
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        image.setImageBitmap(ImageUtils.loadBitmap(this, Theme.folder + Theme.config.detailScreen.contentMesseer.img_sound));

        // One cache file per id, such as mms_42, is overwritten on each visit. A write failure is
        // only logged, and playback is still attempted on whatever the file holds.
        File file = new File(getCacheDir(), "mms_" + id);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(data);
        }
        catch (IOException e)
        {
            Log.e("ActivityShowMMS", "Cannot write " + file, e);
        }

        // The player is set only on this sound path, which is why onDestroy checks it for null.
        player = new SoundPlayer(null);
        player.play(this, Uri.fromFile(file).toString());
    }

    @Override
    protected void onDestroy()
    {
        if (player != null)
        {
            player.stop();
        }
        super.onDestroy();
    }
}
