/*
 * Wraps a lunar month number, exposed through a getter.
 */
package lunar;

//月份
public class LunarMonth {
    /**
     * 月份索引
     */
    public int month=0;

    public LunarMonth(int month) {
       this.month=month;
    }

    public int getMonth() {
        return month;
    }

}
