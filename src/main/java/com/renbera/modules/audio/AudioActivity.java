/*
 * Lists audio items from a JSON feed and shows a bar with the player's title, elapsed time and a
 * seek bar. Loading runs in two background steps in a fixed order: DateFormatRetriever first fills
 * DATE_FORMATS with date patterns, and only its onPostExecute starts AudioRetriever, whose parsing
 * of each item's "date" depends on those patterns. AudioRetriever fills items, then showFeed binds
 * them to the list and closes the loading dialog. Tapping an item opens AudioDetail with the
 * item's fields as extras, and the bar polls the static player every 100 ms while it plays.
 */
package com.renbera.modules.audio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renbera.general.A3BannerNotificationActivity;
import com.renbera.general.ApplicationHandler;
import com.renbera.general.CommonUtilities;
import com.renbera.general.Log;
import com.renbera.general.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeParser;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioActivity extends A3BannerNotificationActivity
        implements
        MediaPlayer.OnCompletionListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Intent extra key under which the caller passes the feed URL that pullFeed reads.
     */
    public static String CONFIG_URL = "com.renbera.modules.audio.config";
    /**
     * Charset used to decode the feed response in AudioRetriever.
     */
    public static String DEFAULT_ENCODING = "UTF-8";

    /**
     * Static, so one reference is kept across instances of this screen; setupPlayer fills it only
     * while it is still null.
     */
    public static InternalMediaPlayer player;

    private ListView listView;
    ProgressDialog dialog;

    /**
     * Filled from a background thread by AudioRetriever before showFeed hands it to the adapter;
     * list positions match indexes here, which the item click handler relies on.
     */
    ArrayList<AudioItem> items = new ArrayList<>();
    /**
     * Date patterns read from the server; convertDateString builds its parser from whatever is
     * here when it runs, so an empty list gives every item a null date.
     */
    private static ArrayList<String> DATE_FORMATS;

    /**
     * Set by AudioRetriever on a read timeout and read later on the UI thread by showFeed to show
     * error toasts instead of the list.
     */
    public boolean timedOut = false;

    /**
     * Shared by all instances; runs the 100 ms polling of updateTimeTask.
     */
    private static Handler handler = new Handler();
    private TextView title;
    private TextView progress;
    private SeekBar seek;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_listview);

        title = (TextView) findViewById(R.id.audio_bar_title);
        progress = (TextView) findViewById(R.id.audio_bar_progress);
        seek = (SeekBar) findViewById(R.id.audio_bar_seek);

        seek.setOnSeekBarChangeListener(this);

        // Indeterminate and not cancelable; showFeed dismisses it at the end of loading.
        dialog = ProgressDialog.show(this, "", "Loading...", true, false);

        // Cleared on each creation, so the size check below sends loading through pullDateFormats
        // first.
        DATE_FORMATS = new ArrayList<>();

        setTitle();
        setupButtons();

        // Loads only when no items are held yet.
        if (items == null || items.size() == 0) {
            if (DATE_FORMATS.size() == 0) {
                pullDateFormats();
            } else {
                pullFeed();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupPlayer();
    }

    /**
     * Syncs the bar with the player: when it is neither playing nor paused by the user the bar is
     * cleared and seeking disabled; otherwise polling restarts and the matching item's title is
     * shown.
     */
    private void setupPlayer() {
        if (player == null) {
            // First use only; later calls keep the same static reference.
            player = ApplicationHandler.getMediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        // The player outlives this screen, so its end goes to the screen shown now.
        player.setOnCompletionListener(this);

        if (player != null) {
            if (!player.isPlaying() && !paused) {
                title.setText("");
                progress.setText("");
                seek.setEnabled(false);
            } else {
                // Restarts the progress polling, which stops on its own whenever the player is not
                // playing.
                handler.postDelayed(updateTimeTask, 100);
                AudioItem current = getPlayingItem();

                // null when no listed item carries the player's id, for example before the feed
                // has loaded; the title and seek bar are then left as they are.
                if (current != null) {
                    title.setText(current.getTitle());
                    seek.setEnabled(true);
                }
            }
        }
    }

    /**
     * Linear search of items for the entry whose id equals the id tagged on the player
     * (AudioDetail sets it with setItemId before preparing); returns null when none matches.
     */
    private AudioItem getPlayingItem() {
        if (player == null) {
            setupPlayer();
        }

        AudioItem result = null;
        for (AudioItem item : items) {
            // getId() is null when the JSON item had no "id"; such an item is never the one playing.
            if (item.getId() != null && item.getId().equals(player.getItemId())) {
                result = item;
                break;
            }
        }

        return result;
    }

    private void setupButtons() {
        ImageButton btnPrevious = (ImageButton) findViewById(R.id.audio_bar_previous);
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previous();
            }
        });

        ImageButton btnPlay = (ImageButton) findViewById(R.id.audio_bar_play);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });

        ImageButton btnPause = (ImageButton) findViewById(R.id.audio_bar_pause);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });

        ImageButton btnNext = (ImageButton) findViewById(R.id.audio_bar_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    private void previous() {
        // TODO implement this
    }

    /**
     * paused records a user pause so setupPlayer keeps the bar shown while the track is stopped
     * mid-way.
     */
    private void play() {
        player.start();
        paused = false;
    }

    private Boolean paused = false;

    private void pause() {

        player.pause();
        paused = true;
    }

    private void next() {
        // TODO implement this
    }

    /**
     * Step one of loading; DateFormatRetriever.onPostExecute starts pullFeed when it finishes.
     */
    private void pullDateFormats() {
        DateFormatRetriever retriever = new DateFormatRetriever();
        retriever.execute();
    }

    private void pullFeed() {
        URL url;

        try {
            // A malformed URL in the extra is only logged and no request is started.
            url = new URL(this.getIntent().getStringExtra(AudioActivity.CONFIG_URL));
            AudioRetriever retriever = new AudioRetriever(url);
            retriever.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a plain URLConnection on url and returns its stream, or null when opening fails or
     * yields no stream.
     */
    private InputStream getInputStream(URL url) {
        try {
            URLConnection connection = url.openConnection();

            if (connection != null) {
                InputStream inputStream = connection.getInputStream();

                if (inputStream != null) {
                    return inputStream;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Runs on the UI thread after the feed request; on a timeout it shows two toasts and leaves
     * the list unbound, otherwise it binds items to the list.
     */
    private void showFeed() {
        if (timedOut) {
            Toast.makeText(this, "Request timed out", Toast.LENGTH_SHORT).show();
            Toast.makeText(this, "Please check your connection", Toast.LENGTH_LONG).show();
        } else {
            listView = (ListView) findViewById(R.id.audio_list_view);

            AudioArrayAdapter adapter = new AudioArrayAdapter(this, R.layout.audio_list_item, items);

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes items directly because the adapter is built over this same
                    // list.
                    AudioItem item = items.get(position);

                    Intent i = new Intent(view.getContext(), AudioDetail.class);

                    // Each extra is added only when the field is set, so AudioDetail reads null
                    // for absent ones and hides the matching view.
                    if (item.getId() != null) {
                        i.putExtra(AudioDetail.CONFIG_ID, item.getId());
                    }
                    if (item.getTitle() != null) {
                        i.putExtra(AudioDetail.CONFIG_TITLE, item.getTitle());
                    }
                    if (item.getDate() != null) {
                        // Formatted as full month name, unpadded day and four-digit year;
                        // AudioDetail shows this string as is.
                        i.putExtra(AudioDetail.CONFIG_PUBLISHED, item.getDate().toString(DateTimeFormat.forPattern("MMMM d, yyyy")));
                    }
                    if (item.getDescription() != null) {
                        i.putExtra(AudioDetail.CONFIG_CONTENT, item.getDescription());
                    }
                    // getURLString returns null unless all its parts are present, so an item
                    // without a complete stream URL carries no playlist extra and cannot be played
                    // in AudioDetail.
                    if (item.getPlaylist() != null && item.getPlaylist().getURLString() != null) {
                        i.putExtra(AudioDetail.CONFIG_PLAYLIST, item.getPlaylist().getURLString());
                    }
                    if (item.getImage() != null) {
                        i.putExtra(AudioDetail.CONFIG_IMAGE, item.getImage().getURLString());
                    }
                    if (item.getSquareImage() != null) {
                        i.putExtra(AudioDetail.CONFIG_IMAGE_SQUARE, item.getSquareImage().getURLString());
                    }

                    startActivity(i);
                }
            });
        }

        // Run after the list is bound so getPlayingItem can find the playing item's title in the
        // freshly loaded items.
        setupPlayer();

        dialog.dismiss();
    }

    /**
     * Parses timestamp with a Joda formatter that accepts any pattern in DATE_FORMATS, each added
     * as one alternative parser. For example with patterns "yyyy-MM-dd" and "dd/MM/yyyy", text in
     * either layout parses, while text fitting neither throws IllegalArgumentException, which is
     * caught below and leaves null.
     */
    private DateTime convertDateString(String timestamp) {
        // Define a list of formatters based on what is current in DATE_FORMATS
        ArrayList<DateTimeParser> parsers = new ArrayList<>();
        for (String format : DATE_FORMATS) {
            parsers.add(DateTimeFormat.forPattern(format).getParser());
        }
        // With no patterns loaded there is nothing to build a parser from, so the date stays null.
        if (parsers.isEmpty()) {
            return null;
        }

        // Build our formatter based on the parsers set up above
        DateTimeFormatter formatter = new DateTimeFormatterBuilder().append(null, parsers.toArray(new DateTimeParser[parsers.size()])).toFormatter();

        DateTime result = null;

        try {
            // Attempt to parse the date with our newly created formatter. Will throw
            // one of two exceptions if the string passed does not match one of the
            // formats originally parsed in
            result = formatter.parseDateTime(timestamp);
        } catch (UnsupportedOperationException | IllegalArgumentException e) {
            // The timestamp matched none of the formats; the date stays null.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Schedules the next poll 100 ms from now; called after a seek to resume updates.
     */
    public void updateProgressBar() {
        handler.postDelayed(updateTimeTask, 100);
    }

    /**
     * Reads position and duration, updates the time text and seek bar, then reposts itself after
     * 100 ms; once the player stops playing it does not repost, ending the loop until something
     * schedules it again.
     */
    private Runnable updateTimeTask = new Runnable() {
        @Override
        public void run() {
            if (player.isPlaying()) {
                long total = player.getDuration();
                long current = player.getCurrentPosition();

                progress.setText(utils.milliSecondsToTimer(current) + " / " + utils.milliSecondsToTimer(total));

                // This local int is declared after the setText above, so that line still refers to
                // the progress TextView field.
                int progress = utils.getProgressPercentage(current, total);
                Log.d("amp-audio", progress + "");
                seek.setProgress(progress);

                // Make sure we update this again later
                handler.postDelayed(this, 100);
            }
        }
    };

    private AudioUtilities utils = new AudioUtilities();

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.d("MEDIA_PLAYER", "onProgressChanged");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops polling while the user drags so the timer does not move the thumb under their
        // finger.
        handler.removeCallbacks(updateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Clears any pending poll so that updateProgressBar below leaves a single loop running.
        handler.removeCallbacks(updateTimeTask);

        int duration = player.getDuration();
        // Converts the seek bar position into a time in the track, scaled by duration through
        // utils.
        int current = utils.progressToTimer(seekBar.getProgress(), duration);

        Log.d("MEDIA_PLAYER", "Seeking to " + current);

        // The player is paused for the seek and started afterwards, so a seek also resumes a
        // paused track.
        player.pause();
        player.seekTo(current);
        player.start();

        updateProgressBar();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        title.setText("");
        progress.setText("");
        seek.setProgress(0);
        seek.setEnabled(false);

        player.reset();
    }

    /**
     * Fetches the feed JSON in the background and parses its "items" array into items;
     * onPostExecute then calls showFeed on the UI thread. Its String result is always null, as the
     * outcome travels through items and timedOut.
     */
    private class AudioRetriever extends AsyncTask<String, Void, String> {
        URL url;

        public AudioRetriever(URL url) {
            this.url = url;
        }

        @Override
        protected String doInBackground(String... params) {
            HttpGet request = new HttpGet(url.toString());
            String result = null;
            InputStream inputStream = null;
            // Connection and read both time out after 5000 ms; a read timeout raises
            // SocketTimeoutException and sets timedOut, while other I/O failures are only logged
            // and leave result null.
            int timeoutConnection = 5000;
            HttpParams p = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(p, timeoutConnection);
            HttpConnectionParams.setSoTimeout(p, 5000);

            DefaultHttpClient httpClient = new DefaultHttpClient(p);
            inputStream = getInputStream(url);

            try {
                HttpResponse response = httpClient.execute(request);
                HttpEntity entity = response.getEntity();
                inputStream = entity.getContent();

                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        inputStream, DEFAULT_ENCODING), 8);
                StringBuilder sb = new StringBuilder();

                String line = null;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line endings, so each line is rejoined with "\n".
                    sb.append(line + "\n");
                }
                result = sb.toString();
            } catch (SocketTimeoutException e) {
                timedOut = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


            // On any failure result is null and items stays empty, so showFeed binds an empty list
            // unless timedOut is set.
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray results = json.getJSONArray("items");

                    // Every field is optional and missing keys stay unset on the item. A
                    // JSONException, such as a missing "items" array or a non-object "image", ends
                    // parsing but keeps the items added before it.
                    for (int x = 0; x < results.length(); x++) {
                        JSONObject raw = results.getJSONObject(x);

                        AudioItem i = new AudioItem();
                        if (raw.has("id")) {
                            i.setId(raw.getString("id"));
                        }
                        if (raw.has("title")) {
                            i.setTitle(raw.getString("title"));
                        }
                        if (raw.has("author")) {
                            i.setAuthor(raw.getString("author"));
                        }
                        if (raw.has("description")) {
                            i.setDescription(raw.getString("description"));
                        }
                        if (raw.has("date")) {
                            // Relies on DATE_FORMATS already being loaded, which the call order
                            // from DateFormatRetriever ensures.
                            i.setDate(convertDateString(raw.getString("date")));
                        }
                        if (raw.has("image")) {
                            JSONObject json_image = raw.getJSONObject("image");

                            AudioImage image = new AudioImage();
                            if (json_image.has("distribution_domain")) {
                                image.setDistributionDomain(json_image.getString("distribution_domain"));
                            }
                            if (json_image.has("bucket")) {
                                image.setBucket(json_image.getString("bucket"));
                            }
                            if (json_image.has("container")) {
                                image.setContainer(json_image.getString("container"));
                            }
                            if (json_image.has("image")) {
                                image.setImage(json_image.getString("image"));
                            }
                            i.setImage(image);
                        }
                        // Same layout as "image"; this square variant is the one AudioDetail
                        // displays.
                        if (raw.has("image-square")) {
                            JSONObject json_image = raw.getJSONObject("image-square");

                            AudioImage image = new AudioImage();
                            if (json_image.has("distribution_domain")) {
                                image.setDistributionDomain(json_image.getString("distribution_domain"));
                            }
                            if (json_image.has("bucket")) {
                                image.setBucket(json_image.getString("bucket"));
                            }
                            if (json_image.has("container")) {
                                image.setContainer(json_image.getString("container"));
                            }
                            if (json_image.has("image")) {
                                image.setImage(json_image.getString("image"));
                            }
                            i.setSquareImage(image);
                        }
                        // Becomes the stream source; AudioPlaylist.getURLString joins its parts
                        // into the URL AudioDetail plays.
                        if (raw.has("playlist")) {
                            JSONObject json_audio = raw.getJSONObject("playlist");

                            AudioPlaylist audio = new AudioPlaylist();
                            if (json_audio.has("distribution_domain")) {
                                audio.setDistributionDomain(json_audio.getString("distribution_domain"));
                            }
                            if (json_audio.has("bucket")) {
                                audio.setBucket(json_audio.getString("bucket"));
                            }
                            if (json_audio.has("container")) {
                                audio.setContainer(json_audio.getString("container"));
                            }
                            if (json_audio.has("playlist")) {
                                audio.setPlaylist(json_audio.getString("playlist"));
                            }
                            i.setPlaylist(audio);
                        }
                        items.add(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            showFeed();
        }
    }

    /**
     * Downloads a JSON array of date pattern strings from the app's base URL and appends each to
     * DATE_FORMATS, then starts the feed load. Failures are only logged, so the feed still loads,
     * with null dates.
     */
    private class DateFormatRetriever extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                readJsonFromUrl(CommonUtilities.getBaseUrl(getApplicationContext()) + "content/static/java-date-formats.php");
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Reads rd one char at a time until end of stream; the buffered reader passed in keeps
         * this from reading the network per char.
         */
        private String readAll(Reader rd) throws IOException {
            StringBuilder sb = new StringBuilder();
            int cp;
            while ((cp = rd.read()) != -1) {
                sb.append((char) cp);
            }
            return sb.toString();
        }

        public void readJsonFromUrl(String url) throws IOException, JSONException {
            // try-with-resources closes the stream even when reading or parsing throws.
            try (InputStream is = new URL(url).openStream()) {
                BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
                String jsonText = readAll(rd);
                JSONArray json = new JSONArray(jsonText);

                for (int x = 0; x < json.length(); x++) {
                    DATE_FORMATS.add(json.getString(x));
                }
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the UI thread once the formats are in place, starting step two of loading.
            pullFeed();
        }
    }
}
