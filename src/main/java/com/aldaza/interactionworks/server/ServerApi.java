/*
 * Builds the HTTP requests this app sends to its survey server, one static factory per endpoint.
 * Each factory formats an endpoint URL template with ids, then gets a request object from
 * buildCommonRequest, which sets the HTTP method and appends the app version, MAC and platform as
 * URL parameters. The factory then adds what the endpoint needs: key-value data parameters, a
 * caller-built raw JSON body, or multipart file parts. The configured ServerRequest is returned to
 * the caller, and this class holds no state besides its constants.
 */
package com.aldaza.interactionworks.server;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.model.ModelTags;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ServerApi {

    /**
     * The three KEY_ names are the URL parameter names that buildCommonRequest attaches to every
     * request built here.
     */
    public static final String KEY_VERSION = "app_version";
    public static final String KEY_MAC = "app_mac";
    public static final String KEY_PLATFORM = "app_platform";
    public static final String QI_NIU_TOKEN = "qiniuToken";
    public static final String QI_NIU_KEY = "qiniuKey";

    /**
     * Read once, when the class initialises, from the "survey.server" system property, with a
     * fallback default. Every URL constant below is concatenated at that same moment, so setting
     * the property after the class has loaded changes none of them.
     */
    public static final String BASE_URL = System.getProperty("survey.server", "https://www.survey-app.example");

    public static final String LOGIN_URL = BASE_URL + "/app/login";

    /**
     * Calls needSign(false). Only this method, thirdLogin and getPlaygroundList do so; every other
     * factory leaves signing at the ServerRequest default. The credentials are sent as data
     * parameters.
     */
    public static ServerRequest login(String userName, String pwd) {
        ServerRequest serverRequest = buildPostRequestWithBaseInfo(LOGIN_URL);
        serverRequest.needSign(false);
        serverRequest.addDataKeyParam("username",userName);
        serverRequest.addDataKeyParam("password",pwd);
        return serverRequest;
    }

    public static final String THIRD_LOGIN_URL = BASE_URL + "/app/thirdlogin";

    /**
     * Also unsigned. The external account id, provider name, display name and portrait URL are
     * sent as separate data keys.
     */
    public static ServerRequest thirdLogin(String id,String thirdParty,String userName,String portraitUrl) {
        ServerRequest serverRequest = buildPostRequestWithBaseInfo(THIRD_LOGIN_URL);
        serverRequest.needSign(false);
        serverRequest.addDataKeyParam("thirdid",id);
        serverRequest.addDataKeyParam("thirdparty",thirdParty);
        serverRequest.addDataKeyParam("username",userName);
        serverRequest.addDataKeyParam("portrait",portraitUrl);
        return serverRequest;
    }

    /**
     * This template is the same path as CREATE_QUESTION_URL and UPDATE_QUESTION_URL. Only the HTTP
     * method (GET here, POST there) and the body tell the calls apart.
     */
    public static final String GET_QUESTION_LIST_URL = BASE_URL + "/app/edit/question/%s/";

    public static ServerRequest loadQuestionList(String id) {
        return buildGetRequestWithBaseInfo(String.format(GET_QUESTION_LIST_URL,id));
    }

    public static final String GET_MY_PROJECT_LIST_URL = BASE_URL + "/app/project/";

    /**
     * The page number is passed as an int data parameter, not formatted into the URL.
     */
    public static ServerRequest getMyProjectList(int page) {
        ServerRequest serverRequest = buildGetRequestWithBaseInfo(GET_MY_PROJECT_LIST_URL);
        serverRequest.addDataKeyParam("page",page);
        return serverRequest;
    }

    /**
     * This one template serves loadProject (GET) and the status and reorder posts below. Those
     * posts differ only in their data parameters.
     */
    public static final String GET_PROJECT_URL = BASE_URL + "/app/project/%s";

    public static ServerRequest loadProject(String id) {
        return buildGetRequestWithBaseInfo(String.format(GET_PROJECT_URL,id));
    }

    /**
     * Deletion is a POST that sets the project status to the deleted value, not an HTTP DELETE.
     */
    public static ServerRequest deleteProject(String id) {
        ServerRequest serverRequest = buildPostRequestWithBaseInfo(String.format(GET_PROJECT_URL, id));
        serverRequest.addDataKeyParam(ModelTags.PROJECT_STATUS_TAG, ModelTags.PROJECT_STATUS_DELETED);
        return serverRequest;
    }

    public static ServerRequest activeProject(String id) {
        ServerRequest serverRequest = buildPostRequestWithBaseInfo(String.format(GET_PROJECT_URL, id));
        serverRequest.addDataKeyParam(ModelTags.PROJECT_STATUS_TAG, ModelTags.PROJECT_STATUS_ACTIVATED);
        return serverRequest;
    }

    //调整问卷页顺序
    public static ServerRequest adjustPagesOrder(String id, ArrayList<String> pageIds) {
        ServerRequest serverRequest = buildPostRequestWithBaseInfo(String.format(GET_PROJECT_URL, id));
        // The list goes out in the caller's order under "page_id_list". The caller must supply
        // every page id in the intended sequence.
        serverRequest.addDataKeyParam("page_id_list", pageIds);
        return serverRequest;
    }

    /**
     * Pausing sets the status back to the CREATED value. resumeProject and activeProject both send
     * ACTIVATED, so they build identical requests.
     */
    public static ServerRequest pauseProject(String id) {
        ServerRequest serverRequest = buildPostRequestWithBaseInfo(String.format(GET_PROJECT_URL, id));
        serverRequest.addDataKeyParam(ModelTags.PROJECT_STATUS_TAG, ModelTags.PROJECT_STATUS_CREATED);
        return serverRequest;
    }

    public static ServerRequest resumeProject(String id) {
        ServerRequest serverRequest = buildPostRequestWithBaseInfo(String.format(GET_PROJECT_URL, id));
        serverRequest.addDataKeyParam(ModelTags.PROJECT_STATUS_TAG, ModelTags.PROJECT_STATUS_ACTIVATED);
        return serverRequest;
    }

    /**
     * appId fills the func_id query parameter inside the template. The common URL parameters are
     * added separately by buildCommonRequest.
     */
    public static final String TEMPLATE_LIST_URL = BASE_URL + "/app/lib/project?func_id=%s";

    public static ServerRequest getTemplateList(String appId) {
        return buildGetRequestWithBaseInfo(String.format(TEMPLATE_LIST_URL, appId));
    }

    public static final String GET_PAGE_TEMPLATES = BASE_URL + "/app/lib/page?func_id=%s";

    public static ServerRequest getPageTemplateList(String appId) {
        return buildGetRequestWithBaseInfo(String.format(GET_PAGE_TEMPLATES, appId));
    }


    public static final String CREATE_EMPTY_PROJECT_URL = BASE_URL + "/app/project";

    /**
     * Shares its path with createTemplateProject. A blank project is requested with "func_id",
     * while a template copy is requested with "template_id".
     */
    public static ServerRequest createEmptyProject(String appId, String title) {
        ServerRequest serverRequest = buildPostRequestWithBaseInfo(CREATE_EMPTY_PROJECT_URL);
        serverRequest.addDataKeyParam("func_id", appId);
        serverRequest.addDataKeyParam("title", title);
        return serverRequest;
    }

    public static final String CREATE_TEMPLATE_URL = BASE_URL + "/app/project";

    public static ServerRequest createTemplateProject(String templateId, String title) {
        ServerRequest serverRequest = buildPostRequestWithBaseInfo(CREATE_TEMPLATE_URL);
        serverRequest.addDataKeyParam("template_id", templateId);
        serverRequest.addDataKeyParam("title", title);
        return serverRequest;
    }

    public static final String UPDATE_ELEMENT_URL = BASE_URL + "/app/element/%s";

    /**
     * The caller passes the JSON body already serialized. This method only picks the URL from the
     * element id.
     */
    public static ServerRequest commitChangeElement(String id, String json) {
        ServerRequest serverRequest = buildPostRequestWithBaseInfo(String.format(UPDATE_ELEMENT_URL, id));
        serverRequest.setRawJson(json);
        return serverRequest;
    }

    public static final String UPDATE_PAGE_URL = BASE_URL + "/app/page/%s";

    public static ServerRequest commitChangePage(String id, String json) {
        ServerRequest serverRequest = buildPostRequestWithBaseInfo(String.format(UPDATE_PAGE_URL, id));
        serverRequest.setRawJson(json);
        return serverRequest;
    }

    public static final String UPDATE_PROJECT_URL = BASE_URL + "/app/project/%s";

    public static final String CREATE_NEW_PAGE_URL = BASE_URL + "/app/page";

    /**
     * The second argument is sent under the key "template_id", not as a page id key.
     */
    public static ServerRequest createNewPage(String projectId, String pageId) {
        ServerRequest serverRequest = buildPostRequestWithBaseInfo(CREATE_NEW_PAGE_URL);
        serverRequest.addDataKeyParam("project_id", projectId);
        serverRequest.addDataKeyParam("template_id", pageId);
        return serverRequest;
    }

    public static final String CREATE_QUESTION_NEW_OPTION_URL = BASE_URL + "/app/edit/option_create/%s/";

    /**
     * The option JSON is built by the caller. The id formatted into the path is the survey-level
     * id.
     */
    public static ServerRequest createNewOption(String id, String json) {
        ServerRequest serverRequest = buildPostRequestWithBaseInfo(String.format(CREATE_QUESTION_NEW_OPTION_URL, id));
        serverRequest.setRawJson(json);
        return serverRequest;
    }

    public static final String GET_QUESTION_URL = BASE_URL + "/app/edit/question_detail/%s/";

    /**
     * The path carries the survey id, and the question id is added as a data parameter on this
     * GET.
     */
    public static ServerRequest getQuestion(String sid, String qid) {
        ServerRequest request = buildGetRequestWithBaseInfo(String.format(GET_QUESTION_URL, sid));
        request.addDataKeyParam("qid", qid);
        return request;
    }

    public static final String SORT_QUESTIONS_OPTION_URL = BASE_URL + "/app/edit/option_move/%s/";

    /**
     * Option order is carried entirely by the caller's JSON.
     */
    public static ServerRequest sortOptions(String sid, String json) {
        ServerRequest request = buildPostRequestWithBaseInfo(String.format(SORT_QUESTIONS_OPTION_URL, sid));
        request.setRawJson(json);
        return request;
    }

    public static final String DELETE_QUESTIONS_OPTION_URL = BASE_URL + "/app/edit/option_delete/%s/";

    /**
     * The varargs are copied into an ArrayList, so the server always receives a list. For example,
     * deleteOption("s1", "q1", "a", "b") sends qid=q1 and option_id_or_list=[a, b]. With no option
     * ids the list is empty.
     */
    public static ServerRequest deleteOption(String sid, String qid, String... optionIdArray) {
        ServerRequest request = buildPostRequestWithBaseInfo(String.format(DELETE_QUESTIONS_OPTION_URL,sid));
        request.addDataKeyParam("qid", qid);
        ArrayList<String> param = new ArrayList<>();
        param.addAll(Arrays.asList(optionIdArray));
        request.addDataKeyParam("option_id_or_list", param);
        return request;
    }

    public static final String ADD_IMAGE_OPTION_URL = BASE_URL + "/app/edit/option_img_upload/%s/";

    public static ServerRequest addNewImageOption(String projectId, String questionId, String title, File largeFile, File smallFile) {
        ServerRequest request = buildPostRequestWithBaseInfo(String.format(ADD_IMAGE_OPTION_URL, projectId));
        // Multipart mode is switched on before the parts are added. The File values then travel as
        // file parts named "origin.jpg" and "thumbnail.jpg", next to the text fields qid and
        // title.
        request.setPostMultiPartFormData(true);
        request.addDataKeyParam("qid", questionId);
        request.addDataKeyParam("title", title);
        request.addDataKeyParam("origin.jpg", largeFile);
        request.addDataKeyParam("thumbnail.jpg", smallFile);
        return request;
    }

    public static final String DELETE_PAGE_URL = BASE_URL + "/app/page/%s";

    /**
     * This is the only caller of buildDeleteRequestWithBaseInfo.
     */
    public static ServerRequest deletePage(String id) {
        return buildDeleteRequestWithBaseInfo(String.format(DELETE_PAGE_URL, id));
    }

    public static final String GET_UPLOAD_PIC_URL = BASE_URL + "/app/qiniu/upload_url/%s";

    /**
     * Wraps a single {id, type} map in a one-element list and serializes it with Gson. The
     * explicit TypeToken keeps the generic list-of-maps type for serialization. For id "p1" and
     * type "cover" the body is [{"id":"p1","type":"cover"}], though HashMap does not fix key
     * order.
     */
    public static ServerRequest getPicSavePath(String projectId, String id, String type) {
        ServerRequest serverRequest = buildPostRequestWithBaseInfo(String.format(GET_UPLOAD_PIC_URL, projectId));
        HashMap<String, String> param = new HashMap<>();
        param.put("id", id);
        param.put("type", type);
        ArrayList<HashMap<String, String>> request = new ArrayList<>();
        request.add(param);
        serverRequest.setRawJson(CommonUtil.getGson().toJson(request, new TypeToken<ArrayList<HashMap<String, String>>>() {
        }.getType()));
        return serverRequest;
    }


    /**
     * The two %d slots need int values. For id "7", page 2 and page_num 20 the query becomes
     * func_id=7&page=2&page_num=20.
     */
    public static final String PLAYGROUND_URL = BASE_URL + "/app/show/plist?func_id=%s&page=%d&page_num=%d";

    public static ServerRequest getPlaygroundList(String id,int page,int page_num) {
        ServerRequest request = buildGetRequestWithBaseInfo(String.format(PLAYGROUND_URL, id, page, page_num));
        // Unsigned, like the login calls.
        request.needSign(false);
        return request;
    }

    public static final String CREATE_QUESTION_URL = BASE_URL + "/app/edit/question/%s/";

    public static ServerRequest createQuestion(String id, String json) {
        ServerRequest serverRequest = buildPostRequestWithBaseInfo(String.format(CREATE_QUESTION_URL, id));
        serverRequest.setRawJson(json);
        return serverRequest;
    }

    public static final String DELETE_QUESTION_URL = BASE_URL + "/app/edit/question_delete/%s/";

    /**
     * The single question id is wrapped in a one-element list under "qid_list".
     */
    public static ServerRequest deleteQuestion(String sid, String qid) {
        ServerRequest serverRequest = buildPostRequestWithBaseInfo(String.format(DELETE_QUESTION_URL, sid));
        ArrayList<String> param = new ArrayList<>();
        param.add(qid);
        serverRequest.addDataKeyParam("qid_list", param);
        return serverRequest;
    }

    public static final String UPDATE_QUESTION_URL = BASE_URL + "/app/edit/question/%s/";

    public static ServerRequest updateQuestion(String id, String json) {
        ServerRequest serverRequest = buildPostRequestWithBaseInfo(String.format(UPDATE_QUESTION_URL, id));
        serverRequest.setRawJson(json);
        return serverRequest;
    }

    public static final String PLAYGROUND_CAROUSEL_URL = BASE_URL + "/app/show/pics";

    public static ServerRequest getCarouselList() {
        return buildGetRequestWithBaseInfo(PLAYGROUND_CAROUSEL_URL);
    }

    public static final String ORDER_QUESTION_URL = BASE_URL + "/app/edit/question_move/%s/";

    /**
     * The ids are sent as given under "question_list", so their order is the order the server
     * receives.
     */
    public static ServerRequest sortQuestion(String sid, ArrayList<String> ids) {
        ServerRequest serverRequest = buildPostRequestWithBaseInfo(String.format(ORDER_QUESTION_URL, sid));
        serverRequest.addDataKeyParam("question_list", ids);
        return serverRequest;
    }

    public static final String REPORT_CARD_URL =
            BASE_URL + "/app/report/rspd_list/%s";

    public static ServerRequest getCardList(String pid) {
        return buildGetRequestWithBaseInfo(String.format(REPORT_CARD_URL, pid));
    }

    /**
     * Uses the caller's full URL as is, with no BASE_URL prefix. The common version, MAC and
     * platform parameters are still appended.
     */
    public static ServerRequest getReportCard(String url) {
        return buildGetRequestWithBaseInfo(url);
    }

    public static final String REPORT_TABLE_URL =
            BASE_URL + "/app/form_list/%s";

    public static ServerRequest getReportTable(String pid) {
        return buildGetRequestWithBaseInfo(String.format(REPORT_TABLE_URL, pid, pid));
    }

    public static final String REPORT_FORM_URL =
            BASE_URL + "/app/report/chart/%s?pid=%s";

    /**
     * pid fills both placeholders. For pid "42" the URL is BASE_URL +
     * "/app/report/chart/42?pid=42".
     */
    public static ServerRequest getReportForm(String pid) {
        return buildGetRequestWithBaseInfo(String.format(REPORT_FORM_URL, pid, pid));
    }

    public static final String PROJECT_SHOW_RESULT_AFTER_VOTE_URL =
            BASE_URL + "/app/proj_setting/link_result/%s/";

    /**
     * The boolean goes out as 1 or 0, not as true or false. The two switch methods below follow
     * the same pattern.
     */
    public static ServerRequest showResultAfterVoteSwitch(String pid,boolean isOn) {
        ServerRequest request = buildPostRequestWithBaseInfo(String.format(PROJECT_SHOW_RESULT_AFTER_VOTE_URL, pid));
        request.addDataKeyParam("show_share_result", isOn ? 1 : 0);
        return request;
    }

    public static final String PROJECT_GET_WE_CHAT_INFO_URL =
            BASE_URL + "/app/proj_setting/weixin/%s/";

    /**
     * Posts the same 1/0 flag, under "get_weixinuserinfo_btn".
     */
    public static ServerRequest getUserWechatInfoSwitch(String pid,boolean isOn) {
        ServerRequest request = buildPostRequestWithBaseInfo(String.format(PROJECT_GET_WE_CHAT_INFO_URL, pid));
        request.addDataKeyParam("get_weixinuserinfo_btn", isOn ? 1 : 0);
        return request;
    }

    public static final String PUBLIC_PROJECT_URL =
            BASE_URL + "/app/proj_setting/open/%s/";

    /**
     * "is_open" is 1 for a public project and 0 otherwise.
     */
    public static ServerRequest publicProjectSwitch(String pid,boolean isOpen) {
        ServerRequest request = buildPostRequestWithBaseInfo(String.format(PUBLIC_PROJECT_URL, pid));
        request.addDataKeyParam("is_open", isOpen ? 1 : 0);
        return request;
    }

    /**
     * Posts to the same URL as showResultAfterVoteSwitch but without "show_share_result". The
     * absent key is the only difference between the two requests. The next two getters mirror
     * their switches the same way.
     */
    public static ServerRequest getShowResultAfterVoteSetting(String pid) {
        return buildPostRequestWithBaseInfo(String.format(PROJECT_SHOW_RESULT_AFTER_VOTE_URL, pid));
    }

    public static ServerRequest getUserWechatSetting(String pid) {
        return buildPostRequestWithBaseInfo(String.format(PROJECT_GET_WE_CHAT_INFO_URL, pid));
    }

    public static ServerRequest getPublicProjectSetting(String pid) {
        return buildPostRequestWithBaseInfo(String.format(PUBLIC_PROJECT_URL, pid));
    }

    public static final String PROJECT_SHARE_SETTINGS_URL =
            BASE_URL + "/app/shared_content";

    /**
     * GET to the shared-content endpoint, with the project id as a data parameter rather than part
     * of the path.
     */
    public static ServerRequest getShareSettings(String pid) {
        ServerRequest request = buildGetRequestWithBaseInfo(PROJECT_SHARE_SETTINGS_URL);
        request.addDataKeyParam("project_id", pid);
        return request;
    }

    /**
     * project_id is always sent. Title, content and thumbnail are each added only when non-empty,
     * so a null or "" value leaves that key out entirely.
     */
    public static ServerRequest postShareSettings(String pid, String title, String content, String thumbnail) {
        ServerRequest request = buildPostRequestWithBaseInfo(PROJECT_SHARE_SETTINGS_URL);
        request.addDataKeyParam("project_id", pid);
        fillNonEmptyParam(request, "title", title);
        fillNonEmptyParam(request, "content", content);
        fillNonEmptyParam(request, "thumbnail", thumbnail);
        return request;
    }

    /**
     * TextUtils.isEmpty is true for both null and zero length, and either case skips the key.
     * Returns the same request so calls could chain, though the callers here ignore the return
     * value.
     */
    private static ServerRequest fillNonEmptyParam(ServerRequest request, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            request.addDataKeyParam(key, value);
        }
        return request;
    }

    /**
     * The three builders differ only in the method string they pass to buildCommonRequest.
     */
    private static ServerRequest buildPostRequestWithBaseInfo(String url) {
        return buildCommonRequest(url, "POST");
    }
    private static ServerRequest buildGetRequestWithBaseInfo(String url) {
        return buildCommonRequest(url, "GET");
    }
    private static ServerRequest buildDeleteRequestWithBaseInfo(String url) {
        return buildCommonRequest(url, "DELETE");
    }

    /**
     * Every factory goes through here. The version and MAC are looked up afresh on each call, and
     * all three values go into the URL whatever the HTTP method, including for POST and DELETE.
     */
    private static ServerRequest buildCommonRequest(String url, String method) {
        ServerRequest request = new ServerRequest(url, method);
        request.addUrlParam(KEY_VERSION, CommonUtil.getAppVersion());
        request.addUrlParam(KEY_MAC, CommonUtil.getMac());
        request.addUrlParam(KEY_PLATFORM, "android");
        return request;
    }
}
