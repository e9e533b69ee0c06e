/*
 * Profile screen that reflects the login state kept in Caches, where a null or empty OID means
 * logged out, and offers logout, cache clearing, rating and links to other screens. onResume
 * redraws the name, avatar and logout row from the cache and totals the cache size each time the
 * screen comes back. Logout is confirmed in a dialog whose positive button posts message 100 to a
 * handler, which empties the login keys and opens the login screen.
 */
package com.aldaza.interactionworks.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.common.Config;
import com.aldaza.interactionworks.ui.base.BaseActivity;
import com.aldaza.interactionworks.ui.base.UIConstant;
import com.aldaza.interactionworks.ui.widget.RoundImageView;

import java.io.File;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.io.FileUtils;

/**
 * 个人中心
 */
@EActivity
public class UserCenterActivity extends BaseActivity {

    @ViewById
    RoundImageView userCenterImageView;
    @ViewById
    TextView userCenterUserNameTextView;
    @ViewById
    TextView cacheSizeTextView;

    @ViewById
    LinearLayout logoutLayout;
    @ViewById
    TextView logoutButton;

    @ViewById
    TextView feedBackButton;
    @ViewById
    TextView helpButton;
    @ViewById
    TextView aboutButton;
    @ViewById
    TextView clearButton;
    @ViewById
    TextView ratingButton;


    /**
     * Created as a field on the main thread, so its messages run on the main looper and may update
     * views.
     */
    private Handler logoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // The login keys are overwritten with empty strings rather than removed; the
                    // empty-OID checks elsewhere treat that as logged out.
                    Caches.put(CacheKey.OID, "");
                    Caches.put(CacheKey.ACCESS_TOKEN, "");
                    Caches.put(CacheKey.USER_AVATAR, "");
                    Caches.put(CacheKey.NICK_NAME, "");
                    userCenterUserNameTextView.setText(R.string.not_log_in);
                    userCenterImageView.setImageResource(R.drawable.toux);
                    logoutLayout.setVisibility(View.GONE);
                    LoginActivity_.intent(UserCenterActivity.this).start();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Object oid = Caches.get(CacheKey.OID);
        if (oid == null || oid.toString().equals("")) {
            logoutLayout.setVisibility(View.GONE);
            userCenterUserNameTextView.setText(R.string.not_log_in);
            userCenterImageView.setImageResource(R.drawable.toux);
        } else {
            logoutLayout.setVisibility(View.VISIBLE);
            Object userName = Caches.get(CacheKey.NICK_NAME);
            // An empty nickname leaves the label with whatever text it already had.
            if (userName != null && !userName.toString().equals("")) {
                userCenterUserNameTextView.setText(userName.toString());
            }

            Object imageUrl = Caches.get(CacheKey.USER_AVATAR);
            if (imageUrl != null && !imageUrl.toString().equals("")) {
                CommonUtil.loadLinksPic(imageUrl.toString(), userCenterImageView, R.drawable.touxiang);
            } else {
                // With no cached avatar URL, the default avatar drawable is shown.
                userCenterImageView.setImageResource(R.drawable.touxiang);
            }
        }
        updateCacheTextView();
    }

    @Override
    public void onBackPressed() {
        Object oid = Caches.get(CacheKey.OID);
        if (oid == null || oid.toString().equals("")) {
            // A logged-out user leaving this screen reports RESULT_OK with
            // EXTRA_TURN_TO_PLAYGROUND set to true on the activity's own launch intent. For a
            // logged-in user, no result is set here.
            setResult(RESULT_OK, getIntent().putExtra(UIConstant.EXTRA_TURN_TO_PLAYGROUND, true));
        }
        super.onBackPressed();
    }

    private void updateCacheTextView() {
        // Totals the app cache directory and the image loader's disk cache directory.
        long sdcardSize = FileUtils.sizeOfDirectory(new File(Config.IW_CACHE_PATH));
        long phoneSize = FileUtils.sizeOfDirectory(ImageLoader.getInstance().getDiskCache().getDirectory());

        long cacheSize = sdcardSize + phoneSize;
        // Below 1024 bytes the label is left as it was. Otherwise it shows a size rounded down to
        // whole units, so 1,572,864 bytes reads 1 MB.
        if (cacheSize >= FileUtils.ONE_KB) {
            String sizeFormatted = FileUtils.byteCountToDisplaySize(cacheSize);
            cacheSizeTextView.setText(sizeFormatted);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every setContentView(int) call, including the one in onCreate, goes through the base
        // class's setRawContentView.
        super.setRawContentView(layoutResID);
    }

    @Click
    void userCenterImageView() {
        //跳转登录页面
        Object oid = Caches.get(CacheKey.OID);
        // Tapping the avatar opens the login screen only when the user is logged out.
        if (oid == null || oid.toString().equals("")) {
            LoginActivity_.intent(this).start();
        }
    }

    @Click
    void logoutButton() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定退出登录吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The logout work runs through the handler rather than inside the dialog callback.
                logoutHandler.sendEmptyMessage(100);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.show();
    }

    @Click
    void feedBackButton() {
        FeedbackActivity_.intent(this).start();
    }

    @Click
    void helpButton() {
        HelpActivity_.intent(this).start();
    }

    @Click
    void aboutButton() {
        AboutActivity_.intent(this).start();
    }

    @Click
    void clearButton() {
        // The image loader caches are cleared before the try. If cleaning the directory throws,
        // they stay cleared, the size label is unchanged and a toast says the cache was not cleared.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        try {
            FileUtils.cleanDirectory(new File(Config.IW_CACHE_PATH));
            // Config.init runs only after the directory has been emptied without an exception.
            Config.init();
            CommonUtil.toast(R.string.cache_cleared);
            cacheSizeTextView.setText("");
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtil.toast(R.string.cache_not_cleared);
        }
    }

    @Click
    void ratingButton() {
        // Market link for this app's own package name.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(it);
        } catch (ActivityNotFoundException e) {
            // No app-store app on the device handles the market link.
            CommonUtil.toast(R.string.do_not_have_proper_app_on_the_device);
        }
    }
}
