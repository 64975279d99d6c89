package com.adobe.reader.contentInfo;

import com.adobe.reader.rmsdk.Types;

/**
 * The reading status of a record: new, being read, finished, expired, or in error.
 */
public class ContentRecordStatusInfo {
    public enum RECORD_STATUS {
        RS_NEW, RS_READING, RS_FINISHED, RS_EXPIRED, RS_ERRORS
    }

    private final ContentRecord mRecord;
    private RECORD_STATUS mStatus = RECORD_STATUS.RS_NEW;

    ContentRecordStatusInfo(ContentRecord record) {
        mRecord = record;
    }

    /**
     * The status's name, e.g. "RS_EXPIRED".
     */
    String getStatus() {
        return mStatus.name();
    }

    void setStatus(RECORD_STATUS status) {
        mStatus = status;
    }

    /**
     * SUCCESS recomputes the status from the record, a passed loan marks it expired, any other
     * code is an error.
     */
    void setStatusWithRetCode(Types.RET_CODE code) {
        if (code == Types.RET_CODE.SUCCESS) {
            checkStatus();
        } else if (code == Types.RET_CODE.RET_RECORD_CORE_EXPIRED) {
            setExpiredStatus(true);
        } else {
            mStatus = RECORD_STATUS.RS_ERRORS;
        }
    }

    /**
     * Stores the record's "expired" flag, which isExpired() reads when the record holds no
     * expiration time, then recomputes the status.
     */
    void setExpiredStatus(boolean expired) {
        mRecord.setPrivateData(ContentRecord.RECORD_PRIVATE_EXPIRED, Boolean.toString(expired));
        checkStatus();
    }

    /**
     * Needs a loaded record: expired first, then never opened, then read to the end.
     */
    void checkStatus() {
        if (mRecord.isExpired()) {
            mStatus = RECORD_STATUS.RS_EXPIRED;
        } else if (mRecord.isNew()) {
            mStatus = RECORD_STATUS.RS_NEW;
        } else if (mRecord.isDone()) {
            mStatus = RECORD_STATUS.RS_FINISHED;
        } else {
            mStatus = RECORD_STATUS.RS_READING;
        }
    }
}
