/*
 * Holds one planned day for a user: its shift, date, actual arrival and departure, break start and
 * end, worked time, day-off, sick and vacation flags, and a free-text label. Values arrive either
 * through the full constructor or one by one through setters, with no checks except the label
 * rule. Year, month and day are cut from fixed positions of the date string. Several alias getters
 * return the same fields under other names.
 */
package app.roster;

import android.util.Log;

public class PlanRecord {

    /**
     * Starts empty and is replaced only by a non-null value other than the text NULL, so getLabel
     * never returns null.
     */
    private String label = "";
    private ShiftData typ = null;

	private int    workedHours    = 0;
	private int    userId      = 0;
	private String lastUpdate        = null;

    private int    dayId       = 0;
    private String dayDate     = null;

    private int    arrivalMinute    = 0;
    private	int    arrivalHour    = 0;

    private	int    departureMinute    = 0;
    private	int    departureHour    = 0;

    private	int    breakEndHour    = 0;
    private	int    breakEndMinute = 0;
    private	int    breakStartMinute      = 0;
    private int    workedMinutes   = 0;
    private int    breakStartHour = 0;

    private int    dayOff     = 0;
    private int    sick   = 0;
    private int    vacation    = 0;

    private long   timeStamp  = 0;

    /**
     * Parse failures are logged and become 0.
     */
    private int parseIntOrZero(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            Log.e("MeinDienstplan", "parseInt: " + e.toString());
        }
        return  0;
    }
	/**
	 * Leaves the date and lastUpdate null, so setDate must be called before getYear, getMonth or
	 * getDay.
	 */
	public PlanRecord(){}

	public void setDeparture(int hour, int minute) {
		departureHour=hour;
		departureMinute=minute;

	}
	public void setPlanId(int dayId) {
		this.dayId=dayId;
	}

	/**
	 * Flags are stored as passed; no range check is made.
	 */
	public void setFlags(int dayOff, int sick, int vacation) {
		this.dayOff = dayOff;
        this.sick = sick;
        this.vacation = vacation;
	}
	public void setArrival(int hour, int minute) {

        this.arrivalHour = hour;
        this.arrivalMinute = minute;
	}
	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	public void setWorkedMinutes(int i) {

		this.workedMinutes = i;
	}
	public void setBreakEndMinute(int i) {
		this.breakEndMinute = i;

	}
	public void setBreakEndHour(int i) {
		this.breakEndHour = i;

	}
	public void setBreakStartMinute(int i) {
		this.breakStartMinute = i;

	}
	public void setBreakStartHour(int i) {

		this.breakStartHour=i;
	}
	public void setWorkedHours(int i) {

		this.workedHours=i;
	}

	public void setTimestamp(long timeStamp) {

		this.timeStamp=timeStamp;
	}
	public void setUserId(int i) {
		this.userId = i;
	}
	public String getLabel() {
		return label;
	}
	public String getDate() {
		return dayDate;
	}
    /**
     * These expect characters 0-3, 5-6 and 8-9 to hold year, month and day, as in yyyy-mm-dd; a
     * month part "03" parses to 3. Non-numeric parts give 0, while a null or shorter date throws
     * from substring.
     */
    public int getYear() { return parseIntOrZero(dayDate.substring(0,4)); }
    public int getMonth() { return parseIntOrZero(dayDate.substring(5,7)); }
    public int getDay() { return parseIntOrZero(dayDate.substring(8,10)); }

	public ShiftData getGroup() {
		return typ;
	}
	// Names some callers use: shift, actual start/end ("H.M"), remark and id.
	public ShiftData getShift() { return typ; }
	public String getActualStart() { return getArrivalString(); }
	public String getActualEnd() { return getDepartureString(); }
	public String getRemark() { return label; }
	public int getId() { return dayId; }

	public int getDepartureMinute() {
		return departureMinute;

	}
	public int getDepartureHour() {
		return departureHour;

	}
	/**
	 * Minutes are not padded: hour 1 and minute 10 give "1.10", and minute 1 gives "1.1".
	 */
	public String getDepartureString() {

        return  Integer.toString(departureHour)+ "." + Integer.toString(departureMinute);
	}

	public int getPlanId() {
		return dayId;
	}

	public int getArrivalMinute() {
		return this.arrivalMinute;
	}

	public int getArrivalHour() {
		return this.arrivalHour;
	}


	public int getSickFlag() {
		return this.sick;
	}

	/**
	 * Same unpadded hour.minute format as getDepartureString: hour 7 and minute 5 give "7.5".
	 */
	public String getArrivalString() {

		return  Integer.toString(arrivalHour)+ "." + Integer.toString(arrivalMinute);
	}

	public int getWorkedMinutes() {
		return this.workedMinutes;
	}

	public int getBreakEndMinute() {
		return this.breakEndMinute;
	}
	public int getBreakEndHour() {
		return this.breakEndHour;
	}
	public int getBreakStartMinute() {
		return this.breakStartMinute;
	}
	public int getBreakStartHour() {
		return this.breakStartHour;
	}
	public int getWorkedHours() {
		return this.workedHours;
	}
	public int getVacationFlag() {
		return this.vacation;
	}
	public int getUserId() {
		return this.userId;
	}
	public void setLabel(String label) {
        // A null argument or the literal text NULL is ignored and the previous label is kept.
        if(label != null)
            if(label.toString().equals("NULL") == false)
                this.label = label;
	}
	public void setDate(String dayDate) {
		this.dayDate = dayDate;
	}

	public void setGroup(ShiftData typ) {
		this.typ = typ;
	}

	/**
	 * Applies the same label rule as setLabel.
	 */
	public PlanRecord(int dayId, String dayDate, ShiftData typ, String lastUpdate, int userId, int workedHours, int workedMinutes, String label, long timestamp,
			 int arrivalHour, int arrivalMinute,int departureHour, int departureMinute, int breakStartHour, int breakStartMinute, int breakEndHour, int breakEndMinute, int dayOff, int sick, int vacation) {
		this.dayId = dayId;
		this.userId  = userId;
		this.dayDate = dayDate;
		this.typ = typ;
		this.lastUpdate = lastUpdate;
		this.workedHours = workedHours;
		this.workedMinutes=workedMinutes;
        if(label != null)
            if(label.toString().equals("NULL") == false)
                this.label = label;
		this.timeStamp=timestamp;
		this.arrivalHour=arrivalHour;
		this.arrivalMinute=arrivalMinute;
		this.departureHour=departureHour;
		this.departureMinute=departureMinute;
		this.breakStartHour=breakStartHour;
		this.breakStartMinute=breakStartMinute;
		this.breakEndHour=breakEndHour;
		this.breakEndMinute=breakEndMinute;
		this.dayOff = dayOff;
        this.sick = sick;
        this.vacation = vacation;

	}

}
