package com.adobe.reader.reader;

/**
 * An annotated stretch of the current screen, as handed to the SDK.
 */
public class ContentRange {
    private final LocationRange mLocationRange;

    public ContentRange(LocationRange locationRange) {
        mLocationRange = locationRange;
    }

    public LocationRange getLocationRange() {
        return mLocationRange;
    }
}
