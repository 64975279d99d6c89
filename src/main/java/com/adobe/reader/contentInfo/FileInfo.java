/*
 * Immutable holder of one file path, returned unchanged by getPath.
 */
package com.adobe.reader.contentInfo;

public class FileInfo {
    private final String mPath;

    public FileInfo(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
