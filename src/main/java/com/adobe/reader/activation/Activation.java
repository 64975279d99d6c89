package com.adobe.reader.activation;

import com.adobe.reader.rmsdk.RMSDK_API;

import java.util.ArrayList;

/**
 * The device's activations as the SDK holds them. The records are read once and kept until a
 * caller asks for a refresh or the activations are erased.
 */
public class Activation {
    private static final String ANONYMOUS = "anonymous";

    private static ArrayList<Record> sRecords;

    public static class Record {
        private final String mUserId;
        private final String mUsername;
        private final String mAuthProvider;

        Record(String userId, String username, String authProvider) {
            mUserId = userId;
            mUsername = username;
            mAuthProvider = authProvider;
        }

        public String getUserId() {
            return mUserId;
        }

        public String getUsername() {
            return mUsername;
        }

        public String getAuthProvider() {
            return mAuthProvider;
        }
    }

    public static class OpenBookError {
        private final String mUserId;

        public OpenBookError(String userId) {
            mUserId = userId;
        }

        public String getUserId() {
            return mUserId;
        }
    }

    /**
     * The cached records, read from the SDK on first use.
     */
    public static synchronized ArrayList<Record> getComputerActivationRecords() {
        if (sRecords == null) {
            return getComputerActivationRecords(true);
        }
        return sRecords;
    }

    /**
     * With refresh the records are read again from the SDK, in its order.
     */
    public static synchronized ArrayList<Record> getComputerActivationRecords(boolean refresh) {
        if (refresh || sRecords == null) {
            ArrayList<Record> records = new ArrayList<Record>();
            int count = RMSDK_API.activations_getRecordCount();
            for (int i = 0; i < count; i++) {
                records.add(new Record(RMSDK_API.activations_getRecordUserId(i),
                        RMSDK_API.activations_getRecordUsername(i),
                        RMSDK_API.activations_getRecordAuthProvider(i)));
            }
            sRecords = records;
        }
        return sRecords;
    }

    /**
     * The records of named (not anonymous) users, in the SDK's order.
     */
    public static ArrayList<Record> getComputerActivationNonAnonRecords(boolean refresh) {
        ArrayList<Record> records = new ArrayList<Record>();
        for (Record record : getComputerActivationRecords(refresh)) {
            if (!ANONYMOUS.equals(record.getAuthProvider())) {
                records.add(record);
            }
        }
        return records;
    }

    /**
     * The user names of getComputerActivationNonAnonRecords, read afresh, in the same order.
     */
    public static ArrayList<String> getAuthorizedUserNames() {
        ArrayList<String> names = new ArrayList<String>();
        for (Record record : getComputerActivationNonAnonRecords(true)) {
            names.add(record.getUsername());
        }
        return names;
    }

    /**
     * The user whose books are synced, null when the device holds no activation.
     */
    public static String getComputerDefaultUserID() {
        return RMSDK_API.activations_getDefaultUserId();
    }

    public static void setComputerDefaultUserId(String userId) {
        RMSDK_API.activations_setDefaultUserId(userId);
    }

    public static void eraseComputerActivations() {
        RMSDK_API.activations_eraseComputerActivations();
        getComputerActivationRecords(true);
    }
}
