/*
 * Builds the sticky header row of the step-by-step list: an optional dropdown of pod-state
 * options, a hints toggle, a divider and a progress bar. Which parts show depends on which
 * constructor filled pods or pod, and on progressVisibility, all read at each bind. A changed
 * dropdown selection goes to SpinnerItemSelectedListener with this item and the index current at
 * bind time. A toggle click goes to a ViewClickDispatcher with mode 1. All instances are equal, so
 * the adapter treats any two as one header.
 */
package app.listeners;

import app.camera.AdapterHolder;
import eu.davidea.viewholders.FlexibleViewHolder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.fenvetra.alpha.WAPodState;
import com.fenvetra.alpha.impl.WAPodStateImpl;
import com.fenvetra.android.alphalibrary.DrawableTintUtils;
import com.fenvetra.android.alphapro.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;
import java.util.Objects;

public final class StepHeaderItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem<HeaderViewHolder> implements eu.davidea.flexibleadapter.items.IHeader<HeaderViewHolder> {
    /**
     * Read by SpinnerItemSelectedListener to reach the host fragment.
     */
    public final AdapterHolder callback;
    /**
     * Each constructor fills one of these and leaves the other null: pod drives the hints toggle
     * and pods the dropdown.
     */
    public WAPodStateImpl pod;
    public WAPodState[] pods;
    /**
     * Applied to the progress bar on every bind, so a change shows only after a rebind; GONE until
     * set.
     */
    public int progressVisibility = View.GONE;

    public StepHeaderItem(WAPodStateImpl pod, AdapterHolder value) {
        this.pod = pod;
        pods = null;
        callback = value;
    }

    public StepHeaderItem(WAPodState[] pods, AdapterHolder value) {
        this.pods = pods;
        pod = null;
        callback = value;
    }

    @Override
    public boolean equals(Object that) {
        // Every StepHeaderItem equals every other, with one shared hash code below.
        return that instanceof StepHeaderItem;
    }

    @Override
    public int hashCode() {
        return 1209021954;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.step_by_step_solution_header_view;
    }

