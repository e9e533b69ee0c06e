/*
 * Edits the list of contact methods on the page held in the cache under EDITING_PAGE. On setup it
 * gathers UIContactParams from the page's click-event params, turns each into a numbered swipe row
 * and stores the row list in the cache before launching SwipeFragment. New rows come from
 * ContactsChoiceDialog, with at most six rows and no repeated labels. On the action button it
 * checks that every row has text, writes the contacts into the page's element groups 1 to 6,
 * commits the page and finishes with EXTRA_NEED_UPDATE set.
 */
package com.aldaza.interactionworks.ui;

import android.text.TextUtils;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.model.ModelTags;
import com.aldaza.interactionworks.model.data.UIContactParams;
import com.aldaza.interactionworks.model.data.UIElement;
import com.aldaza.interactionworks.model.proxy.UIElementProxy;
import com.aldaza.interactionworks.model.proxy.UIPageProxy;
import com.aldaza.interactionworks.ui.base.BaseActivity;
import com.aldaza.interactionworks.ui.base.OnChoiceSelectListener;
import com.aldaza.interactionworks.ui.base.OnCreateNewQuestionListener;
import com.aldaza.interactionworks.ui.base.OnDragDropViewClickListener;
import com.aldaza.interactionworks.ui.base.UIConstant;
import com.aldaza.interactionworks.ui.data.SwipeItemRowData;
import com.aldaza.interactionworks.ui.widget.AbstractDataProvider;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_edit_contact)
public class EditContactActivity extends BaseActivity implements OnCreateNewQuestionListener, OnDragDropViewClickListener, OnChoiceSelectListener {

    /**
     * Caps both the number of rows that can be added and the group keys that are walked on commit,
     * which run from 1 to 6.
     */
    public static final int MAX_CONTACTS_METHODS = 6;

    ArrayList<UIContactParams> contacts = new ArrayList<>();

    /**
     * The same list object is stored in the cache, so rows added later are reachable through that
     * key without storing it again.
     */
    ArrayList<SwipeItemRowData> contactList = new ArrayList<>();

    SwipeFragment swipeFragment;

    @AfterViews
    void setupViews() {
        fetchContactsInfo();

        if (contacts != null) {
            for (UIContactParams contact : contacts) {
                // Ids start at 1 and follow page order, so the third contact found gets id 3.
                contactList.add(new SwipeItemRowData(contactList.size() + 1,
                        contact.getTitle(),
                        contact.getDesc(),
                        contact));
            }
        }
        Caches.put(CacheKey.CREATED_SWIPE_ITEMS, contactList);

        swipeFragment = SwipeFragment_.builder()
                .addButtonText(getString(R.string.add_contact))
                .build();
        launchFragmentNoHistory(R.id.subContainer, swipeFragment);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setRawContentView(layoutResID);
    }

