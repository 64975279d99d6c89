/*
 * Runs device activation from a splash login screen by creating, driving and releasing an RMSDK
 * activation workflow and reacting to its state callbacks. The Activate button works on the RMSDK
 * executor: it starts an on-demand workflow, or, if one is already underway, answers the pending
 * prompt through continueActivation. ActivationWorkflowCallback.invoke receives each state change,
 * posts progress, error and success UI to the main thread, and reports the result to the optional
 * ActivationDelegate through mFinishCode. Flags such as isActivating, numberofActivationAttempts,
 * mErrorInFulfillment and awHandle are shared between the callback thread and UI runnables. A
 * separate pair of helpers posts URL-encoded form parameters over HTTP(S) and parses a JSON token
 * reply.
 */
package com.adobe.reader.activation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.adobe.reader.AppStates;
import com.adobe.reader.ReaderApp;
import com.adobe.reader.rmsdk.RMSDKWrapperCallbackParam;
import com.adobe.reader.rmsdk.RMSDK_API;
import com.adobe.reader.rmsdk.Types;
import com.adobe.reader.utils.MulticastDelegate;
import com.ebsco.ebscomobile.R;
import com.ebsco.ebscomobile.ReaderMainActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SplashAuthorizationFragment
 *
 * Authorization fragment for the splash screen
 */

public class SplashAuthorizationFragment extends Fragment implements VendorIDDelegate {

	/**
	 * Builder reused by every dialog this fragment shows; each dialog path assigns a fresh builder
	 * before configuring it.
	 */
	AlertDialog.Builder mDialog;
	private static final String JT_STATUS  = "status";
	private static final String JT_MESSAGE = "message";
	private static final String JT_TOKEN   = "adobe_auth_token";
	/**
	 * Native workflow handle, where 0 means no workflow; created in startActivation, released and
	 * zeroed by resetAWHandle, and checked for nonzero before continueActivation uses it.
	 */
	private long awHandle;
	private String mUserNameFieldText;
	/**
	 * When this or mActivationforOpenBook is true, the success and error paths finish the host
	 * activity instead of showing the success dialog or popping the back stack.
	 */
	public boolean mbIsActivationPartOfFulfillment = false;
	public boolean mActivationforOpenBook = false;
	private Activation.OpenBookError mOpenBookError = null;
	private boolean activateButtonPressed = false;
	private boolean isActivating = false;
	/**
	 * Counts password prompts within one workflow; reset to 0 on start, error and finish. First
	 * prompt sees 0 and shows no alert, then becomes 1; a second prompt sees 1, shows the alert
	 * and becomes 2.
	 */
	private int numberofActivationAttempts = 0;
	private boolean isAuthorizing = false;
	private TextView txtUserName = null;
	private TextView txtPassword = null;
	private TextView usernameLabel = null;
	private TextView passwordLabel = null;
	private ProgressDialog mProgressDialog = null;
	private ActivationDelegate mActivationDelegate = null;
	public void setActivationDelegate(ActivationDelegate delegate){mActivationDelegate = delegate;}
	/**
	 * Starts as ACT_FAILED, so a back press before any terminal state reports failure to the
	 * delegate.
	 */
	private AuthorizationFragment.ACTIVATION_CODE mFinishCode = AuthorizationFragment.ACTIVATION_CODE.ACT_FAILED;
	private String mCurrentError = null;
	private Types.ACTIVATION_WORKFLOWS mCurrentWorkflow = Types.ACTIVATION_WORKFLOWS.AW_ON_DEMAND;
	/**
	 * Set by AS_SHOW_ERRORS; a progress runnable that runs while it is set skips showing the
	 * dialog and clears the flag instead.
	 */
	private boolean mErrorInFulfillment = false;
	/**
	 * Set by onViewCreated once the Activate button is wired; startOpenBookActivation polls it
	 * before starting a workflow.
	 */
	private boolean mbActivityReady = false;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Reports a cancelled activation only while no success has been recorded; the third argument
	 * is true unless this is open-book activation.
	 */
	public void onBackPressed()
	{
		if (mActivationDelegate != null && mFinishCode == AuthorizationFragment.ACTIVATION_CODE.ACT_FAILED){
			mActivationDelegate.activationCallbackWithError(null, false, !mActivationforOpenBook, mFinishCode);
		}
	}

