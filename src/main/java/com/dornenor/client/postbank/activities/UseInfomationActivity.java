/*
 * Shows a bundled agreement page. onCreate enables JavaScript in the WebView, registers
 * WebAppInterface under the name "Android" and loads the text of the asset html/agreement.html,
 * which getFromAssets reads into one string.
 */
package com.dornenor.client.postbank.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.dornenor.client.postbank.R;
import com.dornenor.client.postbank.activities.common.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@SuppressLint("JavascriptInterface")
public class UseInfomationActivity extends BaseActivity{

	private WebView useWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_infomation);
		useWebView = (WebView) findViewById(R.id.useInfo_webView);
		useWebView.getSettings().setJavaScriptEnabled(true);
		useWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
		processWebString();
	}
	

	private void processWebString(){
		
		
		String tpl = getFromAssets("html/agreement.html");

		// The HTML is passed as a string with a null base URL and declared as UTF-8.
		useWebView.loadDataWithBaseURL(null, tpl, "text/html", "utf-8", null);
	}
	
	public class WebAppInterface {
	    Context mContext;

	    /** Instantiate the interface and set the context */
	    WebAppInterface(Context c) {
	        mContext = c;
	    }

	    /** Show a toast from the web page */
	    public void showToast(String toast) {
	        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	    }
	}
	
	/**
	 * Reads the asset line by line and joins the lines without separators, so "<p>a</p>" and
	 * "<p>b</p>" on two lines become "<p>a</p><p>b</p>". Any exception is printed and an empty
	 * string returned, leaving the page blank.
	 */
	public String getFromAssets(String fileName){
		// The reader uses the platform default charset; try-with-resources closes both readers
		// even when reading fails.
		try (InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
				BufferedReader bufReader = new BufferedReader(inputReader)) {
			String line="";
			String result="";
			while((line = bufReader.readLine()) != null)
				result += line;
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

}
