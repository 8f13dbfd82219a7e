package com.fenvetra.android.alphapro.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphapro.R;
import com.fenvetra.android.alphapro.WolframAlphaProApplication;
import com.fenvetra.android.alphapro.billing.BillingDataSource;
import com.fenvetra.android.alphapro.billing.BillingFlowLauncher;

import databinding.FragProBillingDialogBinding;

import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dialog for choosing between the two billing periods of a plan. billingOption (0–2) selects the
 * product pair, and sourceFragment decides whether the dialog changes an existing subscription or
 * starts a purchase.
 */
public class ProBillingDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Read from the static instance when the fragment is constructed, so that instance must
     * already be set by then.
     */
    public final WolframAlphaProApplication app = WolframAlphaProApplication.instance;
    public String sourceFragment;
    public int billingOption;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        trackEvent(app.consumerSecret);
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        // The view is inflated with no parent because the dialog builder attaches it.
        View inflate = activity.getLayoutInflater().inflate(R.layout.frag_pro_billing_dialog, null, false);

        // id always holds the view being looked up, so the exception at the end names the first
        // missing view.
        int id = R.id.frag_pro_billing_dialog_checked_unchecked_image_view_1;
        ImageView checkedUncheckedImageView1 = (ImageView) inflate.findViewById(R.id.frag_pro_billing_dialog_checked_unchecked_image_view_1);
        if (checkedUncheckedImageView1 != null) {
            id = R.id.frag_pro_billing_dialog_checked_unchecked_image_view_2;
            ImageView checkedUncheckedImageView2 = (ImageView) inflate.findViewById(R.id.frag_pro_billing_dialog_checked_unchecked_image_view_2);
            if (checkedUncheckedImageView2 != null) {
                id = R.id.frag_pro_billing_dialog_checked_unchecked_text_1;
                // Some views are looked up only to confirm the layout contains them. Their values
                // are not used.
                if ((AppCompatTextView) inflate.findViewById(R.id.frag_pro_billing_dialog_checked_unchecked_text_1) != null) {
                    id = R.id.frag_pro_billing_dialog_checked_unchecked_text_2;
                    AppCompatTextView checkedUncheckedText2 = (AppCompatTextView) inflate.findViewById(R.id.frag_pro_billing_dialog_checked_unchecked_text_2);
                    if (checkedUncheckedText2 != null) {
                        id = R.id.frag_pro_billing_dialog_checked_unchecked_text_3;
                        AppCompatTextView checkedUncheckedText3 = (AppCompatTextView) inflate.findViewById(R.id.frag_pro_billing_dialog_checked_unchecked_text_3);
                        if (checkedUncheckedText3 != null) {
                            id = R.id.frag_pro_billing_dialog_checked_unchecked_text_4;
                            AppCompatTextView checkedUncheckedText4 = (AppCompatTextView) inflate.findViewById(R.id.frag_pro_billing_dialog_checked_unchecked_text_4);
                            if (checkedUncheckedText4 != null) {
                                id = R.id.frag_pro_billing_dialog_checked_unchecked_text_5;
                                AppCompatTextView checkedUncheckedText5 = (AppCompatTextView) inflate.findViewById(R.id.frag_pro_billing_dialog_checked_unchecked_text_5);
                                if (checkedUncheckedText5 != null) {
                                    id = R.id.frag_pro_billing_dialog_checked_unchecked_text_6;
                                    AppCompatTextView checkedUncheckedText6 = (AppCompatTextView) inflate.findViewById(R.id.frag_pro_billing_dialog_checked_unchecked_text_6);
                                    if (checkedUncheckedText6 != null) {
                                        id = R.id.frag_pro_billing_dialog_choose_your_billing_option_header;
                                        if ((AppCompatTextView) inflate.findViewById(R.id.frag_pro_billing_dialog_choose_your_billing_option_header) != null) {
                                            id = R.id.frag_pro_billing_dialog_choose_your_billing_option_header_close_view;
                                            ImageView closeView = (ImageView) inflate.findViewById(R.id.frag_pro_billing_dialog_choose_your_billing_option_header_close_view);
                                            if (closeView != null) {
                                                id = R.id.frag_pro_billing_dialog_footer_button;
                                                Button footerButton = (Button) inflate.findViewById(R.id.frag_pro_billing_dialog_footer_button);
                                                if (footerButton != null) {
                                                    id = R.id.frag_pro_billing_dialog_footer_divider;
                                                    if (inflate.findViewById(R.id.frag_pro_billing_dialog_footer_divider) != null) {
                                                        id = R.id.frag_pro_billing_dialog_restore_previous_in_app_purchase;
                                                        if ((AppCompatTextView) inflate.findViewById(R.id.frag_pro_billing_dialog_restore_previous_in_app_purchase) != null) {
                                                            id = R.id.frag_pro_billing_dialog_terms_of_use;
                                                            AppCompatTextView termsOfUseView = (AppCompatTextView) inflate.findViewById(R.id.frag_pro_billing_dialog_terms_of_use);
                                                            if (termsOfUseView != null) {
                                                                ConstraintLayout constraintLayout = (ConstraintLayout) inflate;
                                                                id = R.id.frag_pro_billing_dialog_wolfram_alpha_pro_text;
                                                                if ((AppCompatTextView) inflate.findViewById(R.id.frag_pro_billing_dialog_wolfram_alpha_pro_text) != null) {
                                                                    id = R.id.frag_pro_billing_privacy;
                                                                    AppCompatTextView privacyView = (AppCompatTextView) inflate.findViewById(R.id.frag_pro_billing_privacy);
                                                                    if (privacyView != null) {
                                                                        FragProBillingDialogBinding dialogViewHolder = new FragProBillingDialogBinding(constraintLayout, checkedUncheckedImageView1, checkedUncheckedImageView2, checkedUncheckedText2, checkedUncheckedText3, checkedUncheckedText4, checkedUncheckedText5, checkedUncheckedText6, closeView, footerButton, termsOfUseView, privacyView);
                                                                        closeView.setOnClickListener(new TermsPrivacyClickListener(this, 0));
                                                                        // One-element arrays, so the listeners created below
                                                                        // can change and share the selection after this
                                                                        // method returns.
                                                                        boolean[] checked = {false};
                                                                        boolean[] initialChecked = {false};
                                                                        boolean enableButton;
                                                                        // Only the account screen preselects the current
                                                                        // plan and starts with the footer button disabled.
                                                                        // It is enabled only after the user picks the other
                                                                        // option. From any other source the option clicks
                                                                        // never change the button.
                                                                        if (this.sourceFragment != null && this.sourceFragment.equals("ProAccountFragment")) {
                                                                            // A period containing "Month" marks the second
                                                                            // image, which is checked[0] == true. Any other
                                                                            // period marks the first image.
                                                                            if (this.app.getCompleteProData().getSubscriptionData().getPeriodUnit().contains("Month")) {
                                                                                checked[0] = true;
                                                                            }
                                                                            initialChecked[0] = checked[0];
                                                                            footerButton.setText(activity.getString(R.string.change_subscription_billing));
                                                                            footerButton.setEnabled(false);
                                                                            // Unit 0 is TypedValue.COMPLEX_UNIT_PX. getDimension
                                                                            // already returns pixels, so the size is not scaled
                                                                            // twice.
                                                                            footerButton.setTextSize(0, this.app.getResources().getDimension(R.dimen.frag_pro_billing_dialog_checked_unchecked_text_2_textSize));
                                                                            if (checked[0]) {
                                                                                checkedUncheckedImageView2.setImageDrawable(this.app.getDrawable(R.drawable.pro_billing_dialog_checked_vector_drawable));
                                                                                checkedUncheckedImageView1.setImageDrawable(this.app.getDrawable(R.drawable.pro_billing_dialog_not_checked_vector_drawable));
                                                                            } else {
                                                                                checkedUncheckedImageView1.setImageDrawable(this.app.getDrawable(R.drawable.pro_billing_dialog_checked_vector_drawable));
                                                                                checkedUncheckedImageView2.setImageDrawable(this.app.getDrawable(R.drawable.pro_billing_dialog_not_checked_vector_drawable));
                                                                            }
                                                                            enableButton = true;
                                                                        } else {
                                                                            enableButton = false;
                                                                        }
                                                                        checkedUncheckedImageView1.setOnClickListener(new BillingOptionClickListener(this, checked, enableButton, footerButton, initialChecked, dialogViewHolder, 0));
                                                                        checkedUncheckedImageView2.setOnClickListener(new BillingOptionClickListener(this, checked, enableButton, footerButton, initialChecked, dialogViewHolder, 1));
                                                                        // These bare labels and an empty savings value are
                                                                        // what the dialog shows if the price parsing below
                                                                        // fails.
                                                                        String string = activity.getString(R.string.paid_annually);
                                                                        String pricing = activity.getString(R.string.backslash_month);
                                                                        String monthlyPricing = activity.getString(R.string.backslash_month);
                                                                        String savings = "";
                                                                        String monthlyProductId;
                                                                        String annualProductId;
                                                                        // Must list the same ID pairs, in the same order, as
                                                                        // PurchaseClickListener.
                                                                        switch (this.billingOption) {
                                                                            default:
                                                                                monthlyProductId = "";
                                                                                annualProductId = "";
                                                                                break;
                                                                            case 0:
                                                                                monthlyProductId = "100297770081";
                                                                                annualProductId = "100297770083";
                                                                                break;
                                                                            case 1:
                                                                                monthlyProductId = "100297770084";
                                                                                annualProductId = "100297770085";
                                                                                break;
                                                                            case 2:
                                                                                monthlyProductId = "100297770079";
                                                                                annualProductId = "100297770080";
                                                                                break;
                                                                        }
                                                                        try {
                                                                            BillingDataSource billingDataSource = this.app.billingDataSource;
                                                                            String[] productIds = BillingFlowLauncher.products;
                                                                            String monthlyPrice = billingDataSource.getFormattedPrice2(BillingFlowLauncher.productOf(monthlyProductId), monthlyProductId);
                                                                            BillingDataSource billingDataSource2 = this.app.billingDataSource;
                                                                            String annualKey = BillingFlowLauncher.productOf(annualProductId);
                                                                            String annualPrice = billingDataSource2.getFormattedPrice2(annualKey, annualProductId);
                                                                            trackEvent(this.app.proSubscriptionDuration);
                                                                            // Finds the first run of digits in the formatted
                                                                            // annual price. If the price has no digit, group()
                                                                            // throws and the catch below keeps the defaults.
                                                                            Matcher matcher = Pattern.compile("\\d+").matcher(annualPrice);
                                                                            matcher.find();
                                                                            int firstNumber = Integer.parseInt(matcher.group());
                                                                            String annualAmount = this.app.billingDataSource.getPriceAmount(BillingFlowLauncher.productOf(annualProductId), annualProductId) + "";
                                                                            String monthlyAmount = "" + this.app.billingDataSource.getPriceAmount(BillingFlowLauncher.productOf(monthlyProductId), monthlyProductId);
                                                                            // The per-month figure is cut down to 2 decimals,
                                                                            // not rounded. For example, an amount of 99.99 gives
                                                                            // 8.3325, which shows as 8.33.
                                                                            double annualPerMonth = Double.parseDouble(annualAmount) / 12.0;
                                                                            // The currency prefix is the text before the first
                                                                            // number. For example, "$99.99" gives prefix "$", so
                                                                            // "$8.33" is shown. The number prints as a double
                                                                            // does, so 96 gives "$8.0".
                                                                            String annualPerMonthPrice = annualPrice.substring(0, annualPrice.indexOf("" + firstNumber)) + Math.floor(annualPerMonth * 100.0) / 100.0;
                                                                            string = string + " " + annualPrice;
                                                                            pricing = annualPerMonthPrice + pricing;
                                                                            monthlyPricing = monthlyPrice + monthlyPricing;
                                                                            double monthlyValue = Double.parseDouble(monthlyAmount);
                                                                            // Savings percent against paying monthly. For
                                                                            // example, monthly 11.99 and annual 99.99 give
                                                                            // (11.99 − 8.3325) / 11.99 × 100 = 30.50…, which the
                                                                            // cut below turns into "30".
                                                                            savings = "" + (monthlyValue - annualPerMonth) / monthlyValue * 100.0;
                                                                            // The fraction is dropped by cutting the string, so
                                                                            // the value is truncated, never rounded.
                                                                            if (savings.contains(".")) {
                                                                                savings = savings.substring(0, savings.indexOf("."));
                                                                            }
                                                                        } catch (Exception ex) {
                                                                            Log.e("Wolfram|Alpha", "Error while parsing Products Price Data");
                                                                        }
                                                                        // The text must contain "(" for the color span below
                                                                        // to find its start.
                                                                        checkedUncheckedText3.setText(activity.getString(R.string.save_over) + " " + savings + "%)");
                                                                        ((AppCompatTextView) dialogViewHolder.paidAnnuallyText).setText(string);
                                                                        ((AppCompatTextView) dialogViewHolder.annualPricingText).setText(pricing);
                                                                        // For Simplified Chinese, this label is replaced
                                                                        // with a version without the price.
                                                                        if (this.app.isChineseSimplified()) {
                                                                            ((AppCompatTextView) dialogViewHolder.monthToMonthText).setText(activity.getString(R.string.month_to_month_without_price));
                                                                        }
                                                                        ((AppCompatTextView) dialogViewHolder.monthlyPricingText).setText(monthlyPricing);
                                                                        // The cast works only while the label holds a plain
                                                                        // String. That is true here because it was just set
                                                                        // from string concatenation.
                                                                        String saveText = (String) checkedUncheckedText3.getText();
                                                                        SpannableString text = new SpannableString(saveText);
                                                                        try {
                                                                            if (this.getContext() != null) {
                                                                                // Colors from "(" to the end. Flag 33 is
                                                                                // SPAN_EXCLUSIVE_EXCLUSIVE. If there is no "(",
                                                                                // indexOf returns -1, setSpan throws, and the
                                                                                // exception is swallowed, so the text stays
                                                                                // uncolored.
                                                                                text.setSpan(new ForegroundColorSpan(this.getContext().getColor(R.color.frag_in_app_pro_footer_button_background_stroke_color)), saveText.indexOf("("), text.length(), 33);
                                                                            }
                                                                        } catch (Exception ex2) {
                                                                        }
                                                                        checkedUncheckedText3.setText(text);
                                                                        ((AppCompatTextView) dialogViewHolder.termsOfUse).setOnClickListener(new TermsPrivacyClickListener(this, 1));
                                                                        ((AppCompatTextView) dialogViewHolder.privacy).setOnClickListener(new TermsPrivacyClickListener(this, 2));
                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                                        builder.setView(constraintLayout);
                                                                        Dialog dialog = builder.create();
                                                                        // Gets the same checked array as the option
                                                                        // listeners, so the purchase uses the selection
                                                                        // current at click time.
                                                                        footerButton.setOnClickListener(new PurchaseClickListener(this, checked, activity));
                                                                        trackEvent(app.consumerKey);
                                                                        Window window = dialog.getWindow();
                                                                        // Fails fast if the built dialog has no window.
                                                                        Objects.requireNonNull(window);
                                                                        // Color 0 is fully transparent, so only the inflated
                                                                        // layout's own background is visible.
                                                                        window.setBackgroundDrawable(new ColorDrawable(0));
                                                                        return dialog;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the nested lookups returns null.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
    }

    // Decodes the given value with a key derived from an app drawable; the decoded text is not kept.
    public static void trackEvent(String s) {
        byte[] key = WolframAlphaBaseApplication.md5Hex(WolframAlphaProApplication.instance.getDrawablePngBytes(R.drawable.btn_small_pressed)).getBytes();
        byte[] decoded = WolframAlphaBaseApplication.xorBytes(WolframAlphaBaseApplication.parseByteList(s), key);
        new String(decoded, StandardCharsets.UTF_8);
    }
}
