/*
 * Sends a ServerRequest over HTTP on AsyncTaskExecutor's worker thread and parses the JSON body
 * with Gson into the type the Response asks for. It then reports the outcome to that Response on
 * the handler thread. A transport error, a non-2xx status or a parse failure all collapse into a
 * null result.
 */
package com.aldaza.interactionworks.server;

import android.text.TextUtils;

import com.squareup.okhttp.OkHttpClient;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.common.Config;
import com.aldaza.interactionworks.common.Log;
import com.aldaza.interactionworks.server.response.ResponseData;

import java.io.IOException;
import java.lang.reflect.Type;

public class RequestExecutor {

    public static final int RESPONSE_OK = 200;

    private static OkHttpClient sClient;

    /**
     * Logs the request first, then queues it. The callbacks reach response as follows: an
     * exception thrown in the task gives ERROR_DEFAULT, null data gives ERROR_NETWORK, an error
     * body gives its own AppError, and anything else goes to onSucceed.
     */
    static void execute(final ServerRequest serverRequest, final Response response) {
        CommonUtil.writeTextToLogPath(
                serverRequest.requestUrl + "; " + serverRequest.rawJson + ";" + serverRequest.dataParamMap,
                "network");
        AsyncTaskExecutor.execute(new AsyncWorkTask<ResponseData>() {
            @Override
            protected ResponseData doInBackground() {
                return requestContent(serverRequest, response.dataType());
            }

            @Override
            protected void onError() {
                response.onError(AppError.ERROR_DEFAULT);
            }

            @Override
            protected void onPostExecute(ResponseData data) {
                // Null covers every failure in requestContent and readJsonResponseFromRemote, so a
                // bad status or malformed JSON is also reported as a network error.
                if (data == null) {
                    response.onError(AppError.ERROR_NETWORK);
                } else if (data.isError()) {
                    response.onError(data.getError());
                } else {
                    updateCachedKeys(data);
                    response.onSucceed(data);
                }
            }
        });
    }

    /**
     * Fetches the json string from the remote http server and parses it into the given type.
     * Returns null if the request or the parsing fails.
     */
    private static ResponseData requestContent(ServerRequest serverRequest, Type type) {
        ResponseData data = null;
        String json = readJsonResponse(serverRequest);
        if (json != null) {
            try {
                data = CommonUtil.getGson().fromJson(json, type);
            } catch (Exception e) {
                Log.e(Config.HTTP_REQUEST_TAG, "url: " + serverRequest.requestUrl);
                e.printStackTrace();
            }
        }
        return data;
    }

    private static String readJsonResponse(ServerRequest serverRequest) {
        return readJsonResponseFromRemote(serverRequest);
    }

    private static String readJsonResponseFromRemote(ServerRequest serverRequest) {
        // Created lazily on the first request and reused after that. This check runs on the
        // executor's single worker thread.
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        String result = null;
        try {
            com.squareup.okhttp.Response response = sClient.newCall(serverRequest.makeHttpRequest()).execute();
            // isSuccessful is true only for 2xx status codes, and string reads the whole body.
            if (response.isSuccessful()) {
                result = response.body().string();
                Log.d(Config.HTTP_REQUEST_TAG, "\n response ok: " + result);
            } else {
                Log.d(Config.HTTP_REQUEST_TAG, "\n response error: " + response.code()
                        + " url: " + serverRequest.requestUrl + "\n" + result);
                // The body is closed unread and result stays null, so the log line above prints
                // null and the caller receives null.
                response.body().close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.d(Config.HTTP_REQUEST_TAG, "\n execute error:  url: " + serverRequest.requestUrl + "\n" + result);
        }
        return result;
    }

    private static void updateCachedKeys(ResponseData data) {
    }

    /**
     * Stores value under key only when it is non-empty, and reports whether it did. For example,
     * "" or null returns false and leaves the cache untouched.
     */
    private static boolean updateCacheValue(CacheKey key, String value) {
        boolean succeed = false;
        if (!TextUtils.isEmpty(value)) {
            Caches.put(key, value);
            succeed = true;
        }
        return succeed;
    }
}
