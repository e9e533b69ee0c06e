/*
 * Edits a picture-and-text choice question, showing its options as a two-column grid inside a
 * ListView. The list header holds the title box, and the footer holds the single/multiple radio
 * buttons, the skip switch and the maximum-choices picker. setContentView inflates the header and
 * footer and binds their views into fields, and setupViews then fills them from the loaded
 * question, adding one grid cell per server option. New options come back from the add-option
 * screen, are appended and have their pictures uploaded, while deleting a server-backed option
 * waits for the server. collectQuestionData hands the chosen type and the picture list to the
 * question data proxy.
 */
package com.aldaza.interactionworks.ui;

import android.net.Uri;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.server.Response;
import com.aldaza.interactionworks.server.ServerApi;
import com.aldaza.interactionworks.server.data.CommonQuestion;
import com.aldaza.interactionworks.server.data.OptionItem;
import com.aldaza.interactionworks.server.response.ResponseData;
import com.aldaza.interactionworks.ui.data.BasePicItem;
import com.aldaza.interactionworks.ui.data.QuestionType;
import com.aldaza.interactionworks.ui.widget.SquareImageView;
import com.aldaza.interactionworks.ui.base.UIConstant;

import java.util.ArrayList;

import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;

@EActivity(R.layout.activity_pic_text_choice_edit)
public class EditPicTextChoiceActivity extends CommonEditQuestionActivity {

    /**
     * Option cells in display order. Items built from server options carry their OptionItem as raw
     * data and newly added ones carry none; doDeleteItem tells them apart by that.
     */
    ArrayList<BasePicItem> picItems = new ArrayList<>();
    MultiPicAdapter multiPicAdapter = new MultiPicAdapter();
    ListView multiPicView;
    RadioButton singleChoiceButton;
    RadioButton multiChoiceButton;
    View dividerLine;
    View header;
    View footer;

    @Override
    protected void setupViews(CommonQuestion questionData) {
        // setupChoiceType uses footer views bound in setupFooter, so this relies on setContentView
        // having run before it.
        super.setupViews(questionData);
        setupChoiceType(questionData);
        updateOptionImages(questionData);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setRawContentView(layoutResID);
        // The header holds the title box and the footer the choice-type controls. Both are
        // inflated detached, so their children are looked up on the inflated view itself rather
        // than on the activity.
        setupHeader(View.inflate(this, R.layout.pic_text_list_header, null));
        setupFooter(View.inflate(this, R.layout.pic_text_list_footer, null));

        multiPicView = (ListView) findViewById(R.id.multiPicView);
        // Header and footer are added before setAdapter, the order ListView requires on older
        // platform versions.
        multiPicView.addHeaderView(header);
        multiPicView.addFooterView(footer);
        multiPicView.setAdapter(multiPicAdapter);
    }

    /**
     * A cancelled or incomplete result is dropped without adding an option; that is the case when
     * text, picture or thumbnail is empty.
     */
    @OnActivityResult(UIConstant.REQUEST_NEW_IMAGE_OPTION)
    void onNewImageOptionEditedResult(@OnActivityResult.Extra(UIConstant.EXTRA_IMAGE_OPTION_TEXT) String optionText,
                                      @OnActivityResult.Extra(UIConstant.EXTRA_IMAGE_OPTION_PIC) String originPicPath,
                                      @OnActivityResult.Extra(UIConstant.EXTRA_IMAGE_OPTION_THUMBNAIL) String thumbNailPath) {
        if (TextUtils.isEmpty(originPicPath) || TextUtils.isEmpty(optionText) || TextUtils.isEmpty(thumbNailPath)) {
            return;
        }
        createNewImageOption(originPicPath, thumbNailPath, optionText);
    }

