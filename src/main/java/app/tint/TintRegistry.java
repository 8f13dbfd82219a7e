/*
 * Keeps a HashMap of tint entries, either created empty for any variant number or filled from a
 * set of ProviderHolder objects.
 */
package app.tint;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public final class TintRegistry {
    public final HashMap entries;

    public TintRegistry(int variant) {
        switch (variant) {
            case 2:
                this.entries = new HashMap();
                new HashMap();
                return;
            case 3:
                this.entries = new HashMap();
                return;
            default:
                this.entries = new HashMap();
                return;
        }
    }

    public TintRegistry(Set set) {
        this.entries = new HashMap();
        Iterator it = ((Set) set).iterator();
        while (it.hasNext()) {
            ProviderHolder holder = (ProviderHolder) it.next();
            // All holders share the TintHelper.class key, so each put replaces the previous one:
            // the map ends with the provider the iterator returns last, or stays empty for an
            // empty set.
            this.entries.put(TintHelper.class, holder.provider);
        }
    }
}
