package com.adobe.reader.reader.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class InputDialog extends Dialog {
    public enum BUTTON_TYPE {
        OK, CANCEL
    }

    public InputDialog(Activity activity) {
        super(activity);
        throw new UnsupportedOperationException("TODO");
    }

    public void setInputHeight(int height) {
        throw new UnsupportedOperationException("TODO");
    }

    public void setInputText(String text) {
        throw new UnsupportedOperationException("TODO");
    }

    public String getInputText() {
        throw new UnsupportedOperationException("TODO");
    }

    public void setOnClickListener(BUTTON_TYPE button, int labelId, View.OnClickListener listener) {
        throw new UnsupportedOperationException("TODO");
    }
}
