package callbacks;

/** Asked to hide a view, after the given delay in milliseconds. */
public interface HideRequestListener {
    void onHideRequested(int delayMillis);
}
