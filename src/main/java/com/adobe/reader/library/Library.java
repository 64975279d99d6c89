package com.adobe.reader.library;

import com.adobe.reader.contentInfo.ContentRecord;
import com.adobe.reader.rmsdk.RMSDK_API;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's library: its records and the tags that mark purchased and borrowed books.
 */
public class Library {
    /**
     * Every record of the SDK's library, loaded; records whose load() fails are left out.
     */
    public List<ContentRecord> getRecords() {
        List<ContentRecord> records = new ArrayList<>();
        int count = RMSDK_API.library_getRecordCount();
        for (int i = 0; i < count; i++) {
            ContentRecord record = new ContentRecord(RMSDK_API.library_getRecord(i), this);
            if (record.load()) records.add(record);
        }
        return records;
    }

    public long getPurchasedTagHandle() {
        return RMSDK_API.library_getPurchasedTag();
    }

    public long getBorrowedTagHandle() {
        return RMSDK_API.library_getBorrowedTag();
    }
}
