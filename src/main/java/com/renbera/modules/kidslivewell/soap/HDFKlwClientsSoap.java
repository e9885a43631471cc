package com.renbera.modules.kidslivewell.soap;

import com.renbera.modules.kidslivewell.KLWParticipantsLoader;

/**
 * Client of the participating restaurants (clients) web service.
 */
public class HDFKlwClientsSoap {

    /** Its result is the JSON array of the participants. */
    public SoapResponse GetAllHDFKlwClients(GetAllHDFKlwClients request) {
        // Null when the call fails or faults; otherwise getProperty(0) is the JSON text, still
        // unparsed.
        return SoapResponse.call(KLWParticipantsLoader.WEBSERVICE_KLWClients_Address, "GetAllHDFKlwClients",
                "token", request.token);
    }
}
