/*
 * Robolectric tests of the question lists behind a page's registration or vote button: adding
 * questions by type through AddQuestionDialog, swipe deletion, drag reordering, the
 * extraNeedUpdate result, and editing the button or form text and colour. Every test starts on
 * "t_reg_party", and some switch to a vote template. Each opens page 1's element through the
 * Screens helpers, works the list and its child screens, then checks the server's questions or
 * page styles. Because list changes reach the server in the background, each check first waits.
 */
package com.aldaza.interactionworks.ui;

import static com.aldaza.interactionworks.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.TestBackend;
import com.aldaza.interactionworks.model.data.UIElement;
import com.aldaza.interactionworks.model.proxy.UIPageProxy;
import com.aldaza.interactionworks.ui.base.UIConstant;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The question list behind a registration or vote button. */
@RunWith(RobolectricTestRunner.class)
public class QuestionListTest {

    @Before
    public void openProject() {
        // Tests that call project again replace this template with their own.
        project("t_reg_party");
    }

    @Test
    public void addByTypeSwipeToDeleteAndDragToReorder() {
        EditRegistrationActivity list = tap(page(1), "open_registration", EditRegistrationActivity_.class);
        String survey = list.elementProxy.getSurveyId();
        // The registration template holds five questions, so the new one will be stored at index
        // 5.
        TestBackend.waitFor(() -> list.questions.size() == 5);

        list.findViewById(R.id.addQuestion).performClick();
        AddQuestionDialog types = next(list, AddQuestionDialog_.class);
        types.getWindow().getDecorView().findViewWithTag("questionItem7").performClick(); // single choice
        // Closing the dialog hands its choice back to the list, which then starts the matching
        // editor.
        back(list, types);
        EditChoiceActivity choice = next(list, EditChoiceActivity_.class);
        choice.titleEditBox.setText("Drinks?");
        type(choice, 0, "Tea");
        type(choice, 1, "Juice");
        choice.findViewById(R.id.addQuestion).performClick();
        type(choice, 2, "Wine");
        save(choice);
        back(list, choice);
        // Waiting for the sixth question ensures the save has come back to the list before the
        // server is read.
        TestBackend.waitFor(() -> list.questions.size() == 6);
        JsonArray saved = questions(survey);
        assertEquals("Drinks?", title(saved, 5));
        assertEquals("Tea,Juice,Wine", options(saved.get(5).getAsJsonObject()));

        drag(list, 0, 2); // Name below Email
        delete(list, 0); // Mobile, now on top
        // The deletion reaches the server at once, so the count can be awaited before leaving.
        TestBackend.waitFor(() -> questions(survey).size() == 5);
        list.finish();
        // The new order is awaited only after finish, after the count above was settled.
        TestBackend.waitFor(() -> title(questions(survey), 0).equals("Email"));
        assertEquals("Name", title(questions(survey), 1));
    }

    /** A deleted question alone tells the page editor to refresh. */
    @Test
    public void aDeletedQuestionTellsTheEditorToRefresh() {
        EditRegistrationActivity list = tap(page(1), "open_registration", EditRegistrationActivity_.class);
        TestBackend.waitFor(() -> list.questions.size() == 5);
        delete(list, 4);
        // The server count and the list's updateEditPage flag are both awaited, so finish below
        // sends the flag as it stands after the deletion.
        TestBackend.waitFor(() -> questions(list.elementProxy.getSurveyId()).size() == 4 && list.updateEditPage);
        list.finish();
        // The default here is false, so the extra must really be set to true.
        assertTrue(shadowOf(list).getResultIntent().getBooleanExtra("extraNeedUpdate", false));
    }

