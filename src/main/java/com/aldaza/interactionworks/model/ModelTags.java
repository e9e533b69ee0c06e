/*
 * Defines the strings and ints shared across the model: element type names, click action names,
 * project status codes, alignment values, upload picture categories and group id bounds. It also
 * holds SceneType, which links each scene's function id to a tag and a share thumbnail drawable.
 * UIViewBuilder matches element types and action names against these strings, ignoring case.
 */
package com.aldaza.interactionworks.model;

import com.aldaza.interactionworks.R;

import java.io.Serializable;

public class ModelTags {

    public static final String SAMPLE_PAGE_TYPE = "sample";

    public static final int BOOL_TRUE = 1;
    public static final int BOOL_FALSE = 0;

    public static final String PROJECT_STATUS_TAG = "status";
    public static final int PROJECT_STATUS_CREATED = 0;
    public static final int PROJECT_STATUS_ACTIVATED = 1;
    public static final int PROJECT_STATUS_FINISHED = 2;
    /**
     * Deleted is the only negative status; the others count up from 0.
     */
    public static final int PROJECT_STATUS_DELETED = -1;

    public static final int MIN_GROUP_ID = 1;
    public static final int MAX_GROUP_ID = 6;

    public static final String ALIGN_LEFT = "left";
    public static final String ALIGN_CENTER = "center";
    public static final String ALIGN_RIGHT = "right";

    public static final String UPLOAD_PIC_TYPE_ELEMENT = "element";
    public static final String UPLOAD_PIC_TYPE_OPTION = "option";
    public static final String UPLOAD_PIC_TYPE_QUESTION = "question";
    public static final String UPLOAD_PIC_TYPE_PAGE = "page";
    public static final String UPLOAD_PIC_TYPE_PROJECT_SHARE_THUMBNAIL = "project";

    /**
     * UIViewBuilder.makeView picks the view class from these names and throws for any other type.
     */
    public static final String TEXT = "text";
    public static final String BUTTON = "button";
    public static final String IMAGE = "image";
    public static final String CHECK_BOX = "checkbox";
    public static final String WEB_VIEW = "webview";

    /*each scene type is identified by its func id*/
    public enum SceneType implements Serializable {
        registration("536b5a38f7405b4d51ca75c6", "registration", R.drawable.registration_share_pic),
        vote("5549bfa1f8f6d018c840175d", "vote", R.drawable.vote_share_pic),
        recruit("5549bfa1f8f6d018c840175e", "recruit", R.drawable.recruit_share_pic),
        poster("5549bfa1f8f6d018c840175f", "poster", R.drawable.poster_share_pic);

        private String funcId;
        private String tag;
        private int thumbnail;

        private SceneType(String funcId, String tag, int thumbnail) {
            this.funcId = funcId;
            this.tag = tag;
            this.thumbnail = thumbnail;
        }

        public String getFuncId() {
            return funcId;
        }

        public String getTag() {
            return tag;
        }

        public int getThumbnail() {
            return thumbnail;
        }

        /**
         * Linear scan over the four constants. Returns null when nothing matches, including for a
         * null funcId, since equals(null) is false.
         */
        public static SceneType valueOfFuncId(String funcId) {
            for (SceneType sceneType : SceneType.values()) {
                if (sceneType.getFuncId().equals(funcId))
                    return sceneType;
            }
            return null;
        }
    }

    public enum ESEventType {
        click
    }

    /**
     * UIViewBuilder.bindButtonEvents compares an event's action to these names, ignoring case. An
     * event with any other action gets no click listener from it.
     */
    public static final String ACTION_OPEN_BROWSER = "open_browser";
    public static final String ACTION_OPEN_CONTACT = "open_contact";
    public static final String ACTION_OPEN_REGISTRATION = "open_registration";
    public static final String ACTION_OPEN_VOTE = "open_vote";
    public static final String ACTION_OPEN_RECRUIT = "open_recruit";
}
