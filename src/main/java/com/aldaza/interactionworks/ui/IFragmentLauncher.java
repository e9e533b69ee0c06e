package com.aldaza.interactionworks.ui;

import com.aldaza.interactionworks.ui.base.BaseFragment;

/**
 * 具有启动Fragment的接口
 *
 */

public interface IFragmentLauncher {
    /**
     * 在具有返回按钮的处理界面, 比如对于从A 启动B, 从B 启动C的情况可接受
     */
    void launchFragment(BaseFragment fragmentObj);

    /**
     * 在具有返回按钮的处理界面, 比如对于从A 启动B, 从B 启动C的情况可接受
     */
    void launchFragment(int anchorId, BaseFragment fragObj);

    /**
     * 在没有返回按钮的界面, 对于从A 启动B, 只需要回到A 的情况可接受
     */
    void launchFragmentNoHistory(BaseFragment fragmentObj);

    /**
     * 在没有返回按钮的界面, 对于从A 启动B, 只需要回到A 的情况可接受
     */
    void launchFragmentNoHistory(int resId, BaseFragment fragObj);
}
