/*
 * Shows the Pro offer screen as a TabLayout linked to a ViewPager2 whose pages come from
 * ProAdPagerAdapter. The tab titles are localized from the students, educators and professionals
 * strings. The binding is built in onCreateView and cleared in onDestroyView; onViewCreated relies
 * on it with !!, while handleBack and refresh check for it first. startPurchase hands productId
 * and the opening fragment's name to the billing flow launcher when hasPrimaryAppId is false, and
 * otherwise falls back to handleBack. handleBack either steps the pager back one page or pops this
 * fragment and rebuilds the toolbar for whatever fragment is then on top.
 */
package com.fenvetra.android.alphapro.fragment

import adapters.ProAdPagerAdapter
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import bindings.ProAdViewParentBinding
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphalibrary.fragment.WolframAlphaFragment
import com.fenvetra.android.alphalibrary.fragment.WolframBaseFragment
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.WolframAlphaProApplication
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity
import com.fenvetra.android.alphapro.billing.BillingFlowLauncher
import com.fenvetra.android.alphapro.view.PodProView
import app.listeners.AccountListItem

class ObvaNixViewParentFragment :
    WolframBaseFragment() {

    /**
     * Set by whoever opens this screen and read only through getNameOfInstantiatingFragment.
     */
    lateinit var mNameOfInstantiatingFragment: String
    /**
     * Must be set before startPurchase runs on its billing path, because there it is passed on
     * with !!.
     */
    var productId: String? = null
    val application = WolframAlphaProApplication.instance
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    var binding: ProAdViewParentBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val parent: View

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        parent = inflater.inflate(
            R.layout.frag_pro_adview_parent,
            container,
            false
        )
        // Both child views are required; the id of the first missing one is reported
        var missingViewId = R.id.frag_pro_adview_tabLayout
        val adviewtablayout = parent.findViewById<TabLayout>(R.id.frag_pro_adview_tabLayout)
        if (adviewtablayout != null) {
            missingViewId = R.id.frag_pro_adview_viewpager
            val adviewviewpager = parent.findViewById<ViewPager2>(R.id.frag_pro_adview_viewpager)
            if (adviewviewpager != null) {
                // The layout root has to be a ConstraintLayout, or this cast throws.
                val root = parent as ConstraintLayout
                binding =
                    ProAdViewParentBinding(root, adviewtablayout, adviewviewpager)

                return root
            }
        }
        // Reached only when a required view is absent. For example, if the tab layout was found
        // but the pager was not, the message names the pager id.
        val resourceName = parent.resources.getResourceName(missingViewId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        // Dropping the binding releases the views while the fragment instance itself may live on,
        // for example on the back stack.
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        prepareActivityForPro()
        (binding!!.viewPager2 as ViewPager2).isSaveEnabled = false
        // Built on childFragmentManager and this fragment's lifecycle, so the pager's page
        // fragments belong to this fragment.
        val obvaNixPagerAdapter =
            ProAdPagerAdapter(
                childFragmentManager,
                lifecycle,
                2
            )
        (binding!!.viewPager2 as ViewPager2).adapter = obvaNixPagerAdapter
        // The mediator calls this lambda once per tab position; any position above 2 gets resource
        // id 0.
        val tabLayoutMediator =
            TabLayoutMediator(
                binding!!.tabLayout as TabLayout,
                binding!!.viewPager2 as ViewPager2
            ) { tab, position ->
                val resourceId = when (position) {
                    0 -> R.string.students
                    1 -> R.string.educators
                    2 -> R.string.professionals
                    else -> 0
                }
                tab.text = application.getLocalizedString(activity, resourceId)
            }
        // attach must come after the adapter is set, because TabLayoutMediator throws if the
        // ViewPager2 has no adapter yet.
        tabLayoutMediator.attach()

        (binding!!.tabLayout as TabLayout).setSelectedTabIndicatorColor(requireContext().getColor(R.color.frag_pro_adview_parent_selected_tabcolor_indicator_students))

        PodProView.applyKeyedTransform(
            application.wID
        )
        (binding!!.tabLayout as TabLayout).addOnTabSelectedListener(ObvaNixViewTabListener(0, this))
        PodProView.applyKeyedTransform(
            application.wIU
        )
    }

    /**
     * Falls back to an empty string, so callers never hit UninitializedPropertyAccessException on
     * the lateinit field.
     */
    fun getNameOfInstantiatingFragment(): String {
        if (!this::mNameOfInstantiatingFragment.isInitialized) mNameOfInstantiatingFragment = ""
        return mNameOfInstantiatingFragment
    }

    fun startPurchase() {
        // Billing runs only when hasPrimaryAppId is false and the fragment has an activity.
        // Otherwise the screen is closed through handleBack(false), which skips the page-back
        // step.
        if (application.hasPrimaryAppId() == false && activity != null) {
            // productId is mapped through BillingFlowLauncher.productOf. If productId is null, the
            // mapped value is null too, and the !! below throws NullPointerException.
            val billingProductId =
                if (productId != null) BillingFlowLauncher.productOf(
                    productId!!
                ) else null
            val productId = this.productId
            val wolframAlphaProActivity = activity as WolframAlphaProActivity
            val nameOfInstantiatingFragment = getNameOfInstantiatingFragment()
            application.billingFlowLauncher.launchBillingFlow(
                wolframAlphaProActivity,
                billingProductId!!,
                productId!!,
                nameOfInstantiatingFragment
            )
        } else {
            handleBack(false)
        }
    }

    /**
     * With showPrevAd true and a page above 0, this moves back one page and returns; from page 1,
     * for example, it shows page 0. Otherwise this fragment is popped and the screen beneath is
     * restored.
     */
    fun handleBack(showPrevAd: Boolean) {
        PodProView.applyKeyedTransform(
            application.wIS
        )
        // When the binding is null because the view is gone, nothing after the first transform
        // happens.
        val binding = this.binding
        if (binding != null) {
            val viewPager2 = binding.viewPager2 as ViewPager2
            if (viewPager2.currentItem != 0 && showPrevAd) {
                viewPager2.currentItem = viewPager2.currentItem - 1
                PodProView.applyKeyedTransform(application.wPD)
                return
            } else {
                PodProView.applyKeyedTransform(
                    application.wII
                )
                try {
                    val wolframAlphaProActivity = activity as WolframAlphaProActivity
                    // popBackStackImmediate pops synchronously, so getTopFragment on the next line
                    // already sees the fragment underneath.
                    wolframAlphaProActivity.supportFragmentManager.popBackStackImmediate()
                    val topFragment =
                        WolframAlphaBaseApplication.getTopFragment(
                            wolframAlphaProActivity.supportFragmentManager
                        )
                    // With no fragment left, the start screen is shown if hasPrimaryAppId is true;
                    // otherwise the activity finishes.
                    if (topFragment == null) {
                        if (application.hasPrimaryAppId()) {
                            wolframAlphaProActivity.showStartScreen(0)
                        } else {
                            wolframAlphaProActivity.finish()
                        }
                    } else {
                        // An image query on top gets its toolbar restored. The account screen on
                        // top gets its toolbar rebuilt, its title set, and its list refreshed.
                        if (topFragment is ImageQueryFragment) {
                            wolframAlphaProActivity.restoreImageQueryToolbar()
                        } else if (topFragment is ProAccountFragment) {
                            wolframAlphaProActivity.setToolbarViewsVisibility(0)
                            wolframAlphaProActivity.setAccountToolbar()
                            wolframAlphaProActivity.resetToolbar()
                            wolframAlphaProActivity.invalidateOptionsMenu()
                            wolframAlphaProActivity.logoImageView.visibility = View.GONE
                            wolframAlphaProActivity.setToolbarTitle(wolframAlphaProActivity.getString(R.string.account))
                            val proAccountFragment = wolframAlphaProActivity.proAccountFragment
                            if (proAccountFragment != null) {
                                // With a Pro purchase, the first account list entry is rebuilt
                                if (application.hasProPurchase()) {
                                    // If items is null, the replacement is skipped and only
                                    // updateAboutItems runs.
                                    val accountListItems = proAccountFragment.items
                                    if (accountListItems != null) accountListItems[0] =
                                        AccountListItem(
                                            proAccountFragment
                                        )
                                }
                                proAccountFragment.updateAboutItems()
                            }
                        }
                        if (topFragment != null) {
                            // Restore the toolbar when image query results are on top again
                            if (WolframAlphaBaseApplication.getTopFragment(
                                    wolframAlphaProActivity.supportFragmentManager
                                ) is ImageQueryFragment
                            ) {
                                wolframAlphaProActivity.setToolbarViewsVisibility(0)
                                wolframAlphaProActivity.showImageQueryToolbar()
                                wolframAlphaProActivity.toolbar.elevation =
                                    wolframAlphaProActivity.getResources().getDimension(
                                        R.dimen.wolfram_activity_toolbar_elevation
                                    )
                                // Only the top padding is set to 0; start, right and bottom keep
                                // their current values.
                                wolframAlphaProActivity.logoImageView.setPadding(
                                    wolframAlphaProActivity.logoImageView.paddingStart,
                                    0,
                                    wolframAlphaProActivity.logoImageView.paddingRight,
                                    wolframAlphaProActivity.logoImageView.paddingBottom
                                )
                                wolframAlphaProActivity.logoTextView.visibility = View.GONE
                                wolframAlphaProActivity.invalidateOptionsMenu()
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any exception from the casts, the pop or the toolbar changes ends up here.
                    // Back handling stops where it failed, and the only reaction is the wIX
                    // transform.
                    PodProView.applyKeyedTransform(
                        application.wIX
                    )
                }
            }
        }
    }

    /**
     * Called each time this screen is shown again: pages that already have their views show the
     * signed-in state once the user has signed in.
     */
    fun refresh() {
        if (application.hasProPurchase()) {
            for (page in childFragmentManager.fragments) {
                // Pages without a binding are skipped, since their views are not yet created or
                // are already destroyed.
                if (page is ObvaNixViewChildFragment && page._binding != null) page.showSignedInState()
            }
        }
    }

    /**
     * Called from onViewCreated; the cast throws if the host is not a WolframAlphaProActivity. It
     * hides the toolbar views and actions, and shows the logo with its drawable and the choose-one
     * text. If a main fragment exists, it also clears that fragment's query focus and hides its
     * keyboard.
     */
    fun prepareActivityForPro() {
        val activity = activity as WolframAlphaProActivity
        activity.setToolbarViewsVisibility(View.GONE)
        activity.hideToolbarActions()
        activity.showLogoViews()
        activity.logoImageView.setImageDrawable(
            application.getDrawable(
                R.drawable.pro_ad_view_wolfram_spikey_half
            )
        )
        val text = activity.getString(R.string.choose_one)
        activity.logoTextView.visibility = View.VISIBLE
        activity.logoTextView.text = text
        if (activity.mainFragment != null) activity.mainFragment!!.queryInput
            ?.clearFocus()
        if (activity.mainFragment != null) WolframAlphaFragment.hideKeyboard(
            activity.mainFragment!!.keyboardContainer,
            activity.mainFragment!!.queryInput,
            activity.mainFragment!!.hostActivity
        )
        //Don't elevate:
        activity.toolbar.elevation = 0f
        // COMPLEX_UNIT_PX is used because getDimension already returns pixels; a unit such as SP
        // would scale the value a second time.
        activity.logoTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            activity.applicationContext.getResources().getDimension(
                R.dimen.wolfram_alpha_logo_textview_bigger_textSize
            )
        )
    }
}
