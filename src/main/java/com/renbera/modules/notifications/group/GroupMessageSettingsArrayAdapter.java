/*
 * Binds each group item to a row that shows its name and a green or gray check icon, and turns a
 * tap on the row into a subscribe or unsubscribe request. The adapter shares the activity's list,
 * so flipping an item's selected flag in the click handler changes the same object that the
 * activity rendered. Each click starts a background task that holds the item and the row's
 * ViewHolder. The task sends the HTTP request and resets the flag on IOException. Its
 * onPostExecute then calls modifyGroupItemEnrollmentComplete, which hides the spinner, redraws the
 * icon from the flag and re-enables the row background that the click disabled.
 */
package com.renbera.modules.notifications.group;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renbera.general.R;
import com.renbera.helpers.QueryBuilder;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GroupMessageSettingsArrayAdapter extends ArrayAdapter<GroupMessageItem> {
    /**
     * The same list instance that the activity passed in; getCount and getItem read it directly.
     */
    private final ArrayList<GroupMessageItem> items;
    /**
     * Used only to obtain the layout inflater in getView.
     */
    private Context context;
    private String gcmToken;
    private String baseUrl;
    private String appId;

    /**
     * getView inflates group_message_list_item itself, so textViewResourceId only reaches the
     * superclass.
     */
    public GroupMessageSettingsArrayAdapter(Context context, int textViewResourceId, ArrayList<GroupMessageItem> objects, Activity activity, String gcmToken, String baseUrl, String appId) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
        this.gcmToken = gcmToken;
        this.baseUrl = baseUrl;
        this.appId = appId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public GroupMessageItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Caches a row's child views. It is stored as the row's tag so that recycled rows skip the
     * findViewById lookups.
     */
    static class ViewHolder {
        public TextView title;
        public ProgressBar loadingIndicator;
        public ImageView selectedImage;
        public View background;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            // Passing parent with attachToRoot false gives the row correct layout params while
            // leaving it to the ListView to add the row.
            convertView = layoutInflater.inflate(R.layout.group_message_list_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.group_title);
            holder.loadingIndicator = (ProgressBar) convertView.findViewById(R.id.loading_indicator);
            holder.selectedImage = (ImageView) convertView.findViewById(R.id.selected_image);
            // The topmost view reachable from the title. It is disabled while a request runs and
            // re-enabled when the request completes.
            holder.background = convertView.findViewById(R.id.group_title).getRootView();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GroupMessageItem groupItem = getItem(position);

        holder.title.setText(groupItem.getGroupName());
        // Set on every bind because a recycled row would otherwise keep the icon of its previous
        // item.
        holder.selectedImage.setImageResource(groupItem.getSelected() ? R.drawable.check_clean_green : R.drawable.check_clean_gray);
        // Reset on each bind so that a recycled row does not keep showing a spinner.
        holder.loadingIndicator.setVisibility(View.INVISIBLE);

        // Captured by the click listener, which looks the item up in the list at this position
        // when the row is tapped.
        final int fPos = position;
        final ViewHolder fHolder = holder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is flipped locally before the request is sent, and the new state
                // picks the request: selected sends a subscribe POST, deselected sends an
                // unsubscribe DELETE. A failed request reverts the flag.
                GroupMessageItem item = items.get(fPos);
                item.setSelected(!item.getSelected());
                fHolder.loadingIndicator.setVisibility(View.VISIBLE);
                // Stays disabled until modifyGroupItemEnrollmentComplete re-enables it from the
                // task's onPostExecute.
                fHolder.background.setEnabled(false);
                try {
                    if (item.getSelected()) {
                        // With baseUrl ending in "api/push/groups/" and appId "7", the tasks
                        // receive a URL ending in "api/push/groups/7" and append "/" plus the
                        // group id.
                        SubscribeToGroupTask subscribeToGroupTask = new SubscribeToGroupTask(item, (baseUrl+appId), gcmToken, fHolder);
                        subscribeToGroupTask.execute();
                    } else {
                        UnsubscribeFromGroupTask unsubscribeFromGroupTask = new UnsubscribeFromGroupTask(item, (baseUrl+appId), gcmToken, fHolder);
                        unsubscribeFromGroupTask.execute();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return convertView;
    }

    /**
     * Runs on the UI thread from either task's onPostExecute and redraws the icon from the current
     * flag. Example: tapping an unselected row sets the flag to true; if the POST fails the task
     * sets it back to false, so the icon here returns to gray.
     */
    protected void modifyGroupItemEnrollmentComplete(ViewHolder holder, GroupMessageItem groupMessageItem) {
        holder.loadingIndicator.setVisibility(View.INVISIBLE);
        holder.selectedImage.setImageResource(groupMessageItem.getSelected() ? R.drawable.check_clean_green : R.drawable.check_clean_gray);
        holder.background.setEnabled(true);
    }

    /**
     * Sends DELETE to <base><appId>/<groupId>/<token>. An IOException, which includes an error
     * status, selects the item again, and onPostExecute still runs afterwards.
     */
    private class UnsubscribeFromGroupTask extends AsyncTask<String, Void, String> {
        String requestUrlString;
        String gcmToken;
        GroupMessageItem groupMessageItem;
        ViewHolder holder;

        public UnsubscribeFromGroupTask(GroupMessageItem groupMessageItem, String requestUrlString, String gcmToken, ViewHolder holder) {
            this.groupMessageItem = groupMessageItem;
            this.requestUrlString = requestUrlString;
            this.gcmToken = gcmToken;
            this.holder = holder;
        }

        @Override
        protected String doInBackground(String... params) {
            unsubscribeFromGroup(groupMessageItem, requestUrlString, gcmToken);
            return null;
        }

        public void unsubscribeFromGroup(GroupMessageItem groupMessageItem, String requestUrlString, String gcmToken) {
            // The token travels in the path. Example: base ending "/7", group "12" and token "abc"
            // give a URL ending "/7/12/abc".
            String urlString = requestUrlString + "/" + groupMessageItem.getGroupID() + "/" + gcmToken;
            URL url = null;
            try {
                url = new URL(urlString);
                HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
                httpCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpCon.setRequestMethod("DELETE");
                httpCon.connect();
                // Requesting the input stream makes the connection complete the DELETE and report
                // its response status.
                httpCon.getInputStream();
            } catch (IOException e) {
                // Restores the state from before the click, since the click handler had already
                // cleared the flag.
                groupMessageItem.setSelected(true);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            modifyGroupItemEnrollmentComplete(holder, groupMessageItem);
        }
    }

    /**
     * Sends POST to <base><appId>/<groupId>, with the token form-encoded in the request body. An
     * IOException, which includes an error status, deselects the item again.
     */
    private class SubscribeToGroupTask extends AsyncTask<String, Void, String> {
        String requestUrlString;
        String gcmToken;
        GroupMessageItem groupMessageItem;
        ViewHolder holder;

        public SubscribeToGroupTask(GroupMessageItem groupMessageItem, String requestUrlString, String gcmToken, ViewHolder holder) {
            this.groupMessageItem = groupMessageItem;
            this.requestUrlString = requestUrlString;
            this.gcmToken = gcmToken;
            this.holder = holder;
        }

        @Override
        protected String doInBackground(String... params) {
            subscribeToGroup(groupMessageItem, requestUrlString, gcmToken);
            return null;
        }

        public void subscribeToGroup(GroupMessageItem groupMessageItem, String requestUrlString, String gcmToken) {
            // Unlike the DELETE, the URL carries only the group id. Example: base ending "/7" and
            // group "12" give a URL ending "/7/12".
            String urlString = requestUrlString + "/" + groupMessageItem.getGroupID();
            try {
                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                // Enables a request body, which carries the single token pair built below.
                conn.setDoOutput(true);
                List<NameValuePair> params = new ArrayList<NameValuePair>(1);
                params.add(new BasicNameValuePair("token", gcmToken));
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The query string built from the token pair is the whole body; the writer is
                // flushed and closed before the response is requested.
                writer.write(QueryBuilder.buildQuery(params));
                writer.flush();
                writer.close();
                os.close();
                InputStream in = new BufferedInputStream(conn.getInputStream());
                // The response body is read in full but not otherwise used; reading it is what
                // surfaces a failed request as an IOException.
                String response = readStream(in);
            } catch (IOException e) {
                e.printStackTrace();
                // Restores the state from before the click, since the click handler had already
                // set the flag.
                groupMessageItem.setSelected(false);
            }
        }

        /**
         * Joins the lines with no separators, so line breaks in the response are dropped, and
         * closes the stream before returning.
         */
        public String readStream(InputStream is) throws IOException {
            StringBuilder sb = new StringBuilder();
            BufferedReader r = new BufferedReader(new InputStreamReader(is),1000);
            for (String line = r.readLine(); line != null; line =r.readLine()){
                sb.append(line);
            }
            is.close();
            return sb.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Also runs after a caught IOException, so the row is redrawn from the reset flag and
            // re-enabled in that case too.
            modifyGroupItemEnrollmentComplete(holder, groupMessageItem);
        }
    }
}
