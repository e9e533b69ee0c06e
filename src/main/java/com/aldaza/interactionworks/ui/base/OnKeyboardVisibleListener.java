package com.aldaza.interactionworks.ui.base;

/**
 * 键盘是否显示监听接口
 */
public interface OnKeyboardVisibleListener {

    /**
     * @param visible    键盘是否显示
     * @param height     键盘高度
     */
    void onKeyboardVisible(boolean visible, int height);
}
