/*
 * Wraps one UIElement for display and editing. Getters read the live element's style and scale
 * positions and sizes from a 640x1008 template space to the holder page's pixel size, captured at
 * construction. Many setters write the live element and also record the value in a sparse pending
 * copy, tempElement, and raise valueChanged. commitChange sends that pending copy to the server as
 * JSON, and getChangeContent hands it out and can start a new one. A click event is wrapped in a
 * proxy subclass chosen by its action.
 */
package com.aldaza.interactionworks.model.proxy;

import android.view.Gravity;

import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.common.Log;
import com.aldaza.interactionworks.model.ModelTags;
import com.aldaza.interactionworks.model.ModelUtil;
import com.aldaza.interactionworks.model.data.UIElement;
import com.aldaza.interactionworks.model.data.UIEvent;
import com.aldaza.interactionworks.model.data.UIStyle;
import com.aldaza.interactionworks.server.Response;
import com.aldaza.interactionworks.server.ServerApi;
import com.aldaza.interactionworks.server.response.ResponseData;
import com.aldaza.interactionworks.ui.base.TextStyles;

import java.util.ArrayList;

public class UIElementProxy implements IMetadataProxy {
    // template page size the element style coordinates are based on
    private static final float PAGE_WIDTH = 640.0F;
    private static final float PAGE_HEIGHT = 1008.0F;

    private UIElement uiElement;
    private UIPageProxy holderPage;

    /**
     * Starts with only the element id. initStyle creates its style on the first recorded change,
     * so fields never edited stay null in the pending copy.
     */
    private UIElement tempElement = new UIElement();// changed values to commit
    private boolean valueChanged = false;

    private int pageWidth;
    private int pageHeight;

    /**
     * Parsed from the image URL in the constructor and refreshed only in setImgUrl.
     */
    private int imageUrlVersion;

    /**
     * Requires a non-null page and element style. The page size is copied once here, so later
     * changes to the page size are not seen by the conversions.
     */
    public UIElementProxy(UIElement element, UIPageProxy page) {
        this.uiElement = element;
        this.holderPage = page;
        this.tempElement.setElementId(element.getElementId());
        this.pageWidth = page.getPageWidth();
        this.pageHeight = page.getPageHeight();
        imageUrlVersion = CommonUtil.parseUrlVersion(element.getStyle().getImgUrl());
    }

    //------------- common action ---------------

    public boolean isChanged() {
        return valueChanged;
    }

    public boolean canEdit() {
        // Editing needs both a non-preview holder page and the style's can-edit flag.
        return !isPreviewMode() && editable();
    }

    public boolean editable() {
        // A missing can-edit value counts as not editable.
        Integer canEdit = uiElement.getStyle().getCanEdit();
        return null != canEdit && ModelTags.BOOL_TRUE == canEdit;
    }

    public String getSurveyId() {
        return uiElement.getSurveyId();
    }

    public boolean isPreviewMode() {
        // With no holder page the proxy is never in preview mode.
        return null != holderPage && holderPage.isPreviewMode();
    }

    public String getElementId() {
        return uiElement.getElementId();
    }

    public UIPageProxy getHolderPage() {
        return holderPage;
    }

    public UIElement getUIElement() {
        return uiElement;
    }

    public void setUIElement(UIElement element) {
        uiElement = element;
    }

    public String getElementType() {
        return uiElement.getElementType();
    }

    public ArrayList<UIEvent> getElementEvents() {
        return uiElement.getEvents();
    }

    public UIEvent getClickEvent() {
        return uiElement.getClickEvent();
    }

    public UIEventProxy getClickEventProxy() {
        // Picks the proxy by the click event's action, ignoring case. Any other action gets the
        // base proxy, whose params type is LinkedTreeMap and whose params are converted only when
        // getEventParams is first called.
        UIEvent event = uiElement.getClickEvent();
        return ModelTags.ACTION_OPEN_BROWSER.equalsIgnoreCase(event.getAction()) ? new UILinkEventProxy(event)
                : ModelTags.ACTION_OPEN_RECRUIT.equalsIgnoreCase(event.getAction()) ? new UIJobInfoEventProxy(event)
                : ModelTags.ACTION_OPEN_CONTACT.equalsIgnoreCase(event.getAction()) ? new UIContactEventProxy(event)
                : new UIEventProxy(event);
    }

