/*
 * Computes one user's working-hour balances in a background task and writes them into a dialog
 * that is already open. doInBackground reads settings and hour totals from RosterDatabase for the
 * week and month around the given calendar date. When showDetails is set, it also reads them for
 * the current year and for the span since the first duty entry. Each target comes either from a
 * fixed monthly setting or from a workday count times daily hours; holiday, sick and vacation days
 * are left out of those counts only in detail mode. All results are kept in instance fields, which
 * onPostExecute formats through formatValue and uses to fill, size, show or hide the dialog's
 * views. The calendar passed in is moved during the background run and is set back to its original
 * date and first weekday before doInBackground returns.
 */
package app.roster;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.mivarix.MeinDienstplan.R;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The String result is always returned empty, and updateViews ignores it. All output travels
 * through the fields: doInBackground fills them on the worker thread, and onPostExecute reads them
 * afterwards on the UI thread.
 */
public class WorkHoursTask  extends AsyncTask<Void, Integer, String> {
	
	private Context context;
	/**
	 * Key passed to every settings, duty and hours query, and to every RosterDatabase helper
	 * opened here and in the workday counters.
	 */
	private int userId;
	/**
	 * A Calendar.DAY_OF_WEEK constant. It positions the week range in doInBackground and is also
	 * set as the first day of week in formatDateLabel.
	 */
	private int weekStartDay;
	/**
	 * Reference date owned by the caller. doInBackground moves it to week and month boundaries and
	 * countWorkdaysBack walks it backwards, so it holds intermediate dates until the end of
	 * doInBackground restores it.
	 */
	private Calendar calendar;
	/**
	 * Month figure supplied by the caller. It is shown as the month's recorded hours and compared
	 * with monthTarget; nothing here reads it from the database.
	 */
	private double actualHours;
	/**
	 * Pixel width from which updateViews derives the column widths.
	 */
	private int screenWidth;
	/**
	 * Switches on the year and since-first-entry figures and their rows. The workday counters also
	 * check it before they load and exclude holiday, sick and vacation dates.
	 */
	private boolean showDetails;
	/**
	 * Updated only if it is still showing when onPostExecute runs.
	 */
	private Dialog dialog;
	/**
	 * End of the week range. The constructor switches it to Saturday when the week starts on
	 * Sunday; any other start keeps Sunday.
	 */
	private int weekEndDay = Calendar.SUNDAY;
	/**
	 * Set from the "stdinuhrzeit" setting inside doInBackground. formatValue therefore prints
	 * decimals until the background run has finished.
	 */
	private boolean timeAsHours = false;
	/**
	 * Money per hour of difference. It stays 0 when the setting is missing or unparsable, and then
	 * every money value shown is 0.00.
	 */
	private double overtimeRate = 0;
	private double weekTarget = 0;
	private double weekPlanned = 0;
	private double weekDifference = 0;
	private double weekRecorded = 0;
	private double weekRecordedDiff = 0;
	private double weekRecordedMoney = 0;
	private double weekDiffMoney = 0;
	private double monthTarget = 0;
	private double monthPlanned = 0;
	private double monthDifference = 0;
	private double monthActualDiff = 0;
	private double monthActualMoney = 0;
	private double monthDiffMoney = 0;
	/**
	 * Target from the first of January of the reference year to month end. It is compared with
	 * yearPlanned and yearRecorded.
	 */
	private double periodTarget = 0;
	private double yearPlanned = 0;
	private double yearPlannedDiff = 0;
	private double yearRecorded = 0;
	private double yearRecordedDiff = 0;
	private double yearRecordedMoney = 0;
	private double yearPlannedMoney = 0;
	/**
	 * Target from the first duty date to month end. It is compared with yearActual and
	 * totalRecorded, and stays 0 when no duty entry exists.
	 */
	private double yearTarget = 0;
	private double yearActual = 0;
	private double yearDiff = 0;
	private double totalRecorded = 0;
	private double totalRecordedDiff = 0;
	private double totalRecordedMoney = 0;
	private double yearDiffMoney= 0;
	/**
	 * The year and since-first-entry labels are filled only in detail mode; otherwise they stay
	 * empty and updateViews replaces their text.
	 */
	String weekLabel = "";
	String monthLabel = "";
	String yearLabel = "";
	String everLabel = "";
	String label_overtime = null;
	
	/**
	 * Only stores the arguments and picks the week end. All computing starts when the task is
	 * executed.
	 */
	public WorkHoursTask(Context context, int userId, int weekStartDay, Calendar calendar,
			double actualHours, int screenWidth, boolean showDetails, Dialog dialog){
		this.context = context;
		this.userId = userId;
		this.weekStartDay = weekStartDay;
		this.calendar = calendar;
		this.actualHours = actualHours;
		this.screenWidth = screenWidth;
		this.showDetails = showDetails;
		this.dialog = dialog;
		
		if(this.weekStartDay == Calendar.SUNDAY)
			this.weekEndDay = Calendar.SATURDAY;
	}

	

	/**
	 * In hour mode the value is split at the decimal point of Double.toString. The integer part
	 * becomes the hours and the fraction times 60, truncated, becomes the minutes. For example 7.5
	 * gives "7:30" and 7.25 gives "7:15". Otherwise the value is printed with two decimals in the
	 * default locale.
	 */
	private String formatValue(double value)
	{
		if(timeAsHours)
		{
			int hours = 0;
			int minutes = 0;
			String value_s = Double.toString(value);
			if(!value_s.toString().equals(""))
	        	{
	        	String[] a = value_s.toString().split("\\.");
	     		if(a.length == 2)
	        		{
	        		hours = parseIntSafe(a[0].toString());
	        		// The fraction digits are read back as "0.<digits>" so that a string such as
	        		// "05" means 0.05, which gives 3 minutes rather than 5.
	        		minutes = (int) (parseDoubleSafe("0."+a[1].toString()) * 60.0);
	        		}
	     		else if(a.length == 1)
	        		{	     		
	        		hours = parseIntSafe(a[0].toString());
	        		}	     		
		        }
			String minutes_s = "";
			// Pads to two digits, so 3 minutes prints as "03".
			if(minutes < 10)
				minutes_s = "0"+Integer.toString(minutes);
			else
				minutes_s = Integer.toString(minutes);
			return Integer.toString(hours)+":"+minutes_s; 		
        	}
		else
			return String.format("%.2f", value);
	}
	/**
	 * Builds a yyyyMMdd integer, so day 5 of month 3 ends in 0305. Comparing two keys numerically
	 * then follows calendar order, which countMonths and countWorkdaysBetween rely on for their
	 * stop checks.
	 */
	private int toSortKey(int day, int month, int year) 
	{
		String month_ = "";
		String day_ = "";
		if(month<10)  month_ = "0";
		if(day<10) day_ = "0";
	      return Integer.parseInt(Integer.toString(year)+month_+Integer.toString(month)+day_+Integer.toString(day));
	}
	/**
	 * Produces "yyyy.MM.dd". This layout is passed to every hours query and matched against the
	 * sick and vacation lists. formatDateLabel splits it at the dots, and the substring offsets
	 * 0-4, 5-7 and 8-10 in doInBackground read the same layout.
	 */
	private String formatDate(int day, int month, int year) 
	{
		String month_ = "";
		String day_ = "";
		if(month<10)  month_ = "0";
		if(day<10) day_ = "0";
		return Integer.toString(year)+"."+month_+Integer.toString(month)+"."+day_+Integer.toString(day);
	}
	/**
	 * Returns 0 and logs the exception when the text is not a number, so callers never see a parse
	 * error.
	 */
	private double parseDoubleSafe(String s)
	{
		double d = 0;
		try 
		{ 
			d = Double.parseDouble(s); 
		}
		catch(Exception e) 
		{ 
			Log.e("Mein Dienstplan",e.toString()); 
		}
		return d;
	}
	/**
	 * Same fallback as parseDoubleSafe: text that is not an integer yields 0 after logging.
	 */
	private int parseIntSafe(String s)
	{
		int i = 0;
		try 
		{ 
			i = Integer.parseInt(s); 
		}
		catch(Exception e) 
		{ 
			Log.e("Mein Dienstplan",e.toString()); 
		}
		return i;
	}
	
