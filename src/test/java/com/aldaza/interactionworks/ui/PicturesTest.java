/*
 * Drives the picture screens end to end under Robolectric against the survey server from
 * TestBackend. A test fills a fake media store with generated JPEGs, then starts the picker,
 * camera, album or caption screen with the extras the editor or share card passes, and plays the
 * user's taps. Each activity started for a result is built from the intent its caller recorded,
 * and its result is fed back to that caller, so the screens run in the order the app shows them.
 * Assertions read the uploaded bytes and the project JSON the server stored, so they check what
 * was saved and not only what a screen showed. MediaStoreProvider's static image list and the
 * cached editing project and element are shared between helpers and screens, and setUp empties the
 * list before each test.
 */
package com.aldaza.interactionworks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.TestBackend;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.model.ModelCreator;
import com.aldaza.interactionworks.model.data.Project;
import com.aldaza.interactionworks.model.proxy.UIElementProxy;
import com.aldaza.interactionworks.model.proxy.UIPageProxy;
import com.aldaza.interactionworks.model.ui.ESPageView;
import com.aldaza.interactionworks.server.Response;
import com.aldaza.interactionworks.server.ServerApi;
import com.aldaza.interactionworks.server.response.NewProjectResponseData;
import com.aldaza.interactionworks.ui.widget.cropoverlay.edge.Edge;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import surveystub.SurveyServer;

