/*
 * Tests the main screen's Playground under Robolectric against the survey server: tests publish
 * projects, start MainActivity_ as the launcher does, wait for background loads, and read the list
 * back as plain strings. shown flattens the rows into section titles prefixed with "#" followed by
 * project titles, so a whole screen can be compared as one list. queue puts blocking work on the
 * app's request executor, which holds answers back until a test releases them. pull feeds raw
 * touch events to the pull-to-refresh view to load more items or to reload.
 */
package com.aldaza.interactionworks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.TestBackend;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.server.AsyncTaskExecutor;
import com.aldaza.interactionworks.server.AsyncWorkTask;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

import surveystub.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class PlaygroundTest {
    private SurveyServer server;

    @Before
    public void setUp() {
        server = TestBackend.server();
    }

    /** Published, public projects from the template, made in the order given. */
    private void publish(String templateId, String... titles) {
        // The owner's name joins the template id and the number of titles, so calls that differ in
        // either one make distinct users.
        SurveyServer.User owner = server.addUser("maker" + templateId + titles.length, "secret");
        for (String title : titles) {
            // status 1 marks the project published. Projects are added in the given order, so the
            // last title is the newest one.
            server.project(server.addProject(owner.oid, templateId, title)).addProperty("status", 1);
        }
    }

    /** The app as the launcher starts it. */
    public static MainActivity_ start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity_.class);
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(MainActivity_.class, launcher).setup().get();
    }

    /** Waits until the Playground has shown its lists and carousel, before a user leaves it. */
    static void loaded(MainActivity main) {
        ListView list = list(main);
        // Rows beyond the header views mean data has arrived, and the carousel gets its adapter
        // when its items arrive.
        TestBackend.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount()
                && ((ViewPager) main.findViewById(R.id.carouselViewPager)).getAdapter() != null);
    }

    static ListView list(MainActivity main) {
        // The Playground fragment sits in mainContainer, and the pull-to-refresh widget wraps the
        // real ListView.
        PlayGroundFragment playground = (PlayGroundFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        return playground.pullRefreshListView.getRefreshableView();
    }

    /** What the list's rows show: "#" and each section title, then the titles of its projects. */
    static List<String> shown(MainActivity main) {
        ListView list = list(main);
        ListAdapter adapter = list.getAdapter();
        List<String> shown = new ArrayList<>();
        // Header views are skipped, and each row is built fresh through getView.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView header = (TextView) row.findViewById(R.id.header);
            // A row shows a section title only when it starts a section.
            if (header.getVisibility() == View.VISIBLE) {
                shown.add("#" + header.getText());
            }
            // A row holds up to two projects side by side, and only visible cells are counted.
            for (int cell : new int[]{R.id.piLeftItem, R.id.piRightItem}) {
                if (row.findViewById(cell).getVisibility() == View.VISIBLE) {
                    shown.add(((TextView) row.findViewById(cell).findViewById(R.id.myproject_item_title)).getText().toString());
                }
            }
        }
        return shown;
    }

    /** Queues work on the app's request thread, behind the requests already sent. */
    private static void queue(CountDownLatch wait, boolean[] done) {
        // doInBackground blocks on the latch, and done[0] flips only in onPostExecute, on the main
        // thread, after the wait has ended.
        AsyncTaskExecutor.execute(new AsyncWorkTask<Object>() {
            @Override
            protected Object doInBackground() {
                try {
                    wait.await();
                } catch (InterruptedException e) {
                    // An interruption is turned into an error, so the task cannot end as if it had
                    // been released.
                    throw new IllegalStateException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object data) {
                done[0] = true;
            }
        });
    }

    /** Answers that arrive after the user left the Playground for My projects change nothing. */
    @Test
    public void playgroundLeftBeforeItsAnswersArrive() {
        TestBackend.login("ann");
        Caches.put(CacheKey.SHOW_GUIDE, false);
        CountDownLatch slowNetwork = new CountDownLatch(1);
        // A task that blocks until the latch opens goes first, so the requests the Playground
        // sends at start wait behind it.
        queue(slowNetwork, new boolean[1]);
        MainActivity_ main = start();
        // The test switches to My projects while those answers are held back.
        main.findViewById(R.id.mainTabMyProject).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the release, a second task with an open latch marks the point at which the work
        // queued before it is through.
        slowNetwork.countDown();
        boolean[] answered = {false};
        queue(new CountDownLatch(0), answered);
        TestBackend.waitFor(() -> answered[0]);
        // Running the posted answers on the main thread must leave My projects showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.myProjectListView).isShown());
    }

    @Test
    public void firstStartShowsTheGuideThenThePlaygroundAndTheNextStartSkipsIt() {
        // SHOW_GUIDE is not set, so this first start shows the guide.
        publish("t_reg_party", "Summer party");
        MainActivity_ main = start();
        ViewPager guide = (ViewPager) main.findViewById(R.id.guide_views);
        for (int page = 1; page <= 3; page++) {
            // The guide moves one page every 3000 ms, so idling that long advances it through
            // pages 1 to 3.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            assertEquals(page, guide.getCurrentItem());
        }
        main.findViewById(R.id.guide_entrance_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.findViewById(R.id.guide_views));
        TestBackend.waitFor(() -> shown(main).contains("Summer party"));
        // The single project appears in both sections.
        assertEquals(Arrays.asList("#热门推荐", "Summer party", "#全部项目", "Summer party"), shown(main));
        assertEquals("Playground", ((TextView) main.findViewById(R.id.toolBarTitle)).getText().toString());

        // A second start skips the guide.
        assertNull(start().findViewById(R.id.guide_views));
    }

    @Test
    public void carouselAndProjectsOpenTheirPagesAndAPreviewLeadsToItsTemplates() throws Exception {
        Caches.put(CacheKey.SHOW_GUIDE, false);
        publish("t_vote_colour", "Colour vote");
        MainActivity_ main = start();
        ViewPager carousel = (ViewPager) main.findViewById(R.id.carouselViewPager);
        // The test waits for laid-out carousel items and for a list child past index 0.
        TestBackend.waitFor(() -> carousel.getAdapter() != null && carousel.getChildCount() > 0 && list(main).getChildCount() > 1);
        assertEquals(3, carousel.getAdapter().getCount());

        carousel.getChildAt(0).performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(CarouselActivity_.class.getName(), link.getComponent().getClassName());
        CarouselActivity carouselPage = Robolectric.buildActivity(CarouselActivity_.class, link).setup().get();
        // The carousel page loads the server's page for item 1.
        assertEquals(server.baseUrl() + "/carousel/1", shadowOf(carouselPage.webView).getLastLoadedUrl());

        list(main).getChildAt(1).findViewById(R.id.piLeftItem).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        PlaygroundPreviewActivity preview = Robolectric.buildActivity(PlaygroundPreviewActivity_.class, open).setup().get();
        String url = shadowOf(preview.webView).getLastLoadedUrl();
        assertTrue(url, url.endsWith("?ground=1"));
        String page;
        // The preview page is fetched straight from the server and read whole: with \A as the
        // delimiter, next returns everything.
        try (InputStream in = new URL(url).openStream()) {
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        assertTrue(page, page.contains("Colour vote"));
        // (?s) lets the dot cross line breaks, and the greedy leading .* makes the capture the
        // last gotoTemplate link on the page; the whole page is then replaced by that link.
        String makeOne = page.replaceAll("(?s).*href=\"(interactionworks:gotoTemplate-[^\"]+)\".*", "$1");
        // The web view client must take that link over itself and open the template list.
        assertTrue(shadowOf(preview.webView).getWebViewClient().shouldOverrideUrlLoading(preview.webView, makeOne));
        Intent templates = shadowOf(preview).getNextStartedActivity();
        assertEquals(SelectTemplateActivity_.class.getName(), templates.getComponent().getClassName());
        assertEquals("5549bfa1f8f6d018c840175d", templates.getStringExtra("funcId"));
    }

    /**
     * Plays a drag: down at fromY, a move a third of the way, a move to toY and up at toY, 50 ms
     * apart at x 100. From 300 to 50 this gives y values 300, 216.7, 50 and 50, a finger moving
     * up, which loads more at the list's end; from 50 to 300 the finger moves down, which reloads
     * at the top.
     */
    private static void pull(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {fromY, fromY + (toY - fromY) / 3, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
            view.dispatchTouchEvent(e);
            // Events from obtain go back to the pool once dispatched.
            e.recycle();
        }
    }

    @Test
    public void aPullUpAfterAFailedFirstLoadShowsTheProjects() {
        Caches.put(CacheKey.SHOW_GUIDE, false);
        JsonObject vote = server.project(server.addProject(server.addUser("maker", "secret").oid, "t_vote_simple", "Vote 1"));
        vote.addProperty("status", 1);
        // an answer the app cannot read fails the first load, as a lost connection does
        vote.addProperty("open_count", "unreadable");
        MainActivity_ main = start();
        TestBackend.waitFor(() -> "Network error. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the list shows nothing.
        assertEquals(Arrays.asList(), shown(main));

        // Making the field readable again lets the next load succeed.
        vote.addProperty("open_count", 0);
        pull(main.findViewById(R.id.pullRefreshListView), 300, 50);
        TestBackend.waitFor(() -> shown(main).contains("Vote 1"));
        assertEquals(Arrays.asList("#热门推荐", "Vote 1", "#全部项目", "Vote 1"), shown(main));
    }

    @Test
    public void aSceneTabShowsOnlyItsSceneAndPullsReloadAndPage() {
        Caches.put(CacheKey.SHOW_GUIDE, false);
        // Eleven votes fill more than one page of ten, while one registration project belongs to
        // another scene.
        publish("t_vote_simple", "Vote 1", "Vote 2", "Vote 3", "Vote 4", "Vote 5", "Vote 6",
                "Vote 7", "Vote 8", "Vote 9", "Vote 10", "Vote 11");
        publish("t_reg_simple", "Reg 1");
        MainActivity_ main = start();
        TestBackend.waitFor(() -> shown(main).contains("Reg 1"));

        main.findViewById(R.id.tabVoteButton).performClick();
        TestBackend.waitFor(() -> shown(main).contains("#最新投票"));
        List<String> votes = shown(main);
        // The vote tab leaves out the registration project.
        assertFalse(votes.contains("Reg 1"));
        // latest: the first page of ten, newest first
        int latest = votes.indexOf("#最新投票") + 1;
        assertEquals(10, votes.size() - latest);
        assertEquals("Vote 11", votes.get(latest));

        View pullView = main.findViewById(R.id.pullRefreshListView);
        ListView list = list(main);
        // The list is scrolled to its end and allowed to settle before the pull up loads the next
        // page.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pull(pullView, 300, 50);
        TestBackend.waitFor(() -> shown(main).contains("Vote 1"));
        // The second page adds Vote 1, which makes 11 in all.
        assertEquals(11, shown(main).size() - latest);

        // the second page had one: no more pages, so a further pull asks nothing
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pull(pullView, 300, 50);
        shadowOf(Looper.getMainLooper()).idle();
        // No request is sent, and the toast tells the user so.
        assertEquals("No more", ShadowToast.getTextOfLatestToast());

        // A newly published vote shows up only after a reload.
        publish("t_vote_colour", "Vote 12");
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pull(pullView, 50, 300);
        TestBackend.waitFor(() -> shown(main).contains("Vote 12"));
        // Pulling down reloads the first page: ten items again, replacing the eleven loaded
        // before, with Vote 12 among them.
        assertEquals(10, shown(main).size() - shown(main).indexOf("#最新投票") - 1);
    }
}
