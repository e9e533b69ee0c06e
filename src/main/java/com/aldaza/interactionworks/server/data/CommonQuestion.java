/*
 * Holds one question with Gson mapping the JSON keys onto its fields, and is Serializable. Counts
 * and the skip flag are stored as strings and the type as a nullable Integer. The getters turn
 * them into int, boolean and QuestionType, and the setters turn them back, so the stored form
 * always matches the JSON.
 */
package com.aldaza.interactionworks.server.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.aldaza.interactionworks.common.QuestionUtil;
import com.aldaza.interactionworks.ui.data.QuestionType;

import java.io.Serializable;
import java.util.ArrayList;

public class CommonQuestion implements Serializable {
    @SerializedName("question_id")
    private String questionId;      // 问题Id

    @SerializedName("title")
    private String title;           // 问题名称

    @SerializedName("type")
    private Integer type;           // 问题类型

    @SerializedName("max_number")
    private String maxNumber;       // 回答人数上限

    @SerializedName("min_number")
    private String minNumber;       // 回答人数下限

    /**
     * getSkip reads true only for exactly "1"; any other text, including "0", an empty string or
     * null, reads false.
     */
    @SerializedName("allow_null")
    private String skip;            // 跳过本题标志

    @SerializedName("options")
    private ArrayList<OptionItem> options;

    // 问题唯一Id
    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String id) {
        this.questionId = id;
    }

    // 问题名称
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // 问题类型
    public QuestionType getType() {
        // A missing type is looked up as code 0.
        int code = type != null ? type : 0;
        return QuestionUtil.getQuestionType(code);
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setType(QuestionType type) {
        this.type = type.getCode();
    }

    // 回答人数上限
    public int getMaxNumber() {
        // An empty or null string yields 0, but text that is not an integer makes Integer.parseInt
        // throw NumberFormatException. getMinNumber follows the same rule.
        int number = 0;
        if (!TextUtils.isEmpty(maxNumber)) {
            number = Integer.parseInt(maxNumber);
        }
        return number;
    }

    public void setMaxNumber(int maxNumber) {
        this.maxNumber = Integer.toString(maxNumber);
    }

    // 回答人数下限
    public int getMinNumber() {
        int number = 0;
        if (!TextUtils.isEmpty(minNumber)) {
            number = Integer.parseInt(minNumber);
        }
        return number;
    }

    public void setMinNumber(int minNumber) {
        this.minNumber = Integer.toString(minNumber);
    }

    // 问题跳过标志
    public boolean getSkip() {
        boolean skip = false;
        if (this.skip != null) {
            skip = this.skip.equals("1");
        }
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip ? "1" : "0";
    }

    // 问题选项
    public ArrayList<OptionItem> getOptions() {
        // Returns a fresh list on each call and never null, so callers can add or remove entries
        // without changing the stored list, although the items themselves are shared.
        ArrayList<OptionItem> optionItems = new ArrayList<>();
        if (options != null && options.size() > 0) {
            optionItems.addAll(options);
        }
        return optionItems;
    }

    public void setOptions(ArrayList<OptionItem> options) {
        this.options = options;
    }
}
