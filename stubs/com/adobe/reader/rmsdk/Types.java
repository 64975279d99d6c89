// Stand-in for the native RMSDK (reading and DRM SDK): its enums and value classes. Enums whose
// values() are indexed by a native code keep that code as their ordinal.
package com.adobe.reader.rmsdk;

public class Types {

    public enum MSG_TYPE {
        READER_NAVIGATE_TO_URL,
        READER_REPORT_INTERNAL_NAVIGATION,
        READER_REPORT_CURRENT_PAGES_INFO
    }

    public enum READER_TYPE { RMSDK, READIUM }

    public enum RET_CODE {
        SUCCESS, RET_FAILED, RET_FILE_NOT_FOUND, RET_ACTIVATION_REQUIRED, RET_RECORD_CORE_EXPIRED, RET_AUTH_FAILED;

        public int getNumVal() { return ordinal(); }
    }

    public enum ACTIVATION_STATE {
        AS_SHOW_PROGRESS, AS_SHOW_LINK_ACCOUNTS_PROGRESS, AS_SHOW_ERRORS, AS_USER_PASSWORD, AS_ANON_USER_PASSWORD,
        AS_OPEN_BOOK_USER_PASSWORD, AS_ANON_UPGRADE_CONFIRMATION, AS_NEED_ACTIVATION, AS_ANON_ACTIVATE_CONFIRMATION,
        AS_FAILED, AS_DONE, AS_SHOW_SUCCESS, AS_CHECK_LINK_ACCOUNTS
    }

    public enum DEACTIVATION_STATE { DS_SUCCESS }

    public enum SYNCTODEVICE_STATE { S2D_DONE, S2D_FAIL }

    public enum MouseEventType { MOUSE_CLICK }

    public enum MouseButtonType { LEFT }

    public enum ModifierFlags { MF_LEFT }

    public enum RECORD_TYPE {
        UNKNOWN, PDF, EPUB, EPUB2;

        public int getNumVal() { return ordinal(); }
    }

    public enum HIGHLIGHT_TYPE {
        HT_SELECTION, HT_ANNOTATION;

        public int getNumVal() { return ordinal(); }
    }

    public enum HIT_TEST_FLAGS {
        HF_SELECT(1), HF_FORCE(2);
        private final int numVal;

        HIT_TEST_FLAGS(int numVal) { this.numVal = numVal; }

        public int getNumVal() { return numVal; }
    }

    public enum PAGING_MODE {
        PM_SINGLE_PAGE, PM_TWO_PAGES;

        public int getNumVal() { return ordinal(); }
    }

    /** Tags sent back with asynchronous results; they share the numbers of the reader's states. */
    public enum TAG {
        CACHING(1029), AFTERCACHING(1030), IGNORECACHING(1031);
        private final int numVal;

        TAG(int numVal) { this.numVal = numVal; }

        public int getNumVal() { return numVal; }
    }

    public enum SEARCH_FLAGS {
        SF_WRAP(1);
        private final int numVal;

        SEARCH_FLAGS(int numVal) { this.numVal = numVal; }

        public int getNumVal() { return numVal; }
    }

    public enum ACTIVATION_WORKFLOWS {
        AW_ON_DEMAND, AW_OPEN_BOOK_NEED_ACTIVATION, AW_OPEN_BOOK_LINK_ALL_ACCOUNTS;

        public int getNumVal() { return ordinal(); }
    }

    public enum ACTIVATION_USER_ACTION {
        AUA_NEXT;

        public int getNumVal() { return ordinal(); }
    }

    public enum SYNCTODEVICE_WORKFLOWS {
        FW_SYNCTODEVICE;

        public int getNumVal() { return ordinal(); }
    }

    public static class BoxRect {
        public double xMin, xMax, yMin, yMax;
    }

    public static class UserAuth {
        public String username, password, authprovider;
    }
}
