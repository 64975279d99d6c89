package com.adobe.reader.reader;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.adobe.reader.ReaderApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;

//==============================================================================
/**
 * Abstract class that must be inherited to provide find/search functionality for the Reader interface.
 * The typical usage pattern for this class is as follows.
 * 	- <b>setReader</b>(reader) : Call this to initialize the instance upon opening a book.
 * 	- <b>addObserver</b>(observer): Call this to associate an observer for receiving callback notifications.
 * 	- <b>find</b>(string) : Call this to start a find operation.
 *    Search results will incrementally be available later through callback notifications.
 *  - <b>reset</b> : Call this to stop any ongoing find operation and reset the algo to the initial state.
 */
public abstract class SearchReader<T> extends Observable
{
	//======================================================================
	// Static declarations.
	//======================================================================
	public static enum NotificationType 
	{ 
		SEARCH_RESULT_ADDED, 
		SEARCH_COMPLETED, 
		SEARCH_NOT_STARTED, 
		SEARCH_STOPPED
	}
	
	public static int CONTENT_ITERATION_FRONT = 20;
	public static int CONTENT_ITERATION_BACK = 20;
	
	//======================================================================
	// Static utilities.
	//======================================================================
	protected  boolean DEBUG = false;

	//======================================================================
	// Class data
	//======================================================================
	protected ReaderBase mReader;
	protected String mStringToFind;
	/**
	 * Kept as handle values. reset sets both ends to 0.
	 */
	protected LocationRange mForwardFindRange;			// Next interval that needs to be searched.
	protected LocationRange mFindResultRange;			// Transient location range describing single search.
	/**
	 * The adapter reads this list. Results reach it in batches from the pending list below.
	 */
	private final ArrayList<FindResultInterface> mSearchResultInfoArr = new ArrayList<FindResultInterface>(); // List of search finds.
	private final ArrayList<FindResultInterface> mSearchResultInfoTempArr = new ArrayList<FindResultInterface> ();
	protected boolean mIsFirstSearch = false;

	//======================================================================
	// Helpers for multi-interval searching
	//======================================================================
	protected ArrayList<Location> mFindIntervals;	// Add various location objects inside this. Each pair of (i) and (i+1) define the range over which
	// we will continuously search. The elements are assumed to be sorted. Otherwise search results will be indeterminable.
	protected int mCurrentIntervalIndex; // Index of the interval currently being searched.
	protected boolean mShouldLoadNewInterval;	// Indicates if the next find operation should be over new find interval or the current subinterval being searched over.

	/**
	 * Pending results are moved to the visible list each time their count reaches a multiple of
	 * this.
	 */
	protected int SEARCH_TRANSFER_SIZE = 5;
	protected SearchResultListAdapter mSearchResultListAdapter;

	public class SearchResultListAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mSearchResultInfoArr.size();
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public FindResultInterface getItem(int position)
		{
			return getResultAtIndex(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			CustomSearchListItemView searchListItemView;
			if (convertView == null) {
				searchListItemView = new CustomSearchListItemView(ReaderApp.getAppContext());
			} else {
				searchListItemView = (CustomSearchListItemView)convertView;
			}
			FindResultInterface finfo = getItem(position);
			searchListItemView.setResultItem(finfo);
			return searchListItemView;
		}
	}

	public void setReader(ReaderBase reader) 
	{
		if (mReader == null || mReader != reader)
		{
			mReader = reader;
		}
	}

	public ReaderBase getReader() 
	{
		return mReader;
	}

	/**
	 * Called when a search result item has been selected.
	 * @param frs the selected result
	 */
	protected abstract void handleSearchItemSelection(FindResultInterface frs);
	
	/**
	 * Starts the search operation for mStringToFind.
	 */
	protected abstract void startSearch(); 

	/**
	 * A mechanism to stop the search operation when in progress.
	 */
	protected abstract void stopBackgroundProcessing();

	public SearchReader(ReaderBase reader) 
	{
		mReader = reader;
		mForwardFindRange = new LocationRange(0, 0); // empty location initially.
		mFindResultRange = new LocationRange(0, 0);
		mSearchResultListAdapter = new SearchResultListAdapter();
	}

	//==========================================================================
	// Properties.
	//==========================================================================

	public SearchResultListAdapter getSearchListAdapter()
	{
		return mSearchResultListAdapter;
	}

	/**
	 * Call this when search item in search list is clicked.
	 * @param position position of the clicked item
	 */
	public void loadSearchItemOnClick(int position)
	{
		FindResultInterface frs = getResultAtIndex(position);
		if (frs != null) {
			handleSearchItemSelection(frs);
		} else {
			Log.e("eReader", "[SearchReader] Item at position " + position + " was null!");
		}
	}

