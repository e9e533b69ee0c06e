/*
 * Drives the two button editors through their generated activities: ModifyButtonActivity_ with a
 * text and a background image, and ModifyRectButtonActivity_ opened with only a colour and its
 * label hidden. Each case checks whether leaving the screen is allowed, and which text and
 * background come back in the result intent.
 */
package com.aldaza.interactionworks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.ui.base.UIConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ButtonEditorTest {

    /**
     * A complete press, down then up, dispatched through the activity, so the back key goes
     * through the same path a real key press would.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backKeyChecksTheTextLikeTheToolbarBackAndReturnsTheButton() {
        Intent intent = ModifyButtonActivity_.intent(org.robolectric.RuntimeEnvironment.getApplication())
                .buttonText("Join").buttonBg(UIConstant.sButtonBgImages[0]).get();
        ModifyButtonActivity activity = Robolectric.buildActivity(ModifyButtonActivity_.class, intent).setup().get();

        // The editor refuses this text, so the back press leaves the activity open.
        activity.editName.setText("Too long");
        pressBack(activity);
        assertFalse(activity.isFinishing());

        // Picks the third background; the result must carry entry 2 of sButtonBgImages under
        // "buttonBackground".
        activity.bgRadio[2].performClick();
        activity.editName.setText("Go");
        pressBack(activity);
        assertTrue(activity.isFinishing());
        // The result intent set before finishing holds the typed text and the chosen background.
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Go", result.getStringExtra("buttonText"));
        assertEquals(UIConstant.sButtonBgImages[2], result.getStringExtra("buttonBackground"));
    }

    @Test
    public void theResumeFormsColourEditorCanBeLeftWithoutText() {
        // as EditResumeFormatActivity opens it: colour only, the label hidden
        Intent intent = ModifyRectButtonActivity_.intent(org.robolectric.RuntimeEnvironment.getApplication())
                .buttonBg(UIConstant.sButtonBgColors[0]).editLabelText(false).get();
        ActivityController<ModifyRectButtonActivity_> controller =
                Robolectric.buildActivity(ModifyRectButtonActivity_.class, intent).setup();
        ModifyRectButtonActivity activity = controller.get();
        // Chooses colour index 4, then leaves through the toolbar back button instead of the key.
        activity.bgRadio[4].performClick();
        activity.findViewById(R.id.backButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(UIConstant.sButtonBgColors[4], shadowOf(activity).getResultIntent().getStringExtra("buttonBackground"));

        // A fresh activity from the same intent, left with the back key and no change at all, also
        // finishes, because no label has to be checked.
        ModifyRectButtonActivity again = Robolectric.buildActivity(ModifyRectButtonActivity_.class, intent).setup().get();
        pressBack(again);
        assertTrue(again.isFinishing());
    }
}
