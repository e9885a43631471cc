/*
 * Lists sent notifications and shows the body of any one of them in a pop-up. Every onStart runs
 * Downloader, which shows a loading dialog and fetches notifications through AppSupport in the
 * background. Back on the UI thread, it shows an error dialog when the fetch threw, an empty-data
 * dialog when there are no items, or fills the list through NotificationsArrayAdapter. Tapping a
 * row passes that row view's tag, the message text set by the adapter, in a Bundle to the managed
 * SHOW_NOTIFICATION dialog built by openDialog.
 */
package com.renbera.modules.notifications;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renbera.general.A3BannerNotificationActivity;
import com.renbera.general.AppSupport;
import com.renbera.general.Log;
import com.renbera.general.MyProgressDialog;
import com.renbera.general.R;
import com.renbera.general.api.Notification;
import com.renbera.general.api.Notifications;

import java.util.ArrayList;

/**
 * NotificationView activity
 * This activity is launched to see the list of sent notifications
 *
 */
public class NotificationView extends A3BannerNotificationActivity{

    /**
     * Managed-dialog ids routed through showDialog and onCreateDialog. They must stay distinct
     * because the switch picks the dialog by id.
     */
    private final int INTERNET_ERROR = 12123;
    private final int INTERNET_LOADING = 1231;
    private final int EMPTY_ITEMS = 12231;
    private final int SHOW_NOTIFICATION = 12;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notificationslayout);
        setTitle();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Started in onStart rather than onCreate, so the list is fetched again every time the
        // activity returns to the foreground.
        new Downloader().execute();
    }

    /**
     * Creates a pop-up dialog with the content of the notification
     *
     * @param text notification body
     * @return Dialog to display
     */
    public Dialog openDialog(String text) {

        //Creates the layout
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setPadding(30, 0, 30, 0);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        //Add the notification body
        TextView t = new TextView(this);
        t.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The notification body is HTML, so it is converted to display text before being set.
        t.setText(AppSupport.parseHTMLToString(text));

        //Build the dialog
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Notification");
        ScrollView sv = new ScrollView(this);
        sv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        sv.addView(t);
        linearLayout.addView(sv);

        dialog.setView(linearLayout);
        // An empty listener is enough here, because tapping an AlertDialog button closes the
        // dialog by default.
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int button) {
            }
        });

        return dialog.create();
    }

    /**
     * The activity calls this only the first time a managed id is shown and then reuses the cached
     * dialog. That is why the row click removes SHOW_NOTIFICATION before showing it again with new
     * text. An unknown id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle b) {
        Dialog dialog = null;
        switch (id) {
            case INTERNET_ERROR:
                dialog = AppSupport.generateInternetErrorDialog(this);
                break;

            case INTERNET_LOADING:
                dialog = MyProgressDialog.show(this, "", "", false, true);
                break;

            case EMPTY_ITEMS:
                dialog = AppSupport.generateEmptyDataDialog(this);
                break;

            case SHOW_NOTIFICATION:
                dialog = openDialog(b.getString("text"));
                break;

        }
        return dialog;
    }

    /**
     * Download manager class
     * AsyncTask class to download the list of notifications asynchronously.
     */
    private class Downloader extends AsyncTask<Void, Void, ArrayList<Notification>>{

        @Override
        protected void onPreExecute() {
            showDialog(INTERNET_LOADING);
        }

        @Override
        protected ArrayList<Notification> doInBackground(Void... params) {

            try {
                // A null Notifications result yields an empty list, which leads to EMPTY_ITEMS.
                // Any exception yields null, which leads to INTERNET_ERROR.
                Notifications n = AppSupport.getNotifications(NotificationView.this);
                ArrayList<Notification> newArray = new ArrayList<Notification>();
                if(n != null){
                    for(Notification ns : n.getItem()){
                        newArray.add(ns);
                    }
                }
                return newArray;

            } catch(Exception e){
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(ArrayList<Notification> result) {
            // removeDialog drops the cached loading dialog as well as closing it, so the next
            // onStart builds a fresh one.
            removeDialog(INTERNET_LOADING);
            if(result == null)
                showDialog(INTERNET_ERROR);

            else if(result.isEmpty())
                showDialog(EMPTY_ITEMS);
            else{
                NotificationsArrayAdapter msAdapter = new NotificationsArrayAdapter(NotificationView.this, R.layout.notification_item_layout, result);
                ListView lv = (ListView)findViewById(R.id.notificationsList);
                lv.setAdapter(msAdapter);
                lv.setTextFilterEnabled(true);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try{
                            // Discards the cached notification dialog so that onCreateDialog
                            // rebuilds it with this row's text. The exception is ignored, which
                            // covers the case where no such dialog exists yet.
                            removeDialog(SHOW_NOTIFICATION);
                        } catch (Exception e) {
                        }

                        Bundle b = new Bundle();
                        b.putString("text", (String) view.getTag());
                        showDialog(SHOW_NOTIFICATION, b);
                    }
                });

                // Go straight to the latest notification
                boolean openLatest = false;
                if (openLatest) {
                    Log.d(this, "latest True");
                    View topChild = lv.getChildAt(0);
                    if (topChild != null) {
                        topChild.performClick();
                        Log.d(this, "latest value clicked");
                    } else {
                        Log.d(this, "latest value null");
                    }
                } else {
                    Log.d(this, "latest false");
                }
            }


        }
    }
}
