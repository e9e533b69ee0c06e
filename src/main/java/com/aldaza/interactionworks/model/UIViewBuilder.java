/*
 * Turns element proxies into views and wires each view's clicks to the editor screen for its
 * action. makeView picks the ES view class from the element type, then bindViewEvents attaches
 * button listeners from the element's events and, for ESImage, a change-image listener. Each
 * listener puts the element proxy, its holder page proxy or both into Caches before starting an
 * editor for result. buildLayoutParams places a view by the proxy's origin and size only when the
 * given params are neither FrameLayout nor margin params.
 */
package com.aldaza.interactionworks.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.model.data.UIEvent;
import com.aldaza.interactionworks.model.proxy.UIElementProxy;
import com.aldaza.interactionworks.model.proxy.UILinkEventProxy;
import com.aldaza.interactionworks.model.proxy.UIPageProxy;
import com.aldaza.interactionworks.model.ui.ESButton;
import com.aldaza.interactionworks.model.ui.ESCheckBox;
import com.aldaza.interactionworks.model.ui.ESImage;
import com.aldaza.interactionworks.model.ui.ESPageView;
import com.aldaza.interactionworks.model.ui.ESText;
import com.aldaza.interactionworks.model.ui.ESWebView;
import com.aldaza.interactionworks.ui.EditAlbumPageActivity_;
import com.aldaza.interactionworks.ui.EditContactActivity_;
import com.aldaza.interactionworks.ui.EditOpenBrowserActivity_;
import com.aldaza.interactionworks.ui.EditRecruitActivity_;
import com.aldaza.interactionworks.ui.EditRegistrationActivity_;
import com.aldaza.interactionworks.ui.EditSimpleRegistrationActivity_;
import com.aldaza.interactionworks.ui.EditSimpleVoteActivity_;
import com.aldaza.interactionworks.ui.EditVoteQuestionListActivity_;
import com.aldaza.interactionworks.ui.PicSelectActivity_;
import com.aldaza.interactionworks.ui.base.UIConstant;

import java.util.ArrayList;

public class UIViewBuilder {
    public static View makeView(final Context context, UIElementProxy proxy) {
        final View childView;
        // Matching ignores case, so "Text" and "TEXT" both build an ESText.
        String type = proxy.getElementType();

        if (ModelTags.TEXT.equalsIgnoreCase(type)) {
            // text element
            childView = ESText.constructView(context, proxy);
        } else if (ModelTags.BUTTON.equalsIgnoreCase(type)) {
            // button element
            childView = ESButton.constructView(context, proxy);
        } else if (ModelTags.CHECK_BOX.equalsIgnoreCase(type)) {
            // check box element
            childView = ESCheckBox.constructView(context, proxy);
        } else if (ModelTags.IMAGE.equalsIgnoreCase(type)) {
            // image element
            childView = ESImage.constructView(context, proxy);
        } else if (ModelTags.WEB_VIEW.equalsIgnoreCase(type)) {
            // web view element
            childView = ESWebView.constructView(context, proxy);
        } else {
            // A null or unknown type falls through every check and ends here, so callers must pass
            // only the types listed in ModelTags.
            throw new IllegalArgumentException("the element type not supported: " + type);
        }
        // bind view events
        bindViewEvents(context, childView, proxy);
        return childView;
    }

