/*
 * Handles clicks for an ExamplesSubcategoryItem, choosing by mode. Modes 0 and 1 open the example
 * named by the clicked view's tag, using the owner's theme name and opposite boolean flags. Any
 * other mode runs the text of that view's examples_query child as a query.
 */
package app.items;

import android.view.View;
import android.widget.TextView;

import com.fenvetra.android.alphapro.R;

public final class ExamplesClickListener implements View.OnClickListener {
    public final int mode;
    public final ExamplesSubcategoryItem owner;

    public ExamplesClickListener(ExamplesSubcategoryItem owner, int type) {
        this.mode = type;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0: {
                // The tag must be a String; any other type throws a ClassCastException.
                String str = (String)view.getTag();
                owner.activity.openExample(str, owner.themeName, false, true);
                break;
            }
            case 1: {
                String tag = (String)view.getTag();
                owner.activity.openExample(tag, owner.themeName, true, false);
                break;
            }
            default: {
                String query = ((TextView)view.findViewById(R.id.examples_query)).
                        getText().toString();
                owner.activity.runQuery(query);
                break;
            }
        }
    }
}
