/*
 * Collects a new member's first name, last name, email and phone, checks them on the device, and
 * then asks CCBLoader for a SIGNUP request through the support LoaderManager. A tap builds a User
 * from the trimmed fields, validates it, shows the progress dialog and restarts loader 0 with a
 * bundle that carries the request type and the User. The result comes back in onLoadFinished,
 * which closes the progress dialog and gives dialogHandler one of three outcomes: account exists,
 * account requested, or failure.
 */
package com.renbera.modules.ccb.login;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renbera.general.R;
import com.renbera.modules.ccb.CCBDialogHandler;
import com.renbera.modules.ccb.ModuleActivity;
import com.renbera.modules.ccb.model.events.User;
import com.renbera.modules.ccb.model.login.BasicPostResponse;
import com.renbera.modules.ccb.model.messages.RestMessage;
import com.renbera.modules.ccb.service.CCBLoader;

public class CCBCreateAccountActivity extends ModuleActivity implements LoaderManager.LoaderCallbacks<RestMessage>, View.OnClickListener {

    public final static String TAG = CCBCreateAccountActivity.class.getName();

    /**
     * Bundle key for the serialized User; the loader's websiteSignup reads the User back under
     * this same key.
     */
    public final static String USER_EXTRA = "User";
    /**
     * Holds the most recent result passed to onLoadFinished and is overwritten on every load.
     */
    private BasicPostResponse response = null;

    private CCBDialogHandler dialogHandler = new CCBDialogHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ccb_createaccount_activity);

        //get our module id
        setModId(getIntent().getStringExtra(EXTRA_MODULE_ID));

        findViewById(R.id.reset_password).setOnClickListener(this);
    }

    // This is just a test convenience method for creating a user
    public void testOnlyPrePopulate() {
        EditText firstName = (EditText) findViewById(R.id.first_name);
        firstName.setText("Test");

        EditText lastName = (EditText) findViewById(R.id.last_name);
        lastName.setText("Test");

        EditText email = (EditText) findViewById(R.id.email);
        email.setText("test@sample.example");

        EditText phone = (EditText) findViewById(R.id.contact_phone);
        phone.setText("777-777-7777");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /////////////////////////
    // Loader Callbacks
    ////

    @Override
    public Loader<RestMessage> onCreateLoader(int id, Bundle args) {
        return new CCBLoader(this, args);
    }

    @Override
    public void onLoadFinished(Loader<RestMessage> loader, RestMessage responseMsg) {

        // The SIGNUP branch of CCBLoader builds a BasicPostResponse. A failed request arrives here
        // as null, and the cast lets that through.
        response = (BasicPostResponse) responseMsg;

        closeProgressDialog();

        if(response == null) {
            dialogHandler.sendEmptyMessage(CCBDialogHandler.MSG_FAILURE);
        }
        else {
            // Checked before rawHtml because, when the email already matches an active profile,
            // the loader sets only this flag and leaves rawHtml unset.
            if(response.individualAlreadyExists) {
                dialogHandler.sendEmptyMessage(CCBDialogHandler.MSG_ACCOUNT_EXISTS);
            }
            else {
                // The request counts as made only when the returned page contains the welcome
                // text. Any other page falls through to failure.
                if (response.rawHtml.contains("Welcome to Church Community Builder")) {
                    dialogHandler.sendEmptyMessage(CCBDialogHandler.MSG_ACCOUNT_REQUESTED);
                }
                else {
                    dialogHandler.sendEmptyMessage(CCBDialogHandler.MSG_FAILURE);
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
        // getFormUser trims every field, so a name made only of spaces becomes empty and fails
        // validation.
        User user = getFormUser();

        if(validateForm(user)) {
            openProgressDialog();

            // The loader's constructor reads BUNDLE_USERNAME, BUNDLE_PASSWORD and BUNDLE_BASEURL
            // from this bundle, so the request keys are added on top of it.
            Bundle bundle = getAuthenticatedBundle(getIntent());
            // The ordinal is stored because RequestType.getType indexes values() by position.
            bundle.putInt(CCBLoader.BUNDLE_REQUEST_TYPE, CCBLoader.RequestType.SIGNUP.ordinal());
            bundle.putSerializable(USER_EXTRA, user);
            // restartLoader drops any loader already running with id 0 and creates a new one
            // through onCreateLoader, so each valid tap sends a new request.
            getSupportLoaderManager().restartLoader(0, bundle, this);
        }
    }

    //////////////
    // Private Methods
    ////

    private boolean validateForm(User user) {
        // Stops at the first failing field, in the order first name, last name, email, phone, so
        // only one toast shows. For example, an empty last name together with a bad email reports
        // only the last name.
        boolean ret = false;

        if(user.first_name.length() == 0) {
            Toast.makeText(this, getString(R.string.ccb_validation_name_first), Toast.LENGTH_LONG).show();
        }
        else if(user.last_name.length() == 0) {
            Toast.makeText(this, getString(R.string.ccb_validation_name_last), Toast.LENGTH_LONG).show();
        }
        else if(!Patterns.EMAIL_ADDRESS.matcher(user.email).matches()) {
            Toast.makeText(this, getString(R.string.ccb_validation_email), Toast.LENGTH_LONG).show();
        }
        else if(user.contact_phone.length() == 0) {
            Toast.makeText(this, getString(R.string.ccb_validation_phone), Toast.LENGTH_LONG).show();
        }
        else {
            ret = true;
        }

        return ret;
    }

    private User getFormUser() {

        User user = new User();
        user.first_name = ((EditText) findViewById(R.id.first_name)).getText().toString().trim();
        user.last_name = ((EditText) findViewById(R.id.last_name)).getText().toString().trim();
        user.email = ((EditText) findViewById(R.id.email)).getText().toString().trim();
        user.contact_phone = ((EditText) findViewById(R.id.contact_phone)).getText().toString().trim();

        return user;
    }
}
