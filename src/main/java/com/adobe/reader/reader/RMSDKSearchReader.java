/*
 * Runs a text search over the native reader on an AsyncTask, one find interval at a time, and
 * publishes each match as a FindResult with its surrounding text. find and findWithCheckpoints
 * keep their progress in inherited fields: the forward range, the last result range, the interval
 * index and the load and first-search flags. Choosing a result while the task runs cancels the
 * task, and the background loop performs the stored selection when it sees the cancellation.
 */
package com.adobe.reader.reader;

import android.os.AsyncTask;
import android.util.Log;

import com.adobe.reader.rmsdk.RMSDKWrapperCallbackParam;
import com.adobe.reader.rmsdk.RMSDK_API;
import com.adobe.reader.rmsdk.Types;

public class RMSDKSearchReader extends SearchReader<RMSDKSearchReader.FindResult>
{
    /**
     * The task started by the latest startSearch. Each search replaces it.
     */
    private AsyncSearch mAsyncSearch;
    public RMSDKSearchReader(RMSDKReader reader)
    {
        super(reader);
    }

    @Override
    protected void stopBackgroundProcessing()
    {
        if (mAsyncSearch != null)
        {
            // The background loop checks isCancelled at the top of each pass, so a find that is
            // already running finishes before the loop stops.
            mAsyncSearch.cancel(true);
        }
    }

    @Override
    protected void startSearch()
    {
        mAsyncSearch = new AsyncSearch();
        mAsyncSearch.execute();
    }

    public void handleSearchItemSelection(FindResultInterface result)
    {
        FindResult findResult = (FindResult) result;
        // While the task is running, the choice is stored and the task cancelled, and
        // doInBackground then performs the selection. Otherwise the selection is made right away.
        if (mAsyncSearch != null && !mAsyncSearch.isCancelled() && !mAsyncSearch.isFinished())
        {
            mAsyncSearch.mSelectedResult = findResult;
            mAsyncSearch.mPerformSelection = true;
            stopBackgroundProcessing();
        }
        else
        {
            performSelection(findResult);
        }
    }

    /**
     * Joins the text from CONTENT_ITERATION_BACK steps before the match start up to the start with
     * the text from the start to CONTENT_ITERATION_FRONT steps past the end. The length of the
     * first part plus one goes into offsetParam.longVal.
     */
    String getNearbyText(Location startLocation, Location endLocation, RMSDKWrapperCallbackParam offsetParam)
    {
        String preString = "";
        String postString = "";
        long iterator = mReader.getContentIterator(endLocation);
        for (int i = 0; i < CONTENT_ITERATION_FRONT; i++)
        {
            RMSDK_API.ci_moveNext(iterator);
        }
        Location endIteratorLocation = Location.CreateFromNativeHandle(RMSDK_API.ci_getCurrentPosition(iterator));
        if (iterator != 0)
        {
            RMSDK_API.ci_release(iterator);
        }

        iterator = mReader.getContentIterator(startLocation);
        for (int i = 0; i < CONTENT_ITERATION_BACK; i++)
        {
            RMSDK_API.ci_movePrevious(iterator);
        }
        Location startIteratorLocation = Location.CreateFromNativeHandle(RMSDK_API.ci_getCurrentPosition(iterator));

        RMSDKWrapperCallbackParam postStringParam = new RMSDKWrapperCallbackParam();
        RMSDK_API.reader_getRangeText(mReader.getNativeReaderHandle(), startLocation.getHandle(), endIteratorLocation.getHandle(), postStringParam);
        // Line breaks become spaces and runs of whitespace shrink to one space, so the offset
        // counts characters after this change.
        postString = ((String) postStringParam.objectVal).replaceAll("\\r\\n|\\r|\\n", " ").replaceAll("\\s+", " ");

        RMSDKWrapperCallbackParam preStringParam = new RMSDKWrapperCallbackParam();
        RMSDK_API.reader_getRangeText(mReader.getNativeReaderHandle(), startIteratorLocation.getHandle(), startLocation.getHandle(), preStringParam);
        preString = ((String) preStringParam.objectVal).replaceAll("\\r\\n|\\r|\\n", " ").replaceAll("\\s+", " ");


        // Example: a 12-character pre-string gives an offset of 13.
        offsetParam.longVal = preString.length() + 1;
        preString = preString.concat(postString);
        RMSDK_API.ci_release(iterator);
        endIteratorLocation.release();
        startIteratorLocation.release();
        return preString;
    }

