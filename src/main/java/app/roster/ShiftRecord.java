package app.roster;

/**
 * Plain holder for one shift record. Numbers start at 0, name and colour at null, and note at the
 * empty string.
 */
public class ShiftRecord {

    private int id = 0, position = 0, year = 0, month = 0, day = 0;
    private int startTime = 0, endTime = 0, startRow = 0, endRow = 0;
    private int minute = 0, hour = 0, weekday = 0, weekNumber = 0, priority = 0;
    private String name = null, color = null, note = "";
    private int width = 0, height = 0;
    private long duration = 0, timestamp = 0;

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Stores year, month and day as passed, with no range check or conversion.
     */
    public void setDate(int y, int m, int d) {
        this.year = y;
        this.month = m;
        this.day = d;
    }

    /**
     * x becomes the width and y the height.
     */
    public void setSize(int x, int y) {
        this.width = x;
        this.height = y;
    }

    public void setColor(String sColor) {
        this.color = sColor;
    }

    public void setEndTime(int time) {
        this.endTime = time;
    }

    public void setWeekNumber(int cw) {
        this.weekNumber = cw;
    }

    public void setWeekday(int day) {
        this.weekday = day;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setStartTime(int time) {
        this.startTime = time;
    }

    public void setDuration(long calendar) {
        this.duration = calendar;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getNote() {
        return note;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public int getYear() {
        return year;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getStartRow() {
        return startRow;
    }

    public int getId() {
        return id;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getMonth() {
        return month;
    }

    public String getColor() {
        return color;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getWeekNumber() {
        return weekNumber;
    }

    public int getWeekday() {
        return weekday;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public int getDay() {
        return day;
    }

    public int getPriority() {
        return priority;
    }

    public void setNote(String note) {
        // Skips null and the upper-case text "NULL" and keeps the previous note. Since note starts
        // as "", getNote never returns null.
        if (note == null || note.toString().equals("NULL")) {

        } else {
            this.note = note;
        }
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Sets both rows together, with no check that startRow comes before endRow.
     */
    public void setRows(int startRow, int endRow) {
        this.startRow = startRow;
        this.endRow = endRow;
    }

}
