/*
 * Exercises a hunt module where locations are found by scanning their QR codes: the app is entered
 * through Main as Android would, followed screen by screen to the location overview, then a
 * location's details and scanner are opened and the camera is fed a generated frame. The backend
 * starts once for the class and the camera feature is declared before each test, since whether the
 * module can be opened depends on it. Progress is read from the overview's remaining and completed
 * lists and its counter, also after HuntConfiguration's singleton is cleared to stand for a new
 * process. Load failures come from emptying the module's raw items or breaking its config.
 */
package com.renbera.modules.hunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renbera.configuration.ConfigurationManager;
import com.renbera.general.AppSupport;
import com.renbera.general.BaseModule;
import com.renbera.general.ModuleIntent;
import com.renbera.general.MyModule;
import com.renbera.general.R;
import com.renbera.modules.hunt.model.HuntDetails;

import host.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(host.AppTestRunner.class)
public class HuntTest {

    @BeforeClass
    public static void startBackend() {
        Host.startBackend();
    }

    @Before
    public void deviceHasACamera() {
        // Only aDeviceWithoutACameraGetsNoIntent turns the feature off, and it does so after this
        // has run.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    /** Starts Main the way Android does and follows the screens it opens until one of the class. */
    private static Activity follow(Intent main, Class<?> until) {
        // Naming Main's component starts the launcher screen from this intent the way the system
        // would.
        Activity screen = Host.start(main.setClassName("com.renbera.general", "com.renbera.general.Main"));
        // Each screen on the way must start another within the wait, otherwise the assertion ends
        // the test instead of looping on one screen.
        while (!until.isInstance(screen)) {
            final Activity current = screen;
            assertTrue(Host.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null));
            screen = Host.next(current);
        }
        return screen;
    }

    /** Opens the content's hunt module the way the app does: Main's module shortcut, home, pairModuleIntent. */
    private static Activity open() {
        return follow(new Intent(Intent.ACTION_MAIN).putExtra("module_id", "35"), HuntLocationOverviewActivity.class);
    }

