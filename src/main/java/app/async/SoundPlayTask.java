/*
 * Prepares a WASound in the background and plays it when done, turning the given button into a
 * pause control. doInBackground only calls b on the sound with the app's waCallback.
 * onPostExecute, on the main thread, opens a stream on c(), prepares a MediaPlayer and starts it,
 * then installs a MusicCompletionListener holding the view, sound and player. The player is stored
 * as the view's tag, and that tag decides whether a failed setup releases it.
 */
package app.async;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;

import com.fenvetra.alpha.WASound;
import com.fenvetra.alpha.impl.WASoundImpl;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.fragment.MusicCompletionListener;
import com.fenvetra.android.alphalibrary.fragment.WolframAlphaFragment;
import com.fenvetra.android.alphapro.R;

import java.io.FileInputStream;
import java.lang.ref.WeakReference;

public final class SoundPlayTask extends AsyncTask {
    public final WolframAlphaFragment fragment;
    public final WASound sound;
    public final WeakReference viewRef;

    public SoundPlayTask(WolframAlphaFragment wolframAlphaFragment, WASound wASound, View view) {
        this.fragment = wolframAlphaFragment;
        this.sound = wASound;
        this.viewRef = new WeakReference(view);
    }

    @Override // android.os.AsyncTask
    public final Object doInBackground(Object[] objArr) {
        ((WASoundImpl) this.sound).b(WolframAlphaBaseApplication.sharedInstance.waCallback);
        return null;
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Object obj) {
        WeakReference weakReference = this.viewRef;
        // A collected view means the sound is prepared but never played.
        if (weakReference == null || weakReference.get() == null) {
            return;
        }
        View view = (View) weakReference.get();
        MediaPlayer mediaPlayer = new MediaPlayer();
        FileInputStream fileInputStream = null;
        try {
            try {
                WASoundImpl wASoundImpl = (WASoundImpl) this.sound;
                fileInputStream = new FileInputStream(wASoundImpl.c());
                mediaPlayer.setDataSource(fileInputStream.getFD());
                // 3 is AudioManager.STREAM_MUSIC.
                mediaPlayer.setAudioStreamType(3);
                mediaPlayer.prepare();
                // The tag is set before start, so the catch below can tell a player the view
                // already holds from one that must be released.
                view.setTag(mediaPlayer);
                mediaPlayer.start();
                ((ImageButton) view).setImageResource(R.drawable.pod_music_pause_button_vector_drawable);
                mediaPlayer.setOnCompletionListener(new MusicCompletionListener(view, wASoundImpl, mediaPlayer));
            } catch (Exception e7) {
                e7.printStackTrace();
                if (view.getTag() != mediaPlayer) {
                    mediaPlayer.release();
                }
            }
        } finally {
            // Closing here is allowed because setDataSource(FileDescriptor) lets the caller close
            // the descriptor once it returns.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e9) {
                    e9.printStackTrace();
                }
            }
        }
    }
}
