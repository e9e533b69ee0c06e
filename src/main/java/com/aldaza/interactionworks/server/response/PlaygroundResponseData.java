/*
 * Gson response carrying two playground lists, hot and normal; the paging values page, func_id,
 * page_num and extra_attr are stored in package-private fields with no accessor here.
 */
package com.aldaza.interactionworks.server.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 源码展示列表
 */
public class PlaygroundResponseData extends ResponseData  {
    @SerializedName("hot")
    ArrayList<PlaygroundModel> hotList;
    /**
     * Entries under the normal key are returned by getLatestList.
     */
    @SerializedName("normal")
    ArrayList<PlaygroundModel> latestList;
    @SerializedName("page")
    int page;
    @SerializedName("func_id")
    String func_id;
    @SerializedName("page_num")
    int page_num;
    @SerializedName("extra_attr")
    String extra_attr;

    public ArrayList<PlaygroundModel> getHotList() {
        return hotList;
    }

    public ArrayList<PlaygroundModel> getLatestList() {
        return latestList;
    }
}