    private static List<String> titles(Activity overview, int listId) {
        ListAdapter adapter = ((ListView) overview.findViewById(listId)).getAdapter();
        List<String> titles = new ArrayList<>();
        // Rows hold HuntDetails, so the same helper reads both the remaining and the completed
        // list.
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((HuntDetails) adapter.getItem(i)).title);
        }
        return titles;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Activity loadedOverview() {
        Activity overview = open();
        // Locations arrive after the overview starts; waiting for one remaining row keeps tests
        // from reading an empty list.
        assertTrue(Host.waitFor(() -> titles(overview, R.id.hunt_remaining_list).size() > 0));
        return overview;
    }

    /** From the overview, opens the first location still to find and its scanner, with the camera previewing. */
    private static HuntCheckInActivity scanner(Activity overview) {
        ListView remaining = overview.findViewById(R.id.hunt_remaining_list);
        // The row view for position 0 is built from the adapter and clicked, opening the first
        // remaining location's details.
        remaining.getAdapter().getView(0, null, remaining).performClick();
        Activity details = Host.next(overview);
        details.findViewById(R.id.hunt_location_scan_button).performClick();
        HuntCheckInActivity scanner = (HuntCheckInActivity) Host.next(details);
        // the device's camera surface comes up
        SurfaceView preview = (SurfaceView) ((FrameLayout) scanner.findViewById(R.id.camera_preview)).getChildAt(0);
        // Reports a 480 by 640 surface with format 0, as a device would once the preview can draw.
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(0, 480, 640);
        return scanner;
    }

    /** The camera sees a QR code holding the text. */
    private static void show(HuntCheckInActivity scanner, String code) throws Exception {
        // The scanner keeps its camera in the private field mCamera; reflection reaches it for the
        // preview size and to fire its callbacks.
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is a square as tall as the frame; in a 640 by 480 preview it fills columns 0 to
        // 479 and the rest stays white.
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.height, size.height);
        // width*height*3/2 is the size of a YUV 4:2:0 preview frame such as NV21: 640 by 480 gives
        // 307200 luminance bytes plus 153600 chroma bytes, 460800 in all.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luminance plane is written: dark modules become 0, every other pixel
                // 255; the chroma bytes stay 0.
                frame[y * size.width + x] = x < qr.getWidth() && qr.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void overviewListsTheHuntsLocations() {
        Activity overview = loadedOverview();
        assertEquals(List.of("Old Library", "Clock Tower", "Fountain"), titles(overview, R.id.hunt_remaining_list));
        assertEquals("0 of 3 locations found", text(overview, R.id.hunt_progress));
    }

    @Test
    public void scanningALocationsCodeMarksItFound() throws Exception {
        HuntCheckInActivity scanner = scanner(loadedOverview());
        // This is the code of Old Library, the first remaining location, which scanner() opened.
        show(scanner, "HUNT-LIBRARY-7Q2");

        assertEquals(scanner.getString(R.string.hunt_scan_successful_code_message), text(scanner, R.id.scan_status_notification));
        // A valid scan leads back to an overview that now lists the location as completed.
        Activity overview = Host.next(scanner);
        assertEquals(List.of("Old Library"), titles(overview, R.id.hunt_completed_list));
        assertEquals(List.of("Clock Tower", "Fountain"), titles(overview, R.id.hunt_remaining_list));
        assertEquals("1 of 3 locations found", text(overview, R.id.hunt_progress));
    }

    @Test
    public void progressOutlivesTheProcess() throws Exception {
        HuntCheckInActivity scanner = scanner(loadedOverview());
        show(scanner, "HUNT-LIBRARY-7Q2");
        Host.next(scanner);
        // the app's process ends: its singleton goes, what it saved stays
        ReflectionHelpers.setStaticField(HuntConfiguration.class, "instance", null);

        // The singleton was cleared, so this load has to rebuild progress from what was stored.
        Activity overview = loadedOverview();
        assertEquals(List.of("Old Library"), titles(overview, R.id.hunt_completed_list));
        assertEquals("1 of 3 locations found", text(overview, R.id.hunt_progress));
    }

    @Test
    public void aCodeNotOfThisLocationIsRefused() throws Exception {
        HuntCheckInActivity scanner = scanner(loadedOverview());
        // The clock tower's code is one of the hunt's codes, but the scanner was opened for Old
        // Library, so it is refused.
        show(scanner, "HUNT-CLOCK-4K9");

        assertEquals(scanner.getString(R.string.hunt_scan_invalid_code_message), text(scanner, R.id.scan_status_notification));
        // The scan button comes back for a retry, and no screen is started.
        assertTrue(scanner.findViewById(R.id.scan_button).isShown());
        assertNull(shadowOf(scanner).getNextStartedActivity());
    }

    /** Scans each location's code in turn; returns the overview the last scan brings back. */
    private static Activity allFound() throws Exception {
        Activity overview = loadedOverview();
        // scanner() always opens the first remaining location and each scan takes it off that
        // list, so the codes have to come in list order.
        for (String code : new String[] {"HUNT-LIBRARY-7Q2", "HUNT-CLOCK-4K9", "HUNT-FOUNTAIN-2M5"}) {
            HuntCheckInActivity scanner = scanner(overview);
            show(scanner, code);
            overview = Host.next(scanner);
        }
        return overview;
    }

    @Test
    public void findingTheLastLocationOffersTheCompleteForm() throws Exception {
        Activity overview = allFound();
        assertEquals("3 of 3 locations found", text(overview, R.id.hunt_progress));
        Activity done = overview;
        // The complete form is a dialog fragment added some time after the overview shows, found
        // by its TAG.
        assertTrue(Host.waitFor(() -> ((HuntLocationOverviewActivity) done).getSupportFragmentManager()
                .findFragmentByTag(HuntCompleteFormDialogFragment.TAG) != null));
    }

    @Test
    public void aDeviceWithoutACameraGetsNoIntent() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        // Without a module_id extra the walk stops at the first BaseModule screen, whose context
        // serves the lookups below.
        Activity home = follow(new Intent(Intent.ACTION_MAIN), BaseModule.class);
        // With no camera, pairModuleIntent gives null for this module, so there is nothing to open
        // it with.
        assertNull(AppSupport.pairModuleIntent(ConfigurationManager.getInstance(home).getSingleModule("35"), home));
    }

    private static void failsToLoad(MyModule module) throws Exception {
        // Started straight from the altered module, skipping Main and home.
        FragmentActivity overview = Host.start(ModuleIntent.of(module));
        assertTrue(Host.waitFor(() -> overview.getSupportFragmentManager().findFragmentByTag("hunt_loading_failure") != null));
    }

    @Test
    public void aHuntWithoutLocationsFailsEachTimeItIsOpened() throws Exception {
        MyModule module = ModuleIntent.module("35");
        // Empty raw items leave the hunt with no locations.
        module.setHuntRawItems("");
        failsToLoad(module);
        // opened again from home: the new screen loads and tells it
        failsToLoad(module);
    }

    @Test
    public void aConfigThatDoesNotParseFailsTheLoad() throws Exception {
        MyModule module = ModuleIntent.module("35");
        // A lone opening brace is not valid JSON, so reading the config fails.
        module.setHuntRawConfig("{");
        failsToLoad(module);
    }

    @Test
    public void theScannerKeepsFocusingAfterAPause() throws Exception {
        HuntCheckInActivity scanner = scanner(loadedOverview());
        Instrumentation device = ShadowInstrumentation.getInstrumentation();
        device.callActivityOnPause(scanner);
        device.callActivityOnResume(scanner);
        SurfaceView preview = (SurfaceView) ((FrameLayout) scanner.findViewById(R.id.camera_preview)).getChildAt(0);
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(0, 480, 640);
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        // A successful focus is reported; idling the main looper for one second runs anything
        // posted with a delay up to that long.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
    }

    @Test
    public void theCompleteFormComesBackAfterTheProcessEnds() throws Exception {
        Activity overview = allFound();
        Bundle saved = new Bundle();
        // Saves the overview's state as the system does before ending the process.
        ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(overview, saved);
        ReflectionHelpers.setStaticField(HuntConfiguration.class, "instance", null);
        // A new overview is built from the same intent and bundle, as Android recreates it.
        FragmentActivity restored = Robolectric.buildActivity(HuntLocationOverviewActivity.class, overview.getIntent()).setup(saved).get();
        // All three locations must come back as completed, read from storage since the singleton
        // is gone.
        assertTrue(Host.waitFor(() -> titles(restored, R.id.hunt_completed_list).size() == 3));
        HuntCompleteFormDialogFragment form = (HuntCompleteFormDialogFragment) restored.getSupportFragmentManager()
                .findFragmentByTag(HuntCompleteFormDialogFragment.TAG);
        // The form fragment returns from the bundle with its dialog showing again.
        assertTrue(form.getDialog().isShowing());
    }
}
