package com.fenvetra.android.alphapro;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.Context;
import android.hardware.camera2.CameraManager;

import androidx.fragment.app.Fragment;

import java.io.File;

import com.fenvetra.alpha.WAQuery;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.data.CompleteProData;
import com.fenvetra.android.alphalibrary.data.SubscriptionData;
import com.fenvetra.android.alphapro.billing.BillingDataSource;
import com.fenvetra.android.alphapro.billing.BillingFlowLauncher;
import com.fenvetra.android.alphapro.mathdetectionmodel.SafeOrtSession;

import ai.onnxruntime.OrtEnvironment;

/**
 * The Pro application: the Pro state (subscription, sign-in, billing) and the flags that the Pro
 * activity and its fragments read.
 */
public class WolframAlphaProApplication extends WolframAlphaBaseApplication
{
    public static WolframAlphaProApplication instance;

    // Assembled by WolframAlphaBaseApplication.onCreate from resource strings, in order.
    public String subscriptionEndpointSecretKey = "";
    public String subscriptionEndpointUrl = "";
    public String subscriptionEndpointUserAgent = "";
    public String subscriptionEndpointReceiptParameter = "";
    public String subscriptionEndpointEmailParameter = "";
    public String subscriptionEndpointPackageParameter = "";
    public String accountDeletionUrl = "";
    public String accountDeletionRequestTypeParameter = "";
    public String accountDeletionRequestTypeValue = "";
    public String accountDeletionWolframIdParameter = "";
    public String accountDeletionUserAgentParameter = "";
    public String accountDeletionDateParameter = "";
    public String accountDeletionSignatureParameter = "";
    public String accountDeletionAesKey = "";
    public String mathDetectionModelAesKey = "";

    // Hidden values handed to the hidden-string helpers as they are.
    public String encodedConsumerKey = "";
    public String encodedToolbarKey = "";
    public String encodedDeleteAccountKey = "";
    public String favoritesCheckValue = "";
    public String signUpCheckValue = "";
    public String signUpWebViewCheckValue = "";
    public String onBoardingStartValue = "";
    public String onBoardingStartExtraValue = "";
    public String onBoardingEndValue = "";
    public String onBoardingEndExtraValue = "";
    public String firstEncodedValue = "";
    public String secondEncodedValue = "";
    public String thirdEncodedValue = "";
    public String fourthEncodedValue = "";
    public String fifthEncodedValue = "";
    public String sixthEncodedValue = "";
    public String encodedAppName = "";
    public String encodedOnboardingText = "";
    public String encodedOnboardingLabel = "";
    public String encodedEmailKey = "";
    public String encodedSecret = "";
    public String encodedOnboardingValue = "";
    public String encodedUrl = "";
    public String encodedAccountId = "";
    public String encodedOnboardingTag = "";
    public String encodedTimestampKey = "";
    public String encodedHashKey = "";
    public String encodedAccountIdKey = "";
    public String encodedStringAlpha = "";
    public String encodedStringBeta = "";
    public String encodedStringGamma = "";
    public String encodedStringDelta = "";
    public String encodedStringEpsilon = "";
    public String encodedStringZeta = "";
    public String wID = "";
    public String wIU = "";
    public String wIS = "";
    public String wPD = "";
    public String wII = "";
    public String wIX = "";
    public String obvaNixViewStartEvent = "";
    public String obvaNixViewLayoutEvent = "";
    public String obvaNixViewBackgroundEvent = "";
    public String obvaNixViewSecondCardEvent = "";
    public String obvaNixViewThirdCardEvent = "";
    public String obvaNixViewThirdDescriptionEvent = "";
    public String obvaNixViewParentEvent = "";
    public String obvaNixViewSignInEvent = "";
    public String stepByStepHighlightEvent = "";
    public String stepByStepSourceEvent = "";
    public String goProTextEvent = "";
    public String goProColorEvent = "";
    public String goProClickEvent = "";
    public String encodedWebStateData = "";
    public String encodedAppId = "";
    // Developer settings' hidden values.
    public String computeAppId = "";
    public String ocpSubscriptionKey = "";
    public String proConsumerKey = "";
    public String proConsumerSecret = "";
    public String ocpExamplesKey = "";
    public String ocpSubscriptionsKey = "";
    /** The User-Agent name that the HTTP clients send (a hidden value, handed on as it is). */
    public String agentInfo = "";

    public boolean isFirstTimeOpeningTheApp = true;
    public boolean isMathDetectionModelProfiled;
    public boolean canMathDetectionModelBeUsed;
    public boolean isProfilingMathDetectionModel;
    public int mathDetectionProfilingAttempts;
    public SafeOrtSession mathDetectionInterpreter;
    public String deviceId;
    public CameraManager cameraManager;

    /** Tag of the fragment that the starting intent asked for ("Fragment ID to Open"), or null. */
    public String fragmentIdToOpen;
    public boolean lastProStatus;
    public boolean isActivityRecreating;
    public boolean wasClosedByUser;
    public Fragment subscriptionOptionsFragment;
    public BillingDataSource billingDataSource;
    public BillingFlowLauncher billingFlowLauncher;