    /**
     * Rebuilds contacts from the rows, then fills group i from contact i-1. With two contacts,
     * groups 1 and 2 are updated and groups 3 to 6 are hidden. If no page is cached, it returns
     * false and changes nothing on the page, although the contacts list has still been replaced.
     */
    private boolean commitModifiedModelPage() {
        contacts.clear();
        contacts.addAll(getModifiedContactsData());

        UIPageProxy uiPageProxy = Caches.get(CacheKey.EDITING_PAGE);
        if (uiPageProxy != null) {
            HashMap<Integer, ArrayList<UIElement>> groupElements = uiPageProxy.getAllGroupElement();
            int size = contacts.size();
            for (int i = 1; i <=  MAX_CONTACTS_METHODS; i++) {
                ArrayList<UIElement> list = groupElements.get(i);
                if (i > size) {
                    //隐藏处理
                    hideGroupElements(list, uiPageProxy);
                } else {
                    updateGroupElement(list, uiPageProxy, contacts.get(i - 1));
                }
            }
            // All element changes are queued first and then applied together by this single
            // commit.
            uiPageProxy.commitChange();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hides each element both on screen and for the web view, then queues the change. A null or
     * empty group is skipped.
     */
    private void hideGroupElements(ArrayList<UIElement> list, UIPageProxy uiPageProxy) {
        if(list != null && list.size() > 0) {
            for (UIElement element : list) {
                UIElementProxy elementProxy = new UIElementProxy(element, uiPageProxy);
                elementProxy.setHideStatus(true);
                elementProxy.setWebIgnore(true);
                uiPageProxy.addChangedElement(elementProxy.getChangeContent(true));
            }
        }
    }

    private void updateGroupElement(ArrayList<UIElement> list, UIPageProxy uiPageProxy, UIContactParams contactParams) {
        for (UIElement element : list) {
            UIElementProxy elementProxy = new UIElementProxy(element, uiPageProxy);
            // Only elements that carry click params get the contact attached and their text set to
            // "title : desc", for example "Phone : 123". Other elements in the group are only
            // unhidden.
            if (elementProxy.hasClickEventParams()) {
                elementProxy.setElementEventParam(ModelTags.ESEventType.click, contactParams);
                elementProxy.setText(contactParams.getTitle() + " : " + contactParams.getDesc());
            }
            elementProxy.setHideStatus(false);
            elementProxy.setWebIgnore(false);
            uiPageProxy.addChangedElement(elementProxy.getChangeContent(true));
        }
    }

    /**
     * Works on a fresh list that shadows the field and fails at the first contact with empty text.
     * Building that list already writes the row text into params objects taken from the page, even
     * when validation fails.
     */
    private boolean checkModifiedDataValid() {
        ArrayList<UIContactParams> contacts = getModifiedContactsData();

        for (UIContactParams contact : contacts) {
            if (TextUtils.isEmpty(contact.getDesc())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取编辑后的数据
     */
    private ArrayList<UIContactParams> getModifiedContactsData() {
        // Rows loaded from the page keep their original params object, given the text typed. Rows
        // added through the dialog carry no raw data, so their params are built from the row's
        // label and text.
        ArrayList<UIContactParams> list = new ArrayList<>();

        for (SwipeItemRowData row : contactList) {
            if (row.getRawData() instanceof  UIContactParams) {
                // setDesc is chained here, so it changes the params object that was loaded from
                // the page.
                list.add(((UIContactParams)row.getRawData()).setDesc(row.getText()));
            } else {
                list.add(new UIContactParams()
                        .setTitle(row.getLabel())
                        .setDesc(row.getText()));
            }
        }

        return list;
    }

    /**
     * Keeps only UIContactParams in page order. When no page is cached or the page returns null,
     * contacts keeps its previous content.
     */
    private void fetchContactsInfo() {
        UIPageProxy uiPageProxy = Caches.get(CacheKey.EDITING_PAGE);
        if (uiPageProxy != null) {
            ArrayList<Object> datas = uiPageProxy.getAllClickEventParams(true);
            if (datas != null) {
                contacts.clear();
                for (Object data : datas) {
                    if (data instanceof UIContactParams) {
                        contacts.add((UIContactParams)data);
                    }
                }
            }
        }
    }

    @Override
    protected void onActionButtonClick() {
        if (checkModifiedDataValid()) {
            CommonUtil.hideKeyboard(this);
            commitModifiedModelPage();
            // The flag is added to the incoming intent, which is then returned as the result.
            setResult(RESULT_OK, getIntent().putExtra(UIConstant.EXTRA_NEED_UPDATE, true));
            finish();
        } else {
            CommonUtil.toast(R.string.contact_is_empty);
        }
    }

    @Override
    public void onCreateQuestionButtonClick() {
        // Counts rows rather than contacts, so rows added in this session count toward the limit.
        if (contactList.size() >= MAX_CONTACTS_METHODS) {
            CommonUtil.toast(R.string.add_six_contact_at_most_hint);
        } else {
            ContactsChoiceDialog dialog = new ContactsChoiceDialog(this);
            dialog.setOnChoiceSelectListener(this);
            dialog.show();
        }
    }

    @Override
    public void onDragDropViewClick(AbstractDataProvider.Data itemData) {

    }

    @Override
    public void onChoiceSelected(String choiceText) {
        // Duplicates are found by an exact, case-sensitive match of the chosen text against each
        // row label.
        if (!isExistContact(choiceText)) {
            // This row has no raw data, so on save its params are built from the label and the row
            // text.
            contactList.add(new SwipeItemRowData(generateContactId(), choiceText, null));
            swipeFragment.updateContent();
        } else {
            CommonUtil.toast(R.string.contact_info_exist);
        }
    }

    private int generateContactId() {
        // With two rows, the next id is 3.
        return contactList.size() + 1;
    }

    private boolean isExistContact(String tag) {
        for (SwipeItemRowData questionData : contactList) {
            if (tag.equals(questionData.getLabel())) {
                return true;
            }
        }
        return false;
    }
}
