/*
 * Gson response whose page object is parsed into a UIPage and returned as is; null when the key is
 * absent.
 */
package com.aldaza.interactionworks.server.response;

import com.google.gson.annotations.SerializedName;
import com.aldaza.interactionworks.model.data.UIPage;

public class NewPageResponseData extends ResponseData {
    @SerializedName("page")
    private UIPage page;

    public UIPage getPage() {
        return page;
    }
}
