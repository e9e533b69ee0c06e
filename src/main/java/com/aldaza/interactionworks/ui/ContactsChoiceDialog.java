package com.aldaza.interactionworks.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.ui.base.OnChoiceSelectListener;

/**
 * Dialog for contacts choice
 */
public class ContactsChoiceDialog extends AlertDialog implements AdapterView.OnItemClickListener {

    private OnChoiceSelectListener onChoiceSelectListener;
    private CheckedItemAdapter choiceAdapter;
    private ListView choiceListView;
    /**
     * Filled with the ten default contact labels in onCreate while it is still null.
     */
    private String[] choices;
    private String currentItem;

    protected ContactsChoiceDialog(Context context) {
        super(context, R.style.dialogStyle);
    }

    public void setOnChoiceSelectListener(OnChoiceSelectListener listener) {
        this.onChoiceSelectListener = listener;
    }

    public void setCurrentItem(String item) {
        currentItem = item;
    }

    /**
     * Lists with more than this many entries get a fixed window height. The ten defaults always
     * exceed it.
     */
    public static final int CONTAINER_MAX_LINES = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sing_choice);
        choiceListView = (ListView) findViewById(R.id.choiceList);
        if (choices == null) {
            choices = new String[]{
                    getContext().getString(R.string.telephone),
                    getContext().getString(R.string.mobile),
                    getContext().getString(R.string.email),
                    getContext().getString(R.string.web_site),
                    getContext().getString(R.string.qq),
                    getContext().getString(R.string.weixin),
                    getContext().getString(R.string.sina),
                    getContext().getString(R.string.address),
                    getContext().getString(R.string.zip_code),
                    getContext().getString(R.string.fax),
            };
        }
        choiceAdapter = new CheckedItemAdapter(getContext(), R.layout.select_dialog_singlechoice, R.id.choiceText, choices);
        if (choices.length > CONTAINER_MAX_LINES) {
            setupMaxHeight();
        }
        choiceListView.setAdapter(choiceAdapter);
        choiceListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        setupCheckedItem();
        choiceListView.setOnItemClickListener(this);
    }

    /**
     * Width wraps content while height is fixed to the dimension, so longer lists scroll.
     */
    private void setupMaxHeight() {
        int height = getContext().getResources().getDimensionPixelSize(R.dimen.choice_dialog_height);
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, height);
    }

    /**
     * Checks and scrolls to the first entry equal to currentItem. A null or unmatched currentItem
     * leaves nothing checked. This runs only in onCreate, so setCurrentItem must be called before
     * the dialog is first shown.
     */
    private void setupCheckedItem() {
        for (int index = 0; index < choices.length; index++) {
            String choice = choices[index];
            if (choice.equals(currentItem)) {
                choiceListView.setItemChecked(index, true);
                choiceListView.setSelection(index);
                break;
            }
        }
    }


    /**
     * Row ids are positions, which stay stable because the choices array does not change after
     * onCreate.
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


    /**
     * Callback method to be invoked when an item in this AdapterView has
     * been clicked.
     * <p>
     * Implementers can call getItemAtPosition(position) if they need
     * to access the data associated with the selected item.
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the label text of the tapped row. The dialog dismisses whether or not a listener
        // is set.
        if (onChoiceSelectListener != null) {
            onChoiceSelectListener.onChoiceSelected(choiceAdapter.getItem(position).toString());
        }
        dismiss();
    }
}
