/*
 * Robolectric tests that edit single questions opened from a page's question list: choice options,
 * picture options, a rating scale and title pictures, including uploads that fail or are deleted
 * mid-flight. Each test opens a template through the Screens helpers, taps page 1's button to
 * reach a CommonEditQuestionListActivity, waits for its questions, opens one row's editor, saves,
 * returns, and then reads the question JSON stored on the server. Steps that upload wait on
 * optionPicUploader.isUploadFinished before saving, because the saved result depends on whether
 * the uploads have ended. The failure tests point the survey.server property at a closed port only
 * while their upload runs.
 */
package com.aldaza.interactionworks.ui;

import static com.aldaza.interactionworks.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.TestBackend;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** Editing a choice, a picture-choice and a rating question. */
@RunWith(RobolectricTestRunner.class)
public class QuestionEditorTest {

    /** The list behind the page's registration or vote button, loaded. */
    private static CommonEditQuestionListActivity questionList(String template, String action,
            Class<? extends CommonEditQuestionListActivity> screen, int count) {
        project(template);
        CommonEditQuestionListActivity list = tap(page(1), action, screen);
        // The count is how many questions the template's survey holds: 5 for "t_reg_party" and 3
        // for "t_vote_colour". Waiting for it makes the row indexes the callers use valid.
        TestBackend.waitFor(() -> list.questions.size() == count);
        return list;
    }

    @Test
    public void choiceOptionsMaxAnswersSkipAndTitlePicture() throws Exception {
        CommonEditQuestionListActivity list = questionList("t_reg_party", "open_registration", EditRegistrationActivity_.class, 5);
        // Row 3 of the registration template is the choice question whose stored title, checked at
        // the end, starts "Which day suits you?".
        row(list, 3).performClick();
        EditChoiceActivity choice = next(list, EditChoiceActivity_.class);
        type(choice, 0, "Sat");
        // After option 1 is deleted, the two added options take indexes 1 and 2, so the stored
        // list becomes Sat,Mon,Tue.
        delete(choice, 1);
        choice.findViewById(R.id.addQuestion).performClick();
        type(choice, 1, "Mon");
        choice.findViewById(R.id.addQuestion).performClick();
        type(choice, 2, "Tue");
        choice.multiChoiceButton.performClick();
        choice.maxNumberContainer.performClick();
        // The maximum is picked from a chooser by its text, giving the "3" stored as max_number.
        choose("3");
        choice.couldSkipQuestion.performClick();
        choice.photoIcon.performClick();
        choose(choice.getString(R.string.add_album_pic));
        pickPicture(choice);
        // The save has to wait for the title picture upload, or the stored title would lack the
        // img tag asserted below.
        TestBackend.waitFor(() -> choice.optionPicUploader.isUploadFinished());
        save(choice);
        // The editor's result has to go back to the list before the question is read from the
        // server.
        back(list, choice);

        // Questions are read by the list's survey id, and index 3 is the row that was opened.
        JsonObject saved = questions(list.elementProxy.getSurveyId()).get(3).getAsJsonObject();
        assertEquals("Sat,Mon,Tue", options(saved));
        assertEquals(18, saved.get("type").getAsInt());
        assertEquals("3", field(saved, "max_number"));
        // Turning on couldSkipQuestion is stored as allow_null "1".
        assertEquals("1", field(saved, "allow_null"));
        // The title keeps its text and gains a span containing an img tag whose src is an uploaded
        // picture under the option path.
        assertTrue(field(saved, "title"), field(saved, "title").matches("Which day suits you\\?<span.*<img src='http.*/option/.*'/>"));
    }

