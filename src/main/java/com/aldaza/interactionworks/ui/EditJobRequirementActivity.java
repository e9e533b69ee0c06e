/*
 * Edits a recruiting job's title and description, prefilled from the job and jobDesc extras. On
 * the action button both fields are trimmed and must be non-empty, with the title checked first.
 * The values are then returned with the unchanged position and option id in the result intent.
 */
package com.aldaza.interactionworks.ui;

import android.text.TextUtils;
import android.widget.EditText;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.ui.base.BaseActivity;
import com.aldaza.interactionworks.ui.base.UIConstant;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_edit_job_requirement)
public class EditJobRequirementActivity extends BaseActivity {

    @ViewById
    EditText jobName;
    @ViewById
    EditText jobRequirement;

    @Extra
    String job;
    @Extra
    String jobDesc;
    @Extra
    String optionId;
    /**
     * Passed back unchanged so the caller can tell which entry was edited.
     */
    @Extra
    int position;

    @AfterViews
    void setupViews() {
        if (!TextUtils.isEmpty(job)) {
            jobName.setText(job);
        }

        if (!TextUtils.isEmpty(jobDesc)) {
            jobRequirement.setText(jobDesc);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setRawContentView(layoutResID);
    }

    @Override
    protected void onActionButtonClick() {
        job = jobName.getText().toString().trim();
        jobDesc = jobRequirement.getText().toString().trim();
        // A missing option id is returned as an empty string rather than null.
        if (optionId == null) {
            optionId = "";
        }
        // Only the first empty field is reported, so an empty title hides an empty description.
        if (job.equals("")) {
            CommonUtil.toast(R.string.job_title_empty);
        } else if (jobDesc.equals("")) {
            CommonUtil.toast(R.string.job_desc_empty);
        } else {
            // The results are written onto the same intent that started this activity.
            getIntent().putExtra(UIConstant.EXTRA_RECRUIT_JOB_NAME, job);
            getIntent().putExtra(UIConstant.EXTRA_RECRUIT_JOB_DESC, jobDesc);
            getIntent().putExtra(UIConstant.EXTRA_RECRUIT_JOB_POSITION, position);
            getIntent().putExtra(UIConstant.EXTRA_RECRUIT_JOB_OPTION_ID, optionId);
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

}
