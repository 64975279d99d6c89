/*
 * Keeps one record's bookmarks and annotations in a single properties XML file. Saving turns each
 * location into an SDK bookmark string, and loading builds native Locations back from those
 * strings. The items getBookmarks returns own those new Locations, so the caller must release each
 * item. Each save rewrites the whole file from the list it is given.
 */
package com.adobe.reader.contentInfo;

import android.util.Log;

import com.adobe.reader.reader.BookmarkItem;
import com.adobe.reader.reader.Location;
import com.adobe.reader.rmsdk.RMSDK_API;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * Reads and writes a record's annotation file: a properties XML file holding "count" and, for
 * item i, "i.start" (and "i.end" for an annotation) as SDK bookmark strings, "i.date" in ms, and
 * "i.note", "i.text" (highlighted text) and "i.chapter".
 */
class ContentRecordBookmarkAdapter {
    /**
     * The file's items in BookmarkItem order; empty when the file does not exist.
     */
    List<BookmarkItem> getBookmarks(String path) {
        List<BookmarkItem> bookmarks = new ArrayList<>();
        File file = new File(path);
        // A missing file means nothing was saved yet, so it is not logged.
        if (!file.exists())
            return bookmarks;
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.loadFromXML(in);
        } catch (IOException e) {
            Log.e("eReader", "ContentRecordBookmarkAdapter.getBookmarks(): Failed to read annotation file", e);
            // A file that can't be read or parsed fails before any item is built, so the caller
            // gets an empty list, never a partial one.
            return bookmarks;
        }
        // With no count key, the count is 0 and the list comes back empty.
        int count = Integer.parseInt(properties.getProperty("count", "0"));
        for (int i = 0; i < count; i++) {
            // Only annotations store an end. Without one, the item is a bookmark whose end is its
            // start.
            String end = properties.getProperty(i + ".end");
            BookmarkItem item = new BookmarkItem(location(properties.getProperty(i + ".start")),
                    end == null ? null : location(end), new Date(Long.parseLong(properties.getProperty(i + ".date"))));
            // A missing note becomes "" through setNoteText, while a missing text or chapter stays
            // null.
            item.setNoteText(properties.getProperty(i + ".note"));
            item.setHighlightedText(properties.getProperty(i + ".text"));
            item.setChapterTitle(properties.getProperty(i + ".chapter"));
            bookmarks.add(item);
        }
        // Items come back ordered by start location, then end location, whatever order the file
        // holds them in.
        Collections.sort(bookmarks);
        return bookmarks;
    }

    /**
     * Replaces the file with the given items, making its folder when needed.
     */
    void saveBookmarks(String path, List<BookmarkItem> bookmarks) {
        Properties properties = new Properties();
        // The list stays locked while it is read, so count and indices match for anyone who
        // changes it under the same lock.
        synchronized (bookmarks) {
            properties.setProperty("count", Integer.toString(bookmarks.size()));
            for (int i = 0; i < bookmarks.size(); i++) {
                BookmarkItem item = bookmarks.get(i);
                properties.setProperty(i + ".start", RMSDK_API.location_getBookmark(item.getStartLocation().getHandle()));
                // Bookmarks write no end key, which is how getBookmarks tells the two kinds apart.
                if (item.isAnnotation())
                    properties.setProperty(i + ".end", RMSDK_API.location_getBookmark(item.getEndLocation().getHandle()));
                properties.setProperty(i + ".date", Long.toString(item.getCreationDate().getTime()));
                properties.setProperty(i + ".note", item.getNoteText());
                properties.setProperty(i + ".text", item.getHighlightedText());
                properties.setProperty(i + ".chapter", item.getChapterTitle());
            }
        }
        File file = new File(path);
        // Makes the record's folder on the first save. Opening the stream then empties any older
        // file before writing.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.storeToXML(out, null);
        } catch (IOException e) {
            // The failure is only logged, and the caller gets no sign of it.
            Log.e("eReader", "ContentRecordBookmarkAdapter.saveBookmarks(): Failed to write annotation file", e);
        }
    }

    /**
     * The new Location holds a native handle built from the bookmark string, and is freed with its
     * BookmarkItem.
     */
    private static Location location(String bookmark) {
        return Location.CreateFromNativeHandle(RMSDK_API.location_createFromBookmark(bookmark));
    }
}
