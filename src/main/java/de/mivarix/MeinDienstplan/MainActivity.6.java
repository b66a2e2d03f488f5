package de.mivarix.MeinDienstplan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.roster.CalendarSyncTask;
import app.roster.HolidayCalendar;
import app.roster.PlanRecord;
import app.roster.RosterDatabase;
import app.roster.SwipeListener;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends Activity
{
	private static String logTag = "MeinDienstplan";
	private SwipeListener dataStore;
	private int screenWidth, screenHeight, cellSize, cellHeight, cellWidth, cellHeight2;
	private Calendar calendar = Calendar.getInstance();
	private Context context = null;
	private List entries = null;
	private int borderWidth=3, textSize=0, ftagColor=0, todayColor=0, ferienColor=0;
	private int tag = 0, anzahlSpeichern = 12;
	private int stdBisZeit = 21, selectedView=0;
	private int ftagCal = 0, actionDay = 0;
	private boolean autoRotateDeaktiv = false, loadAll=false;
	private int passwordState = 0;
	private boolean autoSave = false, compareShift = false, advancedMenu = false;
	private String passwordOld = "";
	/**
	 * This is the profile number passed to every settings and plan lookup in showDayDetails.
	 */
	private int profil = 1;
	
	public void showAlert()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.alert_title));
		builder.setMessage(context.getResources().getString(R.string.alert_meldung2));
		builder.setCancelable(true);
		builder.setNeutralButton(context.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * This builds the detail dialog for the day at offset tag. pauseOpen starts the dialog with
	 * the pause rows expanded, and swiping recreates the dialog for tag+1 or tag-1.
	 */
	public void showDayDetails(final int tag, final boolean pauseOpen)
	{
		// Every dismiss path in this method is followed by unlockOrientationFor. A new close path
		// should keep that pairing.
		applyOrientation();
		Calendar currentDate = getDayCalendar(tag);
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.day_details);
		dialog.setTitle(formatDate2(currentDate.get(Calendar.DAY_OF_MONTH), currentDate.get(Calendar.MONTH) + 1, currentDate.get(Calendar.YEAR)));
		dialog.show();
		// Calendar.MONTH is zero-based, hence the +1. For example, March gives 3 in the key.
		final String key = formatDate(currentDate.get(Calendar.DAY_OF_MONTH), currentDate.get(Calendar.MONTH) + 1, currentDate.get(Calendar.YEAR));
		final RosterDatabase dbHelper = new RosterDatabase(context);
		final PlanRecord dutyByDate = dbHelper.getDutyByDate(key, profil);
		String stdDayHoursS = dbHelper.getSetting("tag_std", profil);
		double stdDayHours = 0, wochEndHours = 0, hoursSum = 0;
		// A missing, empty or unparsable tag_std leaves stdDayHours at 0, so no target is
		// subtracted.
		if (stdDayHoursS != null && !stdDayHoursS.toString().equals(""))
		{
			try
			{
				stdDayHours = Double.parseDouble(stdDayHoursS);
			}
			catch (Exception e)
			{
				Log.e(MainActivity.logTag, "infoCurrentDay parseDouble 3236");
			}
		}
		String wochEndHoursS = dbHelper.getSetting("we_tage", profil);
		// The same rule applies to we_tage: if it is missing or bad it stays 0, and no day counts
		// for the deduction.
		if (wochEndHoursS != null && !wochEndHoursS.toString().equals(""))
		{
			try
			{
				wochEndHours = Double.parseDouble(wochEndHoursS);
			}
			catch (Exception e)
			{
				Log.e(MainActivity.logTag, "infoCurrentDay parseDouble 3236");
			}
		}
		String strTemp = dbHelper.getSetting("stdinuhrzeit", profil);
		boolean stdInteger = false;
		// Only the exact value "YES" switches overtime display to hours-and-minutes formatting.
		// Any other value, or none, gives decimal output.
		if (strTemp != null && strTemp.toString().equals("YES"))
			stdInteger = true;
		String strFeiertag = "";
		if (advancedMenu)
		{
			String bundesland = dbHelper.getSetting("bundesland", profil);
			if (bundesland != null)
		    {
				HolidayCalendar feiertage = new HolidayCalendar(context, currentDate.get(Calendar.YEAR));
				// Unlike the key above, holidayName receives the zero-based month straight from
				// Calendar.
				strFeiertag = feiertage.holidayName(currentDate.get(Calendar.DAY_OF_MONTH), currentDate.get(Calendar.MONTH), bundesland);
		    }
		}
		dbHelper.close();
		final RelativeLayout dayDetailView = (RelativeLayout) dialog.findViewById(R.id.dayDetailView);		
		final TextView schichtWert = (TextView) dialog.findViewById(R.id.schicht);
		final TextView zeitWert = (TextView) dialog.findViewById(R.id.zeit);
		final EditText bemerkungWert = (EditText) dialog.findViewById(R.id.bemerkung);
		final TextView feiertagWert = (TextView) dialog.findViewById(R.id.feiertag);
		final TextView ueberstundenWert = (TextView) dialog.findViewById(R.id.ueberstunden_wert);
		final TextView ueberstundenInfo = (TextView) dialog.findViewById(R.id.ueberstunden_info);
		final TextView kommenWert = (TextView) dialog.findViewById(R.id.kommen_wert);
		final TextView kommenInfo = (TextView) dialog.findViewById(R.id.kommen_info);
		final TextView gehenWert = (TextView) dialog.findViewById(R.id.gehen_wert);
		final TextView gehenInfo = (TextView) dialog.findViewById(R.id.gehen_info);
		final ImageButton btnKommen = (ImageButton) dialog.findViewById(R.id.btnKommen);
		final ImageButton btnGehen = (ImageButton) dialog.findViewById(R.id.btnGehen);
		final ImageButton btnDel = (ImageButton) dialog.findViewById(R.id.btnDelete);
		final Button btnClose = (Button) dialog.findViewById(R.id.button_close);
		final Button btnEDienst = (Button) dialog.findViewById(R.id.button_neuerEintrag);
		final Button btnSavePlan = (Button) dialog.findViewById(R.id.button_speichern);
		final ImageButton btnPauseMinMax = (ImageButton) dialog.findViewById(R.id.btnPauseUpDown);
		final TextView pauseInfo = (TextView) dialog.findViewById(R.id.pause_info);
		final TextView beginnPause = (TextView) dialog.findViewById(R.id.pauseStart_wert);
		final TextView beginnPauseInfo = (TextView) dialog.findViewById(R.id.pauseStart_info);
		final ImageButton btnBeginnPause = (ImageButton) dialog.findViewById(R.id.btnPauseStart);
		final TextView endePause = (TextView) dialog.findViewById(R.id.pauseEnde_wert);
		final TextView endePauseInfo = (TextView) dialog.findViewById(R.id.pauseEnde_info);
		final ImageButton btnEndePause = (ImageButton) dialog.findViewById(R.id.btnPauseEnde);
		final ImageButton btnKrank = (ImageButton) dialog.findViewById(R.id.btnKrank);
		final ImageButton btnUrlaub = (ImageButton) dialog.findViewById(R.id.btnUrlaub);
		final Dialog dialogRef = dialog;
		if (dutyByDate != null)
		{
			if (dutyByDate.getColorGreen() == 1)
				btnKrank.setImageDrawable(getResources().getDrawable(R.drawable.smilie_krank_aktiv));
			else
				btnKrank.setImageDrawable(getResources().getDrawable(R.drawable.smilie_krank_deaktiv));
			if (dutyByDate.getColorBlue() == 1)
				btnUrlaub.setImageDrawable(getResources().getDrawable(R.drawable.smilie_urlaub_aktiv));
			else
				btnUrlaub.setImageDrawable(getResources().getDrawable(R.drawable.smilie_urlaub_deaktiv));
		}
		else
		{
			btnKrank.setImageDrawable(getResources().getDrawable(R.drawable.smilie_krank_deaktiv));
			btnUrlaub.setImageDrawable(getResources().getDrawable(R.drawable.smilie_urlaub_deaktiv));
		}
		if (pauseOpen)
		{
			pauseInfo.setText(getResources().getString(R.string.wid_button_pause_up));
			btnPauseMinMax.setImageDrawable(getResources().getDrawable(android.R.drawable.arrow_up_float));
			beginnPause.setVisibility(View.VISIBLE);
			beginnPauseInfo.setVisibility(View.VISIBLE);
			btnBeginnPause.setVisibility(View.VISIBLE);
			endePause.setVisibility(View.VISIBLE);
			endePauseInfo.setVisibility(View.VISIBLE);
			btnEndePause.setVisibility(View.VISIBLE);
			
		}
		// This runs after the pauseOpen block, so without the advanced menu the pause rows stay
		// hidden even when pauseOpen is true.
		if (!advancedMenu)
		{
			// Advanced mode notInstalled
			gehenInfo.setVisibility(View.GONE);
			gehenWert.setVisibility(View.GONE);
			btnKommen.setVisibility(View.GONE);
			kommenInfo.setVisibility(View.GONE);
			kommenWert.setVisibility(View.GONE);
			btnGehen.setVisibility(View.GONE);
			btnPauseMinMax.setVisibility(View.GONE);
			pauseInfo.setVisibility(View.GONE);
			beginnPause.setVisibility(View.GONE);
			beginnPauseInfo.setVisibility(View.GONE);
			btnBeginnPause.setVisibility(View.GONE);
			endePause.setVisibility(View.GONE);
			endePauseInfo.setVisibility(View.GONE);
			btnEndePause.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)ueberstundenWert.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ueberstundenWert.setLayoutParams(params); //causes layout update
		}
		else
		{
			// An empty holiday name hides the label. The label's visibility is then read later as
			// "this day is a holiday".
			if (strFeiertag.toString().equals(""))
				feiertagWert.setVisibility(View.GONE);
			else
			{
				feiertagWert.setVisibility(View.VISIBLE);
				feiertagWert.setText(strFeiertag);
				feiertagWert.setTextColor(ftagColor);
				feiertagWert.setWidth(screenWidth-20);
				feiertagWert.setHeight(cellHeight);
			}
			
		}
		
		btnKrank.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The sick flag is re-read from the database on every tap instead of from
				// dutyByDate, so repeated taps alternate between 1 and 0 even though dutyByDate is
				// never refreshed.
				if (isAdvancedMode(MainActivity.this))
				{
					ImageView kr = (ImageButton) dialogRef.findViewById(R.id.btnKrank);
					RosterDatabase dbHelper2 = new RosterDatabase(getAppContext(MainActivity.this));
					if (dutyByDate != null)
					{
						int durchgestrichen = dbHelper2.getSickFlag(dutyByDate.getPlanId());
						if (durchgestrichen == 0) // Krank hinzufügen
						{
							dbHelper2.updateDutySick(dutyByDate.getPlanId(), 1);
							kr.setImageDrawable(getResources().getDrawable(R.drawable.smilie_krank_aktiv));
						}
						else
						{
							dbHelper2.updateDutySick(dutyByDate.getPlanId(), 0);
							kr.setImageDrawable(getResources().getDrawable(R.drawable.smilie_krank_deaktiv));
						}
					}
					else
					{
						AlertDialog.Builder AlertDialog = new AlertDialog.Builder(getAppContext(MainActivity.this));
						AlertDialog.setTitle(getResources().getString(R.string.alert_title));
						AlertDialog.setMessage(getResources().getString(R.string.alert_meldung_0Dienste));
						AlertDialog.setCancelable(true);
						AlertDialog.setNeutralButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id2)
							{
								dialog.dismiss();
								unlockOrientationFor(MainActivity.this);
							}
						});
						AlertDialog.show();
					}
					dbHelper2.close();
				}
				else
					openProDialog(MainActivity.this);
			}
		});
		
		btnUrlaub.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (isAdvancedMode(MainActivity.this))
				{
					ImageView ua = (ImageButton) dialogRef.findViewById(R.id.btnUrlaub);
					RosterDatabase dbHelper2 = new RosterDatabase(getAppContext(MainActivity.this));
					if (dutyByDate != null)
					{
						// As with the sick button, the current vacation flag comes from the
						// database, so each tap flips the stored value.
						int durchgestrichen = dbHelper2.getVacationFlag(dutyByDate.getPlanId());
						if (durchgestrichen == 0) // Urlaub hinzufügen
						{
							dbHelper2.updateDutyVacation(dutyByDate.getPlanId(), 1);
							ua.setImageDrawable(getResources().getDrawable(R.drawable.smilie_urlaub_aktiv));
						}
						else
						{
							dbHelper2.updateDutyVacation(dutyByDate.getPlanId(), 0);
							ua.setImageDrawable(getResources().getDrawable(R.drawable.smilie_urlaub_deaktiv));
						}
					}
					else
					{
						AlertDialog.Builder AlertDialog = new AlertDialog.Builder(getAppContext(MainActivity.this));
						AlertDialog.setTitle(getResources().getString(R.string.alert_title));
						AlertDialog.setMessage(getResources().getString(R.string.alert_meldung_0Dienste));
						AlertDialog.setCancelable(true);
						AlertDialog.setNeutralButton(getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id2)
							{
								dialog.dismiss();
								unlockOrientationFor(MainActivity.this);
							}
						});
						AlertDialog.show();
					}
					dbHelper2.close();
				}
				else
					openProDialog(MainActivity.this);
			}
		});
		
		// The open or closed state is taken from the pause-start header's visibility, so all six
		// pause views must always be shown or hidden together.
		btnPauseMinMax.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				ImageButton btnPauseUpDown = (ImageButton)dialogRef.findViewById(R.id.btnPauseUpDown); // Umschalter Pause MIN bzw. MAX
				TextView btnPauseText = (TextView)dialogRef.findViewById(R.id.pause_info); //Button Pause Menu 
				TextView beginnPause = (TextView)dialogRef.findViewById(R.id.pauseStart_wert); //anzeige beginn Pause
				TextView beginnPauseInfo = (TextView)dialogRef.findViewById(R.id.pauseStart_info); //beginn Pause Infokopf
				ImageButton btnBeginnPause = (ImageButton)dialogRef.findViewById(R.id.btnPauseStart); //Button Beginn Pause
				TextView endePause = (TextView)dialogRef.findViewById(R.id.pauseEnde_wert); // anzeige Ende Pause
				TextView endePauseInfo = (TextView)dialogRef.findViewById(R.id.pauseEnde_info); // Ende Pause Infokopf
				ImageButton btnEndePause = (ImageButton)dialogRef.findViewById(R.id.btnPauseEnde); // Button Ende Pause
				
				if (beginnPauseInfo.getVisibility() == View.VISIBLE) // Pausenbereich ist geöffnet
				{
					btnPauseText.setText(getResources().getString(R.string.wid_button_pause_down));
					btnPauseUpDown.setImageDrawable(getResources().getDrawable(android.R.drawable.arrow_down_float));
					beginnPause.setVisibility(View.GONE);
					beginnPauseInfo.setVisibility(View.GONE);
					btnBeginnPause.setVisibility(View.GONE);
					endePause.setVisibility(View.GONE);
					endePauseInfo.setVisibility(View.GONE);
					btnEndePause.setVisibility(View.GONE);
					
				}
				else
				{
					btnPauseText.setText(getResources().getString(R.string.wid_button_pause_up));
					btnPauseUpDown.setImageDrawable(getResources().getDrawable(android.R.drawable.arrow_up_float));
					beginnPause.setVisibility(View.VISIBLE);
					beginnPauseInfo.setVisibility(View.VISIBLE);
					btnBeginnPause.setVisibility(View.VISIBLE);
					endePause.setVisibility(View.VISIBLE);
					endePauseInfo.setVisibility(View.VISIBLE);
					btnEndePause.setVisibility(View.VISIBLE);
				}
			}
		});
		
		final Dialog dialogFinal = dialog;
		dayDetailView.setOnTouchListener(new View.OnTouchListener()
		{
			int startX = 0;
			int startY = 0;
			int endX = 0;
			int endY = 0;
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				final int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN)
				{
					startX = (int) event.getX();
					startY = (int) event.getY();
				}
				else if (action == MotionEvent.ACTION_UP)
				{
					endX = (int) event.getX();
					endY = (int) event.getY();
					// The swipe threshold is 70 pixels of horizontal travel. For example, a touch
					// down at x=300 and up at x=200 gives 100, which opens the next day. The
					// comparison is strict for a left swipe and inclusive for a right swipe.
					// Vertical movement is recorded but never checked.
					if (startX - endX > 70)
					{
						// Nächster Tag
						showDayDetails(tag + 1,false);
						dialogFinal.dismiss();
						unlockOrientationFor(MainActivity.this);
					}
					else if (startX - endX <= -70)
					{
						// Vortag
						showDayDetails(tag - 1,false);
						dialogFinal.dismiss();
						unlockOrientationFor(MainActivity.this);
					}
				}
				
				// Returning true consumes ACTION_DOWN, which is needed for this listener to
				// receive the matching ACTION_UP.
				return true;
			}
		});
		boolean planIsValid=true;
		if (dutyByDate != null) // Dienst vorhanden
		{
			int wochenTag = currentDate.get(Calendar.DAY_OF_WEEK);
			boolean Wochenende = false;
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this is true for the first
			// N days counted from Monday, where N is the we_tage setting. For example, 5 marks
			// Monday to Friday, 6 adds Saturday and 7 adds Sunday. On those days the standard day
			// hours are subtracted as the target.
			if (((wochenTag == 7) & (wochEndHours >= 6)) ||
					((wochenTag == 6) & (wochEndHours >= 5)) ||
					((wochenTag == 5) & (wochEndHours >= 4)) ||
					((wochenTag == 4) & (wochEndHours >= 3)) ||
					((wochenTag == 3) & (wochEndHours >= 2)) ||
					((wochenTag == 2) & (wochEndHours >= 1)) ||
					((wochenTag == 1) & (wochEndHours >= 7)))
				Wochenende = true;
			
			// The holiday label's visibility is the only holiday signal here. It is set in the
			// advanced branch above, so that branch must run before this block. A holiday cancels
			// the target deduction.
			if (feiertagWert.getVisibility() == android.view.View.VISIBLE)
				Wochenende = false;
			
			try
			{
				// Worked hours are stored as two integers and joined with a dot into a decimal
				// string. If parsing fails, the error is logged and hoursSum stays 0.
				String strg = dutyByDate.getPosition() + "." + padTwoDigits2(dutyByDate.getCount());
				hoursSum = parseDoubleSafe(strg);
			}
			catch (Exception e)
			{
				Log.e(MainActivity.logTag, e.toString());
			}
			if (Wochenende)
				hoursSum = hoursSum - stdDayHours;
			else
			{
				// This is reached on a Saturday only when we_tage is at least 5.5 but below 6,
				// because 6 or more already took the branch above. For example, with tag_std 8,
				// Saturday deducts 4 instead of 8.
				if (wochenTag == 7 && wochEndHours >= 5.5 && feiertagWert.getVisibility() != android.view.View.VISIBLE)
					hoursSum = hoursSum - (stdDayHours/2); // Samstag abzüglich
			}
			
			// A sick or vacation day always shows zero overtime, whatever the deductions above
			// produced, and its time controls are hidden.
			if (dutyByDate.getColorBlue() == 1 || dutyByDate.getColorGreen() == 1) // Urlaub oder Krank
			{
				btnKommen.setVisibility(4); // 4 = invisible
				btnGehen.setVisibility(View.GONE);
				btnPauseMinMax.setVisibility(View.GONE);
				kommenWert.setVisibility(View.GONE);
				kommenInfo.setVisibility(View.GONE);
				gehenWert.setVisibility(View.GONE);
				gehenInfo.setVisibility(View.GONE);
				pauseInfo.setVisibility(View.GONE);
				hoursSum = 0.0;
			}
			else
			{
				btnKommen.setVisibility(View.VISIBLE);
				btnGehen.setVisibility(View.VISIBLE);
				btnPauseMinMax.setVisibility(View.VISIBLE);
				kommenWert.setVisibility(View.VISIBLE);
				kommenInfo.setVisibility(View.VISIBLE);
				gehenWert.setVisibility(View.VISIBLE);
				gehenInfo.setVisibility(View.VISIBLE);
				pauseInfo.setVisibility(View.VISIBLE);
			}
			if (dbHelper.getShiftById(selectedView) != null)
			{
				if (isLightColor(dbHelper.getShiftById(selectedView).getColor()))
					schichtWert.setTextColor(context.getResources().getColor(R.color.color_text));
				else
					schichtWert.setTextColor(context.getResources().getColor(R.color.color_text_grau));
			}
			schichtWert.setText(dutyByDate.getGroup().getName());
			// Color.parseColor throws IllegalArgumentException if the stored shift color is not a
			// valid color string.
			schichtWert.setBackgroundColor(Color.parseColor(dutyByDate.getGroup().getColor()));
			// A shift whose start and end are both 00:00 is treated as having no time range, and
			// the time row is hidden.
			if (dutyByDate.getGroup().getStartTime().toString().equals("00:00") && dutyByDate.getGroup().getEndTime().toString().equals("00:00"))
			{
				zeitWert.setVisibility(View.GONE);
			}
			else
				zeitWert.setText(dutyByDate.getGroup().getStartTime() + " - " + dutyByDate.getGroup().getEndTime());
			bemerkungWert.setText(dutyByDate.getLabel());
			if (stdInteger)
				ueberstundenWert.setText(formatHours(hoursSum));
			else
				ueberstundenWert.setText(formatDecimal(hoursSum));
			// Only a negative balance uses color_r. Zero and positive balances use color_g.
			if (hoursSum < 0)
				ueberstundenWert.setTextColor(getResources().getColor(R.color.color_r));
			else
				ueberstundenWert.setTextColor(getResources().getColor(R.color.color_g));
			// The plan record's fields are reused as clock times. VersionMajor/Minor hold arrival,
			// ReleaseMajor/Minor hold departure, Weekday/Hours hold pause start, and
			// Minutes/BreakMinutes hold pause end, each as hours and minutes.
			kommenWert.setText(padTwoDigits2(dutyByDate.getVersionMajor()) + ":" + padTwoDigits2(dutyByDate.getVersionMinor()));
			gehenWert.setText(padTwoDigits2(dutyByDate.getReleaseMajor()) + ":" + padTwoDigits2(dutyByDate.getReleaseMinor()));
			beginnPause.setText(padTwoDigits2(dutyByDate.getWeekday()) + ":" + padTwoDigits2(dutyByDate.getHours()));
			endePause.setText(padTwoDigits2(dutyByDate.getMinutes()) + ":" + padTwoDigits2(dutyByDate.getBreakMinutes()));
			// These are copies taken when the dialog is built. Each time editor receives the other
			// three times as they were at that moment, not as later edited.
			final int hhKommen = dutyByDate.getVersionMajor(), mmKommen = dutyByDate.getVersionMinor();
			final int hhGehen = dutyByDate.getReleaseMajor(), mmGehen = dutyByDate.getReleaseMinor();
			final int hhBeginnPause = dutyByDate.getWeekday(), mmBeginnPause = dutyByDate.getHours();
			final int hhEndePause = dutyByDate.getMinutes(), mmEndePause = dutyByDate.getBreakMinutes();
			final Calendar cal = currentDate;
			final PlanRecord dyTemp = dutyByDate;
			// 1.) delete Day
			btnDel.setOnClickListener(new DeleteDayListener(MainActivity.this, cal, dialogRef));
			final Dialog dialogRef2 = dialogRef;
			btnKommen.setOnClickListener(new ArrivalTimeEditor(MainActivity.this, hhKommen, mmKommen, dialogRef2, hhGehen, mmGehen, hhBeginnPause, mmBeginnPause, hhEndePause, mmEndePause, dyTemp, tag));
			btnGehen.setOnClickListener(new DepartureTimeEditor(MainActivity.this, hhGehen,mmGehen,dialogRef,hhKommen,mmKommen,hhBeginnPause,mmBeginnPause,hhEndePause,mmEndePause,dyTemp,tag));
			btnBeginnPause.setOnClickListener(new DepartureShiftTimeEditor(MainActivity.this, hhBeginnPause, mmBeginnPause, dialogRef, hhKommen, mmKommen, hhGehen, mmGehen, hhEndePause, mmEndePause, dyTemp, tag));
			btnEndePause.setOnClickListener(new DepartureOverrideTimeEditor(MainActivity.this, hhEndePause, mmEndePause, dialogRef, hhKommen, mmKommen, hhGehen, mmGehen, hhBeginnPause, mmBeginnPause, dyTemp, tag));
		}
		else
		{
			// Kein Dienst
			btnSavePlan.setClickable(false);
			// Without a plan entry, the save button writes nothing and only closes the dialog.
			planIsValid=false;
			bemerkungWert.setVisibility(View.GONE);
			ueberstundenInfo.setVisibility(View.GONE);
			zeitWert.setVisibility(View.GONE);
			kommenInfo.setVisibility(View.GONE);
			kommenWert.setVisibility(View.GONE);
			btnKommen.setVisibility(View.GONE);
			gehenInfo.setVisibility(View.GONE);
			btnGehen.setVisibility(View.GONE);
			gehenWert.setVisibility(View.GONE);
			btnPauseMinMax.setVisibility(View.GONE);
			pauseInfo.setVisibility(View.GONE);
			beginnPauseInfo.setVisibility(View.GONE);
			beginnPause.setVisibility(View.GONE);
			endePauseInfo.setVisibility(View.GONE);
			endePause.setVisibility(View.GONE);
			btnBeginnPause.setVisibility(View.GONE);
			btnEndePause.setVisibility(View.GONE);
			btnDel.setVisibility(View.INVISIBLE);
			schichtWert.setText("N/A");
			schichtWert.setTextColor(getResources().getColor(R.color.color_text));
			schichtWert.setBackgroundColor(getResources().getColor(R.color.color_bg));
		}
		
		btnEDienst.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The submenu for the same day is opened before this dialog is dismissed.
				showSubMenu(tag);
				dialogRef.dismiss();
				unlockOrientationFor(MainActivity.this);
			}
		});
		
		final boolean planIsValid2=planIsValid;
		final PlanRecord dyTemp2 = dutyByDate;
		btnSavePlan.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The note is written only when a plan existed for the day. The dialog is
				// dismissed either way.
				if (planIsValid2)
				{
					EditText bemerkungWert = (EditText) dialogRef.findViewById(R.id.bemerkung);
					RosterDatabase dbHelper = new RosterDatabase(getAppContext(MainActivity.this));
					dbHelper.updateDutyNote(bemerkungWert.getText().toString(), dyTemp2.getPlanId());
					// The sync range starts and ends on the plan's own day.
					CalendarSyncTask calTask = new CalendarSyncTask(getAppContext(MainActivity.this), getWeekStartDay(MainActivity.this), 5, MainActivity.this, dyTemp2.getYear(), dyTemp2.getMonth(), dyTemp2.getDay(), dyTemp2.getYear(), dyTemp2.getMonth(), dyTemp2.getDay());
					String strCalSync = dbHelper.getSetting("calSync", getWeekStartDay(MainActivity.this));
			        // Calendar sync runs only when the calSync setting is exactly "YES".
			        if (strCalSync!=null) if (strCalSync.toString().equals("YES")) calTask.execute();
					dbHelper.close();
					// The grid is refreshed after the note has been written.
					refreshLayout();
				}
				dialogRef.dismiss();
				unlockOrientationFor(MainActivity.this);
			}
		});
		btnClose.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialogRef.dismiss();
				unlockOrientationFor(MainActivity.this);
			}
		});
	}
	
}
