/*
 * Handles the two typeface callbacks of a0_2 for one of two target kinds chosen by type: a Chip
 * when type is 0, and a TypefaceRequestHolder for any other type. a, which receives a reason, does
 * nothing for a Chip and marks a holder dirty and notifies its listener. b, which receives the
 * typeface and a synchronous flag, re-sets a Chip's text and requests layout and redraw, and
 * handles a holder as a does, but only when the load was not synchronous.
 */
package ui.chip;

import android.graphics.Typeface;

import com.google.android.gms.internal.mlkit_vision_common.a0_2;
import com.google.android.material.chip.Chip;

import typeface.TypefaceListener;
import typeface.TypefaceRequestHolder;

public final class ChipFontCallback extends a0_2 {
    public final Object target;
    public final int type;

    public ChipFontCallback(int type, Object target) {
        super();
        this.type = type;
        this.target = target;
    }

    private final void ignore(int reason) {}

    @Override
    public final void a(int reason) {
        switch (this.type) {
            case 0:
                break;
            default:
                TypefaceRequestHolder typefaceRequestHolder = (TypefaceRequestHolder) target;
                typefaceRequestHolder.dirty = true;
                // get() may return null, so the listener is notified only while the reference
                // still holds one.
                TypefaceListener listener = (TypefaceListener) typefaceRequestHolder.listenerReference.get();
                if (listener != null) {
                    listener.onChanged();
                }
                break;
        }
    }

    @Override
    public final void b(Typeface typeface, boolean synchronous) {
        switch (this.type) {
            case 0:
                Chip chip = (Chip) target;
                ChipDrawable chipDrawable = chip.d0;
                // The text is set again, and layout and redraw are requested, so the chip measures
                // and draws its text again.
                chip.setText(chipDrawable.H1 ? chipDrawable.J0 : chip.getText());
                chip.requestLayout();
                chip.invalidate();
                break;
            default:
                // A synchronous load leaves the holder untouched; only an asynchronous one marks
                // it dirty and notifies the listener.
                if (!synchronous) {
                    TypefaceRequestHolder typefaceRequestHolder = (TypefaceRequestHolder) target;
                    typefaceRequestHolder.dirty = true;
                    TypefaceListener listener = (TypefaceListener) typefaceRequestHolder.listenerReference.get();
                    if (listener != null) {
                        listener.onChanged();
                    }
                }
                break;
        }
    }
}
