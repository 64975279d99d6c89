/*
 * Global state for the app, set up when Android creates the application. onCreate stores the
 * instance first, so getAppContext, getSCALE and AppStates' preferences work only after it has
 * run; before that they return null or throw. Lifecycle callbacks record the activity most
 * recently created or resumed. Background work goes to a single daemon thread, so submitted tasks
 * run one at a time. The open reader is a plain static slot: it holds whatever setReader last
 * stored, including null.
 */
package com.adobe.reader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adobe.reader.reader.ReaderBase;
import com.adobe.reader.rmsdk.RMSDK_API;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * The application: starts the SDK with the app's files folder and holds what the whole app
 * shares (context, UI thread, executor, the open reader, the top-most activity, scale and font).
 */
public class ReaderApp extends Application {
    private static ReaderApp sInstance;
    private static ReaderBase sReader;
    private static Activity sTopMostActivity;
    private static final Handler sUiHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread serves every task, so two tasks never overlap. As a daemon thread, it does not
     * keep the process running on its own.
     */
    private static final ScheduledExecutorService sExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ReaderApp");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Typeface sReaderThemeFont = Typeface.SANS_SERIF;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, because code that calls getAppContext or getSCALE dereferences
        // this instance.
        sInstance = this;
        RMSDK_API.sdk_initialize(getFilesDir().getPath());
        // Both creating and resuming an activity record it, so going back to an older activity
        // makes it top-most again.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                sTopMostActivity = activity;
            }

            public void onActivityResumed(Activity activity) {
                sTopMostActivity = activity;
            }

            public void onActivityDestroyed(Activity activity) {
                // Only the recorded activity clears the slot, so destroying an activity in the
                // background leaves the current one in place.
                if (sTopMostActivity == activity) sTopMostActivity = null;
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }
        });
    }

    public static Context getAppContext() {
        return sInstance;
    }

    public static float getSCALE() {
        // Density is dots per inch over 160: on a 320 dpi screen it is 2.0, so 10 dp equals 20
        // pixels.
        return sInstance.getResources().getDisplayMetrics().density;
    }

    public static ReaderBase getReader() {
        return sReader;
    }

    public static void setReader(ReaderBase reader) {
        sReader = reader;
    }

    public static Activity getTopMostActivity() {
        return sTopMostActivity;
    }

    public static ScheduledExecutorService getExecutorService() {
        return sExecutor;
    }

    /**
     * Runs at once on the UI thread, as Activity.runOnUiThread does; otherwise posts.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            sUiHandler.post(runnable);
    }

    public static void setReaderThemeFontForView(TextView view) {
        view.setTypeface(sReaderThemeFont);
    }

    public static void setReaderThemeFontForAllTextViewsOfGroup(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            // Walks the tree depth first, and nested groups get the font too. Subclasses of
            // TextView, such as Button, pass the instanceof check and also get the font.
            if (group.getChildAt(i) instanceof TextView)
                setReaderThemeFontForView((TextView) group.getChildAt(i));
            else if (group.getChildAt(i) instanceof ViewGroup)
                setReaderThemeFontForAllTextViewsOfGroup((ViewGroup) group.getChildAt(i));
        }
    }
}
