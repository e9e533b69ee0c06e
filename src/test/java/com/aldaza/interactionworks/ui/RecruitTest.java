/*
 * Robolectric tests of the recruit page's editor: its job list, which becomes the job question's
 * options and the page's job elements, and its resume form questions. Before each test the
 * "t_rec_jobs" template is opened and the recruit screen is awaited until its job question has
 * loaded. Checks read the survey's questions and page 1's element styles from the server once the
 * screens have returned their results.
 */
package com.aldaza.interactionworks.ui;

import static com.aldaza.interactionworks.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.TestBackend;
import com.aldaza.interactionworks.model.data.UIJobParams;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The recruit page's jobs and its resume form. */
@RunWith(RobolectricTestRunner.class)
public class RecruitTest {
    private EditRecruitActivity recruit;

    @Before
    public void openRecruitEditor() {
        project("t_rec_jobs");
        recruit = tap(page(1), "open_recruit", EditRecruitActivity_.class);
        // The job question arrives in the background, and the job and resume screens need it
        // loaded.
        TestBackend.waitFor(() -> recruit.jobQuestion != null);
    }

    /**
     * The click that started EditJobRequirementActivity must come before this call; the job is
     * saved and its result handed back to the job list.
     */
    private void editJob(EditRecruitJobActivity jobs, String name, String desc) {
        EditJobRequirementActivity job = next(jobs, EditJobRequirementActivity_.class);
        job.jobName.setText(name);
        job.jobRequirement.setText(desc);
        save(job);
        back(jobs, job);
    }

    @Test
    public void jobsAddedReorderedAndEditedBecomeTheJobQuestionsOptions() {
        recruit.recruitJobItem.performClick();
        EditRecruitJobActivity jobs = next(recruit, EditRecruitJobActivity_.class);
        jobs.findViewById(R.id.addQuestion).performClick();
        editJob(jobs, "Tester", "Finds bugs");
        row(jobs, 0).performClick();
        editJob(jobs, "Art director", "Leads design");
        // Trace: with Tester added and row 0 renamed Art director, the job at index 2 moves to the
        // top, and the delete then removes Engineer.
        drag(jobs, 2, 0);
        delete(jobs, 2); // Engineer: as many jobs as before, one of them gone
        save(jobs);
        back(recruit, jobs);
        recruit.onBackPressed();

        String survey = recruit.surveyId;
        // The job question's options follow the list's final order and names.
        TestBackend.waitFor(() -> options(questions(survey).get(0).getAsJsonObject()).equals("Tester,Art director"));
        TestBackend.waitFor(() -> "Art director".equals(field(style(1, "2"), "text")));
        assertEquals("Tester", field(style(1, "1"), "text"));
        // Page elements "1" and "2" show the two jobs, and element "3", left without a job, is
        // stored as hidden "1".
        assertEquals("1", field(style(1, "3"), "hidden"));
    }

    @Test
    public void jobsAddedOnTheJobScreenOpenedWithoutAListComeBack() {
        EditRecruitJobActivity jobs = Robolectric.setupActivity(EditRecruitJobActivity_.class);
        // With no job list in the intent, idling the main looper lets work posted during setup run
        // before the add click.
        ShadowLooper.idleMainLooper();
        jobs.findViewById(R.id.addQuestion).performClick();
        editJob(jobs, "Tester", "Finds bugs");
        save(jobs);
        // Without a recruit screen to save to, the jobs come back in the result intent under
        // extraRecruitJobList.
        List<UIJobParams> back = (List<UIJobParams>) shadowOf(jobs).getResultIntent().getSerializableExtra("extraRecruitJobList");
        assertEquals("Tester", back.get(0).getTitle());
    }

    @Test
    public void resumeFormQuestionsDeletedAndReordered() {
        recruit.resumeFormatItem.performClick();
        EditResumeFormatActivity resume = next(recruit, EditResumeFormatActivity_.class);
        TestBackend.waitFor(() -> resume.questions.size() == 4); // the job question is held apart
        delete(resume, 1); // Mobile
        drag(resume, 0, 2); // Name after Work experience
        resume.finish();

        String survey = recruit.surveyId;
        TestBackend.waitFor(() -> title(questions(survey), 3).equals("Name"));
        assertEquals("Job", title(questions(survey), 0));
        // Trace: the survey starts with the job question plus four, deleting Mobile leaves four,
        // and the job question stays first while Name moves last at index 3.
        assertEquals(4, questions(survey).size());
    }
}
