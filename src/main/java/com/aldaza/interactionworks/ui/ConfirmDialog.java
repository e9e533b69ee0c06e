/*
 * Shows a confirm dialog with the given text in the dialogStyle theme. The constructor only stores
 * the text; onCreate inflates the layout and applies it. OK runs the optional listener and then
 * dismisses, while Cancel and a touch outside only dismiss.
 */
package com.aldaza.interactionworks.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.aldaza.interactionworks.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private TextView confirmContent;
    private TextView okButton;
    private TextView cancelButton;
    /**
     * Null means OK only dismisses.
     */
    private View.OnClickListener mOnOkClickListener = null;
    private String confirmText;

    public ConfirmDialog(Context context, String confirm) {
        super(context, R.style.dialogStyle);
        confirmText = confirm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_dialog_layout);
        confirmContent = (TextView) findViewById(R.id.confirmContent);
        okButton = (TextView) findViewById(R.id.okButton);
        cancelButton = (TextView) findViewById(R.id.cancelButton);
        // Set here rather than in the constructor because the views exist only after
        // setContentView.
        confirmContent.setText(confirmText);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setCanceledOnTouchOutside(true);
    }

    public void setOnOkClickListener(View.OnClickListener onClickListener) {
        mOnOkClickListener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        if (mOnOkClickListener != null) {
            // The listener receives the clicked OK view; dismiss follows whether a listener is set
            // or not.
            mOnOkClickListener.onClick(v);
        }
        dismiss();
    }

}