    public void createNewImageOption(String originPicPath, String thumbNailPath, String optionText) {
        // The id is one past the current count, so the fourth option gets 4. The item has no raw
        // data, so deleting it later stays local.
        BasePicItem picItem = new BasePicItem(picItems.size() + 1, thumbNailPath, optionText).setOriginPicPath(originPicPath);
        picItems.add(picItem);
        multiPicAdapter.notifyDataSetChanged();
        // Both uploads start right after the cell appears. The thumbnail string is parsed as a Uri
        // and only its path part is passed on, so a file URI becomes a plain file path.
        optionPicUploader.uploadOriginPic(picItem, originPicPath);
        optionPicUploader.uploadThumbnailPic(picItem, Uri.parse(thumbNailPath).getPath());
    }

    private void updateOptionImages(CommonQuestion questionDetailData) {
        ArrayList<OptionItem> picOptions = questionDetailData.getOptions();
        // Items are appended to any already in the list rather than replacing them; a null or
        // empty option list only refreshes the grid.
        if (picOptions != null && picOptions.size() > 0) {
            for (OptionItem optionItem : picOptions) {
                BasePicItem pic = new BasePicItem(picItems.size() + 1, optionItem.getThumbnail(), optionItem.getTitle())
                        .setOriginPicPath(optionItem.getImgUrl());
                // Keeping the OptionItem marks the cell as stored on the server, so deleting it
                // goes through ServerApi.deleteOption.
                pic.setRawData(optionItem);
                picItems.add(pic);
            }
        }

        multiPicAdapter.notifyDataSetChanged();
    }

    @Click(R.id.inputLinesContainer)
    void onInputLinesContainerClick() {
        // The picker offers 1 up to the larger of the picture count and the current maximum, and
        // it opens on maxNumber. For example, 5 pictures with maxNumber 2 gives 1 to 5. The pick
        // is delivered to this activity as the listener.
        LinesChoiceDialog dialog = new LinesChoiceDialog(this, CommonUtil.makeNumberRanges(1, Math.max(picItems.size(), maxNumber)));
        dialog.setCurrentLine(maxNumber);
        dialog.setOnChoiceSelectListener(this);
        dialog.show();
    }

    void setupHeader(View headerView) {
        // The title box sits in the list header, not in the activity layout, so it is bound to the
        // inherited field here.
        this.titleEditBox = (EditText) headerView.findViewById(R.id.titleEditBox);
        header = headerView;
    }

    void setupFooter(View footerView) {
        singleChoiceButton = (RadioButton) footerView.findViewById(R.id.singleChoiceButton);
        multiChoiceButton = (RadioButton) footerView.findViewById(R.id.multiChoiceButton);
        // These inherited controls live in the footer, which is not yet attached to the list, so
        // they are found through the footer view.
        couldSkipQuestion = (SwitchCompat) footerView.findViewById(R.id.couldSkipQuestion);
        maxNumberLabel = (TextView) footerView.findViewById(R.id.maxNumberLabel);
        maxNumberText = (TextView) footerView.findViewById(R.id.maxNumberText);
        maxNumberContainer = footerView.findViewById(R.id.maxNumberContainer);
        dividerLine = footerView.findViewById(R.id.dividerLine);
        footer = footerView;
    }

    private void setupChoiceType(CommonQuestion questionData) {
        // Only the two picture-and-text types change the controls; any other type leaves them as
        // the layout set them.
        switch (questionData.getType()) {
            case imageTextSingleChoice:
                selectSingleChoiceType();
                break;
            case imageTextMultiChoice:
                selectMultiChoiceType();
                break;
        }
    }

    private void selectSingleChoiceType() {
        singleChoiceButton.setChecked(true);
        // Single choice hides the maximum-choices row and its divider.
        dividerLine.setVisibility(View.GONE);
        maxNumberContainer.setVisibility(View.GONE);
    }

    private void selectMultiChoiceType() {
        multiChoiceButton.setChecked(true);
        dividerLine.setVisibility(View.VISIBLE);
        maxNumberContainer.setVisibility(View.VISIBLE);
        // The maximum is only written to the label once a question has been loaded into
        // questionData.
        if (questionData != null) {
            maxNumberText.setText(Integer.toString(maxNumber));
        }
    }

    @CheckedChange(R.id.singleChoiceButton)
    void singleChoiceButton(boolean isChecked) {
        if (isChecked) {
            selectSingleChoiceType();
            // Single choice allows exactly one answer, whatever maximum was set before.
            maxNumber = 1;
        }
    }

