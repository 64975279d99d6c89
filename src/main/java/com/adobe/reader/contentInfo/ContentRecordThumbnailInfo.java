package com.adobe.reader.contentInfo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.adobe.reader.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A record's thumbnail, kept as a PNG file at the path of the record's thumbnail URL. The
 * thumbnail is new while that file does not exist.
 */
class ContentRecordThumbnailInfo {
    private File mFile;
    private Bitmap mThumbnail;
    private boolean mIsNew = true;

    ContentRecordThumbnailInfo(ContentRecord record) {
    }

    boolean isThumbnailNew() {
        return mIsNew;
    }

    void load(String url) {
        mFile = new File(Utils.rmsdk_utils_getFilePath(url));
    }

    /**
     * Needs load() first; the file itself is read only when the thumbnail is asked for.
     */
    void initializeThumbnail() {
        mThumbnail = null;
        mIsNew = !mFile.exists();
    }

    /**
     * Null while the thumbnail is new.
     */
    Bitmap getThumbnail() {
        if (mThumbnail == null && !mIsNew)
            mThumbnail = BitmapFactory.decodeFile(mFile.getPath());
        return mThumbnail;
    }

    void setThumbnail(Bitmap thumbnail) {
        mThumbnail = thumbnail;
        mFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(mFile)) {
            out.write(Utils.compress(thumbnail));
            mIsNew = false;
        } catch (IOException e) {
            Log.e("eReader", "ContentRecordThumbnailInfo.setThumbnail(): Failed to write thumbnail file", e);
        }
    }

    void removeThumbnailFile() {
        mFile.delete();
        mThumbnail = null;
        mIsNew = true;
    }
}
