/*
 * Drives the first-run authorization screen, the skip path and the open-book activation that a
 * book fulfilled to another user asks for, through real activities under Robolectric. The
 * open-book case follows the path from a library click through the second started instance back to
 * an error dialog in the library instance. A last test posts a form to a local HTTP server and
 * checks the request body and the parsed response.
 */
package com.adobe.reader.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.adobe.reader.ReaderApp;
import com.adobe.reader.TestBooks;
import com.adobe.reader.contentInfo.ContentRecord;
import com.adobe.reader.rmsdk.RMSDK_API;
import com.ebsco.ebscomobile.R;
import com.ebsco.ebscomobile.ReaderMainActivity;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    @Before
    public void setUp() {
        // A new process starts with no cached records; this test's device is new.
        Activation.getComputerActivationRecords(true);
    }

    /**
     * Each call builds a new activity, so a second call stands in for a restart of the app.
     */
    private static ReaderMainActivity start() {
        return Robolectric.buildActivity(ReaderMainActivity.class).setup().get();
    }

    private static boolean showsLibrary(ReaderMainActivity activity) {
        // The activate button only exists while the authorization fragment is attached, so its
        // absence shows that screen was removed.
        return activity.findViewById(R.id.library_view).isShown() && activity.findViewById(R.id.btnActivate) == null;
    }

    private static AlertDialog waitForAlertAfter(AlertDialog previous) {
        // ProgressDialog is an AlertDialog too, so busy spinners are skipped; passing null accepts
        // the first dialog of any kind.
        TestBooks.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void activateFromFirstScreenThenStartOnLibrary() {
        ReaderMainActivity activity = start();
        assertTrue(activity.findViewById(R.id.btnActivate).isShown());
        assertFalse(activity.findViewById(R.id.library_view).isShown());

        activity.findViewById(R.id.btnActivate).performClick();
        AlertDialog activated = waitForAlertAfter(null);
        assertEquals(activity.getString(R.string.DEVICE_ACTIVATED), shadowOf(activated).getMessage().toString());
        // The first screen's activation is anonymous and creates the device's first record.
        assertEquals("anonymous", Activation.getComputerActivationRecords().get(0).getAuthProvider());

        // The device now holds an anonymous activation: a second run fails and shows the SDK's error.
        activity.findViewById(R.id.btnActivate).performClick();
        assertNotEquals("", shadowOf(waitForAlertAfter(activated)).getMessage().toString());
        // The refused second run left the record count at one, even after a fresh read.
        assertEquals(1, Activation.getComputerActivationRecords(true).size());

        // Dismissing the success dialog is what moves the screen on to the library.
        activated.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showsLibrary(activity));
        // A new start finds an activation record and goes straight to the library.
        assertTrue(showsLibrary(start()));
    }

    @Test
    public void skipOpensLibraryAndSurvivesRestart() {
        ReaderMainActivity activity = start();
        activity.findViewById(R.id.lblSkip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Skipping shows a dialog and the library at once; a new start still opens the library
        // because of the stored skip flag.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(showsLibrary(activity));
        assertTrue(showsLibrary(start()));
    }

    /**
     * Chooses the book, runs the activation it asks for in the second instance and returns the
     * error that the library then shows, with the book still closed.
     */
    private static String refusedThroughActivation(ReaderMainActivity library, String title) {
        // Remembered so that only a dialog shown after this point is taken as the answer.
        AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = library.findViewById(R.id.library_view);
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(((ContentRecord) list.getItemAtPosition(i)).title())) shadowOf(list).performItemClick(i);
        }
        // The library instance asks for a second instance through an intent; peek waits without
        // consuming it, and get takes it.
        TestBooks.waitFor(() -> shadowOf(library).peekNextStartedActivity() != null);
        Intent intent = shadowOf(library).getNextStartedActivity();
        // Building the second instance with that intent runs onCreate's open-book path, which
        // starts the activation on its own thread.
        ReaderMainActivity activator = Robolectric.buildActivity(ReaderMainActivity.class, intent).setup().get();
        String message = shadowOf(waitForAlertAfter(previous)).getMessage().toString();
        // The error shows while the activator is finishing and the library still shows its list,
        // so the book stayed closed.
        assertTrue(activator.isFinishing() && library.isVisible(ReaderMainActivity.ViewType.LIBRARY_VIEW));
        return message;
    }

    @Test
    public void openBookFulfilledToAnotherUser() throws IOException {
        TestAccounts.add("u1", "ann", "pw1");
        TestAccounts.add("u2", "bob", "pw2");
        TestBooks.epub(ReaderApp.getAppContext(), "one.epub", "2.0", "One", "A", "", "", "<p>First book.</p>");
        TestBooks.epub(ReaderApp.getAppContext(), "two.epub", "2.0", "Two", "B", "", "", "<p>Second book.</p>");
        ReaderMainActivity library = TestBooks.startLibrary();
        ListView list = library.findViewById(R.id.library_view);
        for (int i = 0; i < list.getCount(); i++) {
            ContentRecord record = (ContentRecord) list.getItemAtPosition(i);
            // Each record is marked as fulfilled to a user ID: One to u1, Two to u2. The refusals
            // below rely on these marks.
            RMSDK_API.record_setPrivateData(record.getRecordHandle(), "http://ns.adobe.com/adept", "user",
                    record.title().equals("One") ? "u1" : "u2");
        }

        // No activation yet: the need-activation run activates the device anonymously, then can't link u1.
        assertEquals("The account of the user u1 can't be linked on this device.", refusedThroughActivation(library, "One"));
        // Now activated: the link-all-accounts run refuses u2 the same way.
        assertEquals("The account of the user u2 can't be linked on this device.", refusedThroughActivation(library, "Two"));
        assertEquals("anonymous", Activation.getComputerActivationRecords(true).get(0).getAuthProvider());
        // Both refused runs left the anonymous activation as the only record.
        assertEquals(1, Activation.getComputerActivationRecords().size());
        // After signing in as u1, its book opens at once.
        TestAccounts.activate("u1", "ann", "pw1");
        // Once u1 is activated, opening One needs no second instance.
        assertEquals("One", TestBooks.open(library, "One").getRecord().title());
    }

    @Test
    public void postForm() throws IOException {
        // Port 0 lets the system choose a free port, read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A one-element array, so the handler lambda can hand the request body back.
        String[] body = new String[1];
        server.createContext("/", exchange -> {
            body[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = "{\"status\":\"success\"}\n".getBytes(StandardCharsets.UTF_8);
            // Any path ends with the same body, but /fail gets status 500 and others 200.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            // The space in "a b" is sent form-encoded as a plus sign, as the body check below
            // expects.
            List<NameValuePair> params = Arrays.asList(new BasicNameValuePair("user", "a b"), new BasicNameValuePair("k", "1"));
            SplashAuthorizationFragment.HttpPostResponse response =
                    new SplashAuthorizationFragment().doHttpPost(url + "/login", params, 5000);
            assertEquals("user=a+b&k=1", body[0]);
            assertEquals(200, response.responseCode);
            assertEquals("OK", response.message);
            assertEquals("{\"status\":\"success\"}", response.content);
            // A 500 answer surfaces as an IOException rather than as a response.
            assertThrows(IOException.class, () -> new SplashAuthorizationFragment().doHttpPost(url + "/fail", params, 5000));
        } finally {
            // Stopped with no delay in finally, so a failed assertion does not leave the port
            // bound.
            server.stop(0);
        }
    }
}
