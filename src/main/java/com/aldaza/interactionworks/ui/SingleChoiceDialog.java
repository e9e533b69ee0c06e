/*
 * Shows a list of strings as a single-choice dialog with one row checked, and reports the tapped
 * row's text to a listener before dismissing.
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
import com.aldaza.interactionworks.ui.base.OnChoiceSelectListener;

public class SingleChoiceDialog extends AlertDialog implements AdapterView.OnItemClickListener {
    private OnChoiceSelectListener onChoiceSelectListener;
    private ListView choiceListView;
    private CheckedItemAdapter choiceAdapter;
    /**
     * Row to check when the list is built; it defaults to 0, and because onCreate reads it,
     * setDefaultCheckItem must be called before the dialog is first shown.
     */
    private int checkedItem;
    private String[] choices;

    protected SingleChoiceDialog(Context context, String[] choices) {
        super(context, R.style.dialogStyle);
        this.choices = choices;
    }

    public void setOnChoiceSelectListener(OnChoiceSelectListener listener) {
        this.onChoiceSelectListener = listener;
    }

    public void setDefaultCheckItem(int checkItem) {
        this.checkedItem = checkItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sing_choice);
        choiceListView = (ListView) findViewById(R.id.choiceList);
        // Without a choices array, the list falls back to five numbered entries.
        if (choices == null) {
            choices = new String[] { "1", "2", "3", "4", "5" };
        }
        choiceAdapter = new CheckedItemAdapter(getContext(), R.layout.select_dialog_singlechoice, R.id.choiceText, choices);

        // The adapter comes first: setting it clears the check states.
        choiceListView.setAdapter(choiceAdapter);
        choiceListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        choiceListView.setItemChecked(checkedItem, true);
        choiceListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (onChoiceSelectListener != null) {
            // The listener receives the row text, not its index; the dialog closes whether or not
            // a listener is set.
            onChoiceSelectListener.onChoiceSelected(choiceAdapter.getItem(position).toString());
        }
        dismiss();
    }

    /**
     * Row ids equal positions and are declared stable, so the list's id-based check tracking lines
     * up with row indexes.
     */
    private static class CheckedItemAdapter extends ArrayAdapter<CharSequence> {

        public CheckedItemAdapter(Context context, int resource, int textViewResourceId, CharSequence[] objects) {
            super(context, resource, textViewResourceId, objects);
        }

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
