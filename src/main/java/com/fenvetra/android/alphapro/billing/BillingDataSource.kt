/*
 * Wraps the Google Play Billing client for subscription products. Construction starts the
 * connection, and a failed setup reconnects through scheduleRetry with a growing delay. A
 * successful setup loads product details into productFlows and then refreshes purchases. Purchases
 * from that refresh, from onResume and from onPurchasesUpdated all go through processPurchaseList.
 * There each completed purchase is verified on the server, its state is set in productStates, and
 * it is acknowledged if needed. lastRefreshTime, isPurchasing and the activity stored by onResume
 * are shared between these paths, and getInstance keeps one instance for all callers.
 */
package com.fenvetra.android.alphapro.billing

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphalibrary.data.SubscriptionData
import com.fenvetra.android.alphapro.WolframAlphaProApplication
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity
import com.fenvetra.android.alphapro.fragment.ProAccountFragment
import java.util.LinkedList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/** The main controller of calls to google play */
@OptIn(DelicateCoroutinesApi::class)
public class BillingDataSource(activity: WolframAlphaProActivity, products: Array<String>) : DefaultLifecycleObserver,
    PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Set only by onResume from the lifecycle owner, so it stays null until the first resume. In
     * init, the name activity refers to the constructor parameter, which is used only to build the
     * billing client.
     */
    var activity: WolframAlphaProActivity? = null
    private val productIds: List<String>
    /**
     * Delay before the next reconnect attempt. It is reset to one second on successful setup and
     * doubled by scheduleRetry.
     */
    private var retryDelayMs: Long = 1000
    /**
     * Time on the elapsedRealtime clock of the last successful details query. The starting value
     * of minus four hours makes now minus this exceed four hours, so the first observer triggers a
     * query; failed queries restore the same value.
     */
    private var lastRefreshTime: Long = -4 * 60 * 60 * 1000L
    /**
     * Purchase state for each configured product id. Ids that are not in the constructor's list
     * are logged and ignored wherever this map is read.
     */
    private val productStates = HashMap<String, MutableStateFlow<ProductState>>()
    /**
     * Cached Play product details for each configured id. A value stays null until a details query
     * returns that product, and the price getters then return their fallbacks.
     */
    val productFlows = HashMap<String, MutableStateFlow<ProductDetails?>>()
    /**
     * Replays the last five emitted product lists to new collectors. It receives the product ids
     * of each purchase that needed acknowledging, whether or not the acknowledgement succeeded.
     */
    private val purchasesFlow = MutableSharedFlow<List<String>>(5)
    /**
     * True once a billing flow has launched successfully. It is cleared by onPurchasesUpdated when
     * the result is not OK or carries no purchases, and while it is true onResume skips its
     * purchase refresh.
     */
    private val isPurchasing = MutableStateFlow(false)
    val billingClient: BillingClient

    /**
     * Passed to the server verification and to the account fragment for every completed purchase.
     */
    var accountId = ""
    var purchaseToken = ""
    var subscriptionToken = ""

    /**
     * Each product gets an unpurchased state flow and an empty details flow before the client is
     * built.
     */
    init {
        this.productIds = products.toList()
        for (productId in productIds) {
            val productState = MutableStateFlow(ProductState.PRODUCT_STATE_UNPURCHASED)
            val productDetails = MutableStateFlow<ProductDetails?>(null)
            // re-query the product details when someone starts observing them and the cached data is stale
            productDetails.subscriptionCount
                .map { count -> count > 0 }
                .distinctUntilChanged()
                .onEach { isActive ->
                    if (isActive && SystemClock.elapsedRealtime() - lastRefreshTime > 4 * 60 * 60 * 1000L) {
                        // The time is stamped before the query starts, so a second flow that
                        // becomes observed right after does not start a duplicate query.
                        lastRefreshTime = SystemClock.elapsedRealtime()
                        Log.v(getTag(), "Products not fresh, requerying")
                        queryProductDetailsAsync()
                    }
                }
                .launchIn(GlobalScope)
            productStates[productId] = productState
            productFlows[productId] = productDetails
        }
        // Pending purchases must be enabled on the builder, or the billing library rejects the
        // build.
        billingClient = BillingClient.newBuilder(activity)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        // The outcome of the connection arrives in onBillingSetupFinished, which loads the data or
        // schedules a retry.
        try {
            // connect to Google Play
            billingClient.startConnection(this)
        } catch (e: Exception) {
            // Realistically, we don't have a way to notify anyone in the UI right now.
        }
    }

    private fun getTag(): String {
        return "ProBilling:BillingDataSource"
    }

    // Returns the purchases of the given product type that contain one of the given products.
    suspend fun getPurchases(productIds: Array<String>, skuType: String): List<Purchase> {
        val params = QueryPurchasesParams.newBuilder().setProductType(skuType).build()
        val result = billingClient.queryPurchasesAsync(params)
        val purchases = LinkedList<Purchase>()
        if (result.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            for (purchase: Purchase in result.purchasesList) {
                for (productId: String in productIds) {
                    for (p: String in purchase.products) {
                        if (p == productId) {
                            purchases.add(purchase)
                        }
                    }
                }
            }
        } else {
            Log.e(getTag(), "Problem getting purchases: " + result.billingResult.debugMessage)
        }
        return purchases

    }

    suspend fun queryProductDetailsAsync() {
        // With no products, it returns before any call and leaves lastRefreshTime unchanged.
        if (productIds.isEmpty()) {
            return
        }
        val productList = ArrayList<QueryProductDetailsParams.Product>()
        // Every id is requested as a subscription, so one-time products never receive details.
        for (productId in productIds) {
            productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
            )
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(productList).build()
        val result = billingClient.queryProductDetails(params)
        val responseCode = result.billingResult.responseCode
        val debugMessage = result.billingResult.debugMessage
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                val productDetailsList = result.productDetailsList
                if (productDetailsList.isNullOrEmpty()) {
                    Log.e(getTag(), "onProductDetailsResponse: " +
                        "Found null or empty ProductDetails. " +
                        "Check to see if the PRODUCTS you requested are correctly " +
                        "published in the Google Play Console.");
                } else {
                    for (p in productDetailsList) {
                        // Only products that are returned get updated. A product missing from the
                        // response keeps its earlier details, or null.
                        val productState = productFlows[p.productId]
                        if (productState != null) {
                            productState.value = p
                        } else {
                            Log.e(getTag(), "Unknown product: " + p.productId)
                        }
                    }
                }
            }
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED,
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED ->
                Log.e(getTag(), "onProductDetailsResponse: " + responseCode + " " + debugMessage);
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
            BillingClient.BillingResponseCode.DEVELOPER_ERROR,
            BillingClient.BillingResponseCode.ERROR ->
                Log.e(getTag(), "onProductDetailsResponse: " + responseCode + " " + debugMessage);
            BillingClient.BillingResponseCode.USER_CANCELED -> {}
            else -> Log.e(getTag(), "onProductDetailsResponse: " + responseCode + " " + debugMessage)
        }
        // Only an OK response counts as fresh, even one with an empty list. Any other code,
        // including USER_CANCELED, resets the time, so the next new observer queries again.
        lastRefreshTime = when (responseCode) {
            BillingClient.BillingResponseCode.OK -> SystemClock.elapsedRealtime();
            else -> -4 * 60 * 60 * 1000L
        }
    }

    /**
     * Publishes a state for a known product id; unknown ids are only logged.
     */
    public fun setProductState(productId: String, productState: ProductState) {
        val productState2 = productStates[productId];
        if (productState2 != null) {
            productState2.value = productState;
        } else {
            Log.e(getTag(), "Unknown PRODUCT " + productId +
                ". Check to make sure PRODUCT matches PRODUCTS in the Play developer console.");
        }
    }

    /**
     * Maps the Play purchase state onto ProductState for each product in the purchase. PENDING
     * becomes pending, and PURCHASED becomes acknowledged or plain purchased depending on
     * isAcknowledged. Any other state is logged and leaves the flow as it was.
     */
    public fun processPurchase(purchase: Purchase) {
        val productIds: List<String> = purchase.products
        for (productId: String in productIds) {
            val productState = productStates.get(productId);
            if (productState == null) {
                Log.e(getTag(), "Unknown PRODUCT " + productId +
                    ". Check to make sure PRODUCT matches PRODUCTS in the Play developer console.");
                continue;
            }

            when (purchase.purchaseState) {
                Purchase.PurchaseState.PENDING ->
                    productState.value = ProductState.PRODUCT_STATE_PENDING;
                Purchase.PurchaseState.PURCHASED ->
                    if (purchase.isAcknowledged) {
                        productState.value = ProductState.PRODUCT_STATE_PURCHASED_AND_ACKNOWLEDGED;
                    } else {
                        productState.value = ProductState.PRODUCT_STATE_PURCHASED;
                    }
                else -> Log.e(getTag(), "Purchase in unknown state: " + purchase.purchaseState)
            }
        }
    }

    /** Formatted price of the first pricing phase of the offer whose id matches [period]. */
    public fun getFormattedPrice2(productId: String, period: String): String {
        // The empty string is returned when no details are loaded, the product has no offers, or
        // no offerId equals period. Base plans have a null offerId, so they are never matched
        // here.
        val price: String = "";
        val productState = productFlows[productId]?.value ?: return price
        val offerDetailsList = productState.subscriptionOfferDetails ?: return price
        for (offer: SubscriptionOfferDetails? in offerDetailsList) {
            if (offer != null) {
                val offerId = offer.offerId
                if (offerId != null && offerId == period) {
                    val pricePhases = offer.pricingPhases.pricingPhaseList
                    for (p in pricePhases) {
                        return p.formattedPrice
                    }
                }
            }
        }
        return price;
    }

    /**
     * Same offer lookup as getFormattedPrice2, but it converts the first phase from micros. For
     * example, 4990000 micros gives 4.99. It returns 0.0 in the same fallback cases.
     */
    public fun getPriceAmount(productId: String, period: String): Double {
        val price: Double = 0.0;
        val productState = productFlows[productId]?.value ?: return price
        val offerDetailsList = productState.subscriptionOfferDetails ?: return price
        for (offer: SubscriptionOfferDetails? in offerDetailsList) {
            if (offer != null) {
                val offerId = offer.offerId
                if (offerId != null && offerId == period) {
                    val pricePhases = offer.pricingPhases.pricingPhaseList
                    for (p in pricePhases) {
                        return p.priceAmountMicros / 1000000.0
                    }
                }
            }
        }
        return price;
    }

    // called when a connection to google play is established
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Details are queried before purchases, in sequence in one coroutine, so the product flows
        // are filled before states change.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // update the cached data from google play
            retryDelayMs = 1000
            GlobalScope.launch {
                queryProductDetailsAsync()
                refreshPurchases(false)
            }
        } else {
            // keep trying to re-connect to google play
            scheduleRetry()
        }
    }

    override fun onBillingServiceDisconnected() {
    }

    /**
     * Hands updated purchases to [processPurchaseList]; otherwise ends the purchasing state.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // The OK path passes null for productsToUpdate, so no product is reset to unpurchased. It
        // returns before isPurchasing is cleared.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {
                processPurchaseList(purchases, null);
                return
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
            Log.e(getTag(), "onPurchasesUpdated: Developer error means that Google Play " +
                "does not recognize the configuration. If you are just getting started, " +
                "make sure you have configured the application correctly in the " +
                "Google Play Console. The PRODUCT product ID must match and the APK you " +
                "are using must be signed with release keys."
            );
        }
        // Reached on errors, on cancellation and on OK without purchases.
        GlobalScope.launch {
            isPurchasing.emit(false);
        }
    }

    /**
     * Updates the product states from the given purchases; completed purchases are verified
     * and acknowledged. Products in [productsToUpdate] without a purchase become unpurchased.
     */
    fun processPurchaseList(purchases: List<Purchase>?, productsToUpdate: List<String>?) {
        // Each call starts its own supervised coroutine on the IO dispatcher and returns at once.
        // Callers therefore cannot wait for the verification or the state changes.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            // Collects every known product seen in the purchases, including those whose
            // verification fails. That way, the final step never resets them to unpurchased.
            val updatedProductNames: MutableSet<String> = HashSet();
            if (purchases != null) {
                for (purchase: Purchase in purchases) {
                    val productIds: List<String> = purchase.products
                    for (productId: String in productIds) {
                        if (productStates.get(productId) == null) {
                            Log.e(getTag(), "Unknown PRODUCT " + productId +
                                ". Check to make sure PRODUCT matches PRODUCTS in the Play developer console.");
                            continue;
                        }
                        updatedProductNames.add(productId)
                    }

                    // Only completed purchases are verified and acknowledged. Pending and
                    // unspecified ones go straight to processPurchase.
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        val proApp = WolframAlphaProApplication.instance
                        // Settings for the verification endpoint are read from the application and
                        // decoded again for each completed purchase.
                        val key1 = WolframAlphaActivity.decodeString(proApp.subscriptionEndpointSecretKey)
                        val key2 = WolframAlphaActivity.decodeString(proApp.subscriptionEndpointUrl)
                        val key3 = WolframAlphaActivity.decodeString(proApp.subscriptionEndpointUserAgent)
                        val key4 = WolframAlphaActivity.decodeString(proApp.subscriptionEndpointReceiptParameter)
                        val key5 = WolframAlphaActivity.decodeString(proApp.subscriptionEndpointEmailParameter)
                        val key6 = WolframAlphaActivity.decodeString(proApp.subscriptionEndpointPackageParameter)

                        // A purchase made from the Pro account screen without a primary app id
                        // marks the account as verified.
                        if (!proApp.hasPrimaryAppId()) {
                            val currentActivity = activity
                            if (currentActivity != null) {
                                if (currentActivity.isAccountShowing()) {
                                    proApp.isAccountVerified = true
                                    // The purchase time from Play, in milliseconds since the
                                    // epoch, is stored as the application's last update time.
                                    application.lastUpdateTime = purchase.purchaseTime
                                }
                            }
                        }

                        // Suspends until the verifier finishes. The outcome is then read from the
                        // application's subscription data.
                        verifyPurchaseOnServerAndSetSubscriptionData(
                            purchase.originalJson, key1, key2, key3, key4, key5, key6, activity, accountId
                        )

                        // A failed check skips the state update and the acknowledgement, so the
                        // product keeps its previous state.
                        if (!proApp.completeProData.subscriptionData.success) {
                            Log.e(getTag(), "Invalid signature. Check to make sure your public key is correct.")
                            continue
                        }

                        // When the account is still not verified, the raw purchase JSON is kept
                        // and the account fragment is asked to recheck the Pro status.
                        if (!proApp.isAccountVerified) {
                            application.subscriptionJson = purchase.originalJson
                            val currentActivity = activity
                            if (currentActivity != null) {
                                ProAccountFragment.checkProStatusAndPerformUIOperationsCalledFromAccountDetails(currentActivity, accountId);
                            }
                        }

                        // Sets PURCHASED or PURCHASED_AND_ACKNOWLEDGED before the acknowledgement
                        // below completes.
                        processPurchase(purchase);

                        // Acknowledging in a separate coroutine lets the loop move on without
                        // waiting. Success raises every product in the purchase to acknowledged.
                        GlobalScope.launch {
                            if (!purchase.isAcknowledged) {
                                val params = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)
                                    .build()
                                val result = billingClient.acknowledgePurchase(params)
                                if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                                    Log.e(getTag(), "Error acknowledging purchase: " + purchase.products)
                                } else {
                                    for (productId in purchase.products) {
                                        setProductState(productId, ProductState.PRODUCT_STATE_PURCHASED_AND_ACKNOWLEDGED)
                                    }
                                }
                                purchasesFlow.tryEmit(purchase.products)
                            }
                        }
                    } else {
                        processPurchase(purchase);
                    }
                }
            }
            // Runs after the loop, in the same coroutine. For example, with productsToUpdate [a,
            // b] and one purchase for a, b becomes unpurchased and a keeps the state set above.
            if (productsToUpdate != null) {
                productsToUpdate.forEach { productId ->
                    if (!updatedProductNames.contains(productId)) {
                        setProductState(productId, ProductState.PRODUCT_STATE_UNPURCHASED)
                    }
                }
            }
        }
    }

    // Queries the subscriptions; the first one is either stored as JSON or processed
    suspend fun refreshPurchases(subscription: Boolean) {
        // Only subscriptions are queried. Of the results, only the first one is used.
        val productType = BillingClient.ProductType.SUBS;
        val params = QueryPurchasesParams.newBuilder().setProductType(productType).build()
        val result = billingClient.queryPurchasesAsync(params)
        if (result.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            Log.e(getTag(), "Problem getting subscriptions: " +
                result.billingResult.debugMessage);
        } else {
            val subscriptions: List<Purchase> = result.purchasesList;
            if (subscriptions.isNotEmpty()) {
                // The product id of the first subscription is stored only when it has exactly one
                // product.
                if (subscriptions.get(0).products.size == 1) {
                    subscriptionToken = subscriptions.get(0).products.get(0);
                }
                // With subscription set to true, only the JSON is stored and no product state
                // changes. Otherwise, all configured ids are passed, so every product other than
                // the first subscription's becomes unpurchased.
                if (subscription) {
                    application.subscriptionJson = subscriptions.get(0).originalJson;
                } else {
                    processPurchaseList(listOf(subscriptions.get(0)), productIds);
                }
            } else if (!subscription && application.isDebugBuild()) {
                // debug builds report an empty subscription when none is found
                application.onSubscriptionData(SubscriptionData())
            }
        }
    }

    fun launchBillingFlow(
        wolframAlphaProActivity: WolframAlphaProActivity?,
        billingFlowParamsBuilder: BillingFlowParams.Builder,
        upgradeProducts: Array<String>
    ) {
        // Runs on the main thread, where the purchase screen is launched from the activity. The
        // held-subscription lookup suspends before it.
        GlobalScope.launch(Dispatchers.Main) {
            val heldSubscriptions = getPurchases(upgradeProducts, BillingClient.ProductType.SUBS)
            // With no held subscription, a new purchase is made. With one, it is replaced through
            // update params. With more than one, this is logged and the flow launches without
            // update params.
            when (heldSubscriptions.size) {
                0 -> {}
                1 -> {
                    // replace the subscription that is already held
                    val purchase = heldSubscriptions[0]
                    billingFlowParamsBuilder.setSubscriptionUpdateParams(
                        BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                            .setOldPurchaseToken(purchase.purchaseToken)
                            .setSubscriptionReplacementMode(5)
                            .build()
                    )
                }
                else -> Log.e(getTag(), heldSubscriptions.size.toString() + " subscriptions subscribed to. Upgrade not possible.")
            }
            if (wolframAlphaProActivity != null) {
                // Asks Play to show transactional in-app messages for the activity. The listener
                // ignores the result.
                billingClient.showInAppMessages(
                    wolframAlphaProActivity,
                    InAppMessageParams.newBuilder()
                        .addInAppMessageCategoryToShow(InAppMessageParams.InAppMessageCategoryId.TRANSACTIONAL)
                        .build()
                ) { }
                val billingResult = billingClient.launchBillingFlow(wolframAlphaProActivity, billingFlowParamsBuilder.build())
                // The flag is set on the activity stored by onResume, which can differ from the
                // parameter. Setting isPurchasing stops onResume refreshes until
                // onPurchasesUpdated clears it.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    activity?.billingFlowStarted = true
                    isPurchasing.emit(true)
                } else {
                    Log.e(getTag(), "Billing failed: + " + billingResult.debugMessage)
                }
            }
        }
    }

    // Retries after a delay that doubles each time, up to 15 minutes
    fun scheduleRetry() {
        // The delay used is the value before doubling. Starting from one second, the delays run 1,
        // 2, 4 and so on up to 512 seconds. After that, the doubled value of 1024000 is capped at
        // 900000 ms.
        handler.postDelayed({
            billingClient.startConnection(this)
        }, retryDelayMs);

        retryDelayMs = kotlin.math.min(retryDelayMs * 2, (15 * 60 * 1000).toLong());
    }

    /**
     * Has effect only if this object was added as an observer of the activity's lifecycle. The
     * cast fails for any other owner type.
     */
    override fun onResume(owner: LifecycleOwner) {
        activity = (owner as WolframAlphaProActivity)
        if (!activity!!.isAccountShowing()) {
            activity?.let { it.proDialogPending = true }
            // Purchases are refreshed only when the account screen is hidden, no billing flow is
            // in progress and the client is connected. A disconnected client simply skips the
            // refresh.
            if (!isPurchasing.value) {
                if (billingClient.isReady) {
                    GlobalScope.launch {
                        refreshPurchases(false)
                    }
                }
            }
        }
    }

    /**
     * States move from unpurchased to pending, then to purchased, then to purchased and
     * acknowledged. A refresh can set any product back to unpurchased.
     */
    public enum class ProductState {
        PRODUCT_STATE_UNPURCHASED, PRODUCT_STATE_PENDING, PRODUCT_STATE_PURCHASED, PRODUCT_STATE_PURCHASED_AND_ACKNOWLEDGED
    }

    companion object {
        /**
         * Looked up on each access, not captured once.
         */
        val application: WolframAlphaProApplication get() = WolframAlphaProApplication.instance

        /**
         * Runs the reconnect attempts from scheduleRetry on the main looper.
         */
        private val handler = Handler(Looper.getMainLooper())

        /**
         * Volatile together with the synchronized check in getInstance, so only one instance is
         * created across threads. Once it exists, later calls ignore their arguments and return
         * it.
         */
        @Volatile
        var instance: BillingDataSource? = null

        fun getInstance(activity: WolframAlphaProActivity, products: Array<String>): BillingDataSource? {
            if (instance == null) {
                synchronized(BillingDataSource::class.java) {
                    if (instance == null) {
                        instance = BillingDataSource(activity, products)
                    }
                }
            }
            return instance
        }

        /**
         * Creates a new verifier for each call and waits for it. Callers read the result from the
         * application's subscription data afterwards.
         */
        suspend fun verifyPurchaseOnServerAndSetSubscriptionData(
            purchaseJson: String,
            key1: String,
            key2: String,
            key3: String,
            key4: String,
            key5: String,
            key6: String,
            activity: WolframAlphaProActivity?,
            accountId: String
        ) {
            PurchaseVerifier().verifyPurchaseOnServer(purchaseJson, key1, key2, key3, key4, key5, key6, activity, accountId)
        }
    }
}
