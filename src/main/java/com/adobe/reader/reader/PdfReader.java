package com.adobe.reader.reader;

import android.content.Context;

import com.adobe.reader.reader.ui.RMSDKBookPageView;

/**
 * RMSDK reader for PDF: fixed layout, one page per screen.
 */
public class PdfReader extends RMSDKReader {
    public PdfReader(long readerHandle, Context context, RMSDKBookPageView contentView) {
        super(readerHandle, context, contentView);
        setFixedLayout(true);
        mReaderState = new ReaderState(this);
    }
}
