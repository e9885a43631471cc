/*
 * Backs a navigation list whose rows are either MyModule entries or plain strings. Building the
 * adapter starts a background request for push groups. When the response reports at least one
 * group, a My Push Messages row is inserted at the top and the list is refreshed. Each row view is
 * recycled through a ViewHolder and carries, as view tags, the intent to launch: module rows get
 * the intent paired by AppSupport, and string rows get group message settings.
 */
package com.renbera.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renbera.modules.notifications.group.GroupMessageSettingsActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavigationMenuArrayAdapter extends ArrayAdapter<Object> {

	/**
	 * This is the same list that is passed to the superclass, so inserting into it here changes
	 * what the adapter shows once notifyDataSetChanged runs.
	 */
	private final ArrayList<Object> items;
	private Context context;
	private Activity parentActivity;
    /**
     * Written on the background thread in doInBackground, and read in groupRetrievalDone after the
     * task finishes.
     */
    private boolean hasPushGroups;


    public void setParentActivity(Activity parentActivity){
		this.parentActivity = parentActivity;
	}

	public NavigationMenuArrayAdapter(Context context, int viewResourceId, ArrayList<Object> items,
			Activity parentActivity) {
		super(context, viewResourceId, items);
		this.items = items;
		this.context = context;
		this.parentActivity = parentActivity;
        // Must run after the fields are assigned, because getPushGroups reads both context and
        // parentActivity.
        getPushGroups();
	}
		
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View view;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.navigation_menu_item, parent,
                    false);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.navigation_title);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

        Object obj = getItem(position);
        // Uses an exact class comparison, so only MyModule itself takes this branch; every other
        // item is cast to String.
        if (obj.getClass() == MyModule.class) {

            MyModule mod = (MyModule) obj;

			Intent newIntent = AppSupport.pairModuleIntent(mod,
                    this.parentActivity);

			// if this module has an intent set it, also set the module name so
			// that we can override the title later if necessary
			if (newIntent != null) {
				view.setTag(R.string.intent_store, newIntent);
				view.setTag(R.string.mod_id_number, mod.getModuleId());
				view.setTag(R.string.name_store, mod.getModuleTitle());
			}
			holder.title.setText(mod.getModuleTitle());
        } else{
            Intent newIntent = new Intent(this.parentActivity, GroupMessageSettingsActivity.class);
            view.setTag(R.string.intent_store, newIntent);
            String title = (String)obj;
            holder.title.setText(title);
        }

		return view;
	}


    /**
     * Builds the groups URL as base URL + api/push/groups/ + appID + ?combined&token= + the stored
     * registration token. When no token is stored, the value after token= is empty.
     */
    private void getPushGroups() {
        String token = context
                .getApplicationContext()
                .getSharedPreferences(
                        parentActivity.getApplicationContext()
                                .getPackageName(),
                        Context.MODE_PRIVATE).getString("gcm_registration_id",
                        "");
        context.getResources().getBoolean(R.bool.inDev);
        String mAppID = context.getResources().getString(R.string.appID);

        String ampUrl = CommonUtilities.getBaseUrl(context) + "api/push/groups/";

        String groupsUrl = ampUrl + mAppID + "?combined&token=" + token;

        URL url = null;
        try {
            url = new URL(groupsUrl);
            GroupMessageSettingsRetriever task = new GroupMessageSettingsRetriever(
                    url);
            // The request runs off the main thread, and its outcome arrives later through
            // onPostExecute.
            task.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }


    private class GroupMessageSettingsRetriever extends AsyncTask<String, Void, String> {

        URL url;
        public GroupMessageSettingsRetriever(URL url) {
            this.url = url;
        }

        @Override
        protected String doInBackground(String... param) {

            HttpGet httpGet = new HttpGet(this.url.toString());
            // Both the connection timeout and the read timeout are 5000 ms, so an unresponsive
            // server ends the attempt after about five seconds in either phase.
            int timeout = 5000;
            HttpParams httpParameters = new BasicHttpParams();

            // Set the timeout in milliseconds until a connection is established.
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);

            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            HttpConnectionParams.setSoTimeout(httpParameters, timeout);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
            InputStream inputStream = null;

            String result = null;
            try {
                HttpResponse response = httpClient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                inputStream = entity.getContent();

                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        inputStream, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Rebuilds the body line by line, adding a newline after each line.
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                result = sb.toString();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // hasPushGroups is set only when the body parses to an object whose result.items array
            // has at least one entry. Network failures and malformed JSON leave it false and are
            // only printed.
            if (result != null){
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject jsonResult = json.getJSONObject("result");
                    JSONArray jsonItems = jsonResult.getJSONArray("items");
                    if (jsonItems.length()>0){
                        hasPushGroups = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Always returns null; the outcome is passed on through the hasPushGroups field
            // instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread, which is where the adapter's list is changed and
            // notifyDataSetChanged is called.
            groupRetrievalDone();
        }
    }

    private void groupRetrievalDone(){
        if (hasPushGroups) {
            // Index 0 places the push-messages row above all the modules.
            items.add(0, "My Push Messages");
            notifyDataSetChanged();
        }
    }


    /**
     * Caches the title view for each row, so recycled rows skip findViewById.
     */
    static class ViewHolder {
		TextView title;
	}
}
