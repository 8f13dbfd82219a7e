/*
 * Generalization element type; extends Visitable, declaring no members.
 */
package com.fenvetra.alpha;

import com.fenvetra.alpha.visitor.Visitable;

public interface WAGeneralization extends Visitable {
}
