/*
 * Produces a Bitmap off the main thread and hands it, with its ImageView, to an ImageLoadCallback.
 * When a WAImage is given, doInBackground calls b on it with the app's waCallback, decodes the
 * File returned by f without density scaling, and resizes it to the size from e times the display
 * density. Without a WAImage, it sends a request through the network manager and decodes the
 * response body. onPostExecute runs on the main thread after that and delivers the bitmap only if
 * the view has not been collected.
 */
package app.async;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.impl.WAImageImpl;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;

import java.io.File;
import java.lang.ref.WeakReference;

import okhttp3.Response;

public final class BitmapLoadTask extends AsyncTask {
    public final ImageLoadCallback callback;
    public final WAImage image;
    public final String query;
    /**
     * Held weakly so a pending task does not keep the ImageView from being collected.
     */
    public final WeakReference viewRef;
    public final WolframAlphaBaseApplication app = WolframAlphaBaseApplication.sharedInstance;
    public final String fallbackQuery = "";

    public BitmapLoadTask(ImageLoadCallback callback, WAImage image, ImageView imageView, String query) {
        this.query = query;
        this.callback = callback;
        this.image = image;
        this.viewRef = new WeakReference(imageView);
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        File file;
        Bitmap bitmapDecodeStream;
        WolframAlphaBaseApplication wolframAlphaBaseApplication = this.app;
        WAImage wAImage = this.image;
        if (wAImage != null) {
            WAImageImpl wAImageImpl2 = (WAImageImpl) wAImage;
            wAImageImpl2.b(wolframAlphaBaseApplication.waCallback);
            file = wAImageImpl2.f();
            bitmapDecodeStream = null;
        } else {
            // Only an okhttp Response is decoded; any other return value leaves both file and
            // bitmap null, so the task delivers null.
            Object objSendRequest = wolframAlphaBaseApplication.getNetworkManager().sendRequest(this.fallbackQuery, this.query, false, false);
            if (objSendRequest instanceof Response) {
                try {
                    // The finally block closes the response even if decoding throws.
                    bitmapDecodeStream = BitmapFactory.decodeStream(((Response) objSendRequest).body().byteStream());
                } finally {
                    ((Response) objSendRequest).close();
                }
                file = null;
            } else {
                file = null;
                bitmapDecodeStream = null;
            }
        }
        // The network path always returns here, with a bitmap or null, and so does the image path
        // when f gave no file; only a non-null file goes on to decoding.
        if (file == null || bitmapDecodeStream != null) {
            return bitmapDecodeStream;
        }
        int[] iArrE = wAImage != null ? ((WAImageImpl) wAImage).e() : null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false keeps the decoded pixels at the file's own size, so the only resize is
        // the explicit one below.
        options.inScaled = false;
        Bitmap bitmapDecodeFile = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmapDecodeFile == null || iArrE == null) {
            return bitmapDecodeFile;
        }
        // Example: e giving {100, 40} at density 2.0 yields a 200x80 bitmap, and fractional
        // products are truncated by the int casts.
        return Bitmap.createScaledBitmap(bitmapDecodeFile, (int) (iArrE[0] * wolframAlphaBaseApplication.getDisplayDensity()), (int) (iArrE[1] * wolframAlphaBaseApplication.getDisplayDensity()), true);
    }

    @Override
    public final void onPostExecute(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        WeakReference weakReference = this.viewRef;
        // The callback may receive a null bitmap.
        if (weakReference.get() != null) {
            ImageView imageView = (ImageView) weakReference.get();
            this.callback.onImageLoaded(bitmap, imageView);
        }
    }
}
