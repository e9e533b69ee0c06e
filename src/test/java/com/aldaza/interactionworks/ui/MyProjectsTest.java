/*
 * Covers the My Projects tab and the project detail screen against the stub backend, signed in as
 * ann. setUp also gives bob one published project for the Playground to show, and openMyProjects
 * waits for it before switching tabs, so that load has ended before the tab's own load starts.
 * Each list row holds two projects, left and right, and further rows arrive a page at a time on a
 * pull up. The detail screen's buttons change the project's status on the server, which status
 * reads back. As these tests assert, 1 is published, 0 is stopped and -1 is deleted.
 */
package com.aldaza.interactionworks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.TestBackend;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.server.response.MyProjectListResponseData.MyProject;
import com.aldaza.interactionworks.ui.widget.pulltorefreshlistview.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import surveystub.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class MyProjectsTest {
    SurveyServer server;
    SurveyServer.User ann;

    @Before
    public void setUp() {
        server = TestBackend.server();
        ann = TestBackend.login("ann");
        Caches.put(CacheKey.SHOW_GUIDE, false);
        String bobs = server.addProject(server.addUser("bob", "secret").oid, "t_vote_simple", "Bob's");
        // Only a published project of bob's gives the Playground something to load before the tab
        // switch.
        server.project(bobs).addProperty("status", 1);
    }

    /** A project of ann's with the given status and open count, as the backend holds it. */
    String project(String title, int status, int openCount) {
        String id = server.addProject(ann.oid, "t_vote_simple", title);
        // Status and open_count are written straight into the stub's JSON, so no request is made
        // to set them.
        server.project(id).addProperty("status", status);
        server.project(id).addProperty("open_count", openCount);
        return id;
    }

    /** The detail screen of a project, started as the My Projects list starts it. */
    MyProjectActivity_ detail(String id) {
        // MyProject is parsed from the same JSON the list receives and passed as the projectInfo
        // extra, as the list does.
        MyProject info = CommonUtil.getGson().fromJson(server.project(id), MyProject.class);
        return Robolectric.buildActivity(MyProjectActivity_.class,
                MyProjectActivity_.intent(Robolectric.setupActivity(MainActivity_.class)).projectInfo(info).get())
                .setup().get();
    }

    static <T extends Activity> T next(Activity from) {
        // Builds whatever class the last fired intent names; the caller picks the type by its
        // assignment, and because the cast is unchecked, a wrong target fails only where it is
        // used.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(
                    (Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void confirm() {
        // Clicks OK on the newest dialog, so it only works while a dialog with an okButton is the
        // latest one shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
    }

    int status(String id) {
        return server.project(id).get("status").getAsInt();
    }

    /** Opens the tab once the Playground has shown bob's published project, as a user would. */
    static ListView openMyProjects(MainActivity_ main) {
        PlaygroundTest.loaded(main);
        main.findViewById(R.id.mainTabMyProject).performClick();
        // Idling the main looper runs the work the tab click posted, so the list view exists
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return ((PullToRefreshListView) main.findViewById(R.id.myProjectListView)).getRefreshableView();
    }

    /** Drags the list up from its end and lets go, as a pull for more. */
    static void pullUp(PullToRefreshListView view) {
        // All events share one timestamp; at x 100 the finger goes down at y 350, moves to 300 and
        // then to 50, and lifts at 50, a 300 pixel drag upwards.
        long t = SystemClock.uptimeMillis();
        float[] ys = {350, 300, 50};
        for (int i = 0; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 50, 0));
    }

    @Test
    public void myProjectsTabListsTheAccountsProjectsTwoARowPageByPage() {
        for (int i = 1; i <= 10; i++) {
            project("Vote " + i, 0, 0);
        }
        // Eleven projects in all: the first page fills 5 rows of two, so it holds 10, and the
        // published one comes first.
        project("Published", 1, 7);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ListView list = openMyProjects(main);
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 5);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Published", ((TextView) first.findViewById(R.id.piLeftItem).findViewById(R.id.myproject_item_title)).getText().toString());
        assertEquals("7", ((TextView) first.findViewById(R.id.piLeftItem).findViewById(R.id.myproject_item_number)).getText().toString());
        // The published left project shows its open count 7; the unpublished right one shows the
        // not published text in the same field.
        assertEquals(main.getString(R.string.not_publish), ((TextView) first.findViewById(R.id.piRightItem).findViewById(R.id.myproject_item_number)).getText().toString());

        PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.myProjectListView);
        // Selecting the last row puts the list at its end, where a pull up asks for more.
        list.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        pullUp(pull);
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 6);
        // The pull brings the eleventh project, Vote 1, alone in row 6, and its empty right half
        // is gone.
        View last = list.getAdapter().getView(5, null, list);
        assertEquals("Vote 1", ((TextView) last.findViewById(R.id.piLeftItem).findViewById(R.id.myproject_item_title)).getText().toString());
        assertEquals(View.GONE, last.findViewById(R.id.piRightItem).getVisibility());

        list.setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        pullUp(pull);
        // With nothing left, another pull shows the no-more-data toast by the time pullUp returns,
        // so no wait is needed.
        assertEquals(main.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutProjectsTheEmptyViewShowsUntilOneIsMade() {
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class).setup();
        ListView rows = openMyProjects(controller.get());
        // The list fragment in mainContainer shows an EmptyFragment in its own child container
        // while the account has no projects.
        ListFragment list = (ListFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        TestBackend.waitFor(() -> list.getChildFragmentManager().findFragmentById(R.id.myProjectContainer) instanceof EmptyFragment);

        project("New one", 0, 0);
        // Pausing and resuming the main screen makes the tab load again, so the new row appears
        // and the empty fragment is removed.
        controller.pause().resume();
        TestBackend.waitFor(() -> rows.getAdapter().getCount() == 1);
        TestBackend.waitFor(() -> list.getChildFragmentManager().findFragmentById(R.id.myProjectContainer) == null);
    }

    @Test
    public void detailShowsOpenCountStopsRestartsAndPreviews() {
        String id = project("Colours", 1, 4);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ListView list = openMyProjects(main);
        TestBackend.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.piLeftItem).performClick();
        MyProjectActivity_ detail = next(main);
        assertEquals("4", detail.mpNumberTextView.getText().toString());
        // With open count 4 the report button is visible; with count 0, or for a poster, it is
        // invisible, as the later tests show.
        assertEquals(View.VISIBLE, detail.mpDetailButton.getVisibility());

        detail.mpStopButton.performClick();
        // Stopping asks for confirmation, then sets status 0 and relabels the button to start; the
        // second click restarts with no dialog and opens the preview.
        confirm();
        TestBackend.waitFor(() -> status(id) == 0);
        TestBackend.waitFor(() -> detail.getString(R.string.mp_start).equals(detail.mpStopButton.getText().toString()));

        detail.mpStopButton.performClick();
        TestBackend.waitFor(() -> status(id) == 1);
        TestBackend.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        PreviewProjectActivity_ published = next(detail);
        assertEquals(View.VISIBLE, published.shareButton.getVisibility());

        detail.findViewById(R.id.actionButton).performClick();
        Intent preview = shadowOf(detail).getNextStartedActivity();
        // The action button starts a preview that carries the Serializable project of this id and
        // is told to hide its own action button.
        assertTrue(preview.getBooleanExtra("hideActionButton", false));
        assertEquals(id, ((com.aldaza.interactionworks.model.data.Project) preview.getSerializableExtra("project")).getId());
    }

    @Test
    public void editingARunningProjectStopsItFirstAndDeleteNeedsConfirming() {
        String id = project("Colours", 1, 0);
        MyProjectActivity_ detail = detail(id);
        assertEquals(View.INVISIBLE, detail.mpDetailButton.getVisibility());
        detail.mpEditButton.performClick();
        // Editing a running project asks first; by the time the edit screen is started with the
        // projectId extra, the status is already 0.
        confirm();
        TestBackend.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(EditActivity_.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getStringExtra("projectId"));
        assertEquals(0, status(id));

        detail.mpDeleteButton.performClick();
        confirm();
        TestBackend.waitFor(detail::isFinishing);
        // Delete needs confirming, sets status -1 and finishes with RESULT_OK and extraNeedUpdate
        // set to true.
        assertEquals(-1, status(id));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("extraNeedUpdate", false));
    }

    @Test
    public void aPosterHasNoReportToOpen() {
        String id = server.addProject(ann.oid, "t_pos_plain", "Poster");
        server.project(id).addProperty("status", 1);
        server.project(id).addProperty("open_count", 5);
        MyProjectActivity_ detail = detail(id);
        // A t_pos_plain project has no report even with open count 5: the button is invisible, the
        // tip uses the poster wording, and tapping the count starts nothing.
        assertEquals(View.INVISIBLE, detail.mpDetailButton.getVisibility());
        assertEquals(detail.getString(R.string.mp_open_count_poster), detail.mpTipTextView.getText().toString());
        detail.mpNumberTextView.performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
