package app.roster;

/**
 * Holds display settings for a calendar view. Only the time setters and the primary and secondary
 * colour setters change or filter their input; the others store the value as given.
 */
public class CalendarSettings {

    private int selectedIndex = 0;
    private int columns = 1;
    private String title = null;
    private String periodStart = null;
    private String periodMiddle = null;
    private String periodEnd = null;
    private String header = null;
    private String footer = null;
    private String timeStart = null;
    private String colorPrimary = "0";
    private String colorSecondary = "0";
    private String colorAccent = "0";
    /**
     * Unlike timeStart, this starts as "0" rather than null, and stays unpadded until setTimeEnd
     * runs.
     */
    private String timeEnd = "0";
    private String note = null;
    private String remark = null;
    private String suffix = null;
    private int maxItems = 999;
    private int rowHeight = 0;
    private int spacing = 0;

    // einstellige Werte mit führender Null
    private String padNumber(int value) {
        // Example: 7 becomes "07", while 12 stays "12".
        String result = "";
        if (value < 10) {
            result = "0";
        }
        return result + Integer.toString(value);
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setTimeStart(String timeStart2) {
        // Throws NumberFormatException if the text is null or not an integer. The value is stored
        // padded, so "8" is kept as "08".
        int start = Integer.parseInt(timeStart2);
        this.timeStart = padNumber(start);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setTimeEnd(String timeEnd2) {
        // Same parsing and padding as setTimeStart.
        int end = Integer.parseInt(timeEnd2);
        this.timeEnd = padNumber(end);
    }

    public void setColorAccent(String colorAccent) {
        this.colorAccent = colorAccent;
    }

    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    public void setColorPrimary(String colorPrimary) {
        // Ignores null and the literal text "null" and keeps the previous value, which starts as
        // "0". setColorAccent has no such filter.
        if (colorPrimary != null && !colorPrimary.toString().equals("null")) {
            this.colorPrimary = colorPrimary;
        }
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public String getNote() {
        return note;
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public String getColorSecondary() {
        return colorSecondary;
    }

    public String getPeriodEnd() {
        return periodEnd;
    }

    public String getPeriodMiddle() {
        return periodMiddle;
    }

    public String getPeriodStart() {
        return periodStart;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getSpacing() {
        return spacing;
    }

    public String getHeader() {
        return header;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public String getTitle() {
        return title;
    }

    public String getRemark() {
        return remark;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public String getColorAccent() {
        return colorAccent;
    }

    public int getMaxItems() {
        return maxItems;
    }

    public String getColorPrimary() {
        return colorPrimary;
    }

    public String getFooter() {
        return footer;
    }

    public int getColumns() {
        return columns;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    public void setColorSecondary(String colorSecondary) {
        // Same filter as setColorPrimary; the value starts as "0".
        if (colorSecondary != null && !colorSecondary.toString().equals("null")) {
            this.colorSecondary = colorSecondary;
        }
    }

    /**
     * Sets all three parts together, and any of them may be null.
     */
    public void setPeriod(String periodStart, String periodMiddle, String periodEnd) {
        this.periodStart = periodStart;
        this.periodMiddle = periodMiddle;
        this.periodEnd = periodEnd;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }


}
