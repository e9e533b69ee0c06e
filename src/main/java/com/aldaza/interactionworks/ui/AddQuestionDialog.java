/*
 * Shows the question types passed in by the caller as a paged grid of buttons and returns the one
 * tapped. The types are split into pages of at most six: one page for up to six types, or two
 * pages with a circle indicator for seven to twelve. Each button is found by its tag in an
 * inflated page layout, filled with the type's text and icon, and given the type as view data.
 * Tapping a button returns that type as an OK result, the close button cancels, and tapping the
 * bottom frame just finishes.
 */
package com.aldaza.interactionworks.ui;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.ui.base.UIConstant;
import com.aldaza.interactionworks.ui.data.QuestionType;
import com.aldaza.interactionworks.ui.widget.pageindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_add_question)
public class AddQuestionDialog extends FragmentActivity implements View.OnClickListener {

    @ViewById
    ImageButton closeButton;
    @ViewById
    ViewPager questionPage;
    @ViewById
    CirclePageIndicator questionPageIndicator;
    @ViewById
    RelativeLayout bottomFrame;

    /**
     * Must be non-null, because its size decides how many pages are built.
     */
    @Extra
    ArrayList<QuestionType> questionTypes;

    public static final int BUTTON_NUMBER_PER_PAGE = 6;

    public static final int MAX_QUESTION_ITEM = 12;
    /**
     * Holds up to twelve buttons across both pages, indexed by their overall position.
     */
    private TextView questionButton[] = new TextView[MAX_QUESTION_ITEM];
    /**
     * Pages built once in setupQuestionButtons and reused by the pager adapter for the life of the
     * screen.
     */
    private ArrayList<View> mViews = new ArrayList<View>();

    @AfterViews
    void setupViews() {
        setupQuestionButtons();
        closeButton.setOnClickListener(this);
        QuestionPageAdapter adapter = new QuestionPageAdapter();
        questionPage.setAdapter(adapter);
        questionPageIndicator.setViewPager(questionPage);

    }

    /**
     * Fills the buttons of one page; startArrayIndex is the overall position of the list's first
     * item, so tags and array slots continue across pages.
     */
    private View setupPageView(View view, List<QuestionType> questionTypeList, int startArrayIndex) {
        for (int i = 0; i < questionTypeList.size(); i++) {
            int index = i + startArrayIndex;
            // Tags run from questionItem1 upward across pages: on the second page, i = 0 with a
            // start of 6 looks up questionItem7 and stores it in slot 6.
            String viewName = "questionItem" + (index + 1);
            questionButton[index] = (TextView) view.findViewWithTag(viewName);
            QuestionType questionType = questionTypeList.get(i);
            // A tag missing from the layout, or a null type, leaves that slot unset and its view
            // untouched.
            if (questionButton[index] != null && questionType != null) {
                questionButton[index].setText(questionType.getTextRes());
                questionButton[index].setCompoundDrawablesWithIntrinsicBounds(0, questionType.getIconRes(), 0, 0);
                questionButton[index].setOnClickListener(this);
                // Stores the type under a resource key so onClick can read it back from the
                // clicked view.
                questionButton[index].setTag(R.id.view_bind_data, questionType);
                questionButton[index].setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    private void setupQuestionButtons() {
        // The indicator stays hidden unless a second page is built.
        questionPageIndicator.setVisibility(View.GONE);
        // With zero to six types one page is built; an empty list gives a page with no button
        // filled.
        if (questionTypes.size() <= BUTTON_NUMBER_PER_PAGE) {

            int endIndex = questionTypes.size() < BUTTON_NUMBER_PER_PAGE ? questionTypes.size()
                    : BUTTON_NUMBER_PER_PAGE;
            View view = setupPageView(makeQuestionViewPage(R.layout.registration_question_page1),
                    questionTypes.subList(0, endIndex), 0);
            mViews.add(view);

        }

        // With eight types, items 0–5 go on page one and 6–7 on page two. With more than twelve,
        // neither branch runs and the pager gets no pages.
        if (questionTypes.size() > BUTTON_NUMBER_PER_PAGE && questionTypes.size() <= MAX_QUESTION_ITEM) {
            int endIndex = BUTTON_NUMBER_PER_PAGE;
            if (questionTypes.size() < BUTTON_NUMBER_PER_PAGE) {
                endIndex = questionTypes.size();
            }
            View view = setupPageView(makeQuestionViewPage(R.layout.registration_question_page1),
                    questionTypes.subList(0, endIndex), 0);
            mViews.add(view);
            view = setupPageView(makeQuestionViewPage(R.layout.registration_question_page2),
                    questionTypes.subList(BUTTON_NUMBER_PER_PAGE, questionTypes.size()),
                    BUTTON_NUMBER_PER_PAGE);
            mViews.add(view);
            questionPageIndicator.setVisibility(View.VISIBLE);
        }

    }

    private View makeQuestionViewPage(int resId) {
        return View.inflate(this, resId, null);
    }

    @Click
    void bottomFrame() {
        finish();
    }

    public class QuestionPageAdapter extends PagerAdapter {

        public int getCount() {
            return mViews.size();
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Adds the stored view rather than inflating a new one, since every page already exists in
         * mViews.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViews.get(position);

            container.addView(view);
            return view;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in mViews so it can be added again when the user
            // pages back.
            container.removeView(mViews.get(position));
        }
    }

    @Override
    public void onClick(View v) {
        // Any click ends the screen; a view with no bound type finishes without setting a result.
        if (v == closeButton) {
            setResult(RESULT_CANCELED);
        } else {
            QuestionType questionType = (QuestionType) v.getTag(R.id.view_bind_data);
            if (questionType != null) {
                setResult(RESULT_OK, getIntent().putExtra(UIConstant.EXTRA_NEW_QUESTION, questionType));
            }
        }
        finish();
    }
}
