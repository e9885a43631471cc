/*
 * Shows a list of links and opens the chosen one in an app that matches its scheme. When the
 * intent's isLinkMod extra is true, the items come from AppSupport.getLinks; otherwise they come
 * from a ParcelableUrlList in the intent extras. An empty list shows an empty-data dialog, and a
 * failure while loading links shows an internet-error dialog. setupList binds the items through
 * UrlListArrayAdapter. A tap reads the link stored as the row title's tag and builds an intent
 * from its prefix.
 */
package com.renbera.modules.urllist;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbera.general.A3BannerNotificationActivity;
import com.renbera.general.AppSupport;
import com.renbera.general.ParcelableUrlList;
import com.renbera.general.R;
import com.renbera.general.api.Link;
import com.renbera.general.api.Links;
import com.renbera.general.api.Url;

import java.util.ArrayList;

public class UrlListView extends A3BannerNotificationActivity {

    public static final String   CONFIG_URLLIST =
        "com.renbera.modules.urllist.list";
    public static final String  CONFIG_MODULE_ID = "com.renbera.modules.urllist.id";

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog; they only need to differ from
     * each other.
     */
    private final int           SHOW_EMPTY_DIALOG               = 5425;
    private final int           SHOW_INTERNET_ERROR             = 5412;
    UrlListArrayAdapter         arrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.urllistviewlayout);
        setTitle();
        setHeaderImage();

        // A missing extra counts as false, so the list then comes from the parcelled list.
        boolean isLinkMod = getIntent().getBooleanExtra("isLinkMod", false);

        if (isLinkMod)
        {
            setupLinksModList();
        }
        else
        {
            ParcelableUrlList pul = getIntent().getExtras().getParcelable(CONFIG_URLLIST);
            // A missing parcel leaves the screen with no list and no dialog.
            if (pul != null)
            {
                ArrayList<Url> items = pul.getUrlList();
                if (items.isEmpty()) 
                {
                    // If empty show empty dialog and do nothing.
                    showDialog(SHOW_EMPTY_DIALOG);
                }
                else
                {
                    this.setupList(items);
                }
            }
        }
    }

    private void setupLinksModList()
    {
        try 
        {
            Links links = AppSupport.getLinks(this);
            if (links.getItem().isEmpty()) 
            {
                // If empty show empty dialog and do nothing.
                showDialog(SHOW_EMPTY_DIALOG, null);
            }
            else
            {
                // Each Link is copied into a Url with the same link and title, so both sources
                // share one adapter and one click path.
                ArrayList<Url> urls = new ArrayList<Url>();
                for (Link l : links.getItem())
                {
                    Url toAdd = new Url();
                    toAdd.setUrlLink(l.getLinkUrl());
                    toAdd.setUrlTitle(l.getLinkTitle());
                    urls.add(toAdd);
                }

                setupList(urls);
            }
        } 
        catch (Exception e) 
        {
            // Any exception from loading or copying the links is reported as an internet error,
            // whatever its cause.
            showDialog(SHOW_INTERNET_ERROR, null);
            e.printStackTrace();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args){
        Dialog dialog;
        switch(id){
        case SHOW_INTERNET_ERROR:
            dialog = AppSupport.generateInternetErrorDialog(this);
            break;
        case SHOW_EMPTY_DIALOG:
            dialog = AppSupport.generateEmptyDataDialog(this);
            break;
        // Ids other than the two above yield no dialog.
        default:
            dialog = null;
            break;
        }
        return dialog;
    }
    
    private void setupList(ArrayList<Url> items)
    {
        ListView listView = (ListView) this.findViewById(R.id.url_list_view);
        arrayAdapter = new UrlListArrayAdapter(this, R.layout.url_list_item, items);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
    
            TextView textView = (TextView) view.findViewById(R.id.url_list_item_URL_title);
    
            // The tag was set by UrlListArrayAdapter.getView; a row without one is ignored.
            String uri = (String) textView.getTag();
            if (uri != null) 
            {
                Intent intent;
    
                if (uri.startsWith("tel:")) 
                {
    
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                } 
                else if (uri.startsWith("sms:")) 
                {
    
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setType("vnd.android-dir/mms-sms");
                    // Drops the four-character sms: prefix, so sms:5551234 passes 5551234 as the
                    // address.
                    intent.putExtra("address", uri.substring(4));
                } 
                else if (uri.startsWith("market:")) 
                {
    
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                } 
                else if (uri.startsWith("mailto:")) 
                {
    
                    // MailTo splits the recipient and subject out of the URI, and only the parts
                    // that are non-null are added as extras.
                    MailTo mailTo = MailTo.parse(uri);
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    if (mailTo.getTo() != null)
                    {
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                                mailTo.getTo()});
                    }
                    if (mailTo.getSubject() != null)
                    {
                        intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                    }
                }
                else 
                {
                    // Any other scheme, such as http, is handed to the system to view.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                }
    
                // A device may have no app for the scheme; then the tap opens nothing.
                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
        }});
    }
}
