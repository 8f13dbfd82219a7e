/*
 * A PodView that, outside the layout editor, sets its fragment from the hosting activity, plus a
 * static helper that XORs a parsed byte list with a key derived from a bundled drawable and
 * decodes the outcome as UTF-8 text.
 */
package com.fenvetra.android.alphapro.view;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphapro.R;
import com.fenvetra.android.alphapro.WolframAlphaProApplication;
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity;
import com.fenvetra.android.alphapro.fragment.ImageQueryFragment;

import java.nio.charset.StandardCharsets;

import app.pod.view.PodView;

/**
 * Pod view that attaches to the fragment of the activity hosting it.
 */
public class PodProView extends PodView {
	public final static int DEFAULT_FLAGS = 0;
	
	public PodProView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// isInEditMode is true in the layout editor preview, which has no hosting activity, so the
		// lookup is skipped there.
		if (!isInEditMode()) {
			// The Pro activity is tested first, so it wins if a context is both types; any other
			// context leaves fragment unassigned.
			if (context instanceof WolframAlphaProActivity) {
				// Look up the fragment by its tag
				this.fragment = (ImageQueryFragment) ((WolframAlphaProActivity) context).mainFragmentManager.findFragmentByTag("WolframAlphaProFragment");
			} else if (context instanceof WolframAlphaActivity) {
				this.fragment = ((WolframAlphaActivity) context).getMainFragment();
			}
		}
    }
	
	public static void applyKeyedTransform(String input) {
		byte[] key = WolframAlphaProApplication.instance
				.getDrawablePngBytes(R.drawable.btn_small_pressed);
		
		// The XOR key is the text returned by md5Hex turned into bytes with the platform default
		// charset, not the PNG bytes themselves, so a change to the drawable changes the key.
		byte[] keyMd5Bytes = WolframAlphaBaseApplication.md5Hex(key).getBytes();
		byte[] inputBytes = WolframAlphaBaseApplication.parseByteList(input);
		inputBytes = WolframAlphaBaseApplication.xorBytes(inputBytes, keyMd5Bytes);
		String result = new String(inputBytes, StandardCharsets.UTF_8);
	}
}
