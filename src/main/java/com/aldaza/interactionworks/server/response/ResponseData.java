/*
 * Base of the response classes, holding the error_code, err and status fields that Gson fills from
 * a response body; subclasses add their own payload fields.
 */
package com.aldaza.interactionworks.server.response;

import com.google.gson.annotations.SerializedName;
import com.aldaza.interactionworks.server.AppError;

public class ResponseData {

    @SerializedName("error_code")
    private Integer mError;

    @SerializedName("err")
    private String mErrorMsg;

    @SerializedName("status")
    private String status;

    /**
     * Returns the first AppError whose code equals error_code; a null code matches nothing and
     * falls through to the default.
     */
    public AppError getError() {
        for (AppError e : AppError.values()) {
            if (mError != null && mError == e.getCode()) {
                return e;
            }
        }
        // unknown error code: fall back to the default error with the server message
        return AppError.ERROR_DEFAULT.setMsg(getErrorMsg());
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    /**
     * True when error_code is above zero or any err text is present; for example, code 0 with no
     * err counts as success, while code 0 with err set is still an error.
     */
    public boolean isError() {
        return (mError != null && mError > 0) || mErrorMsg != null;
    }

}