	/**
	 * Returns null and logs when out of range instead of throwing. loadSearchItemOnClick relies on
	 * this.
	 */
	private FindResultInterface getResultAtIndex(int position) 
	{
		FindResultInterface frs=null;
		try
		{
			frs = mSearchResultInfoArr.get(position);
		}
		catch(IndexOutOfBoundsException e)
		{
			Log.e("eReader", "[SearchReader] IndexOutOfBoundsException (Tried to get " + position + " of " + mSearchResultInfoArr.size() + ")");
		}
		return frs;
	}

	/**
	 * Call this to start a new search.
	 * @param phrase: The phrase to find
	 */
	public void find(String phrase)
	{
		// When the reader is not loaded, find returns with no notification. An invalid page start
		// sends SEARCH_NOT_STARTED before any buffer is cleared, so earlier results stay listed.
		if (mReader == null || !mReader.isLoaded()) 
		{
			Log.e("eReader", "SearchReader.find() : Reader not ready yet!!"); 
			return;
		}

		mStringToFind = phrase;

		Location currentLocation = mReader.getNavigationController().pageStart();
		if (!currentLocation.isValid()) {
			setChanged();
			notifyObservers(NotificationType.SEARCH_NOT_STARTED);
			return;
		}
		// Stop state machines if any.
		stopBackgroundProcessing();

		// Clear the find result buffers.
		resetSearchBuffers();
		
		// Start and end are the same location, so the search covers the whole book and wraps round
		// to the current page.
		resetFindProcessor(currentLocation, currentLocation);
		mIsFirstSearch = true;

		// Initiate the search.
		startSearch();
	}

	/**
	 * Call this from the UI to stop any search operation that is ongoing.
	 */
	public void reset(NotificationType id) {
		reset();
	}
	
	/**
	 * Background work is stopped before results are released and both ranges are zeroed.
	 */
	public void reset() {
		stopBackgroundProcessing();
		resetSearchBuffers();
		resetFindProcessor(0, 0);
		resetFindProcessorWithIntervals(null);
	}

	/**
	 * Clear location memory for the list of find intervals.
	 */
	protected void clearFindIntervals()
	{
		// Releases every location this list owns, then empties it. A null list is left as is.
		if (mFindIntervals != null)
		{
			for (Location l : mFindIntervals)
			{
				l.release();
			}
			mFindIntervals.clear();
		}
	}

	protected void resetFindProcessorWithIntervals(ArrayList<Location> intervals) {

		clearFindIntervals();

		if (intervals != null) {
			// The list is copied, but the Location objects are shared and from now on are released
			// by clearFindIntervals.
			mFindIntervals = new ArrayList<Location>(intervals);
		} else {
			mFindIntervals = null;
		}

		mCurrentIntervalIndex = 0;
		mShouldLoadNewInterval = true;

	}

	public void resetFindProcessor(Location startLocation, Location endLocation)
	{
		resetFindProcessor(startLocation.getHandle(), endLocation.getHandle());
	}

	public void resetFindProcessor(long startHandle, long endHandle) {
		mForwardFindRange.setStartLocation(startHandle);
		mForwardFindRange.setEndLocation(endHandle);

		mFindResultRange.setStartLocation(0);
		mFindResultRange.setEndLocation(0);
	}

	public boolean hasMoreFindIntervals()
	{
		// Requires mFindIntervals to be non-null. With 4 locations there are 3 intervals, so this
		// is true only for indexes 0 and 1.
		return (mCurrentIntervalIndex < (mFindIntervals.size() - 1));
	}

	/**
	 * Pass false after a transfer, because the items then belong to the visible list and must not
	 * be released.
	 */
	protected void clearTempResultsArray(boolean release) {
		synchronized (mSearchResultInfoTempArr) {
			if (release == true)
			{
				Iterator<FindResultInterface> iter = mSearchResultInfoTempArr.iterator();
				while(iter.hasNext()) {
					FindResultInterface ri = iter.next();
					ri.release();
				}
			}
			mSearchResultInfoTempArr.clear();
		}
	}

	protected void clearResultsArray() {
		synchronized (mSearchResultInfoArr) {
			Iterator<FindResultInterface> iter = mSearchResultInfoArr.iterator();
			while(iter.hasNext()) {
				FindResultInterface ri = iter.next();
				ri.release();
			}
			mSearchResultInfoArr.clear();
		}
	}

	private void resetSearchBuffers() {
		// Clear the find result buffers. Pending results were never listed, so they are released.
		clearTempResultsArray(true);
		clearResultsArray();
	}

	/**
	 * Internal function. Moves the pending results into the result list.
	 */
	private void transferItems() {
		// Callers hold the pending-list lock, so locks are taken in pending-then-results order.
		synchronized (mSearchResultInfoArr) {
			mSearchResultInfoArr.addAll(mSearchResultInfoTempArr);
		}
		clearTempResultsArray(false);
	}

