package com.aldaza.interactionworks.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.aldaza.interactionworks.R;

/**
 * 自定义的单选按钮
 */

public class ButtonImgRadioButton extends RelativeLayout implements Checkable {
    private OnCheckedChangeListener                mOnCheckedChangeListener;
    private boolean mBroadcasting;
    private boolean mChecked;

    private View    checkIcon;

    public ButtonImgRadioButton(Context context) {
        this(context, null);
    }

    public ButtonImgRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so the layout is inflated and the click listener set
     * once per instance.
     */
    public ButtonImgRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        // A click always flips the state, so clicking a checked button unchecks it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    private void initView(Context context) {

        inflate(context, R.layout.color_radio_button_layout, this);

        // checkIcon must exist in the inflated layout, or showCheckDrawable throws.
        checkIcon = findViewById(R.id.checkIcon);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current state again does nothing, so the listener only hears real changes.
        if (mChecked != checked) {
            mChecked = checked;
            // Guards re-entry: if the listener calls setChecked, the field still updates but no
            // nested callback fires.
            if (!mBroadcasting) {
                mBroadcasting = true;
                if (mOnCheckedChangeListener != null) {
                    mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
                }
                mBroadcasting = false;
            }
        }
    }

    /**
     * Changes only the icon, not mChecked; INVISIBLE keeps the icon's space in the layout.
     */
    public void showCheckDrawable(boolean showCheckDrawable){
        checkIcon.setVisibility(showCheckDrawable ?VISIBLE:INVISIBLE);
    }

    /**
     * Interface definition for a callback to be invoked when the checked state
     * of a compound button changed.
     */
    public interface OnCheckedChangeListener {


        /**
         * Called when the checked state of a compound button has changed.
         *
         * @param buttonView The compound button view whose state has changed.
         * @param isChecked  The new checked state of buttonView.
         */
        void onCheckedChanged(ButtonImgRadioButton buttonView, boolean isChecked);
    }
}
