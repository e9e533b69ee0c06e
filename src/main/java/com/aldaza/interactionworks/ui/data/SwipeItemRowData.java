/*
 * Holds one row of a swipeable list for AbstractDataProvider. A row has a fixed id and swipe
 * reaction, an editable title and label, a text-changed flag, a pinned state, an option id and an
 * opaque payload. Every constructor sets swipeReaction to 2, and the row always reports view type
 * 0 and is never a section header.
 */
package com.aldaza.interactionworks.ui.data;

import android.text.TextUtils;

import com.aldaza.interactionworks.ui.widget.AbstractDataProvider;

import java.io.Serializable;

public final class SwipeItemRowData extends AbstractDataProvider.Data implements Serializable {

    private final long id;
    private final int swipeReaction;

    private String title;
    private boolean textChanged;

    private String label;
    private boolean hint;

    private Object rawData;
    private String optionId;

    private boolean pinnedToSwipeLeft;

    public SwipeItemRowData(int id, String title) {
        // The cast selects the (int, String, Object) constructor; an uncast null would bind to the
        // more specific (int, String, String) one, which takes its second argument as the label
        // and would turn the title into a label.
        this(id, title, (Object)null);
    }

    public SwipeItemRowData(int id, String title, boolean hint) {
        // The int id is widened to long for getId; label stays null here, so showLabel returns
        // false for hint rows.
        this.id = id;
        this.hint = hint;
        swipeReaction = 2;
        this.title = title;
    }

    public SwipeItemRowData(int id, String label, String title) {
        this.id = id;
        this.label = label;
        swipeReaction = 2;
        this.title = title;
    }

    public SwipeItemRowData(int id, String title, Object rawData) {
        this.id = id;
        this.title = title;
        swipeReaction = 2;
        this.rawData = rawData;
    }

    public SwipeItemRowData(int id, String label, String title, Object rawData) {
        this.id = id;
        this.label = label;
        swipeReaction = 2;
        this.title = title;
        this.rawData = rawData;
    }

    public SwipeItemRowData(int id, String label, String title, String optionId, Object rawData) {
        this.id = id;
        this.label = label;
        swipeReaction = 2;
        this.title = title;
        this.optionId = optionId;
        this.rawData = rawData;
    }

    public void setRawData(Object rawData) {
        this.rawData = rawData;
    }

    public Object getRawData() {
        return rawData;
    }

    @Override
    public boolean isHint() {
        return hint;
    }

    @Override
    public boolean showLabel() {
        // Returns true only for a non-null, non-empty label; both "" and null hide it.
        return !TextUtils.isEmpty(label);
    }


    @Override
    public boolean isSectionHeader() {
        return false;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public int getSwipeReactionType() {
        return swipeReaction;
    }

    @Override
    public String getText() {
        return title;
    }

    @Override
    public void setText(String text) {
        // Changing the text does not set textChanged; callers mark that separately through
        // setChange.
        this.title = text;
    }

    @Override
    public void setChange(boolean change) {
        this.textChanged = change;
    }

    @Override
    public boolean isTextChanged() {
        return textChanged;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getOptionId() {
        // Null is reported as "", so callers can compare or concatenate without a null check.
        return optionId == null ? "" : optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    @Override
    public boolean isPinnedToSwipeLeft() {
        return pinnedToSwipeLeft;
    }

    @Override
    public void setPinnedToSwipeLeft(boolean pinnedToSwipeLeft) {
        this.pinnedToSwipeLeft = pinnedToSwipeLeft;
    }

    @Override
    public String toString() {
        // The output ends with the superclass's own toString after the closing brace.
        return "RowData{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", label='" + label + '\'' +
                ", swipeReaction=" + swipeReaction +
                ", pinnedToSwipeLeft=" + pinnedToSwipeLeft +
                "} " + super.toString();
    }
}
