package com.adobe.reader.reader;

public abstract class ReaderNavigation {
    public static class PageInfo {
        public PageInfo(boolean fixedLayout, int pagePosition) {
        }
    }

    public interface OnPageChangeListener {
        void totalPageCountReady(int totalPageCount);

        void willNavigate();

        void pageNavigated(PageInfo info);

        void pageNavigatedOrRefreshed(PageInfo info);

        void pageRenderer(PageInfo info);
    }

    protected ReaderNavigation(ReaderBase reader) {
        throw new UnsupportedOperationException("TODO");
    }

    public void registerForPageChange(OnPageChangeListener listener) {
        throw new UnsupportedOperationException("TODO");
    }

    public void close() {
        throw new UnsupportedOperationException("TODO");
    }

    public double currentPagePosition() {
        throw new UnsupportedOperationException("TODO");
    }

    public void setPagePosition(double position) {
        throw new UnsupportedOperationException("TODO");
    }

    public Location pageStart() {
        throw new UnsupportedOperationException("TODO");
    }

    public Location pageEnd() {
        throw new UnsupportedOperationException("TODO");
    }

    public void setPageStart(long handle) {
        throw new UnsupportedOperationException("TODO");
    }

    public void setPageEnd(long handle) {
        throw new UnsupportedOperationException("TODO");
    }

    public void setPageCount(int count) {
        throw new UnsupportedOperationException("TODO");
    }

    public int pageCount() {
        throw new UnsupportedOperationException("TODO");
    }

    public void pageRendered(PageInfo info) {
        throw new UnsupportedOperationException("TODO");
    }

    public void pageNavigated(PageInfo info) {
        throw new UnsupportedOperationException("TODO");
    }

    public void pageNavigatedOrRefreshed(PageInfo info) {
        throw new UnsupportedOperationException("TODO");
    }

    public void unsetNavigationPending() {
        throw new UnsupportedOperationException("TODO");
    }

    public void clearPendingNavigation() {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean isNavigationPending() {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean shouldRepaint() {
        throw new UnsupportedOperationException("TODO");
    }

    public void setShouldRepaint(boolean repaint) {
        throw new UnsupportedOperationException("TODO");
    }

    public void setShouldCache(boolean cache) {
        throw new UnsupportedOperationException("TODO");
    }

    public void navigateToPagePosition(double position) {
        throw new UnsupportedOperationException("TODO");
    }

    public void navigateToLocation(Location location) {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean isRTL() {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean isAtEnd() {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean isAtBeginning() {
        throw new UnsupportedOperationException("TODO");
    }

    public void nextPage() {
        throw new UnsupportedOperationException("TODO");
    }

    public void prevPage() {
        throw new UnsupportedOperationException("TODO");
    }
}
