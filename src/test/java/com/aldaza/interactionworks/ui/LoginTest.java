/*
 * Exercises sign-in against the stub survey server: the account form, the three social sign-in
 * buttons, refusal of blank or wrong input, and the reset after an expired token. Each successful
 * path is judged by what lands in Caches under OID, ACCESS_TOKEN, NICK_NAME and USER_AVATAR, and
 * by the screen finishing. Each next screen is built from the intent the previous one fired, after
 * open checks its target class. A result is handed back to the login screen by hand with
 * receiveResult.
 */
package com.aldaza.interactionworks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.TestBackend;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.umeng.socialize.controller.UMServiceFactory;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import surveystub.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private SurveyServer server;

    @Before
    public void setUp() {
        server = TestBackend.server();
        // Clearing SHOW_GUIDE before any screen starts keeps the guide out of the main screen's
        // start.
        Caches.put(CacheKey.SHOW_GUIDE, false);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails at once if the fired intent targets another screen, rather than building the wrong
        // activity from it.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Texts go in exactly as given, so trimming and the empty checks are left to the activity; the
     * same activity is returned so the call can be chained.
     */
    private static WenjuanLoginActivity_ logIn(WenjuanLoginActivity_ account, String name, String password) {
        account.userNameEditText.setText(name);
        account.passwordEditText.setText(password);
        account.findViewById(R.id.wenjuanLoginButton).performClick();
        return account;
    }

    @Test
    public void myProjectsWithoutLoginOpensLoginAndAnAccountLogsIn() {
        SurveyServer.User ann = server.addUser("ann", "secret");
        MainActivity_ main = PlaygroundTest.start();
        main.findViewById(R.id.mainTabMyProject).performClick();
        // Without a login the click does not switch tabs: the Playground tab stays checked and the
        // login screen is started instead.
        assertTrue(main.mainTabPlayground.isChecked());
        LoginActivity_ login = open(LoginActivity_.class, shadowOf(main).getNextStartedActivity());

        login.findViewById(R.id.wenjuanLoginButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // The name " ann " with spaces still signs in as ann, so the name is trimmed before it is
        // sent.
        WenjuanLoginActivity_ account = logIn(open(WenjuanLoginActivity_.class, started.intent), " ann ", "secret");
        TestBackend.waitFor(account::isFinishing);
        assertEquals(ann.oid, Caches.getString(CacheKey.OID));
        assertEquals(ann.token, Caches.getString(CacheKey.ACCESS_TOKEN));
        assertEquals("ann", Caches.getString(CacheKey.NICK_NAME));

        // The account screen's result code is passed back to the login screen, which then finishes
        // as well.
        shadowOf(login).receiveResult(started.intent, shadowOf(account).getResultCode(), null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldsAreRefusedAndAWrongPasswordShowsTheServersError() {
        server.addUser("ann", "secret");
        WenjuanLoginActivity_ account = Robolectric.setupActivity(WenjuanLoginActivity_.class);
        logIn(account, "  ", "secret");
        // Each wait polls the latest toast, so each attempt must bring a new message; a name of
        // two spaces and a password of one space both count as empty.
        TestBackend.waitFor(() -> "Please enter the user name".equals(ShadowToast.getTextOfLatestToast()));
        logIn(account, "ann", " ");
        TestBackend.waitFor(() -> "Please enter the password".equals(ShadowToast.getTextOfLatestToast()));
        logIn(account, "ann", "wrong");
        TestBackend.waitFor(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(account.isFinishing());
        // A refused login leaves no OID entry at all, unlike the expired-token reset, which stores
        // empty strings.
        assertNull(Caches.get(CacheKey.OID));
    }

    @Test
    public void qqWeChatAndWeiboSignInsLogInThroughThirdLogin() throws Exception {
        int[] buttons = {R.id.qqLoginButton, R.id.weixinLoginButton, R.id.sinaLoginButton};
        for (int i = 0; i < buttons.length; i++) {
            // The round index in the query keeps each avatar URL distinct, so the check proves the
            // cache took this round's value.
            String avatar = server.baseUrl() + "/files/placeholder.png?" + i;
            UMServiceFactory.setSignInUser("uid7", "Nick " + i, avatar);
            LoginActivity_ login = Robolectric.setupActivity(LoginActivity_.class);
            login.findViewById(buttons[i]).performClick();
            TestBackend.waitFor(login::isFinishing);
            assertEquals("Nick " + i, Caches.getString(CacheKey.NICK_NAME));
            assertEquals(avatar, Caches.getString(CacheKey.USER_AVATAR));
        }
        // the platform's access token stays out of the log files on storage
        File log = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "log/share");
        // The log file may not exist; only when it does is its text searched for token-uid7.
        assertFalse(log.exists() && FileUtils.readFileToString(log, "UTF-8").contains("token-uid7"));

        // Null user data makes the stubbed sign-in come back cancelled, which shows a toast and
        // keeps the login screen open.
        UMServiceFactory.setSignInUser(null, null, null);
        LoginActivity_ login = Robolectric.setupActivity(LoginActivity_.class);
        login.findViewById(R.id.qqLoginButton).performClick();
        TestBackend.waitFor(() -> "Sign-in cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void anExpiredTokenClearsTheLoginAndOpensLoginWithoutBack() {
        // a project on the Playground, so that its load is seen to end before the tab changes
        server.project(server.addProject(TestBackend.login("bob").oid, "t_vote_simple", "Shown")).addProperty("status", 1);
        Caches.put(CacheKey.ACCESS_TOKEN, "expired");
        MainActivity_ main = PlaygroundTest.start();
        PlaygroundTest.loaded(main);
        main.findViewById(R.id.mainTabMyProject).performClick();
        // The My Projects request made with the unknown token is refused, and the cached login is
        // blanked to empty strings rather than removed.
        TestBackend.waitFor(() -> "".equals(Caches.getString(CacheKey.OID)));
        assertEquals("", Caches.getString(CacheKey.ACCESS_TOKEN));
        assertEquals("", Caches.getString(CacheKey.NICK_NAME));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The login screen is started with FLAG_ACTIVITY_NEW_TASK from the application, and its
        // back button is gone.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        LoginActivity_ login = open(LoginActivity_.class, next);
        assertEquals(View.GONE, login.findViewById(R.id.backButton).getVisibility());
    }
}
