package com.elmezo.client;

/** A screen that takes an Alt+scroll over a slot as a keep-rule step before its children see it. */
public interface KeepScrollTarget {
    /** Returns true when the scroll was used for a keep rule. */
    boolean sorted$handleKeepScroll(double vertical);
}
