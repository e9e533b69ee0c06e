// Stand-in for the survey backend: one HTTP request to SurveyServer and the answer written back.
package surveystub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One request to {@link SurveyServer} (part of the survey backend and Qiniu upload stand-in):
 * its query and form params (form-urlencoded and multipart/form-data fields merged), a raw JSON
 * body, multipart files, and the answer written back. Read and written here rather than through
 * com.sun.net.httpserver, which sends header names as "X-reqid": Qiniu's SDK compares the names
 * with String.equals("X-Reqid") and takes an upload without that header as failed.
 */
class Exchange {
    final Socket socket;
    final String method;
    final String path;
    final Map<String, String> params = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    /** Response headers, written with their names as given (Qiniu's SDK reads X-Reqid case-sensitively). */
    final Map<String, String> headers = new LinkedHashMap<>();
    String json;

    /** Reads one HTTP/1.1 request (with a Content-Length body, as the app's clients send) from the socket. */
    Exchange(Socket socket) throws IOException {
        this.socket = socket;
        InputStream in = socket.getInputStream();
        String[] request = line(in).split(" ");
        method = request[0];
        String target = request.length > 1 ? request[1] : "/";
        int query = target.indexOf('?');
        path = query < 0 ? target : target.substring(0, query);
        parseForm(query < 0 ? null : target.substring(query + 1));
        Map<String, String> requestHeaders = new HashMap<>();
        for (String header = line(in); !header.isEmpty(); header = line(in)) {
            int colon = header.indexOf(':');
            requestHeaders.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
        }
        String length = requestHeaders.get("content-length");
        byte[] body = length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length));
        String type = String.valueOf(requestHeaders.get("content-type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (body.length > 0) {
            json = new String(body, StandardCharsets.UTF_8);
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                out.write(c);
            }
        }
        return out.toString("ISO-8859-1");
    }

    String param(String key) {
        return params.get(key);
    }

    void send(int code, String contentType, byte[] data) throws IOException {
        // Every code other than 200 gets the reason phrase Error here, where a standard HTTP
        // server sends each code's own phrase, such as Not Found or Unauthorized.
        StringBuilder head = new StringBuilder("HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\n");
        headers.put("Content-Type", contentType);
        headers.put("Content-Length", Integer.toString(data.length));
        // The connection is always closed because the constructor reads only one request per
        // socket, whereas a full HTTP/1.1 server would keep the connection open for further
        // requests.
        headers.put("Connection", "close");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        OutputStream out = socket.getOutputStream();
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(data);
        out.flush();
    }

    void send(int code, String contentType, String text) throws IOException {
        send(code, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    private void parseForm(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** Splits a multipart body at its boundary; parts with a filename go to files. */
    private void parseMultipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String mark = "--" + boundary;
        int start = text.indexOf(mark);
        while (start >= 0) {
            int headerStart = start + mark.length() + 2;
            int headerEnd = text.indexOf("\r\n\r\n", headerStart);
            int next = text.indexOf("\r\n" + mark, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String partHeaders = text.substring(headerStart, headerEnd);
            String name = attribute(partHeaders, "name");
            byte[] data = text.substring(headerEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            if (name != null) {
                if (attribute(partHeaders, "filename") != null) {
                    files.put(name, data);
                } else {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            start = next + 2;
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }
}
