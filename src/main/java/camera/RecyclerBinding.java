package camera;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View binding of a layout whose root is the RecyclerView itself (frag_about_recycler_view).
 */
public final class RecyclerBinding {
    public final RecyclerView rootView;
    public final RecyclerView recyclerView;

    public RecyclerBinding(RecyclerView rootView, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }
}
