/*
 * Gson response carrying oid and token strings on top of the ResponseData error fields; toString
 * prints both values and then appends the parent's text.
 */
package com.aldaza.interactionworks.server.response;

import com.google.gson.annotations.SerializedName;

/**
 * 登录
 */
public class LoginResponseData extends ResponseData {

    @SerializedName("oid")
    private String oid;
    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }

    public String getOid() {
        return oid;
    }

    @Override
    public String toString() {
        // ResponseData declares no toString, so super.toString() falls back to Object's
        // class-name-and-hash form.
        return "LoginResponseData{" +
                "oid='" + oid + '\'' +
                ", token='" + token + '\'' +
                "} " + super.toString();
    }
}
