package com.aldaza.interactionworks.model.proxy;

import com.google.gson.internal.LinkedTreeMap;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.model.data.UIEvent;

import java.lang.reflect.Type;

/**
 * Converts an event's raw params into T on demand and caches the result.
 */
public class UIEventProxy<T> implements IMetadataProxy {
    protected UIEvent event;
    protected Type paramsType;
    protected T params;

    public UIEventProxy(UIEvent event) {
        this.event = event;
        // This constructor does not parse; params stays null until getEventParams is called.
        this.paramsType = LinkedTreeMap.class;
    }

    public UIEventProxy(UIEvent event, Type type) {
        this.event = event;
        this.paramsType = type;
        // Parses at once, because subclass getters read params directly.
        getEventParams();
    }

    public T getEventParams() {
        // A null result is not cached, so the next call tries again.
        if (null == params) {
            params = getEventParamsByType(paramsType);
        }
        return params;
    }

    /**
     * use the input Type to translate the original-events-params to the object.
     *
     * @param paramsType the object type of event.
     */
    protected T getEventParamsByType(Type paramsType) {
        return null != event
                ? translateParamsToObject(paramsType) : null;
    }

    /**
     * use the input Class define to translate the original-events-params to the object.
     *
     * @param paramsType define the parameters object type.
     */
    @SuppressWarnings("unchecked")
    protected T translateParamsToObject(Type paramsType) {
        T params;
        // On an exact class match, the event's own object is returned and shared, so edits to it
        // change the event. Otherwise params are converted through JSON and Gson, and the event's
        // params must not be null.
        if (event.getParams().getClass() == paramsType) {
            params = (T) event.getParams();
        } else {
            String paramsStr = CommonUtil.translateTreeMapToJson(event.getParams());
            params = CommonUtil.getGson().fromJson(paramsStr, paramsType);
        }
        return params;
    }
}
