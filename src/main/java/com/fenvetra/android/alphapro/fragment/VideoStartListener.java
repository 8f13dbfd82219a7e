/*
 * Starts playback of the held VideoView once its media player reports that it is prepared, so
 * playback begins only when the media is ready.
 */
package com.fenvetra.android.alphapro.fragment;

import android.media.MediaPlayer;
import android.widget.VideoView;

public final class VideoStartListener implements MediaPlayer.OnPreparedListener {
    public final VideoView videoView;

    public VideoStartListener(VideoView videoView) {
        this.videoView = videoView;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        this.videoView.start();
    }
}
