/*
 * Holds a single provider value that TintRegistry reads when filling its map.
 */
package app.tint;

import w7.a_2;

public final class ProviderHolder {
    public final a_2 provider;

    public ProviderHolder(a_2 provider) {
        this.provider = provider;
    }
}
