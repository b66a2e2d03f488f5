package app.roster;

/**
 * Holds a named time slot. The constructor takes the day of week before the hour and minute. The
 * day has no getter.
 */
public class ShiftSlot {

    private String name;
    private String time;
    private int hour = 0;
    private int minute = 0;
    private int dayOfWeek = 0;

    public ShiftSlot(String name, String time, int tag, int h, int m) {
        this.name = name;
        this.time = time;

        this.hour = h;
        this.minute = m;
        this.dayOfWeek = tag;
    }

    public String getTime() {
        return time;
    }

    public int getMinute() {
        return minute;
    }

    public String getName() {
        return name;
    }

    public int getHour() {
        return hour;
    }
}
