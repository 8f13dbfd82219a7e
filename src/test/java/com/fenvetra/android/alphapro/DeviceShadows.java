package com.fenvetra.android.alphapro;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES20;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.IOException;

/**
 * The host's device where Robolectric's defaults give fixed values (registered for every test and the start command
 * in robolectric.properties): a picked photo decodes as itself, and GL reports a device's maximum texture size.
 */
public final class DeviceShadows {

    /** MediaStore.Images.Media.getBitmap decodes the image at the URI (the real implementation). */
    @Implements(MediaStore.Images.Media.class)
    public static class Media {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            return reflector(Real.class).getBitmap(resolver, uri);
        }

        @ForType(value = MediaStore.Images.Media.class, direct = true)
        interface Real {
            @Static
            Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException;
        }
    }

    /** GL_MAX_TEXTURE_SIZE is a device's 4096; the rest is Robolectric's GLES20. */
    @Implements(GLES20.class)
    public static class Gles20 extends ShadowGLES20 {
        @Implementation
        protected static void glGetIntegerv(int name, int[] values, int offset) {
            if (name == GLES20.GL_MAX_TEXTURE_SIZE) {
                values[offset] = 4096;
            }
        }
    }
}
