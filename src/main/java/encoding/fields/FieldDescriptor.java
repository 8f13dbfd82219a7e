/*
 * Names a field together with a map of properties and serves as the key passed to
 * ObjectEncoderContext. Two descriptors are equal when both name and properties are equal, and
 * hashCode combines the same two values. ofName builds a descriptor with an empty map.
 */
package encoding.fields;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor {
    public final Map properties;
    public final String name;

    public FieldDescriptor(String name, Map properties) {
        this.name = name;
        this.properties = properties;
    }

    public static FieldDescriptor ofName(String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        } else {
            if (object instanceof FieldDescriptor) {
                FieldDescriptor descriptor =
                        (FieldDescriptor) object;
                if (this.name.equals(descriptor.name) &&
                        this.properties.equals(descriptor.properties)) {
                    return true;
                }
            }

            return false;
        }
    }

    public final int hashCode() {
        // The hash is the name's hash times 31 plus the property map's hash; e.g. with empty
        // properties (map hash 0), the result is 31 times the name hash.
        int n = this.name.hashCode() * 31;
        int hashCode = this.properties.hashCode();
        return hashCode + n;
    }

    public final String toString() {
        String name = this.name;
        // Only the property values are printed, not their keys.
        Collection entries = this.properties.values();
        return "FieldDescriptor{name=" + name + ", properties=" + entries + "}";
    }
}
