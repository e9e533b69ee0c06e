/*
 * Popup with one radio-button group each for text size, font type and text color, backed by three
 * six-entry tables. A button's place in the shared buttons array decides which table and which
 * entry it stands for. While the popup is shown it is registered with TextStyles, so style changes
 * from elsewhere re-check the matching button. A user's check is sent back to TextStyles as a
 * perform call. Color buttons also draw a check icon, since their face is a plain background
 * color.
 */
package com.aldaza.interactionworks.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.common.Config;
import com.aldaza.interactionworks.common.Log;
import com.aldaza.interactionworks.ui.base.OnFontChangeListener;
import com.aldaza.interactionworks.ui.base.OnTextColorChangeListener;
import com.aldaza.interactionworks.ui.base.OnTextSizeChangeListener;
import com.aldaza.interactionworks.ui.base.TextStyles;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public class TextStyleEditWindow extends PopupWindow implements CompoundButton.OnCheckedChangeListener,
        OnTextSizeChangeListener, OnTextColorChangeListener, OnFontChangeListener {

    /**
     * Must stay sorted ascending, because onFontSizeChanged looks sizes up with a binary search.
     */
    static final int[] sFontSize = new int[]{24, 30, 36, 42, 52, 72};
    /**
     * Font buttons map to enum ordinals. The setup loop reads entries 0 to 5, so the enum needs at
     * least six values, and an ordinal above 5 has no button.
     */
    static final TextStyles.FontType[] sFontType = TextStyles.FontType.values();
    /**
     * Opaque ARGB values, compared exactly with the color reported by TextStyles.
     */
    static final int[] sFontColor = new int[]{0xff2c2c2c,
            0xffffffff,
            0xffe8c371,
            0xff7acc5a,
            0xff6a90dc,
            0xfff47a69};

    // *IMPORTANT* please carefully modify these zero-started index for text-edit style group
    public static final int FONT_SIZE_INDEX_BUTTON_MIN = 0,
            FONT_SIZE_INDEX_BUTTON_MAX = 5,
            FONT_TYPE_INDEX_BUTTON_MIN = FONT_SIZE_INDEX_BUTTON_MAX + 1,
            FONT_TYPE_INDEX_BUTTON_MAX = 11,
            FONT_COLOR_INDEX_BUTTON_MIN = FONT_TYPE_INDEX_BUTTON_MAX + 1,
            FONT_COLOR_INDEX_BUTTON_MAX = 17,
            MAX_BUTTON_INDEX = FONT_COLOR_INDEX_BUTTON_MAX;

    private static final int CHECK_ICON_WIDTH = CommonUtil.getDimen(R.dimen.check_icon_width);
    private static final int CHECK_ICON_HEIGHT = CommonUtil.getDimen(R.dimen.check_icon_height);
    /**
     * Fallback width of one color button before layout: the display width minus the group's
     * horizontal margin, split evenly among the six colors. It is computed once, when the class
     * loads.
     */
    private static final int COLOR_CHECK_ITEM_WIDTH =
            (CommonUtil.getDisplayWidth() - CommonUtil.getDimen(R.dimen.style_edit_group_horizontal_margin))
                    / sFontColor.length;

    /**
     * Indexed 0 to 17: 0–5 are sizes, 6–11 font types and 12–17 colors, each range matching its
     * six-entry table. A slot stays null when no view carries the matching tag.
     */
    RadioButton[] buttons;

    public TextStyleEditWindow(Context context, int height) {
        // PopupWindow's constructor sets this view through the overridden setContentView, so the
        // buttons are looked up before this constructor's own body runs.
        super(View.inflate(context, R.layout.fragment_text_edit_style, null), ViewGroup.LayoutParams.MATCH_PARENT, height);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Every new content view re-runs the lookup, so the buttons of a replaced layout get their
        // listeners too.
        onViewCreated(view);
    }

    public void onViewCreated(View view) {
        // Allocated lazily because this first runs from inside the superclass constructor. The
        // field has no initializer, so the array made here is kept afterwards.
        if (buttons == null)
            buttons = new RadioButton[MAX_BUTTON_INDEX + 1];

        // Tags are numbered from 1 within each group: index 7 is looked up as font2 and index 12
        // as fontColor1.
        for (int widgetIdentity = FONT_SIZE_INDEX_BUTTON_MIN; widgetIdentity <= MAX_BUTTON_INDEX; widgetIdentity++) {
            // text size
            if (widgetIdentity <= FONT_SIZE_INDEX_BUTTON_MAX) {
                buttons[widgetIdentity] = (RadioButton) view.findViewWithTag("fontSize"
                        + String.valueOf((widgetIdentity - FONT_SIZE_INDEX_BUTTON_MIN + 1)));
                if (buttons[widgetIdentity] != null) {
                    buttons[widgetIdentity].setText(String.valueOf(sFontSize[widgetIdentity - FONT_SIZE_INDEX_BUTTON_MIN]));
                    buttons[widgetIdentity].setOnCheckedChangeListener(this);
                }
            }
            // font type
            else if (widgetIdentity <= FONT_TYPE_INDEX_BUTTON_MAX) {
                buttons[widgetIdentity] = (RadioButton) view.findViewWithTag("font"
                        + String.valueOf((widgetIdentity - FONT_TYPE_INDEX_BUTTON_MIN + 1)));
                if (buttons[widgetIdentity] != null) {
                    TextStyles.FontType fontType = sFontType[widgetIdentity - FONT_TYPE_INDEX_BUTTON_MIN];
                    buttons[widgetIdentity].setText(fontType.getLabel());
                    buttons[widgetIdentity].setOnCheckedChangeListener(this);
                }
            }
            // font color
            else if (widgetIdentity <= FONT_COLOR_INDEX_BUTTON_MAX) {
                buttons[widgetIdentity] = (RadioButton) view.findViewWithTag("fontColor"
                        + String.valueOf((widgetIdentity - FONT_COLOR_INDEX_BUTTON_MIN + 1)));
                if (buttons[widgetIdentity] != null) {
                    // Color buttons show their color as the background instead of as text.
                    buttons[widgetIdentity].setBackgroundColor(sFontColor[widgetIdentity - FONT_COLOR_INDEX_BUTTON_MIN]);
                    buttons[widgetIdentity].setOnCheckedChangeListener(this);
                }
            }
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        Log.d(Config.UI_LOGIC_TAG, " TextStyleEditWindow.showAsDropDown -->");
        // The window listens to style changes only while shown; dismiss removes all three
        // listeners.
        TextStyles.registerCurrFontChangeListener(this);
        TextStyles.registerCurrColorChangeListener(this);
        TextStyles.registerCurrTextSizeChangeListener(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        TextStyles.unregisterCurrFontChangeListener();
        TextStyles.unregisterCurrColorChangeListener();
        TextStyles.unregisterCurrTextSizeChangeListener();
    }

    @Override
    public void onFontChanged(TextStyles.FontType fontType) {
        Log.d(Config.UI_LOGIC_TAG, " TextStyleEditWindow.onFontChanged : " + fontType);
        if (fontType != null) {
            // Ordinal 0 maps to button 6; ordinals beyond 5 fall outside the range and check
            // nothing.
            int findIndex = fontType.ordinal() + FONT_TYPE_INDEX_BUTTON_MIN;
            if (findIndex >= FONT_TYPE_INDEX_BUTTON_MIN && findIndex <= FONT_TYPE_INDEX_BUTTON_MAX)
                buttons[findIndex].setChecked(true);
        }
    }

    @Override
    public void onTextColorChanged(int color) {
        Log.d(Config.UI_LOGIC_TAG, " TextStyleEditWindow.onTextColorChanged: " + Integer.toHexString(color));
        // A color not in the palette unchecks every color button, so that each can be tapped.
        if (!ArrayUtils.contains(sFontColor, color))
            ((RadioGroup) buttons[FONT_COLOR_INDEX_BUTTON_MIN].getParent()).clearCheck();
        // Checks the first palette entry equal to the color. For example, 0xff7acc5a is entry 3
        // and checks button 15, and the RadioGroup then unchecks the previously checked color.
        for (int i = 0; i < sFontColor.length; i++) {
            if (color == sFontColor[i]) {
                int findIndex = i + FONT_COLOR_INDEX_BUTTON_MIN;
                if (findIndex >= FONT_COLOR_INDEX_BUTTON_MIN && findIndex <= FONT_COLOR_INDEX_BUTTON_MAX)
                    buttons[findIndex].setChecked(true);
                break;
            }
        }
    }

    @Override
    public void onFontSizeChanged(int size) {
        Log.d(Config.UI_LOGIC_TAG, " TextStyleEditWindow.onFontSizeChanged: " + size);
        // A size that is not in the array gives a negative result. For example, 40 returns -4,
        // which fails the range check below and unchecks every size button.
        int findIndex = FONT_SIZE_INDEX_BUTTON_MIN + Arrays.binarySearch(sFontSize, size);
        // A size in the table checks its button: 36 is found at 2, so button 2 is checked.
        if (findIndex >= FONT_SIZE_INDEX_BUTTON_MIN && findIndex <= FONT_SIZE_INDEX_BUTTON_MAX)
            buttons[findIndex].setChecked(true);
        else
            ((RadioGroup) buttons[FONT_SIZE_INDEX_BUTTON_MIN].getParent()).clearCheck();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A button not in the array gives index 18, which none of the branches below accept.
        int checkIndex = getCheckIndex(buttonView);
        // Size and font buttons react only to being checked, so the unchecked event from the
        // previously selected button is ignored.
        if (isChecked && checkIndex <= FONT_SIZE_INDEX_BUTTON_MAX) {
            performTextSizeChange(sFontSize[checkIndex - FONT_SIZE_INDEX_BUTTON_MIN]);
        } else if (isChecked && checkIndex <= FONT_TYPE_INDEX_BUTTON_MAX) {
            performFontTypeChange(sFontType[checkIndex - FONT_TYPE_INDEX_BUTTON_MIN]);
        } else if (checkIndex <= FONT_COLOR_INDEX_BUTTON_MAX) {
            // Color buttons handle both events. The icon is drawn on the newly checked button and
            // removed from the one the group unchecked.
            drawCheckIconOnButton(buttons[checkIndex], isChecked);
            if (isChecked) {
                performColorChange(sFontColor[checkIndex - FONT_COLOR_INDEX_BUTTON_MIN]);
            }
        }
    }

    private int getCheckIndex(View buttonView) {
        int i = FONT_SIZE_INDEX_BUTTON_MIN;
        // Linear search by identity; when no slot matches, the loop stops at MAX_BUTTON_INDEX + 1.
        while (buttons[i] != buttonView) {
            if (++i > MAX_BUTTON_INDEX)
                break;
        }
        return i;
    }

    private void performColorChange(int color) {
        Log.d("TextStyleEditWindow. performColorChange color: " + color);
        TextStyles.performColorChange(color);
    }

    private void performTextSizeChange(int size) {
        Log.d("TextStyleEditWindow. performTextSizeChange size: " + size);
        TextStyles.performTextSizeChange(size);
    }

    private void performFontTypeChange(TextStyles.FontType fontType) {
        Log.d("TextStyleEditWindow. performFontTypeChange font:  " + fontType.getLabel());
        TextStyles.performFontTypeChange(fontType);
    }

    private void drawCheckIconOnButton(RadioButton button, boolean isChecked) {
        if (isChecked) {
            // The measured width is 0 before the first layout, so the per-color width computed at
            // class load is used instead. The left padding centers the icon: a 120 px button with
            // a 40 px icon gets 40 px.
            int measuredWidth = button.getMeasuredWidth() > 0 ? button.getMeasuredWidth() : COLOR_CHECK_ITEM_WIDTH;
            int padding = measuredWidth > CHECK_ICON_WIDTH ? (measuredWidth - CHECK_ICON_WIDTH) / 2 : 0;
            Drawable check = CommonUtil.getDrawable(R.drawable.xml_select_button_background);
            check.setBounds(0, 0, CHECK_ICON_WIDTH, CHECK_ICON_HEIGHT);
            button.setCompoundDrawables(check, null, null, null);
            button.setPadding(padding, 0, 0, 0);
        } else {
            button.setCompoundDrawables(null, null, null, null);
        }
    }
}
