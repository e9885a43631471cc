package com.renbera.modules.kidslivewell.soap;

import com.renbera.modules.kidslivewell.KLWDetailsLoader;

/**
 * Client of the restaurant details web service.
 */
public class KLWRestaurantDetailsClientIDSoap {

    /** Its result is the JSON array of the restaurant's dishes. */
    public SoapResponse GetRestaurantDetails(GetRestaurantDetails request) {
        // Parameters go as name, value pairs in this order; a null clientId sends only the token.
        return SoapResponse.call(KLWDetailsLoader.WEBSERVICE_KLWRestaurantDetails_Address, "GetRestaurantDetails",
                "token", request.token, "clientId", request.clientId);
    }
}
