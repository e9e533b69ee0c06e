/*
 * Drives the app's editor screens in Robolectric tests. project() adds a project for a logged-in
 * user on the SurveyServer, caches its id and starts a bare Activity as host. page() and tap()
 * rebuild a page's element views from the stored project and click one; next() starts the screen
 * that click asked for, and back() hands a finished screen's result to its opener. The list, row,
 * type, delete and drag helpers act on an open screen's RecyclerView, while elements, style,
 * questions and options read what the server stored. The static fields are shared by every helper,
 * so project() must run first in each test.
 */
package com.aldaza.interactionworks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.TestBackend;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.model.ModelCreator;
import com.aldaza.interactionworks.model.UIViewBuilder;
import com.aldaza.interactionworks.model.data.UIElement;
import com.aldaza.interactionworks.model.proxy.UIElementProxy;
import com.aldaza.interactionworks.model.proxy.UIPageProxy;
import com.aldaza.interactionworks.ui.adapter.DraggableSwipeItemAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import surveystub.SurveyServer;

/**
 * Opens the question, button, contact and recruit screens as an editor page's buttons do
 * (UIViewBuilder), passes results back as Android does, and reads what reached the backend.
 */
final class Screens {
    /**
     * Set by project(); page(), elements(), style() and questions() all read through it.
     */
    static SurveyServer server;
    static String projectId;
    /**
     * A bare activity that tap() builds element views on and whose started intents it reads.
     */
    static Activity host;

    private Screens() {
    }

