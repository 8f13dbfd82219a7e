/*
 * Renders a card of word definitions, or of notes when there are no definitions, inside the panel
 * that InfoViewHolder exposes. bindViewHolder clears the panel and inflates one container layout.
 * It adds a word and a description TextView for each definition, or one text view for each note,
 * and then appends the container. When an array has more than one entry, a boundary view with a
 * top margin comes before each entry. Identity is by key.
 */
package app.items;

import eu.davidea.viewholders.FlexibleViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvetra.alpha.WADefinition;
import com.fenvetra.alpha.WANote;
import com.fenvetra.alpha.impl.WADefinitionImpl;
import com.fenvetra.alpha.impl.WANoteImpl;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphapro.R;

import java.util.List;

public final class InfoItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem<FlexibleViewHolder> {
    /**
     * May be null; a non-null array, even an empty one, takes the place of notes in
     * bindViewHolder.
     */
    public final WADefinition[] definitions;
    public final String key;
    public final WANote[] notes;

    public InfoItem(String key, WADefinition[] definitions, WANote[] notes) {
        String[] permissions = WolframAlphaBaseApplication.LOCATION_PERMISSIONS;
        this.key = key;
        this.definitions = definitions;
        this.notes = notes;
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.info_definitions_and_notes_item_view;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof InfoItem)) {
            return false;
        }
        InfoItem other = (InfoItem) o;
        return this.key.equals(other.key);
    }

    @Override
    public final FlexibleViewHolder createViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
        return new InfoViewHolder(view, adapter);
    }

    @Override
    public final int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public final void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adapter, FlexibleViewHolder iFlexible, int position,
                                     List list) {
        InfoViewHolder holder = (InfoViewHolder) iFlexible;
        View rootView = holder.rootView;
        LinearLayout layout = holder.definitionsPanel;
        // Cleared on every bind, because the holder's panel may still hold views from an earlier
        // item.
        layout.removeAllViews();
        // The context must be a WolframAlphaActivity, otherwise this cast throws.
        WolframAlphaActivity activity = (WolframAlphaActivity) rootView.getContext();
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (this.definitions != null) {
            LayoutInflater inflater2 = inflater;
            // Inflated with the panel as parent only for its layout params and not attached; it is
            // added after all entries are built.
            ViewGroup largeLayout = (LinearLayout) inflater
                    .inflate(R.layout.info_definitions_view, layout, false);
            WADefinition[] definitions = this.definitions;
            int length = definitions.length;
            View upperLowerBoundaryView;
            for (int i = 0; i < length; ++i) {
                InfoItem info = this;
                // Separators appear only for arrays with more than one entry, before every entry
                // including the first; e.g. 3 definitions give boundary, word and description
                // three times, while 1 definition gives just word and description.
                if (info.definitions.length > 1) {
                    upperLowerBoundaryView = inflater2.inflate
                            (R.layout.common_card_view_upper_lower_boundary, largeLayout, false);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                            upperLowerBoundaryView.getLayoutParams();
                    // getDimension returns pixels as a float, and the int cast truncates it toward
                    // zero.
                    params.topMargin =
                            (int) activity.getResources()
                                    .getDimension(R.dimen.global_list_item_paddingStartEndTopBottom);
                    largeLayout.addView(upperLowerBoundaryView, params);
                }

                TextView wordDefinition =
                        (TextView) inflater2.inflate(R.layout.word_definition, largeLayout, false);
                // Each entry is cast to WADefinitionImpl to read the word and description, so
                // every element must be that implementation.
                WADefinitionImpl definition = (WADefinitionImpl) definitions[i];
                wordDefinition.setText(definition.getWord());
                largeLayout.addView(wordDefinition);
                TextView descriptionDefinition = (TextView) inflater2
                        .inflate(R.layout.description_definition, largeLayout, false);
                descriptionDefinition.setText(definition.getDescription());
                largeLayout.addView(descriptionDefinition);
            }

            // An empty but non-null definitions array still adds an empty container and keeps the
            // notes from showing.
            layout.addView(largeLayout);

        } else {
            WANote[] noteList = this.notes;
            // When both arrays are null, the panel stays empty after the clear above.
            if (noteList != null) {
                ViewGroup linearLayout =
                        (LinearLayout) inflater.inflate(R.layout.info_notes_view, layout, false);
                int length = noteList.length;

                for (int i = 0; i < length; ++i) {
                    // Same separator rule as for definitions: a boundary view comes before each
                    // note only when there are two or more notes.
                    if (this.notes.length > 1) {
                        View upperLowerBoundaryView = inflater.inflate
                                (R.layout.common_card_view_upper_lower_boundary,
                                        linearLayout, false);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                                upperLowerBoundaryView.getLayoutParams();
                        params.topMargin = (int) activity.getResources().getDimension
                                (R.dimen.global_list_item_paddingStartEndTopBottom);
                        linearLayout.addView(upperLowerBoundaryView, params);
                    }

                    TextView textNotes =
                            (TextView) inflater
                                    .inflate(R.layout.text_note, linearLayout, false);
                    // Each note is cast to WANoteImpl to read its text, so every element must be
                    // that implementation.
                    textNotes.setText(((WANoteImpl) this.notes[i]).getText());
                    linearLayout.addView(textNotes);
                }

                layout.addView(linearLayout);
            }
        }
    }
}
