/*
 * Declares an empty final class that holds no fields, methods or state.
 */
package com.torvonia.myline.fragments.rxnext5s;

public final class Next5sFragment$$ExternalSyntheticApiModelOutline0 {}
