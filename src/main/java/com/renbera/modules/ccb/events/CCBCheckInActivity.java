/*
 * Collects a check-in form for one event, fills in and locks the fields it can from the User and
 * Event extras, validates it, and submits it through CCBLoader as an event check-in request. On a
 * tap, onClick builds a CheckIn from the form plus the event extra, and validateForm gates it.
 * restartLoader then runs the request in the background. onLoadFinished closes the progress dialog
 * and either reports failure through CCBDialogHandler, leaving the form open, or returns RESULT_OK
 * with the launching intent and finishes.
 */
package com.renbera.modules.ccb.events;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.renbera.general.R;
import com.renbera.modules.ccb.CCBDialogHandler;
import com.renbera.modules.ccb.ModuleActivity;
import com.renbera.modules.ccb.model.events.CheckIn;
import com.renbera.modules.ccb.model.events.Event;
import com.renbera.modules.ccb.model.events.User;
import com.renbera.modules.ccb.model.messages.AirealRestMessage;
import com.renbera.modules.ccb.model.messages.RestMessage;
import com.renbera.modules.ccb.service.CCBLoader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is the class responsible for handing the checkin to the events in ccb
 *
 */
public class CCBCheckInActivity extends ModuleActivity implements LoaderManager.LoaderCallbacks<RestMessage>, View.OnClickListener{

	public static final String TAG = CCBCheckInActivity.class.getName();
    /**
     * Key under which the CheckIn is put into the bundle passed to CCBLoader.
     */
    public static final String CHECKIN_EXTRA = "CheckInExtra";

    private User user = null;

    public static final Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
    private Event event;
    
    private AirealRestMessage airealRestMessage = null;

    private CCBDialogHandler dialogHandler = new CCBDialogHandler(this);

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ccb_checkin_activity);
        setModId(getIntent().getStringExtra(EXTRA_MODULE_ID)); 


        Intent intent = getIntent();
        user = (User)intent.getSerializableExtra("User");
        event = (Event) intent.getSerializableExtra("Events");

        // The event name is locked only when it has both a CCB id and a value, so a named event
        // without an id stays editable.
        if(event != null && event.event_name != null) {
            TextView eventName = (TextView)findViewById(R.id.eventname);
            eventName.setText(event.event_name.value == null ? "" : event.event_name.value);
            if(event.event_name.ccb_id != null && event.event_name.value != null) {
                eventName.setEnabled(false);
            }
        }

        // With a user present the name field is always locked, preferring name over full_name; if
        // both are null it keeps its layout text.
        if(user != null) {
            TextView name = (TextView)findViewById(R.id.name);
            name.setEnabled(false);
            if(user.name != null) {
                name.setText(user.name);
            } else if(user.full_name != null){
                name.setText(user.full_name);
            }
            TextView email = (TextView)findViewById(R.id.email);
            // Email stays editable only when the user has none on record.
            if(user.email == null) {
                email.setEnabled(true);
            } else {
                email.setText(user.email);
                email.setEnabled(false);
            }
        }



        Spinner spinner = (Spinner) findViewById(R.id.adults);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.adult_count, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner = (Spinner) findViewById(R.id.children);
        adapter = ArrayAdapter.createFromResource(
                this, R.array.child_count, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);


        (findViewById(R.id.checkin_button)).setOnClickListener(this);


    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
    }



    @Override
    public Loader<RestMessage> onCreateLoader(int id, Bundle args) {
        return new CCBLoader(this, args);
    }

    @Override
    public void onLoadFinished(Loader<RestMessage> loader, RestMessage message) {

        // Casting a null message yields null, so the null check below still works.
        airealRestMessage  = (AirealRestMessage)message;

        // Closes the dialog opened in onClick, whatever the outcome.
        closeProgressDialog();

        // With no response at all, the result is set to cancelled, but the activity stays open so
        // the failure dialog is seen.
        if(message == null) {

            dialogHandler.sendEmptyMessage(CCBDialogHandler.MSG_FAILURE);
            setResult(RESULT_CANCELED);

        }else if(airealRestMessage.response.getStatus() != 201) {

            // Any status other than 201 shows the check-in failure and leaves the form open for
            // another try.
            dialogHandler.sendEmptyMessage(CCBDialogHandler.MSG_CHECKIN_FAILED);

        } else {
            // Returns the launching intent as the result data before closing.
            setResult(RESULT_OK, getIntent());
            finish();
        }

    }

    @Override
    public void onLoaderReset(Loader<RestMessage> loader) {

    }

    @Override
    public void onClick(View view) {

        // The event id and timestamp are taken from the event extra, not from the editable form
        // fields; without an event or its name they stay empty.
        CheckIn checkIn = getForm();
        checkIn.ccb_id = event == null || event.event_name == null ? null : event.event_name.ccb_id;
        checkIn.event_timestamp = event == null ? null : event.date;

        // Validation reads the text views again rather than the CheckIn built above, so it checks
        // untrimmed text.
        if(validateForm()) {

            openProgressDialog();
            Bundle bundle = getAuthenticatedBundle(getIntent());
            // The request type travels in the bundle as its enum ordinal, an int.
            bundle.putInt(CCBLoader.BUNDLE_REQUEST_TYPE, CCBLoader.RequestType.AIREAL_EVENT_CHECKIN.ordinal());
            bundle.putSerializable(CHECKIN_EXTRA, checkIn);
            // Restarting loader 0 drops any earlier loader with that id, so each valid tap sends a
            // fresh request with this bundle.
            getSupportLoaderManager().restartLoader(0, bundle, this);
        }

    }

    /**
     * Checks email, then event name, then name, and shows a dialog only for the first field that
     * fails.
     */
    public boolean validateForm() {
        String email = ((TextView) findViewById(R.id.email)).getText().toString();
        String eventName = ((TextView)findViewById(R.id.eventname)).getText().toString();
        String name = ((TextView) findViewById(R.id.name)).getText().toString();

        boolean valid = validateEmail(email);

        if(!valid) {
            dialogHandler.sendEmptyMessage(CCBDialogHandler.MSG_INVALID_EMAIL);
        }else if(eventName == null || eventName.length() < 3) {
            valid = false;
            dialogHandler.sendEmptyMessage(CCBDialogHandler.MSG_INVALID_EVENT_NAME);
        }else if(name == null || name.length() < 3) {
            valid = false;
            dialogHandler.sendEmptyMessage(CCBDialogHandler.MSG_INVALID_NAME);
        }
        return valid;
    }

    public static boolean validateEmail(String emailStr) {
        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX .matcher(emailStr);
        // Because the pattern is anchored with ^ and $, find() succeeds only when the whole text
        // matches, so leading or trailing spaces fail.
        return matcher.find();
    }

    private CheckIn getForm() {
        CheckIn checkin = new CheckIn();

        // Text fields are trimmed here, unlike in validateForm.
        checkin.event_name = ((TextView) findViewById(R.id.eventname)).getText().toString().trim();
        checkin.name = ((TextView) findViewById(R.id.name)).getText().toString().trim();
        checkin.email = ((TextView) findViewById(R.id.email)).getText().toString().trim();

        // Adult count is spinner position plus one, so position 0 sends "1", while the child count
        // is the position itself, so position 0 sends "0".
        checkin.count_adult = ""+(((Spinner) findViewById(R.id.adults)).getSelectedItemPosition() +1);
        checkin.count_child = ""+((Spinner) findViewById(R.id.children)).getSelectedItemPosition();
        checkin.comments = ((TextView) findViewById(R.id.comments)).getText().toString().trim();

        return checkin;
    }
}
