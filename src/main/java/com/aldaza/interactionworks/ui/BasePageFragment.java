/*
 * Shows page templates in a grid and creates a new page in the project from the one tapped. The
 * templates and the project id arrive as fragment arguments, and the adapter reads them directly
 * to show each template's title and thumbnail. A tap sends a create request for that template. On
 * success the host activity gets an OK result asking the caller to reload the project and then
 * finishes; on error, taps are allowed again.
 */
package com.aldaza.interactionworks.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.server.AppError;
import com.aldaza.interactionworks.server.Response;
import com.aldaza.interactionworks.server.ServerApi;
import com.aldaza.interactionworks.server.response.NewPageResponseData;
import com.aldaza.interactionworks.server.response.PageTemplatesResponseData.PageTemplate;
import com.aldaza.interactionworks.ui.base.BaseFragment;
import com.aldaza.interactionworks.ui.base.UIConstant;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_display_page)
public class BasePageFragment extends BaseFragment {
    /**
     * Reads pageTemplates straight from the fragment, so it shows whatever list the argument
     * holds.
     */
    DisplayPageAdapter displayPageAdapter = new DisplayPageAdapter();

    @FragmentArg
    ArrayList<PageTemplate> pageTemplates;

    @FragmentArg
    String projectId;

    @ViewById
    GridView displayPagesView;

    @AfterViews
    void setupViews() {
        if (pageTemplates != null) {
        }

        displayPagesView.setAdapter(displayPageAdapter);
    }

    /**
     * Stops a second create request while one is pending or has already succeeded; only an error
     * resets it.
     */
    private boolean clicked = false;

    @ItemClick
    void displayPagesView(int position) {
        if (!clicked) {
            clicked = true;
            PageTemplate page = displayPageAdapter.getItem(position);
            ServerApi.createNewPage(projectId, page.getTemplateId()).execute(
                    new Response<NewPageResponseData>(NewPageResponseData.class) {
                        @Override
                        public void onSucceed(NewPageResponseData obj) {
                            // the screen may have gone while the request was pending
                            if (getActivity() == null) {
                                return;
                            }
                            // Tells the caller that the project changed so it will reload it.
                            Intent intent = new Intent().putExtra(UIConstant.EXTRA_RELOAD_PROJECT, true);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                            // Also closes this fragment through the base class after finishing the
                            // activity.
                            finishCurrFragment();
                        }

                        @Override
                        public void onError(AppError errorCode) {
                            // Keeps the base error handling, then re-enables taps so the user can
                            // retry.
                            super.onError(errorCode);
                            clicked = false;
                        }
                    });

        }
    }

    class DisplayPageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list gives an empty grid.
            return pageTemplates != null ? pageTemplates.size() : 0;
        }

        @Override
        public PageTemplate getItem(int position) {
            return pageTemplates != null ? pageTemplates.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row and attaches a holder only for new rows; recycled rows reuse their
            // holder.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.display_page_item_layout, null);
                convertView.setTag(new PicItemHolder(convertView));
            }
            bindView(convertView, position);
            return convertView;
        }

        private void bindView(View convertView, int position) {
            PageTemplate pageItem = getItem(position);
            PicItemHolder holder = (PicItemHolder) convertView.getTag();
            if (pageItem == null || holder == null)
                return;
            holder.pageName.setText(pageItem.getTitle());
            CommonUtil.loadLinksPic(pageItem.getThumbnail(), holder.pagePic, R.drawable.wenjuan);
        }

        /**
         * Caches the row's image and title views so that binding doesn't repeat findViewById.
         */
        class PicItemHolder {
            public PicItemHolder(View convertView) {
                pagePic = (ImageView) convertView.findViewById(R.id.albumPic);
                pageName = (TextView) convertView.findViewById(R.id.pageName);
            }

            ImageView pagePic;
            TextView pageName;
        }
    }
}
