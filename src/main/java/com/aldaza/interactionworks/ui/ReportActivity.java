/*
 * Hosts a project's report and switches reportContainer between a card view, a data table and a
 * form through three radio buttons. Each switch goes through launchFragmentOR404, which shows
 * NoWIFIFragment instead when no network is available at that moment. The action button opens
 * ShareActivity in report mode, and the download button opens ReportDownloadActivity.
 */
package com.aldaza.interactionworks.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.ui.base.BaseActivity;
import com.aldaza.interactionworks.ui.base.BaseFragment;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ReportActivity extends BaseActivity {

    @ViewById
    ImageButton backButton;
    @ViewById
    TextView toolBarTitle;
    @ViewById
    ImageButton actionButton;
    @ViewById
    ImageButton downloadButton;
    @ViewById
    RelativeLayout toolBar;
    @ViewById
    RadioButton dataButton;
    @ViewById
    RadioButton tableButton;
    @ViewById
    RadioButton formButton;
    @ViewById
    FrameLayout reportContainer;

    @Extra
    String projectId;
    @Extra
    String previewURL;
    @Extra
    String projectTitle;

    private View default404View;
    private Button reloadButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are bound once setContentView returns, so toolBarTitle can be used on the next
        // line.
        setContentView(R.layout.activity_report);

        toolBarTitle.setText(R.string.title_report);

        // Opens with the card view, the same fragment that dataButton shows.
        launchFragmentOR404(CardFragment_.builder().projectId(projectId).build());
    }

    @Override
    protected void onActionButtonClick() {
        // isReportShare true and projectTitle set this share apart from the project share started
        // in PreviewProjectActivity.
        ShareActivity_.intent(this)
                .projectId(projectId)
                .previewURL(previewURL)
                .projectTitle(projectTitle)
                .isReportShare(true)
                .start();
    }

    /**
     * Connectivity is checked only when a fragment is launched. If the network comes back later,
     * the no-network fragment stays until another button is tapped.
     */
    private void launchFragmentOR404(BaseFragment fragmentTo) {

        if (CommonUtil.isNetworkAvailable(this)) {
            launchFragmentNoHistory(R.id.reportContainer, fragmentTo);
        } else {
            launchFragmentNoHistory(R.id.reportContainer, NoWIFIFragment_.builder().build());
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setRawContentView(layoutResID);
    }

    @Click
    void dataButton() {
        launchFragmentOR404(CardFragment_.builder().projectId(projectId).build());
    }

    @Click
    void tableButton() {
        launchFragmentOR404(DataTableFragment_.builder().projectId(projectId).build());
    }

    @Click
    void formButton() {
        launchFragmentOR404(FormFragment_.builder().projectId(projectId).build());
    }

    @Click
    void downloadButton() {
        // Starts the download instructions screen with no extras.
        ReportDownloadActivity_.intent(this).start();
    }
}
