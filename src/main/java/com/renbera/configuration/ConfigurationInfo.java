/*
 * Carries the app's login and endpoint settings as plain fields that other classes fill through
 * setters and read back through getters. The whole object is persisted as one Gson-produced JSON
 * string in the default shared preferences. The static factory rebuilds an instance from that same
 * entry.
 */
package com.renbera.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

/*
Holds the initial user strings to be shared with other classes.
 */

public class ConfigurationInfo {

    /**
     * Gson uses these field names as JSON keys, so renaming one leaves previously saved data
     * unread for that field; ConfigurationManager stores user, appID, appKey and devNum already
     * wrapped in element tags, and the "only" fields bare.
     */
    private String user, appID, appKey, devNum, fbAppId, envURL, httpTransURL, onlyAppID,onlyAppKey;
    private boolean isRestApp, inDev;

    public ConfigurationInfo() {}

    public void setUser(String user){
        this.user = user;
    }

    public String getUser(){
        return user;
    }

    public void setRestApp( boolean restApp ){
        this.isRestApp = restApp;
    }

    public boolean getIsRestApp(){
        return isRestApp;
    }

    public void setInDev( boolean inDev ){
        this.inDev = inDev;
    }

    public boolean getInDev(){
        return inDev;
    }

    public void setAppID(String appID){
        this.appID = appID;
    }

    public String getAppID(){
        return appID;
    }

    public void setOnlyAppID(String appID){
        this.onlyAppID = appID;
    }

    public String getOnlyAppID(){
        return onlyAppID;
    }

    public void setAppKey(String appKey){
        this.appKey = appKey;
    }

    public String getAppKey(){
        return appKey;
    }

    public void setOnlyAppKey(String onlyAppKey){
        this.onlyAppKey = onlyAppKey;
    }

    public String getOnlyAppKey(){
        return onlyAppKey;
    }

    public void setDevNum(String devNum){
        this.devNum = devNum;
    }

    public String getDevNum(){
        return devNum;
    }

    public void setFbAppId(String fbAppId){
        this.fbAppId = fbAppId;
    }

    public String getFbAppId(){
        return fbAppId;
    }

    public void setEnvURL(String envURL){
        this.envURL = envURL;
    }

    public String getEnvURL(){
        return envURL;
    }

    public void setHttpTransURL(String httpTransURL){
        this.httpTransURL = httpTransURL;
    }

    public String getHttpTransURL(){
        return httpTransURL;
    }

    // ==========================================================
    // Handle the local storage of the object.
    // ==========================================================

    public void saveToPreferences(Context applicationContext) {
        SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit();
        // Saving and loading must use the same key, "AppConfigurationInfo", and each save replaces
        // the whole stored object.
        settings.putString("AppConfigurationInfo", getJSONString());
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later read in the same process already sees the new JSON.
        settings.apply();
    }

    private String getJSONString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static ConfigurationInfo storedConfigurationInfo(Context applicationContext ) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        Gson gson = new Gson();
        String json = prefs.getString("AppConfigurationInfo", "");
        // With nothing saved, the lookup returns the empty-string default, for which Gson returns
        // null, so callers get null rather than an empty object.
        return gson.fromJson ( json, ConfigurationInfo.class );
    }
}
