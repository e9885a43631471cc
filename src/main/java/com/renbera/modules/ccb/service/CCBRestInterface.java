/*
 * Maps each service of the XML API onto one method, and the srv query in the path picks the
 * service. GET arguments are appended as query parameters, while POST arguments are sent
 * form-encoded. Typed methods return the Simple XML message classes, whose response element holds
 * the items, groups, events or individuals plus any errors. The last two methods post to the
 * website's own pages, using the page paths of CCBWebRequestInterface, and hand back the raw
 * response.
 */
package com.renbera.modules.ccb.service;

import com.renbera.modules.ccb.model.messages.CheckInRestMessage;
import com.renbera.modules.ccb.model.messages.EventsRestMessage;
import com.renbera.modules.ccb.model.messages.GroupsRestMessage;
import com.renbera.modules.ccb.model.messages.UserRestMessage;

import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * The CCB API services (XML) at the module's endpoint, and the CCB website's forms.
 */
public interface CCBRestInterface {

    /**
     * The four list services feed the search choosers. Each item's name is shown, and the chosen
     * item goes into a QueryDescriptor.
     */
    @GET("/api.php?srv=area_list")
    GroupsRestMessage groupSearchWhereList();

    @GET("/api.php?srv=meet_day_list")
    GroupsRestMessage groupSearchDayList();

    @GET("/api.php?srv=meet_time_list")
    GroupsRestMessage groupSearchTimeList();

    @GET("/api.php?srv=group_type_list")
    GroupsRestMessage groupSearchTypeList();

    /**
     * Retrofit drops a null query parameter, so passing null for a criterion leaves that criterion
     * out of the search.
     */
    @GET("/api.php?srv=group_search")
    GroupsRestMessage performGroupSearch(@Query("area_id") Integer areaId,
                                         @Query("meet_day_id") Integer meetDayId,
                                         @Query("meet_time_id") Integer meetTimeId,
                                         @Query("type_id") Integer typeId);

    @GET("/api.php?srv=group_profile_from_id")
    GroupsRestMessage groupProfile(@Query("id") String groupId);

    @GET("/api.php?srv=individual_search")
    UserRestMessage profileSearch(@Query("email") String email);

    /**
     * Every person field is a form field, and null values are left out of the posted form.
     */
    @FormUrlEncoded
    @POST("/api.php?srv=create_individual")
    UserRestMessage createUser(@Field("first_name") String firstName,
                               @Field("last_name") String lastName,
                               @Field("gender") String gender,
                               @Field("birthday") String birthday,
                               @Field("anniversary") String anniversary,
                               @Field("membership_date") String membershipDate,
                               @Field("email") String email,
                               @Field("mailing_street_address") String street,
                               @Field("mailing_city") String city,
                               @Field("mailing_state") String state,
                               @Field("mailing_zip") String zip,
                               @Field("contact_phone") String phone);

    /**
     * Login and password travel in the POST body, not in the URL.
     */
    @FormUrlEncoded
    @POST("/api.php?srv=individual_profile_from_login_password")
    CheckInRestMessage login(@Field("login") String login, @Field("password") String password);

    @GET("/api.php?srv=calendar_list")
    EventsRestMessage calendarList(@Query("date_start") String dateStart, @Query("date_end") String dateEnd);

    @GET("/api.php?srv=event_profile")
    EventsRestMessage eventProfile(@Query("id") Integer eventId);

    @FormUrlEncoded
    @POST("/api.php?srv=add_individual_to_event")
    CheckInRestMessage checkIn(@Field("id") String individualId, @Field("event_id") String eventId,
                               @Field("status") String status);

    /**
     * This path resolves against the same endpoint as the API services, and the answer is the raw
     * page.
     */
    @FormUrlEncoded
    @POST(CCBWebRequestInterface.PASSWORD_PAGE)
    Response passwordReset(@Field("ax") String action, @Field("email") String email);

    @FormUrlEncoded
    @POST(CCBWebRequestInterface.SIGNUP_PAGE)
    Response createAccount(@Field("ax") String action,
                           @Field("first_name") String firstName,
                           @Field("last_name") String lastName,
                           @Field("email") String email,
                           @Field("phone") String phone);
}
