/*
 * Turns a text element proxy into an editable EditText whose font, size, colour, alignment and
 * background come from the proxy. While it has focus, it registers with the shared TextStyles hub,
 * publishes its current style there, and applies style changes from the hub, writing each change
 * back to the proxy. When it loses focus, it unregisters, saves any edited text to the proxy,
 * renders itself to a bitmap file and, if the proxy reports a change, uploads that image under the
 * project id held in Caches. The edit border is painted in onDraw instead of as the background,
 * and is left out while the snapshot is taken.
 */
package com.aldaza.interactionworks.model.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.common.Log;
import com.aldaza.interactionworks.common.PicUploader;
import com.aldaza.interactionworks.model.ModelCreator;
import com.aldaza.interactionworks.model.ModelUtil;
import com.aldaza.interactionworks.model.proxy.IMetadataProxy;
import com.aldaza.interactionworks.model.proxy.UIElementProxy;
import com.aldaza.interactionworks.ui.base.OnFontChangeListener;
import com.aldaza.interactionworks.ui.base.OnTextColorChangeListener;
import com.aldaza.interactionworks.ui.base.OnTextSizeChangeListener;
import com.aldaza.interactionworks.ui.base.TextStyles;

public class ESText extends EditText implements IESView, View.OnFocusChangeListener, OnTextColorChangeListener, OnTextSizeChangeListener, OnFontChangeListener {
    public static final boolean DEBUG = false;
    public static final int PADDING = 0;

    private UIElementProxy elementProxy;
    private boolean isMakeSnapshot;
    private Drawable borderDrawable;
    private Rect lineRect = new Rect();

    public UIElementProxy getElementProxy() {
        return elementProxy;
    }

    public void setElementProxy(UIElementProxy elementProxy) {
        this.elementProxy = elementProxy;
    }

    private ESText(Context context, UIElementProxy elementProxy) {
        super(context);
        this.elementProxy = elementProxy;
        initView(elementProxy);
    }

    public static ESText constructView(Context context, IMetadataProxy proxy) {
        if (!(proxy instanceof UIElementProxy)) {
            throw new IllegalArgumentException("proxy is not ESElementProxy");
        }
        UIElementProxy viewProxy = (UIElementProxy) proxy;
        return new ESText(context, viewProxy);
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    @Override
    public void updateView(IMetadataProxy metadataProxy) {
        // A null or non-element argument keeps the proxy this view was built with.
        UIElementProxy proxy = elementProxy;
        if (metadataProxy instanceof UIElementProxy) {
            proxy = (UIElementProxy) metadataProxy;
        }
        if (!proxy.isHidden()) {
            setVisibility(VISIBLE);
            setText(proxy.getText());
        } else {
            setVisibility(GONE);
        }
    }

    protected void initView(UIElementProxy proxy) {
        setText(proxy.getText());
        setEnabled(true);
        setClickable(true);
        setLineSpacing(CommonUtil.getDimen(R.dimen.app_page_text_vertical_space), 1);
        setGravity(proxy.getAlign());
        setTextSize(proxy.getTextDisplaySize());
        TextStyles.FontType fontType = proxy.getFont();
        if (fontType != null) {
            Typeface font = fontType.getTypeface();
            if (font != null) {
                setTypeface(font);
            }
        }
        setIncludeFontPadding(false);
        initTextColor(proxy.getTextColor());
        setLineSpacing(10, 1);

        // The returned drawable is kept for onDraw and is not installed as the background.
        borderDrawable = initBackground(proxy.getBackgroundColor(), proxy.getBackgroundSelectColor(), proxy.getRadius());

        setPadding(0, 0, 0, 0);
        setOnFocusChangeListener(this);
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            notifyCurrStyle();
            registerListeners();
            Log.d("dhy", "y:" + elementProxy.getOriginY() + ",h:" + elementProxy.getHeight());
            // Caches the element's bottom edge in page units, truncated to an int: an originY of
            // 100 and a height of 40.5 give 140. The -1 written on focus loss marks that no text
            // element is focused.
            Caches.put(CacheKey.ES_TEXT_BOTTOM, (int) (elementProxy.getOriginY() + elementProxy.getHeight()));
        } else {
            Caches.put(CacheKey.ES_TEXT_BOTTOM, -1);
            unregisterListeners();
            String txt = getText().toString();
            // Writes back only real edits, so the proxy is left untouched when the text is
            // unchanged.
            if (!elementProxy.getText().equals(txt)) {
                elementProxy.setText(txt);
            }

            //1.export the changed textview to a picture and save to localMachine;
            //2.upload the picture to qiniuCloud if the element changed
            post(new Runnable() {
                @Override
                public void run() {
                    // Runs later on the UI thread, after the focus change has been handled. The
                    // image file is written on every focus loss, and written again inside
                    // commitChange before an upload.
                    generateTextImage();
                    if (elementProxy.isChanged()) {
                        commitChange();
                    }
                }
            });
        }
    }

