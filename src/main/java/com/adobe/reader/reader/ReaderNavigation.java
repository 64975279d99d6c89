package com.adobe.reader.reader;

import com.adobe.reader.rmsdk.RMSDK_API;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Moves a reader through its book with the SDK's screen calls and keeps what the last navigation
 * reported: the page position, the locations where the page starts and ends (owned here) and the
 * page count. Every registered listener hears of page changes.
 */
public abstract class ReaderNavigation {
    public static class PageInfo {
        final boolean mFixedLayout;
        final int mPagePosition;

        public PageInfo(boolean fixedLayout, int pagePosition) {
            mFixedLayout = fixedLayout;
            mPagePosition = pagePosition;
        }
    }

    public interface OnPageChangeListener {
        void totalPageCountReady(int totalPageCount);

        void willNavigate();

        void pageNavigated(PageInfo info);

        void pageNavigatedOrRefreshed(PageInfo info);

        void pageRenderer(PageInfo info);
    }

    protected final ReaderBase mReader;
    /**
     * Registered on the UI thread, told on the SDK thread as well.
     */
    private final List<OnPageChangeListener> mListeners = new CopyOnWriteArrayList<OnPageChangeListener>();
    private double mPagePosition;
    private Location mPageStart = Location.CreateFromNativeHandle(0);
    private Location mPageEnd = Location.CreateFromNativeHandle(0);
    private int mPageCount;
    private volatile boolean mNavigationPending;
    private boolean mShouldRepaint;

    protected ReaderNavigation(ReaderBase reader) {
        mReader = reader;
    }

    public void registerForPageChange(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    public void close() {
        mListeners.clear();
        mPageStart.release();
        mPageEnd.release();
    }

    public double currentPagePosition() {
        return mPagePosition;
    }

    /**
     * Once the book is loaded, the position is also kept in its record as its last page read;
     * positions reported while it opens would overwrite the page that restoring goes to.
     */
    public void setPagePosition(double position) {
        mPagePosition = position;
        if (mReader.isLoaded()) mReader.getRecord().setLastPageReadPosition(position);
    }

    /**
     * Invalid until the first page has been shown.
     */
    public Location pageStart() {
        return mPageStart;
    }

    public Location pageEnd() {
        return mPageEnd;
    }

    /**
     * Takes ownership of the handle and frees the previous page start.
     */
    public void setPageStart(long handle) {
        mPageStart.release();
        mPageStart = Location.CreateFromNativeHandle(handle);
    }

    public void setPageEnd(long handle) {
        mPageEnd.release();
        mPageEnd = Location.CreateFromNativeHandle(handle);
    }

    public void setPageCount(int count) {
        mPageCount = count;
        for (OnPageChangeListener listener : mListeners) {
            listener.totalPageCountReady(count);
        }
    }

    public int pageCount() {
        return mPageCount;
    }

    public void pageRendered(PageInfo info) {
        for (OnPageChangeListener listener : mListeners) {
            listener.pageRenderer(info);
        }
    }

    public void pageNavigated(PageInfo info) {
        for (OnPageChangeListener listener : mListeners) {
            listener.pageNavigated(info);
        }
    }

    public void pageNavigatedOrRefreshed(PageInfo info) {
        for (OnPageChangeListener listener : mListeners) {
            listener.pageNavigatedOrRefreshed(info);
        }
    }

    /**
     * Called once the SDK has reported the navigation and the page is being drawn.
     */
    public void unsetNavigationPending() {
        mNavigationPending = false;
    }

    /**
     * Called when the SDK reports a navigation that leaves the page as it is.
     */
    public void clearPendingNavigation() {
        mNavigationPending = false;
    }

    /**
     * True from a navigation request until the SDK reports where it went.
     */
    public boolean isNavigationPending() {
        return mNavigationPending;
    }

    public boolean shouldRepaint() {
        return mShouldRepaint;
    }

    public void setShouldRepaint(boolean repaint) {
        mShouldRepaint = repaint;
    }

    /**
     * Pages are not drawn ahead into the cache, so there is nothing to switch.
     */
    public void setShouldCache(boolean cache) {
    }

    public void navigateToPagePosition(double position) {
        willNavigate();
        RMSDK_API.reader_goToPagePosition(mReader.getNativeReaderHandle(), position);
    }

    public void navigateToLocation(Location location) {
        willNavigate();
        RMSDK_API.reader_goToLocation(mReader.getNativeReaderHandle(), location.getHandle());
    }

    public boolean isRTL() {
        return RMSDK_API.reader_isRightToLeft(mReader.getNativeReaderHandle());
    }

    public boolean isAtEnd() {
        return mPagePosition >= RMSDK_API.reader_getPageCount(mReader.getNativeReaderHandle()) - 1;
    }

    public boolean isAtBeginning() {
        return mPagePosition <= 0;
    }

    public void nextPage() {
        willNavigate();
        RMSDK_API.reader_nextScreen(mReader.getNativeReaderHandle());
    }

    public void prevPage() {
        willNavigate();
        RMSDK_API.reader_previousScreen(mReader.getNativeReaderHandle());
    }

    /**
     * Listeners are told first (selections and action modes end), then the navigation is pending
     * until the SDK reports it.
     */
    private void willNavigate() {
        for (OnPageChangeListener listener : mListeners) {
            listener.willNavigate();
        }
        mNavigationPending = true;
    }
}
