package com.fenvetra.android.alphalibrary.keyboard;

import android.content.Context;
import android.util.AttributeSet;

import alpha.keyboard.AlphaKeyboardView;
import com.fenvetra.android.alphapro.R;

/**
 * The lower keyboard of the pair: the keys of the page that the pair's keyboardMode names.
 */
public class WolframAlphaLowerKeyboardView extends AlphaKeyboardView {

    private static final int[] PAGES = {R.xml.lowerkeyboard1, R.xml.lowerkeyboard2, R.xml.lowerkeyboard3,
            R.xml.lowerkeyboard4, R.xml.lowerkeyboard5};

    public WolframAlphaLowerKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupKeys() {
        int mode = getParent() instanceof WolframAlphaKeyboardPairView
                ? ((WolframAlphaKeyboardPairView) getParent()).keyboardMode : 1;
        loadKeys(PAGES[mode - 1]);
    }
}
