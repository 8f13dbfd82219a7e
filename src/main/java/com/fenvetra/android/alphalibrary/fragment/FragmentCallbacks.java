/*
 * One class serves as activity-result callback, fragment-result listener and window-insets
 * listener for a `WolframAlphaFragment`, and `kind` selects the branch. For activity results, kind
 * 0 handles a share target choice and any other kind handles a permission map. For fragment
 * results, kind 1 dispatches dialog button presses by dialog type, and any other kind handles a
 * pod long-press choice. The insets handler ignores `kind` and records the bottom inset on the
 * fragment.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentResultListener;

import com.fenvetra.android.alphalibrary.FragmentCallback;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphapro.R;

import app.adapters.ResultsAdapter;
import app.async.QueryTask;



import java.lang.ref.Reference;
import java.util.List;
import java.util.Map;

public final class FragmentCallbacks implements ActivityResultCallback,
        FragmentResultListener, OnApplyWindowInsetsListener {
    public final int kind;
    public final WolframAlphaFragment fragment;

    public FragmentCallbacks(WolframAlphaFragment f, int k) {
        kind = k;
        fragment = f;
    }

    @Override
    public void onActivityResult(Object object) {
        switch (kind) {
            // Picks the share text for the component returned in the result intent. If that
            // activity class handles SEND with type "html", the "html" extra is used. Otherwise,
            // if any `com.twitter.android*` package handles `text/plain`, the "twitter" extra is
            // used. Failing both, the "text" extra is used. The choice is copied into `EXTRA_TEXT`
            // before the activity is started.
            case 0: {
                ActivityResult a = (ActivityResult) object;
                WolframAlphaFragment fragment = this.fragment;
                Intent intent = a.getData();
                // With no data or no component, nothing is started.
                if (intent != null && intent.getComponent() != null) {
                    String n = intent.getComponent().getClassName();
                    Intent plain = new Intent("android.intent.action.SEND");
                    plain.setType("html");
                    PackageManager packman = fragment.application.getPackageManager();
                    List<ResolveInfo> text_pkgs = packman.queryIntentActivities(plain, PackageManager.MATCH_DEFAULT_ONLY);
                    boolean h = false;
                    for (ResolveInfo p : text_pkgs) {
                        // Only class names are compared; the package of the chosen component is
                        // not checked.
                        if (p.activityInfo.name.equals(n)) {
                            h = true;
                            break;
                        }
                    }
                    boolean p = false;
                    if (!h) {
                        plain.setType("text/plain");
                        text_pkgs = packman.queryIntentActivities(plain, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo q : text_pkgs) {
                            // This match looks at every installed `text/plain` handler, so `p` is
                            // set whenever a Twitter package is present, whichever component was
                            // picked.
                            if (q.activityInfo.packageName.startsWith("com.twitter.android")) {
                                p = true;
                                plain.setClassName(q.activityInfo.packageName, q.activityInfo.name);
                                break;
                            }
                        }
                    }
                    if (h) {
                        intent.putExtra("android.intent.extra.TEXT", intent.getCharSequenceExtra("html"));
                    } else if (p) {
                        intent.putExtra("android.intent.extra.TEXT", intent.getStringExtra("twitter"));
                    } else {
                        intent.putExtra("android.intent.extra.TEXT", intent.getStringExtra("text"));
                    }
                    // A failed start is logged and swallowed, leaving the fragment in place.
                    try {
                        fragment.startActivity(intent);
                    } catch (Exception ex) {
                        Log.e("Wolfram|Alpha", String.format("Exception while starting sharing activity %s", ex));
                    }
                }
            } break;
            default: {
                // Counts granted permissions; both must be granted to continue
                Map readMap = (Map) object;
                WolframAlphaFragment fragment = this.fragment;
                // counter is added to here and never reset, so it must be 0 before each
                // request. Two granted entries make it 2.
                int[] array = fragment.counter;
                // Each value is cast to boolean, so the map must hold only `Boolean` values.
                for (Object readValue : readMap.values()) {
                    if ((boolean) readValue) {
                        array[0] = array[0] + 1;
                    }
                }
                // Any count other than 2, whether from a denial or from a counter that was not
                // reset, shows the failure toast instead. The toast appears only while an activity
                // is attached; 0 is `Toast.LENGTH_SHORT`.
                if (fragment.counter[0] == 2) {
                    fragment.handlePodAction();
                } else if (fragment.getActivity() != null) {
                    Toast.makeText(fragment.getActivity(), fragment.application.getLocalizedString(fragment.getActivity(), R.string.saveimage_error_fail), 0).show();
                }
            } break;
        }
    }

    @Override
    public void onFragmentResult(String key, Bundle result) {
        switch (kind) {
            case 1: {
                // -1 and -2 equal `DialogInterface.BUTTON_POSITIVE` and `BUTTON_NEGATIVE`; the
                // type number chooses which dialog was answered.
                int position = result.getInt("common dialog fragment position");
                int type = result.getInt("common dialog fragment type");
                WolframAlphaFragment f = this.fragment;
                switch (type) {
                    case 1: {
                        // A confirm closes the host only when the application asks for
                        // `closeOnConfirm` and no pod state is pending.
                        if (position == -1) {
                            if (f.application.closeOnConfirm) {
                                if (f.pendingPodState == null) {
                                    f.hostActivity.closeActivity();
                                }
                            }
                        }
                    }
                    break;
                    case 5:
                        // License dialog: positive retries or opens the store, negative quits
                        if (position == -1) {
                            FragmentCallback cb = f.application.pendingAction;
                            if (cb != null) {
                                WolframAlphaFragment fragment = (WolframAlphaFragment) cb.fragment;
                                Context context = (WolframAlphaActivity) cb.activity;
                                WolframAlphaBaseApplication application = (WolframAlphaBaseApplication) cb.application;
                                // When `retryMode` is false, positive opens the store link built
                                // from the localized link prefix plus this package name, then
                                // closes the host. When it is true, positive runs the license
                                // check again with the service intent.
                                if (!cb.retryMode) {
                                    Intent intent = new Intent("android.intent.action.VIEW",
                                            Uri.parse(application.getLocalizedString(context, R.string.google_play_store_wolframalpha_link) + context.getPackageName()));
                                    fragment.startActivity(intent);
                                    fragment.hostActivity.closeActivity();
                                } else {
                                    cb.checkLicense(WolframAlphaActivity.buildServiceIntent(application.serviceIntentKey));
                                }
                                // Returning here keeps the negative-button check below from
                                // running after a handled positive press.
                                return;
                            }
                        }
                        if (position == -2) {
                            FragmentCallback cb = f.application.pendingAction;
                            if (cb != null) {
                                ((WolframAlphaActivity) cb.activity).setResult(-1, new Intent());
                                ((WolframAlphaFragment) cb.fragment).hostActivity.closeActivity();
                            }
                        }
                        break;
                    case 6:
                        if (position == -1) {
                            // Positive on dialog type 6 needs a current query task. If none
                            // exists, nothing happens, including the adapter notify.
                            QueryTask qt = f.currentQueryTask;
                            if (qt != null) {
                                ResultsAdapter adapter = qt.adapter;
                                boolean clear = qt.clearResults;
                                WolframAlphaFragment baseFragment = qt.fragment;
                                Reference reference = qt.activityRef;
                                // Reloading pushes the stored query result into the adapter.
                                // Otherwise `restoreFromHistory` is always called first. Only when
                                // it returns false, `clearResults` is false and the activity is
                                // still referenced does the host get result 5000 and close.
                                if (qt.state.reloadingQuery) {
                                    if (adapter != null) {
                                        adapter.setResult(qt.queryResult, true);
                                    }
                                } else if (!baseFragment.restoreFromHistory(qt.query, true) && !clear &&
                                        reference != null && reference.get() != null) {
                                    ((WolframAlphaActivity) reference.get()).setResult(5000);
                                    ((WolframAlphaActivity) reference.get()).closeActivity();
                                } else if (!clear) {
                                    if (baseFragment.application.reloadingQuery) {
                                    }
                                }
                                // The notify runs whichever branch was taken, as long as a task
                                // and adapter exist.
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    default:
                }
            } break;
            default: {
                // The chosen name may be null if the key is absent. It is stored on the fragment
                // before `handlePodAction` reads it.
                String resultName = result.getString("PodViewLongPress Dialog Fragment Choice Name");
                WolframAlphaFragment f = this.fragment;
                f.pendingPodAction = resultName;
                f.handlePodAction();
            } break;
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v_, WindowInsetsCompat insets) {
        WolframAlphaFragment fragment = this.fragment;
        // Records the bottom edge of the type-2 insets for the fragment's layout, then returns the
        // insets unchanged.
        fragment.bottomPadding = insets.getInsets(2).bottom;
        return insets;
    }
}
