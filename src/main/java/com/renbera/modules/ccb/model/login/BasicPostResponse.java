package com.renbera.modules.ccb.model.login;

import com.renbera.modules.ccb.model.messages.RestMessage;

/**
 * The answer of the CCB website to a password reset or account request.
 */
public class BasicPostResponse extends RestMessage {

    public String rawHtml;
    /**
     * Transient, so it is left out when this message is serialized.
     */
    public transient retrofit.client.Response rawResponse;
    /**
     * False unless something sets it.
     */
    public boolean individualAlreadyExists = false;
}
