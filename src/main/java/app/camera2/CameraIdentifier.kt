package app.camera2

import androidx.camera.core.impl.l_2
import com.google.android.gms.internal.mlkit_vision_common.a6_2

/**
 * Identifies one or more cameras by their camera IDs, with an optional compatibility ID.
 */
class CameraIdentifier internal constructor(
    val cameraIds: ArrayList<String>,
    val compatId: l_2?
) {
    init {
        a6_2.a("Camera ID set cannot be empty.", cameraIds.isNotEmpty())
    }

    fun getInternalId(): String {
        a6_2.f("getInternalId() is only available for single-camera identifiers.", cameraIds.size == 1)
        // single() throws when the list is empty or holds more than one ID, so this line fails
        // regardless of the check above.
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
        var result: Int = cameraIds.hashCode()
        // Hashes the same two fields equals compares, so equal identifiers get equal hashes; a
        // null compatId adds 0.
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
