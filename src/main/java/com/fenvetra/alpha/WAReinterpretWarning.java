/*
 * Warning subtype with no members; it is visitable through WAWarning.
 */
package com.fenvetra.alpha;

public interface WAReinterpretWarning extends WAWarning {
}
