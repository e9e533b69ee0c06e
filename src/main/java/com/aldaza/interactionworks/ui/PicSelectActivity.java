/*
 * Shows the device's JPEG and PNG images in a grid, grouped by media-store folder, with an
 * optional horizontal strip of recommended pictures, and sends the chosen picture's file path to
 * PicCropActivity. After the views are bound, the media store is read synchronously into
 * picFolders. The grid then shows the all-pictures folder, while scanPicThumbnail fills in
 * thumbnail paths on a background thread. The grid adapter reads those same PicThumbnail objects,
 * so a path that has not been scanned yet falls back to the original file. When the crop returns
 * OK, the result is passed back to the caller, and if uploadPic is set the cropped file is
 * attached to the cached editing element and uploaded.
 */
package com.aldaza.interactionworks.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.aldaza.interactionworks.EasyShowApp;
import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.common.Config;
import com.aldaza.interactionworks.common.Log;
import com.aldaza.interactionworks.common.PicUploader;
import com.aldaza.interactionworks.model.proxy.UIElementProxy;
import com.aldaza.interactionworks.ui.base.BaseActivity;
import com.aldaza.interactionworks.ui.base.UIConstant;
import com.aldaza.interactionworks.ui.widget.SquareImageView;
import com.aldaza.interactionworks.ui.widget.dragdropview.SpacesItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Lets the user pick a JPEG or PNG from the device media store, or a recommended picture, and
 * passes it to PicCropActivity under REQUEST_PIC_CROP. When uploadPic is set, the cropped result is
 * uploaded for the element held in Caches.
 */
@EActivity(R.layout.activity_pic_select)
public class PicSelectActivity extends BaseActivity {

    /**
     * Item clicks are bound by name through systemPic(int), and positions index the list that
     * systemPicAdapter currently holds.
     */
    @ViewById
    GridView systemPic;

    @ViewById
    ImageButton collapseExpandButton;

    @ViewById
    RecyclerView recommendPic;

    @ViewById
    TextView recommendPicLabel;

    /**
     * Passed unchanged to the crop screen, like requireWidth and requireHeight.
     */
    @Extra
    float radius;

    @Extra
    int requireWidth;

    @Extra
    int requireHeight;

    /**
     * Starts as true; when false, onActivityResult only passes the crop result back and never
     * touches the cached element.
     */
    @Extra
    boolean uploadPic = true;

    @Extra
    boolean showRecommendPic = true;

    private SystemPicAdapter systemPicAdapter;
    /**
     * Becomes true only after an upload has been started, and finish() reports it as
     * EXTRA_NEED_UPDATE.
     */
    private boolean cropSuccess = false;

    /**
     * Keyed by the folder's display name, so media-store buckets that share a name end up in one
     * PicFolder; it also holds the all-pictures folder under allPicFolderName.
     */
    private HashMap<String, PicFolder> picFolders = new HashMap<String, PicFolder>();
    private String allPicFolderName = CommonUtil.getString(R.string.all_pics);
    /**
     * Stays null when there is no storage, and collapseExpandButton() then does nothing.
     */
    private PicFoldersFragment picFoldersFragment;

    @AfterViews
    void setupViews() {

        // The null check lets a layout without the strip still work when showRecommendPic is true.
        if (showRecommendPic && null != recommendPic) {
            recommendPic.setHasFixedSize(true);
            recommendPic.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            recommendPic.setItemAnimator(new DefaultItemAnimator());

            recommendPic.addItemDecoration(
                    new SpacesItemDecoration(CommonUtil.getDimen(R.dimen.recommend_pic_margin)));
            recommendPic.setAdapter(new RecommendPicAdapter(Arrays.asList(UIConstant.sOfficialRecommendPic)));
        }

        if (!showRecommendPic) {
            recommendPic.setVisibility(View.GONE);
            recommendPicLabel.setVisibility(View.GONE);
        }

        // Without storage there is no loading dialog, no folder scan and no grid adapter, so the
        // grid stays empty.
        if (CommonUtil.hasStorage()) {
            CommonUtil.showLoadingDialog(this);
            // Runs the media query on the calling thread, so picFolders is complete before
            // showDefaultFolder reads it.
            this.initFolderInfo();
            this.picFoldersFragment = PicFoldersFragment_.builder().build();
            showDefaultFolder();
        } else {
            CommonUtil.toast(R.string.no_sd_card);
        }
    }

