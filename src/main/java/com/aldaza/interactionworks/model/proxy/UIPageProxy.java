/*
 * Wraps one UIPage for the page editor and viewer. It answers page-type questions from the page
 * attributes, builds UIElementProxy wrappers on the fly to collect click-event parameters and
 * grouped elements, and records edits for upload. Edits flow through addChangedElement and
 * setThumbnail into the pending tempPage and set valueChanged. commitChange serializes tempPage
 * with Gson and posts it to the server, clearing it on success only if nothing changed in the
 * meantime. The constructor sorts the element list by z-order, so later loops here run from lowest
 * to highest z-order.
 */
package com.aldaza.interactionworks.model.proxy;

import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.common.Log;
import com.aldaza.interactionworks.model.ModelTags;
import com.aldaza.interactionworks.model.data.UIAttrs;
import com.aldaza.interactionworks.model.data.UIElement;
import com.aldaza.interactionworks.model.data.UIPage;
import com.aldaza.interactionworks.server.AppError;
import com.aldaza.interactionworks.server.Response;
import com.aldaza.interactionworks.server.ServerApi;
import com.aldaza.interactionworks.server.response.ResponseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class UIPageProxy implements IMetadataProxy {

    /**
     * The wrapped page; the constructor sorts the list returned by its element getter in place.
     */
    UIPage uiPage;

    private int pageWidth;

    private int pageHeight;

    private boolean previewMode;

    /**
     * Set by any recorded edit and cleared only by a successful commit whose payload still matches
     * tempPage; commitChange sends nothing while it is false.
     */
    private boolean valueChanged;

    public static String getThumbnail(UIPage page) {
        return page.getThumbnail();
    }

    /**
     * Unlike the instance setter, this writes only the given page and marks nothing for commit.
     */
    public static void setThumbnail(UIPage page, String thumbnail) {
        page.setThumbnail(thumbnail);
    }

    /**
     * Writes the thumbnail to both the live page and the pending tempPage so the next commitChange
     * uploads it.
     */
    public void setThumbnail(String thumbnail) {
        valueChanged = true;
        uiPage.setThumbnail(thumbnail);
        tempPage.setThumbnail(thumbnail);
    }

    /**
     * Holds only the changed elements and the thumbnail since the last successful commit. It is
     * replaced with an empty page when the server reports success and nothing was added since.
     */
    UIPage tempPage = new UIPage();

    /**
     * Width and height are kept as given; the elements are sorted by z-order here, before any
     * caller reads them.
     */
    public UIPageProxy(UIPage uiPage, int width, int height) {
        this.uiPage = uiPage;
        pageWidth = width;
        pageHeight = height;
        sortElementByZOrder(getPageElements());
    }

    public UIPage getUiPage() {
        return uiPage;
    }

    /**
     * A page with no attributes counts as normal, while the other page-type checks below return
     * false in that case.
     */
    public boolean isNormalPage() {
        UIAttrs uiAttrs = uiPage.getAttrs();
        return uiAttrs == null || uiAttrs.isNormalPage();
    }

    public boolean isPreviewMode() {
        return previewMode;
    }

    /**
     * The flag is only stored and returned here; the setter returns this so calls can be chained.
     */
    public UIPageProxy setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
        return this;
    }

    public boolean isAlbumPage() {
        UIAttrs uiAttrs = uiPage.getAttrs();
        return uiAttrs != null && uiAttrs.isAlbumPage();
    }

    public boolean isRecruitPage() {
        UIAttrs uiAttrs = uiPage.getAttrs();
        return uiAttrs != null && uiAttrs.isRecruitPage();
    }

    public boolean isContactPage() {
        UIAttrs uiAttrs = uiPage.getAttrs();
        return uiAttrs != null && uiAttrs.isContactPage();
    }

    public boolean isSimplePage() {
        UIAttrs uiAttrs = uiPage.getAttrs();
        return uiAttrs != null && uiAttrs.isSimplePage();
    }

    public String getPageId() {
        return uiPage.getPageId();
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public void setPageWidth(int pageWidth) {
        this.pageWidth = pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public void setPageHeight(int pageHeight) {
        this.pageHeight = pageHeight;
    }

    /**
     * Returns the first element after z-order sorting, so it is the one with the lowest z-order;
     * an empty list makes get(0) throw.
     */
    public UIElement getPageElement() {
        return uiPage.getElements().get(0);
    }

    public ArrayList<UIElement> getPageElements() {
        return uiPage.getElements();
    }

    /**
     * Builds a fresh UIElementProxy for each element and collects the click-event params of those
     * that have them; with onlyShow true, hidden elements are skipped, and results follow z-order.
     */
    public ArrayList<Object> getAllClickEventParams(boolean onlyShow) {
        ArrayList<Object> eventParams = new ArrayList<>();
        ArrayList<UIElement> elements = getPageElements();
        for (UIElement element : elements) {
            UIElementProxy elementProxy = new UIElementProxy(element, this);
            if (elementProxy.hasClickEventParams()) {
                if (onlyShow) {
                    if (elementProxy.isHidden() == false) {
                        eventParams.add(elementProxy.getClickEventProxy().getEventParams());
                    }
                } else {
                    eventParams.add(elementProxy.getClickEventProxy().getEventParams());
                }
            }
        }
        return eventParams;
    }

    /**
     * Groups elements by parsed group id; if three elements carry the same in-range id, its list
     * holds all three in z-order.
     */
    public HashMap<Integer, ArrayList<UIElement>> getAllGroupElement() {
        HashMap<Integer, ArrayList<UIElement>> groupElementMap = new HashMap<>();

        ArrayList<UIElement> elements = getPageElements();
        for (UIElement element : elements) {
            int groupId = CommonUtil.parseNumber(element.getGroupId());
            // Only group ids MIN_GROUP_ID through MAX_GROUP_ID are collected, and any other parsed
            // value is left out of the map.
            if (groupId >= ModelTags.MIN_GROUP_ID && groupId <= ModelTags.MAX_GROUP_ID) {
                ArrayList<UIElement> groupElementList = groupElementMap.get(groupId);
                if (groupElementList == null) {
                    groupElementList = new ArrayList<>();
                    groupElementMap.put(groupId, groupElementList);
                }
                groupElementList.add(element);
            }
        }

        return groupElementMap;
    }

    /**
     * Same filtering as getAllClickEventParams, but only elements whose group id is in range are
     * considered.
     */
    public ArrayList<Object> getAllGroupElementClickEventParams(boolean onlyShow) {
        ArrayList<Object> eventParams = new ArrayList<>();
        ArrayList<UIElement> elements = getPageElements();
        for (UIElement element : elements) {
            UIElementProxy elementProxy = new UIElementProxy(element, this);
            int groupId = CommonUtil.parseNumber(element.getGroupId());
            if (groupId >= ModelTags.MIN_GROUP_ID && groupId <= ModelTags.MAX_GROUP_ID && elementProxy.hasClickEventParams()) {
                if (onlyShow) {
                    if (elementProxy.isHidden() == false) {
                        eventParams.add(elementProxy.getClickEventProxy().getEventParams());
                    }
                } else {
                    eventParams.add(elementProxy.getClickEventProxy().getEventParams());
                }
            }
        }
        return eventParams;
    }

    /**
     * Null is ignored, and the same element added twice appears twice in the uploaded list; the
     * list is created on first use because the pending page may have none.
     */
    public void addChangedElement(UIElement changedElement) {
        if (changedElement != null) {
            if (tempPage.getElements() == null) {
                tempPage.setElements(new ArrayList<UIElement>());
            }
            tempPage.getElements().add(changedElement);
            valueChanged = true;
        }
    }

    /**
     * Returns true as soon as a request is sent, not when the server accepts it; the request
     * completes asynchronously through the callbacks.
     */
    public boolean commitChange() {
        boolean valueCommitted = false;
        if (valueChanged) {
            valueCommitted = true;
            // commitData is captured here and reused in onSucceed to detect whether tempPage
            // changed while the request was in flight.
            String commitData = CommonUtil.getGson().toJson(tempPage);
            Log.d("page commitChange: " + commitData);
            ServerApi.commitChangePage(getPageId(), commitData).execute(new Response<ResponseData>(ResponseData.class) {
                @Override
                public void onSucceed(ResponseData data) {
                    // changes added after this request was sent stay for the next commit
                    if (commitData.equals(CommonUtil.getGson().toJson(tempPage))) {
                        valueChanged = false;
                        tempPage = new UIPage();
                    }
                }

                @Override
                public void onError(AppError error) {
                    super.onError(error);
                }
            });
        }
        return valueCommitted;
    }

    /**
     * Sorts in place, ascending by z-order; Collections.sort is stable, so elements with equal
     * z-order keep their previous relative order.
     */
    private void sortElementByZOrder(ArrayList<UIElement> elements) {
        Collections.sort(elements, new Comparator<UIElement>() {
            @Override
            public int compare(UIElement lhs, UIElement rhs) {
                return lhs.getZOrder() - rhs.getZOrder();
            }
        });
    }
}
