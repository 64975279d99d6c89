/*
 * Drives the RMSDK deactivation workflow on behalf of a DeauthorizationFragment.
 * createDeactivationWorkflow creates one native workflow handle and registers the callback with
 * it. removeActivation passes that handle with the device and user details to the erase call, so
 * it must run after the workflow exists. On the DS_SUCCESS state the callback tells the fragment
 * to show success and resets the computer's default user to the first remaining non-anonymous
 * activation, or to null when none remain.
 */
package com.adobe.reader.deauthorization;

import com.adobe.reader.activation.Activation;
import com.adobe.reader.rmsdk.RMSDK_API;
import com.adobe.reader.rmsdk.Types;
import com.adobe.reader.utils.MulticastDelegate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DeauthorizationController {
    private Types.DEACTIVATION_STATE mState;

    private WeakReference<DeauthorizationFragment> mDeauthFragment;

    /**
     * Zero means no workflow exists yet; createDeactivationWorkflow only replaces it while it is
     * zero, so repeated calls keep the first handle.
     */
    private long mDeactivationWorkflowHandle;

    public DeauthorizationController(DeauthorizationFragment fragment)
    {
        mDeauthFragment = new WeakReference<DeauthorizationFragment>(fragment);
    }

    public void createDeactivationWorkflow()
    {
        if (mDeactivationWorkflowHandle == 0)
        {
            mDeactivationWorkflowHandle = RMSDK_API.activations_createDeactivationWorkflow(0, new DeactivationWorkflowCallback());
        }
    }

    public int removeActivation(String deviceID, String deviceKey, String vendorInternalID, String username)
    {
        return RMSDK_API.activations_eraseComputerActivations_new(mDeactivationWorkflowHandle, deviceID,deviceKey,vendorInternalID,username);
    }

    class DeactivationWorkflowCallback extends MulticastDelegate {
        @Override
        public void invoke(int stateCode, long wfHandle, Object errorObj, Object stateObj) {

            // The state code is used as an ordinal index into DEACTIVATION_STATE, so a code
            // outside the enum's range throws ArrayIndexOutOfBoundsException; every state other
            // than DS_SUCCESS is ignored.
            Types.DEACTIVATION_STATE state = Types.DEACTIVATION_STATE.values()[stateCode];
            switch (state) {
                case DS_SUCCESS:
                    mDeauthFragment.get().displaySuccessView();
                    String defaultUserId = null;

                    ArrayList<Activation.Record> activationRecords = Activation.getComputerActivationNonAnonRecords(true);

                    // The first remaining non-anonymous activation becomes the default user, if any
                    if (activationRecords.size() == 0) {
                        Activation.setComputerDefaultUserId(defaultUserId);
                    } else {
                        Activation.Record record = activationRecords.get(0);
                        defaultUserId = record.getUserId();
                        Activation.setComputerDefaultUserId(defaultUserId);
                    }

                    break;

                default:
                    break;
            }
        }
    }
}
