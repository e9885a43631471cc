/*
 * Shows one feed item passed in through the launching intent's extras. The title and published
 * text go into text views, the link drives a button that opens it in another app, and the content
 * is wrapped in a styled HTML page and rendered in a WebView. onCreate sets the layout and stores
 * the extras before it calls the four helpers, because each helper reads the extras field and
 * finds its views in that layout. Links tapped inside the rendered content are handed to other
 * apps instead of being followed in place.
 */
package com.renbera.modules.rss;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.renbera.general.A3BannerNotificationActivity;
import com.renbera.general.R;

import java.nio.charset.Charset;

public class RSSItemDetail extends A3BannerNotificationActivity
{
	// the configuration keys for intent passing of elements
	public static String CONFIG_TITLE = "com.renbera.modules.rss.item.title";
	public static String CONFIG_PUBLISHED = "com.renbera.modules.rss.item.published";
	public static String CONFIG_CONTENT = "com.renbera.modules.rss.item.content";
	public static String CONFIG_LINK = "com.renbera.modules.rss.item.link";
	/**
	 * Set once in onCreate. The helpers below assume it is non-null, so they are only called after
	 * the null checks there.
	 */
	private Bundle extras;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		Intent i = getIntent( );

		// The layout must be set before the helpers run, since they look up their views in it.
		// With no intent or no extras, the layout stays as inflated.
		setContentView( R.layout.rss_item_details );

		if( i != null )
		{
			extras = i.getExtras( );

			if( extras != null )
			{
				setItemTitle( );
				setPublished( );
				setLink( );
				setupWebview( );
			} else
			{
				// the intent for this view did not have any extras, don't
				// render anything
			}
		} else
		{
			// the intent for this view was null, don't render anything
		}
	}
	
	private void setItemTitle( )
	{
		String title = extras.getString( CONFIG_TITLE );

		if( title != null )
		{
			TextView t = (TextView) findViewById( R.id.rss_detail_title );
			t.setText( title );
		} else
		{
			// null title, nothing to do here...
		}
	}
	
	private void setPublished( )
	{
		String published = extras.getString( CONFIG_PUBLISHED );

		TextView p = (TextView) findViewById( R.id.rss_detail_published );

		if( published != null )
		{
			p.setText( published );
		} else
		{
			// GONE rather than INVISIBLE, so a missing date takes up no space in the layout.
			p.setVisibility( View.GONE );
		}
	}
	
	private void setLink( )
	{
		// Final so the click listener can capture it. It is only parsed into a Uri when the button
		// is clicked.
		final String link = extras.getString( CONFIG_LINK );

		Button l = (Button) findViewById( R.id.rss_detail_link );

		if( link != null )
		{
			l.setOnClickListener( new View.OnClickListener( )
			{
				@Override
				public void onClick( View v )
				{
					Intent i = new Intent( Intent.ACTION_VIEW );
					i.setData( Uri.parse( link ) );

					startActivity( i );
				}
			} );
		} else
		{
			l.setVisibility( View.GONE );
		}
	}
	
	@SuppressLint( "SetJavaScriptEnabled" )
	private void setupWebview( )
	{
		WebView  webView = (WebView) findViewById( R.id.rss_item_webview );
    	
		// These default clients stay in place only when there is no content, leaving the WebView
		// blank. Otherwise the client is replaced below.
		webView.setWebChromeClient( new WebChromeClient( ) );
		webView.setWebViewClient( new WebViewClient( ) );
    	
    	WebSettings webSettings = webView.getSettings( );
    	webSettings.setBuiltInZoomControls( true );
    	webSettings.setAllowFileAccess( true );
    	webSettings.setJavaScriptEnabled( true );
    	webSettings.setAllowFileAccess( true );
    	webSettings.setDomStorageEnabled( true );
    	webSettings.setAppCacheEnabled( true );
    	
    	String content = extras.getString( CONFIG_CONTENT );
    	
    	if( content != null )
    	{
    		final ProgressDialog dialog = ProgressDialog.show( this, "", "Loading...", true );
    		
    		// The content is placed unchanged inside the body, so it must be an HTML fragment. The
    		// style scales images down to the view width, and the viewport tag fixes the page to
    		// the device width.
    		content = "<html>" +
    				"<head>" +
    				"<style>" +
    					"   img {" +
    					"       max-width: 100%;" +
    					"       height: auto;" +
    					"       padding: 5px;" +
    					"   }" +
    					"   body, html {" +
    					"       margin: 10px;" +
    					"       padding: 0;" +
    					"       font-family: 'Avenir Light', 'Helvetica Neue', sans-serif;" +
    					"       font-size: 14px;" +
    					"   }" +
    					"   .title {" +
    					"       font-size: 18px;" +
    					"       font-weight: 700;" +
    					"       padding-bottom: 4px;" +
    					"   }" +
    					"   .date {" +
    					"       color: gray;" +
    					"       font-size: 14px;" +
    					"       padding-bottom: 4px;" +
    					"   }" +
    					"</style>" +
    				"<meta name=\"viewport\" content=\"width=device-width, initial-scale:1.0, maximum-scale=1.0, user-scalable=0\" />" +
    				"</head>" +
    				"<body>" +
    				content +
    				"</body></html>";
    		
    		// Encoding the UTF-8 bytes as Base64 keeps characters such as '#' and '%' and
    		// non-ASCII text intact, because loadData otherwise treats the data as a URL-style
    		// string. The MIME type names the charset used to decode it.
    		webView.loadData( Base64.encodeToString( content.getBytes( Charset.forName( "UTF-8" ) ), Base64.DEFAULT ), "text/html; charset=UTF-8", "base64" );
    		webView.setWebViewClient( new WebViewClient( )
    		{
    			@Override
    			public boolean shouldOverrideUrlLoading( WebView view, String url )
    			{
    				// Returning true stops the WebView from navigating itself, so each link tapped
    				// in the content opens through whatever app handles ACTION_VIEW for that URI.
    				Intent intent = new Intent( android.content.Intent.ACTION_VIEW, Uri.parse( url ) );
    				startActivity( intent );
    				return true;
    			}
    			
    			@Override
    	        public void onPageFinished( WebView view, String url )
    	        {
    	            // Dismisses only while the dialog is showing, so a repeated finish callback
    	            // does nothing.
    	            if( dialog.isShowing( ) )
    	            {
    	                dialog.dismiss( );
    	            }
    	        }
    			
    			@Override
    			public void onPageStarted( WebView view, String url, Bitmap favicon )
    			{
    				super.onPageStarted( view, url, favicon );
    				// Shows the same dialog again at each page start, paired with the dismiss in
    				// onPageFinished.
    				dialog.show( );
    			}
    		} );
    	} else
    	{
    		// content was null, so there's nothing to load!
    	}
	}
}
