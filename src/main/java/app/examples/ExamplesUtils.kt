/*
 * Loads, parses and caches example categories for the examples screens, reaching all shared state
 * through the application object held in ExamplesListFragment.wolframAlphaApplication.
 * loadCategory reads main categories from bundled assets through readExampleAsset and hands the
 * text straight to the fragment callback. For other categories it asks isCategoryCached first, and
 * only on a miss starts a fetch coroutine against a language-specific server URL. parseSections
 * turns a fetched collection JSON into category items or sub-category items. While parsing, it
 * also records every example query text in the application's per-language input list.
 * getCategoryIcon, isMainCategory and createLinePath are stateless helpers.
 */
package app.examples

import android.graphics.Path

import app.items.ExamplesCategoryItem
import app.items.ExamplesSubcategoryItem

import com.fenvetra.android.alpha.fragment.`ExamplesFragment$ExamplesCacheInfo` as ExamplesCacheInfo
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphalibrary.coroutines.FetchExamplesCoroutine
import com.fenvetra.android.alphalibrary.coroutines.FetchUrlCoroutine
import com.fenvetra.android.alphalibrary.fragment.ExamplesListFragment
import com.fenvetra.android.alphapro.R

import androidx.fragment.app.FragmentActivity

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * All behaviour sits in the companion object, so callers use the class name and need no instance.
 */