    @Test
    public void pictureOptionsDeletedAndAdded() throws Exception {
        CommonEditQuestionListActivity list = questionList("t_vote_colour", "open_vote", EditVoteQuestionListActivity_.class, 3);
        row(list, 1).performClick();
        EditPicTextChoiceActivity pictures = next(list, EditPicTextChoiceActivity_.class);
        String survey = list.elementProxy.getSurveyId();
        ListView cells = (ListView) pictures.findViewById(R.id.multiPicView);
        cells.getChildAt(1).findViewById(R.id.leftItem).findViewById(R.id.deleteButton).performClick();
        // Deleting a picture cell reaches the server before any save: the wait is on the stored
        // options shrinking to the single option Right.
        TestBackend.waitFor(() -> options(questions(survey).get(1).getAsJsonObject()).equals("Right"));

        // The new option goes into a right-hand cell, so the stored order becomes Right,Middle.
        addPictureOption(pictures, R.id.rightItem, "Middle");
        pictures.multiChoiceButton.performClick();
        TestBackend.waitFor(() -> pictures.optionPicUploader.isUploadFinished());
        save(pictures);
        back(list, pictures);

        JsonObject saved = questions(survey).get(1).getAsJsonObject();
        assertEquals("Right,Middle", options(saved));
        assertEquals(22, saved.get("type").getAsInt());
        JsonObject middle = saved.getAsJsonArray("options").get(1).getAsJsonObject();
        assertTrue(field(middle, "img_url").contains("/option/"));
        // Both the full picture and its thumbnail are stored as uploaded URLs under the option
        // path.
        assertTrue(field(middle, "thumbnail_url").contains("/option/"));
    }

    @Test
    public void anUntouchedPictureQuestionIsNotSentAgain() {
        CommonEditQuestionListActivity list = questionList("t_vote_colour", "open_vote", EditVoteQuestionListActivity_.class, 3);
        row(list, 1).performClick();
        EditPicTextChoiceActivity pictures = next(list, EditPicTextChoiceActivity_.class);
        save(pictures);
        // The default passed here is true, so the assertion only passes if the editor really
        // returns extraNeedUpdate false for an unchanged question.
        assertFalse(shadowOf(pictures).getResultIntent().getBooleanExtra("extraNeedUpdate", true));
    }

    @Test
    public void ratingScaleAndTitle() {
        CommonEditQuestionListActivity list = questionList("t_vote_colour", "open_vote", EditVoteQuestionListActivity_.class, 3);
        row(list, 2).performClick();
        EditCompletionActivity rating = next(list, EditCompletionActivity_.class);
        rating.maxNumberContainer.performClick();
        // Only the maximum is chosen; the stored min_number is still "1".
        choose("7");
        rating.titleEditBox.setText("Rate the party");
        save(rating);
        back(list, rating);

        JsonObject saved = questions(list.elementProxy.getSurveyId()).get(2).getAsJsonObject();
        assertEquals("Rate the party", field(saved, "title"));
        assertEquals("7", field(saved, "max_number"));
        assertEquals("1", field(saved, "min_number"));
    }

    /** A title picture whose upload fails is reported, and saving is no longer held up by it. */
    @Test
    public void aFailedTitlePictureUploadIsReported() throws Exception {
        CommonEditQuestionListActivity list = questionList("t_vote_colour", "open_vote", EditVoteQuestionListActivity_.class, 3);
        row(list, 2).performClick();
        EditCompletionActivity rating = next(list, EditCompletionActivity_.class);
        rating.photoIcon.performClick();
        choose(rating.getString(R.string.add_album_pic));
        // The picture step runs inside the failure helper, so only this upload meets the closed
        // port.
        uploadFailsAndSaveGoesThrough(rating, () -> pickPicture(rating));
    }

    /** A picture option whose uploads fail is reported, and saving is no longer held up by it. */
    @Test
    public void aFailedOptionPictureUploadIsReported() throws Exception {
        CommonEditQuestionListActivity list = questionList("t_vote_colour", "open_vote", EditVoteQuestionListActivity_.class, 3);
        row(list, 1).performClick();
        EditPicTextChoiceActivity pictures = next(list, EditPicTextChoiceActivity_.class);
        ListView cells = (ListView) pictures.findViewById(R.id.multiPicView);
        // The same deletion as in pictureOptionsDeletedAndAdded leaves the grid in the state that
        // test adds Middle into.
        cells.getChildAt(1).findViewById(R.id.leftItem).findViewById(R.id.deleteButton).performClick();
        uploadFailsAndSaveGoesThrough(pictures, () -> addPictureOption(pictures, R.id.rightItem, "Middle"));
    }

