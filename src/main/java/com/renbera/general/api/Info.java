package com.renbera.general.api;

/**
 * App-wide settings holder; every field is a reference type and starts null.
 */
public class Info {

	protected String appId;
	/**
	 * Stored and returned as a plain String.
	 */
	protected String appKey;
	/**
	 * A nested object, not created lazily, so it can be null.
	 */
	protected Backgrounds backgrounds;
	protected String welcomeMessage;
	protected String aboutUs;
	protected String whoWeAre;
	protected String streamingFbMessage;
	protected String streamingEmailMessage;
	protected String fbPostMessage;
	protected String fbLoginMessage;
	/**
	 * Kept as text; nothing here parses it into a colour.
	 */
	protected String bannerHexBackground;
	/**
	 * Free text; no set of allowed values is enforced here.
	 */
	protected String appStatus;
	protected String analyticsKey;
	protected String analyticsAndroid;
	protected String appleId;
	/**
	 * Kept as a String, while supportedAndroid is an Integer, so the two are compared differently.
	 */
	protected String supportedVersion;
	/**
	 * Integer rather than int so that an unset value stays null; unboxing it into an int while
	 * null throws NullPointerException.
	 */
	protected Integer supportedAndroid;
	/**
	 * Held as a String flag, not a boolean.
	 */
	protected String nonprofit;
	/**
	 * Null until set; callers must check before reading its members.
	 */
	protected Push push;
	protected String layout;
	/**
	 * Also a String flag; null means unset.
	 */
	protected String hideTileLabels;

	/**
	 * @return the appId
	 */
	public String getAppId() {
		return this.appId;
	}

	/**
	 * @param appId
	 *            the appId to set
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * @return the appKey
	 */
	public String getAppKey() {
		return this.appKey;
	}

	/**
	 * @param appKey
	 *            the appKey to set
	 */
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	/**
	 * @return the backgrounds
	 */
	public Backgrounds getBackgrounds() {
		return this.backgrounds;
	}

	/**
	 * @param backgrounds
	 *            the backgrounds to set
	 */
	public void setBackgrounds(Backgrounds backgrounds) {
		this.backgrounds = backgrounds;
	}

	/**
	 * @return the welcomeMessage
	 */
	public String getWelcomeMessage() {
		return this.welcomeMessage;
	}

	/**
	 * @param welcomeMessage
	 *            the welcomeMessage to set
	 */
	public void setWelcomeMessage(String welcomeMessage) {
		this.welcomeMessage = welcomeMessage;
	}

	/**
	 * @return the aboutUs
	 */
	public String getAboutUs() {
		return this.aboutUs;
	}

	/**
	 * @param aboutUs
	 *            the aboutUs to set
	 */
	public void setAboutUs(String aboutUs) {
		this.aboutUs = aboutUs;
	}

	/**
	 * @return the whoWeAre
	 */
	public String getWhoWeAre() {
		return this.whoWeAre;
	}

	/**
	 * @param whoWeAre
	 *            the whoWeAre to set
	 */
	public void setWhoWeAre(String whoWeAre) {
		this.whoWeAre = whoWeAre;
	}

	/**
	 * @return the streamingFbMessage
	 */
	public String getStreamingFbMessage() {
		return this.streamingFbMessage;
	}

	/**
	 * @param streamingFbMessage
	 *            the streamingFbMessage to set
	 */
	public void setStreamingFbMessage(String streamingFbMessage) {
		this.streamingFbMessage = streamingFbMessage;
	}

	/**
	 * @return the streamingEmailMessage
	 */
	public String getStreamingEmailMessage() {
		return this.streamingEmailMessage;
	}

	/**
	 * @param streamingEmailMessage
	 *            the streamingEmailMessage to set
	 */
	public void setStreamingEmailMessage(String streamingEmailMessage) {
		this.streamingEmailMessage = streamingEmailMessage;
	}

