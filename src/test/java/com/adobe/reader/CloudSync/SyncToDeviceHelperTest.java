/*
 * Runs the cloud-shelf sync for two activated users, with the system property pointed at a
 * temporary folder that holds one subfolder per user ID. The first user has no subfolder and the
 * second has one book, so the test checks that a failing run records no sync time, that the next
 * user's run starts only after the first ends, and that the shelf's book reaches the library.
 */
package com.adobe.reader.CloudSync;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.adobe.reader.AppStates;
import com.adobe.reader.ReaderApp;
import com.adobe.reader.TestBooks;
import com.adobe.reader.activation.Activation;
import com.adobe.reader.activation.TestAccounts;
import com.adobe.reader.library.Library;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class SyncToDeviceHelperTest {
    private static final String SHELF = "rmsdk.cloudShelf";
    /**
     * Read when the test object is made, before the test changes it, so restoreShelf can put the
     * old value back.
     */
    private final String mShelfSetting = System.getProperty(SHELF);

    @Rule
    public TemporaryFolder mShelf = new TemporaryFolder();

    @After
    public void restoreShelf() {
        // A null setting means the property was absent, so it is removed rather than set.
        if (mShelfSetting == null) System.clearProperty(SHELF);
        else System.setProperty(SHELF, mShelfSetting);
    }

    @Test
    public void syncDefaultUsersShelf() throws Exception {
        System.setProperty(SHELF, mShelf.getRoot().getPath());
        TestAccounts.activate("u1", "ann", "pw1");
        TestAccounts.activate("u2", "bob", "pw2");
        File book = TestBooks.epub(ReaderApp.getAppContext(), "cloud.epub", "2.0", "Cloud", "C", "", "", "<p>Synced.</p>");
        // Made in the library folder, then moved into u2's shelf folder, so the library can only
        // list it again through the sync.
        Files.move(book.toPath(), mShelf.newFolder("u2").toPath().resolve(book.getName()));
        SyncToDeviceHelper helper = new SyncToDeviceHelper();

        // u1 has no shelf: its run fails.
        Activation.setComputerDefaultUserId("u1");
        helper.startSync();
        CountDownLatch started = new CountDownLatch(1);
        // AsyncTask's serial executor runs its tasks one at a time in order, so this countdown
        // runs only after the tasks queued there before it.
        AsyncTask.SERIAL_EXECUTOR.execute(started::countDown);
        started.await();
        // One run at a time: u2's starts once u1's has ended.
        Activation.setComputerDefaultUserId("u2");
        TestBooks.waitFor(() -> {
            // startSync is called again on each poll, so a call that comes while a run is still
            // going is followed by another until u2's time appears.
            helper.startSync();
            return AppStates.sharedAppStates().getLastSyncTime("u2") != null;
        });
        assertNull(AppStates.sharedAppStates().getLastSyncTime("u1"));
        // The sync time is stored as an ISO-8601 timestamp to the second with the zero UTC offset.
        assertTrue(AppStates.sharedAppStates().getLastSyncTime("u2").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\+00:00"));
        assertTrue(new Library().getRecords().stream().anyMatch(record -> "Cloud".equals(record.title())));
    }
}
