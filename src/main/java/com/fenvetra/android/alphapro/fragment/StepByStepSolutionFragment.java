/*
 * Shows a step-by-step solution as a scrolling list of sections, and moves through it by
 * requesting further pod states from the host query fragment. requestPodState submits a state, and
 * its listener passes the returned pod to updateCurrentPod. The first pod is drawn by showPod
 * after a short delay, while later pods are kept in nextPod. showPod builds or updates the header,
 * the title and one SectionItem per usable subpod, in both the items list and the FlexibleAdapter,
 * and then wires the footer buttons from the pod's single-name states. All views come from the
 * CaptureSession built in onCreateView, so onCreateView must run before onViewCreated, and showPod
 * does nothing once onDestroyView has cleared it.
 */
package com.fenvetra.android.alphapro.fragment;

import app.camera.AdapterHolder;

import app.insets.IdGenerator;
import app.insets.InsetsDispatcher;

import app.listeners.EmptySectionItem;
import app.listeners.SectionItem;
import app.listeners.SectionTitleItem;
import app.listeners.StepHeaderItem;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;
import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.WAPod;
import com.fenvetra.alpha.WAPodState;
import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.alpha.WASubpod;
import com.fenvetra.alpha.impl.WAImageMapImpl;
import com.fenvetra.alpha.impl.WAPodImpl;
import com.fenvetra.alpha.impl.WAPodStateImpl;
import com.fenvetra.alpha.impl.WASubpodImpl;
import com.fenvetra.alpha.visitor.Visitable;
import com.fenvetra.android.alphalibrary.DrawableTintUtils;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.asynctask.QueryTask$QueryTaskInterface;
import com.fenvetra.android.alphalibrary.fragment.WolframBaseFragment;
import com.fenvetra.android.alphapro.R;
import com.fenvetra.android.alphapro.WolframAlphaProApplication;
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity;
import com.fenvetra.android.alphapro.data.StepByStepSolutionPodStateButtonData;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import androidx.fragment.app.FragmentActivity;
import androidx.core.view.ViewCompat;
import app.holders.PodEntry;
import m8.HistoryStore;
import app.camera.capture.CaptureSession;
import t0.ObvaNixViewParentBinding;
import app.pod.view.PodView;
import app.obvanix.ObvaNixViewBinding;

import java.util.ArrayList;
import java.util.Objects;
import java.util.WeakHashMap;

/**
 * Keeps the chain of pods (first, current, next) and the list contents as instance state. The
 * saved bundle carries the button data, the three pods, the first visible position and the header
 * height.
 */
public class StepByStepSolutionFragment extends WolframBaseFragment
{
	public final WolframAlphaProApplication application = WolframAlphaProApplication.instance;

