/*
 * Tracks which stored bookmarks and annotations fall on the reader's current page, builds new
 * bookmark and annotation items from the current page or a selected range, and resolves a tap
 * point to an annotation. The reader is held weakly, so each method fetches it first and returns a
 * false, empty or null result when it is gone or not loaded. The page lookups assume the passed
 * list is sorted in the order BookmarkItem compares by: they jump or scan to the first candidate
 * and stop at the first item past the page. Page bounds come from the reader's navigation
 * pageStart and pageEnd, and every position test uses Location.compare results.
 */
package com.adobe.reader.reader;

import android.util.Log;

import com.adobe.reader.reader.Location.COMPARISION_RESULT;
import com.adobe.reader.rmsdk.Types.RECORD_TYPE;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This is the class to encapsulates all bookmark related actions on the reader class.
 * This includes creating bookmark and comparing different locations with a
 * given bookmark....
 *
 */
public class ReaderBookmarkAdapter
{
	/**
	 * Weak so this adapter does not keep the reader alive; every method calls get() and handles a
	 * null result before using it.
	 */
	private WeakReference<ReaderBase> mReader;
	
	public ReaderBookmarkAdapter(ReaderBase reader)
	{
		mReader = new WeakReference<ReaderBase>(reader);
	}

	public boolean currentPageHasBookmark(List<BookmarkItem> bookmarks)
    {
		boolean toRet = true;
		ArrayList<BookmarkItem> currentPageBookmarks = null;
		
		// An empty list skips the search, so the result is false without touching the reader.
		if(bookmarks.size() > 0)
			currentPageBookmarks = getBookmarksOnCurrentPage(bookmarks);
		
		if(currentPageBookmarks == null || currentPageBookmarks.size() <= 0)
			toRet = false;

	    return toRet;
    }

	public boolean bookmarkIsOnCurrentPage(BookmarkItem bookmarkItem)
    {
		ReaderBase reader = mReader.get();
		if(reader == null || !reader.isLoaded())
		{
			Log.e("eReader", "ReaderBookmarkAdapter.bookmarkIsOnCurrentPage(): Reader not ready yet!!");
			return false;
		}
		
		boolean toRet = false;
		Location pageStart = reader.getNavigationController().pageStart();
		Location pageEnd = reader.getNavigationController().pageEnd();
		
		// PDF bookmarks count only when their start compares SAME with the page start; EPUB starts
		// must not compare ASCEND against the page start and must compare ASCEND against the page
		// end; any other record type yields false.
		if(bookmarkItem.isBookmark() && bookmarkItem.hasValidLocations())
		{
			if(reader.getRecType() == RECORD_TYPE.PDF)
			{
				if(bookmarkItem.getStartLocation().compare(pageStart) == COMPARISION_RESULT.SAME)
					toRet = true;
			}
			else if (reader.getRecType() == RECORD_TYPE.EPUB)
			{
				Location bookmark = bookmarkItem.getStartLocation();
				
				COMPARISION_RESULT isAfterStart = bookmark.compare(pageStart);
				COMPARISION_RESULT isBeforeEnd = bookmark.compare(pageEnd);
				
				if(isAfterStart != COMPARISION_RESULT.ASCEND && isBeforeEnd == COMPARISION_RESULT.ASCEND)
					toRet = true;
			}
		}

	    return toRet;
    }
	
	public BookmarkItem createBookmarkOnCurrentPage()
	{
		ReaderBase reader = mReader.get();
		if(reader == null)
		{
			Log.e("eReader", "ReaderBookmarkAdapter.createBookmarkOnCurrentPage(): Invalid reader.");
			return null;
		}

		// Used both as a new bookmark and as a search key built from the current page start.
		return BookmarkItem.CreateWithCurrentDate(reader.getNavigationController().pageStart());
	}

