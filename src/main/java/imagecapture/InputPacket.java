/*
 * Value pair of an ImageBuffer processing request and the ImageProxy to process, compared and
 * hashed by both.
 */
package imagecapture;

import camera.ImageProxy;

/**
 * A processing request paired with the image to process.
 */
public final class InputPacket {
    /* The request waiting to be executed. */
    public final ImageBuffer processingRequest;

    /** The input image to process on. */
    public final ImageProxy imageProxy;

    /**
     * Only processingRequest is null-checked; a null imageProxy is accepted but then makes equals
     * and hashCode throw NullPointerException.
     */
    public InputPacket(ImageBuffer processingRequest, ImageProxy imageProxy) {
        if (processingRequest == null) {
            throw new NullPointerException("Null processingRequest");
        }
        this.processingRequest = processingRequest;
        this.imageProxy = imageProxy;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof InputPacket) {
            InputPacket other = (InputPacket) o;
            if (processingRequest.equals(other.processingRequest) && imageProxy.equals(other.imageProxy)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Uses the same fields as equals, so equal packets hash alike; for example, a request hash
        // of 0 gives 1000003 times 1000003, wrapped to int, XOR the image hash.
        return (processingRequest.hashCode() ^ 0xf4243) * 1000003 ^ imageProxy.hashCode();
    }

    @Override
    public final String toString() {
        return "InputPacket{processingRequest=" + processingRequest + ", imageProxy=" + imageProxy + "}";
    }
}
