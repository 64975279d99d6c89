/*
 * Default reader state that turns RMSDK events and async results into UI and navigation updates.
 * handleEvent confirms and opens external links and applies internal navigation to the page
 * position. handleAsyncResult first checks the result tag: initialization results are skipped,
 * ignore-caching results are dropped, and after-caching results move the reader to READY on the UI
 * thread. Any other result is dispatched on its message to start or update text selection, cache
 * or blit a rendered bitmap, or repaint. The current selection and its action mode are kept here
 * and torn down by clearSelection and finishAction.
 */
package com.adobe.reader.States;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ActionMode;

import com.adobe.reader.ReaderApp;
import com.adobe.reader.contentInfo.ContentRecord;
import com.adobe.reader.reader.BookmarkItem;
import com.adobe.reader.reader.PageCache;
import com.adobe.reader.reader.RMSDKReader;
import com.adobe.reader.reader.ReaderBase;
import com.adobe.reader.reader.TextSelection;
import com.adobe.reader.reader.ui.RMSDKBookPageView;
import com.adobe.reader.rmsdk.RMSDKWrapperCallbackParam;
import com.adobe.reader.rmsdk.Types;
import com.adobe.reader.rmsdk.async.ReaderAsyncResult;
import com.adobe.reader.utils.Utils;
import com.ebsco.ebscomobile.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class BaseState implements States {
    protected final RMSDKReader mReader;
    /**
     * Started on the UI thread when a selection begins and finished on orientation change.
     */
    protected ActionMode mActionMode = null;
    /**
     * Null when nothing is selected; replaced on RAM_SELECTION_STARTED after the old selection is
     * cleared and released.
     */
    protected TextSelection mSelection;

    public BaseState(RMSDKReader reader) {
        this.mReader = reader;
        mActionMode = null;
    }

    @Override
    public ReaderBase.StateID getState() {
        return null;
    }

    @Override
    public void handleEvent(int nMsgType, final RMSDKWrapperCallbackParam param0, final RMSDKWrapperCallbackParam param1,
                            final RMSDKWrapperCallbackParam param2) {
        // nMsgType is used directly as the MSG_TYPE ordinal.
        Types.MSG_TYPE msgType = Types.MSG_TYPE.values()[nMsgType];
        switch (msgType) {
            case READER_NAVIGATE_TO_URL:
                Activity activity = (Activity) this.mReader.getContext();
                // The dialog must be built and shown on the UI thread, so the work is posted to
                // the reader's activity.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        try {
                            String url = param1.getStringVal();
                            if (url != null)
                                URLDecoder.decode(url, "UTF-8");

                            // Only absolute http, https or ftp URLs matching this pattern get a
                            // prompt; a relative target such as chapter2.html or a mailto: target
                            // does not match and is ignored without feedback.
                            if (url != null && url.matches("\\b(https?|ftp)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]")) {
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            // Only the positive button opens the URL; the negative
                                            // button just dismisses the dialog through the same
                                            // listener.
                                            case DialogInterface.BUTTON_POSITIVE:
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                mReader.getContext().startActivity(intent);
                                                break;
                                        }
                                    }
                                };

                                // The {URL} placeholder in the localized message is replaced by
                                // the link text.
                                String msg = mReader.getContext().getString(R.string.OPEN_URL_MESSAGE).replace("{URL}", url);

                                new AlertDialog.Builder(mReader.getContext()).setMessage(msg)
                                        .setPositiveButton(R.string.OPEN, dialogClickListener)
                                        .setNegativeButton(R.string.CANCEL, dialogClickListener).show();
                            }

                        } catch (UnsupportedEncodingException e) {

                        }
                    }
                });
                break;

            case READER_REPORT_INTERNAL_NAVIGATION:
                // The reader decides whether the reported document position should be followed.
                if (shouldHandleInternalNavigation(param2.doubleVal)) {
                    // Position is set and listeners notified only when it actually changes, but
                    // the page is repainted either way.
                    if (this.mReader.getReaderNavigation().currentPagePosition() != param2.doubleVal) {
                        this.mReader.getReaderNavigation().setPagePosition(param2.doubleVal);
                        pageNavigated();
                    }

                    this.mReader.paint();

                    // The pending flag is cleared before the postNavigation hook runs.
                    this.mReader.getReaderNavigation().unsetNavigationPending();
                    postNavigation();
                } else
                    this.mReader.getReaderNavigation().clearPendingNavigation();

            default:
                break;
        }
    }

    /**
     * No-op hook run after an internal navigation has been applied.
     */
    protected void postNavigation() {
    }

    /**
     * Counts bookmarks on the current page of the active reader's record; returns 0 when there is
     * no reader or record.
     */
    private int getAnnotationCnt() {
        ReaderBase base = ReaderApp.getReader();
        ContentRecord record = base != null ? base.getRecord() : null;

        if (record == null)
            return 0;

        List<BookmarkItem> pageAnnotations = record.getBookmarks();
        pageAnnotations = base.getBookmarkAdapter().getAnnotationsOnCurrentPage(pageAnnotations);

        return pageAnnotations.size();
    }

    @Override
    public void handleAsyncResult(ReaderAsyncResult result) {
        // The order of the tag checks matters: only results whose tag is not INITIALIZING,
        // IGNORECACHING or AFTERCACHING reach the message switch.
        if (result.mTag != 0 && result.mTag == ReaderBase.StateID.INITIALIZING.getNumVal()) {
            // do nothing
        } else if (result.mTag == Types.TAG.IGNORECACHING.getNumVal()) {
            // ignore result
            return;
        } else if (result.mTag == Types.TAG.AFTERCACHING.getNumVal()) {
            ReaderApp.runOnUiThread(new Runnable() {
                public void run() {
                    if (mReader != null) {
                        mReader.setState(ReaderBase.StateID.READY);
                        pageNavigated();

                        //if we require an extra paint after caching as we have added annotations
                        if (getAnnotationCnt() > 0 && mReader.getReaderNavigation().shouldRepaint()) {
                            refreshedPaint(-1);

                            if (mReader.getReaderNavigation() != null)
                                mReader.getReaderNavigation().setShouldRepaint(false);
                        }

                        if (mReader.getReaderNavigation() != null)
                            mReader.getReaderNavigation().unsetNavigationPending();
                    }
                }
            });
            return;
        } else
            switch (result.getReaderMsg()) {
                case RAM_SELECTION_STARTED:
                    // start a new text selection
                    ArrayList<RMSDKWrapperCallbackParam> params = result.getOutParams();
                    if (mSelection != null) {
                        mSelection.clearSelection();
                        mSelection.release();
                    }
                    // Out params hold two long values for TextSelection at indices 0 and 1 and the
                    // box array at index 2.
                    int[] boxes = (int[]) params.get(2).objectVal;
                    mSelection = new TextSelection(params.get(0).longVal, params.get(1).longVal, boxes, mReader);

                    Activity activity = (Activity) mReader.getContext();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // startActionMode is called with a null callback on the UI thread.
                            mActionMode = mReader.getContentView().startActionMode(null);
                        }
                                       });
                    break;
                case RAM_SELECTION_UPDATED:
                    // update the current text selection
                    List<RMSDKWrapperCallbackParam> params1 = result.getOutParams();
                    int[] updatedBoxes = (int[]) params1.get(2).objectVal;
                    // Updates arriving with no active selection are ignored.
                    if (mSelection != null)
                        this.mSelection.updateSelection(params1.get(0).longVal, params1.get(1).longVal, updatedBoxes);
                    break;
                case RAM_RENDER_DONE:
                    // cache or show the offscreen bitmap
                    if (result.mTag == Types.TAG.CACHING.getNumVal()) {
                        PageCache.PageInfo info = new PageCache.PageInfo(Utils.compress(this.mReader.getOffscreenBitmap()),
                                this.mReader.getScreenBeginning());
                        this.mReader.addPageInfoToCache(info);
                    } else {
                        if (this.mReader.getOffscreenBitmap() != null) {
                            // blit receives an immutable copy (the false argument) rather than the
                            // offscreen bitmap itself.
                            Bitmap bmpCopy = this.mReader.getOffscreenBitmap().copy(mReader.getOffscreenBitmap().getConfig(), false);
                            this.mReader.blit(bmpCopy);
                        }
                    }
                    break;
                case RAM_REPAINT:
                    this.mReader.paint();
                    break;
                default:
            }
    }

    @Override
    public boolean shouldHandleInternalNavigation(double docPos) {
        return mReader.shouldHandleInternalNavigation(docPos);
    }

    @Override
    public void pageNavigated() {
        // Nothing happens, not even clearing the forced-refresh flag, when the reader has no
        // navigation object.
        if (this.mReader.getReaderNavigation() != null) {
            // The page range is recorded before any listener is notified, so listeners see the new
            // bounds.
            this.mReader.getReaderNavigation().setPageStart(this.mReader.getScreenBeginning());
            this.mReader.getReaderNavigation().setPageEnd(this.mReader.getScreenEnd());

            this.mReader.pageNavigated(0);
            this.mReader.getReaderNavigation().pageNavigated(null);
            this.mReader.getReaderNavigation().pageNavigatedOrRefreshed(null);
            mReader.setForcedPageRefresh(false);
        }
    }

    @Override
    public void refreshedPaint(int tag) {
        // Listeners are told a refresh is starting before the offscreen render is requested; the
        // after-caching path passes -1 as the tag.
        this.mReader.notifyRefreshedPaintBegin();
        this.mReader.paintToOffScreenBuffer(tag);
    }

    @Override
    public void paint(int tag) {
    }

    @Override
    public void onOrientationChange() {
        // Only acts when a selection exists: finishAction clears it, then the action mode is
        // closed.
        if (this.mSelection != null) {
            finishAction();
            this.mActionMode.finish();
        }
    }

    /**
     * Clears, releases and drops the selection, then removes the text grabber from the content
     * view, which is cast to RMSDKBookPageView.
     */
    public void clearSelection() {
        if (mSelection != null) {
            mSelection.clearSelection();
            mSelection.release();
            mSelection = null;

            ((RMSDKBookPageView)mReader.getContentView()).removeTextGrabber();
        }
    }

    @Override
    public void finishAction() {
        clearSelection();
    }

    public TextSelection getSelection() {
        return mSelection;
    }

    public void setSelection(TextSelection mSelection) {
        this.mSelection = mSelection;
    }
}
