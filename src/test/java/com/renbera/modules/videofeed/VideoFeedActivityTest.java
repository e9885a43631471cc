/*
 * Drives the video feed for module "62". VideoFeedActivity lists the feed entries; a container
 * entry opens another VideoFeedActivity for its children, and a video entry opens
 * VideoFeedDisplayActivity. Host.next starts whichever activity the last click asked for.
 * Pull-to-refresh is simulated with raw touch events on the SwipeRefreshLayout. Backend.route
 * answers chosen feed paths itself, which sets up a stalled refresh and an unreadable date. The
 * runner's per-test reset does not include VideoFeedSingleton, so one test clears it by hand.
 */
package com.renbera.modules.videofeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renbera.general.R;

import com.renbera.general.ModuleIntent;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.Backend;

@RunWith(host.AppTestRunner.class)
public class VideoFeedActivityTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The list once the feed shows, with its rows laid out. */
    private static ListView list(Activity screen, String firstTitle) {
        // The wait checks row 0's title as well as the row count, so after a refresh it passes
        // only once new rows have replaced the old ones: list(videos, "Easter highlights") fails
        // while "Welcome to Renbera" is still first. assertTrue fails the test once the 20 s limit
        // passes.
        ListView list = (ListView) screen.findViewById(R.id.video_feed_list_view);
        assertTrue(Host.waitFor(() -> list.getChildCount() > 0
                && firstTitle.equals(text(list.getChildAt(0), R.id.videoFeedTitleLabel))));
        return list;
    }

    private static void touch(View view, int action, float y) {
        // Each event uses the current uptime for both its down time and its event time, x 100, the
        // given y and no meta state. recycle returns it to the pool once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Pulls the screen's list down far enough to refresh it. */
    private static SwipeRefreshLayout pull(Activity screen) {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.swipe_container);
        // The down, move and up events form one continuous drag from y 10 to y 400; the up event
        // ends the gesture, and the layout then judges the pull.
        touch(swipe, MotionEvent.ACTION_DOWN, 10);
        touch(swipe, MotionEvent.ACTION_MOVE, 200);
        touch(swipe, MotionEvent.ACTION_UP, 400);
        return swipe;
    }

    @Test
    public void listsTheFeedOpensContainersAndVideosAndRefreshesByPull() throws Exception {
        VideoFeedActivity videos = Host.start(ModuleIntent.of("62"));

        assertEquals("Videos", text(videos.getWindow().getDecorView(), R.id.feed_title));
        ListView list = list(videos, "Welcome to Renbera");
        // the entry of an unknown type is skipped
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("03/01/2025", text(list.getChildAt(0), R.id.videoFeedDateLabel));
        assertEquals("Sermon series", text(list.getChildAt(1), R.id.videoFeedTitleLabel));

        // Row 1 is a container, so the click queues an intent for another VideoFeedActivity; the
        // cast fails if a different screen was asked for.
        list.performItemClick(list.getChildAt(1), 1, 1);
        VideoFeedActivity series = (VideoFeedActivity) Host.next(videos);
        assertEquals("Sermon series", text(series.getWindow().getDecorView(), R.id.feed_title));
        ListView parts = list(series, "Part one");
        assertEquals(2, parts.getAdapter().getCount());

        // Row 1 of the container is a video, so this click opens the display screen.
        parts.performItemClick(parts.getChildAt(1), 1, 1);
        VideoFeedDisplayActivity display = (VideoFeedDisplayActivity) Host.next(series);
        assertEquals("Part two", text(display.getWindow().getDecorView(), R.id.videoFeedItemTitleTextView));
        assertEquals("02/09/2025", text(display.getWindow().getDecorView(), R.id.videoFeedItemDateTextView));

        // The first screen is still alive, because nothing here destroys it, so it can be pulled
        // after the others were opened.
        View swipe = videos.findViewById(R.id.swipe_container);
        touch(swipe, MotionEvent.ACTION_DOWN, 10);
        touch(swipe, MotionEvent.ACTION_MOVE, 200);
        touch(swipe, MotionEvent.ACTION_UP, 400);
        list(videos, "Easter highlights");
    }

    @Test
    public void aRefreshThatFailsKeepsTheListShownAndTheScreenFree() throws Exception {
        // the refresh feed's server answers nothing within the 10 s the app waits
        Backend.route("*", "/feeds/videos-stalled.json", ex -> {
            try {
                // The sleep holds the response for 12 s, and the interrupt flag is restored if the
                // sleep is cut short.
                Thread.sleep(12000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        Intent intent = ModuleIntent.of("62");
        // Only the refresh URL is pointed at the stalled path, so the first load still fills the
        // list normally.
        intent.putExtra(VideoFeedActivity.CONFIG_REFRESH_FEED_URL, "https://app-backend.example/feeds/videos-stalled.json");
        VideoFeedActivity videos = Host.start(intent);
        ListView list = list(videos, "Welcome to Renbera");
        SwipeRefreshLayout swipe = pull(videos);
        // the loading dialog gives way to the alert
        assertTrue(Host.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)));
        assertFalse(swipe.isRefreshing());
        // The old rows stay clickable after the failed refresh.
        list.performItemClick(list.getChildAt(0), 0, 0);
        VideoFeedDisplayActivity display = (VideoFeedDisplayActivity) Host.next(videos);
        assertEquals("Welcome to Renbera", text(display.getWindow().getDecorView(), R.id.videoFeedItemTitleTextView));

        // a container's screen has no refresh URL of its own
        list.performItemClick(list.getChildAt(1), 1, 1);
        VideoFeedActivity series = (VideoFeedActivity) Host.next(videos);
        list(series, "Part one");
        // With no refresh URL, the pull ends with no spinner, and the check after it shows that no
        // dialog is left showing.
        assertFalse(pull(series).isRefreshing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theVideoScreenRestoredInANewProcessOpensAndPauses() {
        // a new process: no item selected in the singleton
        VideoFeedSingleton.getInstance().setSelectedVideoFeedItem(null);
        // setup(new Bundle()) creates the activity with saved state, as after a process restart,
        // and then pauses it; the test passes if none of this throws and the title is empty.
        VideoFeedDisplayActivity display = Robolectric.buildActivity(VideoFeedDisplayActivity.class).setup(new Bundle()).pause().get();
        assertEquals("", text(display.getWindow().getDecorView(), R.id.videoFeedItemTitleTextView));
    }

    @Test
    public void aVideoWithoutAReadableDateIsListedAndShownUndated() throws Exception {
        // The single video's created value is text that is not a date, so both the row and the
        // display screen fall back to an empty date.
        Backend.route("*", "/feeds/videos-undated.json", ex -> Backend.send(ex, 200, "application/json",
                "{\"result\": {\"items\": [{\"type\": \"video\", \"id\": \"v9\", \"title\": \"Live stream\","
                + " \"created\": \"March 2025\", \"embedHtml\": \"<p>Live</p>\"}], \"config\": {}}}"));
        Intent intent = ModuleIntent.of("62");
        intent.putExtra(VideoFeedActivity.CONFIG_FEED_URL, "https://app-backend.example/feeds/videos-undated.json");
        VideoFeedActivity videos = Host.start(intent);
        ListView list = list(videos, "Live stream");
        assertEquals("", text(list.getChildAt(0), R.id.videoFeedDateLabel));
        list.performItemClick(list.getChildAt(0), 0, 0);
        VideoFeedDisplayActivity display = (VideoFeedDisplayActivity) Host.next(videos);
        assertEquals("", text(display.getWindow().getDecorView(), R.id.videoFeedItemDateTextView));
    }
}
