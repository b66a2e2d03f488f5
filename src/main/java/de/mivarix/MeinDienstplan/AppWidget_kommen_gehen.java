/*
 * Drives a two-button home-screen widget that records a clock-in time and, on clock-out, the
 * worked time in the current user's duty plan entry. onUpdate wires both buttons to broadcasts
 * back to this provider, and onReceive handles them. The kommen action stores the current date and
 * time in per-user settings, sets the flag "widsetkommen" to "1" and writes the start time to
 * today's duty row. The gehen action reads those settings back, computes the span to now, writes
 * hours, hundredths of an hour, start and end to the row, and sets the flag to "2". Both actions
 * run only when checkLicense finds a matching signature, and the static currentEmployee is
 * refreshed from the "aktueller_user" setting inside each action.
 */
package de.mivarix.MeinDienstplan;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.TimeZone;

import app.roster.PlanRecord;
import app.roster.RosterDatabase;

public class AppWidget_kommen_gehen extends AppWidgetProvider {
	/**
	 * Static, so it keeps its value across broadcasts while the process lives; it starts at 1
	 * until an action reads "aktueller_user".
	 */
	private static int currentEmployee = 1;
	/**
	 * Set by checkLicense at the start of every onReceive, before either action branch tests it.
	 */
	private boolean licensed = false;

	private void checkLicense(Context context) {
		final String PACKAGE_NAME_LICENSE = "de.mivarix.MeinDienstplan.license";
		final PackageManager pm = context.getPackageManager();
		final String PACKAGE_NAME = context.getPackageName();

		// The license counts as present only when the companion package is signed with the same
		// certificate as this app; checkSignatures also returns a non-match code when that package
		// is not installed.
		if (pm.checkSignatures(PACKAGE_NAME, PACKAGE_NAME_LICENSE) == PackageManager.SIGNATURE_MATCH) {
			// Lizenzversion installiert
			licensed = true;	
		} else {
			// Basisversion installiert
			licensed = false;
		}
	}    

	/**
	 * Pads to two digits, e.g. 7 gives "07" and 12 gives "12"; used for the hour and minute parts
	 * of displayed times.
	 */
	private String addNull(int x) {
		String res = "";
		if (x < 10) {
			res = "0";
		}    
		res = res + Integer.toString(x);

		return res;
	}

	/**
	 * Builds the year-first key passed to getDutyByDate, e.g. day 5 and month 3 give
	 * "<year>.03.05"; callers pass a 1-based month by adding 1 to Calendar.MONTH.
	 */
	private String makeDate(int d, int m, int y) {
		String year = Integer.toString(y);
		String month = Integer.toString(m);
		String day = Integer.toString(d);

		if (m < 10) {
			month = "0" + month;
		}

		if (d < 10) {
			day = "0" + day;
		}

		return year + "." + month + "." + day;
	}

	/**
	 * Goes through BigDecimal(double), so the scale and rounding mode apply to the exact binary
	 * value, e.g. 16.666… with 0 places and ROUND_UP gives 17.0.
	 */
	public static double roundDecimal(double d, int places, int round)
	{
	    BigDecimal bigDecimal = new BigDecimal(d);
	    bigDecimal = bigDecimal.setScale(places, round);
	    return bigDecimal.doubleValue();
	}
	
	
	// Datumsformat in gewählter Form
	public String formatDate(int d, int m, int y, Context context) {
		// Setting "1" gives d/m/y, "2" gives m/d/y, and any other value or no setting gives d.m.y,
		// all without zero padding, e.g. "5.3.<year>". The setting is read for currentEmployee
		// through a helper opened and closed within each call.
		String output = null;
		
		RosterDatabase databaseHelper = new RosterDatabase(context);
		
		String datumformat = databaseHelper.getSetting("datumformat", currentEmployee);
			
		if (datumformat != null) { 
			if (datumformat.toString().equals("1")) {
				output = Integer.toString(d) + "/" + Integer.toString(m) + "/" + Integer.toString(y);
			} else if (datumformat.toString().equals("2")) {
				output = Integer.toString(m) + "/" + Integer.toString(d) + "/" + Integer.toString(y);
			} else {
				output = Integer.toString(d) + "." + Integer.toString(m) + "." + Integer.toString(y);
			}
		} else {
			output = Integer.toString(d) + "." + Integer.toString(m) + "." + Integer.toString(y);
		}
		
		databaseHelper.close();
		return output;
	}
	
	
	public static String actionKommen = "de.mivarix.MeinDienstplan.WIDGET_BUTTON_KOMMEN";
	public static String actionGehen = "de.mivarix.MeinDienstplan.WIDGET_BUTTON_GEHEN";

