/*
 * Chooses what a new instance shows from its intent and stored activation state, then swaps
 * between the library list and the reader layout through loadView. Opening a book goes through the
 * SDK's asynchronous reader creation; when the SDK answers that an activation is needed, a second
 * instance is started with the user's name, and the static requester reference lets that instance
 * reach back to the first one's pending record. activationCallbackWithError, run in the second
 * instance, then either reopens that record in the first instance through openBook or shows the
 * error there. The back key walks from the reader layout to the library, and from other screens to
 * the default handling.
 */
package com.ebsco.ebscomobile;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.adobe.reader.AppStates;
import com.adobe.reader.CloudSync.SyncToDeviceHelper;
import com.adobe.reader.ReaderApp;
import com.adobe.reader.activation.Activation;
import com.adobe.reader.activation.ActivationDelegate;
import com.adobe.reader.activation.AuthorizationFragment;
import com.adobe.reader.activation.SplashAuthorizationFragment;
import com.adobe.reader.contentInfo.ContentRecord;
import com.adobe.reader.deauthorization.DeauthorizationFragment;
import com.adobe.reader.library.Library;
import com.adobe.reader.reader.ReaderBase;
import com.adobe.reader.reader.ReaderFactory;
import com.adobe.reader.reader.ui.RMSDKPageLayout;
import com.adobe.reader.reader.ui.theme.CustomTheme;
import com.adobe.reader.rmsdk.RMSDK_API;
import com.adobe.reader.rmsdk.Types;
import com.adobe.reader.rmsdk.async.ReaderCreateCallback;

import java.lang.ref.WeakReference;

/**
 * The one activity: the authorization screen, the library view and the reader view. Started with
 * EXTRA_OPEN_BOOK_USER it only runs the activation that a book needs and finishes.
 */
public class ReaderMainActivity extends FragmentActivity implements ActivationDelegate {
    /**
     * isVisible compares against the last type given to loadView, so before any loadView call
     * (while the authorization screen shows) neither type is visible.
     */
    public enum ViewType {
        READER_VIEW, LIBRARY_VIEW
    }

    /**
     * Carries the user name that the SDK returned as the error message of a failed reader
     * creation; only its presence matters to onCreate's choice of start.
     */
    public static final String EXTRA_OPEN_BOOK_USER = "openBookUser";
    /**
     * Both tags let later calls find their fragment again: loadView and onBackPressed look up the
     * authorization screen, onCheckboxClicked the deauthorization screen.
     */
    private static final String AUTHORIZATION_TAG = "SplashAuthFragment";
    private static final String DEAUTHORIZATION_TAG = "DeauthFragment";
    /**
     * Static, so every instance shares one helper; each load of the library view starts a sync
     * through it.
     */
    private static final SyncToDeviceHelper sSyncToDeviceHelper = new SyncToDeviceHelper();
    /**
     * The library activity whose book waits for an open-book activation.
     */
    private static WeakReference<ReaderMainActivity> sOpenBookRequester = new WeakReference<>(null);

