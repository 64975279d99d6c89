// Stand-in for the native RMSDK (the reading and DRM SDK): the static calls the app makes. Books,
// readers and locations are served by Engine; the library, records, activations and sync by Store.
package com.adobe.reader.rmsdk;

import android.graphics.Bitmap;

import com.adobe.reader.reader.ContentRange;
import com.adobe.reader.reader.ui.RMSDKWebView;
import com.adobe.reader.rmsdk.async.AsyncResultHandler;
import com.adobe.reader.rmsdk.async.ReaderAsyncResultHandler;
import com.adobe.reader.utils.Matrix;
import com.adobe.reader.utils.MulticastDelegate;

import java.util.concurrent.Executor;

public class RMSDK_API {
    public static int reader_addHighlight(long h, int type, long start, long end) { return Engine.reader_addHighlight(h, type, start, end); }
    public static void reader_close(long h) { Engine.reader_close(h); }
    public static boolean reader_isValid(long h) { return Engine.reader_isValid(h); }
    public static int reader_isPasswordProtected(long h) { return Engine.reader_isPasswordProtected(h); }
    public static void reader_create(String password, int recordType, AsyncResultHandler handler) { Engine.reader_create(password, recordType, handler); }
    public static int reader_findText(long h, long start, long end, int flags, String text, RMSDKWrapperCallbackParam beginOut, RMSDKWrapperCallbackParam endOut) { return Engine.reader_findText(h, start, end, flags, text, beginOut, endOut); }
    public static int reader_findAllText(long h, long start, long end, int maxCount, String text, RMSDKWrapperCallbackParam listOut) { return Engine.reader_findAllText(h, start, end, maxCount, text, listOut); }
    public static boolean reader_getAutoRedrawState(long h) { return Engine.reader_getAutoRedrawState(h); }
    public static void reader_setAutoRedrawState(long h, boolean autoRedraw) { Engine.reader_setAutoRedrawState(h, autoRedraw); }
    public static void reader_getBoxesByLocationUpdate(long h, long anchor, double x, double y, boolean anchorIsStart) { Engine.reader_getBoxesByLocationUpdate(h, anchor, x, y, anchorIsStart); }
    public static long reader_getContentIterator(long h, long location) { return Engine.reader_getContentIterator(h, location); }
    public static long reader_getDocStart(long h) { return Engine.reader_getDocStart(h); }
    public static long reader_getDocEnd(long h) { return Engine.reader_getDocEnd(h); }
    public static long reader_getScreenBeginning(long h) { return Engine.reader_getScreenBeginning(h); }
    public static long reader_getScreenEnd(long h) { return Engine.reader_getScreenEnd(h); }
    public static int reader_getHighlightCount(long h, int type) { return Engine.reader_getHighlightCount(h, type); }
    public static void reader_getHighlightRange(long h, int type, int index, RMSDKWrapperCallbackParam startOut, RMSDKWrapperCallbackParam endOut) { Engine.reader_getHighlightRange(h, type, index, startOut, endOut); }
    public static void reader_getNaturalSize(long h, RMSDKWrapperCallbackParam widthOut, RMSDKWrapperCallbackParam heightOut) { Engine.reader_getNaturalSize(h, widthOut, heightOut); }
    public static void reader_getPageNameByPosition(long h, double position, RMSDKWrapperCallbackParam nameOut) { Engine.reader_getPageNameByPosition(h, position, nameOut); }
    public static void reader_getPageText(long h, RMSDKWrapperCallbackParam textOut) { Engine.reader_getPageText(h, textOut); }
    public static void reader_getRangeText(long h, long start, long end, RMSDKWrapperCallbackParam textOut) { Engine.reader_getRangeText(h, start, end, textOut); }
    public static int reader_getRangeBox(long h, long start, long end, double[] boxOut) { return Engine.reader_getRangeBox(h, start, end, boxOut); }
    public static int reader_getSearchListLength(long searchList) { return Engine.reader_getSearchListLength(searchList); }
    public static long reader_getSearchResultByIndex(long searchList, int index) { return Engine.reader_getSearchResultByIndex(searchList, index); }
    public static String reader_getSearchResultContext(long searchResult) { return Engine.reader_getSearchResultContext(searchResult); }
    public static int reader_getSearchResultMatchLength(long searchResult) { return Engine.reader_getSearchResultMatchLength(searchResult); }
    public static int reader_getSearchResultMatchIndex(long searchResult) { return Engine.reader_getSearchResultMatchIndex(searchResult); }
    public static int reader_getSearchResultPageNumber(long searchResult) { return Engine.reader_getSearchResultPageNumber(searchResult); }
    public static int reader_releaseSearchList(long searchList) { return Engine.reader_releaseSearchList(searchList); }
    public static void reader_releaseSearchResult(long searchResult) { Engine.reader_releaseSearchResult(searchResult); }
    public static int reader_selectSearchResult(long h, long searchResult) { return Engine.reader_selectSearchResult(h, searchResult); }
    public static void reader_handleEvent(long h, long event) { Engine.reader_handleEvent(h, event); }
    public static long reader_hitTest(long h, double x, double y, int flags) { return Engine.reader_hitTest(h, x, y, flags); }
    public static void reader_hitTestAndSelectText(long h, double x, double y, int pagePosition, RMSDKWrapperCallbackParam startOut, RMSDKWrapperCallbackParam endOut, boolean selectWord) { Engine.reader_hitTestAndSelectText(h, x, y, pagePosition, startOut, endOut, selectWord); }
    public static void reader_paint(long h, int x, int y, int width, int height, int selectionColor, int tag) { Engine.reader_paint(h, x, y, width, height, selectionColor, tag); }
    public static void reader_removeAllHighlights(long h, int type) { Engine.reader_removeAllHighlights(h, type); }
    public static void reader_removeHighlight(long h, int type, int index) { Engine.reader_removeHighlight(h, type, index); }
    public static void reader_setHighlightColor(long h, int type, int index, int color) { Engine.reader_setHighlightColor(h, type, index, color); }
    public static void reader_resize(long h, int width, int height) { Engine.reader_resize(h, width, height); }
    public static void reader_setPagingMode(long h, int mode) { Engine.reader_setPagingMode(h, mode); }
    public static void reader_showPageNumbers(long h, boolean show) { Engine.reader_showPageNumbers(h, show); }
    public static void reader_setAsyncResultListener(ReaderAsyncResultHandler listener) { Engine.reader_setAsyncResultListener(listener); }
    public static void reader_setFontSize(long h, int size, int tag) { Engine.reader_setFontSize(h, size, tag); }
    public static void reader_setMargins(long h, double top, double right, double bottom, double left, int tag) { Engine.reader_setMargins(h, top, right, bottom, left, tag); }
    public static void reader_setViewport(long h, double width, double height, boolean preserve, int tag) { Engine.reader_setViewport(h, width, height, preserve, tag); }
    public static void reader_setSurface(long h, Bitmap surface) { Engine.reader_setSurface(h, surface); }
    public static int reader_setWebView(long h, RMSDKWebView webView) { return Engine.reader_setWebView(h, webView); }
    public static void reader_getNavigationMatrix(long h, Matrix out) { Engine.reader_getNavigationMatrix(h, out); }
    public static void reader_setNavigationMatrix(long h, Matrix matrix) { Engine.reader_setNavigationMatrix(h, matrix); }
    public static void reader_setEnvironmentMatrix(long h, Matrix matrix) { Engine.reader_setEnvironmentMatrix(h, matrix); }
    public static void reader_setEnvironmentAndNavigationMatrix(long h, Matrix environment, Matrix navigation, int size) { Engine.reader_setEnvironmentAndNavigationMatrix(h, environment, navigation, size); }
    public static void reader_updateScreenAnnotations(long h, ContentRange[] ranges) { Engine.reader_updateScreenAnnotations(h, ranges); }
    public static void reader_setEventListener(long h, RMSDKEventManager.RMSDKEventListener listener) { Engine.reader_setEventListener(h, listener); }
    public static void reader_nextScreen(long h) { Engine.reader_nextScreen(h); }
    public static void reader_previousScreen(long h) { Engine.reader_previousScreen(h); }
    public static void reader_goToLocation(long h, long location) { Engine.reader_goToLocation(h, location); }
    public static void reader_goToPagePosition(long h, double position) { Engine.reader_goToPagePosition(h, position); }
    public static int reader_getPageCount(long h) { return Engine.reader_getPageCount(h); }
    public static boolean reader_isRightToLeft(long h) { return Engine.reader_isRightToLeft(h); }
    public static double location_getPagePosition(long location) { return Engine.location_getPagePosition(location); }
    public static long location_createFromPagePosition(int pagePosition) { return Engine.location_createFromPagePosition(pagePosition); }
    public static int location_compare(long a, long b) { return Engine.location_compare(a, b); }
    public static boolean location_isValid(long location) { return Engine.location_isValid(location); }
    public static long location_copy(long location) { return Engine.location_copy(location); }
    public static void location_release(long location) { Engine.location_release(location); }
    public static String location_getBookmark(long location) { return Engine.location_getBookmark(location); }
    public static long location_createFromBookmark(String bookmark) { return Engine.location_createFromBookmark(bookmark); }
    public static void ci_moveNext(long iterator) { Engine.ci_moveNext(iterator); }
    public static void ci_movePrevious(long iterator) { Engine.ci_movePrevious(iterator); }
    public static long ci_getCurrentPosition(long iterator) { return Engine.ci_getCurrentPosition(iterator); }
    public static void ci_release(long iterator) { Engine.ci_release(iterator); }
    public static void cpi_addRef(long pagesInfo) { Engine.cpi_addRef(pagesInfo); }
    public static void cpi_release(long pagesInfo) { Engine.cpi_release(pagesInfo); }
    public static int cpi_getTotalPageCount(long pagesInfo) { return Engine.cpi_getTotalPageCount(pagesInfo); }
    public static long events_createMouseEvent(int type, int button, int modifiers, int x, int y) { return Engine.events_createMouseEvent(type, button, modifiers, x, y); }
    public static void events_releaseEvent(long event) { Engine.events_releaseEvent(event); }
    public static Executor getExecutor() { return Store.getExecutor(); }
    public static void sdk_initialize(String appFolder) { Store.sdk_initialize(appFolder); }
    public static void reader_setContentRecord(long record) { Store.reader_setContentRecord(record); }
    public static int library_getRecordCount() { return Store.library_getRecordCount(); }
    public static long library_getRecord(int index) { return Store.library_getRecord(index); }
    public static long library_getPurchasedTag() { return Store.library_getPurchasedTag(); }
    public static long library_getBorrowedTag() { return Store.library_getBorrowedTag(); }
    public static String tag_getId(long tag) { return Store.tag_getId(tag); }
    public static long rights_getDisplayExpiration(long rights) { return Store.rights_getDisplayExpiration(rights); }
    public static void record_getPrivateData(long h, String ns, String key, RMSDKWrapperCallbackParam out) { Store.record_getPrivateData(h, ns, key, out); }
    public static void record_setPrivateData(long h, String ns, String key, String value) { Store.record_setPrivateData(h, ns, key, value); }
    public static void record_getMetadata(long h, String key, RMSDKWrapperCallbackParam out) { Store.record_getMetadata(h, key, out); }
    public static void record_setMetaData(long h, Types.RECORD_TYPE type) { Store.record_setMetaData(h, type); }
    public static void record_setMetaDataWithReader(long h, long reader) { Store.record_setMetaDataWithReader(h, reader); }
    public static void record_getContentURL(long h, RMSDKWrapperCallbackParam out) { Store.record_getContentURL(h, out); }
    public static void record_getAnnotationURL(long h, RMSDKWrapperCallbackParam out) { Store.record_getAnnotationURL(h, out); }
    public static void record_getThumbnailURL(long h, RMSDKWrapperCallbackParam out) { Store.record_getThumbnailURL(h, out); }
    public static void record_getLastReadBookmark(long h, RMSDKWrapperCallbackParam out) { Store.record_getLastReadBookmark(h, out); }
    public static void record_getLoanId(long h, RMSDKWrapperCallbackParam out) { Store.record_getLoanId(h, out); }
    public static void record_getCreationTime(long h, RMSDKWrapperCallbackParam out) { Store.record_getCreationTime(h, out); }
    public static void record_getExpirationTime(long h, RMSDKWrapperCallbackParam out) { Store.record_getExpirationTime(h, out); }
    public static void record_getLastReadTime(long h, RMSDKWrapperCallbackParam out) { Store.record_getLastReadTime(h, out); }
    public static void record_setLastReadBookmark(long h, String bookmark) { Store.record_setLastReadBookmark(h, bookmark); }
    public static void record_getFulfillmentType(long h, long purchasedTag, long borrowedTag, boolean refresh) { Store.record_getFulfillmentType(h, purchasedTag, borrowedTag, refresh); }
    public static int record_getTagsLength(long h) { return Store.record_getTagsLength(h); }
    public static long record_getTag(long h, int index) { return Store.record_getTag(h, index); }
    public static int record_getRights(long h, Types.RECORD_TYPE type, RMSDKWrapperCallbackParam out) { return Store.record_getRights(h, type, out); }
    public static long activations_createWorkflow(MulticastDelegate delegate) { return Store.activations_createWorkflow(delegate); }
    public static void activations_startWorkflow(long workflow, int workflowType) { Store.activations_startWorkflow(workflow, workflowType); }
    public static void activations_updateState(long workflow, int action, RMSDKWrapperCallbackParam param, RMSDKWrapperCallbackParam unused) { Store.activations_updateState(workflow, action, param, unused); }
    public static void activations_releaseWorkflow(long workflow) { Store.activations_releaseWorkflow(workflow); }
    public static long activations_createDeactivationWorkflow(int flags, MulticastDelegate delegate) { return Store.activations_createDeactivationWorkflow(flags, delegate); }
    public static int activations_eraseComputerActivations_new(long workflow, String userId, String password, String authProvider, String username) { return Store.activations_eraseComputerActivations_new(workflow, userId, password, authProvider, username); }
    public static int activations_getRecordCount() { return Store.activations_getRecordCount(); }
    public static String activations_getRecordUserId(int index) { return Store.activations_getRecordUserId(index); }
    public static String activations_getRecordUsername(int index) { return Store.activations_getRecordUsername(index); }
    public static String activations_getRecordAuthProvider(int index) { return Store.activations_getRecordAuthProvider(index); }
    public static String activations_getDefaultUserId() { return Store.activations_getDefaultUserId(); }
    public static void activations_setDefaultUserId(String userId) { Store.activations_setDefaultUserId(userId); }
    public static int activations_eraseComputerActivations() { return Store.activations_eraseComputerActivations(); }
    public static long synctodevice_createWorkflow(MulticastDelegate delegate) { return Store.synctodevice_createWorkflow(delegate); }
    public static void synctodevice_startWorkflow(long workflow, int workflowType, String userId, String startDate, String unused, boolean autoDownload) { Store.synctodevice_startWorkflow(workflow, workflowType, userId, startDate, unused, autoDownload); }
    public static void synctodevice_releaseWorkflow(long workflow) { Store.synctodevice_releaseWorkflow(workflow); }
}
