package app.crop;

import app.compat.CompatConfig;
import app.compat.CompatDelegate;
import app.listeners.ViewClickDispatcher;
import app.widget.TintSupport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.w_2;

import com.fenvetra.android.alphapro.R;
import com.yalantis.ucrop.view.FreeHandCropView;
import com.yalantis.ucrop.view.UCropView;

import java.util.ArrayList;

/**
 * Fragment that inflates the crop photobox layout, reads its colors and bottom-control visibility
 * from the argument bundle, and wires a CropCallback to the crop image view. The constructor
 * creates that callback and points it back at this fragment. C then inflates the layout, caches
 * ucropView and cropImageView, and registers the callback. The callback's fade-in reaches
 * ucropView through this fragment, so it can only work after C has run. The argument keys share
 * their prefix with the error extra written in CropCallback.
 */
public class UCropFragment extends w_2 {
    /**
     * Read by CropCallback.onLoadFailure.
     */
    public static final Bitmap.CompressFormat OUTPUT_FORMAT = Bitmap.CompressFormat.JPEG;
    public int rootBackgroundColor;
    public int logoColor;
    public boolean showBottomControls;
    public UCropView ucropView;
    public FreeHandCropView cropImageView;
    /**
     * One instance per fragment, created in the constructor and handed to the crop image view in
     * C.
     */
    public final CropCallback transformListener;

    // Loads the compat classes before the fragment is first used.
    static {
        CompatConfig config = CompatDelegate.defaultConfig;
        int tintMode = TintSupport.mode;
    }

    public UCropFragment() {
        new ArrayList<>();
        CropCallback callback = new CropCallback();
        // The back-reference lets onLoadComplete cast fragment and reach ucropView.
        callback.fragment = this;
        this.transformListener = callback;
        new ViewClickDispatcher(4, this);
    }

    @Override
    public final View C(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.ucrop_fragment_photobox, viewGroup, false);
        // Every value below comes from this bundle, with a default from a color resource when a
        // key is absent.
        BaseBundle arguments = this.b0;
        arguments.getInt("2.2.8.UcropColorControlsWidgetActive", l().getColor(R.color.ucrop_color_widget_active));
        this.logoColor = arguments.getInt("2.2.8.UcropLogoColor", l().getColor(R.color.ucrop_color_default_logo));
        boolean hideBottomControls = arguments.getBoolean("2.2.8.HideBottomControls", false);
        // Stored inverted, so bottom controls show unless HideBottomControls is true.
        this.showBottomControls = !hideBottomControls;
        this.rootBackgroundColor = arguments.getInt("2.2.8.UcropRootViewBackgroundColor", l().getColor(R.color.ucrop_color_crop_background));
        UCropView uCropView = (UCropView) inflate.findViewById(R.id.ucrop);
        this.ucropView = uCropView;
        // Cached so that later code can reach the crop view without looking it up in the layout
        // again.
        this.cropImageView = uCropView.getCropImageView();
        uCropView.getOverlayView();
        CropCallback cropCallback = this.transformListener;
        // After this, a completed load triggers CropCallback's fade-in of ucropView.
        this.cropImageView.setTransformImageListener(cropCallback);
        ((ImageView) inflate.findViewById(R.id.image_view_logo)).setColorFilter(this.logoColor, PorterDuff.Mode.SRC_ATOP);
        inflate.findViewById(R.id.ucrop_frame).setBackgroundColor(this.rootBackgroundColor);
        return inflate;
    }

    @Override
    public final void z(Context context) {
        super.z(context);
        throw new IllegalArgumentException(context + " must implement UCropFragmentCallback");
    }
}
