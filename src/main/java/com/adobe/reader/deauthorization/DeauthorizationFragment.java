/*
 * Screen for removing this device's authorizations: a spinner of authorized user names, a password
 * field and a checkbox for erasing without a password. On Continue, a checked box opens a warning
 * dialog whose OK erases all activations locally; otherwise an empty password shows the error and
 * a non-empty one opens a confirmation dialog that calls deauthorize. deauthorize erases locally
 * when there are no non-anonymous records, else asks the DeauthorizationController to remove the
 * record picked in the spinner, whose callback later calls displaySuccessView. The dialogs are
 * built on first use and reused, and the success and erased dialogs leave the screen by popping
 * the back stack.
 */
package com.adobe.reader.deauthorization;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.adobe.reader.ReaderApp;
import com.adobe.reader.activation.Activation;
import com.ebsco.ebscomobile.R;

import java.util.ArrayList;

public class DeauthorizationFragment extends Fragment {

    private Context mContext;
    /**
     * onCreateView copies this into the error view, so a message survives reloadView, which
     * recreates the view.
     */
    private String mError = "";
    private Spinner mUserIdSpinner;
    private TextView mErrorView;

    /**
     * Each dialog is null until its build method runs on first show, then the same instance is
     * shown again.
     */
    private AlertDialog mConfirmationDialog;
    private AlertDialog mErasedDialog;
    private AlertDialog mSuccessDialog;
    private AlertDialog mWithoutPasswdDialog;


    /**
     * As a field initializer this runs during construction, so the user name list is read once,
     * before onCreate.
     */
    VendorItemListAdapter listAdapter = new VendorItemListAdapter();
    /**
     * Captured when Continue is clicked and read later by deauthorize, after the user accepts the
     * confirmation dialog.
     */
    private String mPassword;
    private String mUsername;

    /**
     * Kept so onCheckboxClicked can reach the spinner and password field.
     */
    private View mDeauthView = null;

    private DeauthorizationController mController;

    public DeauthorizationFragment() {
        super();
        mController = new DeauthorizationController(this);
    }


    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // The hosting activity serves as the context for every dialog and is cast to Activity in
        // hideKeyboard.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        super.onCreate(state);
        final View rootView = inflater.inflate(R.layout.deauthorization_view, container, false);

        populateSpinner(rootView);

        Button continueBtn = rootView.findViewById(R.id.continueBtn);
        Button cancelBtn = rootView.findViewById(R.id.cancelBtn);

        mErrorView = rootView.findViewById(R.id.passwordError);
        mErrorView.setText(mError);

        EditText tv = rootView.findViewById(R.id.userPassword);

