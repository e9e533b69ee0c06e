/*
 * Callback reporting a newly chosen font as a TextStyles.FontType value.
 */
package com.aldaza.interactionworks.ui.base;

public interface OnFontChangeListener {
    void onFontChanged(TextStyles.FontType fontType);
}