	protected PendingIntent buildActionIntent(Context context, String action) {
		Intent intent = new Intent(context, getClass());
		intent.setAction(action);

		// Both actions use request code 0; their differing intent actions keep the two
		// PendingIntents distinct, and FLAG_UPDATE_CURRENT updates an existing one instead of
		// creating another.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_kommen_gehen);
		// Addresses every placed instance of this provider through the ComponentName rather than
		// the given appWidgetIds, so all instances get the same buttons.
		ComponentName widget = new ComponentName(context, AppWidget_kommen_gehen.class);

		remoteViews.setOnClickPendingIntent(R.id.kommen, buildActionIntent(context, actionKommen));
		// This first push carries only the kommen handler; the second push sends the same
		// RemoteViews again with both handlers attached.
		appWidgetManager.updateAppWidget(widget, remoteViews);

		remoteViews.setOnClickPendingIntent(R.id.gehen, buildActionIntent(context, actionGehen));
		appWidgetManager.updateAppWidget(widget, remoteViews);
	}

	@Override
	public void onReceive(Context context, Intent intent) {		
		Calendar cal = Calendar.getInstance();
		// All times are taken in the Europe/Berlin zone regardless of the device's zone, both for
		// display and for the stored fields.
		cal.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
		cal.setFirstDayOfWeek(Calendar.MONDAY);

		// Must run before either branch tests licensed.
		checkLicense(context);

		if (actionKommen.equals(intent.getAction())) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_kommen_gehen);
			ComponentName widget = new ComponentName(context, AppWidget_kommen_gehen.class);
			