    @Override
    public HeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        // true marks the holder as a sticky header.
        HeaderViewHolder viewHolder = new HeaderViewHolder(view, adapter, true);
        // id of the view currently looked up, reported if it is missing
        int id = R.id.step_by_step_solution_recycler_view_header_view_divider;
        // As in SectionItem, id is set to each view's id before its lookup, so the exception names
        // the first view not found.
        View divider = ViewBindings.findChildViewById(view, R.id.step_by_step_solution_recycler_view_header_view_divider);
        if (divider != null) {
            id = R.id.step_by_step_solution_recycler_view_header_view_dropdown;
            Spinner spinner = (Spinner) ViewBindings.findChildViewById(view, R.id.step_by_step_solution_recycler_view_header_view_dropdown);
            if (spinner != null) {
                id = R.id.step_by_step_solution_recycler_view_header_view_progressbar;
                ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view,
                        R.id.step_by_step_solution_recycler_view_header_view_progressbar);
                if (progressBar != null) {
                    id = R.id.step_by_step_solution_recycler_view_header_view_show_hide_hints;
                    AppCompatTextView hintsToggle = (AppCompatTextView) ViewBindings.findChildViewById(view,
                            R.id.step_by_step_solution_recycler_view_header_view_show_hide_hints);
                    if (hintsToggle != null) {
                        // The layout root must be a ConstraintLayout, or this cast throws
                        // ClassCastException.
                        ConstraintLayout rootLayout = (ConstraintLayout) view;
                        viewHolder.spinner = spinner;
                        viewHolder.divider = divider;
                        viewHolder.hintsToggle = hintsToggle;
                        viewHolder.progressBar = progressBar;
                        return viewHolder;
                    }
                }
            }
        }
        // Reached only when some lookup returned null.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, HeaderViewHolder holder, int position, List payloads) {
        HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
        
        // With pods set, each state offering more than one option reconfigures the same spinner,
        // so with several such states the last one's options, selection and tag remain.
        if (pods != null) {
            String[] spinnerOptions;
            for (WAPodState wapodState: pods) {
                WAPodStateImpl podStateImpl = (WAPodStateImpl)wapodState;
                spinnerOptions = podStateImpl.h();
                // if there is only one option, then don't set up a spinner
                if (spinnerOptions.length > 1) {
                    // add the spinner with the options to the header row
                    Spinner spinner = viewHolder.spinner;
                    spinner.setVisibility(View.VISIBLE);
                    // set divider view to match the hintsToggle view
                    View divider = viewHolder.divider;
                    divider.setVisibility(viewHolder.hintsToggle.getVisibility());
                    ArrayAdapter<String> spinnerAdapter =
                            new ArrayAdapter<>(spinner.getContext(), R.layout.step_by_step_solution_spinner_text, spinnerOptions);
                    spinnerAdapter.setDropDownViewResource(R.layout.step_by_step_solution_spinner_dropdown_text);
                    spinner.setAdapter(spinnerAdapter);
                    // A negative index leaves the adapter's default selection but is still handed
                    // to the listener, which ignores any selection equal to it.
                    int selectedPosition = podStateImpl.getCurrentIndex();
                    if (selectedPosition >= 0) {
                        spinner.setSelection(selectedPosition);
                    }
                    // SpinnerItemSelectedListener casts parent.getTag() to WAPodState, so this tag
                    // is what it sends with the request.
                    spinner.setTag(podStateImpl);
                    spinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this, selectedPosition));
                }
            }
        }
        else {
            viewHolder.spinner.setVisibility(View.GONE);
        }

        // Without pod, the toggle and divider are both hidden.
        if (pod == null) {
            viewHolder.hintsToggle.setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.GONE);
        }
        else {
            View divider = viewHolder.divider;
            AppCompatTextView hintsToggle = viewHolder.hintsToggle;
            // The spinner's visibility is settled by now, so with the toggle shown the divider
            // appears exactly when the dropdown does.
            divider.setVisibility(viewHolder.spinner.getVisibility());
            hintsToggle.setVisibility(View.VISIBLE);
            // The toggle shows the first entry of h(); an empty array throws
            // ArrayIndexOutOfBoundsException.
            hintsToggle.setText(pod.h()[0]);
            hintsToggle.setTag(pod);
            hintsToggle.setOnClickListener(new ViewClickDispatcher(1, this));
        }
        ProgressBar progressBar = viewHolder.progressBar;
        // The bar is tinted only when visible, with the app background colour; requireNonNull
        // throws if it has no indeterminate drawable.
        progressBar.setVisibility(progressVisibility);
        if (progressBar.getVisibility() == View.VISIBLE) {
            Drawable progressDrawable = progressBar.getIndeterminateDrawable();
            Objects.requireNonNull(progressDrawable);
            DrawableTintUtils.setTint(progressDrawable, progressBar.getContext().getColor(R.color.app_backgroundColor));
        }
    }

    @Override
    public void onViewAttached(FlexibleAdapter adapter, HeaderViewHolder holder, int position) {
        HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
    }

    @Override
    public void onViewDetached(FlexibleAdapter adapter, HeaderViewHolder holder, int position) {
        HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
    }

    /**
     * These flags are constants: the header is never hidden, expandable, swipeable, draggable or
     * enabled, and setExpanded stores nothing.
     */
    @Override
    public boolean isHidden() {
        return false;
    }

    public boolean isExpandable() {
        return false;
    }

    public void setExpanded(boolean expanded) {
    }

    @Override
    public int getSpanSize(int spanCount, int position) {
        // Returns 0 for every spanCount and position.
        return 0;
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void unbindViewHolder(FlexibleAdapter adapter, HeaderViewHolder holder, int position) {
        HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
    }
}
