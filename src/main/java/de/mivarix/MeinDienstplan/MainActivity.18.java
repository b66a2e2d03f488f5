package de.mivarix.MeinDienstplan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import java.util.Calendar;

/**
 * my own shift planner
 */
public class MainActivity extends Activity {

	private Calendar today = Calendar.getInstance();
	private Calendar calendar = Calendar.getInstance();
	private Calendar todayCalendar = Calendar.getInstance();
	private Context context = null;
	/**
	 * 2 equals Calendar.MONDAY.
	 */
	private int firstDayOfWeek = 2;
	private boolean dataLoaded = false;
	private int lastSelection = -1;
	private int navigationDirection = 0;
	private String emptyText = "";



	public String getDayName(Calendar calendar){
		String shortDayName = null;
		switch(calendar.get(Calendar.DAY_OF_WEEK)){
		case Calendar.MONDAY:
			shortDayName = getResources().getString(R.string.mon);
			break;

		case Calendar.TUESDAY:
			shortDayName = getResources().getString(R.string.din);
			break;

		case Calendar.WEDNESDAY:
			shortDayName = getResources().getString(R.string.mit);
			break;

		case Calendar.THURSDAY:
			shortDayName = getResources().getString(R.string.don);
			break;

		case Calendar.FRIDAY:
			shortDayName = getResources().getString(R.string.fre);
			break;

		case Calendar.SATURDAY:
			shortDayName = getResources().getString(R.string.sam);
			break;

		case Calendar.SUNDAY:
			shortDayName = getResources().getString(R.string.son);
			break;
		}
		return shortDayName;

	}

	public int getWeekdayOfDate(String day){
		// The pattern is escaped because split takes a regex, where a bare "." matches any
		// character.
		String dayParts[] = day.split("\\.");
		int weekday = 0;
		try{
			Calendar calendar = Calendar.getInstance();
			calendar.setFirstDayOfWeek(firstDayOfWeek);
			// Parts are read as year.month.day; the month is one-based in the text and zero-based
			// in Calendar.
			calendar.set(parseIntSafe( dayParts[0] ), Integer.parseInt( dayParts[1] ) - 1, parseIntSafe( dayParts[2] ) );
			weekday = calendar.get(Calendar.DAY_OF_WEEK);
		}
		catch (Exception e) {
			// 0 lies outside DAY_OF_WEEK's 1..7 range, so it marks a missing part or an unparsable
			// month.
			return 0;
		}
		return weekday;
	}

	public void nextYear(){
		// Day 1 also keeps 29 February from becoming 1 March.
		today.set(today.get(Calendar.YEAR) + 1, today.get(Calendar.MONTH), 1);
		dataLoaded = false;
		lastSelection = -1;
		navigationDirection = 3;
		refreshLayout();
	}

	public void previousYear(){
		today.set(today.get(Calendar.YEAR) - 1, today.get(Calendar.MONTH), 1);
		dataLoaded = false;
		lastSelection = -1;
		navigationDirection = 4;
		refreshLayout();
	}

	public boolean showDatePicker(){
		applyOrientation();
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.daypicker);
		dialog.setTitle(getResources().getString(R.string.changeday_title));
		DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker1);
		Button buttonOK = (Button) dialog.findViewById(R.id.button1);
		Button buttonCancel = (Button) dialog.findViewById(R.id.button2);
		// DatePicker months are zero-based like Calendar, so no conversion is needed.
		datePicker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), null);

		buttonOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePicker datePicker01 = (DatePicker) dialog.findViewById(R.id.datePicker1);
				MainActivity.getWeekStart(MainActivity.this).set(datePicker01.getYear(), datePicker01.getMonth(), datePicker01.getDayOfMonth());
				refreshLayout();
				dialog.dismiss();
				// Both buttons release the orientation that applyOrientation set before the dialog
				// opened.
				unlockOrientationFor(MainActivity.this);
			}});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				unlockOrientationFor(MainActivity.this);
			}});
		dialog.show();
		return true;
	}

	public boolean resetToToday(){
		// todayCalendar holds the date from when this activity was created.
		today.set(todayCalendar.get(Calendar.YEAR), todayCalendar.get(Calendar.MONTH), todayCalendar.get(Calendar.DAY_OF_MONTH));
		refreshLayout();
		return true;
	}

	public void nextMonth(){
		// The day is fixed to 1 so a lenient Calendar cannot spill from the 31st into the
		// following month. Month 12 or -1 rolls into the neighbouring year.
		today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, 1);
		dataLoaded = false;
		lastSelection = -1;
		navigationDirection = 2;
		refreshLayout();
	}

	public void previousMonth(){
		today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH) - 1, 1);
		dataLoaded = false;
		lastSelection = -1;
		navigationDirection = 1;
		refreshLayout();
	}

}
