/*
 * Starts MediaScreen and checks three things: the books tab's list and the URL opened by a tapped
 * book, the dialogs for an empty books feed and for a failed download, and the second tab's
 * content. Each start() brings up the backend and configures login info first. The error cases
 * edit the shared AppBackend app object and restore it in finally.
 */
package com.renbera.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renbera.configuration.ConfigurationManager;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.backend.AppBackend;

@RunWith(host.AppTestRunner.class)
public class MediaScreenTest {

    private static MediaScreen start() {
        // The backend and login info are set up before the screen is created. Because start()
        // repeats this every time, one test can start the screen twice.
        Host.startBackend();
        Context context = RuntimeEnvironment.getApplication();
        ConfigurationManager.getInstance(context).configureLoginInfo(context.getContentResolver(), "test-device");
        return Host.start(new Intent(context, MediaScreen.class));
    }

    @Test
    public void booksTabListsTheBackendsBooks() {
        MediaScreen screen = start();
        assertEquals("books", screen.getTabHost().getCurrentTabTag());
        // the tab's activity window, a namespace of its own as on Android
        View tab = screen.getTabHost().getTabContentView().getChildAt(0);
        ListView list = (ListView) tab.findViewById(android.R.id.list);
        // The list shows two books. Row 1 is checked for title and author, and row 0 is the book
        // tapped below.
        assertTrue(Host.waitFor(() -> list.getChildCount() == 2));
        assertEquals("Good Neighbours", ((TextView) list.getChildAt(1).findViewById(R.id.media_books_item_title_space)).getText().toString());
        assertEquals("B. Renbera", ((TextView) list.getChildAt(1).findViewById(R.id.media_books_item_author_space)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // Tapping row 0 starts an activity whose data is the book's content URL.
        assertEquals("https://app-backend.example/content/books/walking-together", opened.getDataString());
    }

    @Test
    public void noBooksAndAFailedDownloadShowTheirOwnDialogs() {
        JsonObject app = AppBackend.app("1001");
        JsonObject books = app.getAsJsonObject("mediaBooks");
        // With mediaBooks an empty object, the screen shows its nothing-to-show dialog.
        app.add("mediaBooks", new JsonObject());
        try {
            start();
            assertTrue(Host.waitFor(() -> dialogSays("There is nothing to show here yet.")));
        } finally {
            app.add("mediaBooks", books);
        }
        // With appKey set to key-9999 the download fails and the network dialog appears. finally
        // puts back key-1001.
        app.addProperty("appKey", "key-9999");
        try {
            start();
            assertTrue(Host.waitFor(() -> dialogSays("Please check your network connection and try again.")));
        } finally {
            app.addProperty("appKey", "key-1001");
        }
    }

    private static boolean dialogSays(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns false while there is no dialog or it is hidden, so waitFor keeps polling.
        // contentEquals compares the message text whatever CharSequence type it is.
        return dialog != null && dialog.isShowing() && message.contentEquals(shadowOf(dialog).getMessage());
    }

    @Test
    public void streamingAudioTabOpensTheAudioScreen() {
        MediaScreen screen = start();
        screen.getTabHost().setCurrentTab(1);
        // the second tab's activity window, which shows no books list
        assertEquals(2, screen.getTabHost().getTabContentView().getChildCount());
        assertNull(screen.getTabHost().getTabContentView().getChildAt(1).findViewById(android.R.id.list));
    }
}
