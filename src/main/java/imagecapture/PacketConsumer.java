/*
 * Consumer of InputPackets for a ProcessingNode. For either type, a packet whose request tracker
 * is aborted has its image closed at once. Otherwise a SignUpFragment task holding the owner and
 * packet runs on the owner's executor. Type 0 passes 1 to that task; any other type passes 0 and
 * logs before closing an image.
 */
package imagecapture;

import app.camera2.CameraLog;
import util.Consumer;

/**
 * Consumes input packets: the image of an aborted request is closed, otherwise the packet is
 * handed to the owner's executor.
 */
public final class PacketConsumer implements Consumer {
    public final int type;
    public final ProcessingNode owner;

    public PacketConsumer(ProcessingNode owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void accept(Object obj) {
        // Any throwable, checked ones included, leaves accept unchanged through sneakyThrow
        // instead of being wrapped.
        try {
            switch (type) {
                case 0:
                    InputPacket packet = (InputPacket) obj;
                    // The image is closed here because no task is queued for it in the aborted
                    // case.
                    if (packet.processingRequest.tracker.aborted) {
                        packet.imageProxy.close();
                    } else {
                        owner.executor.execute(new SignUpFragment(owner, packet, 1));
                    }
                    break;
                default:
                    final InputPacket result = (InputPacket) obj;

                    if (result.processingRequest.tracker.aborted) {
                        CameraLog.debug("ProcessingNode", "The postview image is closed due to request aborted");
                        result.imageProxy.close();
                    } else {
                        owner.executor.execute(new SignUpFragment(owner, result, 0));
                    }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original object is thrown as is; the RuntimeException
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
