/*
 * Shows example categories in a RecyclerView and keeps a stack of category links in
 * examplesCategoryList, whose last entry is the current category. navigateToCategory pushes a
 * category and loadExamples then either leaves loading to ExamplesUtils.loadCategory or rebuilds
 * the list from the per-language JSON cache held by the application. String results arrive in
 * onResult, which caches them and rebuilds the list through setupRecyclerView, populateAdapter and
 * parseExamplesJson, then drains examplesCategoryListToBeFetched one entry at a time through
 * fetchNextCategory and onSubCategoryFetched. For a main category at stack depth 2 to 5,
 * adjustCategoryHeaders inserts newly parsed items under the matching header and opens the next
 * header's category, repeating until it reaches the RANDOM_EXAMPLE header. The title list,
 * category stack and sub-category flag are kept across recreation through the saved instance
 * state.
 */
package com.fenvetra.android.alphalibrary.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.examples.ExamplesUtils
import app.insets.IdGenerator
import app.items.ExamplesCategoryHeaderItem
import app.items.ExamplesCategoryItem
import com.google.android.gms.internal.mlkit_vision_common.d9_2
import com.fenvetra.android.alpha.fragment.`ExamplesFragment$ExamplesCacheInfo` as ExamplesCacheInfo
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphalibrary.coroutines.CoroutineMarker
import com.fenvetra.android.alphalibrary.coroutines.ResultCallback
import com.fenvetra.android.alphapro.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import eu.davidea.flexibleadapter.items.IFlexible
import org.json.JSONException
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParserException
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.Serializable

/**
 * Receives loaded category JSON through ResultCallback.onResult; most methods read the category
 * stack with !!, so navigateToCategory must have run before them.
 */
class ExamplesListFragment : WolframBaseFragment(), ResultCallback, CoroutineMarker {
    /**
     * Set when loadExamples has to create the cache map for the current language, and cleared by
     * fetchNextCategory once the fetch queue is empty.
     */
    private var isFetching: Boolean = false
    /**
     * Ensures onResult starts draining the fetch queue only once for this fragment instance.
     */
    private var fetchStarted = false
    private var isSubCategory = false
    private var isRootCategory = false
    var examplesAdapter: FlexibleAdapter<IFlexible<*>>? = null
    /**
     * Titles shown so far; parseExamplesJson adds a title only if it is not already present.
     */
    private var examplesTitleList: MutableList<String>? = null
    /**
     * Stack of category names pushed by navigateToCategory; it is replaced by a new list when a
     * root category is pushed.
     */
    private var examplesCategoryList: MutableList<String>? = null
    /**
     * Categories waiting to be requested; fetchNextCategory always takes the last entry, and
     * onSubCategoryFetched removes an entry once its JSON arrives.
     */
    private var examplesCategoryListToBeFetched: ArrayList<String>? = null
    /**
     * Maps each category on the stack to the item list last built for it in populateAdapter.
     */
    private var examplesCategoryItemsMap: LinkedHashMap<String, ArrayList<IFlexible<*>>>? = null
    /**
     * Items parsed for a main category; setupRecyclerView replaces it with a new empty list before
     * each parse, so a parse appends only new items.
     */
    private var allExamplesItems: ArrayList<IFlexible<*>>? = null
    private var examplesSubCategoryItems: ArrayList<IFlexible<*>>? = null
    private var examplesRecyclerView: RecyclerView? = null
    private var examplePageInput: String? = null
    private var examplesFragmentView: View? = null

    private val application = WolframAlphaBaseApplication.sharedInstance
    private var examplesJson = ""
    private var clickedCategoryLink = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        examplesFragmentView = inflater.inflate(R.layout.frag_examples_recycler_view, container, false)

