/*
 * Drives the page setting screen and its share card screen against the stub backend for ann's
 * t_vote_colour project. open builds the screen as the editor does, with the VOTE function id, and
 * waits until the title and switches have loaded from the server. The first test flips three
 * switches, fills the share card and picks a picture through the choice dialog, handing each
 * result back by hand with receiveResult. It then checks that leaving saves everything and that a
 * fresh screen reads it back. The second test checks that the share card will not close while its
 * title or text is blank.
 */
package com.aldaza.interactionworks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.TestBackend;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import surveystub.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class PageSettingTest {
    static final String VOTE = "5549bfa1f8f6d018c840175d";
    SurveyServer server;
    String projectId;

    @Before
    public void setUp() {
        server = TestBackend.server();
        projectId = server.addProject(TestBackend.login("ann").oid, "t_vote_colour", "Colours");
    }

    /** As the editor's page setting button starts it. */
    PageSettingActivity_ open(String title) {
        PageSettingActivity_ page = Robolectric.buildActivity(PageSettingActivity_.class,
                PageSettingActivity_.intent(Robolectric.setupActivity(SelectSceneActivity_.class))
                        .funcId(VOTE).projectId(projectId).get()).setup().get();
        // The title, a non-null tag on the first switch and both areas visible together mark that
        // the server's settings have been applied; only the tag's presence counts, whatever its
        // value.
        TestBackend.waitFor(() -> title.contentEquals(page.pageTitle.getText()) && page.showResultAfterVote.getTag() != null
                && page.weiXinArea.getVisibility() == View.VISIBLE && page.openArea.getVisibility() == View.VISIBLE);
        return page;
    }

    @Test
    public void switchesAndShareCardAreSavedAndReadBack() throws Exception {
        PageSettingActivity_ page = open("Colours");
        // Settings are captured first, so each switch can be checked as flipped whatever value the
        // template starts with.
        JsonObject before = server.settings(projectId);
        page.showResultAfterVote.performClick();
        page.getUserWeixinInfo.performClick();
        page.publicQuestionnaire.performClick();
        page.pageThumbnailContainer.performClick();
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        ShareSettingActivity_ share = Robolectric.buildActivity(ShareSettingActivity_.class, started.intent).setup().get();
        share.titleContentEdit.setText("Pick a colour");
        share.shareContentEdit.setText("Red or blue?");
        share.wjThumbnail.performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choiceList)).performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult picked = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(PicSelectActivity_.class.getName(), picked.intent.getComponent().getClassName());
        // A real 8 by 8 PNG is written so the share screen can read the file whose path comes back
        // under extraSelectPic.
        File picture = new File(share.getCacheDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(share).receiveResult(picked.intent, Activity.RESULT_OK,
                new Intent().putExtra("extraSelectPic", picture.getPath()));
        // Back on the share screen returns the card as its result; once that result is handed
        // over, the page screen shows the new title.
        share.onBackPressed();
        shadowOf(page).receiveResult(started.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        assertEquals("Pick a colour", page.pageTitle.getText().toString());
        // Back on the page screen saves; the wait ends once the stored thumbnail has a /project/
        // path, which shows the upload has finished.
        page.onBackPressed();

        TestBackend.waitFor(() -> server.settings(projectId).getAsJsonObject("share").get("thumbnail")
                .getAsString().contains("/project/"));
        JsonObject settings = server.settings(projectId);
        for (String key : new String[]{"show_share_result", "get_weixinuserinfo_btn", "is_open"}) {
            // Each flag is 0 or 1, so 1 minus the old value is the flipped one, for example 0
            // before must be 1 after.
            assertEquals(key, 1 - before.get(key).getAsInt(), settings.get(key).getAsInt());
        }
        assertEquals("Pick a colour", settings.getAsJsonObject("share").get("title").getAsString());
        assertEquals("Red or blue?", settings.getAsJsonObject("share").get("content").getAsString());
        // The picture is stored as a jpg named after the project, under the project id and
        // project/.
        assertNotNull(server.file(projectId + "/project/" + projectId + ".jpg"));

        // A second screen on the same project must load the new title, match the first screen's
        // switches and show the share text as its description.
        PageSettingActivity_ again = open("Pick a colour");
        assertEquals(page.showResultAfterVote.isChecked(), again.showResultAfterVote.isChecked());
        assertEquals(page.getUserWeixinInfo.isChecked(), again.getUserWeixinInfo.isChecked());
        assertEquals(page.publicQuestionnaire.isChecked(), again.publicQuestionnaire.isChecked());
        assertEquals("Red or blue?", again.pageDesc.getText().toString());
    }

    @Test
    public void shareCardNeedsTitleAndText() {
        PageSettingActivity_ page = open("Colours");
        page.pageThumbnailContainer.performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        ShareSettingActivity_ share = Robolectric.buildActivity(ShareSettingActivity_.class, intent).setup().get();
        ((EditText) share.findViewById(R.id.titleContentEdit)).setText(" ");
        share.onBackPressed();
        assertEquals(share.getString(R.string.title_is_empty), ShadowToast.getTextOfLatestToast());
        share.titleContentEdit.setText("Colours");
        share.onBackPressed();
        // With a title present, the empty share text is refused next, and the screen stays open
        // after both refusals.
        assertEquals(share.getString(R.string.share_content_is_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(!share.isFinishing());
    }
}
