package com.renbera.modules.kidslivewell.soap;

import com.renbera.modules.kidslivewell.KLWDetailsLoader;

/**
 * Request of the GetRestaurantDetails operation: the kids menu dishes of one restaurant.
 */
public class GetRestaurantDetails {

    public String token = KLWDetailsLoader.WEBSERVICE_TOKEN;
    /**
     * Sent as the clientId element; a null value leaves the element out.
     */
    public String clientId;

    public GetRestaurantDetails(String clientId) {
        this.clientId = clientId;
    }
}
