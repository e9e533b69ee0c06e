/*
 * Variant of the button editor that offers six solid colors instead of images and can hide the
 * label field. setupRadioButton is replaced so each widget is painted with its color and tagged
 * with the color string, which the inherited onCheckedChanged stores in buttonBg. setupViews and
 * onBackButtonClick add the editLabelText switch on top of the parent's flow.
 */
package com.aldaza.interactionworks.ui;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.model.ModelUtil;
import com.aldaza.interactionworks.ui.base.UIConstant;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_modify_rect_button)
public class ModifyRectButtonActivity extends ModifyButtonActivity {
    @ViewById
    TextView editNameLabel;
    @Extra
    boolean  editLabelText = true;

    @Override
    void setupViews() {
        super.setupViews();

        // Hiding happens after the parent has filled the field, so finish still returns that text.
        if (editLabelText == false) {
            // hide label fields
            editName.setVisibility(View.GONE);
            editNameLabel.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onBackButtonClick() {
        // With the label hidden (the resume form's button) there is no text to check.
        if (editLabelText) {
            super.onBackButtonClick();
        } else {
            onBackPressed();
        }
    }

    @Override
    void setupRadioButton() {
        for (int i = 0; i < 6; i++) {
            String colorStr = UIConstant.sButtonBgColors[i];
            bgRadio[i].setTag(colorStr);
            // The tag keeps the string form for buttonBg and the result, while the widget shows
            // the converted color as its background.
            bgRadio[i].setBackgroundDrawable(new ColorDrawable(ModelUtil.convertStringToColor(colorStr)));
            if (UIConstant.sButtonBgColors[i].equalsIgnoreCase(buttonBg)) {
                bgRadio[i].setChecked(true);
                bgRadio[i].showCheckDrawable(true);
            }
            bgRadio[i].setOnCheckedChangeListener(this);
        }
    }
}
