package app.camera

import androidx.camera.core.impl.f2_2
import com.google.android.gms.internal.mlkit_vision_common.ga_2
import java.io.EOFException

/**
 * Each instance holds 64 bits and chains further buckets through next, so index 64 and up live in
 * later buckets.
 */
class LongBitSet {
	val mode: Int
	var bits: Long
	var next: Any? = null

	constructor() {
		this.mode = 0
		this.bits = 0L
	}

	/**
	 * In this mode next holds the line source and bits holds a remaining byte budget, not bit
	 * data.
	 */
	constructor(source: kb.o_2) {
		this.mode = 1
		this.next = source
		// Byte budget left for the header lines
		this.bits = 262144L
	}

	fun allocateNext(): Unit {
		if (this.next == null)
			this.next = LongBitSet()
	}

	fun set(index: Int): Unit {
		when {
			index >= 64 -> {
				this.allocateNext()
				(this.next as LongBitSet).set(index - 64)
			}
			else -> {
				this.bits = this.bits or (1L shl index)
			}
		}
	}

	fun clear(index: Int): Unit {
		when {
			// Clearing past the last bucket does nothing and allocates no new bucket.
			index >= 64 -> (this.next as LongBitSet?)?.clear(index - 64)
			else -> {
				this.bits = this.bits and (1L shl index).inv()
			}
		}
	}

	/**
	 * Counts the set bits below the given index.
	 */
	fun countOnesBefore(index: Int): Int {
		val nextBits = this.next as LongBitSet?
		if (nextBits == null) {
			if (index >= 64)
				return java.lang.Long.bitCount(this.bits)
			// Masks the bits below index, e.g. bits=0b1011, index=2 gives 0b11, count 2.
			return java.lang.Long.bitCount(this.bits and (1L shl index) - 1L)
		}
		if (index < 64)
			return java.lang.Long.bitCount(this.bits and (1L shl index) - 1L)
		val nextCount = nextBits.countOnesBefore(index - 64)
		return java.lang.Long.bitCount(this.bits) + nextCount
	}

	fun clear(): Unit {
		this.bits = 0
		// If we also have data on the next long, then this gets updated also
		(this.next as LongBitSet?)?.clear()
	}

	operator fun get(index: Int): Boolean {
		return if (index >= 64) {
			this.allocateNext()
			(this.next as LongBitSet)[index - 64]
		} else (this.bits and (1L shl index)) != 0L
	}

	/**
	 * Insert a bit.
	 *
	 * Bits from index upwards move up by one; the top bit carries into the next bucket.
	 */
	fun add(index: Int, value: Boolean): Unit {
		if (index >= 64) {
			this.allocateNext()
			(this.next as LongBitSet).add(index - 64, value)
		} else {
			// Bit 63 is read before the shift, which would lose it.
			val lastBit = (this.bits and Long.MIN_VALUE) != 0L
			val mask = (1L shl index) - 1
			// Bits below index stay put and the rest shift up one, e.g. bits=0b101, add(1, true)
			// gives 0b1001, then 0b1011.
			this.bits = this.bits and mask or (this.bits and mask.inv() shl 1)
			if (value)
				this.set(index)
			else
				this.clear(index)
			// Carries even a false bit whenever a next bucket exists, so every higher bucket
			// shifts up too.
			if (lastBit || this.next != null) {
				this.allocateNext()
				// The bit pushed out at the top becomes bit 0 of the next bucket.
				(this.next as LongBitSet).add(0, lastBit)
			}
		}
	}

	/**
	 * Remove a bit and return it.
	 *
	 * Bits above index move down by one; bit 0 of the next bucket fills the top bit.
	 */
	fun remove(index: Int): Boolean {
		return if (index >= 64) {
			this.allocateNext()
			(this.next as LongBitSet).remove(index - 64)
		} else {
			val mask = (1L shl index)
			val result = (this.bits and mask) != 0L
			val clearBit = this.bits and mask.inv()
			this.bits = clearBit
			val mask2 = mask - 1
			// Bit index is already cleared, so the rotation always brings a zero into bit 63.
			this.bits = this.bits and mask2 or (clearBit and mask2.inv()).rotateRight(1)
			val nextBits = this.next as LongBitSet?
			if (nextBits != null) {
				val first = nextBits[0]
				if (first) {
					this.set(63)
				}
				(this.next as LongBitSet).remove(0)
			}
			result
		}
	}

	/**
	 * Reads header lines up to the first empty line, spending the byte budget on each line.
	 */
	@Throws(EOFException::class)
	fun readHeaders(): ua.m_2 {
		val builder = f2_2(7)
		while (true) {
			// The read is capped by the remaining budget, which then shrinks by each line's
			// length.
			val line = (this.next as kb.g).u(this.bits)
			this.bits -= line.length.toLong()
			if (line.length == 0) {
				return builder.b()
			}
			// The search starts at 1 so that a leading colon is not taken as the separator.
			var index = line.indexOf(':', 1)
			if (index != -1) {
				val name = line.substring(0, index)
				index++
				val value = line.substring(index)
				ga_2.a(builder, name, value)
				continue
			}
			// A line starting with a colon and no later colon gets an empty name.
			if (line[0] == ':') {
				val value = line.substring(1)
				ga_2.a(builder, "", value)
				continue
			}
			ga_2.a(builder, "", line)
		}
	}

	override fun toString(): String {
		return when (this.mode) {
			0 -> {
				val nextInstanceNullable = this.next as LongBitSet?
				val instance = this.bits

				if (nextInstanceNullable == null)
					java.lang.Long.toBinaryString(instance)
				else
					nextInstanceNullable.toString() + "xx" + java.lang.Long.toBinaryString(instance)
			}
			else -> super.toString()
		}
	}
}
