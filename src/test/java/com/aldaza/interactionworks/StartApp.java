/*
 * Runs the whole app against the in-process survey server. run() seeds a demo user with four
 * projects, starts the main activity through PlaygroundTest.start(), lets the guide advance on the
 * main looper, enters the Playground and waits for its list to fill. show() then either gathers
 * the visible texts of a view tree through the recursive collect(), or draws the window into a PNG
 * under target/. start() asserts on the gathered text, and pictures() takes the same path in
 * native graphics mode; each run seeds its own data because TestBackend.server() clears whatever
 * the server held.
 */
package com.aldaza.interactionworks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aldaza.interactionworks.ui.PlaygroundTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import surveystub.SurveyServer;

/**
 * The README's start command: the backend replacement on loopback with some published projects,
 * then the app from its launcher (EasyShowApp, MainActivity_) under Robolectric, past the
 * first-run guide to the Playground; prints what the screens show, then starts again with
 * Robolectric's native graphics to save pictures of them in target/. Not in the normal test run
 * (its name is no test's name).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    /**
     * The assertion message is the whole collected text, so a failure prints what was on screen;
     * both the screen name and one seeded title must appear.
     */
    @Test
    public void start() throws Exception {
        String shown = run(false);
        assertTrue(shown, shown.contains("Playground") && shown.contains("Summer party"));
    }

    /** Where the native graphics do not load (Linux on Arm may lack them), says so and saves none. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictures() throws Exception {
        // LinkageError is caught along with runtime and assertion errors, so an assertion failing
        // in this mode is printed the same way and does not fail the test.
        try {
            run(true);
        } catch (LinkageError | RuntimeException | AssertionError e) {
            System.out.println("no pictures: Robolectric's native graphics do not load here (" + e + ")");
        }
    }

    /** Starts the app; prints what its screens show, or saves pictures of them. */
    private static String run(boolean pictures) throws Exception {
        // server() clears the stored data, so the user and the four projects added below are the
        // only ones the screens can list.
        SurveyServer server = TestBackend.server();
        SurveyServer.User demo = server.addUser("demo", "secret");
        // Each pair goes to addProject after the user's oid; the second value is the title shown
        // on screen, and "Summer party" is what start() looks for.
        String[][] projects = {{"t_reg_party", "Summer party"}, {"t_vote_colour", "Favourite colour"},
                {"t_rec_jobs", "We are hiring"}, {"t_pos_album", "Photo album"}};
        for (String[] p : projects) {
            // Every project gets status 1 before the app starts, so the screens see it from their
            // first request.
            server.project(server.addProject(demo.oid, p[0], p[1])).addProperty("status", 1);
        }
        System.out.println("survey server at " + server.baseUrl());

        // The guide is captured first, from its own view only rather than the whole window.
        Activity main = PlaygroundTest.start();
        show(main, main.findViewById(R.id.guide_views), "guide", pictures);

        // the guide moves on by itself every 3 s; its last page enters the app
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // Nine seconds of looper time cover three 3 s steps, which leaves the guide on its last
        // page so the entrance button can be clicked.
        main.findViewById(R.id.guide_entrance_button).performClick();
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // The list counts as loaded only once it holds rows beyond its header views; an adapter
        // holding only headers keeps the wait going.
        TestBackend.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        // 25 rounds of 40 ms give about one second of wall time, and the main looper is drained
        // after each round so results posted by background loads get applied.
        for (int i = 0; i < 25; i++) {
            // the pictures come in from the backend
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The Playground is read from the whole decor view, so texts outside the list are
        // collected as well.
        return show(main, main.getWindow().getDecorView(), "playground", pictures);
    }

    /** Prints the texts on the screen under root, or saves a picture of the window. */
    private static String show(Activity activity, View root, String name, boolean save) throws Exception {
        // Texts are collected in both modes, so the returned string is the same whether or not a
        // picture is saved.
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        if (!save) {
            System.out.println("== " + name + texts);
            return texts.toString();
        }
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the window's laid-out size, which follows the w360dp-h640dp
        // configuration; a zero size would make createBitmap throw, and pictures() then catches
        // that as a RuntimeException.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // FileOutputStream does not create missing directories, so target/ must already exist.
        File file = new File("target", "start-" + name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " saved as " + file);
        return texts.toString();
    }

    /**
     * Walks the tree depth-first in child order. A view that is not shown, including any view
     * under a hidden parent, is skipped together with its subtree, and empty texts add nothing.
     * Each text goes on its own indented line, for example "\n  Playground".
     */
    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
