/*
 * Lets the user sign in either through WenjuanLoginActivity, whose result is awaited under
 * UIConstant.REQUEST_LOGIN, or through a third-party platform via the Umeng social SDK. A platform
 * sign-in runs as a chain of callbacks. OAuth verification yields a uid, a profile fetch yields a
 * nickname and avatar, and ServerApi.thirdLogin exchanges these for an oid and token. Those values
 * go into Caches under CacheKey.OID, ACCESS_TOKEN, NICK_NAME and USER_AVATAR before the activity
 * finishes. Results from other request codes are forwarded to the SDK's SSO handler.
 */
package com.aldaza.interactionworks.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;
import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.common.Log;
import com.aldaza.interactionworks.server.Response;
import com.aldaza.interactionworks.server.ServerApi;
import com.aldaza.interactionworks.server.response.LoginResponseData;
import com.aldaza.interactionworks.ui.base.BaseActivity;
import com.aldaza.interactionworks.ui.base.UIConstant;

import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 登陆页
 */
@EActivity
public class LoginActivity extends BaseActivity {

    @ViewById
    ImageView logoImageView;

    @ViewById
    ImageButton qqLoginButton;

    @ViewById
    ImageButton sinaLoginButton;

    @ViewById
    ImageButton weixinLoginButton;

    @ViewById
    Button wenjuanLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The logo's top margin scales with display height, and the multiplication runs before the
        // integer division. A 1959-pixel-tall display gives 1959 * 394 / 1959 = 394, and a
        // 1280-pixel one gives 504320 / 1959 = 257 after truncation.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) logoImageView.getLayoutParams();
        int top = CommonUtil.getDisplayHeight() * 394 / 1959;
        lp.setMargins(0,top,0,0);

        // Callers may pass hideBack=true to remove the back button. The default false keeps it,
        // and GONE also frees its layout space.
        boolean hideBack = getIntent().getBooleanExtra("hideBack",false);
        if (hideBack){
            backButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setRawContentView(layoutResID);
    }

    @Click
    void wenjuanLoginButton() {
        // Started for a result so that onActivityResult can close this screen once that sign-in
        // reports RESULT_OK.
        WenjuanLoginActivity_.intent(this).startForResult(UIConstant.REQUEST_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UIConstant.REQUEST_LOGIN) {
            // Any other result code for REQUEST_LOGIN leaves this screen open, so the user can
            // pick another sign-in method.
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else { // 第三方登录处理
	        // Platform sign-in screens return here with SDK request codes. The SSO handler
	        // registered for that code, if there is one, receives the result so the SDK can finish
	        // authorization.
	        final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	        UMSsoHandler ssoHandler =
	                mController.getConfig().getSsoHandler(requestCode);
	        if (ssoHandler != null) {
	            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	        }
        }
    }

    @Click
    void qqLoginButton(){
        thirdLogin(SHARE_MEDIA.QQ);
    }

    @Click
    void weixinLoginButton(){
        thirdLogin(SHARE_MEDIA.WEIXIN);
    }

    @Click
    void sinaLoginButton(){
        thirdLogin(SHARE_MEDIA.SINA);
    }

    /**
     * Starts OAuth for the chosen platform and returns at once. Everything after that happens in
     * the nested callbacks, and the activity finishes only from the server success callback.
     */
    void thirdLogin(final SHARE_MEDIA platform){
        final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
        SocializeListeners.UMAuthListener loginListener = new SocializeListeners.UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {
                CommonUtil.toast(R.string.oauth_start);
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                CommonUtil.toast(R.string.oauth_error);
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                CommonUtil.toast(R.string.oauth_complete);
                // The uid from the OAuth bundle becomes the third-party id sent to the server. It
                // is also passed to CommonUtil.writeTextToLogPath under "share".
                final String thirdid =value.get("uid").toString();
                CommonUtil.writeTextToLogPath(thirdid, "share");
                SocializeListeners.UMDataListener dataListener = new SocializeListeners.UMDataListener() {

                    @Override
                    public void onStart() {
                        CommonUtil.toast(R.string.start_get_platformInfo);
                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        // Only a 200 status with a non-null profile map continues to the server.
                        // Any other outcome shows the status in a toast, and the user stays on
                        // this screen.
                        if (status ==200 && info!= null) {
                            final String thirdparty = platform.toString();
	                        String username ="";
	                        String portrait="";
	                        // Each platform reports the profile under different keys. WEIXIN uses
	                        // nickname and headimgurl, while QQ and SINA share screen_name and
	                        // profile_image_url; for any other platform both values stay empty
	                        // strings.
	                        if (platform == SHARE_MEDIA.WEIXIN){
		                        username = info.get("nickname").toString();
		                        portrait = info.get("headimgurl").toString();
	                        } else if (platform == SHARE_MEDIA.QQ){
		                        username = info.get("screen_name").toString();
		                        portrait = info.get("profile_image_url").toString();
	                        } else if (platform == SHARE_MEDIA.SINA){
		                        username = info.get("screen_name").toString();
		                        portrait = info.get("profile_image_url").toString();
	                        }
	                        // Final copies let the anonymous Response callback capture the values
	                        // chosen above.
	                        final String usernameFinal = username;
	                        final String portraitFinal = portrait;
	                        // The platform's toString() is sent as thirdparty alongside the uid,
	                        // nickname and avatar.
	                        ServerApi.thirdLogin(thirdid,thirdparty,username,portrait)
		                        .execute(new Response<LoginResponseData>(LoginResponseData.class) {
			                        @Override
			                        public void onSucceed(LoginResponseData obj) {
				                        Log.d("TAG","第三方登陆返回信息："+obj.getOid()+";"+obj.getToken());
				                        // Storing a non-empty oid is what lets MainActivity's My
				                        // Project and Edit buttons proceed instead of opening this
				                        // screen again.
				                        Caches.put(CacheKey.OID, obj.getOid());
				                        Caches.put(CacheKey.ACCESS_TOKEN, obj.getToken());
				                        Caches.put(CacheKey.NICK_NAME, usernameFinal);
				                        Caches.put(CacheKey.USER_AVATAR, portraitFinal);
				                        LoginActivity.this.finish();
			                        }
		                        });
                        } else{
                            CommonUtil.toast(CommonUtil.getString(R.string.get_platformInfo_error, status));
                        }
                    }
                };
                // The profile request is issued only after OAuth has completed, from inside its
                // onComplete callback.
                mController.getPlatformInfo(LoginActivity.this, platform, dataListener);
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                CommonUtil.toast(R.string.oauth_cancel);
            }
        };
        mController.doOauthVerify(this, platform, loginListener);
    }
}
