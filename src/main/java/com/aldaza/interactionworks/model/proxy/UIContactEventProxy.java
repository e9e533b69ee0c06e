/*
 * Proxy for a contact click event. The base constructor converts the event's raw params into
 * UIContactParams, and the getters read from that object.
 */
package com.aldaza.interactionworks.model.proxy;

import com.aldaza.interactionworks.model.data.UIContactParams;
import com.aldaza.interactionworks.model.data.UIEvent;

public class UIContactEventProxy extends UIEventProxy<UIContactParams> {

    public UIContactEventProxy(UIEvent event) {
        super(event, UIContactParams.class);
    }

    public String getTitle() {
        // Returns null when the params could not be built, for example when the event itself is
        // null.
        return null != params ? params.getTitle() : null;
    }

    public String getDesc() {
        return null != params ? params.getDesc() : null;
    }

}
