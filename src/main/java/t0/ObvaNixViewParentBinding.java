package t0;

import android.view.View;

/**
 * View binding of the step-by-step tool tip: its root and its "got it" button.
 */
public final class ObvaNixViewParentBinding {
    public final View root;
    public final View gotItButton;
    public final int kind;
    public final boolean flag;

    public ObvaNixViewParentBinding(View root, View gotItButton, int kind, boolean flag) {
        this.root = root;
        this.gotItButton = gotItButton;
        this.kind = kind;
        this.flag = flag;
    }
}
