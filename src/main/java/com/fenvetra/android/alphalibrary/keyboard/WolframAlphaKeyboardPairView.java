package com.fenvetra.android.alphalibrary.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The app's keyboard on large screens: the upper keyboard (pages and voice) above the lower
 * keyboard (the keys of page keyboardMode), both typing into one edit text.
 */
public class WolframAlphaKeyboardPairView extends LinearLayout {

    public WolframAlphaUpperKeyboardView upperKeyboard;
    public WolframAlphaLowerKeyboardView lowerKeyboard;
    /**
     * The page the lower keyboard shows, 1 to 5.
     */
    public int keyboardMode = 1;
    private EditText targetEditText;

    public WolframAlphaKeyboardPairView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTargetEditText(EditText editText) {
        targetEditText = editText;
        if (upperKeyboard != null) {
            upperKeyboard.inputConnection = editText;
        }
        if (lowerKeyboard != null) {
            lowerKeyboard.inputConnection = editText;
        }
    }

    public EditText getTargetEditText() {
        return targetEditText;
    }
}
