/*
 * Gson response model that reads the url_list array into a list of strings, on top of the common
 * error fields of ResponseData.
 */
package com.aldaza.interactionworks.server.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CardResponseData extends ResponseData {

    @SerializedName("url_list")
    ArrayList<String> urlList;

    public ArrayList<String> getUrlList() {
        return urlList;
    }
}
