/*
 * Holds the home-screen configuration taken from a server Info object: layout style and grid
 * sizes, home background, social-sharing messages, analytics and push keys, supported versions,
 * app status and a tile-hiding flag. The constructor fills the fields through setFromInfo, which
 * copies only non-null values and parses the layout JSON into grid settings. The whole object is
 * written as one Gson JSON string into the default shared preferences by saveToPreferences and
 * read back by storedHomeInfo, so every instance field takes part in that round trip.
 */
package com.renbera.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renbera.general.Main;
import com.renbera.general.api.Backgrounds;
import com.renbera.general.api.Info;
import com.renbera.general.api.Push;
import com.renbera.helpers.DotVersion;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeInfo
{
	private String prefSupportedVersion;
	/**
	 * Filled from getSupportedAndroid, and kept apart from the string prefSupportedVersion, which
	 * comes from getSupportedVersion.
	 */
	private int prefSupportedVersionInt;
	private String prefFbLogin;
	private String prefFbPostCopy;
	private boolean prefFbSeen;
	private String prefAnalyticsKey;
	private String prefAnalyticsId;
	private String prefAboutUs;
	/**
	 * Holds the layout string exactly as received, whether or not it parsed as JSON;
	 * prefLayoutStyle below gets only the "layout" key of that JSON.
	 */
	private String prefLayout;
	private String prefLayoutStyle;
	/**
	 * Phone column count from the layout JSON key grid_columns; the two tablet counts below are
	 * both split out of one dashed string.
	 */
	private int prefGridColumns;
	private int prefGridColumnsTabletPortrait; //*picker*
	private int prefGridColumnsTabletLandscape; //*picker*
	private boolean prefPushOptInSeen;
	private String prefUrbanAirShipKey;
	private String prefUrbanAirshipSecret;
	/**
	 * Parsed from the layout JSON key grid_height; stays 0.0f when the layout is old-style or
	 * lacks that key.
	 */
	private float prefGridHeight;
	private String prefAppSatus;
	private String prefBackgroundHome;
	private String prefPersonalIdCode;
	private boolean prefHideTiles;

	public final static String PREF_ANALYTICS_KEY = "analytics_key";
	public final static String PREF_ANALYTICS_ID = "analytics_id";
	public final static String PREF_SUPPORTED_VERSION = "supported_version";
	public final static String PREF_FB_LOGIN = "facebook_login";
	public final static String PREF_FB_POST_COPY = "facebook_post_copy";
	public final static String PREF_FB_SEEN = "facebook_seen";
	public final static String PREF_PUSH_OPTIN_SEEN = "push_optin_seen";
	public final static String PREF_APP_STATUS = "app_status";
	public final static String PREF_ABOUT_US = "about_us";
	public final static String PREF_LAYOUT = "layout";
	public final static String PREF_PERSONAL_ID_CODE = "personal_id_code";
	public final static String PREF_GRID_HEIGHT = "grid_height";
	public final static String PREF_GRID_COLUMNS = "grid_columns";
	public final static String PREF_GRID_COLUMNS_TABLET_PORTRAIT = "grid_columns_tablet_portrait";
	public final static String PREF_GRID_COLUMNS_TABLET_LANDSCAPE = "grid_columns_tablet_landscape";
	public final static String PREF_URBAN_AIRSHIP_KEY = "urban_airship_key";
	public final static String PREF_URBAN_AIRSHIP_SECRET = "urban_airship_secret";
	public final static String PREF_BACKGROUND_HOME = "background_home";
	public final static String PREF_HIDE_TILES = "hide_tiles";

	/**
	 * Fields start at Java defaults (null, 0, false) and only what info supplies overwrites them,
	 * so a null info leaves every field at its default.
	 */
	public HomeInfo(Info info)
	{
		setFromInfo(info);
	}

	/** Layout options **/

	public void setPrefLayout(String layout)
	{
        this.prefLayout = layout;
	}

	public String getPrefLayout()
	{
		return prefLayout;
	}

	public void setPrefBackgroundHome(String backgroundHome)
	{
		this.prefBackgroundHome = backgroundHome;
	}

	public String getPrefBackgroundHome()
	{
		return prefBackgroundHome;
	}

	/** Facebook **/

	public void setPrefFbSeen(boolean facebookSeen)
	{
		this.prefFbSeen = facebookSeen;
	}

	public Boolean getPrefFbSeen()
	{
		return prefFbSeen;
	}

	public void setPrefFbLogin(String facebookLogin)
	{
		this.prefFbLogin = facebookLogin;
	}

	public String getPrefFbLogin()
	{
		return prefFbLogin;
	}

	public void setPrefFbPostCopy(String facebookPostCopy)
	{
		this.prefFbPostCopy = facebookPostCopy;
	}

	public String getPrefFbPostCopy()
	{
		return prefFbPostCopy;
	}

	/** Analytics **/

	public void setPrefAnalyticsKey(String analyticsKey)
	{
		this.prefAnalyticsKey = analyticsKey;
	}

	public String getPrefAnalyticsKey()
	{
		return prefAnalyticsKey;
	}

	public void setPrefAnalyticsId(String analyticsId)
	{
		this.prefAnalyticsId = analyticsId;
	}

	public String getPrefAnalyticsId()
	{
		return prefAnalyticsId;
	}

	/** Notifications **/

	public void setPrefPushOptInSeen(boolean pushOptInSeen)
	{
		this.prefPushOptInSeen = pushOptInSeen;
	}

	public Boolean getPrefPushOptInSeen()
	{
		return prefPushOptInSeen;
	}

	/* FM's **/

	public void setPrefSupportedVersion(String supportedVersion)
	{
		this.prefSupportedVersion = supportedVersion;
	}

	public String getPrefSupportedVersion()
	{
		return prefSupportedVersion;
	}

	public void setPrefSupportedVersionInt(int supportedVersionInt)
	{
		this.prefSupportedVersionInt = supportedVersionInt;
	}

	public int getPrefSupportedVersionInt()
	{
		return prefSupportedVersionInt;
	}

	public void setPrefAppStatus(String appStatus)
	{
        this.prefAppSatus = appStatus;
	}

	public String getPrefAppStatus()
	{
		return prefAppSatus;
	}

	public void setPrefAboutUs(String aboutUs)
	{
		this.prefAboutUs = aboutUs;
	}

	public String getPrefAboutUs()
	{
		return prefAboutUs;
	}

	public void setPrefPersonalIdCode(String personalIdCode)
	{
		this.prefPersonalIdCode = personalIdCode;
	}

	public String getPrefPersonalIdCode()
	{
		return prefPersonalIdCode;
	}

	public void setPrefGridHeight(float prefGridHeight)
	{
		this.prefGridHeight = prefGridHeight;
	}

	public float getPrefGridHeight()
	{
		return prefGridHeight;
	}

	public void setPrefGridColumns(int prefGridColumns)
	{
		this.prefGridColumns = prefGridColumns;
	}

	public int getPrefGridColumns()
	{
		return prefGridColumns;
	}

	public void setPrefGridColumnsTabletPortrait(int prefGridColumnsTabletPortrait)
	{
		this.prefGridColumnsTabletPortrait = prefGridColumnsTabletPortrait;
	}

	public int getPrefGridColumnsTabletPortrait()
	{
		return prefGridColumnsTabletPortrait;
	}

	public void setPrefGridColumnsTabletLandscape(int prefGridColumnsTabletLandscape)
	{
		this.prefGridColumnsTabletLandscape = prefGridColumnsTabletLandscape;
	}

	public int getPrefGridColumnsTabletLandscape()
	{
		return prefGridColumnsTabletLandscape;
	}

	public void setPrefUrbanAirShipKey(String prefUrbanAirShipKey)
	{
		this.prefUrbanAirShipKey = prefUrbanAirShipKey;
	}

	public String getPrefUrbanAirShipKey()
	{
		return prefUrbanAirShipKey;
	}

	public void setPrefUrbanAirshipSecret(String prefUrbanAirshipSecret)
	{
		this.prefUrbanAirshipSecret = prefUrbanAirshipSecret;
	}

	public String getPrefUrbanAirshipSecret()
	{
		return prefUrbanAirshipSecret;
	}

	public void setPrefHideTiles(boolean prefHideTiles)
	{
		this.prefHideTiles = prefHideTiles;
	}

	public String getPrefLayoutStyle()
	{
		return prefLayoutStyle;
	}

	public void setPrefLayoutStyle(String prefLayoutStyle)
	{
		this.prefLayoutStyle = prefLayoutStyle;
	}

	public boolean getPrefHideTiles()
	{
		return prefHideTiles;
	}

	/**
	 * Each non-null value in info replaces the matching field, and a null value leaves the current
	 * one in place, so calling this again on an existing object merges rather than resets. The
	 * tile-hiding flag is the one field that is always overwritten.
	 */
	public void setFromInfo(Info info)
	{
		if (info != null)
		{

			if (info.getAboutUs() != null)
			{
				setPrefAboutUs(info.getAboutUs());
			}

			if (info.getAnalyticsAndroid() != null)
			{
				setPrefAnalyticsKey(info.getAnalyticsKey());
			}


			if (info.getBackgrounds() != null)
			{
				Backgrounds backgrounds = info.getBackgrounds();
				if (backgrounds.getHome() != null)
				{
					setPrefBackgroundHome(backgrounds.getHome());
				}
			}

			if (info.getFbLoginMessage() != null)
			{
				setPrefFbLogin(info.getFbLoginMessage());
			}


			if (info.getFbPostMessage() != null)
			{
				setPrefFbPostCopy(info.getFbPostMessage());
			}

			// The layout is read as JSON only when the running SDK version compares at or above
			// the layout-change version; below it the string is stored unparsed.
			if (info.getLayout() != null)
			{
				DotVersion layoutChangeVersion = new DotVersion("141100");
				DotVersion sdkVersion = new DotVersion(Main.VERSION_NAME);

				// handle pre 14.11 versions
				if (sdkVersion.compareTo(layoutChangeVersion) >= 0)
				{
					// new layout
					try
					{
						JSONObject layout = new JSONObject(info.getLayout());
						// Each key is optional, and a missing key leaves its matching field
						// untouched.
						if (layout.has("layout"))
						{
							String prefLayoutStyle = layout.getString("layout");
							setPrefLayoutStyle(prefLayoutStyle);
						}

						if (layout.has("grid_height"))
						{
							// Read as a string and parsed, so "1.5" gives 1.5f; a value that is
							// not a number throws NumberFormatException, caught below.
							String gridHeight = layout.getString("grid_height");
							setPrefGridHeight(Float.parseFloat(gridHeight));
						}

						if (layout.has("grid_columns"))
						{
							// getInt throws JSONException when the value cannot be read as an int,
							// which the catch below handles.
							int columnsCount = layout.getInt("grid_columns");
							setPrefGridColumns(columnsCount);
						}

						if (layout.has("grid_columns_tablet"))
						{
							String columnsCount = layout.getString("grid_columns_tablet");
							// Expects "portrait-landscape", for example "3-4" gives 3 portrait and
							// 4 landscape columns; without a dash, columns[1] throws
							// ArrayIndexOutOfBoundsException, caught below.
							String[] columns = columnsCount.split("-");
							setPrefGridColumnsTabletPortrait(Integer.parseInt(columns[0]));
							setPrefGridColumnsTabletLandscape(Integer.parseInt(columns[1]));
						}

					 	// The raw string is stored even after a successful parse, so prefLayout
					 	// holds what the server sent in every branch.
					 	setPrefLayout(info.getLayout());

					}
					catch (JSONException | NumberFormatException | ArrayIndexOutOfBoundsException e)
					{
						// If JSON is invalid (old version format), just load it into the default layout.
						setPrefLayout(info.getLayout());
						// Fields set before the failing key keep their new values: a valid
						// grid_height followed by a bad grid_columns_tablet leaves the height
						// applied and the tablet columns unchanged.
						e.printStackTrace();
					}
				}
				else
				{
                    // old layout
					setPrefLayout(info.getLayout());
				}


			}

			// Key and secret are copied independently, so one may be updated while the other keeps
			// its earlier value.
			if (info.getPush() != null)
			{
				Push push = info.getPush();
				if (push.getUaKey() != null)
				{
					setPrefUrbanAirShipKey(push.getUaKey());
				}
				if (push.getUaSecret() != null)
				{
					setPrefUrbanAirshipSecret(push.getUaSecret());
				}
			}

			if (info.getSupportedAndroid() != null)
			{
				setPrefSupportedVersionInt(info.getSupportedAndroid());
			}

			if (info.getSupportedVersion() != null)
			{
				setPrefSupportedVersion(info.getSupportedVersion());
			}

			if (info.getAppStatus() != null)
			{
				setPrefAppStatus(info.getAppStatus());
			}

			// Only presence is tested: any non-null value, whatever it holds, turns hiding on, and
			// an absent value turns it off.
			if (info.getHideTileLabels() != null)
			{
				setPrefHideTiles(true);
			}
			else
			{
				setPrefHideTiles(false);
			}

		}
	}

	/**
	 * Serializes this object with Gson and stores it under one preference key, replacing any
	 * earlier snapshot as a whole; apply queues the disk write without blocking the caller.
	 */
	public void saveToPreferences(Context context)
	{

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor;
		editor = settings.edit();
		editor.putString("HomeConfigurationInfo", getJSONString());
		editor.apply();
	}

	private String getJSONString()
	{
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	public static HomeInfo storedHomeInfo(Context context)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		Gson gson = new Gson();
		String json = settings.getString("HomeConfigurationInfo", "");
		// Gson fills the fields by reflection without running the HomeInfo(Info) constructor. When
		// the key is absent, the default empty string gives Gson no JSON and it returns null, so
		// callers must check the result.
		return gson.fromJson(json, HomeInfo.class);
	}

}
