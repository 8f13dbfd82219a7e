package com.google.android.gms.internal.mlkit_vision_common;

import android.content.Context;

import com.fenvetra.android.alphapro.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The language codes that the language setting offers after "system": setting index n picks
 * entry n - 1.
 */
public final class d9_2 {
    public static ArrayList<String> a(Context context) {
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.language_codes)));
    }
}
