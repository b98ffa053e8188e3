/*
 * Plain holder for a lunar date with a readable toString. Year, month and day start at zero and
 * the leap-month flag starts false until they are set.
 */
package lunar;

public class LunarDate {
    /**
     * 日索引
     */
    public int day=0;

    /**
     * 月份索引
     */
    public int month=0;
    /**
     * 年份
     */
    public int year=0;
    /**
     * 是否是闰月,默认不是
     */
    public boolean leap=false;


    @Override
    public String toString() {
        return "Lunar{" +
                "isleap=" + leap +
                ", lunarDay=" + day +
                ", lunarMonth=" + month +
                ", lunarYear=" + year +
                '}';
    }
}
