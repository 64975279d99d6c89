// Stand-in for the native RMSDK: books read from real files, readers, locations, painting and search.
package com.adobe.reader.rmsdk;

import android.graphics.Bitmap;

import com.adobe.reader.reader.ContentRange;
import com.adobe.reader.reader.ui.RMSDKWebView;
import com.adobe.reader.rmsdk.async.AsyncResultHandler;
import com.adobe.reader.rmsdk.async.ReaderAsyncResultHandler;
import com.adobe.reader.utils.Matrix;
import com.adobe.reader.utils.MulticastDelegate;

import java.util.concurrent.Executor;

final class Engine {

    static int reader_addHighlight(long h, int type, long start, long end) {
        throw new UnsupportedOperationException("reader_addHighlight");
    }

    static void reader_close(long h) {
        throw new UnsupportedOperationException("reader_close");
    }

    static boolean reader_isValid(long h) {
        throw new UnsupportedOperationException("reader_isValid");
    }

    static int reader_isPasswordProtected(long h) {
        throw new UnsupportedOperationException("reader_isPasswordProtected");
    }

    static void reader_create(String password, int recordType, AsyncResultHandler handler) {
        throw new UnsupportedOperationException("reader_create");
    }

    static int reader_findText(long h, long start, long end, int flags, String text, RMSDKWrapperCallbackParam beginOut, RMSDKWrapperCallbackParam endOut) {
        throw new UnsupportedOperationException("reader_findText");
    }

    static int reader_findAllText(long h, long start, long end, int maxCount, String text, RMSDKWrapperCallbackParam listOut) {
        throw new UnsupportedOperationException("reader_findAllText");
    }

    static boolean reader_getAutoRedrawState(long h) {
        throw new UnsupportedOperationException("reader_getAutoRedrawState");
    }

    static void reader_setAutoRedrawState(long h, boolean autoRedraw) {
        throw new UnsupportedOperationException("reader_setAutoRedrawState");
    }

    static void reader_getBoxesByLocationUpdate(long h, long anchor, double x, double y, boolean anchorIsStart) {
        throw new UnsupportedOperationException("reader_getBoxesByLocationUpdate");
    }

    static long reader_getContentIterator(long h, long location) {
        throw new UnsupportedOperationException("reader_getContentIterator");
    }

    static long reader_getDocStart(long h) {
        throw new UnsupportedOperationException("reader_getDocStart");
    }

    static long reader_getDocEnd(long h) {
        throw new UnsupportedOperationException("reader_getDocEnd");
    }

    static long reader_getScreenBeginning(long h) {
        throw new UnsupportedOperationException("reader_getScreenBeginning");
    }

    static long reader_getScreenEnd(long h) {
        throw new UnsupportedOperationException("reader_getScreenEnd");
    }

    static int reader_getHighlightCount(long h, int type) {
        throw new UnsupportedOperationException("reader_getHighlightCount");
    }

    static void reader_getHighlightRange(long h, int type, int index, RMSDKWrapperCallbackParam startOut, RMSDKWrapperCallbackParam endOut) {
        throw new UnsupportedOperationException("reader_getHighlightRange");
    }

    static void reader_getNaturalSize(long h, RMSDKWrapperCallbackParam widthOut, RMSDKWrapperCallbackParam heightOut) {
        throw new UnsupportedOperationException("reader_getNaturalSize");
    }

    static void reader_getPageNameByPosition(long h, double position, RMSDKWrapperCallbackParam nameOut) {
        throw new UnsupportedOperationException("reader_getPageNameByPosition");
    }

    static void reader_getPageText(long h, RMSDKWrapperCallbackParam textOut) {
        throw new UnsupportedOperationException("reader_getPageText");
    }

    static void reader_getRangeText(long h, long start, long end, RMSDKWrapperCallbackParam textOut) {
        throw new UnsupportedOperationException("reader_getRangeText");
    }