    private ListView mLibraryView;
    private RMSDKPageLayout mReaderView;
    private ViewType mViewType;
    /**
     * Only stored and handed back here; this class never reads it.
     */
    private Object mReadingModeManager;
    /**
     * The record being opened. It stays set while an open-book activation runs, so the callback
     * can open it again; it is cleared once a reader exists or creation fails for any other
     * reason.
     */
    private ContentRecord mPendingRecord;
    /**
     * The same theme object is given to every reader and to the reader layout, so they agree on
     * colours.
     */
    private final CustomTheme mTheme = new CustomTheme();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mLibraryView = findViewById(R.id.library_view);
        mReaderView = findViewById(R.id.reader_view);
        mLibraryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are ContentRecord objects, so the clicked row's record is
                // opened directly.
                openBook((ContentRecord) parent.getItemAtPosition(position));
            }
        });

        final String openBookUser = getIntent().getStringExtra(EXTRA_OPEN_BOOK_USER);
        if (openBookUser != null) {
            // showAuthorization commits the fragment at once, so it is attached before its
            // delegate is set on the next line.
            final SplashAuthorizationFragment fragment = showAuthorization();
            // This instance, not the library one, receives the run's reports; the static requester
            // reference bridges the two.
            fragment.setActivationDelegate(this);
            // startOpenBookActivation waits for the fragment's view, so it must not block this thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The OpenBookError carries the user name from the intent.
                    fragment.startOpenBookActivation(null,
                            new Activation.OpenBookError(openBookUser), false);
                }
            }).start();
        } else if (Activation.getComputerActivationRecords().isEmpty()
                && !AppStates.sharedAppStates().getHasSkippedActivation()) {
            // No activation records and no earlier skip: only the authorization screen shows, and
            // no view type is loaded.
            showAuthorization();
        } else {
            loadView(ViewType.LIBRARY_VIEW);
        }
    }

    /**
     * commitNow attaches the fragment synchronously, so callers can use the returned fragment
     * straight away.
     */
    private SplashAuthorizationFragment showAuthorization() {
        SplashAuthorizationFragment fragment = new SplashAuthorizationFragment();
        mLibraryView.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment, AUTHORIZATION_TAG).commitNow();
        return fragment;
    }

    /**
     * Any authorization fragment is removed on each call, so leaving the first screen needs no
     * other cleanup.
     */
    public void loadView(ViewType viewType) {
        mViewType = viewType;
        Fragment authorization = getSupportFragmentManager().findFragmentByTag(AUTHORIZATION_TAG);
        if (authorization != null) {
            // commit, unlike commitNow in showAuthorization, runs the removal later on the main
            // thread.
            getSupportFragmentManager().beginTransaction().remove(authorization).commit();
        }
        mReaderView.setVisibility(viewType == ViewType.READER_VIEW ? View.VISIBLE : View.GONE);
        mLibraryView.setVisibility(viewType == ViewType.LIBRARY_VIEW ? View.VISIBLE : View.GONE);
        if (viewType == ViewType.LIBRARY_VIEW) {
            // A new adapter and a new Library record list are made on each call, so returning from
            // a book shows records added meanwhile.
            mLibraryView.setAdapter(new ArrayAdapter<ContentRecord>(this, R.layout.library_item, R.id.book_title,
                    new Library().getRecords()) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // super.getView fills book_title with the record's toString; the next lines
                    // overwrite it with the real title and author.
                    View row = super.getView(position, convertView, parent);
                    ContentRecord record = getItem(position);
                    ((TextView) row.findViewById(R.id.book_title)).setText(record.title());
                    ((TextView) row.findViewById(R.id.book_author)).setText(record.author());
                    return row;
                }
            });
            sSyncToDeviceHelper.startSync();
        }
    }

    public boolean isVisible(ViewType viewType) {
        return mViewType == viewType;
    }

    public void showReaderView() {
        loadView(ViewType.READER_VIEW);
    }

    /**
     * Tells the SDK which record to open, then creates its reader. A book fulfilled to a user whose
     * activation the device lacks starts the open-book activation in a second instance, which
     * opens the book here once it succeeds.
     */
    void openBook(final ContentRecord record) {
        // Set before creation starts, so both the creation callback and a later activation report
        // can find the record.
        mPendingRecord = record;
        // The SDK is told the record before the reader is created for it.
        RMSDK_API.reader_setContentRecord(record.getRecordHandle());
        ReaderFactory.createAsyncReader("", record.getType(), this, new ReaderCreateCallback() {
            @Override
            public void handleReaderCreate(Types.RET_CODE retCode, ReaderBase reader, String errorMessage) {
                // Success: the record and theme are attached, the reader is made the app's current
                // one and its native events are routed to it, and only then is the reader layout
                // shown and given the reader.
                if (reader != null) {
                    mPendingRecord = null;
                    reader.setRecord(record);
                    reader.setReadingTheme(mTheme);
                    ReaderApp.setReader(reader);
                    RMSDK_API.reader_setEventListener(reader.getNativeReaderHandle(), reader);
                    loadView(ViewType.READER_VIEW);
                    mReaderView.setReader(reader, mTheme);
                } else if (retCode == Types.RET_CODE.RET_ACTIVATION_REQUIRED) {
                    // A weak reference, so a pending activation does not hold this activity alive;
                    // if it is collected first, the report opens nothing.
                    sOpenBookRequester = new WeakReference<>(ReaderMainActivity.this);
                    // mPendingRecord is kept here, because the activation report needs it to
                    // reopen the book.
                    startActivity(new Intent(ReaderMainActivity.this, ReaderMainActivity.class).putExtra(EXTRA_OPEN_BOOK_USER, errorMessage));
                } else {
                    // Any other failure ends the attempt: the record is forgotten and the SDK's
                    // message is shown.
                    mPendingRecord = null;
                    new AlertDialog.Builder(ReaderMainActivity.this).setMessage(errorMessage).setPositiveButton(R.string.OK, null).show();
                }
            }
        });
    }

    /**
     * Told by the authorization fragment of an open-book activation run: on success the waiting
     * book opens in the library activity, on failure that activity shows the error. A run reports
     * more than once (its success or error, then its end); only the first report is acted on.
     */
    @Override
    public void activationCallbackWithError(final String error, boolean isFulfillment, boolean isStandalone,
                                            final AuthorizationFragment.ACTIVATION_CODE code) {
        // Reports may arrive off the main thread; dialogs and openBook need the UI thread.
        ReaderApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every report of a run, failed or not, refreshes the cached records it may have changed.
                Activation.getComputerActivationRecords(true);
                ReaderMainActivity requester = sOpenBookRequester.get();
                if (requester == null) return;
                // Cleared before acting, so a run's later report, such as its end after a success,
                // finds no requester and returns.
                sOpenBookRequester = new WeakReference<>(null);
                ContentRecord record = requester.mPendingRecord;
                // The requester may have given up the book already; with no record there is
                // nothing to open.
                if (record == null) return;
                if (code == AuthorizationFragment.ACTIVATION_CODE.ACT_FAILED) {
                    requester.mPendingRecord = null;
                    // A failure without a message closes the attempt silently.
                    if (error != null)
                        new AlertDialog.Builder(requester).setMessage(error).setPositiveButton(R.string.OK, null).show();
                } else {
                    // Any code other than ACT_FAILED retries the whole open, using the activation
                    // records refreshed above.
                    requester.openBook(record);
                }
            }
        });
    }

    public Object getReadingModeManager() {
        return mReadingModeManager;
    }

    public void setReadingModeManager(Object readingModeManager) {
        mReadingModeManager = readingModeManager;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The same menu is offered whichever view is shown.
        getMenuInflater().inflate(R.menu.library_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.deauthorize) {
            // replace with addToBackStack, so the back key pops the deauthorization screen and
            // restores what the container held before.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new DeauthorizationFragment(), DEAUTHORIZATION_TAG)
                    .addToBackStack(null).commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The deauthorization screen's checkbox names this in its layout.
     */
    public void onCheckboxClicked(View view) {
        DeauthorizationFragment fragment =
                (DeauthorizationFragment) getSupportFragmentManager().findFragmentByTag(DEAUTHORIZATION_TAG);
        // The fragment may already be gone, as after a back press; then the click is dropped.
        if (fragment != null) fragment.onCheckboxClicked(view);
    }

    @Override
    public void onBackPressed() {
        // The reader layout first gets the key for its own modes; only when it does not take it is
        // the reader torn down and the library loaded.
        if (isVisible(ViewType.READER_VIEW)) {
            if (!mReaderView.onBackPressed()) {
                mReaderView.cleanUpPreviousReader();
                ReaderApp.setReader(null);
                loadView(ViewType.LIBRARY_VIEW);
            }
            // Returning here keeps the default handling from finishing the activity while a book
            // is open.
            return;
        }
        SplashAuthorizationFragment authorization =
                (SplashAuthorizationFragment) getSupportFragmentManager().findFragmentByTag(AUTHORIZATION_TAG);
        // The authorization fragment is told first, then the default handling runs as well.
        if (authorization != null) authorization.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the reader layout reacts to a rotation; the library list needs nothing.
        if (isVisible(ViewType.READER_VIEW)) mReaderView.onOrientationChange();
    }
}
