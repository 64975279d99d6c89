/*
 * Robolectric tests of the deauthorization screen opened from the library menu. Before each test,
 * two users ("ann" and "bob") are activated. The helpers open the screen, pick a user, type a
 * password, press continue and confirm. The tests then check what the activation records hold,
 * which dialogs appear and whether the fragment is popped off the back stack. Each step is
 * followed by idling the main looper, so that fragment transactions and posted work finish before
 * the assertions.
 */
package com.adobe.reader.deauthorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.FragmentManager;

import com.adobe.reader.TestBooks;
import com.adobe.reader.activation.Activation;
import com.adobe.reader.activation.TestAccounts;
import com.ebsco.ebscomobile.R;
import com.ebsco.ebscomobile.ReaderMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeauthorizationFragmentTest {
    private ReaderMainActivity mActivity;
    private FragmentManager mFragments;

    @Before
    public void setUp() throws IOException {
        // With both users activated, the screen's spinner has two entries; the tests below treat
        // index 1 as "bob".
        TestAccounts.activate("u1", "ann", "pw1");
        TestAccounts.activate("u2", "bob", "pw2");
        mActivity = TestBooks.startLibrary();
        mFragments = mActivity.getSupportFragmentManager();
    }

    private static void idle() {
        // Runs every task waiting on the main looper, such as fragment commits and dialog
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the screen from the library's menu and answers its view.
     */
    private View open() {
        mActivity.onOptionsItemSelected(new RoboMenuItem(R.id.deauthorize));
        idle();
        // Opening the screen must push exactly one back-stack entry; the fragment is then found by
        // its tag.
        assertEquals(1, mFragments.getBackStackEntryCount());
        return mFragments.findFragmentByTag("DeauthFragment").getView();
    }

    /**
     * Selects the user at that spinner index and enters the password. It then presses continue and
     * accepts the confirmation dialog that appears. The confirmation is returned, so callers can
     * check whether a later dialog replaced it.
     */
    private static AlertDialog continueAndConfirm(View view, int user, String password) {
        ((Spinner) view.findViewById(R.id.vendorSpinner)).setSelection(user);
        ((EditText) view.findViewById(R.id.userPassword)).setText(password);
        view.findViewById(R.id.continueBtn).performClick();
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        confirmation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return confirmation;
    }

    @Test
    public void removeOneUserWithPassword() {
        View view = open();
        view.findViewById(R.id.continueBtn).performClick();
        // With the password field left empty, continue shows no dialog at all.
        assertNull("an empty password asks nothing", ShadowAlertDialog.getLatestAlertDialog());

        AlertDialog confirmation = continueAndConfirm(view, 1, "wrong");
        // With a wrong password, no new dialog follows the confirmation. Instead the fragment's
        // view is rebuilt, and both activations remain.
        assertSame(confirmation, ShadowAlertDialog.getLatestAlertDialog());
        assertNotSame("the error redraws the screen", view, mFragments.findFragmentByTag("DeauthFragment").getView());
        assertEquals(2, Activation.getComputerActivationNonAnonRecords(true).size());

        // The view is fetched again because the error replaced the one held in `view`. Password
        // "pw2" for index 1 removes bob, leaving only ann.
        continueAndConfirm(mFragments.findFragmentByTag("DeauthFragment").getView(), 1, "pw2");
        assertEquals(Collections.singletonList("ann"), Activation.getAuthorizedUserNames());
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(confirmation, success);
        // Accepting the success dialog closes the screen, so the back stack is empty again.
        success.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, mFragments.getBackStackEntryCount());
    }

    @Test
    public void cancelThenRemoveAllWithoutPassword() {
        // Cancel pops the screen without touching the activations.
        open().findViewById(R.id.cancelBtn).performClick();
        idle();
        assertEquals(0, mFragments.getBackStackEntryCount());

        View view = open();
        // Ticking "without password" disables both the user picker and the password field, so the
        // choice no longer depends on them.
        view.findViewById(R.id.checkbox_password).performClick();
        assertFalse(view.findViewById(R.id.vendorSpinner).isEnabled());
        assertFalse(view.findViewById(R.id.userPassword).isEnabled());
        view.findViewById(R.id.continueBtn).performClick();
        // Confirming removes every activation record, and a result dialog is left on screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(Activation.getComputerActivationRecords(true).isEmpty());
        AlertDialog erased = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(erased.isShowing());

        // With no user left to pick, "without password" still asks before erasing.
        erased.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The screen is reopened with no activations left, and the same path is taken again.
        view = open();
        view.findViewById(R.id.checkbox_password).performClick();
        view.findViewById(R.id.continueBtn).performClick();
        // A new dialog, different from the earlier result, must show up at this point.
        assertNotSame(erased, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
