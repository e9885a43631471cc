/*
 * Starts the in-app web view for module "40" and checks its title and the URL loaded into the
 * WebView. It then calls the screen's WebViewClient by hand. Before onPageFinished, a navigation
 * stays inside the view; after it, a link is sent out as ACTION_VIEW. Module "41" is checked to
 * build an implicit view intent.
 */
package com.renbera.modules.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renbera.general.ModuleIntent;
import com.renbera.general.R;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(host.AppTestRunner.class)
public class InternalWebviewTest {

    @Test
    public void showsTheModulesUrlAndSendsLinksOutOnceLoaded() throws Exception {
        InternalWebview screen = Host.start(ModuleIntent.of("40"));
        WebView web = (WebView) screen.findViewById(R.id.main_webview);
        assertEquals("Our Website", ((TextView) screen.findViewById(R.id.webview_title)).getText().toString());
        assertEquals("https://app-backend.example/content/modules/welcome.html", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        // false leaves the load to the WebView, so a redirect while the page is still loading
        // stays in the view.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.org/redirect"));
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // true means the client took the link, and the intent it started is read next.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/"));
        Intent out = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://example.org/", out.getDataString());
    }

    @Test
    public void anExternalLinkModuleHandsItsUrlToAnotherApp() throws Exception {
        Intent intent = ModuleIntent.of("41");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // With no component, Host.start could not open this intent; Android would choose an app
        // that handles the URL.
        assertNull(intent.getComponent());
        assertEquals("https://app-backend.example/content/modules/welcome.html#give", intent.getDataString());
    }
}
