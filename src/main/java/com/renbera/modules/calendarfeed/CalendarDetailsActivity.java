/*
 * Shows one calendar event's details from intent extras named by the CONFIG_ constants, and offers
 * actions on them. The actions are: add to the device calendar, share as text, open the location
 * in a map app, open the register and website links, compose an email, and render an HTML
 * description. onCreate keeps the intent, and layout reads its extras into a field. Each setter
 * reads its own key from that field; it hides its view when the value is absent, and otherwise
 * fills the view and attaches a click listener that builds an outgoing Intent. The setters need
 * extras to be non-null, which layout guarantees by calling them only in that case.
 */
package com.renbera.modules.calendarfeed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbera.general.A3BannerNotificationActivity;
import com.renbera.general.R;

import java.nio.charset.Charset;

import org.joda.time.DateTime;

public class CalendarDetailsActivity  extends A3BannerNotificationActivity {

    /**
     * Keys the starting activity must use for its extras. All are read as Strings except the two
     * DATEMILLIS keys, which are read as longs.
     */
    public static final String CONFIG_TITLE = "com.renbera.modules.calendarfeed.item.title";
    public static final String CONFIG_DATE = "com.renbera.modules.calendarfeed.item.date";
    public static final String CONFIG_TIMING = "com.renbera.modules.calendarfeed.item.timing";
    public static final String CONFIG_LOCATION = "com.renbera.modules.calendarfeed.item.location";
    public static final String CONFIG_SHARING_STRING = "com.renbera.modules.calendarfeed.item.sharingstring";
    public static final String CONFIG_DATEMILLIS_START = "com.renbera.modules.calendarfeed.item.datemillis.start";
    public static final String CONFIG_DATEMILLIS_END = "com.renbera.modules.calendarfeed.item.datemillis.end";
    public static final String CONFIG_REGISTER = "com.renbera.modules.calendarfeed.item.register";
    public static final String CONFIG_WEBSITE = "com.renbera.modules.calendarfeed.item.website";
    public static final String CONFIG_EMAIL = "com.renbera.modules.calendarfeed.item.email";
    public static final String CONFIG_DESCRIPTION = "com.renbera.modules.calendarfeed.item.description";

    /**
     * Kept so the add-to-calendar listener can re-read extras at click time.
     */
    private Intent intent;
    /**
     * Reused as the calendar event title and the email subject, not just for the heading.
     */
    private String title;
    /**
     * Shared by all setters and by the share listener. It is only assigned inside layout and the
     * add-to-calendar click.
     */
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();