        return examplesFragmentView
    }

    /**
     * Only non-null lists are saved; the Serializable casts hold for the ArrayList instances this
     * class creates.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        if (examplesTitleList != null) {
            outState.putSerializable(EXAMPLES_TITLE_LIST, examplesTitleList as Serializable)
        }

        if (examplesCategoryList != null) {
            outState.putSerializable(EXAMPLES_CATEGORY_LIST, examplesCategoryList as Serializable)
        }
        outState.putBoolean(IS_SUB_CATEGORY, isSubCategory)
    }

    /**
     * Restores the saved state before calling loadExamples, so the restored stack decides what is
     * shown; any exception from loading is printed and the view stays empty.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val wolframActivity = activity as WolframAlphaActivity

        if (!isRootCategory) {
            wolframActivity.showBackButton()
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(EXAMPLES_TITLE_LIST)) {
                examplesTitleList = savedInstanceState.getSerializable(EXAMPLES_TITLE_LIST) as MutableList<String>
            }
            if (savedInstanceState.containsKey(EXAMPLES_CATEGORY_LIST)) {
                examplesCategoryList = savedInstanceState.getSerializable(EXAMPLES_CATEGORY_LIST) as MutableList<String>
            }
            if (savedInstanceState.containsKey(IS_SUB_CATEGORY)) {
                isSubCategory = savedInstanceState.getBoolean(IS_SUB_CATEGORY)
            }
        }

        try {
            loadExamples()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Inserts the items parsed for the current main category under their header, and only does so
     * when the stack depth is 2 to 5, an adapter exists with more than depth minus two headers,
     * and the item count differs from the adapter's. For example, at depth 3 the items go right
     * after header 1 and header 2 is checked next: a normal header opens its category, which
     * pushes it and loads again, while the RANDOM_EXAMPLE header ends the chain by copying the
     * adapter's current items into allExamplesItems.
     */
    fun adjustCategoryHeaders() {
        if ((examplesCategoryList == null) || (examplesCategoryList!!.size < 2)) {
            return
        }

        if (examplesCategoryList!!.size > 5) {
            return
        }

        if (examplesAdapter == null) {
            return
        }

        var currentItemsSize = examplesAdapter!!.headerItems.size

        if (currentItemsSize <= examplesCategoryList!!.size - 2) {
            return
        }

        // Equal sizes mean there is nothing new to insert.
        if (allExamplesItems!!.size == examplesAdapter!!.itemCount) {
            return
        }

        // get category header index
        var categoryHeader: ExamplesCategoryHeaderItem?
        categoryHeader = examplesAdapter!!.headerItems[examplesCategoryList!!.size - 2] as ExamplesCategoryHeaderItem
        var globalPosition: Int = examplesAdapter!!.getGlobalPositionOf(categoryHeader)
        var indexOfTheHeader = globalPosition + 1

        //keep index of the header and add all categories
        examplesAdapter!!.addItems(indexOfTheHeader, allExamplesItems!!)

        // last category header
        var lastCategoryHeader: ExamplesCategoryHeaderItem?
        lastCategoryHeader = examplesAdapter!!.headerItems[examplesCategoryList!!.size - 1] as ExamplesCategoryHeaderItem
        var lastCategory = lastCategoryHeader.category

        if (lastCategory != RANDOM_EXAMPLE) {
            //navigate to new category items
            openCategory(lastCategory)
        } else {
            // There are no more categories(except Random Example)...No more examples to add or retrieve from server.
            allExamplesItems = ArrayList()
            allExamplesItems!!.addAll(0, examplesAdapter!!.currentItems)
        }
    }

    /**
     * Runs on every call, even when the stack is empty, so that the application's example map and
     * input map exist for the current language. A language seen for the first time also sets
     * isFetching.
     */
    fun loadExamples() {
        val application = application
        val wolframApplication = wolframAlphaApplication

        if (application.allExamplesList == null) {
            application.allExamplesList = HashMap()
        }

        val allExamplesList = application.allExamplesList
        // language code
        val languageCode = WolframAlphaBaseApplication.getLanguageCode(wolframApplication, wolframApplication.languageIndex)

        if (!allExamplesList.containsKey(languageCode)) {
            isFetching = true
            allExamplesList[languageCode] = HashMap<String, ExamplesCacheInfo>()
        }

        if (application.allExamplesInputList == null) {
            application.allExamplesInputList = HashMap()
        }

        if (!application.allExamplesInputList.containsKey(languageCode)) {
            application.allExamplesInputList[languageCode] = ArrayList()
        }

        // Without a category or an attached activity, only the cache preparation above takes
        // place.
        if ((examplesCategoryList == null) || (examplesCategoryList!!.size < 1) || (activity == null)) {
            return
        }

        // When loadCategory returns true, this method does nothing more; the third argument is
        // false here and true in fetchNextCategory.
        if (ExamplesUtils.loadCategory(getCurrentCategory(), ExamplesUtils.isMainCategory(getCurrentCategory()), false, this@ExamplesListFragment, activity!!)) {
            return
        }

        // Stays empty for the root category "" and when the category has no cache entry, so
        // setupRecyclerView is then given an empty string.
        var examplesStrings: String? = ""
        if (getCurrentCategory() != "") {
            if (!allExamplesList.containsKey(languageCode) || allExamplesList[languageCode] == null) {
                examplesStrings = ""
            } else if ((allExamplesList[languageCode] as HashMap<String, ExamplesCacheInfo>?)!!.containsKey(getCurrentCategory())) {
                val stringStringHashMap =
                        allExamplesList[languageCode] as HashMap<String, ExamplesCacheInfo>?

                examplesStrings = stringStringHashMap!![getCurrentCategory()]!!.examplesStrings
            }
        }
        setupRecyclerView(examplesStrings!!)
    }

    /**
     * Acts only on links containing ".html" and pushes the text before it, so "Math.html" becomes
     * category "Math" with the full link stored as the clicked link. It then loads right away, and
     * an empty link does nothing.
     */
    fun openCategory(lastCategory: String) {
        if (lastCategory.contains(".html")) {
            var indexOfHtml: Int = lastCategory.indexOf(".html")
            var newCategory: String = lastCategory.substring(0, indexOfHtml)
            navigateToCategory(newCategory, lastCategory, false, false, "")

            // load the examples of the new category
            loadExamples()
        }
    }

    /**
     * Only String results are cached and shown. Each checkKey call here only computes a value.
     */
    override fun onResult(result: Any?) {
        checkKey(application.subscriptionEndpointSecretKey)

        if (result is String) {
            examplesJson = result
            checkKey(application.serviceIntentKey)
            cacheExamples(result, getCurrentCategory())

            if (activity != null) {
                setupRecyclerView(result)
            }

            // Fetching of queued categories begins after the first String result, once the queue
            // has at least one entry.
            if (!fetchStarted && examplesCategoryListToBeFetched != null &&
                    examplesCategoryListToBeFetched!!.size >= 1) {
                fetchStarted = true
                fetchNextCategory()
            }
        }
        checkKey(application.publicKey)
    }

    /**
     * Returns the top of the category stack, or "" when the stack is empty; it requires
     * examplesCategoryList to be non-null.
     */
    fun getCurrentCategory(): String {
        return when {
            examplesCategoryList!!.size >= 1 -> examplesCategoryList!!.get(examplesCategoryList!!.size - 1)
            else -> ""
        }
    }

    /**
     * Uses the UTF-8 bytes of the MD5 hex digest of the btn_small_pressed drawable's PNG bytes as
     * the key, XORs the byte list parsed from str with it, and builds a UTF-8 string from the
     * outcome. The !! throws if xorBytes returns null.
     */
    fun checkKey(str: String) {
        val key = WolframAlphaBaseApplication.md5Hex(
            application.getDrawablePngBytes(R.drawable.btn_small_pressed)
        ).toByteArray(charset = Charsets.UTF_8)

        val cipher = WolframAlphaBaseApplication.parseByteList(str)

        val decrypted = WolframAlphaBaseApplication.xorBytes(cipher, key)!!

        String(decrypted, charset = Charsets.UTF_8)
    }

    /**
     * Sets the activity title and fills the item lists from one category's JSON. The title from
     * the string resource is kept for main categories, while a JSON examplesTitle on a non-main
     * category replaces it and switches to the sub-category branch.
     */
    fun parseExamplesJson(jsonString: String) {
        val inputStream = ByteArrayInputStream(jsonString.toByteArray())
        val reader = InputStreamReader(inputStream, "UTF-8")

        val rootObject = JSONObject(jsonString)

        var isMainCategory = true
        var examplesTitle: String? = activity?.getString(R.string.examples)

        if (rootObject.has("examplesTitle") && !ExamplesUtils.isMainCategory(getCurrentCategory())) {
            examplesTitle = rootObject.getString("examplesTitle")
            isMainCategory = false
        }

        if (activity != null) {
            activity!!.title = examplesTitle
        }

        if (examplesTitleList == null) {
            examplesTitleList = ArrayList()
        }
        if (allExamplesItems == null) {
            allExamplesItems = ArrayList()
        }
        if (examplesSubCategoryItems == null) {
            examplesSubCategoryItems = ArrayList()
        }
        if (examplesCategoryListToBeFetched == null) {
            examplesCategoryListToBeFetched = ArrayList()
        }

        if (examplesTitle != null && !examplesTitleList!!.contains(examplesTitle)) {
            examplesTitleList!!.add(examplesTitle)
        }

        // A main category at depth 2 to 5 only has its sections parsed into allExamplesItems,
        // which also queues further categories; depth 1 or more than 5 builds the header list
        // below instead.
        if (isMainCategory && examplesCategoryList != null && examplesCategoryList!!.size > 1
                && examplesCategoryList!!.size <= 5) {
            // parse the sections of the current main category
            ExamplesUtils.parseSections(rootObject, true, allExamplesItems!!,
                    clickedCategoryLink,
                    ArrayList(), false,
                    examplesCategoryListToBeFetched!!)
        } else if (isMainCategory) {
            // add a header for every free category
            val columnsObject = rootObject.getJSONArray("columns").getJSONObject(0)
            // getJSONArray, getString and getBoolean throw JSONException when a key is missing,
            // and populateAdapter catches that.
            val categories = columnsObject.getJSONArray("categories")
            var firstCategoryLink = ""

            for (i in 0 until categories.length()) {
                val categoryObject = categories.getJSONObject(i)

                val category = categoryObject.getString("category")
                val isPro = categoryObject.getBoolean("isPro")
                val link = categoryObject.getString("link")
                val url = categoryObject.getString("url")
                val sections = categoryObject.getJSONArray("sections")

                var indexOfFirstDot = link.indexOf(".")
                var categoryName = link.substring(0, indexOfFirstDot)

                // Pro categories get no header, so only free ones are listed.
                if (!isPro) {
                    if (allExamplesItems == null) {
                        allExamplesItems = ArrayList<IFlexible<*>>()
                    }
                    // The id is built from the prefix and the current list size, so each item
                    // added in turn gets a different number, 0 for the first.
                    allExamplesItems!!.add(ExamplesCategoryHeaderItem(IdGenerator.concat(ITEM_PREFIX_EXAMPLES_CATEGORY_HEADER,
                            allExamplesItems!!.size.toString()), category, link))

                    // The first free category is remembered so that it can be opened once the
                    // whole header list exists.
                    if (firstCategoryLink == "") {
                        firstCategoryLink = link
                    }
                }
            }

            // Add the Show Random Example section
            allExamplesItems!!.add(ExamplesCategoryHeaderItem(IdGenerator.concat(ITEM_PREFIX_EXAMPLES_CATEGORY_HEADER,
                    allExamplesItems!!.size.toString()), RANDOM_EXAMPLE, RANDOM_EXAMPLE))
            // The RANDOM_EXAMPLE header and its single item are always added last, after the
            // category headers.
            allExamplesItems!!.add(ExamplesCategoryItem(IdGenerator.concat(ITEM_PREFIX_EXAMPLES_CATEGORY_SECTION,
                    allExamplesItems!!.size.toString()),
                    RANDOM_EXAMPLE,
                    ExamplesUtils.getCategoryIcon(RANDOM_EXAMPLE), activity!!.getString(R.string.show_random_example),
                    RANDOM_EXAMPLE))

            // Pushes the first free category and loads it, so the list does not stay on headers
            // alone; if every category is pro the link is "" and nothing is opened.
            openCategory(firstCategoryLink)
        } else {
            // sub category
            ExamplesUtils.parseSections(rootObject, false, allExamplesItems!!,
                    clickedCategoryLink,
                    examplesSubCategoryItems!!, isSubCategory,
                    examplesCategoryListToBeFetched!!)
        }
    }

    /**
     * Picks the list to show by whether the top of the stack is a main category. It creates the
     * adapter on the first call and on later calls extends it, through adjustCategoryHeaders for
     * main categories or by inserting sub-category items at position 0. Only IOException,
     * XmlPullParserException and JSONException are caught; any other exception reaches the caller.
     */
    fun populateAdapter(response: String) {
        try {
            parseExamplesJson(response)
            if (examplesCategoryItemsMap == null) {
                examplesCategoryItemsMap = LinkedHashMap<String, ArrayList<IFlexible<*>>>()
            }
            if (ExamplesUtils.isMainCategory(getCurrentCategory())) {
                if (examplesAdapter == null) {
                    examplesAdapter = FlexibleAdapter(allExamplesItems!!)
                } else {
                    adjustCategoryHeaders()
                }
                if (examplesCategoryList!!.size >= 1) {
                    examplesCategoryItemsMap!![examplesCategoryList!![examplesCategoryList!!.size - 1]] = allExamplesItems!!
                }
            } else {
                if (examplesAdapter == null) {
                    examplesAdapter = FlexibleAdapter(examplesSubCategoryItems!!)
                } else {
                    examplesAdapter!!.addItems(0, examplesSubCategoryItems!!)
                }
                if (examplesCategoryList!!.size >= 1) {
                    examplesCategoryItemsMap!![examplesCategoryList!![examplesCategoryList!!.size - 1]] = examplesSubCategoryItems!!
                }
            }

            // A SectionHolder listener is added on each call.
            examplesAdapter!!.addListener(SectionHolder(1))

            if (examplesRecyclerView == null) {
                examplesRecyclerView = examplesFragmentView!!.findViewById<View>(R.id.examples_recycler_view) as RecyclerView
            }

            examplesAdapter!!.notifyDataSetChanged()
            examplesRecyclerView!!.adapter = examplesAdapter
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Removes the category from the queue before fetchNextCategory runs so that the same category
     * is not requested again. The next request is sent before this JSON is parsed, and any
     * categories the parse adds to the queue are taken up by later fetches.
     */
    fun onSubCategoryFetched(result: Any?, examplesCategory: String) {
        if (result is String) {
            if (examplesCategoryListToBeFetched!!.contains(examplesCategory)) {
                examplesCategoryListToBeFetched!!.remove(examplesCategory)
            }
            cacheExamples(result, examplesCategory)
            fetchNextCategory()
            val rootObject = JSONObject(result)
            ExamplesUtils.parseSections(rootObject, false, allExamplesItems!!, clickedCategoryLink, ArrayList<IFlexible<*>>(), isSubCategory, examplesCategoryListToBeFetched!!)
        }
    }

    /**
     * Reads the last queued category without removing it, so the chain depends on
     * onSubCategoryFetched doing the removal. With no activity attached nothing is requested and
     * the chain stops.
     */
    fun fetchNextCategory() {
        if (examplesCategoryListToBeFetched == null || examplesCategoryListToBeFetched!!.size < 1) {

            // all categories fetched
            if (examplesCategoryListToBeFetched != null && examplesCategoryListToBeFetched!!.isEmpty() && isFetching) {
                isFetching = false
            }
            return
        }

        val categoryToBeFetched = examplesCategoryListToBeFetched!![examplesCategoryListToBeFetched!!.size - 1]

        if (activity != null) {
            ExamplesUtils.loadCategory(categoryToBeFetched, ExamplesUtils.isMainCategory(categoryToBeFetched), true, this@ExamplesListFragment, activity!!)
        }
    }

    /**
     * Prepares the RecyclerView for the current category and then parses response into it; nothing
     * happens before the view is inflated. Main categories get a grid, and the adapter is created
     * from the accumulated items only if none exists and the list is not empty. Sub-categories get
     * a linear list with the old rows removed first.
     */
    fun setupRecyclerView(response: String) {
        if (examplesFragmentView == null) {
            return
        }

        examplesRecyclerView = examplesFragmentView!!.findViewById<View>(R.id.examples_recycler_view) as RecyclerView

        if (ExamplesUtils.isMainCategory(getCurrentCategory())) {
            setupGridLayoutManager()
            if (allExamplesItems != null && ((examplesAdapter != null && allExamplesItems!!.size > examplesAdapter!!.itemCount)
                    || (examplesAdapter == null && allExamplesItems!!.size > 0))) {
                if (examplesAdapter == null) {
                    examplesAdapter =
                            FlexibleAdapter<IFlexible<*>>(allExamplesItems!!)
                }
            }
            allExamplesItems = ArrayList()
        } else {
            clearAdapterItems()
            if (activity != null) {
                examplesRecyclerView!!.layoutManager = SmoothScrollLinearLayoutManager(activity!!)
            }

            examplesSubCategoryItems = ArrayList<IFlexible<*>>()
        }
        examplesRecyclerView!!.setHasFixedSize(true)

        populateAdapter(response)
    }

    /**
     * Removes items from the last index down to 0, so removing one item does not shift the indices
     * still to be removed.
     */
    fun clearAdapterItems() {
        if (examplesAdapter == null) {
            return
        }
        for (j in examplesAdapter!!.itemCount - 1 downTo 0) {
            examplesAdapter!!.removeItem(j)
        }
    }

    /**
     * Must run before loadExamples, because it pushes the category that getCurrentCategory
     * returns. A root category replaces the stack, so the pushed category becomes its only entry.
     */
    fun navigateToCategory(exampleCategory: String, clickedExamplesCategoryLink: String, isSubCategory: Boolean,
                           isRootCategory: Boolean, examplePageInput: String) {
        this.isSubCategory = isSubCategory
        clickedCategoryLink = clickedExamplesCategoryLink
        this.isRootCategory = isRootCategory
        this.examplePageInput = examplePageInput

        if (examplePageInput != "" && allExamplesItems == null) {
            allExamplesItems = ArrayList()
        }

        if (examplesCategoryList == null || isRootCategory) {
            examplesCategoryList = ArrayList()
        }

        if (examplesCategoryListToBeFetched == null) {
            examplesCategoryListToBeFetched = ArrayList()
        }
        examplesCategoryList!!.add(exampleCategory)
    }

    /**
     * The span count comes from the examples_columns resource, and ExamplesSpanSizeLookup receives
     * this fragment and the manager so that it can size each row.
     */
    fun setupGridLayoutManager() {
        if (examplesRecyclerView == null) {
            examplesRecyclerView = examplesFragmentView!!.findViewById<View>(R.id.examples_recycler_view) as RecyclerView
        }
        val context = examplesRecyclerView!!.context

        val layoutManager = SmoothScrollGridLayoutManager(context, examplesColumns)
        layoutManager.spanSizeLookup = ExamplesSpanSizeLookup(this@ExamplesListFragment, layoutManager)

        examplesRecyclerView!!.layoutManager = layoutManager
    }

    /**
     * Saves result with its time in whole seconds (milliseconds divided by 1000, so 5_999 ms gives
     * 5) and the application's apiServerCategory. Any earlier entry for the category is replaced,
     * and nothing is stored if loadExamples has not yet created the map for the current language.
     */
    fun cacheExamples(result: String, category: String) {

        val application = application
        val examplesCacheInfo = ExamplesCacheInfo(result, (System.currentTimeMillis() / 1000).toInt(), application.apiServerCategory)

        // save the result to the cache
        val allExamplesList = application.allExamplesList
        // language code
        val languageCode = WolframAlphaBaseApplication.getLanguageCode(
            wolframAlphaApplication, wolframAlphaApplication.languageIndex)
        if (allExamplesList.containsKey(languageCode)) {
            val stringStringHashMap =
                    allExamplesList[languageCode] as HashMap<String, ExamplesCacheInfo>?
            stringStringHashMap?.put(category, examplesCacheInfo)
        }
    }

    companion object {
        private const val EXAMPLES_TITLE_LIST = "examples_title_list"
        private const val EXAMPLES_CATEGORY_LIST = "examples_category_list"
        private const val IS_SUB_CATEGORY = "is_sub_category"
        private const val RANDOM_EXAMPLE = "RANDOM_EXAMPLE"
        private const val ITEM_PREFIX_EXAMPLES_CATEGORY_HEADER = "EXAMPLES_CATEGORY_HEADER_ITEM_"
        private const val ITEM_PREFIX_EXAMPLES_CATEGORY_SECTION = "EXAMPLES_CATEGORY_SECTION_ITEM_"

        /**
         * Reads sharedInstance again on each access.
         */
        val wolframAlphaApplication: WolframAlphaBaseApplication get() = WolframAlphaBaseApplication.sharedInstance
        /**
         * Read once when the companion object is first initialized and reused for every grid
         * created afterwards.
         */
        private val examplesColumns = wolframAlphaApplication.resources.getInteger(R.integer.examples_columns)

        init {
            listOf(
                (d9_2.a(wolframAlphaApplication) as ArrayList<*>)[0] as String,
                (d9_2.a(wolframAlphaApplication) as ArrayList<*>)[1] as String,
                (d9_2.a(wolframAlphaApplication) as ArrayList<*>)[2] as String
            )
        }

        // text color of a category header, keyed by the category link
        @JvmStatic
        fun getExamplesCategoryHeaderTextColor(examplesCategoryHeaderText: String): Int {
            // Characters up to ' ' (spaces and control characters) are trimmed from both ends
            // before matching; any other text gets the section image background color.
            return when (examplesCategoryHeaderText.trim { it <= ' ' }) {
                "Math.html" -> R.color.examples_category_header_view_mathematics_textColor
                "EverydayLife.html" -> R.color.examples_category_header_view_everyday_life_textColor
                "SocietyAndCulture.html" -> R.color.examples_category_header_view_society_and_culture_textColor
                "ScienceAndTechnology.html" -> R.color.examples_category_header_view_science_and_technology_textColor
                RANDOM_EXAMPLE -> R.color.global_orange
                else -> R.color.examples_category_section_item_image_background_color
            }
        }
    }
}
