package com.adobe.reader.contentInfo;

import com.adobe.reader.rmsdk.Types;

public class ContentRecordStatusInfo {
    public enum RECORD_STATUS {
        RS_ERRORS
    }

    ContentRecordStatusInfo(ContentRecord record) {
    }

    String getStatus() {
        throw new UnsupportedOperationException("TODO");
    }

    void setStatus(RECORD_STATUS status) {
        throw new UnsupportedOperationException("TODO");
    }

    void setStatusWithRetCode(Types.RET_CODE code) {
        throw new UnsupportedOperationException("TODO");
    }

    void setExpiredStatus(boolean expired) {
        throw new UnsupportedOperationException("TODO");
    }

    void checkStatus() {
        throw new UnsupportedOperationException("TODO");
    }
}
