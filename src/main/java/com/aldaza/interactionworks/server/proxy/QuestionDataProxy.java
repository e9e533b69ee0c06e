/*
 * Compares a question's edited state with the CommonQuestion it was built from and records only
 * the differences in a lazily created ModifiedQuestion, whose Gson JSON getChangedJson returns.
 * Edits to the title, skip flag, type and counts go straight into that change set. The three
 * collect entry points compare a UI list of text rows, picture items or job entries against the
 * original options and fill its add, modify, delete and sort lists. New options have no original
 * id, so they get ids made by adding QUESTION_OPTION_FAKE_ID_START to a UI id or list index; the
 * sort list reuses those same ids, so both lists refer to the same entries. Every write goes
 * through initTemp, so isDataChanged turns true at the first recorded change and stays true.
 */
package com.aldaza.interactionworks.server.proxy;

import android.text.TextUtils;

import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.common.Config;
import com.aldaza.interactionworks.common.Log;
import com.aldaza.interactionworks.common.QuestionUtil;
import com.aldaza.interactionworks.model.data.UIJobParams;
import com.aldaza.interactionworks.server.data.CommonQuestion;
import com.aldaza.interactionworks.server.data.ModifiedQuestion;
import com.aldaza.interactionworks.server.data.OptionItem;
import com.aldaza.interactionworks.ui.data.BasePicItem;
import com.aldaza.interactionworks.ui.data.QuestionType;
import com.aldaza.interactionworks.ui.data.SwipeItemRowData;

import java.util.ArrayList;

public class QuestionDataProxy {
    /**
     * Pending set of changes; it stays null until the first recorded change.
     */
    ModifiedQuestion temp;
    /**
     * The question as loaded. It is only read here, and its getOptions hands back a fresh list on
     * each call.
     */
    CommonQuestion origin;

    /**
     * data must not be null, because initTemp and every comparison dereference origin.
     */
    public QuestionDataProxy(CommonQuestion data) {
        origin = data;
    }

    /**
     * 更新问题的标题
     *
     * @param title 更新后的问题标题
     */
    public void updateTitle(String title) {
        initTemp();
        temp.setTitle(title);
    }

    /**
     * 更新问题的跳过状况
     *
     * @param skip
     */
    public void updateSkipStatus(boolean skip) {
        initTemp();
        // Stored as "1" or "0", the same strings that both getSkip methods read.
        temp.setSkip(skip ? "1" : "0");
    }

    /**
     * 更新问题类型
     *
     * @param questionType 更新后的问题类型
     */
    public void updateType(QuestionType questionType) {
        initTemp();
        temp.setType(questionType.getCode());
    }

    /**
     * 设置问题的回答人数上限
     *
     * @param number 回答人数上限
     */
    public void setQuestionMaxNumber(int number) {
        initTemp();
        temp.setMaxNumber(Integer.toString(number));
    }


    /**
     * 设置问题的回答人数下限
     *
     * @param number 回答人数下限
     */
    public void setQuestionMinNumber(int number) {
        initTemp();
        temp.setMinNumber(Integer.toString(number));
    }

    /**
     * Order matters: empty rows are removed from the caller's list first so they are neither added
     * nor counted. The sort list is written only when an add, modify or delete was found, so
     * reordering existing rows alone records no sort.
     */
    public void collectOptionsModifications(ArrayList<SwipeItemRowData> uiOptionsList) {
        boolean modified = false;

        stripInvalidOptionItems(uiOptionsList);
        if (collectAddedOptionItems(uiOptionsList)) modified = true;
        if (collectModifiedOptionItems(uiOptionsList)) modified = true;
        if (collectDeletedOptionItems(uiOptionsList)) modified = true;
        if (modified) collectOptionItemsOrder(uiOptionsList);
    }

    /**
     * Picture options record adds, modifies and deletes, but no sort list.
     */
    public void collectPicOptionsModifications(ArrayList<BasePicItem> picList) {
        collectAddedPicOptionItems(picList);
        collectModifiedPicOptionItems(picList);
        collectDeletedPicOptionItems(picList);
    }

