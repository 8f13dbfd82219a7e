/*
 * Query type adding nothing to WAQueryParameters; WAEngine appends its string form.
 */
package com.fenvetra.alpha;

public interface WAQuery extends WAQueryParameters {
}
