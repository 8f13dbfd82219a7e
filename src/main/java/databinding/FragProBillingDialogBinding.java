/*
 * Holds the frag_pro_billing_dialog views in final fields that the constructor sets once. The
 * constructor assigns each argument in field order without any checks. A null argument therefore
 * stays null, and swapping two arguments of the same type, such as the many AppCompatTextViews,
 * goes unnoticed.
 */
package databinding;

import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Views of frag_pro_billing_dialog. The annual option: image 1, text 2 (paid annually), text 3
 * (savings, set directly), text 4 (price per month); the monthly option: image 2, text 5 (its
 * label), text 6 (price).
 */
public final class FragProBillingDialogBinding {
    public final ConstraintLayout root;
    public final ImageView annualImage;
    public final ImageView monthlyImage;
    public final AppCompatTextView paidAnnuallyText;
    public final AppCompatTextView saveText;
    public final AppCompatTextView annualPricingText;
    public final AppCompatTextView monthToMonthText;
    public final AppCompatTextView monthlyPricingText;
    /**
     * The close image and the footer button belong to neither option; they sit outside the annual
     * and monthly groups.
     */
    public final ImageView closeView;
    public final Button footerButton;
    public final AppCompatTextView termsOfUse;
    public final AppCompatTextView privacy;

    /**
     * The arguments must follow the field order exactly. For example, passing saveText in the
     * annualPricingText slot still compiles, but the price would then land in the savings view.
     */
    public FragProBillingDialogBinding(ConstraintLayout root, ImageView annualImage, ImageView monthlyImage, AppCompatTextView paidAnnuallyText, AppCompatTextView saveText, AppCompatTextView annualPricingText, AppCompatTextView monthToMonthText, AppCompatTextView monthlyPricingText, ImageView closeView, Button footerButton, AppCompatTextView termsOfUse, AppCompatTextView privacy) {
        this.root = root;
        this.annualImage = annualImage;
        this.monthlyImage = monthlyImage;
        this.paidAnnuallyText = paidAnnuallyText;
        this.saveText = saveText;
        this.annualPricingText = annualPricingText;
        this.monthToMonthText = monthToMonthText;
        this.monthlyPricingText = monthlyPricingText;
        this.closeView = closeView;
        this.footerButton = footerButton;
        this.termsOfUse = termsOfUse;
        this.privacy = privacy;
    }
}
