/*
 * Robolectric tests that feed hand-built MotionEvents to an opened book's page view and check what
 * the reader does with them. A tap toggles the page number bar, a long press selects a word whose
 * end handle can be dragged and copied, highlights are added, noted and deleted from the action
 * bar, and a pinch zooms a PDF page or enlarges an EPUB 2's font. open must run before any other
 * helper, since it sets mReader, mLayout and mPage. The touch helpers share one gesture clock, box
 * asks the SDK where a word is drawn so touches land on real text, and the layout's private mState
 * and mCurrentActionMode are read through reflection.
 */
package com.adobe.reader.reader.ui;

import static com.adobe.reader.TestBooks.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.reader.TestBooks;
import com.adobe.reader.reader.BookmarkItem;
import com.adobe.reader.reader.ReaderBase;
import com.adobe.reader.rmsdk.RMSDKWrapperCallbackParam;
import com.adobe.reader.rmsdk.RMSDK_API;
import com.ebsco.ebscomobile.R;
import com.ebsco.ebscomobile.ReaderMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/**
 * Touches on an opened book's page, dispatched to the page view as a finger would make them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTouchTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private ReaderMainActivity mActivity;
    private ReaderBase mReader;
    private RMSDKPageLayout mLayout;
    private RMSDKBookPageView mPage;
    /**
     * The gesture clock: ACTION_DOWN resets both to the current uptime and each event adds 10 ms
     * to mEventTime, so all events of one gesture carry rising times from the same down time.
     */
    private long mDownTime, mEventTime;

    private void open(String title) {
        // Keeps the first library activity, so a test that opens a second book opens it from the
        // same library.
        if (mActivity == null)
            mActivity = TestBooks.startLibrary();
        mReader = TestBooks.open(mActivity, title);
        mLayout = mActivity.findViewById(R.id.reader_view);
        // The cast assumes the opened book's content view is an RMSDKBookPageView.
        mPage = (RMSDKBookPageView) mReader.getContentView();
    }

    private void waitForIdle() {
        // Polls the layout's private mState until it is IDLE, the state the tests wait for after a
        // repaint before touching again.
        waitFor(() -> ReflectionHelpers.getField(mLayout, "mState") == RMSDKPageLayout.State.IDLE);
    }

    private void touch(int action, double x, double y) {
        if (action == MotionEvent.ACTION_DOWN)
            mEventTime = mDownTime = SystemClock.uptimeMillis();
        // The first event of a gesture is stamped 10 ms after its down time; metaState is 0.
        MotionEvent event = MotionEvent.obtain(mDownTime, mEventTime += 10, action, (float) x, (float) y, 0);
        mPage.dispatchTouchEvent(event);
        // Returned to the pool once dispatched; the event is not kept.
        event.recycle();
    }

    private void tap(double x, double y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // Runs what the view posted to the main looper, so the tap's effect is visible to the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void longPress(double x, double y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Holding the finger down for a second of looper time passes the platform's long-press
        // timeout, so the long press fires before the up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * The fingers start 200 apart (x 60 and 260), then 240 apart (40 and 280), then 300 apart (10
     * and 310): they spread, as in a zoom-in.
     */
    private void pinch() {
        touch(MotionEvent.ACTION_DOWN, 60, 200);
        // The second finger's index 1 is packed into the action's pointer-index bits, for its down
        // here and its up below.
        pinchEvent(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 260);
        pinchEvent(MotionEvent.ACTION_MOVE, 40, 280);
        pinchEvent(MotionEvent.ACTION_MOVE, 10, 310);
        pinchEvent(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 310);
        // The last finger lifts at x 10, where the first finger ended.
        touch(MotionEvent.ACTION_UP, 10, 200);
    }

    /**
     * Builds a two-finger event at one height: pointer ids 0 and 1, x0 and x1 as their x, y 200,
     * pressure and size 1.
     */
    private void pinchEvent(int action, float x0, float x1) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = 200;
            coords[i].pressure = coords[i].size = 1;
        }
        // After the coordinates come metaState and buttonState 0, x and y precision 1, then device
        // id, edge flags, source and flags, all 0.
        MotionEvent event = MotionEvent.obtain(mDownTime, mEventTime += 10, action, 2, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        mPage.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Where the word is drawn on the screen: xMin, xMax, yMin, yMax.
     */
    private double[] box(String word) {
        long h = mReader.getNativeReaderHandle();
        RMSDKWrapperCallbackParam begin = new RMSDKWrapperCallbackParam(), end = new RMSDKWrapperCallbackParam();
        // The word must occur exactly once between the screen's beginning and end or this
        // assertion fails; the SDK hands back the begin and end locations through the params'
        // longVal, and reader_getRangeBox returns 0 once it has filled the box.
        assertEquals(1, RMSDK_API.reader_findText(h, mReader.getScreenBeginning(), mReader.getScreenEnd(), 0, word, begin, end));
        double[] box = new double[4];
        assertEquals(0, RMSDK_API.reader_getRangeBox(h, begin.longVal, end.longVal, box));
        return box;
    }

    private Menu bar() {
        ActionMode mode = ReflectionHelpers.getField(mLayout, "mCurrentActionMode");
        // Null when no action mode is open, which the tests treat as the bar being closed.
        return mode == null ? null : mode.getMenu();
    }

    private boolean shows(int item) {
        // Expects an open bar; with none, bar() is null and this throws.
        return bar().findItem(item).isVisible();
    }

    private List<BookmarkItem> annotations() {
        // Highlights are kept among the record's bookmarks, so the highlight test counts them
        // here.
        return mReader.getRecord().getBookmarks();
    }

    /**
     * A tap in the middle of the page shows "Page X of Y", Y being the book's count as laid out now.
     */
    private void assertPageNumberBar(View bar) {
        tap(mPage.getWidth() / 2, mPage.getHeight() / 2);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The page count is read from the SDK at assertion time, so after a relayout the expected
        // text follows the new count; the position is zero-based, hence the plus one.
        assertEquals(mActivity.getString(R.string.PAGE_X_OF_Y, (int) mReader.getReaderNavigation().currentPagePosition() + 1,
                RMSDK_API.reader_getPageCount(mReader.getNativeReaderHandle())), ((TextView) bar).getText().toString());
    }

    @Test
    public void aTapShowsThePageNumberOfTheBooksCurrentCount() throws Exception {
        // 120 repetitions in each of two chapters give the book plenty of text to lay out over
        // pages.
        String text = "<p>" + "Some words to fill the pages of this book. ".repeat(120) + "</p>";
        TestBooks.epub(mContext, "turns.epub", "2.0", "Turns", "A", "", "", text, text);
        open("Turns");
        View bar = mActivity.findViewById(R.id.page_number_bar);
        assertPageNumberBar(bar);
        // A second tap in the middle hides the bar again.
        tap(mPage.getWidth() / 2, mPage.getHeight() / 2);
        assertEquals(View.GONE, bar.getVisibility());

        Object before = mReader.getBitmap();
        mReader.setFontSize(28);
        // getBitmap is compared by identity: the font change has taken effect once the reader
        // holds a new bitmap, and waiting for IDLE then lets the tap reach a resting layout.
        waitFor(() -> mReader.getBitmap() != before);
        waitForIdle();
        assertPageNumberBar(bar);
        // With the bar shown, back hides it and the reader view stays on screen instead of the
        // book closing.
        mActivity.onBackPressed();
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(mActivity.isVisible(ReaderMainActivity.ViewType.READER_VIEW));
    }

    @Test
    public void longPressSelectsAWordHandlesExtendItAndCopyCopiesIt() throws Exception {
        TestBooks.epub(mContext, "select.epub", "2.0", "Select", "A", "", "", "<p>alpha beta gamma delta epsilon</p>");
        open("Select");
        // Screen boxes of two words of the one-line paragraph; touches are aimed at their centres.
        double[] beta = box("beta"), delta = box("delta");

        longPress((beta[0] + beta[1]) / 2, (beta[2] + beta[3]) / 2);
        waitFor(() -> bar() != null);
        // A selection puts an overlay over the page.
        assertNotNull(ReflectionHelpers.getField(mPage, "mOverlay"));
        // A fresh selection offers copy and highlight, but neither delete nor exit-zoom.
        assertTrue(shows(R.id.copy) && shows(R.id.add_highlight));
        assertFalse(shows(R.id.delete_highlight) || shows(R.id.exit_zoom));

        // The end handle sits at the word's bottom right; drag it onto "delta".
        assertSame(mPage.getSelectionEnd(), mPage.getGrabberAt(beta[1], beta[3]));
        touch(MotionEvent.ACTION_DOWN, beta[1], beta[3]);
        touch(MotionEvent.ACTION_MOVE, (delta[0] + delta[1]) / 2, (delta[2] + delta[3]) / 2);
        touch(MotionEvent.ACTION_UP, (delta[0] + delta[1]) / 2, (delta[2] + delta[3]) / 2);
        // The handle is dropped mid-word, so the selection ends inside "delta"; startsWith allows
        // for how far into the word it lands.
        waitFor(() -> mReader.getRangeText(mReader.getSelectedRange(0)).startsWith("beta gamma del"));

        bar().performIdentifierAction(R.id.copy, 0);
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the selected text on the clipboard, shows the copied toast and closes the bar.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("beta gamma del"));
        assertEquals(mContext.getString(R.string.TEXT_COPIED), ShadowToast.getTextOfLatestToast());
        assertNull(bar());
    }

    @Test
    public void highlightsAreAddedNotedAndDeleted() throws Exception {
        TestBooks.epub(mContext, "marks.epub", "2.0", "Marks", "A", "", "", "<p>alpha beta gamma delta epsilon</p>");
        open("Marks");
        double[] beta = box("beta");
        double x = (beta[0] + beta[1]) / 2, y = (beta[2] + beta[3]) / 2;

        // Add highlight once the selection is gone (as a page turn drops it) shows the error.
        longPress(x, y);
        waitFor(() -> bar() != null);
        // finishAction drops the selection while the bar stays open, so the highlight button is
        // pressed with nothing selected.
        mReader.finishAction();
        bar().performIdentifierAction(R.id.add_highlight, 0);
        assertEquals(mContext.getString(R.string.ADD_HIGHLIGHT_ERROR), ShadowToast.getTextOfLatestToast());
        assertTrue(annotations().isEmpty());
        // With no selection, copyCurrentSelection gives -1.
        assertEquals(-1, mReader.copyCurrentSelection());

        longPress(x, y);
        waitFor(() -> bar() != null);
        // The bitmap before highlighting; a new one shows the highlight was drawn.
        Object before = mReader.getBitmap();
        bar().performIdentifierAction(R.id.add_highlight, 0);
        assertEquals(1, annotations().size());
        waitFor(() -> mReader.getBitmap() != before);
        waitForIdle();

        // A tap on the highlight opens a bar for it offering note and delete instead of add.
        tap(x, y);
        assertTrue(shows(R.id.edit_note) && shows(R.id.delete_highlight));
        assertFalse(shows(R.id.add_highlight));
        bar().performIdentifierAction(R.id.edit_note, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_text)).setText("a note");
        dialog.findViewById(R.id.input_ok).performClick();
        assertEquals("a note", annotations().get(0).getNoteText());

        // Another tap on the same highlight reopens its bar, from which it is deleted.
        tap(x, y);
        bar().performIdentifierAction(R.id.delete_highlight, 0);
        assertTrue(annotations().isEmpty());
    }

    @Test
    public void pinchZoomsAPdfPageAndRescalesAnEpub2() throws Exception {
        // Both books are written first: open starts the library only on its first call, and the
        // EPUB is opened later from that same activity.
        TestBooks.pdf(mContext, "zoom.pdf", "first page", "second page");
        TestBooks.epub(mContext, "scale.epub", "2.0", "Scale", "A", "", "", "<p>some text</p>");
        open("zoom.pdf");
        // The word's box before zooming, for comparison afterwards.
        double[] word = box("first");
        Object shown = mReader.getBitmap();

        pinch();
        // The zoom is done once a new bitmap is shown and the layout's state is PAGE_ZOOMED.
        waitFor(() -> mReader.getBitmap() != shown
                && ReflectionHelpers.getField(mLayout, "mState") == RMSDKPageLayout.State.PAGE_ZOOMED);
        assertTrue(mReader.isZoomed() && shows(R.id.exit_zoom));
        // Zoomed in, the word must be more than 1.2 times as wide as before.
        assertTrue(box("first")[1] - box("first")[0] > (word[1] - word[0]) * 1.2);
        bar().performIdentifierAction(R.id.exit_zoom, 0);
        assertFalse(mReader.isZoomed());
        assertNull(bar());
        waitForIdle();
        // Exiting zoom puts the word back where it was, to within 0.01 on each coordinate.
        assertArrayEquals(word, box("first"), 0.01);

        // Back closes the PDF; the EPUB 2 is then opened from the same library activity.
        mActivity.onBackPressed();
        open("Scale");
        int fontSize = mReader.getRecord().getFontSize();
        word = box("some");
        pinch();
        // On an EPUB 2 a pinch acts as a font change: the reader asks for its cache to be cleared,
        // the record's font size grows, the word widens and no zoom bar opens.
        assertTrue(mReader.shouldClearCache());
        waitForIdle();
        assertTrue(mReader.getRecord().getFontSize() > fontSize);
        assertTrue(box("some")[1] - box("some")[0] > word[1] - word[0]);
        assertNull(bar());
    }
}