/** Picking or taking a picture, cropping it, uploading it; album pages. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    /** The device's media store: the images a test puts in. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Rows the provider serves. The list is static because Robolectric creates the provider
         * instance itself, so helpers reach the rows through the class.
         */
        static final List<ContentValues> images = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as ready; there is nothing to open.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are exactly the caller's projection, so a screen gets only the
            // columns it asked for, in its own order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any other URI yields an empty cursor with the asked columns, not an error.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                for (ContentValues image : images) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < row.length; i++) {
                        // A column the test never put in reads as null, since ContentValues.get
                        // returns null for an absent key.
                        row[i] = image.get(projection[i]);
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The id is set before the add, so the first image gets _ID 1 and the returned Uri
            // ends in "/1". Id and Uri suffix stay equal as long as images is only appended to.
            values.put(MediaStore.Images.ImageColumns._ID, images.size() + 1);
            images.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(images.size()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deleting and updating change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private SurveyServer server;
    private String projectId;

    @Before
    public void setUp() {
        server = TestBackend.server();
        // The list is static, so it would otherwise carry pictures from one test into the next.
        MediaStoreProvider.images.clear();
        // External storage is marked mounted so that paths under getExternalStorageDirectory can
        // be written, and so that screens checking the state carry on.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the provider under the media authority, so the app's content-resolver queries
        // for images land in query above.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Writes a 600 x 900 JPEG of one solid color at path, creating missing parent folders, and
     * returns the file. The solid color lets a test tell from any pixel which picture ended up
     * where.
     */
    private static File picture(String path, int color) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888); // tall, as phones take them
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 on a single color keeps decoded pixels close to that color, which the
            // tests' thresholds of over 200 and under 50 depend on.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void putInGallery(String folder, String name, int color) throws Exception {
        ContentValues values = new ContentValues();
        // The file goes under DCIM/<folder>. BUCKET_ID is folder.hashCode(), so pictures in the
        // same folder share a bucket: both Camera pictures get one bucket and count as 2.
        values.put(MediaStore.Images.ImageColumns.DATA, picture(Environment.getExternalStorageDirectory() + "/DCIM/" + folder + "/" + name, color).getPath());
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, folder.hashCode());
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, folder);
        // This goes through the content resolver, so it reaches MediaStoreProvider.insert only
        // after setUp has registered the provider.
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The logged-in user's project from the template, loaded as the editor loads it; caches its id. */
    private List<UIPageProxy> project(String templateId) {
        // Creates the project on the server for the logged-in user. projectId is kept for
        // storedElement and for the upload keys the tests build later.
        projectId = server.addProject(TestBackend.login("ann").oid, templateId, "Pictures");
        // Screens that save an element read the project id from this cache, so it must be set
        // before any of them start.
        Caches.put(CacheKey.EDITING_PROJECT_ID, projectId);
        AtomicReference<Project> project = new AtomicReference<>();
        // The load runs asynchronously. The AtomicReference carries the project from the callback
        // to this thread, and waitFor holds until the callback has set it; if the load fails,
        // onSucceed is not called and the reference stays null.
        ServerApi.loadProject(projectId).execute(new Response<NewProjectResponseData>(NewProjectResponseData.class) {
            @Override
            public void onSucceed(NewProjectResponseData obj) {
                project.set(obj.getProject());
            }
        });
        TestBackend.waitFor(() -> project.get() != null);
        List<UIPageProxy> pages = new ArrayList<>();
        for (int i = 0; i < project.get().getPages().size(); i++) {
            // Each page is wrapped with the template's width and height, so element sizes and
            // radii come out in UI units.
            pages.add(new UIPageProxy(project.get().getPages().get(i), ModelCreator.TEMPLATE_WIDTH, ModelCreator.TEMPLATE_HEIGHT));
        }
        return pages;
    }

    /**
     * Looks up an element by id in the JSON the server holds, going through all pages in order. It
     * returns null when no element has that id.
     */
    private JsonObject storedElement(String id) {
        for (JsonElement page : server.project(projectId).getAsJsonArray("page_list")) {
            for (JsonElement e : page.getAsJsonObject().getAsJsonArray("element_list")) {
                if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static String imgUrl(JsonObject element) {
        // Reads style.img_url. An absent element, passed here as null, gives a
        // NullPointerException.
        return element.getAsJsonObject("style").get("img_url").getAsString();
    }

    /** Runs the activity that the caller started for a result and hands its result back. */
    private static <T extends Activity> T answer(Activity caller, Class<T> type) {
        // Takes the next pending for-result start off the caller's queue, so two calls see two
        // different starts.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // Fails at once if the caller started some other screen.
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // The activity is built from the very intent the caller sent, so its extras arrive and
        // handBack can match the result to the request.
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    private static void handBack(Activity caller, Activity finished) {
        // The finished activity must have called finish. Its result code and data then go to the
        // caller's onActivityResult, matched by the intent it was started with, which is
        // finished.getIntent() when it came from answer.
        assertTrue(finished.isFinishing());
        ShadowActivity shadow = shadowOf(finished);
        shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Runs the crop screen the caller started: waits for it to show the picture, crops or cancels. */
    private static PicCropActivity_ crop(Activity caller, boolean clip) {
        PicCropActivity_ crop = answer(caller, PicCropActivity_.class);
        // The picture loads asynchronously, so the view's drawable stays null until it arrives.
        TestBackend.waitFor(() -> crop.photoView.getDrawable() != null);
        // the picture starts out covering the crop window
        RectF shown = new RectF(crop.photoView.getDrawable().getBounds());
        // The drawable bounds mapped through the view's image matrix give where the picture is
        // drawn on screen. That area must contain the crop window given by the four Edge
        // coordinates, so no empty strip can be cropped.
        crop.photoView.getImageMatrix().mapRect(shown);
        assertTrue(shown.toString(), shown.contains(Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(),
                Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate()));
        (clip ? crop.clipButton : crop.cancelButton).performClick();
        // Finishing can follow background work, so the helper waits instead of checking at once.
        TestBackend.waitFor(crop::isFinishing);
        handBack(caller, crop);
        return crop;
    }

    @Test
    @Config(qualifiers = "w720dp-h1280dp") // a screen that the 640 x 1008 crop window fits on
    public void galleryPictureIsCroppedToTheElementAndUploaded() throws Exception {
        // The gallery holds two red pictures in Camera and one blue picture in Download. The blue
        // one is picked after filtering by folder, so a blue pixel in the upload proves that both
        // the filter and the pick took effect.
        putInGallery("Camera", "red.jpg", Color.RED);
        putInGallery("Camera", "red2.jpg", Color.RED);
        putInGallery("Download", "blue.jpg", Color.BLUE);
        UIPageProxy page = project("t_pos_plain").get(0);
        // The first element of the first page is the image element edited here. It is cached where
        // the picture screens look for it.
        UIElementProxy element = new UIElementProxy(page.getPageElements().get(0), page);
        Caches.put(CacheKey.EDITING_ELEMENT, element);

        // as the editor's image element starts it
        PicSelectActivity_ select = Robolectric.buildActivity(PicSelectActivity_.class,
                PicSelectActivity_.intent(RuntimeEnvironment.getApplication()).radius(element.getRadius())
                        .requireWidth(Math.round(element.getUIWidth()))
                        .requireHeight(Math.round(element.getUIHeight())).get()).setup().get();
        // The grid gets its adapter after the media query. A count of 3 means all pictures across
        // folders.
        TestBackend.waitFor(() -> select.systemPic.getAdapter() != null);
        assertEquals(3, select.systemPic.getAdapter().getCount());

        // the folder list: largest first, with counts; choosing one shows its pictures
        select.collapseExpandButton.performClick();
        // Tapping collapseExpandButton adds the folder list to the layout.
        TestBackend.waitFor(() -> select.findViewById(R.id.folderList) != null);
        ListView folders = (ListView) select.findViewById(R.id.folderList);
        // There are three rows: one row before the folders, then Camera with 2 pictures ahead of
        // Download with 1, which puts Download at 2.
        assertEquals(3, folders.getAdapter().getCount());
        assertEquals("Download", ((PicSelectActivity.PicFolder) folders.getAdapter().getItem(2)).folderName);
        assertEquals("Camera: 2 pictures", ((TextView) folders.getAdapter().getView(1, null, folders)).getText().toString());
        folders.performItemClick(null, 2, 2);
        // Choosing a folder posts the new grid to the main looper, and idle runs that work before
        // the count is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, select.systemPic.getAdapter().getCount());

        // The only picture left is the blue one.
        select.systemPic.performItemClick(null, 0, 0);
        crop(select, true);
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // After the crop hands back, the picker finishes with RESULT_OK, and extraNeedUpdate true
        // tells the caller to redraw the element.
        assertTrue(shadowOf(select).getResultIntent().getBooleanExtra("extraNeedUpdate", false));

        // The upload key is <project>/element/<element id>.jpg. The stored URL holds that key plus
        // a version query, ?v=1 for the first upload.
        String key = projectId + "/element/" + element.getElementId() + ".jpg";
        // Upload and save happen after the screens close, so the test waits until the stored URL
        // carries a version.
        TestBackend.waitFor(() -> imgUrl(storedElement(element.getElementId())).contains("v="));
        assertEquals("http://img-bucket.cdn.example/" + key + "?v=1", imgUrl(storedElement(element.getElementId())));
        // The cached proxy was given the same URL the server saved.
        assertEquals(imgUrl(storedElement(element.getElementId())), element.getImgUrl());
        Bitmap uploaded = BitmapFactory.decodeByteArray(server.file(key), 0, server.file(key).length);
        // The upload is 640 x 1008, the crop window's size, not the 600 x 900 source, so it is the
        // cropped and scaled picture.
        assertEquals(640, uploaded.getWidth());
        assertEquals(1008, uploaded.getHeight());
        int pixel = uploaded.getPixel(5, 5);
        // The pixel near the corner is mostly blue with little red, so it came from the Download
        // picture and not from a Camera one.
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 50);
    }

    @Test
    public void cameraPhotoFromTheShareCardIsCroppedToTheAskedSize() throws Exception {
        ShareSettingActivity_ settings = Robolectric.buildActivity(ShareSettingActivity_.class,
                ShareSettingActivity_.intent(RuntimeEnvironment.getApplication()).title("T").shareContent("S").get())
                .setup().get();
        // Tapping the share screen's thumbnail opens a dialog with two choices, and the first
        // choice leads to the camera screen.
        settings.wjThumbnail.performClick();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choiceList);
        assertEquals(2, choices.getAdapter().getCount());
        choices.performItemClick(null, 0, 0);
        // Picking a choice closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the camera writes the test's picture where it was asked to
        PicTakenActivity_ taken = answer(settings, PicTakenActivity_.class);
        // The camera screen launches the system capture intent, and EXTRA_OUTPUT names the file
        // the photo must be written to.
        Intent camera = shadowOf(taken).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A green photo is written at that path and RESULT_OK comes back with no data intent. The
        // camera screen therefore has to find the photo through the path it chose itself.
        picture(output.getPath(), Color.GREEN);
        shadowOf(taken).receiveResult(camera, Activity.RESULT_OK, null);

        // The crop screen receives the path the camera wrote to.
        assertEquals(output.getPath(), crop(taken, true).picPath);
        // Once the crop result is in, the camera screen finishes and its own result goes back to
        // the share settings.
        handBack(settings, taken);

        // extraSelectPic holds a Uri string, and its path is the cropped file on disk.
        String path = Uri.parse(shadowOf(taken).getResultIntent().getStringExtra("extraSelectPic")).getPath();
        Bitmap cropped = BitmapFactory.decodeFile(path);
        // 300 x 300 is the size the share card asks for, whatever the source size.
        assertEquals(300, cropped.getWidth());
        assertEquals(300, cropped.getHeight());
        assertTrue(Color.green(cropped.getPixel(3, 3)) > 200);
    }

    @Test
    public void cameraScreenRecreatedWhileTheCameraIsOpenCropsItsPhoto() throws Exception {
        ActivityController<PicTakenActivity_> controller = Robolectric.buildActivity(PicTakenActivity_.class,
                PicTakenActivity_.intent(RuntimeEnvironment.getApplication()).requireWidth(300).requireHeight(300).get()).setup();
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(output.getPath(), Color.GREEN);
        // the phone is turned while the camera is open
        PicTakenActivity_ taken = controller.recreate().get();
        // The new instance must not open the camera a second time.
        assertNull(shadowOf(taken).getNextStartedActivityForResult());
        // The result reaches the new instance, which must still know the output path in order to
        // start the crop with it.
        shadowOf(taken).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(output.getPath(), answer(taken, PicCropActivity_.class).picPath);
    }

    @Test
    public void cancelledCropLeavesTheElement() throws Exception {
        putInGallery("Camera", "red.jpg", Color.RED);
        UIPageProxy page = project("t_pos_plain").get(0);
        UIElementProxy element = new UIElementProxy(page.getPageElements().get(0), page);
        // The URL before the pick, for comparison after the cancel.
        String before = element.getImgUrl();
        Caches.put(CacheKey.EDITING_ELEMENT, element);
        PicSelectActivity_ select = Robolectric.buildActivity(PicSelectActivity_.class,
                PicSelectActivity_.intent(RuntimeEnvironment.getApplication()).requireWidth(200).requireHeight(200).get())
                .setup().get();
        TestBackend.waitFor(() -> select.systemPic.getAdapter() != null);

        select.systemPic.performItemClick(null, 0, 0);
        crop(select, false);

        assertTrue(select.isFinishing());
        // The default here is true, so a missing extra fails the test; cancelling must report
        // explicitly that nothing changed.
        assertFalse(shadowOf(select).getResultIntent().getBooleanExtra("extraNeedUpdate", true));
        assertEquals(before, element.getImgUrl());
        assertEquals(before, imgUrl(storedElement(element.getElementId())));
        // Nothing was uploaded under the element's key.
        assertNull(server.file(projectId + "/element/" + element.getElementId() + ".jpg"));
    }

    @Test
    public void albumKeepsThreePicturesAndSavesAddedReplacedAndDeletedOnes() throws Exception {
        UIPageProxy page = project("t_pos_album").get(1);
        // as the editor starts it: the change button of the photo shown over the cover (element 0)
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        // Child 1 of the built page view is the photo shown over the cover. Its change icon starts
        // the album editor for a result from the editor activity.
        ESPageView.constructView(editor, page).getChildAt(1).findViewById(R.id.imgChaneIcon).performClick();
        EditAlbumPageActivity_ album = answer(editor, EditAlbumPageActivity_.class);
        GridView grid = album.multiPicView;
        assertEquals(4, grid.getAdapter().getCount());

        // two deleted: two pictures and the add cell; saving is refused
        for (int i = 0; i < 2; i++) {
            // Deleting cell 0 twice removes the first two pictures, because the remaining cells
            // shift up after each delete.
            grid.getAdapter().getView(0, null, grid).findViewById(R.id.deleteButton).performClick();
        }
        assertEquals(3, grid.getAdapter().getCount());
        // Saving with fewer than three pictures shows a toast and keeps the screen open.
        album.findViewById(R.id.actionButton).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.album_should_have_three_pic),
                ShadowToast.getTextOfLatestToast());
        assertFalse(album.isFinishing());

        // the add cell appends a picture, a picture's cell replaces it (picker answers stand in)
        File added = picture(Environment.getExternalStorageDirectory() + "/DCIM/added.jpg", Color.RED);
        File replaced = picture(Environment.getExternalStorageDirectory() + "/DCIM/replaced.jpg", Color.BLUE);
        String[] picks = {Uri.fromFile(added).toString(), Uri.fromFile(replaced).toString()};
        // Cell 2 is the add cell behind the two remaining pictures. Cell 1 is the second remaining
        // picture, which is replaced in place.
        int[] cells = {2, 1};
        for (int i = 0; i < 2; i++) {
            grid.performItemClick(null, cells[i], cells[i]);
            Intent picker = shadowOf(album).getNextStartedActivityForResult().intent;
            // The album asks the picker not to upload and to crop to 560 x 700; the uploads come
            // after the album is saved.
            assertFalse(picker.getBooleanExtra("uploadPic", true));
            assertEquals(560, picker.getIntExtra("requireWidth", 0));
            assertEquals(700, picker.getIntExtra("requireHeight", 0));
            // The answer comes back as the picker's would: OK, with the chosen file's Uri string
            // in extraSelectPic.
            shadowOf(album).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("extraSelectPic", picks[i]));
        }
        // Three pictures and the add cell again.
        assertEquals(4, grid.getAdapter().getCount());

        album.findViewById(R.id.actionButton).performClick();
        assertTrue(album.isFinishing());
        assertTrue(shadowOf(album).getResultIntent().getBooleanExtra("extraNeedUpdate", false));
        String cdn = "http://img-bucket.cdn.example/" + projectId + "/element/";
        String[] ids = new String[4];
        for (int i = 0; i < 4; i++) {
            // The album's photo slots are elements 1 to 4 of the page; element 0 is the photo over
            // the cover.
            ids[i] = page.getPageElements().get(i + 1).getElementId();
        }
        // the kept third picture stays in its slot; the added one goes where the first was
        // deleted, the replaced one into its own slot (the uploads outlive the page's own element
        // proxies, and collections happen meanwhile)
        TestBackend.waitFor(() -> {
            // Collecting garbage on each poll lets the page's element proxies go while uploads are
            // in flight, and the uploads must still finish and be saved.
            System.gc();
            // The wait ends when both new pictures are stored with CDN URLs and the second slot is
            // marked web_ignore.
            return imgUrl(storedElement(ids[0])).startsWith(cdn) && imgUrl(storedElement(ids[3])).startsWith(cdn)
                    && storedElement(ids[1]).get("web_ignore") != null;
        });
        assertEquals(cdn + ids[0] + ".jpg?v=1", imgUrl(storedElement(ids[0])));
        assertEquals(cdn + ids[3] + ".jpg?v=1", imgUrl(storedElement(ids[3])));
        assertNotNull(server.file(projectId + "/element/" + ids[0] + ".jpg"));
        // The kept picture was not uploaded again.
        assertNull(server.file(projectId + "/element/" + ids[2] + ".jpg"));
        // The deleted slot is not removed from the page; it is marked web_ignore 1 and style
        // hidden 1.
        assertEquals(1, storedElement(ids[1]).get("web_ignore").getAsInt());
        assertEquals(1, storedElement(ids[1]).getAsJsonObject("style").get("hidden").getAsInt());
    }

    @Test
    public void pictureWithTextNeedsATitle() {
        PicTextSelectImageActivity_ select = Robolectric.buildActivity(PicTextSelectImageActivity_.class,
                PicTextSelectImageActivity_.intent(RuntimeEnvironment.getApplication()).uploadPic(false).get())
                .setup().get();
        // With an empty title, saving shows a toast and the screen stays open.
        select.findViewById(R.id.actionButton).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.make_a_title_for_image),
                ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());

        select.titleEditBox.setText("Sunset");
        select.findViewById(R.id.actionButton).performClick();
        assertTrue(select.isFinishing());
        // The typed title comes back in extraTitle.
        assertEquals("Sunset", shadowOf(select).getResultIntent().getStringExtra("extraTitle"));
    }
}
