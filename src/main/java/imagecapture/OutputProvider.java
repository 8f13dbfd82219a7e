package imagecapture;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Provides the capture output and the postview output.
 */
public interface OutputProvider {
    /** The capture output. */
    ListenableFuture getCaptureOutput();

    /** The postview output. */
    ListenableFuture getPostviewOutput();
}
