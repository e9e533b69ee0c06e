/*
 * Lists the keys that Caches stores. Their declaration order decides where each value lives.
 */
package com.aldaza.interactionworks.common;

/**
 * Keys of the values kept by {@link Caches}.
 */
public enum CacheKey {
    // login, kept across starts
    OID,
    ACCESS_TOKEN,
    NICK_NAME,
    USER_AVATAR,
    // first-run flags, kept across starts
    SHOW_GUIDE,
    SHOW_ADD_NEW_PAGE_WIZARD,
    SHOW_EDIT_PAGE_WIZARD,
    CREATED_SHORTCUT,
    // kept while the process lives
    CONTENT_WIDTH,
    CONTENT_HEIGHT,
    ES_TEXT_BOTTOM,
    EDITING_PROJECT_ID,
    EDITING_PAGE,
    EDITING_ELEMENT,
    CREATED_SWIPE_ITEMS,
    FINISH_ACTIVITY_AFTER_PROJECT_PUBLISHED,
    UPDATE_MY_PROJECT_LIST;

    /**
     * Login and first-run keys outlive the process through {@link Preference}.
     */
    boolean isPersistent() {
        // Every key up to CREATED_SHORTCUT counts as persistent. OID (ordinal 0) is persistent and
        // CONTENT_WIDTH (ordinal 8) is not, so a key inserted above CREATED_SHORTCUT becomes
        // persistent.
        return ordinal() <= CREATED_SHORTCUT.ordinal();
    }
}
