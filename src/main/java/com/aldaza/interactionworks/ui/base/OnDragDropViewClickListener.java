/*
 * Callback handing over the provider data item of a clicked view.
 */
package com.aldaza.interactionworks.ui.base;

import com.aldaza.interactionworks.ui.widget.AbstractDataProvider;

public interface OnDragDropViewClickListener {

    void onDragDropViewClick(AbstractDataProvider.Data data);
}
