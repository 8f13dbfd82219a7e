/*
 * Holds public slots for a result row's text, content, flow layout, progress bar and image views;
 * the constructor assigns none of them, so each stays null until code outside this class sets it.
 */
package app.items;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvetra.android.alphalibrary.view.CustomFlowLayout;

public final class ResultViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {
    public AppCompatTextView textView;
    public View contentView;
    public CustomFlowLayout flowLayout;
    public ProgressBar progressBar;
    public ImageView imageView;

    public ResultViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter, boolean isStickyHeader) {
        super(view, adapter, isStickyHeader);
    }
}