    /**
     * Existing FrameLayout params are returned as they are, and margin params are copied with
     * their margins, so in those two cases the proxy's size and origin are not applied. Only null
     * or plain params take the proxy's rounded width and height, with its origin as left and top
     * margins.
     */
    public static FrameLayout.LayoutParams buildLayoutParams(ViewGroup.LayoutParams params, UIElementProxy proxy) {
        FrameLayout.LayoutParams layoutParams;
        if (params instanceof FrameLayout.LayoutParams) {
            layoutParams = (FrameLayout.LayoutParams) params;
        } else if (params instanceof ViewGroup.MarginLayoutParams) {
            layoutParams = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) params);
        } else {
            if (params == null)
                layoutParams = new FrameLayout.LayoutParams(Math.round(proxy.getWidth()), Math.round(proxy.getHeight()));
            else {
                layoutParams = new FrameLayout.LayoutParams(params);
                layoutParams.width = Math.round(proxy.getWidth());
                layoutParams.height = Math.round(proxy.getHeight());
            }
            // Example: originX 12.6 and originY 40.4 round to a left margin of 13 and a top margin
            // of 40, offsetting the view that far inside the FrameLayout.
            layoutParams.setMargins(Math.round(proxy.getOriginX()), Math.round(proxy.getOriginY()), 0, 0);
        }
        return layoutParams;
    }

    private static void bindViewEvents(final Context context, final View view, final UIElementProxy proxy) {
        if (view == null || proxy == null)
            return;
        // The ESImage listener goes through its own setter, setOnChangeImageButtonClickListener,
        // rather than setOnClickListener.
        bindButtonEvents(context, view, proxy);
        // bind ESImage change image button click event
        if (view instanceof ESImage)
            bindChangeImageEvent(context, (ESImage) view, proxy);
    }

    private static void bindButtonEvents(final Context context, final View view, final UIElementProxy proxy) {
        if (proxy.getElementEvents() == null)
            return;
        ArrayList<UIEvent> events = proxy.getElementEvents();
        // Each matching event calls setOnClickListener, which replaces the previous listener, so
        // when several events match, the last one in the list decides what a click opens. Events
        // with an empty or unknown action are skipped.
        for (UIEvent event : events) {
            if (TextUtils.isEmpty(event.getAction()))
                continue;
            if (ModelTags.ACTION_OPEN_BROWSER.equalsIgnoreCase(event.getAction())) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The proxy is cached at click time rather than at bind time, so the
                        // cached entry is always the element just clicked.
                        Caches.put(CacheKey.EDITING_ELEMENT, proxy);
                        UILinkEventProxy uiLinkEventProxy = new UILinkEventProxy(proxy.getClickEvent());
                        // The background sent to the editor is the image URL, or the background
                        // colour when no image is set.
                        String bg = TextUtils.isEmpty(proxy.getImgUrl()) ? proxy.getBackgroundColor() : proxy.getImgUrl();
                        // Every editor here is started with REQUEST_UPDATE_EDIT_PAGE, so the code
                        // alone does not tell the results apart.
                        EditOpenBrowserActivity_.intent(context).buttonText(proxy.getText())
                                .buttonBackground(bg).link(uiLinkEventProxy.getUrl())
                                .startForResult(UIConstant.REQUEST_UPDATE_EDIT_PAGE);
                    }
                });
            } else if (ModelTags.ACTION_OPEN_CONTACT.equalsIgnoreCase(event.getAction())) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the holder page is cached here, and the contact editor gets no
                        // extras.
                        Caches.put(CacheKey.EDITING_PAGE, proxy.getHolderPage());
                        EditContactActivity_.intent(context).startForResult(UIConstant.REQUEST_UPDATE_EDIT_PAGE);
                    }
                });
            } else if (ModelTags.ACTION_OPEN_REGISTRATION.equalsIgnoreCase(event.getAction())) {
                // Simple pages open the simple registration editor with the background colour;
                // other pages open the full editor with the image URL as background.
                if (proxy.getHolderPage().isSimplePage()) {// 简单报名
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Caches.put(CacheKey.EDITING_ELEMENT, proxy);
                            EditSimpleRegistrationActivity_.intent(context).buttonText(proxy.getText())
                                    .buttonBackground(proxy.getBackgroundColor())
                                    .startForResult(UIConstant.REQUEST_UPDATE_EDIT_PAGE);
                        }
                    });
                } else {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Caches.put(CacheKey.EDITING_ELEMENT, proxy);
                            EditRegistrationActivity_.intent(context).buttonText(proxy.getText())
                                    .buttonBackground(proxy.getImgUrl())
                                    .startForResult(UIConstant.REQUEST_UPDATE_EDIT_PAGE);
                        }
                    });
                }
            } else if (ModelTags.ACTION_OPEN_VOTE.equalsIgnoreCase(event.getAction())) {
                // Same split as registration: simple pages pass the background colour, while
                // others open the question list editor with the image URL.
                if (proxy.getHolderPage().isSimplePage()) {// 简单投票
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Caches.put(CacheKey.EDITING_ELEMENT, proxy);
                            EditSimpleVoteActivity_.intent(context).buttonText(proxy.getText())
                                    .buttonBackground(proxy.getBackgroundColor())
                                    .startForResult(UIConstant.REQUEST_UPDATE_EDIT_PAGE);
                        }
                    });
                } else {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Caches.put(CacheKey.EDITING_ELEMENT, proxy);
                            EditVoteQuestionListActivity_.intent(context).buttonText(proxy.getText())
                                    .showButtonEditArea(v instanceof ESButton)
                                    .buttonBackground(proxy.getImgUrl())
                                    .startForResult(UIConstant.REQUEST_UPDATE_EDIT_PAGE);
                        }
                    });
                }
            } else if (ModelTags.ACTION_OPEN_RECRUIT.equalsIgnoreCase(event.getAction())) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Recruit caches both the element and its page, and passes the survey id
                        // as an extra.
                        Caches.put(CacheKey.EDITING_ELEMENT, proxy);
                        Caches.put(CacheKey.EDITING_PAGE, proxy.getHolderPage());
                        EditRecruitActivity_.intent(context).surveyId(proxy.getSurveyId())
                                .startForResult(UIConstant.REQUEST_UPDATE_EDIT_PAGE);
                    }
                });
            }
        }
    }

    private static void bindChangeImageEvent(final Context context, final ESImage view, final UIElementProxy proxy) {
        final UIPageProxy pageProxy = proxy.getHolderPage();
        view.setOnChangeImageButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Caches.put(CacheKey.EDITING_ELEMENT, proxy);
                // The cast expects the image view's direct parent to be an ESPageView; any other
                // parent throws ClassCastException on click.
                ESPageView pageView = (ESPageView) view.getParent();
                View focusedView = pageView.getFocusedChild();
                // getFocusedChild returns null when no child holds focus, hence the check.
                if (focusedView != null) {
                    focusedView.clearFocus();
                }
                // Album pages open the album editor with no extras. Other pages open the picture
                // picker with the element's corner radius and its UI width and height rounded, so
                // 320.4 by 179.6 becomes 320 by 180.
                if (pageProxy.isAlbumPage()) { // 图集
                    EditAlbumPageActivity_.intent(context)
                            .startForResult(UIConstant.REQUEST_UPDATE_EDIT_PAGE);
                } else {
                    PicSelectActivity_.intent(context).radius(proxy.getRadius())
                            .requireWidth(Math.round(proxy.getUIWidth()))
                            .requireHeight(Math.round(proxy.getUIHeight()))
                            .startForResult(UIConstant.REQUEST_UPDATE_EDIT_PAGE);
                }
            }
        });
    }
}