			// Write button
			String kommenText = "";
			if (licensed == true) {
				// formatDate runs before the current user is loaded below, so the date format
				// comes from whichever user currentEmployee last held.
				String datum = formatDate(cal.get(Calendar.DATE), cal.get(Calendar.MONTH)+1, cal.get(Calendar.YEAR), context);
				
				kommenText = datum + "\n" + addNull(cal.get(Calendar.HOUR_OF_DAY)) + ":" +
                        addNull(cal.get(Calendar.MINUTE)); 
				// The button shows the date and time on two lines, e.g. "5.3.<year>\n08:07".
				remoteViews.setTextViewText(R.id.kommen, kommenText);
				
				RosterDatabase databaseHelper = new RosterDatabase(context);
				
				// get current user
				String curruser = databaseHelper.getSetting("aktueller_user", 1);
				if (curruser != null) {
					// The setting is read under user 1 and then selects whose settings and duty
					// rows the rest of this branch uses.
					currentEmployee = Integer.parseInt(curruser);
				}
				
				try {
					String widsetkommen = null;
					String widkommenjahr = null;
					String widkommenmon = null;
					String widkommentag = null;
					String widkommenstd = null;
					String widkommenmin = null;

					// Each value below is updated when getSetting found a row and inserted
					// otherwise, so repeated clock-ins overwrite the same six settings.
					widsetkommen = databaseHelper.getSetting("widsetkommen", currentEmployee);
					widkommenjahr = databaseHelper.getSetting("widkommenjahr", currentEmployee);
					widkommenmon = databaseHelper.getSetting("widkommenmon", currentEmployee);
					widkommentag = databaseHelper.getSetting("widkommentag", currentEmployee);
					widkommenstd = databaseHelper.getSetting("widkommenstd", currentEmployee);
					widkommenmin = databaseHelper.getSetting("widkommenmin", currentEmployee);

					if (widsetkommen != null) {
						databaseHelper.updateSetting("widsetkommen", "1", currentEmployee);
					} else {
						databaseHelper.insertSetting("widsetkommen", "1", currentEmployee);
					}

					if (widkommenjahr != null) {
						databaseHelper.updateSetting("widkommenjahr", Integer.toString(cal.get(Calendar.YEAR)), currentEmployee);
					} else {
						databaseHelper.insertSetting("widkommenjahr", Integer.toString(cal.get(Calendar.YEAR)), currentEmployee);
					}

					if (widkommenmon != null) {
						// The month is stored 0-based as Calendar.MONTH returns it; the gehen
						// branch passes it straight back to Calendar.set.
						databaseHelper.updateSetting("widkommenmon", Integer.toString(cal.get(Calendar.MONTH)), currentEmployee);
					} else {
						databaseHelper.insertSetting("widkommenmon", Integer.toString(cal.get(Calendar.MONTH)), currentEmployee);
					}

					if (widkommentag != null) {
						databaseHelper.updateSetting("widkommentag", Integer.toString(cal.get(Calendar.DAY_OF_MONTH)), currentEmployee);
					} else {
						databaseHelper.insertSetting("widkommentag", Integer.toString(cal.get(Calendar.DAY_OF_MONTH)), currentEmployee);
					}

					if (widkommenstd != null) {
						databaseHelper.updateSetting("widkommenstd", Integer.toString(cal.get(Calendar.HOUR_OF_DAY)), currentEmployee);
					} else {
						databaseHelper.insertSetting("widkommenstd", Integer.toString(cal.get(Calendar.HOUR_OF_DAY)), currentEmployee);
					}

					if (widkommenmin != null) {
						databaseHelper.updateSetting("widkommenmin", Integer.toString(cal.get(Calendar.MINUTE)), currentEmployee);
					} else {
						databaseHelper.insertSetting("widkommenmin", Integer.toString(cal.get(Calendar.MINUTE)), currentEmployee);
					}


					// update kommen-spalte if entry bereits vorhanden
					PlanRecord myDutyForOneDay = null;
					// Today's duty row is looked up by the year-first key; without a row for today
					// only the settings are written.
					String makeDateString = makeDate(cal.get(Calendar.DATE), cal.get(Calendar.MONTH)+1, cal.get(Calendar.YEAR));
					myDutyForOneDay = databaseHelper.getDutyByDate(makeDateString, currentEmployee);

					if (myDutyForOneDay != null) {
						int hk = cal.get(Calendar.HOUR_OF_DAY);
						int mk = cal.get(Calendar.MINUTE);
						int hpk = 0;
						int mpk = 0;
						int hpg = 0;
						int mpg = 0;
						int hg = 0;
						int mg = 0;

						// Only the start hour and minute carry values; the other six arguments are
						// written as 0.
						databaseHelper.updateDutyHours(hk, mk, hpk, mpk, hpg, mpg, hg, mg, myDutyForOneDay.getPlanId());
					}
				} catch (Exception ex) {
				}


				databaseHelper.close();
			} else {
				// Unlicensed: no settings or duty row are written, and the widget is refreshed
				// with the unmodified layout.
				Toast.makeText(context, context.getResources().getString(R.string.alert_meldung_only_pro), Toast.LENGTH_LONG).show();
			}

