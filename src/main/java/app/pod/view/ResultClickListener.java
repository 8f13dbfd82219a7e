/*
 * Runs one click action on a pod view, picked by the mode fixed at construction; every branch
 * works through the owning PodView's fragment. Mode 0 handles sound, modes 1 and 2 open the info
 * fragment, mode 3 opens a map, mode 4 shows a link in the web fragment, and any other mode
 * resubmits a pod query.
 */
package app.pod.view;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentManager;

import com.fenvetra.alpha.WALink;
import com.fenvetra.alpha.WASound;
import com.fenvetra.alpha.impl.WALinkImpl;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.WebFragment;
import com.fenvetra.android.alphalibrary.fragment.WolframAlphaFragment;
import com.fenvetra.android.alphapro.R;

import app.async.SoundPlayTask;
import app.holders.PodEntry;

/**
 * General view click listener
 */
public final class ResultClickListener implements View.OnClickListener {

	/**
	 * Any value outside 0 to 4 falls through to the default branch, so mode 7 behaves like mode 5.
	 */
	public final int mode;
	public final PodView owner;

	/**
	 * Set up listener.
	 * @param podView PodView owning the click listener and to be updated.
	 * @param mode selects the action performed on click
	 */
	public ResultClickListener(PodView podView, int mode) {
		this.mode = mode;
		this.owner = podView;
	}

	@Override
	public final void onClick(View v) {
		switch (mode) {
			case 0: {
				WolframAlphaFragment fragment = owner.fragment;
				// A view still tagged with a sound starts SoundPlayTask; the else branch expects
				// the tag to be a MediaPlayer.
				if (v.getTag() instanceof WASound) {
					WASound sound = (WASound) v.getTag();
					new SoundPlayTask(fragment, sound, v).execute();
				} else {
					// An already prepared player toggles between play and pause
					MediaPlayer player = (MediaPlayer) v.getTag();
					if (player.isPlaying()) {
						player.pause();
						((ImageButton) v).setImageResource(R.drawable.pod_music_play_button_vector_drawable);
					} else {
						player.start();
						((ImageButton) v).setImageResource(R.drawable.pod_music_pause_button_vector_drawable);
					}
				}
				break;
			}

			case 1:
			case 2:
				owner.fragment.openInfoFragment(v);
				break;

			case 3:
				WolframAlphaFragment.openMap(v, (WolframAlphaActivity) owner.fragment.getActivity());
				break;

			case 4: {
				WolframAlphaFragment fragment = owner.fragment;
				WALink link = (WALink) v.getTag();
				WolframAlphaActivity hostActivity = fragment.hostActivity;
				WebFragment webFragment = fragment.webFragment;
				FragmentManager fragmentManager = hostActivity.getSupportFragmentManager();
				WALinkImpl linkImpl = (WALinkImpl) link;
				// The returned web fragment is stored back on the fragment, so the next link click
				// passes it in as the current one.
				fragment.webFragment = WolframAlphaActivity.showWebFragment(hostActivity, webFragment, fragmentManager, linkImpl.e(), linkImpl.c(), 0);
				break;
			}

			default:
				WolframAlphaFragment fragment = owner.fragment;
				// The query is skipped when the fragment is null; otherwise the PodEntry comes
				// from the parent view's tag.
				if (fragment != null) {
					fragment.submitPodQuery((PodEntry) ((ViewGroup) v.getParent()).getTag(), 0, null);
				}
				break;
		}
	}
}
