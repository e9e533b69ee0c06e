/*
 * Editor for a button that opens a browser. initViews shows the button's name and background and
 * fills the link field from the link extra. Every call to finish writes the typed URL as the
 * click-event parameter of the element cached under EDITING_ELEMENT and commits that change.
 */
package com.aldaza.interactionworks.ui;

import android.widget.EditText;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.model.ModelTags;
import com.aldaza.interactionworks.model.data.UILinkParams;
import com.aldaza.interactionworks.model.proxy.UIElementProxy;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 编辑问答打开浏览页面
 */
@EActivity(R.layout.activity_edit_open_browser)
public class EditOpenBrowserActivity extends CommonEditQuestionListActivity {

    @Extra
    String link;

    @ViewById
    EditText links;

    @Override
    void initViews() {
        setButtonName(buttonText);
        setSampleImg(buttonBackground);
        // Loads the element being edited into the parent's elementProxy field.
        elementProxy = Caches.get(CacheKey.EDITING_ELEMENT);
        setupLinks();
    }

    void setupLinks () {
        links.setText(link);
    }

    @Override
    public void finish() {
        // Because the update lives in finish, it runs on every path that closes the screen. The
        // text is stored exactly as typed, with no trimming or checks.
        super.finish();
        UIElementProxy proxy = Caches.get(CacheKey.EDITING_ELEMENT);
        proxy.setElementEventParam(ModelTags.ESEventType.click, new UILinkParams().setUrl(links.getText().toString()));
        proxy.commitChange();
    }
}