    /**
     * Job options always run the order step, which writes a sort list only when the sequence of
     * ids differs from the original.
     */
    public void collectJobOptionsModifications(ArrayList<UIJobParams> jobList) {
        collectAddedJobOptionItems(jobList);
        collectModifiedJobOptionItems(jobList);
        collectDeletedJobOptionItems(jobList);
        collectJobOptionsOrder(jobList);
    }

    // 移除既无文字又无绑定数据的空行
    private void stripInvalidOptionItems(ArrayList<SwipeItemRowData> uiOptionsList) {
        // The index advances only past kept rows, because after a removal the next row has shifted
        // into the same index. Example: [A, empty, B] removes the empty row at index 1 and then
        // checks B at index 1.
        int index = 0;
        while (index < uiOptionsList.size()) {
            SwipeItemRowData rowData = uiOptionsList.get(index);
            // A row is kept if it has text or is bound to data.
            if (!TextUtils.isEmpty(rowData.getText()) || rowData.getRawData() != null) {
                index++;
                continue;
            }

            uiOptionsList.remove(rowData);
        }
    }

    private boolean collectAddedOptionItems(ArrayList<SwipeItemRowData> uiOptionsList) {
        boolean modified = false;
        ArrayList<OptionItem> adds = new ArrayList<>();

        for (SwipeItemRowData swipeItem : uiOptionsList) {
            // A row counts as new when it has no bound data, or when its option id passes
            // isFakeId.
            if (swipeItem.getRawData() == null || isFakeId(swipeItem.getOptionId())) {
                // Example: UI row id 7 becomes option id "1007". collectOptionItemsOrder builds
                // the same id for such a row, so the sort list matches the adds.
                String optionId = generateFakeId(swipeItem.getId());
                OptionItem optionItem = new OptionItem().setTitle(swipeItem.getText())
                        .setId(optionId);
                adds.add(optionItem);
                modified = true;
            }
        }

        // setAdds replaces any list left by an earlier collect call; when nothing is new, an
        // earlier adds list stays in temp.
        if (modified) {
            initTemp();
            temp.setAdds(adds);
        }

        return modified;
    }

    private boolean collectAddedPicOptionItems(ArrayList<BasePicItem> picList) {
        boolean modified = false;
        ArrayList<OptionItem> adds = new ArrayList<>();

        for (BasePicItem pic : picList) {
            // Only an unbound item counts as new here, with no fake-id test. Its text, original
            // picture path and thumbnail path become the new option.
            if (pic.getRawData() == null) {
                String optionId = generateFakeId(pic.getId());
                OptionItem optionItem = new OptionItem().setTitle(pic.getText())
                        .setImgUrl(pic.getOriginPicPath())
                        .setThumbnail(pic.getThumbnailPath())
                        .setId(optionId);
                adds.add(optionItem);
                modified = true;
            }
        }

        if (modified) {
            initTemp();
            temp.setAdds(adds);
        }

        return modified;
    }

    private boolean collectAddedJobOptionItems(ArrayList<UIJobParams> jobList) {
        boolean modified = false;
        ArrayList<OptionItem> adds = new ArrayList<>();

        // New job entries are those without an original option id, wherever they were dragged to.
        // Each is added under its index, as collectJobOptionsOrder names it: a new job at index 0
        // is added as "1000".
        ArrayList<String> originIds = getIds(origin.getOptions());
        for (int index = 0; index < jobList.size(); ++index) {
            UIJobParams jobParams = jobList.get(index);
            // contains uses equals, so a job whose option id is null or not among the original ids
            // counts as new.
            if (!originIds.contains(jobParams.getOptionId())) {
                String optionId = generateFakeId(index);
                OptionItem optionItem = new OptionItem().setTitle(jobParams.getTitle())
                        .setId(optionId);
                adds.add(optionItem);
                modified = true;
            }
        }

        if (modified) {
            initTemp();
            temp.setAdds(adds);
        }

        return modified;
    }

