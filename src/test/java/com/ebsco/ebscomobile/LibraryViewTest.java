/*
 * Robolectric tests of the library list. Rows show a book's title and author and fall back to the
 * file name when the book has no title, and pressing back from an open book returns to the library
 * with the bookmark added while reading saved on its record.
 */
package com.ebsco.ebscomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.adobe.reader.TestBooks;
import com.adobe.reader.contentInfo.ContentRecord;
import com.adobe.reader.reader.ReaderBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LibraryViewTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void listsBooksByTitleOrFileNameAndAuthor() throws Exception {
        TestBooks.epub(mContext, "titled.epub", "2.0", "A Title", "An Author", "", "", "<p>x</p>");
        // Null title and author: the row is expected to show the file name and an empty author.
        TestBooks.epub(mContext, "untitled.epub", "2.0", null, null, "", "", "<p>y</p>");
        ListView list = TestBooks.startLibrary().findViewById(R.id.library_view);
        Set<String> rows = new HashSet<>();
        for (int i = 0; i < list.getCount(); i++) {
            // getView with no view to reuse builds every row fresh from the adapter.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.book_title)).getText() + "/"
                    + ((TextView) row.findViewById(R.id.book_author)).getText());
        }
        // A set, so the rows' order does not matter.
        assertEquals(Set.of("A Title/An Author", "untitled.epub/"), rows);
    }

    @Test
    public void backFromABookSavesItsBookmarksAndShowsTheLibrary() throws Exception {
        TestBooks.epub(mContext, "c.epub", "2.0", "Closing", "B", "", "", "<p>Some text here.</p>");
        ReaderMainActivity activity = TestBooks.startLibrary();
        ReaderBase reader = TestBooks.open(activity, "Closing");
        // createBookmarkOnCurrentPage makes the bookmark and addBookmark puts it on the record
        // before back is pressed.
        reader.getRecord().addBookmark(reader.getBookmarkAdapter().createBookmarkOnCurrentPage());
        activity.onBackPressed();
        assertTrue(activity.isVisible(ReaderMainActivity.ViewType.LIBRARY_VIEW));
        ListView list = activity.findViewById(R.id.library_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The record shown first in the list carries the one bookmark.
        assertEquals(1, ((ContentRecord) list.getItemAtPosition(0)).getBookmarks().size());
    }
}
