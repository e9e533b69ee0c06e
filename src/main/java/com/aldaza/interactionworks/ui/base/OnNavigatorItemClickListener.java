/*
 * Callback reporting the position of a clicked navigator item.
 */
package com.aldaza.interactionworks.ui.base;

public interface OnNavigatorItemClickListener {
    void onNavigatorItemClicked(int position);
}
