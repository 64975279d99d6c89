/*
 * Connects a native reader handle, driven through RMSDK_API calls, to a web view that shows the
 * rendered content. The constructor builds the navigation, page cache, reader state and media
 * overlay helpers, each bound to this reader. Margin, font and viewport changes are saved in the
 * reader state and passed to the native handle along with the current state number. handleEvent
 * handles native messages. A current-pages-info message updates the navigation position, the
 * fixed-layout flag and the page count, sets READY, then notifies navigation and the paint
 * listener. An internal-navigation message brings the reader view forward.
 */
package com.adobe.reader.reader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.adobe.reader.contentInfo.ContentRecord;
import com.adobe.reader.reader.ui.RMSDKWebView;
import com.adobe.reader.rmsdk.RMSDKWrapperCallbackParam;
import com.adobe.reader.rmsdk.RMSDK_API;
import com.adobe.reader.rmsdk.Types;
import com.adobe.reader.rmsdk.async.ReaderAsyncResult;
import com.adobe.reader.utils.Size;
import com.adobe.reader.utils.Utils;
import com.ebsco.ebscomobile.ReaderMainActivity;

public class ReadiumReader extends ReaderBase {

	/**
	 * Returned as the content view; pinch zoom on it is turned on only while the layout is fixed.
	 */
	RMSDKWebView mWebView;
	int mTotalPageCount;
	/**
	 * Stays true until the first pages-info message is handled. While true, that message skips the
	 * orientation restore and may read the total page count.
	 */
	boolean mIsFirstLoad;

	public ReadiumReader(long nativeReaderHandle, Context context,
			RMSDKWebView htmlCachedPageView) {
		super(nativeReaderHandle, context);
		mIsFirstLoad = true;
		mTotalPageCount = 0;
		mReaderNavigation = new ReadiumReaderNavigation(this);
		mReaderNavigation.registerForPageChange(this);
		mWebView = htmlCachedPageView;
		mCache = new ReadiumPageCache(mWebView, this);
		mReaderState = new ReadiumReaderState(this);
		mMediaOverlayControl = new MediaOverlayControl(this);
	}

	@Override
	public SearchReader getSearchHelper() {
		return new ReadiumSearchReader(this);
	}

	@Override
	public boolean isBookLoaded() {
		return true;
	}

	@Override
	public Bitmap getBitmap() {
		return getCache().getCurrent(null);
	}

	@Override
	public View getContentView() {
		return mWebView;
	}

	@Override
	public void setMargins(ContentRecord.MARGIN_SIZE marginSize) {
		mReaderState.setMargin(marginSize);
		Rect margin = ContentRecord.getMargin(marginSize);
		// Left and right get 16 extra before scaling. Each side is sent as value * mDPI / 2 in the
		// order top, right, bottom, left. For example, left 20 with mDPI 2 is sent as 36.0.
		margin.left += 16;
		margin.right += 16;
		RMSDK_API.reader_setMargins(mNativeReaderHandle, margin.top * mDPI
				/ 2.0, margin.right * mDPI / 2.0,
				margin.bottom * mDPI / 2.0, margin.left * mDPI
						/ 2.0, mState.getNumVal());
	}

	@Override
	public boolean hasFontOptions() {
		return !isFixedLayout();
	}

	@Override
	protected void setFixedLayout(boolean fixedLayout) {
		// Pinch zoom is switched only when the flag actually changes.
		if (mIsFixedLayout != fixedLayout) {
			mIsFixedLayout = fixedLayout;
			mWebView.setPinchZoomEnabled(fixedLayout);
		}
	}

	@Override
	public void setFontSize(int value) {
		mReaderState.setFont(value);
		// The size is scaled by 1.5 and truncated, so 12 becomes 18 and 11 becomes 16.
		RMSDK_API.reader_setFontSize(mNativeReaderHandle,
				(int) (value * 1.5F),
				mState.getNumVal());
	}

	@Override
	public boolean scaleTo(float scaleFactor) {
		// scaleFactor is ignored. A fixed layout just re-sends the web view's current size, and
		// the method always returns false.
		if (isFixedLayout()) {
			setViewport(new Size(mWebView.getWidth(), mWebView.getHeight()),
					true);
		}
		return false;
	}

	@Override
	public boolean resetZoom() {
		mWebView.exitZoom();
		return false;
	}

	@Override
	public MediaOverlayControl getMediaOverlay() {
		return mMediaOverlayControl;
	}

	@Override
	public void viewportChanged(int width, int height) {
		super.viewportChanged(width, height);
		// Keeps left and top and sets right and bottom to the new size. The cache then gets this
		// rect and refreshes its current page.
		mRect.set(mRect.left, mRect.top, width, height);
		setViewport(new Size(width, height), true);
		mCache.setViewport(mRect);
		mCache.updateCurrentPageCache(null);
	}

	@Override
	public void pageDisplayAnimationEnd() {
		super.pageDisplayAnimationEnd();
		if (mCache != null) {
			mCache.updateCurrentPageCache(null);
		}
	}

