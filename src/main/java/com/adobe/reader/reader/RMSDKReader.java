/*
 * Connects a native reader handle to an Android image view. The constructor builds navigation, the
 * page cache and a state factory. Input, native events, async results and painting go to the
 * current state object, so setStateID must run before those calls. A native paint fills an
 * offscreen bitmap that setViewport creates for each viewport size. Rendered pages come back
 * through blit, which themes them, caches them when not zoomed and shows them on the UI thread.
 */
package com.adobe.reader.reader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.adobe.reader.States.BaseState;
import com.adobe.reader.States.StateFactory;
import com.adobe.reader.reader.ui.RMSDKBookPageView;
import com.adobe.reader.reader.ui.theme.CustomTheme;
import com.adobe.reader.rmsdk.RMSDKWrapperCallbackParam;
import com.adobe.reader.rmsdk.RMSDK_API;
import com.adobe.reader.rmsdk.Types;
import com.adobe.reader.rmsdk.async.ReaderAsyncResult;
import com.adobe.reader.utils.Point;
import com.adobe.reader.utils.Size;
import com.ebsco.ebscomobile.R;
import com.ebsco.ebscomobile.ReaderMainActivity;

public class RMSDKReader extends ReaderBase
{
    /**
     * Holds the theme from setReadingTheme. blit calls applyFilter on it without a null check, so
     * a theme must be set before the first blit.
     */
    private CustomTheme mCustomTheme = null;

    /**
     * The unfiltered bitmap last passed to blit. getBitmap returns it and the page cache stores
     * it, while the view shows the filtered copy.
     */
    private Bitmap mOnScreenBitmap;
    protected RMSDKPageCache mRMSDKPageCache;
    /**
     * The area given to reader_paint. setViewport takes left and top from mRect and uses the
     * viewport width and height as right and bottom.
     */
    protected Rect mDrawRect = new Rect(0, 0, 0, 0);
    protected RMSDKBookPageView mContentView;
    protected int mBitmapClearColor = Color.WHITE;
    /**
     * Receives most input, paint, selection and event calls. It is null until setStateID runs with
     * a non-null factory.
     */
    protected BaseState mCurrentState;


    RMSDKReader(long readerHandle, Context context, RMSDKBookPageView contentView)
    {
        super(readerHandle, context);

        mReaderNavigation = new RMSDKReaderNavigation(this);
        mReaderNavigation.registerForPageChange(this);

        mContentView = contentView;
        // One cache instance is kept both in the base field mCache and in this typed field.
        mCache = mRMSDKPageCache = new RMSDKPageCache(this);
        mStateFactory = new StateFactory(this);
    }

    @Override
    protected void configureReader()
    {
        super.configureReader();
    }

    @Override
    public void totalPageCountReady(int totalPageCount)
    {
        // this is not used by the RMSDK reader
    }

    @Override
    public void setReadingTheme(CustomTheme customTheme)
    {
        super.setReadingTheme(customTheme);
        mCustomTheme = customTheme;
    }

    @Override
    public SearchReader getSearchHelper()
    {
        return new RMSDKSearchReader(this);
    }

    @Override
    public void handleAsyncResult(ReaderAsyncResult result)
    {
        super.handleAsyncResult(result);
        if (mContext == null)
        {
            return;
        }
        // The base class sees the result first. Delegation to the state is skipped once the
        // context is null.
        mCurrentState.handleAsyncResult(result);

    }

    public void pageNavigated(ReaderNavigation.PageInfo pageInfo)
    {
    }

    public void pageNavigatedOrRefreshed(ReaderNavigation.PageInfo pageInfo)
    {
    }

    public void pageRenderer(ReaderNavigation.PageInfo pageInfo)
    {
    }

    public void addPageInfoToCache(PageCache.PageInfo pageInfo)
    {
        mCache.addToNextPageQueue(pageInfo, false);
    }

    void setStateID(ReaderBase.StateID stateid)
    {
        // Without a factory the current state is left unchanged.
        if (mStateFactory != null)
        {
            mCurrentState = mStateFactory.getState(stateid);
        }
    }

    public OnPaintListener getPaintListener()
    {
        return mPaintListener;
    }

    public Rect getReaderRect()
    {
        return mDrawRect;
    }

    public void onClick(Point point)
    {
        super.onClick(point);
        // Sends the tap to the native reader as a left-button mouse click, using enum ordinals and
        // coordinates truncated to int.
        sendMouseEvent(Types.MouseEventType.MOUSE_CLICK.ordinal(), Types.MouseButtonType.LEFT.ordinal(), Types.ModifierFlags.MF_LEFT.ordinal(), (int) point.x, (int) point.y);
    }

    public boolean onLongPress(Point point)
    {
        super.onLongPress(point);

        // Word hit-testing and selection-handle dragging only happen when the page is not zoomed.
        if (!isZoomed())
        {
            hitTestForWord(point.x, point.y);
        }
        // Returns false whatever the hit test found.
        return false;
    }

