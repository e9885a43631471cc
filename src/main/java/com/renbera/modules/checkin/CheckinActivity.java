/*
 * Collects a check-in (names, phone, email, party counts, campus, event, comments, an optional
 * picture and the last known location) and posts it as a multipart form to a check-in service. On
 * creation, two background tasks fetch the user's prefill details and the campus list. Each
 * finishes on the UI thread by filling its part of the form and decrementing a shared counter, and
 * the loading dialog closes once both have reported. The send button validates the fields, then
 * buildPostData gathers them into a Checkin, saves campus and counts to activity preferences for
 * the next visit, and starts the upload task. A successful upload fades the form out and a
 * confirmation view in; a failed one shows an alert and leaves the form for another try.
 */
package com.renbera.modules.checkin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renbera.general.A3BannerNotificationActivity;
import com.renbera.general.CommonUtilities;
import com.renbera.general.R;
import com.renbera.general.api.adapters.CampusSpinnerAdapter;
import com.renbera.general.api.model.Campus;
import com.renbera.general.api.model.Checkin;
import com.renbera.general.api.model.EndUser;
import com.renbera.helpers.ActivityMonitor;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckinActivity extends A3BannerNotificationActivity {
	/**
	 * Request codes that let onActivityResult tell gallery and camera results apart; both go
	 * through the same image handling there.
	 */
	private static final int CAMERA_REQUEST = 1888;
	private static final int GALLERY_REQUEST = 1887;
	/**
	 * Keys in this activity's private preferences, written on submit and read back to preselect
	 * the campus and prefill the party counts on a later visit.
	 */
	public static final String PREF_KEY_CAMPUS_ID = "campus_id";
	public static final String PREF_KEY_ADULT_COUNT = "adult_count";
	public static final String PREF_KEY_CHILD_COUNT = "child_count";

	private ProgressDialog dialog;
	private Bitmap selectedPicture;
	/**
	 * Holds the only campus when the server returns exactly one, and is set to null when it
	 * returns none.
	 */
	private Campus selectedCampus;
	private String identifier;
	/**
	 * Counts the server loads still outstanding. The prefill and campus tasks each decrement it
	 * once from their UI-thread completion, and whichever brings it to 0 dismisses the loading
	 * dialog; both decrements run on the main thread, so no lock is needed.
	 */
	private int pendingServerCalls = 2;

	/**
	 * Shared by all three tasks: each resets it when its background work starts and sets it only
	 * on a socket timeout.
	 */
	private boolean timedOut = false;
	/**
	 * True only after a picture has been rotated, scaled and stored in selectedPicture. It decides
	 * whether the options dialog offers removal, whether the upload adds a file part, and whether
	 * the picture stays visible after check-in.
	 */
	private boolean isPictureSelected = false;
	/**
	 * Set only when two or more campuses arrive, meaning the spinner holds the choice; with one
	 * campus the choice lives in selectedCampus instead.
	 */
	private boolean hasCampuses = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkin);

		// The launching intent must carry extras: getExtras returns null otherwise and the title
		// lookup below would throw.
		Bundle b = getIntent().getExtras();

		final LinearLayout confirmView = (LinearLayout) this.findViewById(R.id.checkin_confirm_view);
		// Hidden until checkinDone fades it in after a successful upload.
		confirmView.setVisibility(View.GONE);

		final TextView title = (TextView) this.findViewById(R.id.feature_title);
		title.setText(b.getString("com.aware3.module.title")); // Set the title header to the module title

		ActivityMonitor am = new ActivityMonitor(this);
		identifier = am.getIdentifier();

		//Get values to prefill from server
		dialog = ProgressDialog.show(this, "", "Loading...", true, false);
		// The dialog shown just before is indeterminate and not cancelable; it stays up until both
		// tasks below have finished, in whatever order they finish.
		EndUserPrefillRetriever rt = new EndUserPrefillRetriever(identifier, this);
		rt.execute();
		CampusRetriever cmpRetriever = new CampusRetriever(this);
		cmpRetriever.execute();

		final EditText numberInputView = (EditText) this.findViewById(R.id.checkin_phone_number);
		// Formats the number as it is typed; prefillUserDetails also writes into this field.
		numberInputView.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

		setupImageButton(this);
		setupSpinner(this);

		final ImageButton sendButton = (ImageButton) this.findViewById(R.id.checkin_send_button);
		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// First and last name are required; email and phone are optional but, when not
				// empty, must match the platform patterns. Every check runs even after an earlier
				// one fails, so each empty name field gets its red hint at once.
				boolean isFormValid = true;
				Boolean isEmailCorrect = true;
				Boolean isPhoneCorrect = true;

				EditText input = (EditText) findViewById(R.id.checkin_first_name);
				if (input.getText().toString().equalsIgnoreCase("")) {
					isFormValid = false;
					input.setHint("Required");
					input.setHintTextColor(Color.RED);
				}

				input = (EditText) findViewById(R.id.checkin_last_name);
				if (input.getText().toString().equalsIgnoreCase("")) {
					isFormValid = false;
					input.setHint("Required");
					input.setHintTextColor(Color.RED);
				}

				input = (EditText) findViewById(R.id.checkin_email_input);
				if (!TextUtils.isEmpty(input.getText()) && !Patterns.EMAIL_ADDRESS.matcher(input.getText()).matches()) {
					isFormValid = false;
					isEmailCorrect = false;
				}

				input = (EditText) findViewById(R.id.checkin_phone_number);
				if (!TextUtils.isEmpty(input.getText()) && !Patterns.PHONE.matcher(input.getText()).matches()) {
					isFormValid = false;
					isPhoneCorrect = false;
				}

				// When only a name is missing, message stays null and no dialog appears; the red
				// Required hints are then the only feedback.
				if (isFormValid) {
					buildPostData();
				} else {
					String message = null;
					if (!isEmailCorrect && !isPhoneCorrect) {
						message = "Please enter a valid phone number and email address.";
					} else if (!isPhoneCorrect) {
						message = "Please enter a valid phone number.";
					} else if (!isEmailCorrect) {
						message = "Please enter a valid email address.";
					}
					if (message != null) {
						AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
						builder1.setMessage(message);
						builder1.setCancelable(true);
						builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
                        AlertDialog alert = builder1.create();
                        alert.show();
					}
				}
			}

		});
	}

	/**
	 * Helper function to build the POST data
	 */
	private void buildPostData() {
		// Reads every form field into a Checkin, records the campus and party counts for next
		// time, attaches location and device identifier, and starts the upload behind a new
		// progress dialog. Called only after the send button's validation passes.
		Checkin checkinData = new Checkin();

		EditText firstNameInput = (EditText) this.findViewById(R.id.checkin_first_name);
		checkinData.setFirstName(firstNameInput.getText().toString());
		EditText lastNameInput = (EditText) this.findViewById(R.id.checkin_last_name);
		checkinData.setLastName(lastNameInput.getText().toString());
		EditText phoneNumberInput = (EditText) this.findViewById(R.id.checkin_phone_number);
		checkinData.setPhoneNumber(phoneNumberInput.getText().toString());
		EditText emailAddressInput = (EditText) this.findViewById(R.id.checkin_email_input);
		checkinData.setEmailAddress(emailAddressInput.getText().toString());

		String campusId = "";
		// With a spinner shown, its current item gives the campus; with a single campus the field
		// holds it; with none the id is sent and saved as an empty string. The local variable here
		// shadows the field of the same name.
		if (hasCampuses) {
			Spinner campusSpinner = (Spinner) this.findViewById(R.id.checkin_campus_input);
			Campus selectedCampus = (Campus) campusSpinner.getSelectedItem();
			campusId = selectedCampus.getCampusId();
		} else if (selectedCampus != null) {
			campusId = selectedCampus.getCampusId();
		}
		// Activity-private preferences; the edits made below are written together by the commit
		// further down.
		SharedPreferences pref = getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor prefEd = pref.edit();
		checkinData.setCampusId(campusId);
		prefEd.putString(PREF_KEY_CAMPUS_ID, campusId);

		EditText adultCountInput = (EditText) this.findViewById(R.id.checkin_adult_count);
		checkinData.setAdultCount(adultCountInput.getText().toString());
		prefEd.putString(PREF_KEY_ADULT_COUNT, checkinData.getAdultCount());

		EditText childCountInput = (EditText) this.findViewById(R.id.checkin_child_count);
		checkinData.setChildCount(childCountInput.getText().toString());
		prefEd.putString(PREF_KEY_CHILD_COUNT, checkinData.getChildCount());

		EditText eventNameInput = (EditText) this.findViewById(R.id.checkin_event_input);
		checkinData.setEventName(eventNameInput.getText().toString());
		EditText commentsInput = (EditText) this.findViewById(R.id.checkin_comments_input);
		checkinData.setComments(commentsInput.getText().toString());

		// Null when no last known location exists, in which case the coordinates stay unset and
		// the upload leaves out both coordinate fields.
		LatLng coordsLatLng = getCurrentLocation();
		if (coordsLatLng != null) {
			checkinData.setLatitude(String.valueOf(coordsLatLng.latitude));
			checkinData.setLongitude(String.valueOf(coordsLatLng.longitude));
		}

		checkinData.setDeviceIdentifier(this.identifier);

		// commit writes synchronously before the upload begins, so the saved campus and counts
		// persist even if the upload fails.
		prefEd.commit();

		// Dismissed by CheckinUpdater.onPostExecute on both the success and the failure path.
		dialog = ProgressDialog.show(this, "", "Loading...", true, false);

		// The context is used only to read the inDev flag and the app ID when building the URL.
		CheckinUpdater updater = new CheckinUpdater(checkinData, this.getApplicationContext());
		updater.execute();
	}

	/**
	 * UI Setup functions, does some work on the views
	 */
	/********************************************************************************************/

	private void setupSpinner(Activity actv) {
		final Spinner campusSpinner = (Spinner) this.findViewById(R.id.checkin_campus_input);
		// Closes the soft keyboard on touch; returning false leaves the event to the spinner so it
		// still opens its list.
		campusSpinner.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});

		campusSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			// Enlarges the text of the view shown for the current selection, which is the
			// spinner's first child.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				((TextView) parent.getChildAt(0)).setTextSize(20);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void setupImageButton(Activity actv) {
		final Activity activity = actv;
		final ImageView picView = (ImageView) this.findViewById(R.id.checkin_picture);
		picView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();

				// The list has four entries when a picture is set and three otherwise, so index 2
				// means Remove Picture in the first case and Cancel in the second;
				// handlePictureOptions relies on that layout.
				String[] options = new String[isPictureSelected ? 4 : 3];
				options[0] = "Select from gallery";
				options[1] = "Take picture";
				if (isPictureSelected) {
					options[2] = "Remove Picture";
					options[3] = "Cancel";
				} else {
					options[2] = "Cancel";
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Add a picture to your check-in").setItems(options,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								handlePictureOptions(dialog, which);
							}
						});
				builder.create();
				builder.show();
			}
		});
	}

	/**
	 * Maps the chosen index to an action: 0 opens a gallery picker and 1 the camera, both coming
	 * back through onActivityResult. Index 2 removes the picture only when one is set, since
	 * otherwise it is the Cancel entry; index 3 exists only with a picture and cancels.
	 */
	private void handlePictureOptions(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			// Picks from the internal media store content Uri; the chosen item's Uri is read in
			// onActivityResult.
			Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
			startActivityForResult(galleryIntent, GALLERY_REQUEST);
			break;
		case 1:
			Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(cameraIntent, CAMERA_REQUEST);
			break;
		case 2:
			if (isPictureSelected) {
				removePicture();
			}
			dialog.dismiss();
			break;
		case 3:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Resets the picture state and shows the placeholder again; used both by the remove option and
	 * before a new picture is processed.
	 */
	private void removePicture() {
		isPictureSelected = false;
		selectedPicture = null;
		ImageView v = (ImageView) this.findViewById(R.id.checkin_picture);
		v.setImageDrawable(this.getResources().getDrawable(R.drawable.checkin_profile_placeholder));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or camera leaves the current picture untouched, since this return
		// comes before removePicture.
		if (resultCode != RESULT_OK) return;
		if (requestCode == GALLERY_REQUEST || requestCode == CAMERA_REQUEST) {
			// Any earlier picture is cleared first. The flag is set once the scaled picture is
			// stored, so a failure inside the try leaves no picture selected.
			removePicture();
			selectedPicture = null;
			try {
				Bitmap bitMap = null;
				Uri imgUri = null;
				// A gallery pick returns a content Uri; a camera capture returns its bitmap in the
				// data extra.
				if (data.getData() != null) { // Get from gallery
					imgUri = data.getData();
					bitMap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imgUri);
				}
				else if (data.hasExtra("data")) { // Get from camera
					Bundle extras = data.getExtras();
					// The camera bitmap is written to a cache file so that imgUri points at
					// readable data for the EXIF step below.
					File output = File.createTempFile("temp", ".png", this.getCacheDir());
					FileOutputStream filecon = new FileOutputStream(output);
					imgUri = Uri.fromFile(output);
					bitMap = (Bitmap) extras.get("data");
					bitMap.compress(Bitmap.CompressFormat.JPEG, 100, filecon);
				}

				// Rotate according to the EXIF orientation, or the media store's orientation if none is set.
				// A gallery's content Uri is no file path, so from API 24 the picture is read through
				// the content resolver; before it only a file Uri's path can be read.
				ExifInterface exif;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					InputStream picture = getContentResolver().openInputStream(imgUri);
					exif = new ExifInterface(picture);
					picture.close();
				} else {
					exif = new ExifInterface(imgUri.getPath());
				}
				// Values other than the three rotations and UNDEFINED, including the NORMAL
				// default for an absent tag, leave the matrix as identity.
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				Matrix matrix = new Matrix();
				if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
					matrix.postRotate(90);
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
					matrix.postRotate(180);
				} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
					matrix.postRotate(270);
				} else if (orientation == ExifInterface.ORIENTATION_UNDEFINED) {

					// For an undefined EXIF orientation the media store's orientation column is
					// queried for the picture's Uri and its degree value applied; a null cursor
					// leaves the picture unrotated.
					String[] orientationColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION };
					Cursor cur = context.getContentResolver().query(imgUri, orientationColumn, null, null, null);
					if (cur != null) {
						cur.moveToFirst();
						int orientationColumnIndex = cur.getColumnIndex(orientationColumn[1]);
						int orientationDegrees = cur.getInt(orientationColumnIndex);
						matrix.postRotate(orientationDegrees);
					}

				}
				// Applies the matrix to the whole picture; with an identity matrix the copy keeps
				// the original orientation, and the true flag turns on filtering.
				bitMap = Bitmap.createBitmap(bitMap, 0, 0, bitMap.getWidth(), bitMap.getHeight(), matrix, true);

				//Create a version of the image we use to send
				final int endWidth = 800;
				// The upload copy is always 800 pixels wide with the aspect ratio kept: a 1600 x
				// 1200 picture gives heightRatio 0.75 and endHeight 600, so 800 x 600. Smaller
				// pictures are scaled up to the same width.
				double heightRatio = (double) bitMap.getHeight() / bitMap.getWidth();
				int endHeight = (int) (endWidth * heightRatio);
				selectedPicture = Bitmap.createScaledBitmap(bitMap, endWidth, endHeight, true);
				// Set before the preview scaling, so a failure while building the preview still
				// leaves a picture to upload.
				isPictureSelected = true;

				//display a scaled down version to the view
				int wOrig = bitMap.getWidth();
				int hOrig = bitMap.getHeight();

				ImageView picture = (ImageView) this.findViewById(R.id.checkin_picture);

				// The preview matches the ImageView's current width and keeps the ratio: with a
				// 400-pixel-wide view and a 1600 x 1200 picture, hFinal is floor(1200 * 0.25) =
				// 300.
				int wFinal = picture.getWidth();
				int hFinal = (int) Math.floor(hOrig * (wFinal / (double) wOrig));
				Bitmap newbitMap = Bitmap.createScaledBitmap(bitMap, wFinal, hFinal, true);

				picture.setImageBitmap(newbitMap);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Runs after a successful upload: closes the progress dialog, stops further picture changes by
	 * removing the click listener, and cross-fades from the form to the confirmation over the
	 * platform's short animation time.
	 */
	private void checkinDone() {
		dialog.dismiss();

		ImageView picture = (ImageView) this.findViewById(R.id.checkin_picture);
		picture.setOnClickListener(null);

		hideKeyboard();

		int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
		final LinearLayout formView = (LinearLayout) this.findViewById(R.id.checkin_form_area);
		final LinearLayout confirmView = (LinearLayout) this.findViewById(R.id.checkin_confirm_view);
		// Making it visible at zero alpha lets the fade-in below start from fully transparent.
		confirmView.setAlpha(0f);
		confirmView.setVisibility(View.VISIBLE);

		confirmView.animate()
	      .alpha(1f)
	      .setDuration(shortAnimTime)
	      .setListener(null);

		// Only when the form's fade ends are the form, the send button and, if no picture was
		// chosen, the picture view removed from layout; a chosen picture stays on screen.
		formView.animate()
	      .alpha(0f)
	      .setDuration(shortAnimTime)
	      .setListener(new AnimatorListenerAdapter() {
	          @Override
	          public void onAnimationEnd(Animator animation) {
	        	  formView.setVisibility(View.GONE);
	          	ImageButton imageButton = (ImageButton) findViewById(R.id.checkin_send_button);
				imageButton.setVisibility(View.GONE);
				if (!isPictureSelected) {
					ImageView imageView = (ImageView) findViewById(R.id.checkin_picture);
					imageView.setVisibility(View.GONE);
				}
	          }
	      });

	}


	/**
	 * Helper functions
	 */
	/******************************************************************************************************/

	private void hideKeyboard() {
		// Hides the soft keyboard only when some view holds focus, since the window token comes
		// from that view.
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusedView = this.getCurrentFocus();
		if (focusedView != null) {
			inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}
	}

	private LatLng getCurrentLocation() {

		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// Passing false lets a disabled provider be chosen; its last known location may then be
		// null.
		String bestProvider = locationManager.getBestProvider(criteria, false);
		Location location = locationManager.getLastKnownLocation(bestProvider);
		LatLng coords = null;

		// A null location makes the getters throw NullPointerException, which is caught so the
		// method returns null instead of coordinates.
		try {
			Double lat = location.getLatitude();
			Double lng = location.getLongitude();
			coords = new LatLng(lat, lng);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return coords;
	}

	/**
	 * Fills names, phone and email from the server's user record when one was parsed, then
	 * restores the saved party counts whether or not a user came back, and reports its load as
	 * done.
	 */
	private void prefillUserDetails(EndUser user) {
		if (user != null) {
			EditText input = (EditText) this.findViewById(R.id.checkin_first_name);
			input.setText(user.getFirstName());
			input = (EditText) this.findViewById(R.id.checkin_last_name);
			input.setText(user.getLastName());
			input = (EditText) this.findViewById(R.id.checkin_phone_number);
			// From API 21 the number is normalized and its first two characters are dropped before
			// display: a normalized +15550100 becomes 5550100. A result shorter than two
			// characters is shown as is.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			    String normalizedPhone = PhoneNumberUtils.normalizeNumber(user.getPhoneNumber());
			    if (normalizedPhone.length() >= 2) {
			        normalizedPhone = normalizedPhone.substring(2);
			    }
			    input.setText(normalizedPhone);
			} else {
			    input.setText(user.getPhoneNumber());
			}
			input = (EditText) this.findViewById(R.id.checkin_email_input);
			input.setText(user.getEmail());
		}

		// Runs even when user is null, so a failed prefill still restores the counts saved on the
		// last submit.
		SharedPreferences pref = getPreferences(Activity.MODE_PRIVATE);
		EditText adultCountInput = (EditText) this.findViewById(R.id.checkin_adult_count);
		adultCountInput.setText(pref.getString(PREF_KEY_ADULT_COUNT, ""));
		EditText childCountInput = (EditText) this.findViewById(R.id.checkin_child_count);
		childCountInput.setText(pref.getString(PREF_KEY_CHILD_COUNT, ""));

		pendingServerCalls--;
		if (pendingServerCalls == 0) {
			dialog.dismiss();
		}
	}

	/**
	 * Chooses the campus input by list size: none or one hides the campus row, two or more fill
	 * the spinner and preselect the campus saved on the last submit. Also counts as one of the two
	 * loads that close the loading dialog.
	 */
	private void setCampusDropdown(ArrayList<Campus> campuses) {
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.checkin_campus_row);

		switch (campuses.size()) {
		case 0:
			selectedCampus = null;
			layout.setVisibility(View.GONE);
			break;
		case 1:
			selectedCampus = campuses.get(0);
			layout.setVisibility(View.GONE);
			break;
		default:
			hasCampuses = true;
			CampusSpinnerAdapter adapter = new CampusSpinnerAdapter(this, campuses);
			Spinner campusSpinner = (Spinner) this.findViewById(R.id.checkin_campus_input);
			campusSpinner.setAdapter(adapter);

			SharedPreferences pref = getPreferences(Activity.MODE_PRIVATE);
			// Matching is case-insensitive on the id; if the saved id is empty or matches no
			// campus, the spinner keeps its first item.
			String sharedCampId = pref.getString(PREF_KEY_CAMPUS_ID, "");
			if (!sharedCampId.equalsIgnoreCase("")) {
				for (Campus camp : campuses) {
					if (camp.getCampusId().equalsIgnoreCase(sharedCampId)) {
						int index = campuses.indexOf(camp);
						campusSpinner.setSelection(index);
						break;
					}
				}
			}
		}

		pendingServerCalls--;
		if (pendingServerCalls == 0) {
			dialog.dismiss();
		}
	}

	/**
	 * Server Implementation Classes
	 */
	/*******************************************************************************************/

	private class CheckinUpdater extends AsyncTask<String, Void, String> {
		/**
		 * Posts one Checkin as a multipart form; its result is the status line on a 2xx answer and
		 * null on any other status or an I/O failure.
		 */
		Checkin data;
		String url;

		public CheckinUpdater(Checkin checkinData, Context context) {
			data = checkinData;

			// The inDev boolean resource chooses between two hosts; the path then ends with the
			// app ID.
			boolean inDev = context.getResources().getBoolean(R.bool.inDev);
			String builtUrl = new String();
			if (inDev) {
				builtUrl = "https://stage.checkin-service.example/";
			} else {
				builtUrl = "https://checkin-service.example/";
			}

			url = builtUrl + "api/checkin/" + context.getString(R.string.appID);
		}

		@Override
		protected String doInBackground(String... params) {
			timedOut = false;

			String result = null;
			try {
				// Build POST data
				HttpClient httpClient = new DefaultHttpClient();
				org.apache.http.client.methods.HttpPost uploadFile = new org.apache.http.client.methods.HttpPost(url);

				org.apache.http.entity.mime.MultipartEntityBuilder builder = org.apache.http.entity.mime.MultipartEntityBuilder.create();
				builder.setMode(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);
				builder.addTextBody("first_name", data.getFirstName());
				builder.addTextBody("last_name", data.getLastName());
				builder.addTextBody("phone", data.getPhoneNumber());
				builder.addTextBody("email", data.getEmailAddress());
				builder.addTextBody("count_adult", data.getAdultCount());
				builder.addTextBody("count_child", data.getChildCount());
				builder.addTextBody("event_name", data.getEventName());
				builder.addTextBody("comments", data.getComments());
				builder.addTextBody("campus_id", data.getCampusId());
				// Coordinates go in only as a pair, and only when buildPostData found a location.
				if (data.getLatitude() != null && data.getLongitude() != null) {
					builder.addTextBody("user_latitude", data.getLatitude());
					builder.addTextBody("user_longitude", data.getLongitude());
				}
				builder.addTextBody("identifier", data.getDeviceIdentifier());

				// A picture adds two 100 x 100 variation fields and a JPEG file part encoded at
				// quality 100 from the 800-pixel-wide copy; the byte array declared here shadows
				// the data field inside this block only.
				if (CheckinActivity.this.isPictureSelected) {
					builder.addTextBody("variations[0][height]", "100");
					builder.addTextBody("variations[0][width]", "100");

					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					selectedPicture.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					byte[] data = bos.toByteArray();

					ByteArrayBody byteBody = new ByteArrayBody(data, "image/jpeg", "temp.jpg");
					builder.addPart("file", byteBody);
				}

				uploadFile.setEntity(builder.build());

				// Post POST data
				HttpResponse response = httpClient.execute(uploadFile);
				// The body is consumed and the connection manager shut down before the status is
				// checked; the status line stays readable on the response afterwards.
				HttpEntity httpEntity = response.getEntity();
				httpEntity.consumeContent();
				httpClient.getConnectionManager().shutdown();
				// Only a 2xx answer means the service took the check-in
				if (response.getStatusLine().getStatusCode() / 100 == 2) {
					// Integer division sends every code from 200 to 299 to 2: 201 / 100 = 2
					// passes, while 404 / 100 = 4 leaves result null.
					result = response.getStatusLine().toString();
				}

			} catch (SocketTimeoutException ex) {
				// Both a timeout and any other I/O error leave result null, so onPostExecute shows
				// the failure alert.
				timedOut = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The confirmation is shown once the service took the check-in; else the form stays, to
			// be sent again.
			if (result == null) {
				// The progress dialog is closed here because checkinDone, which also closes it, is
				// not reached on failure.
				dialog.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(CheckinActivity.this);
				builder.setMessage("Your check-in could not be sent. Please try again later.");
				builder.setCancelable(true);
				builder.create().show();
				return;
			}
			checkinDone();
		}
	}

	/**
	 * Loads the campus list for this app; doInBackground fills retrievedCampuses and onPostExecute
	 * hands it to setCampusDropdown on the UI thread.
	 */
	private class CampusRetriever extends AsyncTask<String, Void, String> {
		URL url;
		/**
		 * Starts empty, so a failure before any item is parsed reaches setCampusDropdown as zero
		 * campuses and hides the row; items parsed before a later failure are kept.
		 */
		ArrayList<Campus> retrievedCampuses = new ArrayList<Campus>();

		public CampusRetriever(Context context) {
			try {
				boolean inDev = context.getResources().getBoolean(R.bool.inDev);
				String builtUrl = new String();
				if (inDev) {
					builtUrl = "https://stage.checkin-service.example/";
				} else {
					builtUrl = "https://checkin-service.example/";
				}

				url = new URL(builtUrl + "api/setup/campuses/" + context.getString(R.string.appID));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			timedOut = false;

			String result = null;
			try {
				URLConnection urlConnection = url.openConnection();
				// Ten seconds each for connecting and for reading; exceeding either raises
				// SocketTimeoutException.
				int timeoutMillis = 10000;
				urlConnection.setConnectTimeout(timeoutMillis);
				urlConnection.setReadTimeout(timeoutMillis);

				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				try {
					final String DEFAULT_ENCODING = "UTF-8";
					// The body is rebuilt line by line with a newline after each line, then parsed
					// as one JSON object below.
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, DEFAULT_ENCODING), 8);
					StringBuilder sb = new StringBuilder();

					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line).append("\n");
					}
					result = sb.toString();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (SocketTimeoutException ex) {
				timedOut = true;
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (result != null) {
				try {
					JSONObject jObject = new JSONObject(result);
					// The response must be an object whose result.items array holds objects with
					// id and title strings; each becomes a Campus in server order, which is also
					// the spinner order.
					JSONObject resultObj = jObject.getJSONObject("result");

					if (resultObj != null) {
						JSONArray items = resultObj.getJSONArray("items");
						for (int i = 0; i < items.length(); i++) {
							JSONObject item = items.getJSONObject(i);
							Campus cmp = new Campus();
							cmp.setCampusId(item.getString("id"));
							cmp.setCampusName(item.getString("title"));

							retrievedCampuses.add(cmp);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// onPostExecute ignores this return value; results travel through retrievedCampuses.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			setCampusDropdown(this.retrievedCampuses);
		}
	}

	/**
	 * Fetches the user record tied to this device identifier; a parsed record reaches
	 * prefillUserDetails, while any failure, including a not-found response, passes null.
	 */
	private class EndUserPrefillRetriever extends AsyncTask<String, Void, String> {
		URL url;
		EndUser retrievedEndUser;

		public EndUserPrefillRetriever(String identifier, Context context) {
			try {
				String baseUrl = CommonUtilities.getBaseUrl(context);
				// The identifier goes into the path, and the app ID and key into the query string.
				url = new URL(baseUrl + "api/user/identifier/" + identifier + "?app_id=" + context.getString(R.string.appID) + "&api_key=" + context.getString(R.string.appKey));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			timedOut = false;

			String result = null;
			try {
				URLConnection urlConnection = url.openConnection();
				int timeoutMillis = 10000;
				urlConnection.setConnectTimeout(timeoutMillis);
				urlConnection.setReadTimeout(timeoutMillis);

				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				try {
					final String DEFAULT_ENCODING = "UTF-8";
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, DEFAULT_ENCODING), 8);
					StringBuilder sb = new StringBuilder();

					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line).append("\n");
					}
					result = sb.toString();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (SocketTimeoutException ex) {
				timedOut = true;
			} catch (FileNotFoundException e) {
				//Do nothing, will result in blanks
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (result != null) {
				try {
					EndUser user = new EndUser();

					JSONObject jObject = new JSONObject(result);
					// getString throws JSONException for a missing key, in which case
					// retrievedEndUser stays null and no field is prefilled.
					user.setFirstName(jObject.getString("first_name"));
					user.setLastName(jObject.getString("last_name"));
					if (jObject.getString("phone") == "null") {
						user.setPhoneNumber("");
					} else {
						user.setPhoneNumber(jObject.getString("phone"));
					}
					if (jObject.getString("email") == "null") {
						user.setEmail("");
					} else {
						user.setEmail(jObject.getString("email"));
					}

					this.retrievedEndUser = user;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so the form fields can be written directly.
			prefillUserDetails(this.retrievedEndUser);
		}
	}

}