	@Override
	public void setViewport(Size viewportSize, boolean initialOrientationChange) {
		// For a new thumbnail the reader restores at the cover and captures a bitmap once content
		// renders. willNavigate removes that listener.
		if (mRecord.isThumbnailNew()) {
			((ReadiumReaderState) mReaderState).forceRestoreAtCoverPage();
			mWebView.setRenderingListener(new WebViewRenderingListener() {
				@Override
				public void onContentRendered() {
					mRecord.setThumbnail(getBitmap());
				}
			});
		}
		RMSDK_API.reader_setViewport(mNativeReaderHandle,
				Math.ceil(viewportSize.mWidth), Math.ceil(viewportSize.mHeight), true,
				mState.getNumVal());
		super.setViewport(viewportSize, initialOrientationChange);
	}

	@Override
	public void totalPageCountReady(int totalPageCount) {

	}

	@Override
	public void handleEvent(int msgID, RMSDKWrapperCallbackParam msgData1,
			RMSDKWrapperCallbackParam msgData2, RMSDKWrapperCallbackParam msgData3) {
		// Messages that arrive after close are dropped before the base class sees them.
		if (mState == StateID.CLOSED) {
			return;
		}
		super.handleEvent(msgID, msgData1, msgData2, msgData3);
		// msgID is used as the ordinal of the MSG_TYPE constant.
		switch (Types.MSG_TYPE.values()[msgID]) {
		case READER_REPORT_CURRENT_PAGES_INFO:

			// Makes sure the finally block releases the pages info only when cpi_addRef was
			// called.
			boolean cpiAddedRef = false;
			try {
				if (mReaderNavigation != null) {
					RMSDK_API.cpi_addRef(msgData2.longVal);
					cpiAddedRef = true;
				}

				// After an orientation change, reflowable content returns to the saved position
				// and leaves early; the finally block still releases. Fixed layout falls through
				// and refreshes normally.
				if (mIsPageOrientationChanging && !mIsFirstLoad) {
					mIsPageOrientationChanging = false;
					if (!isFixedLayout()) {
						mReaderNavigation
								.navigateToPagePosition(mPagePositionBeforeOrientationChange);
						return;
					}
				}

				mReaderNavigation.setPageStart(getScreenBeginning());
				mReaderNavigation.setPageEnd(getScreenEnd());
				mReaderNavigation.setPagePosition(msgData3.doubleVal);
				// msgData3 holds both the page position, as a double, and the fixed-layout flag,
				// as a long.
				setFixedLayout(Utils.toBool((int) msgData3.longVal));

				if (mIsFirstLoad) {
					// The total page count is read only once, and only for fixed-layout content.
					if (isFixedLayout()) {
						mTotalPageCount = RMSDK_API.cpi_getTotalPageCount(msgData2.longVal);
						mReaderNavigation.setPageCount(mTotalPageCount);
					}
					mIsFirstLoad = false;
				}

				// The position is truncated to an int, so 12.7 becomes page 12.
				ReaderNavigation.PageInfo pi = new ReaderNavigation.PageInfo(isFixedLayout(),
						(int) mReaderNavigation.currentPagePosition());
				mReaderNavigation.pageRendered(pi);
				// READY is set after pageRendered and before the navigation notifications, so
				// listeners see a ready reader.
				mState = StateID.READY;
				mReaderNavigation.pageNavigatedOrRefreshed(pi);
				mReaderNavigation.pageNavigated(pi);
				mPaintListener.onPaintEnd();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if (cpiAddedRef) {
					RMSDK_API.cpi_release(msgData2.longVal);
				}
			}
			break;
		case READER_REPORT_INTERNAL_NAVIGATION:
			// mContext must be a ReaderMainActivity here. loadView is posted to the UI thread only
			// when the reader view is hidden.
			if (!((ReaderMainActivity) mContext)
					.isVisible(ReaderMainActivity.ViewType.READER_VIEW)) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					public void run() {
						((ReaderMainActivity) mContext).loadView(ReaderMainActivity.ViewType.READER_VIEW);
					}
				});
			}
			
			paint();
			break;
		default:
			break;
		}

	}

	@Override
	public void handleAsyncResult(ReaderAsyncResult readerAsyncResult) {

	}

	@Override
	public void pageRenderer(ReaderNavigation.PageInfo info) {

	}

	@Override
	void setStateID(StateID newStateID) {

	}

	@Override
	public void pageNavigatedOrRefreshed(ReaderNavigation.PageInfo info) {

	}

	@Override
	public void pageNavigated(ReaderNavigation.PageInfo info) {

	}

	@Override
	public void paint() {

	}

	@Override
	public void willNavigate() {
		// Clearing the listener stops a pending thumbnail capture from firing for the next page.
		mWebView.clearFocus();
		mWebView.setRenderingListener(null);
	}

	@Override
	public boolean isReadiumBased() {
		return true;
	}

	@Override
	public boolean shouldInvertPageCache() {
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();
	}
}
