package com.adobe.reader.reader;

import com.adobe.reader.rmsdk.RMSDK_API;

/**
 * A stretch of the book between two locations that the range owns and frees in release().
 */
public class LocationRange {
    private Location mStart;
    private Location mEnd;

    /**
     * Keeps copies: the caller still owns and releases the given locations.
     */
    public LocationRange(Location start, Location end) {
        mStart = start.createCopy();
        mEnd = end.createCopy();
    }

    /**
     * Takes ownership of both handles; (0, 0) is an empty range.
     */
    public LocationRange(long startHandle, long endHandle) {
        mStart = Location.CreateFromNativeHandle(startHandle);
        mEnd = Location.CreateFromNativeHandle(endHandle);
    }

    public boolean isValid() {
        return mStart.isValid() && mEnd.isValid();
    }

    public Location getStartLocation() {
        return mStart;
    }

    public Location getEndLocation() {
        return mEnd;
    }

    /**
     * Keeps a copy of the handle: the search passes handles of locations that others own and
     * release, such as the page start.
     */
    public void setStartLocation(long handle) {
        mStart.release();
        mStart = Location.CreateFromNativeHandle(RMSDK_API.location_copy(handle));
    }

    public void setStartLocation(Location location) {
        setStartLocation(location.getHandle());
    }

    /**
     * Keeps a copy of the handle, as setStartLocation(long) does.
     */
    public void setEndLocation(long handle) {
        mEnd.release();
        mEnd = Location.CreateFromNativeHandle(RMSDK_API.location_copy(handle));
    }

    /**
     * Takes ownership of both handles, as the constructor does, and frees the old ends.
     */
    public void update(long startHandle, long endHandle) {
        release();
        mStart = Location.CreateFromNativeHandle(startHandle);
        mEnd = Location.CreateFromNativeHandle(endHandle);
    }

    /**
     * Swaps the ends.
     */
    public void invert() {
        Location start = mStart;
        mStart = mEnd;
        mEnd = start;
    }

    public LocationRange createCopy() {
        return new LocationRange(mStart, mEnd);
    }

    public void release() {
        mStart.release();
        mEnd.release();
    }
}
