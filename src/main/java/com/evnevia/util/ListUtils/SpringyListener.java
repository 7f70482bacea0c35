/*
 * Callback pair notified when a spring animation starts and stops.
 */
package com.evnevia.util.ListUtils;

public interface SpringyListener {
    void onSpringStart();

    void onSpringStop();
}
