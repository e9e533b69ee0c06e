/*
 * Declares, with no implementation, what a list data source must offer: a count, lookup by index,
 * move, add, remove, and undo of the last removal. Its nested Data type describes each item, with
 * an id, a view type, editable text with a change flag, a label and swipe settings.
 */
package com.aldaza.interactionworks.ui.widget;

public abstract class AbstractDataProvider {
    public abstract int getCount();

    public abstract Data getItem(int index);

    public abstract void moveItem(int fromPosition, int toPosition);

    public abstract int undoLastRemoval();

    public abstract void addItem(Data data);

    public abstract void removeItem(int position);

    public abstract static class Data {

        // unique id for this item
        public abstract long getId();

        public abstract boolean isSectionHeader();

        public abstract int getViewType();

        public abstract String getText();

        public abstract void setText(String text);

        public abstract boolean isTextChanged();

        public abstract void setChange(boolean change);

        public abstract String getLabel();

        public abstract boolean showLabel();

        public abstract boolean isHint();

        // swipe related properties
        public abstract int getSwipeReactionType();

        public abstract boolean isPinnedToSwipeLeft();

        public abstract void setPinnedToSwipeLeft(boolean flag);
    }
}
