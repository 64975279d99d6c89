package com.adobe.reader.reader;

import com.adobe.reader.rmsdk.RMSDK_API;

/**
 * Navigation of an RMSDK reader: the SDK reports each move as internal navigation, which the
 * reader's current state handles.
 */
public class RMSDKReaderNavigation extends ReaderNavigation {
    public RMSDKReaderNavigation(RMSDKReader reader) {
        super(reader);
    }

    /**
     * The book's current count, which a new viewport, font size or margins change.
     */
    @Override
    public int pageCount() {
        return RMSDK_API.reader_getPageCount(mReader.getNativeReaderHandle());
    }
}
