package com.aldaza.interactionworks.server;

import android.content.Intent;

import com.aldaza.interactionworks.EasyShowApp;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.server.response.ResponseData;
import com.aldaza.interactionworks.ui.LoginActivity_;

import java.lang.reflect.Type;

/**
 * A generic response handler.
 *
 * @param <T> Response data class
 */
public abstract class Response<T extends ResponseData> {
    /**
     * Needed because T is erased at runtime. It must describe T or a subclass of T, or the call to
     * onSucceed fails with a ClassCastException.
     */
    private Type mType;

    /**
     * Constructor.
     */
    public Response(Type type) {
        mType = type;
    }

    /**
     * Get response data type.
     *
     * @return Type
     */
    public Type dataType() {
        return mType;
    }

    /**
     * Runs on the looper thread. The toast is always shown, and any loading dialog is closed.
     */
    public void onError(AppError errorCode) {
        CommonUtil.toast(errorCode.getMsg());
        if (CommonUtil.hasLoadingDialog()) {
            CommonUtil.hideLoadingDialog();
        }
        // An invalid token wipes the stored login by writing empty strings. The login screen is
        // then started from the application context, which requires FLAG_ACTIVITY_NEW_TASK.
        if (errorCode == AppError.ERROR_ACCESS_TOKEN) {
            // 清除用户登录信息
            Caches.put(CacheKey.OID, "");
            Caches.put(CacheKey.ACCESS_TOKEN, "");
            Caches.put(CacheKey.USER_AVATAR, "");
            Caches.put(CacheKey.NICK_NAME, "");
            Intent intent = new Intent(EasyShowApp.getApp(), LoginActivity_.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("hideBack", true);
            EasyShowApp.getApp().startActivity(intent);
        }
    }

    /**
     * Abstract method. Invoked in main-thread. Put operations in this method that must be done in main-thread. Such as
     * UI operation.
     *
     * @param data Response data.
     */
    public abstract void onSucceed(T data);
}
