// Stand-in for the native RMSDK: the library, records, activations and sync, kept in files.
package com.adobe.reader.rmsdk;

import android.graphics.Bitmap;

import com.adobe.reader.reader.ContentRange;
import com.adobe.reader.reader.ui.RMSDKWebView;
import com.adobe.reader.rmsdk.async.AsyncResultHandler;
import com.adobe.reader.rmsdk.async.ReaderAsyncResultHandler;
import com.adobe.reader.utils.Matrix;
import com.adobe.reader.utils.MulticastDelegate;

import java.util.concurrent.Executor;

final class Store {

    static Executor getExecutor() {
        throw new UnsupportedOperationException("getExecutor");
    }

    static void sdk_initialize(String appFolder) {
        throw new UnsupportedOperationException("sdk_initialize");
    }

    static void reader_setContentRecord(long record) {
        throw new UnsupportedOperationException("reader_setContentRecord");
    }

    static int library_getRecordCount() {
        throw new UnsupportedOperationException("library_getRecordCount");
    }

    static long library_getRecord(int index) {
        throw new UnsupportedOperationException("library_getRecord");
    }

    static long library_getPurchasedTag() {
        throw new UnsupportedOperationException("library_getPurchasedTag");
    }

    static long library_getBorrowedTag() {
        throw new UnsupportedOperationException("library_getBorrowedTag");
    }

    static String tag_getId(long tag) {
        throw new UnsupportedOperationException("tag_getId");
    }

    static long rights_getDisplayExpiration(long rights) {
        throw new UnsupportedOperationException("rights_getDisplayExpiration");
    }

    static void record_getPrivateData(long h, String ns, String key, RMSDKWrapperCallbackParam out) {
        throw new UnsupportedOperationException("record_getPrivateData");
    }

    static void record_setPrivateData(long h, String ns, String key, String value) {
        throw new UnsupportedOperationException("record_setPrivateData");
    }

    static void record_getMetadata(long h, String key, RMSDKWrapperCallbackParam out) {
        throw new UnsupportedOperationException("record_getMetadata");
    }

    static void record_setMetaData(long h, Types.RECORD_TYPE type) {
        throw new UnsupportedOperationException("record_setMetaData");
    }

    static void record_setMetaDataWithReader(long h, long reader) {
        throw new UnsupportedOperationException("record_setMetaDataWithReader");
    }

    static void record_getContentURL(long h, RMSDKWrapperCallbackParam out) {
        throw new UnsupportedOperationException("record_getContentURL");
    }

    static void record_getAnnotationURL(long h, RMSDKWrapperCallbackParam out) {
        throw new UnsupportedOperationException("record_getAnnotationURL");
    }

    static void record_getThumbnailURL(long h, RMSDKWrapperCallbackParam out) {
        throw new UnsupportedOperationException("record_getThumbnailURL");
    }

    static void record_getLastReadBookmark(long h, RMSDKWrapperCallbackParam out) {
        throw new UnsupportedOperationException("record_getLastReadBookmark");
    }

    static void record_getLoanId(long h, RMSDKWrapperCallbackParam out) {
        throw new UnsupportedOperationException("record_getLoanId");
    }

    static void record_getCreationTime(long h, RMSDKWrapperCallbackParam out) {
        throw new UnsupportedOperationException("record_getCreationTime");
    }

    static void record_getExpirationTime(long h, RMSDKWrapperCallbackParam out) {
        throw new UnsupportedOperationException("record_getExpirationTime");
    }

    static void record_getLastReadTime(long h, RMSDKWrapperCallbackParam out) {
        throw new UnsupportedOperationException("record_getLastReadTime");
    }

    static void record_setLastReadBookmark(long h, String bookmark) {
        throw new UnsupportedOperationException("record_setLastReadBookmark");
    }

    static void record_getFulfillmentType(long h, long purchasedTag, long borrowedTag, boolean refresh) {
        throw new UnsupportedOperationException("record_getFulfillmentType");
    }

    static int record_getTagsLength(long h) {
        throw new UnsupportedOperationException("record_getTagsLength");
    }

    static long record_getTag(long h, int index) {
        throw new UnsupportedOperationException("record_getTag");
    }

    static int record_getRights(long h, Types.RECORD_TYPE type, RMSDKWrapperCallbackParam out) {
        throw new UnsupportedOperationException("record_getRights");
    }

    static long activations_createWorkflow(MulticastDelegate delegate) {
        throw new UnsupportedOperationException("activations_createWorkflow");
    }

    static void activations_startWorkflow(long workflow, int workflowType) {
        throw new UnsupportedOperationException("activations_startWorkflow");
    }

    static void activations_updateState(long workflow, int action, RMSDKWrapperCallbackParam param, RMSDKWrapperCallbackParam unused) {
        throw new UnsupportedOperationException("activations_updateState");
    }

    static void activations_releaseWorkflow(long workflow) {
        throw new UnsupportedOperationException("activations_releaseWorkflow");
    }

    static long activations_createDeactivationWorkflow(int flags, MulticastDelegate delegate) {
        throw new UnsupportedOperationException("activations_createDeactivationWorkflow");
    }

    static int activations_eraseComputerActivations_new(long workflow, String userId, String password, String authProvider, String username) {
        throw new UnsupportedOperationException("activations_eraseComputerActivations_new");
    }

    static int activations_getRecordCount() {
        throw new UnsupportedOperationException("activations_getRecordCount");
    }

    static String activations_getRecordUserId(int index) {
        throw new UnsupportedOperationException("activations_getRecordUserId");
    }

    static String activations_getRecordUsername(int index) {
        throw new UnsupportedOperationException("activations_getRecordUsername");
    }

    static String activations_getRecordAuthProvider(int index) {
        throw new UnsupportedOperationException("activations_getRecordAuthProvider");
    }

    static String activations_getDefaultUserId() {
        throw new UnsupportedOperationException("activations_getDefaultUserId");
    }

    static void activations_setDefaultUserId(String userId) {
        throw new UnsupportedOperationException("activations_setDefaultUserId");
    }

    static int activations_eraseComputerActivations() {
        throw new UnsupportedOperationException("activations_eraseComputerActivations");
    }

    static long synctodevice_createWorkflow(MulticastDelegate delegate) {
        throw new UnsupportedOperationException("synctodevice_createWorkflow");
    }

    static void synctodevice_startWorkflow(long workflow, int workflowType, String userId, String startDate, String unused, boolean autoDownload) {
        throw new UnsupportedOperationException("synctodevice_startWorkflow");
    }

    static void synctodevice_releaseWorkflow(long workflow) {
        throw new UnsupportedOperationException("synctodevice_releaseWorkflow");
    }
    /** What reader_create opens: the chosen record's file, or why it may not be opened (message shown to the user;
     * for RET_ACTIVATION_REQUIRED the message is the user id the book is fulfilled to). */
    static final class Opening {
        final String path;
        final Types.RET_CODE refusal;
        final String message;

        Opening(String path, Types.RET_CODE refusal, String message) {
            this.path = path;
            this.refusal = refusal;
            this.message = message;
        }
    }

    static Opening opening() {
        throw new UnsupportedOperationException("opening");
    }
}
