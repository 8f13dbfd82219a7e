/*
 * Serializable marker for query parameters; declares no members of its own.
 */
package com.fenvetra.alpha;

import java.io.Serializable;

public interface WAQueryParameters extends Serializable {
}
