/*
 * Builds an RMSDK reader on the given native handle and page view, then gives it a ReaderState
 * tied to itself.
 */
package com.adobe.reader.reader;

import android.content.Context;

import com.adobe.reader.reader.ui.RMSDKBookPageView;

/**
 * RMSDK reader for reflowable EPUB.
 */
public class Epub2Reader extends RMSDKReader {
    public Epub2Reader(long readerHandle, Context context, RMSDKBookPageView contentView) {
        super(readerHandle, context, contentView);
        mReaderState = new ReaderState(this);
    }
}
