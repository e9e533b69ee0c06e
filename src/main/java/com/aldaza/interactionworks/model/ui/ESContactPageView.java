/*
 * Builds a contact page by turning every element, in z-order, into a child view and then adding
 * the page indicator. Text children are adjusted so their content centers vertically, their height
 * wraps the content and they cannot take focus.
 */
package com.aldaza.interactionworks.model.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.aldaza.interactionworks.model.data.UIElement;
import com.aldaza.interactionworks.model.proxy.UIElementProxy;
import com.aldaza.interactionworks.model.proxy.UIPageProxy;

import java.util.ArrayList;

public class ESContactPageView extends ESPageView {

    protected ESContactPageView(Context context, UIPageProxy proxy) {
        super(context, proxy);
    }

    @Override
    protected void constructSubView(Context context, UIPageProxy pageProxy) {
        ArrayList<UIElement> elements = pageProxy.getPageElements();
        for (int i = 0; i < elements.size(); i++) {
            UIElementProxy elementProxy = new UIElementProxy(elements.get(i), pageProxy);
            View view = makeChildView(context, elementProxy);
            if (view instanceof ESText) {
                ((ESText) view).setGravity(((ESText) view).getGravity() | Gravity.CENTER_VERTICAL);
                if (view.getLayoutParams() != null) {
                    view.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                }
                view.setFocusable(false);
                view.setFocusableInTouchMode(false);
            }
            addView(view);
        }
        addView(makePageIndicatorView(context));
    }
}
