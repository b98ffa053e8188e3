package lunar;

/**
 * Posted by ChineseDatePickerActivity for the schedule calendar: the chosen day as "2020年", "5月",
 * "3日".
 */
public class LunarDateEvent {

    private final String year;
    private final String mon;
    private final String day;

    public LunarDateEvent(String year, String mon, String day) {
        this.year = year;
        this.mon = mon;
        this.day = day;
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
}
