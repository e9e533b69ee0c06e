/*
 * Robolectric tests of the report screen for a published project: answer cards moved with a seek
 * bar, the data table and chart tabs, the offline view, the download help screen, and sharing the
 * report. setUp publishes a "t_vote_simple" project and adds three answers, and report() opens the
 * report from the project's detail screen as My Projects does. Tabs are swapped within one
 * container, so tab() always returns whichever fragment is showing. Web view checks read the last
 * URL each fragment's web view loaded.
 */
package com.aldaza.interactionworks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.TestBackend;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.server.response.MyProjectListResponseData.MyProject;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import surveystub.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    SurveyServer server;
    String id;

    @Before
    public void setUp() {
        server = TestBackend.server();
        SurveyServer.User ann = TestBackend.login("ann");
        id = server.addProject(ann.oid, "t_vote_simple", "Colours");
        // Status 1 makes the project published, and the three answers below are what give three
        // report cards.
        server.project(id).addProperty("status", 1);
        server.project(id).addProperty("open_count", 3);
        server.addAnswer(id, "Red");
        server.addAnswer(id, "Blue");
        server.addAnswer(id, "Green");
    }

    /** The report screen, opened from the project's detail as My Projects opens it. */
    ReportActivity_ report() {
        // The detail screen gets the project as MyProject, read from the server's JSON through the
        // app's Gson.
        MyProject info = CommonUtil.getGson().fromJson(server.project(id), MyProject.class);
        MyProjectActivity_ detail = Robolectric.buildActivity(MyProjectActivity_.class,
                MyProjectActivity_.intent(RuntimeEnvironment.getApplication()).projectInfo(info).get()).setup().get();
        detail.mpDetailButton.performClick();
        return MyProjectsTest.next(detail);
    }

    /**
     * Returns the last URL loaded by the web view with the given id inside the fragment's view.
     */
    static String loaded(Fragment fragment, int webViewId) {
        return shadowOf((WebView) fragment.getView().findViewById(webViewId)).getLastLoadedUrl();
    }

    Fragment tab(ReportActivity_ report) {
        // Tabs replace one another in reportContainer, so the fragment found there is the tab now
        // showing.
        return report.getSupportFragmentManager().findFragmentById(R.id.reportContainer);
    }

    @Test
    public void cardsOnePerAnswerSeekBarMovesBetweenThemTableAndChartLoad() {
        ReportActivity_ report = report();
        CardFragment cards = (CardFragment) tab(report);
        TestBackend.waitFor(() -> cards.reportViewPager.getAdapter() != null);
        assertEquals(3, cards.reportViewPager.getAdapter().getCount());
        // One card per answer, so the pager holds 3 pages and the counter starts at "1/3".
        assertEquals("1/3", cards.reportPageNumberTextView.getText().toString());

        cards.reportSeekBar.setProgress(2);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(cards.reportSeekBar).getOnSeekBarChangeListener();
        // Setting progress alone does not move the pager; the listener's stop-tracking callback
        // does. Progress 2 selects item 2, shown 1-based as "3/3".
        seek.onStopTrackingTouch(cards.reportSeekBar);
        assertEquals(2, cards.reportViewPager.getCurrentItem());
        assertEquals("3/3", cards.reportPageNumberTextView.getText().toString());
        TestBackend.waitFor(() -> cards.getChildFragmentManager().getFragments().size() >= 2);
        for (Fragment card : cards.getChildFragmentManager().getFragments()) {
            String url = loaded(card, R.id.cardWebView);
            // Each loaded card points at the card report path for this project and carries an rid
            // parameter.
            assertTrue(url, url.startsWith(server.baseUrl() + "/app/report/card/" + id + "?") && url.contains("&rid="));
        }

        report.tableButton.performClick();
        TestBackend.waitFor(() -> tab(report) instanceof DataTableFragment);
        String table = loaded(tab(report), R.id.tableWebView);
        // Only the path of the table URL is compared, so its query is not fixed by the test.
        assertEquals("/app/form_list/" + id, Uri.parse(table).getPath());

        report.formButton.performClick();
        TestBackend.waitFor(() -> tab(report) instanceof FormFragment);
        String chart = loaded(tab(report), R.id.formWebView);
        assertTrue(chart.startsWith(server.baseUrl() + "/app/report/chart/" + id + "?pid=" + id));
    }

    @Test
    public void withoutNetworkTheOfflineViewShows() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network is set disconnected before the report opens, so both the first tab and the
        // table tab show NoWIFIFragment.
        for (NetworkInfo network : cm.getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        ReportActivity_ report = report();
        assertTrue(tab(report) instanceof NoWIFIFragment);
        report.tableButton.performClick();
        TestBackend.waitFor(() -> tab(report) instanceof NoWIFIFragment);
    }

    @Test
    public void downloadHelpOpensAndReportShareSendsTheChartLink() {
        // The stored share card is captured as text so the end can show the report share did not
        // overwrite it.
        String shareBefore = server.settings(id).get("share").toString();
        ReportActivity_ report = report();
        report.downloadButton.performClick();
        ReportDownloadActivity_ download = MyProjectsTest.next(report);
        assertEquals(download.getString(R.string.report_download_text2), download.reportDownloadText2.getText().toString());

        report.actionButton.performClick();
        ShareActivity_ share = MyProjectsTest.next(report);
        // The report share is titled with the project name followed by a fixed suffix, not the
        // saved share card's title.
        assertEquals("Colours\u7684\u7ed3\u679c", share.titleEditText.getText().toString());
        share.qqButton.performClick();
        String last = UMServiceFactory.getLastShare();
        assertTrue(last, last.startsWith("qq: title=Colours\u7684\u7ed3\u679c,"));
        assertTrue(last, last.contains("targetUrl=" + server.baseUrl() + "/app/report/chart/" + id + "?pid=" + id));
        // The shared chart link carries no access_token parameter.
        assertFalse(last, last.contains("access_token"));
        share.closeShareButton.performClick();
        assertTrue(share.isFinishing());
        // Closing the report's share screen leaves the project's saved share card unchanged.
        assertEquals(shareBefore, server.settings(id).get("share").toString());
    }
}
