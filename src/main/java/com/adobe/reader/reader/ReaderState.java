package com.adobe.reader.reader;

import com.adobe.reader.contentInfo.ContentRecord;

/**
 * The reader's settings as kept in its book's record: applied to the reader when the book opens
 * and written back as they change.
 */
public class ReaderState {
    public static class Zoom {
    }

    protected final ReaderBase mReader;

    public ReaderState(ReaderBase reader) {
        mReader = reader;
    }

    /**
     * Applies the record's font size and margins, then goes to its last page read (the first page
     * for a book never read). The forced refresh makes that navigation paint the first screen even
     * when it lands where the reader already is.
     */
    public void restore(ContentRecord record) {
        mReader.setFontSize(record.getFontSize());
        mReader.setMargins(record.getMarginSize());
        mReader.setForcePageRefresh();
        mReader.getReaderNavigation().navigateToPagePosition(Math.max(0, record.getLastPageReadPosition()));
    }

    public void setMargin(ContentRecord.MARGIN_SIZE margin) {
        mReader.getRecord().setMarginSize(margin);
    }

    public void setFont(int fontSize) {
        mReader.getRecord().setFontSize(fontSize);
    }
}
