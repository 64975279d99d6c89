package com.adobe.reader.library;

import com.adobe.reader.contentInfo.ContentRecord;

import java.util.List;

public class Library {
    public List<ContentRecord> getRecords() {
        throw new UnsupportedOperationException("TODO");
    }

    public long getPurchasedTagHandle() {
        throw new UnsupportedOperationException("TODO");
    }

    public long getBorrowedTagHandle() {
        throw new UnsupportedOperationException("TODO");
    }
}
