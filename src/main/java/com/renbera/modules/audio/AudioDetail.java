/*
 * Shows one audio item from the extras that AudioActivity passes under the CONFIG_ keys, with a
 * single button that starts or stops its stream. Setup runs only when the intent carries extras,
 * and setupPlayer runs first because setupPlayPauseButton reads the player's state for its initial
 * label. Play resets the player, sets the playlist URL and the item id, and prepares
 * asynchronously; onPrepared then starts playback and relabels the button "Stop".
 */
package com.renbera.modules.audio;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbera.general.A3BannerNotificationActivity;
import com.renbera.general.ApplicationHandler;
import com.renbera.general.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.nio.charset.Charset;

public class AudioDetail extends A3BannerNotificationActivity implements MediaPlayer.OnPreparedListener {

    private Bundle extras;

    /**
     * Static and fetched again from ApplicationHandler on every setupPlayer call; setItemId tags
     * it with this item's id, the value AudioActivity.getPlayingItem compares against.
     */
    private static InternalMediaPlayer player;

    /**
     * Extra keys; AudioActivity sets each only when the item has that field, so any of them may be
     * missing.
     */
    public static String CONFIG_ID = "com.renbera.modules.audio.item.id";
    public static String CONFIG_TITLE = "com.renbera.modules.audio.item.title";
    public static String CONFIG_PUBLISHED = "com.renbera.modules.audio.item.published";
    public static String CONFIG_CONTENT = "com.renbera.modules.audio.item.content";
    public static String CONFIG_PLAYLIST = "com.renbera.modules.audio.item.playlist";
    public static String CONFIG_IMAGE = "com.renbera.modules.audio.item.image";
    public static String CONFIG_IMAGE_SQUARE = "com.renbera.modules.audio.item.image_square";

    private String id;
    private String playlist;

    private Button button;

    private Boolean playing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();

        setContentView(R.layout.audio_item_details);

        if (intent != null) {
            extras = intent.getExtras();

            if (extras != null) {
                setupPlayer();
                setId();
                setPlaylist();
                setDetailTitle();
                setImages();
                setPublished();
                setupWebview();
                setupPlayPauseButton();
            }
        }
    }

    /**
     * Called again after each reset in playPause so the stream type and prepared listener are
     * applied to the idle player before a new data source is set.
     */
    private void setupPlayer() {
        player = ApplicationHandler.getMediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
    }

    /**
     * Only the square image is displayed; without it the image view is hidden.
     */
    private void setImages() {
        String image = extras.getString(AudioDetail.CONFIG_IMAGE);
        String image_square = extras.getString(AudioDetail.CONFIG_IMAGE_SQUARE);

        ImageView imageView = (ImageView) findViewById(R.id.audio_detail_image);

        if (image_square != null) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(image_square, imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    private void setId() {
        String id = extras.getString(AudioDetail.CONFIG_ID);
        if (id != null) {
            this.id = id;
        }
    }

    private void setPlaylist() {
        String playlist = extras.getString(AudioDetail.CONFIG_PLAYLIST);
        if (playlist != null) {
            this.playlist = playlist;
        }
    }

    private void setDetailTitle() {
        String title = extras.getString(AudioDetail.CONFIG_TITLE);

        TextView titleView = (TextView) findViewById(R.id.audio_detail_title);
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    private void setPublished() {
        String published = extras.getString(AudioDetail.CONFIG_PUBLISHED);

        TextView pubView = (TextView) findViewById(R.id.audio_detail_date);
        if (published != null) {
            pubView.setText(published);
        } else {
            pubView.setVisibility(View.GONE);
        }
    }

    private void setupWebview() {
        WebView webView = (WebView) findViewById(R.id.audio_item_webview);

        webView.getSettings().setBuiltInZoomControls(true);

        String content = extras.getString(AudioDetail.CONFIG_CONTENT);

        if (content != null) {
            // The item's HTML is wrapped in a page with its own styles that keep images within the
            // screen width.
            content = "<html><head><style>   img {       max-width: 100%;       height: auto;       padding: 5px;   }   body, html {       margin: 10dp;       padding: 0;       font-family: 'Avenir Light', 'Helvetica Neue', sans-serif;       font-size: 14px;   }   .title {       font-size: 18px;       font-weight: 700;       padding-bottom: 4px;   }   .date {       color: gray;       font-size: 14px;       padding-bottom: 4px;   }</style><meta name=\"viewport\" content=\"width=device-width, initial-scale:1.0, maximum-scale=1.0, user-scalable=0\" /></head><body>" + content + "</body></html>";
            // Base64 passes the UTF-8 bytes through loadData unchanged, so non-ASCII text and
            // characters such as '#' or '%' are not misread.
            webView.loadData(Base64.encodeToString(content.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT), "text/html; charset=UTF-8", "base64");

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);

                    return false;
                }
            });

        } else {
            webView.setVisibility(View.GONE);
        }
    }

    private void setupPlayPauseButton() {
        // Fetch the playPauseButton to setup setOnClickListener
        button = (Button) findViewById(R.id.playPauseButton);

        // The label reflects the player's current state, which may come from playback started on
        // an earlier screen.
        Boolean isPlaying = player.isPlaying();
        button.setText(isPlaying ? "Pause" : "Play");

        // Setup onClickListener to handle the toggle of play/pause
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (playing) {
                    button.setText("Pause");
                } else {
                    button.setText("Play");
                }

                playPause();
            }
        });
    }

    /**
     * Stops by resetting the player instead of pausing, so the next Play loads the stream again
     * from the start. playlist is null when the item had no complete URL; Play then does nothing
     * and the button stays "Play".
     */
    private void playPause() {
        if (player.isPlaying()) {
            playing = false;
            player.reset();
            setupPlayer();
            button.setText("Play");
        } else if (playlist != null) {
            player.reset();
            setupPlayer();
            try {
                Log.d("MEDIA_PLAYER", "Playing: " + playlist);
                player.setDataSource(playlist);
                player.setItemId(id);
                // Asynchronous so the UI thread is not blocked while the stream buffers; the
                // button stays disabled until onPrepared.
                player.prepareAsync();
                button.setText("Loading...");
                button.setEnabled(false);
                playing = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        player.start();
        button.setText("Stop");
        button.setEnabled(true);
    }
}
