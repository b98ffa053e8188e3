/*
 * Holds the texts and display mode of one calendar entry: name, subtitle, description and a type,
 * with MODE_NORMAL and MODE_SPECIAL defined as type values.
 */
package lunar;

import java.util.Calendar;

public class CalendarEntry {

    public static final Integer MODE_NORMAL = 0;
    public static final Integer MODE_SPECIAL = 1;

    public String name;
    public String subtitle;
    public String description;
    public Integer type;

    /**
     * entryCal is not kept; only the four other values are stored.
     */
    public CalendarEntry(Calendar entryCal, String name, String subtitle, String description, Integer type) {
        this.name = name;
        this.subtitle = subtitle;
        this.description = description;
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Integer getType() {
        return type;
    }

    public String getName() {
        return name;
    }

}
