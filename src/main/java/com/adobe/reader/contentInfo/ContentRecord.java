/*
 * Wraps one native record handle from the RMSDK layer and caches what it reports: Dublin Core
 * metadata, file paths, reading settings kept as string private data, tags, rights and the
 * bookmark list. Most fields are only filled by load(), so getters such as isNew() or isExpired()
 * depend on load() having run first. Reader settings are written straight back through
 * setPrivateData under READER_NS, while fulfillment flags come from ADEPT_NS. Bookmarks are loaded
 * lazily from the annotation file, kept sorted for binary search, and written by a delayed task
 * that each change reschedules. Observers hear about bookmark changes and about close() through
 * java.util.Observable.
 */
package com.adobe.reader.contentInfo;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;

import com.adobe.reader.ReaderApp;
import com.adobe.reader.library.Library;
import com.adobe.reader.reader.BookmarkItem;
import com.adobe.reader.rmsdk.RMSDKWrapperCallbackParam;
import com.adobe.reader.rmsdk.RMSDK_API;
import com.adobe.reader.rmsdk.Types;
import com.adobe.reader.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ContentRecord extends Observable {
    /**
     * READER_NS holds this reader's own settings, read and written by getPrivateData and
     * setPrivateData; ADEPT_NS is only read, for the acsm, fulfilled, synced and fulfillment keys.
     */
    public static final String READER_NS = "http://ns.adobe.com/digitaleditions";
    private static final String ADEPT_NS = "http://ns.adobe.com/adept";

    /**
     * Keys for private data entries; every value is stored and read back as a string.
     */
    public static final String RECORD_PRIVATE_EXPIRED = "expired";
    private static final String RECORD_PRIVATE_EXPIRATION_TIME = "expirationTime";
    private static final String RECORD_PRIVATE_MARGIN_SIZE = "marginSize";
    private static final String RECORD_PRIVATE_FONT_SIZE = "fontSize";
    private static final String RECORD_PRIVATE_LAST_PAGE_READ = "lastPageRead";
    private static final String RECORD_PRIVATE_TOTAL_PAGE_COUNT = "totalPageCount";
    private static final String RECORD_PRIVATE_STATUS = "status";
    private static final String RECORD_PRIVATE_FULFILLMENT_ID = "fulfillment";
    private static final String RECORD_PRIVATE_PDF_LAST_READ_ZOOM = "PDFlastZoomLevel";
    private static final String RECORD_PRIVATE_SHOW_PAGE_NUMBER = "showPageNumber";
    private static final String RECORD_IS_MARKED_AS_FAVOUTRITE = "isFavourite";
    private static final String RECORD_IS_ORIENTATION_LOCK_ON = "isOrientationLockOn";
    private static final String CONTENT_RECORD_TYPE = "bookContentType";
    private static final String PURCHASED_TAG_ID = "adept::purchased";
    private static final String BORROWED_TAG_ID = "adept::borrowed";
    /**
     * Indexed by TEXT_SIZE.getNumVal() and MARGIN_SIZE.getNumVal(), so the table lengths must
     * match the enum sizes, 5 and 3.
     */
    private final static int[] TEXT_SIZE_VALUES = {12, 17, 22, 28, 34};
    public final static int[] MARGIN_SIZE_VALUES = {0, 24, 100};

    /**
     * Top and bottom insets are the same for every margin size; only the side padding changes.
     */
    private final static int TOP_MARGIN = 128;
    private final static int BOTTOM_MARGIN = 130;

    /**
     * numVal matches the ordinal and indexes TEXT_SIZE_VALUES, e.g. TS_LARGE gives 22.
     */
    public static enum TEXT_SIZE {
        TS_SMALL(0), TS_MEDIUM(1), TS_LARGE(2), TS_EXTRA_LARGE(3), TS_ULTRA_LARGE(4);
        private TEXT_SIZE(int val) {
            numVal = val;
        }

        private int numVal;

        public int getNumVal() {
            return numVal;
        }
    }

    /**
     * numVal is the value setMarginSize stores, and initializeMarginSize turns it back into a
     * constant through values(), so numVal must equal the ordinal.
     */
    public static enum MARGIN_SIZE {
        M_SMALL(0), M_MEDIUM(1), M_LARGE(2);

        private MARGIN_SIZE(int val) {
            numVal = val;
        }

        private int numVal;

        public int getNumVal() {
            return numVal;
        }
    }

    /**
     * Passed as the argument of notifyObservers so observers can tell the two events apart.
     */
    public enum NotificationType {
        BOOKMARKS_CHANGED,
        RECORD_CLOSED
    }

    /**
     * Derived from the content URL in load() and passed to the rights and metadata calls; unlike
     * mRecordType, it is not persisted.
     */
    private Types.RECORD_TYPE mType = Types.RECORD_TYPE.UNKNOWN;

    /**
     * Held weakly, so this record does not keep the library from being collected.
     */
    private WeakReference<Library> mLibrary;
    private String mContentURL;
    private String mContentFilePath = null;
    private boolean mIsACSM = false;
    // Fulfilled only means the fulfilled tag is set.
    private boolean mIsFulfilled;
    private boolean mIsSynced;
    /**
     * Native handle given to every RMSDK_API call made by this class.
     */
    private long mRecordHandle;
    private Date mCreationTime;
    private String mTitle;
    private String mAuthor;
    private String mPublisher;
    private String mPublisherDate;
    private Date mLastReadTime;
    private ContentRecordThumbnailInfo mThumbnailInfo;
    private String mBookmarkFilePath;
    private int mTotalPageCount;
    private String mFulfillmentID;
    /**
     * -1 when no position has been stored; isDone compares it with mTotalPageCount.
     */
    private double mLastPageReadPosition;
    private String mOrientationLockOn;

    /**
     * Kept as the raw stored string, not parsed into a boolean.
     */
    private String mIsFavourite;
    private String mBookmark;
    private Date mExpirationTime;
    private int mFontSize;
    private boolean mShowPageNumber;
    private MARGIN_SIZE mMarginSize;
    /**
     * Null until first needed; loadBookmarks fills it and close() sets it back to null.
     */
    private List<BookmarkItem> mBookmarks = null;
    private ContentRecordBookmarkAdapter mCRBookmarkAdapter = new ContentRecordBookmarkAdapter();
    /**
     * The pending delayed save, if any; save() and saveBookmarks cancel it before acting.
     */
    private ScheduledFuture mSaveBookmarksFuture = null;

    private ContentRecordStatusInfo mStatusInfo;
    private Rights mRights;
    /**
     * Set by getRights and read by rights() to tell an expired record from other failures.
     */
    private Types.RET_CODE mRightsErrorCode;

    private ArrayList<TagInfo> mTags;
    private boolean mIsPurchased;
    private boolean mIsBorrowed ;
    private Types.RECORD_TYPE mRecordType;

    /**
     * The pending save runs first, while the list still exists, so unsaved changes are written
     * before the items are released. After close(), a later getBookmarks reloads the list from the
     * file.
     */
    public void close() {
        save();

        if (mBookmarks != null) {
            for (BookmarkItem bookmarkItem : mBookmarks) {
                bookmarkItem.release();
            }
            mBookmarks.clear();
        }
        mBookmarks = null;
        notifyClosed();
    }

    /**
     * setChanged is needed because Observable.notifyObservers does nothing unless the changed flag
     * is set.
     */
    private void notifyClosed() {
        setChanged();
        notifyObservers(NotificationType.RECORD_CLOSED);
    }

    public boolean isACSM() {
        return mIsACSM;
    }

    public boolean isFulfilled() {
        return mIsFulfilled;
    }

    public boolean isSynced() { return mIsSynced; }

    /**
     * M_MEDIUM gives side padding 24, so the result is Rect(24, 128, 24, 130).
     */
    public static Rect getMargin(MARGIN_SIZE sizeType) {
        int sidePadding = MARGIN_SIZE_VALUES[sizeType.getNumVal()];
        return new Rect(sidePadding, TOP_MARGIN, sidePadding, BOTTOM_MARGIN);
    }

    /**
     * Returns the shared table itself, indexed by MARGIN_SIZE.getNumVal().
     */
    public static int[] getAllMargins() {
        return MARGIN_SIZE_VALUES;
    }

    public Rect getMargin() {
        return ContentRecord.getMargin(mMarginSize);
    }

    /**
     * Only stores the handle and creates the helpers; metadata, paths and settings stay unset
     * until load().
     */
    public ContentRecord(long handle, Library library) {
        mRecordHandle = handle;
        mLibrary = new WeakReference<>(library);
        mStatusInfo = new ContentRecordStatusInfo(this);
        mThumbnailInfo = new ContentRecordThumbnailInfo(this);
    }

    /**
     * The native call returns its result in param.objectVal, which is cast to String.
     */
    public String getPrivateData(String key) {
        RMSDKWrapperCallbackParam param = new RMSDKWrapperCallbackParam();
        RMSDK_API.record_getPrivateData(mRecordHandle, READER_NS, key, param);
        return (String) param.objectVal;
    }

    public void setPrivateData(String key, String value) {
        RMSDK_API.record_setPrivateData(mRecordHandle, READER_NS, key, value);
    }

    public long getRecordHandle() {
        return mRecordHandle;
    }

    /**
     * The first call reads the annotation file; later calls return the same cached list.
     */
    public List<BookmarkItem> getBookmarks() {
        if (mBookmarks == null)
            loadBookmarks();
        return mBookmarks;
    }

    public Types.RECORD_TYPE getType() {
        return mType;
    }

    public int getFontSize() {
        return mFontSize;
    }

    public MARGIN_SIZE getMarginSize() {
        return mMarginSize;
    }

    public double getLastPageReadPosition() {
        return mLastPageReadPosition;
    }

    /**
     * The field and the stored string are updated together; 12.0 is stored as "12.0" and load()
     * parses it back with Double.parseDouble.
     */
    public void setLastPageReadPosition(double lastPageReadPosition) {
        mLastPageReadPosition = lastPageReadPosition;
        setPrivateData(RECORD_PRIVATE_LAST_PAGE_READ, Double.toString(lastPageReadPosition));
    }

    public String isFavourite() {
        return mIsFavourite;
    }
    public Date expirationTime() {
        return mExpirationTime;
    }

    public void setIsFavourite(String isFavourite) {
        mIsFavourite = isFavourite;
        setPrivateData(RECORD_IS_MARKED_AS_FAVOUTRITE, isFavourite);
    }

    /**
     * load() takes mExpirationTime from record_getExpirationTime, not from this key, so the stored
     * text only records the value.
     */
    public void setExpirationTimeInterval(Date date) {
        mExpirationTime = date;
        setPrivateData(RECORD_PRIVATE_EXPIRATION_TIME, date.toString());
    }

    public void setFontSize(int fontSize) {
        mFontSize = fontSize;
        setPrivateData(RECORD_PRIVATE_FONT_SIZE, Integer.toString(fontSize));
    }

    /**
     * Stores the numVal, e.g. M_LARGE is stored as "2".
     */
    public void setMarginSize(MARGIN_SIZE marginSize) {
        mMarginSize = marginSize;
        setPrivateData(RECORD_PRIVATE_MARGIN_SIZE, String.valueOf(marginSize.getNumVal()));
    }

    /**
     * Stores the numVal, which initializeRecordType later uses as an index into
     * RECORD_TYPE.values().
     */
    public void setRecordType(Types.RECORD_TYPE recordType) {
        mRecordType = recordType;
        setPrivateData(CONTENT_RECORD_TYPE, Integer.toString(recordType.getNumVal()));
    }

    public Types.RECORD_TYPE getRecordType() {
        return mRecordType;
    }

    public void setLastReadZoomName(String zoomName) {
        setPrivateData(RECORD_PRIVATE_PDF_LAST_READ_ZOOM, zoomName);
    }

    public String lastReadZoomName() {
        return getPrivateData(RECORD_PRIVATE_PDF_LAST_READ_ZOOM);
    }

    public String status() {
        return mStatusInfo.getStatus();
    }

    public String fulfillmentID() {
        return mFulfillmentID;
    }

    public void setStatus(ContentRecordStatusInfo.RECORD_STATUS status) {
        mStatusInfo.setStatus(status);
    }

    /**
     * A last-read time of 0 counts as never opened; mLastReadTime must have been set by load() or
     * updateLastReadTime first.
     */
    public Boolean isNew() {
        return mLastReadTime.getTime() == 0;
    }

    public Boolean isThumbnailNew() {
        return mThumbnailInfo.isThumbnailNew();
    }

    /**
     * Returns false when load() stopped before a path was set, as well as when the file is gone.
     */
    public Boolean doesExist() {
        if (mContentFilePath == null) {
            return false;
        }
        File f = new File(mContentFilePath);
        if (f.exists()) {
            return true;
        } else {
            return false;
        }
    }

    public String lastReadBookmark() {
        return mBookmark;
    }

    /**
     * Re-reads the last-read time afterwards, so mLastReadTime matches what the record now
     * reports.
     */
    public void setLastReadBookmark(String bookmark) {
        mBookmark = bookmark;
        RMSDK_API.record_setLastReadBookmark(mRecordHandle, bookmark);
        updateLastReadTime();
    }


    /**
     * mTitle, mPublisher and mAuthor must be non-null here. An empty title becomes the text after
     * the last '/', so "/sdcard/Books/a.epub" gives "a.epub".
     */
    public void setDefaultValueForMetadata() {
        if (mTitle.length() == 0) {
            int lastIndex = mContentFilePath.lastIndexOf('/');
            mTitle = mContentFilePath.substring(lastIndex + 1);
        }
        if (mPublisher.length() == 0) {
            mPublisher = "";
        }

        if (mAuthor.length() == 0) {
            mAuthor = "";
        }
    }

    /**
     * One param object is reused, so each call overwrites objectVal before the previous value is
     * stored.
     */
    public void loadMetaData() {
        RMSDKWrapperCallbackParam param = new RMSDKWrapperCallbackParam();
        RMSDK_API.record_getMetadata(mRecordHandle, "DC.title", param);
        mTitle = (String) param.objectVal;
        RMSDK_API.record_getMetadata(mRecordHandle, "DC.publisher", param);
        mPublisher = (String) param.objectVal;
        RMSDK_API.record_getMetadata(mRecordHandle, "DC.date", param);
        mPublisherDate = (String) param.objectVal;
        RMSDK_API.record_getMetadata(mRecordHandle, "DC.creator", param);
        mAuthor = (String) param.objectVal;

    }

    /**
     * A zero readerHandle rebuilds metadata from the record type; otherwise it comes from the open
     * reader. Unlike load(), this method passes the stored page count to Integer.parseInt with no
     * empty check, so an empty value throws NumberFormatException.
     */
    public void reloadMetaData(long readerHandle) {
        if (readerHandle == 0) {
            RMSDK_API.record_setMetaData(mRecordHandle, mType);
        } else {
            RMSDK_API.record_setMetaDataWithReader(mRecordHandle, readerHandle);
        }
        loadMetaData();
        int total = Integer
                .parseInt(getPrivateData(ContentRecord.RECORD_PRIVATE_TOTAL_PAGE_COUNT));
        mTotalPageCount = total;
        mFulfillmentID = loadFulfillmentID();

        setDefaultValueForMetadata();
        loadTagsForRecord();
    }

    /**
     * The fulfillment id lives under ADEPT_NS, not READER_NS, so getPrivateData cannot be used.
     */
    public String loadFulfillmentID() {
        RMSDKWrapperCallbackParam param = new RMSDKWrapperCallbackParam();
        RMSDK_API.record_getPrivateData(mRecordHandle,
                ADEPT_NS, RECORD_PRIVATE_FULFILLMENT_ID, param);
        return (String) param.objectVal;
    }

    /**
     * Asks the native side for the fulfillment type using the library's purchased and borrowed tag
     * handles, then wraps each tag and sets the flags from the tag ids.
     */
    public void loadTagsForRecord() {
        RMSDK_API.record_getFulfillmentType(mRecordHandle, mLibrary.get().getPurchasedTagHandle(),
                mLibrary.get().getBorrowedTagHandle(), true);
        int tagCount = RMSDK_API.record_getTagsLength(mRecordHandle);
        if (mTags == null) mTags = new ArrayList<TagInfo>();
        // Both flags are cleared before the loop, so a tag that is no longer present stops
        // counting.
        mIsPurchased = mIsBorrowed = false;
        for (int i = 0; i < tagCount; i++) {
            long tagHandle = RMSDK_API.record_getTag(mRecordHandle, i);
            TagInfo tagInfo = new TagInfo(tagHandle);
            if (PURCHASED_TAG_ID.equals(tagInfo.tagId())) {
                mIsPurchased = true;
            } else if (BORROWED_TAG_ID.equals(tagInfo.tagId())) {
                mIsBorrowed = true;
            }
            mTags.add(tagInfo);
        }
    }

    public boolean isBorrowed() {
        return mIsBorrowed;
    }

    /**
     * A nonzero expiration is compared with the current time: expiring 1000 ms ago gives exp =
     * -1000 and true, expiring exactly now gives exp = 0 and false. A zero expiration falls back
     * to the stored "expired" flag, which only counts when it equals "true".
     */
    public boolean isExpired() {
        long expirationTimeInterval = mExpirationTime.getTime();
        if (expirationTimeInterval != 0) {
            long exp = expirationTimeInterval - System.currentTimeMillis();
            return !(exp >= 0);
        } else {
            if (!"true".equals(getPrivateData(RECORD_PRIVATE_EXPIRED))) {
                return false;
            }
            return true;
        }
    }

    /**
     * With 10 pages, position 9 gives 10 >= 10 and true. A never-read record with position -1 and
     * a page count of 0 also gives 0 >= 0 and true.
     */
    public boolean isDone() {
        return mLastPageReadPosition +1 >= mTotalPageCount;
    }
    /**
     * Only marks an error when the file exists and no rights object has been obtained by rights().
     */
    public void updateErrorState() {
        if (!doesExist())        {
            return;
        }
        if (mRights == null) {
            mStatusInfo.setStatus(ContentRecordStatusInfo.RECORD_STATUS.RS_ERRORS);
        }
    }

    public void setStatusWithRetCode(Types.RET_CODE code) {
        mStatusInfo.setStatusWithRetCode(code);
    }

    /**
     * Missing or empty data gives the medium size, 17. Stored values outside 12..34 also fall back
     * to 17. Values inside the range are kept even when they are not in the table, so 20 stays 20.
     * Non-numeric text throws NumberFormatException.
     */
    private void initializeFontSize() {
        String sizeString = getPrivateData(ContentRecord.RECORD_PRIVATE_FONT_SIZE);
        if (sizeString == null || sizeString.length() == 0) {
            mFontSize = TEXT_SIZE_VALUES[TEXT_SIZE.TS_MEDIUM.getNumVal()];
        } else {
            mFontSize = Integer.parseInt(sizeString);
            if (mFontSize < TEXT_SIZE_VALUES[TEXT_SIZE.TS_SMALL.getNumVal()]
                    || mFontSize > TEXT_SIZE_VALUES[TEXT_SIZE.TS_ULTRA_LARGE.getNumVal()]) {
                mFontSize = TEXT_SIZE_VALUES[TEXT_SIZE.TS_MEDIUM.getNumVal()];
            }
        }
    }

    /**
     * The stored value is an ordinal, so "2" gives M_LARGE; missing or empty data gives M_MEDIUM.
     */
    private void initializeMarginSize() {
        String marginSizeStr = getPrivateData(ContentRecord.RECORD_PRIVATE_MARGIN_SIZE);
        if (marginSizeStr == null || marginSizeStr.length() == 0) {
            mMarginSize = MARGIN_SIZE.M_MEDIUM;
        } else {
            mMarginSize = MARGIN_SIZE.values()[Integer.parseInt(marginSizeStr)];

            if (mMarginSize.getNumVal() < MARGIN_SIZE.M_SMALL.getNumVal()
                    || mMarginSize.getNumVal() > MARGIN_SIZE.M_LARGE.getNumVal()) {
                mMarginSize = MARGIN_SIZE.M_MEDIUM;
            }
        }
    }

    /**
     * The stored text is used as an index into RECORD_TYPE.values(), so it must be a valid
     * ordinal.
     */
    private void initializeRecordType() {
        String typeStr = getPrivateData(CONTENT_RECORD_TYPE);
        if (typeStr == null || typeStr.length() == 0) {
            mRecordType = Types.RECORD_TYPE.UNKNOWN;
        } else {
            mRecordType = Types.RECORD_TYPE.values()[Integer.parseInt(typeStr)];
        }
    }

    public String getContentURL() {
        return mContentURL;
    }

    /**
     * Fills every cached field from the native record, reusing one param object for each call. It
     * returns false without setting paths, settings or tags when either URL is missing; it returns
     * true after the status check otherwise.
     */
    public boolean load() {
        loadMetaData();

        RMSDKWrapperCallbackParam param = new RMSDKWrapperCallbackParam();
        RMSDK_API.record_getContentURL(mRecordHandle, param);
        mContentURL = (String) param.objectVal;

        RMSDK_API.record_getAnnotationURL(mRecordHandle, param);
        String annotationURL = (String) param.objectVal;
        // Both URLs are required because the content and bookmark file paths are derived from them
        // next.
        if (mContentURL == null || mContentURL.isEmpty() || annotationURL == null
                || annotationURL.isEmpty()) {
            return false;
        }

        mContentFilePath = Utils.rmsdk_utils_getFilePath(mContentURL);
        mBookmarkFilePath = Utils.rmsdk_utils_getFilePath(annotationURL);

        RMSDK_API.record_getThumbnailURL(mRecordHandle, param);
        mThumbnailInfo.load((String) param.objectVal);

        mType = Utils.getRecordType(mContentURL);
        RMSDK_API.record_getPrivateData(mRecordHandle, ADEPT_NS, "acsm", param);
        // Any non-empty acsm value marks the record as ACSM; the flag is only ever set, never
        // cleared here.
        if (((String) param.objectVal).length() > 0) {
            mIsACSM = true;
        }

        RMSDK_API.record_getPrivateData(mRecordHandle, ADEPT_NS, "fulfilled", param);
        mIsFulfilled = ((String) param.objectVal).equals("true");
        RMSDK_API.record_getPrivateData(mRecordHandle, ADEPT_NS, "synced", param);
        mIsSynced = ((String) param.objectVal).equals("true");

        updateLastReadTime();

        RMSDK_API.record_getCreationTime(mRecordHandle, param);
        mCreationTime = new Date(param.longVal);

        String total = getPrivateData(ContentRecord.RECORD_PRIVATE_TOTAL_PAGE_COUNT);
        // A missing page count is treated as 0 pages.
        if (total.length() != 0) {
            mTotalPageCount = Integer.parseInt(total);
        } else {
            mTotalPageCount = 0;
        }
        mFulfillmentID = loadFulfillmentID();

        String lastPageRead = getPrivateData(RECORD_PRIVATE_LAST_PAGE_READ);
        // -1 records that no page has been read yet.
        if (lastPageRead == null || lastPageRead.length() == 0) {
            mLastPageReadPosition = -1;
        } else {
            mLastPageReadPosition = Double.parseDouble(lastPageRead);
        }

        mIsFavourite = getPrivateData(RECORD_IS_MARKED_AS_FAVOUTRITE);
        mOrientationLockOn = getPrivateData(RECORD_IS_ORIENTATION_LOCK_ON);
        mShowPageNumber = Boolean.parseBoolean(getPrivateData(RECORD_PRIVATE_SHOW_PAGE_NUMBER));
        initializeFontSize();
        initializeMarginSize();
        initializeRecordType();
        mThumbnailInfo.initializeThumbnail();

        RMSDK_API.record_getLastReadBookmark(mRecordHandle, param);
        mBookmark = (String) param.objectVal;

        // This must run after mContentFilePath is set, because an empty title is replaced by the
        // file name.
        setDefaultValueForMetadata();

        loadTagsForRecord();

        // An expiration of 0 means the record has no time limit, and isExpired then uses the
        // stored flag.
        RMSDK_API.record_getExpirationTime(mRecordHandle, param);
        mExpirationTime = new Date(param.longVal);

        mStatusInfo.checkStatus();

        return true;
    }

    public Bitmap thumbnail() {
        return mThumbnailInfo.getThumbnail();
    }

    public void setThumbnail(Bitmap thumbnail) {
        mThumbnailInfo.setThumbnail(thumbnail);
    }

    private void updateLastReadTime() {
        RMSDKWrapperCallbackParam param = new RMSDKWrapperCallbackParam();
        RMSDK_API.record_getLastReadTime(mRecordHandle, param);
        mLastReadTime = new Date(param.longVal);
    }

    public Date creationTime() {
        return mCreationTime;
    }

    public String title() {
        return mTitle;
    }

    public String contentFilePath() {
        return mContentFilePath;
    }

    public String author() {
        return mAuthor;
    }

    public String publisher() {
        return mPublisher;
    }

    public String publisherDate() {
        return mPublisherDate;
    }

    public Date lastReadTime() {
        return mLastReadTime;
    }
    /**
     * Deletes the thumbnail file and the annotation file; a failed delete is only logged.
     */
    public void cleanup() {
        mThumbnailInfo.removeThumbnailFile();
        File file = new File(mBookmarkFilePath);
        if (!file.delete()) {
            Log.e("eReader", "Failed to delete annotation file");
        }
    }

    public String loanId() {
        RMSDKWrapperCallbackParam param = new RMSDKWrapperCallbackParam();
        RMSDK_API.record_getLoanId(mRecordHandle, param);
        return param.getStringVal();
    }

    /**
     * The native return code is mapped to RET_CODE by ordinal. The rights handle is returned only
     * on SUCCESS, otherwise 0, and the code is kept for rights() to inspect.
     */
    long getRights() {
        RMSDKWrapperCallbackParam param = new RMSDKWrapperCallbackParam();
        int codeStatus = RMSDK_API.record_getRights(mRecordHandle, mType, param);
        mRightsErrorCode = Types.RET_CODE.values()[codeStatus];
        if (mRightsErrorCode == Types.RET_CODE.SUCCESS) {
            return param.longVal;
        } else {
            return 0;
        }
    }

    /**
     * On success, a nonzero display-permission expiration is persisted, which also updates
     * mExpirationTime for isExpired. On failure, only RET_RECORD_CORE_EXPIRED marks the status as
     * expired, and null is returned. A failure does not clear an earlier mRights.
     */
    Rights rights() {
        long rightsHandle = getRights();
        if (rightsHandle != 0) {
            mRights = new Rights(rightsHandle);
            if (mRights.getDisplayPermission().mExpiration != 0) {
                setExpirationTimeInterval(new Date(mRights.getDisplayPermission().mExpiration));
            }
            return mRights;
        }
        if (mRightsErrorCode == Types.RET_CODE.RET_RECORD_CORE_EXPIRED) {
            mStatusInfo.setExpiredStatus(true);
        }

        return null;
    }

    /**
     * Observers are told at once, but the write waits 5000 ms; each further change restarts the
     * timer, so a burst of edits is saved once.
     */
    private void notifyBookmarksChanged() {
        setChanged();
        notifyObservers(NotificationType.BOOKMARKS_CHANGED);
        saveBookmarks(5000);
    }

    /**
     * Binary search needs mBookmarks sorted by BookmarkItem's ordering. A negative result is
     * turned into the insertion point, so -3 becomes index 2. A bookmark that compares equal to an
     * existing one is not added.
     */
    public void addBookmark(BookmarkItem newBookmark) {
        if (mBookmarks == null)
            loadBookmarks();
        int index = Collections.binarySearch(mBookmarks, newBookmark);
        if (index < 0 || index >= mBookmarks.size()) {
            addBookmark((index < 0) ? (-index) - 1 : index, newBookmark);
        }
    }

    /**
     * Inserts at the given index without checking order; callers must keep the list sorted or
     * later binary searches fail.
     */
    public void addBookmark(int index, BookmarkItem newBookmark) {
        if (mBookmarks == null)
            loadBookmarks();
        mBookmarks.add(index, newBookmark);
        notifyBookmarksChanged();
    }

    /**
     * Leaves the list unchanged and only notifies and reschedules the save, and only when the
     * bookmark is found.
     */
    public void updateBookmark(BookmarkItem bookmark) {
        if (mBookmarks == null)
            loadBookmarks();
        int index = Collections.binarySearch(mBookmarks, bookmark);
        if (index < 0 || index >= mBookmarks.size())
            return;
        notifyBookmarksChanged();
    }

    /**
     * Returns whether a matching bookmark was found, so callers can skip notification when nothing
     * changed.
     */
    private boolean removeAndReleaseBookmark(BookmarkItem bookmark) {
        int index = Collections.binarySearch(mBookmarks, bookmark);
        if (index >= 0 && index < mBookmarks.size()) {
            removeAndReleaseBookmark(index);
            return true;
        }
        return false;
    }

    private void removeAndReleaseBookmark(int index) {
        BookmarkItem bookmark = mBookmarks.remove(index);
        bookmark.release();
    }

    /**
     * Plain string equality, so the same file reached by two different path spellings does not
     * match.
     */
    public boolean correspondsTo(FileInfo file) {
        return file.getPath().equals(mContentFilePath);
    }

    /**
     * Unlike add, removal does not load the list lazily; with no list there is nothing to remove.
     */
    public void removeBookmark(BookmarkItem bookmark) {
        if (mBookmarks == null) {
            // Doesn't make sense to remove from a null list
            Log.e("eReader",
                    "ContentRecord.removeBookmark(): Bookmark list is null");
            return;
        }
        if (removeAndReleaseBookmark(bookmark))
            notifyBookmarksChanged();
    }

    public void removeBookmarks(ArrayList<BookmarkItem> bookmarks) {
        if (mBookmarks == null) {
            // Doesn't make sense to remove from a null list
            Log.e("eReader", "ContentRecord.removeBookmark(): Bookmark list is null");
            return;
        }
        // |= keeps the loop going past failed removals and sends one notification for the whole
        // batch.
        boolean removedAtLeastOne = false;
        for (BookmarkItem bookmark : bookmarks)
            removedAtLeastOne |= removeAndReleaseBookmark(bookmark);
        if (removedAtLeastOne)
            notifyBookmarksChanged();
    }


    /**
     * The delayed save reads this list on an executor thread, so it is wrapped in a synchronized
     * list.
     */
    private void loadBookmarks() {
        mBookmarks = Collections.synchronizedList(mCRBookmarkAdapter.getBookmarks(mBookmarkFilePath));
    }

    /**
     * Writes at once only when a delayed save is still pending, cancelling it and saving on the
     * calling thread; with nothing pending, nothing is written.
     */
    public void save() {

        if (mSaveBookmarksFuture != null && !mSaveBookmarksFuture.isDone()) {
            mSaveBookmarksFuture.cancel(true);
            mCRBookmarkAdapter.saveBookmarks(mBookmarkFilePath, mBookmarks);
        }
    }

    /**
     * Any earlier pending save is cancelled, possibly interrupting it, before the new one is
     * scheduled, so only the latest schedule runs.
     */
    private void saveBookmarks(long delay) {
        Runnable saveBookmarks = new Runnable() {
            @Override
            public void run() {
                mCRBookmarkAdapter.saveBookmarks(mBookmarkFilePath, mBookmarks);
            }
        };

        if (mSaveBookmarksFuture != null && !mSaveBookmarksFuture.isDone())
            mSaveBookmarksFuture.cancel(true);
        mSaveBookmarksFuture = ReaderApp.getExecutorService().schedule(
                saveBookmarks, delay, TimeUnit.MILLISECONDS);
    }


    /**
     * Repeats load()'s ACSM, fulfilled and synced reads in the background; the caller must pass a
     * RMSDKWrapperCallbackParam as the first argument.
     */
    class LoadInBackground extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            RMSDKWrapperCallbackParam param = (RMSDKWrapperCallbackParam) params[0];
            RMSDK_API.record_getPrivateData(mRecordHandle,
                    ContentRecord.ADEPT_NS, "acsm", param);
            // As in load(), this can only set the ACSM flag, never clear it.
            if (((String) param.objectVal).length() > 0) {
                mIsACSM = true;
            }

            RMSDK_API.record_getPrivateData(mRecordHandle, ADEPT_NS, "fulfilled", param);
            String fulfillmentStatus = (String) param.objectVal;
            mIsFulfilled = fulfillmentStatus.equals("true");

            RMSDK_API.record_getPrivateData(mRecordHandle, ADEPT_NS, "synced", param);
            String syncedStatus = (String) param.objectVal;
            mIsSynced = syncedStatus.equals("true");

            return null;
        }
    }
}
