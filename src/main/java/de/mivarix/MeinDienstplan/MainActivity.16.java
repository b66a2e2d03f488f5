package de.mivarix.MeinDienstplan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;
import app.roster.HolidayCalendar;
import app.roster.MultiUserShiftTask;
import app.roster.PlanRecord;
import app.roster.RosterDatabase;
import app.roster.ShiftData;
import app.roster.ShiftOptimizeTask;
import app.roster.SwipeListener;
import app.roster.TeamEntry;
import settings.Settings2;
import ui.shift.ShiftCellView;

import java.io.File;
import java.io.FileFilter;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class MainActivity extends Activity
{
	private static String logTag         	= "MeinDienstplan";
	private static String datenschutzPrefsName = MainActivity.packagePrefix + "prefs_name_datenschutz";
	private static String datePrefKey    	= MainActivity.packagePrefix + "prefs_name_datum";
	private static int defaultMode			= 2;
	
	private Calendar today		   = Calendar.getInstance();
	private Calendar calendar      = Calendar.getInstance();
    private Calendar todayCalendar = Calendar.getInstance();
    private SwipeListener dataStore;
    
	private Settings2 helper;
	
	private SharedPreferences prefs;
	private String currentTitle;
    
    private Context context 	= null;
    private List entries 		= null;
    private int borderWidth 		= 3;
        
    private int textSize 			= 0;
    private int ftagColor 			= 0;
    private int todayColor			= 0;
    private int ferienColor			= 0;
    private int dayIndex 			= 0;
    private int legendCount			= 12;
    
    private int cellIndex			= 0;
    private int listItemCount		= 0;
    private double hoursTarget  	= 0;
    private int lastSelectedCount;
    private int firstDayOfWeek		= 2; // Calendar.MONDAY
    
    private int dbChanged			= 0;
    
    private int screenWidth;
	private int screenHeight;
	private int columnIndex;
	private int cellHeight;
	private int cellWidth;
	private int cellSize;
	
	private boolean autoRotateDisabled = false;
	private boolean dataLoaded 	  = false;
	private double hoursFactor 	  = 0;
	
    private boolean compareMode   = false;
    private int compareUser1	  = 1;
    private int compareUser2 	  = 1;
    private int compareUser3 	  = 0;
    private int compareUser4 	  = 0;
    
    private List shiftList        = null;
    private List users			  = null;
    
    private boolean advancedMenu  = false;
    private String report		  = "";

	private int profileId = 1;

	private String backupPath = null;
	
	private boolean loaded=false;

	// Lässt nur Verzeichnisse zu
	FileFilter directoryFilter = new FileFilter()
	{
		@Override
		public boolean accept(File file)
		{
			return file.isDirectory();
		}
	};
	
	/**
	 * Fills a 7x8 grid: row 0 is the header and is only resized, column 0 holds week numbers, and
	 * columns 1 to 7 hold days. On entry calendar must be on the first date of row 1. It moves one
	 * day per day cell, so it ends 42 days later. The today field gives the month being shown;
	 * todayCalendar is only used to mark the current date.
	 */
	public boolean drawMonthGrid(ShiftCellView[][] zellen, int width, int height)
	{
		// Tabelle: MONAT
		// Spalte mit Kalenderwochen
		
		// Stunden auf Null setzen
		hoursFactor = 0;

		List userFerien = null;
		List userFeiertage = null;

		RosterDatabase db  = new RosterDatabase(this);
		HolidayCalendar cal = new HolidayCalendar(context, calendar.get(Calendar.YEAR));

		// Bundesländerkürzel laden
		String bundesStringOpenHoliday = db.getSetting("bundesland", profileId);
		
		if (bundesStringOpenHoliday != null)
		{
			userFeiertage = cal.holidaysForRegion(bundesStringOpenHoliday);
		}
		
		HolidayLoader ferienLoader = new HolidayLoader(context, this, calendar.get(Calendar.YEAR));

		// Multiuser
		String bundeslandFerienString = db.getSetting("ferien", profileId);

		if (bundeslandFerienString != null)
		{
			userFerien = ferienLoader.getHolidays(bundeslandFerienString);
		}

		/* Settings einlesen, danach wird die DB geschlossen */
		String showBemString		= db.getSetting("showBem", profileId);
		boolean showBem 			= showBemString != null && showBemString.toString().equals("yes");
		String showBemTextString	= db.getSetting("showBemText", profileId);
		boolean showBemText			= showBemTextString != null && showBemTextString.toString().equals("yes");
		String showShortString		= db.getSetting("showShort", profileId);
		boolean showShort			= showShortString != null && showShortString.toString().equals("yes");
		String showOnlyMonthString	= db.getSetting("showOnlyMonth", profileId);
		// Each flag is true only on an exact, case-sensitive match, and a missing setting counts
		// as false.
		boolean showOnlyMonth		= showOnlyMonthString != null && showOnlyMonthString.toString().equals("YES");

		db.close();

		// The report is only appended to here, never reset, while hoursFactor is set back to zero
		// on every call.
		report = report+"\n";

		int dayCount = 0;
		
		// Spalten mit Daten
		for (int zeile = 0; zeile <= 6; zeile++)
		{
			boolean schalter = true;
			
			for (int spalte = 0; spalte <= 7; spalte ++)
			{
				zellen[zeile][spalte].setWidth(width);
				zellen[zeile][spalte].setHeight(height);
				
				if (zeile == 0)
				{
					// Kopfzeile bleibt unverändert
				}
				else
				{
					// 1. Spalte mit Kalenderwochen
					if (spalte == 0)
					{
						int dayOfWeek = firstDayOfWeek;
						
						// The week number is read from the row's first day. When the week starts
						// on Sunday it is read one day later, on Monday, and on Saturday two days
						// later. The date is then moved back, because the day cells still need the
						// row's first date.
						if (dayOfWeek == 1)
						{
							// Wenn Sonntag 1. Tag der Woche, dann die KW einen Tag später lesen
							calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) +1);
							zellen[zeile][spalte].setText(Integer.toString(calendar.get(Calendar.WEEK_OF_YEAR)));
							calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) -1);	
						}
						else if (dayOfWeek == 7) 
						{
							// Wenn Samstag 1. Tag der Woche, dann die KW zwei Tage später lesen
							calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) +2);
							zellen[zeile][spalte].setText(Integer.toString(calendar.get(Calendar.WEEK_OF_YEAR)));
							calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) -2);
						}
						else
						{
							zellen[zeile][spalte].setText(Integer.toString(calendar.get(Calendar.WEEK_OF_YEAR)));
						}
						
						// Only rows 5 and 6 can lie entirely outside the shown month, so only
						// their first day is checked. Clearing schalter makes the rest of the row
						// GONE. Other days outside the month only become INVISIBLE, which keeps
						// their space in the grid.
						if (zeile > 4)
						{
							if(calendar.get(Calendar.MONTH) != today.get(Calendar.MONTH))
							{
								if (showOnlyMonth)
								{
									zellen[zeile][spalte].setVisibility(View.GONE);
									schalter = false;
								}
							}
						}
						
						// Hintergrund der KW-Spalte
						zellen[zeile][spalte].setMainColor(getResources().getColor(R.color.color_bg));
					}
					else
					{
						dayCount ++;

						zellen[zeile][spalte].setText(Integer.toString(calendar.get(Calendar.DATE)));

						boolean feiertag = false;

						// A holiday border takes precedence over a vacation border.
						if (containsToday(userFeiertage))
						{
							feiertag = true;
							zellen[zeile][spalte].setRahmenColor(ftagColor);
						}
						else
						{
							if (containsCurrentDate(userFerien) )
							{
								zellen[zeile][spalte].setRahmenColor(ferienColor);
							}
							else
							{
								zellen[zeile][spalte].setRahmenColor(getResources().getColor(R.color.color_bg));
							}
						}
						
						zellen[zeile][spalte].setRahmenWidth(borderWidth);
						
						// Schriftgröße auf die ShiftCellView
						if (textSize > 0)
						{
							zellen[zeile][spalte].setTextSize(textSize);
						}
						
						// Werte außerhalb der Grenze
						if(calendar.get(Calendar.MONTH) != today.get(Calendar.MONTH))
						{
							if (showOnlyMonth)
							{
								if (!schalter)
								{
									zellen[zeile][spalte].setVisibility(View.GONE);
								}
								else
								{
									zellen[zeile][spalte].setVisibility(View.INVISIBLE);
								}
							}
							else
							{
								// Wenn außerhalb des aktuellen Monats, dann Text ausgrauen
								zellen[zeile][spalte].setTextColor(getResources().getColor(R.color.color_text_grau));
							}
						}
						else
						{
							// Text je nach Wochentag o. Feiertag färben
							if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
							{
								zellen[zeile][spalte].setTextColor(getResources().getColor(R.color.color_son_feier));
							}
							else if (feiertag)
							{
								zellen[zeile][spalte].setTextColor(ftagColor);
							}
							else
							{
								zellen[zeile][spalte].setTextColor(getResources().getColor(R.color.color_text));
							}
							
							// Heute aus dem Kalender in einer eigenen Farbe
							if (todayCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && 
								todayCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && 
								todayCalendar.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH) )
							{
								// A holiday keeps its text color on the current date. The border
								// always switches to todayColor and overrides any holiday or
								// vacation border.
								if (feiertag == false)
								{
									zellen[zeile][spalte].setTextColor(todayColor);
								}
								
								zellen[zeile][spalte].setRahmenColor(todayColor);
							}
						}
						
						// Calendar.MONTH is zero-based, hence +1 here and below.
						String datum = formatDate(calendar.get(Calendar.DATE),  (calendar.get(Calendar.MONTH)+1), calendar.get(Calendar.YEAR));
						
						// Lädt den Dienst aus der DB
						PlanRecord eintrag_user1 = null;
						PlanRecord eintrag_user2 = null;
						PlanRecord eintrag_user3 = null;
						PlanRecord eintrag_user4 = null;
						
						if (compareMode)
						{
							eintrag_user1 = findEntry(datum, compareUser1);
							eintrag_user2 = findEntry(datum, compareUser2);
							
							if (compareUser3 > 0)
							{
								eintrag_user3 = findEntry(datum, compareUser3);
							}
							if (compareUser4 > 0)
							{
								eintrag_user4 = findEntry(datum, compareUser4);
							}
						}
						else
						{
							eintrag_user1 = findEntry(datum, profileId);
						}
						
						String datumHinzu = "";
						String datumHinzuMonat = "";
						String datumGanz  = "";
						
						if (calendar.get(Calendar.DATE) < 10)
						{
							datumHinzu = "0"+Integer.toString(calendar.get(Calendar.DATE));
						}
						else
						{
							datumHinzu = Integer.toString(calendar.get(Calendar.DATE));
						}
						
						if ((calendar.get(Calendar.MONTH)+1) < 10)
						{
							datumHinzuMonat = "0"+Integer.toString((calendar.get(Calendar.MONTH)+1));	
						}
						else
						{
							datumHinzuMonat = Integer.toString((calendar.get(Calendar.MONTH)+1));
						}
						
						// This gives day and month with two digits each; 5 March becomes "05.03".
						datumGanz = datumHinzu+"."+datumHinzuMonat;
						
						// Only user 1, or the profile outside compare mode, sets the main color,
						// the hours and the report. Users 2 to 4 only add colors in the compare
						// view.
						if (eintrag_user1 != null)
						{
							// Keine Gruppe
							if (eintrag_user1.getGroup() == null)
							{
								zellen[zeile][spalte].setMainColor(dayIndex);

								if (today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH))
						 		{
									report = report+getDayName(calendar)+"\t"+datumGanz+" \n";
						 		}
							}
							else
							{
								// Wenn eine Bemerkung vorhanden ist, dann auch setzen
								if(eintrag_user1.getLabel().toString().equals(""))
								{
									
								}
								else
								{
									if (showBem)
									{
										zellen[zeile][spalte].setShowRemarkInfo(true);

										if (showBemText)
										{
											zellen[zeile][spalte].setShowRemarkText(true);
											zellen[zeile][spalte].setBemerkung(eintrag_user1.getLabel());
										}
									}
								}
								
								// Wenn Gruppe vorhanden, dann den Hauptbereich setzen
								zellen[zeile][spalte].setMainColor(Color.parseColor(eintrag_user1.getGroup().getColor()));

								// Kurztext setzen (wird nur angezeigt wenn Option angekreuzt ist)
								if (eintrag_user1.getGroup() != null)
								{
									if (eintrag_user1.getGroup().getSubtitle() != null)
									{
										zellen[zeile][spalte].setShortText(eintrag_user1.getGroup().getSubtitle().toString());
									}
								}
								
								// Stundenanzahl 
						 		// Monat
						 		if (today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && eintrag_user1.getGroup() != null)
						 		{
						 			hoursFactor=hoursFactor+eintrag_user1.getGroup().getHours();
						 			
						 			// Berichtserstellung
						 			report = report+getDayName(calendar)+"\t"+datumGanz+"\t"+eintrag_user1.getGroup().getName()+ "\t" + eintrag_user1.getLabel() + "\t"+formatTime(eintrag_user1.getPosition(),eintrag_user1.getCount())+"\n";
						 		}
							}
						}
						else
						{
							zellen[zeile][spalte].setMainColor(dayIndex);
							
							if (today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH))
					 		{
								report = report+getDayName(calendar)+"\t"+datumGanz+" \n";
					 		}
						}

						if (showShort)
						{
							zellen[zeile][spalte].setShowShortText(true);
						}
						else
						{
							zellen[zeile][spalte].setShowShortText(false);
						}

						// The compare split is only drawn with advancedMenu. Short text is
						// switched off because the cell is divided. A missing entry or group falls
						// back to the plain day background.
						if (compareMode && advancedMenu)
						{
							zellen[zeile][spalte].setShowShortText(false);
							
							if (eintrag_user2 != null)
							{
								if (eintrag_user2.getGroup() != null)
								{
									zellen[zeile][spalte].setMainColor2(Color.parseColor(eintrag_user2.getGroup().getColor()));
								}
								else
								{
									zellen[zeile][spalte].setMainColor2(dayIndex);
								}
							}
							else
							{
								// Setzt den dummy Hintergrund
								zellen[zeile][spalte].setMainColor2(dayIndex);
							}

							zellen[zeile][spalte].setSplitLeftRight(true);

							// A third or fourth compare user turns the halves into quadrants. A
							// value of 0 means that slot is unused.
							if (compareUser3 > 0 || compareUser4 > 0)
							{
								if (eintrag_user3 != null)
								{
									if (eintrag_user3.getGroup() != null)
									{
										zellen[zeile][spalte].setMainColor3(Color.parseColor(eintrag_user3.getGroup().getColor()));
									}
									else
									{
										zellen[zeile][spalte].setMainColor3(dayIndex);
									}
								}
								else
								{
									// Setzt den dummy Hintergrund
									zellen[zeile][spalte].setMainColor3(dayIndex);
								}

								zellen[zeile][spalte].setSplitTopBottom(true);

								if (eintrag_user4 != null)
								{
									if (eintrag_user4.getGroup() != null)
									{
										zellen[zeile][spalte].setMainColor4(Color.parseColor(eintrag_user4.getGroup().getColor()));
									}
									else
									{
										zellen[zeile][spalte].setMainColor4(dayIndex);
									}
								}
								else
								{
									// Setzt den dummy Hintergrund
									zellen[zeile][spalte].setMainColor4(dayIndex);
								}

								zellen[zeile][spalte].setQuadrants(true);
							}
						}

						// These copies are final so the listeners can capture them. Index is the
						// cell's day position, 1 to 42, counted from the grid's first day and not
						// from the first of the month.
						final int index = dayCount;
						final int xp    = spalte;
						final int yp    = zeile;

						zellen[zeile][spalte].setOnTouchListener(new View.OnTouchListener()
					    {
							@Override
						    public boolean onTouch(View v, MotionEvent m)
						    {
							    // Only when the swipe listener reports the touch as a tap is the
							    // event consumed here. A false result lets the long click below
							    // still fire.
							    boolean result = getDataStore(MainActivity.this).onTouch(v, m);
						    	
							    if (result == true)
							    {
							    	setDialogOpen(MainActivity.this, true);
							    	
							    	if (isDataLoaded(MainActivity.this))
									{
							    		 // Wenn Daten raus kopiert werden sollen, dann Anzeige setzen
							    		assignShift(index,getFilterState(MainActivity.this),xp,yp);
									}
							    	else
									{
									    // Ansehen
									    if (getSelectedId(MainActivity.this) == 1)
									    {
									    	showEditShiftDialog(index); 
									    }
									    else if (getSelectedId(MainActivity.this) == 2)
									    {
									     	if (isAdvancedMode(MainActivity.this))
											{
												checkIndex(MainActivity.this, index);
											}
											else
											{
												showDayDetails(index,false);
											}
									    }
									    else if (getSelectedId(MainActivity.this) == 3)
									    {
									    	showHourCounter(index);
									    }
									    else
									    {
									    	showDayDetails(index,false);
									    }
									}
							    	return true;
							    }
							    else
							    {
							    	setDialogOpen(MainActivity.this, false);
							    }

						    	return false;
						    }
					    });
						
						zellen[zeile][spalte].setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v)
							{
								// Long clicks do nothing while shifts are being copied or a dialog
								// is open, so the submenu never opens on top of them.
								if (isDataLoaded(MainActivity.this) || isDialogOpen(MainActivity.this))
								{
									// Beim Kopieren oder offenem Dialog nichts tun
									return false;
								}
								else
								{
									// Zeige Untermenü der Tagesansicht
									showSubMenu(index);
									return true;
								}
							}
						});
						
						// Calendar is lenient by default, so date+1 rolls over into the next month
						// or year; for example 31.12. becomes 1.1. of the following year.
						calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE)+1);
					}
				}
			}
		}
		
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Ohne Titelleiste
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		// Fullscreen aus
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		
		context 		= this;

		prefs			= getSharedPreferences("example.meindienstplan", Context.MODE_PRIVATE);

		currentTitle	= prefs.getString(datenschutzPrefsName, "Abgelehnt");
		lastSelectedCount = prefs.getInt(datePrefKey, 0);
		
		Log.i(logTag,"Datenschutz: "+currentTitle+" - "+Integer.toString(lastSelectedCount));

		// The privacy dialog is skipped only if consent was stored as "Zugestimmt" and the stored
		// number is at least this threshold. Otherwise it is shown on every start.
		if (currentTitle.toString().equals("Zugestimmt") && lastSelectedCount >= 20180525)
		{
			
		}
		else
		{
			showPrivacyDialog();
		}
		
		// The result is SIGNATURE_MATCH only if the named package is installed and signed with the
		// same certificates as this app. That alone enables the advanced menu.
		int checkPro = context.getPackageManager().checkSignatures(getPackageName(), "example.MeinDienstplan.license");
		
		// Pro Version hier auswählen
		if (checkPro == PackageManager.SIGNATURE_MATCH)
		{
		    advancedMenu = true;
		}
		else
		{
		    advancedMenu = false;
		}

		RosterDatabase db = new RosterDatabase(this);
		
		// Automatisch drehen abgeschaltet?
		if ((Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0 ) == 1) && (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT))
		{
			/*
			 * Gerät ist gedreht (sensorgesteuert) und wird erlaubt
			 */
		}
		else
		{
			autoRotateDisabled = true;
		}
		
        // All three calendars need the same zone and first weekday, or week numbers and same-day
        // comparisons in drawMonthGrid would disagree.
        today.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        today.setFirstDayOfWeek(firstDayOfWeek);
        calendar.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        calendar.setFirstDayOfWeek(firstDayOfWeek);
        todayCalendar.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        todayCalendar.setFirstDayOfWeek(firstDayOfWeek);
        
		// Datenbankoperationen
		ShiftData schicht1 = db.getShiftById(1);
		String user_1_text = null;
		String user_1_text_akt = null;
		String schicht_1_text  = null;
		String compare1_text   = null;
		String compare2_text   = null;
		String compare3_text   = null;
		String compare4_text   = null;
		
		if (schicht1 != null)
		{
			schicht_1_text = schicht1.getName();
		}
		
		ShiftData schicht21 = db.getShiftById(21);
		if (schicht21 != null)
		{
			user_1_text = schicht21.getName();
		}
		
		// Benutzer abfragen
		String user_1 = db.getUserName(1);
		if (user_1 != null)
		{
			user_1_text_akt = user_1;
		}
		
		// Aktuellen Profilnamen abrufen
		String profil_1 = db.getSetting("aktueller_user",1);
		if (profil_1 != null)
		{
			user_1_text_akt = profil_1;
		}

		// Vergleichsbenutzer abfragen
		compare1_text = db.getSetting("vergleich_user1",profileId);
		compare2_text = db.getSetting("vergleich_user2",profileId);
		compare3_text = db.getSetting("vergleich_user3",profileId);
		compare4_text = db.getSetting("vergleich_user4",profileId);

		// Meine Schicht
		if (compare1_text != null)
		{
			compareUser1 = parseIntSafe(compare1_text);
		}

		// Schichten mit denen verglichen werden soll
		if (compare2_text != null)
		{
			compareUser2 = parseIntSafe(compare2_text);
		}
		if (compare3_text != null)
		{
			compareUser3 = parseIntSafe(compare3_text);
		}
		if (compare4_text != null)
		{
			compareUser4 = parseIntSafe(compare4_text);
		}

		// Standardwerte setzen wenn nicht vorhanden
		if (user_1_text_akt == null)
		{
			db.insertUser("user1");
		}
		
		// A missing shift 1 means no default shifts exist yet. A missing shift 21 triggers the
		// nine extra types. The two checks are independent, so either set can be added alone.
		if (schicht_1_text == null)
		{
			db.insertDefaultShifts();
				
			legendCount = 12;
		}
		
		if (user_1_text == null)
		{
			db.insertShiftType(getResources().getString(R.string.schicht_13).toString(),"2F","2F","2F",1);
			db.insertShiftType(getResources().getString(R.string.schicht_14).toString(),"2F","2F","2F",1);
			db.insertShiftType(getResources().getString(R.string.schicht_15).toString(),"2F","2F","2F",1);
			db.insertShiftType(getResources().getString(R.string.schicht_16).toString(),"2F","2F","2F",1);
			db.insertShiftType(getResources().getString(R.string.schicht_17).toString(),"2F","2F","2F",1);
			db.insertShiftType(getResources().getString(R.string.schicht_18).toString(),"2F","2F","2F",1);
			db.insertShiftType(getResources().getString(R.string.schicht_19).toString(),"2F","2F","2F",1);
			db.insertShiftType(getResources().getString(R.string.schicht_20).toString(),"2F","2F","2F",1);
			db.insertShiftType(getResources().getString(R.string.schicht_21).toString(),"2F","2F","2F",1);
			
			db.insertSetting("legende_count","12",profileId);
			
			legendCount = 12;
		}

		String optimize = db.getSetting("optimize", 1);
		boolean isOptimize = optimize != null && optimize.equals("uestd_ok");
		String multiusershift = db.getSetting("multiusershift", 1);
		boolean multiusershiftString=multiusershift != null && multiusershift.equals("multiusershift_ok");
		String aktueller_user = db.getSetting("aktueller_user",1);
		if(aktueller_user != null)
			profileId = parseIntSafe(aktueller_user);
		Intent intent = getIntent();
		int intent_user = parseIntSafe(intent.getStringExtra("user_id"));
		int intent_month = parseIntSafe(intent.getStringExtra("monat"));
		int intent_year = parseIntSafe(intent.getStringExtra("jahr"));
		
		// A user id of 0 leaves the stored profile and the current month unchanged.
		if(intent_user != 0)
		{
			profileId = intent_user;
			today.set(Calendar.YEAR, (intent_year-1));
			today.set(Calendar.MONTH, intent_month);
			today.set(Calendar.DATE, 1);
		}
		/* Einstellungen einlesen */

		String viewsimplklick = db.getSetting("viewSimpleKlick", profileId);
		if (viewsimplklick != null)
		{
			dbChanged = Integer.parseInt(viewsimplklick);
		}
		
		int startView = 0;
		String nStartView = db.getSetting("startView", profileId);
		if(nStartView != null)
		{
			try{
				startView = Integer.parseInt(nStartView);
			}catch(Exception e)
			{
				startView = 0;
			}
		}
		
		int yearStartCount = 0;
		String nYearStartCount = db.getSetting("yearStartViewCount", profileId);
		if(nYearStartCount != null)
		{
			try{
				yearStartCount = Integer.parseInt(nYearStartCount);
			}catch (Exception e)
			{
				yearStartCount = 0;
			}
		}
		else
		{
			db.insertSetting("yearStartViewCount", "0", profileId);
		}
		
		/* User holen */
		users = db.getUsers();
		
		/* multiusershift */
		if(multiusershiftString == false && users != null && (users.size() > 1 || ((TeamEntry)users.get(0)).getId() != 1))
		{ /* run multiusershift through database */
			Log.i("Dienstplan","multiusershift start");
			Toast.makeText(context, "create multi user shift", Toast.LENGTH_LONG).show();
			
			MultiUserShiftTask multiShift = new MultiUserShiftTask(context,this,profileId);
			multiShift.execute();
			profileId = 1;
		}
		
		// Berechtigung überprüfen
		if (advancedMenu == false)
		{
			/* Nur Legende abrufen */
			shiftList = db.getShiftsForUser(profileId);
		}
		else
		{
			shiftList = db.getOrderedShiftsForUser(profileId);
			
			// An empty ordered legend shows error 1, but startup continues.
			if (shiftList.size() == 0)
			{
				showLegendError(1);
			}
			
			// The folder is created on a background thread. From Android Q on, the app's own
			// documents directory is used, but the writability check on the shared storage root
			// still gates both cases.
			final Thread paintThread = new Thread(new Runnable() {
				@Override
				public void run()
				{
				    /* make directory */
		    		try 
		    		{
		    			if(android.os.Environment.getExternalStorageDirectory().canWrite())
			    		{
			    			File webDir = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() +"/"+getResources().getString(R.string.app_name)+"/");
							
			    			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			    			{
			    				webDir = new File(getAppContext(MainActivity.this).getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()+"/"+getResources().getString(R.string.app_name)+"/");
			    			}
			    			
							webDir.mkdirs();
			    		}
					} catch (Exception e)
					{
						Log.e(getLogTag(),"Thread: onCreate Create Ordner "+e.getMessage());
					}
				}
			});
			paintThread.start();
		}
		
		db.close();
		
		/* Soll Jahr angezeigt werden */
		if(startView == 1)
		{
			// A nonzero counter suppresses the year view once and resets the counter to 0, so the
			// next start with startView 1 opens it.
			if(yearStartCount == 0)
			{
				if(advancedMenu)
					startActivity(new Intent(MainActivity.this, YearActivity.class));
			}
			else
				db.updateSetting("yearStartViewCount", "0", profileId);
		}
		
		/* optimize done? */
		if(isOptimize == false)
		{
			Log.i("Dienstplan","optimize start");
			Toast.makeText(context, "optimize start", Toast.LENGTH_LONG).show();
			setTableVisibility(View.GONE);
			ShiftOptimizeTask optimize1 = new ShiftOptimizeTask(context,this);
			optimize1.execute();
		}
		else if(multiusershiftString || users.size() <= 1)
		{
			refreshLayout();
		}
		
		dataStore = new SwipeListener(context, this);
	}

	
}
