/*
 * Holds a page's sub_type string from JSON and classifies the page by comparing that string,
 * ignoring case, against fixed names.
 */
package com.aldaza.interactionworks.model.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UIAttrs implements Serializable {
    @SerializedName("sub_type") String subType;

    public void setSubType(String subType) {
        this.subType = subType;
    }

    /**
     * A null or empty subType counts as a normal page. The other checks return false for null, so
     * a page with no subType is only normal.
     */
    public boolean isNormalPage() {
        return TextUtils.isEmpty(subType) || "normal".equalsIgnoreCase(subType);
    }

    public boolean isAlbumPage() {
        return "album".equalsIgnoreCase(subType);
    }

    public boolean isRecruitPage() {
        return "recruit".equalsIgnoreCase(subType);
    }

    public boolean isContactPage() {
        return "contact".equalsIgnoreCase(subType);
    }

    public boolean isSimplePage() {
        return "simple".equalsIgnoreCase(subType);
    }
}
