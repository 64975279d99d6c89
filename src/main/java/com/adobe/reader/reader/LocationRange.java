package com.adobe.reader.reader;

public class LocationRange {
    public LocationRange(Location start, Location end) {
        throw new UnsupportedOperationException("TODO");
    }

    public LocationRange(long startHandle, long endHandle) {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean isValid() {
        throw new UnsupportedOperationException("TODO");
    }

    public Location getStartLocation() {
        throw new UnsupportedOperationException("TODO");
    }

    public Location getEndLocation() {
        throw new UnsupportedOperationException("TODO");
    }

    public void setStartLocation(long handle) {
        throw new UnsupportedOperationException("TODO");
    }

    public void setStartLocation(Location location) {
        throw new UnsupportedOperationException("TODO");
    }

    public void setEndLocation(long handle) {
        throw new UnsupportedOperationException("TODO");
    }

    public void update(long startHandle, long endHandle) {
        throw new UnsupportedOperationException("TODO");
    }

    public void invert() {
        throw new UnsupportedOperationException("TODO");
    }

    public LocationRange createCopy() {
        throw new UnsupportedOperationException("TODO");
    }

    public void release() {
        throw new UnsupportedOperationException("TODO");
    }
}
