/*
 * Holds the dropdown, divider, hints toggle and progress bar of the step-by-step header row;
 * StepHeaderItem looks them up once in createViewHolder and fills them in on every bind.
 */
package app.listeners;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatTextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import eu.davidea.viewholders.FlexibleViewHolder;

public final class HeaderViewHolder extends FlexibleViewHolder {
    public Spinner spinner;
    public View divider;
    public AppCompatTextView hintsToggle;
    public ProgressBar progressBar;

    public HeaderViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view, adapter, stickyHeader);
    }
}
