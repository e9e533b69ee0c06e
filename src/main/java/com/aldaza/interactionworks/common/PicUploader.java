/*
 * Uploads images to Qiniu storage in two steps. ServerApi first supplies a storage key, an upload
 * token and a final URL for a project-scoped path and type, and then UploadManager.put sends the
 * local file on a cached thread pool. Each upload is wrapped in an UploadItem that acts as both
 * progress and completion handler. On success it either writes a versioned URL into an element
 * proxy or passes the URL to an OnUploadCompleteListener, and it evicts that URL from Universal
 * Image Loader's memory and disk caches. Element uploads are kept in the static sUploadingItems
 * list, so callers can poll whether all of them have finished.
 */
package com.aldaza.interactionworks.common;

import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.aldaza.interactionworks.model.ModelTags;
import com.aldaza.interactionworks.model.proxy.UIElementProxy;
import com.aldaza.interactionworks.model.proxy.UIPageProxy;
import com.aldaza.interactionworks.server.AppError;
import com.aldaza.interactionworks.server.Response;
import com.aldaza.interactionworks.server.ServerApi;
import com.aldaza.interactionworks.server.response.UploadPicPathResponse;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 图片上传工具类
 */
public class PicUploader {
    /**
     * Holds element uploads still in flight. It is filled only when monitorUpload is true and is
     * drained by UploadItem.complete, whether the upload succeeded or failed.
     */
    private static ArrayList<UploadItem> sUploadingItems = new ArrayList<UploadItem>();

    /**
     * A cached pool gives each upload an idle or new thread, so uploads run concurrently with no
     * fixed limit.
     */
    private static ExecutorService sThreadPool = Executors.newCachedThreadPool();

    /**
     * The upload is tracked in sUploadingItems, and the resulting URL goes straight into
     * elementProxy with its version bumped.
     */
    public static void uploadElementImage(
            String projectId, UIElementProxy elementProxy, String localPath) {
        //上传元素图片
        requestQiniuPathToUpload(projectId, elementProxy, localPath, true);
    }

    /**
     * The page id serves as the server path, and the null type falls back to the
     * project-share-thumbnail type.
     */
    public static void uploadPageThumbnailImage(
            String projectId, final UIPageProxy pageProxy, String localPath) {
        //上传页面缩略图
        requestQiniuPathToUpload(projectId, pageProxy.getPageId(), localPath, null, new OnUploadCompleteListener() {
            @Override
            public void onCompleted(String picUrl) {
                // The new URL gets the current thumbnail's parsed version plus one; for example, a
                // current version of 3 is passed to addUrlVersion as 4.
                pageProxy.setThumbnail(
                        updatePicUrlVersion(
                                picUrl, CommonUtil.parseUrlVersion(
                                        UIPageProxy.getThumbnail(pageProxy.getUiPage()))));
                pageProxy.commitChange();
            }

            // For page thumbnails, failures of both the key request and the upload are dropped.
            @Override
            public void onError(int statusCode, String error) {

            }
        });
    }

    /**
     * Takes the same path as uploadElementImage: element type, tracked, with the URL written into
     * the proxy.
     */
    public static void uploadTextImageToQiniu(
            String projectId, UIElementProxy elementProxy, String localPath) {
        //上传文字图片
        requestQiniuPathToUpload(projectId, elementProxy, localPath, true);
    }

    public static void uploadProjectImage(String projectId, String imgPath, OnUploadCompleteListener listener) {
        // The project id doubles as the server path, and the null type selects the
        // project-share-thumbnail type.
        requestQiniuPathToUpload(projectId, projectId, imgPath, null, listener);
    }

    public static void uploadQuestionTitleImage(
            String projectId, String questionId, String imgPath, OnUploadCompleteListener listener) {
        // The question id serves as the server path, together with the question upload type.
        requestQiniuPathToUpload(projectId, questionId, imgPath, ModelTags.UPLOAD_PIC_TYPE_QUESTION, listener);
    }

    public static void uploadOptionImage(
            String projectId, String optionId, String imgPath, OnUploadCompleteListener listener) {
        // The option id serves as the server path, together with the option upload type.
        requestQiniuPathToUpload(projectId, optionId, imgPath, ModelTags.UPLOAD_PIC_TYPE_OPTION, listener);
    }

