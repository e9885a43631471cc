package com.renbera.modules.ccb.model.messages.response;

import com.renbera.modules.ccb.model.events.User;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.util.List;

/**
 * The response element of a CCB API answer: its errors and the individuals it names.
 */
@Root(name = "response", strict = false)
public class Response implements Serializable {

    /**
     * For the group finder, any error element makes the answer a failure, even if items also
     * arrive with it.
     */
    @ElementList(entry = "error", required = false)
    public List<String> errors;

    @ElementList(entry = "individual", required = false)
    public List<User> individuals;
}
