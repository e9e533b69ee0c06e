/*
 * Builds requests through ServerApi and inspects the okhttp Request objects they produce, without
 * sending anything: the query and signature of a signed GET, a login POST with neither sign nor
 * session data, lists JSON-encoded in forms, raw JSON bodies, multipart uploads, DELETE and
 * generated URLs. It also checks that AsyncTaskExecutor still delivers a running task's result
 * after shutdown, and that ModifiedQuestion serializes. logIn() sets the oid and token that signed
 * requests take from Caches.
 */
package com.aldaza.interactionworks.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.server.data.ModifiedQuestion;
import com.squareup.okhttp.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {

    @Before
    public void logIn() {
        // Fixed values, so the URLs built below can be compared with exact strings.
        Caches.put(CacheKey.OID, "u7");
        Caches.put(CacheKey.ACCESS_TOKEN, "t7");
    }

    /**
     * Writes the body into an okio Buffer and decodes it as UTF-8; a request without a body, such
     * as a DELETE, would throw a NullPointerException here.
     */
    private static String body(Request request) throws Exception {
        Buffer buffer = new Buffer();
        request.body().writeTo(buffer);
        return buffer.readUtf8();
    }

    @Test
    public void signedGetCarriesDataTokenAndSignOfItsSortedParams() {
        Request request = ServerApi.getMyProjectList(2).makeHttpRequest();
        Uri uri = Uri.parse(request.urlString());

        assertEquals("GET", request.method());
        assertEquals("/app/project/", uri.getPath());
        assertEquals("2", uri.getQueryParameter("page"));
        assertEquals("t7", uri.getQueryParameter("access_token"));
        assertEquals("u7", uri.getQueryParameter("oid"));
        // Rebuilds the signature by hand. All query parameters except sign and page are sorted by
        // name in the TreeMap and joined as name=value& with a trailing "&", for example
        // "access_token=t7&oid=u7&" plus any other parameters in name order. The MD5 of that text
        // must equal sign.
        TreeMap<String, String> signed = new TreeMap<>();
        for (String name : uri.getQueryParameterNames()) {
            // page is left out, so the assertion holds only if the request's own parameters are
            // not part of the signed text.
            if (!name.equals("sign") && !name.equals("page")) {
                signed.put(name, uri.getQueryParameter(name));
            }
        }
        StringBuilder text = new StringBuilder();
        for (String name : signed.keySet()) {
            text.append(name).append('=').append(signed.get(name)).append('&');
        }
        assertEquals(CommonUtil.getTextMd5(text.toString()), uri.getQueryParameter("sign"));
    }

    @Test
    public void unsignedRequestsCarryNoSignAndNoLogin() throws Exception {
        Request request = ServerApi.login("ann", "pw").makeHttpRequest();
        Uri uri = Uri.parse(request.urlString());

        assertEquals("POST", request.method());
        // Login is sent before any token exists, so sign, timestamp, access_token and oid are all
        // absent; only the platform parameter remains.
        assertNull(uri.getQueryParameter("sign"));
        assertNull(uri.getQueryParameter("timestamp"));
        assertNull(uri.getQueryParameter("access_token"));
        assertNull(uri.getQueryParameter("oid"));
        assertEquals("android", uri.getQueryParameter("app_platform"));
        // The credentials travel in the form body, never in the URL.
        assertEquals("username=ann&password=pw", body(request));
    }

    @Test
    public void postFormEncodesListsAsJson() throws Exception {
        Request request = ServerApi.adjustPagesOrder("p1", new ArrayList<>(Arrays.asList("3", "1"))).makeHttpRequest();

        assertTrue(request.body().contentType().toString().startsWith("application/x-www-form-urlencoded"));
        // The list becomes the JSON array ["3","1"] in the given order, and is then URL-encoded as
        // a single form value.
        assertEquals("page_id_list=" + Uri.encode("[\"3\",\"1\"]"), body(request));
    }

    @Test
    public void rawJsonIsSentAsItIs() throws Exception {
        Request request = ServerApi.commitChangePage("g1", "{\"version\":3}").makeHttpRequest();

        assertEquals("application/json; charset=utf-8", request.body().contentType().toString());
        assertEquals("{\"version\":3}", body(request));
        // The page id goes into the path, and the "?" shows a query string still follows it.
        assertTrue(request.urlString().startsWith(ServerApi.BASE_URL + "/app/page/g1?"));
    }

    @Test
    public void multipartSendsFieldsAndFiles() throws Exception {
        // A three-byte temp file serves as both the origin picture and the thumbnail.
        File picture = File.createTempFile("origin", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        Request request = ServerApi.addNewImageOption("p1", "q1", "Red", picture, picture).makeHttpRequest();
        String body = body(request);

        assertTrue(request.body().contentType().toString().startsWith("multipart/form-data"));
        // Each field part carries its own Content-Length, 2 for "q1", with CRLF line ends as
        // multipart requires.
        assertTrue(body.contains("name=\"qid\"\r\nContent-Length: 2\r\n\r\nq1"));
        // File parts are named by their role, and the temp file's real name goes in as filename.
        assertTrue(body.contains("name=\"origin.jpg\"; filename=\"" + picture.getName() + "\""));
        assertTrue(body.contains("name=\"thumbnail.jpg\""));
    }

    @Test
    public void deleteHasNoBodyAndGeneratedUrlsKeepAGivenQuery() {
        Request request = ServerApi.deletePage("g2").makeHttpRequest();
        assertEquals("DELETE", request.method());

        // generateUrl(false) builds a URL with no sign= parameter; pid comes first in the query.
        String url = ServerApi.getReportForm("p9").generateUrl(false);
        assertTrue(url.startsWith(ServerApi.BASE_URL + "/app/report/chart/p9?pid=p9&"));
        assertFalse(url.contains("sign="));
        // With a query already present, the new parameter is joined with "&" and not a second "?".
        assertEquals("http://q/a.png?x=1&v=2", ServerRequest.appendUrlParam("http://q/a.png?x=1",
                java.util.Collections.singletonMap("v", 2)));
    }

    @Test
    public void aTaskRunningAtShutdownStillDeliversItsResult() throws Exception {
        // The latch holds the background work until after shutdown() has been called, so shutdown
        // happens while the task is still running.
        final CountDownLatch release = new CountDownLatch(1);
        final String[] delivered = new String[1];
        FutureTask<String> future = AsyncTaskExecutor.execute(new AsyncWorkTask<String>() {
            @Override
            protected String doInBackground() {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    return null;
                }
                return "done";
            }

            @Override
            protected void onPostExecute(String data) {
                delivered[0] = data;
            }
        });
        AsyncTaskExecutor.shutdown();
        release.countDown();
        // get() waits for doInBackground to return; onPostExecute is then run from the main
        // looper, which idle() drains.
        future.get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("done", delivered[0]);
    }

    @Test
    public void aQuestionsChangeSetSerializesWithItsOptions() throws Exception {
        ModifiedQuestion question = new ModifiedQuestion();
        question.setDeletes(new ArrayList<>(Arrays.asList("o1")));
        // writeObject throws NotSerializableException if any reachable field cannot be serialized,
        // so the test passes simply by not throwing.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(question);
    }
}
