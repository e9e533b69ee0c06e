/*
 * Argument-free callback for a page update; which page is not passed.
 */
package com.aldaza.interactionworks.ui.base;

public interface OnPageThumbnailUpdateListener {
    void onPageUpdated();
}
