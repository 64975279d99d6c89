package com.adobe.reader.utils;

import android.graphics.Bitmap;

import com.adobe.reader.rmsdk.Types;

public class Utils {
    public static boolean toBool(int value) {
        return value != 0;
    }

    public static byte[] compress(Bitmap bitmap) {
        throw new UnsupportedOperationException("TODO");
    }

    public static String rmsdk_utils_getFilePath(String url) {
        throw new UnsupportedOperationException("TODO");
    }

    public static Types.RECORD_TYPE getRecordType(String url) {
        throw new UnsupportedOperationException("TODO");
    }
}
