package app.roster;

/**
 * Three hour counts kept as plain ints. There are no range checks, so negative values are stored
 * as given.
 */
public class TimeTotals {

	
	private int plannedHours;
	private int overtimeHours;
	private int restHours;
	
	public TimeTotals() {
		plannedHours = 0;
		overtimeHours = 0;
		restHours = 0;
	}
	
	
	
	public int getPlannedHours() {
		return plannedHours;
	}
	public int getRestHours() {
		return restHours;
	}	
	public int getOvertimeHours() {
		return overtimeHours;
	}
	// The two parts ShiftData.toTimeOfDay fills, as updateDutyTime(std, min, id) takes them.
	public int getStart() { return overtimeHours; }
	public int getEnd() { return restHours; }
	
	
	public void setPlannedHours(int hours) {
		plannedHours = hours;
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
	public TimeTotals(int sh, int oh, int rh) {
		
		// The argument order is planned, overtime, rest.
		plannedHours = sh;
		overtimeHours = oh;
		restHours = rh;
	}	
}
