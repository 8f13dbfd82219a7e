/*
 * Binds one info row of a result. For a single WAInfo, it loads each image into the row's image
 * view in the background and turns each link with a non-null e() into a button. For a list of
 * WAInfo objects, it only adds link buttons and swaps the image area for the text view. Loaded
 * bitmaps come back through onImageLoaded, which finds the row's progress bar by climbing up from
 * the image view.
 */
package app.items;

import eu.davidea.viewholders.FlexibleViewHolder;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;

import app.async.BitmapLoadTask;
import app.async.ImageLoadCallback;
import binding.CallQueue;
import app.listeners.ViewClickDispatcher;

import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.WAInfo;
import com.fenvetra.alpha.WALink;
import com.fenvetra.alpha.impl.WAInfoImpl;
import com.fenvetra.alpha.impl.WALinkImpl;
import com.fenvetra.alpha.visitor.Visitable;
import com.fenvetra.android.alphalibrary.DrawableTintUtils;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.CustomMapFragment;
import com.fenvetra.android.alphalibrary.fragment.WebFragment;
import com.fenvetra.android.alphalibrary.view.CustomFlowLayout;
import com.fenvetra.android.alphapro.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.List;

public final class InfoTypeItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem<FlexibleViewHolder>
		implements ImageLoadCallback {

	public final WolframAlphaBaseApplication app =
			WolframAlphaBaseApplication.sharedInstance;

	public final String key;

	public final WAInfo info;
	public final List infos;

	/**
	 * Set by bindViewHolder from the bound view's context, so addLinkButton can only be called
	 * after a bind.
	 */
	public LayoutInflater inflater;

	public WolframAlphaActivity activity;
	public WebFragment fragment;

	public InfoTypeItem(final String key, final WAInfo info, final ArrayList infos) {
		this.key = key;
		this.info = info;
		this.infos = infos;
	}

	@Override
	public int getLayoutRes() {
		return R.layout.info_type_1_item_view;
	}

	@Override
	public boolean equals(final Object o) {
		if (o instanceof InfoTypeItem) {
			final InfoTypeItem infoItem = (InfoTypeItem) o;
			return key.equals(infoItem.key);
		}
		return false;
	}

	@Override
	public FlexibleViewHolder createViewHolder(final View view, final FlexibleAdapter adapter) {
		final ResultViewHolder resultViewHolder =
				new ResultViewHolder(view, adapter, false);
		resultViewHolder.contentView = view;
		final CallQueue bind = CallQueue.from(view);
		resultViewHolder.textView = (AppCompatTextView) bind.textView;
		resultViewHolder.imageView = (ImageView) bind.imageView;
		resultViewHolder.progressBar = (ProgressBar) bind.progressBar;
		resultViewHolder.flowLayout = (CustomFlowLayout) bind.flowLayout;
		return resultViewHolder;
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	@Override
	public void onImageLoaded(final Bitmap alphaBitmap, final ImageView imageView) {
		if (imageView != null) {
			// the item's root view sits four levels above the image
			final View root = (View) imageView.getParent()
					.getParent().getParent().getParent();
			final ProgressBar progressBar = (ProgressBar) CallQueue.from(root)
					.progressBar;
			// The spinner is hidden even when the bitmap is null, so a failed load still stops it
			// and leaves the previous image in place.
			progressBar.setVisibility(View.GONE);
			if (alphaBitmap != null) {
				imageView.setImageBitmap(alphaBitmap);
			}
		}
	}

	/**
	 * Inflates a podstate button labelled with the link's c() value and tags it with the data its
	 * click handler reads. Clicks then go through a ViewClickDispatcher built with code 14 and
	 * this item.
	 */
	public void addLinkButton(final WALink link, final CustomFlowLayout layout) {
		final Button button = (Button) inflater.inflate(R.layout.podstate_button, null);
		button.setText(((WALinkImpl)link).c());
		// When c() matches the localized satellite-image string, the tag is map data parsed from
		// c() and e(). Otherwise it is a Bundle carrying c() as the web view title and e() as its
		// URL.
		if (WolframAlphaBaseApplication.sharedInstance.getString(R.string.satellite_image)
				.equals(((WALinkImpl)link).c())) {
			button.setTag(CustomMapFragment.parseMapData(((WALinkImpl)link).c(), ((WALinkImpl)link).e()));
		} else {
			final Bundle bundle = new Bundle();
			bundle.putString("com.fenvetra.android.alphalibrary.webview.title", ((WALinkImpl)link).c());
			bundle.putString("com.fenvetra.android.alphalibrary.webview.url", ((WALinkImpl)link).e());
			button.setTag(bundle);
		}
		layout.addView(button);
		button.setOnClickListener(new ViewClickDispatcher(14, this));
	}

	@Override
	public void bindViewHolder(final FlexibleAdapter adapter,
							   final FlexibleViewHolder holder, final int position,
							   final List payloads) {
		final View contentView = ((ResultViewHolder) holder).contentView;
		final ImageView imageView = ((ResultViewHolder) holder).imageView;
		final CustomFlowLayout flowLayout =
				((ResultViewHolder) holder).flowLayout;
		activity=(WolframAlphaActivity)contentView.getContext();
		inflater = LayoutInflater.from(activity);
		final ProgressBar imageProgressBar =
				((ResultViewHolder) holder).progressBar;
		final Drawable drawable = imageProgressBar.getIndeterminateDrawable();
		final WolframAlphaBaseApplication application = this.app;
		DrawableTintUtils.setTint(drawable,
				application.getColor(R.color.podstate_progressbar_color));
		// Clearing the flow layout first keeps buttons from an earlier bind of a recycled holder
		// from piling up. The next two lines restore the default of image shown and text hidden.
		flowLayout.removeAllViews();
		((ResultViewHolder) holder).textView.setVisibility(View.GONE);
		((View)imageView.getParent()).setVisibility(View.VISIBLE);
		// A single info takes precedence: infos is read only when info is null. When both are
		// null, the row stays empty with its image area visible.
		if (info != null) {
			final WolframAlphaActivity activity = this.activity;
			for (final Visitable attr : ((WAInfoImpl)info).b()) {
				if (attr instanceof WAImage) {
					final WAImage image = (WAImage) attr;
					// Each image starts its own BitmapLoadTask into the same image view, so with
					// several images the last one to load successfully stays shown.
					new BitmapLoadTask(this, image,
							imageView,
							application
									.getLocalizedString(activity, R.string.issue_communicating_with_wolfram_alpha_server)).execute();
				} else if (attr instanceof WALink) {
					final WALink link = (WALink) attr;
					// Links whose e() is null get no button.
					if (((WALinkImpl)link).e() != null) {
						addLinkButton((WALink) attr, flowLayout);
					}
				}
			}
		} else if (infos != null) {
			for (final Object c : infos) {
				final WAInfo info = (WAInfo) c;
				for (final Visitable attr2 : ((WAInfoImpl)info).b()) {
					if (attr2 instanceof WALink) {
						final WALink link2 = (WALink) attr2;
						if (((WALinkImpl)link2).e() != null) {
							// Once any link becomes a button, the text view is shown and the image
							// container is hidden. Images inside these infos are not loaded.
							addLinkButton((WALink) attr2, flowLayout);
							((ResultViewHolder) holder).textView.setVisibility(View.VISIBLE);
							((View)imageView.getParent()).setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}
}
