/*
 * Drives the check-in form through Robolectric against the stubbed CheckinService, which keeps
 * every posted check-in as a map of field names to values. Each test opens the form with open(),
 * which waits for the asynchronous prefill and campus list, then works the views by id and checks
 * the service's record, the field hints or the latest alert. Picture tests go open, pick, send in
 * that order: pick() answers the gallery request with a Uri, and send() clicks send and returns
 * the single new record. Records from earlier tests stay in the service, so new ones are found by
 * the size before the click.
 */
package com.renbera.modules.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.renbera.general.ModuleIntent;
import com.renbera.general.R;

import host.Host;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.backend.CheckinService;

@RunWith(host.AppTestRunner.class)
public class CheckinActivityTest {

    private static EditText field(CheckinActivity screen, int id) {
        return (EditText) screen.findViewById(id);
    }

    /** The form, once the end user's prefill and the campuses have come. */
    private static CheckinActivity open() throws Exception {
        CheckinActivity screen = Host.start(ModuleIntent.of("49"));
        Spinner campuses = (Spinner) screen.findViewById(R.id.checkin_campus_input);
        // Campuses and prefill both arrive after the screen starts; returning sooner would let a
        // test select a campus not yet listed or read an empty first name.
        assertTrue(Host.waitFor(() -> campuses.getCount() == 2 && field(screen, R.id.checkin_first_name).length() > 0));
        return screen;
    }

    @Test
    public void aCheckinWithTheCampusPickedReachesTheService() throws Exception {
        CheckinActivity screen = open();
        assertEquals("Jane", field(screen, R.id.checkin_first_name).getText().toString());
        assertEquals("(555) 123-4567", field(screen, R.id.checkin_phone_number).getText().toString());
        ((Spinner) screen.findViewById(R.id.checkin_campus_input)).setSelection(1);
        field(screen, R.id.checkin_adult_count).setText("2");
        // The record is not cleared between tests, so the new check-in sits at the index equal to
        // the size before the click.
        int before = CheckinService.checkins().size();

        screen.findViewById(R.id.checkin_send_button).performClick();
        // Success needs both a new record and the form hidden; the confirmation is then checked
        // visible.
        assertTrue(Host.waitFor(() -> CheckinService.checkins().size() == before + 1
                && screen.findViewById(R.id.checkin_form_area).getVisibility() == View.GONE));
        Map<String, String> posted = CheckinService.checkins().get(before);
        assertEquals("Miller", posted.get("last_name"));
        assertEquals("12", posted.get("campus_id"));
        assertEquals("2", posted.get("count_adult"));
        assertEquals("1001", posted.get("app_id"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.checkin_confirm_view).getVisibility());
    }

    @Test
    public void anEmptyNameOrABadEmailStopsTheCheckin() throws Exception {
        CheckinActivity screen = open();
        int before = CheckinService.checkins().size();
        EditText first = field(screen, R.id.checkin_first_name);
        first.setText("");
        screen.findViewById(R.id.checkin_send_button).performClick();
        // An empty first name is flagged in place, by the field's hint turning to a red
        // "Required", not by a dialog.
        assertEquals("Required", first.getHint().toString());
        assertEquals(Color.RED, first.getCurrentHintTextColor());

        first.setText("Jane");
        // An address with no @ fails the email check, which shows an alert instead of sending.
        field(screen, R.id.checkin_email_input).setText("jane.example.org");
        screen.findViewById(R.id.checkin_send_button).performClick();
        assertEquals("Please enter a valid email address.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Letting the app settle gives any send the clicks had started time to reach the service,
        // so the unchanged count shows neither click posted.
        Host.settle(300);
        assertEquals(before, CheckinService.checkins().size());
    }

    /** Picks the picture from the gallery, as the gallery app hands it back. */
    private static void pick(CheckinActivity screen, Uri picture) {
        screen.findViewById(R.id.checkin_picture).performClick();
        // Item 0 of the picture dialog is taken as the gallery choice; the intent it starts is
        // answered with RESULT_OK and the picture's Uri as data.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
    }

    private static Map<String, String> send(CheckinActivity screen) {
        int before = CheckinService.checkins().size();
        screen.findViewById(R.id.checkin_send_button).performClick();
        assertTrue(Host.waitFor(() -> CheckinService.checkins().size() == before + 1));
        return CheckinService.checkins().get(before);
    }

    @Test
    public void aGalleryPictureIsSentTurnedUpright() throws Exception {
        // a landscape photo taken with the phone turned: EXIF says to turn it 90 degrees
        File photo = File.createTempFile("photo", ".jpg");
        photo.deleteOnExit();
        // At 4 by 2 pixels the image is wider than tall, so the EXIF turn changes its shape.
        ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        // Read only after saveAttributes, so the served bytes carry orientation 6.
        byte[] bytes = Files.readAllBytes(photo.toPath());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        CheckinActivity screen = open();
        // The supplier makes a new stream on each open, so the screen can read the same Uri more
        // than once, for example once for EXIF and once for the pixels.
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(bytes));

        pick(screen, picture);
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.checkin_picture)).getDrawable()).getBitmap();
        // Robolectric's shadow bitmap describes the operations that produced it; "rotate 90" there
        // shows the turn was applied before display.
        assertTrue(shadowOf(shown).getDescription().contains("rotate 90"));
        assertTrue(send(screen).containsKey("file"));
    }

    @Test
    public void aPictureThatCannotBeReadIsLeftOut() throws Exception {
        CheckinActivity screen = open();
        // No file is ever written under this name, so opening the Uri fails; the check-in is still
        // posted, only without a "file" field.
        pick(screen, Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "deleted.jpg")));
        assertNull(send(screen).get("file"));
    }

    @Test
    public void aCheckinTheServiceRefusesKeepsTheForm() throws Exception {
        CheckinActivity screen = open();
        CheckinService.refuseNext();
        screen.findViewById(R.id.checkin_send_button).performClick();
        // During the send the latest alert is a ProgressDialog; once it is replaced, the latest
        // alert is the refusal message.
        assertTrue(Host.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        assertEquals("Your check-in could not be sent. Please try again later.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The confirmation stays hidden, leaving the user on the form to try again.
        assertEquals(View.GONE, screen.findViewById(R.id.checkin_confirm_view).getVisibility());
    }
}
