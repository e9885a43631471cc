/*
 * Collects an email address, checks its format and asks CCBLoader for a PASSWORD_RESET request,
 * then turns the returned page into a dialog message. A tap on the reset button builds a User that
 * holds only the trimmed email, validates it, opens the progress dialog and restarts loader 0 with
 * the request bundle. onLoadFinished closes the progress dialog and sends dialogHandler a sent,
 * not-found or failure message, chosen by phrases found in the page.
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

public class CCBForgotPasswordActivity extends ModuleActivity implements LoaderManager.LoaderCallbacks<RestMessage>, View.OnClickListener {

    public final static String TAG = CCBForgotPasswordActivity.class.getName();

    /**
     * Key under which the loader's websitePasswordReset reads the User; here the User carries only
     * the email.
     */
    public final static String USER_EXTRA = "User";
    private BasicPostResponse response = null;

    private CCBDialogHandler dialogHandler = new CCBDialogHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ccb_forgotpassword_activity);

        //get our module id
        setModId(getIntent().getStringExtra(EXTRA_MODULE_ID));

        findViewById(R.id.reset_password).setOnClickListener(this);
    }

    // This is just a test convenience method for filling in the form
    public void testOnlyPrePopulate() {
        EditText email = (EditText) findViewById(R.id.email);
        email.setText("test@sample.example");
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

        // A null result means an exception was thrown during the background work, and it is
        // reported as failure.
        response = (BasicPostResponse) responseMsg;

        closeProgressDialog();

        if(response == null) {
            dialogHandler.sendEmptyMessage(CCBDialogHandler.MSG_FAILURE);
        }
        else {
            // The reset-sent phrase is tested first. A page that contains neither phrase counts as
            // failure.
            if(response.rawHtml.contains("A password reset email has been sent")) {
                dialogHandler.sendEmptyMessage(CCBDialogHandler.MSG_PASSWORD_RESET_SENT);
            }
            else if(response.rawHtml.contains("We could not find a matching email address or login.")) {
                dialogHandler.sendEmptyMessage(CCBDialogHandler.MSG_EMAIL_NOT_FOUND);
            }
            else {
                dialogHandler.sendEmptyMessage(CCBDialogHandler.MSG_FAILURE);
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
        // Only the reset button is handled, so any other view that uses this listener does
        // nothing.
        if(view.getId() == R.id.reset_password) {
            User user = getFormUser();

            if(validateForm(user)) {
                openProgressDialog();

                Bundle bundle = getAuthenticatedBundle(getIntent());
                // Stored as an ordinal because getType finds the type by its position in values().
                bundle.putInt(CCBLoader.BUNDLE_REQUEST_TYPE, CCBLoader.RequestType.PASSWORD_RESET.ordinal());
                bundle.putSerializable(USER_EXTRA, user);
                // Restarting id 0 replaces any earlier load, so repeated taps each send a new
                // request.
                getSupportLoaderManager().restartLoader(0, bundle, this);
            }
        }
    }

    //////////////
    // Private Methods
    ////

    private boolean validateForm(User user) {
        boolean ret = false;

        // Reads the field again instead of using the user argument. Both are trimmed the same way,
        // so the result equals checking user.email, and an empty field fails the pattern.
        EditText emailET= (EditText) findViewById(R.id.email);
        String checkEmail = emailET.getText().toString().trim();

        if(!Patterns.EMAIL_ADDRESS.matcher(checkEmail).matches()) {
            Toast.makeText(this, "Please provide a valid email address", Toast.LENGTH_SHORT).show();
        }
        else {
            ret = true;
        }

        return ret;
    }

    private User getFormUser() {

        User user = new User();
        user.email = ((EditText) findViewById(R.id.email)).getText().toString().trim();

        return user;
    }
}
