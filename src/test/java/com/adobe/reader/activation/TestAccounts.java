/*
 * Test helper that registers sign-in accounts in a text file and activates the device for them.
 * `add` appends an account line. `activate` calls `add`, then runs an on-demand activation
 * workflow whose callback supplies the account's credentials. It returns once the device's
 * activation records include that user id.
 */
package com.adobe.reader.activation;

import com.adobe.reader.ReaderApp;
import com.adobe.reader.TestBooks;
import com.adobe.reader.rmsdk.RMSDKWrapperCallbackParam;
import com.adobe.reader.rmsdk.RMSDK_API;
import com.adobe.reader.rmsdk.Types;
import com.adobe.reader.utils.MulticastDelegate;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * Accounts of the sign-in server (rmsdk/accounts.txt) and named activations of the device.
 */
public final class TestAccounts {
    private TestAccounts() {
    }

    /**
     * Appends one tab-separated line (user id, name, password, then the provider "AdobeID") to
     * rmsdk/accounts.txt under the app's files directory, creating the folder first. Because the
     * file is opened in append mode, calling this twice with the same id writes two lines.
     */
    public static void add(String userId, String name, String password) throws IOException {
        File file = new File(ReaderApp.getAppContext().getFilesDir(), "rmsdk/accounts.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), (userId + "\t" + name + "\t" + password + "\tAdobeID\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /**
     * Adds the account and activates the device for it through the on-demand workflow.
     */
    public static void activate(String userId, final String name, final String password) throws IOException {
        add(userId, name, password);
        // The workflow handle lives in a one-element array because the anonymous callback must
        // capture a final variable, and the handle is only known after the workflow has been
        // created with that callback.
        final long[] workflow = new long[1];
        workflow[0] = RMSDK_API.activations_createWorkflow(new MulticastDelegate() {
            @Override
            public void invoke(int state, long handle, Object param1, Object param2) {
                // Only the state that asks for a user name and password is answered; every other
                // state reported by the workflow is ignored.
                if (state != Types.ACTIVATION_STATE.AS_ANON_USER_PASSWORD.ordinal()) return;
                Types.UserAuth auth = new Types.UserAuth();
                auth.username = name;
                auth.password = password;
                auth.authprovider = "AdobeID";
                RMSDKWrapperCallbackParam param = new RMSDKWrapperCallbackParam();
                param.objectVal = auth;
                // Sends the credentials back to the same workflow with the "next" action, which
                // lets activation carry on.
                RMSDK_API.activations_updateState(workflow[0], Types.ACTIVATION_USER_ACTION.AUA_NEXT.getNumVal(), param, null);
            }
        });
        RMSDK_API.activations_startWorkflow(workflow[0], Types.ACTIVATION_WORKFLOWS.AW_ON_DEMAND.getNumVal());
        // Blocks until some activation record carries this user id, so callers can rely on the
        // activation having finished once this method returns.
        TestBooks.waitFor(() -> Activation.getComputerActivationRecords(true).stream()
                .anyMatch(record -> userId.equals(record.getUserId())));
    }
}