    static int reader_getRangeBox(long h, long start, long end, double[] boxOut) {
        throw new UnsupportedOperationException("reader_getRangeBox");
    }

    static int reader_getSearchListLength(long searchList) {
        throw new UnsupportedOperationException("reader_getSearchListLength");
    }

    static long reader_getSearchResultByIndex(long searchList, int index) {
        throw new UnsupportedOperationException("reader_getSearchResultByIndex");
    }

    static String reader_getSearchResultContext(long searchResult) {
        throw new UnsupportedOperationException("reader_getSearchResultContext");
    }

    static int reader_getSearchResultMatchLength(long searchResult) {
        throw new UnsupportedOperationException("reader_getSearchResultMatchLength");
    }

    static int reader_getSearchResultMatchIndex(long searchResult) {
        throw new UnsupportedOperationException("reader_getSearchResultMatchIndex");
    }

    static int reader_getSearchResultPageNumber(long searchResult) {
        throw new UnsupportedOperationException("reader_getSearchResultPageNumber");
    }

    static int reader_releaseSearchList(long searchList) {
        throw new UnsupportedOperationException("reader_releaseSearchList");
    }

    static void reader_releaseSearchResult(long searchResult) {
        throw new UnsupportedOperationException("reader_releaseSearchResult");
    }

    static int reader_selectSearchResult(long h, long searchResult) {
        throw new UnsupportedOperationException("reader_selectSearchResult");
    }

    static void reader_handleEvent(long h, long event) {
        throw new UnsupportedOperationException("reader_handleEvent");
    }

    static long reader_hitTest(long h, double x, double y, int flags) {
        throw new UnsupportedOperationException("reader_hitTest");
    }

    static void reader_hitTestAndSelectText(long h, double x, double y, int pagePosition, RMSDKWrapperCallbackParam startOut, RMSDKWrapperCallbackParam endOut, boolean selectWord) {
        throw new UnsupportedOperationException("reader_hitTestAndSelectText");
    }

    static void reader_paint(long h, int x, int y, int width, int height, int selectionColor, int tag) {
        throw new UnsupportedOperationException("reader_paint");
    }

    static void reader_removeAllHighlights(long h, int type) {
        throw new UnsupportedOperationException("reader_removeAllHighlights");
    }

    static void reader_removeHighlight(long h, int type, int index) {
        throw new UnsupportedOperationException("reader_removeHighlight");
    }

    static void reader_setHighlightColor(long h, int type, int index, int color) {
        throw new UnsupportedOperationException("reader_setHighlightColor");
    }

    static void reader_resize(long h, int width, int height) {
        throw new UnsupportedOperationException("reader_resize");
    }

    static void reader_setPagingMode(long h, int mode) {
        throw new UnsupportedOperationException("reader_setPagingMode");
    }

    static void reader_showPageNumbers(long h, boolean show) {
        throw new UnsupportedOperationException("reader_showPageNumbers");
    }

    static void reader_setAsyncResultListener(ReaderAsyncResultHandler listener) {
        throw new UnsupportedOperationException("reader_setAsyncResultListener");
    }

    static void reader_setFontSize(long h, int size, int tag) {
        throw new UnsupportedOperationException("reader_setFontSize");
    }

    static void reader_setMargins(long h, double top, double right, double bottom, double left, int tag) {
        throw new UnsupportedOperationException("reader_setMargins");
    }

    static void reader_setViewport(long h, double width, double height, boolean preserve, int tag) {
        throw new UnsupportedOperationException("reader_setViewport");
    }

    static void reader_setSurface(long h, Bitmap surface) {
        throw new UnsupportedOperationException("reader_setSurface");
    }

    static int reader_setWebView(long h, RMSDKWebView webView) {
        throw new UnsupportedOperationException("reader_setWebView");
    }

    static void reader_getNavigationMatrix(long h, Matrix out) {
        throw new UnsupportedOperationException("reader_getNavigationMatrix");
    }

