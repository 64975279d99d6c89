// Stand-in for the native RMSDK: books read from real files, readers, locations, painting and search.
// Asynchronous answers and event reports go out on the SDK thread in the order of the calls; a Readium
// reader's page reports come from the UI thread, where its WebView shows the page.
package com.adobe.reader.rmsdk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.adobe.reader.reader.ContentRange;
import com.adobe.reader.reader.Location.COMPARISION_RESULT;
import com.adobe.reader.reader.LocationRange;
import com.adobe.reader.reader.ui.RMSDKWebView;
import com.adobe.reader.rmsdk.async.AsyncResult;
import com.adobe.reader.rmsdk.async.AsyncResultHandler;
import com.adobe.reader.rmsdk.async.ReaderAsyncResult;
import com.adobe.reader.rmsdk.async.ReaderAsyncResultHandler;
import com.adobe.reader.rmsdk.async.ReaderAsyncResultHandler.READER_ASYNC_MESSAGES;
import com.adobe.reader.utils.Matrix;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Keeps every book, reader, location, iterator, search list, page info and mouse event as an
 * object behind a long handle from Handles, and a reader handle that no longer resolves falls back
 * to an empty reader. Locations are character offsets into the book text, and screens, boxes and
 * hit tests come from the reader's own layout. Answers and reports are queued on Store's executor.
 * Closing a reader takes it off the open list and clears its listener, so answers and reports
 * still queued for it are dropped. Page-position calls on locations resolve against the most
 * recently opened reader.
 */
final class Engine {
    /** The SDK's one background thread, which Store's workflows use as well. */
    private static final Executor sSdkThread = Store.getExecutor();
    /** Open readers, oldest first; locations made from page positions use the newest. */
    private static final List<Reader> sOpenReaders = new CopyOnWriteArrayList<>();
    /** What calls on a closed or unknown reader handle act on: an empty book that answers nothing. */
    private static final Reader NONE = new Reader(new Book(""));
    private static volatile ReaderAsyncResultHandler sAsyncListener;

    /** A location: a character offset in the book's text. */
    private static final class Loc {
        final int offset;

        Loc(int offset) {
            this.offset = offset;
        }
    }

    private static final class Iterator {
        final Reader reader;
        int offset;

        Iterator(Reader reader, int offset) {
            this.reader = reader;
            this.offset = offset;
        }
    }

    private static final class Hit {
        final int start, end, matchIndex, page;
        final String context;

        Hit(int start, int end, int matchIndex, int page, String context) {
            this.start = start;
            this.end = end;
            this.matchIndex = matchIndex;
            this.page = page;
            this.context = context;
        }
    }

    private static final class SearchList {
        final List<Hit> hits = new ArrayList<>();
    }

    private static final class PagesInfo {
        final int total;
        int references = 1;

        PagesInfo(int total) {
            this.total = total;
        }
    }

    private static final class MouseEvent {
        final int type, x, y;

        MouseEvent(int type, int x, int y) {
            this.type = type;
            this.x = x;
            this.y = y;
        }
    }

    private static Reader reader(long h) {
        Reader reader = Handles.get(h, Reader.class);
        return reader != null ? reader : NONE;
    }

    /** The offset of a location handle, or -1 when it is none. */
    private static int offset(long location) {
        Loc loc = Handles.get(location, Loc.class);
        return loc != null ? loc.offset : -1;
    }

    private static long location(int offset) {
        return Handles.add(new Loc(offset));
    }

    private static RMSDKWrapperCallbackParam param(long longVal, double doubleVal, Object objectVal) {
        RMSDKWrapperCallbackParam param = new RMSDKWrapperCallbackParam();
        param.longVal = longVal;
        param.doubleVal = doubleVal;
        param.objectVal = objectVal;
        return param;
    }

