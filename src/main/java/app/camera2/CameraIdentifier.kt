/*
 * Holds a non-empty list of camera ID strings plus an optional compatibility Identifier, with
 * value equality over both. The list is checked once, when the object is built, and a single
 * internal ID can be read only when the list holds exactly one entry.
 */
package app.camera2

import androidx.camera.core.impl.Identifier
import androidx.core.util.Preconditions

/**
 * Identifies one or more cameras by their camera IDs, with an optional compatibility ID.
 */
class CameraIdentifier internal constructor(
    val cameraIds: ArrayList<String>,
    val compatId: Identifier?
) {
    init {
        // Preconditions.checkArgument throws IllegalArgumentException, so an empty list never
        // yields an instance.
        Preconditions.checkArgument(cameraIds.isNotEmpty(), "Camera ID set cannot be empty.")
    }

    fun getInternalId(): String {
        // With two or more IDs this throws IllegalStateException instead of choosing one.
        Preconditions.checkState(cameraIds.size == 1, "getInternalId() is only available for single-camera identifiers.")
        return cameraIds.single()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return if (other !is CameraIdentifier) {
            false
        } else if (cameraIds != other.cameraIds) {
            false
        } else {
            compatId == other.compatId
        }
    }

    override fun hashCode(): Int {
        // Built from the same two fields equals compares, so equal identifiers always share a hash
        // code.
        var result: Int = cameraIds.hashCode()
        result = 31 * result + (compatId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CameraIdentifier{" +
                "cameraIds=" + cameraIds.joinToString(",") +
                (if (compatId == null) "" else ", compatId=$compatId") +
                '}'
    }
}
