/*
 * Edits a link button and the contact buttons of a t_reg_party project through the Screens
 * helpers, then waits until the stub backend holds the typed values. openProject runs before each
 * test, so page(0) and page(2) refer to that project's pages.
 */
package com.aldaza.interactionworks.ui;

import static com.aldaza.interactionworks.ui.Screens.*;
import static org.junit.Assert.assertEquals;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A link button's URL and the contact buttons. */
@RunWith(RobolectricTestRunner.class)
public class LinkContactTest {

    @Before
    public void openProject() {
        project("t_reg_party");
    }

    @Test
    public void linkButtonUrlIsSaved() {
        EditOpenBrowserActivity link = tap(page(0), "open_browser", EditOpenBrowserActivity_.class);
        // The link starts as the stub server's own /site address, so the expected text is built
        // from the running server's base URL.
        assertEquals(server.baseUrl() + "/site", link.links.getText().toString());
        link.links.setText("http://example.org/join");
        link.findViewById(R.id.backButton).performClick();
        // Pressing back is what saves the link; the wait ends once the JSON of element 0 carries
        // the new url.
        TestBackend.waitFor(() -> elements(0).toString().contains("\"url\":\"http://example.org/join\""));
    }

    @Test
    public void contactsEditedAddedAndRemovedWithTheTextsTyped() {
        EditContactActivity contacts = tap(page(2), "open_contact", EditContactActivity_.class);
        type(contacts, 0, "010-999");
        delete(contacts, 1); // Email
        contacts.findViewById(R.id.addQuestion).performClick();
        choose(contacts.getString(R.string.qq));
        // After Email is deleted and a QQ row is added, the new row sits at index 1, which this
        // call fills.
        type(contacts, 1, "12345");
        save(contacts);

        // Contact texts are saved as label, space, colon, space, value; the third style is not
        // dropped but flagged hidden.
        TestBackend.waitFor(() -> field(style(2, "1"), "text").equals("Tel : 010-999"));
        assertEquals("QQ : 12345", field(style(2, "2"), "text"));
        assertEquals("1", field(style(2, "3"), "hidden"));
    }
}
