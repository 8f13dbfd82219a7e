/*
 * Pair of callbacks marking when a search starts and finishes.
 */
package app.async;

public interface SearchListener {
    void onSearchFinished();

    void onSearchStarted();
}
