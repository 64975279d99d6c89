/*
 * Robolectric tests that open EPUB 2 and PDF books through the library activity and drive the
 * reader. They turn pages by swiping, follow links, search, place annotations, and change layout
 * and orientation. Fields hold the activity, reader, page layout and page view of the book opened
 * last. The helpers fake touches from SDK-computed word boxes, and they wait for asynchronous page
 * changes: first the navigation's reported position, then the layout's idle state. Assertions use
 * page positions, which count from 0.
 */
package com.adobe.reader.reader;

import static com.adobe.reader.TestBooks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.adobe.reader.AppStates;
import com.adobe.reader.TestBooks;
import com.adobe.reader.contentInfo.ContentRecord;
import com.adobe.reader.library.Library;
import com.adobe.reader.reader.ui.RMSDKBookPageView;
import com.adobe.reader.reader.ui.RMSDKPageLayout;
import com.adobe.reader.rmsdk.RMSDKWrapperCallbackParam;
import com.adobe.reader.rmsdk.RMSDK_API;
import com.adobe.reader.rmsdk.Types;
import com.ebsco.ebscomobile.R;
import com.ebsco.ebscomobile.ReaderMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * RMSDK books (EPUB 2 and PDF) opened, read, searched and marked through the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderCoreTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Kept between `open` calls in one test, so a second book opens in the same activity after a
     * back press.
     */
    private ReaderMainActivity mActivity;
    private ReaderBase mReader;
    private RMSDKPageLayout mLayout;
    /**
     * The reader's content view, which receives the fake touches and whose size drives the swipe
     * points.
     */
    private RMSDKBookPageView mPage;

    /**
     * The library is started only the first time. Afterwards, the layout and page view are read
     * again, because each opened book brings its own reader.
     */
    private void open(String title) {
        if (mActivity == null)
            mActivity = TestBooks.startLibrary();
        mReader = TestBooks.open(mActivity, title);
        mLayout = mActivity.findViewById(R.id.reader_view);
        mPage = (RMSDKBookPageView) mReader.getContentView();
    }

    private void waitForIdle() {
        // The layout's private `mState` field is read through reflection, and the wait ends once
        // it is IDLE, meaning no page animation is running.
        waitFor(() -> ReflectionHelpers.getField(mLayout, "mState") == RMSDKPageLayout.State.IDLE);
    }

    /**
     * Waits until the navigation to the page has been reported and handled.
     */
    private void waitForPage(double page) {
        // Positions are compared exactly as doubles, so the page must be a whole value as
        // reported. The wait also requires that no navigation is still pending, and then that the
        // layout is idle.
        waitFor(() -> position() == page && !mReader.getReaderNavigation().isNavigationPending());
        waitForIdle();
    }

    private double position() {
        return mReader.getReaderNavigation().currentPagePosition();
    }

    /**
     * A finger on the page view along these points, 10 ms apart: a tap, or a swipe.
     */
    private void touch(double... xy) {
        // Every event shares one down time. Each event's time is down + i*5, and i steps by 2, so
        // points come 10 ms apart: three points give +0, +10 and +20 ms.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first point is DOWN, the last is UP and any point in between is MOVE; two equal
            // points make a tap. With only one point, the single event is DOWN and no UP follows.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 5, action, (float) xy[i], (float) xy[i + 1], 0);
            mPage.dispatchTouchEvent(event);
            event.recycle();
        }
        // Idling after dispatch runs whatever the gesture posted, such as a page turn or a link
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A swipe across the middle of the page, to the left or to the right.
     */
    private void swipe(boolean toLeft) {
        // A left swipe runs from 70% to 30% of the width, and a right swipe the other way, through
        // the midpoint at half height. On a page 480 wide, for example, a left swipe goes 336 →
        // 240 → 144.
        double from = mPage.getWidth() * (toLeft ? 0.7 : 0.3), to = mPage.getWidth() - from, y = mPage.getHeight() / 2.0;
        touch(from, y, (from + to) / 2, y, to, y);
    }

    /**
     * The first place of the word on the current screen.
     */
    private LocationRange range(String word) {
        RMSDKWrapperCallbackParam begin = new RMSDKWrapperCallbackParam(), end = new RMSDKWrapperCallbackParam();
        ReaderNavigation navigation = mReader.getReaderNavigation();
        // The search is limited to the current screen's bounds, starting at index 0, and the call
        // must return 1. The match's start and end come back as native location handles in `begin`
        // and `end`.
        assertEquals(1, mReader.findText(word, navigation.pageStart(), navigation.pageEnd(), 0, begin, end));
        return new LocationRange(begin.longVal, end.longVal);
    }

    /**
     * Where the word is drawn on the current screen: xMin, xMax, yMin, yMax.
     */
    private double[] box(String word) {
        LocationRange range = range(word);
        double[] box = new double[4];
        // The SDK fills `box` with the word's bounds in screen coordinates; a return of 0 is
        // required.
        assertEquals(0, RMSDK_API.reader_getRangeBox(mReader.getNativeReaderHandle(),
                range.getStartLocation().getHandle(), range.getEndLocation().getHandle(), box));
        return box;
    }

    private boolean shows(String text) {
        return mReader.getPageText().contains(text);
    }

    private void clickOn(String word) {
        double[] box = box(word);
        // Taps the centre of the word's box, using the same point for DOWN and UP.
        touch((box[0] + box[1]) / 2, (box[2] + box[3]) / 2, (box[0] + box[1]) / 2, (box[2] + box[3]) / 2);
    }

    @Test
    public void opensEpub2AndPdfOnTheirFirstPage() throws Exception {
        TestBooks.epub(mContext, "two.epub", "2.0", "Two", "A", "", "", "<p>alpha</p>", "<p>beta</p>");
        TestBooks.pdf(mContext, "doc.pdf", "first page", "second page");
        open("Two");
        assertTrue(mReader instanceof Epub2Reader);
        assertTrue(mActivity.isVisible(ReaderMainActivity.ViewType.READER_VIEW));
        assertTrue(mPage.getDrawable() != null && mPage.isShown());
        // An EPUB opens at page position 0, its page view shows a drawable, and the first
        // chapter's text is rendered into a bitmap.
        assertEquals(0, position(), 0);
        assertTrue(shows("alpha") && mReader.getBitmap() != null);

        // Back returns to the library before the PDF is opened in the same activity.
        mActivity.onBackPressed();
        open("doc.pdf");
        assertTrue(mReader instanceof PdfReader && mReader.isFixedLayout());
        assertTrue(shows("first page"));
        assertEquals(612, mReader.naturalSize().mWidth, 1);
        assertEquals(792, mReader.naturalSize().mHeight, 1);
        // Page names count from 1: index 1 is named "2".
        assertEquals("2", mReader.pageName(1));
    }

    @Test
    public void aMissingBookShowsWhyItCannotOpen() throws Exception {
        File book = TestBooks.epub(mContext, "gone.epub", "2.0", "Gone", "A", "", "", "<p>alpha</p>");
        mActivity = TestBooks.startLibrary();
        // The file is deleted after the library has listed it, so the record still exists but
        // opening it fails. The error message must name the missing path, and the library stays
        // visible.
        assertTrue(book.delete());
        ListView library = mActivity.findViewById(R.id.library_view);
        shadowOf(library).performItemClick(0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(book.getPath()));
        assertTrue(mActivity.isVisible(ReaderMainActivity.ViewType.LIBRARY_VIEW));

        // A book the SDK opens but no reader of the record's type shows fails as well.
        TestBooks.epub(mContext, "kind.epub", "2.0", "Kind", "A", "", "", "<p>alpha</p>");
        // The record is made current in the SDK, and a reader is then requested for type UNKNOWN.
        // The callback writes into an array because the lambda cannot assign local variables.
        RMSDK_API.reader_setContentRecord(new Library().getRecords().stream()
                .filter(record -> "Kind".equals(record.title())).findFirst().get().getRecordHandle());
        Object[] created = new Object[2];
        ReaderFactory.createAsyncReader("", Types.RECORD_TYPE.UNKNOWN, mActivity, (code, reader, message) -> {
            created[0] = code;
            created[1] = reader;
        });
        waitFor(() -> created[0] != null);
        // The factory reports RET_FAILED and hands back no reader.
        assertEquals(Types.RET_CODE.RET_FAILED, created[0]);
        assertNull(created[1]);
    }

    @Test
    public void pagesTurnUpToTheLastAndRightToLeftBooksSwapSides() throws Exception {
        TestBooks.epub(mContext, "turn.epub", "2.0", "Turn", "A", "", "", "<p>one</p>", "<p>two</p>", "<p>three</p>");
        TestBooks.epub(mContext, "rtl.epub", "2.0", "Rtl", "A", "", "page-progression-direction=\"rtl\"",
                "<p>one</p>", "<p>two</p>");
        open("Turn");
        assertFalse(mLayout.isRTL());
        // Three chapters give positions 0 to 2. Each left swipe advances by one and replaces the
        // shown bitmap.
        for (int page = 1; page <= 2; page++) {
            Object shown = mReader.getBitmap();
            swipe(true);
            waitForIdle();
            assertEquals(page, position(), 0);
            assertNotSame(shown, mReader.getBitmap());
            // The page slides in over the old one, which is let go once the slide ends.
            ImageView overlay = (ImageView) mLayout.getChildAt(RMSDKPageLayout.OVERLAY_VIEW_INDEX);
            // The slide uses the overlay image view, whose bitmap is cleared once the animation
            // ends.
            waitFor(() -> ((BitmapDrawable) overlay.getDrawable()).getBitmap() == null);
        }
        assertTrue(shows("three"));
        assertTrue(mReader.getReaderNavigation().isAtEnd());
        // At the end the swipe does nothing, and the page still turns back.
        swipe(true);
        waitForIdle();
        assertEquals(2, position(), 0);
        swipe(false);
        waitForIdle();
        assertEquals(1, position(), 0);
        assertTrue(shows("two"));

        mActivity.onBackPressed();
        // In a right-to-left book the sides are swapped, so a rightward swipe moves forward to
        // position 1.
        open("Rtl");
        assertTrue(mLayout.isRTL());
        swipe(false);
        waitForIdle();
        assertEquals(1, position(), 0);
    }

    @Test
    public void aWebLinkAsksBeforeOpeningAndAnInternalLinkMoves() throws Exception {
        TestBooks.epub(mContext, "links.epub", "2.0", "Links", "A", "", "",
                "<p><a href=\"ch2.xhtml\">inner</a> and <a href=\"http://example.com/page\">web</a></p>",
                "<p>middle</p>", "<p>target</p>");
        open("Links");
        clickOn("web");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The expected text is the OPEN_URL_MESSAGE string with its {URL} placeholder replaced by
        // the link address.
        assertEquals(mContext.getString(R.string.OPEN_URL_MESSAGE).replace("{URL}", "http://example.com/page"),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the dialog starts an ACTION_VIEW intent carrying the link's address as its
        // data.
        Intent view = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/page", view.getDataString());
        // A link reported without its address asks nothing.
        mReader.handleEvent(Types.MSG_TYPE.READER_NAVIGATE_TO_URL.ordinal(), new RMSDKWrapperCallbackParam(),
                new RMSDKWrapperCallbackParam(), new RMSDKWrapperCallbackParam());
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the earlier one, so the empty event opened nothing.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        clickOn("inner");
        // The link to ch2.xhtml lands on position 2, the chapter that shows "target".
        waitForPage(2);
        assertTrue(shows("target"));
    }

    @Test
    public void searchListsEachHitWithItsSnippetAndPageAndGoesToTheChosenOne() throws Exception {
        TestBooks.epub(mContext, "find.epub", "2.0", "Find", "A", "", "",
                "<p>the zebra runs</p>", "<p>no stripes</p>", "<p>a zebra sleeps</p>");
        open("Find");
        // Async tasks run inline on the calling thread, so the search results are in place after
        // one idle of the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SearchReader search = mReader.getSearchHelper();
        search.find("zebra");
        shadowOf(Looper.getMainLooper()).idle();
        // Two chapters contain "zebra". Row 1 is the hit in the third chapter, so its page column
        // reads "3", the name of position 2.
        assertEquals(2, search.getSearchListAdapter().getCount());
        CustomSearchListItemView row = (CustomSearchListItemView) search.getSearchListAdapter().getView(1, null, null);
        Spanned snippet = (Spanned) ((TextView) row.getChildAt(0)).getText();
        // The first StyleSpan in the snippet marks the matched word, and the span must cover
        // exactly "zebra".
        StyleSpan bold = snippet.getSpans(0, snippet.length(), StyleSpan.class)[0];
        assertTrue(snippet.toString().contains("a zebra sleeps"));
        assertEquals("zebra", snippet.subSequence(snippet.getSpanStart(bold), snippet.getSpanEnd(bold)).toString());
        assertEquals("3", ((TextView) row.getChildAt(1)).getText().toString());

        search.loadSearchItemOnClick(1);
        waitForPage(2);
        List<Object> notes = new ArrayList<>();
        // The observer is added only after the first search, so it sees just the "giraffe" search.
        // A search with no hits still reports SEARCH_COMPLETED, exactly once.
        search.addObserver((o, arg) -> notes.add(arg));
        search.find("giraffe");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, search.getSearchListAdapter().getCount());
        assertEquals(Collections.singletonList(SearchReader.NotificationType.SEARCH_COMPLETED), notes);
    }

    @Test
    public void bookmarksAndAnnotationsAreFoundOnTheirPage() throws Exception {
        TestBooks.epub(mContext, "marks.epub", "2.0", "Marks", "A", "", "", "<p>alpha beta</p>", "<p>gamma</p>");
        open("Marks");
        ReaderBookmarkAdapter marks = mReader.getBookmarkAdapter();
        ContentRecord record = mReader.getRecord();
        // One bookmark is placed on the current page, and "beta" is highlighted with a note,
        // giving one annotation on this page.
        record.addBookmark(marks.createBookmarkOnCurrentPage());
        assertTrue(mReader.highlightSelectionWithEndpoints(range("beta"), "note"));
        assertTrue(marks.currentPageHasBookmark(record.getBookmarks()));
        List<BookmarkItem> onPage = marks.getAnnotationsOnCurrentPage(record.getBookmarks());
        assertEquals(1, onPage.size());
        double[] beta = box("beta"), alpha = box("alpha");
        // The hit test by point returns the annotation at the centre of "beta" and nothing at the
        // centre of "alpha", which lies outside the highlight.
        assertEquals(onPage, marks.getAnnotatoinsByCoordinate((beta[0] + beta[1]) / 2, (beta[2] + beta[3]) / 2));
        assertTrue(marks.getAnnotatoinsByCoordinate((alpha[0] + alpha[1]) / 2, (alpha[2] + alpha[3]) / 2).isEmpty());

        mReader.getReaderNavigation().nextPage();
        waitForPage(1);
        // The next page holds neither the bookmark nor the annotation.
        assertFalse(marks.currentPageHasBookmark(record.getBookmarks()));
        assertTrue(marks.getAnnotationsOnCurrentPage(record.getBookmarks()).isEmpty());
    }

    @Test
    public void settingsAreKeptInTheRecordAndTheReaderKeepsItsPlace() throws Exception {
        TestBooks.epub(mContext, "set.epub", "2.0", "Set", "A", "", "",
                "<p>" + "Some words to fill the pages of this book. ".repeat(40) + "</p>");
        // The activity is built through a controller, which is kept so the test can later apply a
        // configuration change to this same activity.
        AppStates.sharedAppStates().setHasSkippedActivation(true);
        ActivityController<ReaderMainActivity> controller = Robolectric.buildActivity(ReaderMainActivity.class).setup();
        mActivity = controller.get();
        open("Set");
        ReaderNavigation navigation = mReader.getReaderNavigation();
        navigation.navigateToPagePosition(2);
        waitForPage(2);
        // Page count before the re-layout, compared below once the font and margins have grown.
        int pages = RMSDK_API.reader_getPageCount(mReader.getNativeReaderHandle());

        // After a new layout the navigation follows the SDK's screen, which keeps its first character.
        mReader.setFontSize(28);
        mReader.setMargins(ContentRecord.MARGIN_SIZE.M_LARGE);
        // Larger text and margins push the screen's first character onto a later page, so the wait
        // needs a position above 2 that matches the SDK's screen.
        waitFor(() -> position() > 2 && inStep());
        waitForIdle();
        assertEquals(28, mReader.getRecord().getFontSize());
        assertEquals(ContentRecord.MARGIN_SIZE.M_LARGE, mReader.getRecord().getMarginSize());
        assertTrue(RMSDK_API.reader_getPageCount(mReader.getNativeReaderHandle()) > pages);

        // A copy of the screen's first location, taken before the rotation, so it can be checked
        // against the new screen.
        Location top = navigation.pageStart().createCopy();
        // After switching to landscape, the wait ends when the page is wider than tall and in step
        // with the SDK. The saved location must also fall within the new screen, which is tested
        // by comparing it with both page bounds.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        waitFor(() -> mPage.getWidth() > mPage.getHeight() && inStep() && navigation.pageEnd().compare(top)
                == Location.COMPARISION_RESULT.DESCEND && navigation.pageStart().compare(top) != Location.COMPARISION_RESULT.DESCEND);
        waitForIdle();

        // Opened again, the book is laid out as it was left, at the page last read.
        double last = position();
        pages = RMSDK_API.reader_getPageCount(mReader.getNativeReaderHandle());
        mActivity.onBackPressed();
        open("Set");
        assertEquals(last, position(), 0);
        assertEquals(pages, RMSDK_API.reader_getPageCount(mReader.getNativeReaderHandle()));
    }

    /**
     * True when the navigation's page position and start are the SDK's.
     */
    private boolean inStep() {
        // A Location is built from the SDK's native screen beginning and released after the
        // comparison. The method is true only when both the page position and the start location
        // agree with the navigation.
        Location start = Location.CreateFromNativeHandle(mReader.getScreenBeginning());
        boolean inStep = position() == start.getPagePosition()
                && start.compare(mReader.getReaderNavigation().pageStart()) == Location.COMPARISION_RESULT.SAME;
        start.release();
        return inStep;
    }
}
