/*
 * Shows the units image of a result. createViewHolder makes a UnitsImageHolder, and each bind
 * starts a BitmapLoadTask for the units' image, passing this item as the callback along with a
 * localized server-error string. onImageLoaded then puts the bitmap into the holder's image view.
 */
package app.items;

import eu.davidea.viewholders.FlexibleViewHolder;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.async.BitmapLoadTask;
import app.async.ImageLoadCallback;

import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.WAUnits;
import com.fenvetra.alpha.impl.WAUnitsImpl;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphapro.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

public final class UnitsItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem<FlexibleViewHolder>
        implements ImageLoadCallback {

    public final String key;

    @NonNull
    public final WAUnits units;

    public UnitsItem(@NonNull WAUnits units) {
        // The key is a fixed string, so any two UnitsItem instances are equal and hash alike
        // whatever units they hold.
        key = "INFO_UNITS_ITEM_";
        this.units = units;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.info_units_item_view;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UnitsItem) {
            UnitsItem test = (UnitsItem)o;
            return this.key.equals(test.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public FlexibleViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new UnitsImageHolder(view, adapter);
    }

    /**
     * Set at construction from the application's shared instance, along with the other field
     * initializers, even though it is declared below the methods above.
     */
    public final WolframAlphaBaseApplication app = WolframAlphaBaseApplication.sharedInstance;

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, FlexibleViewHolder holder, int position, List payloads) {
        UnitsImageHolder unitsHolder = (UnitsImageHolder) holder;
        // The holder's context must be the hosting activity type; it is used to localize the error
        // message.
        final WolframAlphaActivity activity = (WolframAlphaActivity) unitsHolder.root.getContext();

        WAImage image = ((WAUnitsImpl)this.units).getImage();
        new BitmapLoadTask((ImageLoadCallback)this, image,
                unitsHolder.image,
                app
                        .getLocalizedString(activity, R.string.issue_communicating_with_wolfram_alpha_server)).execute();
    }

    @Override
    public void onImageLoaded(Bitmap alphaBitmap, ImageView imageView) {
        // A null bitmap leaves the image view unchanged, and no progress indicator is touched
        // here.
        if (imageView != null && alphaBitmap != null) {
            imageView.setImageBitmap(alphaBitmap);
        }
    }
}
