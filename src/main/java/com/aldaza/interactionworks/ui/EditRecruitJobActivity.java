/*
 * Lets the user build and edit a list of recruitment jobs and returns that list to the caller.
 * Incoming UIJobParams become swipe rows in jobs, which is put in the cache under
 * CREATED_SWIPE_ITEMS before the drag-swipe fragment is built and launched. Tapping a row or the
 * create button opens the job requirement editor for a result, and that result either updates the
 * row at the returned position or appends a new row, then refreshes the fragment. The action
 * button copies the rows back into jobParamList, and finish puts that list into the result intent.
 */
package com.aldaza.interactionworks.ui;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.model.data.UIJobParams;
import com.aldaza.interactionworks.ui.base.BaseActivity;
import com.aldaza.interactionworks.ui.base.OnCreateNewQuestionListener;
import com.aldaza.interactionworks.ui.base.OnDragDropViewClickListener;
import com.aldaza.interactionworks.ui.data.SwipeItemRowData;
import com.aldaza.interactionworks.ui.widget.AbstractDataProvider;
import com.aldaza.interactionworks.ui.base.UIConstant;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;

/**
 * 添加招聘岗位列表的界面
 */

@EActivity(R.layout.activity_edit_recruit_job)
public class EditRecruitJobActivity extends BaseActivity implements OnCreateNewQuestionListener, OnDragDropViewClickListener {

	/**
	 * Sent as the position when creating a job; the result handler treats any position outside 0
	 * to size-1, including this -1, as an add.
	 */
	public static final int POSITION_NONE = -1;
	/**
	 * Adding is refused once jobs holds this many rows; rows passed in through the extra are not
	 * capped by it.
	 */
	public static final int MAX_JOB_COUNT = 6;

	/**
	 * Rows in display order; an index here is the position sent to the requirement editor and read
	 * back from its result.
	 */
	ArrayList<SwipeItemRowData> jobs = new ArrayList<>();

	/**
	 * Color of the last incoming job, given to jobs created on this screen; stays null when no job
	 * came in.
	 */
	String buttonColor;

	// Without the extra the screen starts with no jobs, and this list carries the result.
	@Extra
	ArrayList<UIJobParams> jobParamList = new ArrayList<>();

	DragSwipeFragment dragSwipeFragment;

	@AfterViews
	void setupScreen() {

		if (jobParamList != null) {
			for (UIJobParams jobParams : jobParamList) {
				buttonColor = jobParams.getButtonColor();
				// Each incoming job becomes a row numbered from 1 and keeps its UIJobParams as raw
				// data, so edits are later written back into that same object.
				jobs.add(new SwipeItemRowData(jobs.size() + 1, jobParams.getDesc(), jobParams.getTitle(), jobParams.getOptionId(), jobParams));
			}
		}

		Caches.put(CacheKey.CREATED_SWIPE_ITEMS, jobs);

		dragSwipeFragment = DragSwipeFragment_.builder().
				customLayoutId(R.layout.fragment_add_new_recruit_job).build();
		launchFragmentNoHistory(R.id.jobsContainer, dragSwipeFragment);
	}


	@Override
	public void setContentView(int layoutResID) {
		super.setRawContentView(layoutResID);
	}

	@Override
	public void onDragDropViewClick(AbstractDataProvider.Data data) {
		if (data instanceof SwipeItemRowData) {
			// The index found here is sent out and returned unchanged by the editor, and it
			// selects the row to update.
			int position = jobs.indexOf(data);

			// Row text is the job title and label is the description, matching how rows are built
			// and read back in getModifiedJobsData.
			EditJobRequirementActivity_.intent(this).position(position).job(data.getText()).jobDesc(data.getLabel()).
					optionId(((SwipeItemRowData) data).getOptionId()).startForResult(UIConstant.REQUEST_EDIT_JOB_DESC);
		}
	}

	@Override
	public void onCreateQuestionButtonClick() {
		// With six rows, a seventh add shows a hint instead of opening the editor.
		if (jobs.size() >= MAX_JOB_COUNT) {
			CommonUtil.toast(R.string.add_six_job_at_most_hint);
			return;
		}
		EditJobRequirementActivity_.intent(this).position(POSITION_NONE).startForResult(UIConstant.REQUEST_EDIT_JOB_DESC);
	}

	@OnActivityResult(UIConstant.REQUEST_EDIT_JOB_DESC)
	void onEditJobRequirementResult(int resultCode, @OnActivityResult.Extra(UIConstant.EXTRA_RECRUIT_JOB_POSITION) int position,
									@OnActivityResult.Extra(UIConstant.EXTRA_RECRUIT_JOB_NAME) String job,
									@OnActivityResult.Extra(UIConstant.EXTRA_RECRUIT_JOB_DESC) String jobDesc,
									@OnActivityResult.Extra(UIConstant.EXTRA_RECRUIT_JOB_OPTION_ID) String optionId) {
		// Any result code other than cancel is applied.
		if (resultCode != RESULT_CANCELED) {
			//修改
			if (position >= 0 && position < jobs.size()) {
				SwipeItemRowData rowData = jobs.get(position);
				rowData.setText(job);
				rowData.setLabel(jobDesc);
				rowData.setOptionId(optionId);

			} else { //新增
				// New rows carry no raw UIJobParams; getModifiedJobsData creates one for each of
				// them.
				SwipeItemRowData newJob = new SwipeItemRowData(jobs.size() + 1, jobDesc, job, optionId, null);
				jobs.add(newJob);
			}
			dragSwipeFragment.updateContent();
		}
	}

	@Override
	protected void onActionButtonClick() {
		// The same list object is cleared and refilled rather than replaced, and finish then puts
		// it in the result.
		jobParamList.clear();
		jobParamList.addAll(getModifiedJobsData());

		finish();
	}

	private ArrayList<UIJobParams> getModifiedJobsData() {
		ArrayList<UIJobParams> jobsData = new ArrayList<>();
		for (SwipeItemRowData item : jobs) {
			UIJobParams data;
			// Rows from the extra reuse their original object, so its other fields are kept; new
			// rows get a fresh object with the shared buttonColor.
			if (item.getRawData() instanceof UIJobParams) {
				data = (UIJobParams) item.getRawData();
			} else {
				data = new UIJobParams();
				data.setButtonColor(buttonColor);
			}
			data.setOptionId(item.getOptionId());
			data.setTitle(item.getText());
			data.setDesc(item.getLabel());
			jobsData.add(data);
		}
		return jobsData;
	}

	@Override
	public void finish() {
		// Each call to finish reports RESULT_OK with the list; if the action button was not
		// pressed, jobParamList still holds the incoming jobs.
		setResult(RESULT_OK, getIntent().putExtra(UIConstant.EXTRA_RECRUIT_JOB_LIST, jobParamList));
		super.finish();
	}
}
