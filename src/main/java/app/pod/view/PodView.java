/*
 * Builds the on-screen layout of one result pod inside a vertical LinearLayout. setPod stores the
 * pod, tints the progress bar, sets the title, adds a header of spinners for pod states that have
 * several values, and lays out the subpods through updateSubpods, which reads the progress bar and
 * toggle icons that setPod assigns just before. It then builds a footer of buttons. updateSubpods
 * can run again on the same view, and subpodViewIndices maps each subpod position to the child
 * index of its container so that later passes reuse views instead of inflating new ones. Footer
 * and subpod-state buttons get ResultClickListener modes chosen by their resources, and the two
 * toggle icons get PodToggleListener.
 */
package app.pod.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvetra.alpha.WADefinition;
import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.WAInfo;
import com.fenvetra.alpha.WALink;
import com.fenvetra.alpha.WANote;
import com.fenvetra.alpha.WAPlainText;
import com.fenvetra.alpha.WAPod;
import com.fenvetra.alpha.WAPodState;
import com.fenvetra.alpha.WASound;
import com.fenvetra.alpha.WASubpod;
import com.fenvetra.alpha.WASubpodState;
import com.fenvetra.alpha.WAUnits;
import com.fenvetra.alpha.impl.WAInfoImpl;
import com.fenvetra.alpha.impl.WALinkImpl;
import com.fenvetra.alpha.impl.WAPlainTextImpl;
import com.fenvetra.alpha.impl.WAPodImpl;
import com.fenvetra.alpha.impl.WAPodStateImpl;
import com.fenvetra.alpha.impl.WASoundImpl;
import com.fenvetra.alpha.impl.WASubpodImpl;
import com.fenvetra.alpha.impl.WASubpodStateImpl;
import com.fenvetra.alpha.visitor.Visitable;
import com.fenvetra.android.alpha.data.InfoButtonData;
import com.fenvetra.android.alphalibrary.DrawableTintUtils;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.CustomMapFragment;
import com.fenvetra.android.alphalibrary.fragment.WolframAlphaFragment;
import com.fenvetra.android.alphalibrary.view.CustomFlowLayout;
import com.fenvetra.android.alphalibrary.view.PodStateSpinner;
import com.fenvetra.android.alphalibrary.view.SubpodView;
import com.fenvetra.android.alphapro.R;
import com.fenvetra.android.alphapro.WolframAlphaProApplication;
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity;
import com.fenvetra.android.alphapro.fragment.ImageQueryFragment;
import com.fenvetra.android.alphapro.view.PodProView;

import app.listeners.ViewClickDispatcher;
import app.holders.PodEntry;
import stepbystep.ProStepByStepClickListener;

import java.util.ArrayList;

