/*
 * Gives every activity a shared frame: subclass layouts are inflated into the body of an
 * action-bar layout, after which the toolbar title, back button and action button are looked up
 * and wired. Each of those views is optional, since setRawContentView installs a layout without
 * the frame and the lookups may then find nothing. Back and action clicks route to overridable
 * hooks. Fragments are launched into the body or a given view through FragmentUtil, resume and
 * pause are reported to MobclickAgent, and touch dispatch drops a down press whenever
 * CommonUtil.isFastClick() reports true.
 */
package com.aldaza.interactionworks.ui.base;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.ui.FragmentUtil;
import com.aldaza.interactionworks.ui.IFragmentLauncher;

public class BaseActivity extends AppCompatActivity implements IFragmentLauncher {

    protected ViewGroup mToolbar;
    protected TextView toolBarTitle;
    protected View backButton;
    protected View actionButton;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_action_bar);
        // A layout ID of 0 leaves the frame with an empty body.
        if (layoutResID != 0) {
            View.inflate(this, layoutResID, (ViewGroup) findViewById(R.id.activityBody));
        }
        // Setup must follow inflation, as it looks the toolbar views up in the finished hierarchy.
        setupActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //页面统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the report in onResume, so each resume is paired with a pause.
        MobclickAgent.onPause(this);
    }

    protected void setRawContentView(int layoutResId) {
        super.setContentView(layoutResId);
        setupActionBar();
    }

    protected void setupActionBar() {
        mToolbar = (ViewGroup) findViewById(R.id.toolBar);
        toolBarTitle = (TextView) findViewById(R.id.toolBarTitle);
        backButton = findViewById(R.id.backButton);
        actionButton = findViewById(R.id.actionButton);
        if (toolBarTitle != null) {
            toolBarTitle.setText(getTitle());
        }

        setupBackButton();
        setupActionButton();
    }

    protected void showActionButton(boolean visible) {
        if (actionButton != null) {
            // INVISIBLE keeps the button's space, so the rest of the toolbar does not shift.
            actionButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void setupBackButton() {
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackButtonClick();
                }
            });
        }
    }

    private void setupActionButton() {
        if (actionButton != null) {
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onActionButtonClick();
                }
            });
        }
    }

    protected void onBackButtonClick() {
        // Defaults to the system back behaviour; subclasses may override it.
        onBackPressed();
    }

    /**
     * Empty by default, so the action button does nothing unless a subclass overrides this.
     */
    protected void onActionButtonClick() {
    }

    @Override
    public void launchFragment(BaseFragment fragment) {
        // Launches into the frame body with true; the NoHistory variants pass false instead. The
        // body view may not exist after setRawContentView, so those activities pass their own view
        // ID.
        FragmentUtil.launchFragment(getSupportFragmentManager(), R.id.activityBody, true, fragment);
    }

    @Override
    public void launchFragment(int viewId, BaseFragment fragment) {
        FragmentUtil.launchFragment(getSupportFragmentManager(), viewId, true, fragment);
    }

    @Override
    public void launchFragmentNoHistory(BaseFragment fragment) {
        FragmentUtil.launchFragment(getSupportFragmentManager(), R.id.activityBody, false, fragment);
    }

    @Override
    public void launchFragmentNoHistory(int viewId, BaseFragment fragment) {
        FragmentUtil.launchFragment(getSupportFragmentManager(), viewId, false, fragment);
    }


    /**
     * @return boolean  防止重复点击事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true without calling super consumes the press, so no view sees that
        // ACTION_DOWN; all other actions pass through.
        return (ev.getAction() == MotionEvent.ACTION_DOWN && CommonUtil.isFastClick()) ? true : super
                .dispatchTouchEvent(ev);
    }
}
