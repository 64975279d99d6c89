/*
 * A fragment whose enum lists the outcomes given to ActivationDelegate callbacks.
 */
package com.adobe.reader.activation;

import androidx.fragment.app.Fragment;

public class AuthorizationFragment extends Fragment {
    public enum ACTIVATION_CODE {
        ACT_FAILED, ACT_SUCCESS, ACT_LINK_ACCOUNTS_SUCCESS
    }
}
