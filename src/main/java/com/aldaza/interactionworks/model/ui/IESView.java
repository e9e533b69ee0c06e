/*
 * Contract for any element view that refreshes from a metadata proxy.
 */
package com.aldaza.interactionworks.model.ui;

import com.aldaza.interactionworks.model.proxy.IMetadataProxy;

public interface IESView {
    void updateView(IMetadataProxy metadataProxy);
}
