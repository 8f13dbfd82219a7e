package com.fenvetra.android.alphapro.fragment;

import static org.junit.Assert.assertEquals;

import kotlin.text.Regex;

import org.junit.Test;

/** Photo input: the recognised text's clean-up before it becomes the query. */
public class PhotoInputTest {

    /** Double parentheses around an argument become one pair, with nothing of the inner pair left. */
    @Test
    public void doubleParenthesesFlattenToOnePair() {
        // The preview's double-parentheses pattern (MathPhotoInputChildFragment.DOUBLE_PARENTHESES_REGEX).
        Regex doubleParentheses = new Regex("\\(\\s*\\([a-z0-9,\\- /]+\\)\\s*\\)");
        assertEquals("sin(x)+1", doubleParentheses.replace("sin((x))+1", FlattenParenthesesTransform.INSTANCE));
        assertEquals("f(a, b)", doubleParentheses.replace("f((a, b))", FlattenParenthesesTransform.INSTANCE));
    }
}