	/**
	 * @return the fbPostMessage
	 */
	public String getFbPostMessage() {
		return this.fbPostMessage;
	}

	/**
	 * @param fbPostMessage
	 *            the fbPostMessage to set
	 */
	public void setFbPostMessage(String fbPostMessage) {
		this.fbPostMessage = fbPostMessage;
	}

	/**
	 * @return the fbLoginMessage
	 */
	public String getFbLoginMessage() {
		return this.fbLoginMessage;
	}

	/**
	 * @param fbLoginMessage
	 *            the fbLoginMessage to set
	 */
	public void setFbLoginMessage(String fbLoginMessage) {
		this.fbLoginMessage = fbLoginMessage;
	}

	/**
	 * @return the bannerHexBackground
	 */
	public String getBannerHexBackground() {
		return this.bannerHexBackground;
	}

	/**
	 * @param bannerHexBackground
	 *            the bannerHexBackground to set
	 */
	public void setBannerHexBackground(String bannerHexBackground) {
		this.bannerHexBackground = bannerHexBackground;
	}

	/**
	 * @return the appStatus
	 */
	public String getAppStatus() {
		return this.appStatus;
	}

	/**
	 * @param appStatus
	 *            the appStatus to set
	 */
	public void setAppStatus(String appStatus) {
		this.appStatus = appStatus;
	}

	/**
	 * @return the analyticsKey
	 */
	public String getAnalyticsKey() {
		return this.analyticsKey;
	}

	/**
	 * @param analyticsKey
	 *            the analyticsKey to set
	 */
	public void setAnalyticsKey(String analyticsKey) {
		this.analyticsKey = analyticsKey;
	}

	/**
	 * @return the analyticsAndroid
	 */
	public String getAnalyticsAndroid() {
		return this.analyticsAndroid;
	}

	/**
	 * @param analyticsAndroid
	 *            the analyticsAndroid to set
	 */
	public void setAnalyticsAndroid(String analyticsAndroid) {
		this.analyticsAndroid = analyticsAndroid;
	}

	/**
	 * @return the push
	 */
	public Push getPush() {
		return this.push;
	}

	/**
	 * @param push the push to set
	 */
	public void setPush(Push push) {
		this.push = push;
	}

	/**
	 * @return the appleId
	 */
	public String getAppleId() {
		return this.appleId;
	}

	/**
	 * @param appleId
	 *            the appleId to set
	 */
	public void setAppleId(String appleId) {
		this.appleId = appleId;
	}

	/**
	 * @return the supportedVersion
	 */
	public String getSupportedVersion() {
		return this.supportedVersion;
	}

	/**
	 * @param supportedVersion
	 *            the supportedVersion to set
	 */
	public void setSupportedVersion(String supportedVersion) {
		this.supportedVersion = supportedVersion;
	}

	/**
	 * @return the supportedAndroid
	 */
	public Integer getSupportedAndroid() {
		return this.supportedAndroid;
	}

	/**
	 * @param supportedAndroid the supportedAndroid to set
	 */
	public void setSupportedAndroid(Integer supportedAndroid) {
		this.supportedAndroid = supportedAndroid;
	}

	/**
	 * @return the nonprofit
	 */
	public String getNonprofit() {
		return this.nonprofit;
	}

	/**
	 * @param nonprofit the nonprofit to set
	 */
	public void setNonprofit(String nonprofit) {
		this.nonprofit = nonprofit;
	}

	/**
	 * @return the layout
	 */
	public String getLayout() {
		return this.layout;
	}

	/**
	 * @param layout the layout to set
	 */
	public void setLayout(String layout) {
		this.layout = layout;
	}

	/**
	 * @return the hideTileLabels
	 */
	public String getHideTileLabels() {
		return this.hideTileLabels;
	}

	/**
	 * @param hideTileLabels the hideTileLabels to set
	 */
	public void setHideTileLabels(String hideTileLabels) {
		this.hideTileLabels = hideTileLabels;
	}
	
}
