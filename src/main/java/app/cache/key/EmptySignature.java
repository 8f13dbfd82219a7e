package app.cache.key;

import java.security.MessageDigest;

import cache.CacheKey;

public final class EmptySignature implements CacheKey {
    public static final EmptySignature instance = new EmptySignature();

    /**
     * Adds nothing to the digest, so every use of this key hashes identically.
     */
    @Override
    public final void updateDigest(MessageDigest messageDigest) {
    }

    @Override // java.lang.Object
    public final String toString() {
        return "EmptySignature";
    }
}
