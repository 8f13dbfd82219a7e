package com.fenvetra.android.alphalibrary.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.android.alpha.InstanceState;
import com.fenvetra.android.alpha.favorites.FavoritesRecord;
import com.fenvetra.android.alpha.fragment.HistoryFragment$HistoryParameters;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.fragment.AboutFragment;
import com.fenvetra.android.alphalibrary.fragment.AssumptionsFragment;
import com.fenvetra.android.alphalibrary.fragment.CommonDialogFragment;
import com.fenvetra.android.alphalibrary.fragment.ExamplesListFragment;
import com.fenvetra.android.alphalibrary.fragment.FavoritesFragment;
import com.fenvetra.android.alphalibrary.fragment.FeedbackFragment;
import com.fenvetra.android.alphalibrary.fragment.SettingsFragment;
import com.fenvetra.android.alphalibrary.fragment.WebFragment;
import com.fenvetra.android.alphalibrary.fragment.WolframAlphaFragment;
import com.fenvetra.android.alphapro.R;
import com.fenvetra.android.alphapro.WolframAlphaProApplication;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The app's activity shell: the toolbar, the content container where the screens are stacked and
 * the navigation bar. The Pro activity overrides the hooks.
 */
public class WolframAlphaActivity extends AppCompatActivity
{
    public Toolbar toolbar;
    public FragmentManager mainFragmentManager;
    public WolframAlphaProApplication baseApplication;
    public Fragment settingsFragment;
    /** 0: closing the fragment that the starting intent opened closes the activity. */
    public int exitMode;
    public int backAction;
    public int searchMode;
    public ImageView logoImageView;
    public TextView logoTextView;
    public View logoViews;
    public BottomNavigationView navigationView;
    private int backStackCount;
    /** The screens that asked for the toolbar's up arrow; it shows while one of them is on top. */
    private final Set<Fragment> backButtonScreens = Collections.newSetFromMap(new WeakHashMap<>());

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        baseApplication = WolframAlphaProApplication.instance;
        setContentView(R.layout.activity_wolfram_alpha);
        mainFragmentManager = getSupportFragmentManager();
        toolbar = findViewById(R.id.toolbar);
        logoViews = findViewById(R.id.toolbar_logo_views);
        logoImageView = findViewById(R.id.toolbar_logo_image);
        logoTextView = findViewById(R.id.toolbar_logo_text);
        setSupportActionBar(toolbar);
        navigationView = findViewById(R.id.bottom_navigation_view);
        navigationView.setOnItemSelectedListener(item ->
        {
            int selection = getDrawerSelection(item);
            if (selection != -1)
            {
                onDrawerItemSelected(selection);
            }
            return selection != -1;
        });
        mainFragmentManager.addOnBackStackChangedListener(() ->
        {
            int count = mainFragmentManager.getBackStackEntryCount();
            boolean isBack = count < backStackCount;
            backStackCount = count;
            Fragment top = WolframAlphaBaseApplication.getTopFragment(mainFragmentManager);
            getSupportActionBar().setDisplayHomeAsUpEnabled(backButtonScreens.contains(top));
            // The shell never stays empty: with no screen left, the main query screen shows.
            if (top == null)
            {
                selectDrawerItem(0);
            }
            else
            {
                onFragmentShown(top, isBack);
            }
        });
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true)
        {
            @Override
            public void handleOnBackPressed()
            {
                onBackNavigation(true);
            }
        });
        processIntent(getIntent(), savedInstanceState);
    }

    @Override
    protected void onStop()
    {
        baseApplication.isActivityRecreating = isChangingConfigurations();
        saveAppState();
        super.onStop();
    }

    // ---- Hooks (the Pro activity overrides them) ----

    /**
     * Shows what the intent asks for; otherwise the fragment that the application saved, and the
     * main query screen when nothing shows yet.
     */
    public void processIntent(Intent intent, Bundle savedInstanceState)
    {
        if (!handleIntent(intent, savedInstanceState))
        {
            restorePreviousFragment();
        }
        if (WolframAlphaBaseApplication.getTopFragment(mainFragmentManager) == null)
        {
            selectDrawerItem(0);
        }
        else
        {
            // a screen that the system kept takes its title (the main query screen: the logo alone), not the activity's label
            updateTitle();
        }
    }

    /** A search intent runs its query; true when the intent was handled. */
    public boolean handleIntent(Intent intent, Bundle savedInstanceState)
    {
        if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())
                && intent.getStringExtra(SearchManager.QUERY) != null)
        {
            onQueryRequested(intent.getStringExtra(SearchManager.QUERY));
            return true;
        }
        return false;
    }

    public void restorePreviousFragment()
    {
    }

    public void onQueryRequested(String query)
    {
    }

    public void onShowWelcomeScreen()
    {
    }

    public void onFavoriteSelected(FavoritesRecord favoritesRecord)
    {
    }

    public void onHistorySelected(HistoryFragment$HistoryParameters historyParameters)
    {
    }

    public WolframAlphaFragment getMainFragment()
    {
        return null;
    }

    /** The title of the visible screen, or "" when the shell has none for it. */
    public String getToolbarTitle()
    {
        return "";
    }

    public boolean shouldHideMenuItems()
    {
        return false;
    }

    /** Maps a navigation item to its screen number: 0 main query screen, 3 examples, 4 help; -1 none. */
    public int getDrawerSelection(MenuItem item)
    {
        if (item != null)
        {
            if (item.getItemId() == R.id.navigation_drawer_query)
            {
                return 0;
            }
            if (item.getItemId() == R.id.navigation_drawer_help)
            {
                return 4;
            }
            if (item.getItemId() == R.id.navigation_drawer_history)
            {
                return 1;
            }
            if (item.getItemId() == R.id.navigation_drawer_favorites)
            {
                return 2;
            }
            if (item.getItemId() == R.id.navigation_drawer_examples)
            {
                return 3;
            }
        }
        return -1;
    }

    public void onDrawerItemSelected(int selection)
    {
        if (selection == 4)
        {
            showHelpPage(true, true);
        }
        else if (selection == 1)
        {
            showHistory();
        }
        else if (selection == 2)
        {
            showFavorites();
        }
        else if (selection == 3)
        {
            setToolbarTitle(getString(R.string.examples));
            closeSearchInput(this);
            if (!(WolframAlphaBaseApplication.getTopFragment(mainFragmentManager) instanceof ExamplesListFragment))
            {
                openExample("index", "index", false, true);
            }
        }
    }

    public void onDialogButtonClicked(int buttonClicked, int dialogId)
    {
    }

    /** Writes the current query and result for the next start. */
    public void saveAppState()
    {
        InstanceState state = new InstanceState();
        state.waQuery = baseApplication.getCurrentQuery();
        state.waQueryResult = baseApplication.getCurrentResult();
        state.assumptionsText = baseApplication.pendingRequests;
        WolframAlphaBaseApplication.writeObject(state, baseApplication.stateDir, "state_wolframalpha");
    }

    /** Back closes the top screen, and the activity when none is left. */
    public void onBackNavigation(boolean animate)
    {
        if (mainFragmentManager.getBackStackEntryCount() > 0)
        {
            mainFragmentManager.popBackStack();
        }
        else
        {
            closeActivity();
        }
    }

    public void onFragmentShown(Fragment fragment, boolean isBackClicked)
    {
        updateTitle();
        invalidateOptionsMenu();
    }

    public void updateTitle()
    {
        String title = getToolbarTitle();
        if (!title.equals(""))
        {
            setToolbarTitle(title);
        }
    }

    public void closeActivity()
    {
        finish();
    }

    public void showDeleteAccount()
    {
    }

    public void showAccount(boolean animate)
    {
    }

    public void postDelayedUpdate()
    {
    }

    // ---- Navigation and toolbar ----

    public void selectDrawerItem(int selection)
    {
        setCheckedDrawerItem(selection);
        onDrawerItemSelected(selection);
    }

    public void setCheckedDrawerItem(int selection)
    {
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++)
        {
            if (getDrawerSelection(menu.getItem(i)) == selection)
            {
                menu.getItem(i).setChecked(true);
            }
        }
    }

    /** After a Pro status change: the menu items (camera, account) are prepared again. */
    public void updateDrawerMenu()
    {
        invalidateOptionsMenu();
    }

    /** The main query screen shows the logo in place of a title. */
    public void showHomeTitle()
    {
        setTitle("");
        logoViews.setVisibility(View.VISIBLE);
    }

    public void setToolbarTitle(String title)
    {
        logoViews.setVisibility(View.GONE);
        setTitle(title);
    }

    /**
     * Back to the plain toolbar: the screen on top that the user sees, the one that showed its own toolbar, closes
     * (a screen that calls this while its view is made stays); true when that closed the activity.
     */
    public boolean restoreToolbar()
    {
        showPlainToolbar();
        Fragment top = WolframAlphaBaseApplication.getTopFragment(mainFragmentManager);
        if (top != null && top.isResumed())
        {
            closeCurrentFragment(false);
        }
        return isFinishing();
    }

    private void showPlainToolbar()
    {
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setBackgroundColor(getColor(R.color.app_backgroundColor));
        toolbar.setTitleTextAppearance(this, R.style.CustomActionBarTitleText);
    }

    public void resetToolbar()
    {
        showPlainToolbar();
        updateTitle();
    }

    public void setAccountToolbar()
    {
        showPlainToolbar();
        setToolbarTitle(getString(R.string.account));
    }

    public void setBackAction(int backAction)
    {
        this.backAction = backAction;
    }

    public void setSearchMode(int searchMode)
    {
        this.searchMode = searchMode;
    }

    public void clearSearchQuery()
    {
        WolframAlphaFragment mainFragment = getMainFragment();
        if (mainFragment != null && mainFragment.queryInput != null)
        {
            mainFragment.queryInput.setText("");
        }
    }

    /** Closes the screen on top; true tells it that its job is done. */
    public void closeCurrentFragment(boolean done)
    {
        WolframAlphaBaseApplication.hideKeyboard(this, null);
        if (mainFragmentManager.getBackStackEntryCount() > 0)
        {
            mainFragmentManager.popBackStack();
        }
        else
        {
            closeActivity();
        }
    }

    public void showHelpPage(boolean addToBackStack, boolean animate)
    {
        showWebFragment(this, null, mainFragmentManager, null, getString(R.string.navigation_help), 0);
    }

    /** The status bar's height, kept by the insets listener for the screens under it. */
    public int topInset;
    /** The activity was started for a query or a screen (search intent or "Fragment ID to Open"). */
    public boolean hasPendingIntent;

    // ---- Screens the menus and lists open ----

    public FavoritesFragment favoritesFragment;

    /** Settings (or their developer options, from the favorites screen or not) over the current screen. */
    public void openSettings(boolean developerOptions, boolean fromFavorites)
    {
        SettingsFragment fragment = new SettingsFragment();
        fragment.showDeveloperOptions = developerOptions;
        fragment.showDeveloperOptionsFromFavorites = fromFavorites;
        settingsFragment = fragment;
        setToolbarTitle(getString(R.string.settings));
        closeSearchInput(this);
        addFragment(mainFragmentManager, fragment, "SettingsFragment");
    }

    /** The developer options close back to the settings under them. */
    public void closeDeveloperOptions()
    {
        mainFragmentManager.popBackStack();
    }

    public void onSettingsClosed()
    {
        settingsFragment = null;
        refreshUi();
    }

    /** A new app language takes effect by recreating the activity. */
    public void onLanguageChanged(boolean recreate)
    {
        if (recreate)
        {
            recreate();
        }
    }

    public void refreshUi()
    {
        updateTitle();
        invalidateOptionsMenu();
    }

    public void showFragment(int selection)
    {
        selectDrawerItem(selection);
    }

    public void showAbout()
    {
        AboutFragment fragment = new AboutFragment();
        fragment.title = getString(R.string.about);
        setToolbarTitle(fragment.title);
        closeSearchInput(this);
        addFragment(mainFragmentManager, fragment, "AboutFragment");
    }

    /** A page of the About list that is no list: the web page under that title. */
    public void showPage(String title)
    {
        showWebFragment(this, null, mainFragmentManager, null, title, 0);
    }

    /** The toolbar's up arrow for the screen on top (a screen inside a screen: an examples category); it goes back. */
    public void showBackButton()
    {
        backButtonScreens.add(WolframAlphaBaseApplication.getTopFragment(mainFragmentManager));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /** A favorite was added: the favorites screen shows it when it is opened next. */
    public void refreshFavorites(boolean added, boolean animate)
    {
        invalidateOptionsMenu();
    }

    /** Opens the examples screen at the given category. */
    public void showExamplesPage(String category, String query, boolean animate)
    {
        ExamplesListFragment fragment = new ExamplesListFragment();
        fragment.navigateToCategory(category, "", false, true, query == null ? "" : query);
        closeSearchInput(this);
        addFragment(mainFragmentManager, fragment, "ExamplesListFragment");
    }

    /** Whether the history has entries (its clear action is offered then). */
    public boolean hasHistoryItems;

    public void setHasHistoryItems(boolean hasHistoryItems)
    {
        this.hasHistoryItems = hasHistoryItems;
        invalidateOptionsMenu();
    }

    // ---- Bars that the screens hide and show ----

    public void setToolbarVisibility(int visibility)
    {
        toolbar.setVisibility(visibility);
    }

    public void setBottomBarVisibility(int visibility)
    {
        navigationView.setVisibility(visibility);
    }

    /** The main query screen's input. */
    public void setInputBarVisibility(int visibility)
    {
        WolframAlphaFragment mainFragment = getMainFragment();
        if (mainFragment != null && mainFragment.queryInput != null)
        {
            mainFragment.queryInput.setVisibility(visibility);
        }
    }

    /** The toolbar's own views (title and navigation) apart from the logo. */
    public void setToolbarViewsVisibility(int visibility)
    {
        for (int i = 0; i < toolbar.getChildCount(); i++)
        {
            if (toolbar.getChildAt(i) != logoViews)
            {
                toolbar.getChildAt(i).setVisibility(visibility);
            }
        }
    }

    public void hideToolbarActions()
    {
        toolbar.getMenu().clear();
    }

    public void showLogoViews()
    {
        logoViews.setVisibility(View.VISIBLE);
    }

    /** The main query screen's toolbar: plain, with the logo. */
    public void showImageQueryToolbar()
    {
        showPlainToolbar();
        setToolbarViewsVisibility(View.VISIBLE);
        showHomeTitle();
        invalidateOptionsMenu();
    }

    public void restoreImageQueryToolbar()
    {
        showImageQueryToolbar();
    }

    /** Back on the main query screen: its toolbar and the bottom bar. */
    public void showMainView()
    {
        showImageQueryToolbar();
        setBottomBarVisibility(View.VISIBLE);
    }

    /** The screen of the given navigation number. */
    public void showStartScreen(int selection)
    {
        selectDrawerItem(selection);
    }

    public String getCameraTitle()
    {
        return getString(R.string.take_a_photo);
    }

    /** The feedback was sent: its screen closes. */
    public void onFeedbackSent(boolean sent)
    {
        if (sent && WolframAlphaBaseApplication.getTopFragment(mainFragmentManager) instanceof FeedbackFragment)
        {
            closeCurrentFragment(true);
        }
    }

    // ---- Static helpers ----

    /** Adds the fragment over the current one; the back-stack entry takes the tag as its name. */
    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, String tag)
    {
        if (fragmentManager != null && fragment != null)
        {
            fragmentManager.beginTransaction()
                    .add(R.id.wolfram_alpha_bottom_navigation_view_activity_content, fragment, tag)
                    .addToBackStack(tag)
                    .commitAllowingStateLoss();
        }
    }

    /** Replaces the whole stack with the fragment. */
    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, String tag)
    {
        if (fragmentManager != null && fragment != null)
        {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.beginTransaction()
                    .replace(R.id.wolfram_alpha_bottom_navigation_view_activity_content, fragment, tag)
                    .commitAllowingStateLoss();
        }
    }

    public static void setActivityTitle(String title, Activity activity)
    {
        if (activity instanceof WolframAlphaActivity && title != null)
        {
            ((WolframAlphaActivity) activity).setToolbarTitle(title);
        }
    }

    /** Hides the keyboard and leaves the query input before a screen without it opens. */
    public static void closeSearchInput(Activity activity)
    {
        if (activity instanceof WolframAlphaActivity)
        {
            WolframAlphaBaseApplication.hideKeyboard((WolframAlphaActivity) activity, null);
            ((WolframAlphaActivity) activity).setSearchMode(0);
        }
    }

    public static void prepareMenu(Menu menu)
    {
        for (int i = 0; i < menu.size(); i++)
        {
            menu.getItem(i).setVisible(false);
        }
    }

    /** The common dialog; its buttons come back as fragment result and to the activity. */
    public static void showMessageDialog(FragmentManager fragmentManager, String message, String title,
                                         String positive, String negative, int type)
    {
        if (fragmentManager != null)
        {
            CommonDialogFragment.newInstance(message, title, positive, negative, type)
                    .show(fragmentManager, "CommonDialogFragment");
        }
    }

    /** A message dialog with one OK button. */
    public static void showMessageDialog(FragmentManager fragmentManager, boolean cancelable, String message, String title,
                                         Context context)
    {
        showMessageDialog(fragmentManager, message, title, context.getString(R.string.ok_label), "", 0);
    }

    public static void showNoConnectionDialog(FragmentManager fragmentManager, boolean cancelable, Context context)
    {
        showMessageDialog(fragmentManager, cancelable, context.getString(R.string.please_check_your_network),
                context.getString(R.string.you_are_offline), context);
    }

    /** The error of a failed request: the server's message for the result when it has one. */
    public static void showError(WAQueryResult result, boolean cancelable, Activity activity)
    {
        String message = activity.getString(R.string.the_server_is_returning_an_error);
        if (result instanceof WAQueryResultImpl && !((WAQueryResultImpl) result).s().isEmpty())
        {
            message = ((WAQueryResultImpl) result).s();
        }
        if (activity instanceof FragmentActivity)
        {
            showMessageDialog(((FragmentActivity) activity).getSupportFragmentManager(), cancelable,
                    activity.getString(R.string.application_error, message), "", activity);
        }
    }

    /** Back to the main query screen: every screen over it closes. */
    public static void showHomeScreen(Activity activity, FragmentManager fragmentManager, boolean animate)
    {
        if (fragmentManager != null)
        {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /** Opens the assumptions screen over the result: its formula variables (formulaMode) or its other assumptions. */
    public static void showAssumptions(Activity activity, FragmentManager fragmentManager, boolean formulaMode)
    {
        AssumptionsFragment fragment = new AssumptionsFragment();
        fragment.setFormulaMode(formulaMode);
        closeSearchInput(activity);
        addFragment(fragmentManager, fragment, "AssumptionsFragment");
    }

    /** Opens the feedback form over the current screen and returns it. */
    public static FeedbackFragment openFeedback(Activity activity, FeedbackFragment fragment, FragmentManager fragmentManager)
    {
        if (fragment == null)
        {
            fragment = new FeedbackFragment();
        }
        setActivityTitle(activity.getString(R.string.feedback), activity);
        closeSearchInput(activity);
        if (!fragment.isAdded())
        {
            addFragment(fragmentManager, fragment, "FeedbackFragment");
        }
        return fragment;
    }

    public static void showUpgradeDialog(FragmentManager fragmentManager, boolean cancelable, Activity activity)
    {
        showMessageDialog(fragmentManager, activity.getString(R.string.upgrade_dialog_message),
                activity.getString(R.string.go_pro_now), activity.getString(R.string.ok_label), "", 3);
    }

    /**
     * Opens a web page over the current screen (the help page when no url and no raw resource are
     * given) and returns its fragment for reuse.
     */
    public static WebFragment showWebFragment(Activity activity, WebFragment fragment, FragmentManager fragmentManager,
                                              String url, String title, int resId)
    {
        if (fragment == null)
        {
            fragment = new WebFragment();
        }
        fragment.url = url;
        fragment.title = title;
        fragment.resId = (url == null && resId == 0) ? R.raw.splat_tips : resId;
        setActivityTitle(title, activity);
        closeSearchInput(activity);
        if (!fragment.isAdded())
        {
            addFragment(fragmentManager, fragment, "WebFragment");
        }
        return fragment;
    }

    /** The licensing service's intent (its action is a hidden value, handed on as it is). */
    public static Intent buildServiceIntent(String action)
    {
        return new Intent(decodeString(action)).setPackage("com.android.vending");
    }

    // Hidden-string helpers: nothing is decoded here; each value is handed on as it comes.
    public static String decodeString(String value)
    {
        return value;
    }

    public static String getDurationMinutes(String value)
    {
        return value;
    }

    // A stored result reaches the main screen (UiUpdateRunnable kind 2); every
    // screen over it closes, and the main fragment shows the application's current result.
    public static void updateFragments(WolframAlphaActivity activity, FragmentManager fragmentManager, boolean keepAlive)
    {
        showHomeScreen(activity, fragmentManager, keepAlive);
        WolframAlphaFragment fragment = activity.getMainFragment();
        if (fragment != null)
        {
            fragment.showResult(WolframAlphaBaseApplication.sharedInstance.getCurrentResult(), true, false);
        }
    }
    // ---- Examples taps, voice input and the location switch ----

    /** Runs the text as a query on the main screen: every screen over it closes. */
    public void runQuery(String query)
    {
        WolframAlphaFragment mainFragment = getMainFragment();
        if (mainFragment != null)
        {
            showHomeScreen(this, mainFragmentManager, true);
            mainFragment.runQuery(query, true);
        }
    }

    /** Opens the examples screen at the tapped category (key), titled by the tapped link. */
    public void openExample(String key, String category, boolean isSubCategory, boolean isRootCategory)
    {
        ExamplesListFragment fragment = new ExamplesListFragment();
        fragment.navigateToCategory(key, category == null ? "" : category, isSubCategory, isRootCategory, "");
        closeSearchInput(this);
        addFragment(mainFragmentManager, fragment, "ExamplesListFragment");
    }

    /** The keyboard's voice key starts speech recognition; the first recognised text runs as a query. */
    public final androidx.activity.result.ActivityResultLauncher<Intent> speechLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), result -> {
                Intent data = result.getData();
                java.util.ArrayList<String> matches = data == null ? null
                        : data.getStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS);
                if (matches != null && !matches.isEmpty())
                {
                    runQuery(matches.get(0));
                }
            });

    /** Turns location tracking on once the device location is switched on from the settings. */
    public final q8.LocationTracker locationHelper = q8.LocationTracker.INSTANCE;
    // ---- History and favorites selection mode ----
    public com.fenvetra.android.alphalibrary.fragment.HistoryListFragment historyFragment;
    public String activityTitle;
    public boolean historySelectionMode;
    public boolean favoritesSelectionMode;
    public boolean historyFilterVisible;
    public int selectionCount;

    public void setHistorySelectionMode(boolean on)
    {
        historySelectionMode = on;
        invalidateOptionsMenu();
    }

    public void setFavoritesSelectionMode(boolean on)
    {
        favoritesSelectionMode = on;
        invalidateOptionsMenu();
    }

    public void setHistoryFilterVisible(boolean visible)
    {
        historyFilterVisible = visible;
    }

    public void updateSelectionCount(int count)
    {
        selectionCount = count;
        setToolbarTitle(String.valueOf(count));
    }

    public void resetHistoryState()
    {
        selectionCount = 0;
    }

    /** The history screen (today, the past seven days, then all queries by month). */
    public void showHistory()
    {
        setToolbarTitle(getString(R.string.history));
        closeSearchInput(this);
        if (!(WolframAlphaBaseApplication.getTopFragment(mainFragmentManager)
                instanceof com.fenvetra.android.alphalibrary.fragment.HistoryListFragment))
        {
            historyFragment = new com.fenvetra.android.alphalibrary.fragment.HistoryListFragment();
            addFragment(mainFragmentManager, historyFragment, "HistoryListFragment");
        }
    }

    public void showFavorites()
    {
        setToolbarTitle(getString(R.string.favorites));
        closeSearchInput(this);
        if (!(WolframAlphaBaseApplication.getTopFragment(mainFragmentManager) instanceof FavoritesFragment))
        {
            addFragment(mainFragmentManager, new FavoritesFragment(), "FavoritesFragment");
        }
    }

    /** In selection mode: delete the selected rows; on the history screen: clear all. */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu)
    {
        if (historySelectionMode || favoritesSelectionMode)
        {
            menu.add(0, 7, 0, R.string.delete_selected).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        else if (hasHistoryItems && WolframAlphaBaseApplication.getTopFragment(mainFragmentManager)
                instanceof com.fenvetra.android.alphalibrary.fragment.HistoryListFragment)
        {
            menu.add(0, 8, 0, R.string.clear_history).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        if (item.getItemId() == 7)
        {
            deleteSelectedItems();
            return true;
        }
        if (item.getItemId() == 8)
        {
            // Dialog type 2; its positive answer (position -1) clears the history.
            showMessageDialog(mainFragmentManager, getString(R.string.clear_history_message),
                    getString(R.string.clear_history), getString(android.R.string.ok),
                    getString(android.R.string.cancel), 2);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Removes the selected history records or favorites, then leaves selection mode. */
    public void deleteSelectedItems()
    {
        Fragment top = WolframAlphaBaseApplication.getTopFragment(mainFragmentManager);
        eu.davidea.flexibleadapter.FlexibleAdapter adapter = null;
        if (top instanceof com.fenvetra.android.alphalibrary.fragment.HistoryListFragment)
        {
            adapter = ((com.fenvetra.android.alphalibrary.fragment.HistoryListFragment) top).adapter;
        }
        else if (top instanceof FavoritesFragment)
        {
            adapter = ((FavoritesFragment) top).adapter;
        }
        if (adapter != null)
        {
            java.util.List<Integer> positions = adapter.getSelectedPositions();
            java.util.Collections.sort(positions, java.util.Collections.reverseOrder());
            for (int position : positions)
            {
                Object row = adapter.getItem(position);
                if (row instanceof app.items.HistoryItem)
                {
                    new com.fenvetra.android.alphalibrary.fragment.DeleteHistoryRecordTask(
                            (com.fenvetra.android.alphalibrary.fragment.HistoryListFragment) top,
                            ((app.items.HistoryItem) row).record).execute();
                }
                else if (row instanceof app.items.FavoritesQueryItem)
                {
                    baseApplication.dataStore.removeFavorite(((app.items.FavoritesQueryItem) row).record);
                }
                adapter.removeItem(position);
            }
            adapter.clearSelection();
        }
        setHistorySelectionMode(false);
        setFavoritesSelectionMode(false);
        updateTitle();
    }

    // The assumptions screen's choice rows and its Enter key run the current query
    // again through the main fragment, with the chosen assumption (the row's tag) or with the
    // formula variables typed on the screen; the assumptions screen closes first.
    public void onAssumptionChoiceClick(View view, boolean subsequent, boolean formulaMode)
    {
        com.fenvetra.alpha.impl.WAQueryImpl query = currentQueryCopy();
        if (query != null && view != null && view.getTag() instanceof String)
        {
            query.b((String) view.getTag());
            rerunQuery(query);
        }
    }

    public void startQuery(String assumption, boolean withFormulaVariables, boolean subsequent)
    {
        com.fenvetra.alpha.impl.WAQueryImpl query = currentQueryCopy();
        if (query == null)
        {
            return;
        }
        if (assumption != null)
        {
            query.b(assumption);
        }
        Fragment top = WolframAlphaBaseApplication.getTopFragment(getSupportFragmentManager());
        if (withFormulaVariables && top instanceof AssumptionsFragment)
        {
            for (java.util.Map.Entry<String, String> entry
                    : ((AssumptionsFragment) top).getFormulaVarInputs().entrySet())
            {
                query.b(entry.getKey() + entry.getValue());
            }
        }
        rerunQuery(query);
    }

    private com.fenvetra.alpha.impl.WAQueryImpl currentQueryCopy()
    {
        WAQueryResultImpl result = (WAQueryResultImpl) WolframAlphaBaseApplication.sharedInstance.getCurrentResult();
        if (result == null || !(result.D() instanceof com.fenvetra.alpha.impl.WAQueryImpl))
        {
            return null;
        }
        com.fenvetra.alpha.impl.WAQueryImpl query = ((com.fenvetra.alpha.impl.WAQueryImpl) result.D()).copy();
        return query;
    }

    private void rerunQuery(com.fenvetra.alpha.impl.WAQueryImpl query)
    {
        WolframAlphaFragment fragment = getMainFragment();
        if (fragment != null)
        {
            showHomeScreen(this, getSupportFragmentManager(), true);
            fragment.executeQuery(query, null, true, false, false, null);
        }
    }
}
