package app.pod.view;

import android.view.View;

import com.fenvetra.alpha.impl.WAPodImpl;

/**
 * View click listener. Updates the subpods of the owning PodView, passing
 * true for mode 0 and false otherwise.
 */
public final class PodToggleListener implements View.OnClickListener {
	public final PodView owner;
	public final WAPodImpl pod;
	public final int mode;

	/**
	 * Setup listener.
	 * @param podView PodView owning the click listener and to be updated.
	 * @param pod linked WAPodImpl
	 * @param mode update mode
	 */
	public PodToggleListener(PodView podView, WAPodImpl pod, int mode) {
		this.mode = mode;
		this.owner = podView;
		this.pod = pod;
	}

	@Override
	public final void onClick(View v) {
		// Only mode 0 passes true to updateSubpods; every other value, negative or large, passes
		// false, so there are just two behaviours.
		switch (mode) {
			case 0:
				owner.updateSubpods(pod, true);
				break;

			default:
				owner.updateSubpods(pod, false);
				break;
		}
	}
}
