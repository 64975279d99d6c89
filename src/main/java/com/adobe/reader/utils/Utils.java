package com.adobe.reader.utils;

import android.graphics.Bitmap;
import android.net.Uri;

import com.adobe.reader.rmsdk.Types;

import java.io.ByteArrayOutputStream;

public class Utils {
    public static boolean toBool(int value) {
        return value != 0;
    }

    /**
     * The bitmap as PNG bytes, the form the page cache keeps.
     */
    public static byte[] compress(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * The decoded path of a file URL, so "file:///a/my%20book.epub" gives "/a/my book.epub".
     */
    public static String rmsdk_utils_getFilePath(String url) {
        return Uri.parse(url).getPath();
    }

    /**
     * By the URL's extension, in any case: .pdf is PDF, .epub is EPUB, anything else UNKNOWN.
     */
    public static Types.RECORD_TYPE getRecordType(String url) {
        String lower = url.toLowerCase();
        if (lower.endsWith(".pdf")) return Types.RECORD_TYPE.PDF;
        if (lower.endsWith(".epub")) return Types.RECORD_TYPE.EPUB;
        return Types.RECORD_TYPE.UNKNOWN;
    }
}
