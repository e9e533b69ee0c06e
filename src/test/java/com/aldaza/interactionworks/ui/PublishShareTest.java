/*
 * Robolectric tests that take a project from the editor's preview through publishing, the share
 * card editor and thumbnail upload, and back onto the project list, all against the SurveyServer
 * that TestBackend provides. setUp creates a fresh "t_vote_simple" project for user "ann" and
 * records its preview URL. share() and preview() rebuild their screens from the server's current
 * project JSON, so any change to server state, such as status, has to be made before they are
 * called. Checks read both the screens and the server's project and settings JSON, and each one
 * first waits with TestBackend.waitFor for the background work to finish.
 */
package com.aldaza.interactionworks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.TestBackend;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.model.data.Project;
import com.aldaza.interactionworks.ui.widget.pulltorefreshlistview.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.umeng.socialize.controller.UMServiceFactory;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import surveystub.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class PublishShareTest {
    SurveyServer server;
    String id;
    String previewUrl;

    @Before
    public void setUp() {
        // Every later project(), settings() and file() lookup is keyed by the id that addProject
        // returns for the logged-in user's new project.
        server = TestBackend.server();
        id = server.addProject(TestBackend.login("ann").oid, "t_vote_simple", "Colours");
        // The preview URL is captured before any test changes the project, so every loaded-URL and
        // share-link assertion compares against this base.
        previewUrl = server.project(id).get("preview").getAsString();
    }

    /** The share screen of the project, as the published preview starts it. */
    ShareActivity_ share() {
        // Status is set before the preview is built. The publishing test shows the share button
        // stays hidden until status is 1, so without this line the click below would reach a
        // hidden button.
        server.project(id).addProperty("status", 1);
        PreviewProjectActivity_ preview = preview();
        preview.shareButton.performClick();
        // The started activity's type is taken from this method's return type.
        ShareActivity_ share = MyProjectsTest.next(preview);
        // A non-empty title means the share card has been filled from the server, so callers can
        // read and edit the fields straight away.
        TestBackend.waitFor(() -> share.titleEditText.getText().length() > 0);
        return share;
    }

    /** The preview as the editor starts it, on the project the editor loaded. */
    PreviewProjectActivity_ preview() {
        // The project is read through the app's own Gson from the server's JSON, so anything
        // changed on the server before this call shows up in the preview.
        Project project = CommonUtil.getGson().fromJson(server.project(id), Project.class);
        return Robolectric.buildActivity(PreviewProjectActivity_.class,
                PreviewProjectActivity_.intent(RuntimeEnvironment.getApplication()).project(project).get()).setup().get();
    }

    /**
     * The share card is re-read from the server on each call, so a call made after the share
     * screen closes shows what leaving it saved.
     */
    JsonObject card() {
        return server.settings(id).getAsJsonObject("share");
    }

    @Test
    public void publishingFromThePreviewActivatesTheProjectAndPutsItOnThePlayground() {
        PreviewProjectActivity_ preview = preview();
        // An unpublished project's preview loads the preview URL with a test query appended and
        // keeps the share button hidden.
        assertEquals(previewUrl + "?test=1", shadowOf(preview.webView).getLastLoadedUrl());
        assertEquals(View.GONE, preview.shareButton.getVisibility());

        // Publishing is confirmed in order: the server status turns to 1, then the share button
        // appears, and the web view has reloaded the plain preview URL.
        preview.actionButton.performClick();
        TestBackend.waitFor(() -> server.project(id).get("status").getAsInt() == 1);
        TestBackend.waitFor(() -> preview.shareButton.getVisibility() == View.VISIBLE);
        assertEquals(previewUrl, shadowOf(preview.webView).getLastLoadedUrl());
        preview.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // Leaving the preview after publishing returns RESULT_OK and leaves this cache flag set to
        // true.
        assertEquals(true, Caches.get(CacheKey.FINISH_ACTIVITY_AFTER_PROJECT_PUBLISHED));

        // SHOW_GUIDE is turned off before MainActivity starts, so the list screen below is built
        // without the guide.
        Caches.put(CacheKey.SHOW_GUIDE, false);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.pullRefreshListView)).getRefreshableView();
        // The adapter's count includes header views, so a count above the header count means at
        // least one project row exists. The first row after the headers is read as the new
        // project.
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Colours", ((TextView) row.findViewById(R.id.piLeftItem).findViewById(R.id.myproject_item_title)).getText().toString());
    }

    @Test
    public void shareCardEditedSentToAPlatformAndSavedOnLeaving() {
        ShareActivity_ share = share();
        assertEquals("Colours", share.titleEditText.getText().toString());
        share.titleEditText.setText("Colour vote");
        share.shareContentEditText.setText("Pick one");
        // The circle share is recorded by UMServiceFactory. The expected text joins title and
        // content with a newline in the title, repeats the content on its own, and points at the
        // plain preview URL. The image is left open because its value varies.
        share.circleButton.performClick();
        String last = UMServiceFactory.getLastShare();
        assertTrue(last, last.startsWith("weixin_circle: title=Colour vote\nPick one, content=Pick one, targetUrl=" + previewUrl + ", image="));

        // The card is written to the server only when the screen closes, which is why the values
        // are checked after isFinishing.
        share.closeShareButton.performClick();
        TestBackend.waitFor(share::isFinishing);
        assertEquals("Colour vote", card().get("title").getAsString());
        assertEquals("Pick one", card().get("content").getAsString());
    }

    @Test
    public void thumbnailPickedUploadedAndSaved() throws Exception {
        ShareActivity_ share = share();
        share.shareContentEditText.setText("Pick one");
        share.thumbnailImageView.performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.choiceList);
        // Item 1 of the choice dialog starts PicSelectActivity_ with a required width of 300.
        shadowOf(choices).performItemClick(1);
        Intent pick = shadowOf(share).getNextStartedActivity();
        assertEquals(PicSelectActivity_.class.getName(), pick.getComponent().getClassName());
        assertEquals(300, pick.getIntExtra("requireWidth", 0));

        File picture = File.createTempFile("thumb", ".jpg");
        // Three known bytes let the last assertion tell that the uploaded file is this picture.
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        shadowOf(share).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("extraSelectPic", "file://" + picture.getPath()));
        // The upload runs while a loading dialog shows, so once the dialog is gone the upload has
        // ended and closing will save its result.
        TestBackend.waitFor(() -> !CommonUtil.hasLoadingDialog());
        share.closeShareButton.performClick();
        TestBackend.waitFor(share::isFinishing);
        String thumbnail = card().get("thumbnail").getAsString();
        assertTrue(thumbnail, thumbnail.startsWith("http://img-bucket.cdn.example/"));
        // The stored file is looked up by the URL's path after the bucket prefix, and a length of
        // 3 shows the picked bytes arrived.
        assertEquals(3, server.file(thumbnail.substring("http://img-bucket.cdn.example/".length())).length);
    }

    @Test
    public void aThumbnailThatFailsToUploadLeavesTheSavedOneSharedAndPosted() throws Exception {
        ShareActivity_ share = share();
        // The thumbnail the card already holds is captured before the failing upload.
        String saved = card().get("thumbnail").getAsString();
        share.shareContentEditText.setText("Pick one");
        share.thumbnailImageView.performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choiceList)).performItemClick(1);
        Intent pick = shadowOf(share).getNextStartedActivity();
        // an empty picture file: the upload fails
        File picture = File.createTempFile("thumb", ".jpg");
        shadowOf(share).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("extraSelectPic", "file://" + picture.getPath()));
        TestBackend.waitFor(() -> !CommonUtil.hasLoadingDialog());
        share.smsButton.performClick();
        String last = UMServiceFactory.getLastShare();
        // The shared image is still the saved thumbnail, followed by a query starting "?e=", so
        // the failed upload did not replace it in the share.
        assertTrue(last, last.contains("image=" + saved + "?e="));
        share.closeShareButton.performClick();
        TestBackend.waitFor(share::isFinishing);
        assertEquals(saved, card().get("thumbnail").getAsString());
    }

    @Test
    public void previewOpenedWithoutAProjectSaysSoAndClosesOnBack() {
        // With no project extra, the preview shows the cannot_find_project toast, and a single
        // back press finishes it.
        PreviewProjectActivity_ preview = Robolectric.buildActivity(PreviewProjectActivity_.class).setup().get();
        assertEquals(preview.getString(R.string.cannot_find_project), ShadowToast.getTextOfLatestToast());
        preview.onBackPressed();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void leavingWithAnEmptyTitleOrTextStaysAndSavesNothing() {
        ShareActivity_ share = share();
        // A title of only spaces counts as empty, so closing shows title_is_empty.
        share.titleEditText.setText("  ");
        share.closeShareButton.performClick();
        assertEquals(share.getString(R.string.title_is_empty), ShadowToast.getTextOfLatestToast());
        share.titleEditText.setText("New");
        share.shareContentEditText.setText("");
        share.smsButton.performClick();
        // Sharing with empty content is refused with share_content_is_empty before anything is
        // sent.
        assertEquals(share.getString(R.string.share_content_is_empty), ShadowToast.getTextOfLatestToast());
        share.closeShareButton.performClick();
        // Closing with the content still empty keeps the screen open, and the server card keeps
        // the template's title "Colours".
        assertFalse(share.isFinishing());
        assertEquals("Colours", card().get("title").getAsString());
    }
}
