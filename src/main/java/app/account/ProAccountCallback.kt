/*
 * Routes the result of an asynchronous account request to one of two handlers, chosen by the
 * constructor that built the callback: one for the account-check reply and one for the
 * account-detail reply. Both handlers take the HTTP status and content type from the Response
 * passed to onResult, but they read the body text from the application's lastVersionName, so the
 * request must have stored it there before onResult runs. The account-check handler stores the
 * returned uuid in completeProData.oauthResults. Based on the active flag and any stored
 * credentials, it then either calls e_2.a, calls e_2.c with this same callback, or clears the Pro
 * data. The account-detail handler copies the name, email and plan into proAccountUserDetails. It
 * then checks the top of the fragment back stack and either refreshes the Pro subscription or
 * closes the sign-in UI and restores the screen that started it.
 */
package app.account

import app.listeners.AccountListItem
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.fragment.app.Fragment
import com.github.scribejava.core.model.Verb
import com.fenvetra.alpha.WAException
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphalibrary.data.CompleteProData
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.WolframAlphaProApplication
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity
import com.fenvetra.android.alphapro.coroutines.CoroutineCallback
import com.fenvetra.android.alphapro.fragment.ProAccountFragment
import com.fenvetra.android.alphapro.fragment.ObvaNixViewChildFragment
import com.fenvetra.android.alphapro.fragment.ObvaNixViewParentFragment
import com.fenvetra.android.alphapro.fragment.ImageQueryFragment
import com.fenvetra.android.alphapro.fragment.ProOnBoardingFragment
import com.fenvetra.android.alphapro.fragment.ProSignInFragment
import app.auth.AccountUrls
import org.json.JSONException
import org.json.JSONObject
import com.github.scribejava.core.model.Response
import app.camera2.ActivityRunnable

/**
 * The two constructors are the only places that set callType, payload and activity, so each
 * instance handles exactly one kind of reply for its whole life.
 */
internal class ProAccountCallback : CoroutineCallback {
    // 0: account check result, 1: account detail result
    private val callType: Int

    // the application for type 0, the name of the instantiating fragment for type 1
    private val payload: Any
    /**
     * Supplies the fragment manager for top-fragment lookups and back-stack pops, and the string
     * resources and fragment manager for every dialog shown here.
     */
    private val activity: WolframAlphaProActivity

    /**
     * Builds a type-0 callback; onResult later casts payload back to WolframAlphaProApplication,
     * so the application must be passed here and not a different object.
     */
    constructor(
        application: WolframAlphaProApplication,
        activity: WolframAlphaProActivity,
    ) {
        this.callType = 0
        this.payload = application
        this.activity = activity
    }

    /**
     * Builds a type-1 callback; the name decides which post-sign-in path runs at the end of
     * onResult and is forwarded to the delayed retry after a server error.
     */
    constructor(
        activity: WolframAlphaProActivity,
        instantiatingFragmentName: String,
    ) {
        this.callType = 1
        this.activity = activity
        this.payload = instantiatingFragmentName
    }

