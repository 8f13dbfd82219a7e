/*
 * STAND-IN for the app's native library, which can't be had: the application creates it on ARM
 * devices and the query input only checks that it is there. Creating it loads nothing.
 */
package s8;

public final class NativeLibrary {
}
