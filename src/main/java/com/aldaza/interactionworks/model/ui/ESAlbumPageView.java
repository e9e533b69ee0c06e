/*
 * Lays out an album page as three parts: a cover view built from the first element, one photo
 * view, and the page indicator. The photo comes from the first element that is visible, not
 * web-ignored and has an image URL. On update it re-scans the page and refreshes that photo view.
 */
package com.aldaza.interactionworks.model.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.aldaza.interactionworks.model.data.UIElement;
import com.aldaza.interactionworks.model.proxy.IMetadataProxy;
import com.aldaza.interactionworks.model.proxy.UIElementProxy;
import com.aldaza.interactionworks.model.proxy.UIPageProxy;

import java.util.ArrayList;

public class ESAlbumPageView extends ESPageView {

    private View photo;
    private View cover;

    protected ESAlbumPageView(Context context, UIPageProxy pageProxy) {
        super(context, pageProxy);
    }

    @Override
    protected void constructSubView(Context context, UIPageProxy pageProxy) {
        ArrayList<UIElement> elements = pageProxy.getPageElements();
        // With two elements or fewer, neither cover nor photo is created, only the indicator.
        if (elements.size() > 2) {
            UIElementProxy elementProxy = new UIElementProxy(elements.get(0), pageProxy);
            cover = makeChildView(context, elementProxy);
            addView(cover);

            elementProxy = getFirstVisiblePhoto(pageProxy);
            if( elementProxy != null ) {
                photo = makeChildView(context, elementProxy);
                addView(photo);
            }
        }
        addView(makePageIndicatorView(context));
    }

    /**
     * The scan starts at index 0, so the cover element itself is returned if it qualifies; proxy
     * is reset on each pass so null comes back when no element does.
     */
    private UIElementProxy getFirstVisiblePhoto(UIPageProxy pageProxy) {
        ArrayList<UIElement> elements = pageProxy.getPageElements();
        UIElementProxy proxy = null;
        for(int i=0; i < elements.size(); i++) {
            proxy = new UIElementProxy(elements.get(i), pageProxy);
            if( proxy.isHidden() == false && proxy.isWebIgnore() == false && TextUtils.isEmpty(proxy.getImgUrl()) == false) {
                break;
            }
            proxy = null;
        }
        return proxy;
    }

    @Override
    public void updateView(IMetadataProxy metadataProxy) {
        // The argument is ignored; if no photo view was created during construction, photo is null
        // and nothing is updated.
        UIElementProxy proxy = getFirstVisiblePhoto(pageProxy);
        if( proxy != null ) {
            if( photo instanceof IESView) {
                ((IESView)photo).updateView(proxy);
            }
        }
    }
}
