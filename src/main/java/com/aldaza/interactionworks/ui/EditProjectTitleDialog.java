/*
 * Shows a dialog with a text box and OK and Cancel buttons for editing a project title. Cancel
 * hides the keyboard and dismisses the dialog. OK does not dismiss by itself; it only forwards the
 * click to the listener set through setOnOkClickListener, if there is one.
 */
package com.aldaza.interactionworks.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;

public class EditProjectTitleDialog extends Dialog implements View.OnClickListener {

    private EditText titleEditBox;
    private TextView okButton;
    private TextView cancelButton;
    private View.OnClickListener mOnOkClickListener = null;

    public EditProjectTitleDialog(Context context) {
        super(context, R.style.dialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_project_title);
        // Views are bound in onCreate, so getEditContent only works once the dialog has been
        // created, for example by show().
        this.titleEditBox = (EditText) findViewById(R.id.titleEditBox);
        this.okButton = (TextView) findViewById(R.id.okButton);
        this.cancelButton = (TextView) findViewById(R.id.cancelButton);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.hideKeyboard(EditProjectTitleDialog.this);
                EditProjectTitleDialog.this.dismiss();
            }
        });
        // Touching outside the dialog cancels it without reaching the OK listener.
        setCanceledOnTouchOutside(true);
    }

    public String getEditContent() {
        return titleEditBox.getText().toString();
    }

    public void setOnOkClickListener(View.OnClickListener onOkClickListener) {
        mOnOkClickListener = onOkClickListener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, OK does nothing.
        if (mOnOkClickListener != null) mOnOkClickListener.onClick(v);
    }
}