	private void finishCurrentActivity()
	{
		Activity activity = getActivity();
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * Runs on the UI thread from the AS_SHOW_SUCCESS runnable: clears the activation flags,
	 * refreshes the activation records, dismisses progress and, only for standalone activation,
	 * shows an info dialog whose OK hides the keyboard and loads the library.
	 */
	private synchronized void showActivationSuccess()
	{
		isActivating = false;
		isAuthorizing = false;
		numberofActivationAttempts = 0;
		Activation.getComputerActivationRecords(true);

		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();

		if (!mbIsActivationPartOfFulfillment && !mActivationforOpenBook) {
			Drawable drawable = getResources().getDrawable(R.drawable.infoicon);
			drawable.setAlpha(138);
			mDialog = new AlertDialog.Builder(getActivity());
			mDialog.setTitle("");
			mDialog.setIcon(drawable);
			mDialog.setMessage(R.string.DEVICE_ACTIVATED)
					.setCancelable(false)
					.setPositiveButton(R.string.OK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();

									// hide soft keyboard when the dialog box is pressed
									View currView = getActivity().getCurrentFocus();
									if (currView != null) {
										InputMethodManager imm = (InputMethodManager)
												getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(currView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
									}

									showLibraryFragment();

								}
							});
			mDialog.create().show();
		}
	}

	private void showSettingsUIFragment()
	{
		// getFragmentManager is null when the fragment is not attached, so the pop is silently
		// skipped.
		FragmentManager fm = getFragmentManager();
		if (fm == null)
			return;

		fm.popBackStack();
	}

	/**
	 * Casts the host directly, so the host activity must be a ReaderMainActivity.
	 */
	private void showLibraryFragment()
	{
		((ReaderMainActivity) getActivity()).loadView(ReaderMainActivity.ViewType.LIBRARY_VIEW);
	}

