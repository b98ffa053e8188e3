/*
 * Wraps a lunar year number; the type argument is not stored.
 */
package lunar;

//年
public class LunarYear {
    public int year=0;

    public LunarYear(int year, int type) {
        this.year=year;
    }

    public int getYear() {
        return year;
    }


}
