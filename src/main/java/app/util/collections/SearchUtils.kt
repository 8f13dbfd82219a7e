/*
 * Binary searches over the first size entries of a sorted int or long array, plus shared empty
 * arrays.
 */
package app.util.collections

object SearchUtils {
    @JvmField
    val EMPTY_INTS = IntArray(0)

    @JvmField
    val EMPTY_OBJECTS = arrayOfNulls<Any>(0)

    @JvmStatic
    fun binarySearchInts(size: Int, value: Int, array: IntArray): Int {
        var lo = 0
        var hi = size - 1
        while (lo <= hi) {
            // Parsed as (hi + lo) ushr 1, so mid stays correct even if the sum overflows Int.
            val mid = hi + lo ushr 1
            val midVal = array[mid]
            if (midVal < value) {
                lo = mid + 1
            } else if (midVal <= value) {
                return mid
            } else {
                hi = mid - 1
            }
        }
        // A miss returns the inverse of the insertion point, always negative: 5 in [2,4,6] ends
        // with lo = 2 and returns -3.
        return lo.inv()
    }

    @JvmStatic
    fun binarySearchLongs(array: LongArray, size: Int, value: Long): Int {
        var lo = 0
        var hi = size - 1
        while (lo <= hi) {
            val mid = hi + lo ushr 1
            val midVal = array[mid]
            if (midVal < value) {
                lo = mid + 1
            } else if (midVal <= value) {
                return mid
            } else {
                hi = mid - 1
            }
        }
        return lo.inv()
    }
}
