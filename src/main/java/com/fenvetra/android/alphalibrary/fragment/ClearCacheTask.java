/*
 * Background task that empties one of two caches, chosen by the mode passed to the constructor.
 * Any nonzero mode deletes the entries listed directly in the application's downloads directory.
 * Zero clears Glide's image disk cache.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.os.AsyncTask;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;

import java.io.File;

public final class ClearCacheTask extends AsyncTask
{
    /**
     * Zero selects the Glide disk cache, and every other value selects the downloads directory.
     */
    public final int mode;

    public ClearCacheTask(int initMode)
    {
        super();
        mode = initMode;
    }

    public final Object doInBackground(Object aobj[])
    {
        int mode = this.mode;
        if(mode != 0)
        {
            File afile[] = WolframAlphaBaseApplication.sharedInstance.downloadsDir.listFiles();
            // listFiles returns null when the directory is missing or cannot be read, and then
            // nothing is deleted. Failed deletes are ignored, and a subdirectory that still holds
            // files stays in place.
            if(afile != null)
            {
                int i = afile.length;
                for(int j = 0; j < i; j++)
                    afile[j].delete();

            }
        } else
        {
            Glide glide = Glide.get(WolframAlphaBaseApplication.sharedInstance.getApplicationContext());
            // The image disk cache may only be cleared off the main thread
            if(Looper.myLooper() == Looper.getMainLooper())
                throw new IllegalArgumentException("You must call this method on a background thread");
            // doInBackground runs on AsyncTask's worker thread, so the main-thread check above
            // passes in normal use.
            glide.clearDiskCache();
        }
        return null;
    }
}