class ExamplesUtils {
    companion object {

        // Shared instance
        @JvmField
        var instance: ExamplesUtils? = null

        /**
         * Given a category, reads it from the bundled assets if it is a main category, otherwise
         * checks whether the data is cached and escapes if it is or asynchronously calls for the
         * necessary information.
         *
         * @param category Category name
         * @return False if the category was already cached, true otherwise
         */
        fun loadCategory(category: String, isMain: Boolean, showInNewList: Boolean, callback: ExamplesListFragment, activity: FragmentActivity): Boolean {
            // Shared application object, used here for the server URL and the current language
            // and, inside isCategoryCached, for the cache maps.
            val wolframApplication = ExamplesListFragment.wolframAlphaApplication
            // Main categories never set this, so for them the method always returns true.
            var exists = false // flag set to true if the category example is already cached

            if (isMain) {
                // Main categories are bundled as assets
                if (showInNewList) {
                    // readExampleAsset returns an empty string on failure, and that empty string
                    // is still passed to the callback.
                    callback.onSubCategoryFetched(readExampleAsset("$category.json"), category)
                } else {
                    callback.onResult(readExampleAsset("$category.json"))
                }
            } else {
                // A cached category needs no work, so nothing is sent to the callback on that path
                // and the caller learns of the hit only from the false return value.
                exists = isCategoryCached(category)
                if (!exists) {
                    // Fetch the category from the server
                    val serverHTTP = wolframApplication.getServerUrl(false)
                    // The base URL is joined as is, so it must end with a slash; with language
                    // "en" and category "Music" this gives <base>n/v1/api/examples/en/Music.json.
                    val url = serverHTTP + "n/v1/api/examples/" + WolframAlphaBaseApplication.getLanguageCode(wolframApplication, wolframApplication.languageIndex) + "/" + category + ".json"

                    if (showInNewList) {
                        // The coroutine that also receives the category name serves the new-list
                        // display, matching onSubCategoryFetched on the asset path.
                        FetchExamplesCoroutine(callback, category, url, activity.getString(R.string.issue_communicating_with_wolfram_alpha_server))
                    } else {
                        // Otherwise the plain URL fetch is used, matching onResult on the asset
                        // path.
                        FetchUrlCoroutine(callback, url, activity.getString(R.string.issue_communicating_with_wolfram_alpha_server))
                    }
                }
            }
            // True means the caller should expect data through the callback, either delivered
            // already from assets or coming from the fetch.
            return !exists
        }

        /**
         * Returns the corresponding Example Category Icon for each section title
         *
         */

        fun getCategoryIcon(categoryName: String): Int {
            // Names are trimmed first, so " Music " matches "Music", and both spaced forms
            // ("Sports & Games") and joined forms ("UnitsAndMeasures") are listed. Several names
            // share one drawable, and any unlisted name, including main names such as "index",
            // falls through to the mathematics icon.
            return when(categoryName.trim()) {
                "GamesAndPuzzles" -> R.drawable.games_and_puzzles_society_and_culture_examples_vector_drawable
                "MathematicalDefinitions" -> R.drawable.definitions_mathematics_examples_vector_drawable
                "DifferentialEquations" -> R.drawable.differential_equations_mathematics_examples_vector_drawable
                "Sports & Games" -> R.drawable.sports_society_and_culture_examples_vector_drawable
                "ElementaryMath" -> R.drawable.elementary_mathematics_mathematics_examples_vector_drawable
                "Sports" -> R.drawable.sports_society_and_culture_examples_vector_drawable
                "ComplexAnalysis" -> R.drawable.complex_analysis_mathematics_examples_vector_drawable
                "Technological World" -> R.drawable.tech_world_science_and_technology_examples_vector_drawable
                "Weather & Meteorology" -> R.drawable.weather_science_and_technology_examples_vector_drawable
                "FamousMathProblems" -> R.drawable.famous_math_mathematics_examples_vector_drawable
                "TodaysWorld" -> R.drawable.todays_world_everyday_life_examples_vector_drawable
                "ShogakuSansuu" -> R.drawable.mathematics_school_elementary_examples_ja_vector_drawable
                "Music" -> R.drawable.music_examples_vector_drawable
                "Statistics" -> R.drawable.statistics_mathematics_examples_vector_drawable
                "AppliedMath" -> R.drawable.math_applied_mathematics_examples_vector_drawable
                "Units & Measures" -> R.drawable.units_science_and_technology_examples_vector_drawable
                "WeatherAndMeteorology" -> R.drawable.weather_science_and_technology_examples_vector_drawable
                "Probability" -> R.drawable.probability_mathematics_examples_vector_drawable
                "FoodAndNutrition" -> R.drawable.food_and_nutrition_society_and_culture_examples_vector_drawable
                "EconomicData" -> R.drawable.economic_data_society_and_culture_examples_vector_drawable_examples_vector_drawable
                "Algebra" -> R.drawable.algebra_mathematics_examples_vector_drawable
                "Art & Design" -> R.drawable.art_and_design_society_and_culture_examples_vector_drawable
                "KoukouSugaku" -> R.drawable.mathematics_school_high_examples_ja_vector_drawable
                "DiscreteMath" -> R.drawable.discrete_math_mathematics_examples_vector_drawable
                "Places & Geography" -> R.drawable.placesgeography_examples_vector_drawable
                "RANDOM_EXAMPLE" -> R.drawable.random_category_examples_vector_drawable
                "InstitutionsAndOrganizations" -> R.drawable.institutions_and_organizations_society_and_culture_examples_vector_drawable_examples_vector_drawable
                "CommonCoreMath" -> R.drawable.common_core_math_examples_vector_drawable
                "UnitsAndMeasures" -> R.drawable.units_science_and_technology_examples_vector_drawable
                "EarthSciences" -> R.drawable.earth_science_science_and_technology_examples_vector_drawable
                "DemographicsAndSocialStatistics" -> R.drawable.demostats_society_and_culture_examples_vector_drawable
                "Space & Astronomy" -> R.drawable.astronomy_examples_vector_drawable
                "PoliticalGeography" -> R.drawable.political_geography_society_and_culture_examples_vector_drawable
                "Travel" -> R.drawable.transportation_science_and_technology_examples_vector_drawable
                "DatesAndTimes" -> R.drawable.datestimes_examples_vector_drawable
                "MathematicalFunctions" -> R.drawable.functions_mathematics_examples_vector_drawable
                "People & History" -> R.drawable.people_society_and_culture_examples_vector_drawable
                "Organizations" -> R.drawable.organizations_examples_vector_drawable
                "Materials" -> R.drawable.materials_science_and_technology_examples_vector_drawable
                "Shopping" -> R.drawable.shopping_examples_vector_drawable
                "ChugakuSugaku" -> R.drawable.mathematics_school_middle_examples_ja_vector_drawable
                "HouseholdScience" -> R.drawable.household_science_everyday_life_examples_vector_drawable
                "Web & Computer Systems" -> R.drawable.webcomputersystems_examples_vector_drawable
                "Earth Sciences" -> R.drawable.earth_science_science_and_technology_examples_vector_drawable
                "Chemistry" -> R.drawable.chemistry_science_and_technology_examples_vector_drawable
                "Calculus" -> R.drawable.calclulus_mathematics_examples_vector_drawable
                "PhysicalGeography" -> R.drawable.physical_geography_science_and_technology_examples_vector_drawable
                "Money & Finance" -> R.drawable.moneyfinance_examples_vector_drawable
                "Engineering" -> R.drawable.engineering_science_and_technology_examples_vector_drawable
                "Hobbies" -> R.drawable.hobbies_everyday_life_examples_vector_drawable
                "PersonalFinance" -> R.drawable.personal_finance_everyday_life_examples_vector_drawable
                "SpaceAndAstronomy" -> R.drawable.space_astronomy_science_and_technology_examples_vector_drawable
                "LifeSciences" -> R.drawable.lifescience_science_and_technology_examples_vector_drawable
                "LogicSetTheory" -> R.drawable.mathlogic_mathematics_examples_vector_drawable
                "History" -> R.drawable.history_society_and_culture_examples_vector_drawable
                "Education" -> R.drawable.education_examples_vector_drawable
                "People" -> R.drawable.people_society_and_culture_examples_vector_drawable
                "HealthAndMedicine" -> R.drawable.healthmedicine_examples_vector_drawable
                "HouseholdMath" -> R.drawable.household_math_everyday_life_examples_vector_drawable
                "Physics" -> R.drawable.physics_science_and_technology_examples_vector_drawable
                "Entertainment" -> R.drawable.entertainment_everday_life_examples_vector_drawable
                "ArtsAndMedia" -> R.drawable.media_society_and_culture_examples_vector_drawable
                "Life Sciences" -> R.drawable.lifescience_science_and_technology_examples_vector_drawable
                "Numbers" -> R.drawable.numbers_mathematics_examples_vector_drawable
                "Computational Sciences" -> R.drawable.computationalsciences_examples_vector_drawable
                "Dates & Times" -> R.drawable.datestimes_examples_vector_drawable
                "ArtAndDesign" -> R.drawable.art_and_design_society_and_culture_examples_vector_drawable
                "PointsOfInterest" -> R.drawable.points_interest_everyday_life_examples_vector_drawable
                "Transportation" -> R.drawable.transportation_science_and_technology_examples_vector_drawable
                "Trigonometry" -> R.drawable.trignometry_mathematics_examples_vector_drawable
                "Surprises" -> R.drawable.surprises_everyday_life_examples_vector_drawable
                "FoodScience" -> R.drawable.food_science_science_and_technology_examples_vector_drawable
                "DatesAndAnniversaries" -> R.drawable.datestimes_examples_vector_drawable
                "MoneyAndFinance" -> R.drawable.moneyfinance_examples_vector_drawable
                "TechnologicalWorld" -> R.drawable.tech_world_science_and_technology_examples_vector_drawable
                "Food & Nutrition" -> R.drawable.food_and_nutrition_society_and_culture_examples_vector_drawable
                "Health & Medicine" -> R.drawable.healthmedicine_examples_vector_drawable
                "PersonalHealth" -> R.drawable.personal_health_everyday_life_examples_vector_drawable
                "Geometry" -> R.drawable.geometry_mathematics_examples_vector_drawable
                "LinearAlgebra" -> R.drawable.linear_algebra_mathematics_examples_vector_drawable
                "Socioeconomic Data" -> R.drawable.socioeconomicdata_examples_vector_drawable
                "ComputationalScience" -> R.drawable.computationalsciences_examples_vector_drawable
                "PlottingAndGraphics" -> R.drawable.plotting_mathematics_examples_vector_drawable
                "Words & Linguistics" -> R.drawable.wordslinguistics_examples_vector_drawable
                "Arts & Media" -> R.drawable.culturemedia_examples_vector_drawable
                "ContinuedFractions" -> R.drawable.continued_fractions_examples_vector_drawable
                "WordsAndLinguistics" -> R.drawable.wordslinguistics_examples_vector_drawable
                "NumberTheory" -> R.drawable.number_theory_mathematics_examples_vector_drawable
                else -> R.drawable.mathematics_examples_vector_drawable // Unknown category name.
            }
        }

        /**
         * Reads an examples asset file for the current language.
         *
         * @return The file contents, or an empty string if it could not be read
         */
        fun readExampleAsset(assetFile: String): String {
            try {
                val wolframApplication = ExamplesListFragment.wolframAlphaApplication
                // The language code picks the asset folder. Only five codes are mapped, so "zh-CN"
                // reads from SimplifiedChinese while any other code, such as "fr", falls back to
                // English.
                val languagePath = when (WolframAlphaBaseApplication.getLanguageCode(wolframApplication, wolframApplication.languageIndex)) {
                    "en" -> "English"
                    "es" -> "Spanish"
                    "zh-CN" -> "SimplifiedChinese"
                    "ja" -> "Japanese"
                    "ko" -> "Korean"
                    else -> "English"
                }
                // With "Math.json" and Japanese this opens Examples/Japanese/Math.json, and use
                // closes the reader even when reading fails.
                return wolframApplication.assets.open("Examples/$languagePath/$assetFile").bufferedReader().use { it.readText() }
            } catch (e: Exception) {
                // Any failure, whether a missing asset or a problem reaching the application
                // object, is printed and swallowed, so callers get "" rather than an exception.
                e.printStackTrace()
            }
            return ""
        }

        /**
         * Parses through the top level sections for each category data (Featured, Algebra, Music, etc.).
         * @param collectionSectionObject The Collection-Section JSON Object
         * @param isCategory Whether sections with a link become category items
         * @param data ArrayList of category items
         * @param key Key stored in each created item
         * @param subData ArrayList of sub-category items
         * @param uniqueTopics Receives the section links of the created category items
         */
        @Throws(JSONException::class)
        fun parseSections(
            collectionSectionObject: JSONObject, isCategory: Boolean, data: ArrayList<in ExamplesCategoryItem>, key: String,
            subData: ArrayList<in ExamplesSubcategoryItem>, showInNewList: Boolean, uniqueTopics: ArrayList<String>
        ) {
            if (collectionSectionObject.optBoolean("category")) {
                collectionSectionObject.getBoolean("category")
            }
            val sections: JSONArray = collectionSectionObject.getJSONArray("sections")
            // Each getter in this block throws JSONException when its key is absent or of the
            // wrong type. A collection lacking any of these fields therefore aborts the parse
            // before any item is added.
            collectionSectionObject.getString("metaDescription")
            collectionSectionObject.getString("displayURL")
            if (collectionSectionObject.optBoolean("category")) {
                collectionSectionObject.getString("templateType")
            }

            if (collectionSectionObject.has("regularTemplateColor")) {
                collectionSectionObject.getString("regularTemplateColor")
            }
            collectionSectionObject.getBoolean("isPro")
            collectionSectionObject.getJSONObject("links").getJSONArray("columns")
            collectionSectionObject.getJSONObject("primaryTrail").getString("colorTrail")

            val size = sections.length()

            for (childIndex in 0 until size) {
                val sectionObject = sections.getJSONObject(childIndex)
                val str = sectionObject.getString("title")
                // Strips leading and trailing characters up to and including the space character,
                // the same rule as Java's String.trim, before the title is compared and stored.
                val trim = str.trim{ it <= ' ' }
                if (trim == "Data Input" || trim == "File Upload" || trim == "Image Input") {
                    // Sections with these titles are left out entirely and produce neither kind of
                    // item.
                    continue
                }
                // get throws JSONException if sectionLink is missing; the value may be a String or
                // another JSON type, and only Strings count as links below.
                var sectionLinkRemoved: Any = sectionObject.get("sectionLink")

                // Drop everything from the first "." of the section link
                if (sectionLinkRemoved is String && sectionLinkRemoved.contains(".")) {
                    // Keeps only the part before the first dot, so "Algebra.json" becomes
                    // "Algebra" and "a.b.c" becomes "a".
                    sectionLinkRemoved = sectionLinkRemoved.substring(0, sectionLinkRemoved.indexOf("."))
                }
                val urlLinkObject = sectionObject.get("sectionCaption")
                if (urlLinkObject is JSONArray) {
                    urlLinkObject.get(0) as String
                } else if (urlLinkObject is Boolean) {
                    sectionObject.getBoolean("sectionCaption")
                }
                // Read for every section, so even a section that ends up as a category item must
                // carry a subsections array.
                val subJSONArray = sectionObject.getJSONArray("subsections")

                // Linked sections become categories, the others sub-categories
                if (isCategory && sectionLinkRemoved is String) {
                    // The ID suffix is the list size before adding, giving _0, _1 and so on in
                    // insertion order. The trimmed link also selects the icon through
                    // getCategoryIcon.
                    data.add(ExamplesCategoryItem("EXAMPLES_CATEGORY_SECTION_ITEM_${data.size}", key, getCategoryIcon(sectionLinkRemoved.toString()), trim, sectionLinkRemoved.toString()))
                    // Added without checking for an existing entry, so a link repeated across
                    // sections appears more than once.
                    uniqueTopics.add(sectionLinkRemoved.toString())
                } else {
                    // A non-String link becomes an empty link string. As with category items, the
                    // ID suffix comes from the current size of subData.
                    val categorySubData = ExamplesSubcategoryItem("EXAMPLES_SUB_CATEGORY_SECTION_ITEM_${subData.size}", key, trim, if (sectionLinkRemoved is String) sectionLinkRemoved else "", showInNewList)
                    val subsize = subJSONArray.length()

                    for (subIndex in 0 until subsize) {
                        val subObject = subJSONArray.getJSONObject(subIndex)
                        val caption = subObject.getString("caption")
                        val inputs = subObject.getJSONArray("inputs")
                        when (trim) {
                            "Data Input", "File Upload", "Image Input" -> {
                                val inputObject = inputs.getJSONObject(0).getJSONObject("proInput")
                                inputObject.getString("exampleText")
                                inputObject.getString("fileType")
                                inputObject.getString("fileName")
                            }
                            else -> {
                                val inputsLen = inputs.length()

                                for (inputIndex in 0 until inputsLen) {
                                    // Input objects without a "text" field are skipped without
                                    // error.
                                    if (inputs.getJSONObject(inputIndex).has("text")) {
                                        val text = inputs.getJSONObject(inputIndex).getString("text")
                                        val wolframApplication = ExamplesListFragment.wolframAlphaApplication
                                        val requestHeaders = wolframApplication.allExamplesInputList
                                        val currentLangCode = WolframAlphaBaseApplication.getLanguageCode(wolframApplication, wolframApplication.languageIndex)
                                        // The per-language list is only extended, never created
                                        // here, so if no list exists for the current code the text
                                        // is recorded only in the caption map below.
                                        val currentLangCodeQuery = requestHeaders[currentLangCode] as MutableList<String>?
                                        if (currentLangCodeQuery != null) {
                                            // The per-language list stays free of duplicates,
                                            // while the caption map below keeps every occurrence.
                                            if (!currentLangCodeQuery.contains(text)) {
                                                currentLangCodeQuery.add(text)
                                            }
                                        }
                                        // Texts are grouped by caption across all subsections of
                                        // this section. Two subsections both captioned "Solve",
                                        // each with one text, give one list of two entries.
                                        if (categorySubData.captionQueries.containsKey(caption)) {
                                            val examples = categorySubData.captionQueries[caption] as ArrayList<String>
                                            examples.add(text)
                                        } else {
                                            val examples = ArrayList<String>()
                                            examples.add(text)
                                            categorySubData.captionQueries[caption] = examples
                                        }
                                    }
                                }
                            }
                        }

                    }
                    // Added even when no input had text, which leaves an item whose caption map is
                    // empty.
                    subData.add(categorySubData)
                }
            }
        }

        /**
         * Checks whether a category is cached for the current language, is not older than the sync
         * time and belongs to the current server category.
         *
         * @param category The current category name
         * @return True if a valid cached entry exists, false otherwise
         */
        fun isCategoryCached(category: String): Boolean {
            var checkDate = false

            val wolframApplication = ExamplesListFragment.wolframAlphaApplication
            val codebooks = wolframApplication.allExamplesList
            if (codebooks.containsKey(WolframAlphaBaseApplication.getLanguageCode(wolframApplication, wolframApplication.languageIndex))) {
                // The cache is keyed first by language code and then by category name, so a
                // category cached in one language does not count as cached in another.
                val cachedCategories = codebooks[WolframAlphaBaseApplication.getLanguageCode(wolframApplication, wolframApplication.languageIndex)] as HashMap<String, ExamplesCacheInfo>?
                if (cachedCategories != null) {
                    if (cachedCategories.containsKey(category) && cachedCategories[category] != null) {
                        // Current time in whole seconds, the unit in which dateInSeconds and
                        // lastSyncTime are compared.
                        val currentDateSec = (System.currentTimeMillis() / 1000L).toInt()
                        val lastSyncTime = wolframApplication.lastSyncTime

                        // The entry is still fresh when its age is at most lastSyncTime. With now
                        // 1000, a cached time of 400 and a limit of 600, the age is 600 and
                        // passes; with a limit of 599 it fails.
                        checkDate = currentDateSec - cachedCategories[category]!!.dateInSeconds <= lastSyncTime
                        // cached for another server category
                        if (checkDate && wolframApplication.apiServerCategory != cachedCategories[category]!!.serverCategory) {
                            // A fresh entry stored under a different server category is treated as
                            // missing, so switching servers forces a refetch.
                            checkDate = false
                        }
                    }
                }
            }
            return checkDate
        }

        /**
         * Returns whether the given category is a main category (e.g. Math).
         *
         * @param category Name of the chosen category
         * @return True if the category is a main category, false otherwise
         */
        fun isMainCategory(category: String): Boolean {
            // The match is exact and case-sensitive with no trimming, so "math" or " Math" are not
            // main categories.
            return category == "index" || category == "Math" || category == "ScienceAndTechnology" || category == "SocietyAndCulture" || category == "EverydayLife"
        }

        fun createLinePath(originX: Float, originY: Float, destX: Float, destY: Float): Path {
            // Builds a fresh, open path holding one straight segment from origin to destination;
            // it is never closed.
            val path = Path()
            path.moveTo(originX, originY)
            path.lineTo(destX, destY)
            return path
        }
    }
}
