/*
 * Opens RSS module 60 and checks the list rows, the item detail screen, a feed that cannot be
 * reached, and what happens when the date formats cannot be fetched. intent() starts the backend,
 * makes sure the image loader is set up and can point the module at another feed. The last case
 * sends the JDK's HTTPS traffic to a proxy through system properties and clears them in finally,
 * so later cases are unaffected.
 */
package com.renbera.modules.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renbera.general.R;
import com.renbera.general.WebViewPage;

import com.renbera.general.ModuleIntent;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(host.AppTestRunner.class)
public class RSSActivityTest {

    /** Opens module 60 through pairModuleIntent, its feed replaced when one is given. */
    private static RSSActivity open(String feed) throws Exception {
        return Host.start(intent(feed));
    }

    /**
     * The intent is built apart from starting, so a case can change the environment between the
     * two steps.
     */
    private static Intent intent(String feed) throws Exception {
        Host.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        // the home screen, resumed before any module, has set up the image loader
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
        Intent intent = ModuleIntent.of("60");
        if (feed != null) {
            // CONFIG_RAW_URL replaces the module's feed URL only when a feed is given; null keeps
            // the default.
            intent.putExtra(RSSActivity.CONFIG_RAW_URL, feed);
        }
        return intent;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheFeedAndOpensTheItemTapped() throws Exception {
        RSSActivity rss = open(null);
        ListView list = (ListView) rss.findViewById(R.id.rss_list_view);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null));
        assertEquals(2, list.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh row, so the values do not depend on
        // which rows are laid out.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Spring picnic announced", text(first, R.id.rss_list_item_title));
        // The list pads the day, "03", while the detail screen below shows "3".
        assertEquals("March 03, 2025", text(first, R.id.rss_list_item_date));
        // The first summary carries surrounding whitespace, so it is trimmed before comparing.
        assertEquals("Join us at the park on Saturday for food and games.", text(first, R.id.rss_list_item_summary).trim());
        // a description with no blank line is the summary whole
        assertEquals("Rehearsals now start at 7 pm on Thursdays.", text(list.getAdapter().getView(1, null, list), R.id.rss_list_item_summary));
        ImageView background = (ImageView) rss.findViewById(R.id.rss_background_image);
        // The background image loads asynchronously, so this polls until a drawable is set.
        assertTrue(Host.waitFor(() -> background.getDrawable() != null));

        list.performItemClick(first, 0, 0);
        RSSItemDetail detail = (RSSItemDetail) Host.next(rss);
        assertEquals("Spring picnic announced", text(detail.getWindow().getDecorView(), R.id.rss_detail_title));
        assertEquals("March 3, 2025", text(detail.getWindow().getDecorView(), R.id.rss_detail_published));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rss_detail_link).getVisibility());
    }

    @Test
    public void anUnreachableFeedShowsAnEmptyList() throws Exception {
        RSSActivity rss = open("https://app-backend.example/feeds/missing.rss");
        ListView list = (ListView) rss.findViewById(R.id.rss_list_view);
        assertTrue(Host.waitFor(() -> list.getAdapter() != null));
        // An unreachable feed still gets an adapter, just with no items.
        assertEquals(0, list.getAdapter().getCount());
        // The latest dialog, the loading one, must be dismissed rather than left open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutTheDateFormatsTheNewsIsUndatedAndAnItemShowsItsWholeText() throws Exception {
        // The feed is fetched over plain HTTP, so the HTTPS proxy settings below do not block it;
        // the backend is started while building the intent, before those settings apply.
        Intent intent = intent("http://app-backend.example/feeds/news.rss");
        // the date formats can't be fetched: the JDK's HTTPS goes to a proxy that refuses
        System.setProperty("https.proxyHost", System.getProperty("stub.ip"));
        System.setProperty("https.proxyPort", "9");
        try {
            RSSActivity rss = Host.start(intent);
            ListView list = (ListView) rss.findViewById(R.id.rss_list_view);
            assertTrue(Host.waitFor(() -> list.getAdapter() != null));
            assertEquals(2, list.getAdapter().getCount());
            View first = list.getAdapter().getView(0, null, list);
            // Without the formats, the row shows an empty date rather than a raw one.
            assertEquals("", text(first, R.id.rss_list_item_date));

            list.performItemClick(first, 0, 0);
            RSSItemDetail detail = (RSSItemDetail) Host.next(rss);
            // The published line is hidden completely instead of being left blank.
            assertEquals(View.GONE, detail.findViewById(R.id.rss_detail_published).getVisibility());
            // the paragraph's style holds a colour code
            assertTrue(WebViewPage.of((WebView) detail.findViewById(R.id.rss_item_webview)).contains("Join us at the park on Saturday"));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
