/*
 * Wraps a lunar day number; the type argument is not stored.
 */
package lunar;

//日
public class LunarDay {
    /**
     * 日索引
     */
    public int day=0;


    public LunarDay(int day, int type) {
        this.day=day;
    }

    public int getDay() {
        return day;
    }

}
