package de.mivarix.MeinDienstplan;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import permissions.PermissionUtil;
import app.roster.CalendarSyncTask;
import app.roster.RosterDatabase;
import app.roster.SwipeListener;
import settings.Settings2;

public class MainActivity extends Activity {
	
	private SwipeListener dataStore;

	private String currentTitle;

    private Calendar calendar = Calendar.getInstance();
    private Calendar todayCalendar = Calendar.getInstance();
    
    private Settings2 helper;

	private Context context = null;
	
	private List entries = null;
	private int textSize = 0;
	
	private int todayColor = 0;
	
	/**
	 * Legend row count shown when no legende_count is stored.
	 */
	private int legendCount = 12;
	
	private int listItemCount = 0;

	private int columnIndex;
	
	private boolean dataLoaded = false;
	
	private int bottomRightShiftId = 0;

	private List users = null;
	
	private boolean advancedMenu = false;
	
	private int lastSelectedCount;
	
	private String headerText = "";
	
	/**
	 * Profile whose settings the configuration dialog loads.
	 */
	private int profileId = 1;
	
	private int exportMode = 0;
	
	private File pendingFile = null;
	
	private boolean bemerkungVisible = false;
	
	/**
	 * Value stored in exportMode when the dialog stops to request READ_CALENDAR.
	 */
	private static int MODE_ONE = 1;
	private static int MODE_TWO = 2;

	private int pendingCount = 0;
	