			// refresh
			appWidgetManager.updateAppWidget(widget, remoteViews);
			
		} else if (actionGehen.equals(intent.getAction())) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_kommen_gehen);
			ComponentName widget = new ComponentName(context, AppWidget_kommen_gehen.class);
			
			// Lese Button
			if (licensed == true) {
				RosterDatabase databaseHelper = new RosterDatabase(context);
				String widsetgehen = null;
				String widgehenjahr = null;
				String widgehenmon = null;
				String widgehentag = null;
				String widgehenstd = null;
				String widgehenmin = null;		
				// Same user lookup as in the kommen branch; the six values below are read from the
				// keys that branch wrote.
				String curruser = databaseHelper.getSetting("aktueller_user", 1);
				if (curruser != null) {
					currentEmployee = Integer.parseInt(curruser);
				}

				// 999 marks a value that is missing or could not be read
				int setgehen = 999;
				int gehenjahr = 999;
				int gehenmon = 999;
				int gehentag = 999;		
				int gehenstd = 999;
				int gehenmin = 999;
				try {
					widsetgehen = databaseHelper.getSetting("widsetkommen", currentEmployee);
					widgehenjahr = databaseHelper.getSetting("widkommenjahr", currentEmployee);
					widgehenmon = databaseHelper.getSetting("widkommenmon", currentEmployee);
					widgehentag = databaseHelper.getSetting("widkommentag", currentEmployee);
					widgehenstd = databaseHelper.getSetting("widkommenstd", currentEmployee);
					widgehenmin = databaseHelper.getSetting("widkommenmin", currentEmployee);	

					// A non-numeric value makes parseInt throw; the catch then leaves that field
					// and all later ones at 999.
					setgehen = (widsetgehen != null) ? Integer.parseInt(widsetgehen) : 999;
					gehenjahr = (widgehenjahr != null) ? Integer.parseInt(widgehenjahr) : 999;
					gehenmon = (widgehenmon != null) ? Integer.parseInt(widgehenmon) : 999;
					gehentag = (widgehentag != null) ? Integer.parseInt(widgehentag) : 999;
					gehenstd = (widgehenstd != null) ? Integer.parseInt(widgehenstd) : 999;
					gehenmin = (widgehenmin != null) ? Integer.parseInt(widgehenmin) : 999;		
				} catch (Exception ex) {			        
				} 
					
				Calendar kommencal = Calendar.getInstance();
				kommencal.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
				kommencal.setFirstDayOfWeek(Calendar.MONDAY);
				// Seconds and milliseconds are taken from cal, so both calendars share the current
				// second and the difference is whole minutes.
				kommencal.set(gehenjahr, gehenmon, gehentag, gehenstd, gehenmin);
				kommencal.set(Calendar.SECOND, cal.get(Calendar.SECOND));
				kommencal.set(Calendar.MILLISECOND, cal.get(Calendar.MILLISECOND));
				
				// Only a stored "1" counts as an open clock-in; "2" after a finished clock-out, or
				// 999 when the setting is missing, leads to the error toast below.
				if (setgehen == 1) {
					String datumk = formatDate(kommencal.get(Calendar.DATE), kommencal.get(Calendar.MONTH)+1, kommencal.get(Calendar.YEAR), context);
					String kommenText = datumk + " " + addNull(kommencal.get(Calendar.HOUR_OF_DAY)) + ":" + addNull(kommencal.get(Calendar.MINUTE)); 
					String datumg = formatDate(cal.get(Calendar.DATE), cal.get(Calendar.MONTH)+1, cal.get(Calendar.YEAR), context);
					String gehenText = datumg + " " + addNull(cal.get(Calendar.HOUR_OF_DAY)) + ":" + addNull(cal.get(Calendar.MINUTE));
					
					int bk = kommencal.get(Calendar.MINUTE);
					int bg = cal.get(Calendar.MINUTE);
					
					// Integer division gives whole hours, and dMin is the rest in minutes, e.g.
					// 08:07 to 16:52 is 525 minutes, so dHours is 8 and dMin is 45.
					long difftime = (cal.getTimeInMillis() - kommencal.getTimeInMillis());
					long dHours = difftime / (60*60*1000);
					long dMin = difftime / 60000 - (dHours * 60);
					
					int mDiffMins = bg - bk;

					if(dMin == 0) {
						dMin = mDiffMins;
					}

					// Converts the remaining minutes to hundredths of an hour and rounds away from
					// zero, e.g. 45 minutes give 75.0 and thus 75, while 10 minutes give 16.67 and
					// thus 17.
					double mDiffCalcLong = ((double) dMin / (double )60)*100;

					double mDiffCalc0 = roundDecimal(mDiffCalcLong, 0, BigDecimal.ROUND_UP);
					int mDiffCalcInt = (int) mDiffCalc0;

					boolean writeOk = false;
					PlanRecord myDutyForOneDay = null;
					// The row is looked up by the clock-in date, so a span running past midnight
					// is booked on the day it began.
					String makeDateString = makeDate(kommencal.get(Calendar.DATE), kommencal.get(Calendar.MONTH)+1, kommencal.get(Calendar.YEAR));
					myDutyForOneDay = databaseHelper.getDutyByDate(makeDateString, currentEmployee);

					if (myDutyForOneDay != null) {
						// The boolean returned here decides which toast appears; hours and
						// hundredths are passed as separate ints.
						writeOk = databaseHelper.updateDutyTime((int) dHours, mDiffCalcInt, myDutyForOneDay.getPlanId());

						// The start comes from the stored clock-in and the end from now; the
						// remaining four values are written as 0.
						int hk = kommencal.get(Calendar.HOUR_OF_DAY);
						int mk = kommencal.get(Calendar.MINUTE);
						int hg = cal.get(Calendar.HOUR_OF_DAY);
						int mg = cal.get(Calendar.MINUTE);
						int hpk = 0;
						int mpk = 0;
						int hpg = 0;
						int mpg = 0;

						// update kommen- und gehen-spalte
						databaseHelper.updateDutyHours(hk, mk, hg, mg, hpk, mpk, hpg, mpg, myDutyForOneDay.getPlanId());
					} else {
						writeOk = false;
					}

					if (writeOk == true) { 
						// The summary shows the worked time as hh:mm from dHours and dMin, e.g.
						// "08:45", not the hundredths value written to the row.
						Toast.makeText(context, context.getResources().getString(R.string.wid_button_kommen) + ": " + kommenText + "\n" + context.getResources().getString(R.string.wid_button_gehen) + ": " + gehenText + "\n" + context.getResources().getString(R.string.wid_arbeitszeit) + ": " + addNull((int) dHours) + ":" + addNull((int) dMin), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(context, context.getResources().getString(R.string.wid_error), Toast.LENGTH_LONG).show();
					}
					
					// Resets both buttons to their plain labels, replacing the time text the
					// kommen branch put on the kommen button.
					remoteViews.setTextViewText(R.id.kommen, context.getResources().getString(R.string.wid_button_kommen));
					remoteViews.setTextViewText(R.id.gehen, context.getResources().getString(R.string.wid_button_gehen));
					
					// update setting, widget has been used
					databaseHelper.updateSetting("widsetkommen", "2", currentEmployee);
				} else {
					// Shown when no clock-in is open, e.g. when the flag is already 2 after a
					// finished clock-out.
					Toast.makeText(context, context.getResources().getString(R.string.wid_error_erst_kommen), Toast.LENGTH_LONG).show();
				}

				databaseHelper.close();
			} else {
				Toast.makeText(context, context.getResources().getString(R.string.alert_meldung_only_pro), Toast.LENGTH_LONG).show();
			}

			// refresh
			appWidgetManager.updateAppWidget(widget, remoteViews);
		}

		// Passes every intent on, so AppWidgetProvider still dispatches its standard broadcasts,
		// such as updates, to onUpdate.
		super.onReceive(context, intent);
	}

}
