/*
 * Wraps any non-null object as a Glide cache key. The disk key comes from the object's toString,
 * while equality and hashing defer to the object itself.
 */
package app.cache.key;

import java.security.MessageDigest;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.Key;

public final class ObjectKey implements Key {
    public final Object object;

    /**
     * A null argument is rejected here, so the other methods can dereference object freely.
     */
    public ObjectKey(Object obj) {
        Preconditions.checkNotNull(obj, "Argument must not be null");
        this.object = obj;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        // Two objects whose toString text matches produce the same disk key bytes, even when
        // equals says they differ.
        messageDigest.update(this.object.toString().getBytes(CHARSET));
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        return (obj instanceof ObjectKey) && this.object.equals(((ObjectKey) obj).object);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.object.hashCode();
    }

    @Override // java.lang.Object
    public final String toString() {
        return "ObjectKey{object=" + this.object + '}';
    }
}
