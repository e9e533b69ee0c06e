/*
 * Argument-free callback for a navigator page swap; no positions are passed.
 */
package com.aldaza.interactionworks.ui.base;

public interface OnNavigatorPageSwapListener {

    void onNavigatorPageSwap();
}