    public void setElementEventParam(ModelTags.ESEventType type, Object params) {
        // Only click events are handled. Any other type is logged and nothing changes.
        switch (type) {
            case click: {
                UIEvent clickEvent = getClickEvent();
                if (null != clickEvent) {
                    // The first time, the live click event itself receives the params and is added
                    // to tempElement's list. The pending copy and the live element then share one
                    // UIEvent instance, so later calls update both through the same object.
                    if (null == tempElement.getClickEvent()) {
                        clickEvent.setParams(params);
                        tempElement.setEvents(new ArrayList<UIEvent>());
                        tempElement.getEvents().add(clickEvent);
                    } else {
                        tempElement.getClickEvent().setParams(params);
                    }
                    if (null != uiElement.getClickEvent()) {
                        uiElement.getClickEvent().setParams(params);
                    }
                    // If the element has no click event, neither the params nor valueChanged
                    // change.
                    valueChanged = true;
                }
            }
            break;
            default:
                Log.e("UIElementProxy", "UIElementProxy.setElementEventParam the event type unsupported");
                break;
        }
    }

    //-------------- text values ------------------

    public void setText(String value) {
        // Same pattern for every recorded setter: update the live style first, then mirror the
        // value into the pending style. initStyle always returns true, so the mirror step always
        // runs.
        uiElement.getStyle().setText(value);
        if (initStyle()) {
            valueChanged = true;
            tempElement.getStyle().setText(value);
        }
    }

    public String getText() {
        return uiElement.getStyle().getText();
    }