    /** The store's purchase record of the subscription (JSON), its time and the receipt sent for verification. */
    public String subscriptionJson = "";
    public long purchaseTime;
    public String purchaseReceipt;
    public boolean hasMathModelBeenProfiledThisSession;
    public OrtEnvironment ortEnvironment;
    public String mathpixKey = "";
    public String mathpixId = "";
    public boolean isShowCropOverlay;
    public boolean isShowAllStepsEnabled;

    /** The autocomplete URL's input parameters before the typed text. */
    public String defaultInputParameter = "";
    public boolean restoringHistory;
    public Activity currentActivity;

    public WolframAlphaProApplication()
    {
        instance = this;
    }

    @Override
    public boolean hasActiveSubscription()
    {
        return "SUBSCRIPTION_STATE_ACTIVE".equals(getCompleteProData().getSubscriptionData().getStatus());
    }

    @Override
    public boolean isOnlineMode()
    {
        return hasInternetConnection();
    }

    /**
     * The Pro app id serves online, the legacy one otherwise. The saved Pro data is read once.
     */
    @Override
    public void reloadSettings()
    {
        appId = proAppId;
        fallbackAppId = legacyAppId;
        if (completeProData == null)
        {
            Object saved = readObject(stateDir, "state_complete_pro_data");
            if (saved instanceof CompleteProData)
            {
                completeProData = (CompleteProData) saved;
            }
        }
        lastProStatus = isProUser();
        updateProStatus();
    }

    public boolean isProUser()
    {
        return hasActiveSubscription();
    }

    /** Queries on the Pro main screen need Pro. */
    public boolean isProQueryAllowed()
    {
        return isProUser();
    }

    public void updateProStatus()
    {
        isProUnlocked = isProUser();
    }

    public boolean hasPrimaryAppId()
    {
        return isProUser();
    }

    /** Drops the current query and its result, and starts with the given query (or none). */
    public void resetSession(WAQuery query)
    {
        setCurrentQuery(query);
        setCurrentResult(null);
        queryResultImpl = null;
    }

    public boolean shouldShowProActivatedDialog()
    {
        return showSubscriptionActivatedDialog;
    }

    public boolean isCameraMenuEnabled()
    {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /** The account may have changed on the sign-up page. */
    public void onSignUpClosed()
    {
        updateProStatus();
    }

    /** Sign-in and sign-up may fix the orientation; leaving them frees it again. */
    public void restoreOrientation(Activity activity)
    {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public void setCurrentActivity(Activity activity)
    {
        currentActivity = activity;
    }

    /** The User-Agent name is a hidden value: it goes through the hidden-string helper. */
    public boolean shouldDecodeUserAgent()
    {
        return true;
    }

    /** Internal store builds are the debug builds. */
    public boolean isDebugBuild()
    {
        return isGooglePlayInternalBuild;
    }

    /** The verified subscription state replaces the stored one, and the Pro state follows it. */
    public void onSubscriptionData(SubscriptionData subscriptionData)
    {
        getCompleteProData().setSubscriptionData(subscriptionData);
        updateProStatus();
    }

    /** Math detection runs once the model proved usable on this device, or when the setting allows it always. */
    public boolean getMathDetectionEnabled()
    {
        return canMathDetectionModelBeUsed || alwaysAllowMathModel;
    }

    /** Photos for math input are kept in the private "mathocrdir" directory. */
    public File getImageDirectory()
    {
        return getDir("mathocrdir", Context.MODE_PRIVATE);
    }

    /** A new file for a captured photo in the image directory. */
    public File createImageFile(boolean mathInput)
    {
        return new File(getImageDirectory(), (mathInput ? "MathInput-" : "ImageAnalysis-") + System.currentTimeMillis() + ".jpg");
    }

    /** The crop's input copy (true) or its output (false), each one file in the image directory. */
    public File getCroppedImageFile(boolean input)
    {
        return new File(getImageDirectory(), input ? "CropInput.png" : "CropOutput.png");
    }

    // Hidden-string placeholders handed to ProBillingDialogFragment.trackEvent by the step-by-step
    // screen.
    public String startEvent = "";
    public String progressEvent = "";
    public String resetSectionsEvent = "";
    public String resetListEvent = "";
    // The onboarding screens' hidden values (placeholders) and the services' HTTP client.
    public String encodedWebSetupData = "";
    public String encodedWebRestoreData = "";
    public String encodedWebClientData = "";
    public String encodedWebClientTransform = "";
    public String encodedTokenRequestData = "";
    public String encodedSetupData = "";
    public String encodedResultData = "";
    public String encodedResponseData = "";
    public String encodedResponseCodeData = "";
    public String encodedResponseOkData = "";
    public String encodedSignInDoneData = "";
    public String encodedSignInCompleteData = "";
    public String encodedFinishData = "";
    public String encodedVideoData = "";
    public String encodedVideoDoneData = "";
    public String encodedButtonsData = "";
    public String encodedLinkData = "";
    public String encodedSignInTransform = "";
    public String encodedSkipTransform = "";
    public okhttp3.OkHttpClient serviceClient = new okhttp3.OkHttpClient();
    public boolean stepByStepReloadRequested;
}