        layout();
    }

    private void layout() {
        setContentView(R.layout.calendar_feed_detail);

        if (intent != null) {
            extras = intent.getExtras();

            title = extras == null ? null : extras.getString(CONFIG_TITLE);

            // Without extras the layout is shown as inflated, and no setter runs, so no buttons
            // get listeners.
            if (extras != null) {
                setItemTitle();
                setDate();
                setTiming();
                setAddToCalendar();
                setShareEvent();
                setLocation();
                setRegister();
                setWebsite();
                setEmail();
                setDescription();
            }
        }
    }

    private void setItemTitle() {
        TextView titleLabel = (TextView)findViewById(R.id.calendarfeed_detail_title);
        if (title != null) {
            titleLabel.setText(title);
        } else {
            // GONE rather than INVISIBLE so the missing field leaves no empty gap.
            titleLabel.setVisibility(View.GONE);
        }
    }

    private void setDate() {
        String date = extras.getString(CONFIG_DATE);
        TextView dateLabel = (TextView)findViewById(R.id.calendarfeed_detail_date);
        if (date != null) {
            dateLabel.setText(date);
        } else {
            dateLabel.setVisibility(View.GONE);
        }
    }

    private void setTiming() {
        String timing = extras.getString(CONFIG_TIMING);
        TextView timingLabel = (TextView)findViewById(R.id.calendarfeed_detail_timing);
        if (timing != null) {
            timingLabel.setText(timing);
        } else {
            timingLabel.setVisibility(View.GONE);
        }
    }

    private void setLocation() {
        final String location = extras.getString(CONFIG_LOCATION);
        TextView locationLabel = (TextView)findViewById(R.id.calendarfeed_detail_location);
        LinearLayout locationContainer = (LinearLayout)findViewById(R.id.calendarfeed_detail_location_container);
        if (location != null) {
            locationLabel.setText(location);
            locationContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The location text goes into the q parameter of a geo URI, so a map app
                    // searches for it as text.
                    intent.setData(Uri.parse("geo:0.0?q=" + location));
                    startActivity(intent);
                }
            });
        } else {
            // No Location
            locationContainer.setVisibility(View.GONE);
        }
    }

    //
    // Add to calendar intent
    //
    private void setAddToCalendar() {
        Button addEventButton = (Button)findViewById(R.id.calendarfeed_detail_add_to_calendar);
        addEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extras are re-read from the intent at click time instead of relying on the value
                // loaded in layout.
                extras = intent.getExtras();

                if (extras != null) {
                    // Bundle.getLong returns 0 for a missing key, so an absent start becomes the
                    // epoch. The Joda DateTime only carries the millis through.
                    DateTime startTime = new DateTime().withMillis(extras.getLong(CONFIG_DATEMILLIS_START));

                    Intent calendarIntent = new Intent(Intent.ACTION_EDIT);
                    // The prefilled fields go to whichever app handles editing an event of this
                    // MIME type; nothing is written to the calendar here.
                    calendarIntent.setType("vnd.android.cursor.item/event");
                    calendarIntent.putExtra(CalendarContract.Events.TITLE, title);
                    calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime.getMillis());
                    // All-day is decided by the timing extra being exactly "All Day". In that case
                    // no end time is sent; otherwise the end comes from DATEMILLIS_END, which is
                    // also 0 if missing.
                    if ("All Day".equals(extras.getString(CONFIG_TIMING))) {
                        calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
                    } else {
                        DateTime endTime = new DateTime().withMillis(extras.getLong(CONFIG_DATEMILLIS_END));
                        calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getMillis());
                    }
                    String location = extras.getString(CONFIG_LOCATION);
                    // The location extra is added only when present, so the calendar app's field
                    // stays empty otherwise.
                    if (location != null) {
                        calendarIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
                    }
                    startActivity(calendarIntent);
                }
            }
        });
    }

    private void setShareEvent() {
        Button shareButton = (Button)findViewById(R.id.calendarfeed_detail_share_event);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The text is read when the button is pressed; if the key is missing, EXTRA_TEXT
                // is null and the chooser gets an empty share.
                String sendText = extras.getString(CONFIG_SHARING_STRING);
                sendIntent.putExtra(Intent.EXTRA_TEXT, sendText);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });
    }

    private void setRegister() {
        final String register = extras.getString(CONFIG_REGISTER);
        TextView registerLabel = (TextView)findViewById(R.id.calendarfeed_detail_register);
        LinearLayout registerContainer = (LinearLayout)findViewById(R.id.calendarfeed_detail_register_container);
        if (register != null) {
            registerLabel.setText(register);
            registerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The register value is used directly as a URI. resolveActivity is checked
                    // first because startActivity throws ActivityNotFoundException when no app can
                    // handle it, so an unhandled link just does nothing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(register));
                    PackageManager manager = getPackageManager();
                    if (manager != null) {
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }
                }
            });
        } else {
            // No Register
            registerContainer.setVisibility(View.GONE);
        }
    }

    private void setWebsite() {
        final String website = extras.getString(CONFIG_WEBSITE);
        TextView websiteLabel = (TextView)findViewById(R.id.calendarfeed_detail_website);
        LinearLayout websiteContainer = (LinearLayout)findViewById(R.id.calendarfeed_detail_website_container);
        if (website != null) {
            websiteLabel.setText(website);
            websiteContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same pattern as register: the click is ignored when no app can view the URL.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
                    PackageManager manager = getPackageManager();
                    if (manager != null) {
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }

                    }
                }
            });
        } else {
            // No Website
            websiteContainer.setVisibility(View.GONE);
        }
    }

    private void setEmail() {
        final String email = extras.getString(CONFIG_EMAIL);
        TextView emailLabel = (TextView)findViewById(R.id.calendarfeed_detail_email);
        LinearLayout emailContainer = (LinearLayout)findViewById(R.id.calendarfeed_detail_email_container);
        if (email != null) {
            emailLabel.setText(email);
            emailContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_SENDTO with a bare mailto: URI limits handlers to email apps. The
                    // recipient goes in EXTRA_EMAIL as a one-element array, and the event title
                    // becomes the subject.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    intent.putExtra(Intent.EXTRA_SUBJECT, title);
                    PackageManager manager = getPackageManager();
                    if (manager != null) {
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }
                }
            });
        } else {
            // No Email
            emailContainer.setVisibility(View.GONE);
        }
    }

    private void setDescription() {
        String description = extras.getString(CONFIG_DESCRIPTION);
        if (description != null) {
            // The WebView is only set up when a description exists; otherwise it keeps its layout
            // defaults.
            WebView webView = (WebView)findViewById(R.id.calendarfeed_detail_description);
            WebSettings settings = webView.getSettings();
            settings.setBuiltInZoomControls(true);

            // Shown before loading and dismissed in onPageFinished. onPageStarted shows it again
            // for each page load.
            final ProgressDialog dialog = ProgressDialog.show(this, "", "Loading...", true);

            // The description is inserted as raw HTML into the body of a wrapper page. The CSS
            // scales images to the view width and defines title and date classes that the
            // description markup can use.
            String htmlData = "<html><head><style>" +
                    "   img {" +
                    "       max-width: 100%;" +
                    "       height: auto;" +
                    "       padding: 5px;" +
                    "   }" +
                    "   body, html {" +
                    "       margin: 10px;" +
                    "       padding: 0;" +
                    "       font-family: 'Avenir Light', 'Helvetica Neue', sans-serif;" +
                    "       font-size: 14px;" +
                    "   }" +
                    "   .title {" +
                    "       font-size: 18px;" +
                    "       font-weight: 700;" +
                    "       padding-bottom: 4px;" +
                    "   }" +
                    "   .date {" +
                    "       color: gray;" +
                    "       font-size: 14px;" +
                    "       padding-bottom: 4px;" +
                    "   }" +
                    "</style>" +
                    "<meta name=\"viewport\" content=\"width=device-width, initial-scale:1.0, maximum-scale=1.0, user-scalable=0\" />" +
                    "</head>" +
                    "<body>" +
                    description +
                    "</body>" +
                    "</html>";

            WebViewClient customWebViewClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Sends link schemes to outside apps. It returns true only when an app was
                    // started, and false lets the WebView load the URL itself. Prefixes are
                    // checked in order, and "http" also matches https links. For sms, substring(4)
                    // drops the "sms:" prefix, so "sms:123" gives the address "123". mailto links
                    // are parsed with MailTo so the recipient and subject are copied only when
                    // present.
                    Intent intent = null;
                    if (url.startsWith("tel:")) {
                        intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    } else if (url.startsWith("sms:")) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setType("vnd.android-dir/mms-sms");
                        intent.putExtra("address", url.substring(4));
                    } else if (url.startsWith("market:")) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    } else if (url.startsWith("http")) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    } else if (url.startsWith("mailto:")) {
                        MailTo mt = MailTo.parse(url);
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        if (mt.getTo() != null) {
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                        }
                        if (mt.getSubject() != null) {
                            intent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                        }
                    }
                    // An unknown scheme leaves intent null and falls through to false, as does a
                    // known scheme with no app to handle it.
                    if (intent != null) {
                        PackageManager manager = getPackageManager();
                        if (manager != null) {
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                                return true;
                            }
                        }
                    }
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Checked first because onPageFinished can fire more than once, for example
                    // after redirects.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    dialog.show();
                }
            };

            // The HTML is base64-encoded because loadData would otherwise treat characters such as
            // # and % in the markup as URL syntax. The bytes are UTF-8 to match the charset
            // declared in the MIME type.
            webView.loadData(Base64.encodeToString(htmlData.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT), "text/html; charset=UTF-8", "base64");
            webView.setWebViewClient(customWebViewClient);
        }

    }

}
