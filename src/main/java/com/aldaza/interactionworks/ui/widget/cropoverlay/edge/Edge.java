/*
 * Holds the crop window's four edge coordinates as process-wide enum state, written by
 * CropOverlayView and read through getCoordinate, getWidth and getHeight.
 */
package com.aldaza.interactionworks.ui.widget.cropoverlay.edge;

/**
 * The four edges of the crop window, in the crop overlay's coordinates. They are set on the UI
 * thread and may be read from any thread.
 */
public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    private volatile float coordinate;

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    public float getCoordinate() {
        return coordinate;
    }

    /**
     * Each edge is read separately, so a reader on another thread may pair values from two
     * different updates.
     */
    public static float getWidth() {
        return RIGHT.getCoordinate() - LEFT.getCoordinate();
    }

    public static float getHeight() {
        return BOTTOM.getCoordinate() - TOP.getCoordinate();
    }
}