    @Click
    void collapseExpandButton() {
        if (picFoldersFragment != null) {
            // While the folder list is visible, the button closes it by delegating to the
            // fragment's handler for position 0 and switches the icon back to expand.
            if (picFoldersFragment.isVisible()) {
                picFoldersFragment.onFolderItemClick(0);
                collapseExpandButton.setImageResource(
                        R.drawable.xml_expand_button_background);
            } else {
                launchFragment(R.id.systemPicContainer, picFoldersFragment);
                collapseExpandButton.setImageResource(
                        R.drawable.xml_collapse_button_background);
            }
        }
    }

    @UiThread
    void showDefaultFolder() {
        CommonUtil.hideLoadingDialog();
        // The all-pictures entry is always present here because initFolderInfo puts it into the
        // map before any query.
        PicFolder picFolder = this.picFolders.get(allPicFolderName);
        showFolderImages(picFolder.pics);
    }

    @ItemClick
    void systemPic(int position) {
        gotoPicCropActivity(systemPicAdapter.getItem(position).originPath);
    }

    /**
     * The crop result comes back to onActivityResult under REQUEST_PIC_CROP.
     */
    private void gotoPicCropActivity(String picPath) {
        PicCropActivity_.intent(PicSelectActivity.this).picPath(picPath).radius(radius)
                .requireWidth(requireWidth).requireHeight(requireHeight).startForResult(UIConstant.REQUEST_PIC_CROP);
    }

    /**
     * folderId is the media-store BUCKET_ID, or 0 for the all-pictures folder; pics keeps query
     * order, newest modified first.
     */
    public static class PicFolder {
        public String folderName;
        public int folderId;

        public PicFolder(int folderId, String folderName) {
            this.folderId = folderId;
            this.folderName = folderName;
        }

        public ArrayList<PicThumbnail> pics = new ArrayList<PicThumbnail>();

        public void addPicThumbnail(PicThumbnail thumbnail) {
            this.pics.add(thumbnail);
        }
    }

    /**
     * thumbnailPath stays null until scanPicThumbnail finds a media-store thumbnail for picId, the
     * image's _ID.
     */
    public static class PicThumbnail {

        public PicThumbnail(String originPath, int picId) {
            this.originPath = originPath;
            this.picId = picId;
        }

        public String originPath;
        public String thumbnailPath;
        public int picId;
    }

    /**
     * Every exit goes through here, so the caller always gets RESULT_OK, with EXTRA_NEED_UPDATE
     * added to the launching intent.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK, this.getIntent().putExtra(UIConstant.EXTRA_NEED_UPDATE, cropSuccess));
        super.finish();
    }

    public HashMap<String, PicFolder> getPicFolders() {
        return this.picFolders;
    }

    /**
     * The all-pictures folder is registered first so that getSystemImages can append every row to
     * it, and the scan starts only after the map is fully built.
     */
    private void initFolderInfo() {
        PicFolder allPicFolder = new PicFolder(0, allPicFolderName);
        this.picFolders.put(allPicFolderName, allPicFolder);
        getSystemImages(allPicFolder);
        scanPicThumbnail();
    }

    /**
     * Runs one thumbnail query per picture and stops as soon as the activity is finishing. The
     * all-pictures folder holds PicThumbnail objects that are separate from the per-folder ones,
     * so each image is looked up once for each list it appears in.
     */
    @Background
    void scanPicThumbnail() {
        for (PicFolder folder : this.picFolders.values()) {
            for (PicThumbnail thumbnail : folder.pics) {
                if (this.isFinishing()) {
                    return;
                }
                thumbnail.thumbnailPath = getThumbnailPathByImageId(thumbnail.picId);
            }
        }
    }

