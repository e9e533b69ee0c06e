/*
 * Lets the user edit a button's label and pick one of six backgrounds, then hands both back to the
 * caller as the activity result. AndroidAnnotations injects editName and the buttonText and
 * buttonBg extras, then runs setupViews. setupViews fills the field, collects the six radio
 * widgets into bgRadio and calls setupRadioButton, which tags each widget with its background name
 * and checks the one matching buttonBg. onCheckedChanged keeps buttonBg equal to the tag of the
 * last checked widget. Leaving goes through onBackButtonClick, which validates the text, and
 * finish writes the text and buttonBg into the result.
 */
package com.aldaza.interactionworks.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.ui.base.BaseActivity;
import com.aldaza.interactionworks.ui.base.UIConstant;
import com.aldaza.interactionworks.ui.widget.ButtonImgRadioButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_modify_button)
public class ModifyButtonActivity extends BaseActivity implements ButtonImgRadioButton.OnCheckedChangeListener {
    @ViewById
    EditText             editName;

    /**
     * Filled by setupViews from buttonImgRadio1 to buttonImgRadio6 in that order. Index i pairs
     * with entry i of the background table read in setupRadioButton, so that table needs at least
     * six entries.
     */
    ButtonImgRadioButton[] bgRadio         = new ButtonImgRadioButton[6];
    @Extra
    String               buttonText;
    @Extra
    String               buttonBg;

    /**
     * Compared with the trimmed length, so for example "  abcd " (4) passes and "abcde" (5) is
     * refused.
     */
    private static final int MAX_BUTTON_TEXT_LENGTH = 4;

    @AfterViews
    void setupViews() {
        // Without a buttonText extra the field keeps whatever the layout gives it.
        if (editName != null && !TextUtils.isEmpty(buttonText)) {
            // clear first, then append so the cursor ends after the text
            editName.setText("");
            editName.append(buttonText);
        }
        bgRadio[0] = (ButtonImgRadioButton) findViewById(R.id.buttonImgRadio1);
        bgRadio[1] = (ButtonImgRadioButton) findViewById(R.id.buttonImgRadio2);
        bgRadio[2] = (ButtonImgRadioButton) findViewById(R.id.buttonImgRadio3);
        bgRadio[3] = (ButtonImgRadioButton) findViewById(R.id.buttonImgRadio4);
        bgRadio[4] = (ButtonImgRadioButton) findViewById(R.id.buttonImgRadio5);
        bgRadio[5] = (ButtonImgRadioButton) findViewById(R.id.buttonImgRadio6);
        setupRadioButton();
    }

    @Click
    void editName() {

    }

    /**
     * The tag stores the background name itself, so onCheckedChanged can read the choice without
     * knowing the index.
     */
    void setupRadioButton() {
        for (int i = 0; i < 6; i++) {
            bgRadio[i].setTag(UIConstant.sButtonBgImages[i]);
            // Matching ignores case, and a null buttonBg matches no entry, which leaves every
            // widget unchecked.
            if (UIConstant.sButtonBgImages[i].equalsIgnoreCase(buttonBg)) {
                bgRadio[i].setChecked(true);
                bgRadio[i].showCheckDrawable(true);
            }
            // The listener is attached only after this widget's preselection above.
            bgRadio[i].setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(ButtonImgRadioButton buttonView, boolean isChecked) {
        // Uncheck events are ignored. On a check, every check mark is cleared first and then only
        // the sender's is shown, so the visible mark follows the latest choice.
        if (isChecked) {
            for (int i = 0; i < 6; i++) {
                bgRadio[i].showCheckDrawable(false);
            }
            if (isChecked) {
                buttonView.showCheckDrawable(isChecked);
                // The value taken is the tag set in setupRadioButton, which finish later returns.
                buttonBg = (String) buttonView.getTag();
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consume = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key goes through the same check as the toolbar's back, and the event is
            // reported as consumed.
            onBackButtonClick();
            consume = true;
        } else {
            consume = super.onKeyUp(keyCode, event);
        }
        return consume;
    }

    @Override
    protected void onBackButtonClick() {
        // End activity if button text is not empty and not too long,
        // otherwise notify the user and stay in activity
        String buttonTextStr = editName.getText().toString();
        // Trimmed length makes whitespace-only text count as empty, but finish returns the
        // untrimmed text.
        if (TextUtils.getTrimmedLength(buttonTextStr) == 0) {
            CommonUtil.toast(getString(R.string.button_text_empty));
            return;
        }
        if (TextUtils.getTrimmedLength(buttonTextStr) > MAX_BUTTON_TEXT_LENGTH) {
            CommonUtil.toast(getString(R.string.button_text_too_long));
            return;
        }
        // end activity
        // pass back selected button background
        onBackPressed();
    }

    /**
     * Reuses the launching intent as the result, so extras the caller put in come back alongside
     * the updated text and background. The result is RESULT_OK on every call, whichever path led
     * here.
     */
    @Override
    public void finish() {
        // update button
        Intent buttonIntent = getIntent();
        // If the field was never bound, no text extra is written and only the background is added.
        if (editName != null) {
            buttonText = editName.getText().toString();
            buttonIntent.putExtra(UIConstant.BUTTON_TEXT, buttonText);
        }
        buttonIntent.putExtra(UIConstant.BUTTON_BACKGROUND, buttonBg);
        setResult(RESULT_OK, buttonIntent);
        super.finish();
    }
}
