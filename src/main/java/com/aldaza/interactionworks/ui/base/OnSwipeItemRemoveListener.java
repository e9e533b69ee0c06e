/*
 * Callback reporting the position of a removed swipe item.
 */
package com.aldaza.interactionworks.ui.base;

public interface OnSwipeItemRemoveListener {
    void onSwipeItemRemoved(int position);
}
