/*
 * Holds the app-wide session and settings state for a query client and builds the query engine
 * from those settings. Android calls attachBaseContext first, which reads the stored language
 * index and localizes the base context. onCreate then loads build flags, keyed resource arrays,
 * the OpenGL texture limit and the preferences, and ends its preference block with reloadSettings
 * and configureEngine, which depend on the values loaded before them. runQuery builds a request
 * URL with the current engine, fetches it through a lazily created connection, and for some
 * languages on the production server retries once against the English host. The current query, the
 * current result and the engine share the application instance as their lock; the static helpers
 * cover keyboard, file, byte, HTML, screen and fragment chores.
 */
package com.fenvetra.android.alphalibrary;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.Insets;
import android.graphics.Typeface;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;

import androidx.core.os.LocaleListCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;


import a1.HistoryLoadTarget;
import f8.UserAgentHttpTransport;
import app.auth.WolframAlphaConnection;
import com.fenvetra.android.alpha.favorites.FavoritesStore;
import app.holders.PodEntry;
import app.history.HistoryStore;
import q8.LocationTracker;
import com.github.scribejava.core.model.Response;
import s8.NativeLibrary;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.internal.mlkit_vision_common.d9_2;
import com.fenvetra.alpha.WAEngine;
import com.fenvetra.alpha.WAException;
import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.WAQuery;
import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.alpha.impl.WACallbackImpl;
import com.fenvetra.alpha.impl.WAImageImpl;
import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.android.alpha.fragment.ExamplesFragment$ExamplesCacheInfo;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.data.CompleteProData;
import com.fenvetra.android.alphalibrary.data.SubscriptionData;
import com.fenvetra.android.alphapro.R;
import com.fenvetra.android.alphapro.WolframAlphaProApplication;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

/**
 * Contains session state information such as a reference to the current query
 * result, as well as settings state related data such as the API server
 * name.
 */
public abstract class WolframAlphaBaseApplication extends MultiDexApplication
{

    /**
     * Filled in onCreate from R.array.all_keys: each nested array whose first item is a string
     * resource is stored under that string, in the order all_keys lists them. The stored
     * TypedArrays stay open while the map holds them, so callers read them directly and must not
     * recycle them.
     */
    public static LinkedHashMap keyedResourceArrays;
    /**
     * Set at the end of the OpenGL probe in onCreate and read by isImageTooLarge and runQuery.
     * Until the probe has run it is 0, and because 0 / 2 is 0, isImageTooLarge then counts every
     * image with f() set and a larger e() entry above 0 as too large.
     */
    public static int maxTextureSize;
    public static Typeface robotoRegular;
    public static Typeface robotoMedium;
    /**
     * Set in the constructor by casting this, so constructing any subclass other than
     * WolframAlphaProApplication fails with a ClassCastException. runQuery reads and writes
     * application state through this reference rather than through this.
     */
    public static WolframAlphaProApplication sharedInstance;

    public static final String[] LOCATION_PERMISSIONS = { "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION" };
    public static final String[] STORAGE_PERMISSIONS = { "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE" };
    public static final String[] WRITE_STORAGE_PERMISSIONS = { "android.permission.WRITE_EXTERNAL_STORAGE" };
    public static final String[] COARSE_LOCATION_PERMISSIONS = { "android.permission.ACCESS_COARSE_LOCATION" };
    public static final String[] FINE_LOCATION_PERMISSIONS = { "android.permission.ACCESS_FINE_LOCATION" };

    public boolean isGooglePlayInternalBuild;
    /**
     * runQuery replaces it with a fresh callback whose progress method does nothing, so after each
     * call it refers to the callback of the latest query.
     */
    public WACallbackImpl waCallback;
    public boolean isAmazonBuild;
    /**
     * Read and written through the synchronized accessors, which lock on the application instance;
     * setCurrentQuery also copies the value into lastQuery, so both are equal after each call, a
     * null value included.
     */
    public WAQuery currentQuery;
    public boolean isHistoryEnabled;
    public WAQuery lastQuery;
    /**
     * The build-flag and keyed-array block in onCreate runs only while this is false.
     */
    public boolean arraysLoaded;
    public WAQueryResult lastResult;
    public WAQueryResult currentResult;
    /**
     * When this is non-null, runQuery sends queries through backgroundEngine, configured from this
     * object's values, instead of through engine.
     */
    public WAQueryResultImpl queryResultImpl;
    public boolean isProUnlocked;
    /**
     * getDataCache rebuilds this with a HistoryLoadTarget(25) on every call unless completeProData
     * holds OAuth results; only then is an existing instance reused across calls.
     */
    public HistoryLoadTarget dataCache;
    public boolean recalcEnabled;
    public boolean drawRectForImageMap;
    public boolean isLoginPending;
    public boolean isKeyboardVisible;
    public boolean useCustomKeyboard;
    public boolean isLargeScreen;
    public boolean isXLargeScreen;
    public boolean isBillingReady;
    public boolean isTutorialShown;
    public boolean isActionBarVisible;
    public boolean isNavigationBarEnabled;
    public boolean isCrashReportingEnabled;
    public boolean isAnalyticsEnabled;
    public boolean showTimeSincePlaySubscription;
    public boolean showSubscriptionActivatedDialog;
    public boolean alwaysAllowMathModel;
    /**
     * Created empty in onCreate; a ConcurrentHashMap lets several threads add and remove entries
     * without taking the application lock.
     */
    public ConcurrentHashMap<WAQuery, List<String>> pendingRequests;
    public byte[] combinedDecodeKey;
    public HashMap sessionParams;
    public ClipboardManager clipboardManager;
    public File downloadsDir;
    /**
     * Created on demand by getCompleteProData. hasProPurchase counts a purchase only when this is
     * non-null and its OAuth results are not empty, and refreshProSubscription replaces it with a
     * new object that carries only a duplicate of the old subscription data.
     */
    public CompleteProData completeProData;
    public OkHttpClient httpClient;
    /**
     * Read from the "scantimeout" preference in onCreate, falling back to 0.5 when the value is
     * empty or not a number, and passed to engine.Q in configureEngine; asyncTimeout below follows
     * the same rule with 0.25.
     */
    public float scanTimeout;
    /**
     * The selected server preference, "production" when nothing is stored. It picks the host in
     * getApiServerHost and getBillingHost, and shouldRetryWithFallbackServer and getServerUrl
     * compare it with R.string.production_server.
     */
    public String apiServer;
    public float asyncTimeout;
    public String proAppId;
    public FavoritesStore dataStore;
    public File stateDir;
    public HistoryStore mathEngine;
    /**
     * configureEngine keeps this value while isOnlineMode is true and otherwise writes
     * fallbackAppId into it; backgroundEngine is created from whatever value it holds when
     * runQuery first needs that engine.
     */
    public String appId;
    public String fallbackAppId;
    public int queryIndex;
    /**
     * Parsed from the units preference (stored as a string, default "0"); configureEngine maps 1
     * to engine.L(TRUE), 2 to engine.L(FALSE) and anything else to engine.L(null).
     */
    public int unitSystem;
    public WAEngine engine;
    /**
     * Parsed from the font-size preference (default "0"); configureEngine turns it into the factor
     * passed to engine.J, with worked values given there.
     */
    public int fontSizeLevel;
    /**
     * Created on first use inside runQuery, under the application lock, from downloadsDir and the
     * appId of that moment, and reused on later calls.
     */
    public WAEngine backgroundEngine;
    /**
     * Set by createLocalizedContext before onCreate runs. 0 follows the system locales and 1 to 5
     * pick entries 0 to 4 of the list from d9_2.a; getLanguageCode forces 1 whenever the package
     * is not the pro package.
     */
    public int languageIndex;
    public WolframAlphaConnection networkManager;
    /**
     * History limits read in onCreate from string preferences, with defaults 50 queries and 30 for
     * maxHistoryDays below.
     */
    public int maxHistoryQueries;
    public int maxHistoryDays;
    public boolean isPushEnabled;
    public long lastUpdateTime;
    public boolean isPurchaseRestored;
    public int subscriptionRetryMinutes;
    public boolean isSplashShown;
    public NativeLibrary nativeLibrary;
    public boolean isDarkTheme;
    public long lastQueryTime;
    public boolean isDebugLogging;
    public FragmentCallback pendingAction;
    public boolean isAccountVerified;
    public PodEntry billingClient;
    public boolean isOnline;
    public String lastVersionName;
    public boolean isRatingPrompted;
    public boolean isShareInProgress;
    public String apiHost;
    public boolean isQueryRunning;
    public String legacyAppId;
    public boolean isHistoryLoaded;
    /**
     * configureEngine passes "png" to the engine only when this is exactly "png"; any other value,
     * null included, passes "image".
     */
    public String imageFormat;
    public boolean isWidgetEnabled;
    /**
     * Cached by getUserAgent on first call and never recomputed afterwards.
     */
    public String userAgent;
    public HashMap requestHeaders;
    public String apiServerCategory;
    public boolean isRestoreRequested;
    public boolean isGooglePlayBuild;
    public String apiServerHost;
    public Uri shareUri;
    /**
     * These strings start as "" because onCreate builds them with +=; appending to a null String
     * field would put "null" in front, e.g. null + "ab" gives "nullab".
     */
    public String consumerSecret = "";
    public String consumerKey = "";
    public String proSubscriptionDuration = "";
    public String publicKey = "";
    public String serviceIntentKey = "";
    public String pendingInput = "";
    public boolean isBillingConnected;
    public boolean isSyncEnabled;
    /** The pod whose state query ran last (its answer replaces that pod). */
    public PodEntry currentPodEntry;
    /** After a request failed over to the English host, autocomplete goes there too. */
    public boolean useAlternateHost;
    /** The examples pages read from the server, by language and category, and the example inputs by language. */
    public HashMap<String, HashMap<String, ExamplesFragment$ExamplesCacheInfo>> allExamplesList;
    public HashMap<String, ArrayList<String>> allExamplesInputList;
    /** How long (in seconds) a cached examples page stays fresh: one day. */
    public int lastSyncTime = 86400;
    /** A hidden value read by the feedback form (handed on as it is). */
    public String profilePreferenceKey = "";
    /**
     * The LocationTracker.INSTANCE singleton, taken in the constructor; onCreate syncs its flags
     * and interval from preferences, and getBestLastKnownLocation reads its manager and criteria.
     */
    public final LocationTracker locationTracker;

