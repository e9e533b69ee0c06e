/*
 * Proxy for a recruit click event, exposing title, description and button colour from the
 * converted UIJobParams.
 */
package com.aldaza.interactionworks.model.proxy;

import com.aldaza.interactionworks.model.data.UIEvent;
import com.aldaza.interactionworks.model.data.UIJobParams;

public class UIJobInfoEventProxy extends UIEventProxy<UIJobParams> {
    /**
     * The base constructor converts the event's params to UIJobParams at once.
     */
    public UIJobInfoEventProxy(UIEvent event) {
        super(event, UIJobParams.class);
    }

    public String getTitle() {
        return null != params ? params.getTitle() : null;
    }

    public String getDesc() {
        return null != params ? params.getDesc() : null;
    }

    public String getButtonColor() {
        return null != params ? params.getButtonColor() : null;
    }

    public void setButtonColor(String colorStr) {
        // When no params exist, a new detached UIJobParams is created. The colour is then held
        // only in this proxy and is not attached to the event.
        if (null == params) {
            params = new UIJobParams();
        }
        // If the event already held a UIJobParams, the base class reused that same object, so this
        // change also reaches the event.
        params.setButtonColor(colorStr);
    }
}