    private boolean collectModifiedJobOptionItems(ArrayList<UIJobParams> jobList) {
        boolean modified = false;
        ArrayList<OptionItem> options = origin.getOptions();
        ArrayList<OptionItem> modifies = new ArrayList<>();

        // For each original option, the first job with the same id is found and only the titles
        // are compared. Example: original {id "5", title "Driver"} and a job with id "5" and title
        // "Chauffeur" add a copy titled "Chauffeur" that keeps the original image fields.
        int size = options.size();
        for (int index = 0; index < size; ++index) {
            OptionItem optionItem = options.get(index);

            for (int j = 0; j < jobList.size(); ++j) {
                UIJobParams jobParams = jobList.get(j);

                if (optionItem.getId().equals(jobParams.getOptionId())) {
                    if (!optionItem.getTitle().equals(jobParams.getTitle())) {
                        OptionItem tmpOptionItem = optionItem.copyItem();
                        tmpOptionItem.setTitle(jobParams.getTitle());
                        modifies.add(tmpOptionItem);
                        modified = true;
                    }
                    // Later jobs with the same id are ignored.
                    break;
                }
            }
        }

        if (modified) {
            initTemp();
            temp.setModifies(modifies);
        }

        return modified;
    }

    private boolean collectDeletedJobOptionItems(ArrayList<UIJobParams> jobList) {
        boolean modified = false;

        // Any original option whose job is gone is deleted, also when new jobs took its place.
        if (!origin.getOptions().isEmpty()) {
            ArrayList<String> originIds = getIds(origin.getOptions());
            ArrayList<String> deleteIds = new ArrayList<>();

            for (int i = 0; i < originIds.size(); ++i) {
                String optionId = originIds.get(i);

                // j reaching jobList.size() means no job has a non-null matching id. Example:
                // original [a, b] and jobs [b, new] give deletes [a].
                int j = 0;
                for (; j < jobList.size(); ++j) {
                    UIJobParams jobParams = jobList.get(j);

                    if (jobParams.getOptionId() != null && jobParams.getOptionId().equals(optionId)) {
                        break;
                    }
                }

                if (j >= jobList.size()) {
                    deleteIds.add(optionId);
                }
            }

            if (!deleteIds.isEmpty()) {
                modified = true;
            }

            if (modified) {
                initTemp();
                temp.setDeletes(deleteIds);
            }
        }

        return modified;
    }

    private boolean collectJobOptionsOrder(ArrayList<UIJobParams> jobList) {
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> originIds = new ArrayList<>();

        ArrayList<OptionItem> originOptions = origin.getOptions();

        for (int i = 0; i < originOptions.size(); ++i) {
            originIds.add(originOptions.get(i).getId());
        }

        ArrayList<String> currentIds = new ArrayList<>();
        for (int i = 0; i < jobList.size(); ++i) {
            currentIds.add(jobList.get(i).getOptionId());
        }

        // ArrayList.equals compares element by element in order, so a reorder, an added job or a
        // removed job all count as a difference. Example: original ["a","b"] and job ids ["b",
        // null, "a"] give sorts ["b", fake id of index 1, "a"], which matches the add recorded for
        // index 1.
        if (!currentIds.equals(originIds)) {
            for (int index = 0; index < jobList.size(); index++) {
                String optionId = jobList.get(index).getOptionId();
                if (originIds.contains(optionId)) {
                    ids.add(optionId);
                } else {
                    ids.add(generateFakeId(index));
                }
            }

            initTemp();
            temp.setSorts(ids);
        }

        return true;
    }

    private String generateFakeId(long uiId) {
        // The UI id or index is offset by QUESTION_OPTION_FAKE_ID_START and written as decimal
        // text.
        return Long.toString(uiId + QuestionUtil.QUESTION_OPTION_FAKE_ID_START);
    }

