/*
 * Search box for query input that drives autocomplete, shows a clear or equals icon at its end,
 * and shows a progress bar or image thumbnail at its start. Each text change stores the text in
 * the static currentQuery and refreshes the end icon. It may also start a suggestion worker
 * thread, and it cancels the previous SuggestionLoadTask before starting a new one. Touch handling
 * depends on the icon state: a tap near the end clears the text while the clear icon shows. The
 * view reads and writes resultsFragment for status text, suggestions and the pending query task,
 * so that field must be set before touches arrive.
 */
package com.fenvetra.android.alphalibrary.view;


import app.listeners.ViewClickDispatcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.camera.core.impl.a_2;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.fenvetra.alpha.impl.WAQueryParametersImpl;
import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.fragment.WolframAlphaFragment;
import com.fenvetra.android.alphapro.R;

import app.tabs.TabConfigurator;


import app.async.SuggestionLoadTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import app.auth.ViewTask;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class QueryInputView extends AppCompatAutoCompleteTextView {

    /**
     * Shared by every instance. It is written by onTextChanged and by the clear action, read by
     * fetchQueryResults, and passed to the worker in updateSuggestions. fetchQueryResults calls
     * equals on it, so it must be non-null by then.
     */
    public static volatile String currentQuery;

    /**
     * Latest autocomplete task; onTextChanged cancels it before fetchQueryResults replaces it.
     */
    public SuggestionLoadTask currentTask;

    /**
     * X position where the tap zone of the end icon begins, recomputed on every touch.
     */
    public int clearIconLeft;

    /**
     * Autocomplete request built by fetchQueryResults; it stays empty if URL encoding fails.
     */
    public String encodedQuery;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Threads started by updateSuggestions; when this list is null, new threads run untracked.
     */
    public ArrayList workerThreads;

    public WolframAlphaFragment resultsFragment;

    public boolean inputActive;
    /**
     * True while the equals icon is at the end and false while the clear icon is. onTouchEvent
     * clears text only when it is false, and it starts false.
     */
    public boolean showingClearButton;
    /**
     * These callbacks are removed from mainHandler whenever updateSuggestions interrupts a tracked
     * worker.
     */
    public a_2 pendingUpdate;
    public ViewTask pendingRefresh;

    public final WolframAlphaBaseApplication wolframApp;

    public ImageView thumbnailView;
    public ProgressBar progressBar;

    /** Autocomplete suggestions of the current text, and whether a request for them is running. */
    public ArrayList suggestions;
    public boolean suggestionsPending;

    public QueryInputView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        wolframApp = WolframAlphaBaseApplication.sharedInstance;
    }

    public static void processBytes(String rawDigest) {
        byte[] carouselAppParams = WolframAlphaBaseApplication.md5Hex(WolframAlphaBaseApplication.sharedInstance.getDrawablePngBytes(R.drawable.clear_button)).getBytes();
        byte[] iosAddPodToFavoritesParam = WolframAlphaBaseApplication.parseByteList(rawDigest);
        byte[] iosEarthDrawingMode = WolframAlphaBaseApplication.xorBytes(iosAddPodToFavoritesParam, carouselAppParams);
        String hashCode = new String(iosEarthDrawingMode, StandardCharsets.UTF_8);
    }

    /**
     * The cursor is always made visible; only when the flag is true is the selection moved to the
     * end of the text.
     */
    private void setCursorAtEnd(boolean delay) {
        setCursorVisible(true);
        if (delay) {
            setSelection(getText().length());
        }
    }

    /**
     * Query is in favorites if the current one hasn't been modified: input and assumptions match
     */
    public final boolean isQueryInFavorites() {
        if (wolframApp != null && wolframApp.dataStore != null) {
            // A match needs both the input text and the assumption array to equal those of one
            // favorite. The result is false when there is no current result or it has no
            // parameters.
            for (int i = 0; i < ((ArrayList) wolframApp.dataStore.entries).size(); i++) {
                if ( wolframApp.getCurrentResult() != null &&
                        ((WAQueryResultImpl) wolframApp.getCurrentResult()).D() != null &&
                        wolframApp.dataStore.getEntry(i).input.equals(((WAQueryParametersImpl) wolframApp.getCurrentQuery()).getInput()) &&
                        Arrays.equals(
                                wolframApp.dataStore.getEntry(i).assumptions,
                                ((WAQueryParametersImpl) ((WAQueryResultImpl) wolframApp.getCurrentResult()).D()).getAssumptions()
                        )) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Undoes setProgressBarVisibility and setUploadedImageThumbnail: it drops the stored
     * queryResultImpl, hides both start views, and sets the start padding back to the end padding
     * value.
     */
    public final void hideProgressAndThumbnail() {
        wolframApp.queryResultImpl = null;
        progressBar.setVisibility(GONE);
        thumbnailView.setVisibility(GONE);
        setPadding(
                getPaddingEnd(),
                getPaddingTop(),
                getPaddingEnd(),
                getPaddingBottom());
    }

    public final void showSnackbar(int stringId) {
        CharSequence message = getResources().getText(stringId);
        ViewGroup targetParent = null;
        // The walk up stops at the first CoordinatorLayout or at the android.R.id.content
        // FrameLayout. Any other FrameLayout passed on the way is kept as a fallback, so the
        // outermost one reached is used if neither is found.
        View current = this;

        // Traverse up the view hierarchy
        while (true) {
            if (current instanceof CoordinatorLayout) {
                targetParent = (ViewGroup) current;
                break;
            } else if (current instanceof FrameLayout) {
                if (current.getId() == android.R.id.content) {
                    targetParent = (ViewGroup) current;
                    break;
                } else {
                    targetParent = (ViewGroup) current;
                }
            }
            ViewParent parent = current.getParent();
            current = (parent instanceof View) ? (View) parent : null;
            if (current == null) {
                break;
            }
        }

        // Check if a suitable parent was found
        if (targetParent == null) {
            // Reached only when no CoordinatorLayout or FrameLayout lies above this view.
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }

        Snackbar snackbar = Snackbar.make(targetParent, message, Snackbar.LENGTH_SHORT);
        snackbar.setAction(R.string.ok_label, new ViewClickDispatcher(16, this));
        snackbar.setActionTextColor(wolframApp.getColor(R.color.global_orange));
        snackbar.show();
    }


    public final void fetchQueryResults() {
        // Does nothing unless the fragment is attached; empty text clears the suggestions instead
        // of sending a request.
        if (wolframApp != null && resultsFragment != null && resultsFragment.isAdded()) {
            if (currentQuery.equals("")) {
                resultsFragment.setAutocompleteSuggestions(null);
            } else {
                encodedQuery = "";
                try {
                    // Example: the text "pi day" is encoded as "pi+day" and appended to the
                    // fragment's autocomplete prefix.
                    encodedQuery = resultsFragment.buildAutocompleteQuery() + URLEncoder.encode(currentQuery, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                SuggestionLoadTask newTask = new SuggestionLoadTask(this, encodedQuery,
                        wolframApp.getLocalizedString(getContext(), R.string.issue_communicating_with_wolfram_alpha_server));
                newTask.execute();
                // Stored so that the next text change can cancel this task.
                currentTask = newTask;
            }
        }
    }

    public final void updateSuggestions(String query) {
        // Only the emptiness of the query argument is checked, while the thread itself gets the
        // static currentQuery. Nothing runs when billing is ready or the native library is absent.
        if (wolframApp != null && !wolframApp.isBillingReady) {
            if (query.equals("")) {
                resultsFragment.updateStatusText("", true);
            } else {
                if (wolframApp.nativeLibrary != null) {
                    Handler refreshHandler = mainHandler;
                    ArrayList threads = workerThreads;
                    if (threads != null) {
                        int size = threads.size();
                        int index = 0;
                        while (index < size) {
                            Object obj = threads.get(index);
                            index++;
                            Thread worker = (Thread) obj;
                            workerThreads.remove(worker);
                            if (worker != null) {
                                worker.interrupt();
                                refreshHandler.removeCallbacks(pendingUpdate);
                                refreshHandler.removeCallbacks(pendingRefresh);
                            }
                        }
                    }
                    Thread tmp = new Thread(new TabConfigurator(this, currentQuery, 20, false));
                    tmp.start();
                    if (workerThreads != null) {
                        workerThreads.add(tmp);
                    }
                }
            }
        }
    }

    @Override
    public final boolean onCheckIsTextEditor() {
        // Returning false when the navigation bar flag is off tells the input method framework
        // that this view is not a text editor.
        return (wolframApp != null && wolframApp.isNavigationBarEnabled);
    }

    // Reset the input UI on back key press
    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Handled only when the system keyboard is in use. Returning false lets the back key
        // continue on to the input method, so the keyboard can still close.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !wolframApp.shouldUseCustomKeyboard()) {
            inputActive = false;
            WolframAlphaFragment fragment = resultsFragment;
            if (fragment != null) {
                fragment.resetInputUi();
                QueryInputView queryInputView = fragment.queryInput;
                if (queryInputView != null) {
                    // Passing true makes the cursor visible and moves it to the end.
                    queryInputView.setCompoundDrawablesForQueryInputView(true);
                }
                ViewGroup parent = fragment.suggestionsLayout;
                if (parent != null) {
                    parent.removeAllViews();
                }
                fragment.updateStatusText("", false);
            }
            WolframAlphaFragment fragment2 = resultsFragment;
            if (fragment2 != null) {
                View view = fragment2.statusTextView;
                if (view != null) {
                    view.setVisibility(GONE);
                }
            }
        }
        return false;
    }

    // This method will be invoked for every change of the input text
    @Override
    public final void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        currentQuery = text.toString();
        if (resultsFragment != null) {
            // The order matters: the icon is updated and the native suggestion thread started
            // first. Then the previous SuggestionLoadTask is cancelled before fetchQueryResults
            // overwrites currentTask with a new one.
            setCompoundDrawablesForQueryInputView(false);
            updateSuggestions(text.toString());
            if (currentTask != null) {
                currentTask.cancel(true);
            }
            if (!wolframApp.isBillingReady) {
                fetchQueryResults();
            }
        }
    }

    // Clear user input text if clear icon is pressed
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Example: width 1000, start padding 40, end padding 100 and thumbnail hidden give 860.
        // With a 16 px gap, taps at x ≥ 844 fall in the clear zone. A visible thumbnail adds its
        // start padding back.
        clearIconLeft = getWidth() - getPaddingEnd() - getPaddingStart()
                + (thumbnailView.getVisibility() == VISIBLE ? (int) getResources().getDimension(R.dimen.query_input_with_progressbar_or_thumbnail_padding_start) : 0);
        // Clearing needs all of these: the clear icon showing, an UP event (or a DOWN while the
        // status text is visible), text or a pending query to clear, and a tap in the end zone.
        // resultsFragment is dereferenced here without a null check.
        if (!showingClearButton &&
                (event.getAction() == MotionEvent.ACTION_UP ||
                (event.getAction() == MotionEvent.ACTION_DOWN && resultsFragment.statusTextView.getVisibility() == View.VISIBLE)) &&
                (getText().length() > 0 || resultsFragment.currentQueryTask != null) &&
                event.getX() >= clearIconLeft - getResources().getDimension(R.dimen.query_input_view_drawables_drawablesGap)) {
            setText("");

            currentQuery = "";
            if (resultsFragment != null) {
                resultsFragment.updateStatusText("", false);
                resultsFragment.currentQueryTask = null;
            }
            hideProgressAndThumbnail();
        } else if (resultsFragment != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            fetchQueryResults();
            inputActive = true;
            resultsFragment.refreshLayout();
            setCompoundDrawablesForQueryInputView(false);
        }
        try {
            super.onTouchEvent(event);
        } catch (Exception e) {
            // Exceptions from the underlying text handling are ignored
        }
        // Runs after super, which may have raised the system keyboard, so the custom keyboard
        // takes its place.
        if (wolframApp.shouldUseCustomKeyboard()) {
            WolframAlphaBaseApplication.hideKeyboard(resultsFragment.getActivity(), this);
        }
        // The event is always consumed, whichever branch ran.
        return true;
    }

    // Switches the right compound drawable between the equals icon and the clear icon
    public void setCompoundDrawablesForQueryInputView(boolean hasTransientFocus) {
        if (wolframApp != null) {
            boolean showClearOldState = showingClearButton;
            boolean hasSuggestionsDisplayed = true;
            if (resultsFragment == null || resultsFragment.areSuggestionsHidden()) {
                hasSuggestionsDisplayed = false;
            }
            // The equals icon shows when the text is empty or suggestions are displayed, but a
            // pending query task with no suggestions shown forces the clear icon. Example: text
            // "abc", suggestions hidden and no task give false, so the clear icon shows.
            boolean filteringSuggestions = (getText().length() == 0 || hasSuggestionsDisplayed);
            showingClearButton = filteringSuggestions;
            if (resultsFragment.currentQueryTask != null && !hasSuggestionsDisplayed) {
                showingClearButton = false;
            }
            // Drawables are swapped only when the state changes, and the left drawable is kept, so
            // the layout's initial end drawable stays until the first change.
            if (showClearOldState != showingClearButton) {
                if (!showingClearButton) {
                    setCompoundDrawablesWithIntrinsicBounds(
                            getCompoundDrawables()[0], null,
                            wolframApp.getDrawable(R.drawable.clear_input_vector_drawable),
                            null
                    );
                } else {
                    setCompoundDrawablesWithIntrinsicBounds(
                            getCompoundDrawables()[0], null,
                            wolframApp.getDrawable(R.drawable.wolfram_alpha_equals_vector_drawable),
                            null
                    );
                }
            }
            setCursorAtEnd(hasTransientFocus);
        }
    }

    public void setImageThumbnailInQueryInputView(Bitmap imageBitmap) {
        int size = (int) getResources().getDimension(R.dimen.query_input_view_thumbnail_image_widthHeight);
        // The image is scaled to a square of the thumbnail dimension without filtering, so its
        // aspect ratio is not kept.
        Bitmap bitmap = Bitmap.createScaledBitmap(imageBitmap, size, size, false);
        setUploadedImageThumbnail(new BitmapDrawable(getResources(), bitmap));
    }

    public void setProgressBarVisibility(int visibility) {
        // The start padding is widened whatever visibility is passed, and the thumbnail is hidden,
        // so the progress bar and thumbnail never show together.
        setPadding(
                (int) getResources().getDimension(R.dimen.query_input_with_progressbar_or_thumbnail_padding_start),
                getPaddingTop(),
                getPaddingEnd(),
                getPaddingBottom());
        progressBar.setVisibility(visibility);
        thumbnailView.setVisibility(GONE);
    }

    public void setUploadedImageThumbnail(Drawable thumbnailDrawable) {
        LayerDrawable layerDrawable = (LayerDrawable) wolframApp.getDrawable(R.drawable.query_input_view_thumbnail_image_drawable);
        // Nothing changes if either drawable is null; otherwise the thumbnail replaces the layer
        // with id query_input_thumbnail.
        if (layerDrawable != null && thumbnailDrawable != null) {
            layerDrawable.setDrawableByLayerId(R.id.query_input_thumbnail, thumbnailDrawable);
            setPadding(
                    (int) getResources().getDimension(R.dimen.query_input_with_progressbar_or_thumbnail_padding_start),
                    getPaddingTop(),
                    getPaddingEnd(),
                    getPaddingBottom());
            progressBar.setVisibility(GONE);
            thumbnailView.setVisibility(VISIBLE);
            thumbnailView.setImageDrawable(layerDrawable);
            setCompoundDrawablesForQueryInputView(true);
        }
    }
}
