/*
 * Holds one search hit: its context text, a native result handle, start index, length value and
 * page number. release frees the native result at most once. A zero handle means there is nothing
 * to free.
 */
package com.adobe.reader.reader;

import android.util.Log;

import com.adobe.reader.rmsdk.RMSDK_API;

/**
 * Search result item information implementation for Reader (i.e. RMSDK)
 */
public class SearchResultItemInfo implements FindResultInterface {
	public final String mContext;
	public final long mHandle;
	public final int mIndex;
	public final int mLength;
	public final int mPageNumber;

	private boolean mNeedsRelease;

	public SearchResultItemInfo(long handle, String context, int begin, int end, int pageNum) {
		mNeedsRelease = true;
		mContext = context;
		mHandle = handle;
		mIndex = begin;
		// getResultLength returns the end argument exactly as passed in.
		mLength = end;
		mPageNumber = pageNum;

		if (handle == 0) {
			mNeedsRelease = false;
		}
	}

	@Override
	public String getContent() {
		return mContext;
	}

	@Override
	public int getResultIndex() {
		return mIndex;
	}

	@Override
	public int getResultLength() {
		return mLength;
	}

	@Override
	public int getPageNumber() {
		return mPageNumber;
	}

	@Override
	public void release() {
		if (mHandle != 0) {
			// A repeated release is logged and ignored, so the native result is freed only once.
			if (!mNeedsRelease) {
				Log.e("eReader", "Extra release called on SearchResultItemInfo! Ignoring.");
			} else {
				RMSDK_API.reader_releaseSearchResult(mHandle);
				mNeedsRelease = false;
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// finalize only logs an item that was never released; it frees nothing.
		if (mHandle != 0 && mNeedsRelease) {
			Log.e("eReader", "SearchResultItemInfo leaks!");
		}
	}

}
