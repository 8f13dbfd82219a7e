/*
 * Immutable wrapper that keeps one tab layout page listener in a public final field set at
 * construction.
 */
package app.pod.view;

import tablayout.TabLayoutPageListener;

/**
 * Holds a single {@link TabLayoutPageListener}.
 */
@SuppressWarnings({"ClassCanBeRecord", "unused"})
public final class PodDataHolder {

    public final TabLayoutPageListener data;

    public PodDataHolder (final TabLayoutPageListener data) {
        this.data = data;
    }
}