    /**
     * Returns the DATA column of the first thumbnail row whose IMAGE_ID matches, or null when the
     * cursor is null or has no rows.
     */
    private String getThumbnailPathByImageId(int imageId) {
        String thumbnailPath = null;
        ContentResolver cr = EasyShowApp.getApp().getContentResolver();
        String[] projection = {MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};

        Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Thumbnails.IMAGE_ID + "=?", new String[]{Integer.toString(imageId)}, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                thumbnailPath = cursor.getString(idx);
            }
            cursor.close();
        }

        return thumbnailPath;
    }

    /**
     * Each row is always added to allPicFolder, and also to the folder named by its display name.
     * A new folder is created only when the row's path is non-empty. For example, rows A and B in
     * "Camera" and C in "Screenshots" give all=[A,B,C], Camera=[A,B] and Screenshots=[C].
     */
    private void getSystemImages(PicFolder allPicFolder) {
        ContentResolver cr = getContentResolver();

        String[] projection = {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_MODIFIED
        };

        String selection = MediaStore.Images.ImageColumns.MIME_TYPE + "=? or " + MediaStore.Images.ImageColumns.MIME_TYPE + "=?";
        String[] selectionArgs = new String[]{"image/jpeg", "image/png"};

        Cursor cursor =
                cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, selection, selectionArgs, MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC");

        // An empty result skips the loop, which leaves only the empty all-pictures folder.
        if (null != cursor && cursor.moveToFirst()) {
            int photoIdIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            int photoFolderIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
            int photoFolderNameIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int photoPathIdx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

            do {
                int photoId = cursor.getInt(photoIdIdx);
                String photoFolderName = cursor.getString(photoFolderNameIdx);
                int folderId = cursor.getInt(photoFolderIdx);
                String photoPath = cursor.getString(photoPathIdx);

                // An existing folder keeps the BUCKET_ID of the first row that created it.
                if (picFolders.containsKey(photoFolderName)) {
                    picFolders.get(photoFolderName).addPicThumbnail(new PicThumbnail(photoPath, photoId));
                } else if (!TextUtils.isEmpty(photoPath)) {
                    PicFolder picFolder = new PicFolder(folderId, photoFolderName);
                    picFolder.addPicThumbnail(new PicThumbnail(photoPath, photoId));
                    picFolders.put(photoFolderName, picFolder);
                }
                allPicFolder.addPicThumbnail(new PicThumbnail(photoPath, photoId));

            } while (cursor.moveToNext());
        }
        // Closed outside the loop check, so a cursor with no rows is released too.
        if (null != cursor) {
            cursor.close();
        }

        for (PicFolder folder : picFolders.values()) {
            Log.d("getSystemImages picFolders: " + folder.folderName + " size: " + folder.pics.size());
        }
    }

    /**
     * Resets the button to the expand icon. It reuses the adapter by swapping in this list itself
     * rather than a copy, so later edits to the folder's list show up in the grid.
     */
    public void showFolderImages(ArrayList<PicThumbnail> picThumbnails) {
        systemPic.setVisibility(View.VISIBLE);
        collapseExpandButton.setImageResource(
                R.drawable.xml_expand_button_background);
        if (null == systemPicAdapter) {
            systemPicAdapter = new SystemPicAdapter(picThumbnails);
            systemPic.setAdapter(systemPicAdapter);
        } else {
            systemPicAdapter.updatePics(picThumbnails);
        }
        systemPicAdapter.notifyDataSetChanged();
    }

    /**
     * Only REQUEST_PIC_CROP is handled, and every outcome of it ends the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            case UIConstant.REQUEST_PIC_CROP:
                if (RESULT_OK == resultCode) {
                    // On RESULT_OK the crop screen is expected to return an intent, because data
                    // is read without a null check.
                    String picUri = data.getStringExtra(UIConstant.EXTRA_CROP_PIC);
                    String originPic = data.getStringExtra(UIConstant.EXTRA_SELECT_PIC_ORIGIN);
                    if (uploadPic) {
                        UIElementProxy elementProxy = Caches.get(CacheKey.EDITING_ELEMENT);
                        Log.d(Config.UI_LOGIC_TAG, "PicSelectActivity.onActivityResult REQUEST_PIC_CROP picUri: " + picUri);
                        // The upload needs both a non-empty crop URI and an element cached under
                        // EDITING_ELEMENT; otherwise cropSuccess stays false.
                        if (!TextUtils.isEmpty(picUri) && null != elementProxy) {
                            elementProxy.setImgUrl(picUri);
                            Log.d(Config.UI_LOGIC_TAG, "PicSelectActivity.onActivityResult set element id: " + elementProxy.getElementId() + " picUri: " + picUri + " element image: " + elementProxy.getImgUrl());
                            uploadPic(elementProxy, Uri.parse(picUri).getPath());
                            cropSuccess = true;
                        }
                    }
                    this.setResult(RESULT_OK, this.getIntent().putExtra(UIConstant.EXTRA_SELECT_PIC, picUri).
                            putExtra(UIConstant.EXTRA_SELECT_PIC_ORIGIN, originPic));
                } else {
                    this.setResult(RESULT_CANCELED);
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The project id is read from Caches at upload time and passed with the element to
     * PicUploader.
     */
    private void uploadPic(UIElementProxy elementProxy, String picPath) {
        String projectId = Caches.get(CacheKey.EDITING_PROJECT_ID);
        PicUploader.uploadElementImage(projectId, elementProxy, picPath);
    }

    /**
     * Copies the given URLs into its own list, so later changes to the source array do not affect
     * it.
     */
    public class RecommendPicAdapter extends RecyclerView.Adapter<RecommendPicAdapter.RecommendPicViewHolder> {

        private List<String> picUrls = new ArrayList<String>();

        public RecommendPicAdapter(List<String> picUrls) {
            this.picUrls.addAll(picUrls);
        }

        @Override
        public RecommendPicViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = View.inflate(viewGroup.getContext(), R.layout.recommend_pic_select_item, null);
            return new RecommendPicViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecommendPicViewHolder holder, int position) {
            final String picUrl = picUrls.get(position);
            CommonUtil.loadLinksPic(picUrl, holder.picThumbnail, 0);
            holder.picThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click crops the locally cached copy of the URL. If the image loader has
                    // not cached it yet, the click does nothing.
                    File file = ImageLoader.getInstance().getDiskCache().get(picUrl);
                    String linksPicPath = null;
                    if (null != file) {
                        linksPicPath = file.getPath();
                    }
                    if (null != linksPicPath) {
                        gotoPicCropActivity(linksPicPath);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return picUrls.size();
        }

        public class RecommendPicViewHolder extends RecyclerView.ViewHolder {

            ImageView picThumbnail;

            public RecommendPicViewHolder(View itemView) {
                super(itemView);
                picThumbnail = (ImageView) itemView.findViewById(R.id.picThumbnail);
            }
        }
    }

    /**
     * Holds the folder's list by reference, and updatePics only swaps that reference, so the
     * caller must call notifyDataSetChanged afterwards.
     */
    public class SystemPicAdapter extends BaseAdapter {

        ArrayList<PicThumbnail> thumbnails = null;

        public SystemPicAdapter(ArrayList<PicThumbnail> thumbnails) {
            this.thumbnails = thumbnails;
        }

        public void updatePics(ArrayList<PicThumbnail> thumbnails) {
            this.thumbnails = thumbnails;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, but getView still indexes thumbnails directly.
            return (thumbnails != null) ? thumbnails.size() : 0;
        }

        @Override
        public PicThumbnail getItem(int position) {
            return (thumbnails != null) ? thumbnails.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled view. The item layout's root must be a SquareImageView, because
            // convertView is cast to one below.
            if (convertView == null) {
                convertView = View.inflate(PicSelectActivity.this, R.layout.system_pic_select_item, null);
            }

            final PicThumbnail thumbnail = this.thumbnails.get(position);
            Log.d("SystemPicAdapter.getView thumbnail: " + thumbnail.thumbnailPath);
            CommonUtil.loadLinksPic("file://" + (TextUtils.isEmpty(thumbnail.thumbnailPath) ? (thumbnail.originPath) : thumbnail.thumbnailPath), ((SquareImageView) convertView), 0);

            return convertView;
        }
    }

}
