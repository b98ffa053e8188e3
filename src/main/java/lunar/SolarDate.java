/*
 * Plain holder for a solar year, month and day, whose toString lists the day first.
 */
package lunar;

public class SolarDate {
    /**
     * 年
     */
    public int year;
    /**
     * 月
     */
    public int month;
    /**
     * 日
     */
    public int day;


    @Override
    public String toString() {
        return "Solar{" +
                "solarDay=" + day +
                ", solarMonth=" + month +
                ", solarYear=" + year +
                '}';
    }
}
