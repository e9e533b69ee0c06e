/*
 * Maps numeric error codes to user-facing messages. Each constant pairs a code with a string
 * resource, and that resource is resolved to text once, when the enum is first initialised.
 * Callers read the pair with getCode and getMsg, and setMsg lets a caller replace the text held on
 * a constant.
 */
package com.aldaza.interactionworks.server;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;

/**
 * Error code.
 */
public enum AppError {
    /**
     * 未知错误
     */
    ERROR_DEFAULT(-1000, R.string.unknown_error),

    /**
     *　模板字段错误
     */
    ERROR_TEMPLATE_ERROR(3, R.string.unknown_error),

    /**
     * 页面不存在
     */
    ERROR_PAGE_NOT_FOUNT(6, R.string.unknown_error),

    /**
     * 项目创建时标题不存在或功能id不存在
     */
    ERROR_PROJECT_CREATE_TITLE_OR_FUNC_ID(8, R.string.unknown_error),

    /**
     * 未联网或网络错误。
     */
    ERROR_NETWORK(-1, R.string.error_network),

    // system error code
    /**
     * JSON解析错误
     */
    ERROR_JSON_FORMAT(101, R.string.error_json_format),

    /**
     * Token错误
     */
    ERROR_ACCESS_TOKEN(102, R.string.error_access_token),

    /**
     * 没有权限，获取项目列表时用户token验证不正确
     */
    ERROR_AUTHOR(201, R.string.error_author),

    /**
     * 用户不是项目创建人
     */
    ERROR_USER_NOT_MATCH_CREATOR(202, R.string.error_user_not_match_creator),

    /**
     * 模板字段错误
     */
    ERROR_TEMPLATE_FIELD(301, R.string.error_template_field),

    /**
     * 模板不存在
     */
    ERROR_TEMPLATE_NOT_FOUND(302, R.string.error_template_not_found),

    /**
     * 功能不存在
     */
    ERROR_FUNC_NOT_FOUND(401, R.string.error_func_not_found),

    /**
     * 项目不存在
     */
    ERROR_PROJECT_NOT_FOUND(501, R.string.error_project_not_found),

    /**
     * 项目创建时标题或功能id错误
     */
    ERROR_PROJECT_CREATE_TITLE_OR_FUNCID(502, R.string.error_project_create_title_or_funcid),

    /**
     * 页面创建时，root_elem_id不存在
     */
    ERROR_PAGE_NOT_FUNCID(601, R.string.error_page_not_funcid),

    /**
     * 页面创建错误
     */
    ERROR_PAGE_CREATE(602, R.string.error_page_create),

    /**
     * 页面更新错误
     */
    ERROR_PAGE_UPDATE(603, R.string.error_page_update),

    /**
     * 页面批量删除时，id不存在
     */
    ERROR_PAGE_BATCH_ID(604, R.string.error_page_batch_id),

    /**
     * 未找到问卷模板
     */
    ERROR_SURVEY_NOT_FOUND(620, R.string.error_survey_not_found),

    /**
     * 元素创建时，func_id不存在
     */
    ERROR_ELEMENT_NOT_FUNCID(701, R.string.error_element_not_funcid),

    /**
     * 七牛云请求token错误
     */
    ERROR_QINIU_TOKEN_REQUEST(801, R.string.error_qiniu_token_request),

    /**
     * 用户名和密码不匹配
     */
    USERNAME_NOT_MATCH_PASSWORD(803, R.string.username_not_match_password),

    /**
     * 申诉
     */
    APPEAL(804, R.string.appeal),
    ;


    /**
     * RequestExecutor raises ERROR_NETWORK (-1) itself when no parsed response arrives, and
     * ERROR_DEFAULT (-1000) when the background task throws.
     */
    private final int mCode;
    /**
     * Not final because setMsg overwrites it. Enum constants are singletons, so an override on one
     * constant is seen by every later getMsg call on that constant, across requests.
     */
    private String mMsg;

    /**
     * The resource id becomes a string here, at class initialisation, so the text is fixed at that
     * point rather than looked up on each getMsg call.
     */
    AppError(int code, int msg) {
        this.mCode = code;
        this.mMsg = CommonUtil.getString(msg);
    }

    AppError(int code) {
        this.mCode = code;
        this.mMsg = CommonUtil.getString(R.string.unknown_error);
    }

    public String getMsg() {
        return mMsg;
    }

    /**
     * Returns the same constant, so a caller can write AppError.ERROR_DEFAULT.setMsg(text) inline
     * wherever an AppError is expected.
     */
    public AppError setMsg(String msg) {
        this.mMsg = msg;
        return this;
    }

    public int getCode() {
        return mCode;
    }
}
