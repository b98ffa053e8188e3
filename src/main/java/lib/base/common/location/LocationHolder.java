package lib.base.common.location;

import com.alveza.common.location.LocationData;

/**
 * The process's one locator and the position it last found.
 */
public class LocationHolder {
    public static Locator locator;
    public static LocationData locationData;
}
