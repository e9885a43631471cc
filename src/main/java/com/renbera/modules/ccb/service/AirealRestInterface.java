/*
 * Declares the registration service for Retrofit's synchronous calls. A form post creates a
 * registration, and GET and DELETE calls read, list and remove registrations. Each call carries
 * the app id and key: as form fields on the post and as query parameters on the others.
 */
package com.renbera.modules.ccb.service;

import com.renbera.modules.ccb.model.events.CheckIn;
import com.renbera.modules.ccb.model.messages.AirealRestMessage;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The vendor's event registration API (JSON), shared with the vendor's site.
 */
public interface AirealRestInterface {

    /**
     * Posts one registration as form fields. Retrofit leaves out any field whose value is null,
     * and the raw response is returned unparsed.
     */
    @FormUrlEncoded
    @POST("/api/ccb/registrations")
    Response checkIn(@Field("app_id") String appId,
                     @Field("app_key") String appKey,
                     @Field("name") String name,
                     @Field("email") String email,
                     @Field("event_name") String eventName,
                     @Field("event_timestamp") String eventTimestamp,
                     @Field("ccb_id") String ccbId,
                     @Field("count_adult") String countAdult,
                     @Field("count_child") String countChild,
                     @Field("comments") String comments);

    /**
     * The registration id fills the path, and Retrofit rejects a null path value before sending.
     */
    @GET("/api/ccb/registrations/{id}")
    AirealRestMessage findRegistration(@Query("app_id") String appId, @Query("app_key") String appKey,
                                       @Path("id") String registrationId);

    /**
     * Returns the registrations made under one email, parsed into a list rather than a message.
     */
    @GET("/api/ccb/registrations")
    List<CheckIn> listRegistrations(@Query("app_id") String appId, @Query("app_key") String appKey,
                                    @Query("email") String email);

    @DELETE("/api/ccb/registrations/{id}")
    Response deleteRegistration(@Query("app_id") String appId, @Query("app_key") String appKey,
                                @Path("id") String registrationId);
}