	protected void addFinalItemsAndNotify() {
		synchronized (mSearchResultInfoTempArr) {
			// Leftover results are transferred first. SEARCH_COMPLETED is sent in every case.
			if (mSearchResultInfoTempArr.size() > 0) {
				transferItems();
			}
			setChanged();
			notifyObservers(NotificationType.SEARCH_COMPLETED);
		}
	}

	protected void addIntermediateItemAndNotify(FindResultInterface rangeInterface) {
		synchronized (mSearchResultInfoTempArr) {
			mSearchResultInfoTempArr.add(rangeInterface);
			if ((mSearchResultInfoTempArr.size() % SEARCH_TRANSFER_SIZE) == 0) {
				transferItems();
				setChanged();
				notifyObservers(NotificationType.SEARCH_RESULT_ADDED);
			} 
		}
	}

	protected void addIntermediateItemsAndNotify(ArrayList<FindResultInterface> results) {
		synchronized (mSearchResultInfoTempArr) {
			mSearchResultInfoTempArr.addAll(results);
			// Transfers only when the total lands exactly on a multiple. Adding 3 results to 4
			// pending gives 7, so nothing moves yet.
			if ((mSearchResultInfoTempArr.size() % SEARCH_TRANSFER_SIZE) == 0) {
				transferItems();
				setChanged();
				notifyObservers(NotificationType.SEARCH_RESULT_ADDED);
			} 
		}
	}

	/**
	 * <p>This function is used to create a list of equidistant checkpoints (every 25 pages) from a given location to the end of the book plus the beginning of the book up to the specified location.</p>
	 * @param exclude location checkpoints such that the first element of the returned list is greater than this location
	 * @return list of location checkpoints
	 */
	public ArrayList<Location> getCheckpointsAfterLocation(Location exclude)
	{
		// With 110 pages and a current position of 60, the first loop yields 0, 25 and 50, and the
		// second yields 75 and 100. The result is [75, 100, 0, 25, 50].
		ArrayList<Location> firstHalf = new ArrayList<Location>();
		ArrayList<Location> secondHalf = new ArrayList<Location>();
		int totalPagesInBook = mReader.getReaderNavigation().pageCount();
		int currentPageOffset = (int) exclude.getPagePosition();

		int nextCheckpointOffset = 0;
		int currentFastOffset = 0;
		// checkpoints from the beginning of the book up to the current location
		while (currentFastOffset < totalPagesInBook / 25 && nextCheckpointOffset <= currentPageOffset) 
		{
			firstHalf.add(Location.CreateFromPagePosition(nextCheckpointOffset));
			nextCheckpointOffset += 25;
			currentFastOffset++;
		}
		// checkpoints after the current location until the end of the book
		while (currentFastOffset <= totalPagesInBook / 25) {
			secondHalf.add(Location.CreateFromPagePosition(nextCheckpointOffset));
			nextCheckpointOffset += 25;
			currentFastOffset++;
		}
		secondHalf.addAll(firstHalf);
		return secondHalf;
	}

	/**
	 * Return array of location checkpoints to be used as a work queue.
	 * Function will iterate over the book in 25 page offsets.
	 */
	public ArrayList<Location> getCheckpointsBetweenLocations(Location exclude, Location end)
	{
		ArrayList<Location> checkpoints = new ArrayList<Location> (getCheckpointsAfterLocation(exclude));
		//the items that are in the half interval beyond end location must be removed
		if(exclude.compare(end) == Location.COMPARISION_RESULT.SAME)
			return checkpoints;
		int i = 0;
		int size = checkpoints.size();
		for(i = 0; i < size; i++)
		{
			// Finds the first checkpoint past end. It and every later one are then removed and
			// released.
			if( end.compare(checkpoints.get(i).getHandle())== Location.COMPARISION_RESULT.DESCEND)
				break;
		}
		if(i < size)
		{
			for(int j = i; j < size; j++)
			{
				// Removing at the same index repeatedly drops the whole tail.
				checkpoints.remove(i).release();
			}
		}
		return checkpoints;
	}

	// Refresh the find intervals in the forward range.
	protected void resetFindProcessorWithCurrentIntervals()
	{
		// Copies of start and end bracket the checkpoints, so each neighbouring pair forms one
		// search interval.
		ArrayList<Location> rangeIntervals = getCheckpointsBetweenLocations(mForwardFindRange.getStartLocation(), 
				mForwardFindRange.getEndLocation());
		ArrayList<Location> intervals = new ArrayList<Location>();
		intervals.add(mForwardFindRange.getStartLocation().createCopy());
		intervals.addAll(rangeIntervals);
		intervals.add(mForwardFindRange.getEndLocation().createCopy());
		resetFindProcessorWithIntervals(intervals);
		// Only the local lists are emptied. Their locations now belong to mFindIntervals.
		rangeIntervals.clear();
		intervals.clear();
	}

}
