/*
 * Base for readers that drive a native reader through the long handle mNativeReaderHandle: most
 * public methods forward to RMSDK_API with that handle and read results back from
 * RMSDKWrapperCallbackParam out-parameters. The lifecycle follows StateID. initialize moves to
 * INITIALIZING, setViewport then restores saved settings from the ContentRecord and moves to
 * INITIALIZED, and close sets CLOSED and drops the references. Subclasses must supply the page
 * cache, navigation and reader state, react to state changes in setStateID, and paint. Highlight
 * and selection methods keep native highlights in step with the record's bookmarks, and annotation
 * highlights take the theme's highlight color.
 */
package com.adobe.reader.reader;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Toast;

import com.adobe.reader.ReaderApp;
import com.adobe.reader.States.BaseState;
import com.adobe.reader.States.StateFactory;
import com.adobe.reader.contentInfo.ContentRecord;
import com.adobe.reader.reader.ui.RMSDKPageLayout;
import com.adobe.reader.reader.ui.theme.CustomTheme;
import com.adobe.reader.rmsdk.RMSDKEventManager;
import com.adobe.reader.rmsdk.RMSDKWrapperCallbackParam;
import com.adobe.reader.rmsdk.RMSDK_API;
import com.adobe.reader.rmsdk.Types;
import com.adobe.reader.rmsdk.async.ReaderAsyncResult;
import com.adobe.reader.rmsdk.async.ReaderAsyncResultHandler;
import com.adobe.reader.utils.Matrix;
import com.adobe.reader.utils.Point;
import com.adobe.reader.utils.Size;
import com.adobe.reader.utils.Utils;
import com.ebsco.ebscomobile.R;

/**
 * This abstract class (super class) represents the basic reader with  RMSDK support be it fixed layout or reflowable.
 * Implements RMSDK event, layout size change, page change and async result listeners to provide generic hooks.
 * <p>
 * Maintains Page Cache and Reader State
 */

