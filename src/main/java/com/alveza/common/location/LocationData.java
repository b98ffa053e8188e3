package com.alveza.common.location;

/**
 * The device's last known position, filled in by lib.base.common.location.Locator; time is 0
 * until a position is known.
 */
public class LocationData {
    public double latitude;
    public double longitude;
    public long time;
}
