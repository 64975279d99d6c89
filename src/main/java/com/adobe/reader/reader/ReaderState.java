package com.adobe.reader.reader;

import com.adobe.reader.contentInfo.ContentRecord;

public class ReaderState {
    public static class Zoom {
    }

    public ReaderState(ReaderBase reader) {
        throw new UnsupportedOperationException("TODO");
    }

    public void restore(ContentRecord record) {
        throw new UnsupportedOperationException("TODO");
    }

    public void setMargin(ContentRecord.MARGIN_SIZE margin) {
        throw new UnsupportedOperationException("TODO");
    }

    public void setFont(int fontSize) {
        throw new UnsupportedOperationException("TODO");
    }
}