    /**
     * Runs before attachBaseContext and onCreate, so only the two references are set here and no
     * resources or preferences are touched.
     */
    public WolframAlphaBaseApplication()
    {
        sharedInstance = (WolframAlphaProApplication) this;
        locationTracker = LocationTracker.INSTANCE;
    }

    /**
     * Does nothing for a null activity. When no view is given it uses the focused view, and when
     * nothing has focus a new, unattached View, so the hide request is still sent without a
     * caller-supplied view.
     */
    public static void hideKeyboard(FragmentActivity activity, View view)
    {
        if (activity != null)
        {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (view == null)
            {
                view = activity.getCurrentFocus();
                if (view == null)
                {
                    view = new View(activity);
                }
            }
            // Throws NullPointerException rather than silently skipping when the input method
            // service is unavailable.
            Objects.requireNonNull(inputMethodManager);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Both substrings must occur in the content type's text, and the match is case-sensitive:
     * "text/xml; charset=utf-8" passes, while "text/xml; charset=UTF-8" or a response with no body
     * gives false.
     */
    public static boolean isXmlUtf8Response(okhttp3.Response response)
    {
        ResponseBody body = response.body();
        return body != null && body.contentType() != null && body.contentType().toString().contains("text/xml")
                && body.contentType().toString().contains("charset=utf-8");
    }

    /**
     * Any failure (a missing file, a corrupt stream or an unknown class) is swallowed and gives
     * null, so callers must null-check and cast the result; the stream is closed in finally
     * whether or not reading worked. It pairs with writeObject, which uses writeUnshared.
     */
    public static Object readObject(File dir, String fileName)
    {
        ObjectInputStream inputStream = null;
        Object result = null;
        try
        {
            inputStream = new ObjectInputStream(new FileInputStream(new File(dir, fileName)));
            result = inputStream.readUnshared();
        }
        catch (Exception ignored)
        {
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }
        return result;
    }

    /**
     * Casts to WAImageImpl, so any other WAImage implementation throws ClassCastException. It is
     * true only when f() is non-null and the larger of e()[0] and e()[1] is above maxTextureSize /
     * 2 in integer division; with a limit of 4096 the threshold is 2048, so 2049 counts and 2048
     * does not.
     */
    public static boolean isImageTooLarge(WAImage image)
    {
        WAImageImpl imageImpl = (WAImageImpl) image;
        boolean hasImageData = imageImpl.f() != null;
        // images larger than half the maximum GL texture size
        boolean exceedsHalfTextureSize = hasImageData
                && Math.max(imageImpl.e()[0], imageImpl.e()[1]) > maxTextureSize / 2;
        return hasImageData && exceedsHalfTextureSize;
    }

    /**
     * Makes ImageDecoder produce a software-backed Bitmap instead of one it may place in graphics
     * memory, so the pixels of the returned bitmap can be read and copied directly.
     */
    public static void useSoftwareAllocator(ImageDecoder decoder)
    {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }

    /**
     * Overwrites the file if it exists. An IOException is printed and dropped, so the caller
     * cannot tell whether the object was written; a partly written file may remain, and readObject
     * then gives null for it.
     */
    public static void writeObject(Serializable serializable, File dir, String fileName)
    {
        ObjectOutputStream outputStream = null;
        try
        {
            outputStream = new ObjectOutputStream(new FileOutputStream(new File(dir, fileName)));
            outputStream.writeUnshared(serializable);
            outputStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (outputStream != null)
            {
                try
                {
                    outputStream.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }
    }

    /**
     * Strips list-style quoting from around HTML before rendering. For the input ["<b>x</b>"]
     * neither separator pattern occurs, the leading [" and trailing "] are removed, and
     * Html.fromHtml gets <b>x</b>. A null text throws NullPointerException, and flag 0 selects the
     * legacy HTML mode.
     */
    public static Spanned toSpanned(String text)
    {
        if (text.contains(",\"<"))
        {
            text = text.replace(",\"<", "<");
        }
        if (text.contains(">\","))
        {
            text = text.replace(">\",", ">");
        }
        return Html.fromHtml(text.contains("[\"") && text.contains("\"]")
                ? text.replace("[\"", "").replace("\"]", "") : text, 0);
    }

    /**
     * XORs the bytes both arrays share, copies the tail of the longer array unchanged and then
     * drops trailing zero bytes, so the result can be shorter than either input. For {1,2,3} and
     * {1,2} the result is {0,0,3}; for {5,6} and {5,6} every byte is 0 and an empty array comes
     * back.
     */
    public static byte[] xorBytes(byte[] a, byte[] b)
    {
        byte[] c = new byte[Math.max(a.length, b.length)];
        for (int i = 0; i < a.length && i < b.length; ++i)
        {
            c[i] = (byte) (a[i] ^ b[i]);
        }
        // When the lengths are equal both copy steps run with a length of 0 and copy nothing.
        if (a.length - b.length >= 0)
        {
            System.arraycopy(a, b.length, c, b.length, a.length - b.length);
        }
        if (b.length - a.length >= 0)
        {
            System.arraycopy(b, a.length, c, a.length, b.length - a.length);
        }
        int k;
        // Walks k back past trailing zeros; leading and inner zeros stay in place.
        for (k = c.length; k > 0 && c[k - 1] == 0; --k) ;
        if (k < c.length)
        {
            c = Arrays.copyOf(c, k);
        }
        return c;
    }

    /**
     * Splits on commas and parses each piece with Byte.parseByte, which accepts -128 to 127 and
     * rejects spaces. A piece that fails to parse leaves 0 in its slot, so "1,x,300" gives
     * {1,0,0}, "" gives {0} and null gives an empty array.
     */
    public static byte[] parseByteList(String d)
    {
        byte[] byteArray = new byte[0];

        if (d != null)
        {
            String[] byteValues = d.split(",");
            byteArray = new byte[byteValues.length];
            for (int i = 0; i < byteValues.length; i++)
            {
                try
                {
                    byteArray[i] = Byte.parseByte(byteValues[i]);
                }
                catch (Exception e)
                {
                }
            }
        }
        return byteArray;
    }

    /**
     * Flushes pending transactions first so a just-committed transaction is counted, ignoring the
     * exception thrown when the call is made during another transaction. With an empty back stack
     * it returns the fragment in the bottom-navigation content container; otherwise it looks up
     * the top entry's name as a fragment tag, so fragments must be added with a tag equal to their
     * back-stack name or this returns null.
     */
    public static Fragment getTopFragment(FragmentManager fragmentManager)
    {
        try
        {
            fragmentManager.executePendingTransactions();
        }
        catch (Exception ignored)
        {
        }
        int backStackCount = fragmentManager.getBackStackEntryCount();
        Fragment fragment;
        if (backStackCount == 0)
        {
            fragment = fragmentManager.findFragmentById(R.id.wolfram_alpha_bottom_navigation_view_activity_content);
        }
        else
        {
            int lastIndex = backStackCount - 1;
            fragment = fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(lastIndex).getName());
        }
        return fragment;
    }

    /**
     * Unwraps the ContextWrapper chain until it meets a FragmentActivity; if the chain ends first,
     * as it does for the application context, it returns null.
     */
    public static FragmentActivity getHostActivity(Context context)
    {
        for (; context instanceof ContextWrapper; context = ((ContextWrapper) context).getBaseContext())
        {
            if (context instanceof FragmentActivity)
            {
                return (FragmentActivity) context;
            }
        }
        return null;
    }

    /**
     * Below API 28 it uses the MediaStore call, and from 28 on ImageDecoder with the software
     * allocator. An IOException gives null; other exceptions, such as a SecurityException for an
     * unreadable URI, reach the caller.
     */
    public static Bitmap loadBitmap(ContentResolver resolver, Uri uri)
    {
        try
        {
            if (Build.VERSION.SDK_INT < 28)
            {
                return MediaStore.Images.Media.getBitmap(resolver, uri);
            }
            return ImageDecoder.decodeBitmap(ImageDecoder.createSource(resolver, uri),
                    (decoder, info, source) -> useSoftwareAllocator(decoder));
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Header names are compared ignoring case (a server may send "Content-type"); the
     * mixed-case one wins. A null response or missing header gives "".
     */
    public static String getContentType(Response response)
    {
        if (response != null)
        {
            Map headers = response.getHeaders();
            String contentType = (String) headers.get("Content-Type");
            String lowerCaseContentType = (String) headers.get("content-type");
            // Scans every key but assigns only while no value has been found, so the first
            // case-insensitive match in the map's iteration order wins; e.g. a map holding only
            // "CONTENT-TYPE" misses both direct lookups and is found here. Null keys are skipped.
            for (Object name : headers.keySet())
            {
                if (lowerCaseContentType == null && name != null && ((String) name).equalsIgnoreCase("content-type"))
                {
                    lowerCaseContentType = (String) headers.get(name);
                }
            }
            if (contentType != null || lowerCaseContentType != null)
            {
                if (contentType != null)
                {
                    return contentType;
                }
                Objects.requireNonNull(lowerCaseContentType, "defaultObj");
                return lowerCaseContentType;
            }
        }
        return "";
    }

    /**
     * Returns a language code or "". A null context or a package that is not the pro package
     * forces index 1. Indexes 1 to 5 read entries 0 to 4 of the list from d9_2.a, which is the
     * only way region-tagged codes such as "zh-CN" can come back, because Locale.getLanguage never
     * contains a region. Any other non-zero index gives "".
     */
    public static String getLanguageCode(Context context, int languageIndex)
    {
        if (context == null || !context.getPackageName()
                .equals(context.getString(R.string.com_fenvetra_android_alphapro_package_name)))
        {
            languageIndex = 1;
        }
        if (languageIndex != 0)
        {
            switch (languageIndex)
            {
                case 1:
                    return (String) ((ArrayList) d9_2.a(context)).get(0);
                case 2:
                    return (String) ((ArrayList) d9_2.a(context)).get(1);
                case 3:
                    return (String) ((ArrayList) d9_2.a(context)).get(2);
                case 4:
                    return (String) ((ArrayList) d9_2.a(context)).get(3);
                case 5:
                    return (String) ((ArrayList) d9_2.a(context)).get(4);
            }
        }
        else
        {
            // Index 0 reads the system locales. With two or more non-null entries it returns the
            // language of the first one whose text has a region ("_"): [en_US, fr] gives "en",
            // [fr, de_DE] gives "de", and [fr, de] gives "". With a single locale, or a null
            // second entry, the first locale's language is returned; an empty list gives "".
            LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
            LocaleListCompat localeList = LocaleListCompat.wrap(locales);
            if (localeList.size() >= 2 && localeList.get(0) != null && localeList.get(1) != null)
            {
                if (localeList.get(0).toString().contains("_"))
                {
                    return localeList.get(0).getLanguage();
                }
                if (localeList.get(1).toString().contains("_"))
                {
                    return localeList.get(1).getLanguage();
                }
            }
            else if (localeList.get(0) != null)
            {
                Locale locale = localeList.get(0);
                Objects.requireNonNull(locale);
                return locale.getLanguage();
            }
        }
        return "";
    }

    /**
     * The digest is read as a positive BigInteger and printed as 32 uppercase hex digits with
     * leading zeros, so a digest that starts with a zero byte still gives a 32-character string.
     * If MD5 is unavailable the result is "".
     */
    public static String md5Hex(byte[] message)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return String.format("%1$032X", new BigInteger(1, md.digest(message)));
        }
        catch (NoSuchAlgorithmException e)
        {
        }
        return "";
    }

    /**
     * From API 30 it subtracts the system-bar insets even while the bars are hidden, e.g. bounds
     * of 2400 with a top inset of 80 and a bottom inset of 48 give 2272. Older versions return
     * heightPixels from the default display with no inset subtraction. A null activity gives 0.
     */
    public static int getUsableScreenHeight(Activity activity)
    {
        if (activity != null)
        {
            if (Build.VERSION.SDK_INT >= 30)
            {
                WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
                Insets insets = windowMetrics.getWindowInsets()
                        .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                return windowMetrics.getBounds().height() - insets.bottom - insets.top;
            }
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return metrics.heightPixels;
        }
        return 0;
    }

    /**
     * Same approach as the height: from API 30 the left and right system-bar insets are subtracted
     * from the window width; older versions return widthPixels, and a null activity gives 0.
     */
    public static int getUsableScreenWidth(Activity activity)
    {
        if (activity != null)
        {
            if (Build.VERSION.SDK_INT >= 30)
            {
                WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
                Insets insets = windowMetrics.getWindowInsets()
                        .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                return windowMetrics.getBounds().width() - insets.left - insets.right;
            }
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return metrics.widthPixels;
        }
        return 0;
    }

    /**
     * Opens the same private file that PreferenceManager uses for its default preferences, so
     * values written through either path are read by the other.
     */
    public static SharedPreferences getDefaultPreferences(Context context)
    {
        String prefName = PreferenceManager.getDefaultSharedPreferencesName(context);
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * These synchronized accessors lock on the application instance, the same lock configureEngine
     * and runQuery hold while swapping or configuring engines, so a reader never sees an engine
     * that is only half set up.
     */
    public final synchronized WAEngine getEngine()
    {
        return engine;
    }

    public final synchronized WAQuery getCurrentQuery()
    {
        return currentQuery;
    }

    public final synchronized WAQueryResult getCurrentResult()
    {
        return currentResult;
    }

    /**
     * Created with argument 0 on first call and then reused; runQuery reaches it through
     * sharedInstance for both the first request and any fallback request.
     */
    public final WolframAlphaConnection getNetworkManager()
    {
        if (networkManager == null)
        {
            networkManager = new WolframAlphaConnection(0);
        }
        return networkManager;
    }

    /**
     * Without Pro OAuth results each call discards the previous cache and hands out a new one, so
     * callers keep the instance they got instead of calling again.
     */
    public final HistoryLoadTarget getDataCache()
    {
        if (dataCache == null || completeProData == null || completeProData.getOauthResults().isEmpty())
        {
            dataCache = new HistoryLoadTarget(25);
        }
        return dataCache;
    }

    /**
     * The flag belongs to a single window, so each activity must call this after creation; the
     * custom-keyboard decision is recomputed from the language and preference on every call.
     */
    public final void configureSoftInput(Activity activity)
    {
        // 131072 is WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        if (shouldUseCustomKeyboard())
        {
            activity.getWindow().setFlags(131072, 131072);
            return;
        }
        activity.getWindow().clearFlags(131072);
    }

    public final boolean isProAppPackage()
    {
        return getPackageName().equals(getString(R.string.com_fenvetra_android_alphapro_package_name));
    }

    public final boolean isGooglePlayChannel()
    {
        return isGooglePlayBuild || isGooglePlayInternalBuild;
    }

    /**
     * Applies only to the public Play channel build; the internal build and all other channels
     * give false. A non-empty installer name gives false unless it is the system package
     * installer. That installer, an empty or null installer name, or any exception while reading
     * it gives true.
     */
    public final boolean isInstalledOutsideStore(FragmentActivity activity)
    {
        if (isGooglePlayChannel() && !isGooglePlayInternalBuild)
        {
            try
            {
                String installerPackageName = activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
                if (!TextUtils.isEmpty(installerPackageName))
                {
                    if (Objects.equals(installerPackageName, "com.android.vending")
                            || Objects.equals(installerPackageName, "com.google.android.feedback")
                            || installerPackageName.equals("com.amazon.venezia"))
                    {
                        return false;
                    }
                    if (!installerPackageName.equals("com.google.android.packageinstaller"))
                    {
                        return false;
                    }
                }
            }
            catch (Throwable ignored)
            {
            }
            return true;
        }
        return false;
    }

    public abstract boolean hasActiveSubscription();

    /** Hidden-string helper: the value is handed on as it is. */
    public final String loadSetting(String value)
    {
        return value;
    }

    /** Large screens are the tablets (in-app keyboard, no system keyboard on focus). */
    public final boolean isTablet()
    {
        return isLargeScreen;
    }

    /**
     * Recomputes the language code on every call, so a changed languageIndex takes effect at once;
     * the comparison is exact, so only "ja" matches.
     */
    public final boolean isJapanese()
    {
        return getLanguageCode(this, languageIndex).equals("ja");
    }

    /**
     * Requires both INTERNET and VALIDATED, so a network that has not passed the system's
     * connectivity check, such as one behind a sign-in page, counts as offline. Any exception, for
     * example a missing network-state permission, also gives false.
     */
    public final boolean hasInternetConnection()
    {
        ConnectivityManager connectivityManager;

        try
        {
            connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            if (connectivityManager == null)
            {
                return false;
            }

            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork == null)
            {
                return false;
            }

            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            if (capabilities == null)
            {
                return false;
            }

            boolean hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            boolean isValidated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);

            return hasInternet && isValidated;
        }
        catch (Exception e)
        {
            return false;
        }

    }

    /**
     * configureEngine uses this to choose between appId and fallbackAppId.
     */
    public abstract boolean isOnlineMode();

    /**
     * Matches only the exact code "zh-CN", which getLanguageCode can return only from the language
     * list and not from the system-locale path.
     */
    public final boolean isChineseSimplified()
    {
        return getLanguageCode(this, languageIndex).equals("zh-CN");
    }

    public final boolean hasProPurchase()
    {
        return completeProData != null && !completeProData.getOauthResults().isEmpty();
    }

    /**
     * The in-app keyboard is turned off for Japanese, Korean and Simplified Chinese whatever the
     * preference says; for every other language the useCustomKeyboard preference decides.
     */
    public final boolean shouldUseCustomKeyboard()
    {
        return !isJapanese()
                && !getLanguageCode(this, languageIndex).equals("ko")
                && !isChineseSimplified() && useCustomKeyboard;
    }

    /**
     * Runs a query synchronously and returns the parsed result, or throws the WAException from the
     * last attempt. It must be called off the main thread because fetchRaw performs the network
     * request in place.
     */
    public final WAQueryResult runQuery(WAQuery query, String pathName, int timeoutSec, Context context)
            throws WAException
    {
        WolframAlphaBaseApplication app = sharedInstance;
        WAEngine engineToUse;
        // With no queryResultImpl the main engine is taken through its synchronized getter; after
        // a failed preference load in onCreate that engine is still null and the buildUrl call
        // below throws NullPointerException.
        if (app.queryResultImpl == null)
        {
            engineToUse = app.getEngine();
        }
        else
        {
            // Holding the application lock keeps configureEngine from replacing engines while the
            // background engine is being set up.
            synchronized (app)
            {
                if (app.backgroundEngine == null)
                {
                    app.backgroundEngine = new WAEngine(app.downloadsDir, app.appId);
                }

                // The three values are read again on each call, so the background engine follows
                // the queryResultImpl present at that moment.
                app.backgroundEngine.setImageQuery(
                        app.queryResultImpl.y(),
                        app.queryResultImpl.A(),
                        app.queryResultImpl.z());

                List list = app.engine.q();
                list.clear();
                list.add(new String[]{"device", "Android"});

                ((UserAgentHttpTransport) app.engine.getHttpAccess()).setUserAgent(app.getUserAgent());
                engineToUse = app.backgroundEngine;
            }
        }

        WACallbackImpl callback = new WACallbackImpl()
        {
            @Override
            public void myCallback(int percent, int state, Object data)
            {
            }
        };
        // Each query gets its own callback carrying the texture limit measured in onCreate.
        callback.sMaxTextureSize = maxTextureSize;
        app.waCallback = callback;

        String url = engineToUse.buildUrl(query, pathName, timeoutSec);
        // fetchRaw returns either the response body as a String or a WAException object instead of
        // throwing, which is why the result is tested with instanceof before the cast.
        Object response = app.getNetworkManager().fetchRaw(
                url,
                getLocalizedString(context, R.string.issue_communicating_with_wolfram_alpha_server),
                true,
                true
        );

        if (response instanceof WAException)
        {
            WAException exception = (WAException) response;
            // When retrying, "<localized host>/api" in the URL is replaced by the English host,
            // leaving the rest of the path and the query unchanged. If the URL does not contain
            // that base, replace changes nothing and the same URL is fetched a second time.
            if (shouldRetryWithFallbackServer(url, exception))
            {
                String currentBase = getApiServerHost(apiServer, false) + "/api";
                String fallbackUrl = url.replace(currentBase, getApiServerHost(apiServer, true));

                response = app.getNetworkManager().fetchRaw(
                        fallbackUrl,
                        getLocalizedString(context, R.string.issue_communicating_with_wolfram_alpha_server),
                        true,
                        true
                );

                if (response instanceof WAException)
                {
                    throw (WAException) response;
                }
                else
                {
                    Objects.requireNonNull(response);
                    // getBytes uses the platform default charset, which is UTF-8 on Android,
                    // before the engine parses the body.
                    return engineToUse.createQueryResult(query, ((String) response).getBytes());
                }
            }
            else
            {
                throw exception;
            }
        }
        else
        {
            Objects.requireNonNull(response);
            return engineToUse.createQueryResult(query, ((String) response).getBytes());
        }
    }

    public abstract void reloadSettings();

    /**
     * Both fields get the same value under the application lock, so a reader never sees them set
     * from different calls.
     */
    public final synchronized void setCurrentQuery(WAQuery currentQuery)
    {
        this.currentQuery = currentQuery;
        lastQuery = currentQuery;
    }

    public final synchronized void setCurrentResult(WAQueryResult currentResult)
    {
        this.currentResult = currentResult;
        lastResult = currentResult;
    }

    /**
     * A retry happens only on the production server, for a request not already sent to the main
     * English site, with a non-null exception message that is not the interrupted-I/O message (so
     * a cancelled request is not repeated), and only for Spanish, Japanese, Korean or Simplified
     * Chinese. Every other failure is rethrown at once.
     */
    public final boolean shouldRetryWithFallbackServer(String request, Exception ex)
    {
        return apiServer.equals(getString(R.string.production_server)) &&
                !request.contains("https://www.wolframalpha.com/") &&
                ex.getMessage() != null &&
                !ex.getMessage().equals(getString(R.string.interruptedioexception)) &&
                (getLanguageCode(this, languageIndex).equals("es") || isJapanese() ||
                        getLanguageCode(this, languageIndex).equals("ko") || isChineseSimplified());
    }

    /**
     * True for a Play channel build whose package is not the pro package.
     */
    public final boolean isFreeStoreBuild()
    {
        return isGooglePlayChannel() && !isProAppPackage();
    }

    /**
     * Runs before onCreate. The localized context is passed to super so that every resource lookup
     * afterwards uses the stored language; MultiDex.install comes after super because it needs the
     * attached base context.
     */
    @Override
    public final void attachBaseContext(Context base)
    {

        Context localizedContext = createLocalizedContext(base);
        super.attachBaseContext(localizedContext);
        MultiDex.install(this);
    }

    /**
     * Keeps only a duplicate of the old subscription data, in a fresh CompleteProData, and drops
     * everything else the old object held. WebView cookies are cleared in every case, even when
     * there was no Pro data, and the clearing runs asynchronously with no callback.
     */
    public final void refreshProSubscription()
    {
        final SubscriptionData subscriptionData;
        if (completeProData != null)
        {
            subscriptionData = completeProData.getSubscriptionData().duplicate();
            completeProData = new CompleteProData();
            completeProData.setSubscriptionData(subscriptionData);
        }

        CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * Chooses a host name by language: Simplified Chinese and Korean change host only for
     * "current", Japanese tells "test" and "devel" from everything else, and Spanish ignores the
     * server choice. Passing true forces "en", which like every other language goes through the
     * default branch.
     */
    public final String getApiServerHost(String apiServer, boolean isEnglishLanguageIndex)
    {
        int index = 0;
        String languageCode = isEnglishLanguageIndex ? "en" : getLanguageCode(this, languageIndex);
        String url;

        switch (languageCode)
        {
            case "zh-CN":
                url = apiServer.equals("current") ? getString(R.string.zh_current_wolframalpha_com) : getString(R.string.zh_wolframalpha_com);
                break;
            case "ja":
                switch (apiServer)
                {
                    case "test":
                        url = getString(R.string.ja_test_wolframalpha_com);
                        break;
                    case "devel":
                        url = getString(R.string.ja_devel_wolframalpha_com);
                        break;
                    default:
                        url = getString(R.string.ja_wolframalpha_com);
                        break;
                }
                break;
            case "es":
                url = getString(R.string.es_wolframalpha_com);
                break;
            case "ko":
                url = apiServer.equals("current") ? getString(R.string.ko_current_wolframalpha_com) : getString(R.string.ko_wolframalpha_com);
                break;
            default:
                try
                {
                    // The two arrays are parallel: if apiServer equals short name i, long name i
                    // is returned at once. A name that is not listed, or a missing array resource,
                    // falls back to the default API host.
                    String[] apiServers = getResources().getStringArray(R.array.apiserver_short_names);
                    String[] apiServerUrls = getResources().getStringArray(R.array.apiserver_long_names);
                    while (index < apiServers.length)
                    {
                        if (apiServers[index].equals(apiServer))
                        {
                            return apiServerUrls[index];
                        }
                        index++;
                    }
                    url = getString(R.string.api_wolframalpha_com);
                }
                catch (Resources.NotFoundException e)
                {
                    url = getString(R.string.api_wolframalpha_com);
                }
                break;
        }

        return url;
    }


    /**
     * Rebuilds engine from scratch on each call, under the application lock. It must run after
     * apiServer, unitSystem, fontSizeLevel, imageFormat, scanTimeout and downloadsDir are loaded,
     * which onCreate ensures by calling it last in its preference block; getEngine callers see the
     * new engine once the lock is released.
     */
    public void configureEngine()
    {
        synchronized (this)
        {
            apiHost = getApiServerHost(apiServer, false);

            // In offline mode fallbackAppId is written into the appId field itself, which is also
            // the id backgroundEngine is later created from.
            appId = isOnlineMode() ? this.appId : fallbackAppId;

            // Hosts starting with "api", and the one fixed numeric address, get the path without
            // the "/api" prefix; every other host gets "/api/v2/query.jsp".
            engine = new WAEngine(appId, apiHost, (apiHost.startsWith("api") || apiHost.equals("203.0.113.10")) ? "/v2/query.jsp" : "/api/v2/query.jsp", downloadsDir);

            engine.x();
            engine.c("png".equals(imageFormat) ? "png" : "image");
            engine.c("plaintext");
            engine.c("imagemap");
            engine.c("minput");
            engine.c("sound");
            engine.O(true);
            engine.Q(scanTimeout);
            engine.z();

            // Java locks are re-entrant, so re-entering the lock already held adds no waiting.
            synchronized (this)
            {
                switch (unitSystem)
                {
                    case 1:
                        engine.L(Boolean.TRUE);
                        break;
                    case 2:
                        engine.L(Boolean.FALSE);
                        break;
                    default:
                        engine.L(null);
                        break;
                }
            }

            // The factor starts from the display density. With density 2.0, level 1 gives 3.0 and
            // level 4 gives 6.0; level 0 changes only a density of exactly 1.0, which becomes
            // 1.25; a level outside 0 to 6 gives 1.0 whatever the density.
            double scale;
            synchronized (this)
            {
                scale = getDisplayDensity();
                switch (fontSizeLevel)
                {
                    case 0:
                        if (scale == 1.0)
                        {
                            scale *= 1.25;
                        }
                        break;
                    case 1:
                        scale *= 1.5;
                        break;
                    case 2:
                        scale *= 2.0;
                        break;
                    case 3:
                        scale *= 2.5;
                        break;
                    case 4:
                        scale *= 3.0;
                        break;
                    case 5:
                        scale *= 3.5;
                        break;
                    case 6:
                        scale *= 4.0;
                        break;
                    default:
                        scale = 1.0;
                        break;
                }

                engine.J(scale);
            }

            // The q() list is cleared before the single {"device", "Android"} pair is added, so
            // repeated calls leave exactly one entry, and the user agent is set again on the new
            // engine's transport.
            List list = engine.q();
            list.clear();
            list.add(new String[]{"device", "Android"});

            ((UserAgentHttpTransport) engine.getHttpAccess()).setUserAgent(getUserAgent());
        }
    }

    public final String getServerUrl(boolean isEnglishLanguageIndex)
    {
        if (!isEnglishLanguageIndex && getLanguageCode(this, languageIndex).equals("en"))
        {
            isEnglishLanguageIndex = true;
        }
        if (apiServer.equals(getString(R.string.production_server)) && isEnglishLanguageIndex)
        {
            return "https://www.wolframalpha.com/";
        }
        else
        {
            return "https://" + getApiServerHost(apiServer, isEnglishLanguageIndex) + "/";
        }
    }

    /**
     * "test" and "current" share one billing host, and any name that is not listed, "production"
     * included, gets the default host.
     */
    public final String getBillingHost()
    {
        String billingHost;
        switch (apiServer)
        {
            case "test":
            case "current":
                billingHost = "billing.test.vendor.example";
                break;
            case "test2":
                billingHost = "billing2.test.vendor.example";
                break;
            case "devel":
                billingHost = "billing.devel.vendor.example";
                break;
            case "devel2":
                billingHost = "billing2.devel.vendor.example";
                break;
            case "production2":
                billingHost = "billing2.vendor.example";
                break;
            default:
                billingHost = "billing.vendor.example";
                break;
        }
        return billingHost;
    }

    /**
     * Decodes the drawable and re-encodes it as PNG; the quality 100 has no effect on PNG, which
     * is lossless. If decoding fails, for example for a resource that is not a bitmap, an empty
     * array comes back.
     */
    public final byte[] getDrawablePngBytes(int resourceId)
    {
        byte[] result = new byte[0];
        Resources resources = getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resourceId);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if (bitmap != null)
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            result = byteArrayOutputStream.toByteArray();

        }
        return result;
    }

    /**
     * Created on first use, so callers always get a non-null object, unlike reading the field
     * directly.
     */
    public final CompleteProData getCompleteProData()
    {
        if (completeProData == null)
        {
            completeProData = new CompleteProData();
        }
        return completeProData;
    }

    /**
     * Stores the parsed language index in the field before onCreate runs; a missing or non-numeric
     * preference gives 0. The chosen code also becomes the process default Locale, and an empty
     * code yields the root locale from forLanguageTag.
     */
    public final Context createLocalizedContext(Context context)
    {
        String languageCode;

        try
        {
            SharedPreferences prefs = getDefaultPreferences(context);
            String languageIndexString = prefs.getString(context.getString(R.string.prefs_language_key), Integer.toString(0));
            Objects.requireNonNull(languageIndexString);
            languageIndex = Integer.parseInt(languageIndexString);
        }
        catch (Exception e)
        {
            languageIndex = 0;
        }

        languageCode = getLanguageCode(context, languageIndex);
        Locale locale = Locale.forLanguageTag(languageCode);
        Locale.setDefault(locale);

        Configuration config = context.getResources().getConfiguration();
        config.setLocales(new LocaleList(locale));

        return context.createConfigurationContext(config);
    }

    @Override
    public final void onCreate()
    {
        super.onCreate();

        // The cast lets onCreate fill fields declared on WolframAlphaProApplication as well as
        // those declared here.
        WolframAlphaProApplication application = (WolframAlphaProApplication) this;

        // Each key string is built by appending several resource strings spread through onCreate,
        // and the final value is their concatenation in that order, so moving, removing or
        // reordering any append changes the result.
        application.consumerKey += application.getString(R.string.one_pro_consumer_key);
        application.subscriptionEndpointSecretKey += application.getString(R.string.subscription_endpoint_1_secret_key);
        application.subscriptionEndpointUrl += application.getString(R.string.subscription_endpoint_1_url);
        application.subscriptionEndpointUserAgent += application.getString(R.string.subscription_endpoint_1_user_agent);
        application.subscriptionEndpointReceiptParameter += application.getString(R.string.subscription_endpoint_1_receipt_parameter);
        application.subscriptionEndpointEmailParameter += application.getString(R.string.subscription_endpoint_1_email_parameter);
        application.subscriptionEndpointPackageParameter += application.getString(R.string.subscription_endpoint_1_package_parameter);
        application.accountDeletionUrl += application.getString(R.string.account_deletion_1_url);
        application.accountDeletionRequestTypeParameter += application.getString(R.string.account_deletion_1_request_type_parameter);
        application.accountDeletionRequestTypeValue += application.getString(R.string.account_deletion_1_request_type_value);
        application.accountDeletionWolframIdParameter += application.getString(R.string.account_deletion_1_wolfram_id_parameter);
        application.accountDeletionUserAgentParameter += application.getString(R.string.account_deletion_1_user_agent_parameter);
        application.accountDeletionDateParameter += application.getString(R.string.account_deletion_1_date_parameter);
        application.accountDeletionSignatureParameter += application.getString(R.string.account_deletion_1_signature_parameter);
        application.accountDeletionAesKey += application.getString(R.string.account_deletion_1_aes_128_key);
        application.mathDetectionModelAesKey += application.getString(R.string.math_detection_1_model_aes_256_key);
        application.clipboardManager = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
        application.publicKey += application.getString(R.string.base64_public_key_1);
        // Billing starts disconnected on each launch, whatever state an earlier process had.
        application.billingClient = null;
        application.isBillingReady = false;
        application.serviceIntentKey += application.getString(R.string.serviceIntent_base64_one_string);
        // legacyAppId, like proAppId further down, is reset to "" before its first append, so the
        // concatenation starts from an empty string.
        application.legacyAppId = "";
        application.publicKey += application.getString(R.string.base64_public_two_key);
        application.pendingRequests = new ConcurrentHashMap<>();
        application.proAppId = "";
        application.serviceIntentKey += application.getString(R.string.serviceIntent_base64_string_2);
        application.isLoginPending = false;
        application.publicKey += application.getString(R.string.key_three_base64_public);
        application.isKeyboardVisible = false;
        application.isActionBarVisible = false;
        application.isNavigationBarEnabled = true;
        // getDir creates the private directory if it does not exist; mode 0 is MODE_PRIVATE.
        application.downloadsDir = application.getDir("downloads", 0);
        application.stateDir = application.getDir("state", 0);
        application.legacyAppId += application.getString(R.string.app_one_legacy_id);

        // build_name is compared with three build names; at most one flag is set per comparison,
        // and a name matching none leaves all three false.
        if (!application.arraysLoaded)
        {
            if (application.getString(R.string.build_name).equals(application.getString(R.string.google_play_store_internal_build)))
            {
                application.isGooglePlayInternalBuild = true;
            }

            if (application.getString(R.string.build_name).equals(application.getString(R.string.google_play_store_build)))
            {
                application.isGooglePlayBuild = true;
            }

            if (application.getString(R.string.build_name).equals(application.getString(R.string.amazon_app_store_build)))
            {
                application.isAmazonBuild = true;
            }

            keyedResourceArrays = new LinkedHashMap<>();

            TypedArray arrays = application.getResources().obtainTypedArray(R.array.all_keys);
            int arrayCount = arrays.length();

            int[] resIds = new int[arrayCount];

            for (int i = 0; i < arrayCount; i++)
            {
                // get the resource ID of each array of arrays
                resIds[i] = arrays.getResourceId(i, 0);

                TypedArray typedArray = null;
                if (resIds[i] != 0)
                {
                    // turn that ID into a real array of ints
                    typedArray = application.getResources().obtainTypedArray(resIds[i]);
                }

                // typedArray will be null if this entry is not a nested array
                if (typedArray != null)
                {
                    // get the array's name
                    int nameCode = typedArray.getResourceId(0, 0);

                    if (nameCode != 0)
                    {
                        // actually get the name as a String here
                        String arrayName = application.getString(nameCode);
                        // map the name to the TypedArray
                        keyedResourceArrays.put(arrayName, typedArray);
                    }
                }
            }
            // Only the outer array is recycled, because the nested arrays stored in
            // keyedResourceArrays must stay usable.
            arrays.recycle();
        }

        application.proAppId += application.getString(R.string.pro_app_one_id);
        application.consumerKey += application.getString(R.string.key_second_pro_consumer);
        application.consumerSecret += application.getString(R.string.secret_one_consumer_pro);
        application.subscriptionEndpointSecretKey += application.getString(R.string.subscription_two_endpoint_secret_key);
        application.subscriptionEndpointUrl += application.getString(R.string.subscription_two_endpoint_url);
        application.subscriptionEndpointUserAgent += application.getString(R.string.subscription_two_endpoint_user_agent);
        application.subscriptionEndpointReceiptParameter += application.getString(R.string.subscription_two_endpoint_receipt_parameter);
        application.subscriptionEndpointEmailParameter += application.getString(R.string.subscription_two_endpoint_email_parameter);
        application.subscriptionEndpointPackageParameter += application.getString(R.string.subscription_two_endpoint_package_parameter);
        application.accountDeletionUrl += application.getString(R.string.account_two_deletion_url);
        application.accountDeletionRequestTypeParameter += application.getString(R.string.account_two_deletion_request_type_parameter);
        application.accountDeletionRequestTypeValue += application.getString(R.string.account_two_deletion_request_type_value);
        application.accountDeletionWolframIdParameter += application.getString(R.string.account_two_deletion_wolfram_id_parameter);
        application.accountDeletionUserAgentParameter += application.getString(R.string.account_two_deletion_user_agent_parameter);
        application.accountDeletionDateParameter += application.getString(R.string.account_two_deletion_date_parameter);
        application.accountDeletionSignatureParameter += application.getString(R.string.account_two_deletion_signature_parameter);
        application.accountDeletionAesKey += application.getString(R.string.account_two_deletion_aes_128_key);
        application.mathDetectionModelAesKey += application.getString(R.string.detection_two_math_model_aes_256_key);
        application.proAppId += application.getString(R.string.id_2_pro_app);

        // Query the maximum GL texture size through a temporary 64x64 pbuffer OpenGL ES 2 context
        EGLDisplay display = EGL14.eglGetDisplay(0);
        int[] eglVersion = new int[2];
        EGL14.eglInitialize(display, eglVersion, 0, eglVersion, 1);
        int[] configAttributes = {12351, 12430, 12329, 0, 12352, 4, 12339, 1, 12344};
        application.legacyAppId += application.getString(R.string.id_2_legacy_app);
        EGLConfig[] configs = new EGLConfig[1];
        EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, new int[1], 0);
        EGLConfig config = configs[0];
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, config, new int[]{12375, 64, 12374, 64, 12344}, 0);
        int[] contextAttributes = {12440, 2, 12344};
        EGLContext eglContext = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        EGL14.eglMakeCurrent(display, surface, surface, eglContext);
        int[] maxSize = new int[1];
        // The context is bound only long enough to read GL_MAX_TEXTURE_SIZE; it is then unbound
        // before the surface and context are destroyed and the display is terminated, so nothing
        // stays bound to the calling thread.
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        EGLSurface noSurface = EGL14.EGL_NO_SURFACE;
        EGL14.eglMakeCurrent(display, noSurface, noSurface, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, surface);
        EGL14.eglDestroyContext(display, eglContext);
        EGL14.eglTerminate(display);
        maxTextureSize = maxSize[0];

