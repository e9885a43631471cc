/*
 * Runs one network request on a worker thread and hands its parsed result, as a RestMessage, to
 * the LoaderCallbacks that started it. The constructor reads the request type, credentials and
 * base URL from the given bundle. It builds one OkHttp client that answers authentication
 * challenges with Basic credentials, two Retrofit adapters on that client (one for the bundle's
 * base URL with XML conversion, one for the vendor host) and a web-request helper for form pages.
 * loadInBackground switches on the request type and calls one helper, which reads its own inputs
 * from the stored bundle by key. Any exception thrown there produces a null result.
 */
package com.renbera.modules.ccb.service;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.renbera.general.CommonUtilities;
import com.renbera.general.R;
import com.renbera.modules.ccb.events.CCBCheckInActivity;
import com.renbera.modules.ccb.login.CCBCreateAccountActivity;
import com.renbera.modules.ccb.login.CCBForgotPasswordActivity;
import com.renbera.modules.ccb.model.events.CheckIn;
import com.renbera.modules.ccb.model.events.Event;
import com.renbera.modules.ccb.model.events.User;
import com.renbera.modules.ccb.model.login.BasicPostResponse;
import com.renbera.modules.ccb.model.messages.AirealRestMessage;
import com.renbera.modules.ccb.model.messages.CheckInRestMessage;
import com.renbera.modules.ccb.model.messages.EventsRestMessage;
import com.renbera.modules.ccb.model.messages.RestMessage;
import com.renbera.modules.ccb.model.messages.UserRestMessage;
import com.renbera.modules.ccb.model.smallgroups.SmallGroup;
import com.renbera.modules.ccb.smallgroups.QueryDescriptor;
import com.mobprofs.retrofit.converters.SimpleXmlConverter;
import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import hirondelle.date4j.DateTime;

