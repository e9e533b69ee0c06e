/*
 * Fragment for a no-network state. AndroidAnnotations binds an image, a text and a button from the
 * nowifi layout, and a button click only shows a short "reload" toast without reloading anything.
 */
package com.aldaza.interactionworks.ui;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.ui.base.BaseFragment;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.nowifi)
public class NoWIFIFragment extends BaseFragment {

    @ViewById
    ImageView nowifiImageview;

    @ViewById
    TextView  nowifiTextview;

    @ViewById
    Button    nowifiButton;

    @Click
    void nowifiButton() {
        Toast.makeText(getActivity(), "reload", Toast.LENGTH_SHORT).show();
    }
}
