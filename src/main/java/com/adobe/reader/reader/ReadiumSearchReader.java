/*
 * Runs the search off the UI thread: startSearch copies the phrase and starts a task that queries
 * the whole book, publishes each result and then releases the result list. Results reach the UI
 * one at a time, and the end of the search is reported once the task finishes uncancelled.
 * stopBackgroundProcessing cancels the current task.
 */
package com.adobe.reader.reader;

import android.os.AsyncTask;

import com.adobe.reader.rmsdk.RMSDKWrapperCallbackParam;

/**
 * Search of a Readium book: one findAllText over the whole book on an AsyncTask, whose results are
 * published in book order as SearchResultItemInfo items.
 */
public class ReadiumSearchReader extends SearchReader<SearchResultItemInfo> {
    /**
     * The most results one search lists.
     */
    private static final int MAX_RESULTS = 1000;

    private AsyncTask<Void, SearchResultItemInfo, Void> mSearchTask;

    public ReadiumSearchReader(ReadiumReader reader) {
        super(reader);
    }

    /**
     * Selecting the result makes the SDK navigate to it.
     */
    @Override
    protected void handleSearchItemSelection(FindResultInterface result) {
        mReader.selectSearchResult(((SearchResultItemInfo) result).mHandle);
    }

    @Override
    protected void startSearch() {
        // The phrase is read once here, so the running task keeps the text it started with.
        final String phrase = mStringToFind;
        mSearchTask = new AsyncTask<Void, SearchResultItemInfo, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Both locations own the handles they wrap and are released as soon as findAllText
                // returns.
                Location start = Location.CreateFromNativeHandle(mReader.getDocStart());
                Location end = Location.CreateFromNativeHandle(mReader.getDocEnd());
                RMSDKWrapperCallbackParam list = new RMSDKWrapperCallbackParam();
                // findAllText puts the result-list handle in list.longVal; the loop reads results
                // from it and releaseSearchList frees it.
                int count = mReader.findAllText(phrase, start, end, MAX_RESULTS, list);
                start.release();
                end.release();
                // A cancel stops the loop early, but the list is still freed after it.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    long result = mReader.getSearchResultByIndex(list.longVal, i);
                    // One item per publishProgress call, so onProgressUpdate only reads items[0].
                    publishProgress(new SearchResultItemInfo(result, mReader.getSearchResultContext(result),
                            mReader.getSearchResultMatchIndex(result), mReader.getSearchResultMatchLength(result),
                            mReader.getSearchResultPageNumber(result)));
                }
                mReader.releaseSearchList(list.longVal);
                return null;
            }

            @Override
            protected void onProgressUpdate(SearchResultItemInfo... items) {
                // Results that arrive after a cancel are released instead of listed.
                if (isCancelled()) {
                    items[0].release();
                } else {
                    addIntermediateItemAndNotify(items[0]);
                }
            }

            @Override
            protected void onPostExecute(Void unused) {
                // AsyncTask skips onPostExecute after a cancel, so a stopped search never reports
                // its end.
                addFinalItemsAndNotify();
            }
        };
        mSearchTask.execute();
    }

    @Override
    protected void stopBackgroundProcessing() {
        if (mSearchTask != null) {
            // cancel(false) does not interrupt findAllText; the loop checks isCancelled between
            // results.
            mSearchTask.cancel(false);
        }
    }
}
