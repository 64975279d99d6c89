package com.adobe.reader.reader;

public class ContentRange {
    public LocationRange getLocationRange() {
        throw new UnsupportedOperationException("TODO");
    }
}