    @CheckedChange(R.id.multiChoiceButton)
    void multiChoiceButton(boolean isChecked) {
        if (isChecked) {
            // The maximum is raised to at least 1 before the views update, so a stored 0 shows as
            // 1.
            maxNumber = Math.max(1, maxNumber);
            selectMultiChoiceType();
        }
    }

    @Override
    protected boolean isOptionsValid() {
        // At least one picture option is required.
        return picItems.size() > 0;
    }

    @Override
    protected void collectQuestionData() {
        super.collectQuestionData();
        // The type is only written when the checked button differs from the loaded type.
        if (isQuestionTypeChanged()) {
            questionDataProxy.updateType(singleChoiceButton.isChecked()
                    ? QuestionType.imageTextSingleChoice : QuestionType.imageTextMultiChoice);
        }

        if (picItems.size() > 0) {
            questionDataProxy.collectPicOptionsModifications(picItems);
        }
    }

    private boolean isQuestionTypeChanged() {
        // Starts as changed and is cleared only when the checked button matches the loaded type.
        // Single checked on a loaded imageTextMultiChoice question stays true, and if neither
        // button is checked the result is true.
        boolean typeChanged = true;
        if (singleChoiceButton.isChecked()) {
            if (questionData.getType() == QuestionType.imageTextSingleChoice) {
                typeChanged = false;
            }
        } else if (multiChoiceButton.isChecked() && questionData.getType() == QuestionType.imageTextMultiChoice) {
            typeChanged = false;
        }
        return typeChanged;
    }

