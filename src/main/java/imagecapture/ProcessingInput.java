/*
 * Value pair of a Packet and a JPEG quality; the packet must not be null, and equality, hashing
 * and text use both fields.
 */
package imagecapture;

import androidx.camera.core.processing.Packet;

/**
 * A packet to process together with the JPEG quality to use.
 */
public final class ProcessingInput {
    public final Packet packet;

    /**
     * Stored without a range check, so any int is accepted.
     */
    public final int jpegQuality;

    public ProcessingInput(Packet packet, int jpegQuality) {
        if (packet == null) {
            throw new NullPointerException("Null packet");
        }
        this.packet = packet;
        this.jpegQuality = jpegQuality;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ProcessingInput) {
            ProcessingInput other = (ProcessingInput) o;
            if (packet.equals(other.packet) && jpegQuality == other.jpegQuality) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // For example, a packet hash of 0 and quality 95 give 1000003 times 1000003, wrapped to
        // int, XOR 95.
        return (packet.hashCode() ^ 0xf4243) * 1000003 ^ jpegQuality;
    }

    @Override
    public final String toString() {
        return "In{packet=" + packet + ", jpegQuality=" + jpegQuality + "}";
    }
}
