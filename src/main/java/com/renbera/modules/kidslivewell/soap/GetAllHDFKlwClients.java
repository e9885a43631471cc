package com.renbera.modules.kidslivewell.soap;

import com.renbera.modules.kidslivewell.KLWParticipantsLoader;

/**
 * Request of the GetAllHDFKlwClients operation: every participating restaurant.
 */
public class GetAllHDFKlwClients {

    /**
     * Sent as the operation's token element; a null token is left out of the request.
     */
    public String token = KLWParticipantsLoader.WEBSERVICE_TOKEN;
}
