/*
 * Exercises the audio module: its list, the detail screen, and play, pause and seek on the shared
 * player from ApplicationHandler. It also covers listing without dates, an item with no track, and
 * a list reopened while a track plays. openNotices serves its own feed through Backend.route and
 * passes that feed's URL in the CONFIG_URL extra. Before Play is pressed, ShadowMediaPlayer is
 * given media info for the track URL; otherwise the player has no duration.
 */
package com.renbera.modules.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renbera.general.ApplicationHandler;
import com.renbera.general.R;
import com.renbera.general.WebViewPage;

import com.renbera.general.ModuleIntent;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stub.backend.Backend;

@RunWith(host.AppTestRunner.class)
public class AudioActivityTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The notice contains '%' and '#', so the detail page can only match it after WebViewPage cuts
     * at '#' and decodes.
     */
    private static final String NOTICE = "<p>Gifts go 100% to missions: <a href='#list'>the list</a></p>";

    /** The module on a feed of its own: a notice with no id and no track, then a sermon. */
    private static AudioActivity openNotices() throws Exception {
        // The first item has neither an id nor a playlist. The second item's playlist parts match
        // the shepherd.mp3 URL that the tests later register with ShadowMediaPlayer.
        Backend.route("*", "/feeds/audio-notices.json", ex -> Backend.send(ex, 200, "application/json",
                "{\"items\": [{\"title\": \"Notices\", \"description\": \"" + NOTICE + "\"}, {\"id\": \"a1\","
                + " \"title\": \"The good shepherd\", \"playlist\": {\"distribution_domain\": \"app-backend.example\","
                + " \"container\": \"feeds/audio/\", \"playlist\": \"shepherd.mp3\"}}]}"));
        Intent intent = ModuleIntent.of("63");
        intent.putExtra(AudioActivity.CONFIG_URL, "https://app-backend.example/feeds/audio-notices.json");
        AudioActivity audio = Host.start(intent);
        ListView list = (ListView) audio.findViewById(R.id.audio_list_view);
        assertTrue(Host.waitFor(() -> list.getChildCount() == 2));
        return audio;
    }

    @Test
    public void listsTheTracksAndPlaysPausesAndSeeksTheOneTapped() throws Exception {
        AudioActivity audio = Host.start(ModuleIntent.of("63"));

        ListView list = (ListView) audio.findViewById(R.id.audio_list_view);
        assertTrue(Host.waitFor(() -> list.getChildCount() == 2));
        assertEquals("The good shepherd", text(list.getChildAt(0), R.id.audio_list_item_title));
        assertEquals("March 2, 2025", text(list.getChildAt(0), R.id.audio_list_item_date));

        list.performItemClick(list.getChildAt(0), 0, 0);
        AudioDetail detail = (AudioDetail) Host.next(audio);
        View screen = detail.getWindow().getDecorView();
        assertEquals("The good shepherd", text(screen, R.id.audio_detail_title));
        assertEquals("March 2, 2025", text(screen, R.id.audio_detail_date));

        // the device knows the track: 200 s long, ready at once
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://app-backend.example/feeds/audio/shepherd.mp3"),
                new ShadowMediaPlayer.MediaInfo(200000, 0));
        Button button = (Button) detail.findViewById(R.id.playPauseButton);
        assertEquals("Play", button.getText().toString());
        button.performClick();
        // The button reads "Stop" once playback has begun, which is why the test waits rather than
        // checking straight after the click.
        assertTrue(Host.waitFor(() -> "Stop".equals(button.getText().toString())));
        InternalMediaPlayer player = ApplicationHandler.getMediaPlayer();
        assertTrue(player.isPlaying());
        assertEquals("a1", player.getItemId());

        audio.findViewById(R.id.audio_bar_pause).performClick();
        assertFalse(player.isPlaying());
        audio.findViewById(R.id.audio_bar_play).performClick();
        assertTrue(player.isPlaying());
        SeekBar seek = (SeekBar) audio.findViewById(R.id.audio_bar_seek);
        // setProgress does not call the touch callbacks, so onStopTrackingTouch is called directly
        // to make the seek happen.
        seek.setProgress(50);
        audio.onStopTrackingTouch(seek);
        // A progress of 50 on the 200000 ms track gives 50/100 × 200000 = 100000 ms.
        assertTrue(Host.waitFor(() -> player.getCurrentPosition() == 100000));
        assertTrue(player.isPlaying());

        button.performClick();
        assertFalse(player.isPlaying());
        assertEquals("Play", button.getText().toString());
    }

    @Test
    public void withoutTheDateFormatsTheTracksAreListedUndated() throws Exception {
        // The module intent is built before the proxy properties are set, so its setup fetch does
        // not go through the proxy.
        Intent intent = ModuleIntent.of("63");
        // the date formats can't be fetched: the JDK's HTTPS goes to a proxy that refuses
        System.setProperty("https.proxyHost", System.getProperty("stub.ip"));
        System.setProperty("https.proxyPort", "9");
        try {
            ListView list = (ListView) Host.start(intent).findViewById(R.id.audio_list_view);
            assertTrue(Host.waitFor(() -> list.getChildCount() == 2));
            assertEquals("The good shepherd", text(list.getChildAt(0), R.id.audio_list_item_title));
            assertEquals("", text(list.getChildAt(0), R.id.audio_list_item_date));
        } finally {
            // Clearing the properties in finally keeps later tests' HTTPS requests off the
            // refusing proxy.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void anItemWithoutTrackShowsItsWholeDescriptionAndStaysOnPlay() throws Exception {
        AudioActivity audio = openNotices();
        ListView list = (ListView) audio.findViewById(R.id.audio_list_view);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AudioDetail notice = (AudioDetail) Host.next(audio);
        // The web view holds the notice's whole description, including the link and the '%'.
        assertTrue(WebViewPage.of((WebView) notice.findViewById(R.id.audio_item_webview)).contains(NOTICE));

        Button button = (Button) notice.findViewById(R.id.playPauseButton);
        button.performClick();
        // An item with no track stays on "Play" with the button enabled after a click.
        assertEquals("Play", button.getText().toString());
        assertTrue(button.isEnabled());
    }

    @Test
    public void aListOpenedAgainWhilePlayingShowsTheTrackAndClearsItsBarAtTheEnd() throws Exception {
        AudioActivity first = openNotices();
        ListView list = (ListView) first.findViewById(R.id.audio_list_view);
        // Row 1 is the sermon, because row 0 is the notice with no id.
        list.performItemClick(list.getChildAt(1), 1, 1);
        AudioDetail detail = (AudioDetail) Host.next(first);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://app-backend.example/feeds/audio/shepherd.mp3"),
                new ShadowMediaPlayer.MediaInfo(200000, 0));
        Button button = (Button) detail.findViewById(R.id.playPauseButton);
        button.performClick();
        assertTrue(Host.waitFor(() -> "Stop".equals(button.getText().toString())));

        // the list screen made anew, while the notice without an id heads its feed
        TextView title = (TextView) openNotices().findViewById(R.id.audio_bar_title);
        assertEquals("The good shepherd", title.getText().toString());
        // Firing the completion listener acts as if the track has ended, after which the bar title
        // is cleared.
        shadowOf(ApplicationHandler.getMediaPlayer()).invokeCompletionListener();
        assertEquals("", title.getText().toString());
    }
}