	public ArrayList<BookmarkItem> getBookmarksOnCurrentPage(List<BookmarkItem> bookmarks)
    {
		ArrayList<BookmarkItem> bookmarksOnCurrentPage = new ArrayList<BookmarkItem>();
		
		BookmarkItem pageStartBookmark = createBookmarkOnCurrentPage();
		
		// binarySearch needs the list sorted by BookmarkItem's natural ordering; a miss returns
		// -(insertion point) - 1, so -3 becomes index 2, the first item not before the key.
		int index       = Collections.binarySearch(bookmarks, pageStartBookmark);
		index           = index < 0 ? -index - 1 : index;
		
		// Collects consecutive matches from that point and stops at the first one off the page,
		// relying on the sort to group a page's bookmarks together.
		for (int i = index; i < bookmarks.size(); i++) {
			BookmarkItem item = bookmarks.get(i);
			if (this.bookmarkIsOnCurrentPage(item))
				bookmarksOnCurrentPage.add(item);
			else
				break;
		}

		// The temporary key is released once the scan no longer needs it.
		pageStartBookmark.release();

	    return bookmarksOnCurrentPage;
    }
	
	public ArrayList<BookmarkItem> getAnnotationsOnCurrentPage(List<BookmarkItem> pAnnotations)
	{
		ReaderBase reader                     = mReader.get();
		if(reader == null || !reader.isLoaded())
		{
			Log.e("eReader", "reader: " + reader);
			Log.e("eReader", "reader.isLoaded(): " + (reader != null && reader.isLoaded()));
			Log.e("eReader", "ReaderBookmarkAdapter.createBookmarkOnCurrentPage(): Reader is not ready yet!!.");
			return new ArrayList<BookmarkItem>();
		}		

		ArrayList<BookmarkItem> annotations   = new ArrayList<BookmarkItem>();
		
		Location pageStart                    = reader.getReaderNavigation().pageStart();
		Location pageEnd                      = reader.getReaderNavigation().pageEnd();
		
		int firstAnnotation             = 0;
		//Find the first annotation on current page.
		while(firstAnnotation < pAnnotations.size())
		{
			BookmarkItem a = pAnnotations.get(firstAnnotation);
			COMPARISION_RESULT isEndAfterPageStart = a.getEndLocation().compare(pageStart);
			// Skips leading items whose end compares ASCEND against the page start; the scan stops
			// at the first one that does not, so items before it are never examined.
			boolean isInRangeOrAfter = isEndAfterPageStart == COMPARISION_RESULT.ASCEND ? false : true;
			if(isInRangeOrAfter)
			{
				// We found the first anno, whose end is greater, we are certain this is the earliest one.
				break;
			}
			firstAnnotation++;
		}
		
		
		for (int i = firstAnnotation; i < pAnnotations.size(); i++) 
		{
			BookmarkItem annotation = pAnnotations.get(i);
			
			if(annotation.isAnnotation())
			{
				Location annoStart               = annotation.getStartLocation();
				Location annoEnd                 = annotation.getEndLocation();
				
				// A start comparing ASCEND keeps the item only if its end also doesn't compare
				// ASCEND; any other start keeps it only when it doesn't compare DESCEND against
				// the page end, and fails the "or after" test too.
				boolean isStartAfterPageStart    = annoStart.compare(pageStart) == COMPARISION_RESULT.ASCEND ? true : false;
				boolean isInRange                = false;
				boolean isInRangeOrAfter         = false;
				
				if(isStartAfterPageStart)
				{
					boolean isEndAfterPageStart      = annoEnd.compare(pageStart) == COMPARISION_RESULT.ASCEND ? true : false;
					isInRange                        = !isEndAfterPageStart;
					isInRangeOrAfter                 = true;
				}
				else
				{
					boolean isStartBeforeEndPage     = annoStart.compare(pageEnd) == COMPARISION_RESULT.DESCEND ? true : false;
					isInRange                        = !isStartBeforeEndPage;
					isInRangeOrAfter                 = !isStartBeforeEndPage;
				}
				
				if(isInRange)
					annotations.add(annotation);
				else if (!isInRangeOrAfter)
					return annotations;
			}
		}	
		
		return annotations;
	}
	
