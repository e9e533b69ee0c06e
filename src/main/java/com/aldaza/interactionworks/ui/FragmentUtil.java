/*
 * Launches fragments into a container and keeps the back stack in line by tag suffix.
 * launchFragment builds a replace transaction only when the manager holds no fragment with the new
 * fragment's tag; otherwise it pops back to the existing one instead of adding a copy. A tag
 * ending in CLEAR_TOP empties the back stack before the new fragment commits, and a tag ending in
 * HOME_FRAGMENT pops everything when that fragment is found again. The instance methods forward
 * launches to an Activity that implements IFragmentLauncher, and close the current fragment
 * through the activity's Back handling.
 */
package com.aldaza.interactionworks.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.aldaza.interactionworks.common.Log;
import com.aldaza.interactionworks.ui.base.BaseFragment;

/**
 * Fragment交互所需操作
 *
 */

public class FragmentUtil {
    /**
     * The fragment's own tag drives both the lookup of an existing copy and the suffix rules
     * below, so fragments that should coexist need distinct tags.
     */
    public static void launchFragment(FragmentManager fm, int res_id, boolean addStack, BaseFragment obj) {
        String tag = obj.getFragmentTag();

        // A destroyed manager makes the whole call a no-op, so a launch that arrives after the
        // host is gone is dropped silently.
        if (!fm.isDestroyed()) {
            // A hit means this manager already holds a fragment with the same tag, so the else
            // branch returns to it rather than adding a duplicate.
            Fragment prevFragment = fm.findFragmentByTag(tag);
            Log.d("FragmentUtil.launchFragment prevFragment: " + prevFragment);
            FragmentTransaction ftrans = fm.beginTransaction();
            if (prevFragment == null) {
                // Replace removes whatever currently sits in the res_id container before adding
                // obj under its tag.
                ftrans.replace(res_id, obj, tag);
                if (addStack) {
                    // The entry is named with the tag, which lets a later popBackStack(tag, 0) in
                    // the else branch stop at this fragment.
                    ftrans.addToBackStack(tag);
                }

                // 非 popback
                if (hasTag(tag, CLEAR_TOP)) {
                    // 清空整个回退栈
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }

                // The pop requested above is queued ahead of this commit, so the stack is cleared
                // first and the entry added here survives; state loss is allowed so a launch after
                // the state is saved does not throw.
                ftrans.commitAllowingStateLoss();
            } else {

                // 处理首页的场景
                if (hasTag(tag, HOME_FRAGMENT)) {
                    // 清理HomeFragment之上的Fragment
                    fm.popBackStack(tag, 0);
                    // HomeFragment退回到底层
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else {
                    // HomeFragment除外，其他的清理当前状态下面的fragment
                    fm.popBackStack(tag, 0);
                }
            }

        }
    }

    /**
     * Matched as a suffix, so a tag such as "main_home_fragment" counts as a home fragment.
     */
    public static final String HOME_FRAGMENT = "home_fragment";
    public static final String CLEAR_TOP = "clear_top";

    /**
     * popBackStack only queues a pop, so the count stays the same during the loop and one pop is
     * queued per entry present at the start.
     */
    public void clearBackStack(FragmentManager fm) {
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
    }

    /**
     * A null tag never matches; "x_clear_top" matches CLEAR_TOP, while "clear_top_x" does not.
     */
    private static boolean hasTag(String tag, String specTag) {
        return tag != null && tag.endsWith(specTag);
    }

    /**
     * The four forwarders share one rule: the activity must implement IFragmentLauncher or an
     * IllegalArgumentException is thrown before anything is launched.
     */
    public void launchFragmentInActivity(Activity activity, BaseFragment obj) {
        if (!(activity instanceof IFragmentLauncher)) {
            throw new IllegalArgumentException("the activity can not launch the fragment");
        }
        ((IFragmentLauncher) activity).launchFragment(obj);
    }

    public void launchFragmentInActivityNoHistory(Activity activity, BaseFragment obj) {
        if (!(activity instanceof IFragmentLauncher)) {
            throw new IllegalArgumentException("the activity can not launch the fragment");
        }
        ((IFragmentLauncher) activity).launchFragmentNoHistory(obj);
    }

    public void launchFragmentInActivityNoHistory(Activity activity, int res_id, BaseFragment obj) {
        if (!(activity instanceof IFragmentLauncher)) {
            throw new IllegalArgumentException("the activity can not launch the fragment");
        }
        ((IFragmentLauncher) activity).launchFragmentNoHistory(res_id, obj);
    }

    public void launchFragmentInActivity(Activity activity, int res_id, BaseFragment obj) {
        if (!(activity instanceof IFragmentLauncher)) {
            throw new IllegalArgumentException("the activity can not launch the fragment");
        }
        ((IFragmentLauncher) activity).launchFragment(res_id, obj);
    }

    /**
     * Closing goes through the activity's Back handling, so the result is whatever Back does
     * there; a null activity is ignored.
     */
    public void finishCurrFragment(Activity activity) {
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    public void enableFragmentView(Fragment fragment, boolean isEnabled) {
        View v = fragment.getView();
        // A fragment whose view is not created yet, or already destroyed, is left as it is.
        if (v != null) {
            v.setEnabled(isEnabled);
        }
    }

}
