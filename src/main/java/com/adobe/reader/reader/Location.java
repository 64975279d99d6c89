package com.adobe.reader.reader;

public class Location {
    public enum COMPARISION_RESULT {
        SAME, ASCEND, DESCEND, INVALID
    }

    public static Location CreateFromNativeHandle(long handle) {
        throw new UnsupportedOperationException("TODO");
    }

    public static Location CreateFromPagePosition(int pagePosition) {
        throw new UnsupportedOperationException("TODO");
    }

    public long getHandle() {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean isValid() {
        throw new UnsupportedOperationException("TODO");
    }

    public COMPARISION_RESULT compare(Location other) {
        throw new UnsupportedOperationException("TODO");
    }

    public COMPARISION_RESULT compare(long otherHandle) {
        throw new UnsupportedOperationException("TODO");
    }

    public double getPagePosition() {
        throw new UnsupportedOperationException("TODO");
    }

    public Location createCopy() {
        throw new UnsupportedOperationException("TODO");
    }

    public void release() {
        throw new UnsupportedOperationException("TODO");
    }
}
