/*
 * Hosts the main screen: a Playground tab and a My Project tab that swap fragments into
 * mainContainer, an Edit button, and an action button that opens the user center. onCreate first
 * sets the analytics channel and starts update and online-config calls. It then pauses, installs
 * the layout, shows the guide while SHOW_GUIDE is true, selects Playground, and registers the
 * social platform handlers. My Project and Edit read CacheKey.OID, and with no oid they reset the
 * tabs and open LoginActivity instead.
 */
package com.aldaza.interactionworks.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.update.UmengUpdateAgent;
import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.ChannelUtil;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.common.Config;
import com.aldaza.interactionworks.common.Log;
import com.aldaza.interactionworks.ui.base.BaseActivity;
import com.aldaza.interactionworks.ui.base.UIConstant;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EActivity
public class MainActivity extends BaseActivity {

	/**
	 * Re-read after onNewIntent calls setIntent. When it is true, the activity switches to the My
	 * Project tab.
	 */
	@Extra
	boolean showMyProject;

	@ViewById
	View line;

	@ViewById
	FrameLayout mainContainer;

	@ViewById
	Button mainTabEdit;

	@ViewById
	RadioButton mainTabMyProject;

	@ViewById
	RadioButton mainTabPlayground;

	@ViewById
	FrameLayout mainToolBarLayout;


	@ViewById
	RelativeLayout toolBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The channel id is configured before the update check and online-config fetch that
		// follow.
		String id = ChannelUtil.getChannel(this);
		Log.d(Config.UI_LOGIC_TAG, "MainActivity.onCreate channel id: " + id);
		AnalyticsConfig.setChannel(id);
		UmengUpdateAgent.update(this);
		MobclickAgent.updateOnlineConfig(this);

		// Blocks for 1.5 seconds before the layout is installed.
		sleepForSplashFinish();

		setContentView(R.layout.activity_main);

		// SHOW_GUIDE defaults to true, so the guide is shown until false is stored under that key.
		// It goes into mainActivityBody, not mainContainer.
		if(Caches.getBoolean(CacheKey.SHOW_GUIDE, true)){
			launchFragment(R.id.mainActivityBody, GuideFragment_.builder().build());
		}

        // Calling the click handler directly applies Playground's toolbar styling and loads its
        // fragment, which setChecked alone would not do, since it fires no click.
        mainTabPlayground.setChecked(true);
        mainTabPlayground();
        /** 使用完了每次需要同步一下对话 */
        FeedbackAgent agent = new FeedbackAgent(this);
        agent.sync();
		//umengshare
		String appID = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this,appID,appSecret);
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this,appID,appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		wxHandler.showCompressToast(false);
		wxCircleHandler.showCompressToast(false);

		String qqAppId = "YOUR_QQ_APP_ID";
		String qqAppKey = "YOUR_QQ_APP_KEY";
		//添加qq、qq空间平台
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, qqAppId, qqAppKey);
		qqSsoHandler.addToSocialSDK();
		// The QQ and QZone handlers are built from the same app id and key.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, qqAppId, qqAppKey);
		qZoneSsoHandler.addToSocialSDK();
		//添加新浪微博平台
		SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
		sinaSsoHandler.addToSocialSDK();
		//添加短信平台
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();

		// Turns on the social SDK's own logging.
		com.umeng.socialize.utils.Log.LOG=true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come before showMyProject is read. The AndroidAnnotations-generated
		// subclass re-injects @Extra fields in setIntent, so the flag reflects the new intent
		// rather than the one that first started the activity.
		setIntent(intent);
		if (showMyProject) {
			mainTabMyProject();
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setRawContentView(layoutResID);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Click
	void mainTabMyProject() {
		// An absent or empty oid means no signed-in user. The radio states are reset to Playground
		// because the click already checked My Project, and LoginActivity is started without
		// waiting for a result.
		Object oid = Caches.get(CacheKey.OID);
		if( oid==null || oid.toString().equals("")) {
            mainTabMyProject.setChecked(false);
            mainTabPlayground.setChecked(true);
            LoginActivity_.intent(this).start();
            return;
        }
        mainTabMyProject.setChecked(true);
        mainTabPlayground.setChecked(false);
        // Applies the light toolbar style: visible divider, white background at full alpha, black
        // title and cyan action icon. mainTabPlayground switches these back to the dark style.
        backButton.setVisibility(View.INVISIBLE);

		line.setVisibility(View.VISIBLE);
		toolBarTitle.setText(R.string.my_project);
		toolBarTitle.setTextColor(CommonUtil.getColor(android.R.color.black));
		toolBar.setBackgroundResource(android.R.color.white);
		toolBar.setAlpha(1f);
		setActionButtonFilter(CommonUtil.getColor(R.color.cyan_normal_color));

		mainToolBarLayout.setVisibility(View.VISIBLE);

		launchFragmentNoHistory(R.id.mainContainer, ListFragment_.builder().build());
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Click
	void mainTabEdit() {
		// Edit uses the same login guard as My Project, then opens SelectSceneActivity_ instead of
		// switching tabs.
		Object oid = Caches.get(CacheKey.OID);
		if( oid==null || oid.toString().equals("")) {
            mainTabMyProject.setChecked(false);
            mainTabPlayground.setChecked(true);
            LoginActivity_.intent(this).start();
            return;
        }
		SelectSceneActivity_.intent(this).start();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Click
	void mainTabPlayground() {
        mainTabMyProject.setChecked(false);
        mainTabPlayground.setChecked(true);
		backButton.setVisibility(View.INVISIBLE);

		// Playground hides the divider line and draws the title_bj background with a white title
		// and icon.
		line.setVisibility(View.GONE);
		toolBarTitle.setText(R.string.playground);
		toolBarTitle.setTextColor(CommonUtil.getColor(android.R.color.white));
		toolBar.setBackgroundResource(R.drawable.title_bj);
		setActionButtonFilter(CommonUtil.getColor(android.R.color.white));

		mainToolBarLayout.setVisibility(View.VISIBLE);

		launchFragmentNoHistory(R.id.mainContainer, PlayGroundFragment_.builder().build());
	}

	/**
	 * The tint is applied only when actionButton is an ImageView. Any other view type keeps its
	 * colors.
	 */
	private void setActionButtonFilter(int color) {
		if (actionButton instanceof ImageView) {
			((ImageView) actionButton).setColorFilter(color);
		}
	}

	@Override
	protected void onActionButtonClick() {
		// Started for a result so that backFromUserCenter can react to the
		// EXTRA_TURN_TO_PLAYGROUND flag.
		UserCenterActivity_.intent(this).startForResult(UIConstant.REQUEST_USER_CENTER_ACTIVITY);
	}

	@OnActivityResult(UIConstant.REQUEST_USER_CENTER_ACTIVITY)
	void backFromUserCenter(@OnActivityResult.Extra(UIConstant.EXTRA_TURN_TO_PLAYGROUND) boolean turnToPlayground) {
		if (turnToPlayground) {
			mainTabPlayground();
		}
	}

    /**
     * An interruption ends the wait early and only prints the stack trace, and onCreate continues
     * either way.
     */
    private void sleepForSplashFinish() {
        try {
            Thread.sleep(1500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
