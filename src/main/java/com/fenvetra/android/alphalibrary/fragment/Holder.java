/*
 * Empty final class with no members, state or behaviour.
 */
package com.fenvetra.android.alphalibrary.fragment;

public final class Holder {}