	/**
	 * May be called off the UI thread, so the dismissal is posted to it.
	 */
	@Override
	public void onSuccess() {
		ReaderApp.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
			}
		});
	}

	@Override
	public void onError(String strResponse) {

		// Unlike onSuccess, dismisses on the calling thread before logging the response.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();

		Log.e("eReader", "loadVendorItems error: " + strResponse);
	}

	/**
	 * Outcome of parseTokenJSON: token set on success, message set on failure, the other left
	 * null.
	 */
	private class TokenLoginResult {
		public String response = "";
		public String token = "";
		public String friendlyName = "";
		public String message = "";
	}

	/**
	 * Returns null for null input. A status equal to success ignoring case fills token, otherwise
	 * message is read. JSONObject.get throws JSONException for a missing key, so a reply lacking
	 * status, success without the token key, or failure without message throws; a non-string value
	 * throws ClassCastException. Example: {"status":"SUCCESS","adobe_auth_token":"t"} gives
	 * response "SUCCESS", token "t", message null.
	 */
	private TokenLoginResult parseTokenJSON (String jsonString) throws JSONException {

		TokenLoginResult r = null;
		JSONObject json;

		if(jsonString != null) {
			json = new JSONObject(jsonString);
			r = new TokenLoginResult();

			// is there a status key that equals success?
			String status = (String) json.get(JT_STATUS);

			if(status != null && status.equalsIgnoreCase("success")){

				r.token =  (String) json.get(JT_TOKEN);
				r.response = status;
				r.message = null;
				r.friendlyName = null;
			}
			else{

				// otherwise the json carries an error message
				String message = (String) json.get(JT_MESSAGE);

				r.token = null;
				r.response = status;
				r.message = message;
				r.friendlyName = null;
			}
		}
		return r;
	}

	/**
	 * Writes the parameters URL-encoded into the body of the connection.
	 */
	public static HttpURLConnection appendEncodedParams(HttpURLConnection conn,
			List<NameValuePair> params) throws IOException {

		// Builds a form body such as q=a+b&n=x%26y from pairs (q, "a b") and (n, "x&y"), since
		// URLEncoder turns spaces into + and & into %26.
		StringBuilder query = new StringBuilder();

		for(NameValuePair nvp: params){

			// The separator goes only before the second and later pairs, so the body never starts
			// or ends with &.
			if(query.length() > 0)
				query.append("&");

			String name = nvp.getName();
			String encodedName = URLEncoder.encode(name, "UTF-8");
			query.append(encodedName);
			query.append("=");
			String value = nvp.getValue();
			String encodedValue = URLEncoder.encode(value,"UTF-8");
			query.append(encodedValue);
		}

		// An empty parameter list writes no body at all, and the output stream is never opened.
		if(query.length() > 0){
			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, StandardCharsets.UTF_8));

			writer.write(query.toString());
			writer.flush();
			writer.close();
			os.close();
		}

        Log.e("appendEncodedParams()", "query length: " + query.length());
		return conn;

	}

	public class HttpPostResponse {

		public int responseCode;
		public String message;
		public String content;
	}

	/**
	 * Opens the connection, sets POST with the same value in milliseconds for connect and read
	 * timeouts, writes the form body, then reads status and body. Body lines are joined without
	 * separators, so line breaks are dropped. HttpURLConnection throws from getInputStream for
	 * error statuses, so those surface as IOException, not as a response object.
	 */
	public HttpPostResponse doHttpPost (String strURL, List<NameValuePair> params, int timeOut) throws IOException
	{
		// request
		URL url;
		HttpURLConnection conn = null;


		try {
			url = new URL( strURL );

			if(url.getProtocol().equalsIgnoreCase("https"))
				conn = (HttpsURLConnection)url.openConnection();
			else
				conn = (HttpURLConnection)url.openConnection();

			conn.setReadTimeout( timeOut );
			conn.setConnectTimeout( timeOut );
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// The body must be written before getResponseCode, because reading the response sends
			// the request.
			appendEncodedParams(conn, params);

			// get response
			HttpPostResponse response = new HttpPostResponse();
            response.responseCode = conn.getResponseCode();
            response.message = conn.getResponseMessage();

            Log.e("doHttpPost()", "responseCode: " + response.responseCode);
            Log.e("doHttpPost()", "message: " + response.message);

			// Reads the body with the platform default charset, since no charset is passed to
			// InputStreamReader.
			BufferedReader br = new BufferedReader( new InputStreamReader( conn.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String output;
			while ((output = br.readLine()) != null) {
	    		sb.append(output);
	        }
			response.content = sb.toString();
			conn.disconnect();
			return response;
		}
	    catch (MalformedURLException e) {
	    	// Both handlers log and rethrow the same exception, so callers still see the original
	    	// failure.
	    	Log.e("SplashAuth…", "[doHttpPost] trouble reading the url, e");
	    	throw e;
	    }
	    catch (IOException e) {
	    	Log.e("SplashAuth…", "[doHttpPost] trouble reading the url, e");
	    	throw e;
	    }
	}

	/**
	 * Answers the workflow's current prompt with AUA_NEXT and a UserAuth naming the anonymous
	 * provider. With no workflow handle it only logs, and nothing advances.
	 */
	private synchronized void continueActivation(){

		Log.e("SplashAuth...", "continueActivation() called.");

			Types.UserAuth auth = new Types.UserAuth();

			auth.username = "";
			auth.password = "";
			auth.authprovider = "anonymous";

			RMSDKWrapperCallbackParam param = null;
				if (awHandle != 0) {
					param = new RMSDKWrapperCallbackParam();
					param.objectVal = auth;
					RMSDK_API.activations_updateState(awHandle,
							Types.ACTIVATION_USER_ACTION.AUA_NEXT.getNumVal(),
							param, null);
				} else {
					Log.e("eReader", "continueActivation(): Invalid activation workflow handle");
				}

	}

	/**
	 * Records the workflow, releases any earlier handle so only one workflow exists, creates a new
	 * one whose callback refers to this fragment, and starts it with the enum's numeric value. If
	 * creation returns 0 nothing starts, yet isAuthorizing stays true.
	 */
	private synchronized void startActivation(Types.ACTIVATION_WORKFLOWS workflow){
		int val = workflow.getNumVal();
		mCurrentWorkflow = workflow;
		isAuthorizing = true;
		resetAWHandle();
		awHandle = RMSDK_API.activations_createWorkflow(new ActivationWorkflowCallback(this));
		if (awHandle != 0)
			RMSDK_API.activations_startWorkflow(awHandle, val);
	}

	/**
	 * Resetting the attempt count here means the first password prompt of a new on-demand workflow
	 * shows no alert.
	 */
	public synchronized void startOnDemandActivation() {
		isActivating =true;
		numberofActivationAttempts = 0;
		startActivation(Types.ACTIVATION_WORKFLOWS.AW_ON_DEMAND);

	}
	/**
	 * Picks AW_OPEN_BOOK_LINK_ALL_ACCOUNTS only when computerExist is false and activation records
	 * exist, otherwise AW_OPEN_BOOK_NEED_ACTIVATION; example: computerExist false and two records
	 * gives link-all-accounts. The caller must be off the main thread, because the wait below
	 * needs onViewCreated, which runs on the main thread, to set mbActivityReady.
	 */
	public synchronized void startOpenBookActivation(String errorString, Activation.OpenBookError openBookError, boolean computerExist) {
		mActivationforOpenBook = true;
		isActivating = true;
		mOpenBookError = openBookError;
		Types.ACTIVATION_WORKFLOWS workflow = Types.ACTIVATION_WORKFLOWS.AW_OPEN_BOOK_NEED_ACTIVATION;
		if(!computerExist){
			List<?> computerActivationRecord = Activation.getComputerActivationRecords();
			if(computerActivationRecord != null && computerActivationRecord.size() > 0){
				workflow = Types.ACTIVATION_WORKFLOWS.AW_OPEN_BOOK_LINK_ALL_ACCOUNTS;
			}
		}
		// Only logs the wrong thread; execution continues into the wait.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Log.e("eReader", "Error: startOpenBookActivation() should never be run on main thread");
		}
		// wait until the view has been set up
		while(true) {
			// Polls every 1 ms; an interrupt is swallowed and polling resumes, so the only way out
			// is mbActivityReady becoming true.
			if (!mbActivityReady) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
			} else {
				break;
			}
		}

		startActivation(workflow);

	}

	/**
	 * Takes effect only if set before onViewCreated, which copies it into the username field.
	 */
	public void setUserNameFieldText(final String username){
		mUserNameFieldText = username;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.fragment_splash_login, container, false);
		rootView.setBackgroundColor(Color.WHITE);

		txtUserName = rootView.findViewById(R.id.txtUserName);
		txtPassword = rootView.findViewById(R.id.txtPassword);
		usernameLabel = rootView.findViewById(R.id.lblUserName);
		passwordLabel = rootView.findViewById(R.id.lblPassword);
		ReaderApp.setReaderThemeFontForAllTextViewsOfGroup((ViewGroup) rootView);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Runs here rather than in onCreateView because setupHyperlinks looks views up through
		// getView, which is null until onCreateView returns.
		setupHyperlinks();

		if (mUserNameFieldText != null)
			txtUserName.setText(mUserNameFieldText);

		Button btnActivate = getView().findViewById(R.id.btnActivate);
		btnActivate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Workflow calls run on the RMSDK executor, keeping native work off the UI thread.
				RMSDK_API.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						activateButtonPressed = true;

						// A press while a workflow is active continues it instead of starting
						// another.
						if (isActivating)
							continueActivation();
						else
							startOnDemandActivation();
					}

				});

			}
		});
		mbActivityReady = true;

		TextView lblSkip = getView().findViewById(R.id.lblSkip);
		lblSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // remember that the user skipped activation
				AppStates.sharedAppStates().setHasSkippedActivation(true);

				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setMessage("")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id) {
										// do nothing
									}
								});
				builder.create().show();
				showLibraryFragment();
			}
		});
	}

	@Override
	public void onStop() {

		super.onStop();

		// Dismisses any progress dialog when the fragment stops so it does not outlive the visible
		// screen.
		if  (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

	}

	/**
	 * Inner class, so invoke reads and writes the enclosing fragment's fields; the fragment is
	 * also kept in activatorWeakReference.
	 */
	class ActivationWorkflowCallback extends MulticastDelegate {
		ActivationWorkflowCallback(SplashAuthorizationFragment activator) {
			activatorWeakReference = new WeakReference<SplashAuthorizationFragment>(activator);
		}

		public WeakReference<SplashAuthorizationFragment> activatorWeakReference;

		@Override
		public synchronized void invoke(int stateCode, long wHandle, Object errorObj, Object stateObj) {
			final RMSDKWrapperCallbackParam errorParam = (RMSDKWrapperCallbackParam) errorObj;
			// The state comes from the enum ordinal, so stateCode must lie within the range of
			// ACTIVATION_STATE.values().
			Types.ACTIVATION_STATE state = Types.ACTIVATION_STATE.values()[stateCode];

			if (state == Types.ACTIVATION_STATE.AS_SHOW_PROGRESS
					|| state == Types.ACTIVATION_STATE.AS_SHOW_LINK_ACCOUNTS_PROGRESS){
				ReaderApp.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						synchronized (this) {
							// If an error arrived first, this queued progress show is dropped and
							// the flag cleared.
							if (!mErrorInFulfillment) {
								if (getActivity() != null) {
									if (mCurrentWorkflow == Types.ACTIVATION_WORKFLOWS.AW_OPEN_BOOK_LINK_ALL_ACCOUNTS) {
									}
									mProgressDialog = ProgressDialog.show(getActivity(),
											"", "", true);
								}
							} else
								mErrorInFulfillment = false;
						}
					}
				});
			}

			if (state == Types.ACTIVATION_STATE.AS_SHOW_ERRORS){
				// Set before posting, so a progress runnable already queued sees the error and
				// does not show.
				mErrorInFulfillment = true;

				if  (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
                // activation failed so reset attempts
                numberofActivationAttempts = 0;

				// The failing workflow carries its error text in errorObj. The text is stored before
				// posting, so the UI runnable reads it.
				mCurrentError = errorParam.getStringVal();

				// On the UI thread: records failure, pops back stack in standalone mode or
				// finishes the activity otherwise, then tells the delegate or, with none, shows
				// mCurrentError in an alert.
				ReaderApp.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mFinishCode = AuthorizationFragment.ACTIVATION_CODE.ACT_FAILED;
						if (mErrorInFulfillment && mProgressDialog != null )
						{
							// The flag is cleared only when a still-showing dialog is dismissed
							// here.
							if (mProgressDialog.isShowing())
							{
								mProgressDialog.dismiss();
								mErrorInFulfillment = false;
							}
						}

						if (!mbIsActivationPartOfFulfillment && !mActivationforOpenBook)
						{
							showSettingsUIFragment();
						}
						else{
							finishCurrentActivity();
						}

						if(mActivationDelegate != null)
							mActivationDelegate.activationCallbackWithError(mCurrentError, false, !mActivationforOpenBook, mFinishCode);
						else{
							Drawable drawable = getResources().getDrawable(R.drawable.alerticon);
							drawable.setAlpha(138);
							mDialog = new AlertDialog.Builder(getActivity());
							mDialog.setTitle("");
							mDialog.setIcon(drawable);
							mDialog.setMessage(mCurrentError).setCancelable(false)
									.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});

							mDialog.create().show();
						}
					}
				});


			}
			// Each password prompt is answered automatically through continueActivation; from the
			// second prompt in one workflow an alert is shown first on the UI thread.
			if (state == Types.ACTIVATION_STATE.AS_USER_PASSWORD ||
					state == Types.ACTIVATION_STATE.AS_ANON_USER_PASSWORD ||
					state == Types.ACTIVATION_STATE.AS_OPEN_BOOK_USER_PASSWORD) {

				if(mProgressDialog != null){
					mProgressDialog.dismiss();}
				Log.e("Authorization...", "numberOfActivationAttempts: " + numberofActivationAttempts);
				if(numberofActivationAttempts > 0) {

					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Drawable drawable = getResources().getDrawable(R.drawable.alerticon);
							drawable.setAlpha(138);
							mDialog= new AlertDialog.Builder(getActivity());
							mDialog.setTitle("");
							mDialog.setIcon(drawable);
							Log.e("Authorization...", "numberOfActivationAttempts > 0, username password incorrect");
							mDialog.setMessage("").setCancelable(false)
									.setPositiveButton(R.string.OK,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.dismiss();
												}
											});

							mDialog.create().show();
						}
					});
				}
				Log.e("Authorization...", "numberOfActivationAttempts incremented");
				numberofActivationAttempts = numberofActivationAttempts + 1;
				continueActivation();
			} else if (state == Types.ACTIVATION_STATE.AS_ANON_UPGRADE_CONFIRMATION) {
			} else if (state == Types.ACTIVATION_STATE.AS_NEED_ACTIVATION) {
				// AS_NEED_ACTIVATION is advanced with AUA_NEXT and no parameter.
				RMSDK_API.activations_updateState(awHandle,
						Types.ACTIVATION_USER_ACTION.AUA_NEXT.getNumVal(),
						null, null);

			} else if (state == Types.ACTIVATION_STATE.AS_ANON_ACTIVATE_CONFIRMATION) {
			}

			// success or failed states - need to move the UI
			else if (state == Types.ACTIVATION_STATE.AS_FAILED ||
					state == Types.ACTIVATION_STATE.AS_DONE) {
				// Terminal states run on the callback thread: flags are cleared and the handle
				// released, so the next button press starts a new workflow.
				isActivating = false;
				isAuthorizing = false;
				numberofActivationAttempts = 0;
				resetAWHandle();
				if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();

				// AS_FAILED gives ACT_FAILED and AS_DONE gives ACT_SUCCESS, upgraded to
				// ACT_LINK_ACCOUNTS_SUCCESS with the activity finished when the workflow was
				// link-all-accounts.
				mFinishCode = (state == Types.ACTIVATION_STATE.AS_FAILED) ? AuthorizationFragment.ACTIVATION_CODE.ACT_FAILED : AuthorizationFragment.ACTIVATION_CODE.ACT_SUCCESS;
				if (mCurrentWorkflow == Types.ACTIVATION_WORKFLOWS.AW_OPEN_BOOK_LINK_ALL_ACCOUNTS && mFinishCode == AuthorizationFragment.ACTIVATION_CODE.ACT_SUCCESS) {
					mFinishCode = AuthorizationFragment.ACTIVATION_CODE.ACT_LINK_ACCOUNTS_SUCCESS;
					finishCurrentActivity();
				}

				if(mActivationDelegate != null)
					mActivationDelegate.activationCallbackWithError(null, false, mActivationforOpenBook? false: true, mFinishCode);}
			else if (state == Types.ACTIVATION_STATE.AS_SHOW_SUCCESS) {
				// On the UI thread: success dialog in standalone mode, otherwise finish the
				// activity; then ACT_SUCCESS goes to the delegate.
				ReaderApp.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!mbIsActivationPartOfFulfillment && !mActivationforOpenBook)
							showActivationSuccess();
						else{
							finishCurrentActivity();
						}

						mFinishCode = AuthorizationFragment.ACTIVATION_CODE.ACT_SUCCESS;
						if(mActivationDelegate != null)
							mActivationDelegate.activationCallbackWithError(null, false, mActivationforOpenBook? false: true, mFinishCode);
					}
				});

			}
			else if (state == Types.ACTIVATION_STATE.AS_CHECK_LINK_ACCOUNTS){
				// Passes the user id from mOpenBookError, which only startOpenBookActivation sets,
				// so this state relies on the open-book entry path.
				RMSDK_API.activations_updateState(awHandle,
						Types.ACTIVATION_USER_ACTION.AUA_NEXT.getNumVal(),
						new RMSDKWrapperCallbackParam(mOpenBookError.getUserId()), null);
			}
		}
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Safe to call repeatedly: a zero handle returns at once, otherwise the native workflow is
	 * released and the handle zeroed.
	 */
	private synchronized void resetAWHandle() {
		if (awHandle == 0)
			return;
		RMSDK_API.activations_releaseWorkflow(awHandle);
		awHandle = 0;
	}

	/**
	 * Makes links in three labels clickable through LinkMovementMethod; the forgot-password and
	 * create-account labels get anchors built from HTML here, while the authorizing text keeps its
	 * existing content.
	 */
	private void setupHyperlinks()
	{
		TextView byAuthorizingView = getView().findViewById(R.id.by_authorizing);
		byAuthorizingView.setClickable(true);
		byAuthorizingView.setMovementMethod(LinkMovementMethod.getInstance());

		// Create forgot password link

		TextView lblForgotPassword = getView().findViewById(R.id.lblForgotPassword);
		lblForgotPassword.setClickable(true);
		lblForgotPassword.setMovementMethod(LinkMovementMethod.getInstance());

		String forgotPassword = "<a href='" + "" + "'>" +
				"" + "</a>";
		lblForgotPassword.setText(Html.fromHtml(forgotPassword));


		// Create account link

		TextView webLink = getView().findViewById(R.id.lblCreateAdobeAccount);

		webLink.setClickable(true);
		webLink.setMovementMethod(LinkMovementMethod.getInstance());

		String createAdobeAccount = "<a href='" + "" + "'>" +
				"" + "</a>";
		webLink.setText(Html.fromHtml(createAdobeAccount));

	}
}
