package lunar;

/**
 * Posted by WheelActivity: the position chosen on the wheel, and the picker type it was opened with.
 */
public class WheelEvent {

    public int position;
    public Integer type;

    public WheelEvent(int position, Integer type) {
        this.position = position;
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public Integer getType() {
        return type;
    }
}
