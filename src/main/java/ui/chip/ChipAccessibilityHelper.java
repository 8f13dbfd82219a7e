/*
 * Exposes a Chip to accessibility services as two virtual views through VirtualViewHelper: id 0
 * for the chip body and id 1 for the close icon. addVisibleIds always lists 0, and lists 1 only
 * when the chip-side conditions hold. populateNodeInfo gives id 1 a content description, bounds, a
 * click action and the Button class name, and gives every other id an empty description.
 * setVirtualViewChecked stores the flag on the chip for id 1, passes one of two state sets to the
 * chip drawable, and refreshes the chip's drawable state when that call returns true.
 */
package ui.chip;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import com.google.android.material.chip.Chip;
import com.fenvetra.android.alphapro.R;

import java.util.ArrayList;

import accessibility.VirtualViewHelper;
import nodeinfo.NodeAction;
import nodeinfo.NodeInfoWrapper;

public final class ChipAccessibilityHelper extends VirtualViewHelper {
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip, Chip hostView) {
        super(hostView);
        this.chip = chip;
    }

    @Override
    public final void addVisibleIds(ArrayList visibleIds) {
        visibleIds.add(0);
        Rect rect = Chip.v0;
        Chip chip = this.chip;
        if (chip.c()) {
            ChipDrawable drawable = chip.d0;
            if (drawable != null && drawable.P0 && chip.g0 != null) {
                visibleIds.add(1);
            }
        }
    }

    @Override
    public final void populateNodeInfo(int virtualViewId, NodeInfoWrapper node) {
        AccessibilityNodeInfo nodeInfo = node.info;
        CharSequence contentDescription = "";

        if (virtualViewId == 1) {
            Chip chip = this.chip;
            // The close icon's own description is preferred; otherwise the chip text, or an empty
            // string when there is no text, is inserted into a format string and the result is
            // trimmed.
            CharSequence closeIconDescription = chip.getCloseIconContentDescription();

            if (closeIconDescription != null) {
                nodeInfo.setContentDescription(closeIconDescription);
            } else {
                CharSequence text = chip.getText();
                CharSequence originalText;
                if (TextUtils.isEmpty(text)) {
                    originalText = contentDescription;
                } else {
                    originalText = text;
                }

                nodeInfo.setContentDescription(chip.getContext().getString(
                        R.string.mtrl_chip_close_icon_content_description,
                        originalText)
                        .trim());
            }

            nodeInfo.setBoundsInParent(Chip.a(chip));
            // Marked clickable and given the Button class name, so services announce the close
            // icon as a button.
            node.addAction(NodeAction.ACTION_CLICK);
            nodeInfo.setEnabled(chip.isEnabled());
            node.setClassName(Button.class.getName());
        } else {
            nodeInfo.setContentDescription(contentDescription);
            nodeInfo.setBoundsInParent(Chip.v0);
        }
    }

    @Override
    public final void setVirtualViewChecked(int virtualViewId, boolean checked) {
        Chip chip = this.chip;
        if (virtualViewId == 1) {
            chip.l0 = checked;
        }

        ChipDrawable drawable = chip.d0;
        boolean isChecked = chip.l0;

        // When drawable.Q0 is null the condition is false without calling W, so
        // refreshDrawableState runs only when Q0 is set and W returns true.
        if (drawable.Q0 != null
                ? drawable.W(isChecked
                        ? new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}
                        : ChipDrawable.K1)
                : false) {
            chip.refreshDrawableState();
        }
    }
}