    public boolean isFakeData() {
        // Applies the same fake-id test to the question's own id.
        return isFakeId(origin.getQuestionId());
    }

    private boolean isFakeId(String id) {
        // Long.parseLong throws NumberFormatException for null and for non-numeric text, so such
        // ids keep 20000 and count as fake only if 20000 does not exceed
        // QUESTION_OPTION_FAKE_ID_END. There is no lower bound: any numeric id up to the end value
        // counts as fake, negative ones included.
        long validId = 20000L;
        try {
            validId = Long.parseLong(id);
        } catch (NumberFormatException e) {
        }
        return validId <= QuestionUtil.QUESTION_OPTION_FAKE_ID_END;
    }

    private boolean collectModifiedOptionItems(ArrayList<SwipeItemRowData> uiOptionsList) {
        boolean modified = false;
        ArrayList<OptionItem> modifies = new ArrayList<>();
        for (SwipeItemRowData swipeItem : uiOptionsList) {
            Object rawData = swipeItem.getRawData();
            // Only rows bound to an OptionItem can be modified; TextUtils.equals treats two nulls
            // as equal. Each entry carries the bound id and the new text, and its image fields
            // keep their empty defaults.
            if (rawData instanceof OptionItem) {
                if (!TextUtils.equals(swipeItem.getText(),
                        ((OptionItem) rawData).getTitle())) {
                    OptionItem bindItem = (OptionItem) swipeItem.getRawData();
                    OptionItem optionItem = new OptionItem().setId(bindItem.getId())
                            .setTitle(swipeItem.getText());
                    modifies.add(optionItem);
                    modified = true;
                }
            }
        }

        if (modified) {
            initTemp();
            temp.setModifies(modifies);
        }

        return modified;
    }

    private boolean collectModifiedPicOptionItems(ArrayList<BasePicItem> picList) {
        boolean modified = false;
        OptionItem modifiedItem = null;
        ArrayList<OptionItem> modifies = new ArrayList<>();

        for (BasePicItem pic : picList) {
            // Reset for each picture so that one picture's changes never carry into the next
            // entry.
            modifiedItem = null;
            Object rawData = pic.getRawData();
            if (rawData instanceof OptionItem) {
                OptionItem bindItem = (OptionItem) rawData;
                // Each difference sets only its own field on a single entry per picture. Example:
                // if only the thumbnail changed, the entry holds the id and the new thumbnail,
                // with the title and image URL left empty.
                if (!TextUtils.equals(pic.getText(), bindItem.getTitle())) {
                    modifiedItem = new OptionItem().setId(bindItem.getId())
                            .setTitle(pic.getText());
                    modified = true;
                }
                if (!TextUtils.equals(pic.getOriginPicPath(), bindItem.getImgUrl())) {
                    if (modifiedItem == null) modifiedItem = new OptionItem().setId(bindItem.getId());
                    modifiedItem.setImgUrl(pic.getOriginPicPath());
                    modified = true;
                }
                if (!TextUtils.equals(pic.getThumbnailPath(), bindItem.getThumbnail())) {
                    if (modifiedItem == null) modifiedItem = new OptionItem().setId(bindItem.getId());
                    modifiedItem.setThumbnail(pic.getThumbnailPath());
                    modified = true;
                }
                if (modifiedItem != null) {
                    modifies.add(modifiedItem);
                }
            }
        }

        if (modified) {
            initTemp();
            temp.setModifies(modifies);
        }

        return modified;
    }

    private boolean collectDeletedOptionItems(ArrayList<SwipeItemRowData> uiOptionsList) {
        boolean modified = false;
        // getOptions never returns null, so the size check is what decides.
        if (origin.getOptions() != null && origin.getOptions().size() > 0) {
            ArrayList<String> originIds = getIds(origin.getOptions());
            ArrayList<String> uiIds = getIds(getOptionItemsFromUiDataList(uiOptionsList));

            // Deletion is detected by count: ids are removed only when the original count differs
            // from the number of bound rows. Example: original [a, b, c] and bound rows [a, c]
            // give 3 ≠ 2 and deletes [b]; equal counts record nothing. removeAll drops every
            // occurrence of each id.
            if (originIds.size() != uiIds.size()) {
                originIds.removeAll(uiIds);
                modified = true;
            }

            if (modified) {
                initTemp();
                temp.setDeletes(originIds);
            }
        }
        return modified;
    }

