package com.renbera.general;

import com.renbera.general.api.Marker;

/**
 * A Marker that also carries a pin color as an int; no range is enforced here.
 */
public class PinColorMarker extends Marker {

    private int pinColor;

    /**
     * @return the pin color
     */
    public int getPinColor() {
        return pinColor;
    }

    /**
     * @param pinColor the pin color
     */
    public void setPinColor(int pinColor) {
        this.pinColor = pinColor;
    }

}
