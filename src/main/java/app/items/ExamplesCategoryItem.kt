/*
 * Describes one example category as a FlexibleAdapter row. It keeps an id, header text, image
 * resource, display name and tag. On binding it fills an ExamplesSectionItemHolder with the image,
 * a background picked from the header text, the label and two view tags. Identity rests on id
 * alone, so the adapter treats two items with the same id as the same row.
 */
package app.items

import android.graphics.drawable.Drawable
import android.view.View
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphalibrary.fragment.ExamplesListFragment
import com.fenvetra.android.alphapro.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible

class ExamplesCategoryItem(
    val id: String,headerText: String, val imageRes: Int,
    categoryName: String,
    val tag: String) : AbstractFlexibleItem<ExamplesSectionItemHolder>() {
  val sharedPayload =
      WolframAlphaBaseApplication.sharedInstance
  val headerText: String
  val categoryName: String
  /**
   * The header text is stored as given. The category name is cut at its last dot, so
   * "Physics·Units·Length" becomes "Physics·Units", and a name without a dot stays whole.
   */
  init {
    this.headerText = headerText
    // Drop everything from the last "·" on
    this.categoryName =
        if (categoryName.contains("·")) categoryName.substring(0,
            categoryName.lastIndexOf("·")) else categoryName
  }
  override fun getLayoutRes(): Int {
    return R.layout.examples_category_section_item_1_view
  }
  override fun equals(other: Any?): Boolean {
    if (other is ExamplesCategoryItem) {
      val inItem = other as ExamplesCategoryItem?
      return this.id == inItem!!.id
    }
    return false
  }
  override fun createViewHolder(
      view: View, adapter: FlexibleAdapter<IFlexible<*>>): ExamplesSectionItemHolder {
    return ExamplesSectionItemHolder(view, adapter)
  }
  override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ExamplesSectionItemHolder,
                 position: Int, payloads: MutableList<Any>) {
    val holderView = holder
    val view = holderView.root
    val header = holderView.image
    // The image is resolved from imageRes through the shared application instance, not through the
    // view's context.
    header.setImageDrawable(sharedPayload.getDrawable(imageRes))
    val context = header.context
    val examplesListFragment = ExamplesListFragment.wolframAlphaApplication
    // The background depends on the trimmed category header text
    val trimmedHeaderText = headerText.trim { it <= ' ' }
    // Each known header value gets its own selector drawable; any other header value falls back to
    // the generic category selector.
    val headerBackground: Drawable? = when (trimmedHeaderText) {
      "Math.html" -> context.getDrawable(
          R.drawable.examples_mathematics_category_section_item_image_background_selector)
      "EverydayLife.html" -> context.getDrawable(
          R.drawable.examples_everyday_life_category_section_item_image_background_selector)
      "SocietyAndCulture.html" -> context.getDrawable(
          R.drawable.examples_society_and_culture_category_section_item_image_background_selector)
      "ScienceAndTechnology.html" -> context.getDrawable(
          R.drawable.examples_science_and_technology_category_section_item_image_background_selector)
      "RANDOM_EXAMPLE" -> context.getDrawable(
          R.drawable.examples_random_category_section_item_image_background_selector)
      else -> context.getDrawable(
          R.drawable.examples_category_section_item_image_background_selector)
    }
    header.setBackground(headerBackground)
    // Set category label
    val categoryNameTextView = holderView.label
    categoryNameTextView.text = categoryName
    // Set tags according to current examples group category
    view.tag = tag
    view.setTag(R.integer.clicked_examples_category_key, headerText)
  }
  /**
   * Hashing on id alone matches equals, so items that differ only in header, image or tag still
   * count as equal.
   */
  override fun hashCode(): Int {
    return id.hashCode()
  }
}
