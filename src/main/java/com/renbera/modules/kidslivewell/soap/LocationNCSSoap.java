package com.renbera.modules.kidslivewell.soap;

import com.renbera.modules.kidslivewell.KLWParticipantsLoader;

/**
 * Client of the restaurant locations web service.
 */
public class LocationNCSSoap {

    /** Its result is the JSON array of the participants' locations within the radius. */
    public SoapResponse GetLocationbyncs(GetLocationbyncs request) {
        // The radius is written with toString(), e.g. 5.0 becomes "5.0"; a null radius is left
        // out.
        return SoapResponse.call(KLWParticipantsLoader.WEBSERVICE_KLWLocationNCSSoap_Address, "GetLocationbyncs",
                "token", request.token, "location", request.location, "radius", request.radius);
    }
}
