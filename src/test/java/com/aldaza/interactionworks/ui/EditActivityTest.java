/*
 * Opens a party registration project in EditActivity_ against the test server, as the project list
 * would, and checks editing actions: swiping pages, styling text, reordering, deleting and adding
 * pages, previewing, opening element editors, new thumbnails, navigator scaling, screen density
 * and touch handling. Effects are read back from the server's JSON through pages() and pageId(),
 * and from the views through pageView(). openProject() waits for the first page to be built, since
 * the project loads asynchronously.
 */
package com.aldaza.interactionworks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.TestBackend;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.model.ModelCreator;
import com.aldaza.interactionworks.model.UIViewBuilder;
import com.aldaza.interactionworks.model.proxy.UIElementProxy;
import com.aldaza.interactionworks.model.proxy.UIPageProxy;
import com.aldaza.interactionworks.model.ui.ESButton;
import com.aldaza.interactionworks.model.ui.ESText;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import surveystub.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    /**
     * Reset and filled again for every test by openProject().
     */
    SurveyServer server;
    String projectId;
    EditActivity_ edit;

    @Before
    public void openProject() {
        server = TestBackend.server();
        // The tests below count on this template giving three pages: four after an add, two after
        // a delete, and pageId(2) must exist.
        projectId = server.addProject(TestBackend.login("ann").oid, "t_reg_party", "Party");
        // as My projects opens a project for editing
        edit = Robolectric.buildActivity(EditActivity_.class,
                EditActivity_.intent(Robolectric.setupActivity(SelectSceneActivity_.class)).projectId(projectId).get())
                .setup().get();
        // Every test starts with page 0 already built into its fragment.
        TestBackend.waitFor(() -> pageView(0) != null);
    }

    /**
     * Returns the root view of the page inside the fragment at that position, or null while the
     * adapter, the fragment, its container or the container's first child is still missing;
     * callers poll it through waitFor.
     */
    ViewGroup pageView(int position) {
        ModelFragment fragment = edit.modelPageAdapter == null ? null
                : edit.modelPageAdapter.getFragmentByPosition(position);
        return fragment == null || fragment.pageContainer == null || fragment.pageContainer.getChildCount() == 0
                ? null : (ViewGroup) fragment.pageContainer.getChildAt(0);
    }

    <T extends View> ArrayList<T> children(ViewGroup page, Class<T> type) {
        // Only direct children of the page are checked; nested views are not searched.
        ArrayList<T> found = new ArrayList<>();
        for (int i = 0; i < page.getChildCount(); i++) {
            if (type.isInstance(page.getChildAt(i))) {
                found.add(type.cast(page.getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * Read from the server on every call, so it always reflects the latest saved order.
     */
    JsonArray pages() {
        return server.project(projectId).getAsJsonArray("page_list");
    }

    String pageId(int index) {
        return pages().get(index).getAsJsonObject().get("id").getAsString();
    }

    @Test
    public void swipingShowsTheNextPage() {
        // A fake drag left by 40% of the pager's width, which must be enough for the pager to
        // settle on page 1.
        int width = edit.modelPagerView.getWidth();
        edit.modelPagerView.beginFakeDrag();
        edit.modelPagerView.fakeDragBy(-width * 0.4f);
        edit.modelPagerView.endFakeDrag();
        TestBackend.waitFor(() -> edit.modelPagerView.getCurrentItem() == 1);
        // Indicators count from 1, so position 1 shows "2".
        assertEquals("2", ((TextView) pageView(1).findViewWithTag("editPageIndicator")).getText().toString());
    }

    @Test
    public void typedTextAndChosenStyleReachTheBackend() {
        ESText text = children(pageView(0), ESText.class).get(0);
        String elementId = text.getElementProxy().getElementId();
        // The text is focused first, so the style bar that opens belongs to it.
        text.requestFocus();
        text.setText("Winter party");
        // the keyboard takes the lower part of the screen
        View root = edit.activityContainer;
        // Shortening the container by 250 px is what must make the style bar appear, as the next
        // line checks.
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom() - 250);
        assertEquals(View.VISIBLE, edit.textStyleEditBar.getVisibility());
        edit.styleTab.performClick();
        View style = edit.styleEditWindow.getContentView();
        // The tags pick style entries by index; the server must then hold 36, "font3" and
        // "#FF6A90DC", as asserted below.
        style.findViewWithTag("fontSize3").performClick();
        style.findViewWithTag("font3").performClick();
        style.findViewWithTag("fontColor5").performClick();
        // Hiding the tab ends the edit, and the change is then sent to the server.
        edit.hideTab.performClick();

        TestBackend.waitFor(() -> server.project(projectId).toString().contains("Winter party"));
        // The edited text is entry 1 of the first page's element list, and its id must match the
        // element that was edited.
        JsonObject element = pages().get(0).getAsJsonObject().getAsJsonArray("element_list").get(1).getAsJsonObject();
        assertEquals(elementId, element.get("id").getAsString());
        JsonObject saved = element.getAsJsonObject("style");
        assertEquals(36, saved.get("font_size").getAsInt());
        assertEquals("font3", saved.get("font").getAsString());
        assertEquals("#FF6A90DC", saved.get("color").getAsString());
        // A picture of the element is also uploaded, under the project id, then element, then the
        // element id with .jpg.
        assertNotNull(server.file(projectId + "/element/" + elementId + ".jpg"));
    }

    @Test
    public void draggingAPageChangesThePageOrder() {
        String first = pageId(0), second = pageId(1), third = pageId(2);
        edit.pageNavigator.performClick();
        assertEquals(View.VISIBLE, edit.navigatorBar.getVisibility());
        // move(0, 1) puts the first page second in the adapter, and onDrop commits the order; 400
        // ms of looper time lets delayed work posted by the drop run before the server is polled.
        edit.navigatorAdapter.move(0, 1);
        edit.navigatorAdapter.onDrop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        TestBackend.waitFor(() -> pageId(0).equals(second));
        assertEquals(first, pageId(1));
        assertEquals(third, pageId(2));
        // the moved page stays selected, in the navigator and in the pager
        assertEquals(1, edit.navigatorAdapter.getCurrSelectPosition());
        TestBackend.waitFor(() -> edit.modelPagerView.getCurrentItem() == 1);
        assertEquals(first, ((ModelFragment) edit.modelPageAdapter.getCurrFragment()).getPage().getPageId());
    }

    @Test
    public void deletingAFunctionPageAsksFirstThenRemovesIt() {
        String formPage = pageId(1);
        edit.pageNavigator.performClick();
        // The navigator is a RecyclerView; a holder exists only once its row has been laid out.
        TestBackend.waitFor(() -> edit.navigatorContainer.findViewHolderForAdapterPosition(1) != null);
        // Page 1 is selected first, and its close icon then asks for confirmation before the
        // delete.
        edit.navigatorContainer.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.thumbnail).performClick();
        TestBackend.waitFor(() -> edit.navigatorAdapter.getCurrSelectPosition() == 1);
        edit.navigatorContainer.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.closeIcon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();

        TestBackend.waitFor(() -> pages().size() == 2);
        // The deleted page's id must not appear anywhere in the project's JSON.
        assertTrue(!server.project(projectId).toString().contains(formPage));
        assertEquals(2, edit.modelPagerView.getAdapter().getCount());
        TestBackend.waitFor(() -> pageView(1) != null);
        // The page that moves up into position 1 is renumbered to "2".
        assertEquals("2", ((TextView) pageView(1).findViewWithTag("editPageIndicator")).getText().toString());
    }

    /**
     * Presses add, builds the template list from the intent the editor started, picks the first
     * template, waits for the list to finish, then hands its result back to the editor by hand.
     */
    private void addPageFromTemplate() {
        edit.addPage.performClick();
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        AddNewPageActivity_ add = Robolectric.buildActivity(AddNewPageActivity_.class, started.intent).setup().get();
        CreateProjectTest.loadedGrid(add, R.id.displayPagesView).performItemClick(null, 0, 0);
        TestBackend.waitFor(add::isFinishing);
        shadowOf(edit).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    @Test
    public void pageAddedFromTemplateAppearsSelected() {
        addPageFromTemplate();

        // Three pages plus one make four, and the new page is selected at the last index, 3.
        TestBackend.waitFor(() -> edit.modelPagerView.getAdapter().getCount() == 4);
        assertEquals(4, pages().size());
        assertEquals(3, edit.modelPagerView.getCurrentItem());
    }

    /** After a publish from the Create tab, the next project's preview left unpublished keeps its editor. */
    @Test
    public void previewLeftWithoutAPublishKeepsTheEditor() {
        Caches.put(CacheKey.FINISH_ACTIVITY_AFTER_PROJECT_PUBLISHED, true); // as that publish left it
        edit.findViewById(R.id.actionButton).performClick();
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        PreviewProjectActivity_ preview = Robolectric.buildActivity(PreviewProjectActivity_.class, started.intent).setup().get();
        // Back from the preview without publishing; its result goes back to the editor, which must
        // stay open even with the flag set.
        preview.onBackPressed();
        shadowOf(edit).receiveResult(started.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void tappedElementOpensItsEditorAndTheUpdatedPageGetsANewThumbnail() {
        String oldThumbnail = pages().get(0).getAsJsonObject().get("thumbnail").getAsString();
        // The first button on page 0 must open its own editor with request code 2013.
        children(pageView(0), ESButton.class).get(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(EditOpenBrowserActivity_.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2013, started.requestCode);
        // extraNeedUpdate set to true marks the page as changed; a new thumbnail must then be made
        // and uploaded, as the next lines check.
        shadowOf(edit).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("extraNeedUpdate", true));
        // One second of looper time lets the delayed work run before the server is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        TestBackend.waitFor(() -> !oldThumbnail.equals(pages().get(0).getAsJsonObject().get("thumbnail").getAsString()));
        assertNotNull(server.file(projectId + "/project/" + pageId(0) + ".jpg"));
    }

    /** In a longer project the added last page shows its number, and the navigator shrinks the pages beside the chosen one. */
    @Test
    public void pageAddedToALongerProjectShowsItsNumberAndItsNeighboursShrinkInTheNavigator() {
        // The test counts on pages() being the stored array: three pages, five copies with new ids
        // and one added page make nine, the last at index 8 showing "9".
        for (int i = 0; i < 5; i++) {
            JsonObject copy = pages().get(0).getAsJsonObject().deepCopy();
            copy.addProperty("id", "copy" + i);
            pages().add(copy);
        }
        addPageFromTemplate();
        TestBackend.waitFor(() -> edit.modelPagerView.getCurrentItem() == 8 && pageView(8) != null);
        assertEquals("9", ((TextView) pageView(8).findViewWithTag("editPageIndicator")).getText().toString());

        edit.pageNavigator.performClick();
        // The navigator scrolls first so that a holder for position 6 exists.
        edit.navigatorContainer.scrollToPosition(6);
        TestBackend.waitFor(() -> edit.navigatorContainer.findViewHolderForAdapterPosition(6) != null);
        edit.navigatorContainer.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.thumbnail).performClick();
        // With page 6 selected, its neighbour at position 5 must be scaled to 0.7, within 0.01.
        assertEquals(0.7f, edit.modelPageAdapter.getFragmentByPosition(5).getView().getScaleX(), 0.01f);
    }

    /** Leaving the template list while the new page is being made does not stop the app. */
    @Test
    public void templateListLeftWhileThePageIsMade() {
        edit.addPage.performClick();
        ActivityController<AddNewPageActivity_> add = Robolectric.buildActivity(AddNewPageActivity_.class,
                shadowOf(edit).getNextStartedActivityForResult().intent).setup();
        CreateProjectTest.loadedGrid(add.get(), R.id.displayPagesView).performItemClick(null, 0, 0);
        // The template list is destroyed while the page is still being made; the test passes if
        // nothing throws.
        add.pause().stop().destroy();
        TestBackend.waitFor(() -> pages().size() == 4);
        // A further 300 ms of wall time, with the looper drained, lets late answers reach the
        // destroyed list.
        long answered = System.currentTimeMillis() + 300;
        TestBackend.waitFor(() -> System.currentTimeMillis() > answered);
    }

    /** The page number keeps its size on a denser screen. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void pageNumberKeepsItsSizeOnADenserScreen() {
        TextView number = (TextView) pageView(0).findViewWithTag("editPageIndicator");
        // At xhdpi the text size in pixels must equal the dimension resource, within half a pixel.
        assertEquals(edit.getResources().getDimension(R.dimen.page_indicator_text_size), number.getTextSize(), 0.5f);
    }

    /** Dragging a simple vote's form scrolls it; only a tap opens its editor. */
    @Test
    public void draggedFormOpensNoEditor() {
        // A second project from the vote template; element 2 of its page 1 is the form under test.
        String vote = server.addProject(Caches.getString(CacheKey.OID), "t_vote_simple", "Vote");
        // The form is built outside the pager, on a page scaled to the template size.
        UIPageProxy page = new UIPageProxy(ModelCreator.parseProject(server.project(vote).toString()).getPages().get(1), ModelCreator.TEMPLATE_WIDTH, ModelCreator.TEMPLATE_HEIGHT);
        View form = UIViewBuilder.makeView(edit, new UIElementProxy(page.getPageElements().get(2), page));
        // Down, a 50 px move and up make a drag, which must start no editor.
        form.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        form.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 60, 0));
        form.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 60, 0));
        assertNull(shadowOf(edit).getNextStartedActivity());
        // Down and up at the same point make a tap, which must start EditSimpleVoteActivity_.
        form.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        form.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(EditSimpleVoteActivity_.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }
}
