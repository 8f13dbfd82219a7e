/*
 * Static list helpers in a companion object: an index helper, list and ArrayList builders that
 * give empty collections for no arguments, and a thrower for index overflow.
 */
package collections

import com.google.android.gms.internal.mlkit_vision_common.x8_2
import kotlin.collections.emptyList

abstract class CollectionHelpers : x8_2() {
    companion object {
        /**
         * Returns the last valid index for the list.
         */
        @JvmStatic
        fun List<*>.lastIndex(): Int = size - 1

        @JvmStatic
        fun <T> listOf(vararg elements: T): List<T> = if (elements.size > 0) elements.asList() else emptyList()

        @JvmStatic
        fun <T> arrayListOf(vararg elements: T): ArrayList<T> = if (elements.size == 0) ArrayList() else ArrayList(elements.asList())

        @JvmStatic
        fun throwIndexOverflow() {
            throw ArithmeticException("Index overflow has happened.")
        }
    }
}