    /**
     * First asks the server for an upload key, token and final URL, then uploads. With no key
     * token, nothing is uploaded and completeListener is never called; a failed key request
     * reaches its onError.
     */
    private static void requestQiniuPathToUpload(
            final String projectId, String path, final String localPath,
            String type, final OnUploadCompleteListener completeListener) {
        // A null or empty type defaults to UPLOAD_PIC_TYPE_PROJECT_SHARE_THUMBNAIL.
        ServerApi.getPicSavePath(projectId, path, TextUtils.isEmpty(type) ? ModelTags.UPLOAD_PIC_TYPE_PROJECT_SHARE_THUMBNAIL : type)
                .execute(new Response<UploadPicPathResponse>(UploadPicPathResponse.class) {
                    @Override
                    public void onSucceed(UploadPicPathResponse obj) {
                        final UploadPicPathResponse.KeyToken keyToken = obj.getFirstKeyToken();
                        if (null != keyToken) {
                            UploadItem uploadItem = new UploadItem(localPath, projectId, completeListener);
                            // picUrl is the server's final URL for the key, and it is what
                            // completeListener later receives.
                            uploadItem.setPicUrl(obj.getPicUrl());
                            uploadItem.setKeyToken(keyToken);
                            // Progress here goes only to the log; these items are never added to
                            // sUploadingItems.
                            uploadItem.setOnProgressListener(new OnUploadProgressListener() {
                                @Override
                                public void onProgress(String key, double percent) {
                                    Log.d(Config.HTTP_REQUEST_TAG, "图片上传进度： " + percent);
                                }
                            });
                            uploadPicToQiniu(uploadItem);
                        }
                    }

                    @Override
                    public void onError(AppError errorCode) {
                        super.onError(errorCode);
                        // Passes on the server's code and message, so listeners see key failures
                        // and upload failures through the same onError.
                        completeListener.onError(errorCode.getCode(), errorCode.getMsg());
                    }
                });
    }

    private static void requestQiniuPathToUpload(
            final String projectId, final UIElementProxy elementProxy, final String localPath,
            final boolean monitorUpload) {
        // Only onSucceed is overridden here, so a failed key request neither tracks an item nor
        // touches the proxy.
        ServerApi.getPicSavePath(projectId, elementProxy.getElementId(), ModelTags.UPLOAD_PIC_TYPE_ELEMENT)
                .execute(new Response<UploadPicPathResponse>(UploadPicPathResponse.class) {
                    @Override
                    public void onSucceed(UploadPicPathResponse obj) {
                        final UploadPicPathResponse.KeyToken keyToken = obj.getFirstKeyToken();
                        if (null != keyToken) {
                            UploadItem uploadItem = new UploadItem(localPath, projectId, elementProxy);
                            uploadItem.setPicUrl(obj.getPicUrl());
                            uploadItem.setKeyToken(keyToken);
                            // Tracking starts only after the key arrives, so while the key request
                            // is pending, isUploadElementImageFinished can still return true for
                            // this upload.
                            if (monitorUpload) {
                                PicUploader.addUploadItem(uploadItem);
                            }
                            uploadPicToQiniu(uploadItem);
                        }
                    }
                });
    }

    private static void addUploadItem(UploadItem uploadItem) {
        sUploadingItems.add(uploadItem);
    }

    private static void removeUploadItem(UploadItem uploadItem) {
        sUploadingItems.remove(uploadItem);
    }

    /**
     * Returns true once every tracked element upload has completed, failed ones included, since
     * complete() removes items either way.
     */
    public static boolean isUploadElementImageFinished() {
        return sUploadingItems.size() == 0;
    }

    /**
     * Sums rather than averages the last percent of each tracked item; for example, items at 0.5
     * and 0.25 give 0.75. It returns 0 when nothing is tracked.
     */
    public double getTotalProgress() {
        double totalProgress = 0;
        if (sUploadingItems.size() > 0) {
            for (UploadItem uploadItem : sUploadingItems) {
                totalProgress += uploadItem.progress;
            }
        }
        return totalProgress;
    }

