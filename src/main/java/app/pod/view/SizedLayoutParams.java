package app.pod.view;

import android.view.ViewGroup;

/**
 * ViewGroup.LayoutParams carrying a width and height of their own;
 * the base class values are set to zero.
 */
public final class SizedLayoutParams extends ViewGroup.LayoutParams {

	public final int fixedWidth;
	public final int fixedHeight;

	/**
	 * Setup layout params
	 * @param fixedWidth width
	 * @param fixedHeight height
	 */
	public SizedLayoutParams(int fixedWidth, int fixedHeight) {
		// The base width and height are always zero; the real size is held only in fixedWidth and
		// fixedHeight.
		super(0, 0);
		this.fixedWidth = fixedWidth;
		this.fixedHeight = fixedHeight;
	}
}
