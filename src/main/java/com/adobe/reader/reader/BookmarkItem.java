package com.adobe.reader.reader;

public class BookmarkItem implements Comparable<BookmarkItem> {
    public static BookmarkItem CreateWithCurrentDate(Location location) {
        throw new UnsupportedOperationException("TODO");
    }

    public static BookmarkItem CreateAnnotationWithCurrentDate(LocationRange range) {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean isBookmark() {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean isAnnotation() {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean hasValidLocations() {
        throw new UnsupportedOperationException("TODO");
    }

    public Location getStartLocation() {
        throw new UnsupportedOperationException("TODO");
    }

    public Location getEndLocation() {
        throw new UnsupportedOperationException("TODO");
    }

    public String getChapterTitle() {
        throw new UnsupportedOperationException("TODO");
    }

    public void setChapterTitle(String title) {
        throw new UnsupportedOperationException("TODO");
    }

    public void setHighlightedText(String text) {
        throw new UnsupportedOperationException("TODO");
    }

    public String getNoteText() {
        throw new UnsupportedOperationException("TODO");
    }

    public void setNoteText(String text) {
        throw new UnsupportedOperationException("TODO");
    }

    public void release() {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public int compareTo(BookmarkItem other) {
        throw new UnsupportedOperationException("TODO");
    }
}
