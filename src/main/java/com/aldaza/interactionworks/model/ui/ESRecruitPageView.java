/*
 * Builds recruit pages like the base page view, but text children are centred vertically and sized
 * to the height of their content. The page indicator is still added last, so it stays on top.
 */
package com.aldaza.interactionworks.model.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.aldaza.interactionworks.model.data.UIElement;
import com.aldaza.interactionworks.model.proxy.UIElementProxy;
import com.aldaza.interactionworks.model.proxy.UIPageProxy;

import java.util.ArrayList;

public class ESRecruitPageView extends ESPageView{
    protected ESRecruitPageView(Context context, UIPageProxy pageProxy) {
        super(context, pageProxy);
    }
    @Override
    protected void constructSubView(Context context, UIPageProxy pageProxy) {
        ArrayList<UIElement> elements= pageProxy.getPageElements();
        for (int i = 0; i < elements.size(); i++) {
            UIElementProxy proxy = new UIElementProxy(elements.get(i),pageProxy);
            View view=makeChildView(context, proxy);

            if (view instanceof ESText){
                ((ESText) view).setGravity(((ESText) view).getGravity()|Gravity.CENTER_VERTICAL);
                // Only the height is replaced; the width set by the layout builder stays.
                if(view.getLayoutParams()!=null)
                    view.getLayoutParams().height=LayoutParams.WRAP_CONTENT;
            }

            addView(view);
        }

        addView(makePageIndicatorView(context));
    }
}
