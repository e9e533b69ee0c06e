/*
 * Lets the user pan and zoom a picture under a fixed crop window and returns the cropped area as a
 * JPEG. setupViews builds the source URI and a cache output URI, sizes the overlay, then queues
 * processImage after layout. processImage runs in the background: it decodes a downsampled bitmap,
 * applies EXIF rotation and computes minScale so the picture covers the window, then
 * setupImageDisplay applies it on the UI thread. Cropping renders photoView into a bitmap, maps
 * the overlay's Edge coordinates into that bitmap, and writes the region to mSaveUri and the image
 * loader's disk cache. The result carries the output URI and the original path, or RESULT_CANCELED
 * on failure.
 */
package com.aldaza.interactionworks.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.common.Log;
import com.aldaza.interactionworks.ui.base.BaseActivity;
import com.aldaza.interactionworks.ui.base.UIConstant;
import com.aldaza.interactionworks.ui.widget.cropoverlay.CropOverlayView;
import com.aldaza.interactionworks.ui.widget.cropoverlay.edge.Edge;
import com.aldaza.interactionworks.ui.widget.cropoverlay.utils.ImageViewUtil;
import com.aldaza.interactionworks.ui.widget.photoview.PhotoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pic_crop)
public class PicCropActivity extends BaseActivity {

    /**
     * Bound on the longer side used to choose the decode sample size. Because sampling works in
     * powers of two, the decoded side can end up smaller or somewhat larger than this.
     */
    private final int IMAGE_MAX_SIZE = 1024; // max image size is 1024px
    private static final Bitmap.CompressFormat PicOutputFormat = Bitmap.CompressFormat.JPEG;

    /**
     * Output file in the app's image cache, named like the source file; it is returned as
     * EXTRA_CROP_PIC.
     */
    private Uri mSaveUri = null;

    @Extra
    String picPath;

    @Extra
    float radius;

    @Extra
    int requireWidth;

    @Extra
    int requireHeight;

    @ViewById
    CropOverlayView cropOverlayView;

    @ViewById
    PhotoView photoView;

    @ViewById
    TextView cancelButton;

    @ViewById
    TextView clipButton;

    private Uri imageUri = null;

    @Override
    public void setContentView(int layoutResID) {
        super.setRawContentView(layoutResID);
    }

    @AfterViews
    void setupViews() {
        File picFile = new File(picPath);

        imageUri = Uri.fromFile(picFile);
        mSaveUri = Uri.fromFile(new File(CommonUtil.buildCacheImagePath(picFile.getName())));

        // A zero extra, which is what an absent one gives, becomes 600, so the default crop window
        // is 600×600.
        requireWidth = requireWidth == 0? 600 : requireWidth;
        requireHeight = requireHeight == 0? 600 : requireHeight;
        cropOverlayView.setCropSize(requireWidth, requireHeight);

        // The crop window's edges, which minScale is computed from, exist once the overlay is laid out.
        cropOverlayView.post(new Runnable() {
            @Override
            public void run() {
                processImage(imageUri);
            }
        });
    }

    /**
     * Decoding, rotating and scaling run off the UI thread. A null drawable, from a decode or EXIF
     * failure, leaves photoView empty.
     */
    @Background
    void processImage(Uri imagePath) {
        Drawable imageDrawable = initImageDrawable(imagePath);

        // 显示
        if(imageDrawable != null) {
          setupImageDisplay(imageDrawable);
        }
    }

    @UiThread
    void setupImageDisplay(Drawable imageDrawable) {
        // Zoom levels are built on minScale: for example 0.39 gives a medium of 0.78 and a maximum
        // of 1.17. The view starts at the minimum, where the picture just covers the window.
        photoView.setMaximumScale(minScale * 3);
        photoView.setMediumScale(minScale * 2);
        photoView.setMinimumScale(minScale);

        photoView.setImageDrawable(imageDrawable);
        photoView.setScale(minScale);
    }

    /**
     * Written in the background by initImageDrawable and read afterwards in setupImageDisplay; the
     * value 1 remains only until a bitmap has been decoded.
     */
    private float minScale  = 1;

    private BitmapDrawable initImageDrawable(Uri imagePath) {
        final Bitmap bitmap = buildBitmapFromPath(imagePath);

        BitmapDrawable imageDrawable = null;

        if(bitmap != null) {
            imageDrawable = new BitmapDrawable(getResources(), bitmap);
            final int height = imageDrawable.getIntrinsicHeight();
            final int width = imageDrawable.getIntrinsicWidth();

            float cropWidth = Edge.getWidth();
            float cropHeight = Edge.getHeight();

            // Each side is scaled to at least one pixel more than the matching crop-window side, so
            // the picture covers the window. Example: a 1024×768 image with a 300 px window gives
            // minScale = 301/768 ≈ 0.39.
            minScale = Math.max((cropWidth + 1) / width, (cropHeight + 1) / height);
        }

        return imageDrawable;
    }

    /**
     * Decodes in two passes: first the bounds, to pick a power-of-two sample size, then the
     * pixels. Any I/O failure returns null.
     */
    private Bitmap buildBitmapFromPath(Uri path) {
        Bitmap bm = null;

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        try {
            InputStream inputStream = getContentResolver().openInputStream(path);
            BitmapFactory.decodeStream(inputStream, null, o);
            IoUtils.closeSilently(inputStream);

            // The power of two is the rounded log base 2 of longestSide/1024. For 4000×3000,
            // log(1024/4000)/log(0.5) ≈ 1.97 rounds to 2, giving scale 4 and 1000×750. For 1300 px
            // the ratio rounds to 0, so the image is decoded full size.
            int scale = 1;
            if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
                scale = (int) Math.pow(
                        2,
                        (int) Math.round(Math.log(IMAGE_MAX_SIZE
                                / (double) Math.max(o.outHeight, o.outWidth))
                                / Math.log(0.5)));
            }

            BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
            scaleOptions.inSampleSize = scale;
            // With inScaled false the bitmap keeps its sampled pixel size, with no density
            // scaling.
            scaleOptions.inScaled = false;
            // The stream is opened again because the bounds pass already read the first one.
            inputStream = getContentResolver().openInputStream(path);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, scaleOptions);
            IoUtils.closeSilently(inputStream);
            bm = rotateImage(path, bitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bm;
    }