    int findWithCheckpoints()
    {
        // Loads the pair of intervals at index and index+1 once per interval. When a find returns
        // 0 or less, the index moves on so the next call loads the next pair. Returns -1 when no
        // intervals remain.
        if (hasMoreFindIntervals())
        {
            if (mShouldLoadNewInterval)
            {
                resetFindProcessor(mFindIntervals.get(mCurrentIntervalIndex), mFindIntervals.get(mCurrentIntervalIndex + 1));
                mShouldLoadNewInterval = false;
            }
            int result = find();

            if (result <= 0)
            {
                mCurrentIntervalIndex++;
                mShouldLoadNewInterval = true;
            }
            return result;
        }
        else
        {
            return -1;
        }
    }

    int find()
    {
        // Blocks that have no length should not query the reader with the same position.
        if (mForwardFindRange.getStartLocation().compare(mForwardFindRange.getEndLocation()) == Location.COMPARISION_RESULT.SAME)
        {
            // A zero-length range is only searched on the first search.
            if (!mIsFirstSearch)
            {
                return -1;
            }
        }

        RMSDKWrapperCallbackParam selectionBeginPosition = new RMSDKWrapperCallbackParam();
        RMSDKWrapperCallbackParam selectionEndPosition = new RMSDKWrapperCallbackParam();

        int res = mReader.findText(mStringToFind, mForwardFindRange.getStartLocation(),
                mForwardFindRange.getEndLocation(), Types.SEARCH_FLAGS.SF_WRAP.getNumVal(),
                selectionBeginPosition, selectionEndPosition);

        // On a match, non-zero handles are copied into the result range, and the next search
        // starts at the match end so the same match is not returned twice.
        if (res == 1)
        {
            long handle = selectionBeginPosition.longVal;
            if (handle != 0)
            {
                mFindResultRange.setStartLocation(handle);
            }
            handle = selectionEndPosition.longVal;
            if (handle != 0)
            {
                mFindResultRange.setEndLocation(handle);
            }
            mForwardFindRange.setStartLocation(mFindResultRange.getEndLocation());
            mIsFirstSearch = false;
            return 1;
        }
        else if (res == 0)
        {
            // No match on the first search returns 0. Later, unless cancelled, the processor is
            // reset with the range end as the first argument and its start as the second, and -1
            // is returned.
            if (mIsFirstSearch)
            {
                return 0;
            }
            else
            {
                if (!mAsyncSearch.isCancelled())
                {
                    resetFindProcessor(mForwardFindRange.getEndLocation(), mForwardFindRange.getStartLocation());
                }
            }
        }
        return -1;
    }

    FindResult createFindResultForLocationRange(LocationRange range)
    {
        RMSDKWrapperCallbackParam offsetParam = new RMSDKWrapperCallbackParam();
        String nearbyText = getNearbyText(range.getStartLocation(), range.getEndLocation(), offsetParam);
        // The offset marks where the match sits inside the nearby text, and the length is that of
        // the search string.
        int resultIndex = (int) offsetParam.longVal;
        return new FindResult(range, nearbyText, resultIndex, mStringToFind.length());
    }

    void performSelection(FindResult result)
    {
        // Only acts when both ends of the range are valid. It clears selection highlights, forces
        // a refresh, empties the cache and then navigates to the match start.
        if (result != null && result.mRange.getStartLocation().isValid() && result.mRange.getEndLocation().isValid())
        {
            mReader.removeAllHighlights(Types.HIGHLIGHT_TYPE.HT_SELECTION);
            mReader.setForcePageRefresh();
            mReader.clearCache();
            mReader.getReaderNavigation().navigateToLocation(result.mRange.getStartLocation());
        }
    }

