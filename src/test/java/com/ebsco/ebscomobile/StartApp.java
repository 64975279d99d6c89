/*
 * Launches ReaderMainActivity under Robolectric and prints the text of its first screen. main runs
 * this class's one test through JUnitCore, prints each failure to standard error and exits with 0
 * on success or 1 otherwise. The test builds the activity, lets the main looper run what was
 * posted, then walks the window's view tree depth-first, printing every visible TextView that has
 * text.
 */
package com.ebsco.ebscomobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Start command (mvn -q test-compile exec:java): launches the app under Robolectric, prints its first screen. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartApp {

    public static void main(String[] args) {
        // An explicit robolectric.usePreinstrumentedJars property is kept; it is set to false only
        // when unset.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTestHeader() + ": " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void showFirstScreen() {
        ReaderMainActivity activity = Robolectric.buildActivity(ReaderMainActivity.class).setup().get();
        // Idling runs work posted during setup, so the printed screen includes its results.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("First screen of " + activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is invisible or gone is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses of TextView such as Button are printed too, under their own class names.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  [" + view.getClass().getSimpleName() + "] " + text);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
