/*
 * Fetches the app's setup data from a SOAP home call and caches the result in shared preferences.
 * configureLoginInfo builds a ConfigurationInfo from app resources and the device identity and
 * saves it. getConfigurationInfo lazily loads that saved copy, and both the envelope and the
 * transport URL used by getHome come from it, so a configuration must have been saved before
 * fetching. fetchConfiguration checks connectivity and then runs an AsyncTask. Its background
 * thread calls getHome and processResponse, which store the home info and modules and reload the
 * in-memory module list, and onPostExecute reports the outcome to the registered callback.
 */
package com.renbera.configuration;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.provider.Settings;

import com.renbera.general.AppStorage;
import com.renbera.general.AppSupport;
import com.renbera.general.CommonUtilities;
import com.renbera.general.Main;
import com.renbera.general.MyModule;
import com.renbera.general.MyModulesContainer;
import com.renbera.general.R;
import com.renbera.general.api.Home;
import com.renbera.general.api.Info;
import com.renbera.general.api.Modules;
import com.renbera.helpers.ActivityMonitor;
import com.renbera.helpers.Timing;
import com.google.gson.JsonObject;

import hu.evmetia.android.androidsoap.HttpTransport;
import hu.evmetia.android.androidsoap.Transport;
import hu.evmetia.android.androidsoap.soap.Envelope;
import hu.evmetia.android.androidsoap.soap.impl.SimpleBody;
import hu.evmetia.android.androidsoap.soap.impl.SimpleEnvelope;
import hu.evmetia.android.androidsoap.soap.impl.SimpleHeader;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfigurationManager {

    private Context applicationContext;
    private HomeInfo homeInfo;
    private ConfigurationInfo configurationInfo;
    /**
     * Filled only by loadModules from the stored container; getSingleModule triggers a reload when
     * it is empty.
     */
    public ArrayList<MyModule> modules = new ArrayList<>();
    private String packageName;

    /**
     * The volatile field and the second null check inside the synchronized block let concurrent
     * first callers create a single instance; the lock is AppStorage.class, so it is shared with
     * any other code synchronizing on that class.
     */
    private static volatile ConfigurationManager instance = null;
    public static ConfigurationManager getInstance( Context context ){
        // With no instance yet and a null context, nothing is created and null is returned.
        if ( instance == null && context != null ) {
            synchronized( AppStorage.class ){
                if ( instance == null ) instance = new ConfigurationManager( context );
            }
        }
        return instance;
    }

    public ConfigurationManager( Context context ){
        // Only the application context is kept, so the long-lived singleton does not hold an
        // activity.
        this.applicationContext = context.getApplicationContext();
    }

    public void setPackageName(String packageName){
        this.packageName = packageName;
    }

    public String getPackageName(){
        return this.packageName;
    }

    // ==========================================================
    // Methods for handling the setup data.
    // ==========================================================

    public void fetchConfiguration( ConfigurationFetchCompletion fetchCompletion ) {
        // A null argument keeps whichever callback was registered before, so the fetch can still
        // report to it.
        if (fetchCompletion != null)  this.fetchCompletion = fetchCompletion;
        fetchSetupData();
    }

    private class ConfigurationAsyncTask extends AsyncTask<Void, Void, Void> {

        private String packageName;
        private long start;
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes the background result
         * visible to the main-thread callback.
         */
        private boolean failed;

        public ConfigurationAsyncTask(){
            start = System.nanoTime();
        }

        public void setPackageName(String packageName){
            long start = System.nanoTime();
            this.packageName = packageName;
            Timing.Duration(start, "setPackageName() complete");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Any exception from the network call or the storage steps marks the task failed
                // instead of ending the background thread; since storeInfo runs before
                // storeModules, the home info may already be saved when a later step throws.
                processResponse( getHome( applicationContext ) );
            } catch (Exception e) {
                failed = true;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // A failure in the dialog call is caught, so the callback below still runs.
                if ( fetchCompletion != null ) fetchCompletion.configurationFetchPresentDialog( Main.DIALOG_INTERNET_LOADING );
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // With a callback registered, exactly one of the two outcome methods runs, after the
            // loading-dialog request.
            if ( fetchCompletion != null && failed ) fetchCompletion.configurationFetchFailed();
            else if ( fetchCompletion != null ) fetchCompletion.configurationFetchSuccessful();

            // start is set in the constructor, so this duration covers queueing, the background
            // work and the post step.
            Timing.Duration(start, "ConfigurationAsyncTask complete (in onPostExecute())");
        }
    }

    /**
     * Shared by fetchConfiguration, fetchSetupData and the task; results go to whichever callback
     * was registered last.
     */
    private ConfigurationFetchCompletion fetchCompletion;

    public void configureLoginInfo(ContentResolver contentResolver, String monitorIdentifier){
        long start = System.nanoTime();
        // Built once here and stored wrapped in dev tags below.
        String devNumStr = deviceJSONString(contentResolver, monitorIdentifier);

        ConfigurationInfo configurationInfo = new ConfigurationInfo();
        // The user element is always empty in the stored configuration.
        configurationInfo.setUser("<user></user>");
        configurationInfo.setRestApp( applicationContext.getResources().getBoolean( R.bool.isRestApp ) );
        configurationInfo.setInDev( applicationContext.getResources().getBoolean( R.bool.inDev ) );
        // Values for the SOAP request are wrapped in their element tags once, here, and the "only"
        // setters keep the bare resource strings for callers that need them without markup.
        configurationInfo.setAppID( "<app>" + applicationContext.getResources().getString( R.string.appID ) + "</app>" );
        configurationInfo.setOnlyAppID( applicationContext.getResources().getString( R.string.appID ) );
        configurationInfo.setAppKey( "<key>" + applicationContext.getResources().getString( R.string.appKey ) + "</key>");
        configurationInfo.setOnlyAppKey( applicationContext.getResources().getString( R.string.appKey ) );
        configurationInfo.setDevNum( "<dev>" + devNumStr + "</dev>");
        configurationInfo.setFbAppId( applicationContext.getString( R.string.FBAppId ) );
        // The base URL ends in a slash, so the paths are appended without a leading one.
        configurationInfo.setEnvURL( CommonUtilities.getBaseUrl( applicationContext ) + "api" );
        // The WSDL number is a query parameter; for example, a WSDLNumber of 5 gives the base URL
        // followed by "api/?v=5".
        configurationInfo.setHttpTransURL( CommonUtilities.getBaseUrl( applicationContext ) + "api/?v=" + applicationContext.getResources().getString( R.string.WSDLNumber ) );

        // Only the saved copy changes; an already loaded configurationInfo keeps its old values
        // until setConfigurationInfo replaces it.
        configurationInfo.saveToPreferences( this.applicationContext );

        Timing.Duration(start, "configureLoginInfo() complete");
    }

    /*  Store the ConfigurationInfo object in the configurationInfo property.
     */
    public void setConfigurationInfo(ConfigurationInfo configurationInfo){
        this.configurationInfo = configurationInfo;
    }

    public ConfigurationInfo getConfigurationInfo(){
        // Loads from preferences on first use; if nothing was saved the field stays null and the
        // next call tries again.
        if (configurationInfo == null ) {
            setConfigurationInfo( ConfigurationInfo.storedConfigurationInfo( this.applicationContext ) );
        }
        return configurationInfo;
    }

    private void storeInfo(Home home){
        long start = System.nanoTime();
        Info info = home.getInfo();
        // A response without info leaves the stored home info untouched.
        if ( info != null ) {
            // Merges into an existing saved HomeInfo when there is one, otherwise starts a new one
            // from the response.
            HomeInfo homeInfo = HomeInfo.storedHomeInfo(applicationContext);
            if ( homeInfo == null ) {
                homeInfo = new HomeInfo( info );
            }
            else {
                homeInfo.setFromInfo( info );
            }
            homeInfo.saveToPreferences( this.applicationContext );
        }
        Timing.Duration(start, "storeInfo() complete");
    }

    public void setHomeInfo(HomeInfo homeInfo){
        this.homeInfo = homeInfo;
    }

    public HomeInfo getHomeInfo() {
        // Reads from preferences each call rather than returning the homeInfo field.
        return HomeInfo.storedHomeInfo( this.applicationContext );
    }

    public void resetHomeInfo(){
        this.homeInfo = null;
        getHomeInfo();
    }

    private void storeModules(Home home){
        long start = System.nanoTime();
        // When the response has no modules wrapper this empty list is still saved, replacing any
        // earlier stored modules.
        ArrayList<MyModule> fetchedModules = new ArrayList<>();
        Modules modulesWrapper = home.getModules();
        if ( modulesWrapper != null ) {
            for ( com.renbera.general.api.Module module : modulesWrapper.getItem() ) {
                MyModule m = new MyModule( module );
                // Each module is inflated before storage, so loadModules later reads modules with
                // their URLs, numbers and details already filled.
                m.inflateModuleURLs();
                m.inflateModuleNumbers();
                m.inflateModuleDetails();

                fetchedModules.add( m );
            }
        }

        MyModulesContainer container = new MyModulesContainer();
        container.setModules( fetchedModules );
        container.saveToPreferences( this.applicationContext );
        Timing.Duration(start, "storeModules() complete");
    }

    /*  Reloads the modules list from the stored modules container.
     */
    public void loadModules(){
        long start = System.nanoTime();
        // Cleared first, so a missing or empty stored container leaves the list empty.
        this.modules.clear();

        MyModulesContainer myModulesContainer = MyModulesContainer.storedMyModulesContainer( this.applicationContext );
        if ( myModulesContainer != null && myModulesContainer.getModules() != null && myModulesContainer.getModules().size() > 0 ) {
            this.modules.addAll( myModulesContainer.getModules() );
        }

        Timing.Duration(start, "loadModules() complete");
    }

    /*  getSingleModule() takes a String and passes along an integer.
     */
    public MyModule getSingleModule( String moduleID ){ return getSingleModule( Integer.parseInt( moduleID ) ); }

    /*  getSingleModule() returns the module whose moduleID matches the argument, or null.
     */
    public MyModule getSingleModule( Integer moduleID ){
        // If the list is still empty after loading, the loop does not run and null is returned.
        if ( this.modules == null || this.modules.size() == 0 ) loadModules();

        for ( MyModule module : this.modules ){
            // Each stored ID is parsed as an integer, so a non-numeric one throws
            // NumberFormatException; matching is by value, so a stored "07" parses to 7 and
            // matches 7.
            Integer moduleIDInt = Integer.parseInt( module.getModuleId() );
            if ( moduleIDInt.equals( moduleID ) ) return module;
        }
        return null;
    }

    private void fetchSetupData() {
        long start = System.nanoTime();

        // Without a connected network, the loading dialog is requested and then the error dialog,
        // and no task starts.
        if (!activeInternet()) {
            try {
                if ( this.fetchCompletion != null) this.fetchCompletion.configurationFetchPresentDialog( Main.DIALOG_INTERNET_LOADING );
            } catch( Exception e ) {
                e.printStackTrace();
            }

            if (this.fetchCompletion != null) this.fetchCompletion.configurationFetchPresentDialog( Main.DIALOG_INTERNET_ERROR );
        } else {
            // The environment string is "development" when the inDev resource is true, otherwise
            // "production", and the action logged is "setup".
            new ActivityMonitor(
                    applicationContext,
                    applicationContext.getString( R.string.appID ),
                    applicationContext.getString( R.string.appKey ),
                    applicationContext.getResources().getBoolean( R.bool.inDev ) ? "development" : "production",
                    null, "setup", "LogAction", null).execute();
            ConfigurationAsyncTask setupDownloader = new ConfigurationAsyncTask();
            setupDownloader.setPackageName( this.packageName );
            // execute() returns at once, so the duration logged below excludes the download; the
            // outcome arrives later through the callback.
            setupDownloader.execute();
        }

        Timing.Duration(start, "fetchSetupData() complete");
    }

    public void processResponse( Home home ) {

        // The order matters: modules must be stored before loadModules reloads them from storage.
        storeInfo(home);
        // Modules must be stored before loadModules reads them back from storage.
        storeModules( home );
        loadModules();
    }

    private String deviceJSONString(ContentResolver contentResolver, String monitorIdentifier){

        String versionName = "180200";

        // Produces, for example,
        // {"version":"180200","platform":"Android","device":"<ANDROID_ID>","identifier":"<monitorIdentifier>"}.
        JsonObject jsonDev = new JsonObject();
        jsonDev.addProperty( "version", versionName );
        jsonDev.addProperty( "platform", "Android" );
        // The device field is the ANDROID_ID from secure settings.
        String identity = Settings.Secure.getString(contentResolver,
                Settings.Secure.ANDROID_ID);
        jsonDev.addProperty( "device", identity );
        jsonDev.addProperty( "identifier", monitorIdentifier );

        return jsonDev.toString();
    }

    private boolean inDev() {
        return getConfigurationInfo().getInDev();
    }

    private boolean activeInternet() {
        ConnectivityManager con = (ConnectivityManager) applicationContext.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo activeNetwork = con.getActiveNetworkInfo();
        // False when there is no active network, as well as when the active one is not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public Home getHome(Context con) throws Exception {
        long start = System.nanoTime();
        String operationName = "urn:home";

        // The envelope carries the stored app, key and device values with an empty user element.
        Envelope env = generateSetupEnvelope(operationName, "", con);
        HashMap<String, String> headers = new HashMap<>();
        headers.put( "Soapaction", "urn:amp#home" );

        // The transport URL is the stored httpTransURL, which already carries the WSDL version
        // query parameter.
        Transport trans = new HttpTransport( getConfigurationInfo().getHttpTransURL() );

        Home response;

        // The reply is deserialized into Home; any transport or parsing exception propagates to
        // doInBackground, which marks the fetch failed.
        response = trans.call(env, Home.class, headers);

        Timing.Duration(start, "getHome() complete");

        return response;
    }

    public Envelope generateSetupEnvelope(String operationName, String user, Context con) {
        String envString = getConfigurationInfo().getEnvURL();
        Envelope env = new SimpleEnvelope( envString );
        env.setHeader(new SimpleHeader());
        HashMap<String, Object> request = new HashMap<>();
        // The stored values already include their tags, so the request becomes, for example,
        // "<app>A</app><user></user><key>K</key><dev>{...}</dev>".
        request.put( "request", getConfigurationInfo().getAppID() +
                        "<user></user>" +
                        getConfigurationInfo().getAppKey() +
                        getConfigurationInfo().getDevNum());
        HashMap<String, Object> parameters = AppSupport.generateHashMap();
        env.setBody(new SimpleBody( operationName, request ));

        parameters.put( "request", defaultString(con) );

        return env;
    }

    private String defaultString(Context con) {
        // Concatenates the wrapped app ID, key and device values, followed by empty start and
        // limit elements.
        return getConfigurationInfo().getAppID() +
                getConfigurationInfo().getAppKey() +
                getConfigurationInfo().getDevNum() +
                "<start></start><limit></limit>";
    }

}