public abstract class ReaderBase implements RMSDKEventManager.RMSDKEventListener,
        RMSDKPageLayout.LayoutSizeChangeListener, ReaderAsyncResultHandler, ReaderNavigation.OnPageChangeListener {

    /**
     * mRect - viewport of the page
     */
    protected Rect mRect = new Rect(0, 0, 0, 0);
    /**
     * mReaderNavigation - navigation controller
     */
    protected ReaderNavigation mReaderNavigation;
    /**
     * mCache - page cache manager
     */
    protected PageCache mCache;
    /**
     * mColor - screen background (default is white)
     */
    protected int mColor = 0xFFFFFF;
    /**
     * mNativeReaderHandle - reference to RMSDK's reader object
     */
    protected long mNativeReaderHandle;
    /**
     * mHighLightColor - Highlight color for book
     */
    protected int mHighLightColor = Color.YELLOW;
    /**
     * mSelectionColor - selection color for book
     */
    protected int mSelectionColor = Color.BLUE;
    /**
     * mIsFixedLayout - flag indicating if the book is of fixed layout type
     */
    protected boolean mIsFixedLayout = false;
    /**
     * mReaderState - State object that mimics the current state of reader object
     */
    protected ReaderState mReaderState;
    /**
     * mDPI - Scale factor for DPI
     */
    protected float mDPI = 1.0f;
    /**
     * mContext - App Context for the reader
     */
    protected Context mContext;
    /**
     * mIsZoomed - indicates if the current view is continuous or zoomed
     */
    protected boolean mIsZoomed = false;
    /**
     * book state
     */
    protected StateID mState;
    /**
     * factory that creates reader state objects
     */
    protected StateFactory mStateFactory;
    protected BaseState mCurrentState;
    /**
     * flag forcing a page refresh
     */
    protected boolean mForcePageRefresh = false;
    //offscreen bitmap for drawing
    protected Bitmap mOffscreenBitmap = null;
    /**
     * mBookmarkAdapter - bookmark adapter provides bookmark related functions
     */
    protected ReaderBookmarkAdapter mBookmarkAdapter;
    /**
     * mRecord - Book information object
     */
    protected ContentRecord mRecord;

    /**
     * Copy of the record's type, taken in setRecord; close clears mRecord but leaves this value,
     * so getRecType still answers afterwards.
     */
    Types.RECORD_TYPE mRecType;
    /**
     * mNaturalWidth, mNaturalHeight - physical dimension of the book
     */
    private int mNaturalWidth;
    private int mNaturalHeight;
    /**
     * mClearCache - Flag for clearing caches
     */
    protected boolean mClearCache = false;
    /**
     * paint listener for informing paint notification
     */
    protected OnPaintListener mPaintListener;

    /**
     * Media Overlay controller
     */
    MediaOverlayControl mMediaOverlayControl;
    /**
     * Page position before orientation
     */
    double mPagePositionBeforeOrientationChange;
    /**
     * boolean flag for page orientation
     */
    boolean mIsPageOrientationChanging = false;

    /**
     * mCache, mReaderNavigation and mReaderState are not created here, so subclasses must assign
     * them before viewportChanged, setMargins, setFontSize or configureReader run. mDPI comes from
     * the app-wide scale and later feeds the margin arithmetic.
     */
    protected ReaderBase(long nativeReaderHandle, Context context) {
        this.mContext = context;
        this.mNativeReaderHandle = nativeReaderHandle;
        // The adapter receives this object while it is still being constructed, so it must not
        // call back into subclass state from its constructor.
        mBookmarkAdapter = new ReaderBookmarkAdapter(this);
        mDPI = ReaderApp.getSCALE();
    }

    /**
     * Only stores the flag; shouldClearCache reports it and nothing in this class clears the cache
     * because of it.
     */
    public void setClearCache(boolean ClearCacheValue) {
        this.mClearCache = ClearCacheValue;
    }

    public boolean shouldClearCache() {
        return this.mClearCache;
    }

    /**
     * Records the position of the first on-screen location before the layout changes and raises
     * mIsPageOrientationChanging, so the page can be found again after the resize.
     */
    public void onOrientationChange() {
        mPagePositionBeforeOrientationChange = RMSDK_API.location_getPagePosition(getScreenBeginning());
        mIsPageOrientationChanging = true;
    }

    /**
     * The base class ignores scaleFactor and changes no scale; the result only tells whether this
     * reader is fixed layout.
     */
    public boolean scaleTo(float scaleFactor) {
        return mIsFixedLayout;
    }

    public boolean isFixedLayout() {
        return mIsFixedLayout;
    }

    protected void setFixedLayout(boolean fixedLayoutValue) {
        this.mIsFixedLayout = fixedLayoutValue;
    }

    public boolean isZoomed() {
        return this.mIsZoomed;
    }

    public void setZoomed(boolean zoomedValue) {
        this.mIsZoomed = zoomedValue;
    }

    /**
     * Reader lifecycle states. getNumVal supplies the number passed to native calls such as
     * reader_setMargins and reader_setFontSize.
     */
    public enum StateID {
        CREATED(1024),
        INITIALIZING(1025),
        INITIALIZED(1026),
        READY(1027),
        CLOSED(1028),
        CACHING(1029),
        AFTERCACHING(1030);
        private int numVal;

        StateID(int numVal) {
            this.numVal = numVal;
        }

        public int getNumVal() {
            return numVal;
        }

    }

    /**
     * Stores the state first and then calls the subclass hook, so the subclass already sees the
     * new value in mState when setStateID runs.
     */
    public void setState(StateID id) {
        mState = id;
        setStateID(mState);
    }

    /**
     * Must come before setViewport, because setViewport only restores settings and advances to
     * INITIALIZED while the state is INITIALIZING.
     */
    public void initialize() {
        setState(StateID.INITIALIZING);
    }

    /**
     * With no record set, nothing is restored and the reader keeps its defaults. mReaderState must
     * already exist when a record is present.
     */
    protected void configureReader() {
        if (mRecord != null) mReaderState.restore(mRecord);
    }

    public Context getContext() {return mContext;}

    public ReaderNavigation getReaderNavigation() {return mReaderNavigation;}

    public ReaderBookmarkAdapter getBookmarkAdapter() {return mBookmarkAdapter;}

    abstract void setStateID(StateID newStateID);

    /**
     * A null record throws NullPointerException at getType, because the type is cached right away.
     */
    public void setRecord(final ContentRecord aBookContentRecord) {
        mRecord = aBookContentRecord;
        //caching rectype for update purposes
        mRecType = mRecord.getType();
    }

    public ContentRecord getRecord() {
        return mRecord;
    }

    public long getNativeReaderHandle() {
        return mNativeReaderHandle;
    }

    @Override
    public void handleAsyncResult(final ReaderAsyncResult readerAsyncResult) {
        READER_ASYNC_MESSAGES msg = readerAsyncResult.getReaderMsg();
        switch (msg) {
        }
    }

    @Override
    public void handleEvent(int msgType, RMSDKWrapperCallbackParam msgData1, RMSDKWrapperCallbackParam msgData2, RMSDKWrapperCallbackParam msgData3) {
        // msgType is an ordinal into Types.MSG_TYPE.values(); a value outside that range throws
        // ArrayIndexOutOfBoundsException before the switch.
        Types.MSG_TYPE msgTypeVal = Types.MSG_TYPE.values()[msgType];
        switch (msgTypeVal) {

        }
    }

    @Override
    public void viewportChanged(int width, int height) {
        // Rect.set takes right and bottom, so width and height become the right and bottom edges.
        // With left and top at 0 (their initial values) a 1080 by 1920 viewport gives the rect (0,
        // 0, 1080, 1920).
        mRect.set(mRect.left, mRect.top, width, height);
        // mCache must be set by the subclass, or this throws NullPointerException.
        mCache.setViewport(mRect);
    }

    public Rect getViewportRect() {
        return mRect;
    }

    public abstract View getContentView();

    public abstract void paint();

    public void paint(int viewIndex) {

    }

    public Types.RECORD_TYPE getRecType() {
        return mRecType;
    }

    public int getSelectionColor() {
        return this.mSelectionColor;
    }

    /**
     * Returns a native location handle, not a page number; onOrientationChange turns it into a
     * page position.
     */
    public long getScreenBeginning() {
        return RMSDK_API.reader_getScreenBeginning(mNativeReaderHandle);
    }

    public void setMargins(ContentRecord.MARGIN_SIZE marginSize) {
        mReaderState.setMargin(marginSize);
        Rect marginRect = ContentRecord.getMargin(marginSize);
        // Margins are scaled by half the DPI factor in float arithmetic. For example, a top margin
        // of 20 with mDPI 3.0 gives 20 * 3.0 / 2 = 30.0.
        double topVal = marginRect.top * mDPI/2;
        double rightVal = marginRect.right * mDPI/2;
        double bottomVal = marginRect.bottom * mDPI/2;
        double leftVal = marginRect.left * mDPI/2;
        // The current state's number goes with the call, so mState must be set (not after close).
        RMSDK_API.reader_setMargins(mNativeReaderHandle, topVal, rightVal, bottomVal, leftVal, mState.getNumVal());
    }

    /**
     * Updates the local rect the same way as viewportChanged but tells the native reader instead
     * of the page cache.
     */
    public void resize(int width, int height) {
        mRect.set(mRect.left, mRect.top, width, height);
        RMSDK_API.reader_resize(mNativeReaderHandle, width, height);
    }

    /**
     * Saves the size in mReaderState first so it can be persisted, then applies it natively
     * together with the current state number.
     */
    public void setFontSize(int fontSize) {
        mReaderState.setFont(fontSize);
        RMSDK_API.reader_setFontSize(mNativeReaderHandle, fontSize, mState.getNumVal());
    }

    /**
     * Makes the same native call as showPageNumbers.
     */
    public void togglePageNumber(boolean showPageNumber) {
        RMSDK_API.reader_showPageNumbers(mNativeReaderHandle, showPageNumber);
    }

    public void setEnvironmentAndNavigationMatrix(Matrix aEnvironmentMatrix, Matrix aNavigationMatrix,
                                                  int nSize) {
        RMSDK_API.reader_setEnvironmentAndNavigationMatrix(mNativeReaderHandle, aEnvironmentMatrix, aNavigationMatrix, nSize);
    }

    public void setEnvironmentMatrix(Matrix environmentMatrix) {
        RMSDK_API.reader_setEnvironmentMatrix(mNativeReaderHandle, environmentMatrix);
    }

    public void setNavigationMatrix(Matrix navigationMatrix) {
        RMSDK_API.reader_setNavigationMatrix(mNativeReaderHandle, navigationMatrix);
    }

    public void getNavigationMatrix(Matrix navigationEntiryMatrix) {
        RMSDK_API.reader_getNavigationMatrix(mNativeReaderHandle, navigationEntiryMatrix);
    }

    /**
     * Outside INITIALIZING this does nothing in the base class; viewportSize and forceReset are
     * not used here.
     */
    public void setViewport(Size viewportSize, boolean forceReset) {
        if (mState == StateID.INITIALIZING) {
            configureReader();
            setState(StateID.INITIALIZED);
        }
    }

    public void blit(Bitmap offscreen) {
    }

    /**
     * True only in READY; the base class never sets READY itself.
     */
    public boolean isLoaded() {
        return (mState == StateID.READY);
    }

    public boolean isNormalized() {
        return true;
    }

    public void setNaturalSize(int naturalWidth, int naturalHeight) {
        this.mNaturalWidth = naturalWidth;
        this.mNaturalHeight = naturalHeight;
    }

    public void setForcePageRefresh() {
        mForcePageRefresh = true;
    }

    public abstract SearchReader getSearchHelper();

    public Bitmap getBitmap() {
        return null;
    }

    public CustomTheme getTheme() {
        return null;
    }

    public Bitmap getOffscreenBitmap() {
        return null;
    }

    public void updateViewport(ReaderState.Zoom updatedZoom) {

    }

    /**
     * Asks the native reader every time and builds the Size from the two doubleVal out-values.
     */
    public Size naturalSize() {
        RMSDKWrapperCallbackParam widthRMSDKCallbackParam = new RMSDKWrapperCallbackParam();
        RMSDKWrapperCallbackParam heightRMSDKCallbackParam = new RMSDKWrapperCallbackParam();
        RMSDK_API.reader_getNaturalSize(mNativeReaderHandle, widthRMSDKCallbackParam,
                heightRMSDKCallbackParam);

        return new Size(widthRMSDKCallbackParam.doubleVal, heightRMSDKCallbackParam.doubleVal);

    }

    public void setPagingMode(Types.PAGING_MODE pagingMode) {
        RMSDK_API.reader_setPagingMode(mNativeReaderHandle, pagingMode.getNumVal());
    }

    /**
     * The name comes back in objectVal and is cast to String.
     */
    public String pageName(double position) {
        RMSDKWrapperCallbackParam rmsdkWrapperCallbackParam = new RMSDKWrapperCallbackParam();
        RMSDK_API.reader_getPageNameByPosition(mNativeReaderHandle, position, rmsdkWrapperCallbackParam);
        return (String) rmsdkWrapperCallbackParam.objectVal;
    }

    public boolean isValid() {
        return RMSDK_API.reader_isValid(mNativeReaderHandle);
    }

    public boolean isPasswordProtected() {
        return Utils.toBool(RMSDK_API.reader_isPasswordProtected(mNativeReaderHandle));
    }

    public boolean isBookLoaded() {
        return false;
    }

    public void showPageNumbers(boolean showPageNumbers) {
        RMSDK_API.reader_showPageNumbers(mNativeReaderHandle, showPageNumbers);
    }

    /**
     * The native call fills a four-element array in the order xMin, xMax, yMin, yMax, which is
     * copied into positions even when the call fails. The result is true only when the return code
     * equals SUCCESS.
     */
    public boolean getRangeBox(long startHandle, long endHandle, Types.BoxRect positions) {
        double[] position = {0, 0, 0, 0};

        int retCode = RMSDK_API.reader_getRangeBox(mNativeReaderHandle, startHandle, endHandle, position);
        positions.xMin = position[0];
        positions.xMax = position[1];
        positions.yMin = position[2];
        positions.yMax = position[3];
        return retCode == Types.RET_CODE.SUCCESS.getNumVal();
    }

    /**
     * Reads the selection highlight at index as two native handles and wraps them in Location
     * objects.
     */
    public LocationRange getSelectedRange(int index) {
        RMSDKWrapperCallbackParam startHandle = new RMSDKWrapperCallbackParam();
        RMSDKWrapperCallbackParam endHandle = new RMSDKWrapperCallbackParam();

        RMSDK_API.reader_getHighlightRange(mNativeReaderHandle, Types.HIGHLIGHT_TYPE.HT_SELECTION.getNumVal(),
                index, startHandle, endHandle);
        Location startLoc = Location.CreateFromNativeHandle(startHandle.longVal);
        Location endLoc = Location.CreateFromNativeHandle(endHandle.longVal);
        LocationRange range = new LocationRange(startLoc, endLoc);
        // The temporary Location wrappers are released once the range is built from them; callers
        // release the returned range, as highlightCurrentSelection and copyCurrentSelection do.
        startLoc.release();
        endLoc.release();
        return range;
    }

    /**
     * Unlike getSelectedRange, this leaves the raw start and end handles in the caller's
     * out-parameters and wraps nothing.
     */
    public void getAnnotationRange(int index, RMSDKWrapperCallbackParam startHandle, RMSDKWrapperCallbackParam endHandle) {
        RMSDK_API.reader_getHighlightRange(mNativeReaderHandle, Types.HIGHLIGHT_TYPE.HT_ANNOTATION.getNumVal(),
                index, startHandle, endHandle);
    }

    Location hitTestForText(double x, double y, boolean withoutForce) {
        // Without the force flag only a plain selection hit test is made
        int flags = withoutForce ? Types.HIT_TEST_FLAGS.HF_SELECT.getNumVal()
                : Types.HIT_TEST_FLAGS.HF_SELECT.getNumVal() | Types.HIT_TEST_FLAGS.HF_FORCE.getNumVal();
        // The hit test returns a native location handle at content coordinates (x, y), which is
        // wrapped in a Location.
        return Location.CreateFromNativeHandle(RMSDK_API.reader_hitTest(mNativeReaderHandle, x, y, flags));
    }

    /**
     * Returns the raw native handle rather than a Location wrapper.
     */
    public long getLocationByCoordinate(Point point) {
        return RMSDK_API.reader_hitTest(mNativeReaderHandle, point.x, point.y,
                Types.HIT_TEST_FLAGS.HF_SELECT.getNumVal() | Types.HIT_TEST_FLAGS.HF_SELECT.getNumVal());
    }

    public int getAnnotationCount() {
        return RMSDK_API.reader_getHighlightCount(mNativeReaderHandle, Types.HIGHLIGHT_TYPE.HT_ANNOTATION.getNumVal());
    }

    public boolean getAutoRedrawState() {
        return RMSDK_API.reader_getAutoRedrawState(mNativeReaderHandle);
    }

    public void setAutoRedrawState(boolean doAutoRedraw) {
        RMSDK_API.reader_setAutoRedrawState(mNativeReaderHandle, doAutoRedraw);
    }

    public String getPageText() {
        RMSDKWrapperCallbackParam pageText = new RMSDKWrapperCallbackParam();
        RMSDK_API.reader_getPageText(mNativeReaderHandle, pageText);
        return (String) pageText.objectVal;
    }

    public String getRangeText(LocationRange locationRange) {
        RMSDKWrapperCallbackParam strRange = new RMSDKWrapperCallbackParam();
        RMSDK_API.reader_getRangeText(mNativeReaderHandle, locationRange.getStartLocation().getHandle(),
                locationRange.getEndLocation().getHandle(), strRange);
        return (String) strRange.objectVal;
    }

    /**
     * Looks only at the first selection (index 0). When there is no selection the result is null
     * and the range text is not read.
     */
    public String selectedText() {
        String selectedText = null;
        int count = RMSDK_API.reader_getHighlightCount(mNativeReaderHandle, Types.HIGHLIGHT_TYPE.HT_SELECTION.getNumVal());
        if (count > 0) {
            RMSDKWrapperCallbackParam aSelectionStartLocationPtr = new RMSDKWrapperCallbackParam();
            RMSDKWrapperCallbackParam aSelectionEndLocationPtr = new RMSDKWrapperCallbackParam();
            RMSDK_API.reader_getHighlightRange(mNativeReaderHandle, Types.HIGHLIGHT_TYPE.HT_SELECTION.getNumVal(), 0, aSelectionStartLocationPtr, aSelectionEndLocationPtr);
            final RMSDKWrapperCallbackParam selectedTextParam = new RMSDKWrapperCallbackParam();
            RMSDK_API.reader_getRangeText(mNativeReaderHandle, aSelectionStartLocationPtr.longVal,
                    aSelectionEndLocationPtr.longVal, selectedTextParam);
            selectedText = (String) selectedTextParam.objectVal;
            if (!(selectedText.length() >= 0)) {
                selectedText = null;
            }
        }
        return selectedText;
    }

    public void setHighlightTextColor(int highlightIndex, int color) {
        RMSDK_API.reader_setHighlightColor(mNativeReaderHandle, Types.HIGHLIGHT_TYPE.HT_ANNOTATION.getNumVal(), highlightIndex, color);
    }

    /**
     * Recolors every current selection highlight, from index 0 to the count less one; with no
     * selections the loop does not run.
     */
    public void setSelectedTextColor(int color) {
        int noOfSelections = RMSDK_API.reader_getHighlightCount(mNativeReaderHandle,
                Types.HIGHLIGHT_TYPE.HT_SELECTION.getNumVal());
        for (int i = 0; i < noOfSelections; i++) {
            RMSDK_API.reader_setHighlightColor(mNativeReaderHandle, Types.HIGHLIGHT_TYPE.HT_SELECTION.getNumVal(), i, color);
        }
    }

    public ReaderNavigation getNavigationController() {
        return mReaderNavigation;
    }

    public ReaderState getReaderState() {return mReaderState;}

    /**
     * Only the two stored colors change. Highlights that already exist keep their color, and new
     * annotation highlights take mHighLightColor in addHighlight.
     */
    public void setReadingTheme(CustomTheme aTheme) {
        mHighLightColor = aTheme.getColor(CustomTheme.KeysForTint.HIGHLIGHTCOLOR);
        mSelectionColor = aTheme.getColor(CustomTheme.KeysForTint.SELECTIONCOLOR);
    }

    public long getContentIterator(Location startLocation) {
        return RMSDK_API.reader_getContentIterator(mNativeReaderHandle, startLocation.getHandle());
    }

    /**
     * start and end bound the search by their native handles; the matched range and result come
     * back through the range and result out-parameters.
     */
    public int findText(String searchTuerm, Location start, Location end, int searchResultIndex, RMSDKWrapperCallbackParam range, RMSDKWrapperCallbackParam result) {
        return RMSDK_API.reader_findText(mNativeReaderHandle, start.getHandle(), end.getHandle(), searchResultIndex, searchTuerm, range, result);
    }

    /**
     * Results come back through the result out-parameter; the search* methods below read a list
     * handle and its entries, and releaseSearchList hands the list to the native side for release.
     */
    public int findAllText(String searchTuerm, Location start, Location end, int searchResultCount, RMSDKWrapperCallbackParam result) {
        return RMSDK_API.reader_findAllText(mNativeReaderHandle, start.getHandle(), end.getHandle(), searchResultCount, searchTuerm, result);
    }

    public int getSearchListLength(long searchList) {
        return RMSDK_API.reader_getSearchListLength(searchList);
    }

    public long getSearchResultByIndex(long searchList, int resultNumber) {
        return RMSDK_API.reader_getSearchResultByIndex(searchList, resultNumber);
    }

    public String getSearchResultContext(long searchResult) {
        return RMSDK_API.reader_getSearchResultContext(searchResult);
    }

    public int getSearchResultMatchLength(long searchResult) {
        return RMSDK_API.reader_getSearchResultMatchLength(searchResult);
    }

    public int getSearchResultMatchIndex(long searchResult) {
        return RMSDK_API.reader_getSearchResultMatchIndex(searchResult);
    }

    public int getSearchResultPageNumber(long searchResult) {
        return RMSDK_API.reader_getSearchResultPageNumber(searchResult);
    }

    public int releaseSearchList(long searchList) {
        return RMSDK_API.reader_releaseSearchList(searchList);
    }

    public int selectSearchResult(long searchResult) {
        return RMSDK_API.reader_selectSearchResult(mNativeReaderHandle, searchResult);
    }

    public void pageDisplayAnimationEnd() {

    }

    public long getScreenEnd() {
        return RMSDK_API.reader_getScreenEnd(mNativeReaderHandle);
    }

    public Rect getReaderRect() {
        return null;
    }

    public long getDocEnd() {
        return RMSDK_API.reader_getDocEnd(mNativeReaderHandle);
    }

    public long getDocStart() {
        return RMSDK_API.reader_getDocStart(mNativeReaderHandle);
    }

    /**
     * Wraps the note text without adding spans, so the result is the same whether or not a context
     * is set.
     */
    public SpannableStringBuilder formatNoteText(final String aNoteText) {

        SpannableStringBuilder noteText = new SpannableStringBuilder(aNoteText);

        if (mContext == null) return noteText;

        return noteText;
    }

    /**
     * The native highlight is added whenever the range is valid, but the record gets a bookmark
     * and the result is true only when the adapter creates a BookmarkItem. An invalid range
     * changes nothing and returns false.
     */
    public boolean highlightSelectionWithEndpoints(final LocationRange range, final String noteText) {
        boolean retVal = false;

        if (range.isValid()) {
            addHighlight(Types.HIGHLIGHT_TYPE.HT_ANNOTATION, range);
            BookmarkItem bi = mBookmarkAdapter.createAnnotationWithRangeText(range);

            if (bi != null) {
                bi.setNoteText(noteText);
                mRecord.addBookmark(bi);
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * Highlights selection 0 as an annotation and stores a bookmark for it when one can be
     * created. With no valid selection it returns -1 and shows an error toast. The range is
     * released on both paths.
     */
    public int highlightCurrentSelection() {
        int retCode;
        LocationRange currentRange = getSelectedRange(0);
        if(currentRange.isValid())
        {
            // The result is addHighlight's code, which is the new highlight's index when it is
            // zero or more.
            retCode = addHighlight(Types.HIGHLIGHT_TYPE.HT_ANNOTATION, currentRange);
            BookmarkItem newBmItem = mBookmarkAdapter.createAnnotationWithRangeText(currentRange);
            if(newBmItem != null) {
                mRecord.addBookmark(newBmItem);
            }
        } else {
            retCode = -1;
            Toast toast = Toast.makeText(mContext, mContext.getString(R.string.ADD_HIGHLIGHT_ERROR), Toast.LENGTH_SHORT);
            toast.show();
        }
        currentRange.release();
        return retCode;
    }

    /**
     * Copies the text of selection 0 as plain text to the clipboard and returns 0. Without a valid
     * selection it returns -1 and shows the same error toast used for highlighting.
     */
    public int copyCurrentSelection() {
        int retCode;
        LocationRange currentRange = getSelectedRange(0);
        if(currentRange.isValid())
        {
            ClipData clip = ClipData.newPlainText("text", getRangeText(currentRange));
            // The clipboard and the success toast use the application context, while the error
            // path uses mContext.
            ClipboardManager clipboard = (ClipboardManager) ReaderApp.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(ReaderApp.getAppContext(), R.string.TEXT_COPIED, Toast.LENGTH_SHORT).show();
            retCode = 0;
        } else {
            retCode = -1;
            Toast toast = Toast.makeText(mContext, mContext.getString(R.string.ADD_HIGHLIGHT_ERROR), Toast.LENGTH_SHORT);
            toast.show();
        }
        currentRange.release();
        return retCode;
    }

    public void updateNote(BookmarkItem item) {
        mRecord.updateBookmark(item);
    }

    /**
     * For annotation highlights a return code of zero or more is taken as the new highlight's
     * index and recolored. For example, a result of 3 sets highlight 3 to mHighLightColor.
     * Selection highlights and negative codes are returned without recoloring.
     */
    public int addHighlight(Types.HIGHLIGHT_TYPE type, LocationRange range) {
        int retCode = RMSDK_API.reader_addHighlight(mNativeReaderHandle, type.getNumVal(),
                range.getStartLocation().getHandle(), range.getEndLocation().getHandle());

        if (retCode >= 0 && type.getNumVal() == Types.HIGHLIGHT_TYPE.HT_ANNOTATION.getNumVal()) {
            setHighlightTextColor(retCode, mHighLightColor);
        }
        return retCode;
    }

    public void updateCurrentScreenAnnotations(ContentRange ranges[]) {
        RMSDK_API.reader_updateScreenAnnotations(mNativeReaderHandle, ranges);
    }

    /**
     * Removes only the bookmark from the record and does not call the native reader; a null
     * bookmark is ignored.
     */
    public void removeHighlight(final BookmarkItem bookmark) {
        if (bookmark != null) {
            getRecord().removeBookmark(bookmark);
        }
    }

    public void removeAllHighlights(Types.HIGHLIGHT_TYPE highlightType) {
        RMSDK_API.reader_removeAllHighlights(mNativeReaderHandle, highlightType.getNumVal());
    }

    /**
     * Removes one native highlight by type and index without touching the record's bookmarks.
     */
    public void removeHighlight(Types.HIGHLIGHT_TYPE highlightType, int highlightIndex) {
        RMSDK_API.reader_removeHighlight(mNativeReaderHandle, highlightType.getNumVal(), highlightIndex);
    }

    public void removeCurrentSelection(int index) {
        RMSDK_API.reader_removeHighlight(mNativeReaderHandle, Types.HIGHLIGHT_TYPE.HT_SELECTION.getNumVal(), index);
    }
    public void pageNavigated(int pageNumber) {

    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void finishAction() {

    }
    public boolean isReadiumBased() {
        return false;
    }

    public boolean applyTogglePageNumberOption() {
        return true;
    }

    public boolean shouldDisplayTogglePageNumber() {
        return false;
    }

    /**
     * Passes true to the listener; notifyRefreshedPaintBegin passes false. Both do nothing when no
     * listener is set.
     */
    public void notifyPaintBegin() {
        if (mPaintListener != null)
            mPaintListener.onPaintBegin(true);
    }

    public void notifyRefreshedPaintBegin() {
        if (mPaintListener != null)
            mPaintListener.onPaintBegin(false);
    }

    public void onClick(final Point point) {
    }

    public boolean onSelectionChanged(final Point startPt, final Point endPt) {
        return false;
    }

    public void onLongPressDragged(final Point ptInContent) {
    }

    public boolean onLongPress(final Point point) {
        return false;
    }

    /**
     * The state becomes CLOSED before the native reader closes. The cache, navigation and record
     * are then closed if present, and every reference is dropped with the handle set to 0, so no
     * reader method that uses the handle or mState should run after this.
     */
    public void close() {
        setState(StateID.CLOSED);
        RMSDK_API.reader_close(mNativeReaderHandle);

        if (mCache != null) {
            mCache.close();
        }
        mCache = null;

        if (mReaderNavigation != null) {
            mReaderNavigation.close();
        }
        mReaderNavigation = null;

        if (mRecord != null) {
            mRecord.close();
        }

        mContext = null;
        mNativeReaderHandle = 0L;
        mRecord = null;
        mMediaOverlayControl = null;
        mPaintListener = null;
        mState = null;
        mStateFactory = null;
    }

    public PageCache getCache() {
        return mCache;
    }

    /**
     * Empties the page cache but keeps it; close is what drops it.
     */
    public void clearCache() {
        if (mCache != null) {
            mCache.clearCache();
        }
    }

    public MediaOverlayControl getMediaOverlay() {
        return null;
    }

    public OnPaintListener getPaintListener() {
        return null;
    }

    public void setPaintListener(OnPaintListener listener) {
        this.mPaintListener = listener;
    }

    public boolean resetZoom() {
        return false;
    }

    public boolean hasFontOptions() {
        return true;
    }

    public boolean shouldInvertPageCache() {
        return true;
    }
}
