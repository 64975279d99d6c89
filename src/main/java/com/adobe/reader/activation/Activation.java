package com.adobe.reader.activation;

import java.util.ArrayList;

public class Activation {
    public static class Record {
        public String getUserId() {
            throw new UnsupportedOperationException("TODO");
        }

        public String getAuthProvider() {
            throw new UnsupportedOperationException("TODO");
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

    public static ArrayList<Record> getComputerActivationRecords() {
        throw new UnsupportedOperationException("TODO");
    }

    public static ArrayList<Record> getComputerActivationRecords(boolean refresh) {
        throw new UnsupportedOperationException("TODO");
    }

    public static ArrayList<Record> getComputerActivationNonAnonRecords(boolean refresh) {
        throw new UnsupportedOperationException("TODO");
    }

    public static ArrayList<String> getAuthorizedUserNames() {
        throw new UnsupportedOperationException("TODO");
    }

    public static String getComputerDefaultUserID() {
        throw new UnsupportedOperationException("TODO");
    }

    public static void setComputerDefaultUserId(String userId) {
        throw new UnsupportedOperationException("TODO");
    }

    public static void eraseComputerActivations() {
        throw new UnsupportedOperationException("TODO");
    }
}
