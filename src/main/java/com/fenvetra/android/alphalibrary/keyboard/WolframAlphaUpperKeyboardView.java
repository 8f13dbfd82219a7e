package com.fenvetra.android.alphalibrary.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;

import alpha.keyboard.AlphaKeyboardView;
import com.fenvetra.android.alphapro.R;

/**
 * The upper keyboard of the pair: one key per page of the lower keyboard, the voice key and the
 * editing keys. A page key shows its page in the lower keyboard.
 */
public class WolframAlphaUpperKeyboardView extends AlphaKeyboardView {

    /**
     * Codes of the page keys: FIRST_PAGE_KEY shows page 1, the next code page 2, up to page 5.
     */
    public static final int FIRST_PAGE_KEY = 0xFE301;

    public WolframAlphaUpperKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the upper keys with the key of page keyboardMode marked.
     */
    public void setupKeys(int keyboardMode) {
        loadKeys(R.xml.upperkeyboard3);
        for (Keyboard.Key key : getKeyboard().getKeys()) {
            key.on = key.codes[0] == FIRST_PAGE_KEY + keyboardMode - 1;
        }
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        int page = primaryCode - FIRST_PAGE_KEY + 1;
        if (page >= 1 && page <= 5 && getParent() instanceof WolframAlphaKeyboardPairView) {
            WolframAlphaKeyboardPairView pairView = (WolframAlphaKeyboardPairView) getParent();
            pairView.keyboardMode = page;
            setupKeys(page);
            if (pairView.lowerKeyboard != null) {
                pairView.lowerKeyboard.setupKeys();
            }
            return;
        }
        super.onKey(primaryCode, keyCodes);
    }
}
