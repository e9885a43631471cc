/*
 * Checks that starting Main registers a GCM token, stores it in the app's shared preferences under
 * GCM_PREFS_ID and records it at the backend for app 1001 with platform GCM. gcmUnregistration
 * must drop both the preference and the backend record, and gcmRegistrationState must follow each
 * step.
 */
package com.renbera.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import host.Host;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stub.backend.AppBackendRest;

@RunWith(host.AppTestRunner.class)
public class ApplicationHandlerTest {

    @BeforeClass
    public static void startBackend() {
        Host.startBackend();
    }

    @Test
    public void mainRegistersThePushTokenAndOptingOutDropsIt() {
        ApplicationHandler app = (ApplicationHandler) RuntimeEnvironment.getApplication();
        // The preferences file is named after the package and opened with mode 0, private to the
        // app.
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);

        Host.start(new Intent(app, Main.class));
        // Registration runs in the background after Main starts, so this waits until the token
        // lands in preferences.
        assertTrue(Host.waitFor(() -> prefs.contains(ApplicationHandler.GCM_PREFS_ID)));
        String token = prefs.getString(ApplicationHandler.GCM_PREFS_ID, null);
        Map<String, String> registration = AppBackendRest.registration(token);
        assertEquals("1001", registration.get("app_id"));
        assertEquals("GCM", registration.get("platform"));
        assertEquals(ApplicationHandler.GCM_IS_REGISTERED, app.gcmRegistrationState());

        app.gcmUnregistration();
        assertTrue(Host.waitFor(() -> !prefs.contains(ApplicationHandler.GCM_PREFS_ID)));
        // After unregistering, the backend no longer knows the token.
        assertEquals(null, AppBackendRest.registration(token));
        assertEquals(ApplicationHandler.GCM_IS_NULL, app.gcmRegistrationState());
    }
}
