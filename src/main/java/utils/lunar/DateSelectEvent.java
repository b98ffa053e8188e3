package utils.lunar;

/**
 * Posted by ChineseDatePickerActivity for a date range: the chosen day as "2020年", "5月", "3日",
 * and whether it is the range's start or end.
 */
public class DateSelectEvent {

    public static final Integer TYPE_START = 0;
    public static final Integer TYPE_END = 1;

    private final String year;
    private final String mon;
    private final String day;
    private final Integer type;

    public DateSelectEvent(String year, String mon, String day, Integer type) {
        this.year = year;
        this.mon = mon;
        this.day = day;
        this.type = type;
    }

    public String getYear() {
        return year;
    }

    public String getMon() {
        return mon;
    }

    public String getDay() {
        return day;
    }

    public Integer getType() {
        return type;
    }
}
