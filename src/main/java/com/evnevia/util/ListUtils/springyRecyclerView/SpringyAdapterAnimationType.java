/*
 * Lists the entry animations a springy list adapter can apply to items.
 */
package com.evnevia.util.ListUtils.springyRecyclerView;

public enum SpringyAdapterAnimationType {
    SLIDE_FROM_BOTTOM,
    SLIDE_FROM_RIGHT,
    SLIDE_FROM_LEFT,
    SCALE
}