	/**
	 * Builds the configuration dialog, fills it from the settings stored for profileId, and
	 * attaches listeners that gate advanced options and save on confirm. It always returns true,
	 * including when it stops early to request calendar permission.
	 */
	public boolean showConfigDialog(){
		
		applyOrientation();
    	
    	final Dialog dialog = new Dialog(this);

    	dialog.setContentView(R.layout.konfig);
    	dialog.setTitle(getResources().getText(R.string.menu_konfig));
    	dialog.show();
    	
    	TextView headerInfo = (TextView) dialog.findViewById(R.id.info);
    	Button btnKonfigView = (Button) dialog.findViewById(R.id.btnKonfigView);
    	Button btnSave = (Button) dialog.findViewById(R.id.button3);
    	Button btnClose = (Button) dialog.findViewById(R.id.button4);
    	EditText anzZeilen = (EditText) dialog.findViewById(R.id.editText4);
    	EditText stdTag = (EditText) dialog.findViewById(R.id.editText1);
    	EditText stdMonat = (EditText) dialog.findViewById(R.id.editText2);
    	EditText initialUeWert = (EditText) dialog.findViewById(R.id.editText3);
    	TextView stdWe = (TextView) dialog.findViewById(R.id.info5);
    	Spinner spinWe = (Spinner) dialog.findViewById(R.id.spinner3);
    	TextView t8 = (TextView) dialog.findViewById(R.id.info8);
    	Spinner spinFt = (Spinner) dialog.findViewById(R.id.spinner4);
    	TextView t9 = (TextView) dialog.findViewById(R.id.info9);
    	Spinner spinFe = (Spinner) dialog.findViewById(R.id.spinner5);
    	TextView t10 = (TextView) dialog.findViewById(R.id.info10);
    	Spinner spinWTo = (Spinner) dialog.findViewById(R.id.spinner6);
    	TextView t11 = (TextView) dialog.findViewById(R.id.info11);
    	Spinner spinDa = (Spinner) dialog.findViewById(R.id.spinner7);
    	TextView t6 = (TextView) dialog.findViewById(R.id.info6);
    	ToggleButton chStd = (ToggleButton) dialog.findViewById(R.id.toggleButton1);
    	TextView t13 = (TextView) dialog.findViewById(R.id.info13);
    	ToggleButton chZeit = (ToggleButton) dialog.findViewById(R.id.toggleButton2);
    	TextView t15 = (TextView) dialog.findViewById(R.id.info15);
    	TextView t22 = (TextView) dialog.findViewById(R.id.info22);
    	TextView t12 = (TextView) dialog.findViewById(R.id.info12);
    	TextView t14 = (TextView) dialog.findViewById(R.id.info14);
    	TextView t16 = (TextView) dialog.findViewById(R.id.info16);
    	TextView t29 = (TextView) dialog.findViewById(R.id.info29);
    	ToggleButton chKal = (ToggleButton) dialog.findViewById(R.id.toggleButton3);
    	ToggleButton chErin = (ToggleButton) dialog.findViewById(R.id.toggleButton4);
    	ToggleButton chbem = (ToggleButton) dialog.findViewById(R.id.toggleButton5);
    	ToggleButton chshort = (ToggleButton) dialog.findViewById(R.id.toggleButton6);
    	ToggleButton chsharecal = (ToggleButton) dialog.findViewById(R.id.toggleButton7);
    	ToggleButton chShowOnlyMonth = (ToggleButton) dialog.findViewById(R.id.toggleButton8);
    	ToggleButton chshowbemText = (ToggleButton) dialog.findViewById(R.id.toggleButton9);
    	ToggleButton chStdinUhrzeit = (ToggleButton) dialog.findViewById(R.id.toggleButton10);
    	ToggleButton chCalIstzeit = (ToggleButton) dialog.findViewById(R.id.toggleButton11);
    	
    	Spinner spinCal = (Spinner) dialog.findViewById(R.id.spinner8);
    	EditText minBefore = (EditText) dialog.findViewById(R.id.editText5);
    	TextView t19 = (TextView) dialog.findViewById(R.id.info19);
    	Spinner viewSimple = (Spinner) dialog.findViewById(R.id.spinner9);
    	TextView t20 = (TextView) dialog.findViewById(R.id.info20);
    	Spinner startView = (Spinner) dialog.findViewById(R.id.spinner10);
    	TextView t23 = (TextView) dialog.findViewById(R.id.info23);
    	Spinner fastClick = (Spinner) dialog.findViewById(R.id.spinner11);
    	Spinner fastClick2 = (Spinner) dialog.findViewById(R.id.spinner12);
    	
    	TextView t21 = (TextView) dialog.findViewById(R.id.info21);
    	EditText ueGeld = (EditText) dialog.findViewById(R.id.editText6);
    	TextView t24 = (TextView) dialog.findViewById(R.id.info24);
    	EditText caldienstort = (EditText) dialog.findViewById(R.id.editText7);

    	// getDisplayCountry returns the country name in the default locale's language. The checks
    	// below only match when the name appears in exactly these spellings.
    	String locale = this.context.getResources().getConfiguration().locale.getDisplayCountry();

		String c = locale.toString();
		// The school-holiday spinner is offered only when the display country is "Deutschland".
		if(!c.equals("Deutschland")){
			t9.setVisibility(View.GONE);
	    	spinFe.setVisibility(View.GONE);
		}
		c = locale.toString();
		// The public-holiday spinner is offered only for these display country names; for any
		// other country it is hidden.
		if(!c.equals("Deutschland") && !c.equals("Österreich") && !c.equals("Nederland") && !c.equals("Australia")
				&& !c.equals("United Kingdom") && !c.equals("Belgien")){
			t8.setVisibility(View.GONE);
			spinFt.setVisibility(View.GONE);
		}
    	
    	chStd.setTextOn(getResources().getString(R.string.togglebutton_on));
    	chStd.setTextOff(getResources().getString(R.string.togglebutton_off));
    	
    	chZeit.setTextOn(getResources().getString(R.string.togglebutton_on));
    	chZeit.setTextOff(getResources().getString(R.string.togglebutton_off));
    	
    	chKal.setTextOn(getResources().getString(R.string.togglebutton_on));
    	chKal.setTextOff(getResources().getString(R.string.togglebutton_off));
    	
    	chErin.setTextOn(getResources().getString(R.string.togglebutton_on));
    	chErin.setTextOff(getResources().getString(R.string.togglebutton_off));
    	
    	chbem.setTextOn(getResources().getString(R.string.togglebutton_on));
    	chbem.setTextOff(getResources().getString(R.string.togglebutton_off));
    	
    	chshort.setTextOn(getResources().getString(R.string.togglebutton_on));
    	chshort.setTextOff(getResources().getString(R.string.togglebutton_off));
    	
    	chsharecal.setTextOn(getResources().getString(R.string.togglebutton_on));
    	chsharecal.setTextOff(getResources().getString(R.string.togglebutton_off));
    	
    	chShowOnlyMonth.setTextOn(getResources().getString(R.string.togglebutton_on));
    	chShowOnlyMonth.setTextOff(getResources().getString(R.string.togglebutton_off));
    	
    	chshowbemText.setTextOn(getResources().getString(R.string.togglebutton_on));
    	chshowbemText.setTextOff(getResources().getString(R.string.togglebutton_off));
    	
    	chStdinUhrzeit.setTextOn(getResources().getString(R.string.togglebutton_on));
    	chStdinUhrzeit.setTextOff(getResources().getString(R.string.togglebutton_off));
    	
    	chCalIstzeit.setTextOn(getResources().getString(R.string.togglebutton_on));
    	chCalIstzeit.setTextOff(getResources().getString(R.string.togglebutton_off));
    	
    	String[] werteArbeitstage = { "1", "2", "3", "4", "5", "5.5", "6", "7" };
    	// Positions in this list must match the bundesland codes mapped at the load step and the
    	// positions passed to getStateName on save. For example, position 1 is "BU" and position
    	// 41 is "BEFR".
    	String[] werteFeiertage = {	"keine Feiertage", "DE - bundeseinheitliche Feiertage", "DE - Baden-Württemberg", "DE - Bayern", "DE - Berlin", "DE - Brandenburg", "DE - Bremen", "DE - Hamburg",
    			"DE - Hessen", "DE - Mecklenburg-Vorpommern", "DE - Niedersachsen", "DE - Nordrhein-Westfalen", "DE - Rheinland-Pfalz", "DE - Saarland", "DE - Sachsen",
    			"DE - Sachsen-Anhalt", "DE - Schleswig-Holstein", "DE - Thüringen", "AT - gesetzlich", "AT - Burgenland", "AT - Kärnten", "AT - Niederösterreich",
    			"AT - Oberösterreich", "AT - Salzburg", "AT - Steiermark", "AT - Tirol", "AT - Vorarlberg", "AT - Wien", "AU - Australia", "EN - Alderney", "EN - England",
    			"EN - Guernsey", "EN - Isle of Man", "EN - Jersey", "EN - Nordirland", "EN - Schottland", "EN - Wales", "NL - Nederland", "BE - Belgien", "BE - Deutschsprachige Gemeinschaft",
    			"BE - Vlaamse Gemeenschap", "BE - communauté française" };
    	// This list has no nationwide entry, so position i (i > 0) here corresponds to position i
    	// + 1 in the public-holiday list. The save handler adds 1 before calling getStateName for
    	// that reason.
    	String[] werteFerientage = { "keine Ferien", "Baden-Württemberg", "Bayern", "Berlin", "Brandenburg", "Bremen", "Hamburg", "Hessen", "Mecklenburg-Vorpommern", "Niedersachsen", 
    			"Nordrhein-Westfalen", "Rheinland-Pfalz", "Saarland", "Sachsen", "Sachsen-Anhalt", "Schleswig-Holstein", "Thüringen"  };
    	// The order Monday, Sunday, Saturday matches the load mapping (son → 1, sam → 2, else 0)
    	// and the save mapping (position 1 → "son", 2 → "sam", anything else → "mon").
    	String[] werteWTage = { getResources().getString(R.string.montag), getResources().getString(R.string.sonntag), getResources().getString(R.string.samstag)};
    	// Calendar.MONTH is zero-based, hence the +1. On day 5 with MONTH 2 the entries start
    	// "05.03.", "05/03/" and "03/05/". The stored datumformat is the position 0, 1 or 2, not
    	// the text.
    	String[] werteDatum = { String.format("%02d", todayCalendar.get(Calendar.DAY_OF_MONTH)) + "." + String.format("%02d", (todayCalendar.get(Calendar.MONTH)+1))+ "." + todayCalendar.get(Calendar.YEAR) + " " + getResources().getString(R.string.datumDE),
    			String.format("%02d", todayCalendar.get(Calendar.DAY_OF_MONTH)) + "/" + String.format("%02d", (todayCalendar.get(Calendar.MONTH)+1))+ "/" + todayCalendar.get(Calendar.YEAR) + " " + getResources().getString(R.string.datumEN),
    			String.format("%02d", (todayCalendar.get(Calendar.MONTH)+1)) + "/"+ String.format("%02d", todayCalendar.get(Calendar.DAY_OF_MONTH)) + "/" + todayCalendar.get(Calendar.YEAR) + " " +getResources().getString(R.string.datumUS) };
    	String[] werteSubMenu = { getResources().getString(R.string.subMenu0), getResources().getString(R.string.subMenu1), getResources().getString(R.string.subMenu2), getResources().getString(R.string.subMenu3)};
    	String[] werteStartView = { getResources().getString(R.string.openOnStart0), getResources().getString(R.string.openOnStart1)};
    	// Both quick-action spinners share this list. Their stored values are positions "0".."8",
    	// so reordering the list changes what stored settings mean.
    	String[] werteMainMenu = { 	getResources().getString(R.string.menu_share),
    			getResources().getString(R.string.menu_heute),
    			getResources().getString(R.string.subMenu4),
    			getResources().getString(R.string.menu_yearview), getResources().getString(R.string.menu_vergleich),
    			getResources().getString(R.string.menu_konfig), getResources().getString(R.string.menu_close),
    			getResources().getString(R.string.menu_userview), 
    			getResources().getString(R.string.menu_sync)};
    	
    	RosterDatabase db = new RosterDatabase(this);
    	// Boolean settings use two spellings. showBem, showBemText, showShort, change_std and
    	// show_time are stored as "yes"/"no", while showUserCal, showOnlyMonth, stdinuhrzeit,
    	// calIstZeit, calSync and calErin use "YES"/"NO". equals is case-sensitive, so reader and
    	// writer must keep the same case.
    	String t = db.getValue("showBem", profileId);

    	if(t != null){
    		if(t.toString().equals("yes")) chbem.setChecked(true);
    		else chbem.setChecked(false);
    	}
    	else chbem.setChecked(false);
    
    	t = db.getValue("showBemText", profileId);
    	
    	if(t != null){
    		if(t.toString().equals("yes")) chshowbemText.setChecked(true);
    		else chshowbemText.setChecked(false);
    	}
    	else chshowbemText.setChecked(false);
    	
    	t = db.getValue("showShort", profileId);

    	if(t != null){
    		if(t.toString().equals("yes")) chshort.setChecked(true);
    		else chshort.setChecked(false);
    	}
    	else chshort.setChecked(false);
    	
    	t = db.getValue("showUserCal", profileId);

    	if(t != null){
    		if(t.toString().equals("YES")) chsharecal.setChecked(true);
    		else chsharecal.setChecked(false);
    	}
    	else chsharecal.setChecked(false);
    	
    	t = db.getValue("showOnlyMonth", profileId);
    	
    	if(t != null){
    		if(t.toString().equals("YES")) chShowOnlyMonth.setChecked(true);
    		else chShowOnlyMonth.setChecked(false);
    	}
    	else chShowOnlyMonth.setChecked(false);
    	
		t = db.getValue("stdinuhrzeit", profileId);
		
		if(t != null){
    		if(t.toString().equals("YES")) chStdinUhrzeit.setChecked(true);
    		else chStdinUhrzeit.setChecked(false);
    	}
		else chStdinUhrzeit.setChecked(false);
		
    	if(advancedMenu){
			minBefore.setInputType(InputType.TYPE_CLASS_NUMBER);
			
			// Without READ_CALENDAR, the dialog is dismissed and the method returns before any
			// listener is attached. exportMode records MODE_ONE, and the request uses code 3.
			if(PermissionUtil.checkPermission(this.context, Manifest.permission.READ_CALENDAR) !=
					PackageManager.PERMISSION_GRANTED){
				exportMode = MODE_ONE;
	    		ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.READ_CALENDAR}, 3);
	    		dialog.dismiss();
	    		
	    		return true;
			}
			
			ContentResolver cr = getContentResolver();
			String[] projection = new String[] {
				    CalendarContract.Calendars._ID,                           
				    CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
				    CalendarContract.Calendars.ACCOUNT_NAME };
			// The projection order fixes the column indexes read below: 0 is _ID, 1 is the display
			// name, 2 is the account name. Changing the order here changes what getString(0..2)
			// return.
			Cursor cursor = cr.query(CalendarContract.Calendars.CONTENT_URI, projection, null, null, CalendarContract.Calendars.ACCOUNT_NAME + " ASC");
			
			t = db.getValue("caldienstort", profileId);

			if(t != null){
				caldienstort.setText(t);
			}
			
			// A missing calAusw is treated as id 0 for preselection; a missing match leaves the
			// first entry selected.
			String auswCal = db.getValue("calAusw", profileId);
    		int calInt;
    		
    		if(auswCal != null) calInt = parseIntSafe(auswCal);
			else calInt = 0;
			
