// Stand-in for the survey backend and Qiniu's upload host, on loopback, keeping its data in memory.
package surveystub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the survey backend that ServerApi talks to (its JSON API under /app/..., the
 * project preview and report web pages) and for Qiniu's upload host (the form upload that the
 * qiniu SDK's UploadManager sends, and the stored pictures served back). It listens on loopback
 * only and keeps everything in memory. Template, page-template and carousel content comes from
 * templates.json beside this class ("{base}" there becomes the server's own URL).
 *
 * The app is pointed at it with -Dsurvey.server=baseUrl() (read by ServerApi.BASE_URL and
 * PicUploader). Errors are HTTP 200 with error_code and err; a call that needs login and comes
 * without a valid access_token/oid gets error 102.
 *
 * API for tests and the start command:
 *   SurveyServer.start(port)        start on 127.0.0.1 (0 = a free port)
 *   baseUrl(), reset()              reset() drops users, projects, answers, files (templates stay)
 *   addUser(name, password)         an account; returns it with the oid and token a login gives
 *   addProject(oid, templateId, title)  a project made from a template, as the app's create does
 *   addAnswer(projectId, values...) one stored answer (values in the order of its questions)
 *   project(id)                     the stored project (live JSON: page_list, status, ...)
 *   questions(surveyId)             the stored questions of a survey (live JSON)
 *   settings(projectId)             {show_share_result, get_weixinuserinfo_btn, is_open, share}
 *   file(key)                       an uploaded file's bytes, or null
 */
public class SurveyServer {

    /** A user account: what a login answers. */
    public static class User {
        public final String password;
        public final String oid;
        public final String token;

        User(String password, String oid, String token) {
            this.password = password;
            this.oid = oid;
            this.token = token;
        }
    }

    private static class Proj {
        String owner;
        JsonObject data;
        int showResult;
        int weixin;
        int open = 1;
        JsonObject share = new JsonObject();
        List<String[]> answers = new ArrayList<>();
    }

    private static final int PAGE_SIZE = 10;
    private static final Pattern OPTION_REF = Pattern.compile("\\$opt(\\d+)");

    private final Gson gson = new Gson();
    private ServerSocket socket;
    private String base;
    private JsonObject seed;
    private int nextId;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Proj> projects = new LinkedHashMap<>();
    private final Map<String, JsonArray> surveys = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> uploadTokens = new HashMap<>();

    public static SurveyServer start(int port) {
        try {
            SurveyServer server = new SurveyServer();
            server.socket = new ServerSocket();
            server.socket.setReuseAddress(true);
            server.socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            server.base = "http://127.0.0.1:" + server.socket.getLocalPort();
            server.reset();
            Thread accept = new Thread(() -> {
                while (!server.socket.isClosed()) {
                    try {
                        Socket client = server.socket.accept();
                        Thread worker = new Thread(() -> server.handle(client), "survey-stub-request");
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        // on to the next one
                    }
                }
            }, "survey-stub");
            accept.setDaemon(true);
            accept.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return base;
    }

    public synchronized void reset() {
        users.clear();
        tokens.clear();
        projects.clear();
        surveys.clear();
        files.clear();
        uploadTokens.clear();
        nextId = 20000;
        try (InputStream in = SurveyServer.class.getResourceAsStream("placeholder.png")) {
            files.put("placeholder.png", in.readAllBytes());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        try (InputStream in = SurveyServer.class.getResourceAsStream("templates.json")) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base);
            seed = JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement template : seed.getAsJsonArray("templates")) {
            JsonObject t = template.getAsJsonObject();
            t.addProperty("preview", base + "/preview/template/" + str(t, "template_id"));
        }
    }

    public synchronized User addUser(String name, String password) {
        String oid = newId();
        User user = new User(password, oid, "token" + oid);
        users.put(name, user);
        tokens.put(user.token, user);
        return user;
    }

    public synchronized String addProject(String oid, String templateId, String title) {
        return createProject(oid, findTemplate(templateId), null, title).data.get("id").getAsString();
    }

    public synchronized void addAnswer(String projectId, String... values) {
        projects.get(projectId).answers.add(values);
    }

    public synchronized JsonObject project(String id) {
        Proj p = projects.get(id);
        return p == null ? null : p.data;
    }

    public synchronized JsonArray questions(String surveyId) {
        return surveys.get(surveyId);
    }

    public synchronized JsonObject settings(String projectId) {
        Proj p = projects.get(projectId);
        JsonObject o = new JsonObject();
        o.addProperty("show_share_result", p.showResult);
        o.addProperty("get_weixinuserinfo_btn", p.weixin);
        o.addProperty("is_open", p.open);
        o.add("share", shareOf(p));
        return o;
    }

    public synchronized byte[] file(String key) {
        return files.get(key);
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(Socket client) {
        try (Socket s = client) {
            Exchange ex = new Exchange(s);
            synchronized (this) {
                try {
                    route(ex);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    ex.send(500, "text/plain", String.valueOf(e));
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void route(Exchange ex) throws IOException {
        String p = ex.path;
        String m = ex.method;
        if (p.equals("/") && m.equals("POST")) {
            qiniuUpload(ex);
            return;
        }
        if (p.startsWith("/files/")) {
            byte[] data = files.get(p.substring(7));
            if (data == null) {
                ex.send(404, "text/plain", "not found");
            } else {
                ex.send(200, p.endsWith(".png") ? "image/png" : "image/jpeg", data);
            }
            return;
        }
        try {
            String page = web(ex, p);
            if (page != null) {
                ex.send(200, "text/html; charset=utf-8", page);
                return;
            }
            JsonObject result = api(ex, p, m);
            if (result == null) {
                ex.send(404, "text/plain", "no such call: " + m + " " + p);
                return;
            }
            ex.send(200, "application/json; charset=utf-8", gson.toJson(result));
        } catch (Failure f) {
            JsonObject error = new JsonObject();
            error.addProperty("error_code", f.code);
            error.addProperty("err", f.getMessage());
            ex.send(200, "application/json; charset=utf-8", gson.toJson(error));
        }
    }

    private JsonObject api(Exchange ex, String p, String m) {
        String[] seg = p.split("/");
        String last = seg.length > 0 ? seg[seg.length - 1] : "";
        boolean get = m.equals("GET");
        if (p.equals("/app/login")) {
            return login(ex);
        } else if (p.equals("/app/thirdlogin")) {
            return thirdLogin(ex);
        } else if (p.equals("/app/show/pics")) {
            return with("data", seed.get("carousel").deepCopy());
        } else if (p.equals("/app/show/plist")) {
            return playground(ex);
        } else if (p.equals("/app/lib/project")) {
            return with("result", templateList(ex.param("func_id")));
        } else if (p.equals("/app/lib/page")) {
            return with("result", pageTemplateList(ex.param("func_id")));
        }
        User user = auth(ex);
        if (p.equals("/app/project/") && get) {
            return projectList(user, ex.param("page"));
        } else if (p.equals("/app/project") && !get) {
            return createProject(user, ex);
        } else if (p.startsWith("/app/project/")) {
            Proj proj = own(user, last);
            return get ? with("result", proj.data) : changeProject(proj, ex);
        } else if (p.startsWith("/app/element/")) {
            JsonObject element = element(last);
            merge(element, json(ex).getAsJsonObject());
            return new JsonObject();
        } else if (p.equals("/app/page") && !get) {
            return newPage(user, ex);
        } else if (p.startsWith("/app/page/")) {
            return m.equals("DELETE") ? deletePage(user, last) : changePage(last, json(ex).getAsJsonObject());
        } else if (p.startsWith("/app/edit/")) {
            return edit(seg[3], survey(seg[4]), ex, get);
        } else if (p.startsWith("/app/qiniu/upload_url/")) {
            return uploadUrl(own(user, last), json(ex).getAsJsonArray());
        } else if (p.startsWith("/app/report/rspd_list/")) {
            return cardList(own(user, last));
        } else if (p.startsWith("/app/proj_setting/")) {
            return setting(own(user, last), seg[3], ex);
        } else if (p.equals("/app/shared_content")) {
            return shareContent(own(user, ex.param("project_id")), ex, get);
        }
        return null;
    }

    // ------------------------------------------------------------------ accounts

    private User auth(Exchange ex) {
        User user = tokens.get(ex.param("access_token"));
        if (user == null || !user.oid.equals(ex.param("oid"))) {
            throw new Failure(102, "access token invalid");
        }
        return user;
    }

    private JsonObject login(Exchange ex) {
        User user = users.get(ex.param("username"));
        if (user == null || !user.password.equals(ex.param("password"))) {
            throw new Failure(803, "user name and password do not match");
        }
        return loginAnswer(user);
    }

    private JsonObject thirdLogin(Exchange ex) {
        String key = ex.param("thirdparty") + ":" + ex.param("thirdid");
        User user = users.get(key);
        return loginAnswer(user != null ? user : addUser(key, null));
    }

    private static JsonObject loginAnswer(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("oid", user.oid);
        o.addProperty("token", user.token);
        return o;
    }

    // ------------------------------------------------------------------ projects

    private Proj own(User user, String projectId) {
        Proj proj = project(projectId, false);
        if (!proj.owner.equals(user.oid)) {
            throw new Failure(202, "not the project's creator");
        }
        return proj;
    }

    private JsonObject projectList(User user, String pageText) {
        List<JsonObject> mine = new ArrayList<>();
        for (Proj proj : projects.values()) {
            if (proj.owner.equals(user.oid) && proj.data.get("status").getAsInt() != -1) {
                mine.add(0, proj.data);
            }
        }
        int page = pageText == null ? 1 : Integer.parseInt(pageText);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < mine.size() && i < page * PAGE_SIZE; i++) {
            JsonObject item = mine.get(i).deepCopy();
            item.remove("page_list");
            list.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("project_list", list);
        result.addProperty("totalPage", (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return with("result", result);
    }

    private JsonObject createProject(User user, Exchange ex) {
        String title = ex.param("title");
        if (title == null || title.trim().isEmpty()) {
            throw new Failure(502, "title missing");
        }
        String templateId = ex.param("template_id");
        JsonObject template = templateId == null ? null : findTemplate(templateId);
        String funcId = ex.param("func_id");
        if (templateId == null && !isScene(funcId)) {
            throw new Failure(401, "function not found");
        }
        return with("result", createProject(user.oid, template, funcId, title).data);
    }

    private Proj createProject(String oid, JsonObject template, String funcId, String title) {
        Proj proj = new Proj();
        proj.owner = oid;
        String id = newId();
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        data.addProperty("title", title);
        data.addProperty("app_func_id", template != null ? str(template, "func_id") : funcId);
        data.addProperty("preview", base + "/preview/" + id);
        data.addProperty("status", 0);
        data.addProperty("created_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        data.addProperty("open_count", 0);
        data.addProperty("short_id", id);
        JsonArray pages = new JsonArray();
        if (template != null) {
            Map<String, String> surveyIds = new HashMap<>();
            for (JsonElement page : template.getAsJsonArray("pages")) {
                pages.add(copyPage(page.getAsJsonObject(), template, surveyIds));
            }
        }
        data.add("page_list", pages);
        proj.data = data;
        updateThumbnail(proj);
        projects.put(id, proj);
        return proj;
    }

    private JsonObject findTemplate(String templateId) {
        JsonObject template = find(seed.getAsJsonArray("templates"), "template_id", templateId);
        if (template == null) {
            throw new Failure(302, "template not found");
        }
        return template;
    }

    private static boolean isScene(String funcId) {
        return funcId != null && funcId.matches("536b5a38f7405b4d51ca75c6|5549bfa1f8f6d018c840175[def]");
    }

    /**
     * A copy of a page with new page, element and survey ids; each survey (named in the template's
     * "surveys", or a stored one when the template has none) is copied once.
     */
    private JsonObject copyPage(JsonObject page, JsonObject template, Map<String, String> surveyIds) {
        JsonObject copy = page.deepCopy();
        copy.addProperty("id", newId());
        for (JsonElement e : copy.getAsJsonArray("element_list")) {
            JsonObject element = e.getAsJsonObject();
            element.addProperty("id", newId());
            if (element.has("survey_id")) {
                String name = str(element, "survey_id");
                String surveyId = surveyIds.get(name);
                if (surveyId == null) {
                    surveyId = newId();
                    surveyIds.put(name, surveyId);
                    JsonArray questions = new JsonArray();
                    JsonArray source = template.has("surveys")
                            ? template.getAsJsonObject("surveys").getAsJsonArray(name) : surveys.get(name);
                    for (JsonElement q : source) {
                        questions.add(newQuestion(q.getAsJsonObject().deepCopy()));
                    }
                    surveys.put(surveyId, questions);
                }
                element.addProperty("survey_id", surveyId);
                resolveOptionRefs(element, surveys.get(surveyId));
            }
        }
        return copy;
    }

    /** Recruit buttons name their job as "$optN": the N-th option of the survey's first question. */
    private static void resolveOptionRefs(JsonObject element, JsonArray questions) {
        if (!element.has("events") || questions.size() == 0) {
            return;
        }
        for (JsonElement event : element.getAsJsonArray("events")) {
            JsonElement params = event.getAsJsonObject().get("params");
            if (params != null && params.isJsonObject() && params.getAsJsonObject().has("option_id")) {
                Matcher matcher = OPTION_REF.matcher(str(params.getAsJsonObject(), "option_id"));
                JsonArray options = questions.get(0).getAsJsonObject().getAsJsonArray("options");
                if (matcher.matches() && Integer.parseInt(matcher.group(1)) < options.size()) {
                    params.getAsJsonObject().add("option_id",
                            options.get(Integer.parseInt(matcher.group(1))).getAsJsonObject().get("option_id"));
                }
            }
        }
    }

    private JsonObject changeProject(Proj proj, Exchange ex) {
        if (ex.param("status") != null) {
            proj.data.addProperty("status", Integer.parseInt(ex.param("status")));
        }
        if (ex.param("page_id_list") != null) {
            proj.data.add("page_list", inOrder(proj.data.getAsJsonArray("page_list"), "id",
                    JsonParser.parseString(ex.param("page_id_list")).getAsJsonArray()));
            updateThumbnail(proj);
        }
        return new JsonObject();
    }

    private static void updateThumbnail(Proj proj) {
        JsonArray pages = proj.data.getAsJsonArray("page_list");
        JsonObject first = pages.size() > 0 ? pages.get(0).getAsJsonObject() : null;
        proj.data.add("thumbnail", first != null ? first.get("thumbnail") : null);
    }

    // ------------------------------------------------------------------ pages and elements

    private Proj projectOfPage(String pageId) {
        for (Proj proj : projects.values()) {
            if (find(proj.data.getAsJsonArray("page_list"), "id", pageId) != null) {
                return proj;
            }
        }
        throw new Failure(6, "page not found");
    }

    private JsonObject page(String pageId) {
        return find(projectOfPage(pageId).data.getAsJsonArray("page_list"), "id", pageId);
    }

    private JsonObject element(String elementId) {
        for (Proj proj : projects.values()) {
            for (JsonElement page : proj.data.getAsJsonArray("page_list")) {
                JsonObject element = find(page.getAsJsonObject().getAsJsonArray("element_list"), "id", elementId);
                if (element != null) {
                    return element;
                }
            }
        }
        throw new Failure(701, "element not found");
    }

    private JsonObject newPage(User user, Exchange ex) {
        Proj proj = own(user, ex.param("project_id"));
        String templateId = ex.param("template_id");
        JsonObject template = find(seed.getAsJsonArray("page_templates"), "template_id", templateId);
        JsonObject page = template != null
                ? copyPage(template.getAsJsonObject("page"), template, new HashMap<>())
                : copyPage(page(templateId), new JsonObject(), new HashMap<>());
        proj.data.getAsJsonArray("page_list").add(page);
        updateThumbnail(proj);
        return with("page", page);
    }

    private JsonObject deletePage(User user, String pageId) {
        Proj proj = projectOfPage(pageId);
        own(user, str(proj.data, "id")).data.getAsJsonArray("page_list").remove(page(pageId));
        updateThumbnail(proj);
        return new JsonObject();
    }

    private JsonObject changePage(String pageId, JsonObject change) {
        JsonObject page = page(pageId);
        if (change.has("element_list")) {
            for (JsonElement e : change.remove("element_list").getAsJsonArray()) {
                merge(element(str(e.getAsJsonObject(), "id")), e.getAsJsonObject());
            }
        }
        change.remove("id");
        merge(page, change);
        updateThumbnail(projectOfPage(pageId));
        return new JsonObject();
    }

    /** Writes the fields of change into target; objects are merged, other values replaced. */
    private static void merge(JsonObject target, JsonObject change) {
        for (Map.Entry<String, JsonElement> entry : change.entrySet()) {
            JsonElement old = target.get(entry.getKey());
            if (old != null && old.isJsonObject() && entry.getValue().isJsonObject()
                    && !entry.getKey().equals("params")) {
                merge(old.getAsJsonObject(), entry.getValue().getAsJsonObject());
            } else {
                target.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
    }

    // ------------------------------------------------------------------ questions

    private JsonArray survey(String surveyId) {
        JsonArray questions = surveys.get(surveyId);
        if (questions == null) {
            throw new Failure(620, "survey not found");
        }
        return questions;
    }

    private JsonObject newQuestion(JsonObject q) {
        q.addProperty("question_id", newId());
        for (JsonElement option : q.getAsJsonArray("options")) {
            option.getAsJsonObject().addProperty("option_id", newId());
        }
        return q;
    }

    private JsonObject edit(String call, JsonArray questions, Exchange ex, boolean get) {
        if (call.equals("question") && get) {
            return with("question_list", questions);
        } else if (call.equals("question")) {
            return updateQuestion(questions, json(ex).getAsJsonObject());
        } else if (call.equals("question_detail")) {
            JsonObject q = find(questions, "question_id", ex.param("qid"));
            if (q == null) {
                throw new Failure(620, "question not found");
            }
            return with("question_detail", q);
        } else if (call.equals("question_delete")) {
            for (JsonElement id : JsonParser.parseString(ex.param("qid_list")).getAsJsonArray()) {
                questions.remove(find(questions, "question_id", id.getAsString()));
            }
            return new JsonObject();
        } else if (call.equals("question_move")) {
            JsonArray sorted = inOrder(questions, "question_id",
                    JsonParser.parseString(ex.param("question_list")).getAsJsonArray());
            while (questions.size() > 0) {
                questions.remove(0);
            }
            questions.addAll(sorted);
            return new JsonObject();
        } else if (call.equals("option_delete")) {
            JsonObject q = find(questions, "question_id", ex.param("qid"));
            JsonArray options = q == null ? new JsonArray() : q.getAsJsonArray("options");
            for (JsonElement id : JsonParser.parseString(ex.param("option_id_or_list")).getAsJsonArray()) {
                options.remove(find(options, "option_id", id.getAsString()));
            }
            return new JsonObject();
        }
        return null;
    }

    private static boolean isTemporary(String id) {
        try {
            return Long.parseLong(id) <= 10000;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Applies a change set: a question with a temporary or unknown id is added with a new id; the
     * given fields (empty text and type 0 mean unchanged) are set; then options are added (new ids
     * for temporary ones), modified, deleted and put in the sort order.
     */
    private JsonObject updateQuestion(JsonArray questions, JsonObject change) {
        String questionId = str(change, "question_id");
        JsonObject q = find(questions, "question_id", questionId);
        if (q == null) {
            q = new JsonObject();
            q.addProperty("question_id", newId());
            q.addProperty("title", "");
            q.addProperty("type", 0);
            q.addProperty("max_number", "0");
            q.addProperty("min_number", "0");
            q.addProperty("allow_null", "0");
            q.add("options", new JsonArray());
            questions.add(q);
        }
        for (String key : new String[]{"title", "max_number", "min_number", "allow_null"}) {
            if (change.has(key) && !str(change, key).isEmpty()) {
                q.add(key, change.get(key));
            }
        }
        if (change.has("type") && change.get("type").getAsInt() != 0) {
            q.add("type", change.get("type"));
        }
        JsonObject changes = change.has("options") ? change.getAsJsonObject("options") : new JsonObject();
        JsonArray options = q.getAsJsonArray("options");
        Map<String, String> newIds = new HashMap<>();
        for (JsonElement e : list(changes, "add")) {
            JsonObject option = e.getAsJsonObject().deepCopy();
            String id = str(option, "option_id");
            if (id.isEmpty() || isTemporary(id) || find(options, "option_id", id) != null) {
                newIds.put(id, newId());
                option.addProperty("option_id", newIds.get(id));
            }
            options.add(option);
        }
        for (JsonElement e : list(changes, "modify")) {
            JsonObject option = find(options, "option_id", str(e.getAsJsonObject(), "option_id"));
            if (option != null) {
                merge(option, e.getAsJsonObject());
            }
        }
        for (JsonElement e : list(changes, "delete")) {
            options.remove(find(options, "option_id", e.getAsString()));
        }
        JsonArray order = new JsonArray();
        for (JsonElement e : list(changes, "sort")) {
            order.add(newIds.getOrDefault(e.getAsString(), e.getAsString()));
        }
        if (order.size() > 0) {
            q.add("options", inOrder(options, "option_id", order));
        }
        return with("question_struct", q);
    }

    private static JsonArray list(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    // ------------------------------------------------------------------ lists, settings, uploads

    private JsonArray templateList(String funcId) {
        JsonArray list = new JsonArray();
        for (JsonElement t : seed.getAsJsonArray("templates")) {
            JsonObject template = t.getAsJsonObject();
            if (str(template, "func_id").equals(funcId)) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"template_id", "thumbnail", "title", "preview"}) {
                    item.add(key, template.get(key));
                }
                list.add(item);
            }
        }
        return list;
    }

    /** The display pages and the function pages of the scene. */
    private JsonArray pageTemplateList(String funcId) {
        JsonArray list = new JsonArray();
        for (JsonElement t : seed.getAsJsonArray("page_templates")) {
            JsonObject item = t.getAsJsonObject().deepCopy();
            item.remove("page");
            item.remove("surveys");
            if (!item.has("func_id") || str(item, "func_id").equals(funcId)) {
                list.add(item);
            }
        }
        return list;
    }

    /** Published (status 1) and public projects of the scene ("all": every scene). */
    private JsonObject playground(Exchange ex) {
        String funcId = ex.param("func_id");
        int page = Integer.parseInt(ex.param("page"));
        int pageNum = Integer.parseInt(ex.param("page_num"));
        List<JsonObject> shown = new ArrayList<>();
        for (Proj proj : projects.values()) {
            JsonObject d = proj.data;
            if (d.get("status").getAsInt() == 1 && proj.open == 1
                    && ("all".equals(funcId) || str(d, "app_func_id").equals(funcId))) {
                JsonObject item = new JsonObject();
                item.add("id", d.get("id"));
                item.add("title", d.get("title"));
                item.add("func_id", d.get("app_func_id"));
                item.add("status", d.get("status"));
                item.add("open_count", d.get("open_count"));
                item.add("created", d.get("created_time"));
                item.add("updated", d.get("created_time"));
                item.add("thumbnail", d.get("thumbnail"));
                item.add("preview_url", d.get("preview"));
                shown.add(0, item);
            }
        }
        JsonArray latest = new JsonArray();
        for (int i = page * pageNum; i < shown.size() && i < (page + 1) * pageNum; i++) {
            latest.add(shown.get(i));
        }
        List<JsonObject> byOpens = new ArrayList<>(shown);
        byOpens.sort((a, b) -> b.get("open_count").getAsInt() - a.get("open_count").getAsInt());
        JsonArray hot = new JsonArray();
        for (int i = 0; i < byOpens.size() && i < 4; i++) {
            hot.add(byOpens.get(i));
        }
        JsonObject o = with("hot", hot);
        o.add("normal", latest);
        o.addProperty("page", page);
        o.addProperty("func_id", funcId);
        o.addProperty("page_num", pageNum);
        return o;
    }

    private JsonObject setting(Proj proj, String name, Exchange ex) {
        String key = name.equals("link_result") ? "show_share_result"
                : name.equals("weixin") ? "get_weixinuserinfo_btn" : "is_open";
        if (ex.param(key) != null) {
            int value = Integer.parseInt(ex.param(key));
            if (name.equals("link_result")) {
                proj.showResult = value;
            } else if (name.equals("weixin")) {
                proj.weixin = value;
            } else {
                proj.open = value;
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("result", name.equals("link_result") ? proj.showResult
                : name.equals("weixin") ? proj.weixin : proj.open);
        return result;
    }

    private JsonObject shareOf(Proj proj) {
        JsonObject share = new JsonObject();
        share.add("title", proj.data.get("title"));
        share.addProperty("content", "");
        share.add("thumbnail", proj.data.get("thumbnail"));
        merge(share, proj.share);
        return share;
    }

    private JsonObject shareContent(Proj proj, Exchange ex, boolean get) {
        if (!get) {
            for (String key : new String[]{"title", "content", "thumbnail"}) {
                if (ex.param(key) != null) {
                    proj.share.addProperty(key, ex.param(key));
                }
            }
            return new JsonObject();
        }
        return with("result", shareOf(proj));
    }

    private JsonObject cardList(Proj proj) {
        JsonArray urls = new JsonArray();
        for (int i = 1; i <= proj.answers.size(); i++) {
            urls.add("/app/report/card/" + str(proj.data, "id") + "?rid=" + i);
        }
        return with("url_list", urls);
    }

    /** Hands out one Qiniu key and upload token per requested picture; the picture is kept as file(key). */
    private JsonObject uploadUrl(Proj proj, JsonArray wanted) {
        JsonArray uploads = new JsonArray();
        for (JsonElement w : wanted) {
            String id = str(w.getAsJsonObject(), "id").replaceAll("[^A-Za-z0-9_.-]", "_");
            String key = str(proj.data, "id") + "/" + str(w.getAsJsonObject(), "type") + "/" + id + ".jpg";
            // A Qiniu upload token is an access key, a signature and the encoded put policy; here
            // the middle part is a fresh id rather than a signature, and the policy's deadline is
            // never checked, because qiniuUpload only looks the token up in uploadTokens.
            String policy = "{\"scope\":\"survey:" + key + "\",\"deadline\":2000000000}";
            String token = "stub:" + newId() + ":"
                    + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
            uploadTokens.put(token, key);
            JsonObject upload = new JsonObject();
            upload.addProperty("key", key);
            upload.addProperty("token", token);
            uploads.add(upload);
        }
        JsonObject result = new JsonObject();
        result.add("uploads", uploads);
        // the bucket's CDN host, by which the app tells Qiniu pictures (and versions their URLs)
        result.addProperty("base_url", "img-bucket.cdn.example");
        return with("result", result);
    }

    /** Qiniu's form upload: token, key and file; answers with hash and key and an X-Reqid header. */
    private void qiniuUpload(Exchange ex) throws IOException {
        ex.headers.put("X-Reqid", "stub" + newId());
        String key = uploadTokens.get(ex.param("token"));
        byte[] data = ex.files.get("file");
        // Qiniu checks the token's signature and the scope in its policy, whereas here the token
        // must be one that uploadUrl handed out, and the form's key must equal the key that token
        // was issued for.
        if (key == null || !key.equals(ex.param("key")) || data == null) {
            ex.send(401, "application/json", "{\"error\":\"bad token\"}");
            return;
        }
        files.put(key, data);
        // Qiniu answers with its own etag of the stored content as hash, whereas here it is the
        // hex of Arrays.hashCode, so equal bytes give equal hashes but the value is no Qiniu etag.
        ex.send(200, "application/json", "{\"hash\":\"" + Integer.toHexString(java.util.Arrays.hashCode(data))
                + "\",\"key\":\"" + key + "\"}");
    }

    // ------------------------------------------------------------------ web pages

    /** The web pages: project and template previews, report card, table and chart, survey view. */
    private String web(Exchange ex, String p) {
        String[] seg = p.split("/");
        String last = seg.length > 0 ? seg[seg.length - 1] : "";
        if (p.startsWith("/preview/template/")) {
            JsonObject template = findTemplate(last);
            return html(str(template, "title"), pagesHtml(template.getAsJsonArray("pages")));
        } else if (p.startsWith("/preview/")) {
            Proj proj = project(last, true);
            if (ex.param("test") == null) {
                proj.data.addProperty("open_count", proj.data.get("open_count").getAsInt() + 1);
            }
            String note = proj.showResult == 1 ? "<p class=note>Results are shown after voting.</p>" : "";
            String paused = proj.data.get("status").getAsInt() == 1 || ex.param("test") != null
                    ? "" : "<p class=status>This project is not running.</p>";
            // opened from the Playground (ground=1): a link to make one like it from the templates
            String make = ex.param("ground") == null ? "" : "<p><a href=\"interactionworks:gotoTemplate-"
                    + str(proj.data, "app_func_id") + "\">Make one like this</a></p>";
            return html(str(proj.data, "title"), paused + pagesHtml(proj.data.getAsJsonArray("page_list")) + note + make);
        } else if (p.startsWith("/app/report/card/")) {
            Proj proj = project(last, false);
            int rid = Integer.parseInt(ex.param("rid"));
            if (rid < 1 || rid > proj.answers.size()) {
                return html("No answer", "<p>No answer " + rid + "</p>");
            }
            StringBuilder b = new StringBuilder("<h2>Answer " + rid + "</h2><dl>");
            String[] values = proj.answers.get(rid - 1);
            List<String> titles = questionTitles(proj);
            for (int i = 0; i < values.length; i++) {
                b.append("<dt>").append(esc(i < titles.size() ? titles.get(i) : "#" + (i + 1)))
                        .append("</dt><dd>").append(esc(values[i])).append("</dd>");
            }
            return html(str(proj.data, "title"), b.append("</dl>").toString());
        } else if (p.startsWith("/app/form_list/")) {
            Proj proj = project(last, false);
            StringBuilder b = new StringBuilder("<table><tr>");
            for (String title : questionTitles(proj)) {
                b.append("<th>").append(esc(title)).append("</th>");
            }
            for (String[] answer : proj.answers) {
                b.append("</tr><tr>");
                for (String value : answer) {
                    b.append("<td>").append(esc(value)).append("</td>");
                }
            }
            return html(str(proj.data, "title"), b.append("</tr></table>").toString());
        } else if (p.startsWith("/app/report/chart/")) {
            Proj proj = project(last, false);
            List<String> titles = questionTitles(proj);
            StringBuilder b = new StringBuilder("<p>" + proj.answers.size() + " answers</p>");
            for (int i = 0; i < titles.size(); i++) {
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (String[] answer : proj.answers) {
                    if (i < answer.length) {
                        counts.merge(answer[i], 1, Integer::sum);
                    }
                }
                b.append("<h3>").append(esc(titles.get(i))).append("</h3><ul>");
                for (Map.Entry<String, Integer> c : counts.entrySet()) {
                    b.append("<li>").append(esc(c.getKey())).append(": ").append(c.getValue()).append("</li>");
                }
                b.append("</ul>");
            }
            return html(str(proj.data, "title"), b.toString());
        } else if (p.equals("/app/survey_view")) {
            JsonArray questions = surveys.get(ex.param("survey_id"));
            StringBuilder b = new StringBuilder("<ol>");
            for (JsonElement q : questions == null ? new JsonArray() : questions) {
                b.append("<li>").append(esc(str(q.getAsJsonObject(), "title"))).append("</li>");
            }
            return html("Survey", b.append("</ol>").toString());
        } else if (p.startsWith("/carousel/") || p.equals("/site")) {
            return html("Interaction Works", "<p>" + esc(p) + "</p>");
        }
        return null;
    }

    private Proj project(String id, boolean any) {
        Proj proj = projects.get(id);
        if (proj == null || (!any && proj.data.get("status").getAsInt() == -1)) {
            throw new Failure(501, "project not found");
        }
        return proj;
    }

    private List<String> questionTitles(Proj proj) {
        List<String> titles = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (JsonElement page : proj.data.getAsJsonArray("page_list")) {
            for (JsonElement e : page.getAsJsonObject().getAsJsonArray("element_list")) {
                String surveyId = str(e.getAsJsonObject(), "survey_id");
                if (surveys.containsKey(surveyId) && !seen.contains(surveyId)) {
                    seen.add(surveyId);
                    for (JsonElement q : surveys.get(surveyId)) {
                        titles.add(str(q.getAsJsonObject(), "title"));
                    }
                }
            }
        }
        return titles;
    }

    private static String pagesHtml(JsonArray pages) {
        StringBuilder b = new StringBuilder();
        for (JsonElement page : pages) {
            b.append("<section>");
            for (JsonElement e : page.getAsJsonObject().getAsJsonArray("element_list")) {
                JsonObject element = e.getAsJsonObject();
                JsonObject style = element.getAsJsonObject("style");
                if (style.has("hidden") && style.get("hidden").getAsInt() == 1) {
                    continue;
                }
                String type = str(element, "element_type");
                if (type.equals("image")) {
                    b.append("<img src=\"").append(esc(str(style, "img_url"))).append("\">");
                } else if (type.equals("button")) {
                    b.append("<button>").append(esc(str(style, "text"))).append("</button>");
                } else if (type.equals("text")) {
                    b.append("<p>").append(esc(str(style, "text"))).append("</p>");
                }
            }
            b.append("</section>");
        }
        return b.toString();
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=utf-8><title>" + esc(title) + "</title>"
                + "<script>function hideBg(){} function clearStatus(){}</script></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    // ------------------------------------------------------------------ helpers

    private String newId() {
        return Integer.toString(++nextId);
    }

    private static JsonElement json(Exchange ex) {
        return JsonParser.parseString(ex.json == null ? "{}" : ex.json);
    }

    /** The object of list whose key is id, or null. */
    private static JsonObject find(JsonArray list, String key, String id) {
        for (JsonElement o : list) {
            if (str(o.getAsJsonObject(), key).equals(id)) {
                return o.getAsJsonObject();
            }
        }
        return null;
    }

    /** The objects of list in the order of ids (by their key), then those ids do not name. */
    private static JsonArray inOrder(JsonArray list, String key, JsonArray ids) {
        JsonArray sorted = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject o = find(list, key, id.getAsString());
            if (o != null && !sorted.contains(o)) {
                sorted.add(o);
            }
        }
        for (JsonElement o : list) {
            if (!sorted.contains(o)) {
                sorted.add(o);
            }
        }
        return sorted;
    }

    private static JsonObject with(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
