package com.adobe.reader.utils;

/**
 * A point in view coordinates, kept in doubles so ints, floats and doubles can all be passed.
 */
public class Point {
    public double x;
    public double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void set(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void set(Point point) {
        set(point.x, point.y);
    }

    public double distance(Point point) {
        return Math.hypot(point.x - x, point.y - y);
    }

    /**
     * True when this point lies further down the page than (x, y): on a lower line, or on the same
     * line further right. So a top-left-most corner is kept while it is not greater.
     */
    public boolean isGreater(double x, double y) {
        return this.y > y || (this.y == y && this.x > x);
    }
}