    private static void uploadPicToQiniu(final UploadItem uploadItem) {
        sThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The item serves as progress handler through the options and as completion
                // handler through put().
                // -Dsurvey.server points the upload at the backend replacement instead of Qiniu
                String server = System.getProperty("survey.server");
                // A fresh UploadManager is built for each upload; when the property is set, the
                // same address fills both ServiceAddress arguments of the Zone.
                UploadManager uploadManager = server == null ? new UploadManager() : new UploadManager(
                        new Configuration.Builder().zone(new Zone(new ServiceAddress(server), new ServiceAddress(server))).build());
                UploadOptions uploadOptions
                        = new UploadOptions(null, null, false, uploadItem, null);
                // The key and token come from the server response obtained in
                // requestQiniuPathToUpload.
                uploadManager.put(uploadItem.localPicPath, uploadItem.getKeyToken().getKey(),
                        uploadItem.getKeyToken().getToken(), uploadItem, uploadOptions);
            }
        });
    }

    /**
     * For example, curVersion 2 yields URL version 3; callers pass the version currently stored,
     * so each successful upload moves it one step forward.
     */
    private static String updatePicUrlVersion(String picUrl, int curVersion) {
        int newUrlVersion = curVersion + 1;
        Log.d(Config.HTTP_REQUEST_TAG, "before updatePicUrlVersion: " + picUrl);
        picUrl = CommonUtil.addUrlVersion(picUrl, newUrlVersion);
        Log.d(Config.HTTP_REQUEST_TAG, "after updatePicUrlVersion: " + picUrl);
        return picUrl;
    }


    /**
     * Holds per-upload state. Only one of elementProxy and completeListener is set, depending on
     * the constructor, and complete() reports to whichever one is non-null.
     */
    private static class UploadItem
            implements UpProgressHandler, UpCompletionHandler {
        String projectId;
        String localPicPath;
        String picUrl;
        /**
         * Keeps the last result passed to complete().
         */
        ResponseInfo responseInfo;
        UploadPicPathResponse.KeyToken token;
        /**
         * Held until the upload completes, so the URL is written back even into a proxy that
         * nothing else keeps (the album page makes one per picture).
         */
        UIElementProxy elementProxy;
        /**
         * The latest percent from progress(), which getTotalProgress adds up.
         */
        private double progress;
        private OnUploadProgressListener listener;
        private OnUploadCompleteListener completeListener;

        public UploadItem(String localPicPath, String projectId, UIElementProxy elementProxy) {
            this.localPicPath = localPicPath;
            this.projectId = projectId;
            this.elementProxy = elementProxy;
        }

        public UploadItem(String localPicPath, String projectId, OnUploadCompleteListener completeListener) {
            this.projectId = projectId;
            this.localPicPath = localPicPath;
            this.completeListener = completeListener;
        }

        public void setOnProgressListener(OnUploadProgressListener listener) {
            this.listener = listener;
        }

        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            // The item is removed first, on success and failure alike; removing an untracked item
            // from the ArrayList does nothing.
            removeUploadItem(this);
            Log.d(Config.HTTP_REQUEST_TAG, "put thumbnailPath: " + picUrl + " complete  result: " + info.isOK());
            responseInfo = info;
            if (info.isOK()) {
                if (null != elementProxy) {
                    // The version is the proxy's current image version plus one, so the stored URL
                    // carries a new version number each time while picUrl itself stays the same.
                    String url = updatePicUrlVersion(picUrl, elementProxy.getImageUrlVersion());
                    elementProxy.setImgUrl(url);
                    elementProxy.commitChange();
                }
                // The unversioned picUrl is evicted from both caches, so a later load does not
                // return a copy saved earlier under that key.
                MemoryCacheUtils.removeFromCache(picUrl, ImageLoader.getInstance().getMemoryCache());
                DiskCacheUtils.removeFromCache(picUrl, ImageLoader.getInstance().getDiskCache());

                // Listeners receive the unversioned picUrl; the page-thumbnail listener adds its
                // own version.
                if (null != completeListener) {
                    completeListener.onCompleted(picUrl);
                }
            } else {
                // On failure the element proxy keeps its previous URL, and only a listener is
                // told.
                if (null != completeListener) {
                    completeListener.onError(info.statusCode, info.error);
                }
                Log.d(Config.UI_LOGIC_TAG, "put thumbnailPath: " + picUrl
                        + " failed  status code: " + info.statusCode + " error: " + info.error);
            }
        }

        @Override
        public void progress(String key, double percent) {
            progress = percent;
            if (null != listener) {
                listener.onProgress(key, progress);
            }
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String url) {
            picUrl = url;
        }

        public UploadPicPathResponse.KeyToken getKeyToken() {
            return token;
        }

        public void setKeyToken(UploadPicPathResponse.KeyToken keyToken) {
            token = keyToken;
        }

        public UIElementProxy getElementProxy() {
            return elementProxy;
        }
    }

    public interface OnUploadProgressListener {
        void onProgress(String key, double percent);
    }

    public interface OnUploadCompleteListener {
        void onCompleted(String url);

        void onError(int statusCode, String error);
    }
}
