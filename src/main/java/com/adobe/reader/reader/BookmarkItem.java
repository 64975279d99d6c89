package com.adobe.reader.reader;

import com.adobe.reader.reader.Location.COMPARISION_RESULT;

import java.util.Date;

/**
 * A bookmark (one location) or an annotation (a range, with its highlighted text and note) of a
 * book. The item owns its locations and frees them in release(). Items sort by start location,
 * then by end location, so a bookmark comes before an annotation that starts at the same place.
 */
public class BookmarkItem implements Comparable<BookmarkItem> {
    private final Location mStartLocation;
    /**
     * The same object as mStartLocation for a bookmark.
     */
    private final Location mEndLocation;
    private final Date mCreationDate;
    private String mChapterTitle = "";
    private String mHighlightedText = "";
    private String mNoteText = "";

    /**
     * Takes ownership of the locations; a null end makes a bookmark at start.
     */
    public BookmarkItem(Location start, Location end, Date creationDate) {
        mStartLocation = start;
        mEndLocation = end == null ? start : end;
        mCreationDate = creationDate;
    }

    /**
     * A bookmark at its own copy of the location; the caller keeps and releases the original.
     */
    public static BookmarkItem CreateWithCurrentDate(Location location) {
        return new BookmarkItem(location.createCopy(), null, new Date());
    }

    /**
     * An annotation over its own copies of the range's locations.
     */
    public static BookmarkItem CreateAnnotationWithCurrentDate(LocationRange range) {
        return new BookmarkItem(range.getStartLocation().createCopy(), range.getEndLocation().createCopy(),
                new Date());
    }

    public boolean isBookmark() {
        return mEndLocation == mStartLocation;
    }

    public boolean isAnnotation() {
        return !isBookmark();
    }

    public boolean hasValidLocations() {
        return mStartLocation.isValid() && mEndLocation.isValid();
    }

    public Location getStartLocation() {
        return mStartLocation;
    }

    /**
     * The start location itself for a bookmark.
     */
    public Location getEndLocation() {
        return mEndLocation;
    }

    public Date getCreationDate() {
        return mCreationDate;
    }

    public String getChapterTitle() {
        return mChapterTitle;
    }

    public void setChapterTitle(String title) {
        mChapterTitle = title;
    }

    public String getHighlightedText() {
        return mHighlightedText;
    }

    public void setHighlightedText(String text) {
        mHighlightedText = text;
    }

    /**
     * "" when there is no note.
     */
    public String getNoteText() {
        return mNoteText;
    }

    public void setNoteText(String text) {
        mNoteText = text == null ? "" : text;
    }

    public void release() {
        mStartLocation.release();
        if (isAnnotation())
            mEndLocation.release();
    }

    @Override
    public int compareTo(BookmarkItem other) {
        int result = order(mStartLocation.compare(other.mStartLocation));
        return result != 0 ? result : order(mEndLocation.compare(other.mEndLocation));
    }

    /**
     * ASCEND means the receiver comes first; SAME and INVALID count as equal.
     */
    private static int order(COMPARISION_RESULT result) {
        return result == COMPARISION_RESULT.ASCEND ? -1 : result == COMPARISION_RESULT.DESCEND ? 1 : 0;
    }
}
