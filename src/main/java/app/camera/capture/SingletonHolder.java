/*
 * Holds one eagerly created shared instance that has no state.
 */
package app.camera.capture;

public final class SingletonHolder {
    public static final SingletonHolder INSTANCE = new SingletonHolder();
}
