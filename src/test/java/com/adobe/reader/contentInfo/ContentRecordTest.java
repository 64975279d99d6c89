/*
 * Robolectric tests of content records: loan expiry, reading settings that survive a reload, and
 * bookmarks. Each test writes a small EPUB through TestBooks. It then changes a record and looks
 * the book up again by title through a new Library, so its assertions check what was stored rather
 * than the object in hand. The bookmark test also opens the book in a reader, to get real start
 * and end locations.
 */
package com.adobe.reader.contentInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.adobe.reader.TestBooks;
import com.adobe.reader.library.Library;
import com.adobe.reader.reader.BookmarkItem;
import com.adobe.reader.reader.Location;
import com.adobe.reader.reader.LocationRange;
import com.adobe.reader.reader.ReaderBase;
import com.adobe.reader.rmsdk.RMSDKWrapperCallbackParam;
import com.adobe.reader.rmsdk.RMSDK_API;
import com.adobe.reader.rmsdk.Types;
import com.adobe.reader.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentRecordTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /** The record of that title, loaded by a fresh Library. */
    private static ContentRecord record(String title) {
        // The first record whose title matches is returned. An unknown title throws
        // AssertionError, so the test fails at this point instead of hitting a
        // NullPointerException later.
        for (ContentRecord record : new Library().getRecords())
            if (title.equals(record.title())) return record;
        throw new AssertionError("no record " + title);
    }

    private void book(String file, String title) throws Exception {
        // Every book made here is an EPUB 2.0 with author "A" and two short chapters.
        TestBooks.epub(mContext, file, "2.0", title, "A", "", "", "<p>One two three.</p>", "<p>Four five six.</p>");
    }

    @Test
    public void pastLoanIsExpiredFutureOneIsNot() throws Exception {
        book("old.epub", "Old");
        book("new.epub", "New");
        // Expiration is stored as epoch milliseconds in the record's private data: one minute in
        // the past for "Old" and one hour ahead for "New".
        long now = System.currentTimeMillis();
        String adept = "http://ns.adobe.com/adept";
        RMSDK_API.record_setPrivateData(record("Old").getRecordHandle(), adept, "expiration", Long.toString(now - 60000));
        RMSDK_API.record_setPrivateData(record("New").getRecordHandle(), adept, "expiration", Long.toString(now + 3600000));
        String expired = ContentRecordStatusInfo.RECORD_STATUS.RS_EXPIRED.name();
        // Both records are fetched again after the private data is written, so the expiry checks
        // read the stored values.
        ContentRecord old = record("Old"), current = record("New");
        assertTrue(old.isExpired());
        assertEquals(expired, old.status());
        assertFalse(current.isExpired());
        assertNotEquals(expired, current.status());
        // A record with a future expiration is still reported as borrowed; it just is not expired.
        assertTrue(current.isBorrowed());
    }

    @Test
    public void settingsComeBackOnAFreshLoad() throws Exception {
        book("s.epub", "Settings");
        ContentRecord record = record("Settings");
        int defaultSize = record.getFontSize();
        record.setFontSize(28);
        record.setMarginSize(ContentRecord.MARGIN_SIZE.M_LARGE);
        record.setLastPageReadPosition(12.3456789);
        record.setIsFavourite("true");
        record.setRecordType(Types.RECORD_TYPE.EPUB2);
        // This second lookup goes through a new Library, so every value asserted below must have
        // been saved by the setters above.
        ContentRecord again = record("Settings");
        assertEquals(28, again.getFontSize());
        assertEquals(ContentRecord.MARGIN_SIZE.M_LARGE, again.getMarginSize());
        assertEquals(12.3456789, again.getLastPageReadPosition(), 0);
        assertEquals("true", again.isFavourite());
        assertEquals(Types.RECORD_TYPE.EPUB2, again.getRecordType());
        again.setFontSize(40);
        // After 40 is set on the second instance, a further fresh load is expected to report the
        // book's original default size.
        assertEquals(defaultSize, record("Settings").getFontSize());
    }

    @Test
    public void bookmarksStaySortedNotifyAndAreSavedAtClose() throws Exception {
        book("b.epub", "Marks");
        ReaderBase reader = TestBooks.open(TestBooks.startLibrary(), "Marks");
        Location start = Location.CreateFromNativeHandle(RMSDK_API.reader_getDocStart(reader.getNativeReaderHandle()));
        Location end = Location.CreateFromNativeHandle(RMSDK_API.reader_getDocEnd(reader.getNativeReaderHandle()));
        ContentRecord record = record("Marks");
        List<Object> notes = new ArrayList<>();
        // Every notification argument is collected, so the test can count the changes and check
        // the final close event.
        record.addObserver((o, arg) -> notes.add(arg));

        BookmarkItem atEnd = BookmarkItem.CreateWithCurrentDate(end);
        BookmarkItem annotation = BookmarkItem.CreateAnnotationWithCurrentDate(new LocationRange(start, end));
        annotation.setHighlightedText("One two");
        // Four adds, two of them plain bookmarks at the end. The list must hold three items in
        // location order: the start bookmark, then the annotation that also begins at the start,
        // then the first end bookmark. The later end bookmark is dropped as a duplicate.
        record.addBookmark(atEnd);
        record.addBookmark(annotation);
        record.addBookmark(BookmarkItem.CreateWithCurrentDate(start));
        record.addBookmark(BookmarkItem.CreateWithCurrentDate(end));
        List<BookmarkItem> marks = record.getBookmarks();
        assertEquals(3, marks.size());
        assertSame(annotation, marks.get(1));
        assertSame(atEnd, marks.get(2));
        annotation.setNoteText("a note");
        record.updateBookmark(annotation);
        record.removeBookmark(marks.get(0));
        // Five notifications: three adds that were accepted (the duplicate gives none), one update
        // and one removal.
        assertEquals(5, notes.size());

        RMSDKWrapperCallbackParam url = new RMSDKWrapperCallbackParam();
        // The record's annotation file is looked up before close, and it must not exist yet:
        // bookmarks reach disk only when the record is closed.
        RMSDK_API.record_getAnnotationURL(record.getRecordHandle(), url);
        assertFalse(new File(Utils.rmsdk_utils_getFilePath(url.getStringVal())).exists());
        record.close();
        // Closing sends RECORD_CLOSED as the sixth notification.
        assertEquals(ContentRecord.NotificationType.RECORD_CLOSED, notes.get(5));

        // After a reload, the two bookmarks left by the removal come back. The annotation comes
        // first, with its note and highlighted text, followed by the bookmark at the document end.
        List<BookmarkItem> back = record("Marks").getBookmarks();
        assertEquals(2, back.size());
        assertTrue(back.get(0).isAnnotation());
        assertEquals("a note", back.get(0).getNoteText());
        assertEquals("One two", back.get(0).getHighlightedText());
        assertEquals(Location.COMPARISION_RESULT.SAME, back.get(1).getStartLocation().compare(end));
    }
}
