/*
 * Collects shared string keys, numeric request codes and remote image addresses used across the UI
 * package. Everything is a static constant, and the base URL constants are built from
 * QINIU_PIC_BASE_URL, so changing that one value moves every derived address with it.
 */
package com.aldaza.interactionworks.ui.base;

public class UIConstant {

    /**
     * Each key string here is distinct from the others; two constants sharing one string would
     * overwrite each other's values in any map keyed by them.
     */
    public static final String EXTRA_TITLE = "extraTitle";
    public static final String EXTRA_CONTENT = "extraContent";
    public static final String EXTRA_SELECT_PIC = "extraSelectPic";
    public static final String EXTRA_SELECT_PIC_ORIGIN = "extraSelectPicOrigin";
    public static final String EXTRA_CROP_PIC = "extraCropPic";
    public static final String EXTRA_FINISH_CURRENT_ACTIVITY = "extraFinishCurrentActivity";
    public static final String EXTRA_QUESTION_TYPE = "extraQuestionType";
    public static final String EXTRA_IMAGE_OPTION_PIC = "extraImageOptionPic";
    public static final String EXTRA_IMAGE_OPTION_TEXT = "extraImageOptionText";
    public static final String EXTRA_IMAGE_OPTION_THUMBNAIL = "extraImageOptionThumbnail";
    public static final String EXTRA_TURN_TO_PLAYGROUND = "extraTurnToPlayground";
    public static final String EXTRA_NEW_QUESTION = "extraNewQuestion";
    public static final String EXTRA_QUESTION_DETAIL = "extraQuestionDetail";
    public static final String EXTRA_EDIT_COMPLETION = "extraEditCompletion";
    public static final String EXTRA_NEED_UPDATE = "extraNeedUpdate";
    public static final String EXTRA_RELOAD_PROJECT = "extraReloadProject";

    public static final String EXTRA_RECRUIT_JOB_LIST = "extraRecruitJobList";
    public static final String EXTRA_RECRUIT_JOB_POSITION = "extraRecruitJobPosition";
    public static final String EXTRA_RECRUIT_JOB_DESC = "extraRecruitJobDesc";
    public static final String EXTRA_RECRUIT_JOB_NAME = "extraRecruitJobName";
    public static final String EXTRA_RECRUIT_JOB_OPTION_ID = "extraRecruitJobOptionId";

    public static final String BUTTON_TEXT = "buttonText";
    public static final String BUTTON_BACKGROUND = "buttonBackground";

    /**
     * Request codes run from 2001 to 2021 with no gaps, and none equals 1000 or 1001 below, so a
     * new code should take 2022 or another unused value to keep every code here distinct.
     */
    public static final int REQUEST_PIC_CROP = 2001;
    public static final int REQUEST_PIC_SELECT = 2002;
    public static final int REQUEST_PIC_TEXT_IMAGE_SELECT = 2003;
    public static final int REQUEST_ADD_QUESTION = 2004;
    public static final int REQUEST_EDIT_COMPLETION = 2005;
    public static final int REQUEST_TAKE_PHOTO = 2006;
    public static final int REQUEST_TAKE_PHOTO_WITH_CROP = 2007;
    public static final int REQUEST_EDIT_QUESTION = 2008;
    public static final int REQUEST_LOGIN = 2009;
    public static final int REQUEST_EDIT_JOB_DESC = 2010;
    public static final int REQUEST_EDIT_JOB_LIST = 2011;
    public static final int REQUEST_VIEW_PROJECT = 2012;
    public static final int REQUEST_UPDATE_EDIT_PAGE = 2013;
    public static final int REQUEST_PREVIEW_PROJECT = 2014;
    public static final int REQUEST_EDIT_ACTIVITY = 2015;
    public static final int REQUEST_SELECT_TEMPLATE = 2016;
    public static final int REQUEST_PREVIEW_TEMPLATE = 2017;
    public static final int REQUEST_NEW_IMAGE_OPTION = 2018;
    public static final int REQUEST_NEW_PAGE = 2019;
    public static final int REQUEST_USER_CENTER_ACTIVITY = 2020;
    public static final int REQUEST_EDIT_SHARE_SETTINGS = 2021;

    /**
     * 问卷设置页面的请求码
     */
    public static final int QUESTIONNAIRE_SETTING = 1001;
    /**
     * EDIT_BUTTON sits next to QUESTIONNAIRE_SETTING at 1000, outside the 2001 to 2021 run.
     */
    public static final int EDIT_BUTTON = 1000;

    public static final String EDIT_PAGE_INDICATOR_TAG = "editPageIndicator";

    /**
     * Twelve full image URLs on the same host as QINIU_PIC_BASE_URL; they are written out as
     * literals, so they do not follow changes to that constant.
     */
    public static final String[] sOfficialRecommendPic = {
            "http://pics.example/orp1.jpg",
            "http://pics.example/orp2.jpg",
            "http://pics.example/orp3.jpg",
            "http://pics.example/orp4.jpg",
            "http://pics.example/orp5.jpg",
            "http://pics.example/orp6.jpg",
            "http://pics.example/orp7.jpg",
            "http://pics.example/orp8.jpg",
            "http://pics.example/orp9.jpg",
            "http://pics.example/orp10.jpg",
            "http://pics.example/orp11.jpg",
            "http://pics.example/orp12.jpg"};

    public static final String QINIU_PIC_BASE_URL = "http://pics.example/";
    /**
     * This is an alias of the same base, so both names give the same string.
     */
    public static final String RECOMMEND_PIC_BASE_URL = QINIU_PIC_BASE_URL;

    /**
     * Adds the "template/" folder to the base, and sButtonBgImages builds its six entries from it.
     */
    public static final String BUTTON_BG_IMG_BASE_URL  = QINIU_PIC_BASE_URL + "template/";
    public static final String[] sButtonBgImages = {
            BUTTON_BG_IMG_BASE_URL+"button_1.png",
            BUTTON_BG_IMG_BASE_URL+"button_2.png",
            BUTTON_BG_IMG_BASE_URL+"button_3.png",
            BUTTON_BG_IMG_BASE_URL+"button_4.png",
            BUTTON_BG_IMG_BASE_URL+"button_5.png",
            BUTTON_BG_IMG_BASE_URL+"button_6.png"
    };
    /**
     * Derived from the array, so it stays 6 while the array has six entries and follows any edit
     * to it.
     */
    public static final int BUTTON_BG_IMG_COUNT = sButtonBgImages.length;
    /**
     * Colours are in #AARRGGBB form with FF alpha, so all six are fully opaque; the list has as
     * many entries as sButtonBgImages.
     */
    public static final String[] sButtonBgColors = {"#FF6a90dc","#FF97d087", "#FFf6b850", "#FFf47a69", "#FF836bab", "#FF444444"};
}