    /**
     * A null result does nothing in either branch. A WAException is ignored silently for type 0,
     * but for type 1 it shows a dialog and schedules a retry.
     */
    override fun onResult(result: Any?) {
        val activity = activity

        // Only 0 and 1 are ever assigned, so the else branch is the account-detail handler.
        when (callType) {
            0 -> {
                // ================= 1) 验证获取account地址的请求结果，保存返回的uuid ================
                val m = payload as WolframAlphaProApplication
                // When the result is null or a WAException, the account check ends here with no
                // dialog and no state change.
                if (result != null && result !is WAException) {
                    // 解析返回的JSON数据
                    val grr = result as Response
                    // A status of 400 or above takes the first branch, regardless of content type;
                    // for example, 404 shows the title "HTTPResponseError-404 has occurred."
                    val httpResultCode: Int = grr.code

                    // Matched with startsWith below, so a value with parameters, such as
                    // "application/json; charset=utf-8", still selects the JSON branch.
                    val contentType = WolframAlphaBaseApplication.getContentType(grr)

                    // The body is read from m.lastVersionName, where the request coroutine stored
                    // this response's text.
                    val stringResult = m.lastVersionName

                    // Check if there was an error
                    if (httpResultCode >= 400) {
                        // Only the dialog is shown here; oauthResults and the stored credentials
                        // are left as they were.
                        WolframAlphaActivity.showMessageDialog(activity.supportFragmentManager, "HTTPResponseError-$httpResultCode has occurred.", activity.getString(R.string.please_try_again_later), "", activity.getString(R.string.ok_label), 0)
                    } else if (contentType.startsWith("application/json")) {
                        // Any JSONException in this block, including a missing "uuid" or "active"
                        // key, is only printed at the catch below; the user sees no dialog.
                        try {
                            // 根据返回的结果获取uuid并保存
                            val jSONObject_final: JSONObject = JSONObject(stringResult)
                            // getString throws when "uuid" is absent, which skips everything after
                            // it, including the active check.
                            val jsonUUIDString: String = jSONObject_final.getString("uuid")
                            // Stored before "active" is read, so the uuid is kept even if the
                            // active flag turns out to be missing or false.
                            m.completeProData.oauthResults["uuid"] = jsonUUIDString
                            // A missing "active" key throws rather than counting as false, so the
                            // credential retry and the token-expired dialog are both skipped in
                            // that case.
                            if (jSONObject_final.getBoolean("active") == true) {
                                // Reached only when the server reports the token active; the
                                // text/plain branch makes the same call after storing fresh
                                // tokens.
                                com.bumptech.glide.e_2.a(activity, "WolframAlphaProFragment")
                            } else if (m.completeProData.username.isEmpty() == false && m.completeProData.password.isEmpty() == false) {
                                // the token is no longer active, retry with the stored credentials
                                val newProDater: CompleteProData = CompleteProData()
                                // The credentials are copied out before refreshProSubscription
                                // runs and put back afterwards, so they survive the clearing;
                                // reordering these steps would lose them.
                                newProDater.username = m.completeProData.username
                                // Both fields must be non-empty to get here; if either is empty,
                                // the else branch clears the data and shows the token-expired
                                // dialog instead.
                                newProDater.password = m.completeProData.password

                                // clear Pro stuff
                                m.refreshProSubscription()

                                // and now restore the stuff
                                m.completeProData = newProDater

                                // This callback is passed again, so the reply is handled by this
                                // same type-0 branch; the text/plain check below accepts it only
                                // while oauthResults is empty.
                                com.bumptech.glide.e_2.c(
                                    this,
                                    AccountUrls().accessTokenEndpoint,
                                    false,
                                    false,
                                    false,
                                    false,
                                    "",
                                    Verb.POST,
                                )
                            } else {
                                // clear Pro stuff
                                m.refreshProSubscription()

                                // Reached when the token is inactive and no complete stored
                                // credentials exist; the Pro data has already been cleared at this
                                // point.
                                WolframAlphaActivity.showMessageDialog(activity.supportFragmentManager, activity.getString(R.string.please_try_again_later), activity.getString(R.string.account_token_expired_server_side), "", activity.getString(R.string.ok_label), 0)
                            }
                        } catch (je: JSONException) {
                            // Parse failures end the account check silently; the uuid may or may
                            // not have been stored, depending on where parsing stopped.
                            je.printStackTrace()
                        }
                    } else if (contentType.startsWith("text/plain") && m.completeProData.oauthResults.isEmpty()) {
                        // The reply to the sign-in again with the stored credentials (below): the
                        // new tokens are kept and the account details fetched with them.
                        m.completeProData.oauthResults = com.bumptech.glide.e_2.b(stringResult)
                        // The tokens are written before this call, so completeProData already
                        // holds them when e_2.a is invoked.
                        com.bumptech.glide.e_2.a(activity, "WolframAlphaProFragment")
                    } else {
                        // Covers any other success reply, for example text/html, or text/plain
                        // arriving while oauthResults already has entries.
                        WolframAlphaActivity.showMessageDialog(activity.supportFragmentManager, activity.getString(R.string.please_try_again_later), activity.getString(R.string.unknown_error_while_parsing_message), "", activity.getString(R.string.ok_label), 0)
                    }
                }
            }

            else -> {
                // ================= 2) 处理账户详情请求的结果，解析返回的JSON ================
                val instantiatingFragmentName = payload as String
                // A null account-detail result ends the call here: no dialog, no retry and no
                // back-stack change.
                if (result != null) {
                    if (result is WAException) {
                        // The progress indicator is hidden only when the sign-in fragment is on
                        // top; any other top fragment is left as it is.
                        val currentFragment: Fragment? = WolframAlphaBaseApplication.getTopFragment(
                            activity.supportFragmentManager,
                        )
                        if (currentFragment is ProSignInFragment) {
                            currentFragment.hideProgress()
                        }

                        // The dialog is shown on every WAException; the retry below is scheduled
                        // independently of whether the user dismisses it.
                        WolframAlphaActivity.showMessageDialog(activity.supportFragmentManager, activity.getString(R.string.please_try_again_later), activity.getString(R.string.problem_with_server_message), "", activity.getString(R.string.ok_label), 0)

                        // Posted to the main looper, so the retry runs on the UI thread whichever
                        // thread delivered this result; the original fragment name is forwarded
                        // with it.
                        Handler(Looper.getMainLooper()).postDelayed(
                            ActivityRunnable(
                                activity,
                                15,
                                instantiatingFragmentName,
                            ),
                            300000L,
                        ) // 300000 millisec = 5 minutes
                    } else {
                        // ===============================
                        // we received a response from account detail server
                        val m = WolframAlphaProApplication.instance
                        // Unlike type 0, the application here is the static instance rather than
                        // payload.
                        val grr = result as Response
                        val httpResultCode: Int = grr.code
                        // Parsing below requires both exactly 200 and a JSON content type; for
                        // example, 204 or a text/plain 200 skips parsing but still runs the
                        // back-stack handling.
                        val contentType = WolframAlphaBaseApplication.getContentType(grr)

                        // Read from the static instance's lastVersionName, so it must hold this
                        // response's body by the time the callback runs.
                        val stringResult = m.lastVersionName

                        val accountURL: String = AccountUrls.accountHost()
                        val test = !accountURL.contains("account.devel.fenvetra.com") && !accountURL.contains("account.test.fenvetra.com")

                        // Unlike the account check, a failure here is only logged. The back-stack
                        // handling below still runs, using whatever user details were stored
                        // earlier.
                        if (httpResultCode >= 400) {
                            Log.e(
                                "Wolfram|Alpha",
                                "Warning: Could not download account info due to the server returning HTTP error : $httpResultCode",
                            )
                        } else if (httpResultCode == 200 && contentType.startsWith("application/json", false)) {
                            // The outer try covers the account.info lookup; if it fails, name,
                            // email and plan are all left unchanged.
                            try {
                                // 解析返回的JSON数据
                                val jSONObject_final: JSONObject = JSONObject(stringResult)
                                // Throws when "account" or "info" is missing, which jumps to the
                                // outer catch and skips the plan parsing as well.
                                val jSONObject_info: JSONObject = jSONObject_final.getJSONObject("account").getJSONObject("info")
                                // 复制JSONObject_info 里面的"name" 和 "email"到用户详情里面
                                m.completeProData.proAccountUserDetails.fullUsername = jSONObject_info.getString("name")
                                // The name is written before the email is read, so a reply with a
                                // name but no email updates only the name.
                                m.completeProData.proAccountUserDetails.fullUserEmail = jSONObject_info.getString("email")

                                // what we want: JSONObject_final也就是account里面"subscriptions"内的"primarySubscription"里面的value内"plan"的"name"
                                try {
                                    // Kept in its own try, so a malformed persona logs an error
                                    // without stopping the plan parsing below.
                                    if (jSONObject_final.getJSONObject("account").isNull("persona") == false) {
                                        val personaSource: String = jSONObject_final.getJSONObject("account").getJSONObject("persona").getString("classification")
                                        if (personaSource.contains("source")) {
                                            val index_of_source: Int = personaSource.indexOf("source", 0, false)
                                            personaSource.substring(0, index_of_source)
                                        }
                                    }
                                } catch (je: JSONException) {
                                    Log.e("Wolfram|Alpha", " JSON Exception while parsing persona information: $je")
                                }
                                // Stays "Free" when primarySubscription is null, or when
                                // "subscriptions", "plan" or "name" is missing and the inner catch
                                // logs the error.
                                var plan_name: String = "Free"
                                try {
                                    // isNull is true both for an explicit null and for an absent
                                    // key, so either case leaves the plan at its default.
                                    if (jSONObject_final.getJSONObject("account").getJSONObject("subscriptions").isNull("primarySubscription") == false) {
                                        val primarySubscriptionJSON: JSONObject? = jSONObject_final.getJSONObject("account").getJSONObject("subscriptions").getJSONObject("primarySubscription")
                                        if (primarySubscriptionJSON != null) {
                                            plan_name = primarySubscriptionJSON.getJSONObject("plan").getString("name")
                                        }
                                    }
                                } catch (je: JSONException) {
                                    Log.e("Wolfram|Alpha", " JSON Exception while parsing plan information: $je")
                                }
                                // Always assigned once info parsing succeeds, so a previously
                                // stored plan is overwritten, even with the "Free" default.
                                m.completeProData.proAccountUserDetails.fullUserPlan1 = plan_name
                            } catch (je: JSONException) {
                                je.printStackTrace()
                            }
                        }
                        // ===============================
                        if (WolframAlphaBaseApplication.getTopFragment(
                                activity.supportFragmentManager,
                            ) !is ProOnBoardingFragment
                        ) {
                            // Skipped while the onboarding fragment is on top; otherwise it runs
                            // before the sign-in checks below, whatever the instantiating name is.
                            ProAccountFragment.checkProStatusAndPerformUIOperationsCalledFromAccountDetails(activity, instantiatingFragmentName)
                        }

                        // Looked up again because the call above may change what is on top.
                        val currentFragment: Fragment? = WolframAlphaBaseApplication.getTopFragment(activity.supportFragmentManager)

                        // if the current fragment is not showing the sign in UI
                        if (currentFragment !is ProSignInFragment
                            && currentFragment !is ProOnBoardingFragment
                            && instantiatingFragmentName != "WolframAlphaProFragment"
                        ) {
                            // Taken when no sign-in or onboarding UI is on top and the origin is
                            // not "WolframAlphaProFragment"; for example, an ImageQueryFragment on
                            // top with origin "ProAccountFragment" ends here.
                            m.refreshProSubscription()
                        } else { // sign in was requested
                            // resurrect UI and pop the sign in UI from backstack
                            when (instantiatingFragmentName) {
                                "ProUserOnBoardingFragment",
                                "CreateYourWolframIDDialogFragment",
                                "ProAccountFragment",
                                "ObvaNixViewParentFragment",
                                -> {
                                    // Only the four listed names reach this block; any other name,
                                    // including "WolframAlphaProFragment", does nothing. Any
                                    // exception inside ends the block silently and skips every
                                    // later step.
                                    try {
                                        // The sign-in UI is popped first, so every lookup below
                                        // sees the fragment that was beneath it.
                                        activity.supportFragmentManager.popBackStackImmediate()

                                        val currentFragment2: Fragment? = WolframAlphaBaseApplication.getTopFragment(
                                            activity.supportFragmentManager,
                                        )
                                        // After the pop, the top may be the parent purchase
                                        // screen, another sign-in fragment, or the onboarding
                                        // fragment; each case is handled differently.
                                        if (currentFragment2 is ObvaNixViewParentFragment) { // it might also be the ProSignInFragment from before
                                            currentFragment2.prepareActivityForPro()

                                            // The first child of the parent's child fragment
                                            // manager is cast directly. If it has another type or
                                            // there are no children, the exception is absorbed by
                                            // the catch at the end of this block.
                                            if (m.hasProPurchase()) {
                                                (currentFragment2.childFragmentManager.fragments[0] as ObvaNixViewChildFragment).showSignedInState()
                                            }
                                        } else if (currentFragment2 is ProSignInFragment) {
                                            // A second sign-in fragment still on top is reported
                                            // as closed to the activity, not popped.
                                            activity.onFragmentClosed("ProSignInFragment")
                                        } else if (currentFragment2 is ProOnBoardingFragment) {
                                            // The onboarding fragment is popped as well, which can
                                            // leave the back stack empty for the check at the end
                                            // of this block.
                                            activity.supportFragmentManager.popBackStackImmediate()
                                        }

                                        // For the ID-creation dialog, purchase starts on whichever
                                        // ObvaNixViewParentFragment is on top. fragmentName stays ""
                                        // when the parent is found only by the second lookup, and
                                        // that empty name is then passed when the account fragment
                                        // is opened from the Pro main fragment.
                                        if (instantiatingFragmentName == "CreateYourWolframIDDialogFragment") {
                                            // Stays empty unless the first lookup already found
                                            // the parent.
                                            var fragmentName = ""
                                            /*Tell the ObvaNixViewParentFragment that sign in Flow has been completed, start the purchase flow*/
                                            if (currentFragment2 is ObvaNixViewParentFragment) {
                                                currentFragment2.prepareActivityForPro()
                                                // Read before startPurchase, so it reflects the
                                                // parent's state before the purchase begins.
                                                fragmentName = currentFragment2.getNameOfInstantiatingFragment()
                                                currentFragment2.startPurchase()
                                            } else {
                                                val fragment: Fragment? = WolframAlphaBaseApplication.getTopFragment(
                                                    activity.supportFragmentManager,
                                                )
                                                if (fragment is ObvaNixViewParentFragment) {
                                                    fragment.prepareActivityForPro()
                                                    fragment.startPurchase()
                                                }
                                            }

                                            /* If the user came from Account Fragment,
                                              reset the List so that it points to UserAccountDetails and not the AboutItemProAccount
                                            */
                                            val tempFragment: Fragment? = WolframAlphaBaseApplication.getTopFragment(
                                                activity.supportFragmentManager,
                                            )
                                            // Checked after the purchase has started, so the
                                            // result depends on what is on top at that moment.
                                            if (tempFragment is ProAccountFragment) {
                                                val mProAccountFragment: ProAccountFragment? =
                                                    activity.proAccountFragment
                                                if (mProAccountFragment != null) {
                                                    /*Reset the List so that it points to UserAccountDetails and not the AboutItemProAccount*/
                                                    if (m.hasProPurchase()) {
                                                        // Only the first list item is replaced, and only
                                                        // when a Pro purchase exists; a null items list
                                                        // skips the replacement.
                                                        mProAccountFragment.items?.set(
                                                            0,
                                                            AccountListItem(mProAccountFragment),
                                                        )
                                                    }
                                                    /*Open the ProAccountFragment*/
                                                    ProAccountFragment.refreshPurchasesAndCheckProStatusAndPerformUIOperations(
                                                        mProAccountFragment.activity as WolframAlphaProActivity,
                                                        "ProAccountFragment",
                                                    )
                                                }
                                            } else if (tempFragment is ImageQueryFragment) {
                                                /*Open the ProAccountFragment*/
                                                ProAccountFragment.refreshPurchasesAndCheckProStatusAndPerformUIOperations(
                                                    activity,
                                                    fragmentName,
                                                )
                                            }
                                        } else if (instantiatingFragmentName == "ProAccountFragment") {
                                            /*If the user came directly from the ProAccountFragment*/
                                            val currentFragment: Fragment? = WolframAlphaBaseApplication.getTopFragment(
                                                activity.supportFragmentManager,
                                            )
                                            // Looked up again after the pops above, and shadows
                                            // the currentFragment declared earlier in this branch.
                                            if (currentFragment is ProAccountFragment) {
                                                val mProAccountFragment: ProAccountFragment = currentFragment
                                                /*1. Reset the List so that it points to UserAccountDetails and not the AboutItemProAccount*/
                                                if (m.hasProPurchase()) {
                                                    mProAccountFragment.items?.set(
                                                        0,
                                                        AccountListItem(mProAccountFragment),
                                                    )
                                                }
                                                // Runs whether or not a Pro purchase exists, unlike
                                                // the list reset above it.
                                                mProAccountFragment.updateAboutItems()
                                                /*2. Update the UI of the UserAccountDetails*/
                                            } else if (currentFragment is ProSignInFragment) {
                                                // A sign-in fragment still on top is popped here,
                                                // unlike the ID-creation path, which only reports it
                                                // closed.
                                                activity.supportFragmentManager.popBackStackImmediate()
                                            }
                                            /*Update the activity's Pro state*/
                                            m.updateProStatus()
                                            // Called after m.updateProStatus, so the activity
                                            // reacts to the recomputed Pro state.
                                            activity.onProStatusChanged()
                                        }

                                        // Read after all the pops above, so it reflects the back
                                        // stack as this handling leaves it.
                                        val count: Int = activity.supportFragmentManager.backStackEntryCount
                                        // the back stack is empty after the onboarding flow
                                        if (count == 0 && instantiatingFragmentName == "ProUserOnBoardingFragment") {
                                            // Only the onboarding origin reopens the Pro main
                                            // fragment, and only when the stack is empty; other
                                            // origins with an empty stack show nothing new here.
                                            activity.showProMainFragment(false)
                                        }
                                    } catch (ise: IllegalStateException) {
                                        // swallow this
                                    } catch (ex: Exception) {
                                        // swallow this
                                    }
                                }

                                else -> {}
                            }
                        }
                    }
                }
            }
        }
    }
}