    /** A logged-in user's project from the template, open in the editor (here a plain host). */
    static void project(String templateId) {
        server = TestBackend.server();
        // The returned id keys page(), elements() and style(), and is cached on the next line.
        projectId = server.addProject(TestBackend.login("ann").oid, templateId, "p");
        Caches.put(CacheKey.EDITING_PROJECT_ID, projectId);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Re-parses the whole stored project on every call, so a page taken after an edit shows what
     * the server now holds; the proxy scales it to the template's width and height.
     */
    static UIPageProxy page(int index) {
        return new UIPageProxy(ModelCreator.parseProject(server.project(projectId).toString())
                .getPages().get(index), ModelCreator.TEMPLATE_WIDTH, ModelCreator.TEMPLATE_HEIGHT);
    }

    /** Taps the page's first element with this click action, built as the editor builds it. */
    static <T extends Activity> T tap(UIPageProxy page, String action, Class<T> screen) {
        // Elements without a click event are passed over; only the first whose action matches is
        // tapped, and if none matches the test fails with the action as its message.
        for (UIElement element : page.getPageElements()) {
            UIElementProxy proxy = new UIElementProxy(element, page);
            if (proxy.getClickEvent() != null && action.equals(proxy.getClickEvent().getAction())) {
                UIViewBuilder.makeView(host, proxy).performClick();
                // next() reads the intent from the host, so the click must start its screen
                // through the host the view was built on.
                return next(host, screen);
            }
        }
        throw new AssertionError(action);
    }

    /** Starts the screen that the given one has just asked for. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Robolectric removes the intent from its queue, so each started screen is taken once; if
        // none was started this is null and the next line throws NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible, so the screen comes back
        // laid out and ready for clicks.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs what the screen posted to the main looper while starting, before the test reads it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Hands a finished screen's result to the screen that opened it. */
    static void back(Activity to, Activity finished) {
        assertTrue(finished.isFinishing());
        // Robolectric matches finished.getIntent() against the intents `to` started for a result
        // to find the request code for onActivityResult, so the finished screen must have been
        // opened that way from `to`.
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    static void save(Activity screen) {
        screen.findViewById(R.id.actionButton).performClick();
    }

    static RecyclerView list(Activity screen) {
        // Advances the main looper 100 ms so delayed posts such as list layout run before the list
        // is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return (RecyclerView) screen.findViewById(R.id.dragDropListView);
    }

    /** Types into a row of an editable list. */
    static void type(Activity screen, int row, String text) {
        ((EditText) row(screen, row).findViewById(R.id.editTextContent)).setText(text);
    }

    /** Picks an entry of the dialog on top. */
    static void choose(String text) {
        // The latest dialog shown in this test, so the choice dialog must already be open.
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choiceList);
        for (int i = 0; i < choices.getCount(); i++) {
            // Matched on the item's toString, exactly; the first equal entry is picked.
            if (text.equals(choices.getItemAtPosition(i).toString())) {
                // The item-click listener gets a null view and an id equal to the position.
                choices.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(text);
    }

    /** Answers the picture screen that the given one opened, as it answers once a picture is cut. */
    static void pickPicture(Activity from) throws IOException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The picker itself never runs: the test checks that it was asked for and answers in its
        // place.
        assertEquals(PicSelectActivity_.class.getName(), intent.getComponent().getClassName());
        // A real file in the app's cache dir, so the path and file URI handed back point to
        // something that exists.
        File file = File.createTempFile("pic", ".png", from.getCacheDir());
        Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The answer carries the picture as a file URI string under extraSelectPic and as a plain
        // path under extraSelectPicOrigin, with RESULT_OK, for the request the started intent
        // belongs to.
        shadowOf(from).receiveResult(intent, Activity.RESULT_OK, new Intent()
                .putExtra("extraSelectPic", Uri.fromFile(file).toString())
                .putExtra("extraSelectPicOrigin", file.getPath()));
        ShadowLooper.idleMainLooper();
    }

    static View row(Activity screen, int position) {
        RecyclerView list = list(screen);
        // Idles 20 ms per round until no layout is pending and a holder exists for the position,
        // for at most 50 rounds (1000 ms, after list()'s 100 ms); if the row never appears, the
        // return line throws NullPointerException.
        for (int i = 0; i < 50 && (list.isLayoutRequested() || list.findViewHolderForAdapterPosition(position) == null); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void delete(Activity screen, int row) {
        row(screen, row).findViewById(R.id.deleteButton).performClick();
        // Runs whatever the click posted before the test reads the list or the server.
        ShadowLooper.idleMainLooper();
    }

    /** Drops a dragged row onto another: what the drag manager tells the adapter at the drop. */
    static void drag(Activity screen, int from, int to) {
        // No touch events are sent and the looper is not idled: only the drop's onMoveItem(from,
        // to), in adapter positions, reaches the adapter found inside the list's wrapper adapters.
        WrapperAdapterUtils.findWrappedAdapter(list(screen).getAdapter(), DraggableSwipeItemAdapter.class)
                .onMoveItem(from, to);
    }

    /** The stored elements of a page of the project. */
    static JsonArray elements(int page) {
        // Always read from the server's stored JSON, page_list[page].element_list, never from the
        // screens.
        return server.project(projectId).getAsJsonArray("page_list").get(page).getAsJsonObject()
                .getAsJsonArray("element_list");
    }

    /** The stored style of the page's element in the given group, or with the given click action. */
    static JsonObject style(int page, String groupOrAction) {
        for (JsonElement e : elements(page)) {
            JsonObject element = e.getAsJsonObject();
            // A substring search over the element's compact Gson JSON, which has no space after
            // the colon; the quotes keep "a" from matching "ab", a nested match also counts, and
            // the first element in stored order wins.
            if (element.toString().contains("\"group_id\":\"" + groupOrAction + "\"")
                    || element.toString().contains("\"action\":\"" + groupOrAction + "\"")) {
                // Null if the matching element has no style member.
                return element.getAsJsonObject("style");
            }
        }
        throw new AssertionError(groupOrAction);
    }

    /** Adds a picture option through the add cell of the picture list's first row. */
    private static View addCell(Activity screen, int cell) {
        // Returns, without clicking, the add button inside the given cell of the list's child at
        // index 1; getChildAt counts only rows now laid out, and gives null if fewer than two are.
        return ((ListView) screen.findViewById(R.id.multiPicView)).getChildAt(1).findViewById(cell)
                .findViewById(R.id.addButton);
    }

    /**
     * One option's full round trip: open the add screen from the cell, set the title, answer the
     * picture picker, save, then hand the result back; each step relies on the intent the one
     * before started.
     */
    static void addPictureOption(EditPicTextChoiceActivity screen, int cell, String title) throws IOException {
        // the cell shows the add button once the app has had the answer to an earlier change
        TestBackend.waitFor(() -> addCell(screen, cell).getVisibility() == View.VISIBLE);
        addCell(screen, cell).performClick();
        // The generated AddPicTextOptionActivity_ must be what was started; typed as its parent to
        // reach titleEditBox and pic.
        AddPicTextOptionActivity add = next(screen, AddPicTextOptionActivity_.class);
        add.titleEditBox.setText(title);
        add.pic.performClick();
        pickPicture(add);
        save(add);
        back(screen, add);
    }

    static JsonArray questions(String surveyId) {
        return server.questions(surveyId);
    }

    static String title(JsonArray array, int index) {
        // Throws if the index is out of range, or NullPointerException if the entry has no title.
        return array.get(index).getAsJsonObject().get("title").getAsString();
    }

    static String field(JsonObject object, String name) {
        // Null for a missing member, where get(name).getAsString() would throw; a JSON null value
        // still throws in getAsString.
        return object.has(name) ? object.get(name).getAsString() : null;
    }

    /** The titles of a stored question's options, in order. */
    static String options(JsonObject question) {
        StringBuilder titles = new StringBuilder();
        for (JsonElement option : question.getAsJsonArray("options")) {
            // A comma goes before every title but the first, so titles A, B, C give "A,B,C"; no
            // options give "", and an option without a title adds the text "null".
            titles.append(titles.length() == 0 ? "" : ",").append(field(option.getAsJsonObject(), "title"));
        }
        return titles.toString();
    }
}