	@Override
	protected String doInBackground(Void... params) 
	{
		// The original day, month, year and first weekday are saved here so they can be restored
		// at the end of doInBackground.
		int act_day = calendar.get(Calendar.DAY_OF_MONTH);
	    int act_month = calendar.get(Calendar.MONTH);
	    int act_year = calendar.get(Calendar.YEAR);
	    int act_first_day_of_week = calendar.getFirstDayOfWeek();
		
		// The first of the month is taken before the calendar is moved to the week boundaries.
		String first_day_month = formatDate(1,calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.YEAR));
		// Setting DAY_OF_WEEK stays inside the week that holds the date, as the calendar's own
		// first day of week defines it. That setting is therefore set to weekStartDay for the run.
		calendar.setFirstDayOfWeek(weekStartDay);
		calendar.set(Calendar.DAY_OF_WEEK,weekStartDay);
		String first_day_week = formatDate(calendar.get(Calendar.DAY_OF_MONTH),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.YEAR));
		// The counter gets a copy because countWorkdaysBetween advances its start calendar day by
		// day.
		Calendar first_calendar_week = (Calendar)calendar.clone();
		calendar.set(Calendar.DAY_OF_WEEK,weekEndDay);
		String last_day_week = formatDate(calendar.get(Calendar.DAY_OF_MONTH),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.YEAR));
	    Calendar end_calendar_week = (Calendar)calendar.clone();
	    this.weekLabel = formatDateLabel(first_day_week) + " - " + formatDateLabel(last_day_week);
	    // Datum zurücksetzen und Monatsende bestimmen
	    calendar.set(Calendar.YEAR,act_year);
	    calendar.set(Calendar.MONTH,act_month);
	    calendar.set(Calendar.DAY_OF_MONTH,act_day);
	    // Moves to the next month and sets day -1. The lenient calendar resolves this to two days
	    // before that month's first day, which is the second-to-last day of the current month;
	    // adding 1 then gives the last day. For a 31-day month, day -1 resolves to the 30th and
	    // the label uses the 31st. For December, month 12 rolls into the following year and the
	    // result is still the 31st of the original year.
	    calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH)+1);
		calendar.set(Calendar.DAY_OF_MONTH,-1);
		// The calendar itself is left on the second-to-last day. countWorkdaysBack depends on
		// that: it adds one day and then walks back through the whole month.
		String last_day_month = formatDate(calendar.get(Calendar.DAY_OF_MONTH)+1,calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.YEAR));
		// Eintragen der Werte
	    this.monthLabel = formatDateLabel(first_day_month) + " - " + formatDateLabel(last_day_month);
	    // Standard
	    this.weekTarget = 0;
	    // This helper stays open until the close call near the end, across all settings and hours
	    // reads below.
	    RosterDatabase dbh = new RosterDatabase(context);
	    // Ueberstundenberechnung
	    String geld_ = dbh.getSetting("geldUeberstunden", userId);
	 	// A missing value or one that does not parse both leave the rate at 0.
	 	if(geld_ != null)
	 	{
		 	try
		 	{
		 		this.overtimeRate = Double.parseDouble(geld_); 	
		 	}
		 	catch(Exception e) {this.overtimeRate = 0;}
		}
		else
	 		this.overtimeRate = 0;
	 	// Arbeitsstunden am Tag
	    String tag_std_s = dbh.getSetting("tag_std", userId);
		// Daily target hours. When the setting is missing this stays 0, which makes every
		// workday-based target 0.
		double tag_std = 0;
		if(tag_std_s != null)
			tag_std = Double.parseDouble(tag_std_s.toString());
		String timeAsHours_s = dbh.getSetting("stdinuhrzeit", userId);
		// Only the exact text "YES" selects hour:minute display; any other value, or no value,
		// selects decimals.
		if(timeAsHours_s != null)
		{
			if(timeAsHours_s.toString().equals("YES"))
				timeAsHours = true;
			else
				timeAsHours = false;
		}
		else
			timeAsHours = false;
		// Gesamtstunden Woche
		String tage_woche_s = dbh.getSetting("we_tage", userId);
		// Days worked per week, 5 when unset. The counters treat it as a threshold: 6 adds
		// Saturday, 7 adds Sunday, and 5.5 gives Friday an extra half day.
		double tage_woche = 5;
		if(tage_woche_s != null)
			tage_woche = Double.parseDouble(tage_woche_s.toString());
		// With a Monday start, a 5-day week and 8 daily hours, an ordinary week counts 5 workdays,
		// giving a target of 40.
		this.weekTarget = countWorkdaysBetween(first_calendar_week, end_calendar_week,tage_woche)*tag_std;		
		// Gesamtstunden Monat
		this.monthTarget = 0;
		String monat_std_s = dbh.getSetting("monat_std", userId);
		// A fixed "monat_std" value is used as the month target. A value of 0, or no setting at
		// all, falls back to the workdays of the current month times the daily hours.
		if(monat_std_s != null)
		{
			this.monthTarget = Double.parseDouble(monat_std_s.toString());
			if(this.monthTarget == 0) 
				this.monthTarget = countWorkdaysBack(this.calendar,tage_woche)*tag_std;
		}
		else
			this.monthTarget = countWorkdaysBack(this.calendar,tage_woche)*tag_std;
		// Two figures are read per range: getWorkedHours and getTotalHours. Each is compared with
		// the same week target.
		this.weekPlanned = dbh.getWorkedHours(first_day_week, last_day_week, userId);
		this.weekDifference = this.weekPlanned-this.weekTarget;
		this.weekDiffMoney = this.overtimeRate * this.weekDifference;
		this.weekRecorded = dbh.getTotalHours(first_day_week, last_day_week, userId);
		this.weekRecordedDiff = this.weekRecorded-this.weekTarget;
		this.weekRecordedMoney = this.weekRecordedDiff * this.overtimeRate;
		this.monthPlanned = dbh.getWorkedHours(first_day_month, last_day_month, userId);
		this.monthDifference = this.monthPlanned-this.monthTarget;
		this.monthDiffMoney = this.monthDifference * this.overtimeRate;
		// Erfasst
		this.monthActualDiff = actualHours-this.monthTarget;
		this.monthActualMoney = this.monthActualDiff * this.overtimeRate;
		// Das Jahr und ab dem ersten Stundeneintrag
	    this.yearTarget = 0;
		this.yearActual = 0;
		this.yearDiff = 0;
		this.totalRecorded = 0;
	    this.totalRecordedDiff = 0;
		// Wenn pro aktiviert wurde
		if(this.showDetails) 
		{
			// Frühestes Datum finden
			String first_date = dbh.getFirstDutyDate(this.userId);
			Calendar cal_er = Calendar.getInstance();
			Calendar cal_now = Calendar.getInstance();
			Calendar first_calendar_year = Calendar.getInstance();
			// Jahr bei der ersten Eintragung
			if(first_date != null)
			{
				// The first duty date is read at fixed character offsets, so it must use the
				// yyyy.MM.dd layout that formatDate produces.
				cal_er.set(Integer.parseInt(first_date.substring(0,4)), Integer.parseInt(first_date.substring(5,7))-1,Integer.parseInt(first_date.substring(8,10)));
				cal_now.set(Integer.parseInt(last_day_month.substring(0,4)), Integer.parseInt(last_day_month.substring(5,7))-1,Integer.parseInt(last_day_month.substring(8,10)));
			}
			if(first_date != null)
				this.everLabel = formatDateLabel(first_date) + " - " + formatDateLabel(last_day_month);
		    // Vom ersten Tag des Jahres
			first_calendar_year.set(act_year, 0, 1);
			// Es liegt ein Eintrag vor
			if(first_date != null)
			{
				String monat_std_s2 = dbh.getSetting("monat_std", userId);
				if(monat_std_s2 != null)
				{
					// The monthly setting is read again for the longer spans. A nonzero value is
					// multiplied by a month count, while 0 falls back to counted workdays.
					this.yearTarget  = Double.parseDouble(monat_std_s2.toString());
					this.periodTarget = Double.parseDouble(monat_std_s2.toString());				
					if(this.yearTarget == 0)
					{
				    	// Normal gearbeitete Tage von bis.
				    	double days = countWorkdaysBetween(cal_er, cal_now,tage_woche);
				    	double period = countWorkdaysBetween(first_calendar_year, cal_now,tage_woche);
				    	this.yearTarget = days*tag_std;
						this.periodTarget = period*tag_std;
				    }
					else
					{
						// Monatsweise die Monate ausrechnen
						this.yearTarget = this.yearTarget * countMonths(cal_er, cal_now);
						this.periodTarget = this.periodTarget * countMonths(first_calendar_year, cal_now);
					}
				}
				else
				{
			    	// Normal gearbeitete Tage von bis.
			    	double days = countWorkdaysBetween(cal_er, cal_now,tage_woche);
			    	double period = countWorkdaysBetween(first_calendar_year, cal_now,tage_woche);
			    	this.yearTarget = days*tag_std;
					this.periodTarget = period*tag_std;
			    }
			}
			// Anfangsstunden
		    String start_hours_ = dbh.getSetting("initial_ue_std", userId);
		    if(start_hours_ == null) start_hours_ = "0.0";
			// The value "0" is passed as the start bound where the other queries use a formatted
			// date.
			this.yearActual = dbh.getWorkedHours("0", last_day_month, userId)+Double.parseDouble(start_hours_); 
			this.yearDiff = this.yearActual-this.yearTarget;
			this.yearDiffMoney = this.yearDiff * this.overtimeRate;     
		    this.totalRecorded = dbh.getTotalHours("0", last_day_month, userId); 
			this.totalRecordedDiff = this.totalRecorded-this.yearTarget;
			this.totalRecordedMoney = this.totalRecordedDiff * this.overtimeRate;
			// Das eingetragene Jahr
		    String first_day_year_er = formatDate(1,1,act_year);
		    this.yearLabel = formatDateLabel(first_day_year_er) + " - " + formatDateLabel(last_day_month);
			this.yearPlanned = dbh.getWorkedHours(first_day_year_er, last_day_month, userId)+Double.parseDouble(start_hours_); 
			this.yearPlannedDiff = this.yearPlanned-this.periodTarget;
			this.yearPlannedMoney = this.yearPlannedDiff * this.overtimeRate;     
		    this.yearRecorded = dbh.getTotalHours(first_day_year_er, last_day_month, userId); 
			this.yearRecordedDiff = this.yearRecorded-this.periodTarget;
			this.yearRecordedMoney = this.yearRecordedDiff * this.overtimeRate;
		}
		// Closed only after all queries above. The labels and counters open their own helpers.
		dbh.close();
	    // Rücksetzen
		calendar.setFirstDayOfWeek(act_first_day_of_week);
		calendar.set(Calendar.YEAR,act_year);
		calendar.set(Calendar.MONTH,act_month);
		calendar.set(Calendar.DAY_OF_MONTH,act_day);
		return "";
	}
	/**
	 * Expects "yyyy.MM.dd" and returns the localized weekday name followed by the date in the
	 * user's "datumformat". Each call opens and closes its own database helper for that setting.
	 */
	public String formatDateLabel(String date)
	{
		String[] d = date.split("\\.");
		int day = parseIntSafe(d[2]);
		int month = parseIntSafe(d[1]);
		int year = parseIntSafe(d[0]);

		Calendar temp_cal = Calendar.getInstance();
		// The date is built in the Europe/Berlin time zone before the weekday is read.
		temp_cal.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
		temp_cal.setFirstDayOfWeek(weekStartDay);
		temp_cal.set(year, month-1, day);
		
		String weekday = getWeekdayName(temp_cal);
		RosterDatabase dbh = new RosterDatabase(context);
		String format = dbh.getSetting("datumformat", userId);
		dbh.close();

		// No setting, or any value other than "1" or "2", gives dd.MM.yyyy. "1" gives dd/MM/yyyy
		// and "2" gives MM/dd/yyyy; day and month are always zero-padded.
		if(format == null)
			return weekday + " " + String.format("%02d", day) + "." + String.format("%02d", month) + "." + Integer.toString(year);
		else if(format.toString().equals("1"))
			return weekday + " " + String.format("%02d", day) + "/" + String.format("%02d", month) + "/" + Integer.toString(year);
		else if(format.toString().equals("2"))
			return weekday + " " + String.format("%02d", month) + "/" + String.format("%02d", day) + "/" + Integer.toString(year);
		else
			return weekday + " " + String.format("%02d", day) + "." + String.format("%02d", month) + "." + Integer.toString(year); 	
	}
	/**
	 * Counts calendar months from the start month through the end month, both included. Both
	 * arguments are changed: each is set to day 1, and calendar_von ends one month after
	 * calendar_bis.
	 */
	public int countMonths(Calendar calendar_von, Calendar calendar_bis)
	{
		calendar_von.set(Calendar.DAY_OF_MONTH, 1);
		calendar_bis.set(Calendar.DAY_OF_MONTH, 1);
		boolean work = true;
		int months = 0;
		// Using the 28th of the end month as the bound means the first of any later month compares
		// greater, while the first of the end month itself compares smaller.
		int start_date = toSortKey(28,calendar_bis.get(Calendar.MONTH)+1,calendar_bis.get(Calendar.YEAR));
		while(work)
		{
			calendar_von.set(Calendar.MONTH, calendar_von.get(Calendar.MONTH)+1);
			months++;
			// With January to March, the first step reaches February (1) and the second reaches
			// March (2). The third reaches April (3), whose first day is past the 28th of March,
			// so the loop stops. The loop body runs at least once, so a start month equal to or
			// after the end month returns 1.
			if(toSortKey(1,calendar_von.get(Calendar.MONTH)+1,calendar_von.get(Calendar.YEAR)) >= start_date)
				work = false;	
		}
		return months;
	}

	/*  ***** public double countWorkdaysBack(Calendar calendar, double work_week) ****
	 * 
	 *  Berechnet die Anzahl an Arbeitstagen vom Folgetag des angegebenen Datums rückwärts bis zum Monatswechsel (bei einer angegebenen Arbeitswoche)
	 */
	public double countWorkdaysBack(Calendar calendar, double work_week)
	{
		// The step forward lets a calendar parked on the second-to-last day begin on the month's
		// last day.
		calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH)+1);
		boolean continue_work = true;
		boolean holiday = false;
		double days = 0; 
		String bundesland = null;
		boolean illness = false;
		boolean vacation = false;
		List<String> illness_list = null;
		List<String> vacation_list = null;
		HolidayCalendar hc = null;
		// Holiday, sick and vacation data are loaded only in detail mode. Without them, every
		// matching weekday counts.
		if(this.showDetails == true)
		{
			RosterDatabase dbh = new RosterDatabase(this.context);
			bundesland =  dbh.getSetting("bundesland",this.userId);
			if(bundesland != null)
			{
				// Holidays are looked up for the year after the one-day shift. Because the walk
				// stays within one month, one HolidayCalendar covers every day visited.
				hc = new HolidayCalendar(this.context,calendar.get(Calendar.YEAR));
			}			
			illness_list = dbh.getSickDates(this.userId);
			vacation_list = dbh.getVacationDates(this.userId);
			dbh.close();
		}
		int month = calendar.get(Calendar.MONTH);
		while (continue_work)
		{
			if(this.showDetails == true && hc != null && bundesland != null)
			{
				// holidayName is called with the 0-based month, and any name other than the empty
				// string marks the day as a holiday.
				if(!hc.holidayName(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), bundesland).toString().equals(""))
					holiday = true;
				else
					holiday = false;
			}
			if(this.showDetails == true)
			{
				illness = false;
				// Setting i to the list size ends the scan at the first match.
				for(int i=0;i<illness_list.size();i++)
				{
					if(illness_list.get(i).toString().equals(formatDate(calendar.get(Calendar.DAY_OF_MONTH),
							calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.YEAR))))
					{
						illness = true;
						i = illness_list.size();
					}
				}
				vacation = false;
				for(int i=0;i<vacation_list.size();i++)
				{
					if(vacation_list.get(i).toString().equals(formatDate(calendar.get(Calendar.DAY_OF_MONTH),
							calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.YEAR))))
					{
						vacation = true;
						i = vacation_list.size();
					}
				}
			}
			// Each weekday adds 1 when the work week reaches its threshold: Monday from 1 up to
			// Sunday from 7. A holiday, sick day or vacation day removes its own addition again,
			// so it nets to 0.
			if(work_week >= 7)
			{
				// Sonntag
				if(calendar.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY)
				{
					days++;
					if(holiday  ||illness || vacation)
						days--;
				}
			}
			if(work_week >= 6)
			{
				// Samstag
				if(calendar.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY)
				{
					days++;
					if(holiday  || illness || vacation)
						days--;
				}
			}
			// For exactly 5.5, Friday receives this extra 0.5 on top of the full day added by the
			// ">= 5" branch, so a full week sums to 5.5. Other fractions, such as 4.5, count like
			// the whole number below them.
			if(work_week == 5.5)
			{
				// Freitag
				if(calendar.get(Calendar.DAY_OF_WEEK)==Calendar.FRIDAY)
				{
					days+=0.5;
					if(holiday  ||illness || vacation)
						days-=0.5;
				}
			}
			if(work_week >= 5)
			{
				// Freitag
				if(calendar.get(Calendar.DAY_OF_WEEK)==Calendar.FRIDAY)
				{
					days++;
					if(holiday || illness || vacation)
						days--;
				}
			}
			if(work_week >= 4)
			{
				// Donnerstag
				if(calendar.get(Calendar.DAY_OF_WEEK)==Calendar.THURSDAY)
				{
					days++;
					if(holiday || illness || vacation)
						days--;
				}
			}
			if(work_week >= 3)
			{
				// Mittwoch
				if(calendar.get(Calendar.DAY_OF_WEEK)==Calendar.WEDNESDAY)
				{
					days++;
					if(holiday || illness || vacation)
						days--;
				}
			}
			if(work_week >= 2)
			{
				// Dienstag
				if(calendar.get(Calendar.DAY_OF_WEEK)==Calendar.TUESDAY)
				{
					days++;
					if(holiday || illness || vacation)
						days--;
				}
			}
			if(work_week >= 1)
			{
				// Montag
				if(calendar.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY)
				{
					days++;
					if(holiday || illness || vacation)
						days--;
				}
			}
			// The day is counted first and the step back happens after, so the first day of the
			// month is included. The loop ends once the step lands in the previous month.
			calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH)-1);
			if(calendar.get(Calendar.MONTH) != month) continue_work = false;
		}
		return days;
	}

	/*  ***** public double countWorkdaysBetween(Calendar calendar_von, Calendar calendar_bis, double work_week) ****
	 * 
	 *  Berechnet die Anzahl an Arbeitstagen von calendar_von bis einschließlich calendar_bis (bei einer angegebenen Arbeitswoche)
	 */
	public double countWorkdaysBetween(Calendar calendar_von, Calendar calendar_bis, double work_week)
	{
		boolean continue_work = true;
		boolean holiday = false;
		double days = 0;
		String bundesland = null;
		boolean illness = false;
		boolean vacation = false;
		List<String> illness_list = null;
		List<String> vacation_list = null;
		if(this.showDetails == true)
		{
			RosterDatabase dbh = new RosterDatabase(this.context);
			bundesland =  dbh.getSetting("bundesland",this.userId);
			illness_list = dbh.getSickDates(this.userId);
			vacation_list = dbh.getVacationDates(this.userId);
			dbh.close();
		}
		// The end key is fixed once. The loop stops only when the current day's key equals it
		// exactly, so callers pass a start on or before the end.
		int day_act = toSortKey(calendar_bis.get(Calendar.DAY_OF_MONTH),calendar_bis.get(Calendar.MONTH)+1,calendar_bis.get(Calendar.YEAR));
		while (continue_work)
		{
			if(this.showDetails == true)
			{
				// A HolidayCalendar is built for each day from that day's year, so spans that
				// cross a year boundary use the right year's holidays. Without a "bundesland"
				// setting, no day counts as a holiday.
				HolidayCalendar hc = new HolidayCalendar(this.context,calendar_von.get(Calendar.YEAR));
				if(bundesland != null && !hc.holidayName(calendar_von.get(Calendar.DAY_OF_MONTH), calendar_von.get(Calendar.MONTH), bundesland).toString().equals(""))
					holiday = true;
				else
					holiday = false;
			}
			if(this.showDetails == true)
			{
				illness = false;
				for(int i=0;i<illness_list.size();i++)
				{
					if(illness_list.get(i).toString().equals(formatDate(calendar_von.get(Calendar.DAY_OF_MONTH),
							calendar_von.get(Calendar.MONTH)+1, calendar_von.get(Calendar.YEAR))))
					{
						illness = true;
						i = illness_list.size();
					}
				}
				vacation = false;
				for(int i=0;i<vacation_list.size();i++)
				{
					if(vacation_list.get(i).toString().equals(formatDate(calendar_von.get(Calendar.DAY_OF_MONTH),
							calendar_von.get(Calendar.MONTH)+1, calendar_von.get(Calendar.YEAR))))
					{
						vacation = true;
						i = vacation_list.size();
					}
				}
			}
			if(work_week >= 7)
			{
				// Sonntag
				if(calendar_von.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY)
				{
					days++;
					if(holiday  ||illness || vacation)
						days--;
				}
			}
			if(work_week >= 6)
			{
				// Samstag
				if(calendar_von.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY)
				{
					days++;
					if(holiday  ||illness || vacation)
						days--;
				}
			}
			if(work_week == 5.5)
			{
				// Freitag
				if(calendar_von.get(Calendar.DAY_OF_WEEK)==Calendar.FRIDAY)
				{
					days+=0.5;
					if(holiday  ||illness || vacation)
						days-=0.5;
				}
			}
			if(work_week >= 5)
			{
				// Freitag
				if(calendar_von.get(Calendar.DAY_OF_WEEK)==Calendar.FRIDAY)
				{
					days++;
					if(holiday  ||illness || vacation)
						days--;
				}
			}
			if(work_week >= 4)
			{
				// Donnerstag
				if(calendar_von.get(Calendar.DAY_OF_WEEK)==Calendar.THURSDAY)
				{
					days++;
					if(holiday  ||illness || vacation)
						days--;
				}
			}
			if(work_week >= 3)
			{
				// Mittwoch
				if(calendar_von.get(Calendar.DAY_OF_WEEK)==Calendar.WEDNESDAY)
				{
					days++;
					if(holiday  ||illness || vacation)
						days--;
				}
			}
			if(work_week >= 2)
			{
				// Dienstag
				if(calendar_von.get(Calendar.DAY_OF_WEEK)==Calendar.TUESDAY)
				{
					days++;
					if(holiday  ||illness || vacation)
						days--;
				}
			}
			if(work_week >= 1)
			{
				// Montag
				if(calendar_von.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY)
				{
					days++;
					if(holiday  ||illness || vacation)
						days--;
				}
			}
			// The stop check comes before the advance, so the end day is counted before the loop
			// exits.
			if(toSortKey(calendar_von.get(Calendar.DAY_OF_MONTH),calendar_von.get(Calendar.MONTH)+1,calendar_von.get(Calendar.YEAR)) == day_act)
				continue_work = false;
			calendar_von.set(Calendar.DAY_OF_MONTH, calendar_von.get(Calendar.DAY_OF_MONTH)+1);
		}
		return days;
	}
	/**
	 * Maps Calendar.DAY_OF_WEEK to the app's string resources. A value outside Sunday to Saturday
	 * returns null.
	 */
	public String getWeekdayName(Calendar cal_him)
	{
		switch(cal_him.get(Calendar.DAY_OF_WEEK))
		{
			case Calendar.SUNDAY:
				return context.getResources().getString(R.string.son);
			case Calendar.MONDAY:
				return context.getResources().getString(R.string.mon);
			case Calendar.TUESDAY:
				return context.getResources().getString(R.string.din);
			case Calendar.WEDNESDAY:
				return context.getResources().getString(R.string.mit);
			case Calendar.THURSDAY:
				return context.getResources().getString(R.string.don);
			case Calendar.FRIDAY:
				return context.getResources().getString(R.string.fre);
			case Calendar.SATURDAY:
				return context.getResources().getString(R.string.sam);
			default:
				return null;	 		
		}				 
	} 
	/**
	 * Runs on the UI thread after doInBackground, so every field read in updateViews is already
	 * computed.
	 */
	@Override
	protected void onPostExecute(String result)
	{
		updateViews(result);
	}
	/**
	 * Fills the dialog from the computed fields. The value columns are half of (screenWidth/2 -
	 * 20), and the narrow columns and icons are a quarter of it. With a screenWidth of 1080, that
	 * gives 260 and 130 pixels.
	 */
	protected void updateViews(String result)
	{
		// Nothing is touched if the dialog was closed while the task ran.
		if(dialog.isShowing())
		{
			
			TextView textinfo = (TextView) dialog.findViewById(R.id.textInfo);
			TextView text_ist = (TextView) dialog.findViewById(R.id.text_std_we_ist);
			TextView text_plan = (TextView) dialog.findViewById(R.id.text_std_we_plan);
	 		TextView text_soll = (TextView) dialog.findViewById(R.id.text_std_we_soll);
	 		TextView text_we_dif = (TextView) dialog.findViewById(R.id.text_std_we_dif);
			TextView text_we_plan_dif = (TextView) dialog.findViewById(R.id.text_std_we_plan_dif);
	 		TextView text_mo_ist = (TextView) dialog.findViewById(R.id.text_std_mon_ist);
	 		TextView text_mo_plan = (TextView) dialog.findViewById(R.id.text_std_mon_plan);
	 		TextView text_mo_soll = (TextView) dialog.findViewById(R.id.text_std_mon_soll);
	 		TextView text_mo_dif = (TextView) dialog.findViewById(R.id.text_std_mon_dif);
			TextView text_mo_plan_dif = (TextView) dialog.findViewById(R.id.text_std_mon_plan_dif);
			TextView text_ja_plan = (TextView) dialog.findViewById(R.id.text_std_ever_plan);
	 		TextView text_ja_plan_dif = (TextView) dialog.findViewById(R.id.text_std_ever_plan_dif);
	 		TextView text_ja_soll = (TextView) dialog.findViewById(R.id.text_std_ever_soll);
	 		TextView text_ja_ist = (TextView) dialog.findViewById(R.id.text_std_ever_ist);
	 		TextView text_ja_dif = (TextView) dialog.findViewById(R.id.text_std_ever_dif);
	 		TextView text_jahr_plan = (TextView) dialog.findViewById(R.id.text_std_jahr_plan);
	 		TextView text_jahr_plan_dif = (TextView) dialog.findViewById(R.id.text_std_jahr_plan_dif);
	 		TextView text_jahr_soll = (TextView) dialog.findViewById(R.id.text_std_jahr_soll);
	 		TextView text_jahr_ist = (TextView) dialog.findViewById(R.id.text_std_jahr_ist);
	 		TextView text_jahr_dif = (TextView) dialog.findViewById(R.id.text_std_jahr_dif);
	 		TextView text_week = (TextView) dialog.findViewById(R.id.wochevonbis);
	 		TextView text_month = (TextView) dialog.findViewById(R.id.monatvonbis);
	 		TextView text_year = (TextView) dialog.findViewById(R.id.jahrvonbis);
	 		TextView text_ever = (TextView) dialog.findViewById(R.id.evervonbis);
	 		ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progressBar1);
	 		TextView t2 = (TextView) dialog.findViewById(R.id.textView2);
	 		TextView t3 = (TextView) dialog.findViewById(R.id.textView3);
	 		TextView t4 = (TextView) dialog.findViewById(R.id.textView4);
	 		TextView t5 = (TextView) dialog.findViewById(R.id.textView5);
	 		TextView t6 = (TextView) dialog.findViewById(R.id.textView6);
	 		TextView t7 = (TextView) dialog.findViewById(R.id.textView7);
	 		TextView t8 = (TextView) dialog.findViewById(R.id.textView8);
		 	TextView t9 = (TextView) dialog.findViewById(R.id.textView9);
			TextView t10 = (TextView) dialog.findViewById(R.id.textView10);
			TextView t11 = (TextView) dialog.findViewById(R.id.textView11);
			TextView t12 = (TextView) dialog.findViewById(R.id.textView12);
	 		TextView t13 = (TextView) dialog.findViewById(R.id.textView13);
	 		TextView t21 = (TextView) dialog.findViewById(R.id.textView21);
	 		TextView t15 = (TextView) dialog.findViewById(R.id.textView15);//Jahr
	 		TextView t16 = (TextView) dialog.findViewById(R.id.textView16);
	 		TextView t18 = (TextView) dialog.findViewById(R.id.textView18);
	 		TextView t20 = (TextView) dialog.findViewById(R.id.textView20);
	 		TextView t22 = (TextView) dialog.findViewById(R.id.textView22);
	 		TextView t23 = (TextView) dialog.findViewById(R.id.textView23);//Bis heute
	 		TextView t24 = (TextView) dialog.findViewById(R.id.textView24); // bis heute
	 		TextView t25 = (TextView) dialog.findViewById(R.id.textView25);
	 		TextView t26 = (TextView) dialog.findViewById(R.id.textView26);
	 		TextView t27 = (TextView) dialog.findViewById(R.id.textView27);
	 		TextView t28 = (TextView) dialog.findViewById(R.id.textView28);

	 		ImageView img1 = (ImageView) dialog.findViewById(R.id.imageView1);
	 		ImageView img2 = (ImageView) dialog.findViewById(R.id.imageView2);
	 		ImageView img3 = (ImageView) dialog.findViewById(R.id.imageView3);
		 	ImageView img4 = (ImageView) dialog.findViewById(R.id.imageView4);
			ImageView img5 = (ImageView) dialog.findViewById(R.id.imageView5);
			ImageView img6 = (ImageView) dialog.findViewById(R.id.imageView6);
	 		ImageView img7 = (ImageView) dialog.findViewById(R.id.imageView7);//jahr
	 		ImageView img8 = (ImageView) dialog.findViewById(R.id.imageView8);
	 		ImageView img9 = (ImageView) dialog.findViewById(R.id.imageView9);
	 		ImageView img10 = (ImageView) dialog.findViewById(R.id.imageView10);
	 		ImageView img11 = (ImageView) dialog.findViewById(R.id.imageView11);
	 		ImageView img12 = (ImageView) dialog.findViewById(R.id.imageView12);

	 		// Hides the progress bar and shows the week and month rows, which appear in both
	 		// modes.
	 		progress.setVisibility(View.GONE);
	 		text_week.setVisibility(View.VISIBLE);
	 		text_month.setVisibility(View.VISIBLE);
	 		text_year.setVisibility(View.VISIBLE);
	 		text_ever.setVisibility(View.VISIBLE);
	 		t2.setVisibility(View.VISIBLE);
	 		t3.setVisibility(View.VISIBLE);
	 		t4.setVisibility(View.VISIBLE);
	 		t5.setVisibility(View.VISIBLE);
	 		t6.setVisibility(View.VISIBLE);
	 		t7.setVisibility(View.VISIBLE);
	 		t8.setVisibility(View.VISIBLE);
	 		t9.setVisibility(View.VISIBLE);
	 		t10.setVisibility(View.VISIBLE);
	 		t11.setVisibility(View.VISIBLE);
	 		t12.setVisibility(View.VISIBLE);
	 		t13.setVisibility(View.VISIBLE);
	 		t21.setVisibility(View.VISIBLE);
	 		t22.setVisibility(View.VISIBLE);
	 		t28.setVisibility(View.VISIBLE);
    	
	 		img1.setVisibility(View.VISIBLE);
			img2.setVisibility(View.VISIBLE);
			img3.setVisibility(View.VISIBLE);
			img4.setVisibility(View.VISIBLE);
			img5.setVisibility(View.VISIBLE);
			img6.setVisibility(View.VISIBLE);
			text_ist.setVisibility(View.VISIBLE);
	 		text_plan.setVisibility(View.VISIBLE);
	 		text_soll.setVisibility(View.VISIBLE);
	 		text_we_dif.setVisibility(View.VISIBLE);
			text_we_plan_dif.setVisibility(View.VISIBLE);
	 		text_mo_ist.setVisibility(View.VISIBLE);
	 		text_mo_plan.setVisibility(View.VISIBLE);
	 		text_mo_soll.setVisibility(View.VISIBLE);
	 		text_mo_dif.setVisibility(View.VISIBLE);
			text_mo_plan_dif.setVisibility(View.VISIBLE);
		
			textinfo.setText(context.getResources().getString(R.string.stdzaehler_garantie));
			
			t2.setWidth((screenWidth/2-20)/2);
			t3.setWidth((screenWidth/2-20)/2);
			t4.setWidth((screenWidth/2-20)/2/2);
			t5.setWidth((screenWidth/2-20)/2);
			t6.setWidth((screenWidth/2-20)/2);
			t7.setWidth((screenWidth/2-20)/2/2);			
			t9.setWidth((screenWidth/2-20)/2);
			t11.setWidth((screenWidth/2-20)/2);
			t12.setWidth((screenWidth/2-20)/2/2);	
			t13.setWidth((screenWidth/2-20)/2/2);	
			
			img1.getLayoutParams().width = (screenWidth/2-20)/2/2;
			img2.getLayoutParams().width = (screenWidth/2-20)/2/2;
			img3.getLayoutParams().width = (screenWidth/2-20)/2/2;
			img4.getLayoutParams().width = (screenWidth/2-20)/2/2;
			img5.getLayoutParams().width = (screenWidth/2-20)/2/2;
			img6.getLayoutParams().width = (screenWidth/2-20)/2/2;
			
			text_ist.setWidth((screenWidth/2-20)/2);
	 		text_plan.setWidth((screenWidth/2-20)/2);
	 		text_soll.setWidth((screenWidth/2-20)/2);
	 		text_we_dif.setWidth((screenWidth/2-20)/2);
			text_we_plan_dif.setWidth((screenWidth/2-20)/2);
	 		text_mo_ist.setWidth((screenWidth/2-20)/2);
	 		text_mo_plan.setWidth((screenWidth/2-20)/2);
	 		text_mo_soll.setWidth((screenWidth/2-20)/2);
	 		text_mo_dif.setWidth((screenWidth/2-20)/2);
			text_mo_plan_dif.setWidth((screenWidth/2-20)/2);
	 		
	 		// Detail mode shows and fills the year and since-first-entry rows; otherwise they are
	 		// hidden.
	 		if(this.showDetails) // Pro und seit Beginn
	 		{
	 			// Bis heute
		 		t15.setVisibility(View.VISIBLE);//Jahr
		 		t16.setVisibility(View.VISIBLE);
		 		t18.setVisibility(View.VISIBLE);
		 		t20.setVisibility(View.VISIBLE);
		 		t23.setVisibility(View.VISIBLE);//Bis heute
		 		t24.setVisibility(View.VISIBLE); // bis heute
		 		t25.setVisibility(View.VISIBLE);
		 		t26.setVisibility(View.VISIBLE);
		 		t27.setVisibility(View.VISIBLE);
		 		// GRafiken
		 		img7.setVisibility(View.VISIBLE);
		 		img8.setVisibility(View.VISIBLE);
				img9.setVisibility(View.VISIBLE);
				img10.setVisibility(View.VISIBLE);
				img11.setVisibility(View.VISIBLE);
				img12.setVisibility(View.VISIBLE);
		 		text_ja_plan.setVisibility(View.VISIBLE);
		 		text_ja_plan_dif.setVisibility(View.VISIBLE);
		 		text_ja_soll.setVisibility(View.VISIBLE);
		 		text_ja_ist.setVisibility(View.VISIBLE);
		 		text_ja_dif.setVisibility(View.VISIBLE);
		 		text_jahr_plan.setVisibility(View.VISIBLE);
		 		text_jahr_plan_dif.setVisibility(View.VISIBLE);
		 		text_jahr_soll.setVisibility(View.VISIBLE);
		 		text_jahr_ist.setVisibility(View.VISIBLE);
		 		text_jahr_dif.setVisibility(View.VISIBLE);
		 		// The width of t21 is set only here; outside detail mode the branch below hides
		 		// it.
		 		t21.setWidth((screenWidth/2-20)/2); //Ist
		 		// Jahr
		 		t15.setWidth((screenWidth/2-20)/2/2); //Ist
		 		t16.setWidth((screenWidth/2-20)/2);
		 		t18.setWidth((screenWidth/2-20)/2);
		 		t20.setWidth((screenWidth/2-20)/2/2);
		 		// Bis jetzt
		 		t23.setWidth((screenWidth/2-20)/2); //Ist
		 		t24.setWidth((screenWidth/2-20)/2/2);
		 		t25.setWidth((screenWidth/2-20)/2);
		 		t26.setWidth((screenWidth/2-20)/2);
		 		t27.setWidth((screenWidth/2-20)/2/2);
		 		// Grafiken
		 		img7.getLayoutParams().width = (screenWidth/2-20)/2/2;
		 		img8.getLayoutParams().width = (screenWidth/2-20)/2/2;
		 		img9.getLayoutParams().width = (screenWidth/2-20)/2/2;
		 		img10.getLayoutParams().width = (screenWidth/2-20)/2/2;
				img11.getLayoutParams().width = (screenWidth/2-20)/2/2;
				img12.getLayoutParams().width = (screenWidth/2-20)/2/2;
		 		
		 		text_ja_plan.setWidth((screenWidth/2-20)/2);
		 		text_ja_plan_dif.setWidth((screenWidth/2-20)/2);
		 		text_ja_soll.setWidth((screenWidth/2-20)/2);
		 		text_ja_ist.setWidth((screenWidth/2-20)/2);
		 		text_ja_dif.setWidth((screenWidth/2-20)/2);
		 		text_jahr_plan.setWidth((screenWidth/2-20)/2);
		 		text_jahr_plan_dif.setWidth((screenWidth/2-20)/2);
		 		text_jahr_soll.setWidth((screenWidth/2-20)/2);
		 		text_jahr_ist.setWidth((screenWidth/2-20)/2);
		 		text_jahr_dif.setWidth((screenWidth/2-20)/2);
		 		
		 		// Since-first-entry row: getTotalHours total, target, getWorkedHours total plus
		 		// starting hours, and both differences with their money values.
		 		text_ja_plan.setText(formatValue(this.totalRecorded));
		 		text_ja_plan_dif.setText(formatValue(this.totalRecordedDiff)+"\n" + String.format("%.2f", this.totalRecordedMoney)+context.getResources().getString(R.string.geld_waehrung));
		 		text_ja_soll.setText(formatValue(this.yearTarget));
		 		text_ja_ist.setText(formatValue(this.yearActual));
		 		text_ja_dif.setText(formatValue(this.yearDiff)+"\n" + String.format("%.2f", this.yearDiffMoney)+context.getResources().getString(R.string.geld_waehrung));
		 		
		 		// Year row: the same figures from the first of January, compared with
		 		// periodTarget.
		 		text_jahr_plan.setText(formatValue(this.yearRecorded));
		 		text_jahr_plan_dif.setText(formatValue(this.yearRecordedDiff)+"\n" + String.format("%.2f", this.yearRecordedMoney)+context.getResources().getString(R.string.geld_waehrung));
		 		text_jahr_soll.setText(formatValue(this.periodTarget));
		 		text_jahr_ist.setText(formatValue(this.yearPlanned));
		 		text_jahr_dif.setText(formatValue(this.yearPlannedDiff)+"\n" + String.format("%.2f", this.yearPlannedMoney)+context.getResources().getString(R.string.geld_waehrung));
		 		
	 		}
	 		else
	 		{
	 			t15.setVisibility(View.GONE);//Jahr
		 		t16.setVisibility(View.GONE);
		 		t18.setVisibility(View.GONE);
		 		t20.setVisibility(View.GONE);
		 		// Hides t21 again after it was made visible with the shared rows above, so in this
		 		// mode the later call wins.
		 		t21.setVisibility(View.GONE); // Ist
		 		
		 		t23.setVisibility(View.GONE);//Bis heute
		 		t24.setVisibility(View.GONE); // bis heute
		 		t25.setVisibility(View.GONE);
		 		t26.setVisibility(View.GONE);
		 		t27.setVisibility(View.GONE);
		 		
		 		// GRafiken
		 		img7.setVisibility(View.GONE);
		 		img8.setVisibility(View.GONE);
				img9.setVisibility(View.GONE);
				img10.setVisibility(View.GONE);
				img11.setVisibility(View.GONE);
				img12.setVisibility(View.GONE);
		 		
		 		text_ja_plan.setVisibility(View.GONE);
		 		text_ja_plan_dif.setVisibility(View.GONE);
		 		text_ja_soll.setVisibility(View.GONE);
		 		text_ja_ist.setVisibility(View.GONE);
		 		text_ja_dif.setVisibility(View.GONE);
		 		
		 		text_jahr_plan.setVisibility(View.GONE);
		 		text_jahr_plan_dif.setVisibility(View.GONE);
		 		text_jahr_soll.setVisibility(View.GONE);
		 		text_jahr_ist.setVisibility(View.GONE);
		 		text_jahr_dif.setVisibility(View.GONE);
	 		}
	 		
	 		// text_ist receives the getWorkedHours total and text_plan the getTotalHours total.
	 		text_soll.setText(formatValue(this.weekTarget));
	 		text_plan.setText(formatValue(this.weekRecorded));
	 		text_ist.setText(formatValue(this.weekPlanned));
			// Money is always printed with two decimals and the currency string, even when hours
			// are shown as hour:minute.
			text_we_dif.setText(formatValue(this.weekDifference)+"\n" + String.format("%.2f", this.weekDiffMoney)+context.getResources().getString(R.string.geld_waehrung));
			text_we_plan_dif.setText(formatValue(this.weekRecordedDiff)+"\n" + String.format("%.2f", this.weekRecordedMoney)+context.getResources().getString(R.string.geld_waehrung));
			
			text_mo_soll.setText(formatValue(this.monthTarget));
			// The month's second figure is the caller's actualHours, not a database total.
			text_mo_plan.setText(formatValue(this.actualHours));
			text_mo_ist.setText(formatValue(this.monthPlanned));
			text_mo_dif.setText(formatValue(this.monthDifference)+"\n" + String.format("%.2f", this.monthDiffMoney)+context.getResources().getString(R.string.geld_waehrung));
	 		text_mo_plan_dif.setText(formatValue(this.monthActualDiff)+"\n" + String.format("%.2f", this.monthActualMoney)+context.getResources().getString(R.string.geld_waehrung));
			
	 		text_week.setText(this.weekLabel);
	 		text_month.setText(this.monthLabel);
	 		text_year.setText(this.yearLabel);
	 		text_ever.setText(this.everLabel);
			
			text_week.setTextColor(context.getResources().getColor(R.color.color_w));
			text_month.setTextColor(context.getResources().getColor(R.color.color_w));
			text_year.setTextColor(context.getResources().getColor(R.color.color_w));
			text_ever.setTextColor(context.getResources().getColor(R.color.color_w));
			
			// Outside detail mode the year and since-first-entry labels show a grey notice instead
			// of date ranges.
			if(!this.showDetails)
			{
				text_year.setText(context.getResources().getString(R.string.alert_meldung_only_pro));
				text_ever.setText(context.getResources().getString(R.string.alert_meldung_only_pro));
				text_year.setTextColor(context.getResources().getColor(R.color.color_text_grau));
				text_ever.setTextColor(context.getResources().getColor(R.color.color_text_grau));
			}
			
			// Negative differences use the color_r resource and zero or positive ones color_g.
			// Outside detail mode the year and since-first-entry differences are 0, so their
			// hidden views get color_g.
			if(this.weekDifference < 0)
				text_we_dif.setTextColor(context.getResources().getColor(R.color.color_r));
			else 
				text_we_dif.setTextColor(context.getResources().getColor(R.color.color_g));
			
			if(this.monthDifference < 0)
				text_mo_dif.setTextColor(context.getResources().getColor(R.color.color_r));
			else 
				text_mo_dif.setTextColor(context.getResources().getColor(R.color.color_g));
			
			if(this.monthActualDiff < 0)
				text_mo_plan_dif.setTextColor(context.getResources().getColor(R.color.color_r));
			else 
				text_mo_plan_dif.setTextColor(context.getResources().getColor(R.color.color_g));
			
			if(this.weekRecordedDiff < 0)
				text_we_plan_dif.setTextColor(context.getResources().getColor(R.color.color_r));
			else 
				text_we_plan_dif.setTextColor(context.getResources().getColor(R.color.color_g));
			
			if(this.yearDiff < 0)
				text_ja_dif.setTextColor(context.getResources().getColor(R.color.color_r));
			else 
				text_ja_dif.setTextColor(context.getResources().getColor(R.color.color_g));
			
			if(this.totalRecordedDiff < 0)
				text_ja_plan_dif.setTextColor(context.getResources().getColor(R.color.color_r));
			else 
				text_ja_plan_dif.setTextColor(context.getResources().getColor(R.color.color_g));
			
			if(this.yearPlannedDiff < 0)
				text_jahr_dif.setTextColor(context.getResources().getColor(R.color.color_r));
			else 
				text_jahr_dif.setTextColor(context.getResources().getColor(R.color.color_g));
			
			if(this.yearRecordedDiff < 0)
				text_jahr_plan_dif.setTextColor(context.getResources().getColor(R.color.color_r));
			else 
				text_jahr_plan_dif.setTextColor(context.getResources().getColor(R.color.color_g));
		}	
	}
}
