/*
 * Builds a twelve-month view of one user's duty roster on an AsyncTask worker thread and hands the
 * finished views to YearActivity. doInBackground runs buildCalendar, which reads display settings,
 * holiday lists and the shift legend from RosterDatabase. It then walks dayCursor day by day
 * through each month, filling one table row per week with cells coloured from that day's duty
 * record. monthCalendar holds the month being drawn, so cells whose dayCursor month differs stay
 * blank. onPostExecute passes the container pair that matches the isSplitLayout flag to the
 * activity and closes the loading dialog; tapping a week row opens that month in MainActivity.
 */
package app.roster;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import de.mivarix.MeinDienstplan.HolidayLoader;
import de.mivarix.MeinDienstplan.MainActivity;
import de.mivarix.MeinDienstplan.R;
import de.mivarix.MeinDienstplan.YearActivity;
import ui.shift.ShiftCellView;
import ui.shift.ShiftTimeView;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * An AsyncTask instance can execute only once: buildCalendar fills the fields that onPostExecute
 * later reads, so both run on the same instance in that order.
 */
public class YearViewTask extends AsyncTask <Void, Void, String> {

	private Context context;
	/**
	 * Dismissed in onPostExecute once the views have been handed to the activity.
	 */
	private Dialog loadingDialog;

	/**
	 * Key for every settings read, every duty lookup and the intent that opens a month.
	 */
	private int userId;
	/**
	 * Compared with currentWidth to pick the layout, where a smaller currentWidth means two
	 * columns; it also sizes legend entries.
	 */
	private int maxWidth;
	private int currentWidth;
	/**
	 * Size of every calendar cell; cellHeight also scales the legend entries.
	 */
	private int cellWidth;
	private int cellHeight;
	/**
	 * Supplies the displayed year; buildCalendar overwrites its first day of week with the
	 * configured one.
	 */
	private Calendar baseCalendar;

	private YearActivity activity;
	/**
	 * Two-column containers: layoutLeft receives one TableLayout per month side by side,
	 * layoutRight the shift legend.
	 */
	private LinearLayout layoutLeft;
	private LinearLayout layoutRight;
	/**
	 * One-column containers: monthTableLeft receives every month's title and rows in sequence,
	 * monthTableRight the legend.
	 */
	private TableLayout monthTableLeft;
	private TableLayout monthTableRight;
	private boolean hasPendingRefresh = false;
	/**
	 * Set only by buildCalendar; onPostExecute reads it to know which container pair was filled.
	 */
	private boolean isSplitLayout = false; // True, wenn zweispaltig

	// views
	private int borderWidth = 3;
	/**
	 * Day-cell text size from the viewTextSize setting; stays 0 when the setting is missing.
	 */
	private int textSize = 0;
	/**
	 * Resolved once in buildCalendar, either from a settings string or from a colour resource
	 * fallback.
	 */
	private int holidayColor = 0;
	private int todayColor = 0;
	private int vacationColor = 0;
	private int noServiceColor = 0;

	/**
	 * Set only when a holiday list was requested in the settings; together they choose which
	 * holiday checks a day cell runs.
	 */
	private boolean hasSchoolHolidaysConfig = false;
	private boolean hasStateHolidaysConfig = false;
	private List stateHolidays = null;
	private List schoolHolidays = null;
	/**
	 * Display switches; each becomes true only when its setting is exactly "yes", otherwise it
	 * stays false.
	 */
	private boolean showRemarks = false;
	private boolean showRemarkText = false;
	private boolean showShortText = false;
	private boolean showTimes = false;

	/**
	 * Sets the column order of every month; buildCalendar replaces it from the firstday setting
	 * before any alignment runs.
	 */
	private int firstDayOfWeek = Calendar.MONDAY; // Montag
	/**
	 * Moves through every displayed day; row click handlers read its year at the moment of the
	 * click.
	 */
	private Calendar dayCursor = Calendar.getInstance();
	/**
	 * Holds the 1st of the month being drawn; countMonthWeeks moves it, so currentMonth and the
	 * title are read before that call.
	 */
	private Calendar monthCalendar = Calendar.getInstance();
	/**
	 * Captured once when the task is created and compared with each day as a formatted string to
	 * mark today.
	 */
	private Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"));

	// Konstruktor
	public YearViewTask(Context context, int userId, int maxWidth, int currentWidth, int cellWidth, int cellHeight, Calendar baseCalendar, Dialog loadingDialog, YearActivity activity) {
		// Only stores references; no views are built and no database work happens until
		// doInBackground calls buildCalendar.
		this.context = context;
		this.userId = userId;
		this.maxWidth = maxWidth;
		this.currentWidth = currentWidth;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.loadingDialog = loadingDialog;
		this.activity = activity;
		this.baseCalendar = baseCalendar;
	}

	/**
	 * These static accessors let the anonymous listeners below read the task's fields through
	 * YearViewTask.this.
	 */
	static Calendar getDayCursor(YearViewTask task) {
		return task.dayCursor;
	}

	static Context getContext(YearViewTask task) {
		return task.context;
	}

	static int getUserId(YearViewTask task) {
		return task.userId;
	}

