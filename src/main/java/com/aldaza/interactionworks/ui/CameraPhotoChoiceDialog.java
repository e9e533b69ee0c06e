/*
 * Offers a single-choice list, by default take a photo or pick from the album, and reports the
 * chosen label to a listener before closing. The list is built in onCreate with an array adapter
 * whose item ids are the positions.
 */
package com.aldaza.interactionworks.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.ui.base.OnChoiceSelectListener;

public class CameraPhotoChoiceDialog extends AlertDialog implements AdapterView.OnItemClickListener {

	private ListView choiceListView;
	private String[] choices;
	private SelectedItemAdapter choiceAdapter;
	private OnChoiceSelectListener onChoiceSelectListener;

	/**
	 * Applies the dialogStyle theme to the dialog.
	 */
	protected CameraPhotoChoiceDialog(Context context) {
		super(context,R.style.dialogStyle);
	}

	public void setOnChoiceSelectListener(OnChoiceSelectListener listener) {
		this.onChoiceSelectListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sing_choice);
		choiceListView = (ListView) findViewById(R.id.choiceList);
		// Falls back to the two default labels when no choices have been assigned.
		if (choices == null) {
			choices = new String[] { CommonUtil.getString(R.string.take_picture), CommonUtil.getString(R.string.add_album_pic) };
		}
		choiceAdapter = new SelectedItemAdapter(getContext(), R.layout.choice_dialog_item_layout, R.id.choiceText,
				choices);
		choiceListView.setAdapter(choiceAdapter);
		choiceListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> view, View itemView, int itemPosition, long itemId) {
		if (onChoiceSelectListener != null) {
			// Passes the label text, not its position, so the listener has to compare strings.
			// With no listener set, a tap only closes the dialog.
			onChoiceSelectListener.onChoiceSelected(choiceAdapter.getItem(itemPosition));
		}
		dismiss();
	}

	private static class SelectedItemAdapter extends ArrayAdapter<String> {

		public SelectedItemAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
			super(context, resource, textViewResourceId, objects);
		}

		/**
		 * Ids equal positions and the array never changes after creation, so the ids stay stable.
		 */
		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

}
