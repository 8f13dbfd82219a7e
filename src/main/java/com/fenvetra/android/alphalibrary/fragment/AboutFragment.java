/*
 * Fragment that either shows the About/Account list of rows or hands its title to the activity as
 * a page to open. onCreateView wraps the inflated RecyclerView in a binding, then onViewCreated
 * calls restoreArguments. That method takes the activity, reads the title from saved state or from
 * the activity, and picks a branch. A title equal to the localized About or Account string runs
 * showRecyclerList, which rebuilds the items through initItems and populateItems and installs a
 * FlexibleAdapter with a footer; any other title goes to activity.showPage. On resume, the title
 * is put back on the activity after a delay.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import camera.RecyclerBinding;
import app.insets.IdGenerator;
import app.items.AboutFooterItem;
import app.items.AboutSectionItem;
import app.items.AboutSectionItem2;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphapro.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Objects;

public class AboutFragment extends WolframBaseFragment {
  
  /**
   * Rows handed to the adapter; initItems replaces this list before each population, and
   * populateItems only appends, so it must not be null when that runs.
   */
  public ArrayList items;
  
  /**
   * Assigned in restoreArguments from getActivity(); the onResume and list code read it from here.
   */
  public WolframAlphaActivity activity;
  /**
   * Created in onCreateView and cleared in onDestroyView, so showRecyclerList only works between
   * those two calls.
   */
  public RecyclerBinding binding;
  public FlexibleAdapter adapter;
  
  public final WolframAlphaBaseApplication app = WolframAlphaBaseApplication.sharedInstance;
  /**
   * Decides the branch in restoreArguments: the About or Account title shows the list, anything
   * else is passed to showPage.
   */
  public String title;
  /**
   * When true, onResume restores the window state and schedules the title reset; nothing in this
   * class sets it to false.
   */
  public boolean restoreTitle = true;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The layout's root is cast to RecyclerView below, so the root element of this layout must be
    // a RecyclerView.
    View rootView = inflater.inflate(R.layout.frag_about_recycler_view, container, false);
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    RecyclerView recyclerView = (RecyclerView) rootView;
    // The same view is passed as both the binding's root and its recycler view.
    binding = new RecyclerBinding(recyclerView, recyclerView);
    return recyclerView;
  }
  
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops the reference to the destroyed view's binding; a later showRecyclerList before a new
    // onCreateView would dereference null.
    binding = null;
  }
  
  @Override
  public void onResume() {
    super.onResume();
    // activity is set by restoreArguments, which onViewCreated runs before the lifecycle reaches
    // onResume.
    if (restoreTitle) {
      WolframAlphaActivity activity = this.activity;
      app.getClass();
      activity.getWindow().clearFlags(131072);
      WolframAlphaBaseApplication.hideKeyboard(this.activity, null);
      // The runnable runs 500 ms later on the main looper, and only when restoreTitle is true: it
      // gives the activity this screen's title back after a page opened from a row.
      new Handler(Looper.getMainLooper()).postDelayed(() -> {
        // The field is read again when the runnable fires, because activity or title may have
        // changed during the 500 ms wait.
        if (this.activity != null && title != null) {
          WolframAlphaActivity.setActivityTitle(title, this.activity);
        }
      }, 500);
    }
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    WolframAlphaActivity activity = this.activity;
    // Saves the activity's current title rather than the title field; restoreArguments reads it
    // back under the same "title" key. When activity or its title is null, nothing is saved, and
    // title stays null after recreation.
    if (activity != null && activity.getTitle() != null) {
      outState.putString("title", this.activity.getTitle().toString());
    }
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // The saved bundle matters here only for the "title" key read in restoreArguments.
    restoreArguments(savedInstanceState);
  }
  
  /**
   * Appends to items without clearing it, so callers go through initItems to avoid duplicate rows.
   */
  public final void populateItems() {
    WolframAlphaBaseApplication application = app;
    // If the build is neither the Google Play channel nor Amazon, the recommend row is still
    // added, with this empty text.
    String recommendThisAppString = "";
    if (application.isGooglePlayChannel()) {
      recommendThisAppString = application.getLocalizedString(activity, R.string.recommend_this_app_googleplay);
    } else if (application.isAmazonBuild) {
      recommendThisAppString = application.getLocalizedString(activity, R.string.recommend_this_app_amazonmarket);
    }
    final String finalRecommendThisAppString = recommendThisAppString;
    // The add order is the display order. The privacy row is added only outside the pro package,
    // and the delete-account row only in the pro package with a purchase and no active
    // subscription.
    ArrayList<String> arrayList = new ArrayList<String>() {
      private static final long serialVersionUID = 374251518251695249L;
      {
        add(application.getLocalizedString(activity, R.string.settings));
        add(application.getLocalizedString(activity, R.string.about_wa_label));
        add(application.getLocalizedString(activity, R.string.tips_for_good_results_label));
        add(finalRecommendThisAppString);
        add(application.getLocalizedString(activity, R.string.terms_of_use_label));
        if (!application.isProAppPackage()) {
          add(application.getLocalizedString(activity, R.string.privacy_policy));
        }
        add(application.getLocalizedString(activity, R.string.third_party_information));
        if (application.isProAppPackage() && application.hasProPurchase() && !application.hasActiveSubscription()) {
          add(application.getLocalizedString(activity, R.string.delete_wolfram_account));
        }
      }
    };
    
    // Ids come from list positions, so an omitted conditional row shifts the ids after it. In the
    // pro package the privacy row is missing, so third-party information gets
    // ABOUT_SECTION_1_ITEM_5 instead of _6.
    for (int i = 0; i < arrayList.size(); i++) {
      items.add(new AboutSectionItem(IdGenerator.concat("ABOUT_SECTION_1_ITEM_", String.valueOf(i)), arrayList.get(i)));
    }
    // Three cases: location tracking disabled, no last known fix, or a formatted
    // provider-and-coordinates line.
    Location location = app.getBestLastKnownLocation();
    String locationText;
    if (!app.locationTracker.isLocationEnabled) {
      locationText = app.getLocalizedString(activity, R.string.location_disabled_label);
    } else if (location == null) {
      locationText = app.getLocalizedString(activity, R.string.location_unavailable_label);
    } else {
      String longitudeString = app.getLocalizedString(activity, R.string.longitude_label);
      String latitudeString = app.getLocalizedString(activity, R.string.latitude_label);
      // Three decimals with at least one integer digit: latitude 40.7128 becomes "40.713" and
      // longitude -74.006 stays "-74.006".
      NumberFormat formatter = new DecimalFormat("#0.000");
      String longitude = formatter.format(location.getLongitude());
      String latitude = formatter.format(location.getLatitude());
      // With provider "gps", the result reads "(gps)  <latitude label> 40.713   <longitude label>
      // -74.006", with two spaces after the provider and three before the longitude part.
      locationText = "(" + location.getProvider() + ")  " + latitudeString + " " + latitude + "   " + longitudeString + " " + longitude;
    }
    
    // The location row is added before the version row, so it displays first despite its _1 id
    // suffix.
    items.add(new AboutSectionItem2("ABOUT_SECTION_2_ITEM_1", app.getLocalizedString(activity, R.string.applocation_label), locationText));
    items.add(new AboutSectionItem2("ABOUT_SECTION_2_ITEM_0", app.getLocalizedString(activity, R.string.appversion_label), app.getVersionName()));
  }
  
  /**
   * Replacing the list each time lets repeated showRecyclerList calls rebuild the rows rather than
   * stack them.
   */
  public void initItems() {
    items = new ArrayList<>();
    populateItems();
  }
  
  public void restoreArguments(Bundle savedInstanceState) {
    // The cast passes null through, leaving activity null when getActivity() returns null.
    activity = (WolframAlphaActivity) getActivity();
    
    // updateTitle is skipped when the fragment is not attached.
    WolframAlphaActivity activity = this.activity;
    if (activity != null) {
      activity.updateTitle();
    }
    
    // A recreated fragment takes the title saved by onSaveInstanceState; if the key is missing,
    // title keeps its previous value. On a fresh start the activity's current title is used, and
    // requireNonNull fails at once with a NullPointerException when there is no activity.
    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey("title")) {
        title = savedInstanceState.getString("title");
      }
    } else {
      Objects.requireNonNull(this.activity);
      title = this.activity.getTitle().toString();
    }
    // Any title other than these two localized strings, including null, goes to showPage.
    String accountTitle = app.getLocalizedString(activity, R.string.account);
    if (title != null && (title.equals(app.getLocalizedString(this.activity, R.string.about)) || title.equals(accountTitle))) {
      showRecyclerList();
    } else {
      this.activity.showPage(title);
    }
  }
  
  /**
   * Does nothing when the fragment has no activity; otherwise binding must be non-null, that is,
   * the view must exist.
   */
  public final void showRecyclerList() {
    if (activity != null) {
      binding.recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(activity));
      binding.recyclerView.setHasFixedSize(true);
      initItems();
      adapter = new FlexibleAdapter(items);
      // The adapter gets an item click listener with index 0.
      adapter.addListener(new SectionHolder(0));
      binding.recyclerView.setAdapter(adapter);
      // The footer is added after the adapter is attached, so it appears below the freshly built
      // rows.
      adapter.notifyDataSetChanged();
      // Add the footer as a scrollable footer unless it is already present
      AbstractFlexibleItem footer = new AboutFooterItem();
      adapter.addScrollableFooter(footer);
    }
  }
}
