/*
 * Feeds a carousel pager with one ImageView per CarouselModel, reusing views that
 * RecyclingPagerAdapter hands back. Each image loads its picture with a placeholder and, on click,
 * opens CarouselActivity_ with the model's link. The page count is fixed when the adapter is
 * built.
 */
package com.aldaza.interactionworks.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.server.response.CarouselModel;
import com.aldaza.interactionworks.ui.CarouselActivity_;

import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

    private String LOG_TAG = getClass().getSimpleName();

    private Context context;
    private int size;

    private List<CarouselModel> carouselModelList;


    public ImagePagerAdapter(Context context, List<CarouselModel> carouselModelList) {
        this.context = context;
        this.carouselModelList = carouselModelList;
        // Counted once, so later changes to the list do not change getCount.
        size = carouselModelList.size();
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        ViewHolder holder;
        // A new view stores its holder as its tag; a recycled view brings that holder back.
        if (view == null) {
            holder = new ViewHolder();
            view = holder.imageView = new ImageView(context);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A position past the stored count returns the view without binding it.
        if(position<getCount()) {
            final CarouselModel model = carouselModelList.get(position);

            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //轮播跳转
                    CarouselActivity_.intent(context).url(model.getLink()).start();
                }
            });
            //加载图片
            CommonUtil.loadLinksPic(model.getPic(), holder.imageView, R.drawable.wenjuan);
        }

        return view;
    }

    private static class ViewHolder {
        ImageView imageView;
    }
}
