/*
 * Holds one shift definition: name, short name, colour, note, location, limit, break and length,
 * with start and end times kept as text in decimal hours. Four methods turn those times into
 * "HH:MM" for display and "HHMM00" for calendar use, so "7.5" gives "07:30" and "073000".
 * toTimeOfDay splits the shift length into its whole part and its hundredths. Several getters are
 * alias names over the same fields.
 */
package app.roster;

import android.util.Log;

public class ShiftData {

    private int id = 0;
    private int state = 1;
    private String name = null;
    private String color = null;
    private String remark = null; // Bemerkung Schicht
    /**
     * "0" is the default, and it stays when a setter or the constructor gets null or the literal
     * text "null"; it then displays as "00:00".
     */
    private String startTime = "0";
    private String endTime = "0";
    private String note = null;
    private String subtitle = "";
    private String location = "";

    private double hours = 0;
    private double pause = 0;

    private int limit = 999;

    private int sortOrder = 0;

    public void setName(String name) {
        this.name = name;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    public void setLocation(String location) {
        this.location = location;
    }
    public void setPause(double pause) {
        this.pause = pause;
    }
    public void setLimit(int limit) {
        this.limit = limit;
    }
    public void setStartTime(String startTime) {
        // Ignores null and the literal text "null", keeping the earlier value, which is "0" until
        // set.
        if(startTime != null) if(!startTime.toString().equals("null"))  this.startTime = startTime;
    }
    public void setHours(double hours) {
        this.hours = hours;
    }
    public void setState(int state) {
        this.state = state;
    }

    public String getNote() {
        return note;
    }

    public String getEndTime() {
        return endTime;
    }
    /**
     * Uses the same parse as getEndTimeDisplay, but with no separator and with "00" seconds
     * appended. "17.75" gives hour 17 and 0.75 * 60 = 45 minutes, so "174500". An empty time gives
     * "000000". A time with more than one dot, such as "7.5.1", matches neither branch and also
     * gives "000000".
     */
    public String getEndTimeCompact() {

        // HHMM00
        int hour = 0;
        int min = 0;

        if(!(endTime.toString().equals("")))
        {
            String[] postTime = endTime.toString().split("\\.");

            if(postTime.length == 2)
            {
                // parseIntSafe guards only the hour; the digits after the dot go to
                // Double.parseDouble, which throws on non-numeric text.
                if(postTime[0] != null) hour = parseIntSafe(postTime[0].toString());
                if(postTime[1] != null) {
                    double td = Double.parseDouble("0." + postTime[1].toString());
                    min = (int) (td * 60);
                }
            } else
            if (postTime.length == 1) {
                if (postTime[0] != null) hour = parseIntSafe(postTime[0].toString());
            }
        }

        return ((hour < 10) ? "0" : "") + Integer.toString(hour) + ((min < 10) ? "0" : "") + Integer.toString(min) + "00";
    }
    /**
     * Converts decimal hours to "HH:MM": "8" gives "08:00" and "6.5" gives "06:30". The cast drops
     * partial minutes, so "6.33" gives 0.33 * 60 = 19.8, shown as "06:19".
     */
    public String getEndTimeDisplay() {

        // HH:MM
        int hour = 0;
        int min = 0;

        if(!(endTime.toString().equals("")))
        {
            String[] postTime = endTime.toString().split("\\.");

            if(postTime.length == 2)
            {
                if(postTime[0] != null) hour = parseIntSafe(postTime[0].toString());
                if(postTime[1] != null) {
                    double td = Double.parseDouble("0." + postTime[1].toString());
                    min = (int) (td * 60);
                }
            } else
            if (postTime.length == 1) {
                if (postTime[0] != null) hour = parseIntSafe(postTime[0].toString());
            }
        }

        return ((hour < 10) ? "0" : "") + Integer.toString(hour) + ":" + ((min < 10) ? "0" : "") + Integer.toString(min);
    }
    public String getColor() {
        return color;
    }
    public int getId() {
        return id;
    }
    public int getSortOrder() {return this.sortOrder;}
    public String getName() {
        return name;
    }
    public String getSubtitle() { return subtitle; }
    // Names some callers use: the short name, the note, the colour and the HHMM00 times.
    public String getShortName() { return subtitle; }
    public String getShortTitle() { return subtitle; }
    public String getTitle() { return name; }
    public String getComment() { return note; }
    public String getCode() { return note; }
    public String getColorHex() { return color; }
    public String getIcsStartTime() { return getStartTimeCompact(); }
    public String getIcsEndTime() { return getEndTimeCompact(); }
    public String getLocation() { return location; }
    public double getPause() {return pause;}
    public int getLimit() {return limit;}
    public String getStartTime() {
        return startTime;
    }
    /**
     * Uses the same parsing as getEndTimeCompact, applied to startTime.
     */
    public String getStartTimeCompact() {

        // HHMM00
        int hour = 0;
        int min = 0;

        if(!(startTime.toString().equals("")))
        {
            String[] postTime = startTime.toString().split("\\.");

            if(postTime.length == 2)
            {
                if(postTime[0] != null) hour = parseIntSafe(postTime[0].toString());
                if(postTime[1] != null) {
                    double td = Double.parseDouble("0." + postTime[1].toString());
                    min = (int) (td * 60);
                }
            } else
            if (postTime.length == 1) {
                if (postTime[0] != null) hour = parseIntSafe(postTime[0].toString());
            }
        }

        return ((hour < 10) ? "0" : "") + Integer.toString(hour) + ((min < 10) ? "0" : "") + Integer.toString(min) + "00";
    }
    /**
     * Uses the same parsing as getEndTimeDisplay, applied to startTime.
     */
    public String getStartTimeDisplay() {

        // HH:MM
        int hour = 0;
        int min = 0;

        if(!(startTime.toString().equals("")))
        {
            String[] postTime = startTime.toString().split("\\.");

            if(postTime.length == 2)
            {
                if(postTime[0] != null) hour = parseIntSafe(postTime[0].toString());
                if(postTime[1] != null) {
                    double td = Double.parseDouble("0." + postTime[1].toString());
                    min = (int) (td * 60);
                }
            } else
            if (postTime.length == 1) {
                if (postTime[0] != null) hour = parseIntSafe(postTime[0].toString());
            }
        }

        return ((hour < 10) ? "0" : "") + Integer.toString(hour) + ":" + ((min < 10) ? "0" : "") + Integer.toString(min);
    }

    public double getHours() {
        return hours;  // Schichtlänge
    }

    public ShiftData() {}

    /**
     * Formats hours with two decimals and swaps a comma for a dot, since the default locale may
     * write the decimal with a comma. The whole part goes to setOvertimeHours and the two decimals
     * to setRestHours, as hundredths rather than minutes: 7.5 gives "7.50", so 7 and 50.
     */
    public TimeTotals toTimeOfDay() {

        TimeTotals result = new TimeTotals();

        String regStr = "";
        regStr = String.format("%.2f", hours);
        regStr = regStr.replace(",", ".");

        String[] hoursStr = regStr.split("\\.");

        if(hoursStr.length == 2){
                result.setOvertimeHours(this.parseIntSafe(hoursStr[0]));
                result.setRestHours(this.parseIntSafe(hoursStr[1]));
        }
        else
            {
                if (hoursStr.length == 1) {
                    if (hoursStr[0].toString().equals("")) result.setOvertimeHours(0);
                    else result.setOvertimeHours(this.parseIntSafe(hoursStr[0]));
                    result.setRestHours(0);
                }
                else {
                    result.setOvertimeHours(0);
                    result.setRestHours(0);
                }
            }


        return result;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setEndTime(String endTime) {

        if(endTime != null) if(!endTime.toString().equals("null")) this.endTime = endTime;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setId(int id) {
        this.id = id;
    }
    public void setSortOrder(int y) {this.sortOrder = y;}

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Takes every field in one call, with rem filling the remark. Start and end times that are
     * null or "null" are skipped, leaving "0".
     */
    public ShiftData(int id, String name, String color, String rem, double hours, String startTime, String endTime, String note, String subtitle, int limit, int state, String location, double pause, int sortorder) {
        this.id = id;
        this.name = name;
        this.state = state;
        this.color = color;
        this.remark = rem;      // Bemerkung
        this.hours = hours;
        this.pause = pause;
        this.note = note;
        this.subtitle = subtitle;
        this.location = location;
        this.sortOrder = sortorder;
        this.limit = limit;

        if (startTime != null) if (!startTime.toString().equals("null")) {
            this.startTime = startTime;
        }
        if (endTime != null) if (!endTime.toString().equals("null")) {
            this.endTime = endTime;
        }
    }

    /**
     * Used for hour parts. A bad value logs the exception and counts as 0, so "x.5" displays as
     * "00:30".
     */
    private int parseIntSafe(String value){
        try{
            return Integer.parseInt(value);
        } catch (Exception e){
            Log.e("Mein Dienstplan", e.toString());
        }

        return 0;
    }
}