import java.io.IOException;
import java.net.Proxy;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class CCBLoader extends AsyncTaskLoader<RestMessage> {

    //////////////////
    // Constants
    ////

    public static final String TAG = CCBLoader.class.getName();

    /**
     * Keys the constructor reads; callers put their request-specific data into the same bundle
     * under other keys.
     */
    public static final String BUNDLE_USERNAME = "Username";
    public static final String BUNDLE_PASSWORD = "Password";
    public static final String BUNDLE_REQUEST_TYPE = "RequestType";
    public static final String BUNDLE_BASEURL = "BaseUrl";

    /**
     * Keys for vendor registration requests: findRegistration and deleteRegistration read the
     * event id, and listRegistrations reads the email.
     */
    public static final String AIREAL_INTERFACE_EVENTIDAIREAL = "AirealEventIdAireal";
    public static final String AIREAL_INTERFACE_EMAIL = "AirealEmail";

    /**
     * Used both as the connect timeout and as the keep-alive time for idle pooled connections.
     */
    public static final Integer CONNECTION_TIMEOUT_MILLIS = 10000;

    //////////////////
    // Enums
    ////

    public enum RequestType {

        GROUP_SEARCH_WHERE_LIST(0),
        GROUP_SEARCH_DAY_LIST(1),
        GROUP_SEARCH_TIME_LIST(2),
        GROUP_SEARCH_TYPE_LIST(3),
        GROUP_SEARCH(4),

        GROUP_PROFILE(5),

        CREATE_USER(6),
        LOGIN(7),

        EVENTS_LIST(8),
        CALENDAR_LIST(9),
        EVENT_CHECKIN(10),
        EVENT_REMOVE_CHECKIN(11),
        EVENT_PROFILE(12),

        PASSWORD_RESET(12),
        SIGNUP(13),

        AIREAL_EVENT_CHECKIN(14),

        AIREAL_EVENT_FINDREGISTRATION(16),
        AIREAL_EVENT_LISTREGISTRATIONS(17),
        AIREAL_EVENT_CANCELREGISTRATION(18)
        ;

        /**
         * Cached once because values() returns a new array copy on each call.
         */
        private static RequestType[] allValues = values();

        /**
         * Set for each constant but not read by getType. Callers and getType both use the ordinal,
         * so PASSWORD_RESET, whose value is 12, sits at ordinal 13 and is sent and found as 13.
         */
        public Integer value = -1;
        RequestType(int value) {
            this.value = value;
        }

        // looks up by ordinal, not by value
        public static RequestType getType(Integer type) {
            // An index outside 0 to 18 throws ArrayIndexOutOfBoundsException.
            return allValues[type];
        }
    }

    //////////////////
    // Member Vars
    ////

    private Context context = null;
    /**
     * Kept so each helper can read its inputs later, when loadInBackground runs.
     */
    private Bundle bundle = null;
    private boolean dataIsReady = false;
    private RequestType requestType;
    /**
     * Read by the authenticator below each time the server challenges a request.
     */
    private String username;
    private String password;
    private String baseUrl;
    private CCBRestInterface ccbApi;
    private AirealRestInterface airealApi;
    private CCBWebRequestInterface webRequestInterface;

    // some apis are shared with the vendor site so set this at runtime
    public String airealBaseUrl = "";

    public CCBLoader(Context context, Bundle bundle) {
        super(context);

        this.context = context;
        airealBaseUrl = CommonUtilities.getBaseUrl(context);
        this.bundle = bundle;
        // Bundle.getInt returns 0 when the key is missing, and 0 resolves to
        // GROUP_SEARCH_WHERE_LIST.
        requestType = RequestType.getType(bundle.getInt(BUNDLE_REQUEST_TYPE));
        username = bundle.getString(BUNDLE_USERNAME);
        password = bundle.getString(BUNDLE_PASSWORD);
        baseUrl = bundle.getString(BUNDLE_BASEURL);

        // The inDev boolean resource chooses between the development and production vendor hosts.
        if (context.getResources().getBoolean(R.bool.inDev)) {
            airealBaseUrl = "https://dev.appvendor.example";
        }
        else {
            airealBaseUrl = "https://appvendor.example";
        }

        /////////////
        // Configure our retrofit interface
        ////

        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        client.setFollowRedirects(true);
        // Keeps at most 5 idle connections, each for up to 10000 ms.
        client.setConnectionPool(new ConnectionPool(5, CONNECTION_TIMEOUT_MILLIS));

        // OkHttp calls authenticate after a 401 response and authenticateProxy after a 407. Each
        // returns the same request with a Basic header built from username and password, and
        // OkHttp sends it again.
        client.setAuthenticator(new Authenticator() {

            ////////////
            // Manage the fallback flow
            ///

            @Override
            public Request authenticate(Proxy proxy, Response response) throws IOException {
                return response.request().newBuilder()
                        .header("Authorization", Credentials.basic(username, password))
                        .build();
            }

            @Override
            public Request authenticateProxy(Proxy proxy, Response response) throws IOException {
                return response.request().newBuilder()
                        .header("Authorization", Credentials.basic(username, password))
                        .build();
            }
        });

        // Uses the XML converter, so CCBRestInterface responses are parsed from XML into the
        // message classes.
        RestAdapter adapter = new RestAdapter.Builder()
                .setClient(new OkClient(client))
                .setEndpoint(baseUrl)
                .setConverter(new SimpleXmlConverter())
                .build();

        // No converter is set, so this adapter uses Retrofit's default JSON converter.
        RestAdapter airealAdapter = new RestAdapter.Builder()
                .setClient(new OkClient(client))
                .setEndpoint(airealBaseUrl)
                .build();

        ccbApi = adapter.create(CCBRestInterface.class);
        airealApi = airealAdapter.create(AirealRestInterface.class);

        // Signup and password-reset form pages go through this helper against the same base URL
        // instead of through Retrofit.
        webRequestInterface = new CCBWebRequestInterface(baseUrl);
    }

    @Override
    public void onStartLoading() {
        if (dataIsReady) {
            deliverResult(null);
        } else {
            // forceLoad runs loadInBackground on a worker thread, and its return value reaches
            // onLoadFinished.
            forceLoad();
        }
    }

    @Override
    public RestMessage loadInBackground() throws RuntimeException {
        RestMessage response = null;

        try {
            // Each of the 19 request types maps to one helper or direct API call. The result class
            // differs by case, so callers cast to the type their request returns.
            switch (requestType) {
                case GROUP_SEARCH_WHERE_LIST:
                    response = ccbApi.groupSearchWhereList();
                    break;
                case GROUP_SEARCH_DAY_LIST:
                    response = ccbApi.groupSearchDayList();
                    break;
                case GROUP_SEARCH_TIME_LIST:
                    response = ccbApi.groupSearchTimeList();
                    break;
                case GROUP_SEARCH_TYPE_LIST:
                    response = ccbApi.groupSearchTypeList();
                    break;
                case GROUP_SEARCH:
                    response = groupSearch();
                    break;
                case GROUP_PROFILE:
                    response = groupProfile();
                    break;
                case CREATE_USER:
                    response = createUser();
                    break;
                case LOGIN:
                    response = login();
                    break;
                case EVENTS_LIST:
                    response = todaysEventList();
                    break;
                case CALENDAR_LIST:
                    response = calendarList();
                    break;
                case EVENT_CHECKIN:
                    response = eventCheckIn();
                    break;
                case EVENT_REMOVE_CHECKIN:
                    response = removeCheckIn();
                    break;
                case EVENT_PROFILE:
                    response = eventProfile();
                    break;
                case PASSWORD_RESET:
                    response = websitePasswordReset();
                    break;
                case SIGNUP:
                    response = websiteSignup();
                    break;
                case AIREAL_EVENT_CHECKIN:
                    response = airealCheckIn();
                    break;
                case AIREAL_EVENT_FINDREGISTRATION:
                    response = findRegistration();
                    break;
                case AIREAL_EVENT_LISTREGISTRATIONS:
                    response = listRegistrations();
                    break;
                case AIREAL_EVENT_CANCELREGISTRATION:
                    response = deleteRegistration();
                    break;
            }
        }
        catch(Exception e) {
            // Network failures thrown by Retrofit's synchronous calls, bad casts and missing
            // extras all end up here and become a null result.
            response = null;
        }

        return response;
    }

    /////////////////
    // Event registration check-in Methods
    ////

    private AirealRestMessage airealCheckIn() {
        // The CheckIn comes from the key defined by CCBCheckInActivity. The appID and appKey
        // string resources are sent with every vendor call.
        CheckIn checkin = (CheckIn) bundle.getSerializable(CCBCheckInActivity.CHECKIN_EXTRA);

        retrofit.client.Response response = airealApi.checkIn(
                context.getString(R.string.appID),
                context.getString(R.string.appKey),
                checkin.name,
                checkin.email,
                checkin.event_name,
                checkin.event_timestamp,
                checkin.ccb_id,
                checkin.count_adult,
                checkin.count_child,
                checkin.comments
        );

        // The raw Retrofit response is wrapped without parsing, so callers read its status and
        // body themselves.
        AirealRestMessage restMsg = new AirealRestMessage();
        restMsg.response = response;
        return restMsg;
    }

    private AirealRestMessage findRegistration() {
        String event_id = bundle.getString(AIREAL_INTERFACE_EVENTIDAIREAL);
        // Here the interface already returns an AirealRestMessage, so it is returned unchanged.
        return airealApi.findRegistration(
                context.getString(R.string.appID),
                context.getString(R.string.appKey),
                event_id
        );
    }

    private AirealRestMessage listRegistrations() {
        String email = bundle.getString(AIREAL_INTERFACE_EMAIL);
        List<CheckIn> list =airealApi.listRegistrations(
                context.getString(R.string.appID),
                context.getString(R.string.appKey),
                email
        );

        // Only list is filled; this method leaves response unset.
        AirealRestMessage restMsg = new AirealRestMessage();
        restMsg.list = list;

        return restMsg;
    }

    private AirealRestMessage deleteRegistration() {
        String event_id = bundle.getString(AIREAL_INTERFACE_EVENTIDAIREAL);
        retrofit.client.Response response = airealApi.deleteRegistration(
                context.getString(R.string.appID),
                context.getString(R.string.appKey),
                event_id
        );

        AirealRestMessage restMsg = new AirealRestMessage();
        restMsg.response = response;

        return restMsg;
    }

    ///////////////////////
    // Website Forgot Password
    ///

    private BasicPostResponse websitePasswordReset() throws IOException {

        User user = (User) bundle.getSerializable(CCBForgotPasswordActivity.USER_EXTRA);

        BasicPostResponse response = new BasicPostResponse();
        // Only rawHtml is set; the activity decides the outcome by looking for phrases in this
        // page.
        response.rawHtml = webRequestInterface.passwordReset(user.email);

        return response;
    }

    ///////////////////////
    // Website Signup
    ///

    private BasicPostResponse websiteSignup() throws IOException {

        User user = (User) bundle.getSerializable(CCBCreateAccountActivity.USER_EXTRA);

        // Looks the email up through the API first, so an existing profile is reported instead of
        // a second signup being submitted.
        UserRestMessage msg = ccbApi.profileSearch(user.email);

        BasicPostResponse response;

        // The && stops early, so get(0) runs only after validateLogin has confirmed the
        // individuals list is not empty. For example, a single match whose active is null still
        // goes on to the signup form.
        if(validateLogin(msg) && msg.response.individuals.get(0).active != null) {
            response = new BasicPostResponse();
            response.individualAlreadyExists = true;
        }
        else {
            response = new BasicPostResponse();
            // rawHtml holds the page that the signup form returns; the activity checks it for the
            // welcome text.
            response.rawHtml = webRequestInterface.createAccount(user.first_name, user.last_name, user.email, user.contact_phone);
        }

        return response;
    }

    //////////////////
    // API Forgot Password
    ////

    @Deprecated
    private BasicPostResponse websitePasswordResetRetrofit() throws IOException {
        User user = (User) bundle.getSerializable(CCBForgotPasswordActivity.USER_EXTRA);

        BasicPostResponse response = new BasicPostResponse();
        // Sends the reset through the API action instead of the web form and keeps only
        // rawResponse, with rawHtml null.
        response.rawResponse = ccbApi.passwordReset("request_forgotten", user.email);
        response.rawHtml = null;

        return response;
    }

    //////////////////
    // API Signup
    ////

    @Deprecated
    private BasicPostResponse websiteSignupRetrofit() throws IOException {
        User user = (User) bundle.getSerializable(CCBCreateAccountActivity.USER_EXTRA);

        UserRestMessage msg = ccbApi.profileSearch(user.email);
        BasicPostResponse response;

        // Unlike websiteSignup, any matching individual counts as existing, whether or not active
        // is set.
        if(validateLogin(msg)) {
            response = new BasicPostResponse();
            response.individualAlreadyExists = true;
        }
        else {
            response = new BasicPostResponse();
            response.rawResponse = ccbApi.createAccount("request_new", user.first_name, user.last_name, user.email, user.contact_phone);
            response.rawHtml = null;
        }

        return response;
    }

    ////////////////
    // Event Check-in
    ///

    private RestMessage removeCheckIn() {
        // Reads the Event and User under the literal keys "Event" and "User". Removal and check-in
        // call the same endpoint and differ only in the "decline" or "add" action.
        Event event = (Event) bundle.getSerializable("Event");
        User user = (User) bundle.getSerializable("User");

        return ccbApi.checkIn(user.id, event.id, "decline");
    }

    private CheckInRestMessage eventCheckIn() {
        Event event = (Event) bundle.getSerializable("Event");
        User user = (User) bundle.getSerializable("User");

        return ccbApi.checkIn(user.id, event.id, "add");
    }

    private EventsRestMessage todaysEventList() {
        // Uses the device's default time zone, so today follows the phone's clock. Start and end
        // are the same day, and YYYY-MM-DD is date4j's year-month-day pattern.
        DateTime todaysDate = DateTime.today(TimeZone.getDefault());

        return ccbApi.calendarList(todaysDate.format("YYYY-MM-DD"), todaysDate.format("YYYY-MM-DD"));
    }

    private EventsRestMessage calendarList() {
        // getInt returns 0 for a missing key, so both extras must be supplied.
        Integer month = bundle.getInt("MonthExtra");
        Integer year = bundle.getInt("YearExtra");

        // Covers the whole month, from day 1 to the last day: month 2 of a leap year gives days 1
        // to 29. Only the date part is formatted.
        DateTime todaysDate = DateTime.forDateOnly(year, month, 1);
        DateTime startDate = todaysDate.getStartOfMonth().getStartOfDay();
        DateTime endDate = todaysDate.getEndOfMonth().getStartOfDay();

        return ccbApi.calendarList(startDate.format("YYYY-MM-DD"), endDate.format("YYYY-MM-DD"));
    }

    //////////////
    // Event Profile
    ///

    private RestMessage eventProfile() {
        // Read with getInt, so a missing "EventId" sends 0.
        Integer eventId = bundle.getInt("EventId");
        return ccbApi.eventProfile(eventId);
    }

    /////////
    // Group profile
    ////

    private RestMessage groupProfile() {
        // The group id is read as a String under "BundleId".
        String groupId = bundle.getString("BundleId");
        return ccbApi.groupProfile(groupId);
    }

    /////////////
    // User Signup
    ////

    private UserRestMessage createUser() {
        // Reads under "UserExtra", not the "User" key the other helpers use, and passes each
        // profile field to the API's create call.
        User user = (User) bundle.getSerializable("UserExtra");
        return ccbApi.createUser(
                user.first_name,
                user.last_name,
                user.gender,
                user.birthday,
                user.anniversary,
                user.membership_date,
                user.email,
                user.mailing_street_address,
                user.mailing_city,
                user.mailing_state,
                user.mailing_zip,
                user.contact_phone
        );
    }

    private CheckInRestMessage login() {
        User user = (User) bundle.getSerializable("User");
        CheckInRestMessage checkInRestMessage = null;
        // When the email or password is missing, no request is made and null is returned, which
        // the caller sees the same way as a failed request.
        if(user != null && user.email != null && user.password != null) {
            checkInRestMessage = ccbApi.login(user.email, user.password);
        }
        return checkInRestMessage;
    }

    /**
     * Both overloads pass on the message's response and return false for a null message.
     */
    private Boolean validateLogin(CheckInRestMessage msg) {
        return msg != null ? validateLogin(msg.response) : false;
    }

    private Boolean validateLogin(UserRestMessage msg) {
        return msg != null ? validateLogin(msg.response) : false;
    }

    /**
     * True only when a response exists, reports no errors and lists at least one individual. An
     * empty list or any errors give false.
     */
    private Boolean validateLogin(com.renbera.modules.ccb.model.messages.response.Response response) {
        Boolean ret = false;

        if(response != null) {
            if(response.errors == null) {
                if(response.individuals != null) {
                    ret = response.individuals.size() > 0;
                }
            }
        }

        return ret;
    }

    //////////////////
    // Group Search Result
    ////

    private RestMessage groupSearch() {

        QueryDescriptor queryDescriptor = (QueryDescriptor) bundle.getSerializable("QueryDescriptor");
        SmallGroup col;
        Integer areaId, meetDayId, meetTimeId, typeId;

        // Each chosen filter is stored under the RequestType of the list it came from, and a
        // filter missing from the map is sent as 0. For example, choosing only a meeting day sends
        // area 0, that day's item_id, time 0 and type 0.
        col = queryDescriptor.map.get(RequestType.GROUP_SEARCH_WHERE_LIST);
        areaId = col == null ? 0 : Integer.valueOf(col.item_id);

        col = queryDescriptor.map.get(RequestType.GROUP_SEARCH_DAY_LIST);
        meetDayId = col == null ? 0 : Integer.valueOf(col.item_id);

        col = queryDescriptor.map.get(RequestType.GROUP_SEARCH_TIME_LIST);
        meetTimeId = col == null ? 0 : Integer.valueOf(col.item_id);

        col = queryDescriptor.map.get(RequestType.GROUP_SEARCH_TYPE_LIST);
        typeId = col == null ? 0 : Integer.valueOf(col.item_id);

        return ccbApi.performGroupSearch(areaId, meetDayId, meetTimeId, typeId);
    }

    public Bundle getBundle() {
        // Returns the same bundle the loader was built with, so a callback can read back the
        // inputs of the finished request.
        return bundle;
    }
}
