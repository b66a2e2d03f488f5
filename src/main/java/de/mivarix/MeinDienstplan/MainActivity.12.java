package de.mivarix.MeinDienstplan;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import app.roster.CalendarSyncTask2;
import app.roster.PlanRecord;
import app.roster.RosterDatabase;
import app.roster.ShiftData;
import sync.Settings2;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends Activity {
	
	private int columnCount;
	private int rowCount;
	private int screenHeight;
	private int screenWidth;
	private int cellSize;
		
	private Context context = null;
		
	private List entries = null;
	private int legendCount = 12;
		
	private int endHour = 21;
		
	private int listItemCount = 0;
		
	private int pendingCount = 0;
	
	private boolean copyMode = false;
	
	private int navigationDirection = 0;
	
	private List shiftList = null;
	
	private boolean advancedMenu = false;
	
	private String selectedUserLabel = "";
	
	private int profileId = 1;
	
	private boolean bemerkungVisible = false;
	
	private boolean dropboxPending = false;
	
	
	/**
	 * Builds and shows the dialog for editing the shift on the given day of the displayed month.
	 * Always returns true. The cancel path calls unlockOrientationFor after dismissing. The add
	 * path passes the dialog to CalendarSyncTask2 instead.
	 */
	public boolean showEditShiftDialog(int day) {
		
	    applyOrientation();
	    
		final Dialog editDialog = new Dialog(this);
		editDialog.setContentView(R.layout.edit_schicht);
						
		editDialog.setTitle(getResources().getText(R.string.edit_schicht));
		
		
		editDialog.show();
		
		TextView textDatum0 = (TextView) editDialog.findViewById(R.id.textView1);
		TextView textDuration = (TextView) editDialog.findViewById(R.id.textView5);
		final Spinner spinnerCycle = (Spinner) editDialog.findViewById(R.id.spinner2);
		Button addShiftButton =  (Button) editDialog.findViewById(R.id.button1);
		Button cancelEditButton = (Button) editDialog.findViewById(R.id.button2);
		final Spinner spinnerSchichtart = (Spinner) editDialog.findViewById(R.id.spinner1);
		final ImageButton buttonDatum1 = (ImageButton) editDialog.findViewById(R.id.btnDatePicker1);
		final ImageButton buttonDatum2 = (ImageButton) editDialog.findViewById(R.id.btnDatePicker2);
		final ImageButton buttonDatum3 = (ImageButton) editDialog.findViewById(R.id.btnDatePicker3);
		final DatePicker dpDatum1 = (DatePicker) editDialog.findViewById(R.id.datePicker1);
		final DatePicker dpDatum2 = (DatePicker) editDialog.findViewById(R.id.datePicker2);
		final DatePicker dpDatum3 = (DatePicker) editDialog.findViewById(R.id.datePicker3);
		final CheckBox multiPattern = (CheckBox) editDialog.findViewById(R.id.checkBox1);
		final EditText daySum = (EditText) editDialog.findViewById(R.id.editText1);
		final EditText bemerkung = (EditText) editDialog.findViewById(R.id.editTextBem);
		
		final TextView tvDatum1 = (TextView) editDialog.findViewById(R.id.textView2);
		final TextView tvDatum2 = (TextView) editDialog.findViewById(R.id.textView4);
		final TextView tvDatum3 = (TextView) editDialog.findViewById(R.id.textView3);
		
		
		// The repeat length starts at one day.
		daySum.setText("1");
				
		Calendar cal1 = getDayCalendar(day);
		
		
		// DatePicker.init takes a zero-based month, the same as Calendar.MONTH, so no offset is
		// applied here. The null listener means these pickers report no changes.
		dpDatum1.init(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), cal1.get(Calendar.DATE), null);
		dpDatum2.init(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), cal1.get(Calendar.DATE), null);
		dpDatum3.init(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), cal1.get(Calendar.DATE), null);
		
		
		
		final Dialog dialogCopy = editDialog;
		
		// These values are captured once, so every picker dialog below opens at the edited day,
		// not at a date picked earlier.
		final int currentYear = cal1.get(Calendar.YEAR);
		final int currentMonth = cal1.get(Calendar.MONTH);
		final int currentDay = cal1.get(Calendar.DAY_OF_MONTH);
		
		
				
		buttonDatum1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog.OnDateSetListener datePickerListener = 
					 new DatePickerDialog.OnDateSetListener() {

					 @Override
					 public void onDateSet(DatePicker view, int selectedYear,
					      int selectedMonth, int selectedDay) {
						 
						 TextView tv = (TextView) dialogCopy.findViewById(R.id.textView2);
						 DatePicker dp = (DatePicker) dialogCopy.findViewById(R.id.datePicker1);
			
						 // Calendar months are zero-based, so one is added for display. For
						 // example, March arrives as 2 and is shown as 3.
						 tv.setText(getResources().getString(R.string.von) + " " + formatDate2( selectedDay,(selectedMonth+1), selectedYear));
						 				 
						 dp.init(selectedYear, selectedMonth, selectedDay, null);
			
					 }
				};
				DatePickerDialog dPDialog = new DatePickerDialog(MainActivity.this, datePickerListener, currentYear,currentMonth, currentDay);
				dPDialog.show();
			}
		});
		buttonDatum2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog.OnDateSetListener datePickerListener = 
					 new DatePickerDialog.OnDateSetListener() {

					 @Override
					 public void onDateSet(DatePicker view, int selectedYear,
					      int selectedMonth, int selectedDay) {
						 
						 TextView tv = (TextView) dialogCopy.findViewById(R.id.textView4);
						 DatePicker dp = (DatePicker) dialogCopy.findViewById(R.id.datePicker2);
			
						 tv.setText(getResources().getString(R.string.bis) + " " + formatDate2( selectedDay,(selectedMonth+1), selectedYear));
						 dp.init(selectedYear, selectedMonth, selectedDay, null);
			
					 }
				};
				DatePickerDialog dPDialog = new DatePickerDialog(MainActivity.this, datePickerListener, currentYear,currentMonth, currentDay);
				dPDialog.show();
			}
		});
		buttonDatum3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog.OnDateSetListener datePickerListener = 
					 new DatePickerDialog.OnDateSetListener() {

					 @Override
					 public void onDateSet(DatePicker view, int selectedYear,
					      int selectedMonth, int selectedDay) {
						 
						 TextView tv = (TextView) dialogCopy.findViewById(R.id.textView3);
						 DatePicker dp = (DatePicker) dialogCopy.findViewById(R.id.datePicker3);
			
						 tv.setText(getResources().getString(R.string.bis) + " " + formatDate2( selectedDay,(selectedMonth+1), selectedYear));
						 dp.init(selectedYear, selectedMonth, selectedDay, null);
			
					 }
				};
				DatePickerDialog dPDialog = new DatePickerDialog(MainActivity.this, datePickerListener, currentYear,currentMonth, currentDay);
				dPDialog.show();
			}
		});
		
		tvDatum1.setText(getResources().getString(R.string.von) + " " + formatDate2(cal1.get(Calendar.DATE),  cal1.get(Calendar.MONTH)+1,   cal1.get(Calendar.YEAR)));
		tvDatum2.setText(getResources().getString(R.string.bis) + " " + formatDate2(cal1.get(Calendar.DATE),  cal1.get(Calendar.MONTH)+1,   cal1.get(Calendar.YEAR)));
		tvDatum3.setText(getResources().getString(R.string.bis) + " " + formatDate2(cal1.get(Calendar.DATE),  cal1.get(Calendar.MONTH)+1,   cal1.get(Calendar.YEAR)));
		
				
		// This shows the raw day number that was passed in, not a formatted date.
		textDatum0.setText(Integer.toString(day));
		
		
		RosterDatabase rd = new RosterDatabase(context);
		// The lookup is per profile. When no record exists, schichtindex stays 0 and the remark
		// field stays empty.
		PlanRecord pl = rd.getDutyByDate(formatDate(cal1.get(Calendar.DATE),  cal1.get(Calendar.MONTH)+1,   cal1.get(Calendar.YEAR)),profileId);
		int schichtindex = 0;
		
		
		if (pl != null) {
				
			if (pl.getGroup() != null ) { 
				schichtindex = pl.getGroup().getId();
			}
			
			// An empty label leaves the remark field untouched.
			if (!pl.getLabel().toString().equals("")) {
				bemerkung.setText(pl.getLabel());
			}
			
			
		}
		// The database is closed before the spinners are built. Only pl is used after this point.
		rd.close();
		
		
		// Position 0 holds the schicht_00 entry, and shift i sits at position i + 1. With
		// legendCount 12 the array has 13 entries. shiftList must hold at least legendCount
		// elements, or get(i) throws.
		String[] schichtnamen = new String[legendCount+1];
		int selectedShiftIndex = 1;
		schichtnamen[0] = getResources().getString(R.string.schicht_00);
		
		for (int i = 0; i < legendCount ; i++) {
				schichtnamen[i+1] = (((ShiftData) shiftList.get(i))).getName();
				if (((ShiftData) shiftList.get(i)).getId() == schichtindex) {
					selectedShiftIndex = i + 1;
				}
		}
		
		ArrayAdapter<String> aaSchichten = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,schichtnamen);
		aaSchichten.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSchichtart.setAdapter(aaSchichten);
		
		// A missing record and a group id that matches no shift both end on position 1, the first
		// real shift. Position 0 is reached only when the user picks it.
		if (schichtindex != 0) { 
			spinnerSchichtart.setSelection(selectedShiftIndex);
		} else {
			spinnerSchichtart.setSelection(1);
		}
		
		
		// The array order fixes the spinner positions: woche is 0 and tag is 1.
		String[] cycleStrings = {getResources().getString(R.string.woche),getResources().getString(R.string.tag)};
		ArrayAdapter<String> aaCycle = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,cycleStrings);
		aaCycle.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCycle.setAdapter(aaCycle);
				
		
		multiPattern.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
				CheckBox cb = (CheckBox) dialogCopy.findViewById(R.id.checkBox1);
				
				// Outside advanced mode the box never stays checked. The upgrade dialog opens and
				// the box is reset to unchecked.
				if (isAdvancedMode(MainActivity.this)) { // Pro
					
					TextView tvDauer = (TextView) dialogCopy.findViewById(R.id.textView5);
					Spinner spMuster = (Spinner) dialogCopy.findViewById(R.id.spinner2);
					TextView tvDatum3a = (TextView) dialogCopy.findViewById(R.id.textView3);
					ImageButton btnDp3 = (ImageButton) dialogCopy.findViewById(R.id.btnDatePicker3);
					EditText edTageInsgesamt = (EditText) dialogCopy.findViewById(R.id.editText1);
					
					if (isChecked) {
						tvDauer.setVisibility(View.VISIBLE);
						edTageInsgesamt.setVisibility(View.VISIBLE);
						spMuster.setVisibility(View.VISIBLE);
						tvDatum3a.setVisibility(View.VISIBLE);
						btnDp3.setVisibility(View.VISIBLE);
						// The numeric input type is set only when the extra fields are revealed.
						edTageInsgesamt.setInputType(InputType.TYPE_CLASS_NUMBER);
					} else {
						tvDauer.setVisibility(View.GONE);
						edTageInsgesamt.setVisibility(View.GONE);
						spMuster.setVisibility(View.GONE);
						tvDatum3a.setVisibility(View.GONE);
						btnDp3.setVisibility(View.GONE);	
					}
				} else {
					openProDialog(MainActivity.this);
					cb.setChecked(false);
				}
			}
		});
		
		
		addShiftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				new CalendarSyncTask2(getAppContext(MainActivity.this), getWeekStartDay(MainActivity.this), getColumnCount(MainActivity.this), getShifts(MainActivity.this), dialogCopy, MainActivity.this, CalendarSyncTask2.MODE_ADD_SHIFT).execute();
			
			}
		});
		
		
		cancelEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogCopy.dismiss();
				unlockOrientationFor(MainActivity.this);
			}
		});
		
		
		return true;
	}
	
    
    /**
     * Values below 10, negatives included, get a leading "0". For example, 7 becomes "07" and 123
     * becomes "123".
     */
    public String padTwoDigits(int aNumber) {
    	String s;
    	if (aNumber < 10) {
    		s = "0" + aNumber;
    	} else {
    		s = Integer.toString(aNumber);
    	}
    	return s;
    }
    
    
    /**
     * Opens the user view only when advancedMenu is set. Otherwise the pro-only dialog is shown.
     */
    public void openUserView() {
    	Intent vycIntent;
    	if (advancedMenu) {	
    		vycIntent = new Intent(this, UserViewActivity.class);
    		this.startActivity(vycIntent);       	
    	} else {
    		showProOnlyDialog();
    	}
    }
    
    
    /**
     * Opens the year view under the same advancedMenu gate as openUserView.
     */
    public void openYearView() {
    	Intent vycIntent;
    	if (advancedMenu) {	
    		vycIntent = new Intent(this, YearActivity.class);
    		this.startActivity(vycIntent);   
    	} else {
    		showProOnlyDialog();
    	}
    }
    
    
    /**
     * Shows the privacy consent dialog. Both answers store a file tag and write the same two
     * preferences. Declining also sets the selected month to 0 and exits the app.
     */
    public void showPrivacyDialog() {
    	
    	applyOrientation();
    	
    	final Dialog zustimmDialog = new Dialog(context);
		zustimmDialog.setContentView(R.layout.datenschutz);
		zustimmDialog.setTitle("");
	
		Button zustimmButton =  (Button) zustimmDialog.findViewById(R.id.button_zustimmen);
		Button ablehnenButton = (Button) zustimmDialog.findViewById(R.id.button_ablehnen);
		TextView lesenButton = (TextView) zustimmDialog.findViewById(R.id.datenschutz_lesen);
		WebView wv = (WebView) zustimmDialog.findViewById(R.id.webView);
		
		
		wv.setBackgroundColor(Color.parseColor("#EEEEEE"));
		wv.loadDataWithBaseURL(null, getResources().getString(R.string.datenschutz_html), "text/html", "utf-8", null); 
		
		// The policy text is loaded up front but stays hidden until the read link toggles it.
		wv.setVisibility(View.GONE); 	
		
		zustimmButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				
				setFileTag(MainActivity.this, "Zugestimmt");
				// The selected month is stored as a date key built from the current calendar copy,
				// with the month converted to 1-based.
				setSelectedMonth(MainActivity.this, buildDateKey(getCalendarCopy(MainActivity.this).get(Calendar.DATE),getCalendarCopy(MainActivity.this).get(Calendar.MONTH)+1,getCalendarCopy(MainActivity.this).get(Calendar.YEAR)));
				
				// commit writes synchronously. This matters most on the decline path, where
				// exitApp follows immediately.
				getPrefs(MainActivity.this).edit().putString(getDatenschutzPrefKey(), getUserName(MainActivity.this)).commit();
				getPrefs(MainActivity.this).edit().putInt(getDatumPrefKey(), getSelectedUser(MainActivity.this)).commit();
				Log.i(getLogTag(),"Datenschutz: set " + getUserName(MainActivity.this) + " - " + Integer.toString(getSelectedUser(MainActivity.this)));
				
				unlockOrientationFor(MainActivity.this);
				zustimmDialog.dismiss();
				
			}
		});
		
		
		ablehnenButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				
				// Declining records the same user name and selected-user preferences as accepting.
				// Only the file tag and the month value differ.
				setFileTag(MainActivity.this, "Abgelehnt");
				setSelectedMonth(MainActivity.this, 0);
				
				getPrefs(MainActivity.this).edit().putString(getDatenschutzPrefKey(), getUserName(MainActivity.this)).commit();
				getPrefs(MainActivity.this).edit().putInt(getDatumPrefKey(), getSelectedUser(MainActivity.this)).commit();
				Log.i(getLogTag(),"Datenschutz: set " + getUserName(MainActivity.this) + " - " + Integer.toString(getSelectedUser(MainActivity.this)));
			
				zustimmDialog.dismiss();
				unlockOrientationFor(MainActivity.this);
				// Exit runs last, after the preferences are committed and the dialog is dismissed.
				exitApp();
				
			}
		});
		
		
		lesenButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				WebView wvf = (WebView) zustimmDialog.findViewById(R.id.webView);
				if (wvf.getVisibility() == View.VISIBLE) {
					wvf.setVisibility(View.GONE);
				} else { 
					wvf.setVisibility(View.VISIBLE);
				}
			}
		});
		
		
		zustimmDialog.show();
		
    	
    }
    
	
	private static String logTag = "MeinDienstplan";
	
	private Settings2 helper;
	
	
	/**
	 * Starts the download of "<app_name>.dplan" only when bemerkungVisible is set. Otherwise it
	 * only sets dropboxPending and starts nothing.
	 */
	public void startDropboxDownload() {
		
		Log.d(logTag, "Dropbox - startDropboxDownload");
		
		if (bemerkungVisible) {
			DownloadTask dlTask = new DownloadTask(context, helper, "", this.getResources().getString(R.string.app_name) + ".dplan",this);
			dlTask.execute();
		} else {
			dropboxPending = true;
		}		
	}
	
}