    private boolean collectDeletedPicOptionItems(ArrayList<BasePicItem> picList) {
        boolean modified = false;
        if (origin.getOptions() != null && origin.getOptions().size() > 0) {
            ArrayList<String> originIds = getIds(origin.getOptions());
            ArrayList<String> uiIds = getIds(getOptionItemsFromPicDataList(picList));

            // Uses the same count rule as the text path, with pictures bound to an OptionItem.
            if (originIds.size() != uiIds.size()) {
                originIds.removeAll(uiIds);
                modified = true;
            }

            if (modified) {
                initTemp();
                temp.setDeletes(originIds);
            }
        }
        return modified;
    }

    private boolean collectOptionItemsOrder(ArrayList<SwipeItemRowData> uiOptionsList) {
        ArrayList<String> ids = new ArrayList<>();

        for (SwipeItemRowData swipeItem : uiOptionsList) {
            Object rawData = swipeItem.getRawData();
            // Uses the same new-row test as collectAddedOptionItems, so each added row appears
            // here under the id it was added with. Bound rows keep their original id, and rows
            // bound to anything else are logged and left out of the order.
            if (rawData == null || isFakeId(swipeItem.getOptionId())) {
                ids.add(generateFakeId(swipeItem.getId()));
            } else if (rawData instanceof OptionItem) {
                ids.add(((OptionItem) rawData).getId());
            } else {
                Log.e(Config.UI_LOGIC_TAG, "collectOptionItemsOrder unsupported here.");
            }
        }

        initTemp();
        temp.setSorts(ids);
        return true;
    }

    private ArrayList<String> getIds(ArrayList<OptionItem> optionItems) {
        ArrayList<String> ids = new ArrayList<>();
        // Keeps the order and any duplicates; every caller passes origin.getOptions() or a newly
        // built list, neither of them null.
        for (OptionItem optionItem : optionItems) {
            ids.add(optionItem.getId());
        }
        return ids;
    }

    private ArrayList<OptionItem> getOptionItemsFromUiDataList(ArrayList<SwipeItemRowData> uiOptionsList) {
        ArrayList<OptionItem> options = new ArrayList<>();
        for (SwipeItemRowData swipeItem : uiOptionsList) {
            // Rows bound to nothing or to anything but an OptionItem are skipped, so new rows do
            // not count in the deletion check.
            if (swipeItem.getRawData() instanceof OptionItem) {
                options.add((OptionItem) swipeItem.getRawData());
            }
        }
        return options;
    }

    private ArrayList<OptionItem> getOptionItemsFromPicDataList(ArrayList<BasePicItem> picList) {
        ArrayList<OptionItem> options = new ArrayList<>();
        for (BasePicItem basePic : picList) {
            if (basePic.getRawData() instanceof OptionItem) {
                options.add((OptionItem) basePic.getRawData());
            }
        }
        return options;
    }

    private void initTemp() {
        if (temp == null) {
            // The question id is copied once so the JSON always names the question being changed,
            // and later calls reuse this instance so the changes accumulate.
            temp = new ModifiedQuestion();
            temp.setQuestionId(origin.getQuestionId());
        }
    }

    // 是否有修改
    public boolean isDataChanged() {
        // Nothing here resets temp, so this stays true once any change is recorded.
        return temp != null;
    }

    // 获取修改的数据的json
    public String getChangedJson() {
        // Returns null when nothing changed; otherwise every field of temp is written, including
        // untouched defaults.
        return temp != null ? CommonUtil.getGson().toJson(temp, ModifiedQuestion.class) : null;
    }
}