        // Focusing the password field clears any shown error.
        tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    mErrorView.setText("");
                }
            }
        });

        continueBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Values are read at click time; the username is null when the spinner has no
                // selection, for example when there are no authorized users.
                EditText etview = rootView.findViewById(R.id.userPassword);
                mPassword = etview.getText().toString();

                mUsername = mUserIdSpinner.getSelectedItem() == null ? null : mUserIdSpinner.getSelectedItem().toString();
                CheckBox passwordcheckbox = rootView.findViewById(R.id.checkbox_password);

                // A checked box skips the password check and the confirmation dialog entirely.
                if (passwordcheckbox.isChecked()) {
                    deauthorizeWithoutPassword();
                } else {
                    // An empty password stops here with showError instead of opening the
                    // confirmation dialog.
                    if (mPassword.length() == 0) {
                        mError = "";
                        showError();

                    } else {

                        showConfirmationDialog();
                    }
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cancel pops the back stack to return to the screen that added this fragment.
                showSettingsUIFragment();
            }
        });

        mDeauthView = rootView;
        ReaderApp.setReaderThemeFontForAllTextViewsOfGroup((ViewGroup) rootView);
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Stores the message and rebuilds the view, where onCreateView puts it into the error view.
     */
    public void displayError(String errorMessage) {
        mError = errorMessage;
        reloadView();
    }

    private void populateSpinner(View rootView) {
        mUserIdSpinner = rootView.findViewById(R.id.vendorSpinner);
        mUserIdSpinner.setAdapter(listAdapter);
    }

    private void showError() {
        mErrorView.setText(mError);
    }

    /**
     * Button styling must follow show(), because AlertDialog only creates its buttons when it is
     * shown; both buttons wrap onto several lines at 12sp.
     */
    private void deauthorizeWithoutPassword() {

        if (mWithoutPasswdDialog == null) {
            buildWithoutPasswdDialog();
        }
        mWithoutPasswdDialog.show();
        Button positiveButton = mWithoutPasswdDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setSingleLine(false);
        positiveButton.setTextSize(12);
        Button negativeButton = mWithoutPasswdDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setSingleLine(false);
        negativeButton.setTextSize(12);
    }

    private void showConfirmationDialog() {

        if (mConfirmationDialog == null) {
            buildConfirmationDialog();
        }

        mConfirmationDialog.show();
    }

    private void buildWithoutPasswdDialog() {
        Drawable icon = getResources().getDrawable(R.drawable.alerticon);
        // Alpha 138 of 255 draws the icon at about 54% opacity.
        icon.setAlpha(138);
        mWithoutPasswdDialog = new AlertDialog.Builder(mContext)
                .setIcon(icon)
                .setTitle("")
                .setMessage("")
                .setPositiveButton("",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Erases every activation locally, with no workflow or password,
                                // then reports it in the info dialog.
                                Activation.eraseComputerActivations();
                                displayErasedInfoDialog();

                            }
                        })
                .setNegativeButton(getString(R.string.CANCEL),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                .create();
    }

    private void buildConfirmationDialog() {
        Drawable icon = getResources().getDrawable(R.drawable.alerticon);
        icon.setAlpha(138);
        mConfirmationDialog = new AlertDialog.Builder(mContext)
                .setIcon(icon)
                .setTitle("")
                .setMessage("")
                .setPositiveButton("",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deauthorize();
                            }
                        })
                .setNegativeButton(getString(R.string.CANCEL),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                .create();
    }

    private void showSettingsUIFragment() {

        // getFragmentManager is null while the fragment is not attached, in which case nothing
        // happens.
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            fm.popBackStack();
        }
    }

    private void hideKeyboard()
    {
        // Only a focused view has a window token that the keyboard can be hidden from.
        View view = ((Activity)mContext).getCurrentFocus();
        if( view != null )
        {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void buildErasedDialog() {
        Drawable icon = getResources().getDrawable(R.drawable.infoicon);
        icon.setAlpha(138);
        mErasedDialog = new AlertDialog.Builder(mContext)
                .setIcon(icon)
                .setTitle("")
                .setMessage("")
                .setPositiveButton(getString(R.string.OK),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                hideKeyboard();
                                showSettingsUIFragment();
                            }
                        })
                .create();
    }

    private void buildSuccessDialog() {
        Drawable icon = getResources().getDrawable(R.drawable.infoicon);
        icon.setAlpha(138);
        // Not cancelable, so back does not dismiss it; only OK closes it and leaves the screen.
        mSuccessDialog = new AlertDialog.Builder(mContext)
                .setIcon(icon)
                .setTitle("")
                .setMessage("")
                .setCancelable(false)
                .setPositiveButton(getString(R.string.OK),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                hideKeyboard();
                                showSettingsUIFragment();
                            }
                        })
                .create();
    }

    /**
     * Called from the controller's workflow callback when deactivation reaches DS_SUCCESS.
     */
    public void displaySuccessView() {

        if (mSuccessDialog == null) {
            buildSuccessDialog();
        }

        mSuccessDialog.show();
    }

    /**
     * Supplies the spinner's entries from the authorized user names, using each entry's position
     * as its id.
     */
    private class VendorItemListAdapter extends BaseAdapter implements SpinnerAdapter {

        private ArrayList<String> mList;

        public VendorItemListAdapter() {
            mList = Activation.getAuthorizedUserNames();
        }

        @Override
        public int getCount() {
            return mList.size();  /* One item per authorized user name */
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;   /* Just return the position of the string in the list*/
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new TextView is built on every call rather than reusing convertView, with 30/20
            // padding, 20sp centered text and the reader font.
            TextView tv = new TextView(getActivity().getApplication().getApplicationContext());
            tv.setText((String) getItem(position));
            tv.setPadding(30, 20, 30, 20);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tv.setTextColor(getResources().getColor(R.color.default_text_color));
            tv.setGravity(Gravity.CENTER);

            ReaderApp.setReaderThemeFontForView(tv);

            return tv;
        }
    }

    /**
     * Checking the password checkbox disables the spinner and password field; unchecking it
     * enables them again.
     */
    public void onCheckboxClicked(View view) {
        boolean checked = ((CheckBox) view).isChecked();
        if (view.getId() == R.id.checkbox_password) {
            if (checked) {
                mDeauthView.findViewById(R.id.vendorSpinner).setEnabled(false);
                mDeauthView.findViewById(R.id.userPassword).setEnabled(false);
            } else {
                mDeauthView.findViewById(R.id.vendorSpinner).setEnabled(true);
                mDeauthView.findViewById(R.id.userPassword).setEnabled(true);
            }
        }
    }

    private void displayErasedInfoDialog() {

        if (mErasedDialog == null) {
            buildErasedDialog();
        }
        mErasedDialog.show();
    }

    /**
     * Reads non-anonymous records (argument false, whereas the controller's callback passes true);
     * with none left it falls back to the local erase and returns.
     */
    private void deauthorize() {

        ArrayList<Activation.Record> activationRecords = Activation.getComputerActivationNonAnonRecords(false);

        if (activationRecords.size() == 0) {
            Activation.eraseComputerActivations();
            displayErasedInfoDialog();

            return;
        }
        else {
            // Must precede removeActivation so the handle it passes is nonzero; later calls reuse
            // the existing handle.
            mController.createDeactivationWorkflow();

            // The spinner position indexes activationRecords directly, so the records must be in
            // the same order as the adapter's user names: position 1 picks the second record's
            // user id and auth provider.
            int pos = mUserIdSpinner.getSelectedItemPosition();

            String id = activationRecords.get(pos).getUserId();

            String vendorInternalId = activationRecords.get(pos).getAuthProvider();
            String username = null;

            // Only non-Adobe providers need the selected user name
            if (!vendorInternalId.equals("AdobeID")) {
                username = mUsername;
            }

            // The typed password is passed as the device key argument. A nonzero code rebuilds the
            // view; success is reported through the controller's callback, not this return value.
            int errorCode = mController.removeActivation(id, mPassword, vendorInternalId, username);

            if (errorCode != 0)
            {
                mError = "";
                reloadView();
            }
        }
    }

    private void reloadView() {
        // Detaching and reattaching the fragment tagged DeauthFragment in one transaction
        // recreates its view through onCreateView, which redisplays mError.
        Fragment frg = getFragmentManager().findFragmentByTag("DeauthFragment");
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.detach(frg);
        ft.attach(frg);
        ft.commit();
    }

    private void goBackToLibraryView() {

        // Removes the tagged fragment, then hands control to the activity's back handling.
        Fragment fragment = getFragmentManager().findFragmentByTag("DeauthFragment");
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .remove( fragment ).commit();
        getActivity().onBackPressed();
    }
}
