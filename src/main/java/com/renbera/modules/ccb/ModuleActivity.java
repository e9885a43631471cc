package com.renbera.modules.ccb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.renbera.general.MyModule;
import com.renbera.general.R;
import com.renbera.modules.ccb.service.CCBLoader;

/**
 * Base of the CCB screens: carries the module (id, title, CCB endpoint and credentials) from the
 * intent AppSupport.pairModuleIntent builds on to each screen and its CCBLoader requests, and shows
 * the progress dialog while a request runs.
 */
public class ModuleActivity extends FragmentActivity {

    public static final String EXTRA_MODULE_ID = "com.renbera.modules.id";
    /**
     * This key has a different prefix from the others; callers must use the constant and not spell
     * the key out.
     */
    public static final String EXTRA_TITLE = "com.aware3.module.title";
    public static final String EXTRA_ENDPOINT = "com.renbera.modules.ccb.endpoint";
    public static final String EXTRA_USERNAME = "com.renbera.modules.ccb.username";
    public static final String EXTRA_PASSWORD = "com.renbera.modules.ccb.password";

    private String modId = null;
    private ProgressDialog progressDialog = null;

    /**
     * Puts the module's fields into the extras that onCreate, getAuthenticatedBundle and
     * getModuleIntent read.
     */
    public static void addIntentExtras(Intent intent, MyModule module) {
        intent.putExtra(EXTRA_MODULE_ID, module.getModuleId());
        intent.putExtra(EXTRA_TITLE, module.getModuleTitle());
        intent.putExtra(EXTRA_ENDPOINT, module.getCCBEndpoint());
        intent.putExtra(EXTRA_USERNAME, module.getCCBUsername());
        intent.putExtra(EXTRA_PASSWORD, module.getCCBPassword());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // Without a title extra, the screen keeps its default title.
        if (title != null) {
            setTitle(title);
        }
    }

    /**
     * A loader bundle with the module's endpoint and credentials, as CCBLoader reads them.
     */
    public Bundle getAuthenticatedBundle(Intent intent) {
        Bundle bundle = new Bundle();
        // A missing extra is stored as null.
        bundle.putString(CCBLoader.BUNDLE_BASEURL, intent.getStringExtra(EXTRA_ENDPOINT));
        bundle.putString(CCBLoader.BUNDLE_USERNAME, intent.getStringExtra(EXTRA_USERNAME));
        bundle.putString(CCBLoader.BUNDLE_PASSWORD, intent.getStringExtra(EXTRA_PASSWORD));
        return bundle;
    }

    /**
     * An intent for another CCB screen of this module.
     */
    public Intent getModuleIntent(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        // Copies every extra of this screen, so the module id, title, endpoint and credentials
        // carry on to the next screen.
        intent.putExtras(getIntent());
        return intent;
    }

    public void setModId(String modId) {
        this.modId = modId;
    }

    public void openProgressDialog() {
        // Any open dialog is dismissed first, so only one is held at a time and none is left
        // behind.
        closeProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.ccb_progress_message));
        // Not cancelable; it goes away only through closeProgressDialog, which the loader
        // callbacks and onDestroy call.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        // Dismissed before the activity is destroyed, so the dialog's window is not leaked.
        closeProgressDialog();
        super.onDestroy();
    }
}
