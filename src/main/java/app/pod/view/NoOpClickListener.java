package app.pod.view;

import android.view.View;

/**
 * A view click listener that does nothing.
 */
public final class NoOpClickListener
        implements View.OnClickListener {

    /**
     * Having this listener at all makes the view clickable, with no action.
     */
    @Override
    public final void onClick (View view) {
        // Intentionally empty
    }
}