	//Anzahl der Wochen in einem Kalendermonat
	private int countMonthWeeks(Calendar x) {
		// Moves x back to the first displayed day of the month's opening week, using the same
		// absolute day numbers as alignToWeekStart, so x must be on the 1st and is changed by the
		// call. It then steps one week at a time, counting the opening week unconditionally and
		// each later week start that still lies in the month. Example with Monday first and a
		// 30-day month whose 1st is a Wednesday: week starts fall on the previous Monday, the 6th,
		// 13th, 20th and 27th, and the next step leaves the month, so the result is 5.
		int aktuellerMonat = x.get(Calendar.MONTH);
		boolean ok = true;
		if (firstDayOfWeek == Calendar.SUNDAY) {
			switch (x.get(Calendar.DAY_OF_WEEK)) {
				case Calendar.MONDAY:
					x.set(x.get(Calendar.YEAR), x.get(Calendar.MONTH), 0);
					break;
				case Calendar.TUESDAY:
					x.set(x.get(Calendar.YEAR), x.get(Calendar.MONTH), -1);
					break;
				case Calendar.WEDNESDAY:
					x.set(x.get(Calendar.YEAR), x.get(Calendar.MONTH), -2);
					break;
				case Calendar.THURSDAY:
					x.set(x.get(Calendar.YEAR), x.get(Calendar.MONTH), -3);
					break;
				case Calendar.FRIDAY:
					x.set(x.get(Calendar.YEAR), x.get(Calendar.MONTH), -4);
					break;
				case Calendar.SATURDAY:
					x.set(x.get(Calendar.YEAR), x.get(Calendar.MONTH), -5);
					break;
				case Calendar.SUNDAY:
					x.set(x.get(Calendar.YEAR), x.get(Calendar.MONTH), 1);
					break;
			}
		} else if (firstDayOfWeek == Calendar.SATURDAY) {
			switch (x.get(Calendar.DAY_OF_WEEK)) {
				case Calendar.MONDAY:
					x.set(x.get(Calendar.YEAR), x.get(Calendar.MONTH), -1);
					break;
				case Calendar.TUESDAY:
					x.set(x.get(Calendar.YEAR), x.get(Calendar.MONTH), -2);
					break;
				case Calendar.WEDNESDAY:
					x.set(x.get(Calendar.YEAR), x.get(Calendar.MONTH), -3);
					break;
				case Calendar.THURSDAY:
					x.set(x.get(Calendar.YEAR), x.get(Calendar.MONTH), -4);
					break;
				case Calendar.FRIDAY:
					x.set(x.get(Calendar.YEAR), x.get(Calendar.MONTH), -5);
					break;
				case Calendar.SATURDAY:
					x.set(x.get(Calendar.YEAR), x.get(Calendar.MONTH), 1);
					break;
				case Calendar.SUNDAY:
					x.set(x.get(Calendar.YEAR), x.get(Calendar.MONTH), 0);
					break;
			}
		} else {
			switch (x.get(Calendar.DAY_OF_WEEK)) {
				case Calendar.MONDAY:
					x.set(x.get(Calendar.YEAR), x.get(Calendar.MONTH), 1);
					break;
				case Calendar.TUESDAY:
					x.set(x.get(Calendar.YEAR), x.get(Calendar.MONTH), 0);
					break;
				case Calendar.WEDNESDAY:
					x.set(x.get(Calendar.YEAR), x.get(Calendar.MONTH), -1);
					break;
				case Calendar.THURSDAY:
					x.set(x.get(Calendar.YEAR), x.get(Calendar.MONTH), -2);
					break;
				case Calendar.FRIDAY:
					x.set(x.get(Calendar.YEAR), x.get(Calendar.MONTH), -3);
					break;
				case Calendar.SATURDAY:
					x.set(x.get(Calendar.YEAR), x.get(Calendar.MONTH), -4);
					break;
				case Calendar.SUNDAY:
					x.set(x.get(Calendar.YEAR), x.get(Calendar.MONTH), -5);
					break;
			}
		}

		int week = 0;
		while (ok) {
			// The first pass always counts because the opening week usually starts in the previous
			// month.
			if (x.get(Calendar.MONTH) == aktuellerMonat || week == 0) {
			} else {
				ok = false;
				return week;
			}
			week++;
			x.set(Calendar.WEEK_OF_YEAR, x.get(Calendar.WEEK_OF_YEAR) + 1);
		}
		return week;
	}


	/**
	 * Compares dayCursor's date, formatted by formatDate, against each entry's toString, so
	 * entries must use the same zero-padded year.month.day form. A null list gives false, and the
	 * scan runs to the end even after a match.
	 */
	private boolean isStateHolidayToday(List feiertage) {
		if (feiertage != null) {
			boolean fTag = false;
			int pos = 0;
			while (pos < feiertage.size()) {
				if (formatDate(dayCursor.get(Calendar.DAY_OF_MONTH), dayCursor.get(Calendar.MONTH) + 1, dayCursor.get(Calendar.YEAR)).toString().equals(feiertage.get(pos).toString())) {
					fTag = true;
				}
				pos++;
			}
			return fTag;
		} else {
			return false;
		}
	}

	/**
	 * Same check as isStateHolidayToday, applied to the list loaded from the ferien setting.
	 */
	private boolean isSchoolHolidayToday(List list) {
		if (list != null) {
			boolean yes = false;
			int pos = 0;
			while (pos < list.size()) {
				if (formatDate(dayCursor.get(Calendar.DAY_OF_MONTH), dayCursor.get(Calendar.MONTH) + 1, dayCursor.get(Calendar.YEAR)).toString().equals(list.get(pos).toString())) {
					yes = true;
				}
				pos++;
			}
			return yes;
		} else {
			return false;
		}
	}