        application.serviceIntentKey += application.getString(R.string.serviceIntent_three_base64_string);
        application.proSubscriptionDuration += application.getString(R.string.pro_subscription_one_duration);
        application.publicKey += application.getString(R.string.four_base64_public_key);
        application.consumerKey += application.getString(R.string.three_pro_consumer_key);
        application.subscriptionEndpointSecretKey += application.getString(R.string.three_subscription_endpoint_secret_key);
        application.subscriptionEndpointUrl += application.getString(R.string.three_subscription_endpoint_url);
        application.subscriptionEndpointUserAgent += application.getString(R.string.three_subscription_endpoint_user_agent);
        application.subscriptionEndpointReceiptParameter += application.getString(R.string.three_subscription_endpoint_receipt_parameter);
        application.subscriptionEndpointEmailParameter += application.getString(R.string.three_subscription_endpoint_email_parameter);
        application.subscriptionEndpointPackageParameter += application.getString(R.string.three_subscription_endpoint_package_parameter);
        application.accountDeletionUrl += application.getString(R.string.three_account_deletion_url);
        application.accountDeletionRequestTypeParameter += application.getString(R.string.three_account_deletion_request_type_parameter);
        application.accountDeletionRequestTypeValue += application.getString(R.string.three_account_deletion_request_type_value);
        application.accountDeletionWolframIdParameter += application.getString(R.string.three_account_deletion_wolfram_id_parameter);
        application.accountDeletionUserAgentParameter += application.getString(R.string.three_account_deletion_user_agent_parameter);
        application.accountDeletionDateParameter += application.getString(R.string.three_account_deletion_date_parameter);
        application.accountDeletionSignatureParameter += application.getString(R.string.three_account_deletion_signature_parameter);
        application.accountDeletionAesKey += application.getString(R.string.three_account_deletion_aes_128_key);
        application.mathDetectionModelAesKey += application.getString(R.string.model_three_math_deletion_aes_256_key);
        application.legacyAppId += application.getString(R.string.appid_legacy_three);
        application.proAppId += application.getString(R.string.pro_appid_three);
        application.consumerKey += application.getString(R.string.four_pro_consumer_key);

