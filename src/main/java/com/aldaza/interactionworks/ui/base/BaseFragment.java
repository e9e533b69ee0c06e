/*
 * Base fragment that runs a one-time data load on its first start and offers navigation helpers.
 * Launch and finish calls go through a per-fragment FragmentUtil against the hosting activity, or
 * through the child fragment manager for nested fragments, and the delayed variants post to a
 * Handler created with the fragment.
 */
package com.aldaza.interactionworks.ui.base;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.aldaza.interactionworks.common.Log;
import com.aldaza.interactionworks.ui.FragmentUtil;

public class BaseFragment extends Fragment {

    public static final int DELAY_MILLISECONDS = 1000;
    private static final int STATE_UNLOAD = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_LOADED = 2;

    /**
     * Moves from unloaded to loaded on the first onStart and never back, so startLoadData runs
     * once per instance.
     */
    private int mLoadingState = STATE_UNLOAD;
    /**
     * Created on the thread that builds the fragment, so delayed actions run on that thread's
     * looper.
     */
    private Handler mUIHandler = new Handler();
    protected FragmentUtil mFragmentUtil = new FragmentUtil();

    @Override
    public void onStart() {
        super.onStart();
        if (mLoadingState == STATE_UNLOAD) {
            mLoadingState = STATE_LOADING;
            // The load runs synchronously inside onStart; the loading state exists only during
            // this call.
            startLoadData();
            mLoadingState = STATE_LOADED;
        }
    }

    /**
     * Empty hook for subclasses, called from the first onStart.
     */
    public void startLoadData() {
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(this, "fragment back key: " + keyCode + " event: " + event.toString());
        return false;
    }

    public void finishCurrFragment() {
        mFragmentUtil.finishCurrFragment(getActivity());
    }

    public void finishCurrFragmentDelay(int milliseconds) {
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity is read when the delay ends, not when the action was scheduled.
                mFragmentUtil.finishCurrFragment(getActivity());
            }
        }, milliseconds);
    }

    public void launchFragment(BaseFragment fragment) {
        mFragmentUtil.launchFragmentInActivity(getActivity(),fragment);
    }

    public void launchFragment(int viewId, BaseFragment fragment) {
        mFragmentUtil.launchFragmentInActivity(getActivity(),viewId, fragment);
    }

    public void launchSubFragment(int viewId, BaseFragment fragment) {
        // Uses the child manager, so the new fragment nests inside this one rather than in the
        // activity.
        FragmentUtil.launchFragment(getChildFragmentManager(), viewId,true,fragment);
    }

    public void launchFragmentNoHistory(BaseFragment fragment) {
        mFragmentUtil.launchFragmentInActivityNoHistory(getActivity(),fragment);
    }

    public void launchFragmentNoHistory(int viewId, BaseFragment fragment) {
        mFragmentUtil.launchFragmentInActivityNoHistory(getActivity(),viewId, fragment);
    }

    public void launchFragmentDelay(final BaseFragment fragment, int milliseconds) {
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                launchFragment(fragment);
            }
        }, milliseconds);
    }

    /**
     * Every instance of one class shares this tag; anonymous classes have no canonical name and
     * get null.
     */
    public String getFragmentTag() {
        return getClass().getCanonicalName();
    }
}
