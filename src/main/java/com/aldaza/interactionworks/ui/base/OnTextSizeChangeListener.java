/*
 * Callback passing a new font size as a plain int.
 */
package com.aldaza.interactionworks.ui.base;

public interface OnTextSizeChangeListener {
    void onFontSizeChanged(int size);
}
