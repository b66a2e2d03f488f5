/*
 * Holds the fields of one duty entry: its date both as a string and as year, month and day, the
 * worked time, the shift id, calendar links and layout values. Most setters store their values as
 * given. setNote is the only one that filters its input.
 */
package app.roster;

/**
 * One dienstplan row. Numbers start at 0, date and last update at null, and note at the
 * empty string.
 */
public class ShiftRecord {

    /**
     * The date parts, rows and size are only ever changed together, by setDate, setRows and
     * setSize.
     */
    private int id = 0, shiftId = 0, year = 0, month = 0, day = 0;
    private int workedHours = 0, workedMinutes = 0, startRow = 0, endRow = 0;
    private int minute = 0, hour = 0, weekday = 0, weekNumber = 0, userId = 0;
    /**
     * dutyDate is separate from year, month and day; setting one does not change the other.
     */
    private String dutyDate = null, lastUpdate = null, note = "";
    private int width = 0, height = 0;
    /**
     * The sync date and the calendar id are longs, while every other number here is an int.
     */
    private long syncDate = 0, calId = 0;

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Stores the three numbers as given; nothing checks their range or the month numbering.
     */
    public void setDate(int y, int m, int d) {
        this.year = y;
        this.month = m;
        this.day = d;
    }

    public void setSize(int x, int y) {
        this.width = x;
        this.height = y;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setWorkedMinutes(int workedMinutes) {
        this.workedMinutes = workedMinutes;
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

    public void setWorkedHours(int workedHours) {
        this.workedHours = workedHours;
    }

    public void setSyncDate(long syncDate) {
        this.syncDate = syncDate;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNote() {
        return note;
    }

    public long getCalId() {
        return calId;
    }

    public String getDutyDate() {
        return dutyDate;
    }

    public int getShiftId() {
        return shiftId;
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

    public String getLastUpdate() {
        return lastUpdate;
    }

    public int getWorkedMinutes() {
        return workedMinutes;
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

    public int getWorkedHours() {
        return workedHours;
    }

    public long getSyncDate() {
        return syncDate;
    }

    public int getDay() {
        return day;
    }

    public int getUserId() {
        return userId;
    }

    public void setNote(String note) {
        // Ignores null and the exact text "NULL", keeping the previous note, which starts as "".
        // The check is case-sensitive, so "null" is stored.
        if (note == null || note.toString().equals("NULL")) {

        } else {
            this.note = note;
        }
    }

    public void setCalId(long calId) {
        this.calId = calId;
    }

    /**
     * Stored as given; the date parts are not updated from it.
     */
    public void setDutyDate(String dutyDate) {
        this.dutyDate = dutyDate;
    }

    public void setShiftId(int shiftId) {
        this.shiftId = shiftId;
    }

    /**
     * Sets both row values at once; they are not checked against each other.
     */
    public void setRows(int startRow, int endRow) {
        this.startRow = startRow;
        this.endRow = endRow;
    }

}
