/*
 * Forwards a Chip's checked-state changes to the listener held in the chip's h0 field and does
 * nothing when that field is null; the field is read on each call, so a listener set later still
 * receives events.
 */
package ui.chip;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

public final class ChipCheckedListener
        implements CompoundButton.OnCheckedChangeListener {
    public final Chip chip;

    public ChipCheckedListener(Chip chip) {
        this.chip = chip;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        CompoundButton.OnCheckedChangeListener changeListener =
                chip.h0;

        if (changeListener != null) {
            changeListener.onCheckedChanged(button, isChecked);
        }
    }
}