    /** Text types open the text editor, picture types the picture editor, each making a new question. */
    @Test
    public void textAndPictureQuestionsAddedToAVote() throws Exception {
        project("t_vote_colour");
        EditVoteQuestionListActivity list = tap(page(1), "open_vote", EditVoteQuestionListActivity_.class);
        TestBackend.waitFor(() -> list.questions.size() == 3);
        list.findViewById(R.id.addQuestion).performClick();
        AddQuestionDialog types = next(list, AddQuestionDialog_.class);
        types.getWindow().getDecorView().findViewWithTag("questionItem6").performClick(); // name
        back(list, types);
        // The name type opens the text editor, and saving it unchanged still adds a question.
        EditCompletionActivity name = next(list, EditCompletionActivity_.class);
        save(name);
        back(list, name);

        list.findViewById(R.id.addQuestion).performClick();
        types = next(list, AddQuestionDialog_.class);
        types.getWindow().getDecorView().findViewWithTag("questionItem4").performClick(); // multi picture
        back(list, types);
        EditPicTextChoiceActivity pictures = next(list, EditPicTextChoiceActivity_.class);
        pictures.titleEditBox.setText("Best cake?");
        addPictureOption(pictures, R.id.leftItem, "Lemon");
        TestBackend.waitFor(() -> pictures.optionPicUploader.isUploadFinished());
        save(pictures);
        back(list, pictures);

        TestBackend.waitFor(() -> list.questions.size() == 5);
        JsonArray saved = questions(list.elementProxy.getSurveyId());
        assertEquals(14, saved.get(3).getAsJsonObject().get("type").getAsInt());
        // A name question saved untouched takes its title from the name string resource.
        assertEquals(name.getString(R.string.name), title(saved, 3));
        assertEquals(22, saved.get(4).getAsJsonObject().get("type").getAsInt());
        assertEquals("Lemon", options(saved.get(4).getAsJsonObject()));
    }

    /** A vote opened from a picture offers no button editor, and always tells the editor to refresh. */
    @Test
    public void voteOpenedFromAPicture() {
        project("t_vote_colour");
        UIPageProxy page = page(1);
        for (UIElement element : page.getPageElements()) {
            // Every clickable element is made an image, so the list is opened as if from a
            // picture.
            if (element.getClickEvent() != null) {
                element.setElementType("image");
            }
        }
        EditVoteQuestionListActivity list = tap(page, "open_vote", EditVoteQuestionListActivity_.class);
        // The row holding the button-name editor is hidden, not only the button itself.
        assertEquals(View.GONE, ((View) list.editButtonName.getParent()).getVisibility());
        list.finish();
        // The list is finished with no edits, yet extraNeedUpdate comes back true.
        assertTrue(shadowOf(list).getResultIntent().getBooleanExtra("extraNeedUpdate", false));
    }

    @Test
    public void buttonTextAndBackgroundReachThePage() {
        EditRegistrationActivity list = tap(page(1), "open_registration", EditRegistrationActivity_.class);
        list.editButtonName.performClick();
        ModifyButtonActivity button = next(list, ModifyButtonActivity_.class);
        button.editName.setText("Join"); // the page's own background kept: no preset colour
        button.findViewById(R.id.backButton).performClick();
        back(list, button);
        TestBackend.waitFor(() -> "Join".equals(field(style(1, "open_registration"), "text")));
        // With no preset chosen, the page's own background colour is kept as "#2e9fd8".
        assertEquals("#2e9fd8", field(style(1, "open_registration"), "background_color"));

        list.editButtonName.performClick();
        button = next(list, ModifyButtonActivity_.class);
        // Reopening the editor shows the name saved on the last visit.
        assertEquals("Join", button.editName.getText().toString());
        // Preset 3 sets both an image and a colour, taken from the same index of UIConstant's two
        // arrays.
        button.bgRadio[3].performClick();
        button.findViewById(R.id.backButton).performClick();
        back(list, button);
        TestBackend.waitFor(() -> UIConstant.sButtonBgImages[3].equals(field(style(1, "open_registration"), "img_url")));
        assertEquals(UIConstant.sButtonBgColors[3], field(style(1, "open_registration"), "background_color"));
        list.finish();
        // A changed button style sets extraNeedUpdate to true on finish.
        assertTrue(shadowOf(list).getResultIntent().getBooleanExtra("extraNeedUpdate", false));
    }

    /** A simple vote page's form (a web view element) takes the colour editor's text and colour. */
    @Test
    public void simpleVoteFormTextAndColourReachThePage() {
        project("t_vote_simple");
        EditSimpleVoteActivity list = tap(page(1), "open_vote", EditSimpleVoteActivity_.class);
        list.editButtonName.performClick();
        ModifyRectButtonActivity colour = next(list, ModifyRectButtonActivity_.class);
        colour.editName.setText("Go");
        colour.bgRadio[2].performClick();
        colour.findViewById(R.id.backButton).performClick();
        back(list, colour);
        TestBackend.waitFor(() -> "Go".equals(field(style(1, "open_vote"), "text")));
        // Preset 2 stores only the colour at the same index of sButtonBgColors, together with the
        // text "Go".
        assertEquals(UIConstant.sButtonBgColors[2], field(style(1, "open_vote"), "background_color"));
    }
}
