/*
 * Shows an image element inside an inflated frame layout, loading the image into the inner
 * ImageView. Qiniu URLs are resized to the element size, and non-zero radii are drawn with rounded
 * corners. An edit icon is shown when the element can be edited and forwards clicks to a listener
 * set from outside. updateView toggles visibility and reloads only when the image URL differs from
 * displayPicUrl, the last URL shown.
 */
package com.aldaza.interactionworks.model.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.common.Config;
import com.aldaza.interactionworks.common.Log;
import com.aldaza.interactionworks.model.ModelUtil;
import com.aldaza.interactionworks.model.proxy.IMetadataProxy;
import com.aldaza.interactionworks.model.proxy.UIElementProxy;

public class ESImage extends FrameLayout implements IESView {

    private ImageView imageView;
    private String displayPicUrl;

    private UIElementProxy elementProxy;

    public UIElementProxy getElementProxy() {
        return elementProxy;
    }

    public void setElementProxy(UIElementProxy elementProxy) {
        this.elementProxy = elementProxy;
    }

    public static View constructView(Context context, IMetadataProxy metadataProxy) {
        if (!(metadataProxy instanceof UIElementProxy)) {
            throw new IllegalArgumentException("proxy is not ESElementProxy");
        }
        UIElementProxy elementProxy = (UIElementProxy)metadataProxy;
        return new ESImage(context, elementProxy);
    }

    public ESImage(Context context, UIElementProxy elementProxy) {
        super(context);
        // Set before initView, which reads this.elementProxy for canEdit and in displayImage.
        this.elementProxy = elementProxy;
        initView(elementProxy);
    }

    @Override
    public void updateView(IMetadataProxy metadataProxy) {
        UIElementProxy elementProxy = this.elementProxy;
        if( metadataProxy instanceof  UIElementProxy) {
            elementProxy = (UIElementProxy) metadataProxy;
        }
        Log.d(Config.UI_LOGIC_TAG, "ESImage.updateView id: " + elementProxy.getElementId() + " hidden: " + elementProxy.isHidden() + " web ignore: " + elementProxy.isWebIgnore() +
                " displayPicUrl: " + displayPicUrl + " image url: " + elementProxy.getImgUrl());
        setVisibility(elementProxy.isHidden() ? View.GONE : View.VISIBLE);
        String imgUrl = elementProxy.getImgUrl();
        // TextUtils.equals treats two nulls as equal, so an element that still has no URL does not
        // trigger a load.
        if( TextUtils.equals(imgUrl, displayPicUrl) == false) {
            displayImage(imgUrl);
        }
    }

    protected void initView(UIElementProxy elementProxy) {
        inflate(getContext(), R.layout.es_image_view_layout, this);
        imageView = (ImageView) findViewById(R.id.esImage);
        String picUrl = elementProxy.getImgUrl();
        if (TextUtils.isEmpty(picUrl) == false) {
            displayImage(picUrl);
        }
        ImageView imgChangeIcon = (ImageView) findViewById(R.id.imgChaneIcon);
        if (this.elementProxy.canEdit()) {
            imgChangeIcon.setVisibility(VISIBLE);
            // The listener field is read at click time, so setOnChangeImageButtonClickListener may
            // be called after construction; clicks before then are dropped.
            imgChangeIcon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onChangeImageButtonClickListener != null) {
                        onChangeImageButtonClickListener.onClick(v);
                    }
                }
            });
        } else {
            imgChangeIcon.setVisibility(GONE);
        }
    }

    private View.OnClickListener onChangeImageButtonClickListener;

    public void setOnChangeImageButtonClickListener(OnClickListener onChangeImageButtonClickListener) {
        this.onChangeImageButtonClickListener = onChangeImageButtonClickListener;
    }

    private void displayImage(String imgUrl) {
        // Records the URL before loading so later updateView calls can skip reloading it.
        displayPicUrl = imgUrl;
        // A radius of exactly zero uses the plain loader; any other value rounds the corners, e.g.
        // 7.6 becomes a radius of 8.
        boolean radiusFlag = Float.compare(0F, elementProxy.getRadius()) != 0;
        // Width and height are rounded to ints for the size parameters, e.g. 120.4 by 80.5 gives
        // 120 by 81.
        String imageUrlWithSize = CommonUtil.isQiniuImage(imgUrl) ? ModelUtil.appendQiniuImageUrlParams(imgUrl, Math.round(elementProxy.getWidth()), Math.round(elementProxy.getHeight())) : imgUrl;
        if (radiusFlag == false) {
            CommonUtil.loadLinksPic(imageUrlWithSize, imageView, 0);
        } else {
            CommonUtil.loadRoundCornerPic(imageUrlWithSize, imageView, Math.round(elementProxy.getRadius()));
        }
    }

}
