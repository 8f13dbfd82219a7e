/*
 * Shared constants: an empty Callback array and a p_2 built from 5 and "NULL".
 */
package app.common;

import androidx.emoji2.text.p_2;

import callback.Callback;

public abstract class CommonDefaults {

    public static final Callback[] emptyConfigs =
            new Callback[0];

    public static final p_2 nullEmojiStatus =
            new p_2(5, "NULL");
}
