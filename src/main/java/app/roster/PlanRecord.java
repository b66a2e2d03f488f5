package app.roster;

import android.util.Log;

/**
 * Holds one plan entry. Every field starts at zero or null, except label, which starts as "" and
 * is never set to null or to the text "NULL".
 */
public class PlanRecord {

    private String label = "";
    private ShiftData typ = null;

	private int    position    = 0;
	private int    userId      = 0;
	private String note        = null;

    private int    dayId       = 0;
    private String dayDate     = null;

    private int    versionMinor    = 0;
    private	int    versionMajor    = 0;

    private	int    releaseMinor    = 0;
    private	int    releaseMajor    = 0;

    private	int    minutes    = 0;
    private	int    breakMinutes = 0;
    private	int    hours      = 0;
    private int    sessions   = 0;
    private int    daysOfWeek = 0;

    private int    rgbRed     = 0;
    private int    rgbGreen   = 0;
    private int    rgbBlue    = 0;

    private long   timeStamp  = 0;

    /**
     * Returns 0 for any input Integer.parseInt rejects, after logging it, so a stored 0 and an
     * unparseable value look the same to callers.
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
	 * Leaves dayDate null, so getYear, getMonth and getDay throw until setDate has been called.
	 */
	public PlanRecord(){}

	public void setRelease(int major, int minor) {
		releaseMajor=major;
		releaseMinor=minor;

	}
	public void setPlanId(int dayId) {
		this.dayId=dayId;
	}

	public void setColor(int red, int green, int blue) {
		this.rgbRed = red;
        this.rgbGreen = green;
        this.rgbBlue = blue;
	}
	public void setVersion(int major, int minor) {

        this.versionMajor = major;
        this.versionMinor = minor;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public void setCount(int i) {

		this.sessions = i;
	}
	public void setBreakMinutes(int i) {
		this.breakMinutes = i;

	}
	public void setMinutes(int i) {
		this.minutes = i;

	}
	public void setHours(int i) {
		this.hours = i;

	}
	public void setWeekday(int i) {

		this.daysOfWeek=i;
	}
	public void setPosition(int i) {

		this.position=i;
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
     * dayDate is read by position: index 0-3 is the year, 5-6 the month and 8-9 the day, and the
     * characters at 4 and 7 are never checked. A null or shorter string makes substring throw
     * before parseIntOrZero can return 0.
     */
    public int getYear() { return parseIntOrZero(dayDate.substring(0,4)); }
    public int getMonth() { return parseIntOrZero(dayDate.substring(5,7)); }
    public int getDay() { return parseIntOrZero(dayDate.substring(8,10)); }

	public ShiftData getGroup() {
		return typ;
	}
	// Names some callers use: shift, actual start/end ("H.M"), remark and id.
	public ShiftData getShift() { return typ; }
	public String getActualStart() { return getVersionString(); }
	public String getActualEnd() { return getReleaseString(); }
	public String getRemark() { return label; }
	public int getId() { return dayId; }

	public int getReleaseMinor() {
		return releaseMinor;

	}
	public int getReleaseMajor() {
		return releaseMajor;

	}
	/**
	 * Minor is not padded: major 1 and minor 10 give "1.10", and minor 1 gives "1.1".
	 */
	public String getReleaseString() {

        return  Integer.toString(releaseMajor)+ "." + Integer.toString(releaseMinor);
	}

	public int getPlanId() {
		return dayId;
	}

	public int getVersionMinor() {
		return this.versionMinor;
	}

	public int getVersionMajor() {
		return this.versionMajor;
	}


	public int getColorGreen() {
		return this.rgbGreen;
	}

	public String getVersionString() {

		return  Integer.toString(versionMajor)+ "." + Integer.toString(versionMinor);
	}

	public int getCount() {
		return this.sessions;
	}

	public int getBreakMinutes() {
		return this.breakMinutes;
	}
	public int getMinutes() {
		return this.minutes;
	}
	public int getHours() {
		return this.hours;
	}
	public int getWeekday() {
		return this.daysOfWeek;
	}
	public int getPosition() {
		return this.position;
	}
	public int getColorBlue() {
		return this.rgbBlue;
	}
	public int getUserId() {
		return this.userId;
	}
	/**
	 * A null label or the literal text "NULL" is ignored, and the previous label (initially "") is
	 * kept.
	 */
	public void setLabel(String label) {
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
	 * Applies the same label rule as setLabel. The count parameter is stored as sessions.
	 */
	public PlanRecord(int dayId, String dayDate, ShiftData typ, String note, int userId, int position, int count, String label, long timestamp,
			 int versionMajor, int versionMinor,int releaseMajor, int releaseMinor, int daysOfWeek, int hours, int minutes, int breakMinutes, int rgbRed, int rgbGreen, int rgbBlue) {
		this.dayId = dayId;
		this.userId  = userId;
		this.dayDate = dayDate;
		this.typ = typ;
		this.note = note;
		this.position = position;
		this.sessions=count;
        if(label != null)
            if(label.toString().equals("NULL") == false)
                this.label = label;
		this.timeStamp=timestamp;
		this.versionMajor=versionMajor;
		this.versionMinor=versionMinor;
		this.releaseMajor=releaseMajor;
		this.releaseMinor=releaseMinor;
		this.daysOfWeek=daysOfWeek;
		this.hours=hours;
		this.minutes=minutes;
		this.breakMinutes=breakMinutes;
		this.rgbRed = rgbRed;
        this.rgbGreen = rgbGreen;
        this.rgbBlue = rgbBlue;

	}

}
