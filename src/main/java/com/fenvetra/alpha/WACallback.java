/*
 * Serializable contract declaring d, taking a string and a flag, and n.
 */
package com.fenvetra.alpha;

import java.io.Serializable;

public interface WACallback extends Serializable {
    Object d(String input, boolean flag);

    long n();
}