	public BookmarkItem createAnnotationWithRangeText(LocationRange locationRange)
	{
		ReaderBase reader = mReader.get();
		if(reader == null)
		{
			Log.e("eReader", "ReaderBookmarkAdapter.createAnnotationWithRangeText(): Invalid reader.");
			return null;
		}
		
		BookmarkItem bookmarkItem = BookmarkItem.CreateAnnotationWithCurrentDate(locationRange);
		
		bookmarkItem.setChapterTitle(bookmarkItem.getChapterTitle());
		
		String highlightedText = reader.getRangeText(locationRange); 
		// Collapses every whitespace run to one space and trims the ends, so "a\n\n  b " is stored
		// as "a b".
		highlightedText = highlightedText.replaceAll("\\s+", " ").trim();
		bookmarkItem.setHighlightedText(highlightedText);
		
		return bookmarkItem;
	}
	
	public COMPARISION_RESULT compareLocationWithBookmark(BookmarkItem bookmarkItem, Location other)
	{
		ReaderBase reader = mReader.get();
		if(reader == null)
		{
			Log.e("eReader", "ReaderBookmarkAdapter.compareLocationWithBookmark(): Invalid reader.");
			return null;
		}
		
		// Result rules: null without a reader; INVALID when the start or a needed end is invalid;
		// the start's own result when it compares DESCEND; SAME when the start compares ASCEND or
		// SAME and the end compares DESCEND or SAME; otherwise the end's result.
		COMPARISION_RESULT toRet    = COMPARISION_RESULT.INVALID;
		Location start              = null;
		Location end                = null;
		
		start                       = bookmarkItem.getStartLocation();
		
		if(!start.isValid())
		{
			return COMPARISION_RESULT.INVALID;
		}
		else
		{
			toRet = start.compare(other);

			if(toRet == COMPARISION_RESULT.ASCEND || toRet == COMPARISION_RESULT.SAME)
			{
				end = bookmarkItem.getEndLocation();
				
				if(!end.isValid())
					return COMPARISION_RESULT.INVALID;
				else
				{
					// For example, start ASCEND and end DESCEND against the tapped location means
					// the location lies inside the range, reported as SAME.
					toRet = end.compare(other);
					
					if(toRet == COMPARISION_RESULT.DESCEND || toRet == COMPARISION_RESULT.SAME)
					{
						toRet = COMPARISION_RESULT.SAME;
					}
				}
			}
		}
		
		
		return toRet;
	}

	/**
	 * Returns null when there is no reader, the hit test gives an invalid location or no
	 * annotations are on the page; otherwise a list holding at most the first annotation whose
	 * range contains the hit point, or an empty list if none does.
	 */
	List<BookmarkItem> getAnnotatoinsByCoordinate(final double pageX,
														  final double pageY) {
		final ReaderBase reader = mReader.get();
		List<BookmarkItem> selectedAnnos = null;
		if(reader != null){
			//Find the annotation
			final Location loc = reader.hitTestForText(pageX, pageY, false);
			if(loc.isValid()){
				List<BookmarkItem> annotations = reader.getBookmarkAdapter().getAnnotationsOnCurrentPage(reader.getRecord().getBookmarks());
				if(annotations != null && annotations.size() > 0){
					selectedAnnos = new ArrayList<BookmarkItem>();
					for(BookmarkItem anno : annotations){
						final Location.COMPARISION_RESULT cmpresult = compareLocationWithBookmark(anno, loc);
						if(cmpresult == Location.COMPARISION_RESULT.SAME){
							selectedAnnos.add(anno);
							break;
						}
					}
				}
			}
			// The hit-test location is released whether or not it was valid.
			loc.release();
		}
		else
			Log.e("eReader", "ReaderBookmarkAdapter.getAnnotatoinsByCoordinate(): Invalid reader.");
		return selectedAnnos;
	}
}
