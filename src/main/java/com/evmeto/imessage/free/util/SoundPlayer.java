package com.evmeto.imessage.free.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

/**
 * Plays one sound at a time with a MediaPlayer and reports when it ends
 */
public class SoundPlayer
{
    /**
     * Told when playback ends, or when the sound could not be played
     */
    public interface PlaybackListener
    {
        void onComplete();
    }

    private static final String TAG = "SoundPlayer";

    private final PlaybackListener listener;
    private MediaPlayer player;

    /**
     * @param listener Told when a sound ends; may be null
     */
    public SoundPlayer(PlaybackListener listener)
    {
        this.listener = listener;
    }

    /**
     * Stops the sound playing now, then plays the given one
     *
     * @param context Context used to open the uri
     * @param uri The sound's uri string
     */
    public void play(Context context, String uri)
    {
        // Releasing the previous player does not call the listener, so only the new sound reports
        // an end.
        stop();

        final MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                finish(mp);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                Log.e(TAG, "Playback error " + what + " for " + uri);
                finish(mp);
                // Returning true marks the error as handled, so the completion listener is not
                // also called and finish runs once.
                return true;
            }
        });

        try
        {
            mediaPlayer.setDataSource(context, Uri.parse(uri));
            // prepare blocks the calling thread until the source is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
        }
        catch (Exception e)
        {
            Log.e(TAG, "Cannot play " + uri, e);
            // Even a sound that could not start tells the listener, as PlaybackListener promises.
            finish(mediaPlayer);
        }
    }

    /**
     * Stops and releases the sound playing now, without telling the listener
     */
    public void stop()
    {
        if (player != null)
        {
            player.release();
            player = null;
        }
    }

    private void finish(MediaPlayer mediaPlayer)
    {
        mediaPlayer.release();

        // A finished older player must not clear the reference to a newer one.
        if (player == mediaPlayer)
        {
            player = null;
        }

        if (listener != null)
        {
            listener.onComplete();
        }
    }
}
