/*
 * Gives a list that can be read through every MutableList method but throws
 * UnsupportedOperationException from the positional add, addAll, removeAt and set. Iteration hands
 * out ReadOnlyIterator and ReadOnlyListIterator objects, and subList returns a ReadOnlySubList
 * over this list. indexOf, equals and hashCode walk the list through its own iterator, so they see
 * whatever elements a subclass exposes. equals and hashCode follow the java.util.List rules, so
 * this list equals any List with equal elements in the same order.
 */
package app.collections

import app.util.ReadOnlyIterator

abstract class AbstractReadOnlyList<E> : AbstractReadOnlyCollection<E>, MutableList<E> {
  constructor() : super()
  // The argument is not used.
  constructor(ignored: Int) : super()
  override final fun add(index: Int, element: E) {
    throw UnsupportedOperationException("Operation is not supported for read-only collection")
  }
  override final fun addAll(index: Int, elements: Collection<E>): Boolean {
    throw UnsupportedOperationException("Operation is not supported for read-only collection")
  }
  /**
   * Linear scan from the front using ==, so a null argument matches the first null element; for
   * [a, b, a] and a the result is 0, and -1 means no match.
   */
  override fun indexOf(element: E): Int {
    var index = 0
    for (item in this) {
      if (item == element) return index
      index++
    }
    return -1
  }
  /**
   * Walks backwards from the end; under the ListIterator contract, nextIndex() after previous() is
   * the index of the element just returned, so [a, b, a] and a gives 2.
   */
  override fun lastIndexOf(element: E): Int {
    val iterator = listIterator(size)
    while (iterator.hasPrevious()) {
      if (iterator.previous() == element) return iterator.nextIndex()
    }
    return -1
  }
  override final fun iterator(): MutableIterator<E> {
    return ReadOnlyIterator<E>(3, this)
  }
  override final fun listIterator(): MutableListIterator<E> {
    return ReadOnlyListIterator<E>(this, 0)
  }
  override final fun listIterator(index: Int): MutableListIterator<E> {
    return ReadOnlyListIterator<E>(this, index)
  }
  override final fun removeAt(index: Int): E {
    throw UnsupportedOperationException("Operation is not supported for read-only collection")
  }
  override final fun set(index: Int, element: E): E {
    throw UnsupportedOperationException("Operation is not supported for read-only collection")
  }
  override fun subList(fromIndex: Int, toIndex: Int): MutableList<E> {
    return ReadOnlySubList<E>(this, fromIndex, toIndex)
  }
  /**
   * The size check comes first, so the paired walk below never calls next() past the end of the
   * other list; elements are compared with ==, so two nulls count as equal.
   */
  override final fun equals(other: Any?): Boolean {
    if(other === this) return true
    if(other !is List<*>) return false
    if(size != other.size) return false
    val otherEnumerator: Iterator<Any?> = other.iterator()
    Loop0@for(item: Any? in this) {
      if(!(item == otherEnumerator.next())) return false
    }
    return true
  }
  /**
   * Same formula as java.util.List.hashCode: for [1, 2] the result is 31 * (31 * 1 + 1) + 2 = 994,
   * and a null element adds 0.
   */
  override final fun hashCode(): Int {
    var result: Int = 1
    Loop0@for(item: E in this) {
      result = 31 * result + (item?.hashCode() ?: 0)
    }
    return result
  }
}
