package com.renbera.modules.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renbera.general.ApplicationHandler;
import com.renbera.general.R;

import com.renbera.general.ModuleIntent;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(host.AppTestRunner.class)
public class AudioActivityTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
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
        assertTrue(Host.waitFor(() -> "Stop".equals(button.getText().toString())));
        InternalMediaPlayer player = ApplicationHandler.getMediaPlayer();
        assertTrue(player.isPlaying());
        assertEquals("a1", player.getItemId());

        audio.findViewById(R.id.audio_bar_pause).performClick();
        assertFalse(player.isPlaying());
        audio.findViewById(R.id.audio_bar_play).performClick();
        assertTrue(player.isPlaying());
        SeekBar seek = (SeekBar) audio.findViewById(R.id.audio_bar_seek);
        seek.setProgress(50);
        audio.onStopTrackingTouch(seek);
        assertTrue(Host.waitFor(() -> player.getCurrentPosition() == 100000));
        assertTrue(player.isPlaying());

        button.performClick();
        assertFalse(player.isPlaying());
        assertEquals("Play", button.getText().toString());
    }
}
