package com.adobe.reader.reader;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.adobe.reader.reader.ui.theme.CustomTheme;

import java.util.LinkedList;

/**
 * Keeps the bitmap of the page on screen, shown in the overlay while the next page is drawn, and a
 * queue of pages drawn ahead (compressed, with the location where each screen begins).
 */
public abstract class PageCache {
    public static class PageInfo {
        final byte[] mCompressedPage;
        final long mScreenBeginning;

        public PageInfo(byte[] compressedPage, long screenBeginning) {
            mCompressedPage = compressedPage;
            mScreenBeginning = screenBeginning;
        }
    }

    protected final Rect mViewport = new Rect();
    protected Bitmap mCurrent;
    private final LinkedList<PageInfo> mNextPageQueue = new LinkedList<PageInfo>();

    /**
     * Pages queued for another viewport size are dropped.
     */
    public void setViewport(Rect viewport) {
        if (!mViewport.equals(viewport)) {
            mViewport.set(viewport);
            clearCache();
        }
    }

    /**
     * The bitmap is kept unfiltered; getCurrent applies the theme.
     */
    public void updateCurrentPageCache(Bitmap bitmap) {
        mCurrent = bitmap;
    }

    /**
     * The current page as shown with the theme, or unfiltered when no theme is given. Null before
     * the first page.
     */
    public Bitmap getCurrent(CustomTheme theme) {
        if (mCurrent == null || theme == null) {
            return mCurrent;
        }
        return theme.applyFilter(mCurrent);
    }

    public void addToNextPageQueue(PageInfo info, boolean atFront) {
        synchronized (mNextPageQueue) {
            if (atFront) {
                mNextPageQueue.addFirst(info);
            } else {
                mNextPageQueue.addLast(info);
            }
        }
    }

    /**
     * Drops the pages drawn ahead; the page on screen stays.
     */
    public void clearCache() {
        synchronized (mNextPageQueue) {
            mNextPageQueue.clear();
        }
    }

    public void close() {
        clearCache();
        mCurrent = null;
    }
}
