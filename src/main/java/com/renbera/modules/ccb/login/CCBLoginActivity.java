/*
 * Runs the CCB login and event-list steps through one loader, then hands the chosen event to the
 * check-in screen. A login request carries the typed email and password. On success the first
 * individual returned is kept, an events request follows automatically, and its results fill the
 * list. Every request reuses loader id 0, so the request type stored in the loader's bundle is
 * what tells the answers apart. The create account and forgot password buttons only open those
 * screens with this module's extras.
 */
package com.renbera.modules.ccb.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.renbera.general.R;
import com.renbera.modules.ccb.CCBDialogHandler;
import com.renbera.modules.ccb.ModuleActivity;
import com.renbera.modules.ccb.events.CCBCheckInActivity;
import com.renbera.modules.ccb.model.events.Event;
import com.renbera.modules.ccb.model.events.User;
import com.renbera.modules.ccb.model.messages.CheckInRestMessage;
import com.renbera.modules.ccb.model.messages.EventsRestMessage;
import com.renbera.modules.ccb.model.messages.RestMessage;
import com.renbera.modules.ccb.service.CCBLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * First screen of the CCB check-in module: logs the member in to CCB (or leads to the create
 * account and forgot password screens), then lists today's events; the event tapped opens the
 * check-in form for it.
 */
public class CCBLoginActivity extends ModuleActivity implements LoaderManager.LoaderCallbacks<RestMessage>, View.OnClickListener, AdapterView.OnItemClickListener {

    public final static String TAG = CCBLoginActivity.class.getName();

    /**
     * Request code matched in onActivityResult to recognise the check-in screen's return.
     */
    private static final int REQUEST_CHECKIN = 1;

    /**
     * Set by a successful login and passed on to the check-in screen; events holds the rows the
     * list shows, in the same order.
     */
    private User user = null;
    private List<Event> events = new ArrayList<Event>();

    private CCBDialogHandler dialogHandler = new CCBDialogHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ccb_login_activity);
        setModId(getIntent().getStringExtra(EXTRA_MODULE_ID));

        findViewById(R.id.ccb_login_button).setOnClickListener(this);
        findViewById(R.id.ccb_create_account_button).setOnClickListener(this);
        findViewById(R.id.ccb_forgot_password_button).setOnClickListener(this);
        ((ListView) findViewById(R.id.ccb_login_events)).setOnItemClickListener(this);
    }

    /////////////////////////
    // Loader Callbacks
    ////

    @Override
    public Loader<RestMessage> onCreateLoader(int id, Bundle args) {
        return new CCBLoader(this, args);
    }

    @Override
    public void onLoadFinished(Loader<RestMessage> loader, RestMessage message) {
        closeProgressDialog();

        // Every request shares loader id 0, so the type is read back from the bundle the loader
        // was built with.
        Bundle request = ((CCBLoader) loader).getBundle();
        if (request.getInt(CCBLoader.BUNDLE_REQUEST_TYPE) == CCBLoader.RequestType.LOGIN.ordinal()) {
            CheckInRestMessage login = (CheckInRestMessage) message;
            // A login fails on a missing message or response, an errors element, or no individual
            // returned.
            if (login == null || login.response == null || login.response.errors != null
                    || login.response.individuals == null || login.response.individuals.isEmpty()) {
                dialogHandler.sendEmptyMessage(CCBDialogHandler.MSG_LOGIN_FAILED);
            } else {
                user = login.response.individuals.get(0);
                // Chains the events request with a fresh authenticated bundle under the same id 0,
                // which replaces the finished login loader.
                loadRequest(CCBLoader.RequestType.EVENTS_LIST);
            }
        } else {
            EventsRestMessage list = (EventsRestMessage) message;
            // Here only a missing message or response counts as failure; a null items list becomes
            // an empty one.
            if (list == null || list.response == null) {
                dialogHandler.sendEmptyMessage(CCBDialogHandler.MSG_FAILURE);
            } else {
                events = list.response.items == null ? new ArrayList<Event>() : list.response.items;
                List<String> names = new ArrayList<String>();
                for (Event event : events) {
                    // Row text is the event name, then two spaces and the start time when there is
                    // one.
                    names.add(event.event_name.value + (event.start_time == null ? "" : "  " + event.start_time));
                }
                ((ListView) findViewById(R.id.ccb_login_events)).setAdapter(
                        new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
                // The empty adapter is still set, so old rows disappear, and a no-events dialog
                // follows.
                if (events.isEmpty()) {
                    dialogHandler.sendEmptyMessage(CCBDialogHandler.MSG_NO_EVENTS);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<RestMessage> loader) {

    }

    //////////////////////////
    // User Interface Callbacks
    ////

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ccb_create_account_button) {
            startActivity(getModuleIntent(CCBCreateAccountActivity.class));
        } else if (view.getId() == R.id.ccb_forgot_password_button) {
            startActivity(getModuleIntent(CCBForgotPasswordActivity.class));
        } else {
            // Every other click, including the login button's, sends a login; the email is
            // trimmed, but the password is sent as typed.
            User login = new User();
            login.email = ((EditText) findViewById(R.id.email)).getText().toString().trim();
            login.password = ((EditText) findViewById(R.id.password)).getText().toString();

            Bundle bundle = getAuthenticatedBundle(getIntent());
            bundle.putSerializable("User", login);
            loadRequest(CCBLoader.RequestType.LOGIN, bundle);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows exist only after a login has succeeded, so user is set here; getModuleIntent
        // carries the module extras over.
        Intent intent = getModuleIntent(CCBCheckInActivity.class);
        intent.putExtra("User", user);
        intent.putExtra("Events", events.get(position));
        startActivityForResult(intent, REQUEST_CHECKIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a check-in screen that finished with RESULT_OK shows the checked-in dialog; any
        // other result shows nothing.
        if (requestCode == REQUEST_CHECKIN && resultCode == RESULT_OK) {
            dialogHandler.sendEmptyMessage(CCBDialogHandler.MSG_CHECKED_IN);
        }
    }

    //////////////
    // Private Methods
    ////

    private void loadRequest(CCBLoader.RequestType type) {
        // Starts from a fresh bundle holding the module's endpoint and credentials.
        loadRequest(type, getAuthenticatedBundle(getIntent()));
    }

    private void loadRequest(CCBLoader.RequestType type, Bundle bundle) {
        // The request type is written into the bundle before restartLoader because onLoadFinished
        // reads it back; restarting id 0 discards any request still running.
        openProgressDialog();
        bundle.putInt(CCBLoader.BUNDLE_REQUEST_TYPE, type.ordinal());
        getSupportLoaderManager().restartLoader(0, bundle, this);
    }
}
