/*
 * Displays a web page inside the app, reading its title, start URI and an external-navigation flag
 * from the launching intent's extras. setupWebview builds the screen, loads the URI with
 * JavaScript, zoom, file access and DOM storage enabled, and installs a WebViewClient. That client
 * hands tel, sms, market and mailto links to other apps. It also sends http and https links out of
 * the app, but only once a page has finished loading and the flag is set. Page-load callbacks
 * share a progress dialog and the initialLoadIsComplete flag, and the lifecycle methods pass
 * pause, resume and destroy on to the WebView.
 */
package com.renbera.modules.webview;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbera.general.A3BannerNotificationActivity;
import com.renbera.general.R;
import com.renbera.helpers.JsonUrlParser;

/**
 * Shared Webview for the App, with initial webview created from a config struct.
 * 
 */
public class InternalWebview extends A3BannerNotificationActivity 
{
	/**
	 * Extra keys the launching intent supplies; CONFIG_EXT_NAV decides whether http and https
	 * links clicked after a page has loaded open outside the app.
	 */
	public final static String CONFIG_TITLE = "com.renbera.webview.title";
	public final static String CONFIG_URI = "com.renbera.webview.uri";
	public final static String CONFIG_EXT_NAV = "com.renbera.webview.external_nav";

	private String title;
	private String uri;
	private WebView viewer;
	private Boolean external_nav = false;
	/**
	 * Cleared by onPageStarted and set by onPageFinished, so links followed while a page is still
	 * loading stay in this WebView.
	 */
	private Boolean initialLoadIsComplete = false;
	
	@Override
	protected void onResume() {
		
		if(viewer != null) viewer.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		
		if(viewer != null) viewer.onPause();
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		Intent intent = getIntent(); 
		// getExtras returns null when the intent carries no extras, and the getString call below
		// would then throw.
		Bundle b = intent.getExtras();
		
		// Parse the config data			
		title = b.getString(CONFIG_TITLE);
		uri = b.getString(CONFIG_URI);
		// getBoolean gives false when the key is absent, so external navigation is off by default.
		external_nav = b.getBoolean(CONFIG_EXT_NAV);
		
		// The content view is set and loading starts before the superclass onCreate runs.
		setupWebview();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(viewer != null) {
			// The WebView is detached from its layout before destroy is called on it.
			LinearLayout layout = (LinearLayout) findViewById(R.id.webview_layout);
			layout.removeView(viewer);
			viewer.removeAllViews();
			viewer.destroy();
		}

	}


	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebview() {
		setContentView(R.layout.webview_activity);

		viewer = (WebView) findViewById(R.id.main_webview);
		TextView tv = (TextView) findViewById(R.id.webview_title);
		tv.setText(title);
		WebSettings webSettings = viewer.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		viewer.loadUrl(uri);
		// The indeterminate dialog is created right after loadUrl and is dismissed in
		// onPageFinished.
		final ProgressDialog dialog = ProgressDialog.show(this, "", "Loading...", true);
		
		// Limits the navigation to this url in the current webview,
		// otherwise external browsers get called.
		viewer.setWebViewClient(new WebViewClient() {
			
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				Intent viewIntent = null;
				
				if(url.startsWith("tel:")) 
				{
					// ACTION_DIAL opens the dialer with the number filled in; it does not place
					// the call.
					viewIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				} 
				else if (url.startsWith("sms:")) 
				{
					viewIntent = new Intent(Intent.ACTION_VIEW); 
					viewIntent.setType("vnd.android-dir/mms-sms");
					// substring(4) drops the "sms:" prefix, so "sms:12345" gives the address
					// "12345".
					viewIntent.putExtra("address", url.substring(4));
				}
				else if(url.startsWith("market:")) 
				{
					viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				} 
				else if(url.startsWith("mailto:")) 
				{
					MailTo mt = MailTo.parse(url);
					viewIntent = new Intent(Intent.ACTION_SEND);
					viewIntent.setType("text/plain");
					// Only the recipient and subject parsed from the mailto URL are copied, and
					// each only when present.
					if(mt.getTo() != null) viewIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
					if(mt.getSubject() != null) viewIntent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
				} 
				else
				{
					// When this test fails, the URL falls through with no intent and the WebView
					// loads it itself.
					if((url.startsWith("http:") || url.startsWith("https:")) &&  initialLoadIsComplete && external_nav)
					{
						viewIntent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse(JsonUrlParser.uriFromJsonString(url)));
					}
				}
				
				// Returning true tells the WebView the URL was handled here, so it does not load
				// it; false lets it load normally.
				if(viewIntent != null) {
					startActivity(viewIntent);
					return true;
				}
				
				return false;
			}
			
			
			public void onPageFinished(WebView view, String url) 
			{
				// The flag is only set when the dialog is still showing, which ties it to the load
				// that onPageStarted began.
				if (dialog.isShowing()) {
					dialog.dismiss();
					initialLoadIsComplete=true;
				}
			}
			
			public void onPageStarted(WebView view, String url, Bitmap favicon) 
			{
				super.onPageStarted(view, url, favicon);
				// Each page start shows the dialog again, so every navigation, not just the first,
				// gets a loading indicator.
				dialog.show();
				initialLoadIsComplete=false;

			}
		});

	}
}