    private View.OnClickListener deleteIconOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The item was stored on the delete button by bindItemView; a button with no tag is
            // ignored.
            final BasePicItem item = (BasePicItem) v.getTag(R.id.view_bind_data);
            if (item != null) {
                doDeleteItem(item);
            }
        }
    };

    private View.OnClickListener addImageButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The new option comes back through onNewImageOptionEditedResult under the same
            // request code.
            final AddPicTextOptionActivity_.IntentBuilder_ intentBuilder_ = AddPicTextOptionActivity_.intent(EditPicTextChoiceActivity.this);
            intentBuilder_.startForResult(UIConstant.REQUEST_NEW_IMAGE_OPTION);
        }
    };

    private void doDeleteItem(final BasePicItem item) {
        // Options without raw data exist only locally and are removed at once. Server-backed ones
        // are removed only after the server confirms, so a failed request leaves the cell in
        // place.
        if (item.getRawData() == null) {
            picItems.remove(item);
            multiPicAdapter.notifyDataSetChanged();
        } else {
            OptionItem optionItem = (OptionItem) item.getRawData();
            ServerApi.deleteOption(surveyId, questionId, optionItem.getId()).execute(new Response<ResponseData>(ResponseData.class) {
                @Override
                public void onSucceed(ResponseData obj) {
                    // 删除图片选项成功
                    picItems.remove(item);
                    multiPicAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Lays the pictures out two per row, followed by one add-button cell; rows are built from cell
     * indexes rather than from list positions.
     */
    class MultiPicAdapter extends BaseAdapter {
        public static final int COUNT_PER_ITEM = 2;

        @Override
        public int getCount() {
            // Rows cover the pictures plus the add cell, two per row. With 0 pictures, round(0) =
            // 0 plus 1 gives 1 row. With 3 pictures, round(1.5) = 2 and the count is odd, so 2
            // rows. With 4 pictures, 2 plus 1 gives 3 rows, the last holding only the add cell.
            int count = Math.round(picItems.size() * 1.0f / COUNT_PER_ITEM);
            if (picItems.size() % COUNT_PER_ITEM == 0) {
                count++;
            }
            return count;
        }

        @Override
        public BasePicItem getItem(int position) {
            // Takes a cell index, not a row position. Index n, one past the last picture, yields a
            // placeholder of view type IMG_TYPE_ADD_BUTTON for the add button. Anything beyond
            // yields null, and the cell is hidden.
            return position < picItems.size() ? picItems.get(position) : isAddImagePosition(position) ?
                    new BasePicItem(0, null, null, BasePicItem.IMG_TYPE_ADD_BUTTON) : null;
        }

        public boolean isAddImagePosition(int position) {
            return picItems.size() == position;
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, not option ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their ListItemHolder in the view tag, so only new rows are
            // inflated and searched.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.pic_text_list_item_layout, null);
                convertView.setTag(new ListItemHolder(convertView));
            }
            bindView(convertView, position);
            return convertView;
        }

        private void bindView(View convertView, int position) {
            // Row r shows cells 2r and 2r+1, so row 1 shows cells 2 and 3.
            int itemIndex = position * COUNT_PER_ITEM;
            BasePicItem leftItem = getItem(itemIndex);
            BasePicItem rightItem = getItem(itemIndex + 1);
            ListItemHolder holder = (ListItemHolder) convertView.getTag();
            bindItemView(holder.leftItem, leftItem);
            bindItemView(holder.rightItem, rightItem);
        }

        private void bindItemView(BasePicHolder itemHolder, BasePicItem itemData) {
            if (itemData != null) {
                // Only view type IMG_TYPE_VIEW is drawn as a picture; any other item, such as the
                // add placeholder, shows the add button.
                if (BasePicItem.IMG_TYPE_VIEW == itemData.getViewType()) {
                    CommonUtil.loadLinksPic(getValidPicUrl(itemData.getThumbnailPath()), itemHolder.pic, R.drawable.wenjuan);
                    itemHolder.picName.setText(itemData.getText());
                    itemHolder.showBasePic();
                    // Tag and listener are set on every bind because a recycled row may have shown
                    // a different item.
                    itemHolder.deleteButton.setTag(R.id.view_bind_data, itemData);
                    itemHolder.deleteButton.setOnClickListener(deleteIconOnClickListener);
                } else {
                    itemHolder.showAddButton();
                    itemHolder.addPicView.setOnClickListener(addImageButtonOnClickListener);
                }
            } else {
                itemHolder.hideAll();
            }
        }

        private String getValidPicUrl(String thumbNail) {
            // File URLs and strings that CommonUtil.isImageUrl accepts are used as they are;
            // anything else is treated as a path on the fixed server host and prefixed with it.
            return URLUtil.isFileUrl(thumbNail) || CommonUtil.isImageUrl(thumbNail) ? thumbNail : ("http://www.survey-host.example" + thumbNail);
        }

        /**
         * Holds the two cell holders of one row, found once when the row is inflated.
         */
        class ListItemHolder {
            BasePicHolder leftItem;
            BasePicHolder rightItem;

            public ListItemHolder(View rootView) {
                leftItem = new BasePicHolder(rootView.findViewById(R.id.leftItem));
                rightItem = new BasePicHolder(rootView.findViewById(R.id.rightItem));
            }
        }

        class BasePicHolder {
            SquareImageView pic;
            TextView picName;
            TextView deleteButton;
            SquareImageView addPicView;

            public BasePicHolder(View rootView) {
                pic = (SquareImageView) rootView.findViewById(R.id.pic);
                picName = (TextView) rootView.findViewById(R.id.picName);
                deleteButton = (TextView) rootView.findViewById(R.id.deleteButton);
                addPicView = (SquareImageView) rootView.findViewById(R.id.addButton);
            }

            /**
             * Used for the empty cell after the add button, for example the right half of the last
             * row when the picture count is even.
             */
            public void hideAll() {
                pic.setVisibility(View.GONE);
                picName.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                addPicView.setVisibility(View.GONE);
            }

            /**
             * Name and delete views become INVISIBLE rather than GONE, so they keep their layout
             * space while the add button shows.
             */
            public void showAddButton() {
                pic.setVisibility(View.GONE);
                picName.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.INVISIBLE);
                addPicView.setVisibility(View.VISIBLE);
            }

            public void showBasePic() {
                pic.setVisibility(View.VISIBLE);
                picName.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                addPicView.setVisibility(View.GONE);
            }
        }
    }
}
