/*
 * Wraps the result object's thumbnail, title and content behind flat accessors. Getters return
 * null while result is absent, and each setter first creates an empty Result if needed, so values
 * can be set even on a response whose JSON had no result.
 */
package com.aldaza.interactionworks.server.response;

import com.google.gson.annotations.SerializedName;

public class ShareSettingsResponseData extends ResponseData {

    private static class Result {
        @SerializedName("thumbnail")
        private String thumbnail;
        @SerializedName("title")
        private String title;
        @SerializedName("content")
        private String content;
    }

    @SerializedName("result")
    private Result result;

    public String getThumbnail() {
        return result != null ? result.thumbnail : null;
    }

    public void setThumbnail(String thumbnail) {
        // Creating Result lazily means that setting one field leaves the other two null until they
        // are set as well.
        if (result == null) {
            result = new Result();
        }
        result.thumbnail = thumbnail;
    }

    public String getTitle() {
        return result != null ? result.title : null;
    }

    public void setTitle(String title) {
        if (result == null) {
            result = new Result();
        }
        result.title = title;
    }

    public String getContent() {
        return result != null ? result.content : null;
    }

    public void setContent(String content) {
        if (result == null) {
            result = new Result();
        }
        result.content = content;
    }
}
