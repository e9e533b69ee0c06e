/*
 * Parses the result array into PageTemplate entries and offers them either whole or split by
 * page_type. getFuncTemplates and getDispTemplates both run the private filter with one of the two
 * type constants, and the filter builds a fresh list on every call, so edits to a returned list
 * leave the parsed data untouched. A template whose page_type matches neither constant appears
 * only in getTemplates and getTemplatesCount.
 */
package com.aldaza.interactionworks.server.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PageTemplatesResponseData extends ResponseData {
    @SerializedName("result")
    private ArrayList<PageTemplate> templates;

    public ArrayList<PageTemplate> getTemplates() {
        return templates;
    }

    /**
     * Reports 0 instead of throwing when result was absent.
     */
    public int getTemplatesCount() {
        return templates != null ? templates.size() : 0;
    }

    public ArrayList<PageTemplate> getFuncTemplates() {
        return getTemplatesByType(PageTemplate.FUNC_PAGE);
    }

    public ArrayList<PageTemplate> getDispTemplates() {
        return getTemplatesByType(PageTemplate.DISP_PAGE);
    }

    /**
     * Keeps source order; for example, page types [1, 2, 1] give two entries for type 1 and one
     * for type 2. An absent template list yields an empty list, never null.
     */
    private ArrayList<PageTemplate> getTemplatesByType(int type) {
        ArrayList<PageTemplate> pages = new ArrayList<>();
        if (templates == null) {
            return pages;
        }
        for (PageTemplate template :
                templates) {
            if (type == template.getPageType()) {
                pages.add(template);
            }
        }
        return pages;
    }

    public static class PageTemplate implements Serializable {
        /**
         * Private, yet readable from the enclosing class, because Java lets outer and nested
         * classes share private members.
         */
        private static final int FUNC_PAGE = 0x01;
        private static final int DISP_PAGE = 0x02;

        @SerializedName("page_type")
        private int pageType;
        @SerializedName("template_id")
        private String templateId;
        @SerializedName("sub_type")
        private String subType;
        @SerializedName("thumbnail")
        private String thumbnail;
        @SerializedName("title")
        private String title;

        public int getPageType() {
            return pageType;
        }

        public String getSubType() {
            return subType;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getTemplateId() {
            return templateId;
        }

        public String getTitle() {
            return title;
        }
    }
}
