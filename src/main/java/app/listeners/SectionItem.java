/*
 * Shows one numbered step of a step-by-step solution. createViewHolder finds the row's views or
 * throws naming the one that is missing. bindViewHolder writes the step title, loads the step
 * image into either a plain or a subsampling image view, and queues the image file on the hosting
 * fragment. When the subpod has an image map, each bind removes earlier overlays and lays
 * clickable overlays and buttons over the image at the map's coordinates, all sharing one
 * ViewClickDispatcher. updateSubpod swaps in a new subpod, carrying state over from the old one,
 * and resolveText maps text to a subpod state's value.
 */
package app.listeners;

import app.camera.AdapterHolder;
import eu.davidea.viewholders.FlexibleViewHolder;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import androidx.viewbinding.ViewBindings;
import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.WASubpod;
import com.fenvetra.alpha.WASubpodState;
import com.fenvetra.alpha.impl.WAImageImpl;
import com.fenvetra.alpha.impl.WAImageMapImpl;
import com.fenvetra.alpha.impl.WASubpodImpl;
import com.fenvetra.alpha.impl.WASubpodStateImpl;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphapro.R;
import com.fenvetra.android.alphapro.WolframAlphaProApplication;
import com.fenvetra.android.alphapro.fragment.StepByStepSolutionFragment;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SectionItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem<SectionItemViewHolder> {
    /**
     * Its getContent() is cast to StepByStepSolutionFragment on bind to queue step image files, so
     * any other content throws ClassCastException there.
     */
    public final AdapterHolder fragmentHost;
    /**
     * Taken from the static instance when the item is built; bind uses it for localized strings,
     * the language index and every drawable.
     */
    public final WolframAlphaProApplication app;
    /**
     * The only input to equals and hashCode, so two items with the same id count as the same item
     * whatever subpod or step number they hold.
     */
    public final String sectionId;
    /**
     * Appended to the localized step word in the title on every bind.
     */
    public final int stepNumber;
    /**
     * Replaced by updateSubpod; every use casts it to WASubpodImpl, so any other WASubpod
     * implementation throws ClassCastException on bind.
     */
    public WASubpod subpod;

    public SectionItem(String id, WASubpod subpod, int stepNumber, AdapterHolder fragment) {
        this.app = WolframAlphaProApplication.instance;
        sectionId = id;
        this.subpod = subpod;
        this.stepNumber = stepNumber;
        fragmentHost = fragment;
    }

    /**
     * Only the id is compared; subpod and step number are ignored.
     */
    @Override
    public boolean equals(Object that) {
        return that instanceof SectionItem && sectionId.equals(((SectionItem) that).sectionId);
    }

    @Override
    public int hashCode() {
        return sectionId.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.step_by_step_solution_section_item_view;
    }

    @Override
    public SectionItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        // The holder is built first and returned only once every required view is found; divider
        // and guideline are checked for presence only.
        SectionItemViewHolder viewHolder = new SectionItemViewHolder(view, adapter, false);
        // id of the view currently looked up, reported if it is missing
        int id = R.id.step_by_step_solution_recycler_view_section_item_view_divider;
        // Before each lookup, id is set to the id being looked up, so when a lookup returns null
        // id names that view. For example, a layout without the image frame reaches the throw with
        // id still holding the image frame id.
        if (ViewBindings.findChildViewById(view, R.id.step_by_step_solution_recycler_view_section_item_view_divider) != null) {
            id = R.id.step_by_step_solution_recycler_view_section_item_view_guideline;
            if ((Guideline) ViewBindings.findChildViewById(view, R.id.step_by_step_solution_recycler_view_section_item_view_guideline) != null) {
                id = R.id.step_by_step_solution_recycler_view_section_item_view_image;
                ImageView image = (ImageView) ViewBindings.findChildViewById(view,
                        R.id.step_by_step_solution_recycler_view_section_item_view_image);
                if (image != null) {
                    id = R.id.step_by_step_solution_recycler_view_section_item_view_image_frame_layout;
                    FrameLayout imageFrame = (FrameLayout) ViewBindings.findChildViewById(view,
                            R.id.step_by_step_solution_recycler_view_section_item_view_image_frame_layout);
                    if (imageFrame != null) {
                        id = R.id.step_by_step_solution_recycler_view_section_item_view_show_hide_intermediate_steps;
                        AppCompatTextView showHideButton = (AppCompatTextView) ViewBindings.findChildViewById(view,
                                R.id.step_by_step_solution_recycler_view_section_item_view_show_hide_intermediate_steps);
                        if (showHideButton != null) {
                            id = R.id.step_by_step_solution_recycler_view_section_item_view_step_title;
                            AppCompatTextView stepTitle = (AppCompatTextView) ViewBindings.findChildViewById(view,
                                    R.id.step_by_step_solution_recycler_view_section_item_view_step_title);
                            if (stepTitle != null) {
                                id = R.id.step_by_step_solution_recycler_view_section_item_view_subsamplingscale_image;
                                SubsamplingScaleImageView subsamplingImage = (SubsamplingScaleImageView) ViewBindings.findChildViewById(view,
                                        R.id.step_by_step_solution_recycler_view_section_item_view_subsamplingscale_image);
                                if (subsamplingImage != null) {
                                    // The layout root must be a ConstraintLayout, or this cast
                                    // throws ClassCastException.
                                    ConstraintLayout rootLayout = (ConstraintLayout) view;
                                    viewHolder.stepTitle = stepTitle;
                                    viewHolder.showHideButton = showHideButton;
                                    viewHolder.image = image;
                                    viewHolder.subsamplingImage = subsamplingImage;
                                    viewHolder.imageFrame = imageFrame;
                                    return viewHolder;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after some lookup returned null; getResourceName turns the stored id into
        // its full resource name for the message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, SectionItemViewHolder holder, int position, List payloads) {
        SectionItemViewHolder viewHolder = (SectionItemViewHolder)holder;
        AppCompatTextView stepTitle = viewHolder.stepTitle;
        ImageView image = viewHolder.image;
        FrameLayout imageFrame = viewHolder.imageFrame;
        SubsamplingScaleImageView subsamplingImage = viewHolder.subsamplingImage;
        AppCompatTextView showHideButton = viewHolder.showHideButton;
        // For stepNumber 3 the title is the localized step word, a space, then 3; with language
        // code ja there is no space.
        stepTitle.setText(app.getLocalizedString(stepTitle.getContext(), R.string.step_caps)+(WolframAlphaBaseApplication.getLanguageCode(stepTitle.getContext(), app.languageIndex).equals("ja") ? "" : " ")+stepNumber); // no space between the word and the number in Japanese
        // When h() gives null, or its file below is null, no image view is touched, so a recycled
        // row keeps what it showed for its earlier item.
        WAImage stepImage = ((WASubpodImpl) subpod).h();
        // stepImage could potentially be null
        if (stepImage != null) {
            WAImageImpl si = (WAImageImpl) stepImage;
            // The file is queued on the fragment before display, so it is added even if showing it
            // fails later.
            File stepImageFile = si.f();
            // stepImageFile could also be null
            if (stepImageFile != null) {
                // fragmentHost.getContent() must be a StepByStepSolutionFragment. The pending list is
                // created lazily and appended to on every bind, so rebinding the same item adds
                // its file again.
                StepByStepSolutionFragment callback = (StepByStepSolutionFragment)fragmentHost.getContent();
                if (callback.pendingItems == null) {
                    callback.pendingItems = new ArrayList<>();
                }
                callback.pendingItems.add(stepImageFile);
                // Only one of the two image views is made visible. Images judged too large go to
                // the SubsamplingScaleImageView, sized from e(); the rest go to the plain
                // ImageView.
                if (WolframAlphaBaseApplication.isImageTooLarge(stepImage)) {
                    image.setVisibility(View.GONE);
                    subsamplingImage.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams params =
                            (FrameLayout.LayoutParams) subsamplingImage.getLayoutParams();
                    // The first two entries of e() become the width and height; for example, {800,
                    // 2400} gives an 800 by 2400 view.
                    params.width = si.e()[0];
                    params.height = si.e()[1];
                    // The subsampling view is given a file URI string built from the same file.
                    subsamplingImage.setImage(ImageSource.uri(Uri.fromFile(stepImageFile).toString()));
                }
                else {
                    image.setVisibility(View.VISIBLE);
                    subsamplingImage.setVisibility(View.GONE);
                    try {
                        // Any exception from loading the file is swallowed, so a bad file leaves
                        // the ImageView without a new image rather than stopping the bind.
                        image.setImageURI(Uri.fromFile(stepImageFile));
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        // A non-null j() is the image map. With one, the button and overlays are rebuilt from it;
        // without one, the overlays are cleared and the button is hidden.
        if (((WASubpodImpl) subpod).j() != null) {
            int j, k;
            // any previous ones need to be removed for updates to show correctly
            for (j = imageFrame.getChildCount() - 1; j > 0; j--) {
                imageFrame.removeViewAt(j);
            }
            // Walks element indices 0 to k - 1, with k taken from l() of the map. Per element,
            // g()[j][0] is resolved as its text, g()[j][1] is compared with handle names, and
            // f()[j] gives its corners.
            for (j = 0, k = (int) ((WAImageMapImpl) ((WASubpodImpl) subpod).j()).l(); j < k; j++) {
                // don't add image map buttons if they have no data to display
                if ((!resolveText(((WAImageMapImpl) ((WASubpodImpl) subpod).j()).g()[j][0]).isEmpty()) &&
                        (!resolveText(((WAImageMapImpl) ((WASubpodImpl) subpod).j()).g()[j][0]).equals(""))) {
                    // l() or k() true gives the show label, with the multiple-steps text and icon
                    // when k() is true; otherwise the hide label. None of this depends on j, so
                    // repeating it for each element gives the same button.
                    if ((((WASubpodImpl) subpod).l()) || (((WASubpodImpl) subpod).k())) {
                        showHideButton.setText((((WASubpodImpl) subpod).k()) ? R.string.multiple_intermediate_steps : R.string.show_intermediate_steps);
                        showHideButton.setCompoundDrawablesWithIntrinsicBounds((((WASubpodImpl) subpod).k()) ? app.getDrawable(R.drawable.step_by_step_solution_show_multiple_intermediate_background_selector) : app.getDrawable(R.drawable.step_by_step_solution_show_intermediate_single_step_background_selector), null, null, null);
                    } else {
                        showHideButton.setText(R.string.hide_intermediate_steps);
                        showHideButton.setCompoundDrawablesWithIntrinsicBounds(app.getDrawable(R.drawable.step_by_step_solution_hide_intermediate_single_step_background_selector), null, null, null);
                    }
                    // A fresh dispatcher with mode 2 is made per element and shared by the button,
                    // the element's overlay and its round button, all referring back to this item.
                    ViewClickDispatcher cl = new ViewClickDispatcher(2, this);
                    showHideButton.setOnClickListener(cl);
                    showHideButton.setVisibility(View.VISIBLE);
                    // the tag is the resolved id of the first image map element; it is not set
                    // for multiple intermediate steps, where the clicked position is used instead
                    if (!((WASubpodImpl) subpod).k()) {
                        // The button's tag always comes from element 0, whichever j reached here.
                        showHideButton.setTag(resolveText(((WAImageMapImpl) ((WASubpodImpl) subpod).j()).g()[0][0]));
                    }

                    // Corners are read as x1, y1, x2, y2 from indices 0 to 3.
                    int[] coords = ((WAImageMapImpl) ((WASubpodImpl) subpod).j()).f()[j];
                    int y1 = coords[1];
                    int y2 = coords[3];
                    int x1 = coords[0];
                    int x2 = coords[2];

                    // This overlay joins the frame only when the handle matches one of the two
                    // names below; otherwise it is built and dropped.
                    ImageView closeBackground = new ImageView(imageFrame.getContext());
                    if (((WASubpodImpl) subpod).k()) {
                        // A keyed tag and the plain tag are separate slots, so the position set
                        // here survives the setTag(details) below.
                        closeBackground.setTag(R.integer.image_map_element_clicked_position_in_multiple_intermediate_steps_key, j);
                    }

                    final String details = resolveText(((WAImageMapImpl) ((WASubpodImpl) subpod).j()).g()[j][0]);
                    // The handle is compared case-insensitively; a null handle or any other name
                    // adds no view.
                    final String imageMapElementHandle = ((WAImageMapImpl) ((WASubpodImpl) subpod).j()).g()[j][1];
                    closeBackground.setTag(details);
                    closeBackground.setOnClickListener(cl);

                    Drawable drawable = null;
                    FrameLayout.LayoutParams mLayoutParams = null;
                    if ((imageMapElementHandle != null) && (imageMapElementHandle.equalsIgnoreCase("StepByStepDetails"))) {
                        drawable = app.getDrawable(R.drawable.show_hide_intermediate_steps_rectangle);
                        // The rectangle spans the corners plus 3 pixels each way and sits at (x1,
                        // y1). For example, corners 10, 20, 110, 60 give a 103 by 43 rectangle
                        // with margins 10 and 20.
                        mLayoutParams = new FrameLayout.LayoutParams(x2 - x1 + 3, y2 - y1 + 3);
                        mLayoutParams.setMargins(x1, y1, 0, 0);
                    } else if ((imageMapElementHandle != null) && (imageMapElementHandle.equalsIgnoreCase("StepByStepDetailsCloseButton"))) {
                        drawable = app.getDrawable(R.drawable.step_by_step_solution_intermediate_steps_close_button);
                        // -2 is WRAP_CONTENT, so the button keeps its drawable's size.
                        mLayoutParams = new FrameLayout.LayoutParams(-2, -2);
                        // Right edge aligned to x2 and centred on y2. For example, a 40 by 40
                        // drawable with x2 = 110 and y2 = 60 is placed at (70, 40).
                        mLayoutParams.setMargins(x2 - drawable.getIntrinsicWidth(), y2 - (drawable.getIntrinsicHeight() / 2), 0, 0);
                    }
                    if (drawable != null) {
                        closeBackground.setImageDrawable(drawable);
                    }

                    if (mLayoutParams != null) {
                        // Views are appended after the frame's existing children, which is what
                        // the removal loops above rely on to clear them on the next bind.
                        imageFrame.addView(closeBackground, mLayoutParams);

                        if ((imageMapElementHandle != null) && (imageMapElementHandle.equalsIgnoreCase("StepByStepDetails"))) {
                            ImageView closeButton = new ImageView(imageFrame.getContext());
                            // Every round button gets id 100, so a frame with several rectangle
                            // elements holds several views with that id.
                            closeButton.setId(100);
                            closeButton.setBackgroundColor(imageFrame.getContext().getColor(R.color.app_backgroundColor));
                            Drawable close = null;

                            // The show icon is used when k() is false and l() is true, or when k()
                            // is true and this element is not index c(); otherwise the hide icon
                            // is used. For example, with k() true and c() = 1, element 1 gets hide
                            // and elements 0 and 2 get show.
                            if ((!((WASubpodImpl) subpod).k() && ((WASubpodImpl) subpod).l()) || (((WASubpodImpl) subpod).k() && ((WAImageMapImpl) ((WASubpodImpl) subpod).j()).c() != j)) {
                                close = app.getDrawable(R.drawable.step_by_step_solution_show_intermediate_single_step_background_selector);
                            } else {
                                close = app.getDrawable(R.drawable.step_by_step_solution_hide_intermediate_single_step_background_selector);
                            }
                            closeButton.setImageDrawable(close);
                            closeButton.setClickable(true);
                            // As with the overlay, the keyed position and the plain details tag
                            // sit in separate slots.
                            closeButton.setTag(R.integer.image_map_element_clicked_position_in_multiple_intermediate_steps_key, j);
                            closeButton.setTag(details);
                            closeButton.setOnClickListener(cl);
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
                            // Centred on the corner (x2, y2). For example, a 40 by 40 drawable at
                            // (110, 60) gets margins 90 and 40.
                            layoutParams.setMargins(x2 - (close.getIntrinsicWidth() / 2), y2 - (close.getIntrinsicHeight() / 2), 0, 0);
                            imageFrame.addView(closeButton, layoutParams);
                            // Each of the pair mirrors its press onto the other, so touching
                            // either highlights both; modes 0 and 1 act the same.
                            closeBackground.setOnTouchListener(new PressStateTouchListener(closeButton, 0));
                            closeButton.setOnTouchListener(new PressStateTouchListener(closeBackground, 1));
                        }
                    }
                }
            }
        } else {
            // any previous ones need to be removed for updates to show correctly
            for (int j = (int) imageFrame.getChildCount() - 1; j > 0; j--) {
                // Index 0 is kept and every later child goes, which removes any overlays an
                // earlier bind appended.
                imageFrame.removeViewAt(j);
            }
            // just hide the Show/Hide Intermediate Steps button
            showHideButton.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the subpod state matching the given text and returns its single value.
     * @param what the text to resolve
     * @return the value of the matching subpod state, or {@code what} itself if there is none
     */
    public String resolveText(String what) {
        // With a null f() or no matching state, the loop is skipped and the text comes back
        // unchanged.
        if (((WASubpodImpl) subpod).f() != null) {
            for (WASubpodState wasubpodState : ((WASubpodImpl) subpod).f()) {
                if (wasubpodState != null) {
                    WASubpodStateImpl substate = (WASubpodStateImpl) wasubpodState;
                    // A state matches only when e() equals what and f() holds exactly one non-null
                    // entry; states with zero or several entries are passed over. what must be
                    // non-null once a non-null state is reached.
                    if ((what.equals(substate.e())) && ((substate.f() != null) && (substate.f().length == 1) && (substate.f()[0] != null))) {
                        return substate.f()[0];
                    }
                }
            }
        }
        return what;
    }

    public void updateSubpod(WASubpod subpod) {
        // with multiple intermediate steps the clicked position is carried over to the new
        // subpod, otherwise the new subpod gets the opposite of the current state
        if (((WASubpodImpl) this.subpod).k()) {
            ((WAImageMapImpl) ((WASubpodImpl) subpod).j()).q(((WAImageMapImpl) ((WASubpodImpl) this.subpod).j()).c());
        }
        else {
            ((WASubpodImpl) subpod).p(!((WASubpodImpl) this.subpod).l());
        }
        // The copy above reads the old subpod through this.subpod, so it must run before this
        // line; the views change only on the next bind.
        this.subpod = subpod;
    }
}
