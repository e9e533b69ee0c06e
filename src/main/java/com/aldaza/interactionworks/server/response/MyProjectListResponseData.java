/*
 * Parses a paged project listing: the result object holds project_list and totalPage, and the
 * outer accessors unwrap it so callers never reach MyProjectListResult directly. When result is
 * missing, getProjects yields null and getTotalPage yields 0, so callers must null-check the list
 * but can use the page count as is. Each MyProject carries the per-project fields read from JSON
 * and has setters for several of them, so entries can also be built or edited locally, and
 * Serializable lets them pass through Java serialization.
 */
package com.aldaza.interactionworks.server.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MyProjectListResponseData extends ResponseData {
    @SerializedName("result")
    private MyProjectListResult projectListResult;

    /**
     * Returns the parsed list itself rather than a copy, so changing it changes this response;
     * null if either result or project_list is absent.
     */
    public ArrayList<MyProject> getProjects() {
        return projectListResult != null ? projectListResult.projects : null;
    }
    /**
     * 返回project总页数
     */
    public int getTotalPage() {
        // Gives 0 both when result is missing and when totalPage was absent from it, since Gson
        // leaves an unset int at its default.
        return projectListResult != null ? projectListResult.totalPage : 0;
    }


    /**
     * Mirrors the nested result object; its fields are read only by the outer class's accessors.
     */
    public class MyProjectListResult{
        @SerializedName("project_list")
        private ArrayList<MyProject> projects;
        @SerializedName("totalPage")
        private int totalPage;
    }

    public class MyProject implements Serializable {
        @SerializedName("id")
        private String id;
        @SerializedName("title")
        private String title;
        @SerializedName("preview")
        private String previewUrl;
        @SerializedName("created_time")
        private String createTime;
        /**
         * Gson leaves status and open_count at 0 when their keys are missing from the JSON.
         */
        @SerializedName("status")
        private int status;
        @SerializedName("app_func_id")
        private String funcId;
        @SerializedName("open_count")
        private int openCount;
        @SerializedName("thumbnail")
        private String thumbnail;
        @SerializedName("short_id")
        private String shortId;

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setFuncId(String funcId) {
            this.funcId = funcId;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setPreviewUrl(String previewUrl) {
            this.previewUrl = previewUrl;
        }

        public int getOpenCount() {
            return openCount;
        }

        public int getStatus() {
            return status;
        }
        public void setStatus(int status) {
            this.status = status;
        }
        public String getThumbnail() {
            return thumbnail;
        }
        public String getPreviewUrl() {
            return previewUrl;
        }
        public String getShortId() {
            return shortId;
        }
        public String getTitle() {
            return title;
        }
        public String getCreateTime() {
            return createTime;
        }
        public String getFuncId() {
            return funcId;
        }
        public String getId() {
            return id;
        }
    }
}
