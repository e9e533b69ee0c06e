/*
 * Fragment with no behavior of its own; it only inflates the empty layout.
 */
package com.aldaza.interactionworks.ui;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.ui.base.BaseFragment;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.empty)
public class EmptyFragment extends BaseFragment {


}