    static class FindResult implements FindResultInterface
    {
        private final LocationRange mRange;
        private final String mText;
        private final int mIndex;
        private final int mResultLength;
        private final int mPageNumber;
        private boolean mNeedsRelease = true;

        public FindResult(LocationRange range, String text, int offset, int resultLength)
        {
            // Takes its own copy because find keeps changing mFindResultRange. The copy is freed
            // by release.
            this.mRange = range.createCopy();
            this.mText = text;
            this.mIndex = offset;
            this.mResultLength = resultLength;
            // Page numbers start at 1: a start position of 4.7 becomes page 5.
            mPageNumber = (int) mRange.getStartLocation().getPagePosition() + 1;
        }

        public String getContent()
        {
            return mText;
        }

        public int getResultIndex()
        {
            return mIndex;
        }

        public int getResultLength()
        {
            return mResultLength;
        }

        public int getPageNumber()
        {
            return mPageNumber;
        }

        public void release()
        {
            // Frees the copied range only once, however often release is called.
            if (mNeedsRelease)
            {
                mRange.release();
                mNeedsRelease = false;
            }
        }

        @Override
        protected void finalize() throws Throwable
        {
            super.finalize();
            // Logs when a result is garbage-collected without release having been called.
            if (mRange != null && mNeedsRelease)
            {
                Log.e("eReader", "FindResult leaks LocationRange!");
            }
        }
    }

    static class BlockController
    {
        boolean mShouldCancel = false;
        boolean mHasFinished = false;

        public void setHasFinished(boolean finished)
        {
            mHasFinished = finished;
        }
    }

    class AsyncSearch extends AsyncTask<String, FindResult, String>
    {
        FindResult mSelectedResult;
        BlockController thisBlockController = new BlockController();
        /**
         * Counts the results published so far.
         */
        int resultIndex = 0;
        boolean didFindSucceed = false;
        boolean loopShouldContinue = true;
        boolean blockCanExecute = true;
        boolean mPerformSelection = false;
        boolean mIsFinished = false;

        public boolean isFinished()
        {
            return mIsFinished;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Every run starts again from the current intervals.
            resetFindProcessorWithCurrentIntervals();
            mIsFinished = false;
            FindResult currentResult = null;
            do
            {
                if (isCancelled())
                {
                    blockCanExecute = false;
                    if (mPerformSelection && mSelectedResult != null)
                    {
                        performSelection(mSelectedResult);
                        mPerformSelection = false;
                        mSelectedResult = null;
                    }
                    return "-1";
                }

                if (blockCanExecute)
                {
                    // Locks on the reader so the find and the text extraction for a match run as
                    // one unit against any other code that locks on the same reader.
                    synchronized (mReader)
                    {
                        didFindSucceed = findWithCheckpoints() > 0;

                        if (didFindSucceed)
                        {
                            currentResult = createFindResultForLocationRange(mFindResultRange);
                        }
                    }
                }
                // An interval with no match still continues the loop while intervals remain, so
                // findWithCheckpoints can move on to the next one.
                loopShouldContinue = blockCanExecute && (didFindSucceed || hasMoreFindIntervals());

                if (blockCanExecute && didFindSucceed)
                {
                    publishProgress(currentResult);
                    ++resultIndex;
                }
            }
            while (loopShouldContinue);
            thisBlockController.setHasFinished(true);
            return "";
        }

        @Override
        protected void onProgressUpdate(FindResult... results)
        {
            super.onProgressUpdate(results);
            // A result that arrives after cancellation is released and the temporary results are
            // cleared, so it is never shown.
            if (isCancelled())
            {
                results[0].release();
                clearTempResultsArray(true);
            }
            else
            {
                addIntermediateItemAndNotify(results[0]);
            }
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            mIsFinished = true;
            // The "-1" marker from a cancelled run skips adding the final items.
            if (s.equals("-1"))
            {
                return;
            }

            addFinalItemsAndNotify();
        }
    }
}
