/*
 * Walks the project creation flow screen by screen against the test server. next(), taken from
 * MyProjectsTest, gives the activity the previous screen started; typeTitleAndOk fills in the
 * title dialog, and loadedGrid waits for a template grid to fill. Each test ends by checking both
 * the editor and the project the server stored. typeTitleAndOk and loadedGrid are also used by
 * EditActivityTest.
 */
package com.aldaza.interactionworks.ui;

import static com.aldaza.interactionworks.ui.MyProjectsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.TestBackend;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import surveystub.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class CreateProjectTest {
    /**
     * The function id that a registration project must carry on the server; the first test
     * compares against it, and the second passes it to the template list.
     */
    static final String REGISTRATION = "536b5a38f7405b4d51ca75c6";
    SurveyServer server;

    @Before
    public void setUp() {
        // The data is reset, a user is logged in, and the guide flag is turned off, so
        // MainActivity_ starts without the first-run guide.
        server = TestBackend.server();
        TestBackend.login("ann");
        Caches.put(CacheKey.SHOW_GUIDE, false);
    }

    /**
     * Works on the latest dialog, so the title dialog must already be showing; an empty title
     * leaves it open.
     */
    static void typeTitleAndOk(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.titleEditBox)).setText(title);
        dialog.findViewById(R.id.okButton).performClick();
    }

    /** The grid once it shows loaded items (the page template grid comes in a fragment). */
    static GridView loadedGrid(Activity activity, int id) {
        // The grid may come in a fragment not yet attached, so the view can be null; the wait ends
        // only once its adapter holds at least one item.
        TestBackend.waitFor(() -> activity.findViewById(id) != null
                && ((GridView) activity.findViewById(id)).getAdapter() != null
                && ((GridView) activity.findViewById(id)).getAdapter().getCount() > 0);
        return (GridView) activity.findViewById(id);
    }

    @Test
    public void templateChosenPreviewedAndNamedOpensEditorOnNewProject() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        main.findViewById(R.id.mainTabEdit).performClick();
        SelectSceneActivity_ scene = next(main);
        scene.findViewById(R.id.registrationItem).performClick();
        SelectTemplateActivity_ templates = next(scene);
        GridView grid = loadedGrid(templates, R.id.multiPicView);
        // Clicks position 2, the third template, passing 2 as its id as well.
        grid.performItemClick(null, 2, 2);
        PreviewTemplateActivity_ preview = next(templates);
        preview.findViewById(R.id.actionButton).performClick();
        typeTitleAndOk("My party");
        EditActivity_ edit = next(preview);

        // edit.project stays null until the new project has come back from the server.
        TestBackend.waitFor(() -> edit.project != null);
        JsonObject project = server.project(edit.project.getId());
        assertEquals("My party", project.get("title").getAsString());
        assertEquals(REGISTRATION, project.get("app_func_id").getAsString());
        int pages = project.getAsJsonArray("page_list").size();
        // The chosen template gives more than one page, and the pager must show one page per
        // server page.
        assertTrue(pages > 1);
        assertEquals(pages, edit.modelPagerView.getAdapter().getCount());
        // a simple sign-up: no pages are added to it, nor reordered
        assertFalse(edit.addPage.isEnabled());
        assertFalse(edit.pageNavigator.isEnabled());
    }

    @Test
    public void emptyProjectNeedsTitleThenGetsItsFirstPage() {
        SelectTemplateActivity_ templates = Robolectric.buildActivity(SelectTemplateActivity_.class,
                SelectTemplateActivity_.intent(Robolectric.setupActivity(SelectSceneActivity_.class))
                        .funcId(REGISTRATION).get()).setup().get();
        loadedGrid(templates, R.id.multiPicView).performItemClick(null, 0, 0);
        // An empty title shows the toast and keeps the dialog open for a second try.
        typeTitleAndOk("");
        assertEquals(templates.getString(R.string.make_a_title_for_project), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        typeTitleAndOk("Blank one");
        EditActivity_ edit = next(templates);

        // A project with no pages makes the editor start the page template list by itself; the
        // test waits for that start and then runs the list by hand.
        TestBackend.waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        Intent addIntent = shadowOf(edit).getNextStartedActivity();
        AddNewPageActivity_ add = Robolectric.buildActivity(AddNewPageActivity_.class, addIntent).setup().get();
        loadedGrid(add, R.id.displayPagesView).performItemClick(null, 0, 0);
        TestBackend.waitFor(add::isFinishing);
        // Robolectric does not pass results between activities, so receiveResult hands the
        // template list's result to the editor.
        shadowOf(edit).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        // The single picked page becomes the project's only page, both in the pager and on the
        // server.
        TestBackend.waitFor(() -> edit.modelPagerView.getAdapter().getCount() == 1);
        JsonObject project = server.project(edit.project.getId());
        assertEquals("Blank one", project.get("title").getAsString());
        assertEquals(1, project.getAsJsonArray("page_list").size());
    }
}
