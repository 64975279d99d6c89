package com.adobe.reader.reader;

import com.adobe.reader.rmsdk.RMSDK_API;

/**
 * A place in the book: wraps an SDK location handle that this object owns and frees in release().
 */
public class Location {
    /**
     * a.compare(b): ASCEND when a comes before b, DESCEND when after, INVALID when either is
     * invalid. The order matches the SDK's comparison codes.
     */
    public enum COMPARISION_RESULT {
        SAME, ASCEND, DESCEND, INVALID
    }

    private long mHandle;

    private Location(long handle) {
        mHandle = handle;
    }

    /**
     * Takes ownership of the handle.
     */
    public static Location CreateFromNativeHandle(long handle) {
        return new Location(handle);
    }

    public static Location CreateFromPagePosition(int pagePosition) {
        return new Location(RMSDK_API.location_createFromPagePosition(pagePosition));
    }

    public long getHandle() {
        return mHandle;
    }

    public boolean isValid() {
        return RMSDK_API.location_isValid(mHandle);
    }

    public COMPARISION_RESULT compare(Location other) {
        return compare(other.mHandle);
    }

    public COMPARISION_RESULT compare(long otherHandle) {
        return COMPARISION_RESULT.values()[RMSDK_API.location_compare(mHandle, otherHandle)];
    }

    public double getPagePosition() {
        return RMSDK_API.location_getPagePosition(mHandle);
    }

    public Location createCopy() {
        return new Location(RMSDK_API.location_copy(mHandle));
    }

    /**
     * The handle becomes 0, so a second release does nothing and the location reads as invalid.
     */
    public void release() {
        RMSDK_API.location_release(mHandle);
        mHandle = 0;
    }
}