    /**
     * Lets a step that throws IOException be passed as a lambda, which Runnable would not allow.
     */
    interface PictureStep {
        void run() throws IOException;
    }

    /** The step's uploads meet a closed port; the failure is shown and the save then goes through. */
    private static void uploadFailsAndSaveGoesThrough(CommonEditQuestionActivity screen, PictureStep step) throws IOException {
        String backend = System.getProperty("survey.server");
        // The step and the wait both run while survey.server points at a closed local port, and
        // the finally block puts the old value back even when the step throws.
        System.setProperty("survey.server", "http://127.0.0.1:1");
        try {
            step.run();
            TestBackend.waitFor(() -> screen.optionPicUploader.isUploadFinished());
        } finally {
            System.setProperty("survey.server", backend);
        }
        // Any toast counts as the failure report; its text is not checked.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        save(screen);
        // The screen finishes on save, so the failed upload no longer holds the save back.
        assertTrue(screen.isFinishing());
    }

    /** A title picture deleted while it uploads does not come back into the saved title. */
    @Test
    public void aTitlePictureDeletedDuringItsUploadStaysDeleted() throws Exception {
        CommonEditQuestionListActivity list = questionList("t_reg_party", "open_registration", EditRegistrationActivity_.class, 5);
        row(list, 3).performClick();
        EditChoiceActivity choice = next(list, EditChoiceActivity_.class);
        choice.photoIcon.performClick();
        choose(choice.getString(R.string.add_album_pic));
        pickPicture(choice);
        // The picture is deleted right after it is picked, without waiting, so its upload is still
        // running.
        choice.questionPicDeleteButton.performClick();
        TestBackend.waitFor(() -> choice.optionPicUploader.isUploadFinished());
        // Toggling skip gives the save a change the server can show, and the wait below on
        // allow_null tells when that save has arrived.
        choice.couldSkipQuestion.performClick();
        save(choice);

        String survey = list.elementProxy.getSurveyId();
        TestBackend.waitFor(() -> "1".equals(field(questions(survey).get(3).getAsJsonObject(), "allow_null")));
        // The stored title is the plain text with no picture markup, so the finished upload did
        // not add the deleted picture back.
        assertEquals("Which day suits you?", field(questions(survey).get(3).getAsJsonObject(), "title"));
    }

    /** Option rows reused after deletions show and take only their own option's text. */
    @Test
    public void reusedOptionRowsKeepTheirOwnText() {
        CommonEditQuestionListActivity list = questionList("t_reg_party", "open_registration", EditRegistrationActivity_.class, 5);
        row(list, 3).performClick();
        EditChoiceActivity choice = next(list, EditChoiceActivity_.class);
        choice.findViewById(R.id.addQuestion).performClick();
        type(choice, 2, "Mon");
        delete(choice, 0);
        choice.findViewById(R.id.addQuestion).performClick();
        // Trace: options 0 and 1 plus Mon at 2; deleting 0 moves Mon to 1, and the new row at 2
        // must show empty text rather than Mon's.
        assertEquals("", ((EditText) row(choice, 2).findViewById(R.id.editTextContent)).getText().toString());
        type(choice, 2, "Tue");
        delete(choice, 1);
        choice.findViewById(R.id.addQuestion).performClick();
        type(choice, 2, "Wed");
        assertEquals("Tue", choice.optionRows.get(1).getText());
        // Continuing: Tue typed at 2, then deleting 1 (Mon) moves Tue to 1, and Wed goes in the
        // new row 2. Each row model holds only its own text.
        assertEquals("Wed", choice.optionRows.get(2).getText());
    }
}