        // LARGE or bigger counts as large, so an xlarge screen sets both flags, while a large
        // screen sets only isLargeScreen.
        application.isLargeScreen = (application.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        application.isXLargeScreen = (application.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;

        application.proSubscriptionDuration += application.getString(R.string.pro_2_subscription_duration);

        application.isTutorialShown = true;

        application.subscriptionEndpointSecretKey += application.getString(R.string.subscription_endpoint_secret_key_four);
        application.subscriptionEndpointUrl += application.getString(R.string.subscription_endpoint_url_four);
        application.subscriptionEndpointUserAgent += application.getString(R.string.subscription_endpoint_user_agent_four);
        application.subscriptionEndpointReceiptParameter += application.getString(R.string.subscription_endpoint_receipt_parameter_four);
        application.subscriptionEndpointEmailParameter += application.getString(R.string.subscription_endpoint_email_parameter_four);
        application.subscriptionEndpointPackageParameter += application.getString(R.string.subscription_endpoint_package_parameter_four);
        application.accountDeletionUrl += application.getString(R.string.account_deletion_url_four);
        application.accountDeletionRequestTypeParameter += application.getString(R.string.account_deletion_request_type_parameter_four);
        application.accountDeletionRequestTypeValue += application.getString(R.string.account_deletion_request_type_value_four);
        application.accountDeletionWolframIdParameter += application.getString(R.string.account_deletion_wolfram_id_parameter_four);
        application.accountDeletionUserAgentParameter += application.getString(R.string.account_deletion_user_agent_parameter_four);
        application.accountDeletionDateParameter += application.getString(R.string.account_deletion_date_parameter_four);
        application.accountDeletionSignatureParameter += application.getString(R.string.account_deletion_signature_parameter_four);
        application.accountDeletionAesKey += application.getString(R.string.account_deletion_aes_128_key_four);
        application.mathDetectionModelAesKey += application.getString(R.string.math_model_detection_aes_256_key_four);
        application.publicKey += application.getString(R.string.base64_five_public_key);
        application.consumerSecret += application.getString(R.string.consumer_pro_2_secret);

        try
        {
            // Any exception here leaves the remaining fields of this block at their defaults. The
            // device id is read from preferences, and on first launch (an empty stored value) the
            // system ANDROID_ID is taken and stored, so later launches reuse the stored value.
            SharedPreferences defaultPreferences = getDefaultPreferences(application);

            application.isFirstTimeOpeningTheApp = defaultPreferences.getBoolean(application.getString(R.string.is_first_time_opening_the_app_preference_key), true);
            application.isMathDetectionModelProfiled = defaultPreferences.getBoolean(application.getString(R.string.has_math_detection_model_been_profiled_preference_key), false);
            application.canMathDetectionModelBeUsed = defaultPreferences.getBoolean(application.getString(R.string.can_math_detection_model_be_used_preference_key), false);
            application.mathDetectionProfilingAttempts = defaultPreferences.getInt(application.getString(R.string.has_math_detection_model_profiling_attempts_crossed_the_limit_preference_key), 0);
            String storedDeviceId = defaultPreferences.getString(application.getString(R.string.stored_device_id_preference_key), "");
            application.deviceId = storedDeviceId;
            if (storedDeviceId.isEmpty())
            {
                application.deviceId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
                SharedPreferences.Editor editor = getDefaultPreferences(application).edit();
                editor.putString(application.getString(R.string.stored_device_id_preference_key), application.deviceId);
                editor.apply();
            }
            else
            {
                application.deviceId = storedDeviceId;
            }
        }
        catch (Exception ignored)
        {
        }

        LocationTracker thisLocationTracker = application.locationTracker;
        try
        {
            SharedPreferences prefs = getDefaultPreferences(application);

            boolean locationEnabled = prefs.getBoolean(application.getString(R.string.prefs_location_key), false);
            // Only a switch from disabled to enabled acts: with isUsingLocationManager at 0 the
            // tracker is turned off and on again, and otherwise isUseLocationLibraryInstead is
            // set. A change to false only updates the flag below.
            if (thisLocationTracker.isLocationEnabled != locationEnabled && locationEnabled)
            {
                if (thisLocationTracker.isUsingLocationManager == 0)
                {
                    thisLocationTracker.setActive(false);
                    thisLocationTracker.setActive(true);
                }
                else
                {
                    thisLocationTracker.isUseLocationLibraryInstead = true;
                }
            }
            thisLocationTracker.isLocationEnabled = locationEnabled;

            application.legacyAppId = application.legacyAppId + application.getString(R.string.four_legacy_appid);
            String intervalString = prefs.getString(application.getString(R.string.prefs_location_interval_key), Integer.toString(1));
            application.useCustomKeyboard = prefs.getBoolean(application.getString(R.string.prefs_use_custom_keyboard_key), true);
            application.proAppId = application.proAppId + application.getString(R.string.four_proappid);

            // Numeric settings are stored as strings, so each is parsed here. A non-numeric value
            // throws NumberFormatException, which the outer catch only logs, skipping everything
            // after it in this block, including reloadSettings, StartupTask and configureEngine,
            // so engine then stays null.
            String unitsString = prefs.getString(application.getString(R.string.prefs_units_key), Integer.toString(0));
            Objects.requireNonNull(unitsString);
            application.unitSystem = Integer.parseInt(unitsString);
            application.proSubscriptionDuration = application.proSubscriptionDuration + application.getString(R.string.pro_subscription_duration_three);
            String fontSizeString = prefs.getString(application.getString(R.string.prefs_font_size_key), Integer.toString(0));
            Objects.requireNonNull(fontSizeString);
            application.fontSizeLevel = Integer.parseInt(fontSizeString);
            application.apiServer = prefs.getString(application.getString(R.string.prefs_apiserver_key), "production");
            application.recalcEnabled = prefs.getBoolean(application.getString(R.string.prefs_recalc_key), true);
            application.drawRectForImageMap = prefs.getBoolean(application.getString(R.string.prefs_drawrectforimagemap_key), false);
            application.imageFormat = prefs.getString(application.getString(R.string.prefs_imageformat_key), "png");
            application.proSubscriptionDuration = application.proSubscriptionDuration + application.getString(R.string.pro_subscription_4_duration);

            application.showTimeSincePlaySubscription = prefs.getBoolean(application.getString(R.string.prefs_show_time_since_play_sub_pur_beside_pro_subscription_plan_key), false);
            application.showSubscriptionActivatedDialog = prefs.getBoolean(application.getString(R.string.prefs_show_subscription_activated_dialog_key), false);
            application.alwaysAllowMathModel = prefs.getBoolean(application.getString(R.string.prefs_always_allow_math_detection_model_to_be_used_key), false);
            // The default retry interval comes from proSubscriptionDuration, so every append to
            // that string must happen above this line; the stored preference, when present,
            // overrides it.
            int minMinutes = Integer.parseInt(WolframAlphaActivity.getDurationMinutes(application.proSubscriptionDuration));
            String retryMinutesString = prefs.getString(application.getString(R.string.prefs_set_duration_for_ret_act_sub_wout_rel_on_subepoint_imm_aft_gplay_subpurc_inmins_key), Integer.toString(minMinutes));
            Objects.requireNonNull(retryMinutesString);
            application.subscriptionRetryMinutes = Integer.parseInt(retryMinutesString);

            application.apiServerCategory = prefs.getString(application.getString(R.string.prefs_apiserver_category_key), "production");

            // An empty or non-numeric "scantimeout" makes parseFloat throw NumberFormatException,
            // which keeps 0.5; a stored "2" gives 2.0.
            float minScanTimeout = 0.5f;
            try
            {
                String scanTimeoutString = prefs.getString("scantimeout", "");
                Objects.requireNonNull(scanTimeoutString);
                minScanTimeout = Float.parseFloat(scanTimeoutString);
            }
            catch (NumberFormatException ignored)
            {
            }
            application.scanTimeout = minScanTimeout;


            float minAsyncTimeout = 0.25f;
            try
            {
                String asyncTimeoutString = prefs.getString("asynctimeout", "");
                Objects.requireNonNull(asyncTimeoutString);
                minAsyncTimeout = Float.parseFloat(asyncTimeoutString);
            }
            catch (NumberFormatException ignored)
            {
            }
            application.asyncTimeout = minAsyncTimeout;

            // The location manager is assigned before the stored interval is applied to the
            // tracker.
            thisLocationTracker.locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);

            Objects.requireNonNull(intervalString);
            thisLocationTracker.setUpdateInterval(Integer.parseInt(intervalString));

            // reloadSettings runs after every preference above is loaded, and before the history
            // limits, the startup task and configureEngine.
            application.reloadSettings();

            application.maxHistoryQueries = Integer.parseInt(prefs.getString(application.getString(R.string.prefs_max_number_of_history_queries_key), Integer.toString(50)));
            application.maxHistoryDays = Integer.parseInt(prefs.getString(application.getString(R.string.prefs_max_duration_of_history_queries_key), Integer.toString(30)));

            Context applicationContext = application.getApplicationContext();
            StartupTask startupTask = new StartupTask(application, applicationContext, true);
            startupTask.execute();

            // The engine is built last so that it sees every setting parsed above.
            application.configureEngine();
        }
        catch (Exception e)
        {
            Log.e("Wolfram|Alpha", "Error reading preferences ", e);
        }

        application.consumerSecret += application.getString(R.string.consumer_pro_secret_three);

        try
        {

            // A font that fails to load leaves its typeface field null, so callers must handle
            // null typefaces.
            robotoMedium = Typeface.createFromAsset(application.getAssets(), "fonts/Roboto-Medium.ttf");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            robotoRegular = Typeface.createFromAsset(application.getAssets(), "fonts/Roboto-Regular.ttf");
        }
        catch (Exception ignored)
        {
        }
        try
        {
            Typeface.createFromAsset(application.getAssets(), "fonts/Robotorad-Regular.ttf");
        }
        catch (Exception ignored)
        {
        }
        // The native library is created at most once, for the first ABI whose name contains "arm",
        // which covers both 32- and 64-bit ARM; on devices reporting only other ABIs nativeLibrary
        // stays null.
        String[] abis = Build.SUPPORTED_ABIS;
        for (String abi : abis)
        {
            if (abi.contains("arm"))
            {
                try
                {
                    application.nativeLibrary = new NativeLibrary();
                }
                catch (Exception ignored)
                {
                    ignored.printStackTrace();
                }
                break;
            }
        }

        application.consumerKey += application.getString(R.string.consumer_five_pro_key);
        application.consumerSecret += application.getString(R.string.secret_consumer_pro_four);
        application.mathDetectionModelAesKey += application.getString(R.string.math_model_5_detection_aes_256_key);

        CameraManager cameraManager = application.cameraManager = (CameraManager) application.getSystemService(CAMERA_SERVICE);
        try
        {
            if (cameraManager.getCameraIdList().length > 0)
            {
                String cameraId = application.cameraManager.getCameraIdList()[0];
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public final void decodeSplashKey(String encodedKey)
    {
        byte[] md5HexBytes = md5Hex(getDrawablePngBytes(R.drawable.splash_screen)).getBytes();
        byte[] matchingKeyBytes = xorBytes(parseByteList(encodedKey), md5HexBytes);
        new String(matchingKeyBytes, StandardCharsets.UTF_8);
    }

    /**
     * Returns null when location is disabled or no enabled provider fits the tracker's criteria.
     * If the best provider has no cached fix, every provider is tried from last to first and the
     * first cached fix wins. A missing location permission makes getLastKnownLocation throw
     * SecurityException, which reaches the caller.
     */
    public final Location getBestLastKnownLocation()
    {
        Location l = null;

        LocationTracker thisLocationTracker = this.locationTracker;
        if (thisLocationTracker.isLocationEnabled)
        {
            List<String> matchingProviders = thisLocationTracker.locationManager.getAllProviders();
            l = null;
            String bestProviderName = thisLocationTracker.locationManager.getBestProvider(thisLocationTracker.criteria, true);
            if (bestProviderName != null)
            {
                l = thisLocationTracker.locationManager.getLastKnownLocation(bestProviderName);
                if (l == null)
                {
                    for (ListIterator<String> it = matchingProviders.listIterator(matchingProviders.size()); it.hasPrevious(); )
                    {
                        String provider = it.previous();
                        l = thisLocationTracker.locationManager.getLastKnownLocation(provider);
                        if (null != l)
                        {
                            break;
                        }
                    }
                }
            }
        }
        return l;
    }

    /**
     * The density factor, e.g. 1.0 on an mdpi screen and 2.0 on an xhdpi screen; configureEngine
     * multiplies it by the font-size factor.
     */
    public final float getDisplayDensity()
    {
        return getResources().getDisplayMetrics().density;
    }

    /**
     * With a null context the application's own resources are used, which attachBaseContext has
     * already localized.
     */
    public final String getLocalizedString(Context context, int resourceId)
    {
        if (context == null)
        {
            return getString(resourceId);
        }
        return context.getString(resourceId);
    }

    /**
     * The result is cached after the first call. If the package info cannot be read, the version
     * is left off and that shorter string stays cached for the rest of the process.
     */
    public final String getUserAgent()
    {
        if (userAgent == null)
        {
            try
            {
                userAgent = "Wolfram Android App/" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            }
            catch (Exception e)
            {
                userAgent = "Wolfram " + "" + "Android App/";
            }
        }
        return userAgent;
    }

    /**
     * Returns "" when the package info cannot be found, so callers can compare the result without
     * a null check.
     */
    public final String getVersionName()
    {
        try
        {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return "";
        }
    }

    // Flags read by FragmentCallbacks' dialog types 1 and 6, and the hidden
    // string SourceInfoFragment hands to QueryInputView.processBytes; nothing in the code sets them.
    public boolean closeOnConfirm;
    public boolean reloadingQuery;
    public String threadPool = "";
    // State that QueryTask and the weather banner share.
    public boolean isOfflineMode;
    public String lastQueryText;
    public boolean reduceMagnificationOnce;
    public String previousUserAgent;
}