    static void reader_setNavigationMatrix(long h, Matrix matrix) {
        throw new UnsupportedOperationException("reader_setNavigationMatrix");
    }

    static void reader_setEnvironmentMatrix(long h, Matrix matrix) {
        throw new UnsupportedOperationException("reader_setEnvironmentMatrix");
    }

    static void reader_setEnvironmentAndNavigationMatrix(long h, Matrix environment, Matrix navigation, int size) {
        throw new UnsupportedOperationException("reader_setEnvironmentAndNavigationMatrix");
    }

    static void reader_updateScreenAnnotations(long h, ContentRange[] ranges) {
        throw new UnsupportedOperationException("reader_updateScreenAnnotations");
    }

    static void reader_setEventListener(long h, RMSDKEventManager.RMSDKEventListener listener) {
        throw new UnsupportedOperationException("reader_setEventListener");
    }

    static void reader_nextScreen(long h) {
        throw new UnsupportedOperationException("reader_nextScreen");
    }

    static void reader_previousScreen(long h) {
        throw new UnsupportedOperationException("reader_previousScreen");
    }

    static void reader_goToLocation(long h, long location) {
        throw new UnsupportedOperationException("reader_goToLocation");
    }

    static void reader_goToPagePosition(long h, double position) {
        throw new UnsupportedOperationException("reader_goToPagePosition");
    }

    static int reader_getPageCount(long h) {
        throw new UnsupportedOperationException("reader_getPageCount");
    }

    static boolean reader_isRightToLeft(long h) {
        throw new UnsupportedOperationException("reader_isRightToLeft");
    }

    static double location_getPagePosition(long location) {
        throw new UnsupportedOperationException("location_getPagePosition");
    }

    static long location_createFromPagePosition(int pagePosition) {
        throw new UnsupportedOperationException("location_createFromPagePosition");
    }

    static int location_compare(long a, long b) {
        throw new UnsupportedOperationException("location_compare");
    }

    static boolean location_isValid(long location) {
        throw new UnsupportedOperationException("location_isValid");
    }

    static long location_copy(long location) {
        throw new UnsupportedOperationException("location_copy");
    }

    static void location_release(long location) {
        throw new UnsupportedOperationException("location_release");
    }

    static String location_getBookmark(long location) {
        throw new UnsupportedOperationException("location_getBookmark");
    }

    static long location_createFromBookmark(String bookmark) {
        throw new UnsupportedOperationException("location_createFromBookmark");
    }

    static void ci_moveNext(long iterator) {
        throw new UnsupportedOperationException("ci_moveNext");
    }

    static void ci_movePrevious(long iterator) {
        throw new UnsupportedOperationException("ci_movePrevious");
    }

    static long ci_getCurrentPosition(long iterator) {
        throw new UnsupportedOperationException("ci_getCurrentPosition");
    }

    static void ci_release(long iterator) {
        throw new UnsupportedOperationException("ci_release");
    }

    static void cpi_addRef(long pagesInfo) {
        throw new UnsupportedOperationException("cpi_addRef");
    }

    static void cpi_release(long pagesInfo) {
        throw new UnsupportedOperationException("cpi_release");
    }

    static int cpi_getTotalPageCount(long pagesInfo) {
        throw new UnsupportedOperationException("cpi_getTotalPageCount");
    }

    static long events_createMouseEvent(int type, int button, int modifiers, int x, int y) {
        throw new UnsupportedOperationException("events_createMouseEvent");
    }

    static void events_releaseEvent(long event) {
        throw new UnsupportedOperationException("events_releaseEvent");
    }
    /** A book file's metadata under the keys DC.title, DC.creator, DC.publisher, DC.date ("" when absent). */
    static java.util.Map<String, String> metadata(String path) {
        throw new UnsupportedOperationException("metadata");
    }

    /** The file of an open reader's book. */
    static String readerPath(long reader) {
        throw new UnsupportedOperationException("readerPath");
    }
}
