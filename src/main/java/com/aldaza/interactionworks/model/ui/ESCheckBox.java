/*
 * Keeps the element proxy for a check box element; constructView returns null instead of a view
 * and updateView leaves the view unchanged, so only the proxy accessors hold state.
 */
package com.aldaza.interactionworks.model.ui;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.aldaza.interactionworks.model.proxy.IMetadataProxy;
import com.aldaza.interactionworks.model.proxy.UIElementProxy;

public class ESCheckBox extends CheckBox implements IESView {

    private UIElementProxy elementProxy;

    public UIElementProxy getElementProxy() {
        return elementProxy;
    }

    public void setElementProxy(UIElementProxy elementProxy) {
        this.elementProxy = elementProxy;
    }

    public ESCheckBox(Context context, UIElementProxy proxy) {
        super(context);
        elementProxy = proxy;
    }

    public static View constructView(Context context, IMetadataProxy metadataProxy) {
        return null;
    }

    @Override
    public void updateView(IMetadataProxy metadataProxy) {

    }
}