			String[] calendarList;
			int counter = 0;
			if(cursor != null){
				// The array is sized to the row count and filled by cursor position, so every
				// index gets a value once the cursor reaches the end.
				calendarList = new String[cursor.getCount()];
	    		if (cursor.moveToFirst()) {
	    			while (!cursor.isAfterLast()) {
		    			// Entry format is "<display name> (<account>) -<id>". The save handler
		    			// splits on "-" and takes the last piece as the calendar id, so the id
		    			// must stay last and after a "-".
		    			calendarList[cursor.getPosition()] = cursor.getString(1) + " ("+ cursor.getString(2) + ") -"+cursor.getString(0);
		    			// preselect the calendar stored in the settings
		    			if(calInt == parseIntSafe(cursor.getString(0))) counter = cursor.getPosition();
	    				cursor.moveToNext();
	    			}
	    		}
		    	else{
		    		calendarList = new String[1];
		    		calendarList[0] = getResources().getString(R.string.kalenderFehler);
		    		counter = 0;
		    	}
		    }
			else{
				calendarList = new String[1];
				calendarList[0] = getResources().getString(R.string.kalenderFehler);
	    		counter = 0;
			}
    		
    		ArrayAdapter<String> aaCalendar = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, calendarList);
    		aaCalendar.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		spinCal.setAdapter(aaCalendar);
    		spinCal.setSelection(counter);

			t = db.getValue("calZeit", profileId);
			
			if(t != null) minBefore.setText(t);
			else minBefore.setText("0");
	    	
			t = db.getValue("calIstZeit", profileId);

	    	if(t != null){
	    		if(t.toString().equals("YES")) chCalIstzeit.setChecked(true);
	    		else chCalIstzeit.setChecked(false);
	    	}
	    	else chCalIstzeit.setChecked(false);
			
    		t = db.getValue("calSync", profileId);
			
    		if(t != null){
    			if(t.toString().equals("YES")){
    				chKal.setChecked(true);
    			}
    			else chKal.setChecked(false);
    		}
    		else chKal.setChecked(false);
    		
    		// The reminder toggle is only loaded when sync is on. With sync off, the whole
    		// calendar block is hidden and chErin keeps its default state.
    		if(chKal.isChecked()){
	    		t = db.getValue("calErin", profileId);
    			
	    		if(t != null){
	    			if(t.toString().equals("YES")){
	    				chErin.setChecked(true);
	    			}
	    			else{
	    				chErin.setChecked(false);
	    			}
	    		}
	    		else{
    				chErin.setChecked(false);
	    		}
	    		
	    		// The minutes-before field and its label are shown only while the reminder is on.
	    		if(!chErin.isChecked()){
	    			t16.setVisibility(View.GONE);
	    			minBefore.setVisibility(View.GONE);
	    		}
	    	}
    		else{
    			t12.setVisibility(View.GONE);
    			t14.setVisibility(View.GONE);
    			t16.setVisibility(View.GONE);
    			t22.setVisibility(View.GONE);
    			t24.setVisibility(View.GONE);
    			t29.setVisibility(View.GONE);
    			spinCal.setVisibility(View.GONE);
    			chErin.setVisibility(View.GONE);
	    		minBefore.setVisibility(View.GONE);
	    		chsharecal.setVisibility(View.GONE);
	    		caldienstort.setVisibility(View.GONE);
	    		chCalIstzeit.setVisibility(View.GONE);
    		}
    	}
    	else{
			t12.setVisibility(View.GONE);
			t14.setVisibility(View.GONE);
			t16.setVisibility(View.GONE);
			t22.setVisibility(View.GONE);
			t24.setVisibility(View.GONE);
			t29.setVisibility(View.GONE);
			spinCal.setVisibility(View.GONE);
			chErin.setVisibility(View.GONE);
			minBefore.setVisibility(View.GONE);
			chsharecal.setVisibility(View.GONE);
    		caldienstort.setVisibility(View.GONE);
    		chCalIstzeit.setVisibility(View.GONE);
    	}
    	
    	// In non-advanced mode the toggle is reverted and the pro dialog opens. Without
    	// WRITE_CALENDAR, the permission is requested with code 2 and the toggle is unchecked.
    	// Only with the permission does toggling show or hide the calendar views.
    	chKal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){ 
    		@Override
    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    			if(isAdvancedMode(MainActivity.this)){
		    		if(PermissionUtil.checkPermission(getAppContext(MainActivity.this), Manifest.permission.WRITE_CALENDAR) ==
		    				PackageManager.PERMISSION_GRANTED){
		    			
		    			// The views are fetched again from the dialog by id rather than taken from
		    			// the enclosing method.
		    			TextView t12 = (TextView) dialog.findViewById(R.id.info12);
		    			Spinner spinCal = (Spinner) dialog.findViewById(R.id.spinner8);
		    			TextView t14 = (TextView) dialog.findViewById(R.id.info14);
		    			ToggleButton chErin = (ToggleButton) dialog.findViewById(R.id.toggleButton4);
				    	TextView t16 = (TextView) dialog.findViewById(R.id.info16);
				    	TextView minBefore = (EditText) dialog.findViewById(R.id.editText5);
				    	TextView  t22 = (TextView) dialog.findViewById(R.id.info22);
				    	ToggleButton chsharecal = (ToggleButton) dialog.findViewById(R.id.toggleButton7);
				    	TextView t24 = (TextView) dialog.findViewById(R.id.info24);
				    	TextView caldienstort = (EditText) dialog.findViewById(R.id.editText7);
				    	ToggleButton chCalIstzeit = (ToggleButton) dialog.findViewById(R.id.toggleButton11);
				    	TextView t29 = (TextView) dialog.findViewById(R.id.info29);
		    			if(isChecked){
		    				t12.setVisibility(View.VISIBLE);
			    			t14.setVisibility(View.VISIBLE);
			    			t22.setVisibility(View.VISIBLE);
			    			t24.setVisibility(View.VISIBLE);
			    			t29.setVisibility(View.VISIBLE);
				    		spinCal.setVisibility(View.VISIBLE);
			    			chErin.setVisibility(View.VISIBLE);
			    			chsharecal.setVisibility(View.VISIBLE);
			    			caldienstort.setVisibility(View.VISIBLE);
			    			chCalIstzeit.setVisibility(View.VISIBLE);
			    			
				    		if(chErin.isChecked()){
				    			t16.setVisibility(View.VISIBLE);
				    			minBefore.setVisibility(View.VISIBLE);
				    		}
				    		else{
				    			t16.setVisibility(View.GONE);
				    			minBefore.setVisibility(View.GONE);
				    		}
		    			}
		    			else{
		    				t12.setVisibility(View.GONE);
			    			t14.setVisibility(View.GONE);
			    			t16.setVisibility(View.GONE);
			    			t22.setVisibility(View.GONE);
			    			t24.setVisibility(View.GONE);
			    			t29.setVisibility(View.GONE);
				    		spinCal.setVisibility(View.GONE);
			    			chErin.setVisibility(View.GONE);
			    			minBefore.setVisibility(View.GONE);
			    			chsharecal.setVisibility(View.GONE);
				    		caldienstort.setVisibility(View.GONE);
				    		chCalIstzeit.setVisibility(View.GONE);
			    		}
		    		}
		    		else{
		    			ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.WRITE_CALENDAR}, 2);
		    	    	ToggleButton chKalGrund = (ToggleButton) dialog.findViewById(R.id.toggleButton3);
		    			chKalGrund.setChecked(false);
		    		}
    			}
    			else{
    				ToggleButton chkal = (ToggleButton) dialog.findViewById(R.id.toggleButton3);
		    		chkal.setChecked(false);
		    		openProDialog(MainActivity.this);
    			}
	    	}
	    });
    	
    	chErin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { 
    		@Override
    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    			if(isAdvancedMode(MainActivity.this)){
	    			TextView taste = (TextView) dialog.findViewById(R.id.info16);
			    	TextView minBefore = (EditText) dialog.findViewById(R.id.editText5);
			    	
		    		if(isChecked){
		    			taste.setVisibility(View.VISIBLE);
		    			minBefore.setVisibility(View.VISIBLE);
		    		}
		    		else{
		    			taste.setVisibility(View.GONE);
		    			minBefore.setVisibility(View.GONE);
		    		}
    			}
    			else{
    				ToggleButton taste1 = (ToggleButton) dialog.findViewById(R.id.toggleButton3);
		    		taste1.setChecked(false);
		    		openProDialog(MainActivity.this);
    			}
	    	}
	    });
    	
    	anzZeilen.setInputType(InputType.TYPE_CLASS_NUMBER);
    
    	t = db.getValue("legende_count", profileId);
    	
    	if(t != null) anzZeilen.setText(t);
    	else anzZeilen.setText(Integer.toString(legendCount));
    	
    	// Index 4 is "5" in werteArbeitstage. A stored 5, a missing value and any unlisted number
    	// all land there. Exact double comparison works because every listed value, including 5.5,
    	// is exactly representable.
    	int selSTag = 4;
    	t = db.getValue("we_tage", profileId);
    	
    	if(t != null){
    		double selSTag1 = parseDoubleSafe(t);
    		
    		if(selSTag1 == 1) selSTag = 0;
    		else if(selSTag1 == 2) selSTag = 1;
    		else if(selSTag1 == 3) selSTag = 2;
    		else if(selSTag1 == 4) selSTag = 3;
    		else if(selSTag1 == 5.5) selSTag = 5;
    		else if(selSTag1 == 6) selSTag = 6;
    		else if(selSTag1 == 7) selSTag = 7;
    		else selSTag = 4;
    	}
    	
    	// A missing or unknown code selects position 0, "keine Feiertage".
    	int selFt = 0;
    	t = db.getValue("bundesland", profileId);
    	
    	if(t != null){
    		if(t.toString().equals("BU")) selFt = 1;
    		else if(t.toString().equals("BW")) selFt = 2;
    		else if(t.toString().equals("BY")) selFt = 3;
    		else if(t.toString().equals("BE")) selFt = 4;
    		else if(t.toString().equals("BB")) selFt = 5;
    		else if(t.toString().equals("HB")) selFt = 6;
    		else if(t.toString().equals("HH")) selFt = 7;
    		else if(t.toString().equals("HE")) selFt = 8;
    		else if(t.toString().equals("MV")) selFt = 9;
    		else if(t.toString().equals("NI")) selFt = 10;
    		else if(t.toString().equals("NW")) selFt = 11;
    		else if(t.toString().equals("RP")) selFt = 12;
    		else if(t.toString().equals("SL")) selFt = 13;
    		else if(t.toString().equals("SN")) selFt = 14;
    		else if(t.toString().equals("ST")) selFt = 15;
    		else if(t.toString().equals("SH")) selFt = 16;
    		else if(t.toString().equals("TH")) selFt = 17;
    		else if(t.toString().equals("OE")) selFt = 18;
    		else if(t.toString().equals("OEBU")) selFt = 19;
    		else if(t.toString().equals("OEKA")) selFt = 20;
    		else if(t.toString().equals("OENI")) selFt = 21;
    		else if(t.toString().equals("OEOB")) selFt = 22;
    		else if(t.toString().equals("OESA")) selFt = 23;
    		else if(t.toString().equals("OEST")) selFt = 24;
    		else if(t.toString().equals("OETI")) selFt = 25;
    		else if(t.toString().equals("OEVO")) selFt = 26;
    		else if(t.toString().equals("OEWI")) selFt = 27;
    		else if(t.toString().equals("AU")) selFt = 28;
    		else if(t.toString().equals("ENAL")) selFt = 29;
    		else if(t.toString().equals("ENEN")) selFt = 30;
    		else if(t.toString().equals("ENGU")) selFt = 31;
    		else if(t.toString().equals("ENIM")) selFt = 32;
    		else if(t.toString().equals("ENJE")) selFt = 33;
    		else if(t.toString().equals("ENNI")) selFt = 34;
    		else if(t.toString().equals("ENSC")) selFt = 35;
    		else if(t.toString().equals("ENWA")) selFt = 36;
    		else if(t.toString().equals("NL")) selFt = 37;
    		else if(t.toString().equals("BEBE")) selFt = 38;
    		else if(t.toString().equals("BEDE")) selFt = 39;
    		else if(t.toString().equals("BEFL")) selFt = 40;
    		else if(t.toString().equals("BEFR")) selFt = 41;
    	}
    	
    	// A missing or unknown code selects position 0, "keine Ferien". The codes here are shifted
    	// by one against selFt because this list has no "BU".
    	int selFe = 0;
    	t = db.getValue("ferien", profileId);

    	if(t != null){
    		if(t.toString().equals("BW")) selFe = 1;
    		else if(t.toString().equals("BY")) selFe = 2;
    		else if(t.toString().equals("BE")) selFe = 3;
    		else if(t.toString().equals("BB")) selFe = 4;
    		else if(t.toString().equals("HB")) selFe = 5;
    		else if(t.toString().equals("HH")) selFe = 6;
    		else if(t.toString().equals("HE")) selFe = 7;
    		else if(t.toString().equals("MV")) selFe = 8;
    		else if(t.toString().equals("NI")) selFe = 9;
    		else if(t.toString().equals("NW")) selFe = 10;
    		else if(t.toString().equals("RP")) selFe = 11;
    		else if(t.toString().equals("SL")) selFe = 12;
    		else if(t.toString().equals("SN")) selFe = 13;
    		else if(t.toString().equals("ST")) selFe = 14;
    		else if(t.toString().equals("SH")) selFe = 15;
    		else if(t.toString().equals("TH")) selFe = 16;
    	} 	
    	
    	int selWT = 0;
    	t = db.getValue("firstday", profileId);

    	if(t != null){
    		if(t.toString().equals("sam")) selWT = 2;
    		else if(t.toString().equals("son")) selWT = 1;
    	} 	
    	
    	int selDa = 0;
    	t = db.getValue("datumformat", profileId);

    	if(t != null){
    		if(t.toString().equals("1")) selDa = 1;
    		else if(t.toString().equals("2")) selDa = 2;
    	} 	
    	
    	int selViewSimpleKlick = 0;
    	t = db.getValue("viewSimpleKlick", profileId);

    	if(t != null){
    		if(t.toString().equals("1")) selViewSimpleKlick = 1;
    		else if(t.toString().equals("2")) selViewSimpleKlick = 2;
    		else if(t.toString().equals("3")) selViewSimpleKlick = 3;
    	} 	
    	
    	int selStartView = 0;
    	t = db.getValue("startView", profileId);
    	
    	if(t != null){
    		if(t.toString().equals("1")) selStartView = 1;
    	}
    	
    	int selFastClick = 0;
    	t = db.getValue("fastClick", profileId);

    	if(t != null){
    		if(t.toString().equals("1")) selFastClick = 1;
    		else if(t.toString().equals("2")) selFastClick = 2;
    		else if(t.toString().equals("3")) selFastClick = 3;
    		else if(t.toString().equals("4")) selFastClick = 4;
    		else if(t.toString().equals("5")) selFastClick = 5;
    		else if(t.toString().equals("6")) selFastClick = 6;
    		else if(t.toString().equals("7")) selFastClick = 7;
    		else if(t.toString().equals("8")) selFastClick = 8;
    	} 	
    	
    	// The default index is 5, so a stored "5" and any unknown value both select position 5.
    	// The touch handler for fastClick2 resets to the same 5.
    	int selFastClick2 = 5;
    	t = db.getValue("fastClick2", profileId);

    	if(t != null){
    		if(t.toString().equals("1")) selFastClick2 = 1;
    		else if(t.toString().equals("2")) selFastClick2 = 2;
    		else if(t.toString().equals("3")) selFastClick2 = 3;
    		else if(t.toString().equals("4")) selFastClick2 = 4;
    		else if(t.toString().equals("0")) selFastClick2 = 0;
    		else if(t.toString().equals("6")) selFastClick2 = 6;
    		else if(t.toString().equals("7")) selFastClick2 = 7;
    		else if(t.toString().equals("8")) selFastClick2 = 8;
    	} 	
    	
    	stdTag.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
    	t = db.getValue("tag_std", profileId);
    	
    	if(t != null){
    		// Stored hour values are parsed and reformatted; a missing value shows "0.00".
    		stdTag.setText(formatDecimal(parseDoubleSafe(t)));
    	}
    	else stdTag.setText("0.00");
    	
    	stdMonat.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
    	t = db.getValue("monat_std", profileId);
    	
    	if(t != null) stdMonat.setText(formatDecimal(parseDoubleSafe(t)));
    	else stdMonat.setText("0.00");
    	
    	initialUeWert.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
    	
    	t = db.getValue("initial_ue_std", profileId);
    	
    	if(t != null) initialUeWert.setText(formatDecimal(parseDoubleSafe(t)));
    	else initialUeWert.setText("0.00");
    	
    	t = db.getValue("change_std", profileId);
    	
    	if(t != null){
    		if(t.toString().equals("yes")) chStd.setChecked(true);
    		else chStd.setChecked(false);
    	}
    	else chStd.setChecked(false);

    	t = db.getValue("show_time", profileId);
    	
    	if(t != null){
    		if(t.toString().equals("yes")) chZeit.setChecked(true);
    		else chZeit.setChecked(false);
    	}
    	else chZeit.setChecked(false);
    	
    	ueGeld.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
    	t = db.getValue("geldUeberstunden", profileId);
    	
    	// When nothing is stored, the field starts empty rather than "0.00" like the hour fields.
    	if(t != null) ueGeld.setText(t);
    	else ueGeld.setText("");

    	// The database is closed before the listeners run; the save handler opens its own
    	// instance.
    	db.close();
    	
    	ArrayAdapter<String> aaSpinnerArrayAdapter = new ArrayAdapter<String>(this,  
    	android.R.layout.simple_spinner_item, werteArbeitstage); 
		aaSpinnerArrayAdapter.setDropDownViewResource( 
		android.R.layout.simple_spinner_dropdown_item); 
		spinWe.setAdapter(aaSpinnerArrayAdapter);
		spinWe.setSelection(selSTag);
		
    	ArrayAdapter<String> a2SpinnerArrayAdapter = new ArrayAdapter<String>(this,  
    	    	    	android.R.layout.simple_spinner_item, werteFeiertage); 
    	a2SpinnerArrayAdapter.setDropDownViewResource( 
    	    	    	android.R.layout.simple_spinner_dropdown_item); 
    	spinFt.setAdapter(a2SpinnerArrayAdapter);
    	spinFt.setSelection(selFt);
    	
    	ArrayAdapter<String> a3SpinnerArrayAdapter = new ArrayAdapter<String>(this,  
	    	android.R.layout.simple_spinner_item, werteFerientage); 
		a3SpinnerArrayAdapter.setDropDownViewResource( 
		    	android.R.layout.simple_spinner_dropdown_item); 
		spinFe.setAdapter(a3SpinnerArrayAdapter);
		spinFe.setSelection(selFe);
		
		ArrayAdapter<String> a4SpinnerArrayAdapter = new ArrayAdapter<String>(this,  
	    	android.R.layout.simple_spinner_item, werteWTage); 
		a4SpinnerArrayAdapter.setDropDownViewResource( 
		    	android.R.layout.simple_spinner_dropdown_item); 
		spinWTo.setAdapter(a4SpinnerArrayAdapter);
		spinWTo.setSelection(selWT);
		
		ArrayAdapter<String> a5SpinnerArrayAdapter = new ArrayAdapter<String>(this,  
		    	android.R.layout.simple_spinner_item, werteDatum); 
		a5SpinnerArrayAdapter.setDropDownViewResource( 
	    	android.R.layout.simple_spinner_dropdown_item); 
		spinDa.setAdapter(a5SpinnerArrayAdapter);
		spinDa.setSelection(selDa);
		
		ArrayAdapter<String> aaViewSimple = new ArrayAdapter<String>(this,  
	    	android.R.layout.simple_spinner_item, werteSubMenu); 
		aaViewSimple.setDropDownViewResource( 
	    	android.R.layout.simple_spinner_dropdown_item); 
		viewSimple.setAdapter(aaViewSimple);
		viewSimple.setSelection(selViewSimpleKlick);
		
		ArrayAdapter<String> aaStartView = new ArrayAdapter<String>(this,  
		    	android.R.layout.simple_spinner_item, werteStartView); 
		aaStartView.setDropDownViewResource( 
	    	android.R.layout.simple_spinner_dropdown_item); 
		startView.setAdapter(aaStartView);
		startView.setSelection(selStartView);
		
		ArrayAdapter<String> aaFastClick = new ArrayAdapter<String>(this,  
				android.R.layout.simple_spinner_item, werteMainMenu); 
		aaFastClick.setDropDownViewResource( 
				android.R.layout.simple_spinner_dropdown_item); 
		fastClick.setAdapter(aaFastClick);
		fastClick.setSelection(selFastClick);
		
		ArrayAdapter<String> aaFastClick2 = new ArrayAdapter<String>(this,  
				android.R.layout.simple_spinner_item, werteMainMenu); 
		aaFastClick2.setDropDownViewResource( 
				android.R.layout.simple_spinner_dropdown_item); 
		fastClick2.setAdapter(aaFastClick2);
		fastClick2.setSelection(selFastClick2);
		
		// This runs on every focus change, on both gaining and losing focus. Only the highest
		// matching threshold warns: above 500, above 100 or above 50. A value below 1, including
		// an empty field, is reset to "1" with its own warning.
		anzZeilen.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				int anz = 0;
				EditText anzahlZeilen = (EditText) dialog.findViewById(R.id.editText4);
				
				if(!anzahlZeilen.getText().toString().equals("")) anz = parseIntOf(MainActivity.this, anzahlZeilen.getText().toString());
				
				if(anz > 500){
					AlertDialog.Builder alert2 = new AlertDialog.Builder(getAppContext(MainActivity.this));
					alert2.setTitle(getResources().getString(R.string.alert_title));
					alert2.setMessage(getResources().getString(R.string.alert_meldung_500Dienste));
					alert2.setCancelable(true);
			   		alert2.setNeutralButton(getResources().getString(R.string.button_ok), 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			   		alert2.show();
				}
				else if(anz > 100){
					AlertDialog.Builder alert2 = new AlertDialog.Builder(getAppContext(MainActivity.this));
					alert2.setTitle(getResources().getString(R.string.alert_title));
					alert2.setMessage(getResources().getString(R.string.alert_meldung_100Dienste));
					alert2.setCancelable(true);
			   		alert2.setNeutralButton(getResources().getString(R.string.button_ok), 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			   		alert2.show();
				}
				else if(anz > 50){
					AlertDialog.Builder alert2 = new AlertDialog.Builder(getAppContext(MainActivity.this));
					alert2.setTitle(getResources().getString(R.string.alert_title));
					alert2.setMessage(getResources().getString(R.string.alert_meldung_50Dienste));
					alert2.setCancelable(true);
			   		alert2.setNeutralButton(getResources().getString(R.string.button_ok), 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			   		alert2.show();
				}
				else if(anz < 1){
					anzahlZeilen.setText("1");
					
					AlertDialog.Builder alert2 = new AlertDialog.Builder(getAppContext(MainActivity.this));
					alert2.setTitle(getResources().getString(R.string.alert_title));
					alert2.setMessage(getResources().getString(R.string.alert_meldung_0Dienste));
					alert2.setCancelable(true);
			   		alert2.setNeutralButton(getResources().getString(R.string.button_ok), 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			   		alert2.show();
				}
			}
		});
		
		// In non-advanced mode, switching this toggle reverts it and opens the pro dialog; in
		// advanced mode nothing happens here.
		chStd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){ 
    		@Override
    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    			if(isAdvancedMode(MainActivity.this)){
	    		}
	    		else{
	    			ToggleButton chkal = (ToggleButton) dialog.findViewById(R.id.toggleButton1);
		    		chkal.setChecked(false);
		    		openProDialog(MainActivity.this);
	    		}
	    	}
	    });
    	
    	chbem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){ 
    		@Override
    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    			if(isAdvancedMode(MainActivity.this)){
	    		}
	    		else{
	    			ToggleButton chkal = (ToggleButton) dialog.findViewById(R.id.toggleButton5);
		    		chkal.setChecked(false);
		    		openProDialog(MainActivity.this);
	    		}
	    	}
	    });
    	
    	chshowbemText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){ 
    		@Override
    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    			if(isAdvancedMode(MainActivity.this)){
	    		}
	    		else{
	    			ToggleButton chkal2 = (ToggleButton) dialog.findViewById(R.id.toggleButton9);
		    		chkal2.setChecked(false);
		    		openProDialog(MainActivity.this);
	    		}
	    	}
	    });
    	
    	chshort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){ 
    		@Override
    		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    			if(isAdvancedMode(MainActivity.this)){
	    		}
	    		else{
	    			ToggleButton chkal = (ToggleButton) dialog.findViewById(R.id.toggleButton6);
		    		chkal.setChecked(false);
		    		openProDialog(MainActivity.this);
	    		}
	    	}
	    });
    	
    	// Returning false lets the touch continue normally. In non-advanced mode the selection is
    	// reset to position 0 and clicks are disabled before the pro dialog opens.
    	spinFe.setOnTouchListener(new View.OnTouchListener() {
			@Override
		    public boolean onTouch(View v, MotionEvent event) {
				if(isAdvancedMode(MainActivity.this)){
				}
				else{
					Spinner spinFe2 = (Spinner) dialog.findViewById(R.id.spinner5);
					spinFe2.setSelection(0);
					spinFe2.setClickable(false);
					openProDialog(MainActivity.this);
				}
		    	return false;
		    }
		});
    	
    	spinFt.setOnTouchListener(new View.OnTouchListener() {
			@Override
		    public boolean onTouch(View v, MotionEvent event) {
				if(isAdvancedMode(MainActivity.this)){
				}
				else{
			    	Spinner spinFt2 = (Spinner) dialog.findViewById(R.id.spinner4);
			    	spinFt2.setSelection(0);
			    	spinFt2.setClickable(false);
			    	openProDialog(MainActivity.this);
				}
		    	return false;
		    }
		});
    	
    	btnKonfigView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isAdvancedMode(MainActivity.this)){
			    	showConfigDialog2();
				}
				else openProDialog(MainActivity.this);
			}
		});
    	
    	startView.setOnTouchListener(new View.OnTouchListener() { 
			@Override 
			public boolean onTouch(View v, MotionEvent event) { 
				if(isAdvancedMode(MainActivity.this)){
				}
				else{
					Spinner start3 = (Spinner) dialog.findViewById(R.id.spinner10);
					start3.setSelection(0); 
					start3.setClickable(false); 
					openProDialog(MainActivity.this);
				} 
				return false; 
			} 
		}); 
    	
    	fastClick.setOnTouchListener(new View.OnTouchListener() { 
			@Override 
			public boolean onTouch(View v, MotionEvent event) { 
				if(isAdvancedMode(MainActivity.this)){
				}
				else{
			    	Spinner fastClick3 = (Spinner) dialog.findViewById(R.id.spinner11);
			    	fastClick3.setSelection(0); 
			    	fastClick3.setClickable(false); 
			    	openProDialog(MainActivity.this);
				} 
				return false; 
			} 
		}); 
    	
    	// The reset here goes to position 5, the default for fastClick2, not 0.
    	fastClick2.setOnTouchListener(new View.OnTouchListener() { 
			@Override 
			public boolean onTouch(View v, MotionEvent event) { 
				if(isAdvancedMode(MainActivity.this)){
				}
				else{
			    	Spinner fastClick3 = (Spinner) dialog.findViewById(R.id.spinner12);
			    	fastClick3.setSelection(5); 
			    	fastClick3.setClickable(false); 
			    	openProDialog(MainActivity.this);
				} 
				return false; 
			} 
		}); 
    	
    	// Every setting is written with the same pattern: read the key, update it if a value
    	// exists, otherwise insert it.
    	btnSave.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			int anz;
    			EditText anzahlZeilen = (EditText) dialog.findViewById(R.id.editText4);
    			EditText std1 = (EditText) dialog.findViewById(R.id.editText1);
    			EditText std2 = (EditText) dialog.findViewById(R.id.editText2);
    			EditText ueWert = (EditText) dialog.findViewById(R.id.editText3);
    			EditText vorZeit = (EditText) dialog.findViewById(R.id.editText5);
    			EditText ueGeld = (EditText) dialog.findViewById(R.id.editText6);
    			EditText caldienstort = (EditText) dialog.findViewById(R.id.editText7);
    			ToggleButton chbem = (ToggleButton) dialog.findViewById(R.id.toggleButton5);
    			ToggleButton chShowOnlyMonth = (ToggleButton) dialog.findViewById(R.id.toggleButton8);
    			ToggleButton calSync = (ToggleButton) dialog.findViewById(R.id.toggleButton3);
    			Spinner fastClick = (Spinner) dialog.findViewById(R.id.spinner11);
    			
    			// An empty field or a value parsing to 0 saves a legend count of 1.
    			if(!anzahlZeilen.getText().toString().equals("")){
    				if(parseIntOf(MainActivity.this, anzahlZeilen.getText().toString()) != 0) anz = parseIntOf(MainActivity.this, anzahlZeilen.getText().toString());
    				else anz = 1;
    			}
    			else anz = 1;
    			
    			setShiftCount(MainActivity.this, anz);
    				
    			RosterDatabase db = new RosterDatabase(getAppContext(MainActivity.this));
    			String legende_count = "legende_count";
    			String t;
    			
    			t = db.getValue(legende_count, getWeekStartDay(MainActivity.this));
    			
    			if(t != null){
    				db.updateValue(legende_count, Integer.toString(anz), getWeekStartDay(MainActivity.this));
    			}
    			else db.insertValue(legende_count, Integer.toString(anz), getWeekStartDay(MainActivity.this));
    			
    			int sizeLegende = getShifts(MainActivity.this).size();
    			
    			// fill up the legend with placeholder shifts up to the configured count
    			while(sizeLegende < getStartHour(MainActivity.this)){
    				db.insertShift(getResources().getString(R.string.schicht_sonstiges), "2F", "2F", "2F", getWeekStartDay(MainActivity.this));
    				sizeLegende++; 
    			}
    			
    			// Empty hour fields are stored as "0.0" rather than left empty.
    			String std = std1.getText().toString();
    			
    			if(std.toString().equals("")){
    				std = "0.0";
    			}
    				
    			String tag_std = "tag_std";
    			t = db.getValue(tag_std, getWeekStartDay(MainActivity.this));
    			
    			if(t != null){
    				db.updateValue(tag_std, std, getWeekStartDay(MainActivity.this));
    			}
    			else db.insertValue(tag_std, std, getWeekStartDay(MainActivity.this));
    			
    			// The hours-per-day value is kept here because std is reused for the next fields
    			// and the product below still needs it.
    			String tagStd = std;
    			
    			std = std2.getText().toString();
    			
    			if(std.toString().equals("")){
    				std = "0.0";
    			}
    			
    			String monat_std = "monat_std";
    			t = db.getValue(monat_std, getWeekStartDay(MainActivity.this));
    			
    			if(t != null){
    				db.updateValue(monat_std, std, getWeekStartDay(MainActivity.this));
    			}
    			else db.insertValue(monat_std, std, getWeekStartDay(MainActivity.this));
    			
    			Spinner spinWe = (Spinner) dialog.findViewById(R.id.spinner3);
    			// Unlike the other spinners, this one stores the selected text ("1" … "7", "5.5"),
    			// not its position.
    			std = spinWe.getSelectedItem().toString();
    			
    			String we_tage = "we_tage";
    			t = db.getValue(we_tage, getWeekStartDay(MainActivity.this));
    			
    			if(t != null){
    				db.updateValue(we_tage, std, getWeekStartDay(MainActivity.this));
    			}
    			else db.insertValue(we_tage, std, getWeekStartDay(MainActivity.this));
    			
    			// we_std is the stored day count times the hours per day. For example "5.5" × "8"
    			// gives 44.0, saved as "44.0" by Double.toString. we_tage is saved as the spinner
    			// text, not its position, which is why the loader parses it as a double.
    			double wePlusStd = parseDoubleOf(MainActivity.this, std) * parseDoubleOf(MainActivity.this, tagStd);
    			
    			String we_std = "we_std";
    			String wePlus = Double.toString(wePlusStd);
    			t = db.getValue(we_std, getWeekStartDay(MainActivity.this));
    			
    			if(t !=  null){
    				db.updateValue(we_std, wePlus, getWeekStartDay(MainActivity.this));
    			}
    			else db.insertValue(we_std, wePlus, getWeekStartDay(MainActivity.this));
    			
    			ToggleButton changeStd = (ToggleButton) dialog.findViewById(R.id.toggleButton1);
    			
    			String changeStd_db = "no";
    			if(changeStd.isChecked()) changeStd_db = "yes";
    			else changeStd_db = "no";
    			
    			String change_std = "change_std";
    			t = db.getValue(change_std, getWeekStartDay(MainActivity.this));
    			
    			if(t != null){
    				db.updateValue(change_std, changeStd_db, getWeekStartDay(MainActivity.this));
    			}
    			else db.insertValue(change_std, changeStd_db, getWeekStartDay(MainActivity.this));
    			
    			// An empty field is not written, so clearing it leaves the previously stored
    			// amount in place.
    			if(!ueGeld.getText().toString().equals("")){
    				std = ueGeld.getText().toString();
    				
    				String geldUeberstunden = "geldUeberstunden";
        			t = db.getValue(geldUeberstunden, getWeekStartDay(MainActivity.this));
        			
        			if(t != null){
        				db.updateValue(geldUeberstunden, std, getWeekStartDay(MainActivity.this));
        			}
        			else db.insertValue(geldUeberstunden, std, getWeekStartDay(MainActivity.this));
    			}
    			
    			ToggleButton showZeit = (ToggleButton) dialog.findViewById(R.id.toggleButton2);
    			String showZeit_db = "no";
    			if(showZeit.isChecked()) showZeit_db = "yes";
    			else showZeit_db = "no";
    			
    			String show_time = "show_time";
    			t = db.getValue(show_time, getWeekStartDay(MainActivity.this));
    			
    			if(t != null){
    				db.updateValue(show_time, showZeit_db, getWeekStartDay(MainActivity.this));
    			}
    			else db.insertValue(show_time, showZeit_db, getWeekStartDay(MainActivity.this));

    			String showBem_db = "no";
    			if(chbem.isChecked()) showBem_db = "yes";
    			else showBem_db = "no";
    			
    			String showBem = "showBem";
    			t = db.getValue(showBem, getWeekStartDay(MainActivity.this));
    			
    			if(t != null){
    				db.updateValue(showBem, showBem_db, getWeekStartDay(MainActivity.this));
    			}
    			else db.insertValue(showBem, showBem_db, getWeekStartDay(MainActivity.this));
    			
    			String showBemText_db = "no";
    			if(chshowbemText.isChecked()) showBemText_db = "yes";
    			else showBemText_db = "no";
    			
    			String showBemText = "showBemText";
    			t = db.getValue(showBemText, getWeekStartDay(MainActivity.this));
    			
    			if(t != null){
    				db.updateValue(showBemText, showBemText_db, getWeekStartDay(MainActivity.this));
    			}
    			else db.insertValue(showBemText, showBemText_db, getWeekStartDay(MainActivity.this));
    			
    			String showShort_db = "no";
    			if(chshort.isChecked()) showShort_db = "yes";
    			else showShort_db = "no";
    			
    			String showShort = "showShort";
    			t = db.getValue(showShort, getWeekStartDay(MainActivity.this));
    			
    			if(t != null){
    				db.updateValue(showShort, showShort_db, getWeekStartDay(MainActivity.this));
    			}
    			else db.insertValue(showShort, showShort_db, getWeekStartDay(MainActivity.this));
    			
    			String d = ueWert.getText().toString();
    			
    			if(d.toString().equals("")){
    				d = "0.0";
    			}
    			
    			String initial_ue_std = "initial_ue_std";
    			
    			t = db.getValue(initial_ue_std, getWeekStartDay(MainActivity.this));
    			
    			if(t != null){
    				db.updateValue(initial_ue_std, d, getWeekStartDay(MainActivity.this));
    			}
    			else{
    				db.insertValue(initial_ue_std, d, getWeekStartDay(MainActivity.this));
    			}
    			
    			Spinner spinFt = (Spinner) dialog.findViewById(R.id.spinner4);
   				
    			String bundesland_new = getStateName(MainActivity.this, spinFt.getSelectedItemPosition());
    		
        		String bundesland_db = "bundesland";
        		
        		t = db.getValue(bundesland_db, getWeekStartDay(MainActivity.this));
        		
        		if(t != null){
        			db.updateValue(bundesland_db, bundesland_new, getWeekStartDay(MainActivity.this));
        		}
        		else{
        			db.insertValue(bundesland_db, bundesland_new, getWeekStartDay(MainActivity.this));
        		}
        		
        		Spinner spinFe = (Spinner) dialog.findViewById(R.id.spinner5);
        		String ferien_new = "";
        		// the holiday list has no "BU" entry, so positions after the first are shifted by one
        		if(spinFe.getSelectedItemPosition() == 0){
        			ferien_new = getStateName(MainActivity.this, spinFe.getSelectedItemPosition());
        		}
        		else ferien_new = getStateName(MainActivity.this, spinFe.getSelectedItemPosition() + 1);
             		
        		String ferien_db = "ferien";
        		
        		t = db.getValue(ferien_db, getWeekStartDay(MainActivity.this));
        		
        		if(t != null){
        			// The holiday table is created before the ferien value is written. Holidays
        			// are then fetched for the year before, the current year and the year after,
        			// always with country "DE". Both branches do the same apart from update versus
        			// insert.
        			db.createHolidayTable();
        			db.updateValue(ferien_db, ferien_new, getWeekStartDay(MainActivity.this));
        			fetchHolidays(Integer.toString(getWeekStart(MainActivity.this).get(Calendar.YEAR) - 1), "DE", ferien_new);
    				fetchHolidays(Integer.toString(getWeekStart(MainActivity.this).get(Calendar.YEAR)), "DE", ferien_new);
    				fetchHolidays(Integer.toString(getWeekStart(MainActivity.this).get(Calendar.YEAR) + 1), "DE", ferien_new);
        		}
        		else{
        			db.createHolidayTable();
        			db.insertValue(ferien_db, ferien_new, getWeekStartDay(MainActivity.this));
        			fetchHolidays(Integer.toString(getWeekStart(MainActivity.this).get(Calendar.YEAR) - 1), "DE", ferien_new);
    				fetchHolidays(Integer.toString(getWeekStart(MainActivity.this).get(Calendar.YEAR)), "DE", ferien_new);
    				fetchHolidays(Integer.toString(getWeekStart(MainActivity.this).get(Calendar.YEAR) + 1), "DE", ferien_new);
        		}
        		
        		// The quick-action choices are stored as positions, matching the "0".."8" strings
        		// read back when loading.
        		String chFastClickString = Integer.toString(fastClick.getSelectedItemPosition());
        		
        		String fastClick_db = "fastClick";
        		
        		t = db.getValue(fastClick_db, getWeekStartDay(MainActivity.this));
        		
        		if(t != null){
        			db.updateValue(fastClick_db, chFastClickString, getWeekStartDay(MainActivity.this));
        		}
        		else{
        			db.insertValue(fastClick_db, chFastClickString, getWeekStartDay(MainActivity.this));
        	    }
        		
        		Spinner fastClick2 = (Spinner) dialog.findViewById(R.id.spinner12);
        		
        		String chFastClickString2 = Integer.toString(fastClick2.getSelectedItemPosition());
        		
        		String fastClick2_db = "fastClick2";
        		
        		t = db.getValue(fastClick2_db, getWeekStartDay(MainActivity.this));
        		
        		if(t != null){
        			db.updateValue(fastClick2_db, chFastClickString2, getWeekStartDay(MainActivity.this));
        		}
        		else{
        			db.insertValue(fastClick2_db, chFastClickString2, getWeekStartDay(MainActivity.this));
        		}
        		
    			Spinner spinWTo = (Spinner) dialog.findViewById(R.id.spinner6);
    			String first;
    			
    			// The position decides both the stored firstday code and the number given to
    			// setViewMode: 1 gives "son" and 1, 2 gives "sam" and 7, and any other position
    			// gives "mon" and 2.
    			if(spinWTo.getSelectedItemPosition() == 1){
    				setViewMode(MainActivity.this, 1);
    				first = "son";
    			}
    			else if(spinWTo.getSelectedItemPosition() == 2){
    				setViewMode(MainActivity.this, 7);
    				first = "sam";
    			}
    			else{
    				setViewMode(MainActivity.this, 2);
    				first = "mon";
    			}
    			
    			String str = "firstday";
        		
        		t = db.getValue(str, getWeekStartDay(MainActivity.this));
        		
        		if(t != null){
        			db.updateValue(str, first, getWeekStartDay(MainActivity.this));
        		}
        		else{
        			db.insertValue(str, first, getWeekStartDay(MainActivity.this));
        		}

        		String formatD = Integer.toString(spinDa.getSelectedItemPosition());
        		String stringD = "datumformat";
        		
				t = db.getValue(stringD, getWeekStartDay(MainActivity.this));
        		
        		if(t != null){
        			db.updateValue(stringD, formatD, getWeekStartDay(MainActivity.this));
        		}
        		else{
        			db.insertValue(stringD, formatD, getWeekStartDay(MainActivity.this));
        		}
				
				String view = "viewSimpleKlick";
				String viewSimpleKlick = "";
				
				// The same position is applied at once via setColumnCount and also stored as
				// "0".."3".
				if(viewSimple.getSelectedItemPosition() == 1){
					setColumnCount(MainActivity.this, 1);
					viewSimpleKlick = "1";
				}
				else if(viewSimple.getSelectedItemPosition() == 2){
					setColumnCount(MainActivity.this, 2);
					viewSimpleKlick = "2";
				}
				else if(viewSimple.getSelectedItemPosition() == 3){
					setColumnCount(MainActivity.this, 3);
					viewSimpleKlick = "3";
				}
				else{
					setColumnCount(MainActivity.this, 0);
					viewSimpleKlick = "0";
				}
				
        		t = db.getValue(view, getWeekStartDay(MainActivity.this));
        		
        		if(t != null){
        			db.updateValue(view, viewSimpleKlick, getWeekStartDay(MainActivity.this));
        		}
        		else{
        			db.insertValue(view, viewSimpleKlick, getWeekStartDay(MainActivity.this));
        		}
        		
        		String startViewString = "startView";
        		String viewStart = "0";
				
				if(startView.getSelectedItemPosition() == 1){
					viewStart = "1";
				}
				else{
					viewStart = "0";
				}
				
        		t = db.getValue(startViewString, getWeekStartDay(MainActivity.this));
        		
        		if(t != null){
        			db.updateValue(startViewString, viewStart, getWeekStartDay(MainActivity.this));
        		}
        		else{
        			db.insertValue(startViewString, viewStart, getWeekStartDay(MainActivity.this));
        		}
        		
        		String showOnlyMonth0 = "NO";
        		if(chShowOnlyMonth.isChecked()) showOnlyMonth0 = "YES";
        		else showOnlyMonth0 = "NO";
        		
        		String showOnlyMonth = "showOnlyMonth";
				
				t = db.getValue(showOnlyMonth, getWeekStartDay(MainActivity.this));
				
        		if(t != null){
        			db.updateValue(showOnlyMonth, showOnlyMonth0, getWeekStartDay(MainActivity.this));
        		}
        		else db.insertValue(showOnlyMonth, showOnlyMonth0, getWeekStartDay(MainActivity.this));
        		
        		ToggleButton chStdinUhrzeit = (ToggleButton) dialog.findViewById(R.id.toggleButton10);
        		String stdinuhrzeit0 = "NO";
			
        		if(chStdinUhrzeit.isChecked()) stdinuhrzeit0 = "YES";
        		else stdinuhrzeit0 = "NO";
        		
        		String stdinuhrzeit = "stdinuhrzeit";
				
				t = db.getValue(stdinuhrzeit, getWeekStartDay(MainActivity.this));
				
        		if(t != null){
        			db.updateValue(stdinuhrzeit, stdinuhrzeit0, getWeekStartDay(MainActivity.this));
        		}
        		else db.insertValue(stdinuhrzeit, stdinuhrzeit0, getWeekStartDay(MainActivity.this));
			
        		// b1 is WRITE_CALENDAR and b2 is READ_CALENDAR. Both must be granted, together
        		// with isAdvancedMode and isReady. Otherwise calAusw, calZeit, calSync, calErin,
        		// showUserCal, calIstZeit and caldienstort are not saved and no sync task starts.
        		boolean b1 = true;
				boolean b2 = true;
			
				if(PermissionUtil.checkPermission(getAppContext(MainActivity.this), Manifest.permission.WRITE_CALENDAR) 
						!= PackageManager.PERMISSION_GRANTED){
					b1 = false;
				}
				
				if(PermissionUtil.checkPermission(getAppContext(MainActivity.this), Manifest.permission.READ_CALENDAR) != 
						PackageManager.PERMISSION_GRANTED){
					b2 = false;
				}
			
        		if(isAdvancedMode(MainActivity.this) && isReady(MainActivity.this) && b2 && b1){		
    				// If the spinner only shows the kalenderFehler placeholder, none of the
    				// calendar settings below are written. With sync switched on, an alert is
    				// shown instead.
    				if(!spinCal.getSelectedItem().toString().equals(getResources().getString(R.string.kalenderFehler))){
    					// the calendar id is the part after the last "-"
    					String[] teile = spinCal.getSelectedItem().toString().split("-");
					
    					String calAnzeige_db = "calAusw";
    					t = db.getValue(calAnzeige_db, getWeekStartDay(MainActivity.this));
    					
    					if(t != null){
    						// The calendar id is the last "-" piece of the entry built above, so a
    						// display name that itself contains "-" still yields the id. For
    						// example, "Work (me) -42" gives "42".
    						db.updateValue(calAnzeige_db, teile[teile.length - 1], getWeekStartDay(MainActivity.this));
    					}
    					else{
    						db.insertValue(calAnzeige_db, teile[teile.length - 1], getWeekStartDay(MainActivity.this));
    					}
    					
    					// An empty minutes field is stored as "0".
    					if(!vorZeit.getText().toString().equals("")) std = vorZeit.getText().toString();
    					else std = "0";
    				
    					String calZeit_db = "calZeit";
    					t = db.getValue(calZeit_db, getWeekStartDay(MainActivity.this));
    					
    					if(t != null){
    						db.updateValue(calZeit_db, std, getWeekStartDay(MainActivity.this));
    					}
    					else{
    						db.insertValue(calZeit_db, std, getWeekStartDay(MainActivity.this));
    					}
    				
    					String calSyncString = "NO";
			
    					if(calSync.isChecked()) calSyncString = "YES";
    					else calSyncString = "NO";
    					String calSync_db = "calSync";
    					t = db.getValue(calSync_db, getWeekStartDay(MainActivity.this));
    					
    					if(t != null){
    						db.updateValue(calSync_db, calSyncString, getWeekStartDay(MainActivity.this));
    					}
    					else{
    						db.insertValue(calSync_db, calSyncString, getWeekStartDay(MainActivity.this));
    					}
    			
    					ToggleButton calErin = (ToggleButton) dialog.findViewById(R.id.toggleButton4);
    					String calErin1 = "NO";
    					
    					if(calErin.isChecked()){
    						calErin1 = "YES";
    					}
    					else{
    						calErin1 = "NO";
    					}
    					String calErin_db = "calErin";
    					t = db.getValue(calErin_db, getWeekStartDay(MainActivity.this));
    					
    					if(t != null){
    						db.updateValue(calErin_db, calErin1, getWeekStartDay(MainActivity.this));
    					}
    					else{
    						db.insertValue(calErin_db, calErin1, getWeekStartDay(MainActivity.this));
    					}
    			
    					ToggleButton showUserCal = (ToggleButton) dialog.findViewById(R.id.toggleButton7);
			
    					String showUserCal1 = "NO";
    					if(showUserCal.isChecked()) showUserCal1 = "YES";
    					else showUserCal1 = "NO";
    					String showUserCal_db = "showUserCal";
    					t = db.getValue(showUserCal_db, getWeekStartDay(MainActivity.this));
    					if(t != null){
    						db.updateValue(showUserCal_db, showUserCal1, getWeekStartDay(MainActivity.this));
    					}
    					else{
    						db.insertValue(showUserCal_db, showUserCal1, getWeekStartDay(MainActivity.this));
    					}
    			
    					ToggleButton calIstZeit = (ToggleButton) dialog.findViewById(R.id.toggleButton11);
    					String calIstZeit1 = "NO";
    					if(calIstZeit.isChecked()) calIstZeit1 = "YES";
    					else calIstZeit1 = "NO";
    					String calIstZeit_db = "calIstZeit";
    					t = db.getValue(calIstZeit_db, getWeekStartDay(MainActivity.this));
    					if(t != null){
    						db.updateValue(calIstZeit_db, calIstZeit1, getWeekStartDay(MainActivity.this));
    					}
    					else{
    						db.insertValue(calIstZeit_db, calIstZeit1, getWeekStartDay(MainActivity.this));
    					}
    					
    					String firma = caldienstort.getText().toString();
    					String dienstort = "caldienstort";
    					
    					t = db.getValue(dienstort, getWeekStartDay(MainActivity.this));
    					
    					if(t != null){
    						db.updateValue(dienstort, firma, getWeekStartDay(MainActivity.this));
    					}
    					else db.insertValue(dienstort, firma, getWeekStartDay(MainActivity.this));
    					
    					Log.i(getLogTag(), "" + getAppContext(MainActivity.this).getResources().getString(R.string.kalenderSyncStart) + " - " + calSyncString);
    					
						// CalendarSyncTask gets 0 as its third argument when sync is on and 1 when
						// it is off; the log line labels the latter "delete". Either way the
						// progress indicator is made visible first.
						if(calSync.isChecked()){
	    					Toast.makeText(getAppContext(MainActivity.this), ""+getAppContext(MainActivity.this).getResources().getString(R.string.kalenderSyncStart), Toast.LENGTH_LONG).show();
	    					setProgressVisibility(View.VISIBLE);
	    					new CalendarSyncTask(getAppContext(MainActivity.this), getWeekStartDay(MainActivity.this), 0, MainActivity.this).execute();
	    				}
    					else{
    						Log.i(getLogTag(), "delete: "+ getAppContext(MainActivity.this).getResources().getString(R.string.kalenderSyncStart) + " - " + calSyncString);
    						setProgressVisibility(View.VISIBLE);
	    					new CalendarSyncTask(getAppContext(MainActivity.this), getWeekStartDay(MainActivity.this), 1, MainActivity.this).execute();
						}
    				}
    				else{
    					if(calSync.isChecked()){
    						AlertDialog.Builder alert = new AlertDialog.Builder(getAppContext(MainActivity.this));
    						alert.setTitle(getResources().getString(R.string.alert_title));
    						alert.setMessage(getResources().getString(R.string.alert_meldung_noCal));
    						alert.setCancelable(true);
    				   		alert.setNeutralButton(getResources().getString(R.string.button_ok), 
    						new DialogInterface.OnClickListener() {
    							@Override
    							public void onClick(DialogInterface dialog, int which) {
    								dialog.dismiss();
    							}
    						});
    						alert.show();
    					}
    				}
    			}
			
				// The day list is rebuilt from the database before closing it. Advanced mode loads
				// all shifts, otherwise loadShifts is used. The layout is then refreshed and the
				// dialog closed.
				if(isAdvancedMode(MainActivity.this)) setDayList(MainActivity.this, db.loadAllShifts(getWeekStartDay(MainActivity.this)));
				else setDayList(MainActivity.this, db.loadShifts(getWeekStartDay(MainActivity.this)));
				db.close();
				refreshLayout();
				dialog.dismiss();
			}
		});
    	
    	btnClose.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			// Closing writes nothing; any edits in the dialog are dropped.
    			dialog.dismiss();
    			
    			MainActivity.unlockOrientationFor(MainActivity.this);
    		}
    	});
    	
    	return true;
	}
}
