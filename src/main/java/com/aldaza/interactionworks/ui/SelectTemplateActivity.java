/*
 * Loads the templates for the scene given by funcId and shows them in a grid, with a locally built
 * empty-template entry always first. Picking that entry asks for a title and opens EditActivity
 * directly, while picking a server template opens PreviewTemplateActivity first. Both screens are
 * started for a result, and on return either handler closes this screen with RESULT_OK when the
 * FINISH_ACTIVITY_AFTER_PROJECT_PUBLISHED flag is Boolean true. loadData fills the templates list
 * and TemplateAdapter reads it directly.
 */
package com.aldaza.interactionworks.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.server.Response;
import com.aldaza.interactionworks.server.ServerApi;
import com.aldaza.interactionworks.server.response.ProjectTemplate;
import com.aldaza.interactionworks.server.response.TemplateResponseData;
import com.aldaza.interactionworks.ui.base.BaseActivity;
import com.aldaza.interactionworks.ui.widget.SquareImageView;
import com.aldaza.interactionworks.ui.base.UIConstant;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_select_template)
public class SelectTemplateActivity extends BaseActivity {

    @ViewById
    TextView myProjectText;
    /**
     * Must be non-null: multiPicView calls equalsIgnoreCase on it, and it marks the empty-template
     * entry.
     */
    @Extra
    String funcId;
    @ViewById
    GridView multiPicView;
    /**
     * Holds the last text entered in the title dialog, and is written even when that text is
     * empty.
     */
    String title;
    /**
     * After a successful load, index 0 is the empty-template entry and the server templates follow
     * in the order received.
     */
    ArrayList<ProjectTemplate> templates = new ArrayList<>();
    TemplateAdapter templateAdapter = new TemplateAdapter();

    @AfterViews
    void setupViews() {

        loadData();
        showActionButton(false);
    }


    private void loadData() {
        ServerApi.getTemplateList(funcId).execute(new Response<TemplateResponseData>(TemplateResponseData.class) {
            @Override
            public void onSucceed(TemplateResponseData obj) {

                // Clearing first makes a repeated load replace the list instead of appending to
                // it. The placeholder takes funcId as its templateId, which is how multiPicView
                // recognises it later.
                templates.clear();
                ProjectTemplate projectTemplate = new ProjectTemplate();
                projectTemplate.setTitle(getString(R.string.empty_template));
                projectTemplate.setTemplateId(funcId);
                templates.add(projectTemplate);
                templates.addAll(obj.getTemplates());
                // The adapter is attached only in onSucceed, so the grid stays empty until a
                // response succeeds.
                multiPicView.setAdapter(templateAdapter);
            }
        });
    }

    @Click
    void myProjectText() {
        onBackPressed();
    }

    @ItemClick
    void multiPicView(int position) {
        ProjectTemplate template = templateAdapter.getItem(position);
        // The match ignores case. A server template whose id equals funcId, ignoring case, would
        // also be treated as the empty entry.
        if (funcId.equalsIgnoreCase(template.getTemplateId())) {
            showDialogToCreateEmptyTemplateProject(template.getTemplateId());
        } else {
            gotoPreviewActivity(template.getPreviewUrl(), template.getTemplateId());
        }
    }

    /**
     * The parameter shadows the field. It receives the placeholder's templateId, which equals the
     * field ignoring case.
     */
    private void showDialogToCreateEmptyTemplateProject(final String funcId) {

        final EditProjectTitleDialog dialog = new EditProjectTitleDialog(this);

        dialog.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                title = dialog.getEditContent();
                if (!TextUtils.isEmpty(title)) {
                    CommonUtil.hideKeyboard(dialog);
                    // An empty-template project passes funcId to EditActivity, whereas
                    // PreviewTemplateActivity passes a templateId.
                    gotoEditActivity(title, funcId);
                    dialog.dismiss();
                } else {
                    CommonUtil.toast(R.string.make_a_title_for_project);
                }
            }
        });

        dialog.show();
        CommonUtil.showKeyboard(this);
    }

    /**
     * REQUEST_PREVIEW_TEMPLATE routes the return to finishCurrentAfterPreview.
     */
    private void gotoPreviewActivity(String previewUrl, String templateId) {
        PreviewTemplateActivity_.intent(this)
                .previewUrl(previewUrl)
                .templateId(templateId)
                .startForResult(UIConstant.REQUEST_PREVIEW_TEMPLATE);
    }

    private void gotoEditActivity(String projectTitle, String funcId) {
        EditActivity_.intent(this)
                .funcId(funcId)
                .title(projectTitle)
                .startForResult(UIConstant.REQUEST_EDIT_ACTIVITY);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setRawContentView(layoutResID);
    }


    class TemplateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return templates.size();
        }

        @Override
        public ProjectTemplate getItem(int position) {

            return templates.get(position);
        }

        @Override
        public long getItemId(int position) {

            // Returns the position as the id; the templates' own ids are not used here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates only when there is no recycled view, and stores a holder in the tag so that
            // findViewById runs once per row view.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.template_item_layout, null);
                convertView.setTag(new PicItemHolder(convertView));
            }

            bindView(convertView, position);

            return convertView;
        }

        private void bindView(View convertView, int position) {

            ProjectTemplate template = getItem(position);
            PicItemHolder holder = (PicItemHolder) convertView.getTag();

            // Rows whose template is null, or whose view has no holder, are left as they are.
            if (template != null && holder != null) {
                // Row 0 is the placeholder, which has no thumbnail, so it gets the pic drawable.
                // Other rows load their thumbnail, with the same drawable passed along.
                if (position == 0) {
                    holder.templatePic.setImageResource(R.drawable.pic);
                } else {
                    CommonUtil.loadLinksPic(template.getThumbnail(), holder.templatePic, R.drawable.pic);
                }
                holder.templateName.setText(template.getTitle());
            }

        }

        class PicItemHolder {
            SquareImageView templatePic;
            TextView templateName;

            public PicItemHolder(View root) {
                templatePic = (SquareImageView) root.findViewById(R.id.albumPic);
                templateName = (TextView) root.findViewById(R.id.pageName);
            }
        }
    }

    /**
     * Separate handlers are needed because each request code is routed to its own method, though
     * their bodies are the same.
     */
    @OnActivityResult(UIConstant.REQUEST_EDIT_ACTIVITY)
    void finishCurrentAfterEdit() {
        Object finish = Caches.get(CacheKey.FINISH_ACTIVITY_AFTER_PROJECT_PUBLISHED);
        if (finish instanceof Boolean) {
            if ((Boolean) finish) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @OnActivityResult(UIConstant.REQUEST_PREVIEW_TEMPLATE)
    void finishCurrentAfterPreview() {
        // The same check as after editing: a preview that leads to a publish sets the flag, and
        // this screen then closes too.
        Object finish = Caches.get(CacheKey.FINISH_ACTIVITY_AFTER_PROJECT_PUBLISHED);
        if (finish instanceof Boolean) {
            if ((Boolean) finish) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
