/*
 * Drives the URL list screen for module "42" and checks what each click starts. Each test builds
 * the screen with Host.start and waits until the list rows are laid out. It then clicks a row and
 * reads the intent the screen started from the activity's Robolectric shadow. The tests cover a
 * web link opened with ACTION_VIEW, a mail link sent with ACTION_SEND and its extras, the
 * empty-list dialog, a row with only a title, and a link that no installed app handles.
 */
package com.renbera.modules.urllist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.renbera.general.ModuleIntent;
import com.renbera.general.MyModule;
import com.renbera.general.R;
import com.renbera.general.api.Url;

import host.Host;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(host.AppTestRunner.class)
public class UrlListViewTest {

    /**
     * getChildAt indexes laid-out child views, so the row must already be drawn; this is why each
     * test first waits on getChildCount.
     */
    private static String title(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.url_list_item_URL_title)).getText().toString();
    }

    @Test
    public void listsTheModulesUrlsAndOpensEachByItsScheme() throws Exception {
        UrlListView screen = Host.start(ModuleIntent.of("42"));
        ListView list = (ListView) screen.findViewById(R.id.url_list_view);
        // waitFor idles the main looper every 20 ms for up to 20 s, because the rows arrive only
        // after the screen's background work posts its result. Row 0 is the web link, row 1 the
        // phone call and row 2 the mail link.
        Host.waitFor(() -> list.getChildCount() == 3);
        assertEquals("Visit our site", title(list, 0));
        assertEquals("Email us", title(list, 2));

        // getNextStartedActivity pops one intent from the activity's queue of started intents, so
        // each click's intent is read exactly once.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://app-backend.example/content/modules/welcome.html", web.getDataString());

        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // EXTRA_EMAIL holds a String array, so the whole array is compared.
        assertArrayEquals(new String[] {"office@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void anEmptyListShowsTheEmptyDialogAndARowWithoutUrlOpensNothing() throws Exception {
        // The module's URL list is replaced before ModuleIntent.of(module) is built, so the screen
        // starts with exactly the list set here.
        MyModule module = ModuleIntent.module("42");
        module.setUrlListData(new ArrayList<Url>());
        UrlListView emptyScreen = Host.start(ModuleIntent.of(module));
        AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(empty.isShowing());
        // The message is compared with the string resource, so a change in wording does not break
        // the test.
        assertEquals(emptyScreen.getString(R.string.module_default_empty_query), shadowOf(empty).getMessage().toString());

        // This Url gets a title but no address, which gives a row that has nothing to open.
        Url noLink = new Url();
        noLink.setUrlTitle("Coming soon");
        ArrayList<Url> urls = new ArrayList<Url>();
        urls.add(noLink);
        module.setUrlListData(urls);
        UrlListView screen = Host.start(ModuleIntent.of(module));
        ListView list = (ListView) screen.findViewById(R.id.url_list_view);
        Host.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Coming soon", title(list, 0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Each screen has its own queue of started intents, so the earlier empty screen cannot
        // supply an intent here.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aLinkThatNoAppOnTheDeviceOpensLeavesTheListShown() throws Exception {
        UrlListView screen = Host.start(ModuleIntent.of("42"));
        // a device without a dialer: only what an installed app handles can start
        shadowOf(screen.getApplication()).checkActivities(true);
        ListView list = (ListView) screen.findViewById(R.id.url_list_view);
        Host.waitFor(() -> list.getChildCount() == 3);
        assertEquals("Call the office", title(list, 1));
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Reaching this check also shows that the click did not throw out of performItemClick.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
