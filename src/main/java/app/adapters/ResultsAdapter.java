/*
 * Turns one query result into the rows of a list: an optional header, warning, special,
 * did-you-mean, assumptions, formula and weather-banner rows, one card per pod, and trailing
 * recalculate, timed-out or no-results and footer rows. setResult fills a set of boolean flags
 * from the result through loadResultState, or clears them through resetState, and then sizes the
 * row cache with createContentArrays. getView asks buildRowView to classify a position, build any
 * fixed row and record which kind it is; rows of no fixed kind go to getPodOrSpecialView, which
 * picks a pod card or a control row. Built views are cached by position in row[], and ids[] keeps
 * each pod's hashCode so a pod card is rebuilt only when its pod changes. appendPods and
 * updateResults grow pods, row and ids when further pods arrive, and most methods that change this
 * state are synchronized on the adapter.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import databinding.FragWolframAlphaBinding;
import androidx.cardview.widget.CardView;

import app.assumptions.AssumptionText;
import com.fenvetra.alpha.WAAssumption;
import com.fenvetra.alpha.WABanner;
import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.WAPlainText;
import com.fenvetra.alpha.WAPod;
import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.alpha.WAReinterpretWarning;
import com.fenvetra.alpha.WARelatedExample;
import com.fenvetra.alpha.WASourceInfo;
import com.fenvetra.alpha.WASubpod;
import com.fenvetra.alpha.WAWarning;
import com.fenvetra.alpha.impl.WAAssumptionImpl;
import com.fenvetra.alpha.impl.WACallbackImpl;
import com.fenvetra.alpha.impl.WAFutureTopicImpl;
import com.fenvetra.alpha.impl.WAGeneralizationImpl;
import com.fenvetra.alpha.impl.WAImageImpl;
import com.fenvetra.alpha.impl.WAPlainTextImpl;
import com.fenvetra.alpha.impl.WAPodImpl;
import com.fenvetra.alpha.impl.WAQueryParametersImpl;
import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.alpha.impl.WAReinterpretWarningImpl;
import com.fenvetra.alpha.impl.WARelatedExampleImpl;
import com.fenvetra.alpha.impl.WASubpodImpl;
import com.fenvetra.alpha.impl.WAWarningImpl;
import com.fenvetra.alpha.visitor.Visitable;
import com.fenvetra.android.alphalibrary.DrawableTintUtils;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.QueryClickListener;
import com.fenvetra.android.alphalibrary.fragment.WolframAlphaFragment;
import com.fenvetra.android.alphalibrary.view.AssumptionsView;
import com.fenvetra.android.alphalibrary.view.CustomFlowLayout;
import com.fenvetra.android.alphalibrary.view.WeatherBannerSubpodView;
import com.fenvetra.android.alphapro.R;

import app.listeners.AdapterClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import app.pod.view.PodView;
import app.holders.PodEntry;

public class ResultsAdapter extends BaseAdapter {
    /**
     * Position of the last weather banner row built by buildRowView; loadResultState and
     * resetState set it back to 0, and being static it is shared by every adapter instance.
     */
    public static int bannerIndex;
    public final WolframAlphaBaseApplication context;
    public final LayoutInflater inflater;
    /**
     * One listener shared by the footer's info views, which are told apart by the Integer tag
     * stored under results_footer_type_key (1 source information, 2 feedback, 3 related links).
     */
    public final AdapterClickListener infoClickListener;
    public final WolframAlphaFragment fragment;
    /**
     * Set from refresh by loadResultState and set by appendPods when a generalization row exists;
     * together with generalization it enables the generalization row in buildRowView and the extra
     * shift in toPodIndex.
     */
    public boolean recalcInProgress;
    public WAQueryResult queryResult;
    public boolean refresh;
    /**
     * These nine flags describe only the position last classified by buildRowView, which rewrites
     * all of them on each call; getView reads them through isPlainRow right after, so the two
     * calls must stay in that order and under the same lock.
     */
    public boolean firstRow;
    public boolean warningRow;
    public boolean specialRow;
    public boolean didYouMeanRow;
    public boolean assumptionsRow;
    public boolean footerRow;
    public boolean formulaRow;
    public boolean weatherRow;
    public boolean generalizationRow;
    public WAPod[] pods;
    /**
     * Number of list rows, not pods, and the value getCount reports; createContentArrays sums it
     * from the flags, and mergePods lowers it by one for each pod that replaces an existing one.
     */
    public int podCount;
    /**
     * hashCode of the pod whose card was last built for each pod index; a 0 entry, as after a
     * fresh array, makes createPodView build the card.
     */
    public int[] ids;
    /**
     * Row views cached by list position; a null entry is built on demand by getView, so replacing
     * this array with a fresh one forces those rows to be rebuilt.
     */
    public View[] row;
    public boolean warnings;
    public boolean didyoumean;
    public boolean relatedexamples;
    public boolean relatedqueries;
    public boolean generalization;
    public boolean generalizationVisible;
    public boolean footerSeparator;
    public WABanner[] banners;
    public boolean assumptions;
    /**
     * Read from w() of the result, then moved by getControlView to the position where it places
     * the generalization recalculate row; 0 means no such row for toPodIndex and appendPods.
     */
    public int generalizationRowIndex;
    public boolean diagramAssumption;
    public boolean splatModeType;
    public boolean specialType;
    public boolean tips;
    /**
     * Position whose view applyMergedPods replaces with a timed-out or no-results card;
     * getControlView sets it to the recalculate row's position.
     */
    public int noResultsRow;
    public int recalculateRowIndex;
    public boolean podsChanged;
    public boolean sourceInfo;
    /**
     * hashCode of the banner last bound, so buildRowView rebuilds the banner row only when the
     * first banner changes.
     */
    public int bannerHash;
    public boolean headerRow;
    public boolean banner;

    public ResultsAdapter(WolframAlphaFragment fragment) {
        // The application instance is read from its shared static field, so it must be created
        // before this adapter.
        this.context = WolframAlphaBaseApplication.sharedInstance;
        this.infoClickListener = new AdapterClickListener(1, this);
        this.recalcInProgress = false;
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(fragment.getActivity());
        synchronized (this) {
            // With a null result resetState clears every flag; when the application's arraysLoaded
            // is false the row cache then holds just the header slot, otherwise it is empty.
            this.setResult(null, false);
        }
    }

    /**
     * Inflates the shared card container, sets padding, background and boundary lines from the
     * layout id, then adds the layout as the card's content; returns null when context is null.
     */
    public static ViewGroup createCardView(Context context, int layoutId) {
        ViewGroup group = null;
        if (context != null) {
            WolframAlphaBaseApplication application = WolframAlphaBaseApplication.sharedInstance;
            LayoutInflater inflater = LayoutInflater.from(context);
            group = (ViewGroup) inflater.inflate(R.layout.common_card_view, null);
            CardView cardView = (CardView) group.findViewById(R.id.common_card_view);
            View upperBoundary = group.findViewById(R.id.common_card_view_upper_boundary);
            View lowerBoundary = group.findViewById(R.id.common_card_view_lower_boundary);
            LinearLayout.LayoutParams upperParams = (LinearLayout.LayoutParams) upperBoundary.getLayoutParams();
            LinearLayout.LayoutParams lowerParams = (LinearLayout.LayoutParams) lowerBoundary.getLayoutParams();
            // Pod and weather banner cards get pod top padding and pod boundary colours; related
            // queries get only top padding and a visible upper boundary; the listed notice layouts
            // get zero padding and both boundaries shown, then colours per group. Any other id,
            // such as recalculate_view or results_footer_text, keeps the container defaults here.
            if (layoutId != R.layout.pod && layoutId != R.layout.weatherbanner) {
                if (layoutId == R.layout.related_queries_view) {
                    cardView.setContentPadding(0, (int) context.getResources().getDimension(R.dimen.pod_paddingTop), 0, 0);
                    upperBoundary.setVisibility(View.VISIBLE);
                    upperParams.topMargin = (int) context.getResources().getDimension(R.dimen.global_list_item_paddingStartEndTopBottom);
                } else if (layoutId == R.layout.assumptions_view || layoutId == R.layout.warning_reinterpret_view
                        || layoutId == R.layout.warnings_view || layoutId == R.layout.futuretopic_view
                        || layoutId == R.layout.formula_view || layoutId == R.layout.splat_view
                        || layoutId == R.layout.didyoumean_view || layoutId == R.layout.timedout_view
                        || layoutId == R.layout.timed_out_noresults || layoutId == R.layout.generalization_view) {
                    cardView.setContentPadding(0, 0, 0, 0);
                    upperBoundary.setVisibility(View.VISIBLE);
                    lowerBoundary.setVisibility(View.VISIBLE);
                    if (layoutId == R.layout.assumptions_view) {
                        cardView.setCardBackgroundColor(context.getColor(R.color.assumptions_view_backgroundColor));
                        upperBoundary.setBackgroundColor(context.getColor(R.color.assumptions_view_boundaryColor));
                        lowerBoundary.setBackgroundColor(context.getColor(R.color.assumptions_view_boundaryColor));
                    } else if (layoutId != R.layout.warning_reinterpret_view && layoutId != R.layout.warnings_view) {
                        if (layoutId == R.layout.futuretopic_view) {
                            // The future topic card gets twice the list item margin below it;
                            // warnings and reinterpret cards get it once.
                            lowerParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.global_list_item_paddingStartEndTopBottom) * 2;
                            cardView.setCardBackgroundColor(context.getColor(R.color.futuretopic_backgroundColor));
                            upperBoundary.setBackgroundColor(context.getColor(R.color.futuretopic_view_boundaryColor));
                            lowerBoundary.setBackgroundColor(context.getColor(R.color.futuretopic_view_boundaryColor));
                        } else if (layoutId == R.layout.didyoumean_view) {
                            cardView.setCardBackgroundColor(context.getColor(R.color.app_backgroundColor));
                        } else if (layoutId == R.layout.formula_view) {
                            cardView.setBackground(application.getDrawable(R.drawable.formula_view_background_selector));
                        } else if (layoutId != R.layout.timedout_view && layoutId != R.layout.timed_out_noresults) {
                            // Generalization cards end up with their own padding and margins,
                            // while timedout_view and timed_out_noresults share the timed-out
                            // colours and a top margin; any other notice id keeps only the zero
                            // padding set above.
                            if (layoutId == R.layout.generalization_view) {
                                cardView.setContentPadding(0, (int) context.getResources().getDimension(R.dimen.generalization_card_view_paddingTopBottom), 0, (int) context.getResources().getDimension(R.dimen.generalization_card_view_paddingTopBottom));
                                upperParams.topMargin = (int) context.getResources().getDimension(R.dimen.generalization_card_view_layout_marginTop);
                                lowerParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.generalization_card_view_layout_marginBottom);
                                cardView.setCardBackgroundColor(context.getColor(R.color.generalization_card_view_backgroundColor));
                                upperBoundary.setBackgroundColor(context.getColor(R.color.timedout_view_boundaryColor));
                                lowerBoundary.setBackgroundColor(context.getColor(R.color.timedout_view_boundaryColor));
                            }
                        } else {
                            cardView.setCardBackgroundColor(context.getColor(R.color.timed_out_view_backgroundColor));
                            upperBoundary.setBackgroundColor(context.getColor(R.color.timedout_view_boundaryColor));
                            lowerBoundary.setBackgroundColor(context.getColor(R.color.timedout_view_boundaryColor));
                            upperParams.topMargin = (int) context.getResources().getDimension(R.dimen.global_list_item_paddingStartEndTopBottom);
                        }
                    } else {
                        lowerParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.global_list_item_paddingStartEndTopBottom);
                        cardView.setCardBackgroundColor(context.getColor(R.color.warning_reinterpret_view_backgroundColor));
                        upperBoundary.setBackgroundColor(context.getColor(R.color.warning_reinterpret_view_boundaryColor));
                        lowerBoundary.setBackgroundColor(context.getColor(R.color.warning_reinterpret_view_boundaryColor));
                    }
                }
            } else {
                cardView.setContentPadding(0, (int) context.getResources().getDimension(R.dimen.pod_paddingTop), 0, 0);
                upperBoundary.setBackgroundColor(context.getColor(R.color.pod_card_view_boundary_color));
                lowerBoundary.setBackgroundColor(context.getColor(R.color.pod_card_view_boundary_color));
            }

            // Content is inflated with the card as parent only to get its layout params, which the
            // footer branch resizes; it is attached at the end. If inflation or styling throws,
            // the card is returned with no content.
            try {
                View content = inflater.inflate(layoutId, cardView, false);
                if (layoutId == R.layout.recalculate_view) {
                    // The recalculate spinner's indeterminate drawable is tinted with the
                    // computing colour.
                    DrawableTintUtils.setTint(((ProgressBar) content.findViewById(R.id.recalculate_progress_spinner_view)).getIndeterminateDrawable(), context.getColor(R.color.progressbar_computing_color));
                } else if (layoutId == R.layout.results_footer_text) {
                    cardView.setContentPadding(0, (int) context.getResources().getDimension(R.dimen.results_footer_text_card_view_paddingTop), 0, (int) context.getResources().getDimension(R.dimen.results_footer_text_card_view_paddingBottom));
                    upperBoundary.setBackgroundColor(context.getColor(R.color.results_footer_text_boundaryColor));
                    lowerBoundary.setBackgroundColor(context.getColor(R.color.results_footer_text_boundaryColor));
                    // Footer text content is forced to a fixed height; createFooter widens its
                    // related links row back to wrap_content when that row is shown.
                    content.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.results_footer_text_button_layoutHeight);
                    lowerBoundary.setVisibility(View.VISIBLE);
                }

                cardView.addView(content);
            } catch (Exception ignored) {
            }
        }

        return group;
    }

    /**
     * Appends pods to the current ones; callers must pass a non-null array of WAPodImpl objects,
     * because concatPods stores them into a WAPodImpl array.
     */
    public final synchronized void appendPods(WAPod[] newPods) {
        WAPod[] allPods = this.concatPods(newPods);
        this.generalizationVisible = false;
        // One row per new pod is added to the current row count.
        int count = this.podCount + newPods.length;
        int length = allPods.length;
        int rowIndex = this.generalizationRowIndex;
        if (rowIndex > 0) {
            View generalizationView = this.row[rowIndex];
            // concatPods returns an empty array when no new pods arrive, so with a generalization
            // row in place that row becomes a timed-out card, generalization is cleared, and pods,
            // ids and the row count stay as they were.
            if (length == 0) {
                ViewGroup timedOutView = this.createTimedOutView();
                this.row[this.generalizationRowIndex] = timedOutView;
                this.generalization = false;
                return;
            }
            this.recalcInProgress = true;
        }

        int[] newIds = new int[length];
        int[] oldIds = this.ids;
        // Because new pods go after the old ones, old hashes keep their indexes; when the new
        // array is shorter nothing is copied, every entry is 0 and each pod card is rebuilt.
        if (length >= oldIds.length) {
            System.arraycopy(oldIds, 0, newIds, 0, oldIds.length);
        }

        View[] newRows = new View[count];
        // Without a generalization row the last row, such as the footer, is moved to the new last
        // slot; with one, nothing is kept from the tail.
        int trailing = this.generalization ? 0 : 1;
        // Rows before generalizationRowIndex are kept and all others start null. For example, 6
        // rows, 2 new pods, no generalization and index 0: the new array has 8 rows, only slot 7
        // is filled (old slot 5), and slots 0 to 6 are rebuilt on display.
        System.arraycopy(this.row, 0, newRows, 0, this.generalizationRowIndex);
        View[] oldRows = this.row;
        System.arraycopy(oldRows, oldRows.length - trailing, newRows, count - trailing, trailing);

        this.podCount = count;
        this.pods = allPods;
        this.row = newRows;
        this.ids = newIds;
    }

    /**
     * A null result is treated as one with no new pods, so only the trailing rows are reworked.
     */
    public final synchronized void updateResults(WAQueryResult result, boolean recalculated) {
        WAPod[] newPods = new WAPod[0];
        if (result != null) {
            newPods = ((WAQueryResultImpl) result).C();
        }

        // mergePods runs before the count is taken, so podCount has already lost one for each
        // replaced pod. For example, 10 rows and 3 new pods of which one replaces an old pod give
        // 9 plus 3, that is 12 rows.
        WAPod[] mergedPods = this.mergePods(newPods);
        int count = this.podCount + newPods.length;
        int length = mergedPods.length;
        int rowIndex = this.recalculateRowIndex;
        // The merge is applied only when a recalculate row has been placed at a position above 0,
        // or when the application's arraysLoaded is true and the index is still 0.
        if (rowIndex > 0 || this.context.arraysLoaded && rowIndex == 0) {
            this.applyMergedPods(mergedPods, result, length, count, recalculated);
        }
    }

    /**
     * Rebuilds the trailing rows after a merge and, when any pods exist, moves the kept rows into
     * arrays sized for the merged pods; it relies on the caller holding the adapter lock.
     */
    public final void applyMergedPods(WAPod[] mergedPods, WAQueryResult result, int podTotal, int rowCount, boolean recalculated) {
        // Setting the separator first lets a recalculated result keep a separator row; it is
        // cleared again below when I() holds no non-empty string.
        if (recalculated) {
            this.footerSeparator = true;
        }

        WolframAlphaBaseApplication application = this.context;
        // In special results the recalculate row is replaced by the special view chosen for that
        // position.
        if (this.specialType) {
            View[] rows = this.row;
            int rowIndex = this.recalculateRowIndex;
            rows[rowIndex] = this.createSpecialView(rowIndex);
        } else {
            // Clearing relatedqueries stops getControlView from offering the recalculate row again
            // and stops it being counted among the trailing rows.
            this.relatedqueries = false;
            boolean hasRecalculateData = false;
            if (result != null) {
                // Any non-empty string in I() sets hasRecalculateData; the loop stops at the first
                // one.
                String[] values = ((WAQueryResultImpl) result).I();
                for (String value : values) {
                    if (value.length() > 0) {
                        hasRecalculateData = true;
                        break;
                    }
                }
            }

            if (!hasRecalculateData && this.footerSeparator) {
                this.footerSeparator = false;
            }

            LayoutInflater inflater = this.inflater;
            if (hasRecalculateData) {
                // isHistoryEnabled becomes true only when this merge was not a recalculation;
                // getControlView later reads it to choose between the timed-out and no-results
                // cards.
                application.isHistoryEnabled = !recalculated;
                ((WAQueryResultImpl) this.queryResult).T();
                this.footerSeparator = ((WAQueryResultImpl) this.queryResult).l() && !application.isSyncEnabled;
                // When this is not a refresh and the merge came from a recalculation, the plain
                // no-results card is used; otherwise the timed-out card, which reruns the query on
                // click.
                ViewGroup group = !this.refresh && !application.isHistoryEnabled
                        ? createCardView(inflater.getContext(), R.layout.timed_out_noresults)
                        : this.createTimedOutView();
                this.row[this.noResultsRow] = group;
            } else if (!this.footerSeparator) {
                View line = inflater.inflate(R.layout.black_1_px_horizontal_line, null);
                line.setVisibility(View.GONE);
                if (this.podsChanged) {
                    rowCount--;
                }

                this.row[this.recalculateRowIndex] = line;
            }
        }

        // With no pods the arrays are left alone and only podCount changes below.
        if (podTotal != 0) {
            int[] newIds = new int[podTotal];
            int[] oldIds = this.ids;
            // Merging never removes pods, so the new array is at least as long as the old one.
            // Hashes are copied by index, so after an insertion in the middle a pod may meet
            // another pod's hash, which only makes createPodView rebuild its card.
            System.arraycopy(oldIds, 0, newIds, 0, oldIds.length);
            boolean rowAdded;
            // The first time the row count changes, one extra row is added, plus one more if
            // related queries are still shown, and podsChanged is set so this happens only once.
            if (!this.podsChanged && rowCount != this.podCount) {
                if (this.relatedqueries) {
                    rowCount++;
                }

                this.podsChanged = true;
                rowAdded = true;
            } else {
                rowAdded = false;
            }

            View[] newRows = new View[rowCount];
            int podRows;
            // Counts the leading rows whose mapped index is still below the old pod count, that is
            // the rows before the pods plus the old pod rows. For example, with a header and
            // warnings and 4 pods, positions 0 to 5 map to -2 to 3, so 6 rows are kept.
            for (podRows = 0; this.toPodIndex(podRows) < this.pods.length; podRows++) {
            }

            System.arraycopy(this.row, 0, newRows, 0, podRows);
            // Number of tail rows moved to the end: the related queries row, the separator row,
            // and an existing extra row when none was just added. For example, no related queries,
            // separator on and podsChanged already set gives 2.
            int trailing = (this.relatedqueries ? 1 : 0) + (this.footerSeparator ? 1 : 0) + (!this.podsChanged || rowAdded ? 0 : 1);
            View[] oldRows = this.row;
            System.arraycopy(oldRows, oldRows.length - trailing, newRows, rowCount - trailing, trailing);
            if (rowAdded) {
                // The added row is left null so getView builds it at its new position.
                newRows[rowCount - 1] = null;
            }

            this.pods = mergedPods;
            this.row = newRows;
            this.ids = newIds;
        }

        this.podCount = rowCount;
        // The result is published to the application even when no pods changed.
        application.setCurrentResult(this.queryResult);
    }

    /**
     * Sizes the row cache from the flags set by loadResultState or resetState, then gives a fresh
     * all-null row array.
     */
    public final void createContentArrays(int podTotal) {
        if (this.specialType) {
            // In special results the constant 1 is the special row itself and pods get no rows;
            // the assumptions row is not counted in splat mode.
            this.podCount = ((this.headerRow ? 1 : 0) + 1 + (this.banner ? 1 : 0) + (this.warnings ? 1 : 0) + (this.didyoumean ? 1 : 0) + (this.assumptions && !this.splatModeType ? 1 : 0) + (this.relatedexamples ? 1 : 0) + (this.podsChanged ? 1 : 0) + (this.relatedqueries ? 1 : 0) + (!this.generalization && !this.generalizationVisible ? 0 : 1) + (this.footerSeparator ? 1 : 0));
        } else {
            // Otherwise each pod has a row. For example, a header, warnings, 5 pods, podsChanged
            // and a separator give 1 + 1 + 5 + 1 + 1 = 9 rows.
            this.podCount = ((this.headerRow ? 1 : 0) + (this.banner ? 1 : 0) + (this.warnings ? 1 : 0) + (this.assumptions ? 1 : 0) + (this.diagramAssumption ? 1 : 0) + podTotal + (this.podsChanged ? 1 : 0) + (this.relatedqueries ? 1 : 0) + (!this.generalization && !this.generalizationVisible ? 0 : 1) + (this.footerSeparator ? 1 : 0));
        }

        this.row = new View[this.podCount];
    }

    public final ViewGroup createFooter() {
        LayoutInflater inflater = this.inflater;
        // The footer is built fresh on each call; the row caches store it so it is not rebuilt
        // while the row stays cached.
        ViewGroup group = (ViewGroup) inflater.inflate(R.layout.results_footer, null);
        AdapterClickListener listener = this.infoClickListener;
        // The source card is inserted at child index 1 and hidden when H() is empty.
        if (this.sourceInfo) {
            View footerText = createCardView(inflater.getContext(), R.layout.results_footer_text);
            group.addView(footerText, 1);
            WAQueryResult result = this.queryResult;
            if (result != null) {
                WASourceInfo[] sourceInfos = ((WAQueryResultImpl) result).H();
                TextView sourceInfoView = (TextView) footerText.findViewById(R.id.results_footer_text_source_information_text_view);
                if (sourceInfos.length == 0) {
                    footerText.setVisibility(View.GONE);
                } else {
                    String[] permissions = WolframAlphaBaseApplication.LOCATION_PERMISSIONS;
                    sourceInfoView.setTag(R.integer.results_footer_type_key, Integer.valueOf(1));
                    sourceInfoView.setOnClickListener(listener);
                }
                // the related links, where the result has any, open their screen from the same card, whose content then
                // takes the height of both rows
                if (((WAQueryResultImpl) result).G().length > 0) {
                    TextView relatedLinksView = (TextView) footerText.findViewById(R.id.results_footer_text_related_links_text_view);
                    ((View) relatedLinksView.getParent()).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    footerText.setVisibility(View.VISIBLE);
                    sourceInfoView.setVisibility(sourceInfos.length == 0 ? View.GONE : View.VISIBLE);
                    relatedLinksView.setVisibility(View.VISIBLE);
                    relatedLinksView.setTag(R.integer.results_footer_type_key, Integer.valueOf(3));
                    relatedLinksView.setOnClickListener(listener);
                }
            }
        }

        TextView poweredBy = (TextView) group.findViewById(R.id.powered_by_wolfram_language_text);
        // Style 1 is bold; the span runs from character 11 to the end, and a string shorter than
        // 11 characters makes setSpan throw, which is ignored so the text shows unstyled.
        StyleSpan span = new StyleSpan(1);
        SpannableString text = new SpannableString(poweredBy.getText());

        try {
            text.setSpan(span, 11, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception ignored) {
        }

        poweredBy.setText(text);
        // ResultsClickListener codes used here are 1 for the powered-by text, 3 for share and 2
        // for favorites; 0 is used by the formula row.
        poweredBy.setOnClickListener(new ResultsClickListener(this, 1));
        TextView copyright = (TextView) group.findViewById(R.id.copyright_text);
        // Calendar field 1 is YEAR, so the text ends with the current year and a fixed company
        // name.
        copyright.setText(WolframAlphaBaseApplication.sharedInstance.getLocalizedString(copyright.getContext(), R.string.copyright_text).concat(" " + Calendar.getInstance().get(1)) + " Example Software Inc.");
        TextView share = (TextView) group.findViewById(R.id.results_footer_share_this_result);
        WolframAlphaFragment fragment = this.fragment;
        // The share entry is shown only when the fragment reports it can share.
        if (fragment.canShare()) {
            share.setVisibility(View.VISIBLE);
        } else {
            share.setVisibility(View.GONE);
        }

        share.setOnClickListener(new ResultsClickListener(this, 3));
        TextView favorites = (TextView) group.findViewById(R.id.results_footer_add_to_favorites);
        favorites.setVisibility(View.VISIBLE);
        // An entry already in favorites gets the added label and favourited icon; otherwise the
        // layout's own text and icon stay.
        if (fragment.queryInput.isQueryInFavorites()) {
            Context groupContext = group.getContext();
            WolframAlphaBaseApplication application = this.context;
            favorites.setText(application.getLocalizedString(groupContext, R.string.added_to_favorites));
            favorites.setCompoundDrawablesWithIntrinsicBounds(application.getDrawable(R.drawable.footer_favorited_icon_background_selector), null, null, null);
        }

        favorites.setOnClickListener(new ResultsClickListener(this, 2));
        TextView feedback = (TextView) group.findViewById(R.id.give_feedback_about_this_query);
        // Feedback goes through the shared info listener with type 2, unlike the other footer
        // actions.
        feedback.setTag(R.integer.results_footer_type_key, Integer.valueOf(2));
        feedback.setOnClickListener(listener);
        return group;
    }

    public final View createSpecialView(int position) {
        // Translates the row position into the kind of special view to build.
        if (this.splatModeType) {
            // In splat mode positions 1, 2 and 3 become kinds 3 (assumptions), 6 (language message
            // or splat card) and 7 (footer); any other position becomes 0 and yields null.
            switch (position) {
                case 1:
                    position = 3;
                    break;
                case 2:
                    position = 6;
                    break;
                case 3:
                    position = 7;
                    break;
                default:
                    position = 0;
            }
        } else {
            // The warnings row sits before the special rows, so its slot is removed first; each
            // later step pushes the position past a row kind that is absent. For example, with
            // only did-you-mean shown and no tips, position 3 skips kinds 3, 4 and 5 and becomes
            // 6.
            if (this.warnings) {
                --position;
            }

            if (position >= 1 && this.tips) {
                ++position;
            }

            if (position >= 2 && !this.didyoumean) {
                ++position;
            }

            if (position >= 3 && !this.assumptions) {
                ++position;
            }

            if (position >= 4 && !this.tips) {
                ++position;
            }

            if (position >= 5 && !this.relatedexamples) {
                ++position;
            }
        }

        LayoutInflater inflater = this.inflater;
        WolframAlphaBaseApplication application = this.context;
        WolframAlphaFragment fragment = this.fragment;
        switch (position) {
            case 1:
            case 6: {
                // When B() has more than one entry, its first two entries fill the language
                // message view instead of the splat card.
                if (((WAQueryResultImpl) this.queryResult).B().length > 1) {
                    View languageView = inflater.inflate(R.layout.languagemsg_view, null);
                    TextView english = (TextView) languageView.findViewById(R.id.languagemsg_english);
                    TextView foreign = (TextView) languageView.findViewById(R.id.languagemsg_foreign);
                    english.setText(((WAQueryResultImpl) this.queryResult).B()[0]);
                    foreign.setText(((WAQueryResultImpl) this.queryResult).B()[1]);
                    return languageView;
                }

                // In splat mode, with no language message, this row shows nothing and gets a
                // hidden one-pixel line.
                if (this.splatModeType) {
                    View line = inflater.inflate(R.layout.black_1_px_horizontal_line, null);
                    line.setVisibility(View.GONE);
                    return line;
                }

                View splatView = createCardView(inflater.getContext(), R.layout.splat_view);
                LinearLayout secondLevel = (LinearLayout) splatView.findViewById(R.id.splat_view_second_level_linearLayout);
                secondLevel.setOnClickListener(new QueryClickListener(fragment, 2));
                LinearLayout tipsList = (LinearLayout) splatView.findViewById(R.id.tips_list);
                // One tip view is added per string in J(); an empty array leaves the tips list
                // empty.
                String[] tipTexts = ((WAQueryResultImpl) this.queryResult).J();
                for (String tip : tipTexts) {
                    View tipView = inflater.inflate(R.layout.splat_custom_tip_view, null);
                    ((TextView) tipView.findViewById(R.id.splat_tip_text)).setText(tip);
                    tipsList.addView(tipView);
                }

                return splatView;
            }
            case 2: {
                View didYouMeanView = createCardView(inflater.getContext(), R.layout.didyoumean_view);
                TextView didYouMeanText = (TextView) didYouMeanView.findViewById(R.id.didyoumean_text);
                // The first q() entry is both the shown text and the tag that QueryClickListener
                // code 3 reads on click.
                didYouMeanText.setText(((WAQueryResultImpl) this.queryResult).q()[0]);
                didYouMeanText.setTag(((WAQueryResultImpl) this.queryResult).q()[0]);
                didYouMeanText.setOnClickListener(new QueryClickListener(fragment, 3));
                return didYouMeanView;
            }
            case 3:
                return AssumptionsView.createView(fragment.getActivity(), ((WAQueryResultImpl) this.queryResult).getAssumptions());
            case 4:
                // Kind 4 gives a future topic card only when u() is not null; otherwise it breaks
                // out and null is returned.
                if (((WAQueryResultImpl) this.queryResult).u() != null) {
                    View futureTopicView = createCardView(application, R.layout.futuretopic_view);
                    ((TextView) futureTopicView.findViewById(R.id.futuretopic_topic)).setText(((WAFutureTopicImpl) ((WAQueryResultImpl) this.queryResult).u()).c());
                    ((TextView) futureTopicView.findViewById(R.id.futuretopic_msg)).setText(((WAFutureTopicImpl) ((WAQueryResultImpl) this.queryResult).u()).b());
                    return futureTopicView;
                }
                break;
            case 5: {
                View examplesView = inflater.inflate(R.layout.relatedexamples_view, null);
                WARelatedExample[] examples = ((WAQueryResultImpl) this.queryResult).F();
                for (WARelatedExample relatedExample : examples) {
                    WARelatedExampleImpl example = (WARelatedExampleImpl) relatedExample;
                    // Examples whose b() is null are skipped; b() is also the image's tag and f()
                    // the link's tag, so each click listener reads its value from the tapped view.
                    if (example.b() != null) {
                        View exampleView = inflater.inflate(R.layout.relatedexample_view, null);
                        TextView title = (TextView) exampleView.findViewById(R.id.relatedexample_title);
                        TextView link = (TextView) exampleView.findViewById(R.id.relatedexample_link);
                        TextView description = (TextView) exampleView.findViewById(R.id.relatedexample_desc);
                        title.setText(example.b() + ":");
                        link.setText(example.f());
                        link.setTag(example.f());
                        link.setOnClickListener(new QueryClickListener(fragment, 4));
                        description.setText(example.e());
                        ImageView imageView = (ImageView) exampleView.findViewById(R.id.relatedexample_image);
                        imageView.setTag(example.b());
                        imageView.setOnClickListener(new QueryClickListener(fragment, 5));
                        WAImage image = example.c();
                        WACallbackImpl callback = application.waCallback;
                        WAImageImpl imageImpl = (WAImageImpl) image;
                        // The image is prepared with the application's callback before f() is
                        // read; when no file or no decodable bitmap comes back, the image view
                        // keeps its layout default.
                        imageImpl.b(callback);
                        File file = imageImpl.f();
                        if (file != null) {
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }

                        ((LinearLayout) examplesView).addView(exampleView);
                    }
                }

                return examplesView;
            }
            case 7: {
                View footer = this.createFooter();
                CardView bindingCard = null;
                FragWolframAlphaBinding binding = fragment.binding;
                if (binding != null) {
                    bindingCard = (CardView) binding.Y;
                }

                View[] rows = this.row;
                // Rows 1 and 2 are the top row and the example page row; the example page is
                // stretched only when both are already built and the activity is the main activity
                // type.
                View topView = rows[1];
                View exampleView = rows[2];
                if (this.splatModeType && topView != null && exampleView != null && fragment.getActivity() != null) {
                    Object host = fragment.getActivity();
                    if (host instanceof WolframAlphaActivity) {
                        WolframAlphaActivity activity = (WolframAlphaActivity) host;
                        // Both measure specs are UNSPECIFIED, so the footer reports its natural
                        // height before it is laid out.
                        footer.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
                        int identifier = application.getResources().getIdentifier("status_bar_height", "dimen", "android");
                        // The system status bar height is looked up by resource name and taken as
                        // 0 when the platform has no such resource.
                        int statusBarHeight = identifier > 0 ? application.getResources().getDimensionPixelSize(identifier) : 0;
                        if (fragment.getActivity() != null) {
                            // Stretches the example page so that the footer ends at the bottom of the window.
                            int height = WolframAlphaBaseApplication.getUsableScreenHeight(activity) - statusBarHeight - activity.toolbar.getBottom()
                                    - (bindingCard != null ? bindingCard.getHeight() : 0) - topView.getBottom()
                                    - footer.getMeasuredHeight();
                            if (WolframAlphaBaseApplication.getLanguageCode(exampleView.getContext(), application.languageIndex).equals("en")) {
                                TextView exampleText = (TextView) exampleView.findViewById(R.id.splat_example_page_view_textview);
                                // The word query in the layout text is replaced by the input of
                                // the result's D() parameters.
                                String text = ((String) exampleText.getText()).replace("query", ((WAQueryParametersImpl) ((WAQueryResultImpl) this.queryResult).D()).getInput());
                                StyleSpan boldItalic = new StyleSpan(3);
                                StyleSpan bold = new StyleSpan(1);
                                SpannableString styled = new SpannableString(text);
                                try {
                                    // Style 3 is bold italic from six characters after about up to
                                    // the question mark, style 1 is bold over the 14 characters
                                    // starting at blue, and the text after the question mark,
                                    // except the last character, gets the smaller size; if a
                                    // marker is missing, indexOf gives -1, setSpan throws and the
                                    // remaining spans are skipped.
                                    styled.setSpan(boldItalic, text.indexOf("about") + 6, text.indexOf("?"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    styled.setSpan(bold, text.indexOf("blue"), text.indexOf("blue") + 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    styled.setSpan(new AbsoluteSizeSpan((int) application.getResources().getDimension(R.dimen.splat_example_page_view_textview_lowerline_textSize)), text.indexOf("?") + 1, styled.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } catch (Exception ignored) {
                                }

                                exampleText.setText(styled);
                            }

                            // Width -1 is MATCH_PARENT; the height is the value computed above,
                            // and language codes other than en keep the text unstyled but still
                            // get this height.
                            exampleView.setLayoutParams(new AbsListView.LayoutParams(-1, height));
                        }
                    }
                }

                return footer;
            }
            default:
                break;
        }

        return null;
    }

    /**
     * Caches a built pod card and its pod's hash, then hides the card when the pod's v() is true
     * or the pod only asks for interactivity.
     */
    public final void attachPodGroup(ViewGroup group, int position, int podIndex, WAPod pod, int hash) {
        WAPodImpl podImpl = (WAPodImpl) pod;
        WASubpod[] subpods = podImpl.t();
        boolean requiresInteractivity = false;
        // A plain text other than the marker sets the flag false and ends that subpod's scan,
        // while a later subpod can set it again, so the flag ends true only when every plain text
        // of the last subpod holding any plain text is exactly the marker.
        for (WASubpod subpod : subpods) {
            if (subpod != null) {
                for (Visitable visitable : ((WASubpodImpl) subpod).e()) {
                    if (visitable instanceof WAPlainText) {
                        if (!((WAPlainTextImpl) visitable).c().equals("(requires interactivity)")) {
                            requiresInteractivity = false;
                            break;
                        }

                        requiresInteractivity = true;
                    }
                }
            }
        }

        View[] rows = this.row;
        // Both stores are bounds-checked, so a position or pod index beyond the arrays only skips
        // the caching.
        if (rows != null && position < rows.length) {
            rows[position] = group;
        }

        int[] hashes = this.ids;
        if (hashes != null && podIndex < hashes.length) {
            hashes[podIndex] = hash;
        }

        if (!podImpl.v() && !requiresInteractivity) {
            return;
        }

        podImpl.g();
        // Hidden pods keep a one-pixel, full-width row so the list keeps its positions.
        group.setLayoutParams(new AbsListView.LayoutParams(-1, 1));
        group.setVisibility(View.GONE);
    }

    @Override
    public final int getCount() {
        return this.podCount;
    }

    @Override
    public final synchronized Object getItem(int position) {
        int podIndex = this.toPodIndex(position);
        if (podIndex >= 0) {
            WAPod[] pods = this.pods;
            if (podIndex < pods.length) {
                return pods[podIndex];
            }
        }

        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        // -1 is the adapter view's ignore type, so the list does not recycle these rows; reuse
        // comes only from the row cache.
        return -1;
    }

    @Override
    public synchronized View getView(int position, View convertView, ViewGroup parent) {
        View view = this.buildRowView(position);
        if (this.isPlainRow()) {
            view = this.getPodOrSpecialView(view, position);
        }

        // When nothing is built, an empty View is returned so the list always gets a view.
        return view == null ? new View(this.fragment.getActivity()) : view;
    }

    public final ViewGroup createTimedOutView() {
        ViewGroup group = createCardView(this.inflater.getContext(), R.layout.timedout_view);
        // QueryClickListener code 6 makes the timed-out card clickable to act on the query again.
        group.setOnClickListener(new QueryClickListener(this.fragment, 6));
        return group;
    }

    @Override
    public final boolean hasStableIds() {
        // Stable ids hold only while row positions do not move, since getItemId returns the
        // position.
        return true;
    }

    /**
     * Returns an empty array, not the current pods, when no new pods arrive; appendPods relies on
     * that length 0.
     */
    public final synchronized WAPod[] concatPods(WAPod[] newPods) {
        WAPod[] current = this.pods;
        WAPodImpl[] combined = new WAPodImpl[0];
        if (newPods.length > 0) {
            combined = new WAPodImpl[current.length + newPods.length];
            System.arraycopy(current, 0, combined, 0, current.length);
            System.arraycopy(newPods, 0, combined, current.length, newPods.length);
        }

        return combined;
    }

    /**
     * Inserts new pods into the current list ordered by r(); a pod with the same r() and equal j()
     * as the entry found replaces it instead of being added.
     */
    public final synchronized WAPod[] mergePods(WAPod[] newPods) {
        WAPod[] current = this.pods;
        ArrayList list = new ArrayList();
        for (WAPod pod : current) {
            list.add((WAPodImpl) pod);
        }

        if (newPods.length > 0) {
            for (WAPod pod : newPods) {
                int index = 0;
                while (true) {
                    if (index < list.size()) {
                        WAPodImpl impl = (WAPodImpl) pod;
                        // The index advances while the entry's r() is greater than the new pod's,
                        // or while a later entry's r() is still not greater. It stops at the last
                        // entry whose r() is not above the new pod's and whose successor is above
                        // it. For example, with r() values 100, 200 and 300, a new 250 stops at
                        // 200 and is inserted at index 2. A new pod whose r() is below every entry
                        // runs past the end and is inserted at the front.
                        if (((WAPodImpl) list.get(index)).r() > impl.r()
                                || (index >= list.size() - 1 || ((WAPodImpl) list.get(index + 1)).r() <= impl.r())
                                && index != list.size() - 1) {
                            index++;
                            continue;
                        }

                        if (((WAPodImpl) list.get(index)).r() == impl.r() && ((WAPodImpl) list.get(index)).j().equals(impl.j())) {
                            list.set(index, impl);
                            // A replaced pod adds no row, so the row count is lowered here to
                            // offset the caller adding one per new pod.
                            this.podCount--;
                        } else {
                            list.add(index + 1, impl);
                        }
                    } else {
                        // Reached both for an empty list and for a pod whose r() is below every
                        // entry.
                        list.add(0, (WAPodImpl) pod);
                    }
                    break;
                }
            }
        }

        WAPodImpl[] merged = new WAPodImpl[list.size()];
        for (int index = 0; index < list.size(); index++) {
            merged[index] = (WAPodImpl) list.get(index);
        }

        return merged;
    }

    // Maps a list position to an index into the pod array by skipping the rows shown before the pods.
    public final int toPodIndex(int position) {
        // During a generalization recalculation its row sits among the pod rows, so later
        // positions move back one. For example, with a header, warnings, the row at 5 and position
        // 7, the result is 7 - 1 - 1 - 1 = 4.
        if (this.generalization && this.recalcInProgress) {
            int rowIndex = this.generalizationRowIndex;
            if (rowIndex != 0 && position > rowIndex) {
                position--;
            }
        }

        if (this.headerRow) {
            position--;
        }

        if (this.warnings) {
            position--;
        }

        if (this.assumptions) {
            position--;
        }

        if (this.diagramAssumption) {
            position--;
        }

        // A negative result means a row before the pods, and a result of at least the pod count
        // means a trailing row.
        return this.banner ? position - 1 : position;
    }

    /**
     * Classifies a position into one fixed row kind, records it in the row flags for isPlainRow,
     * and builds and caches that row if needed; for rows of no fixed kind it returns the cached
     * view, which may be null.
     */
    public final View buildRowView(int position) {
        View[] rows = this.row;
        View view;
        if (rows.length != 0 && position < rows.length) {
            view = rows[position];
        } else {
            view = null;
        }

        // While the application's arraysLoaded is false, position 0 is the header; a hidden empty
        // view is cached there unless setResult carried one over.
        boolean first = !this.context.arraysLoaded && position == 0;
        this.firstRow = first;
        boolean hasWarnings = this.warnings;
        boolean header = this.headerRow;
        boolean warning = hasWarnings && (position == 0 || position == 1 && header);
        this.warningRow = warning;
        boolean special = this.specialType;
        // Each kind's position follows from the kinds before it that are shown. For example, with
        // a header and warnings the special row is at 2 and did-you-mean at 3.
        boolean specialRow = special && (position == 0 || position == 1 && (header || hasWarnings) || position == 2 && header && hasWarnings);
        this.specialRow = specialRow;
        boolean hasDidYouMean = this.didyoumean;
        boolean didYouMeanRow = hasDidYouMean && (position == 1 || position == 2 && (header || hasWarnings) || position == 3 && header && hasWarnings);
        this.didYouMeanRow = didYouMeanRow;
        boolean hasAssumptions = this.assumptions;
        boolean assumptionsRow;
        // In splat mode assumptions come from createSpecialView instead, so this row is never
        // flagged there.
        if (hasAssumptions && !this.splatModeType) {
            if (position != 0 && (position != 1 || !header && !hasWarnings && !special)) {
                if (position == 2 && (header && hasWarnings || hasWarnings && special || header && special || hasDidYouMean)) {
                    assumptionsRow = true;
                } else if (position != 3) {
                    assumptionsRow = false;
                } else {
                    assumptionsRow = header && hasWarnings && special || header && hasDidYouMean;
                }
            } else {
                assumptionsRow = true;
            }
        } else {
            assumptionsRow = false;
        }

        this.assumptionsRow = assumptionsRow;
        // The footer row is not built here; the flag only keeps this position out of the pod and
        // control path.
        this.footerRow = this.splatModeType && hasAssumptions && position == 2;
        boolean hasDiagram = this.diagramAssumption;
        boolean formulaRow;
        if (hasDiagram) {
            if (position != 0 && (position != 1 || !header && !hasWarnings && !hasAssumptions)) {
                if (position == 2 && (header && hasWarnings || hasWarnings && hasAssumptions || header && hasAssumptions)) {
                    formulaRow = true;
                } else {
                    formulaRow = position == 3 && header && hasWarnings && hasAssumptions;
                }
            } else {
                formulaRow = true;
            }
        } else {
            formulaRow = false;
        }

        this.formulaRow = formulaRow;
        boolean weatherRow;
        if (this.banner) {
            // The banner follows the header, warnings, assumptions and formula rows. For example,
            // with a header and assumptions but no warnings or formula row, the banner is at
            // position 2.
            if (position != 0 && (position != 1 || !header && !hasWarnings && !hasAssumptions && !hasDiagram)) {
                if (position == 2 && (header && hasWarnings || header && hasAssumptions || header && hasDiagram
                        || hasWarnings && hasAssumptions || hasWarnings && hasDiagram || hasAssumptions && hasDiagram)) {
                    weatherRow = true;
                } else if (position == 3 && (header && hasWarnings && hasAssumptions || header && hasWarnings && hasDiagram
                        || header && hasAssumptions && hasDiagram || hasWarnings && hasAssumptions && hasDiagram)) {
                    weatherRow = true;
                } else {
                    weatherRow = position == 4 && header && hasDiagram && hasWarnings && hasAssumptions;
                }
            } else {
                weatherRow = true;
            }
        } else {
            weatherRow = false;
        }

        this.weatherRow = weatherRow;
        // The generalization row exists only while a recalculation is in progress and only at its
        // recorded position.
        boolean generalizationRow = this.generalization && this.recalcInProgress && position == this.generalizationRowIndex;
        this.generalizationRow = generalizationRow;
        WolframAlphaFragment fragment = this.fragment;
        if (first) {
            if (view == null) {
                View emptyView = new View(fragment.getActivity());
                emptyView.setVisibility(View.GONE);
                View[] currentRows = this.row;
                currentRows[position] = emptyView;
                currentRows[position] = emptyView;
                return emptyView;
            }

            return view;
        }

        LayoutInflater inflater = this.inflater;
        if (warning) {
            if (view == null) {
                WAWarning[] resultWarnings = ((WAQueryResultImpl) this.queryResult).K();
                WAWarning firstWarning;
                View warningView;
                // A first warning of reinterpret type gets the reinterpret card with its text,
                // closest match f() and one button per alternative in e(); otherwise every
                // warning's text is joined with blank lines.
                if (resultWarnings.length > 0 && (firstWarning = resultWarnings[0]) instanceof WAReinterpretWarning) {
                    WAReinterpretWarning reinterpretWarning = (WAReinterpretWarning) firstWarning;
                    warningView = createCardView(inflater.getContext(), R.layout.warning_reinterpret_view);
                    ((TextView) warningView.findViewById(R.id.reinterpret_text)).setText(((WAWarningImpl) reinterpretWarning).getText());
                    TextView closest = (TextView) warningView.findViewById(R.id.reinterpret_closest);
                    WAReinterpretWarningImpl reinterpretImpl = (WAReinterpretWarningImpl) reinterpretWarning;
                    closest.setText(reinterpretImpl.f());
                    String[] alternatives = reinterpretImpl.e();
                    if (alternatives.length > 0) {
                        CustomFlowLayout alternativesLayout = (CustomFlowLayout) warningView.findViewById(R.id.reinterpret_alternatives);
                        TextView label = new TextView(fragment.getActivity());
                        label.setText(R.string.more_interpretations_label);
                        label.setTextAppearance(R.style.AssumptionsWarningsAndOthersTextStyle);
                        // Gravity 16 is CENTER_VERTICAL, aligning the label with the buttons.
                        label.setGravity(16);
                        alternativesLayout.addView(label);
                        for (String alternative : alternatives) {
                            Button button = (Button) inflater.inflate(R.layout.reinterpret_button, null);
                            button.setText(alternative);
                            // Each alternative button runs a new query through QueryClickListener
                            // code 1.
                            button.setOnClickListener(new QueryClickListener(fragment, 1));
                            alternativesLayout.addView(button);
                        }
                    } else {
                        warningView.findViewById(R.id.reinterpret_separator).setVisibility(View.GONE);
                        warningView.findViewById(R.id.reinterpret_alternatives).setVisibility(View.GONE);
                    }
                } else {
                    warningView = createCardView(inflater.getContext(), R.layout.warnings_view);
                    TextView warningText = (TextView) warningView.findViewById(R.id.warning_text);
                    StringBuilder builder = new StringBuilder();
                    for (int index = 0; index < resultWarnings.length; index++) {
                        builder.append(((WAWarningImpl) resultWarnings[index]).getText());
                        if (index < resultWarnings.length - 1) {
                            builder.append("\n\n");
                        }
                    }

                    warningText.setText(builder.toString());
                }

                this.row[position] = warningView;
                return warningView;
            }

            return view;
        }

        // Special and did-you-mean rows skip these branches and are built by createSpecialView at
        // the end.
        if (!specialRow && !didYouMeanRow) {
            if (assumptionsRow) {
                if (view == null) {
                    View assumptionsView = AssumptionsView.createView(fragment.getActivity(), ((WAQueryResultImpl) this.queryResult).getAssumptions());
                    // With a formula row following, the assumptions card's bottom padding is
                    // halved.
                    if (this.diagramAssumption) {
                        assumptionsView.setPadding(assumptionsView.getPaddingStart(), assumptionsView.getPaddingTop(), assumptionsView.getPaddingEnd(), assumptionsView.getPaddingBottom() / 2);
                    }

                    this.row[position] = assumptionsView;
                    return assumptionsView;
                }

                return view;
            }

            if (formulaRow) {
                if (view == null) {
                    View formulaView = createCardView(inflater.getContext(), R.layout.formula_view);
                    formulaView.findViewById(R.id.formula_text).setOnClickListener(new ResultsClickListener(this, 0));
                    this.row[position] = formulaView;
                    return formulaView;
                }

                return view;
            }

            if (weatherRow) {
                WABanner[] resultBanners = this.banners;
                // The banner row is built from the first banner only; with no banners or a null
                // first banner the cached view, possibly null, is returned.
                if (resultBanners.length > 0) {
                    WABanner firstBanner = resultBanners[0];
                    if (firstBanner != null) {
                        int hashCode = firstBanner.hashCode();
                        // The card is rebuilt when missing or when the first banner's hash differs
                        // from the one last bound.
                        if (view == null || this.bannerHash != hashCode) {
                            View bannerView = createCardView(inflater.getContext(), R.layout.weatherbanner);
                            ((WeatherBannerSubpodView) bannerView.findViewById(R.id.banner_view)).bindBanner((com.fenvetra.alpha.impl.WABannerImpl) firstBanner);
                            this.bannerHash = hashCode;
                            bannerIndex = position;
                            this.row[position] = bannerView;
                            return bannerView;
                        }
                    }
                }
            } else if (generalizationRow && view == null) {
                View generalizationView = createCardView(inflater.getContext(), R.layout.generalization_view);
                ((TextView) generalizationView.findViewById(R.id.generalization_text_view)).setText(((WAGeneralizationImpl) ((WAQueryResultImpl) this.queryResult).v()).b() + " " + ((WAGeneralizationImpl) ((WAQueryResultImpl) this.queryResult).v()).c());
                this.row[position] = generalizationView;
                return generalizationView;
            }

            return view;
        }

        // With tips present a special row is rebuilt on every call; otherwise a cached one is
        // reused.
        if (view != null && !this.tips) {
            return view;
        }

        return rows[position] = this.createSpecialView(position);
    }

    /**
     * Reads the flags from queryResult, which must not be null, and returns the number of pods.
     */
    public final int loadResultState() {
        WolframAlphaBaseApplication application = this.context;
        this.headerRow = application != null && !application.arraysLoaded;
        boolean special = !((WAQueryResultImpl) this.queryResult).O() && !((WAQueryResultImpl) this.queryResult).N();
        this.specialType = special;
        // Tips need a special result whose p() is non-empty and does not start with an empty
        // string.
        this.tips = special && ((WAQueryResultImpl) this.queryResult).p().length > 0 && !((WAQueryResultImpl) this.queryResult).p()[0].equals("");
        // Splat mode needs a special result with non-null t().
        this.splatModeType = this.specialType && ((WAQueryResultImpl) this.queryResult).t() != null;
        this.pods = ((WAQueryResultImpl) this.queryResult).C();
        // The banners field is assigned inside this test; the banner row is shown only with a
        // non-empty k() and isRatingPrompted false.
        this.banner = (this.banners = ((WAQueryResultImpl) this.queryResult).k()) != null && ((WAQueryResultImpl) this.queryResult).k().length > 0 && application != null && !application.isRatingPrompted;
        bannerIndex = 0;
        this.diagramAssumption = false;
        this.assumptions = false;
        WAAssumption[] resultAssumptions = ((WAQueryResultImpl) this.queryResult).getAssumptions();
        for (WAAssumption assumption : resultAssumptions) {
            WAAssumptionImpl assumptionImpl = (WAAssumptionImpl) assumption;
            String type = assumptionImpl.getType();
            WolframAlphaBaseApplication alphaState = WolframAlphaBaseApplication.sharedInstance;
            // An assumption whose type fails AssumptionText.f(a(type)) and is not Diagram counts
            // as an ordinary assumption; any other sets the diagram flag, which drives the formula
            // row.
            if (!AssumptionText.f(AssumptionText.a(type)) && !assumptionImpl.getType().equals("Diagram")) {
                this.assumptions = true;
            } else {
                this.diagramAssumption = true;
            }
        }

        // Application settings then switch off the formula and assumptions rows.
        this.diagramAssumption = this.diagramAssumption && application != null && !application.isBillingConnected;
        this.assumptions = this.assumptions && application != null && !application.isDebugLogging;
        WAWarning[] resultWarnings = ((WAQueryResultImpl) this.queryResult).K();
        for (int index = 0; index < resultWarnings.length && !((WAWarningImpl) resultWarnings[index]).getType().equals("reinterpret"); index++) {
        }

        // The warning row needs at least one warning and isCrashReportingEnabled false.
        this.warnings = ((WAQueryResultImpl) this.queryResult).K().length > 0 && application != null && !application.isCrashReportingEnabled;
        int podTotal = this.pods.length;
        boolean specialResult = this.specialType;
        // An array length is never negative, so podsChanged always ends true here and
        // createContentArrays counts its extra row.
        this.podsChanged = specialResult || podTotal >= 0;
        // A fresh all-zero hash array makes every pod card build on first display.
        this.ids = new int[podTotal];
        this.bannerHash = 0;
        this.didyoumean = specialResult && ((WAQueryResultImpl) this.queryResult).q().length > 0;
        this.relatedexamples = this.specialType && ((WAQueryResultImpl) this.queryResult).F().length > 0;
        int languageMessageCount = ((WAQueryResultImpl) this.queryResult).B().length;
        // The related queries row needs recalcEnabled, a non-empty E() and a result that is not a
        // refresh.
        this.relatedqueries = application != null && application.recalcEnabled && ((WAQueryResultImpl) this.queryResult).E().length() > 0 && !this.refresh;
        this.recalculateRowIndex = 0;
        // A generalization needs arraysLoaded false and a non-null v() whose b() is not null; it
        // is shown at once only when this is not a refresh.
        boolean hasGeneralization = application != null && !application.arraysLoaded && ((WAQueryResultImpl) this.queryResult).v() != null && ((WAGeneralizationImpl) ((WAQueryResultImpl) this.queryResult).v()).b() != null;
        this.generalization = hasGeneralization;
        this.generalizationVisible = hasGeneralization && !this.refresh;
        this.generalizationRowIndex = ((WAQueryResultImpl) this.queryResult).w();
        this.recalcInProgress = this.refresh;
        this.footerSeparator = ((WAQueryResultImpl) this.queryResult).l() && application != null && !application.isSyncEnabled;
        this.noResultsRow = 0;
        this.sourceInfo = application != null && !application.isLoginPending;
        return podTotal;
    }

    public final void resetState() {
        WolframAlphaBaseApplication application = this.context;
        // The header flag still follows arraysLoaded, so an empty result keeps its header slot.
        this.headerRow = application != null && !application.arraysLoaded;
        this.specialType = false;
        this.tips = false;
        // With pods null, getItem and the pod path in getView must not be reached until a result
        // is set.
        this.pods = null;
        this.ids = null;
        this.bannerHash = 0;
        this.banner = false;
        bannerIndex = 0;
        this.warnings = false;
        this.diagramAssumption = false;
        this.splatModeType = false;
        this.assumptions = false;
        this.podsChanged = false;
        this.didyoumean = false;
        this.relatedexamples = false;
        this.relatedqueries = false;
        this.recalculateRowIndex = 0;
        this.generalization = false;
        this.generalizationVisible = false;
        this.generalizationRowIndex = 0;
        this.footerSeparator = false;
        this.noResultsRow = 0;
        this.sourceInfo = false;
    }

    public final synchronized void setResult(WAQueryResult result, boolean refresh) {
        this.queryResult = result;
        this.refresh = refresh;
        // The old header view is read before createContentArrays replaces the row array, so it
        // carries over to the new result.
        View header = this.podCount > 0 ? this.row[0] : null;
        int podTotal;
        if (result != null) {
            podTotal = this.loadResultState();
        } else {
            this.resetState();
            podTotal = 0;
        }

        this.createContentArrays(podTotal);
        // When there is no previous header, row[0] stays null and buildRowView makes a hidden
        // empty view for it.
        if (this.headerRow) {
            this.row[0] = header;
        }
    }

    public final boolean isPlainRow() {
        // True only when the last buildRowView call matched no fixed row kind.
        return !this.firstRow && !this.warningRow && !this.specialRow && !this.didYouMeanRow && !this.assumptionsRow && !this.footerRow && !this.formulaRow && !this.weatherRow && !this.generalizationRow;
    }

    public View createPodView(View convertView, int position, int podIndex) {
        WAPod pod = this.pods[podIndex];
        int storedHash = this.ids[podIndex];
        int hashCode = pod.hashCode();
        // The cached view is reused only when the pod's hash matches the one stored for its index;
        // a 0 entry or a changed pod forces a new card.
        if (convertView != null && hashCode == storedHash) {
            return convertView;
        }

        ViewGroup group = createCardView(this.inflater.getContext(), R.layout.pod);
        ((PodView) group.findViewById(R.id.pod_view)).setPod(pod, position);
        this.attachPodGroup(group, position, podIndex, pod, hashCode);
        return group;
    }

    public View getPodOrSpecialView(View convertView, int position) {
        int podIndex = this.toPodIndex(position);
        WAPod[] pods = this.pods;
        // Pod indexes from 0 up to the pod count get pod cards; all other rows go to
        // getControlView.
        if (pods != null && podIndex < pods.length && podIndex >= 0) {
            return this.createPodView(convertView, position, this.toPodIndex(position));
        }

        return this.getControlView(convertView, position);
    }

    public final View getControlView(View convertView, int position) {
        int podIndex = this.toPodIndex(position);
        // A pod index equal to the pod count is the first row after the pods, and one more is the
        // second when related queries take the first. For example, with 4 pods, related queries
        // and a visible generalization, index 4 is the recalculate row and 5 the generalization
        // recalculate row.
        boolean showRecalculate = this.relatedqueries && podIndex == this.pods.length;
        boolean showGeneralizationRecalculate = this.generalizationVisible && (podIndex == this.pods.length || podIndex == this.pods.length + 1 && this.relatedqueries);
        boolean separator = this.footerSeparator;
        WolframAlphaBaseApplication application = this.context;
        // The separator row shows the timed-out card when isHistoryEnabled holds and the
        // no-results card otherwise.
        boolean showTimedOut = separator && application.isHistoryEnabled && (podIndex == this.pods.length || podIndex == this.pods.length + 1 && this.relatedqueries);
        boolean showNoResults = separator && !application.isHistoryEnabled && (podIndex == this.pods.length || podIndex == this.pods.length + 1 && this.relatedqueries);
        LayoutInflater inflater = this.inflater;
        if (showRecalculate) {
            if (convertView == null) {
                convertView = createCardView(inflater.getContext(), R.layout.recalculate_view);
                this.row[position] = convertView;
                // Recording the position lets applyMergedPods later replace this row with a
                // no-results card or a hidden line.
                this.recalculateRowIndex = position;
                this.noResultsRow = position;
            }

            return convertView;
        }

        if (showGeneralizationRecalculate) {
            if (convertView == null) {
                convertView = createCardView(inflater.getContext(), R.layout.recalculate_view);
                this.row[position] = convertView;
                // The position is also passed to U() of the result.
                this.generalizationRowIndex = position;
                ((WAQueryResultImpl) this.queryResult).U(position);
            }

            return convertView;
        }

        if (showTimedOut) {
            if (convertView == null) {
                convertView = this.createTimedOutView();
                this.row[position] = convertView;
            }

            return convertView;
        }

        if (showNoResults) {
            if (convertView == null) {
                convertView = createCardView(inflater.getContext(), R.layout.timed_out_noresults);
                this.row[position] = convertView;
            }

            return convertView;
        }

        if (convertView == null && this.queryResult != null) {
            View[] rows = this.row;
            if (position < rows.length) {
                // In special results, when the row before is missing or already holds the footer,
                // nothing is built and null is returned, which getView turns into an empty view.
                if (this.specialType) {
                    View previous = rows[position - 1];
                    if (previous == null || previous.findViewById(R.id.results_footer_view) != null) {
                        View[] currentRows = this.row;
                        if (position >= 0 && position < currentRows.length) {
                            View[] remaining = new View[currentRows.length - 1];
                            int next = 0;
                            for (int index = 0; index < currentRows.length; index++) {
                                if (index != position) {
                                    remaining[next] = currentRows[index];
                                    next++;
                                }
                            }
                        }

                        return convertView;
                    }
                }

                // Any other uncached row with a result becomes the footer and is cached.
                return this.row[position] = this.createFooter();
            }
        }

        return convertView;
    }

    public final synchronized void replacePod(PodEntry entry, WAPod pod) {
        // The entry is handed to the application before its position is mapped.
        this.context.currentPodEntry = entry;
        int podIndex = this.toPodIndex(entry.position);
        WAPod[] pods = this.pods;
        // Only the pod is replaced; ids still holds the old hash, so the next createPodView for
        // that index rebuilds the card when the new pod's hashCode differs.
        if (pods != null && podIndex >= 0 && podIndex < pods.length) {
            pods[podIndex] = pod;
        }
    }
}