	public RecyclerView recyclerView;
	public FlexibleAdapter adapter;
	public ConstraintLayout progressView;
	public LinearLayout emptyOrErrorView;
	public AppCompatTextView showAllStepsView;
	public AppCompatTextView startOverOrNextView;
	public Button actionButton;
	public ConstraintLayout footerView;
	public ConstraintLayout toolTipView;
	/**
	 * Shared by the header and every SectionItem this fragment creates, and built with a reference
	 * back to this fragment.
	 */
	public final AdapterHolder sectionListener = new AdapterHolder(14, this);
	public ArrayList items;
	/**
	 * Host fragment that runs pod-state queries. It is looked up by tag on the first request and
	 * cached; while the tag does not resolve it stays null and requests do nothing.
	 */
	public ImageQueryFragment wolframAlphaFragment;
	public WolframAlphaProActivity activity;
	public StepByStepSolutionPodStateButtonData buttonData;
	/**
	 * Pod currently on screen. When it is null, the next query result is shown as a new current
	 * pod instead of being stored in nextPod, which is why sendHintRequest and the no-image reload
	 * clear it.
	 */
	public WAPod currentPod;
	/**
	 * Latest pod received while a current pod was already shown; showNextStepButtons clears it
	 * when it requests the next step.
	 */
	public WAPod nextPod;
	/**
	 * First pod ever shown. showPod sets it only once, and otherwise it is replaced only from
	 * saved state.
	 */
	public WAPod firstPod;
	/**
	 * Index passed with the last request, reused when a subpod without an image forces the same
	 * state to be requested again.
	 */
	public int currentPodIndex;
	/**
	 * Pixel height of the header and title rows, subtracted in updateSectionPosition so that a
	 * section scrolls to just below them.
	 */
	public int headerPlusTitleHeight;
	public QueryTask$QueryTaskInterface queryTaskListener;
	/**
	 * When true, showPod keeps an existing section at a position instead of comparing it with the
	 * new subpod, unless the existing subpod's j() is null; updateCurrentPod clears it.
	 */
	public boolean isSubpodMergeDisabled;
	public boolean hasVisibleFirstItem;
	public int firstVisibleItemPosition;
	/**
	 * Position and text for a hint query that updateCurrentPod sends when hasPendingHint is set
	 * and a new pod arrives.
	 */
	public int hintPosition;
	public String hintButtonText;
	public boolean hasPendingHint;
	/**
	 * Track whether each of the two tooltip cases has been shown, so each shows at most once
	 * through the non-forced path until onViewCreated resets them.
	 */
	public boolean firstSectionShown;
	public boolean secondSectionShown;
	public AppCompatTextView bodyTextView;
	public ArrayList pendingItems;
	/**
	 * Set when showNextStepButtons requests a next step, and cleared when the following pod
	 * arrives.
	 */
	public boolean isAwaitingNextStep;
	/**
	 * When true, showPod rebuilds only the last subpod's section; updateCurrentPod clears it.
	 */
	public boolean isRefreshingSections;
	/**
	 * Holds the bindings built by onCreateView; it is null before that and after onDestroyView.
	 */
	public CaptureSession captureSession;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_step_by_step_solution, container, false);
		// Each required child is looked up by id, and a missing one fails at once with a
		// NullPointerException that names the resource, so later methods never receive a null
		// view.
		View emptyView = ViewBindings.findChildViewById(view, R.id.frag_step_by_step_solution_empty_or_error_view);
		if (emptyView == null) {
			throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.frag_step_by_step_solution_empty_or_error_view)));
		}
		Button emptyButton = (Button) ViewBindings.findChildViewById(emptyView, R.id.empty_or_error_step_by_step_solution_button);
		if (emptyButton == null) {
			throw new NullPointerException("Missing required view with ID: ".concat(emptyView.getResources().getResourceName(R.id.empty_or_error_step_by_step_solution_button)));
		}
		// The image view is only checked for presence; no reference to it is kept.
		if (ViewBindings.findChildViewById(emptyView, R.id.empty_or_error_step_by_step_solution_imageView) == null) {
			throw new NullPointerException("Missing required view with ID: ".concat(emptyView.getResources().getResourceName(R.id.empty_or_error_step_by_step_solution_imageView)));
		}
		AppCompatTextView emptyTextView = (AppCompatTextView) ViewBindings.findChildViewById(emptyView, R.id.empty_or_error_step_by_step_solution_textView);
		if (emptyTextView == null) {
			throw new NullPointerException("Missing required view with ID: ".concat(emptyView.getResources().getResourceName(R.id.empty_or_error_step_by_step_solution_textView)));
		}
		// onViewCreated reads this holder back as primaryView for the button, textView for the
		// text and secondaryView for the container.
		HistoryStore emptyBinding = new HistoryStore(emptyButton, emptyTextView, (LinearLayout) emptyView, 28);

		View spinnerView = ViewBindings.findChildViewById(view, R.id.frag_step_by_step_solution_progress_spinner_view);
		if (spinnerView == null) {
			throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.frag_step_by_step_solution_progress_spinner_view)));
		}
		AppCompatTextView progressTextView = (AppCompatTextView) ViewBindings.findChildViewById(spinnerView, R.id.progressbar_text_webview);
		if (progressTextView == null) {
			throw new NullPointerException("Missing required view with ID: ".concat(spinnerView.getResources().getResourceName(R.id.progressbar_text_webview)));
		}
		ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(spinnerView, R.id.progressbar_webview);
		if (progressBar == null) {
			throw new NullPointerException("Missing required view with ID: ".concat(spinnerView.getResources().getResourceName(R.id.progressbar_webview)));
		}
		// Here onViewCreated reads primaryView as the spinner container and secondaryView as the
		// ProgressBar.
		HistoryStore progressBinding = new HistoryStore((ConstraintLayout) spinnerView, progressTextView, progressBar, 1);

		View footer = ViewBindings.findChildViewById(view, R.id.step_by_step_solution_footer_view);
		if (footer == null) {
			throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.step_by_step_solution_footer_view)));
		}
		AppCompatTextView firstButton = (AppCompatTextView) ViewBindings.findChildViewById(footer, R.id.step_by_step_solution_footer_first_button);
		if (firstButton == null) {
			throw new NullPointerException("Missing required view with ID: ".concat(footer.getResources().getResourceName(R.id.step_by_step_solution_footer_first_button)));
		}
		AppCompatTextView secondButton = (AppCompatTextView) ViewBindings.findChildViewById(footer, R.id.step_by_step_solution_footer_second_button);
		if (secondButton == null) {
			throw new NullPointerException("Missing required view with ID: ".concat(footer.getResources().getResourceName(R.id.step_by_step_solution_footer_second_button)));
		}
		// showPod later reads the footer container and both buttons back from this binding.
		ObvaNixViewBinding footerBinding = new ObvaNixViewBinding((ConstraintLayout) footer, firstButton, secondButton);

		RecyclerView recycler = (RecyclerView) ViewBindings.findChildViewById(view, R.id.step_by_step_solution_recycler_view);
		if (recycler == null) {
			throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.step_by_step_solution_recycler_view)));
		}

		View toolTip = ViewBindings.findChildViewById(view, R.id.step_by_step_tool_tip_view);
		if (toolTip == null) {
			throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.step_by_step_tool_tip_view)));
		}
		Button gotItButton = (Button) ViewBindings.findChildViewById(toolTip, R.id.step_by_step_solution_tool_tip_got_it_button);
		if (gotItButton == null) {
			throw new NullPointerException("Missing required view with ID: ".concat(toolTip.getResources().getResourceName(R.id.step_by_step_solution_tool_tip_got_it_button)));
		}
		// Like the icon and text below, this view is only checked for presence and is not kept.
		if (ViewBindings.findChildViewById(toolTip, R.id.step_by_step_solution_tool_tip_icon) == null) {
			throw new NullPointerException("Missing required view with ID: ".concat(toolTip.getResources().getResourceName(R.id.step_by_step_solution_tool_tip_icon)));
		}
		if (ViewBindings.findChildViewById(toolTip, R.id.step_by_step_solution_tool_tip_text_view) == null) {
			throw new NullPointerException("Missing required view with ID: ".concat(toolTip.getResources().getResourceName(R.id.step_by_step_solution_tool_tip_text_view)));
		}
		// onViewCreated reads the root and the got-it button from this binding.
		ObvaNixViewParentBinding toolTipBinding = new ObvaNixViewParentBinding((ConstraintLayout) toolTip, gotItButton, 18, false);

		ConstraintLayout root = (ConstraintLayout) view;
		// Every later method reaches its views through this session.
		captureSession = new CaptureSession(root, emptyBinding, progressBinding, footerBinding, recycler, toolTipBinding, 10);
		return root;
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// With the session cleared, showPod returns early for query results that arrive after the
		// view is gone.
		captureSession = null;
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		// The pods and button data are stored as Serializable values, so onViewCreated can redraw
		// currentPod without querying again.
		outState.putSerializable("StepByStepSolutionPodStateButtonData", buttonData);
		outState.putSerializable("StepByStepSolutionCurrentWAPod", currentPod);
		outState.putSerializable("StepByStepSolutionNextWAPod", nextPod);
		outState.putSerializable("StepByStepSolutionFirstWAPod", firstPod);
		RecyclerView recyclerView = this.recyclerView;
		// The recycler field is only set once showPod has run, so before the first pod no scroll
		// position is saved.
		if (recyclerView != null) {
			RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
			// showPod always gives the recycler a SmoothScrollLinearLayoutManager when it attaches
			// it, and the cast relies on that.
			Objects.requireNonNull(layoutManager);
			outState.putInt("StepByStepSolutionScrollPosition", ((SmoothScrollLinearLayoutManager) layoutManager).findFirstVisibleItemPosition());
		}
		outState.putInt("StepByStepSolutionHeaderPlusPodTitleItemsHeight", headerPlusTitleHeight);
	}

	@Override
	public final void onViewCreated(final View view, Bundle savedInstanceState) {
		ConstraintLayout root = (ConstraintLayout) captureSession.root;
		InsetsDispatcher insetsDispatcher = new InsetsDispatcher(12);
		ViewCompat.setOnApplyWindowInsetsListener(root, insetsDispatcher);
		activity = (WolframAlphaProActivity) getActivity();
		Objects.requireNonNull(activity);
		activity.hideToolbarActions();
		activity.showBackButton();
		// The toolbar is recoloured only if the activity has one, and its navigation icon must
		// then exist or requireNonNull throws.
		if (activity.toolbar != null) {
			activity.toolbar.setBackgroundColor(activity.getColor(R.color.global_orange));
			Toolbar toolbar = activity.toolbar;
			toolbar.setTitleTextAppearance(activity, R.style.StepByStepSolutionActionBarTitleText);
			Drawable navigationIcon = activity.toolbar.getNavigationIcon();
			Objects.requireNonNull(navigationIcon);
			DrawableTintUtils.setTint(navigationIcon, activity.getColor(R.color.app_backgroundColor));
		}
		activity.setToolbarTitle(application.getLocalizedString(activity, R.string.step_by_step_solution));
		// Each key is restored only if present, so a missing key leaves that field at its current
		// value.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("StepByStepSolutionPodStateButtonData")) {
				buttonData = (StepByStepSolutionPodStateButtonData) savedInstanceState.getSerializable("StepByStepSolutionPodStateButtonData");
			}
			if (savedInstanceState.containsKey("StepByStepSolutionCurrentWAPod")) {
				currentPod = (WAPod) savedInstanceState.getSerializable("StepByStepSolutionCurrentWAPod");
			}
			if (savedInstanceState.containsKey("StepByStepSolutionNextWAPod")) {
				nextPod = (WAPod) savedInstanceState.getSerializable("StepByStepSolutionNextWAPod");
			}
			if (savedInstanceState.containsKey("StepByStepSolutionFirstWAPod")) {
				firstPod = (WAPod) savedInstanceState.getSerializable("StepByStepSolutionFirstWAPod");
			}
			if (savedInstanceState.containsKey("StepByStepSolutionScrollPosition")) {
				savedInstanceState.getInt("StepByStepSolutionScrollPosition");
			}
			if (savedInstanceState.containsKey("StepByStepSolutionHeaderPlusPodTitleItemsHeight")) {
				headerPlusTitleHeight = savedInstanceState.getInt("StepByStepSolutionHeaderPlusPodTitleItemsHeight");
			}
		}
		else {
			// A fresh start has no measured header height yet.
			headerPlusTitleHeight = 0;
		}
		ProBillingDialogFragment.trackEvent(application.startEvent);

		HistoryStore progressBinding = (HistoryStore) captureSession.progressBinding;
		progressView = (ConstraintLayout) progressBinding.primaryView;
		final Drawable drawable = ((ProgressBar) progressBinding.secondaryView).getIndeterminateDrawable();
		final int color = application.getColor(R.color.progressbar_history_color);
		DrawableTintUtils.setTint(drawable, color);
		((AppCompatTextView) ((HistoryStore) captureSession.progressBinding).textView).setText(application.getLocalizedString(activity, R.string.loading));
		ProBillingDialogFragment.trackEvent(application.progressEvent);

		final HistoryStore emptyBinding = (HistoryStore) captureSession.emptyBinding;
		// Cached for showErrorState, which needs these three views whenever it runs.
		emptyOrErrorView = (LinearLayout) emptyBinding.secondaryView;
		bodyTextView = (AppCompatTextView) emptyBinding.textView;
		actionButton = (Button) emptyBinding.primaryView;
		final ObvaNixViewParentBinding toolTipBinding = (ObvaNixViewParentBinding) captureSession.toolTipBinding;
		toolTipView = (ConstraintLayout) toolTipBinding.root;
		// Both tooltip flags restart as unseen for each new view.
		firstSectionShown = false;
		ProBillingDialogFragment.trackEvent(application.resetSectionsEvent);

		secondSectionShown = false;
		Button gotItButton = (Button) ((ObvaNixViewParentBinding) captureSession.toolTipBinding).gotItButton;
		gotItButton.setOnClickListener(new StepByStepClickListener(this, 1));
		ProBillingDialogFragment.trackEvent(application.resetListEvent);

		// Dropping the list and footer references makes showPod attach the recycler again, create
		// a new item list and adapter, and fetch the footer again for this view.
		recyclerView = null;
		adapter = null;
		footerView = null;
		items = null;
		// A restored current pod is redrawn directly; otherwise the state in buttonData is
		// requested with index 0.
		if (currentPod == null) {
			requestPodState(buttonData, 0);
		}
		else {
			showPod(currentPod);
		}
	}

	/**
	 * Submits the pod state in buttonData through the host fragment and records the index and the
	 * button data for reloads. With no connection it shows the offline message instead.
	 */
	public final void requestPodState(final StepByStepSolutionPodStateButtonData buttonData, final int n) {
		if (application.hasInternetConnection()) {
			if (wolframAlphaFragment == null) {
				wolframAlphaFragment = (ImageQueryFragment) activity.getSupportFragmentManager().findFragmentByTag("WolframAlphaProFragment");
			}
			// If the host fragment cannot be found, the request is dropped with no visible change.
			if (wolframAlphaFragment != null) {
				currentPodIndex = n;
				this.buttonData = buttonData;
				// The query entry carries only the pod state and the pod id; its other fields are
				// left at zero or null.
				final PodEntry podEntry = new PodEntry(buttonData.waPodState, 0, buttonData.podId, null, null, null, null, null);
				// One listener is created and then reused for every later request, so all results
				// pass through the same handler.
				if (queryTaskListener == null) {
					queryTaskListener = new QueryTask$QueryTaskInterface() {
						@Override
						public void onQueryStarted() {
						}

						// QueryTask hands a failed or erroneous query on as onError, and the
						// single pod of a successful result as onSingleItem/onPodLoaded.
						@Override
						public void onError(final String message) {
							handleApiQueryResult(null);
						}

						@Override
						public void onSingleItem(final Object item) {
							handleApiQueryResult(item instanceof WAPod ? (WAPod) item : null);
						}

						@Override
						public void onPodLoaded(final WAPod pod) {
							handleApiQueryResult(pod);
						}

						public void handleApiQueryResult(final WAPod pod) {
							// The spinner is hidden before either outcome.
							progressView.setVisibility(View.GONE);
							// Only a result with exactly one pod is accepted. An error shows the
							// no-solution state.
							if (pod != null) {
								updateCurrentPod(pod);
								return;
							}
							showErrorState(true, false);
						}

						public void handleApiQueryResultForImageDownloader(final WAQueryResult waQueryResult) {
						}
					};
				}
				wolframAlphaFragment.submitPodQuery(podEntry, n, queryTaskListener);
			}
		}
		else {
			// With both flags false, only the offline branch of showErrorState sets the message
			// and the button.
			showErrorState(false, false);
		}
	}

	/**
	 * Requests every state of the pod whose h() array has one name that matches the next-step
	 * text, each with index 0, after clearing nextPod. A null pod or a null q() array does
	 * nothing.
	 */
	public final void showNextStepButtons(final WAPod nextPod) {
		if (nextPod != null && ((WAPodImpl)nextPod).q() != null) {
			final WAPodState[] states = ((WAPodImpl)nextPod).q();
			for (int length = states.length, i = 0; i < length; ++i) {
				final WAPodStateImpl waPodStateImpl = (WAPodStateImpl) states[i];
				final String[] names = waPodStateImpl.h();
				if (names.length == 1 && this.isNextStepText(names[0])) {
					this.nextPod = null;
					final StepByStepSolutionPodStateButtonData buttonData = new StepByStepSolutionPodStateButtonData(waPodStateImpl, "StepByStepSolutionPodId");
					this.isAwaitingNextStep = true;
					this.requestPodState(buttonData, 0);
				}
			}
		}
	}

	/**
	 * b selects the no-solution message and b2 the expired-request message, and b wins when both
	 * are set. When the connection is down, the offline branch runs afterwards and overrides the
	 * button set by either case. Returns at once if there is no activity.
	 */
	public final void showErrorState(final boolean b, final boolean b2) {
		final WolframAlphaProApplication instance = application;
		try {
			if (this.activity == null) {
				return;
			}
			if (this.adapter != null) {
				// Emptying the adapter clears the list rows behind the message.
				this.adapter.updateDataSet(null, false);
			}
			SpannableString spannableString = null;
			this.emptyOrErrorView.setVisibility(View.VISIBLE);
			if (this.toolTipView != null) {
				this.toolTipView.setVisibility(View.GONE);
			}
			if (this.progressView != null) {
				this.progressView.setVisibility(View.GONE);
			}
			if (this.footerView != null) {
				this.footerView.setVisibility(View.GONE);
			}
			// If exactly one child is left in the recycler, that row is hidden too.
			if (this.recyclerView != null && this.recyclerView.getChildCount() == 1) {
				this.recyclerView.getChildAt(0).setVisibility(View.GONE);
			}
			final String languageCode = WolframAlphaBaseApplication.getLanguageCode(this.activity, instance.languageIndex);
			final StyleSpan st = new StyleSpan(Typeface.BOLD);
			if (b) {
				final String s = instance.getLocalizedString(this.activity, R.string.no_step_by_step_solution_error_message);
				String localizedString = instance.getLocalizedString(this.activity, R.string.send_us_feedback);
				spannableString = new SpannableString(s);
				// In English the first four characters, indices 0 to 3, are set bold.
				if (languageCode.equals("en")) {
					spannableString.setSpan(st, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				final LinkClickSpan linkClickSpan = new LinkClickSpan(this, 2);
				// For Spanish or Japanese the feedback phrase is replaced by literal text, so that
				// the link span lands on the matching part of the message.
				if (languageCode.equals("es")) {
					localizedString = "Envíenos comentarios sobre cómo le gustaría que mejoremos las soluciones paso a paso.";
				}
				else if (languageCode.equals("ja")) {
					localizedString = "「ステップごとの解説」が見たいもの等についてのフィードバックをお寄せください．";
				}
				// The link covers the phrase's own range; for example, a phrase found at index 20
				// with length 10 spans 20 to 30.
				spannableString.setSpan(linkClickSpan, s.indexOf(localizedString), s.indexOf(localizedString) + localizedString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The click span only receives taps when LinkMovementMethod is set on the text
				// view.
				this.bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
				this.actionButton.setText(instance.getLocalizedString(this.activity, R.string.back_to_results));
				this.actionButton.setOnClickListener(new StepByStepClickListener(this, 2));
			}
			else if (b2) {
				final String s = instance.getLocalizedString(this.activity, R.string.step_by_step_solution_request_expired_error_message);
				final String localizedString = instance.getLocalizedString(this.activity, R.string.sorry_this_request_has_expired);
				// Only English bolds part of the message. Other languages show it unstyled.
				spannableString = new SpannableString(s);
				if (languageCode.equals("en")) {
					spannableString.setSpan(st, s.indexOf(localizedString), s.indexOf(localizedString) + localizedString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				this.actionButton.setText(R.string.refresh_results);
				this.actionButton.setOnClickListener(new StepByStepClickListener(this, 3));
			}
			// This check is separate from b and b2, so without a connection the button always goes
			// back to results. The text is replaced only when the message contains the hmm string,
			// which is then set bold.
			if (!instance.hasInternetConnection()) {
				final String s = instance.getLocalizedString(this.activity, R.string.step_by_step_solution_no_internet_connection_message);
				final String s3 = instance.getLocalizedString(this.activity, R.string.hmm);
				if (s.contains(s3)) {
					spannableString = new SpannableString(s);
					spannableString.setSpan(st, s.indexOf(s3), s.indexOf(s3) + s3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				this.actionButton.setText(R.string.back_to_results);
				this.actionButton.setOnClickListener(new StepByStepClickListener(this, 4));
			}
			// If no case produced styled text, the body keeps whatever it showed before.
			if (spannableString != null) {
				this.bodyTextView.setText(spannableString);
			}
		}
		catch (Exception obj) {
		}
	}

	/**
	 * Compares case-insensitively with both the localized next-step label and the English one, so
	 * a pod answering in English is still recognised under another app language.
	 */
	public final boolean isNextStepText(final String value) {
		final FragmentActivity hostActivity = this.getActivity();
		return value.equalsIgnoreCase(application.getLocalizedString(hostActivity, R.string.next_step)) || value.equalsIgnoreCase("Next step");
	}

	/**
	 * Builds a WAPodStateImpl from the current button data's state. If it has exactly one input,
	 * that input is set to s; with zero or several inputs the state is sent unchanged.
	 */
	public final void sendHintRequest(final int n, final String s) {
		final WAPodStateImpl waPodStateImpl = new WAPodStateImpl(buttonData.waPodState);
		final String[] inputs = waPodStateImpl.getInputs();
		if (inputs.length == 1) {
			inputs[0] = s;
		}
		// The reply is shown in place of the current pod.
		currentPod = null;
		final StepByStepSolutionPodStateButtonData buttonData = new StepByStepSolutionPodStateButtonData(waPodStateImpl, "StepByStepSolutionPodId");
		this.requestPodState(buttonData, n);
	}

	/**
	 * The first result after currentPod was cleared becomes the displayed pod. Any later result is
	 * held as nextPod and clears the awaiting, refreshing and merge flags.
	 */
	public final void updateCurrentPod(final WAPod pod) {
		if (this.currentPod == null) {
			this.currentPod = pod;
			nextPod = null;
			hasPendingHint = false;
			progressView.setVisibility(View.GONE);
			setHeaderVisibility(8);
			// Drawing is posted 100 ms later on the main looper instead of running inline.
			new Handler(Looper.getMainLooper()).postDelayed(new ViewRunnable(this, 8, pod), 100L);
		}
		else {
			// A pending hint is sent before nextPod is set. Because sendHintRequest clears
			// currentPod, the hint's own reply later takes the first branch.
			if (hasPendingHint) {
				sendHintRequest(hintPosition, hintButtonText);
			}
			isAwaitingNextStep = false;
			nextPod = pod;
			isRefreshingSections = false;
			isSubpodMergeDisabled = false;
		}
	}

	/**
	 * Sizes a trailing EmptySectionItem so the section at firstVisibleItemPosition can scroll up
	 * to the header, then posts a scroll that uses the header height.
	 */
	public final void updateSectionPosition() {
		final RecyclerView.ViewHolder viewHolder = this.recyclerView.findViewHolderForAdapterPosition(this.firstVisibleItemPosition);
		final int headerPlusTitleHeight = this.headerPlusTitleHeight;
		if (viewHolder != null) {
			final View c = viewHolder.itemView;
			hasVisibleFirstItem = true;
			final int top = c.getTop();
			final int bottom = c.getBottom();
			int footerTop;
			if (this.footerView != null) {
				footerTop = this.footerView.getTop();
			}
			else {
				footerTop = 0;
			}
			// Spacer height that lets the section scroll up to just below the header.
			final int height = footerTop - bottom + (top - headerPlusTitleHeight);
			// With footer top 1800, item bottom 600, item top 400 and header height 150, the
			// spacer is 1800 − 600 + 250 = 1450. A spacer already at the end of the adapter is
			// resized in place; otherwise a new one is created.
			if (this.adapter != null && this.adapter.getItem(this.adapter.getItemCount() - 1) instanceof EmptySectionItem) {
				final EmptySectionItem emptySectionItem = (EmptySectionItem) this.adapter.getItem(this.adapter.getItemCount() - 1);
				Objects.requireNonNull(emptySectionItem);
				emptySectionItem.height = height;
				this.recyclerView.post(new AdapterScrollRunnable(this, 0));
			}
			else {
				final EmptySectionItem emptySectionItem = new EmptySectionItem();
				emptySectionItem.height = height;
				// A new spacer is added only once the list, the recycler and the adapter all
				// exist, and its insertion into the adapter is posted to the recycler.
				if (this.items != null && this.recyclerView != null && this.adapter != null) {
					this.items.add(emptySectionItem);
					this.recyclerView.post(new ViewRunnable(this, 7, emptySectionItem));
				}
			}
		}
		else {
			hasVisibleFirstItem = false;
		}
		// The scroll is posted even when the item was not found, after any spacer change posted
		// above.
		final SmoothScrollLinearLayoutManager smoothScrollLinearLayoutManager = (SmoothScrollLinearLayoutManager) this.recyclerView.getLayoutManager();
		recyclerView.post(new SectionScrollRunnable(this, smoothScrollLinearLayoutManager, headerPlusTitleHeight, 2));
	}

	/**
	 * Sets the progress visibility on the single header item and refreshes position 0. With no
	 * header, or with several headers, nothing happens.
	 */
	public final void setHeaderVisibility(final int progressVisibility) {
		if (this.adapter != null && this.adapter.getHeaderItems().size() == 1) {
			((StepHeaderItem)this.adapter.getHeaderItems().get(0)).progressVisibility = progressVisibility;
			try {
				this.adapter.notifyItemChanged(0);
			}
			catch (Exception obj) {
			}
		}
	}

	/**
	 * forceShow shows the tooltip unconditionally. Otherwise a tooltip is considered only when the
	 * section subpod's j() is non-null, its k() is false and at least one case is still unseen. A
	 * j() whose f() has more than one entry selects the second case; otherwise the first case
	 * applies when wasubpod's l() is true.
	 */
	public final void updateTooltipVisibility(final SectionItem sectionItem, final WASubpod wasubpod, final boolean forceShow) {
		if (forceShow) {
			this.toolTipView.setVisibility(View.VISIBLE);
			return;
		}
		if (((WASubpodImpl)sectionItem.subpod).j() != null && !((WAImageMapImpl)((WASubpodImpl)sectionItem.subpod).j()).k() && (!this.firstSectionShown || !this.secondSectionShown)) {
			final boolean hasMultipleAreas = ((WAImageMapImpl)((WASubpodImpl)sectionItem.subpod).j()).f() != null && ((WAImageMapImpl)((WASubpodImpl)sectionItem.subpod).j()).f().length > 1;
			boolean showFirst;
			boolean showSecond;
			if (!hasMultipleAreas && !this.firstSectionShown) {
				showFirst = ((WASubpodImpl)wasubpod).l();
				showSecond = false;
			}
			else if (hasMultipleAreas && !this.secondSectionShown) {
				showFirst = false;
				showSecond = true;
			}
			else {
				showFirst = false;
				showSecond = false;
			}
			// A case is marked seen only when the tooltip was hidden and is now shown, so a
			// tooltip that is already on screen does not use up a case.
			if (showFirst || showSecond) {
				if (this.toolTipView != null && this.toolTipView.getVisibility() == View.GONE) {
					if (showFirst) {
						this.firstSectionShown = true;
					}
					if (showSecond) {
						this.secondSectionShown = true;
					}
					this.toolTipView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Draws a pod into the list. On first use it sets up the recycler, the item list and the
	 * adapter, and afterwards it updates them in place, editing items and the adapter together so
	 * they stay aligned. Does nothing once the view is destroyed.
	 */
	public final void showPod(final WAPod pod) {
		if (this.captureSession == null) {
			return;
		}
		if (this.firstPod == null) {
			this.firstPod = pod;
		}
		if (this.recyclerView == null) {
			this.recyclerView = (RecyclerView)captureSession.recyclerView;
			this.recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(application));
			this.recyclerView.setHasFixedSize(true);
		}
		if (this.items == null) {
			this.items = new ArrayList<>();
		}
		final WAPodImpl waPodImpl = (WAPodImpl)pod;
		final WAPodState[] states = waPodImpl.q();
		// States whose h() array has several entries count as groups and go into the header;
		// single-entry states become footer or hint buttons. With no states, both flags stay
		// false.
		boolean hasStateGroups = false;
		boolean hasStateButtons = false;
		for (WAPodState state : states) {
			if (((WAPodStateImpl) state).h().length > 1) {
				hasStateGroups = true;
			}
			else {
				hasStateButtons = true;
			}
		}
		final WAPodState[] headerStates = waPodImpl.q();
		// An existing single header is reused with the new groups and its hint state cleared. It
		// is added to items only if the list was emptied.
		if (this.adapter != null && this.adapter.getHeaderItems().size() == 1) {
			final StepHeaderItem header = (StepHeaderItem)this.adapter.getHeaderItems().get(0);
			header.pods = hasStateGroups ? headerStates : null;
			header.pod = null;
			this.adapter.notifyItemChanged(0);
			if (this.items.size() == 0) {
				this.items.add(header);
			}
		}
		else {
			final StepHeaderItem header = new StepHeaderItem(hasStateGroups ? headerStates : null, sectionListener);
			this.items.add(header);
		}
		// && binds tighter than ||. A title is therefore added when the adapter exists and holds
		// as many items as headers, or when items has zero or one entries, such as only the header
		// on the first draw.
		if (this.adapter != null && this.items.size() == this.adapter.getHeaderItems().size() || this.items.size() == 0 || this.items.size() == 1) {
			final SectionTitleItem titleItem = new SectionTitleItem(waPodImpl.u());
			this.items.add(titleItem);
			if (this.adapter != null) {
				this.adapter.addItem(this.adapter.getItemCount(), titleItem);
			}
		}
		final Integer sectionLayout = R.layout.step_by_step_solution_section_item_view;
		final WASubpod[] subpods = waPodImpl.t();
		final int subpodCount = subpods.length;
		// While refreshing, if the pod has as many subpods as there are section rows, the item
		// before the last adapter item is removed from both lists. For example, with 6 adapter
		// items, position 4 is removed.
		if (this.isRefreshingSections && subpodCount == Objects.requireNonNull(this.adapter).getItemCountOfTypes(sectionLayout)) {
			this.items.remove(this.adapter.getItemCount() - 2);
			this.adapter.removeItem(this.adapter.getItemCount() - 2);
		}
		else if (this.adapter != null && subpodCount < this.adapter.getItemCountOfTypes(sectionLayout)) {
			// When the pod has fewer subpods than section rows, positions from itemCount − 2 down
			// to subpodCount + 1 are removed. With 8 items and 3 subpods, that is positions 6, 5
			// and 4.
			for (int position = this.adapter.getItemCount() - 2; position > subpodCount; position--) {
				if (this.items.size() > position) {
					this.items.remove(position);
					this.adapter.removeItem(position);
				}
			}
		}
		// Counted after the removals above, and used to tell whether a section is reused or
		// inserted.
		final int sectionCount = this.adapter != null ? this.adapter.getItemCountOfTypes(sectionLayout) : 0;
		// A refresh rebuilds only the last subpod; otherwise every subpod is processed, starting
		// from the first.
		for (int index = this.isRefreshingSections ? subpodCount - 1 : 0; index < subpodCount; index++) {
			final WASubpod subpod = subpods[index];
			if (subpod == null) {
				continue;
			}
			final int initialState = PodView.INITIAL_STATE;
			final Visitable[] visitables = ((WASubpodImpl) subpod).e();
			boolean hasImage = false;
			for (Visitable visitable : visitables) {
				if (visitable instanceof WAImage) {
					hasImage = true;
					break;
				}
			}
			if (!hasImage) {
				// Subpod came back without an image: request the pod state again.
				this.currentPod = null;
				// The reload flag is set on the application before the same state and index are
				// requested again, and the loop goes on with the remaining subpods.
				application.stepByStepReloadRequested = true;
				this.requestPodState(this.buttonData, this.currentPodIndex);
				continue;
			}
			// Subpods that PodView reports as needing interactivity get no section.
			if (PodView.requiresInteractivity(subpod)) {
				continue;
			}
			// The id uses the zero-based index, while the section is numbered from one; index 2
			// gives an id ending in 2 and the number 3.
			final SectionItem sectionItem = new SectionItem(IdGenerator.concat("STEP_BY_STEP_SOLUTION_SECTION_ITEM_", String.valueOf(index)), subpod, index + 1, sectionListener);
			this.updateTooltipVisibility(sectionItem, subpod, false);
			// Before the adapter exists, sections are only collected in items, and the adapter
			// receives them at the end.
			if (this.adapter == null) {
				this.items.add(sectionItem);
				continue;
			}
			// One slot past headers plus index, for the title row; with one header, index 2 maps
			// to position 4.
			final int position = this.adapter.getHeaderItems().size() + index + 1;
			// An existing section is kept when merging is disabled and its subpod has a j(), or
			// when merging is enabled and c() on the existing subpod with the new one returns
			// true. Otherwise it is replaced in both lists.
			if (index < sectionCount && index < this.items.size() - 2 && this.adapter.getItem(position) instanceof SectionItem) {
				final SectionItem existing = (SectionItem)this.adapter.getItem(position);
				if (existing != null && (!this.isSubpodMergeDisabled || ((WASubpodImpl)existing.subpod).j() != null)) {
					if (this.isSubpodMergeDisabled) {
						continue;
					}
					if (((WASubpodImpl)existing.subpod).c((WASubpodImpl)subpod)) {
						continue;
					}
				}
				this.items.remove(position);
				this.adapter.removeItem(position);
				this.items.add(position, sectionItem);
				this.adapter.addItem(position, sectionItem);
			}
			else {
				// Past the existing sections, the new item is appended to items but inserted into
				// the adapter at its computed position.
				this.items.add(sectionItem);
				this.adapter.addItem(position, sectionItem);
			}
		}
		// When there are no single-name states and p() is at most one, no footer is set up; when
		// p() is exactly one, the no-solution message is shown.
		if (!hasStateButtons && waPodImpl.p() <= 1) {
			if (waPodImpl.p() == 1) {
				this.showErrorState(true, false);
			}
		}
		else if (this.activity != null) {
			// The footer views are fetched and made visible once per view.
			if (this.footerView == null) {
				this.footerView = (ConstraintLayout) ((ObvaNixViewBinding) captureSession.footerBinding).description;
				this.footerView.setVisibility(View.VISIBLE);
				final ObvaNixViewBinding footerBinding = (ObvaNixViewBinding) captureSession.footerBinding;
				this.showAllStepsView = (AppCompatTextView)footerBinding.featureTitle;
				this.startOverOrNextView = (AppCompatTextView)footerBinding.image;
			}
			// Each button keeps its button data as its view tag, and one listener is shared by all
			// of them.
			final StepByStepClickListener stepByStepClickListener = new StepByStepClickListener(this, 5);
			boolean hasNextStep = false;
			for (WAPodState state : states) {
				final WAPodStateImpl waPodStateImpl = (WAPodStateImpl)state;
				final String[] names = waPodStateImpl.h();
				if (names.length != 1) {
					continue;
				}
				final String s = names[0];
				final StepByStepSolutionPodStateButtonData buttonData = new StepByStepSolutionPodStateButtonData(waPodStateImpl, "StepByStepSolutionPodId");
				// Matched against both the localized label and the English label, ignoring case.
				if (s.equalsIgnoreCase(application.getLocalizedString(getActivity(), R.string.show_all_steps)) || s.equalsIgnoreCase("Show all steps")) {
					this.showAllStepsView.setVisibility(View.VISIBLE);
					this.showAllStepsView.setText(s);
					this.showAllStepsView.setTag(buttonData);
					this.showAllStepsView.setOnClickListener(stepByStepClickListener);
				}
				else if (this.isNextStepText(s)) {
					this.startOverOrNextView.setText(s);
					this.startOverOrNextView.setTag(buttonData);
					this.startOverOrNextView.setOnClickListener(stepByStepClickListener);
					hasNextStep = true;
				}
				else if (s.equalsIgnoreCase(application.getLocalizedString(getActivity(), R.string.show_hints))
						|| s.equalsIgnoreCase("Show hints")
						|| s.equalsIgnoreCase(application.getLocalizedString(getActivity(), R.string.hide_hints))
						|| s.equalsIgnoreCase("Hide hints")) {
					// A hint toggle goes onto the header. With a live adapter, the single header
					// is removed and re-added at position 0 so that it is rebound, and a scroll is
					// posted; if there is no header, one is inserted. Before the adapter exists,
					// the header at items[0] is updated, or a new one is inserted at 0.
					if (this.adapter != null) {
						if (this.adapter.getHeaderItems().size() == 1) {
							final StepHeaderItem header = (StepHeaderItem)this.adapter.getHeaderItems().get(0);
							if (header != null) {
								header.pod = waPodStateImpl;
								this.adapter.removeItem(0);
								this.adapter.addItem(0, header);
								this.recyclerView.post(new AdapterScrollRunnable(this, 2));
								this.items.set(0, header);
							}
						}
						else if (this.adapter.getHeaderItems().size() == 0) {
							final StepHeaderItem header = new StepHeaderItem(waPodStateImpl, sectionListener);
							this.items.add(0, header);
							this.adapter.addItem(0, header);
						}
					}
					else if (this.items != null && this.items.size() >= 1 && this.items.get(0) instanceof StepHeaderItem) {
						final StepHeaderItem header = (StepHeaderItem)this.items.get(0);
						if (header != null) {
							header.pod = waPodStateImpl;
						}
					}
					else {
						final StepHeaderItem header = new StepHeaderItem(waPodStateImpl, sectionListener);
						final ArrayList headerItems = this.items;
						Objects.requireNonNull(headerItems);
						headerItems.add(0, header);
					}
				}
			}
			// Without a next-step state, the footer hides show all steps and offers start over
			// instead.
			if (!hasNextStep) {
				this.showAllStepsView.setVisibility(View.GONE);
				this.startOverOrNextView.setText(R.string.start_over);
				this.startOverOrNextView.setOnClickListener(new StepByStepClickListener(this, 0));
			}
		}
		// The adapter is created once from items, which already hold the header, the title and the
		// sections at this point.
		if (this.adapter == null) {
			final FlexibleAdapter flexibleAdapter = this.adapter = new FlexibleAdapter(this.items);
			this.recyclerView.setAdapter(flexibleAdapter);
			this.adapter.showAllHeaders();
			this.adapter.setStickyHeaders(true);
		}
		// The final scroll is posted 100 ms later on the main looper, after the adapter changes
		// above.
		new Handler(Looper.getMainLooper()).postDelayed(new AdapterScrollRunnable(this, 1), 100L);
	}

}