	/**
	 * Fills the container fields in a fixed order: layout choice, then the settings the month loop
	 * depends on (first day, colours, holidays, flags), the legend, then border and text size, and
	 * finally the twelve month tables. Each month starts dayCursor on its first displayed day,
	 * adds a title and a header row, then adds week rows made of a week-number cell plus seven day
	 * cells, advancing dayCursor one day per cell.
	 */
	private void buildCalendar() {
		// Each branch creates only the containers it later fills; the other pair stays null, which
		// is why onPostExecute must branch on isSplitLayout.
		if (currentWidth < maxWidth) { // Two Column
			layoutLeft = new LinearLayout(context);
			layoutRight = new LinearLayout(context);
			layoutLeft.setOrientation(LinearLayout.HORIZONTAL);
			layoutRight.setOrientation(LinearLayout.HORIZONTAL);
			isSplitLayout = true;
		} else { // One Column
			monthTableLeft = new TableLayout(context);
			monthTableRight = new TableLayout(context);
		}


		// Optionen von Datenbank laden
		RosterDatabase s = new RosterDatabase(context);
		// Any other non-null value selects Monday; a missing setting keeps the field's Monday
		// default.
		String var = s.getSetting("firstday", userId);
		if (var != null) {
			if (var.toString().equals("son")) {
				firstDayOfWeek = Calendar.SUNDAY; //Sonntag
			} else if (var.toString().equals("sam")) {
				firstDayOfWeek = Calendar.SATURDAY; //Samstag
			} else {
				firstDayOfWeek = Calendar.MONDAY; //Montag
			}
		}

		// Calendar
		baseCalendar.setFirstDayOfWeek(firstDayOfWeek);
		// Both cursors use Berlin time like today, so the date strings compared for today agree.
		dayCursor.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
		dayCursor.setFirstDayOfWeek(Calendar.MONDAY); //Montag ist der erste Tag in der Woche bei der Berechnung der KW
		monthCalendar.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
		monthCalendar.setFirstDayOfWeek(firstDayOfWeek);

		// These first values matter only for the holiday loaders below, which take monthCalendar's
		// year; the month loop resets both cursors.
		dayCursor.set(Calendar.YEAR, baseCalendar.get(Calendar.YEAR));
		dayCursor.set(Calendar.MONTH, baseCalendar.get(Calendar.MONTH));
		dayCursor.set(Calendar.DAY_OF_MONTH, baseCalendar.get(Calendar.DAY_OF_MONTH));

		monthCalendar.set(Calendar.YEAR, baseCalendar.get(Calendar.YEAR));
		monthCalendar.set(Calendar.MONTH, baseCalendar.get(Calendar.MONTH));
		monthCalendar.set(Calendar.DAY_OF_MONTH, baseCalendar.get(Calendar.DAY_OF_MONTH));

		// Optionen von Dabenbank laden
		//Farben
		var = s.getSetting("ftag_color", userId);
		if (var != null) {
			// Color.parseColor throws IllegalArgumentException on a string it cannot parse, and
			// nothing here catches it.
			holidayColor = Color.parseColor(var);
		} else {
			holidayColor = context.getResources().getColor(R.color.color_son_feier);
		}
		var = s.getSetting("heute_color", userId);
		if (var != null) {
			todayColor = Color.parseColor(var);
		} else {
			todayColor = context.getResources().getColor(R.color.color_heute);
		}
		var = s.getSetting("urlaub_color", userId);
		if (var != null) {
			vacationColor = Color.parseColor(var);
		} else {
			vacationColor = context.getResources().getColor(R.color.color_g);
		}
		var = s.getSetting("keinDienst_color", userId);
		if (var != null) {
			noServiceColor = Color.parseColor(var);
		} else {
			noServiceColor = context.getResources().getColor(R.color.color_x);
		}

		// Holiday lists cover only the displayed year, taken from monthCalendar, which was copied
		// from baseCalendar above.
		HolidayCalendar htest = new HolidayCalendar(context, monthCalendar.get(Calendar.YEAR));
		var = s.getSetting("bundesland", userId);
		if (var != null) {
			// Any non-null region enables the state check, whatever list comes back; a null list
			// then never matches.
			stateHolidays = htest.holidaysForRegion(var);
			hasStateHolidaysConfig = true;
		}

		HolidayLoader ht = new HolidayLoader(context, monthCalendar.get(Calendar.YEAR));
		var = s.getSetting("ferien", userId);
		if (var != null) {
			schoolHolidays = ht.getHolidays(var);
			hasSchoolHolidaysConfig = true;
		}

		var = s.getSetting("showBem", userId);
		if (var != null) {
			if (var.toString().equals("yes")) {
				showRemarks = true;
			}
		}
		var = s.getSetting("showBemText", userId);
		if (var != null) {
			if (var.toString().equals("yes")) {
				showRemarkText = true;
			}
		}

		var = s.getSetting("showShort", userId);
		if (var != null) {
			if (var.toString().equals("yes")) {
				showShortText = true;
			}
		}

		var = s.getSetting("show_time", userId);
		if (var != null) {
			if (var.toString().equals("yes")) {
				showTimes = true;
			}
		}

		// Default of 12 legend entries; a setting that fails to parse yields 0 and shows no
		// legend.
		int shiftLegendCount = 12;
		var = s.getSetting("legende_count", userId);
		if (var != null) {
			shiftLegendCount = parseIntSafe(var);
		}

		// Legende
		List shifts = s.getOrderedShiftsForUser(userId);
		// Caps the count at the number of shifts so that get(i) stays in range.
		shiftLegendCount = Math.min(shiftLegendCount, shifts.size());
		for (int i = 0; i < shiftLegendCount; i++) {
			ShiftData shift = (ShiftData) shifts.get(i);

			ShiftTimeView shiftView = new ShiftTimeView(context);
			shiftView.setText(shift.getName());
			if (isSplitLayout) {
				// Legend entries take a quarter of maxWidth in two columns and a third in one
				// column.
				shiftView.setWidth((maxWidth / 4));
			} else {
				shiftView.setWidth((maxWidth / 3));
			}
			shiftView.setHeight((cellHeight * 2));
			shiftView.setMainColor(Color.parseColor(shift.getColor()));
			// Example: a cellHeight of 40 gives a text size of 16.
			shiftView.setTextSize((int) (cellHeight / 2.5));
			shiftView.setTextColor(context.getResources().getColor(R.color.color_text));
			shiftView.setRahmenColor(context.getResources().getColor(R.color.color_text));
			shiftView.setShowFrame(true);
			// Time text is set only when showTimes is on; otherwise the view keeps its own
			// default.
			if (showTimes) {
				shiftView.setTimeText((shift.getStartTimeDisplay() + " - " + shift.getEndTimeDisplay()));
				shiftView.setShowTimeText(showTimes);
			}

			// The legend goes into the right-hand container of whichever pair was created.
			if (currentWidth >= maxWidth) // One Column
			{
				monthTableRight.addView(shiftView);
			} else { // Two Column
				layoutRight.addView(shiftView);
			}
		}

		// Border and text size must be read before the month loop, which applies them to every day
		// cell; the settings database is closed right after.
		var = s.getSetting("viewRahmenSize", userId);
		if (var != null) {
			borderWidth = parseIntSafe(var);
		}
		var = s.getSetting("viewTextSize", userId);
		if (var != null) {
			textSize = parseIntSafe(var);
		}
		s.close();

		// Monate
		for (int i = 0; i < 12; i++) {
			// In two columns each month gets its own table, added later next to the others; in one
			// column everything goes into monthTableLeft.
			TableLayout monthTable = null;
			if (isSplitLayout) {
				monthTable = new TableLayout(context);
			}
			// The cursor must be on the 1st before alignToWeekStart, whose day numbers are
			// absolute within the current month.
			dayCursor.set(Calendar.YEAR, baseCalendar.get(Calendar.YEAR));
			dayCursor.set(Calendar.MONTH, i);
			dayCursor.set(Calendar.DAY_OF_MONTH, 1); // set the start date of the calendar
			alignToWeekStart(dayCursor); // move the pointer to the first displayed day

			// set calendar to the month
			monthCalendar.set(Calendar.YEAR, baseCalendar.get(Calendar.YEAR));
			monthCalendar.set(Calendar.MONTH, i);
			monthCalendar.set(Calendar.DAY_OF_MONTH, 1);

			// add title
			TextView title = new TextView(context);
			title.setText(getMonthNameFor(monthCalendar));
			title.setGravity(Gravity.CENTER);

			// compute current month
			int currentMonth = monthCalendar.get(Calendar.MONTH);

			if (isSplitLayout) {
				monthTable.addView(title);
			} else {
				monthTableLeft.addView(title);
			}

			// head-row with column labels
			TableRow tr = new TableRow(context);

			// calenderweek
			ShiftCellView bv = new ShiftCellView(context);
			// The header row is a week-number label followed by seven weekday labels rotated to
			// start at firstDayOfWeek; in each rotation only the Sunday label is red.
			bv.setText(context.getResources().getString(R.string.kw));
			bv.setHeight(cellHeight);
			bv.setWidth(cellWidth);
			tr.addView(bv);

			// first day column
			bv = new ShiftCellView(context);
			if (firstDayOfWeek == Calendar.SUNDAY) {
				bv.setText(context.getResources().getString(R.string.son));
			} else if (firstDayOfWeek == Calendar.SATURDAY) {
				bv.setText(context.getResources().getString(R.string.sam));
			} else {
				bv.setText(context.getResources().getString(R.string.mon));
			}

			bv.setHeight(cellHeight);
			bv.setWidth(cellWidth);
			if (firstDayOfWeek == Calendar.SUNDAY) {
				bv.setTextColor(Color.RED);
			}
			tr.addView(bv);

			// second day column
			bv = new ShiftCellView(context);
			if (firstDayOfWeek == Calendar.SUNDAY) {
				bv.setText(context.getResources().getString(R.string.mon));
			} else if (firstDayOfWeek == Calendar.SATURDAY) {
				bv.setText(context.getResources().getString(R.string.son));
			} else {
				bv.setText(context.getResources().getString(R.string.din));
			}

			bv.setHeight(cellHeight);
			bv.setWidth(cellWidth);
			if (firstDayOfWeek == Calendar.SATURDAY) {
				bv.setTextColor(Color.RED);
			}
			tr.addView(bv);

			// third day column
			bv = new ShiftCellView(context);
			if (firstDayOfWeek == Calendar.SUNDAY) {
				bv.setText(context.getResources().getString(R.string.din));
			} else if (firstDayOfWeek == Calendar.SATURDAY) {
				bv.setText(context.getResources().getString(R.string.mon));
			} else {
				bv.setText(context.getResources().getString(R.string.mit));
			}
			bv.setHeight(cellHeight);
			bv.setWidth(cellWidth);
			tr.addView(bv);

			// fourth day column
			bv = new ShiftCellView(context);
			if (firstDayOfWeek == Calendar.SUNDAY) {
				bv.setText(context.getResources().getString(R.string.mit));
			} else if (firstDayOfWeek == Calendar.SATURDAY) {
				bv.setText(context.getResources().getString(R.string.din));
			} else {
				bv.setText(context.getResources().getString(R.string.don));
			}
			bv.setHeight(cellHeight);
			bv.setWidth(cellWidth);
			tr.addView(bv);

			// fifth day column
			bv = new ShiftCellView(context);
			if (firstDayOfWeek == Calendar.SUNDAY) {
				bv.setText(context.getResources().getString(R.string.don));
			} else if (firstDayOfWeek == Calendar.SATURDAY) {
				bv.setText(context.getResources().getString(R.string.mit));
			} else {
				bv.setText(context.getResources().getString(R.string.fre));
			}

			bv.setHeight(cellHeight);
			bv.setWidth(cellWidth);
			tr.addView(bv);


			// sixth day column
			bv = new ShiftCellView(context);
			if (firstDayOfWeek == Calendar.SUNDAY) {
				bv.setText(context.getResources().getString(R.string.fre));
			} else if (firstDayOfWeek == Calendar.SATURDAY) {
				bv.setText(context.getResources().getString(R.string.don));
			} else {
				bv.setText(context.getResources().getString(R.string.sam));
			}

			bv.setHeight(cellHeight);
			bv.setWidth(cellWidth);
			tr.addView(bv);

			// seventh day column
			bv = new ShiftCellView(context);
			if (firstDayOfWeek == Calendar.SUNDAY) {
				bv.setText(context.getResources().getString(R.string.sam));
			} else if (firstDayOfWeek == Calendar.SATURDAY) {
				bv.setText(context.getResources().getString(R.string.fre));
			} else {
				bv.setText(context.getResources().getString(R.string.son));
			}
			bv.setHeight(cellHeight);
			bv.setWidth(cellWidth);
			if (firstDayOfWeek == Calendar.MONDAY) {
				bv.setTextColor(Color.RED);
			}
			tr.addView(bv);

			// Trennwand
			if (isSplitLayout) {
				// In two columns a black spacer cell ends each row, separating neighbouring month
				// tables.
				TextView tv = new TextView(context);
				tv.setBackgroundColor(Color.BLACK);
				tv.setHeight(cellHeight);
				tv.setWidth(cellWidth);
				tr.addView(tv);
			}

			// Zeilenfarbe
			tr.setBackgroundColor(context.getResources().getColor(R.color.color_bg));

			if (isSplitLayout) {
				monthTable.addView(tr);
			} else {
				monthTableLeft.addView(tr);
			}

			// The row loop below runs countweeks + 1 times, one more than counted.
			int countweeks = countMonthWeeks(monthCalendar);

			// week-rows
			int monthoffset = 0;
			// Two columns always get six week rows (j from 0 to 5) so months side by side line up;
			// one column trims trailing rows through monthoffset instead.
			if (isSplitLayout) {
				countweeks = 5;
			}
			// monthoffset counts rows whose first day lies outside the month; 99 marks a month
			// that began on a week start and later ran into the next month. In one column, a row
			// is added only while it is below 2 or equal to 99. Example with Monday first and a
			// 30-day month starting on a Wednesday: countweeks is 5, so six rows are built. Row 0
			// starts in the previous month (offset 1, kept), rows 1 to 4 start inside the month
			// (kept), and row 5 starts in the next month (offset 2, dropped).
			for (int j = 0; countweeks >= j; j++) {
				tr = new TableRow(context);

				// days
				for (int k = 0; k <= 7; k++) {
					if (k == 0) {
						// Checked once per row, on the row's first day, before any day cell
						// advances the cursor.
						if (currentMonth != dayCursor.get(Calendar.MONTH)) {
							monthoffset++;
						}
						// Sunday-first rows start one day before Monday and Saturday-first rows
						// two days before, so the cursor steps forward to the row's Monday, reads
						// the week number there and steps back. dayCursor always treats Monday as
						// the week start.
						bv = new ShiftCellView(context);

						// Berechne Kalenderwochen
						if (firstDayOfWeek == Calendar.SUNDAY) {
							dayCursor.set(Calendar.DAY_OF_MONTH, dayCursor.get(Calendar.DAY_OF_MONTH) + 1);
							bv.setText(Integer.toString(dayCursor.get(Calendar.WEEK_OF_YEAR)));
							dayCursor.set(Calendar.DAY_OF_MONTH, dayCursor.get(Calendar.DAY_OF_MONTH) - 1);

						} else if (firstDayOfWeek == Calendar.SATURDAY) {
							dayCursor.set(Calendar.DAY_OF_MONTH, dayCursor.get(Calendar.DAY_OF_MONTH) + 2);
							bv.setText(Integer.toString(dayCursor.get(Calendar.WEEK_OF_YEAR)));
							dayCursor.set(Calendar.DAY_OF_MONTH, dayCursor.get(Calendar.DAY_OF_MONTH) - 2);

						} else {
							// Monday-first rows already start on Monday.
							bv.setText(Integer.toString(dayCursor.get(Calendar.WEEK_OF_YEAR)));
						}
						bv.setHeight(cellHeight);
						bv.setWidth(cellWidth);
						tr.addView(bv);
					} else {
						bv = new ShiftCellView(context);
						bv.setHeight(cellHeight);
						bv.setWidth(cellWidth);
						bv.setTextSize(textSize);
						bv.setRahmenWidth(borderWidth);
						// Days outside the month stay blank cells but still advance the cursor.
						if (currentMonth == dayCursor.get(Calendar.MONTH)) {
							bv.setText(Integer.toString(dayCursor.get(Calendar.DAY_OF_MONTH)));

							// Feiertags ermitteln
							if (hasSchoolHolidaysConfig == true && hasStateHolidaysConfig == true) {
								// When both lists are loaded, a state holiday wins over a school
								// holiday; state holidays colour frame and text, school holidays
								// only the frame.
								if (isStateHolidayToday(stateHolidays) == true) {
									bv.setRahmenColor(holidayColor);
									bv.setTextColor(holidayColor);
								} else if (isSchoolHolidayToday(schoolHolidays) == true) {
									bv.setRahmenColor(vacationColor);
								}
							} else if (hasSchoolHolidaysConfig == true) {
								if (isSchoolHolidayToday(schoolHolidays) == true) {
									bv.setRahmenColor(vacationColor);
								}
							} else if (hasStateHolidaysConfig == true) {
								if (isStateHolidayToday(stateHolidays) == true) {
									bv.setRahmenColor(holidayColor);
									bv.setTextColor(holidayColor);
								}
							}

							// Heute bekommt einen Rahmen in todayColor
							if (formatDate(dayCursor.get(Calendar.DAY_OF_MONTH), dayCursor.get(Calendar.MONTH) + 1, dayCursor.get(Calendar.YEAR)).equals(formatDate(today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR)))) {
								// Runs after the holiday checks, so today's frame colour replaces
								// a holiday frame while a holiday text colour stays.
								bv.setRahmenColor(todayColor);
							}

							// Aus Datenbank auslesen
							RosterDatabase db = new RosterDatabase(context);
							// A database connection is opened and closed for every in-month day
							// cell, keyed by the same year.month.day string.
							PlanRecord duty = db.getDutyByDate(formatDate(dayCursor.get(Calendar.DAY_OF_MONTH), dayCursor.get(Calendar.MONTH) + 1, dayCursor.get(Calendar.YEAR)), userId);
							db.close();
							// No record and a record without a group both show noServiceColor;
							// only a grouped record supplies colour, subtitle and remark.
							if (duty != null) {
								if (duty.getGroup() != null) {
									// Group colours also go through Color.parseColor, which throws
									// on an unparsable string.
									int color = Color.parseColor(duty.getGroup().getColor());
									bv.setMainColor(color);
									bv.setShortText(duty.getGroup().getSubtitle());
									if (showShortText == true) {
										bv.setShowShortText(true);
									}
									// The remark marker needs a non-empty label and showRemarks;
									// the remark text itself also needs showRemarkText.
									if (duty.getLabel().toString().equals("") == false && showRemarks == true) {
										bv.setShowRemarkInfo(true);
										if (showRemarkText == true) {
											bv.setShowRemarkText(true);
											bv.setBemerkung(duty.getLabel());
										}
									}
								} else {
									bv.setMainColor(noServiceColor);
									if (showShortText == true) {
										bv.setShowShortText(true);
									}
								}
							} else {
								bv.setMainColor(noServiceColor);
								if (showShortText == true) {
									bv.setShowShortText(true);
								}
							}
							bv.setShowFrame(true);
						} else if (monthoffset == 0) {
							// Only the first out-of-month cell of a month that began on a week
							// start can set this marker, and the row carrying it is still added in
							// one column.
							monthoffset = 99;
						}

						// Wochenende rot draw

						if (k == 7 && firstDayOfWeek == Calendar.MONDAY) {
							// The Sunday column index depends on the rotation: 7 for Monday first,
							// 1 for Sunday first, 2 for Saturday first. The colour is applied to
							// blank cells too, and it replaces any holiday text colour set above.
							bv.setTextColor(context.getResources().getColor(R.color.color_son_feier));
						} else if (k == 1 && firstDayOfWeek == Calendar.SUNDAY) {
							bv.setTextColor(context.getResources().getColor(R.color.color_son_feier));
						} else if (k == 2 && firstDayOfWeek == Calendar.SATURDAY) {
							bv.setTextColor(context.getResources().getColor(R.color.color_son_feier));
						}

						tr.addView(bv);
						// One day per day cell, so after seven cells the cursor sits on the next
						// row's first day.
						dayCursor.set(Calendar.DAY_OF_MONTH, dayCursor.get(Calendar.DAY_OF_MONTH) + 1);

						//Trennwand nach der letzten Spalte
						if (k == 7) {
							if (isSplitLayout) {
								TextView tv = new TextView(context);
								tv.setBackgroundColor(Color.BLACK);
								tv.setHeight(cellHeight);
								tv.setWidth(cellWidth);
								tr.addView(tv);
							}
						}
					}
				}
				// Zeilenfarbe
				final int fi = i;
				tr.setBackgroundColor(context.getResources().getColor(R.color.color_bg));
				// Tapping a week row asks for confirmation, then opens MainActivity for the
				// 0-based month fi, passing user id, month and year as strings. The year is read
				// from dayCursor when the click happens, not when the row was built.
				tr.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						AlertDialog.Builder alertbox = new AlertDialog.Builder(getContext(YearViewTask.this));
						alertbox.setTitle(getContext(YearViewTask.this).getResources().getString(R.string.alert_title));
						alertbox.setMessage(getContext(YearViewTask.this).getResources().getString(R.string.alert_meldung_openMonth1) + " " + getMonthName(fi) + " " + getContext(YearViewTask.this).getResources().getString(R.string.alert_meldung_openMonth2));
						alertbox.setCancelable(true);

						alertbox.setPositiveButton(getContext(YearViewTask.this).getResources().getString(R.string.button_ja),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									new Thread(new Runnable() {
										public void run() {
											Intent i = new Intent(getContext(YearViewTask.this), MainActivity.class);

											i.putExtra("user_id", "" + getUserId(YearViewTask.this));
											i.putExtra("monat", "" + fi);
											i.putExtra("jahr", "" + getDayCursor(YearViewTask.this).get(Calendar.YEAR));

											getContext(YearViewTask.this).startActivity(i);
										}
									}).start();
									// The toast shows and the dialog closes right away, without
									// waiting for the launching thread.
									Toast.makeText(getContext(YearViewTask.this), getContext(YearViewTask.this).getResources().getString(R.string.stdzaehler_load), Toast.LENGTH_LONG).show();
									arg0.dismiss();
								}
							});

