/*
 * Checks three editing screens under Robolectric: the text style popup, the single choice dialog
 * and the add page screen's function tab. The popup reads the size, colour and font last pushed
 * through the static TextStyles notifiers. Calls made before the window is built decide which
 * radio buttons start checked, and later calls update them while it is shown. A clicked size goes
 * out to the listeners registered with TextStyles. functionPages opens the add page screen on a
 * project fetched from the stub backend and returns the subtypes its function grid offers.
 */
package com.aldaza.interactionworks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.TestBackend;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.model.data.Project;
import com.aldaza.interactionworks.server.response.PageTemplatesResponseData.PageTemplate;
import com.aldaza.interactionworks.ui.base.OnTextSizeChangeListener;
import com.aldaza.interactionworks.ui.base.TextStyles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import surveystub.SurveyServer;

@RunWith(RobolectricTestRunner.class)
public class EditRulesTest {

    @Test
    public void stylePopupShowsTheCurrentStyleAndSendsTheChosenOne() {
        SelectSceneActivity_ host = Robolectric.setupActivity(SelectSceneActivity_.class);
        TextStyles.notifyCurrTextSize(52);
        TextStyles.notifyCurrColor(0xffe8c371);
        TextStyles.notifyCurrFontType(TextStyles.FontType.youYuan);
        TextStyleEditWindow window = new TextStyleEditWindow(host, 300);
        // Showing the window at the decor view with zero offsets attaches its content view, so the
        // tagged radio buttons can be found and their checked state read.
        window.showAtLocation(host.getWindow().getDecorView(), 0, 0, 0);
        // Size 52, this colour and the youYuan font each match one of the popup's choices, so the
        // buttons tagged fontSize5, fontColor3 and font4 start checked.
        assertTrue(button(window, "fontSize5").isChecked());
        assertTrue(button(window, "fontColor3").isChecked());
        assertTrue(button(window, "font4").isChecked());

        // a size or colour outside the list unchecks its buttons; a chosen size reaches the text listeners
        TextStyles.notifyCurrTextSize(40);
        TextStyles.notifyCurrColor(0xff333333);
        assertFalse(button(window, "fontSize5").isChecked());
        assertFalse(button(window, "fontColor3").isChecked());
        // A one-element array lets the lambda store the reported size, since a local captured by a
        // lambda must be effectively final.
        final int[] chosen = new int[1];
        OnTextSizeChangeListener listener = size -> chosen[0] = size;
        TextStyles.registerSizeChangeListener(listener);
        button(window, "fontSize2").performClick();
        // Unregistering right after the click keeps this listener out of the static list that
        // later tests share; the click alone delivers 30, the size bound to fontSize2.
        TextStyles.unregisterSizeChangeListener(listener);
        assertEquals(30, chosen[0]);
        window.dismiss();
    }

    @Test
    public void choiceDialogShowsItsDefaultChoiceChecked() {
        SingleChoiceDialog dialog = new SingleChoiceDialog(Robolectric.setupActivity(SelectSceneActivity_.class), new String[] {"A", "B", "C"});
        // Item 1 of A, B, C is set as the default before show, so the dialog's list reports
        // position 1 checked once it is shown.
        dialog.setDefaultCheckItem(1);
        dialog.show();
        assertEquals(1, ((ListView) dialog.findViewById(R.id.choiceList)).getCheckedItemPosition());
    }

    /**
     * Buttons are found by tag within the popup's own content view; a tag that is not there gives
     * null, which the cast lets through.
     */
    static RadioButton button(TextStyleEditWindow window, String tag) {
        return (RadioButton) window.getContentView().findViewWithTag(tag);
    }

    @Test
    public void functionPagesOfTheProjectsOwnSceneAreOfferedOnlyWhileItHasNone() {
        SurveyServer server = TestBackend.server();
        String oid = TestBackend.login("ann").oid;
        // a registration project with its sign-up page, and one without it
        assertEquals("[]", functionPages(server, server.addProject(oid, "t_reg_party", "Party")).toString());
        String other = server.addProject(oid, "t_reg_party", "Other");
        server.project(other).getAsJsonArray("page_list").remove(1);
        assertEquals("[registration]", functionPages(server, other).toString());
    }

    static ArrayList<String> functionPages(SurveyServer server, String projectId) {
        // The project is parsed from the stub's JSON with the app's own Gson, so the screen gets a
        // Project like the one the app passes in its intent.
        Project project = CommonUtil.getGson().fromJson(server.project(projectId), Project.class);
        AddNewPageActivity_ add = Robolectric.buildActivity(AddNewPageActivity_.class,
                AddNewPageActivity_.intent(Robolectric.setupActivity(SelectSceneActivity_.class)).project(project).get())
                .setup().get();
        // Waiting for the display grid first means the tab click replaces a loaded grid; the wait
        // below then ends when a different grid view stands at the same id.
        GridView display = CreateProjectTest.loadedGrid(add, R.id.displayPagesView);
        add.findViewById(R.id.functionPageTabButton).performClick();
        TestBackend.waitFor(() -> add.findViewById(R.id.displayPagesView) != display);
        GridView functions = (GridView) add.findViewById(R.id.displayPagesView);
        // Each adapter item is a PageTemplate; only its subtype is kept, in adapter order, so the
        // list prints as [registration] or [].
        ArrayList<String> subTypes = new ArrayList<>();
        for (int i = 0; i < functions.getAdapter().getCount(); i++) {
            subTypes.add(((PageTemplate) functions.getAdapter().getItem(i)).getSubType());
        }
        return subTypes;
    }
}