    private Bitmap rotateImage(Uri imagePath, Bitmap bm) throws IOException {
        Bitmap ret;
        // EXIF is read from the URI's file path, which fits the file URI built in setupViews.
        ExifInterface oldExif = new ExifInterface(imagePath.getPath());
        final int orientation = oldExif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        // Only plain rotations are handled; other values, such as mirrored orientations, leave the
        // bitmap unchanged. After rotating, the source is recycled because a new rotated bitmap
        // has been created.
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                ret = bm;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                ret = rotateImage(bm, 90);
                bm.recycle();
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                ret = rotateImage(bm, 180);
                bm.recycle();
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                ret = rotateImage(bm, 270);
                bm.recycle();
                break;
            default:
                ret = bm;
                break;
        }
        return ret;
    }

    private Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // The true flag turns on filtering, so the resampled pixels are smoothed while rotating.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                source.getHeight(), matrix, true);
    }

    @Click
    void clipButton() {
        // The loading dialog is shown before the background crop; onFinishCrop hides it and closes
        // the activity, whether the crop succeeded or failed.
        CommonUtil.showLoadingDialog(this, getString(R.string.cropping));
        doCropImage();
    }

    @Background
    void doCropImage() {
        onFinishCrop(saveCroppedImage());
    }

    /**
     * On success, both extras are added to the activity's own launching intent, and that intent is
     * returned as the result data.
     */
    void onFinishCrop(boolean isSuccess) {
        if(isSuccess) {
            setResult(Activity.RESULT_OK,
                    getIntent().putExtra(UIConstant.EXTRA_CROP_PIC, mSaveUri.toString())
                            .putExtra(UIConstant.EXTRA_SELECT_PIC_ORIGIN, picPath));
        } else {
            setResult(Activity.RESULT_CANCELED);
        }

        CommonUtil.hideLoadingDialog();
        finish();
    }

    @Click
    void cancelButton() {
        finish();
    }

    @Override
    protected void onActionButtonClick() {
        clipButton();
    }

    private boolean saveCroppedImage() {
        Bitmap croppedImage = getCroppedImage();
        if (mSaveUri != null && croppedImage != null) {
            OutputStream outputStream = null;
            try {
                outputStream = getContentResolver().openOutputStream(mSaveUri);
                // Saved as JPEG at quality 90. The cached copy is stored under the URI string, so
                // the image loader finds it with the same URI that the caller receives.
                if (outputStream != null) {
                    croppedImage.compress(PicOutputFormat, 90, outputStream);
                    // 存储到磁盘缓存，名称和参数相同
                    ImageLoader.getInstance().getDiskCache().save(
                            mSaveUri.toString(), croppedImage);
                }
                return true;
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                IoUtils.closeSilently(outputStream);
            }
        } else {
            Log.e("not defined image url");
        }
        return false;
    }

    /**
     * Crops in screen pixels from the rendered view, not from the decoded source. An out-of-memory
     * error shows a toast and returns null, which makes saveCroppedImage report failure.
     */
    private Bitmap getCroppedImage() {
        Bitmap croppedBitmap = null;
        try {
            Bitmap currentDisplayedBitmap = getCurrentDisplayedImage();
            Rect displayedImageRect = ImageViewUtil.getBitmapRectCenterInside(
                    currentDisplayedBitmap, photoView);


            float actualImageWidth = currentDisplayedBitmap.getWidth();
            float displayedImageWidth = displayedImageRect.width();
            float scaleFactorWidth = actualImageWidth / displayedImageWidth;

            float actualImageHeight = currentDisplayedBitmap.getHeight();
            float displayedImageHeight = displayedImageRect.height();
            float scaleFactorHeight = actualImageHeight / displayedImageHeight;

            // The window offset inside the displayed image rect is scaled by the bitmap-to-rect
            // ratio. For example, a 1080-wide bitmap shown in a 540-wide rect gives a factor of 2,
            // so a window left edge 100 px into the rect becomes x = 200.
            float cropWindowX = Edge.LEFT.getCoordinate()
                    - displayedImageRect.left;
            float cropWindowY = Edge.TOP.getCoordinate()
                    - displayedImageRect.top;

            float cropWindowWidth = Edge.getWidth();
            float cropWindowHeight = Edge.getHeight();

            float actualCropX = cropWindowX * scaleFactorWidth;
            float actualCropY = cropWindowY * scaleFactorHeight;

            float actualCropWidth = cropWindowWidth
                    * scaleFactorWidth;
            float actualCropHeight = cropWindowHeight
                    * scaleFactorHeight;

            croppedBitmap = Bitmap.createBitmap(currentDisplayedBitmap,
                    (int) actualCropX, (int) actualCropY,
                    (int) actualCropWidth, (int) actualCropHeight);

        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
            CommonUtil.toast(R.string.out_of_memory);
        }
        return croppedBitmap;
    }

    /**
     * Draws photoView at its current zoom and pan into a view-sized RGB_565 bitmap, which has no
     * alpha and uses 2 bytes per pixel.
     */
    private Bitmap getCurrentDisplayedImage() {
        Bitmap result = Bitmap.createBitmap(photoView.getWidth(),
                photoView.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(result);
        photoView.draw(c);
        return result;
    }
}