    /**
     * Renders a fresh image, then hands its path, the element and the id of the project being
     * edited to the uploader.
     */
    private void commitChange() {
        String picPath = generateTextImage();
        String pid = Caches.get(CacheKey.EDITING_PROJECT_ID);
        PicUploader.uploadTextImageToQiniu(pid, elementProxy, picPath);
    }

    private String generateTextImage() {
        // The flag makes onDraw skip the border, so the border does not appear in the saved
        // bitmap. The drawing cache is enabled only for the length of this capture.
        isMakeSnapshot = true;
        setDrawingCacheEnabled(true);
        String filepath = ModelUtil.saveBitmapToLocal(getDrawingCache(),
                elementProxy.getElementId());
        setDrawingCacheEnabled(false);
        isMakeSnapshot = false;
        return filepath;
    }

    private void registerListeners() {
        TextStyles.registerColorChangeListener(this);
        TextStyles.registerFontChangeListener(this);
        TextStyles.registerSizeChangeListener(this);
    }

    private void unregisterListeners() {
        TextStyles.unregisterColorChangeListener(this);
        TextStyles.unregisterFontChangeListener(this);
        TextStyles.unregisterSizeChangeListener(this);
    }

    private void notifyCurrStyle() {
        TextStyles.notifyCurrColor(ModelUtil.convertStringToColor(elementProxy.getTextColor()));
        TextStyles.notifyCurrTextSize(elementProxy.getTextSize());
        TextStyles.notifyCurrFontType(elementProxy.getFont());
    }

    @Override
    public void onFontChanged(TextStyles.FontType type) {
        Typeface typeface = type.getTypeface();
        // Skips fonts that have no typeface and repeats of the current one, so echoing the change
        // back to TextStyles does not apply it twice.
        if (typeface != null && getTypeface() != typeface) {
            setTypeface(typeface);
            elementProxy.setFont(type.getFontName());
            TextStyles.notifyCurrFontType(type);
        }
    }

    @Override
    public void onTextColorChanged(int color) {
        // Compared with the colour currently shown, so a repeated notification does nothing.
        if (getCurrentTextColor() != color) {
            setTextColor(color);
            elementProxy.setTextColor(color);
            TextStyles.notifyCurrColor(color);
        }
    }

    @Override
    public void onFontSizeChanged(int size) {
        // Compared against the stored size, not the display size; the display size is then derived
        // again from the proxy after the update.
        if (elementProxy.getTextSize() != size) {
            elementProxy.setTextSize(size);
            setTextSize(elementProxy.getTextDisplaySize());
            TextStyles.notifyCurrTextSize(size);
        }
    }

    private void initTextColor(String colorString) {
        if (!TextUtils.isEmpty(colorString)) {
            int normalColor = ModelUtil.convertStringToColor(colorString);
            super.setTextColor(normalColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The border is drawn only for editable elements that have a background colour, and never
        // during a snapshot.
        if (elementProxy.canEdit() && !isMakeSnapshot && borderDrawable != null) {
            getLineBounds(0, lineRect);
            lineRect.top = lineRect.top + getScrollY();
            if (getLineCount() > 1) {
                lineRect.bottom = lineRect.top + getLineHeight() * getLineCount();
            }
            // Example: a first-line top of 0, a line height of 30 and 3 lines give a bottom of 90;
            // in a view 60 tall, the bottom is capped at 60.
            lineRect.bottom = Math.min(lineRect.bottom, lineRect.top + getHeight());
            borderDrawable.setBounds(lineRect);
            borderDrawable.draw(canvas);
        }
    }

    private Drawable initBackground(String normalBgColor, String selectBgColor, float radius) {
        boolean hasNormalBgColor = !TextUtils.isEmpty(normalBgColor);
        boolean hasSelectBgColor = !TextUtils.isEmpty(selectBgColor);

        // With no colours there is no border drawable, so onDraw draws nothing extra.
        if (!hasNormalBgColor && !hasSelectBgColor) {
            return null;
        }

        int normalColor = ModelUtil.convertStringToColor(normalBgColor);
        int selectColor = ModelUtil.convertStringToColor(selectBgColor);
        // Without a select colour, both states use the normal colour.
        if (!hasSelectBgColor) {
            selectColor = normalColor;
        }

        GradientDrawable editDrawable = elementProxy.editable() ? ModelCreator.makeEditDrawable(selectColor) : new GradientDrawable();
        // When canEdit is true, both names refer to one drawable, so the later
        // setColor(selectColor) decides its colour in every state.
        GradientDrawable normalDrawable = elementProxy.canEdit() ? editDrawable : new GradientDrawable();
        normalDrawable.setColor(normalColor);
        normalDrawable.setCornerRadius(radius);
        editDrawable.setCornerRadius(radius);
        editDrawable.setColor(selectColor);

        StateListDrawable bg = new StateListDrawable();
        bg.addState(SELECTED_STATE_SET, editDrawable);
        bg.addState(FOCUSED_STATE_SET, editDrawable);
        bg.addState(EMPTY_STATE_SET, normalDrawable);
        // The background is cleared, so the only visible box is the one onDraw paints.
        setBackgroundDrawable(null);
        return bg;
    }
}
