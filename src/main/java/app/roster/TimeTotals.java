package app.roster;

/**
 * Three hour counts kept as plain ints. There are no range checks, so negative values are stored
 * as given.
 */
public class TimeTotals {

	
	private int dutyId;
	private int overtimeHours;
	private int restHours;
	
	public TimeTotals() {
		dutyId = 0;
		overtimeHours = 0;
		restHours = 0;
	}
	
	
	
	public int getDutyId() {
		return dutyId;
	}
	public int getRestHours() {
		return restHours;
	}	
	public int getOvertimeHours() {
		return overtimeHours;
	}
	// The two parts ShiftData.toTimeOfDay fills, as updateDutyTime(std, min, id) takes them.
	public int getHours() { return overtimeHours; }
	public int getMinutes() { return restHours; }
	
	
	public void setDutyId(int dutyId) {
		this.dutyId = dutyId;
	}
	public void setRestHours(int hours) {
		restHours = hours;
	}	
	public void setOvertimeHours(int hours) {
		overtimeHours = hours;
	}
	
	
	
	/**
	 * Constructor
	 *
	 */
	public TimeTotals(int dutyId, int oh, int rh) {
		
		// The argument order is duty id, overtime, rest.
		this.dutyId = dutyId;
		overtimeHours = oh;
		restHours = rh;
	}	
}
