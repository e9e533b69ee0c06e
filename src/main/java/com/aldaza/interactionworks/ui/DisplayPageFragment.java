/*
 * Fragment that inflates fragment_display_page and takes all behaviour from BasePageFragment.
 */
package com.aldaza.interactionworks.ui;

import com.aldaza.interactionworks.R;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_display_page)
public class DisplayPageFragment extends BasePageFragment {
}
