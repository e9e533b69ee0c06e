/*
 * Shows a playground preview page in a JavaScript-enabled WebView, with ground=1 added to its
 * query. Links inside the page load in the same view, except links starting with the gotoTemplate
 * prefix, which open template selection for the funcId after the first dash.
 */
package com.aldaza.interactionworks.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.ViewUtil;
import com.aldaza.interactionworks.ui.base.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_playground_preview)
public class PlaygroundPreviewActivity extends BaseActivity {
	
	@Extra
	String previewUrl;
	
	@ViewById
	WebView webView;
	
	@AfterViews
	void setupViews(){
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// E.g. interactionworks:gotoTemplate-abc splits into two parts and passes abc; a
				// link with no dash opens nothing.
				if(url.startsWith("interactionworks:gotoTemplate")){
					String[] texts=url.split("-");
					if(texts.length>=2){
						String funcId=texts[1];
						gotoTemplateScreen(funcId);
					}
				}else{
					 view.loadUrl(url);
				}
				return true;
		   }
		});
	     
		webView.getSettings().setJavaScriptEnabled(true); 
		ViewUtil.setAppUserAgent(webView);
		// Adds ground=1 with & when the URL already has a query, and otherwise starts one with ?.
		if(previewUrl.contains("?")){
			webView.loadUrl(previewUrl+"&ground=1");
		}else{
			webView.loadUrl(previewUrl+"?ground=1");
		}
	}
	
	private void gotoTemplateScreen(String funcId){
		SelectTemplateActivity_.intent(this)
		.funcId(funcId)
		.start();
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setRawContentView(layoutResID);
	}

}
