/*
 * Copies a touched view's pressed state onto target: target is pressed during ACTION_DOWN and
 * released by any other action.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener which mirrors whether the touched view is pressed down onto a target view.
 */
public final class PressStateTouchListener implements View.OnTouchListener {
    
    public final int pressMode;
    public final View target;

    public PressStateTouchListener(View imageView, int touchOperation) {
        pressMode = touchOperation;
        target = imageView;
    }

    @SuppressWarnings("SameReturnValue")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean pressed;
        // Every pressMode, 0 or not, runs the same case.
        switch (pressMode) {
            case 0:
            default:
                pressed = (motionEvent.getAction() == MotionEvent.ACTION_DOWN);
                target.setPressed(pressed);
                break;
        }
        // Returning false leaves the event to the touched view, so its own click handling still
        // runs.
        return false;
    }
}
