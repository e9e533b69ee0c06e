/*
 * No-argument callback; carries nothing beyond the fact of the click.
 */
package com.aldaza.interactionworks.ui.base;

/**
 * 新建按按钮点击事件
 */
public interface OnCreateNewQuestionListener {

    void onCreateQuestionButtonClick();
}
