/*
 * A width and a height, both kept as doubles.
 */
package com.adobe.reader.utils;

public class Size {
    public double mWidth;
    public double mHeight;

    public Size(double width, double height) {
        mWidth = width;
        mHeight = height;
    }
}
