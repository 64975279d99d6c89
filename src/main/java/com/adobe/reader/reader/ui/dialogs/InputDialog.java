package com.adobe.reader.reader.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ebsco.ebscomobile.R;

/**
 * A dialog with a title, a text field and OK and Cancel buttons; each button gets its label and
 * listener from setOnClickListener.
 */
public class InputDialog extends Dialog {
    public enum BUTTON_TYPE {
        OK, CANCEL
    }

    private final EditText mInput;

    public InputDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.input_dialog);
        mInput = findViewById(R.id.input_text);
    }

    /**
     * The height of the text field in dp.
     */
    public void setInputHeight(int height) {
        mInput.setHeight((int) (height * getContext().getResources().getDisplayMetrics().density));
    }

    public void setInputText(String text) {
        mInput.setText(text);
    }

    public String getInputText() {
        return mInput.getText().toString();
    }

    public void setOnClickListener(BUTTON_TYPE button, int labelId, View.OnClickListener listener) {
        Button view = findViewById(button == BUTTON_TYPE.OK ? R.id.input_ok : R.id.input_cancel);
        view.setText(labelId);
        view.setOnClickListener(listener);
    }
}
