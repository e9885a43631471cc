package com.renbera.modules.podcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renbera.general.R;

import com.renbera.general.ModuleIntent;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(host.AppTestRunner.class)
public class PodcastActivityTest {

    @Test
    public void listsTheDatedEpisodesAndHandsTheOneTappedToAPlayer() throws Exception {
        PodcastActivity podcast = Host.start(ModuleIntent.of("61"));

        ListView list = (ListView) podcast.findViewById(R.id.podcast_list_view);
        // The adapter is set once the feed has loaded.
        assertTrue(Host.waitFor(() -> list.getAdapter() != null));
        // The pause lets the list lay out its rows, so the child count can match the adapter
        // count.
        Host.settle(200);
        // the undated trailer is left out
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("Episode 12: Hope", ((TextView) first.findViewById(R.id.podcast_list_item_title)).getText().toString());
        // The day shows without a leading zero and the month as a three-letter name.
        assertEquals("2", ((TextView) first.findViewById(R.id.podcast_list_item_date_day)).getText().toString());
        assertEquals("Mar", ((TextView) first.findViewById(R.id.podcast_list_item_date_month)).getText().toString());

        list.performItemClick(first, 0, 0);
        // Returns the intent passed to startActivity without launching a player.
        Intent player = shadowOf(podcast).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("https://app-backend.example/feeds/audio/episode12.mp3", player.getDataString());
        assertEquals("audio/*", player.getType());
    }
}
