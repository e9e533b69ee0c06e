/*
 * Gson response whose integer result reads as 0 when the key is missing, since Gson leaves unset
 * ints at their default.
 */
package com.aldaza.interactionworks.server.response;

import com.google.gson.annotations.SerializedName;

public class SettingValueResponseData extends ResponseData {
    @SerializedName("result")
    private int result;

    public int getResult() {
        return result;
    }
}
