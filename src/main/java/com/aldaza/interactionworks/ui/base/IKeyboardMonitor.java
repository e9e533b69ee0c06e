/*
 * Holds keyboard visibility listeners; unregister takes the same instance earlier passed to
 * register.
 */
package com.aldaza.interactionworks.ui.base;

/**
 * 键盘状态监听接口
 */
public interface IKeyboardMonitor {

    void registerKeyboardVisibleListener(OnKeyboardVisibleListener listener);

    void unregisterKeyboardVisibleListener(OnKeyboardVisibleListener listener);

}
