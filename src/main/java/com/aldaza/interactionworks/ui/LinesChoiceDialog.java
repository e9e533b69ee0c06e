/*
 * Single-choice dialog over a list of strings: at creation it checks and scrolls to the entry
 * equal to the current line, and a tap reports the tapped text to the listener and dismisses. When
 * no strings are given it falls back to "1" and "2".
 */
package com.aldaza.interactionworks.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.ui.base.OnChoiceSelectListener;

public class LinesChoiceDialog extends AlertDialog implements
        OnItemClickListener {
    /**
     * The array may be null; the fallback choices are applied later in onCreate.
     */
    protected LinesChoiceDialog(Context context, String[] strings) {
        super(context, R.style.dialogStyle);
        this.choices = strings;
    }

    private String[] choices;
    /**
     * Null until setCurrentLine is called, and then no entry is checked, since equals(null) is
     * false.
     */
    private String currentNumber;
    private CheckedItemAdapter choiceAdapter;
    private ListView choiceListView;

    private OnChoiceSelectListener onChoiceSelectListener;

    public void setOnChoiceSelectListener(OnChoiceSelectListener listener) {
        onChoiceSelectListener = listener;
    }

    /**
     * Stored as text because it is compared with the choice strings. Line 2 checks the choice
     * "2", not index 2. It must be set before the dialog is first shown, because the check is
     * applied only in onCreate.
     */
    public void setCurrentLine(int line) {
        currentNumber = String.valueOf(line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.dialog_sing_choice);
        choiceListView = (ListView) this.findViewById(R.id.choiceList);
        // Without this fallback the adapter and the check loop would have no array to read.
        if (choices == null) {
            choices = new String[]{"1", "2"};
        }
        choiceAdapter = new CheckedItemAdapter(getContext(),
                R.layout.select_dialog_singlechoice, R.id.choiceText, choices);
        choiceListView.setAdapter(choiceAdapter);
        // Single choice mode is what lets setItemChecked mark exactly one row.
        choiceListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Runs after the adapter is set, because checking a row needs the list to have items.
        setupCheckedItem();

        choiceListView.setOnItemClickListener(this);

    }

    private void setupCheckedItem() {
        // The first matching entry wins, so with duplicate strings only the earliest one is
        // checked; setSelection scrolls it into view.
        for (int i = 0; i < choices.length; i++) {
            String line = choices[i];
            if (line.equals(currentNumber)) {
                choiceListView.setItemChecked(i, true);
                choiceListView.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (onChoiceSelectListener != null) {
            // The adapter item is the CharSequence from choices, so the listener gets the same
            // text that was shown; it is called before the dialog is dismissed.
            onChoiceSelectListener.onChoiceSelected(choiceAdapter.getItem(position).toString());
        }
        dismiss();
    }

    /**
     * Ids equal positions and are declared stable, which holds for a fixed array and lets the list
     * view track checked ids along with checked positions.
     */
    private static class CheckedItemAdapter extends ArrayAdapter<CharSequence> {
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public CheckedItemAdapter(Context context, int resource,
                int textViewResourceId, CharSequence[] objects) {
            super(context, resource, textViewResourceId, objects);
        }
    }
}
