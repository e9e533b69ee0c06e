/*
 * Callback naming by position the navigator page to delete.
 */
package com.aldaza.interactionworks.ui.base;

public interface OnNavigatorPageDeleteListener {

    void onDeletePage(int position);
}