    /** Answers the async result listener on the SDK thread, unless the reader has been closed by then. */
    private static void answer(Reader reader, READER_ASYNC_MESSAGES message, int tag, RMSDKWrapperCallbackParam... outs) {
        sSdkThread.execute(() -> {
            ReaderAsyncResultHandler listener = sAsyncListener;
            if (listener != null && sOpenReaders.contains(reader)) listener.handleAsyncResult(new ReaderAsyncResult(message, tag, new ArrayList<>(Arrays.asList(outs))));
        });
    }

    /** Reports to the reader's event listener (none once it is closed) on the SDK thread. */
    private static void report(Reader reader, Types.MSG_TYPE type, RMSDKWrapperCallbackParam param1, RMSDKWrapperCallbackParam param2,
                               RMSDKWrapperCallbackParam param3) {
        sSdkThread.execute(() -> {
            RMSDKEventManager.RMSDKEventListener listener = reader.mListener;
            if (listener != null) listener.handleEvent(type.ordinal(), param1, param2, param3);
        });
    }

    /**
     * Tells the app where the reader now is: an RMSDK reader reports INTERNAL_NAVIGATION with the
     * position (doubleVal of the second and third param); a Readium reader loads the screen into
     * its WebView and reports CURRENT_PAGES_INFO (page-info handle, position and fixed-layout flag).
     */
    private static void moved(Reader reader) {
        synchronized (reader) {
            double position = reader.mScreen;
            if (!reader.isReadium()) {
                report(reader, Types.MSG_TYPE.READER_REPORT_INTERNAL_NAVIGATION, param(0, position, null),
                        param(0, position, null), param(0, position, null));
                return;
            }
            RMSDKWebView webView = reader.mWebView;
            String xhtml = reader.xhtml();
            long pagesInfo = Handles.add(new PagesInfo(reader.mScreens.size()));
            RMSDKWrapperCallbackParam[] params = {param(0, position, null), param(pagesInfo, 0, null),
                    param(reader.mBook.fixedLayout ? 1 : 0, position, null)};
            // The WebView's page reports itself once it has the screen, so the report comes from the UI thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (webView != null)
                    webView.loadDataWithBaseURL("file://" + reader.mBook.path + "/", xhtml, "application/xhtml+xml", "UTF-8", null);
                RMSDKEventManager.RMSDKEventListener listener = reader.mListener;
                if (listener != null) listener.handleEvent(Types.MSG_TYPE.READER_REPORT_CURRENT_PAGES_INFO.ordinal(), params[0], params[1], params[2]);
                cpi_release(pagesInfo);
            });
        }
    }

    /** After a change of viewport, font size or margins: RAM_REPAINT, and a Readium reader shows its screen again. */
    private static void relaidOut(Reader reader, int tag) {
        answer(reader, READER_ASYNC_MESSAGES.RAM_REPAINT, tag);
        if (reader.isReadium()) moved(reader);
    }

    static int reader_addHighlight(long h, int type, long start, long end) {
        Reader reader = reader(h);
        synchronized (reader) {
            List<int[]> highlights = reader.mHighlights.get(type);
            int s = offset(start), e = offset(end);
            if (s < 0 || e < 0) return -1;
            for (int i = 0; i < highlights.size(); i++) {
                if (highlights.get(i)[0] == Math.min(s, e) && highlights.get(i)[1] == Math.max(s, e)) return i;
            }
            highlights.add(new int[]{Math.min(s, e), Math.max(s, e), Color.YELLOW});
            return highlights.size() - 1;
        }
    }

    /** Closes the reader: reports and answers still queued for it are dropped. */
    static void reader_close(long h) {
        Reader reader = reader(h);
        reader.mListener = null;
        sOpenReaders.remove(reader);
        Handles.remove(h);
    }

    static boolean reader_isValid(long h) {
        return Handles.get(h, Reader.class) != null;
    }

    static int reader_isPasswordProtected(long h) {
        return reader(h).mBook.encrypted ? 1 : 0;
    }

    /**
     * Opens the file that Store.opening() names on the SDK thread. Store's refusals are passed on
     * as they are; a missing file gives RET_FILE_NOT_FOUND and an unreadable one RET_FAILED.
     */
    static void reader_create(String password, int recordType, AsyncResultHandler handler) {
        Store.Opening opening = Store.opening();
        sSdkThread.execute(() -> {
            ArrayList<RMSDKWrapperCallbackParam> outs = new ArrayList<>();
            Types.RET_CODE code = opening.refusal;
            if (code != null) {
                outs.add(new RMSDKWrapperCallbackParam(opening.message));
            } else if (!new File(opening.path).isFile()) {
                code = Types.RET_CODE.RET_FILE_NOT_FOUND;
                outs.add(new RMSDKWrapperCallbackParam("File not found: " + opening.path));
            } else {
                try {
                    Reader reader = new Reader(Book.read(opening.path, password, true));
                    sOpenReaders.add(reader);
                    code = Types.RET_CODE.SUCCESS;
                    outs.add(param(Handles.add(reader), 0, null));
                    outs.add(param((reader.isReadium() ? Types.READER_TYPE.READIUM : Types.READER_TYPE.RMSDK).ordinal(), 0, null));
                    outs.add(param(reader.mScreens.size(), 0, null));
                    outs.add(param((long) reader.naturalWidth(), 0, null));
                    outs.add(param((long) reader.naturalHeight(), 0, null));
                } catch (IOException | RuntimeException e) {
                    code = Types.RET_CODE.RET_FAILED;
                    outs.add(new RMSDKWrapperCallbackParam("Cannot read " + opening.path + ": " + e.getMessage()));
                }
            }
            handler.handleAsyncResult(new AsyncResult(param(code.ordinal(), 0, null), outs));
        });
    }

    /** Match starts from `from` up to `to`, each match ending by `limit`, case ignored. */
    private static int find(String text, String needle, int from, int to, int limit) {
        for (int i = from; i < to && i + needle.length() <= limit; i++) {
            if (text.regionMatches(true, i, needle, 0, needle.length())) return i;
        }
        return -1;
    }

    /**
     * Every match in [start, end) in book order, at most max (all when max <= 0). With wrap and
     * end <= start the range runs past the end of the book to end (start == end: the whole book).
     */
    private static List<Integer> matches(String text, String needle, int start, int end, boolean wrap, int max) {
        List<Integer> found = new ArrayList<>();
        if (start < 0 || end < 0 || needle.isEmpty()) return found;
        int[][] spans = end > start ? new int[][]{{start, end}} : wrap ? new int[][]{{start, text.length()}, {0, end}} : new int[0][];
        for (int[] span : spans) {
            for (int i = find(text, needle, span[0], span[1], span[1]); i >= 0 && (max <= 0 || found.size() < max);
                 i = find(text, needle, i + needle.length(), span[1], span[1])) {
                found.add(i);
            }
        }
        return found;
    }

    static int reader_findText(long h, long start, long end, int flags, String text, RMSDKWrapperCallbackParam beginOut, RMSDKWrapperCallbackParam endOut) {
        Reader reader = reader(h);
        List<Integer> found = matches(reader.mBook.text, text, offset(start), offset(end),
                (flags & Types.SEARCH_FLAGS.SF_WRAP.getNumVal()) != 0, 1);
        if (found.isEmpty()) return 0;
        beginOut.longVal = location(found.get(0));
        endOut.longVal = location(found.get(0) + text.length());
        return 1;
    }

    /** Finds every match (wrapping as findText does); each result keeps ~40 characters of context around it. */
    static int reader_findAllText(long h, long start, long end, int maxCount, String text, RMSDKWrapperCallbackParam listOut) {
        Reader reader = reader(h);
        String book = reader.mBook.text;
        SearchList list = new SearchList();
        synchronized (reader) {
            for (int match : matches(book, text, offset(start), offset(end), true, maxCount)) {
                int from = Math.max(0, match - 20), to = Math.min(book.length(), match + text.length() + 20);
                // The match index in the snippet counts from 1, as the app's own snippets do.
                list.hits.add(new Hit(match, match + text.length(), match - from + 1, reader.screenOf(match) + 1,
                        book.substring(from, to).replace('\n', ' ')));
            }
        }
        listOut.longVal = Handles.add(list);
        return list.hits.size();
    }

    static boolean reader_getAutoRedrawState(long h) {
        return reader(h).mAutoRedraw;
    }

    static void reader_setAutoRedrawState(long h, boolean autoRedraw) {
        reader(h).mAutoRedraw = autoRedraw;
    }

    private static int[] viewBoxes(Reader reader, int start, int end) {
        List<float[]> boxes = reader.boxes(start, end);
        int[] out = new int[boxes.size() * 4];
        for (int i = 0; i < boxes.size(); i++) {
            float[] box = reader.toView(boxes.get(i));
            for (int j = 0; j < 4; j++) out[i * 4 + j] = Math.round(box[j]);
        }
        return out;
    }

    /** Selects from the anchor to the character nearest the point, and answers RAM_SELECTION_UPDATED. */
    static void reader_getBoxesByLocationUpdate(long h, long anchor, double x, double y, boolean anchorIsStart) {
        Reader reader = reader(h);
        synchronized (reader) {
            int point = reader.hit(x, y, true), fixed = offset(anchor);
            if (point < 0 || fixed < 0) return;
            int a = anchorIsStart ? fixed : point, b = anchorIsStart ? point + 1 : fixed;
            int start = Math.min(a, b), end = Math.max(Math.max(a, b), start + 1);
            answer(reader, READER_ASYNC_MESSAGES.RAM_SELECTION_UPDATED, 0, param(location(start), 0, null),
                    param(location(end), 0, null), param(0, 0, viewBoxes(reader, start, end)));
        }
    }

    static long reader_getContentIterator(long h, long location) {
        return Handles.add(new Iterator(reader(h), Math.max(0, offset(location))));
    }

    static long reader_getDocStart(long h) {
        return location(0);
    }

    static long reader_getDocEnd(long h) {
        return location(reader(h).mBook.text.length());
    }

    static long reader_getScreenBeginning(long h) {
        Reader reader = reader(h);
        synchronized (reader) {
            return location(reader.screen().start);
        }
    }

    static long reader_getScreenEnd(long h) {
        Reader reader = reader(h);
        synchronized (reader) {
            return location(reader.screen().end);
        }
    }

    static int reader_getHighlightCount(long h, int type) {
        Reader reader = reader(h);
        synchronized (reader) {
            return reader.mHighlights.get(type).size();
        }
    }

    static void reader_getHighlightRange(long h, int type, int index, RMSDKWrapperCallbackParam startOut, RMSDKWrapperCallbackParam endOut) {
        Reader reader = reader(h);
        synchronized (reader) {
            List<int[]> highlights = reader.mHighlights.get(type);
            startOut.longVal = index < highlights.size() ? location(highlights.get(index)[0]) : 0;
            endOut.longVal = index < highlights.size() ? location(highlights.get(index)[1]) : 0;
        }
    }

    static void reader_getNaturalSize(long h, RMSDKWrapperCallbackParam widthOut, RMSDKWrapperCallbackParam heightOut) {
        Reader reader = reader(h);
        synchronized (reader) {
            widthOut.doubleVal = reader.naturalWidth();
            heightOut.doubleVal = reader.naturalHeight();
        }
    }

    static void reader_getPageNameByPosition(long h, double position, RMSDKWrapperCallbackParam nameOut) {
        Reader reader = reader(h);
        synchronized (reader) {
            nameOut.objectVal = reader.pageName(Math.max(0, Math.min(reader.mScreens.size() - 1, (int) position)));
        }
    }

    static void reader_getPageText(long h, RMSDKWrapperCallbackParam textOut) {
        Reader reader = reader(h);
        synchronized (reader) {
            textOut.objectVal = reader.mBook.text.substring(reader.screen().start, reader.screen().end);
        }
    }

    static void reader_getRangeText(long h, long start, long end, RMSDKWrapperCallbackParam textOut) {
        String text = reader(h).mBook.text;
        int s = Math.max(0, Math.min(offset(start), offset(end))), e = Math.min(text.length(), Math.max(offset(start), offset(end)));
        textOut.objectVal = s < e ? text.substring(s, e) : "";
    }

    /** Fills xMin, xMax, yMin, yMax of the range's part on the current screen; RET_FAILED when none is on it. */
    static int reader_getRangeBox(long h, long start, long end, double[] boxOut) {
        Reader reader = reader(h);
        synchronized (reader) {
            int[] boxes = viewBoxes(reader, offset(start), offset(end));
            if (boxes.length == 0) return Types.RET_CODE.RET_FAILED.getNumVal();
            boxOut[0] = boxOut[2] = Double.MAX_VALUE;
            boxOut[1] = boxOut[3] = -Double.MAX_VALUE;
            for (int i = 0; i < boxes.length; i += 4) {
                boxOut[0] = Math.min(boxOut[0], boxes[i]);
                boxOut[1] = Math.max(boxOut[1], boxes[i + 2]);
                boxOut[2] = Math.min(boxOut[2], boxes[i + 1]);
                boxOut[3] = Math.max(boxOut[3], boxes[i + 3]);
            }
            return Types.RET_CODE.SUCCESS.getNumVal();
        }
    }

    static int reader_getSearchListLength(long searchList) {
        return Handles.get(searchList, SearchList.class).hits.size();
    }

    static long reader_getSearchResultByIndex(long searchList, int index) {
        return Handles.add(Handles.get(searchList, SearchList.class).hits.get(index));
    }

    static String reader_getSearchResultContext(long searchResult) {
        return Handles.get(searchResult, Hit.class).context;
    }

    static int reader_getSearchResultMatchLength(long searchResult) {
        Hit hit = Handles.get(searchResult, Hit.class);
        return hit.end - hit.start;
    }

    static int reader_getSearchResultMatchIndex(long searchResult) {
        return Handles.get(searchResult, Hit.class).matchIndex;
    }

    static int reader_getSearchResultPageNumber(long searchResult) {
        return Handles.get(searchResult, Hit.class).page;
    }

    static int reader_releaseSearchList(long searchList) {
        Handles.remove(searchList);
        return Types.RET_CODE.SUCCESS.getNumVal();
    }

    static void reader_releaseSearchResult(long searchResult) {
        Handles.remove(searchResult);
    }

    /** Makes the result the selection and goes to its screen. */
    static int reader_selectSearchResult(long h, long searchResult) {
        Reader reader = reader(h);
        Hit hit = Handles.get(searchResult, Hit.class);
        synchronized (reader) {
            reader.mHighlights.get(Types.HIGHLIGHT_TYPE.HT_SELECTION.getNumVal()).clear();
            reader.mHighlights.get(Types.HIGHLIGHT_TYPE.HT_SELECTION.getNumVal()).add(new int[]{hit.start, hit.end, 0});
            reader.mScreen = reader.screenOf(hit.start);
            moved(reader);
        }
        return Types.RET_CODE.SUCCESS.getNumVal();
    }

    /** A click on a web link reports READER_NAVIGATE_TO_URL (the URL in the first and second param); on an internal link it goes there. */
    static void reader_handleEvent(long h, long event) {
        Reader reader = reader(h);
        MouseEvent mouse = Handles.get(event, MouseEvent.class);
        if (mouse.type != Types.MouseEventType.MOUSE_CLICK.ordinal()) return;
        synchronized (reader) {
            int offset = reader.hit(mouse.x, mouse.y, false);
            String target = offset < 0 ? null : reader.mBook.linkAt(offset);
            if (target == null) return;
            if (target.matches("(?i)(https?|ftp)://.*")) {
                report(reader, Types.MSG_TYPE.READER_NAVIGATE_TO_URL, new RMSDKWrapperCallbackParam(target),
                        new RMSDKWrapperCallbackParam(target), new RMSDKWrapperCallbackParam());
            } else if (reader.mBook.anchor(target) != null) {
                reader.mScreen = reader.screenOf(reader.mBook.anchor(target));
                moved(reader);
            }
        }
    }

    static long reader_hitTest(long h, double x, double y, int flags) {
        Reader reader = reader(h);
        synchronized (reader) {
            int offset = reader.hit(x, y, (flags & Types.HIT_TEST_FLAGS.HF_FORCE.getNumVal()) != 0);
            return offset < 0 ? 0 : location(offset);
        }
    }

    /** Selects the word (or the single other character) nearest the point and answers RAM_SELECTION_STARTED. */
    static void reader_hitTestAndSelectText(long h, double x, double y, int pagePosition, RMSDKWrapperCallbackParam startOut, RMSDKWrapperCallbackParam endOut, boolean selectWord) {
        Reader reader = reader(h);
        synchronized (reader) {
            int offset = reader.hit(x, y, true);
            if (offset < 0) return;
            String text = reader.mBook.text;
            int start = offset, end = offset + 1;
            if (selectWord && Character.isLetterOrDigit(text.charAt(offset))) {
                while (start > 0 && Character.isLetterOrDigit(text.charAt(start - 1))) start--;
                while (end < text.length() && Character.isLetterOrDigit(text.charAt(end))) end++;
            }
            answer(reader, READER_ASYNC_MESSAGES.RAM_SELECTION_STARTED, 0, param(location(start), 0, null),
                    param(location(end), 0, null), param(0, 0, viewBoxes(reader, start, end)));
        }
    }

    /** Draws the current screen onto the surface on the SDK thread, then answers RAM_RENDER_DONE. */
    static void reader_paint(long h, int x, int y, int width, int height, int selectionColor, int tag) {
        Reader reader = reader(h);
        sSdkThread.execute(() -> {
            synchronized (reader) {
                if (reader.mSurface != null) reader.paint(x, y, width, height, selectionColor);
            }
        });
        answer(reader, READER_ASYNC_MESSAGES.RAM_RENDER_DONE, tag);
    }

    static void reader_removeAllHighlights(long h, int type) {
        Reader reader = reader(h);
        synchronized (reader) {
            reader.mHighlights.get(type).clear();
        }
    }

    static void reader_removeHighlight(long h, int type, int index) {
        Reader reader = reader(h);
        synchronized (reader) {
            if (index >= 0 && index < reader.mHighlights.get(type).size()) reader.mHighlights.get(type).remove(index);
        }
    }

    static void reader_setHighlightColor(long h, int type, int index, int color) {
        Reader reader = reader(h);
        synchronized (reader) {
            reader.mHighlights.get(type).get(index)[2] = color;
        }
    }

    static void reader_resize(long h, int width, int height) {
        Reader reader = reader(h);
        synchronized (reader) {
            reader.mWidth = width;
            reader.mHeight = height;
            reader.layout();
        }
    }

    static void reader_setPagingMode(long h, int mode) {
        reader(h).mPagingMode = mode;
    }

    static void reader_showPageNumbers(long h, boolean show) {
        reader(h).mShowPageNumbers = show;
    }

    static void reader_setAsyncResultListener(ReaderAsyncResultHandler listener) {
        sAsyncListener = listener;
    }

    static void reader_setFontSize(long h, int size, int tag) {
        Reader reader = reader(h);
        synchronized (reader) {
            reader.mFontSize = size;
            reader.layout();
            relaidOut(reader, tag);
        }
    }

    static void reader_setMargins(long h, double top, double right, double bottom, double left, int tag) {
        Reader reader = reader(h);
        synchronized (reader) {
            reader.mTop = top;
            reader.mRight = right;
            reader.mBottom = bottom;
            reader.mLeft = left;
            reader.layout();
            relaidOut(reader, tag);
        }
    }

    static void reader_setViewport(long h, double width, double height, boolean preserve, int tag) {
        Reader reader = reader(h);
        synchronized (reader) {
            reader.mWidth = width;
            reader.mHeight = height;
            reader.layout();
            relaidOut(reader, tag);
        }
    }

    static void reader_setSurface(long h, Bitmap surface) {
        Reader reader = reader(h);
        synchronized (reader) {
            reader.mSurface = surface;
        }
    }

    static int reader_setWebView(long h, RMSDKWebView webView) {
        Reader reader = reader(h);
        synchronized (reader) {
            reader.mWebView = webView;
        }
        return Types.RET_CODE.SUCCESS.getNumVal();
    }

    private static void copy(Matrix from, Matrix to) {
        to.a = from.a;
        to.b = from.b;
        to.c = from.c;
        to.d = from.d;
        to.tx = from.tx;
        to.ty = from.ty;
    }

    static void reader_getNavigationMatrix(long h, Matrix out) {
        Reader reader = reader(h);
        synchronized (reader) {
            copy(reader.mNavigation, out);
        }
    }

    static void reader_setNavigationMatrix(long h, Matrix matrix) {
        Reader reader = reader(h);
        synchronized (reader) {
            copy(matrix, reader.mNavigation);
        }
    }

    static void reader_setEnvironmentMatrix(long h, Matrix matrix) {
        Reader reader = reader(h);
        synchronized (reader) {
            copy(matrix, reader.mEnvironment);
        }
    }

    static void reader_setEnvironmentAndNavigationMatrix(long h, Matrix environment, Matrix navigation, int size) {
        reader_setEnvironmentMatrix(h, environment);
        reader_setNavigationMatrix(h, navigation);
    }

    /** Adds the ranges as annotation highlights (ranges already highlighted are kept as they are). */
    static void reader_updateScreenAnnotations(long h, ContentRange[] ranges) {
        for (ContentRange range : ranges) {
            LocationRange locations = range.getLocationRange();
            reader_addHighlight(h, Types.HIGHLIGHT_TYPE.HT_ANNOTATION.getNumVal(), locations.getStartLocation().getHandle(),
                    locations.getEndLocation().getHandle());
        }
    }

    static void reader_setEventListener(long h, RMSDKEventManager.RMSDKEventListener listener) {
        reader(h).mListener = listener;
    }

    /** Moves to another screen (staying put at either end of the book) and reports where the reader is. */
    private static void goToScreen(Reader reader, int screen) {
        synchronized (reader) {
            reader.mScreen = Math.max(0, Math.min(reader.mScreens.size() - 1, screen));
            moved(reader);
        }
    }

    static void reader_nextScreen(long h) {
        Reader reader = reader(h);
        goToScreen(reader, reader.mScreen + 1);
    }

    static void reader_previousScreen(long h) {
        Reader reader = reader(h);
        goToScreen(reader, reader.mScreen - 1);
    }

    static void reader_goToLocation(long h, long location) {
        Reader reader = reader(h);
        goToScreen(reader, reader.screenOf(offset(location)));
    }

    static void reader_goToPagePosition(long h, double position) {
        goToScreen(reader(h), (int) position);
    }

    static int reader_getPageCount(long h) {
        Reader reader = reader(h);
        synchronized (reader) {
            return reader.mScreens.size();
        }
    }

    static boolean reader_isRightToLeft(long h) {
        return reader(h).mBook.rightToLeft;
    }

    private static Reader newestReader() {
        return sOpenReaders.isEmpty() ? NONE : sOpenReaders.get(sOpenReaders.size() - 1);
    }

    /** The 0-based screen of the location in the newest open reader; -1 for an invalid location. */
    static double location_getPagePosition(long location) {
        Reader reader = newestReader();
        synchronized (reader) {
            return offset(location) < 0 ? -1 : reader.screenOf(offset(location));
        }
    }

    /** The start of that screen of the newest open reader; past the last screen, the end of the book. */
    static long location_createFromPagePosition(int pagePosition) {
        Reader reader = newestReader();
        synchronized (reader) {
            return location(pagePosition >= reader.mScreens.size() ? reader.mBook.text.length()
                    : reader.mScreens.get(Math.max(0, pagePosition)).start);
        }
    }

    static int location_compare(long a, long b) {
        int first = offset(a), second = offset(b);
        if (first < 0 || second < 0) return COMPARISION_RESULT.INVALID.ordinal();
        return (first == second ? COMPARISION_RESULT.SAME : first < second ? COMPARISION_RESULT.ASCEND : COMPARISION_RESULT.DESCEND).ordinal();
    }

    static boolean location_isValid(long location) {
        return offset(location) >= 0;
    }

    static long location_copy(long location) {
        return offset(location) < 0 ? 0 : location(offset(location));
    }

    static void location_release(long location) {
        if (Handles.get(location, Loc.class) != null) Handles.remove(location);
    }

    private static final String BOOKMARK_PREFIX = "#offset=";

    static String location_getBookmark(long location) {
        return offset(location) < 0 ? null : BOOKMARK_PREFIX + offset(location);
    }

    static long location_createFromBookmark(String bookmark) {
        return bookmark != null && bookmark.matches(BOOKMARK_PREFIX + "[0-9]+")
                ? location(Integer.parseInt(bookmark.substring(BOOKMARK_PREFIX.length()))) : 0;
    }

    /** Steps to the start of the next word. */
    static void ci_moveNext(long iterator) {
        Iterator it = Handles.get(iterator, Iterator.class);
        String text = it.reader.mBook.text;
        while (it.offset < text.length() && !Character.isWhitespace(text.charAt(it.offset))) it.offset++;
        while (it.offset < text.length() && Character.isWhitespace(text.charAt(it.offset))) it.offset++;
    }

    /** Steps back to the start of the word before (or of the word it is in). */
    static void ci_movePrevious(long iterator) {
        Iterator it = Handles.get(iterator, Iterator.class);
        String text = it.reader.mBook.text;
        while (it.offset > 0 && Character.isWhitespace(text.charAt(it.offset - 1))) it.offset--;
        while (it.offset > 0 && !Character.isWhitespace(text.charAt(it.offset - 1))) it.offset--;
    }

    static long ci_getCurrentPosition(long iterator) {
        return location(Handles.get(iterator, Iterator.class).offset);
    }

    static void ci_release(long iterator) {
        Handles.remove(iterator);
    }

    static void cpi_addRef(long pagesInfo) {
        PagesInfo info = Handles.get(pagesInfo, PagesInfo.class);
        synchronized (info) {
            info.references++;
        }
    }

    static void cpi_release(long pagesInfo) {
        PagesInfo info = Handles.get(pagesInfo, PagesInfo.class);
        synchronized (info) {
            if (--info.references == 0) Handles.remove(pagesInfo);
        }
    }

    static int cpi_getTotalPageCount(long pagesInfo) {
        return Handles.get(pagesInfo, PagesInfo.class).total;
    }

    static long events_createMouseEvent(int type, int button, int modifiers, int x, int y) {
        return Handles.add(new MouseEvent(type, x, y));
    }

    static void events_releaseEvent(long event) {
        Handles.remove(event);
    }

    /** A book file's metadata under the keys DC.title, DC.creator, DC.publisher, DC.date ("" when absent). */
    static Map<String, String> metadata(String path) {
        try {
            return Book.read(path, "", false).metadata;
        } catch (IOException e) {
            return new Book(path).metadata;
        }
    }

    /** The file of an open reader's book. */
    static String readerPath(long h) {
        return reader(h).mBook.path;
    }
}
