/*
 * Lets the user pick a template for a new page in a project, split into display and function tabs.
 * After the views bind, templates for the project's function id are fetched from the server. The
 * display list is kept whole, while the function list is filtered against the pages the project
 * already has, and then the display tab is shown. Each tab click swaps a fragment into the
 * sub-container, passing the project id and the matching list. A wizard overlay is shown on the
 * first visit only and hidden on tap.
 */
package com.aldaza.interactionworks.ui;

import android.view.View;
import android.widget.RadioButton;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.model.ModelTags;
import com.aldaza.interactionworks.model.ModelUtil;
import com.aldaza.interactionworks.model.data.Project;
import com.aldaza.interactionworks.server.Response;
import com.aldaza.interactionworks.server.ServerApi;
import com.aldaza.interactionworks.server.response.PageTemplatesResponseData;
import com.aldaza.interactionworks.server.response.PageTemplatesResponseData.PageTemplate;
import com.aldaza.interactionworks.ui.base.BaseActivity;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_add_new_page)
public class AddNewPageActivity extends BaseActivity {
    @ViewById
    RadioButton displayPageTabButton;
    @ViewById
    RadioButton functionPageTabButton;

    @Extra
    Project project;

    /**
     * Filled only by the template request callback, so it stays empty until that request succeeds.
     */
    private ArrayList<PageTemplate> funcTemplates = new ArrayList<PageTemplate>();
    private ArrayList<PageTemplate> displayTemplates = new ArrayList<PageTemplate>();

    @ViewById
    View wizardView;

    @AfterViews
    void setupViews() {
        // Without a project no templates are requested and both lists stay empty.
        if(project != null) {
            CommonUtil.showLoadingDialog(this);
            ServerApi.getPageTemplateList(project.getFuncId()).execute(new Response<PageTemplatesResponseData>(
                    PageTemplatesResponseData.class) {
                @Override
                public void onSucceed(PageTemplatesResponseData obj) {
                    CommonUtil.hideLoadingDialog();
                    displayTemplates.addAll(obj.getDispTemplates());
                    funcTemplates.addAll(filterTemplates(obj.getFuncTemplates()));

                    // Opens the display tab only once data exists, so the first fragment gets the
                    // loaded list.
                    displayTemplates();
                }
            });
        }

        // The cache flag defaults to true, so the wizard shows on the first visit; writing false
        // straight away keeps it hidden on every later visit.
        if(Caches.getBoolean(CacheKey.SHOW_ADD_NEW_PAGE_WIZARD, true)) {
            wizardView.setVisibility(View.VISIBLE);
            Caches.put(CacheKey.SHOW_ADD_NEW_PAGE_WIZARD, false);
        }
    }

    @Click
    void wizardView() {
        wizardView.setVisibility(View.GONE);
    }


    /**
     * Builds and returns a new list, leaving the server's list untouched.
     */
    private ArrayList<PageTemplate> filterTemplates(ArrayList<PageTemplate> templates) {
        ArrayList<PageTemplate> tempList = new ArrayList<PageTemplate>();
        // If the project has no function page yet, every function template is offered.
        if(!ModelUtil.hasFuncPage(project.getPages())) {
            tempList.addAll(templates);
        } else {
            ModelTags.SceneType currSceneType = ModelTags.SceneType.valueOfFuncId(project
                    .getFuncId());
            if (templates != null && templates.size() > 0) {
                for (PageTemplatesResponseData.PageTemplate t : templates) {
                    // Otherwise drops each template whose subType equals the project's scene tag,
                    // ignoring case: with tag X, a template of subType "x" is removed and one of
                    // "y" is kept. If the scene type can't be resolved from the function id, no
                    // template is kept.
                    if (currSceneType != null && !currSceneType.getTag().equalsIgnoreCase(t.getSubType())) {
                        tempList.add(t);
                    }
                }
            }
        }
        return tempList;
    }

    @Click(R.id.displayPageTabButton)
    void displayTemplates() {
        launchFragmentNoHistory(
                R.id.subFragmentContainer,
                DisplayPageFragment_.builder().projectId(project.getId()).pageTemplates(displayTemplates)
                        .build());
    }

    @Click(R.id.functionPageTabButton)
    void displayFuncTemplates() {
        launchFragmentNoHistory(
                R.id.subFragmentContainer,
                FunctionPageFragment_.builder().projectId(project.getId()).pageTemplates(funcTemplates)
                        .build());
    }
}
