package app.roster;

/**
 * Holds one row of table dienste (a shift type). Only the minute setters and the start and end time
 * setters change or filter their input; the others store the value as given.
 */
public class CalendarSettings {

    private int id = 0;
    private int userId = 1;
    private String title = null;
    private String colorRed = null;
    private String colorGreen = null;
    private String colorBlue = null;
    private String lastUpdate = null;
    private String hours = null;
    private String minutes = null;
    private String startTime = "0";
    private String endTime = "0";
    private String pauseHours = "0";
    /**
     * Unlike minutes, this starts as "0" rather than null, and stays unpadded until setPauseMinutes
     * runs.
     */
    private String pauseMinutes = "0";
    private String note = null;
    private String remark = null;
    private String location = null;
    private int position = 999;
    private int rowHeight = 0;
    private int category = 0;

    // einstellige Werte mit führender Null
    private String padNumber(int value) {
        // Example: 7 becomes "07", while 12 stays "12".
        String result = "";
        if (value < 10) {
            result = "0";
        }
        return result + Integer.toString(value);
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setMinutes(String minutes) {
        // Throws NumberFormatException if the text is null or not an integer. The value is stored
        // padded, so "8" is kept as "08".
        int start = Integer.parseInt(minutes);
        this.minutes = padNumber(start);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPauseMinutes(String pauseMinutes) {
        // Same parsing and padding as setMinutes.
        int end = Integer.parseInt(pauseMinutes);
        this.pauseMinutes = padNumber(end);
    }

    public void setPauseHours(String pauseHours) {
        this.pauseHours = pauseHours;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setStartTime(String startTime) {
        // Ignores null and the literal text "null" and keeps the previous value, which starts as
        // "0". setPauseHours has no such filter.
        if (startTime != null && !startTime.toString().equals("null")) {
            this.startTime = startTime;
        }
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNote() {
        return note;
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getColorBlue() {
        return colorBlue;
    }

    public String getColorGreen() {
        return colorGreen;
    }

    public String getColorRed() {
        return colorRed;
    }

    public int getId() {
        return id;
    }

    public int getCategory() {
        return category;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getMinutes() {
        return minutes;
    }

    public String getTitle() {
        return title;
    }

    public String getRemark() {
        return remark;
    }

    public String getLocation() {
        return location;
    }

    public String getPauseMinutes() {
        return pauseMinutes;
    }

    public String getPauseHours() {
        return pauseHours;
    }

    public int getPosition() {
        return position;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getHours() {
        return hours;
    }

    public int getUserId() {
        return userId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    public void setEndTime(String endTime) {
        // Same filter as setStartTime; the value starts as "0".
        if (endTime != null && !endTime.toString().equals("null")) {
            this.endTime = endTime;
        }
    }

    /**
     * Sets all three parts together, and any of them may be null.
     */
    public void setColor(String colorRed, String colorGreen, String colorBlue) {
        this.colorRed = colorRed;
        this.colorGreen = colorGreen;
        this.colorBlue = colorBlue;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCategory(int category) {
        this.category = category;
    }


}
