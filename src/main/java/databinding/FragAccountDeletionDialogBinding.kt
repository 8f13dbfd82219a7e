package databinding

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

/** The views of frag_account_deletion_dialog. */
class FragAccountDeletionDialogBinding(
    val root: ConstraintLayout,
    val fragAccountDeletionDialogButton1: AppCompatTextView,
    val fragAccountDeletionDialogButton2: AppCompatTextView,
    val fragAccountDeletionDialogText1: AppCompatTextView,
)
