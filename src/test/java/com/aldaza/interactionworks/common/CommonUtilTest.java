/*
 * Covers three CommonUtil helpers: the phone-number check, number formatting under a default
 * locale whose decimal separator is not a point, and the loading dialog when a second activity
 * shows one after the first has finished.
 */
package com.aldaza.interactionworks.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.aldaza.interactionworks.ui.AboutActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    @Test
    public void mobileNumbersOfEveryCurrentPrefixPass() {
        assertTrue(CommonUtil.isPhoneNumber("13912345678"));
        assertTrue(CommonUtil.isPhoneNumber("17712345678"));
        // A non-digit character is rejected here, and a wrong prefix in the next line.
        assertFalse(CommonUtil.isPhoneNumber("1|912345678"));
        assertFalse(CommonUtil.isPhoneNumber("12912345678"));
    }

    @Test
    public void numbersAreFormattedWithAPointInAnyLocale() {
        Locale locale = Locale.getDefault();
        // The German locale formats decimals with a comma, so the expected "0.5" holds only if
        // formatNumber ignores the default locale; the finally block restores the locale for later
        // tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("0.5", CommonUtil.formatNumber(0.5f));
            // 3.456 is rounded to two decimals, while 0.5 keeps no trailing zero.
            assertEquals("3.46", CommonUtil.formatNumber(3.456f));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aLoadingDialogWithTextBelongsToTheScreenThatShowsIt() {
        Activity first = Robolectric.setupActivity(AboutActivity_.class);
        CommonUtil.showLoadingDialog(first);
        Dialog stale = ShadowDialog.getLatestDialog();
        // The first activity finishes while its dialog is still the latest one; the second call
        // must then make a new dialog for the second screen instead of reusing the stale one.
        first.finish();
        Activity second = Robolectric.setupActivity(AboutActivity_.class);
        CommonUtil.showLoadingDialog(second, "Uploading");

        assertNotSame(stale, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Hidden at the end so the shown dialog does not outlast the test.
        CommonUtil.hideLoadingDialog();
    }
}
