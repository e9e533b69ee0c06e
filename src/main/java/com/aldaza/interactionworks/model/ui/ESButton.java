/*
 * Renders a button element as a TextView, taking text, alignment, size, font and color from the
 * element proxy. The background is an image loaded from the element's URL or, failing that, a
 * state list of colored rounded rectangles. In edit mode a frame drawable is painted over the
 * content in onDraw. updateView toggles visibility, refreshes the text and reloads the background
 * image only when its URL changed, using buttonPicUrl as the last URL requested.
 */
package com.aldaza.interactionworks.model.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.widget.TextView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.model.ModelCreator;
import com.aldaza.interactionworks.model.ModelUtil;
import com.aldaza.interactionworks.model.proxy.IMetadataProxy;
import com.aldaza.interactionworks.model.proxy.UIElementProxy;
import com.aldaza.interactionworks.ui.base.TextStyles;

public class ESButton extends TextView implements IESView {
    /**
     * Resolved from the dimension resource once, when the class loads, and applied to all four
     * sides.
     */
    public static final int PADDING = CommonUtil.getDimen(R.dimen.text_padding);
    private Rect contentRect = new Rect();

    private String buttonPicUrl;   // 图按钮的图片地址(目前通过比较此参数判断是否需要刷新)

    private UIElementProxy elementProxy;
    private Drawable borderDrawable;

    public UIElementProxy getElementProxy() {
        return elementProxy;
    }

    public void setElementProxy(UIElementProxy elementProxy) {
        this.elementProxy = elementProxy;
    }

    /**
     * Factory used with generic metadata proxies; any other proxy type throws
     * IllegalArgumentException.
     */
    public static ESButton constructView(Context context, IMetadataProxy metadataProxy) {
        if (!(metadataProxy instanceof UIElementProxy)) {
            throw new IllegalArgumentException("proxy is not ESElementProxy");
        }
        UIElementProxy elementProxy = (UIElementProxy)metadataProxy;
        return new ESButton(context, elementProxy);
    }

    /**
     * The field is set before initView because initView and its helpers read this.elementProxy for
     * editable and canEdit.
     */
    private ESButton(Context context, UIElementProxy elementProxy) {
        super(context);
        this.elementProxy = elementProxy;
        initView(elementProxy);
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    protected void initView(UIElementProxy elementProxy) {
        setText(elementProxy.getText());
        setEnabled(true);
        setClickable(true);
        setGravity(elementProxy.getAlign());
        setTextSize(elementProxy.getTextDisplaySize());
        TextStyles.FontType font = elementProxy.getFont();
        if (font != null) {
            Typeface type = font.getTypeface();
            if (type != null) {
                setTypeface(type);
            }
        }
        initTextColor(elementProxy.getTextColor());
        // The frame is chosen by editable(), but onDraw paints it only when canEdit() holds;
        // non-editable elements get a plain GradientDrawable.
        borderDrawable = this.elementProxy.editable() ? ModelCreator.makeEditDrawable(Color.TRANSPARENT) : new GradientDrawable();
        initBackground(elementProxy);
        setPadding(PADDING, PADDING, PADDING, PADDING);
        requestLayout();
    }

    @Override
    public void updateView(IMetadataProxy metadataProxy) {
        // Falls back to the proxy held since construction when the argument is not a
        // UIElementProxy; a hidden element keeps its old text.
        UIElementProxy elementProxy = this.elementProxy;
        if( metadataProxy instanceof  UIElementProxy) {
            elementProxy = (UIElementProxy)metadataProxy;
        }
        if (elementProxy.isHidden()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            setText(elementProxy.getText());
        }
        // Only a URL different from the last one requested triggers a new load.
        if( TextUtils.equals(elementProxy.getImgUrl(), buttonPicUrl) == false) {
            setupBackgroundImageDrawable(elementProxy.getImgUrl());
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw, so the frame sits over the text, and it is sized to the
        // current view bounds on every draw.
        if ((elementProxy.canEdit()) && borderDrawable != null) {
            contentRect.set(0, 0, getWidth(), getHeight());
            borderDrawable.setBounds(contentRect);
            borderDrawable.draw(canvas);
        }
    }

    private void initTextColor(String textColor) {
        if (TextUtils.isEmpty(textColor) == false) {
            super.setTextColor(ModelUtil.convertStringToColor(textColor));
        }
    }

    private void initBackground(UIElementProxy elementProxy) {
        // An image URL takes precedence; colors are used only when the URL is empty.
        if (!setupBackgroundImageDrawable(elementProxy.getImgUrl())) {
            setupBackgroundColor(elementProxy.getBackgroundColor(), elementProxy.getBackgroundSelectColor(),
                    elementProxy.getRadius());
        }
    }

    /**
     * Returns false and leaves the background untouched when both colors are empty; with a normal
     * color set and the selected color empty, both states get the same fill.
     */
    private boolean setupBackgroundColor(String normalBgColor, String selectBgColor, float radius) {
        boolean valueSetup = false;
        boolean hasNormalBackground = TextUtils.isEmpty(normalBgColor) == false;
        boolean hasSelectedBackground = TextUtils.isEmpty(selectBgColor) == false;
        if (hasNormalBackground || hasSelectedBackground) {
            int normalColor = ModelUtil.convertStringToColor(normalBgColor);
            int selectedColor = ModelUtil.convertStringToColor(selectBgColor);
            if (!hasSelectedBackground) {
                selectedColor = normalColor;
            }
            GradientDrawable editDrawable = elementProxy.editable() ? ModelCreator.makeEditDrawable(selectedColor) : new GradientDrawable();
            // When canEdit holds, the normal state has its own edit frame in the normal color.
            GradientDrawable normalDrawable = elementProxy.canEdit() ? ModelCreator.makeEditDrawable(normalColor) : new GradientDrawable();
            normalDrawable.setColor(normalColor);
            normalDrawable.setCornerRadius(radius);
            editDrawable.setCornerRadius(radius);
            editDrawable.setColor(selectedColor);
            StateListDrawable drawableStateList = new StateListDrawable();
            // StateListDrawable takes the first matching entry, so selected and focused must come
            // before EMPTY_STATE_SET, which matches every state.
            drawableStateList.addState(SELECTED_STATE_SET, editDrawable);
            drawableStateList.addState(FOCUSED_STATE_SET, editDrawable);
            drawableStateList.addState(EMPTY_STATE_SET, normalDrawable);
            setBackgroundDrawable(drawableStateList);
            valueSetup = true;
        }
        return valueSetup;
    }

    /**
     * Records the URL even when it is empty so updateView compares against it, and returns true
     * only when a non-empty URL was handed to the loader.
     */
    private boolean setupBackgroundImageDrawable(String imgUrl) {
        boolean valueSetup = false;
        buttonPicUrl = imgUrl;
        if (TextUtils.isEmpty(imgUrl) == false) {
            CommonUtil.loadButtonBackground(imgUrl, this, 0);
            valueSetup = true;
        }
        return valueSetup;
    }
}
