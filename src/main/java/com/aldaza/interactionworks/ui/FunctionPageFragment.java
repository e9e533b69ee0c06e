/*
 * Binds the display page layout to BasePageFragment, adding no code of its own.
 */
package com.aldaza.interactionworks.ui;

import com.aldaza.interactionworks.R;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_display_page)
public class FunctionPageFragment extends BasePageFragment {

}
