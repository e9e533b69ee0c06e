/*
 * Shows a LoadingView as the whole content of a square dialog. Its side comes from
 * loading_window_size and applies to both the window and the view.
 */
package com.aldaza.interactionworks.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.ui.widget.LoadingView;

public class LoadingDialog extends AlertDialog {
	
	private String desc;

	public LoadingDialog(Context context) {
		super(context, R.style.loadingDialogStyle);
	}

	public LoadingDialog(Context context, String desc) {
		super(context, R.style.loadingDialogStyle);
		this.desc = desc;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int size = CommonUtil.getDimen(R.dimen.loading_window_size);
		// The window and the content view are given the same size, so the dialog is exactly one
		// square of that dimension.
		getWindow().setLayout(size, size);
		View v = new LoadingView(getContext());
		// The background drawable is set on the view itself, because it fills the whole window.
		v.setBackgroundResource(R.drawable.xml_dialog_background);
		v.setLayoutParams(new ViewGroup.LayoutParams(size, size));
		setContentView(v);
	}

}
