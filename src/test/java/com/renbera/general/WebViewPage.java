package com.renbera.general;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowWebView;

/** The page loadData gives a web view: base64 decoded, else a data URL's text, cut at '#' and '%'-decoded. */
public final class WebViewPage {

    private WebViewPage() {
    }

    public static String of(WebView web) {
        ShadowWebView.LoadData load = shadowOf(web).getLastLoadData();
        // A '#' in data that is not base64 ends the page. Pages that hold '#' therefore match
        // whole only when loaded as base64.
        return "base64".equals(load.encoding) ? new String(Base64.decode(load.data, Base64.DEFAULT), StandardCharsets.UTF_8)
                : Uri.decode(load.data.split("#")[0]);
    }
}
