/*
 * Edits a choice question. The base question views come from the superclass, then the single or
 * multi choice state is set, and the option rows are cached for and shown in a SwipeFragment. The
 * add button, the maximum-number dialog and the two type buttons change optionRows and maxNumber.
 * collectQuestionData then writes the options, and the type if it changed, to questionDataProxy.
 */
package com.aldaza.interactionworks.ui;

import android.view.View;
import android.widget.RadioButton;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.server.data.CommonQuestion;
import com.aldaza.interactionworks.server.data.OptionItem;
import com.aldaza.interactionworks.ui.data.QuestionType;
import com.aldaza.interactionworks.ui.data.SwipeItemRowData;

import java.util.ArrayList;

import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Edits a single- or multi-choice question. Its options live in optionRows, which is shared with
 * the options fragment through the cache.
 */
@EActivity(R.layout.activity_choice)
public class EditChoiceActivity extends CommonEditQuestionActivity {
  @ViewById
  View dividerLine;

  @ViewById
  RadioButton multiChoiceButton;
  @ViewById
  RadioButton singleChoiceButton;

  SwipeFragment swipeFragment;

  /**
   * Shared with the fragment by reference through Caches, so rows added here show up once the
   * fragment is notified.
   */
  ArrayList<SwipeItemRowData> optionRows = new ArrayList<>(); 
  @Override
  protected void setupViews(CommonQuestion questionData) {
    super.setupViews(questionData);
    setupChoiceType(questionData);
    // 初始化 Swipe Fragment 数据
    {
      // The list is put under CREATED_SWIPE_ITEMS before the fragment is built and launched.
      Caches.put(CacheKey.CREATED_SWIPE_ITEMS, optionRows);
      swipeFragment = SwipeFragment_.builder().build();
      launchFragmentNoHistory(R.id.optionsContainer, swipeFragment);
    }
    // The rows are filled after the fragment is launched, and updateContent then refreshes it.
    updateQuestionList(questionData);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setRawContentView(layoutResID);
  }

  private void updateQuestionList(CommonQuestion detailData) {
    ArrayList<OptionItem> options = detailData.getOptions();
    if (options != null && options.size() > 0) {
      for (OptionItem item : options) {
        // Rows are numbered from 1 in option order, so the third option gets 3. Each row carries
        // the option's title, id and the OptionItem itself.
        SwipeItemRowData data = new SwipeItemRowData(optionRows.size() + 1, "", item.getTitle(), item.getId(), item);
        optionRows.add(data);
      }
      swipeFragment.updateContent();
    }
  }

  @Click(R.id.maxNumberContainer)
  void choiceNumberContainer() {
    // Choices run from 1 up to the larger of the option count and maxNumber. For example, 4
    // options with maxNumber 2 give 1 to 4.
    LinesChoiceDialog dialog = new LinesChoiceDialog(this, CommonUtil.makeNumberRanges(1, Math.max(optionRows.size(), maxNumber)));
    dialog.setCurrentLine(maxNumber);
    dialog.setOnChoiceSelectListener(this);
    dialog.show();
  }

  @Override
  public void onCreateQuestionButtonClick() {
    // A new row titled "选项" is numbered after the last one and created with its flag set to true.
    SwipeItemRowData data = new SwipeItemRowData(optionRows.size() + 1, "选项", true);
    optionRows.add(data);
    swipeFragment.notifyAdded();
  }

  /**
   * Removing a row is not handled here.
   */
  @Override
  public void onSwipeItemRemoved(int position) {

  }

  @Override
  public void onChoiceSelected(String choiceText) {
    // Text that is not a number leaves maxNumber and its label unchanged.
    try {
      maxNumber = Integer.parseInt(choiceText);
      maxNumberText.setText(String.valueOf(maxNumber));
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
  }

  @CheckedChange
  void singleChoiceButton(boolean isChecked) {
    if (isChecked) {
      selectSingleChoiceType();
      // Single choice always sets maxNumber to 1.
      maxNumber = 1;
    }
  }

  @CheckedChange
  void multiChoiceButton(boolean isChecked) {
    if (isChecked) {
      // maxNumber is raised to at least 2 before selectMultiChoiceType shows it. For example, 1
      // becomes 2 and 5 stays 5.
      maxNumber = Math.max(2, maxNumber);
      selectMultiChoiceType();
    }
  }

  @Override
  protected boolean isOptionsValid() {
    return optionRows.size() > 0;
  }

  @Override
  protected void collectQuestionData() {
    super.collectQuestionData();
    if (optionRows.size() > 0) {
      questionDataProxy.collectOptionsModifications(optionRows);
    }

    // The type is written only when the checked button differs from the loaded question's type.
    if (isQuestionTypeChanged()) {
      questionDataProxy.updateType(singleChoiceButton.isChecked() ? QuestionType.singleChoice : QuestionType.multiChoice);
    }
  }

  private boolean isQuestionTypeChanged() {
    // Starts as true, so a state with neither button checked also counts as changed.
    boolean changed = true;
    if (singleChoiceButton.isChecked()) {
      if (questionData.getType() == QuestionType.singleChoice) {
        changed = false;
      }
    } else if (multiChoiceButton.isChecked()) {
      if (questionData.getType() == QuestionType.multiChoice) {
        changed = false;
      }
    }
    return changed;
  }

  private void setupChoiceType(final CommonQuestion data) {
    // Any other type leaves both buttons as they are.
    switch (data.getType()) {
      case singleChoice:
        selectSingleChoiceType();
        break;
      case multiChoice:
        selectMultiChoiceType();
        break;
    }
  }

  private void selectSingleChoiceType() {
    singleChoiceButton.setChecked(true);
    dividerLine.setVisibility(View.GONE);
    maxNumberContainer.setVisibility(View.GONE);
  }

  private void selectMultiChoiceType() {
    multiChoiceButton.setChecked(true);
    dividerLine.setVisibility(View.VISIBLE);
    maxNumberContainer.setVisibility(View.VISIBLE);
    maxNumberText.setText(String.valueOf(maxNumber));
  }
}
