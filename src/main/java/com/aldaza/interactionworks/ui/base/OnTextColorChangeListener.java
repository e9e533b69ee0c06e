/*
 * Callback passing the newly chosen text color as an int.
 */
package com.aldaza.interactionworks.ui.base;

public interface OnTextColorChangeListener {
    void onTextColorChanged(int color);
}
