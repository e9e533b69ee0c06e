/*
 * Describes a set of changes to one question as a Gson JSON object. Its scalar fields use the same
 * keys as CommonQuestion, but options is an object of four lists: added items, modified items,
 * deleted ids and the new id order. Every field starts with a non-null default (empty string, type
 * 0, empty lists), so Gson writes every key even when only one was set. Setters store the raw
 * string forms unchanged, while the count and skip getters parse them as CommonQuestion does. The
 * four list accessors reach into the nested Options and recreate it when options was set to null.
 */
package com.aldaza.interactionworks.server.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ModifiedQuestion implements Serializable {
    @SerializedName("question_id")
    private String questionId = "";

    @SerializedName("title")
    private String title = "";

    /**
     * Type is only ever written here and starts at 0, so 0 is sent unless setType is called.
     */
    @SerializedName("type")
    private Integer type = 0;

    @SerializedName("max_number")
    private String maxNumber = "";

    @SerializedName("min_number")
    private String minNumber = "";

    @SerializedName("allow_null")
    private String skip = "";

    @SerializedName("options")
    private Options options = new Options();

    /**
     * 问题id
     *
     * @return
     */
    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    /**
     * 问题标题
     *
     * @return
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    // 问题回答人数上限
    public int getMaxNumber() {
        int number = 0;
        // An empty string, which is the default, gives 0; text that is not an integer makes
        // Integer.parseInt throw NumberFormatException.
        if (!TextUtils.isEmpty(maxNumber)) {
            number = Integer.parseInt(maxNumber);
        }
        return number;
    }

    /**
     * The string is stored as given, so a value that is not an integer only surfaces when
     * getMaxNumber parses it.
     */
    public void setMaxNumber(String maxNumber) {
        this.maxNumber = maxNumber;
    }

    // 问题回答人数下限
    public int getMinNumber() {
        int number = 0;
        if (!TextUtils.isEmpty(minNumber)) {
            number = Integer.parseInt(minNumber);
        }
        return number;
    }

    public void setMinNumber(String minNumber) {
        this.minNumber = minNumber;
    }

    // 问题是否允许跳过
    public boolean getSkip() {
        // Only exactly "1" reads true; the default empty string reads false.
        boolean skip = false;
        if (this.skip != null) {
            skip = this.skip.equals("1");
        }
        return skip;
    }

    public void setSkip(String skip) {
        this.skip = skip;
    }

    // 问题的选项
    public Options getOptions() {
        return options;
    }

    /**
     * setOptions(null) is accepted: the list getters then return null, and the next list setter
     * creates a fresh Options.
     */
    public void setOptions(Options options) {
        this.options = options;
    }

    public ArrayList<OptionItem> getAdds() {
        // Returns the live list rather than a copy, so edits to it go straight into the JSON.
        return options != null ? options.adds : null;
    }

    public void setAdds(ArrayList<OptionItem> adds) {
        // Recreating Options here lets any single list be set after options was nulled, and the
        // other three lists start empty again.
        if (this.options == null) {
            this.options = new Options();
        }
        this.options.adds = adds;
    }

    public ArrayList<OptionItem> getModifies() {
        return options != null ? options.modifies : null;
    }

    public void setModifies(ArrayList<OptionItem> modifies) {
        if (this.options == null) {
            this.options = new Options();
        }
        this.options.modifies = modifies;
    }

    public ArrayList<String> getDeletes() {
        return options != null ? options.deletes : null;
    }

    public void setDeletes(ArrayList<String> deletes) {
        if (this.options == null) {
            this.options = new Options();
        }
        this.options.deletes = deletes;
    }

    public ArrayList<String> getSorts() {
        return options != null ? options.sorts : null;
    }

    public void setSorts(ArrayList<String> sorts) {
        if (this.options == null) {
            this.options = new Options();
        }
        this.options.sorts = sorts;
    }

    /**
     * Private, so outside code reaches the lists only through the accessors; the JSON keys are
     * singular.
     */
    private static class Options implements Serializable {
        @SerializedName("add")
        private ArrayList<OptionItem> adds = new ArrayList<>();

        @SerializedName("modify")
        private ArrayList<OptionItem> modifies = new ArrayList<>();

        @SerializedName("delete")
        private ArrayList<String> deletes = new ArrayList<>();

        @SerializedName("sort")
        private ArrayList<String> sorts = new ArrayList<>();

    }

}
