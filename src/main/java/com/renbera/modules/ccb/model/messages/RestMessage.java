package com.renbera.modules.ccb.model.messages;

import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * The result of one CCBLoader request: an answer of the CCB API (its ccb_api document), of the
 * vendor's registration API or of the CCB website.
 */
@Root(name = "ccb_api", strict = false)
public class RestMessage implements Serializable {
}
