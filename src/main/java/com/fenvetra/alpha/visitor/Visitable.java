/*
 * Serializable base type for visitable objects. EMPTY is a shared zero-length array.
 */
package com.fenvetra.alpha.visitor;

import java.io.Serializable;

/**
 * Base visitable interface
 * 
 */
public interface Visitable extends Serializable {

	public static final Visitable[] EMPTY = { };
}
