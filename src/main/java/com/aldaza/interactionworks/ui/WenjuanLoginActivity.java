/*
 * Username and password login form. On a successful server reply it stores the returned oid and
 * token in Caches, records the typed username as the nickname and closes with RESULT_OK.
 */
package com.aldaza.interactionworks.ui;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.server.Response;
import com.aldaza.interactionworks.server.ServerApi;
import com.aldaza.interactionworks.server.response.LoginResponseData;
import com.aldaza.interactionworks.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class WenjuanLoginActivity extends BaseActivity {

    @ViewById
    EditText userNameEditText;
    @ViewById
    EditText passwordEditText;
    @ViewById
    Button wenjuanLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_wenjuan);
        // Focuses the username field and shows the keyboard as soon as the layout is set.
        userNameEditText.requestFocus();
        CommonUtil.showKeyboard(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is set through setRawContentView, as UserCenterActivity also does.
        super.setRawContentView(layoutResID);
    }

    @AfterViews
    void setupViews() {

    }

    @Click
    void wenjuanLoginButton() {
        final String username = userNameEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        // Inputs are trimmed first, so whitespace-only input counts as empty. The username is
        // checked before the password, so at most one toast is shown.
        if (username.equals("")) {
            CommonUtil.toast(R.string.empty_username);
        } else if (password.equals("")) {
            CommonUtil.toast(R.string.empty_password);
        } else {
            // The loading dialog is hidden only in onSucceed.
            CommonUtil.showLoadingDialog(this);
            ServerApi.login(username, password).execute(new Response<LoginResponseData>(LoginResponseData.class) {
                @Override
                public void onSucceed(LoginResponseData obj) {
                    CommonUtil.hideLoadingDialog();
                    CommonUtil.hideKeyboard(WenjuanLoginActivity.this);
                    Caches.put(CacheKey.OID, obj.getOid());
                    Caches.put(CacheKey.ACCESS_TOKEN, obj.getToken());
                    // The typed username becomes the nickname, and the avatar key is set to an
                    // empty string.
                    Caches.put(CacheKey.NICK_NAME, username);
                    Caches.put(CacheKey.USER_AVATAR, "");
                    // The caller receives RESULT_OK with no data, after the login keys are saved.
                    WenjuanLoginActivity.this.setResult(RESULT_OK);
                    WenjuanLoginActivity.this.finish();
                }
            });
        }
    }
}
