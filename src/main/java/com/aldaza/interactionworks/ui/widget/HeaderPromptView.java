/*
 * Shows a prompt strip that displays either an error text or a normal text from its inflated
 * layout, never both at once. A normal prompt hides the whole view after PROMPT_DURATION, while an
 * error prompt stays until hideView is called. Both show methods share one pending hide task and
 * cancel it before showing anything.
 */
package com.aldaza.interactionworks.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldaza.interactionworks.R;

public class HeaderPromptView extends FrameLayout {
    private TextView errorPrompt;
    private TextView normalPrompt;
    /**
     * Delay in milliseconds, as passed to postDelayed, before a normal prompt hides itself; error
     * prompts have no timer.
     */
    public static final int PROMPT_DURATION = 300;
    /**
     * Keeps the last scheduled hide so that the next show call can cancel it.
     */
    private Runnable pendingHide;
    public HeaderPromptView(Context context) {
        this(context,null);
    }

    public HeaderPromptView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public HeaderPromptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context){
        inflate(context, R.layout.header_prompt_layout,this);
        errorPrompt = (TextView)findViewById(R.id.errorPrompt);
        normalPrompt= (TextView)findViewById(R.id.normalPrompt);
    }

    /**
     * 显示错误提示进度
     * @param errorText 需要显示的文本
     */
    public void showErrorPrompt(String errorText){
        // Cancelling first keeps an error visible when it follows a normal prompt; otherwise the
        // earlier timer would hide it.
        removeCallbacks(pendingHide);
        setVisibility(VISIBLE);
        errorPrompt.setVisibility(VISIBLE);
        normalPrompt.setVisibility(GONE);
        errorPrompt.setText(errorText);
    }


    /**
     * 显示正常提示进度
     * @param prompt 需要显示的文本
     */
    public void showNormalPrompt(String prompt){
        removeCallbacks(pendingHide);
        setVisibility(VISIBLE);
        errorPrompt.setVisibility(GONE);
        normalPrompt.setVisibility(VISIBLE);
        normalPrompt.setText(prompt);
        //在一定事件后，自动隐藏视图
        postDelayed(pendingHide = new Runnable() {
            @Override
            public void run() {
                hideView();
            }
        },PROMPT_DURATION);
    }

    /**
     * 隐藏自己
     */
    public void hideView(){
        setVisibility(GONE);
    }
}
