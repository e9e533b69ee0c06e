/*
 * Holds the page geometry constants and builds the drawables and page views used by the editor.
 * inflatePageView empties a FrameLayout, then has buildPageView wrap the UIPage in a UIPageProxy
 * sized to the given screen width and height. It turns that proxy into an ESPageView and adds it
 * centred, with layout params of exactly that size. ModelUtil reads the ratio, zoom and intersect
 * constants when it sizes pages and sets the pager margin.
 */
package com.aldaza.interactionworks.model;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.model.data.Project;
import com.aldaza.interactionworks.model.data.UIPage;
import com.aldaza.interactionworks.model.proxy.UIPageProxy;
import com.aldaza.interactionworks.model.ui.ESPageView;

public class ModelCreator {

    public static final int EDIT_BORDER_COLOR = CommonUtil.getColor(R.color.edit_boarder_color);
    public static final int EDIT_BORDER_WIDTH = CommonUtil.getDimen(R.dimen.edit_border_width);
    public static final int EDIT_BORDER_DASH_WIDTH = CommonUtil.getDimen(R.dimen.edit_border_dash_width);
    public static final int EDIT_BORDER_DASH_GAP_WIDTH = CommonUtil.getDimen(R.dimen.edit_border_dash_gap);

    /**
     * Equals TEMPLATE_HEIGHT / TEMPLATE_WIDTH, since 1008 / 640 = 1.575. ModelUtil compares the
     * content area's height-to-width ratio against it to decide whether height or width fixes the
     * page size.
     */
    public static final float ASPECT_RATIO = 1.575f;
    public static final int TEMPLATE_WIDTH = 640;
    public static final int TEMPLATE_HEIGHT = 1008;

    public static final int PAGE_SNAPSHOT_WIDTH = 90;
    public static final int PAGE_SNAPSHOT_HEIGHT = 142;

    /**
     * Both factors feed ModelUtil.setupPagerMargin: 1 - ZOOM_MAX is the share of page width
     * counted as shrink, and INTERSECT_PERCENT scales the final overlap.
     */
    public static final float INTERSECT_PERCENT = 0.8f;
    public static final float ZOOM_MAX = 0.8f;

    /**
     * Gson returns null for a null string and throws on malformed JSON.
     */
    public static Project parseProject(String jsonStr) {
        return CommonUtil.getGson().fromJson(jsonStr, Project.class);
    }

    public static GradientDrawable makeEditDrawable(int bgColor) {
        GradientDrawable editDrawable = new GradientDrawable();
        editDrawable.setColor(bgColor);
        editDrawable.setStroke(EDIT_BORDER_WIDTH, EDIT_BORDER_COLOR, EDIT_BORDER_DASH_WIDTH, EDIT_BORDER_DASH_GAP_WIDTH);
        return editDrawable;
    }

    public static GradientDrawable makeNormalDrawable(int bgColor) {
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setColor(bgColor);
        return normalDrawable;
    }

    public static void inflatePageView(Context context, FrameLayout container, UIPage renderPage, int pageHorizontalMargin, int pageVerticalMargin, int pageWidth, int pageHeight) {
        // Clears previous children without requesting a layout pass; the addView below triggers
        // one, so the container ends up holding only the new page.
        container.removeAllViewsInLayout();
        View view = buildPageView(context, renderPage, pageWidth, pageHeight, false);
        container.addView(view, buildLayoutParams(pageHorizontalMargin, pageVerticalMargin, pageWidth, pageHeight));
    }

    private static ESPageView buildPageView(Context context, UIPage page, int screenPageWidth, int screenPageHeight, boolean previewMode) {
        // Preview mode arrives as false from inflatePageView.
        UIPageProxy pageProxy = new UIPageProxy(page, screenPageWidth, screenPageHeight).setPreviewMode(previewMode);
        return ESPageView.constructView(context, pageProxy);
    }

    private static FrameLayout.LayoutParams buildLayoutParams(int pageHorizontalMargin, int pageVerticalMargin, int pageWidth, int pageHeight) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(pageWidth, pageHeight);
        params.gravity = Gravity.CENTER;
        return params;
    }
}
