/*
 * Builds one HTTP request for the backend from chained setters and turns it into an OkHttp
 * Request. The URL and data params are only collected until makeHttpRequest or generateUrl runs.
 * Signing happens at that moment, with a fresh timestamp each time. So params must be added before
 * building, and two builds of the same request carry different signs.
 */
package com.aldaza.interactionworks.server;

import android.net.Uri;
import android.text.TextUtils;

import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.CommonUtil;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * One request to the survey backend. URL params travel in the query; data params go in the query
 * of a GET and in the body of a POST (as a form, or multipart when files are sent). A signed
 * request carries the cached access token and oid, a timestamp and sign, the MD5 of its sorted
 * query params; an unsigned one carries no login.
 */
public class ServerRequest {
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_OID = "oid";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_SIGN = "sign";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType STREAM = MediaType.parse("application/octet-stream");

    final String requestUrl;
    final String method;
    String rawJson;
    /**
     * The LinkedHashMap instance keeps the data params in insertion order, which is the order they
     * appear in the body or the GET query.
     */
    final HashMap<String, Object> dataParamMap = new LinkedHashMap<>();
    /**
     * Sorted by key, which is the order queryParams relies on when it builds the text to sign.
     */
    private final TreeMap<String, String> urlParamMap = new TreeMap<>();
    /**
     * Requests are signed unless needSign(false) is called.
     */
    private boolean needSign = true;
    private boolean postMultiPartFormData;

    public ServerRequest(String url, String method) {
        this.requestUrl = url;
        this.method = method;
    }

    public ServerRequest addUrlParam(String key, String value) {
        urlParamMap.put(key, value);
        return this;
    }

    public ServerRequest addDataKeyParam(String key, Object value) {
        dataParamMap.put(key, value);
        return this;
    }

    public ServerRequest needSign(boolean sign) {
        needSign = sign;
        return this;
    }

    public ServerRequest setRawJson(String json) {
        rawJson = json;
        return this;
    }

    public ServerRequest setPostMultiPartFormData(boolean multiPart) {
        postMultiPartFormData = multiPart;
        return this;
    }

    public void execute(Response response) {
        RequestExecutor.execute(this, response);
    }

    /**
     * The full GET URL: the request URL with its URL params, its data params and, when signed, the
     * timestamp and sign.
     */
    public String generateUrl(boolean signed) {
        // Data params are added after signing, so the sign covers only URL params, login and
        // timestamp. A data param with the same key as a URL param replaces that value but keeps
        // its place.
        Map<String, Object> params = new LinkedHashMap<String, Object>(queryParams(signed));
        for (Map.Entry<String, Object> entry : dataParamMap.entrySet()) {
            params.put(entry.getKey(), paramText(entry.getValue()));
        }
        return appendUrlParam(requestUrl, params);
    }

    Request makeHttpRequest() {
        Request.Builder builder = new Request.Builder();
        if ("GET".equals(method)) {
            return builder.url(generateUrl(needSign)).get().build();
        }
        // Non-GET methods carry only the URL params and signature in the query. Their data goes
        // into the body below.
        builder.url(appendUrlParam(requestUrl, new LinkedHashMap<String, Object>(queryParams(needSign))));
        // A DELETE is built without a body, so its data params and raw JSON are not sent.
        if ("DELETE".equals(method)) {
            return builder.delete().build();
        }
        RequestBody body;
        // Raw JSON takes precedence over both the data params and the multipart flag.
        if (rawJson != null) {
            body = RequestBody.create(JSON, rawJson);
        } else if (postMultiPartFormData) {
            MultipartBuilder multipart = new MultipartBuilder().type(MultipartBuilder.FORM);
            for (Map.Entry<String, Object> entry : dataParamMap.entrySet()) {
                // A File becomes a file part named after the file, with an octet-stream type.
                // Every other value becomes a text part through paramText.
                if (entry.getValue() instanceof File) {
                    File file = (File) entry.getValue();
                    multipart.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(STREAM, file));
                } else {
                    multipart.addFormDataPart(entry.getKey(), paramText(entry.getValue()));
                }
            }
            body = multipart.build();
        } else {
            FormEncodingBuilder form = new FormEncodingBuilder();
            for (Map.Entry<String, Object> entry : dataParamMap.entrySet()) {
                form.add(entry.getKey(), paramText(entry.getValue()));
            }
            // an empty form can't be built, so a POST without data sends an empty JSON object
            body = dataParamMap.isEmpty() ? RequestBody.create(JSON, "{}") : form.build();
        }
        // Passing the method name lets POST, PUT and other body-carrying methods share this path.
        return builder.method(method, body).build();
    }

    private Map<String, String> queryParams(boolean signed) {
        // Works on a copy, so urlParamMap never gains login or sign keys, and repeated builds do
        // not pile them up.
        TreeMap<String, String> params = new TreeMap<>(urlParamMap);
        if (signed) {
            String token = Caches.getString(CacheKey.ACCESS_TOKEN);
            // Without a token the request is still timestamped and signed, just without
            // access_token and oid.
            if (!TextUtils.isEmpty(token)) {
                params.put(KEY_ACCESS_TOKEN, token);
                params.put(KEY_OID, Caches.getString(CacheKey.OID));
            }
            params.put(KEY_TIMESTAMP, CommonUtil.getTimestamp());
            StringBuilder text = new StringBuilder();
            // Example: with URL params {b=2, a=1}, token t, oid o and timestamp 100, the text is
            // a=1&access_token=t&b=2&oid=o&timestamp=100&, including the trailing '&'.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
            // The sign is added after its input text is built, so it never signs itself.
            params.put(KEY_SIGN, CommonUtil.getTextMd5(text.toString()));
        }
        return params;
    }

    /**
     * Strings and numbers as they are; lists, maps and other values as JSON.
     */
    private static String paramText(Object value) {
        // A null value is sent as an empty string.
        if (value == null) {
            return "";
        }
        // Booleans are also sent as plain text, "true" or "false".
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return CommonUtil.getGson().toJson(value);
    }

    /**
     * Appends the params, URL-encoded, after a '?' or, when the URL already has a query, an '&'.
     */
    public static String appendUrlParam(String url, Map params) {
        StringBuilder builder = new StringBuilder(url);
        // Only checks whether a '?' appears anywhere in the URL. With url a?x=1 and params {y=2},
        // the result is a?x=1&y=2.
        char separator = url.contains("?") ? '&' : '?';
        for (Object key : params.keySet()) {
            builder.append(separator)
                    .append(Uri.encode(String.valueOf(key)))
                    .append('=')
                    .append(Uri.encode(paramText(params.get(key))));
            separator = '&';
        }
        return builder.toString();
    }
}
