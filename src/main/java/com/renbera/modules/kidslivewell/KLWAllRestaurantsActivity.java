/*
 * Shows a list of participating restaurants that is fetched in the background. Each resume opens a
 * progress dialog and restarts loader 0, whose KLWParticipantsLoader runs the CLIENTS request.
 * onLoadFinished then either binds the results to the list through a new KLWRestaurantAdapter or,
 * on a null result, posts a message that shows an error dialog. The module id stored through the
 * AMPModule methods is read by the adapter when a row is tapped and is forwarded to the details
 * screen.
 */
package com.renbera.modules.kidslivewell;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.renbera.general.R;
import com.renbera.modules.kidslivewell.model.KLWParticipant;

import java.util.List;

public class KLWAllRestaurantsActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<List<KLWParticipant>>, AMPModule {
    final public static String TAG = KLWAllRestaurantsActivity.class.getName();
    private final static int MSG_SHOW_DIALOG = 1366;
    private ProgressDialog progressDialog = null;
    private String modId = null;
    private ListView restaurantList = null;
    private KLWRestaurantAdapter restaurantAdapter = null;

    /**
     * Sending the error dialog through the main-thread message queue shows it after onLoadFinished
     * has returned, rather than from inside the loader callback.
     */
    private Handler dialogHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_DIALOG) showDialog();
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.klw_clients_activity);

        TextView title = (TextView)findViewById(R.id.restaurant_list_title);
        // If the intent carries no title extra, getStringExtra returns null and the title view
        // shows no text.
        title.setText(getIntent().getStringExtra("com.aware3.module.title"));
    }

    @Override
    public void onResume() {
        super.onResume();
        openProgressDialog();
        // restartLoader throws away any earlier result, so the list is fetched again on every
        // resume, including when the user comes back from the details screen.
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public Loader<List<KLWParticipant>> onCreateLoader(int id, Bundle args) {
        return new KLWParticipantsLoader(this, KLWParticipantsLoader.RequestType.CLIENTS, null);
    }

    @Override
    public void onLoadFinished(Loader<List<KLWParticipant>> loader, List<KLWParticipant> response) {
        // The loader reports a missing response, or JSON that cannot be parsed, as null. An empty
        // list still takes the else branch and simply shows no rows.
        if (response == null) {
            /*no participants found*/
            closeProgressDialog();
            Log.e(TAG, "ERROR:  No participants found");

            dialogHandler.sendEmptyMessage(MSG_SHOW_DIALOG);

        } else {
            restaurantAdapter = new KLWRestaurantAdapter(this);
            restaurantAdapter.setData(response);
            restaurantList = (ListView) findViewById(R.id.restaurant_list);
            restaurantList.setAdapter(restaurantAdapter);
        }

        // This runs on both branches. The second call in the null branch does nothing, because
        // closeProgressDialog clears the field after cancelling.
        closeProgressDialog();
    }

    private void showDialog() {
        KLWBasicDialogFragment frag = KLWBasicDialogFragment.newInstance("Network Error", getResources().getString(R.string.klw_loading_failure));
        frag.show(getSupportFragmentManager(), "all_restaurants_loading_error");
    }

    @Override
    public void onLoaderReset(Loader<List<KLWParticipant>> loader) {

    }

    @Override
    public String getModId() {
        return modId;
    }

    @Override
    public void setModId(String modId) {
        this.modId = modId;
    }


    private void openProgressDialog() {
        // Closing first means at most one progress dialog is alive, even if onResume runs again
        // before the previous load has finished.
        closeProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading Restaurants...");
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
    }

    private void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }


}
