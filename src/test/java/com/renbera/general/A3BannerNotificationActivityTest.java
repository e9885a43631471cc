/*
 * Checks two screens against the backend. Main's connection banner follows the network state that
 * the shadow ConnectivityManager reports, re-read whenever a CONNECTIVITY_ACTION broadcast
 * arrives: it shows with no network or a slow mobile one and hides on fast Wi-Fi. The navigation
 * drawer of A3BannerNotificationActivity opens the screen or module of the row that is tapped.
 */
package com.renbera.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;

import com.renbera.modules.notifications.group.GroupMessageSettingsActivity;

import host.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(host.AppTestRunner.class)
public class A3BannerNotificationActivityTest {

    @BeforeClass
    public static void startBackend() {
        Host.startBackend();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowConnectivityManager connectivity =
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));

    /**
     * A connected, available NetworkInfo of the given type and subtype; for Wi-Fi the subtype is
     * 0.
     */
    private static NetworkInfo network(int type, int subtype) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                NetworkInfo.State.CONNECTED);
    }

    /** The device moves to this network (null: none) and Android tells the app's receivers. */
    private void networkChanged(NetworkInfo info) {
        // The shadow must hold the new network before the broadcast, because the app's receivers
        // read the active network when they hear it.
        connectivity.setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void losingTheConnectionShowsTheBannerAndGettingItBackHidesIt() {
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0));
        Main main = Host.start(new Intent(app, Main.class));
        main.onWindowFocusChanged(true); // its window gets focus, as on a device
        // Fast Wi-Fi, measured against the backend's speed settings, takes the first banner down.
        assertTrue(Host.waitFor(() -> !main.bannerIsVisible));

        // With no active network the banner must come up with the not-connected text.
        networkChanged(null);
        assertTrue(Host.waitFor(() -> main.bannerIsVisible));
        assertEquals(View.VISIBLE, main.animateView.getVisibility());
        assertEquals("You're not connected to the internet", main.connectionView.messageText.getText().toString());

        networkChanged(network(ConnectivityManager.TYPE_WIFI, 0));
        assertTrue(Host.waitFor(() -> !main.bannerIsVisible));

        // A mobile EDGE link counts as slow, so the banner returns with the slow-connection text
        // instead.
        networkChanged(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertTrue(Host.waitFor(() -> main.bannerIsVisible));
        assertTrue(main.connectionView.messageText.getText().toString().startsWith("Your internet connection is slow"));
    }

    @Test
    public void aDrawerRowOpensTheModuleItShows() throws Exception {
        // Opens the banner screen for module 42 through ModuleIntent.of.
        A3BannerNotificationActivity screen = Host.start(ModuleIntent.of("42"));
        // The drawer fills asynchronously; its row 0 is the plain string "My Push Messages", not a
        // module.
        assertTrue(Host.waitFor(() -> "My Push Messages".equals(screen.mAdapter.getItem(0))));
        // the hunt (35), which opens from no drawer, is left out above this row
        assertEquals("Our Website", ((MyModule) screen.mAdapter.getItem(9)).getModuleTitle());
        // Taps row 9 (the website module) first, then row 0, so two activity starts are recorded.
        for (int row : new int[] {9, 0}) {
            screen.mDrawerList.performItemClick(screen.mAdapter.getView(row, null, screen.mDrawerList), row, row);
        }
        // the latest first
        assertEquals(GroupMessageSettingsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The earlier tap, on row 9, started module 40, passed under BaseModule.MODULE_ID_KEY.
        assertEquals("40", shadowOf(screen).getNextStartedActivity().getStringExtra(BaseModule.MODULE_ID_KEY));
    }
}