    public void onLongPressDragged(Point point)
    {
        super.onLongPressDragged(point);

        if (!isZoomed())
        {
            onSelectionHandleDragged(point);
        }
    }

    public boolean shouldInvertPageCache()
    {
        return false;
    }

    public void blit(Bitmap blitBitmap)
    {
        if (blitBitmap == null)
        {
            return;
        }
        mOnScreenBitmap = blitBitmap;

        // Only the displayed bitmap is filtered. The cache gets the raw bitmap, and only when not
        // zoomed, so a zoomed render never replaces the cached page.
        final Bitmap onScreenBitmap = mCustomTheme.applyFilter(mOnScreenBitmap);
        if (!isZoomed())
        {
            mCache.updateCurrentPageCache(mOnScreenBitmap);
        }

        ((Activity) mContext).runOnUiThread(new Runnable()
        {
            public void run()
            {
                mContentView.setImageBitmap(onScreenBitmap);
            }
        });
        // Brings up the reader view if it is hidden. mContext is checked again inside the runnable
        // because it runs later on the UI thread.
        if (!((ReaderMainActivity) mContext).isVisible(ReaderMainActivity.ViewType.READER_VIEW))
        {
            ((Activity) mContext).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mContext != null)
                    {
                        ((ReaderMainActivity) mContext).showReaderView();
                    }
                }
            });
        }
        // Reports the rendered page with the current position truncated to an int, for example
        // 12.6 becomes 12.
        mReaderNavigation.pageRendered(new ReaderNavigation.PageInfo(isFixedLayout(), (int) mReaderNavigation.currentPagePosition()));

        if (mPaintListener != null)
        {
            mPaintListener.onPaintEnd();
        }
    }

    private void hitTestForWord(double x, double y)
    {
        // Drops any earlier selection before the native hit test selects the word at the point on
        // the current page.
        mCurrentState.clearSelection();
        RMSDK_API.reader_hitTestAndSelectText(mNativeReaderHandle, x, y, (int)mReaderNavigation.currentPagePosition(), null, null, true);
    }

    public void getBoxesByLocationUpdate(Location location, double desiredBoxSize, double minimumBoxSize, boolean ignoreImages)
    {
        RMSDK_API.reader_getBoxesByLocationUpdate(mNativeReaderHandle, location.getHandle(), desiredBoxSize, minimumBoxSize, ignoreImages);
    }

    public boolean onSelectionChanged(Point startPoint, Point endPoint)
    {
        if (mCurrentState.getSelection() != null)
        {
            mCurrentState.getSelection().onSelectionChanged(startPoint, endPoint);
        }
        return false;
    }

    public boolean onSelectionHandleDragged(Point point)
    {
        if (mCurrentState.getSelection() != null)
        {
            mCurrentState.getSelection().onSelectionHandleDragged(point);
        }
        return false;
    }

    private void sendMouseEvent(int eventType, int buttonID, int modifierFlagsID, int globalPosX, int globalPosY)
    {
        // A zero handle means there is no native reader, so the event is dropped.
        if (mNativeReaderHandle == 0)
        {
            return;
        }
        // The native event object is created for this one call and released right after
        // reader_handleEvent.
        long event = RMSDK_API.events_createMouseEvent(eventType, buttonID, modifierFlagsID, globalPosX, globalPosY);

        RMSDK_API.reader_handleEvent(mNativeReaderHandle, event);
        RMSDK_API.events_releaseEvent(event);
    }

    public void updateCurrentScreenAnnotations(ContentRange[] annotations)
    {
        for (ContentRange annotation : annotations)
        {
            addHighlight(Types.HIGHLIGHT_TYPE.HT_ANNOTATION, annotation.getLocationRange());
        }
    }

    public void onOrientationChange()
    {
        super.onOrientationChange();
        mCurrentState.onOrientationChange();
    }

    public void setZoomed(boolean zoomed)
    {
        super.setZoomed(zoomed);

        // Leaving zoom forces a refresh, so shouldHandleInternalNavigation returns true even when
        // the target is the current page.
        if (!zoomed)
        {
            setForcedPageRefresh(true);
        }
        finishAction();
    }

    public void finishAction()
    {
        mCurrentState.finishAction();
    }

    public CustomTheme getTheme()
    {
        // Only the theme from setReadingTheme, which is null until that has been called.
        return mCustomTheme;
    }

    public boolean shouldHandleInternalNavigation(double targetPageNumber)
    {
        // Example: at page 5.0 with target 5.0 and no forced refresh this returns false. Target
        // 6.0, or a forced refresh, gives true.
        return mReaderNavigation.currentPagePosition() != targetPageNumber || mForcePageRefresh;
    }

    public void setForcedPageRefresh(boolean forcePageRefresh)
    {
        mForcePageRefresh = forcePageRefresh;
    }

    public void handleEvent(int eventType, RMSDKWrapperCallbackParam param1, RMSDKWrapperCallbackParam param2, RMSDKWrapperCallbackParam param3)
    {
        mCurrentState.handleEvent(eventType, param1, param2, param3);
    }

    public void willNavigate()
    {
        finishAction();
    }

    public Bitmap getBitmap()
    {
        return mOnScreenBitmap;
    }

    public void paint()
    {
        // -1 is passed as the selection color when the caller gives none.
        paint(-1);
    }

    public void paint(int selectionColor)
    {

        // Painting is skipped until setViewport has created the offscreen bitmap.
        if (mOffscreenBitmap == null)
        {
            return;
        }
        mCurrentState.paint(selectionColor);
    }

    public void paintToOffScreenBuffer(int selectionColor)
    {
        // Clears the bitmap to mBitmapClearColor (white by default) first, so areas the native
        // paint leaves untouched don't keep the old page. It passes both the mSelectionColor field
        // and the parameter.
        mOffscreenBitmap.eraseColor(mBitmapClearColor);
        RMSDK_API.reader_paint(mNativeReaderHandle, mDrawRect.left, mDrawRect.top, mDrawRect.width(), this.mDrawRect.height(), mSelectionColor, selectionColor);
    }

    public Bitmap getOffscreenBitmap()
    {
        return mOffscreenBitmap;
    }

    public View getContentView()
    {
        return mContentView;
    }

    public void viewportChanged(int width, int height)
    {
        super.viewportChanged(width, height);
        // Keeps the left and top of mRect and stores the new width and height as right and bottom.
        mRect.set(mRect.left, mRect.top, width, height);
        setViewport(new Size(width, height), true);
    }

    public void setViewport(Size viewportSize, boolean preserveSelection)
    {
        // Order matters: the native viewport is set with ceiling sizes, then a new ARGB_8888
        // bitmap of the truncated size becomes the native surface, then the base class is told.
        // Each call allocates a fresh bitmap.
        mDrawRect.set(mRect.left, mRect.top, (int) viewportSize.mWidth, (int) viewportSize.mHeight);
        RMSDK_API.reader_setViewport(mNativeReaderHandle, Math.ceil(viewportSize.mWidth), Math.ceil(viewportSize.mHeight), true, mCurrentState.getState().getNumVal());
        mOffscreenBitmap = Bitmap.createBitmap((int) viewportSize.mWidth, (int) viewportSize.mHeight, Bitmap.Config.ARGB_8888);
        RMSDK_API.reader_setSurface(mNativeReaderHandle, mOffscreenBitmap);
        super.setViewport(viewportSize, preserveSelection);
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Logs at error level whenever the instance is garbage-collected.
        super.finalize();
        Log.e("eReader", this.getClass().getName() + " Destroyed!");
    }

    public void close()
    {
        super.close();
        // Closes the states and ends any pending paint. Clearing the view and the offscreen bitmap
        // is posted to the view, so it runs after the calls already queued there.
        if (mStateFactory != null)
        {
            mStateFactory.close();
        }
        if (mPaintListener != null)
        {
            mPaintListener.onPaintEnd();
        }
        mContentView.post(new Runnable()
        {
            @Override
            public void run()
            {
                mContentView.setImageBitmap(null);
                mOffscreenBitmap = null;
            }
        });
    }

    public LocationRange getSelectedRange(int notUsed)
    {
        // With no selection this returns an empty new range (0, 0) instead of null.
        return mCurrentState.getSelection() == null ? new LocationRange(0, 0) : mCurrentState.getSelection().mRange;
    }

    public int highlightCurrentSelection()
    {
        // Returns the id from addHighlight, or -1 when there is no valid selection, in which case
        // a toast reports the error.
        int highlight = -1;

        if (mCurrentState.getSelection() != null && mCurrentState.getSelection().mRange.isValid())
        {
            highlight = addHighlight(Types.HIGHLIGHT_TYPE.HT_ANNOTATION, mCurrentState.getSelection().mRange);
            // The bookmark is only added to the record when the adapter builds one. The highlight
            // is added and repainted either way.
            final BookmarkItem bookmark = mBookmarkAdapter.createAnnotationWithRangeText(mCurrentState.getSelection().mRange);
            if (bookmark != null)
            {
                mRecord.addBookmark(bookmark);
            }
            paint();
        }
        else
        {
            Toast.makeText(mContext, mContext.getString(R.string.ADD_HIGHLIGHT_ERROR), Toast.LENGTH_SHORT).show();
        }
        return highlight;
    }

    @Override
    public boolean highlightSelectionWithEndpoints(LocationRange range, String noteText)
    {
        // Repaints only when the base class reports that a highlight was made.
        boolean madeHighlight = super.highlightSelectionWithEndpoints(range, noteText);
        if (madeHighlight)
        {
            paint();
        }
        return madeHighlight;
    }

    public void removeHighlight(BookmarkItem bookmark)
    {
        super.removeHighlight(bookmark);
        // Repaints only for a non-null bookmark, after the base class has removed it.
        if (bookmark != null)
        {
            paint();
        }
    }
}
