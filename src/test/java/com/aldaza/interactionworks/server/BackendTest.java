package com.aldaza.interactionworks.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.aldaza.interactionworks.EasyShowApp;
import com.aldaza.interactionworks.TestBackend;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.PicUploader;
import com.aldaza.interactionworks.model.data.Project;
import com.aldaza.interactionworks.model.data.UIPage;
import com.aldaza.interactionworks.server.data.CommonQuestion;
import com.aldaza.interactionworks.server.data.OptionItem;
import com.aldaza.interactionworks.server.proxy.QuestionDataProxy;
import com.aldaza.interactionworks.server.response.CardResponseData;
import com.aldaza.interactionworks.server.response.LoginResponseData;
import com.aldaza.interactionworks.server.response.NewProjectResponseData;
import com.aldaza.interactionworks.server.response.PlaygroundResponseData;
import com.aldaza.interactionworks.server.response.ResponseData;
import com.aldaza.interactionworks.server.response.UpdateQuestionResponseData;
import com.aldaza.interactionworks.ui.LoginActivity_;
import com.aldaza.interactionworks.ui.data.QuestionType;
import com.aldaza.interactionworks.ui.data.SwipeItemRowData;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import surveystub.SurveyServer;

/** The backend rules the jobs rest on, through ServerApi, ServerRequest and Response. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    private SurveyServer server;

    @Before
    public void startServer() {
        server = TestBackend.server();
    }

    /** Sends the request and returns its data, or the AppError it ended with. */
    private static Object call(ServerRequest request, Class<? extends ResponseData> type) {
        AtomicReference<Object> result = new AtomicReference<>();
        request.execute(new Response<ResponseData>(type) {
            @Override
            public void onSucceed(ResponseData data) {
                result.set(data);
            }

            @Override
            public void onError(AppError error) {
                super.onError(error);
                result.set(error);
            }
        });
        TestBackend.waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void loginAnswersTokenOrWrongPasswordAndBadTokenLogsOut() {
        SurveyServer.User ann = server.addUser("ann", "pw");
        LoginResponseData login = (LoginResponseData) call(ServerApi.login("ann", "pw"), LoginResponseData.class);
        assertEquals(ann.oid, login.getOid());
        assertEquals(ann.token, login.getToken());
        assertEquals(AppError.USERNAME_NOT_MATCH_PASSWORD, call(ServerApi.login("ann", "no"), LoginResponseData.class));

        Caches.put(CacheKey.OID, ann.oid);
        Caches.put(CacheKey.ACCESS_TOKEN, "stale");
        assertEquals(AppError.ERROR_ACCESS_TOKEN, call(ServerApi.getMyProjectList(1), ResponseData.class));
        assertEquals("", Caches.getString(CacheKey.ACCESS_TOKEN));
        assertEquals(LoginActivity_.class.getName(),
                shadowOf(EasyShowApp.getApp()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void projectFromTemplateCopiesPagesAndSurveys() {
        TestBackend.login("ann");
        Project first = ((NewProjectResponseData) call(ServerApi.createTemplateProject("t_reg_party", "A"),
                NewProjectResponseData.class)).getProject();
        Project second = ((NewProjectResponseData) call(ServerApi.createTemplateProject("t_reg_party", "B"),
                NewProjectResponseData.class)).getProject();
        Project loaded = ((NewProjectResponseData) call(ServerApi.loadProject(first.getId()),
                NewProjectResponseData.class)).getProject();

        assertEquals("A", loaded.getTitle());
        assertEquals(3, loaded.getPages().size());
        assertNotEquals(first.getPages().get(0).getPageId(), second.getPages().get(0).getPageId());
        String surveyA = first.getPages().get(1).getElements().get(2).getSurveyId();
        String surveyB = second.getPages().get(1).getElements().get(2).getSurveyId();
        assertNotEquals(surveyA, surveyB);
        assertEquals(server.questions(surveyA).toString().replaceAll("\"\\d+\"", ""),
                server.questions(surveyB).toString().replaceAll("\"\\d+\"", ""));
    }

    @Test
    public void updateQuestionGivesNewIdsToTemporaryOnesAndKeepsTheSortOrder() {
        SurveyServer.User ann = TestBackend.login("ann");
        String projectId = server.addProject(ann.oid, "t_vote_colour", "Vote");
        String surveyId = server.project(projectId).getAsJsonArray("page_list").get(1).getAsJsonObject()
                .getAsJsonArray("element_list").get(2).getAsJsonObject().get("survey_id").getAsString();
        CommonQuestion fresh = new CommonQuestion();
        fresh.setQuestionId("1001");
        fresh.setType(QuestionType.singleChoice);
        QuestionDataProxy proxy = new QuestionDataProxy(fresh);
        proxy.updateTitle("Pet?");
        ArrayList<SwipeItemRowData> rows = new ArrayList<>();
        rows.add(new SwipeItemRowData(1, "Cat", (Object) null));
        rows.add(new SwipeItemRowData(2, "Dog", (Object) null));
        proxy.collectOptionsModifications(rows);

        CommonQuestion saved = ((UpdateQuestionResponseData) call(ServerApi.updateQuestion(surveyId,
                proxy.getChangedJson()), UpdateQuestionResponseData.class)).getQuestion();
        assertTrue(Long.parseLong(saved.getQuestionId()) > 10000);
        assertEquals("Pet?", saved.getTitle());
        ArrayList<OptionItem> options = saved.getOptions();
        assertArrayEquals(new String[]{"Cat", "Dog"}, new String[]{options.get(0).getTitle(), options.get(1).getTitle()});
        assertTrue(Long.parseLong(options.get(0).getId()) > 10000 && Long.parseLong(options.get(1).getId()) > 10000);
        JsonArray stored = server.questions(surveyId);
        assertEquals(saved.getQuestionId(), stored.get(stored.size() - 1).getAsJsonObject().get("question_id").getAsString());
    }

    @Test
    public void pageChangesOrderAndAnswersShowInLaterAnswers() {
        SurveyServer.User ann = TestBackend.login("ann");
        String projectId = server.addProject(ann.oid, "t_rec_jobs", "Jobs");
        ArrayList<UIPage> pages = ((NewProjectResponseData) call(ServerApi.loadProject(projectId),
                NewProjectResponseData.class)).getProject().getPages();
        String title = pages.get(0).getElements().get(1).getElementId();
        call(ServerApi.commitChangePage(pages.get(0).getPageId(),
                "{\"element_list\":[{\"id\":\"" + title + "\",\"style\":{\"text\":\"New\"}}]}"), ResponseData.class);
        call(ServerApi.deletePage(pages.get(1).getPageId()), ResponseData.class);
        call(ServerApi.adjustPagesOder(projectId, new ArrayList<>(Arrays.asList(
                pages.get(2).getPageId(), pages.get(0).getPageId()))), ResponseData.class);
        server.addAnswer(projectId, "Designer", "Bo");
        server.addAnswer(projectId, "Engineer", "Cy");

        ArrayList<UIPage> now = ((NewProjectResponseData) call(ServerApi.loadProject(projectId),
                NewProjectResponseData.class)).getProject().getPages();
        assertEquals(2, now.size());
        assertEquals(pages.get(2).getPageId(), now.get(0).getPageId());
        assertEquals("New", now.get(1).getElements().get(1).getStyle().getText());
        assertEquals(40f, now.get(1).getElements().get(1).getStyle().getX(), 0);
        CardResponseData cards = (CardResponseData) call(ServerApi.getCardList(projectId), CardResponseData.class);
        assertEquals(2, cards.getUrlList().size());
        assertTrue(cards.getUrlList().get(1).endsWith("?rid=2"));
    }

    @Test
    public void playgroundListsOnlyPublishedPublicProjects() {
        SurveyServer.User ann = TestBackend.login("ann");
        String shown = server.addProject(ann.oid, "t_vote_colour", "Shown");
        String hidden = server.addProject(ann.oid, "t_vote_colour", "Private");
        server.addProject(ann.oid, "t_vote_colour", "Draft");
        call(ServerApi.activeProject(shown), ResponseData.class);
        call(ServerApi.activeProject(hidden), ResponseData.class);
        call(ServerApi.publicProjectSwitch(hidden, false), ResponseData.class);

        PlaygroundResponseData list = (PlaygroundResponseData) call(ServerApi.getPlaygroundList("all", 0, 10),
                PlaygroundResponseData.class);
        assertEquals(1, list.getLatestList().size());
        assertEquals("Shown", list.getLatestList().get(0).getTitle());
    }

    @Test
    public void uploadThroughPicUploaderReachesTheServer() throws Exception {
        SurveyServer.User ann = TestBackend.login("ann");
        String projectId = server.addProject(ann.oid, "t_pos_plain", "Poster");
        File picture = File.createTempFile("pic", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{7, 8, 9});
        }
        AtomicReference<String> url = new AtomicReference<>();
        PicUploader.uploadProjectImage(projectId, picture.getPath(), new PicUploader.OnUploadCompleteListener() {
            @Override
            public void onCompleted(String picUrl) {
                url.set(picUrl);
            }

            @Override
            public void onError(int statusCode, String error) {
                url.set("error " + statusCode + " " + error);
            }
        });
        TestBackend.waitFor(() -> url.get() != null);

        String key = projectId + "/project/" + projectId + ".jpg";
        assertEquals("http://img-bucket.cdn.example/" + key, url.get());
        assertArrayEquals(new byte[]{7, 8, 9}, server.file(key));
    }
}
