package com.evmeto.imessage.free.custom.paint;

import java.util.ArrayList;

/**
 * One stroke of a drawing: its colour and the points the finger went through, stored as
 * x, y pairs.
 */
public class PaintStroke {
    private final int color;
    /**
     * The list always has an even length, because points are only added in pairs.
     */
    private final ArrayList<Float> points = new ArrayList<>();

    public PaintStroke(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void addPoint(float x, float y) {
        points.add(x);
        points.add(y);
    }

    /**
     * The coordinates in order: x0, y0, x1, y1, ...
     */
    public ArrayList<Float> getPoints() {
        // This is the live list, and later addPoint calls show up in it.
        return points;
    }
}
