/*
 * Collects feedback text and contact details and sends them through the Umeng feedback SDK.
 * onCreate creates the FeedbackAgent and its default conversation, then sets up three listeners:
 * the feedback box enables the action button only while it has text, each edit of the contact
 * field is stored in the agent's user info, and the spinner switches the contact field's input
 * type and fills in the saved value. The action button saves the contact again, calls
 * updateUserInfo on a background thread, and adds the trimmed text as a user reply that is synced.
 * The screen closes once the SDK reports the reply as sent.
 */
package com.aldaza.interactionworks.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;
import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.common.Log;
import com.aldaza.interactionworks.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The annotation has no layout; onCreate sets the layout itself before touching any view.
 */
@EActivity
public class FeedbackActivity extends BaseActivity {

    /**
     * Created in onCreate and used by every listener and by the send path; it holds the user info
     * that addUserInfo updates.
     */
    private FeedbackAgent mFeedbackAgent;
    /**
     * The agent's default conversation; replies are added to it and it is synced when sending.
     */
    private Conversation mConversation;

    @ViewById
    EditText feedBackEditText;
    @ViewById
    EditText feedBackContact;
    @ViewById
    Spinner feedBackContactSpinner;

    final int MAX_LENGTH = 20;
    int Rest_Length = MAX_LENGTH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        mFeedbackAgent = new FeedbackAgent(this);
        mConversation = mFeedbackAgent.getDefaultConversation();

        // Starts disabled because the feedback box starts empty; the watcher below turns it on.
        actionButton.setEnabled(false);
        feedBackEditText.requestFocus();

        feedBackEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length is checked before trimming, so whitespace-only text enables the
                // button; onActionButtonClick then trims it and sends nothing.
                if (feedBackEditText.getText().length() <= 0) {
                    // 如果输入框为空，则发送按钮不可用
                    actionButton.setEnabled(false);
                } else {
                    // 否则可用
                    actionButton.setEnabled(true);
                }
            }
        });

        feedBackContact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit stores the current text into the agent's user info; updateUserInfo is
                // called only when sending.
                addUserInfo();
            }
        });

        // 切换联系方式类型时，显示已保存的对应联系方式
        feedBackContactSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Nothing stored yet (first launch) reads as no saved contacts, as in addUserInfo.
                UserInfo userInfo = mFeedbackAgent.getUserInfo();
                Map<String, String> contactInfo = userInfo != null && userInfo.getContact() != null
                        ? userInfo.getContact() : new HashMap<String, String>();
                // Positions 0 to 3 map to phone, QQ, email and other, each with a matching
                // keyboard; other positions change nothing. setText fires the contact watcher, so
                // the shown value is stored again under the new key, and a missing value shows as
                // empty and is saved as an empty string.
                switch (position) {
                    case 0:
                        feedBackContact.setInputType(InputType.TYPE_CLASS_PHONE);
                        feedBackContact.setText(contactInfo.get(CommonUtil.getString(R.string.umeng_fb_contact_key_phone)));
                        break;
                    case 1:
                        feedBackContact.setInputType(InputType.TYPE_CLASS_NUMBER);
                        feedBackContact.setText(contactInfo.get(CommonUtil.getString(R.string.umeng_fb_contact_key_qq)));
                        break;
                    case 2:
                        feedBackContact.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        feedBackContact.setText(contactInfo.get(CommonUtil.getString(R.string.umeng_fb_contact_key_email)));
                        break;
                    case 3:
                        feedBackContact.setInputType(InputType.TYPE_CLASS_TEXT);
                        feedBackContact.setText(contactInfo.get(CommonUtil.getString(R.string.umeng_fb_contact_key_other)));
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setRawContentView(layoutResID);
    }

    @Override
    protected void onActionButtonClick() {
        super.onActionButtonClick();
        String content = feedBackEditText.getText().toString().trim();
        // The contact is saved again just before sending, so the latest text is included.
        addUserInfo();
        // updateUserInfo runs on a new thread that nothing waits for, so it may finish before or
        // after the reply sync.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mFeedbackAgent.updateUserInfo();
            }
        }).start();

        // If the text is empty after trimming, no reply is added and the screen stays open.
        if (!TextUtils.isEmpty(content)) {
            // Clearing the box fires its watcher, which disables the send button again.
            feedBackEditText.getEditableText().clear();
            mConversation.addUserReply(content);
            syncReply();
            CommonUtil.hideKeyboard(this);
        }
    }

    private void addUserInfo() {
        try {
            UserInfo userInfo = mFeedbackAgent.getUserInfo();
            // Null user info or contact map from the agent is replaced with a new object, so the
            // first save works.
            if (userInfo == null) {
                userInfo = new UserInfo();
            }

            Map<String, String> contactInfo = userInfo.getContact();
            if (contactInfo == null) {
                contactInfo = new HashMap<String, String>();
            }

            String newContact = feedBackContact.getText().toString().trim();
            int index = feedBackContactSpinner.getSelectedItemPosition();

            // Same 0 to 3 mapping as the spinner listener; an unknown index still stores the user
            // info with its contacts unchanged.
            switch (index) {
                case 0:
                    contactInfo.put(CommonUtil.getString(R.string.umeng_fb_contact_key_phone), newContact);
                    break;
                case 1:
                    contactInfo.put(CommonUtil.getString(R.string.umeng_fb_contact_key_qq), newContact);
                    break;
                case 2:
                    contactInfo.put(CommonUtil.getString(R.string.umeng_fb_contact_key_email), newContact);
                    break;
                case 3:
                    contactInfo.put(CommonUtil.getString(R.string.umeng_fb_contact_key_other), newContact);
                    break;
            }

            userInfo.setContact(contactInfo);
            mFeedbackAgent.setUserInfo(userInfo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void syncReply() {
        // The screen closes only when the SDK reports the user reply as sent; developer replies
        // are only logged.
        mConversation.sync(new SyncListener() {
            @Override
            public void onSendUserReply(List<Reply> replyList) {
                Log.d("onSendUserReply:" + replyList.toString());
                CommonUtil.toast(R.string.feedback_sent);
                finish();
            }

            @Override
            public void onReceiveDevReply(List<Reply> replyList) {
                Log.d("onReceiveDevReply:" + replyList.toString());
            }

        });
    }

}
