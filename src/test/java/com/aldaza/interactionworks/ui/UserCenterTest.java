/*
 * Robolectric tests of the user centre and the feedback screen, run against the SurveyServer from
 * TestBackend. The first test walks the centre from the launcher: it shows the signed-in name and
 * the cache size, opens help and about, clears the cache, logs out, and on leaving sends the
 * launcher back to the Playground. The other two send feedback and check that every contact kind
 * takes typed text, relying on the feedback agent keeping its user info in a static field. click()
 * opens a screen from a button and starts the activity it asked for.
 */
package com.aldaza.interactionworks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.TestBackend;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.Config;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.fb.FeedbackAgent;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import surveystub.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private SurveyServer server;

    @Before
    public void setUp() {
        server = TestBackend.server();
        Caches.put(CacheKey.SHOW_GUIDE, false);
    }

    /**
     * Unlike Screens.next, the main looper is not idled after setup.
     */
    private static <T extends Activity> T click(Activity screen, int button, Class<T> opened) {
        screen.findViewById(button).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(opened.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(opened, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void userCentreShowsTheLoginOpensItsPagesClearsTheCacheAndLogsOut() throws Exception {
        // a project on the Playground, so that its load is seen to end before the tab changes
        server.project(server.addProject(TestBackend.login("cat").oid, "t_vote_simple", "Shown")).addProperty("status", 1);
        MainActivity_ main = PlaygroundTest.start();
        PlaygroundTest.loaded(main);
        main.findViewById(R.id.mainTabMyProject).performClick();
        // On the My Project tab the action button starts the user centre for a result; that
        // request is kept so the centre can be built from its intent and answered later.
        main.findViewById(R.id.actionButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // a fresh install's caches, then one cached picture
        FileUtils.cleanDirectory(new File(Config.IW_CACHE_PATH));
        ImageLoader.getInstance().clearDiskCache();
        File cached = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "cover");
        // With both caches emptied first, this file is all that is left in them, so the expected
        // size comes from its bytes alone: 4096 / 1024 = "4 KB".
        Files.write(cached.toPath(), new byte[4096]);
        // Built from the very intent main started, so receiveResult can match it at the end.
        UserCenterActivity_ centre = Robolectric.buildActivity(UserCenterActivity_.class, started.intent).setup().get();
        assertEquals("cat", text(centre, R.id.userCenterUserNameTextView));
        assertEquals("4 KB", text(centre, R.id.cacheSizeTextView));

        HelpActivity help = click(centre, R.id.helpButton, HelpActivity_.class);
        assertEquals(HelpActivity.HELP_URL, shadowOf(help.webView).getLastLoadedUrl());
        assertEquals("V1.0", text(click(centre, R.id.aboutButton, AboutActivity_.class), R.id.aboutVersion));

        centre.findViewById(R.id.clearButton).performClick();
        assertFalse(cached.exists());
        assertEquals("Cache cleared", ShadowToast.getTextOfLatestToast());

        centre.findViewById(R.id.logoutButton).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(() -> "".equals(Caches.getString(CacheKey.OID)));
        assertEquals("", Caches.getString(CacheKey.ACCESS_TOKEN));
        assertEquals("Not logged in", text(centre, R.id.userCenterUserNameTextView));
        assertEquals(View.GONE, centre.findViewById(R.id.logoutLayout).getVisibility());
        // Logout also starts the login screen; taking that intent here leaves the avatar click
        // below to be checked against its own.
        assertEquals(LoginActivity_.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        click(centre, R.id.userCenterImageView, LoginActivity_.class);
        centre.findViewById(R.id.ratingButton).performClick();
        assertEquals("market://details?id=com.aldaza.interactionworks", shadowOf(centre).getNextStartedActivity().getDataString());
        // a device with no app store
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        centre.findViewById(R.id.ratingButton).performClick();
        assertEquals("No app on this device can open it", ShadowToast.getTextOfLatestToast());

        // leaving logged out sends the launcher back to the Playground
        centre.onBackPressed();
        // Delivers the centre's result to main under the request it was started with, as Android
        // does when the centre finishes.
        shadowOf(main).receiveResult(started.intent, shadowOf(centre).getResultCode(), shadowOf(centre).getResultIntent());
        assertTrue(main.mainTabPlayground.isChecked());
        assertEquals("Playground", text(main, R.id.toolBarTitle));
    }

    @Test
    public void feedbackIsSentWithItsContactKindAndTheScreenCloses() {
        FeedbackActivity_ feedback = Robolectric.setupActivity(FeedbackActivity_.class);
        View send = feedback.findViewById(R.id.actionButton);
        // Send stays disabled until there is feedback text.
        assertFalse(send.isEnabled());
        feedback.feedBackEditText.setText("Nice app");
        assertTrue(send.isEnabled());
        // The contact ends up in the user info under "Email", so position 2 must be the e-mail
        // kind.
        feedback.feedBackContactSpinner.setSelection(2);
        feedback.feedBackContact.setText("me@example.org");
        send.performClick();
        TestBackend.waitFor(feedback::isFinishing);
        assertEquals("Thanks for your feedback", ShadowToast.getTextOfLatestToast());
        // A new agent sees the same user info because the agent's user info is static.
        assertEquals("me@example.org", new FeedbackAgent(feedback).getUserInfo().getContact().get("Email"));
    }

    @Test
    public void aFirstFeedbackOpensWithNothingStoredAndEveryContactKindTakesTyping() {
        // Also clears what an earlier test in the same JVM left in the static user info, so the
        // screen must cope with getUserInfo() returning null.
        new FeedbackAgent(RuntimeEnvironment.getApplication()).setUserInfo(null); // a first launch
        FeedbackActivity_ feedback = Robolectric.setupActivity(FeedbackActivity_.class);
        // Each of positions 0 to 3 is selected and the looper idled so the selection listener
        // runs; the contact field must then still accept text.
        for (int kind = 0; kind < 4; kind++) {
            feedback.feedBackContactSpinner.setSelection(kind);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(String.valueOf(kind), feedback.feedBackContact.onCheckIsTextEditor());
        }
    }
}
