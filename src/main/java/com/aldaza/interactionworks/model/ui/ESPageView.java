/*
 * Builds a full-page FrameLayout from a page proxy: the page element's rounded size and origin go
 * into the view's own layout params, then each page element becomes a child view, followed by a
 * page-number indicator in the bottom-right corner. constructView picks the page subclass from the
 * proxy's page type, and subclasses change only how children are built by overriding
 * constructSubView or makeChildView. Those overrides run inside this constructor, before any
 * subclass field initializers. updateView ignores its argument and asks each child that implements
 * IESView to refresh itself.
 */
package com.aldaza.interactionworks.model.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.common.Log;
import com.aldaza.interactionworks.model.UIViewBuilder;
import com.aldaza.interactionworks.model.data.UIElement;
import com.aldaza.interactionworks.model.proxy.IMetadataProxy;
import com.aldaza.interactionworks.model.proxy.UIElementProxy;
import com.aldaza.interactionworks.model.proxy.UIPageProxy;
import com.aldaza.interactionworks.ui.base.UIConstant;

import java.util.ArrayList;

public class ESPageView extends FrameLayout implements IESView{
    /**
     * Resolved once when the class loads and used for both the width and the height of the
     * indicator.
     */
    private static final int INDICATOR_SIZE= CommonUtil.getDimen(R.dimen.indicator_size);
    private TextView indicatorView;
    protected UIPageProxy pageProxy;

    protected ESPageView(Context context,UIPageProxy pageProxy) {
        super(context);
        this.pageProxy = pageProxy;
        initPageView(new UIElementProxy(pageProxy.getPageElement(),pageProxy));
        constructSubView(context, pageProxy);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * Page types are checked in the order album, recruit, contact, so a proxy that reports more
     * than one type gets the first match. A proxy of any other class is rejected with
     * IllegalArgumentException.
     */
    public static ESPageView constructView(Context context, IMetadataProxy proxy) {
        if (!(proxy instanceof UIPageProxy)) {
            throw new IllegalArgumentException("proxy is not ESElementProxy");
        }
        UIPageProxy pageProxy = (UIPageProxy) proxy;
        return pageProxy.isAlbumPage() ? new ESAlbumPageView(context, pageProxy) : (pageProxy.isRecruitPage() ? new ESRecruitPageView(context,pageProxy) :(pageProxy.isContactPage()) ? new ESContactPageView(context, pageProxy) : new ESPageView(context,pageProxy));
    }

    /**
     * Does nothing until makePageIndicatorView has run, which the constructor normally triggers
     * through constructSubView.
     */
    public void setIndicatorText(String indexNumber){
        if(indicatorView !=null){
            indicatorView.setText(indexNumber);
        }
    }

    protected void constructSubView(Context context, UIPageProxy pageProxy) {
        ArrayList<UIElement> elements= pageProxy.getPageElements();
        for (int i = 0; i < elements.size(); i++) {
            UIElementProxy proxy = new UIElementProxy(elements.get(i),pageProxy);
            addView(makeChildView(context, proxy));
        }
        // Added after all element views, so the FrameLayout draws the indicator on top of them.
        addView(makePageIndicatorView(context));
    }

    protected View makeChildView(Context context, UIElementProxy proxy) {
        View view = UIViewBuilder.makeView(context, proxy);
        // The builder receives the view's existing layout params, if it has any, together with the
        // proxy's placement.
        view.setLayoutParams(UIViewBuilder.buildLayoutParams(view.getLayoutParams(), proxy));
        // Hidden elements are GONE, so they take no space and are not drawn, but they stay in the
        // child list that updateView walks.
        view.setVisibility(proxy.isHidden()?GONE:VISIBLE);
        return view;
    }

    protected View makePageIndicatorView(Context context){
        indicatorView =new TextView(context);
        indicatorView.setTextColor(Color.WHITE);
        LayoutParams lp =new LayoutParams(INDICATOR_SIZE, INDICATOR_SIZE);
        lp.gravity = Gravity.BOTTOM|Gravity.RIGHT;
        indicatorView.setGravity(Gravity.BOTTOM|Gravity.RIGHT);
        indicatorView.setLayoutParams(lp);

        int indicatorPaddingRight = context.getResources().getDimensionPixelSize(R.dimen.page_indicator_padding_right);
        int indicatorPaddingBottom = context.getResources().getDimensionPixelSize(R.dimen.page_indicator_padding_bottom);
        indicatorView.setPadding(0, 0, indicatorPaddingRight, indicatorPaddingBottom);
        // The tag lets the indicator be picked out from the element children.
        indicatorView.setTag(UIConstant.EDIT_PAGE_INDICATOR_TAG);

        indicatorView.setBackgroundResource(R.drawable.edit_page_indicator);
        indicatorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.page_indicator_text_size));
        return  indicatorView;
    }

    /**
     * Width and height are set first because their setters create MarginLayoutParams when the view
     * has none, and the origin setters act only on MarginLayoutParams. For example, a width of
     * 320.6 and an originX of 12.4 become a width of 321 and a left margin of 12.
     */
    private void initPageView(UIElementProxy pageElementProxy) {
        setWidth(Math.round(pageElementProxy.getWidth()));
        setHeight(Math.round(pageElementProxy.getHeight()));
        setOriginX(Math.round(pageElementProxy.getOriginX()));
        setOriginY(Math.round(pageElementProxy.getOriginY()));
        Log.d("initPageView width: "+Math.round(pageElementProxy.getWidth())+" height: " +Math.round(pageElementProxy.getHeight()));
    }

    private void setOriginX(int x) {
        // With any other kind of layout params, the origin is silently dropped.
        if (getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
            lp.setMargins(x, lp.topMargin, lp.rightMargin, lp.bottomMargin);
        }
    }

    private void setOriginY(int y) {
        if (getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
            lp.setMargins(lp.leftMargin, y, lp.rightMargin, lp.bottomMargin);
        }
    }

    private void setWidth(final int width) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // A new view has no layout params yet, so the first call creates MATCH_PARENT margin
        // params and then overwrites the width.
        if (lp == null) {
            lp = genLayoutParams();
            lp.width = width;
            setLayoutParams(lp);
        } else {
            lp.width = width;
        }
    }

    private void setHeight(final int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = genLayoutParams();
            lp.height = height;
            setLayoutParams(lp);
        } else {
            lp.height = height;
        }
    }

    private ViewGroup.LayoutParams genLayoutParams() {
        return new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void updateView(IMetadataProxy metadataProxy) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof IESView) {
                ((IESView) child).updateView(null);
            }
        }
    }
}
