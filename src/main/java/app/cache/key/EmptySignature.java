/*
 * A Glide cache key signature that adds nothing to the disk cache key, shared through one static
 * instance.
 */
package app.cache.key;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

public final class EmptySignature implements Key {
    public static final EmptySignature instance = new EmptySignature();

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
    }

    @Override // java.lang.Object
    public final String toString() {
        return "EmptySignature";
    }
}
