/*
 * Robolectric tests that write a two-chapter EPUB 3 through TestBooks, start the library activity,
 * open the book and then check the reader it gives. They cover opening in the reader's web view at
 * the cover, taking a thumbnail once the first page finishes, turning and jumping pages with paint
 * callbacks, reopening at the last page read, counting and zooming fixed-layout pages, search
 * hits, and font size and margins sent as page styles. Every test goes through startLibraryWith,
 * which sets mActivity, and the @After method presses back on that activity to close the book.
 * Most checks read the HTML the reader last loaded into its web view, through page.
 */
package com.adobe.reader.reader;

import static com.adobe.reader.TestBooks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.adobe.reader.ReaderApp;
import com.adobe.reader.TestBooks;
import com.adobe.reader.contentInfo.ContentRecord;
import com.adobe.reader.reader.ui.RMSDKPageLayout;
import com.adobe.reader.reader.ui.RMSDKWebView;
import com.adobe.reader.rmsdk.RMSDK_API;
import com.ebsco.ebscomobile.R;
import com.ebsco.ebscomobile.ReaderMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReadiumReaderTest {
    /**
     * Repeated twelve times in each chapter; in the second chapter the comet sentence comes after
     * all twelve, and the search test expects that hit on a later page than the first chapter's
     * comet.
     */
    private static final String FILLER = "Some plain words fill this page of the book. ";

    private ReaderMainActivity mActivity;

    /**
     * An EPUB 3 of two chapters, each several screens long and each naming a comet once.
     */
    private void startLibraryWith(String title, String opfExtra) throws Exception {
        // The book file is written before the library activity starts. opfExtra carries extra
        // package metadata, which fixedLayoutCountsItsPagesAndZooms uses for the rendition:layout
        // meta.
        TestBooks.epub(RuntimeEnvironment.getApplication(), title + ".epub", "3.0", title, "Ann", opfExtra, "",
                "<p>Opening words. " + FILLER.repeat(12) + "A comet passes.</p>",
                "<p>" + FILLER.repeat(12) + "The comet returns. " + FILLER.repeat(3) + "</p>");
        mActivity = TestBooks.startLibrary();
    }

    /**
     * Writes the book, starts the library and opens the title there, for tests that need nothing
     * between those steps.
     */
    private ReaderBase open(String title, String opfExtra) throws Exception {
        startLibraryWith(title, opfExtra);
        return TestBooks.open(mActivity, title);
    }

    /**
     * Closes the book, so that no later test finds it as the app's reader.
     */
    @After
    public void closeBook() {
        // Relies on every test having set mActivity through startLibraryWith; in
        // reopensAtItsLastPageRead this closes the second opening of the book.
        mActivity.onBackPressed();
    }

    /**
     * Reads the HTML most recently given to the web view's loadDataWithBaseURL from Robolectric's
     * shadow, so it shows what the reader sent to the engine, not what was drawn. The cast holds
     * only for readers whose content view is an RMSDKWebView.
     */
    private static String page(ReaderBase reader) {
        return shadowOf((RMSDKWebView) reader.getContentView()).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void opensInItsWebViewAtTheCoverWhileItsThumbnailIsNew() throws Exception {
        startLibraryWith("Flow", "");
        ListView library = mActivity.findViewById(R.id.library_view);
        ((ContentRecord) library.getItemAtPosition(0)).setLastPageReadPosition(2);

        ReaderBase reader = TestBooks.open(mActivity, "Flow");
        assertTrue(reader instanceof ReadiumReader);
        RMSDKWebView web = (RMSDKWebView) reader.getContentView();
        assertSame(mActivity.findViewById(R.id.reader_view), web.getParent());
        ReaderNavigation navigation = reader.getReaderNavigation();
        // The position is read only once navigation has settled.
        waitFor(() -> !navigation.isNavigationPending());
        // A delta of 0 demands an exact match of the double position.
        assertEquals(0, navigation.currentPagePosition(), 0);
        // ASCEND means the page's start comes before its end, so the first page covers some text.
        assertEquals(Location.COMPARISION_RESULT.ASCEND, navigation.pageStart().compare(navigation.pageEnd()));
        assertTrue(page(reader).contains("Opening words."));
        // A reflowable book leaves the web view's built-in zoom controls off; the fixed-layout
        // test expects them on.
        assertFalse(web.getSettings().getBuiltInZoomControls());

        // The engine finishes drawing the page: the new record takes it as its thumbnail.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        ContentRecord record = reader.getRecord();
        assertFalse(record.isThumbnailNew());
        // The thumbnail is as wide as the reader's viewport.
        assertEquals(reader.getViewportRect().width(), record.thumbnail().getWidth());
    }

    @Test
    public void turnsPagesAndGoesToPagePositionsTellingThePaintListener() throws Exception {
        ReaderBase reader = open("Flow", "");
        ReaderNavigation navigation = reader.getReaderNavigation();
        RMSDKPageLayout layout = mActivity.findViewById(R.id.reader_view);
        // Written by the paint callbacks and read by the waitFor polls; a copy-on-write list lets
        // a poll read it while a callback appends.
        List<Double> painted = new CopyOnWriteArrayList<>();
        // Forwards both callbacks to the page layout so its own paint handling still runs, and
        // records the page position at each paint end, so every wait below can tell the page it
        // asked for was drawn.
        reader.setPaintListener(new OnPaintListener() {
            @Override
            public void onPaintBegin(boolean newCache) {
                layout.onPaintBegin(newCache);
            }

            @Override
            public void onPaintEnd() {
                painted.add(navigation.currentPagePosition());
                layout.onPaintEnd();
            }
        });
        // Copied so the cover's start stays fixed for the comparisons made after pages turn.
        Location first = navigation.pageStart().createCopy();

        navigation.nextPage();
        // Position 1.0 is the page after the cover; waiting for no pending navigation as well lets
        // pageStart reflect that page.
        waitFor(() -> painted.contains(1.0) && !navigation.isNavigationPending());
        // DESCEND means the new start lies after the cover's start.
        assertEquals(Location.COMPARISION_RESULT.DESCEND, navigation.pageStart().compare(first));
        assertFalse(page(reader).contains("Opening words."));

        // Jumps to 4, steps back to 3, then jumps to 0; each wait looks for that value among the
        // painted positions, and the return to 0 must land on the cover's exact start.
        navigation.navigateToPagePosition(4);
        waitFor(() -> painted.contains(4.0));
        navigation.prevPage();
        waitFor(() -> painted.contains(3.0));
        navigation.navigateToPagePosition(0);
        waitFor(() -> painted.contains(0.0) && navigation.isAtBeginning());
        assertEquals(Location.COMPARISION_RESULT.SAME, navigation.pageStart().compare(first));
    }

    @Test
    public void reopensAtItsLastPageRead() throws Exception {
        ReaderBase reader = open("Flow", "");
        RMSDKWebView web = (RMSDKWebView) reader.getContentView();
        // Finishing the first page makes the thumbnail no longer new; the first test shows that a
        // book with a new thumbnail opens at the cover, which would hide the saved position.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        reader.getReaderNavigation().navigateToPagePosition(3);
        waitFor(() -> reader.getReaderNavigation().currentPagePosition() == 3);
        // Back closes the book; reopening it must come back at position 3.
        mActivity.onBackPressed();

        ReaderBase again = TestBooks.open(mActivity, "Flow");
        waitFor(() -> again.getReaderNavigation().currentPagePosition() == 3);
    }

    @Test
    public void fixedLayoutCountsItsPagesAndZooms() throws Exception {
        ReaderBase reader = open("Fixed", "<meta property=\"rendition:layout\">pre-paginated</meta>");
        assertTrue(reader.isFixedLayout());
        // Each of the two chapters counts as one page in this fixed layout.
        assertEquals(2, reader.getReaderNavigation().pageCount());
        // Polled rather than asserted at once, as zoom may be switched on only after opening.
        waitFor(() -> ((RMSDKWebView) reader.getContentView()).getSettings().getBuiltInZoomControls());
    }

    @Test
    public void searchListsHitsWithSnippetsAndGoesToTheChosenOne() throws Exception {
        ReaderBase reader = open("Flow", "");
        SearchReader<?> search = reader.getSearchHelper();
        search.find("comet");
        BaseAdapter results = search.getSearchListAdapter();
        // "comet" occurs once in each chapter, so exactly two results are expected.
        waitFor(() -> results.getCount() == 2);
        FindResultInterface last = (FindResultInterface) results.getItem(1);
        // getResultIndex is one-based within getContent, hence the minus one: an index of 5 means
        // the match starts at character 4 of the snippet.
        int index = last.getResultIndex() - 1;
        assertEquals("comet", last.getContent().substring(index, index + last.getResultLength()));
        assertTrue(last.getPageNumber() > ((FindResultInterface) results.getItem(0)).getPageNumber());

        search.loadSearchItemOnClick(1);
        // Result page numbers are one-based and navigation positions zero-based, so a hit on page
        // 3 means position 2.
        waitFor(() -> reader.getReaderNavigation().currentPagePosition() == last.getPageNumber() - 1);
        assertTrue(page(reader).contains("The comet returns."));
    }

    @Test
    public void fontSizeAndMarginsReachTheSdkScaled() throws Exception {
        ReaderBase reader = open("Flow", "");
        // The native page count before restyling; the larger font must raise it.
        int pages = RMSDK_API.reader_getPageCount(reader.getNativeReaderHandle());

        reader.setFontSize(28);
        reader.setMargins(ContentRecord.MARGIN_SIZE.M_LARGE);
        // Font sizes are sent 1.5 times larger; each side margin is widened by 16, all are halved
        // at the display scale and sent top, right, bottom, left.
        double half = ReaderApp.getSCALE() / 2.0;
        // The expected margins are doubles, so they print with a decimal point: if SCALE were 2.0,
        // half is 1.0 and the text sought is "font-size:42px;margin:128.0px 116.0px 130.0px
        // 116.0px", 42 being 28 times 1.5.
        waitFor(() -> page(reader).contains("font-size:42px;margin:" + 128 * half + "px " + 116 * half + "px "
                + 130 * half + "px " + 116 * half + "px"));
        assertTrue(RMSDK_API.reader_getPageCount(reader.getNativeReaderHandle()) > pages);
    }
}
