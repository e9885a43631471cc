package com.renbera.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renbera.configuration.ConfigurationManager;

import host.Host;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The intent a home tile of the stand-in's module opens: the app's setup fetched from the backend
 * stand-in, then AppSupport.pairModuleIntent with the id and name extras HomeActivity adds.
 */
public final class ModuleIntent {

    private ModuleIntent() {
    }

    public static MyModule module(String moduleId) throws Exception {
        Host.startBackend();
        Context context = RuntimeEnvironment.getApplication();
        ConfigurationManager manager = ConfigurationManager.getInstance(context);
        manager.configureLoginInfo(context.getContentResolver(), "test-device");
        // Loads the home setup so getSingleModule can find the module by its id.
        manager.processResponse(manager.getHome(context));
        return manager.getSingleModule(moduleId);
    }

    public static Intent of(MyModule module) {
        // pairModuleIntent needs an Activity; a bare one stands in for the home screen.
        Activity home = Robolectric.buildActivity(Activity.class).get();
        Intent intent = AppSupport.pairModuleIntent(module, home);
        intent.putExtra(BaseModule.MODULE_ID_KEY, module.getModuleId());
        intent.putExtra(BaseModule.MODULE_NAME_KEY, module.getModuleTitle());
        return intent;
    }

    /**
     * Each call starts the backend and sets the login again, so tests can call this in any order.
     */
    public static Intent of(String moduleId) throws Exception {
        return of(module(moduleId));
    }
}
