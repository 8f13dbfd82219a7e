/*
 * Resets a pod's music control when playback ends: the button gets its play icon back, its tag is
 * set to the sound again, and the player is released. The button must be an `ImageButton`.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;

import com.fenvetra.alpha.WASound;
import com.fenvetra.android.alphapro.R;

public final class MusicCompletionListener implements MediaPlayer.OnCompletionListener {
    public final View button;
    public final WASound sound;
    public final MediaPlayer player;

    public MusicCompletionListener(View b, WASound s, MediaPlayer p) {
        button = b;
        sound = s;
        player = p;
    }

    @Override
    public final void onCompletion(MediaPlayer mMediaPlayer) {
        View button_ = button;
        ((ImageButton) button_).setImageResource(R.drawable.pod_music_play_button_vector_drawable);
        button_.setTag(sound);
        // After `release` this `MediaPlayer` cannot be used again; later playback needs a new
        // player.
        player.release();
    }
}
