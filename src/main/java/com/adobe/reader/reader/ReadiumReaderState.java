package com.adobe.reader.reader;

import com.adobe.reader.contentInfo.ContentRecord;

public class ReadiumReaderState extends ReaderState {
    private boolean mRestoreAtCoverPage;

    public ReadiumReaderState(ReadiumReader reader) {
        super(reader);
    }

    /**
     * The next restore leaves the reader at the cover, where it opens, instead of going to the
     * last page read.
     */
    public void forceRestoreAtCoverPage() {
        mRestoreAtCoverPage = true;
    }

    /**
     * At the cover no navigation is made, so the web view's rendering listener (waiting to take
     * the thumbnail) is kept.
     */
    @Override
    public void restore(ContentRecord record) {
        if (!mRestoreAtCoverPage) {
            super.restore(record);
            return;
        }
        mRestoreAtCoverPage = false;
        mReader.setFontSize(record.getFontSize());
        mReader.setMargins(record.getMarginSize());
    }
}
