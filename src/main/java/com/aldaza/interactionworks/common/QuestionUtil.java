/*
 * Builds new survey questions with default settings, and splits or joins question titles in which
 * an optional picture follows TITLE_SEPARATOR as an img tag. getQuestionType maps numeric codes
 * back to QuestionType.
 */
package com.aldaza.interactionworks.common;

import android.text.TextUtils;

import com.aldaza.interactionworks.server.data.CommonQuestion;
import com.aldaza.interactionworks.server.data.OptionItem;
import com.aldaza.interactionworks.ui.data.QuestionType;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuestionUtil {

    public static final int RATE_MAX_SCORE = 10;
    public static final int RATE_MIN_SCORE = 2;
    public static final int QUESTION_OPTION_FAKE_ID_START = 1000;
    public static final int QUESTION_OPTION_FAKE_ID_END = 10000;
    public static final String TITLE_SEPARATOR = "<span";
    /**
     * Captures the text between single quotes that begins with letters and "://" and runs without
     * whitespace.
     */
    public static final String PIC_URL_MATCH = "'([a-zA-z]+://[^\\s]*.)'";
    /**
     * %1s and %2s are width specifiers, not argument indexes, so title and picUrl fill them in
     * order; for example, title Q and picUrl P give Q<span id=\"split_span\"></span><br><img
     * src='P'/>.
     */
    public static final String TITLE_FORMAT = "%1s" + TITLE_SEPARATOR + " id=\\\"split_span\\\"></span><br><img src='%2s'/>";

    /**
     * Every new question gets the fixed id "8888", skip turned off and a minimum of 1. The maximum
     * is 2 for multiple choice, 1 for single choice, 5 for the listed open types and 1 otherwise.
     */
    public static CommonQuestion makeQuestion(QuestionType newQuestionType) {
        CommonQuestion question = new CommonQuestion();
        String questionId = Integer.toString(8888);
        question.setQuestionId(questionId);
        question.setTitle(newQuestionType.getTitle());
        question.setType(newQuestionType.getCode());
        question.setSkip(false);
        question.setMinNumber(1);
        switch (newQuestionType) {
            case multiChoice:
                question.setMaxNumber(2);
                setDefaultChoiceOptions(question);
                break;
            case singleChoice:
                question.setMaxNumber(1);
                setDefaultChoiceOptions(question);
                break;
            case multiCompletion:
            case skills:
            case readme:
            case workExperience:
            case workExpectation:
            case education:
            case rate:
                question.setMaxNumber(5);
                break;
            default:
                question.setMaxNumber(1);
        }
        return question;
    }

    /**
     * Creates two placeholder options with ids "1100" and "1200", both inside the fake-id range,
     * with empty image fields.
     */
    private static void setDefaultChoiceOptions(CommonQuestion question) {
        OptionItem a = new OptionItem();
        a.setImgUrl("");
        a.setId("1100");
        a.setThumbnail("");
        a.setTitle("选项1");

        OptionItem b = new OptionItem();
        b.setImgUrl("");
        b.setId("1200");
        b.setThumbnail("");
        b.setTitle("选项2");

        ArrayList<OptionItem> options = new ArrayList<>();
        options.add(a);
        options.add(b);
        question.setOptions(options);
    }

    /**
     * Returns the text before the first "<span"; null, empty or separator-free titles come back
     * unchanged.
     */
    public static String getQuestionTitle(String allTitle) {
        if (TextUtils.isEmpty(allTitle) || !allTitle.contains(TITLE_SEPARATOR)) {

            return allTitle;
        }
        return allTitle.split(TITLE_SEPARATOR)[0];
    }

    /**
     * Searches only the text between the first and second "<span", which in TITLE_FORMAT output
     * holds the img tag, and returns null if nothing matches.
     */
    public static String getQuestionTitlePic(String allTitle) {
        if (!TextUtils.isEmpty(allTitle) && allTitle.contains(TITLE_SEPARATOR)) {
            String[] title = allTitle.split(TITLE_SEPARATOR);
            if (title.length > 1) {
                if (!TextUtils.isEmpty(title[1])) {
                    Pattern p = Pattern.compile(PIC_URL_MATCH);
                    Matcher m = p.matcher(title[1]);
                    if (m.find()) {
                        return m.group(1);
                    }
                }
            }
        }
        return null;
    }

    /**
     * A null or empty picUrl leaves the title as it is.
     */
    public static String makeQuestionTitle(String title, String picUrl) {
        if (!TextUtils.isEmpty(picUrl)) {
            title = String.format(TITLE_FORMAT, title, picUrl);
        }
        return title;
    }

    /**
     * An unknown code yields QuestionType.none rather than null.
     */
    public static QuestionType getQuestionType(int questionType) {
        for (QuestionType type : QuestionType.values()) {
            if (type.getCode() == questionType) {
                return type;
            }
        }
        return QuestionType.none;
    }


}