    public TextStyles.FontType getFont() {
        TextStyles.FontType fontType = null;
        try {
            // An unrecognised font name throws inside valueOfName. It is caught here, and null is
            // returned.
            fontType = TextStyles.FontType.valueOfName(uiElement.getStyle().getFont());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return fontType;
    }

    public void setFont(String font) {
        uiElement.getStyle().setFont(font);
        if (initStyle()) {
            valueChanged = true;
            tempElement.getStyle().setFont(font);
        }
    }

    public void setTextSize(int size) {
        uiElement.getStyle().setTextSize(size);
        if (initStyle()) {
            valueChanged = true;
            tempElement.getStyle().setTextSize(size);
        }
    }

    public int getTextSize() {
        return uiElement.getStyle().getTextSize();
    }

    public float getTextDisplaySize() {
        // Scales the stored size by pageWidth / 640 and divides by density. For example, size 32
        // on a 1280 px page at density 2 gives 32 * 2 / 2 = 32.
        return uiElement.getStyle().getTextSize() * getCurrentHorizontalScale() / CommonUtil.getDensity();
    }

    public String getTextColor() {
        return uiElement.getStyle().getTextColor();
    }

    public void setTextColor(int color) {
        // The int colour is converted to its string form once, so the live and pending styles
        // store the same string.
        String colorStr = ModelUtil.convertColorToString(color);
        uiElement.getStyle().setTextColor(colorStr);
        if (initStyle()) {
            valueChanged = true;
            tempElement.getStyle().setTextColor(colorStr);
        }
    }

    //----------- background --------------------

    public String getBackgroundColor() {
        return uiElement.getStyle().getBackgroundColor();
    }

    public void setBackgroundColor(String color) {
        uiElement.getStyle().setBackgroundColor(color);
        if (initStyle()) {
            valueChanged = true;
            tempElement.getStyle().setBackgroundColor(color);
        }
    }

    public String getBackgroundSelectColor() {
        return uiElement.getStyle().getBackgroundSelectedColor();
    }

    public void setBackgroundSelectColor(int color) {
        // This int overload changes only the live style. Unlike the String overload, it records no
        // pending change and leaves valueChanged as it was.
        uiElement.getStyle().setBackgroundSelectedColor(ModelUtil.convertColorToString(color));
    }

    public void setBackgroundSelectColor(String color) {
        uiElement.getStyle().setBackgroundSelectedColor(color);
        if (initStyle()) {
            valueChanged = true;
            tempElement.getStyle().setBackgroundSelectedColor(color);
        }
    }

    //------------- location -----------------------

    public void setX(int value) {
        // Converts pixels to template units before storing. This setter and the other location,
        // size, radius, rotation and animation setters change only the live style and record
        // nothing for commit.
        uiElement.getStyle().setX(convertCurrentHorizontalDimensionToTemplate(value));
    }

    public float getOriginX() {
        return convertTemplateHorizontalDimensionToCurrent(uiElement.getStyle().getX());
    }

    public void setY(int value) {
        uiElement.getStyle().setY(convertCurrentVerticalDimensionToTemplate(value));
    }

    public float getOriginY() {
        return convertTemplateVerticalDimensionToCurrent(uiElement.getStyle().getY());
    }

    public void setWidth(float value) {
        // Stores the value as given, with no scaling, unlike setX and setY.
        uiElement.getStyle().setWidth(value);
    }

    public float getWidth() {
        // A square element takes its width from the converted height, so the stored width is
        // ignored.
        return isSquare() ? getHeight()
                : convertTemplateHorizontalDimensionToCurrent(uiElement.getStyle().getWidth());
    }

    public float getUIWidth() {
        // Returns the stored template-unit width without scaling. getUIHeight does the same for
        // height.
        return uiElement.getStyle().getWidth();
    }

    public void setHeight(float value) {
        uiElement.getStyle().setHeight(value);
    }

    public float getHeight() {
        return convertTemplateVerticalDimensionToCurrent(uiElement.getStyle().getHeight());
    }

    public float getUIHeight() {
        return uiElement.getStyle().getHeight();
    }

    public boolean isSquare() {
        return uiElement.getStyle().isSquare();
    }

    public void setSquare(boolean square) {
        uiElement.getStyle().setSquare(square);
    }

    public void setRadius(float radius) {
        uiElement.getStyle().setRadius(radius);
    }

    public float getRadius() {
        // The radius is scaled by the vertical ratio, the same one used for height.
        return convertTemplateVerticalDimensionToCurrent(uiElement.getStyle().getRadius());
    }

    public float getRotation() {
        return uiElement.getStyle().getRotation();
    }

    public void setRotation(float r) {
        uiElement.getStyle().setRotation(r);
    }

    //------------- others ------------------------

    public void setImgUrl(String url) {
        // The version is refreshed only for URLs that CommonUtil.isQiniuImage accepts. For other
        // URLs the previous version is kept.
        if (CommonUtil.isQiniuImage(url)) {
            this.imageUrlVersion = CommonUtil.parseUrlVersion(url);
        }
        uiElement.getStyle().setImgUrl(url);
        if (initStyle()) {
            valueChanged = true;
            tempElement.getStyle().setImgUrl(url);
        }
    }

    public String getImgUrl() {
        return uiElement.getStyle().getImgUrl();
    }

    public int getImageUrlVersion() {
        return imageUrlVersion;
    }

    public void setEnterAnim(String anim) {
        uiElement.getStyle().setEnterAnim(anim);
    }

    public String getEnterAnim() {
        return uiElement.getStyle().getEnterAnim();
    }

    public void setExitAnim(String anim) {
        uiElement.getStyle().setExitAnim(anim);
    }

    public String getExitAnim() {
        return uiElement.getStyle().getExitAnim();
    }

    public void setAlign(int value) {
        // Accepts only Gravity.LEFT, RIGHT or CENTER. Any other value, such as a combined gravity,
        // makes convertGravityToAlign throw IllegalArgumentException before anything is stored.
        uiElement.getStyle().setAlign(convertGravityToAlign(value));
    }

    public int getAlign() {
        // A null or unknown align string reads back as Gravity.CENTER.
        return convertAlignToGravity(uiElement.getStyle().getAlign());
    }

    public boolean isHidden() {
        return ModelTags.BOOL_TRUE == uiElement.getStyle().getHidden();
    }

    public String getWebUrl() {
        // Puts the image URL and the survey id, in that order, into a URL with a survey_id query
        // parameter.
        return String.format("%1s?survey_id=%2s", getImgUrl(), getSurveyId());
    }

    public void setHideStatus(boolean hide) {
        int hideStatus = hide ? ModelTags.BOOL_TRUE : ModelTags.BOOL_FALSE;
        uiElement.getStyle().setHidden(hideStatus);
        if (initStyle()) {
            valueChanged = true;
            tempElement.getStyle().setHidden(hideStatus);
        }
    }

    public boolean isWebIgnore() {
        // A missing web_ignore value counts as not ignored.
        return null != uiElement.getWebIgnore() && ModelTags.BOOL_TRUE == uiElement.getWebIgnore();
    }

    public void setWebIgnore(boolean ignore) {
        int ignoreStatus = ignore ? ModelTags.BOOL_TRUE : ModelTags.BOOL_FALSE;
        uiElement.setWebIgnore(ignoreStatus);
        // The flag is recorded on the pending element itself, not on its style, though initStyle
        // still gives the pending element an empty style.
        if (initStyle()) {
            valueChanged = true;
            tempElement.setWebIgnore(ignoreStatus);
        }
    }

    public boolean hasClickEventParams() {
        // Looks up the click event twice, and each lookup scans the whole event list.
        return null != uiElement.getClickEvent()
                && uiElement.getClickEvent().hasParams();
    }

    //---------------- action ---------------------------

    public boolean commitChange() {
        // Serializes the whole pending copy, including any click event it shares with the live
        // element.
        String elementJson = CommonUtil.getGson().toJson(tempElement);
        Log.d("element commitChange: " + elementJson);
        // The success callback does nothing. valueChanged is cleared and false is returned
        // whatever the reply, and tempElement is not reset, so it still holds the values sent.
        ServerApi.commitChangeElement(getElementId(), elementJson).execute(new Response<ResponseData>(ResponseData.class) {
            @Override
            public void onSucceed(ResponseData data) {

            }
        });
        valueChanged = false;
        return false;
    }

    public UIElement getChangeContent(boolean cleared) {
        // Returns the current pending copy. When cleared is true, the caller keeps that object,
        // and a fresh copy carrying only the element id replaces it, with valueChanged reset.
        UIElement commitObj = tempElement;
        if (cleared) {
            valueChanged = false;
            tempElement = new UIElement();
            tempElement.setElementId(uiElement.getElementId());
        }
        return commitObj;
    }

    // ----------------- private functions -----------------------

    private boolean initStyle() {
        // Creates the pending style on demand so the setters can write into it.
        if (null == tempElement.getStyle()) {
            tempElement.setStyle(new UIStyle());
        }
        return true;
    }

    private float convertFontSize(int sp) {
        return 1f * sp / CommonUtil.getDensity();
    }

    private String convertFontSizeToString(float size) {
        float sp = CommonUtil.getDensity() * size;
        return String.valueOf(sp);
    }

    private int convertTemplateVerticalDimensionToCurrent(float templateValue) {
        // Converts template units to current pixels, rounded. For example, pageHeight 2016 and
        // templateValue 504 give 2016 * 504 / 1008 = 1008.
        return Math.round(pageHeight * templateValue / PAGE_HEIGHT);
    }

    private int convertTemplateHorizontalDimensionToCurrent(float templateValue) {
        // For example, pageWidth 720 and templateValue 320 give round(720 * 320 / 640) = 360.
        return Math.round(pageWidth * templateValue / PAGE_WIDTH);
    }

    private float convertCurrentHorizontalDimensionToTemplate(int px) {
        // The reverse of the above: 360 px on a 720 px page gives 0.5 * 640 = 320. A pageWidth of
        // zero yields Infinity or NaN.
        float ratio = 1f * px / pageWidth;
        return ratio * PAGE_WIDTH;
    }

    private float convertCurrentVerticalDimensionToTemplate(int px) {
        float ratio = 1f * px / pageHeight;
        return ratio * PAGE_HEIGHT;
    }

    private float getCurrentHorizontalScale() {
        // Pixels per template unit horizontally. For example, a 1280 px page gives 2.
        return 1f * pageWidth / PAGE_WIDTH;
    }

    private int convertAlignToGravity(String align) {
        // A null align fails every equalsIgnoreCase test and falls through to CENTER.
        return ModelTags.ALIGN_LEFT.equalsIgnoreCase(align) ? Gravity.LEFT
                : ModelTags.ALIGN_RIGHT.equalsIgnoreCase(align) ? Gravity.RIGHT
                : Gravity.CENTER;
    }

    private String convertGravityToAlign(int gravity) {
        switch (gravity) {
            case Gravity.LEFT:
                return ModelTags.ALIGN_LEFT;
            case Gravity.RIGHT:
                return ModelTags.ALIGN_RIGHT;
            case Gravity.CENTER:
                return ModelTags.ALIGN_CENTER;
            default:
                // Combined or other gravity values are rejected here, not mapped.
                throw new IllegalArgumentException("not support gravity: " + gravity);
        }
    }
}
