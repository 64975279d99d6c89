package com.adobe.reader.contentInfo;

import com.adobe.reader.reader.BookmarkItem;

import java.util.List;

class ContentRecordBookmarkAdapter {
    List<BookmarkItem> getBookmarks(String path) {
        throw new UnsupportedOperationException("TODO");
    }

    void saveBookmarks(String path, List<BookmarkItem> bookmarks) {
        throw new UnsupportedOperationException("TODO");
    }
}
