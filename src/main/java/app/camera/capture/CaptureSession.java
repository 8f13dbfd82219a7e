package app.camera.capture;

import android.view.View;

/**
 * View binding of the whole step-by-step screen (frag_step_by_step_solution): the root, the
 * bindings of its empty/error, progress, footer and tool-tip blocks, and its list.
 */
public final class CaptureSession {
    public final View root;
    public final Object emptyBinding;
    public final Object progressBinding;
    public final Object footerBinding;
    public final View recyclerView;
    public final Object toolTipBinding;
    public final int kind;

    public CaptureSession(View root, Object emptyBinding, Object progressBinding, Object footerBinding,
                          View recyclerView, Object toolTipBinding, int kind) {
        this.root = root;
        this.emptyBinding = emptyBinding;
        this.progressBinding = progressBinding;
        this.footerBinding = footerBinding;
        this.recyclerView = recyclerView;
        this.toolTipBinding = toolTipBinding;
        this.kind = kind;
    }
}
