/*
 * Runnable that calls release on its ImageWriterHolder when run, branching on type. Types 1 and
 * above behave the same; only type 0 calls release unguarded.
 */
package imagecapture;

import app.camera2.ImageWriterHolder;

/**
 * A task that releases an {@link ImageWriterHolder}. Except for type 0, a null holder is skipped.
 */
public final class ProcessorTask implements Runnable {
    public final int type;
    public final ImageWriterHolder processor;

    public ProcessorTask(ImageWriterHolder processor, int type) {
        this.type = type;
        this.processor = processor;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                processor.release();
                break;
            case 1:
                if (processor != null) {
                    processor.release();
                }
                break;
            default:
                if (processor != null) {
                    processor.release();
                }
        }
    }
}
