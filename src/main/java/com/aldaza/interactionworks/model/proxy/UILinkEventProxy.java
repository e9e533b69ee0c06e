/*
 * Proxy for an open-browser click event. It exposes the URL from the event params, which are
 * converted to UILinkParams at construction.
 */
package com.aldaza.interactionworks.model.proxy;

import com.aldaza.interactionworks.model.data.UIEvent;
import com.aldaza.interactionworks.model.data.UILinkParams;

public class UILinkEventProxy extends UIEventProxy<UILinkParams> {

    public UILinkEventProxy(UIEvent event) {
        super(event, UILinkParams.class);
    }

    public String getUrl() {
        return null != params ? params.getUrl() : null;
    }

}
