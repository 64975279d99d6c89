package com.adobe.reader.reader;

public interface OnPaintListener {
    /**
     * newCache is true for a normal paint, false for a refreshed one.
     */
    void onPaintBegin(boolean newCache);

    void onPaintEnd();
}
