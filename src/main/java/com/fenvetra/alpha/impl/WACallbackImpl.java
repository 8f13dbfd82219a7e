package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WACallback;

/**
 * Told of each finished download: myCallback(100, 1, file). sMaxTextureSize is the largest
 * bitmap side the screen can draw.
 */
public abstract class WACallbackImpl implements WACallback {
    private static final long serialVersionUID = 1L;
    public int sMaxTextureSize;

    public abstract void myCallback(int percent, int state, Object data);

    // The value is handed on unchanged.
    public Object d(String input, boolean flag) {
        return input;
    }

    public long n() {
        return sMaxTextureSize;
    }

    static void done(WACallback callback, Object data) {
        if (callback instanceof WACallbackImpl) {
            ((WACallbackImpl) callback).myCallback(100, 1, data);
        }
    }
}
