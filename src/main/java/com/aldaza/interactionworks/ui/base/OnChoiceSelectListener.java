/*
 * Callback carrying the label of a selected choice as a string.
 */
package com.aldaza.interactionworks.ui.base;

public interface OnChoiceSelectListener {

    void onChoiceSelected(String choiceLabel);
}
