package com.adobe.reader.utils;

/**
 * An affine transform (a, b, c, d, tx, ty) exchanged with the SDK's reader.
 */
public class Matrix {
    public double a = 1, b, c, d = 1, tx, ty;
}