/**
 * The PodView class represents the displayed contents of a WAPod object. The view includes the
 * pod's title, its subpods and the buttons of the pod, both in the pod header and footer.
 *
 * @see WolframAlphaFragment
 *
 * @see SubpodView
 *
 * @see PodStateSpinner
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class PodView extends LinearLayout {

    public static final int INITIAL_STATE = 0;
    // Read in the instance initializer, which runs right after the super constructor, so it is set
    // even when the constructor returns early in edit mode.
    public final WolframAlphaBaseApplication app;
    // Child index of each subpod's container, in subpod order, with -1 for a subpod that got no
    // view; updateSubpods appends to it on the first pass and reads it on later passes to find
    // views to reuse.
    public final ArrayList<Integer> subpodViewIndices;
    // Taken once in the constructor and null in edit mode; while it is null addButton attaches no
    // click listener.
    public WolframAlphaFragment fragment;
    public WAPod pod;
    // The index the pod was set with
    public int podIndex;
    public LayoutInflater inflater;
    public TextView titleView;
    public ProgressBar progressBar;
    // Shown alternately by updateSubpods, linksEnableView while expanded and linksDisableView
    // while collapsed; setPod gives each its own PodToggleListener.
    public ImageView linksDisableView;
    public ImageView linksEnableView;
    // Starts false and is only ever set to true, so once a subpod has shown an image map it stays
    // set for the life of this view.
    public boolean hasInteractive;
    // Holds the negation of the last expanded argument given to updateSubpods.
    public boolean collapsed;

    {
        subpodViewIndices = new ArrayList<>();
        app = WolframAlphaBaseApplication.sharedInstance;
    }

    /**
     * Constructs a new PodView for the specified context and attribute set xml values.
     *
     * @param context A pointer to the activity's current context.
     * @param attrs   The attribute set parameters.
     */
    public PodView (final Context context, final AttributeSet attrs) {
        super (context, attrs);
        // In the layout editor preview the view stops here, leaving fragment and inflater null.
        if (isInEditMode()) {
            return;
        }
        // Cache the view data; the context is expected to be a WolframAlphaActivity
        fragment = ((WolframAlphaActivity)context).getMainFragment();
        hasInteractive = false;
        collapsed = false;
        // Used by every inflate call in this class, so it must be set before setPod runs.
        inflater = LayoutInflater.from (getContext());
    }

    /**
     * Checks if the given subpod contains the "requires interactivity" plaintext.
     *
     * @param subpod The subpod to check.
     * @return true if the subpod requires interactivity otherwise false
     */
    public static boolean requiresInteractivity (final WASubpod subpod) {
        // Compares every plain text element of e() against the localized requires_interactivity
        // string; the match is exact and case sensitive, and a subpod with no plain text, or an
        // empty e(), returns false.
        for (Visitable visitor : ((WASubpodImpl)subpod).e()) {
            if (visitor instanceof WAPlainText && ((WAPlainTextImpl) visitor).c().equals (
                    WolframAlphaBaseApplication.sharedInstance.getString (R.string.requires_interactivity))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the title of this pod.
     *
     * @param title The pod title.
     */
    private void setPodTitle (final String title) {
        // Set the pod title
        titleView = findViewById (R.id.pod_title);
        // The title view is looked up again on each call and kept in titleView for later use by
        // setPod.
        titleView.setText (title);

        // Narrow the title so that it leaves room for the progress bar beside it
        if (progressBar != null && fragment != null && fragment.getActivity() != null) {
            // A zero size with UNSPECIFIED lets the progress bar report its natural width even
            // before any layout pass has run.
            final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec (
                    0, View.MeasureSpec.UNSPECIFIED);
            final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec (
                    0, View.MeasureSpec.UNSPECIFIED);
            progressBar.measure (widthMeasureSpec, heightMeasureSpec);
            // Worked example: usable width 1080, title paddings 16 and 16, bar width 48 with
            // paddings 8 and 8 give a title width of 1080 - 16 - 16 - 48 - 8 - 8 = 984 pixels.
            titleView.setLayoutParams (new FrameLayout.LayoutParams (
                    WolframAlphaBaseApplication.getUsableScreenWidth (fragment.getActivity()) -
                            titleView.getPaddingStart() - titleView.getPaddingEnd() -
                            progressBar.getMeasuredWidth() - progressBar.getPaddingStart() -
                            progressBar.getPaddingEnd(),LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Sets the title of this subpod.
     *
     * @param subpod The subpod whose title will be set
     */
    private void setSubpodTitle (final WASubpod subpod) {
        final WASubpodImpl impl = (WASubpodImpl)subpod;

        // An empty g() value adds no title view; a title is added directly to this view before the
        // subpod's header and content, so it sits above them.
        if (impl.g().length() > 0) {
            final TextView subpodTitle = (TextView) inflater.inflate (
                    R.layout.subpod_title, this, false);
            subpodTitle.setText (impl.g());
            addView (subpodTitle);
        }
    }

    /**
     * Adds the views of the pod's subpods, or updates the subpod views that were added before.
     *
     * @param podImpl The pod whose subpods are shown.
     * @param expanded Whether the subpods are shown expanded.
     */
    public final void updateSubpods (final WAPodImpl podImpl,
                                     final boolean expanded) {
        // The assignment both stores the new collapsed flag and passes that same value to x() on
        // the pod.
        podImpl.x (collapsed = !expanded);
        final WASubpod[] subpods = podImpl.t();
        WASubpod subpod;
        // Holds the container of the subpod being handled; for a newly inflated one, its child
        // index is what gets recorded.
        View subpodContainer = null;
        // Iterate through each of the subpods
        for (int i = 0, l = subpods.length; i < l; i++) {
            subpod = subpods[i];
            // Check to see if the subpod view is reusable from a previous use of this layout
            if (i < subpodViewIndices.size() && subpodViewIndices.get (i) < getChildCount()
                    && getChildAt (subpodViewIndices.get (i)) != null) { // reuse previously created subpod view
                subpodContainer = getChildAt (subpodViewIndices.get (i));
                SubpodView subpodView = subpodContainer.findViewById (R.id.subpod_view);
                if (subpodView != null) {
                    // Collapsed with interactive content adds image map buttons, expanded removes
                    // them by their tag, and collapsed without interactive content leaves the
                    // reused view as it is.
                    if (hasInteractive && collapsed) {
                        // Adds image map buttons to subpods with image maps
                        subpodView.addImageMapButtons (false);
                    } else if (!collapsed){
                        // Removes button views from the subpod, if they exist
                        for (int j = 0; j < subpodView.getChildCount(); j++) {
                            if (subpodView.getChildAt (j) != null &&
                                    subpodView.getChildAt(j).getTag() != null &&
                                    subpodView.getChildAt(j).getTag().equals (
                                            "Subpod View Image Map Buttons")) {
                                // Stepping j back makes the loop check the child that has shifted
                                // into slot j after the removal.
                                subpodView.removeViewAt(j--);
                            }
                        }
                    }
                }
            } else if (subpod != null) {
                // While billingClient is non-null, the first subpod without any WAImage element
                // starts one pod query and clears billingClient, so subpods after it, in this and
                // later passes, skip this check; the continue skips this subpod for the current
                // pass.
                if (app.billingClient != null) {
                    // A subpod without an image makes the pod query run again
                    boolean hasImage = false;
                    for (Visitable visitor : ((WASubpodImpl)subpod).e()) {
                        if (visitor instanceof WAImage) {
                            hasImage = true;
                            break;
                        }
                    }
                    if (!hasImage) {
                        linksDisableView.setVisibility (View.GONE);
                        linksEnableView.setVisibility (View.GONE);
                        // The shared progress bar is retinted with the step-by-step color and
                        // shown, and both toggle icons are hidden, while the new query runs.
                        final Drawable drawable = progressBar.getIndeterminateDrawable();
                        final int color = app.getColor (
                                R.color.step_by_step_solution_podstate_progressbar_color);
                        DrawableTintUtils.setTint (drawable, color);
                        progressBar.setVisibility (View.VISIBLE);
                        // Setting this flag also keeps the toggle icons hidden at the end of this
                        // method.
                        app.isPurchaseRestored = true;
                        if (fragment != null) {
                            // The query receives billingClient before the next line clears it;
                            // swapping the two lines would pass null.
                            fragment.submitPodQuery (app.billingClient, 0, null);
                        }
                        app.billingClient = null;
                        continue;
                    }
                }
                // Subpods that require interactivity get no view and a -1 entry in
                // subpodViewIndices, so that entry i stays with subpod i.
                if (requiresInteractivity (subpod) && i == subpodViewIndices.size()) {
                    subpodViewIndices.add (-1);
                }
                // Subpods that match the interactivity text get no container, title or index entry
                // here.
                if (!requiresInteractivity (subpod)) {
                    subpodContainer = inflater.inflate (R.layout.subpod, this, false);
                    final SubpodView subpodView = subpodContainer.findViewById (R.id.subpod_view);

                    // Set the subpod title, if present
                    setSubpodTitle (subpod);

                    final WASubpodState[] subpodStates = ((WASubpodImpl)subpod).f();

                    // A state with more than one value becomes a spinner in a header above the
                    // subpod, and a state with one value becomes a button in a footer below it;
                    // for example states with 3 values and 1 value set both flags, so the subpod
                    // gets both.
                    boolean showSubpodStatesAsButtons = false;
                    boolean showSubpodStatesAsSpinners = false;
                    if (null != subpodStates) {
                        for (WASubpodState subpodState : subpodStates) {
                            if (((WASubpodStateImpl)subpodState).g().length > 1) {
                                showSubpodStatesAsSpinners = true;
                            } else {
                                showSubpodStatesAsButtons = true;
                            }
                        }
                    }
                    if (showSubpodStatesAsSpinners) {
                        final LinearLayout subpodHeader = (LinearLayout)
                                inflater.inflate (R.layout.subpod_header, this, false);
                        final CustomFlowLayout subpodStateSpinnerFrame =
                                (CustomFlowLayout) subpodHeader.findViewById (
                                        R.id.subpodheader_button_frame);

                        // Iterate through each of the subpod states and add the spinner
                        View spinnerView;
                        for (WASubpodState state : subpodStates) {
                            final WASubpodStateImpl subpodState = (WASubpodStateImpl) state;
                            final String[] pstates = subpodState.g();
                            if (pstates.length > 1) {
                                // Inflated without a parent; the spinner's own parent layout is
                                // what goes into the flow frame below.
                                spinnerView = inflater.inflate (
                                        R.layout.subpodstate_spinner, null);
                                final PodStateSpinner spinner =
                                        spinnerView.findViewById (R.id.subpodstate_spinner);
                                final ArrayAdapter<String> adapter = new ArrayAdapter<> (
                                        getContext(), R.layout.spinner_text, pstates);
                                adapter.setDropDownViewResource (R.layout.spinner_dropdown_text);
                                spinner.setAdapter(adapter);
                                // A negative c() skips setSelection, so the spinner keeps its
                                // first item.
                                int selected = subpodState.c();
                                if (selected >= 0) { // Set the default selected state
                                    spinner.setSelection (selected);
                                }
                                // The tag carries the state's h() value, the pod position, the
                                // pod's j() value and the pod's shared progress bar and toggle
                                // icons; the two nulls are the text view and per-button progress
                                // bar that only single-value state buttons supply.
                                spinner.setTag (new PodEntry (
                                        subpodState.h(), podIndex, podImpl.j(),
                                        progressBar, linksDisableView, linksEnableView, null, null));
                                // The spinner handles its own item selections.
                                spinner.setOnItemSelectedListener (spinner);
                                subpodStateSpinnerFrame.addView ((View)spinner.getParent());
                            }
                        }
                        addView (subpodHeader);
                    }
                    final SubpodView baseSubpodView = subpodView;
                    // The SubpodView's parent is added after any header, so the header appears
                    // above the subpod content.
                    addView ((View) subpodView.getParent());
                    // Data is set before any showSubpod call below, which relies on the view
                    // already holding this subpod.
                    subpodView.setData (((WASubpodImpl)subpod), podImpl.u(), podImpl.j());
                    // View for subpod states
                    if (showSubpodStatesAsButtons) {
                        final WASubpodState[] subpodStates2 = (((WASubpodImpl)subpod).f());
                        final View subpodFooter = inflater.inflate (R.layout.subpod_footer, this, false);
                        // One listener in mode 5 serves every button of this footer; buttons are
                        // told apart by their PodEntry tags and by ids that count up from 142
                        // within each subpod footer.
                        final OnClickListener listener = new ResultClickListener (this, 5);
                        int id = 142;

                        View buttonView;
                        final CustomFlowLayout buttonContainer =
                                (CustomFlowLayout) subpodFooter.findViewById (
                                        R.id.subpodstate_button_frame);
                        for (WASubpodState subpodState2 : subpodStates2) {
                            final WASubpodStateImpl wASubpodState =
                                    (WASubpodStateImpl) subpodState2;
                            final String[] subpodStateValues = wASubpodState.g();
                            if (subpodStateValues.length == 1) {
                                final String text = subpodStateValues[0];
                                buttonView = inflater.inflate (
                                        R.layout.podstate_progress_bar_button, null);
                                final TextView textView = buttonView.findViewById (R.id.podstate_text);
                                textView.setText (text);
                                final ProgressBar subpodProgressBar =
                                        buttonView.findViewById (
                                                R.id.podstate_progressbar);
                                // Unlike the spinner tags, this tag also carries the button's own
                                // text view and progress bar.
                                buttonView.setTag (
                                        new PodEntry (
                                                wASubpodState.h(), podIndex, podImpl.j(),
                                                progressBar, linksDisableView, linksEnableView,
                                                textView, subpodProgressBar));
                                buttonView.setId (id++);
                                ((ViewGroup) textView.getParent())
                                        .setOnClickListener (listener);
                                buttonContainer.addView (buttonView);
                            }
                        }
                        addView (subpodFooter);

                        // Add the separator if required
                        if (i < l - 1) {
                            addView (inflater.inflate (
                                    R.layout.subpod_separator, this, false));
                        }
                    }
                    // Image maps count as interactive content only while the tutorial flag is
                    // unset.
                    if (!hasInteractive && baseSubpodView.hasImageMap && !baseSubpodView.app.isTutorialShown) {
                        hasInteractive = true;
                    }
                    // Recorded after the title, header, container and footer of this subpod are
                    // added, so the title and header sit at lower indices than the stored one.
                    subpodViewIndices.add (indexOfChild (subpodContainer));
                    // Collapsed pods with interactive content still show each subpod, plus its map
                    // version when it has an image map; collapsed pods without interactive content
                    // show no subpod content.
                    if (hasInteractive && collapsed) {
                        baseSubpodView.showSubpod (subpod, podImpl.u(), podImpl.j());
                        if (baseSubpodView.hasImageMap && !baseSubpodView.app.isTutorialShown) {
                            baseSubpodView.showSubpodWithMap (subpod, podImpl.u(), podImpl.j(), false);
                        }
                    }
                    // Add the subpod content if required
                    if (!collapsed) {
                        baseSubpodView.showSubpod (subpod, podImpl.u(), podImpl.j());
                    }
                }
            }
        }
        // Example: expanded true shows linksEnableView and hides linksDisableView, and false does
        // the reverse; nothing changes when no subpod was interactive or a pod query was just
        // started above.
        if (!app.isPurchaseRestored && hasInteractive) {
            linksDisableView.setVisibility (expanded ? View.GONE : View.VISIBLE);
            linksEnableView.setVisibility (expanded ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Creates a new button view that is tagged with a data object and attached to its respective
     * container.
     */
    public final View addButton (final int buttonRes,
                              final LinearLayout buttonContainer,
                              final int iconRes,
                              final int labelRes,
                              final Object data) {
        // Create the view
        final View button = inflater.inflate (buttonRes, buttonContainer, false);

        // Set the button image or icon
        final WolframAlphaBaseApplication app = this.app;
        // An icon takes precedence over a label; the casts require buttonRes to inflate an
        // ImageButton when an icon is given and a Button when a label is given.
        if (iconRes != 0) { // Set the icon
            ((ImageButton)button).setImageDrawable (app.getDrawable (iconRes));
        } else if (labelRes != 0) { // Set the label
            ((Button)button).setText (app.getLocalizedString (getContext(), labelRes));
        }

        // Tag the button with its data
        button.setTag (data);

        // Pick the click listener of the button
        if (fragment != null) {
            // Mode follows the resources: play or pause icon 0, info icon 1, units, definitions or
            // notes labels 2, map icon 3, neither icon nor label 4; any other icon or label leaves
            // no listener on the button.
            OnClickListener listener = null;
            if (iconRes == R.drawable.pod_music_play_button_vector_drawable
                    || iconRes == R.drawable.pod_music_pause_button_vector_drawable) {
                listener = new ResultClickListener (this, 0);
            } else if (iconRes == R.drawable.info_button_selector) {
                listener = new ResultClickListener (this, 1);
            } else if (labelRes == R.string.units_view_label
                    || labelRes == R.string.definitionsandnotes_view_label
                    || labelRes == R.string.definitions_view_label
                    || labelRes == R.string.notes_view_label) {
                listener = new ResultClickListener (this, 2);
            } else if (iconRes == R.drawable.map_button_selector) {
                listener = new ResultClickListener (this, 3);
            } else if (iconRes == 0 && labelRes == 0) { // The button has neither icon nor label
                listener = new ResultClickListener (this, 4);
            }
            button.setOnClickListener (listener);
        }
        // Add the button to the button frame container
        buttonContainer.addView (button);
        // Returned so setPod can tell that a special info button replaced the generic one, and can
        // relabel a link button.
        return button;
    }

    /**
     * Sets the assigned pod for this view. This method will inflate the view and attach the custom
     * buttons for the pod.
     * <P>
     * The footer is only added if the pod has button states, info, sound, definition or note data.
     * A single info that holds units or a link is shown as its own button rather than the generic
     * information button.
     *
     * @param pod The pod data.
     * @param index The index of this pod.
     */
    public final void setPod (final WAPod pod, final int index) {
        // Set the pod instance
        this.pod = pod;
        podIndex = index;

        // Set spinner color
        progressBar = findViewById (R.id.podstate_progressbar);
        // Tinted before the g() check, so the progress bar shown on the early return already has
        // this color.
        final Drawable drawable = progressBar.getIndeterminateDrawable();
        final int color = app.getColor (R.color.recalculate_pod_spinner_color);
        DrawableTintUtils.setTint (drawable, color);

        // Set the title
        setPodTitle (((WAPodImpl)pod).u());

        // When g() is non-null the method stops after the title: only the progress bar is shown,
        // and the toggle icons, header, subpods and footer are not set up.
        String scanner = ((WAPodImpl)pod).g();
        // When this value is set, only the progress bar is shown
        if (scanner != null) {
            progressBar.setVisibility (View.VISIBLE);
            return;
        }

        // Get references for all of the pod data
        final WAPodState[] states = ((WAPodImpl)pod).q();
        final WAInfo[] infos = ((WAPodImpl)pod).k();
        final WADefinition[] definitions = ((WAPodImpl)pod).h();
        final WANote[] notes = ((WAPodImpl)pod).l();
        final WASound[] sounds = ((WAPodImpl)pod).s();

        // Cache subviews from xml layout
        linksDisableView = findViewById (R.id.pod_links_disable);
        linksEnableView = findViewById (R.id.pod_links_enable);

        // Determine which viewtypes of pod states exist (items or spinners)
        boolean buttonStates = false;
        boolean spinnerStates = false;
        for (WAPodState state : states) {
            String[] tempState = ((WAPodStateImpl)state).h();
            if (tempState.length > 1) {
                spinnerStates = true;
            } else {
                buttonStates = true;
            }
        }

        // Inflate the header if spinnerStates are present
        if (spinnerStates) {
            final LinearLayout podHeader = (LinearLayout) inflater.inflate (
                    R.layout.pod_header, this, false);
            final CustomFlowLayout buttonContainer =
                    podHeader.findViewById (R.id.podheader_button_frame);

            // Iterate through each of the pod states and add the spinner
            View spinnerView;
            for (WAPodState pState : states) {
                final WAPodStateImpl state = (WAPodStateImpl) pState;
                final String[] tempState = state.h();

                // Copy the data from tempState
                final String[] podStates = new String[tempState.length];
                for (int j = 0; j < tempState.length; j++) {
                    podStates [j] = tempState[j];
                }
                if (podStates.length > 1) {
                    spinnerView = inflater.inflate (
                            R.layout.podstate_spinner, null);
                    final PodStateSpinner spinner = spinnerView.findViewById (
                            R.id.podstate_spinner);
                    final ArrayAdapter<String> adapter = new ArrayAdapter<> (getContext(),
                            R.layout.spinner_text, podStates);
                    adapter.setDropDownViewResource (R.layout.spinner_dropdown_text);
                    spinner.setAdapter(adapter);
                    int selected = state.getCurrentIndex();
                    if (selected >= 0) { // Set the default selected state
                        spinner.setSelection (selected);
                    }
                    // Unlike subpod spinners, this tag holds the pod state object itself.
                    spinner.setTag (new PodEntry (state, podIndex, ((WAPodImpl)pod).j(),
                            progressBar, linksDisableView, linksEnableView, null, null));
                    spinner.setOnItemSelectedListener (spinner);
                    buttonContainer.addView ((View)spinner.getParent());
                }
            }
            addView (podHeader);
        }

        // Lay out the subpods
        updateSubpods ((WAPodImpl)pod, !((WAPodImpl)this.pod).c());

        // Add listeners to the links_disable and links_enable image views
        linksDisableView.setOnClickListener(
                new PodToggleListener (this, ((WAPodImpl)pod), 0));
        linksEnableView.setOnClickListener(
                new PodToggleListener (this, ((WAPodImpl)pod), 1));

        // Only add the footer if the pod has button states, infos, sounds, definitions or notes
        if (definitions != null && notes != null &&
                (buttonStates || infos.length > 0 || sounds.length > 0
                        || definitions.length > 0 || notes.length > 0)) {
            final LinearLayout podFooter =
                    (LinearLayout) inflater.inflate (R.layout.pod_footer, this, false);

            // Add the music control button if sound tag is present
            if (sounds.length > 0 && ((WASoundImpl)sounds [0]).e().length() > 0) {
                addButton (R.layout.podstate_imagebutton, podFooter,
                        R.drawable.pod_music_play_button_vector_drawable, 0, sounds[0]);
            }

            // Add the info, units, and map buttons if info is present
            if (infos.length > 0) {
                View infoButtonOrSubset = null;
                // The special units, map and link buttons apply only when one info is the pod's
                // sole extra data, with no definitions or notes.
                if (infos.length == 1 && definitions.length == 0 && notes.length == 0) {
                    final WAInfo info = infos[0];
                    if (info != null) {
                        WAInfoImpl propertyInfo = ((WAInfoImpl)info);
                        // Add the units button if no name string was found
                        if (propertyInfo.b() != null && propertyInfo.c() != null
                                && propertyInfo.b().length == 1
                                && "".equals (propertyInfo.c())) {

                            Visitable visitor = propertyInfo.b()[0];
                            if (visitor instanceof WAUnits) {
                                final String podTitle = ((WAPodImpl)pod).u();
                                final InfoButtonData buttonData = new InfoButtonData (podTitle, "");
                                infoButtonOrSubset = addButton (R.layout.podstate_button, podFooter,
                                        0, R.string.units_view_label, buttonData);
                            } else if (visitor instanceof WALink) { // Add the map button
                                // A link whose c() text equals the localized satellite_image
                                // string gets the map icon with parsed map data; any other link
                                // gets a text button labelled with its c() text.
                                String name = getContext().getString (R.string.satellite_image);
                                if (name.equals (((WALinkImpl)visitor).c())) {
                                    final Object mapData = CustomMapFragment.parseMapData (
                                            ((WALinkImpl)visitor).c(), ((WALinkImpl)visitor).e());
                                    infoButtonOrSubset = addButton (R.layout.podstate_imagebutton,
                                            podFooter, R.drawable.map_button_selector, 0, mapData);
                                } else {
                                    WALink link = (WALink) visitor;
                                    // Added with neither icon nor label, so addButton gives it
                                    // click mode 4 and the link object as its tag before the label
                                    // is set below.
                                    infoButtonOrSubset = addButton (R.layout.podstate_button,
                                            podFooter, 0, 0, visitor);
                                    Button userLinkButton = (Button)infoButtonOrSubset;
                                    userLinkButton.setText (((WALinkImpl)link).c());
                                }
                            }
                        }
                    }
                }
                // Add the info button if no other button was added
                if (infoButtonOrSubset == null) {
                    final String podTitle = ((WAPodImpl)pod).u();
                    final InfoButtonData buttonData = new InfoButtonData (podTitle, "");
                    // This button also stands in for any definitions and notes, which get no
                    // buttons of their own when infos exist.
                    addButton (R.layout.podstate_imagebutton, podFooter,
                            R.drawable.info_button_selector, 0, buttonData);
                }
            } else if (definitions.length > 0 || notes.length > 0) { // Add the definition/note
                // Both groups together get one combined button; otherwise each non-empty group
                // gets its own.
                if (definitions.length > 0 && notes.length > 0) { // Add the combined button
                    final String podTitle = ((WAPodImpl)pod).u();
                    final String infoText = getContext().getString (R.string.definitionsandnotes_view_label);
                    final InfoButtonData buttonData = new InfoButtonData (podTitle, infoText);
                    addButton (R.layout.podstate_button, podFooter, 0,
                            R.string.definitionsandnotes_view_label, buttonData);
                } else {
                    // Add the definitions button
                    if (definitions.length > 0) {
                        final String podTitle = ((WAPodImpl)pod).u();
                        final String infoText = getContext().getString (R.string.definitions_view_label);
                        final InfoButtonData buttonData = new InfoButtonData (podTitle, infoText);
                        addButton (R.layout.podstate_button, podFooter, 0,
                                R.string.definitions_view_label, buttonData);
                    }
                    // Add the notes button
                    if (notes.length > 0) {
                        final String podTitle = ((WAPodImpl)pod).u();
                        final String infoText = getContext().getString (R.string.notes_view_label);
                        final InfoButtonData buttonData = new InfoButtonData (podTitle, infoText);
                        addButton (R.layout.podstate_button, podFooter, 0, R.string.notes_view_label, buttonData);
                    }
                }
            }

            // Add the pod state buttons of the pro app
            final PodProView proView = (PodProView) this;
            final Context context = proView.getContext();
            // Single-value pod state buttons are added only in the pro activity and only when its
            // main fragment is found by tag; otherwise the footer holds only the buttons added
            // above.
            if (context instanceof WolframAlphaProActivity) {
                final ImageQueryFragment proFragment = (ImageQueryFragment)
                        ((WolframAlphaProActivity)context).mainFragmentManager.findFragmentByTag ("WolframAlphaProFragment");
                if (proFragment != null) {
                    // One dispatcher in mode 3 serves every pod state button of this footer.
                    final OnClickListener listener = new ViewClickDispatcher (3, proFragment);
                    final int podIndex = this.podIndex;
                    final ProgressBar progressBar = this.progressBar;
                    final ImageView linksDisableView = this.linksDisableView;
                    final ImageView linksEnableView = this.linksEnableView;
                    final WolframAlphaBaseApplication app = WolframAlphaProApplication.instance;
                    // Button ids count up from 42 for this footer.
                    int id = 42;
                    final Context context3 = titleView.getContext();
                    final WolframAlphaProActivity activity = (WolframAlphaProActivity)
                            WolframAlphaBaseApplication.getHostActivity (context3);
                    final LinearLayout buttonContainer2 = podFooter;
                    final CustomFlowLayout buttonFrame =
                            (CustomFlowLayout) buttonContainer2.findViewById (
                                    R.id.podstate_button_frame);

                    // Iterate through and add the single pod states as buttons
                    for (WAPodState pState2 : states) {
                        final WAPodStateImpl podState = (WAPodStateImpl)pState2;
                        final String[] podStateValues = podState.h();
                        if (podStateValues.length == 1) {
                            final String text = podStateValues[0];
                            final View buttonView2 = inflater.inflate (
                                    R.layout.podstate_progress_bar_button, null);
                            final TextView textView = buttonView2.findViewById (R.id.podstate_text);
                            textView.setText (text);
                            final ProgressBar proProgressBar =
                                    buttonView2.findViewById (R.id.podstate_progressbar);

                            // The tag pairs the pod's shared progress bar and toggle icons with
                            // this button's own text view and progress bar.
                            buttonView2.setTag (new PodEntry (podState, podIndex,
                                    ((WAPodImpl)pod).j(), progressBar,
                                    linksDisableView, linksEnableView,
                                    textView, proProgressBar));
                            buttonView2.setId (id++);
                            ((ViewGroup)textView.getParent()).setOnClickListener (listener);

                            app.getLocalizedString (activity, R.string.step_by_step_solution);
                            // When k() is true and a host activity is found, the button's click
                            // listener is replaced with a step-by-step listener; otherwise it
                            // keeps the dispatcher.
                            if (podState.k()) {
                                final WolframAlphaProApplication proApp =
                                        WolframAlphaProApplication.instance;
                                final Context context2 = titleView.getContext();
                                final WolframAlphaProActivity activity2 = (WolframAlphaProActivity)
                                        WolframAlphaBaseApplication.getHostActivity (context2);
                                if (activity2 != null) {
                                    final ConstraintLayout constraint_layout =
                                            (ConstraintLayout) textView.getParent();

                                    // With a primary app id the button is relabelled, recoloured,
                                    // marked with its check image and given listener mode 0;
                                    // without one the second test holds, so the button keeps its
                                    // text and gets mode 1.
                                    if (proApp.hasPrimaryAppId()) {
                                        textView.setText (activity2.getString (
                                                R.string.step_by_step_solution));
                                        textView.setTextColor (activity2.getColor (
                                                R.color.app_backgroundColor));
                                        constraint_layout.findViewById (
                                                R.id.pro_step_by_step_button_check_image)
                                                .setVisibility (View.VISIBLE);
                                        constraint_layout.setBackgroundResource (
                                                R.drawable.pro_step_by_step_pod_state_button_background_selector);
                                        constraint_layout.setOnClickListener (new ProStepByStepClickListener (
                                                activity2, 0));
                                    } else if (!proApp.isGooglePlayChannel() || !proApp.hasPrimaryAppId()) {
                                        constraint_layout.setOnClickListener (new ProStepByStepClickListener (
                                                activity2, 1));
                                    }
                                }
                            }

                            buttonFrame.addView (buttonView2);
                        }
                    }
                }
            }
            // The footer is added last, below every subpod view.
            addView (podFooter);
        }
    }
}