						alertbox.setNegativeButton(getContext(YearViewTask.this).getResources().getString(R.string.button_nein), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						});
						alertbox.show();
					}
				});
				// A long press skips the confirmation and launches the same intent directly.
				tr.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						Toast.makeText(getContext(YearViewTask.this), getContext(YearViewTask.this).getResources().getString(R.string.stdzaehler_load), Toast.LENGTH_LONG).show();
						new Thread(new Runnable() {
							public void run() {
								Intent i = new Intent(getContext(YearViewTask.this), MainActivity.class);

								i.putExtra("user_id", "" + getUserId(YearViewTask.this));
								i.putExtra("monat", "" + fi);
								i.putExtra("jahr", "" + getDayCursor(YearViewTask.this).get(Calendar.YEAR));

								getContext(YearViewTask.this).startActivity(i);
							}
						}).start();
						// Returning false reports the long press as not consumed.
						return false;
					}
				});
				if (isSplitLayout) {
					monthTable.addView(tr);
				} else {
					// In one column, rows are dropped according to the monthoffset rule above; two
					// columns keep all six.
					if (monthoffset < 2 || monthoffset == 99) {
						monthTableLeft.addView(tr);
					}
				}
			}
			if (isSplitLayout) {
				// Each finished month table joins the horizontal layoutLeft next to the previous
				// month.
				layoutLeft.addView(monthTable);
			}
		}
	}

	// parse an int, logging the error and falling back to 0 on failure

	private int parseIntSafe(String value) {
		// Any exception is caught, including a NumberFormatException for non-numeric text, so
		// "abc" yields 0 while "5" yields 5.
		int result = 0;
		try {
			result = Integer.parseInt(value);
		} catch (Exception e) {
			Log.e("Mein Dienstplan", e.toString());
		}
		return result;
	}

	// move the date back to the start of the week containing it (the day itself if it already is a week start)
	private void alignToWeekStart(Calendar dayCursor) {
		// Day numbers here are absolute within the cursor's current month: the lenient calendar
		// turns 0 into the previous month's last day, -1 into the day before, and so on. The
		// result is therefore a week start only when the cursor is on the 1st, as buildCalendar
		// ensures. Example with Monday first and a Thursday 1st: day -2 is the Monday three days
		// earlier.
		if (firstDayOfWeek == Calendar.SUNDAY) {
			switch (dayCursor.get(Calendar.DAY_OF_WEEK)) {
				case Calendar.MONDAY:
					dayCursor.set(dayCursor.get(Calendar.YEAR), dayCursor.get(Calendar.MONTH), 0);
					break;
				case Calendar.TUESDAY:
					dayCursor.set(dayCursor.get(Calendar.YEAR), dayCursor.get(Calendar.MONTH), -1);
					break;
				case Calendar.WEDNESDAY:
					dayCursor.set(dayCursor.get(Calendar.YEAR), dayCursor.get(Calendar.MONTH), -2);
					break;
				case Calendar.THURSDAY:
					dayCursor.set(dayCursor.get(Calendar.YEAR), dayCursor.get(Calendar.MONTH), -3);
					break;
				case Calendar.FRIDAY:
					dayCursor.set(dayCursor.get(Calendar.YEAR), dayCursor.get(Calendar.MONTH), -4);
					break;
				case Calendar.SATURDAY:
					dayCursor.set(dayCursor.get(Calendar.YEAR), dayCursor.get(Calendar.MONTH), -5);
					break;
				case Calendar.SUNDAY:
					dayCursor.set(dayCursor.get(Calendar.YEAR), dayCursor.get(Calendar.MONTH), 1);
					break;
			}
		} else if (firstDayOfWeek == Calendar.SATURDAY) {
			switch (dayCursor.get(Calendar.DAY_OF_WEEK)) {
				case Calendar.MONDAY:
					dayCursor.set(dayCursor.get(Calendar.YEAR), dayCursor.get(Calendar.MONTH), -1);
					break;
				case Calendar.TUESDAY:
					dayCursor.set(dayCursor.get(Calendar.YEAR), dayCursor.get(Calendar.MONTH), -2);
					break;
				case Calendar.WEDNESDAY:
					dayCursor.set(dayCursor.get(Calendar.YEAR), dayCursor.get(Calendar.MONTH), -3);
					break;
				case Calendar.THURSDAY:
					dayCursor.set(dayCursor.get(Calendar.YEAR), dayCursor.get(Calendar.MONTH), -4);
					break;
				case Calendar.FRIDAY:
					dayCursor.set(dayCursor.get(Calendar.YEAR), dayCursor.get(Calendar.MONTH), -5);
					break;
				case Calendar.SATURDAY:
					dayCursor.set(dayCursor.get(Calendar.YEAR), dayCursor.get(Calendar.MONTH), 1);
					break;
				case Calendar.SUNDAY:
					dayCursor.set(dayCursor.get(Calendar.YEAR), dayCursor.get(Calendar.MONTH), 0);
					break;
			}
		} else {
			switch (dayCursor.get(Calendar.DAY_OF_WEEK)) {
				case Calendar.MONDAY:
					dayCursor.set(dayCursor.get(Calendar.YEAR), dayCursor.get(Calendar.MONTH), 1);
					break;
				case Calendar.TUESDAY:
					dayCursor.set(dayCursor.get(Calendar.YEAR), dayCursor.get(Calendar.MONTH), 0);
					break;
				case Calendar.WEDNESDAY:
					dayCursor.set(dayCursor.get(Calendar.YEAR), dayCursor.get(Calendar.MONTH), -1);
					break;
				case Calendar.THURSDAY:
					dayCursor.set(dayCursor.get(Calendar.YEAR), dayCursor.get(Calendar.MONTH), -2);
					break;
				case Calendar.FRIDAY:
					dayCursor.set(dayCursor.get(Calendar.YEAR), dayCursor.get(Calendar.MONTH), -3);
					break;
				case Calendar.SATURDAY:
					dayCursor.set(dayCursor.get(Calendar.YEAR), dayCursor.get(Calendar.MONTH), -4);
					break;
				case Calendar.SUNDAY:
					dayCursor.set(dayCursor.get(Calendar.YEAR), dayCursor.get(Calendar.MONTH), -5);
					break;
			}
		}
	}


	@Override
	protected String doInBackground(Void... unused) {
		// All view building happens here; onPostExecute ignores the null result.
		buildCalendar();
		return (null);
	}

	// 	Namen der Monate
	public String getMonthName(int monat) {
		// Maps a 0-based month index, such as the fi captured by the row listeners, to its
		// resource string; anything outside 0 to 11 returns null.
		switch (monat) {
			case 0:
				return context.getResources().getString(R.string.monat_januar);
			case 1:
				return context.getResources().getString(R.string.monat_februar);
			case 2:
				return context.getResources().getString(R.string.monat_maerz);
			case 3:
				return context.getResources().getString(R.string.monat_april);
			case 4:
				return context.getResources().getString(R.string.monat_mai);
			case 5:
				return context.getResources().getString(R.string.monat_juni);
			case 6:
				return context.getResources().getString(R.string.monat_juli);
			case 7:
				return context.getResources().getString(R.string.monat_august);
			case 8:
				return context.getResources().getString(R.string.monat_september);
			case 9:
				return context.getResources().getString(R.string.monat_oktober);
			case 10:
				return context.getResources().getString(R.string.monat_november);
			case 11:
				return context.getResources().getString(R.string.monat_dezember);
			default:
				return null;
		}
	}

	// Namen der Monate
	public String getMonthNameFor(Calendar x) {
		// Same mapping as getMonthName, keyed by the calendar's MONTH field; used for the month
		// titles.
		switch (x.get(Calendar.MONTH)) {
			case 0:
				return context.getResources().getString(R.string.monat_januar);
			case 1:
				return context.getResources().getString(R.string.monat_februar);
			case 2:
				return context.getResources().getString(R.string.monat_maerz);
			case 3:
				return context.getResources().getString(R.string.monat_april);
			case 4:
				return context.getResources().getString(R.string.monat_mai);
			case 5:
				return context.getResources().getString(R.string.monat_juni);
			case 6:
				return context.getResources().getString(R.string.monat_juli);
			case 7:
				return context.getResources().getString(R.string.monat_august);
			case 8:
				return context.getResources().getString(R.string.monat_september);
			case 9:
				return context.getResources().getString(R.string.monat_oktober);
			case 10:
				return context.getResources().getString(R.string.monat_november);
			case 11:
				return context.getResources().getString(R.string.monat_dezember);
			default:
				return null;
		}
	}

	//Format Date to String
	public String formatDate(int day, int month, int year) {
		// Builds year.month.day with month and day padded to two digits and the year unpadded; day
		// 5 and month 3 give a string ending in ".03.05". This string is the key passed to
		// getDutyByDate and compared with holiday entries.
		String leadmon = "";
		String leadday = "";
		if (month < 10) {
			leadmon = "0";
		}
		if (day < 10) {
			leadday = "0";
		}
		return Integer.toString(year) + "." + leadmon + Integer.toString(month) + "." + leadday + Integer.toString(day);
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread after buildCalendar; the views reach the activity before the
		// loading dialog is dismissed.
		if (isSplitLayout) {
			activity.showTwoColumnCalendar(layoutLeft, layoutRight);
		} else {
			activity.showOneColumnCalendar(monthTableLeft, monthTableRight);
		}
		loadingDialog.dismiss();
	}
}
