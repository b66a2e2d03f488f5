package de.mivarix.MeinDienstplan;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.Calendar;
import java.util.List;
import app.roster.CalendarDeleteTask;
import app.roster.RosterDatabase;
import app.roster.SwipeListener;
import app.roster.TeamEntry;

public class MainActivity extends Activity {
	private static String logTag = "MeinDienstplan";
	private static String packagePrefix = "de.mivarix.meindienstplan.";
	private static String datenschutzPrefsName = packagePrefix + "prefs_name_datenschutz";
	private static String datePrefName = packagePrefix + "prefs_name_datum";

	private static int SELECTION_NONE = 0;
	private static int SELECTION_CELL = 1;
	private static int SELECTION_LIST_ITEM = 2;
	private static int SELECTION_GRAPH = 3;
	
	private SharedPreferences prefs;
	private String currentTitle;
	private int selectedUser;
	private SwipeListener dataStore;
	private int screenWidth;
	private int screenHeight;
	private int itemHeight;
	private int itemHeight2;
	private int itemWidth;
	private int startHour;
	private int columnIndex;
	
	private Calendar today = Calendar.getInstance();

	// Das Aktuelle Datum
	private Calendar calendar = Calendar.getInstance();

	private Calendar todayCalendar = Calendar.getInstance();
	private Context context = null;
	private List entries = null;
	private int borderWidth = 3;
	private int textSize = 0;
	private int ftagColor = 0;
	private int todayColor = 0;
	private int ferienColor = 0;
	private int dayIndex = 0;
	private int legendCount = 12;
	private int endHour = 21;
	private int cellIndex = 0;
	private int lockedCellIndex = 0;
	private int listItemCount = 0;
	private double hoursFactor = 0.0;
	/**
	 * 2 equals Calendar.MONDAY.
	 */
	private int firstDayOfWeek = 2;
	private int pendingSelectionType = 0;
	
	private boolean autoRotateDisabled = false;
	
	private boolean dataLoaded = false;

	private boolean dialogOpen = false;
	private int lastSelection = -1;
	private int counter = 0;
	private boolean compareMode = false;
	private int compareUser1 = 1;
	private int compareUser2 = 1;
	private int bottomLeftShiftId = 0;
	private int bottomRightShiftId = 0;

	private List shiftList = null;
	private List users = null;

	private boolean advancedMenu = false;

	private String lastText = "";
	private int profileId = 1;
	private String backupPath = null;

	private boolean busy = false;

	
	/**
	 * Keeps directories only; plain files are rejected.
	 */
	FileFilter directoryFilter = new FileFilter() { 
		@Override
		public boolean accept(File file) { 
			return file.isDirectory(); 
		} 
	};

	private void showDeleteRangeDialog() {
		
		// Without the advanced menu only the pro-only notice is shown.
		if (advancedMenu) {
			

			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.fromtopicker);
			dialog.setTitle(getResources().getText(R.string.menu_deletefromto));
			
			ScrollView sv = (ScrollView) dialog.findViewById(R.id.fenster);
			final DatePicker startPicker = (DatePicker) dialog.findViewById(R.id.datePicker1);
			final DatePicker stopPicker = (DatePicker) dialog.findViewById(R.id.datePicker2);
			final ImageButton startDateButton = (ImageButton) dialog.findViewById(R.id.btnDatePicker1);
			final ImageButton stopDateButton = (ImageButton) dialog.findViewById(R.id.btnDatePicker2);
			
			final Button okBtn = (Button) dialog.findViewById(R.id.button1);
			Button cancelBtn = (Button) dialog.findViewById(R.id.button2);
			TextView text0= (TextView) dialog.findViewById(R.id.textView1);
			// formatDate2 takes a 1-based month while Calendar.MONTH is 0-based, hence the + 1.
			// This label shows today's date one year back.
			text0.setText(getResources().getString(R.string.von)+" "+formatDate2(today.get(Calendar.DATE), today.get(Calendar.MONTH)+1, today.get(Calendar.YEAR)-1));
			TextView text01= (TextView) dialog.findViewById(R.id.textView2);
			// MONTH - 2 read as a 1-based month is three months before the current one. This
			// matches stopPicker below, which gets MONTH - 3 as a 0-based month; in May both show
			// February.
			text01.setText(getResources().getString(R.string.bis)+" "+formatDate2(today.get(Calendar.DATE), today.get(Calendar.MONTH)-2, today.get(Calendar.YEAR)));
			
			
			
			// These are captured once when the dialog is built, so the date pop-ups always open on
			// today, not on the date the embedded picker currently holds.
			final int year = today.get(Calendar.YEAR);
			final int month = today.get(Calendar.MONTH);
			final int day = today.get(Calendar.DAY_OF_MONTH);
			startDateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DatePickerDialog.OnDateSetListener startListener = new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker datePicker,
								int selectedYear, int month,
								int day) {
							TextView textStart = (TextView) dialog.findViewById(R.id.textView1);
							DatePicker startPicker = (DatePicker) dialog.findViewById(R.id.datePicker1);
							textStart.setText(getResources().getString(R.string.von)+" "+formatDate2(day, month+1, selectedYear));
							// Re-initialising the embedded picker is what carries the chosen date
							// to the OK button.
							startPicker.init(selectedYear, month, day,
									null);

						}

					};

					DatePickerDialog dialog2 = new DatePickerDialog(MainActivity.this,
							startListener, year, month, day);

					dialog2.show();
					
				}

			});
			stopDateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DatePickerDialog.OnDateSetListener stopListener = new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker datePicker,
								int selectedYear, int month,
								int day) {
							TextView textStop = (TextView) dialog.findViewById(R.id.textView2);
							DatePicker stopPicker = (DatePicker) dialog.findViewById(R.id.datePicker2);
							
							textStop.setText(getResources().getString(R.string.bis)+" "+formatDate2(day, month+1, selectedYear));
							stopPicker.init(selectedYear, month, day,
									null);

						}

					};

					DatePickerDialog dialog2 = new DatePickerDialog(MainActivity.this,
							stopListener, year, month, day);

					dialog2.show();
				}

			});
			// OK reads its range from these embedded pickers, not from the labels. They start at
			// one year ago and three months ago, the same dates the labels show.
			startPicker.init(today.get(Calendar.YEAR)-1, today.get(Calendar.MONTH), today.get(Calendar.DATE), null);
			stopPicker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH)-3, today.get(Calendar.DATE), null);
			
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					DatePicker startPicker = (DatePicker) dialog.findViewById(R.id.datePicker1);
					DatePicker stopPicker = (DatePicker) dialog.findViewById(R.id.datePicker2);
					// DatePicker months are 0-based, hence the + 1 before formatting.
					String startDate=formatDate(startPicker.getDayOfMonth(), startPicker.getMonth()+1, startPicker.getYear());
					String stopDate=formatDate(stopPicker.getDayOfMonth(), stopPicker.getMonth()+1, stopPicker.getYear());						
					CalendarDeleteTask task = new CalendarDeleteTask(getAppContext(MainActivity.this), MainActivity.this, getWeekStartDay(MainActivity.this), startDate, stopDate, 1);
					task.execute();
					dialog.dismiss();

									
				}
			});
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		
			
		} else {
	    	  
	    	   showProOnlyDialog();
	    }
	}

	static List getShiftList(MainActivity activity) {
		return activity.shiftList;
	}

	static void setDialogOpen(MainActivity activity, boolean dialogOpen) {
		activity.dialogOpen = dialogOpen;
	}

	static int getFirstDayOfWeek(MainActivity activity) {
		return activity.firstDayOfWeek;
	}

	static void setBusy(MainActivity activity, boolean busy) {
		activity.busy = busy;
	}

	static SwipeListener getDataStore(MainActivity activity) {
		return activity.dataStore;
	}

	/**
	 * Writes textSize.
	 */
	static void setMonthIndex(MainActivity activity, int i) {
		activity.textSize = i;
	}

	// Landscape when the screen is wider than high, unless rotation is locked
	private void applyOrientation() {
		// Equal width and height counts as portrait. With rotation locked no orientation is
		// requested, so the previous request stays.
		if (screenWidth > screenHeight && !autoRotateDisabled) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			return;
		}
		if (!autoRotateDisabled) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	static int getScreenHeight(MainActivity activity) {
		return activity.screenHeight;
	}

	/**
	 * Writes ferienColor.
	 */
	static void setPageIndex4(MainActivity activity, int i) {
		activity.ferienColor = i;
	}

	private String formatDecimal(double d) {
		// String.format uses the default locale, which in German writes a decimal comma. Replacing
		// it keeps a point, so 7.5 becomes "7,50" and then "7.50".
		return String.format("%.2f", d).replace(",", ".");
	}

	static Calendar getCalendarCopy(MainActivity activity) {
		// Returns the field itself, not a copy, so a caller changing it changes todayCalendar.
		return activity.todayCalendar;
	}

	static void setUserIndex(MainActivity activity, int i) {
		activity.profileId = i;
	}

	private String padTwoDigits2(int i) {

		// Only single digits get a leading zero: 5 gives "05", 12 stays "12" and 130 stays "130".
		return (i < 10 ? "0" : "") + Integer.toString(i);
	}

	static boolean isDataLoaded(MainActivity activity) {
		return activity.dataLoaded;
	}

	static void setUsers(MainActivity activity, List list) {
		activity.users = list;
	}

	/**
	 * Codes exist for 1 to 41; 0, negative numbers and anything above 41 give "kein".
	 */
	private String getStateCode(int state) {

		return state == 1 ? "BU" : state == 2 ? "BW" : state == 3 ? "BY"
				: state == 4 ? "BE" : state == 5 ? "BB" : state == 6 ? "HB"
						: state == 7 ? "HH" : state == 8 ? "HE"
								: state == 9 ? "MV" : state == 10 ? "NI"
										: state == 11 ? "NW"
												: state == 12 ? "RP"
														: state == 13 ? "SL"
																: state == 14 ? "SN"
																		: state == 15 ? "ST"
																				: state == 16 ? "SH"
																						: state == 17 ? "TH"
																								: state == 18 ? "OE"
																										: state == 19 ? "OEBU"
																												: state == 20 ? "OEKA"
																														: state == 21 ? "OENI"
																																: state == 22 ? "OEOB"
																																		: state == 23 ? "OESA"
																																				: state == 24 ? "OEST"
																																						: state == 25 ? "OETI"
																																								: state == 26 ? "OEVO"
																																										: state == 27 ? "OEWI"
																																												: state == 28 ? "AU"
																																														: state == 29 ? "ENAL"
																																																: state == 30 ? "ENEN"
																																																		: state == 31 ? "ENGU"
																																																				: state == 32 ? "ENIM"
																																																						: state == 33 ? "ENJE"
																																																								: state == 34 ? "ENNI"
																																																										: state == 35 ? "ENSC"
																																																												: state == 36 ? "ENWA"
																																																														: state == 37 ? "NL"
																																																																: state == 38 ? "BEBE"
																																																																		: state == 39 ? "BEDE"
																																																																				: state == 40 ? "BEFL"
																																																																						: state == 41 ? "BEFR"
																																																																								: "kein";

	}

	static int getLockedCellIndex(MainActivity activity) {
		return activity.lockedCellIndex;
	}

	static void setRefreshNeeded(MainActivity activity, boolean b) {
		activity.compareMode = b;
	}

	/**
	 * Returns legendCount, 12 unless changed.
	 */
	static int getColumnCount(MainActivity activity) {
		return activity.legendCount;
	}

	static void setCompareUserA(MainActivity activity, int id) {
		activity.compareUser1 = id;
	}

	static int getEndHour(MainActivity activity) {
		return activity.endHour;
	}

	static void setCompareUserB(MainActivity activity, int id) {
		activity.compareUser2 = id;
	}

	// Converts decimal hours (e.g. 7.5) into "HH:MM"
	private String decimalToTime(double d) {
		// The digits after the point are read as a fraction of an hour. 7.5 becomes "7.5", then
		// 0.5 * 60 = 30, giving "07:30"; 7.25 gives 15 minutes.
		String text = Double.toString(d);
		boolean empty = text.toString().equals("");
		int hours = 0;
		int minutes = 0;
		if (!empty) {
			String[] parts = text.toString().split("\\.");
			if (parts.length == 2) {
				hours = parseIntSafe(parts[0].toString());
				// The cast truncates, so 7.33 gives 0.33 * 60 = 19.8 and thus 19 minutes, not 20.
				minutes = (int) (parseDoubleSafe("0." + parts[1].toString()) * 60.0);
			} else if (parts.length == 1) {
				hours = parseIntSafe(parts[0].toString());
			}
		}
		return padTwoDigits2(hours) + ":" + padTwoDigits2(minutes);
	}

	/**
	 * Returns true in both branches. Compare choices are stored per profileId under the keys
	 * vergleich_user1 to vergleich_user4; a missing key reads as 0.
	 */
	private boolean showComparisonDialog() {
		if (advancedMenu) {
			applyOrientation();
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.user_vergleich);
			dialog.setTitle(getResources().getText(R.string.user_ausw));

			dialog.show();

			Button saveBtn = (Button) dialog.findViewById(R.id.button3);
			Button cancelBtn = (Button) dialog.findViewById(R.id.button4);

			Spinner spinner1 = (Spinner) dialog.findViewById(R.id.spinner3);
			Spinner spinner2 = (Spinner) dialog.findViewById(R.id.spinner4);
			Spinner spinner3 = (Spinner) dialog.findViewById(R.id.spinner5);
			Spinner spinner4 = (Spinner) dialog.findViewById(R.id.spinner6);

			int user1 = 0;
			int user2 = 0;
			int user3 = 0;
			int user4 = 0;

			RosterDatabase ds = new RosterDatabase(context);

			String userId1 = ds.getSetting("vergleich_user1", profileId);
			if (userId1 != null) {
				user1 = parseIntSafe(userId1.toString());

			}

			String userId2 = ds.getSetting("vergleich_user2", profileId);
			if (userId2 != null) {
				user2 = parseIntSafe(userId2.toString());

			}

			String userId3 = ds.getSetting("vergleich_user3", profileId);
			if (userId3 != null) {
				user3 = parseIntSafe(userId3.toString());

			}
			String userId4 = ds.getSetting("vergleich_user4", profileId);
			if (userId4 != null) {
				user4 = parseIntSafe(userId4.toString());

			}
			ds.close();

			final int compareUserCount = users.size();

			String[] selectedUser = new String[users.size()];
			int selection1 = 0;

			for (int i = 0; i < users.size(); i++) {

				selectedUser[i] = ((TeamEntry) users.get(i)).getName();

				// A stored id that matches no user leaves the first user selected.
				if (user1 == ((TeamEntry) users.get(i)).getId()) {
					selection1 = i;
				}

			}
			String[] selectedUser2 = new String[users.size()];
			int selection2 = 0;

			for (int i = 0; i < users.size(); i++) {

				selectedUser2[i] = ((TeamEntry) users.get(i)).getName();

				if (user2 == ((TeamEntry) users.get(i)).getId()) {
					selection2 = i;
				}

			}

			// One extra slot at the end holds the "off" entry, so spinners 3 and 4 can be switched
			// off while spinners 1 and 2 always name a user.
			String[] selectedUser3 = new String[users.size()+1];
			int selection3 = 0;

			for (int i = 0; i < users.size(); i++) {

				selectedUser3[i] = ((TeamEntry) users.get(i)).getName();

				if (user3 == ((TeamEntry) users.get(i)).getId()) {
					selection3 = i;
				}

			}
			selectedUser3[users.size()]= getResources().getString(R.string.button_vergleich_aus);
			// A stored 0 means off and selects that last entry.
			if (user3==0) {
				selection3=users.size();
			}

			String[] selectedUser4 = new String[users.size()+1];
			int selection4 = 0;

			for (int i = 0; i < users.size(); i++) {

				selectedUser4[i] = ((TeamEntry) users.get(i)).getName();

				if (user4 == ((TeamEntry) users.get(i)).getId()) {
					selection4 = i;
				}

			}

			selectedUser4[users.size()]= getResources().getString(R.string.button_vergleich_aus);
			if (user4==0) {
				selection4=users.size();
			}
			
			
			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, selectedUser);
			adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner1.setAdapter(adapter1);

			spinner1.setSelection(selection1);

			ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, selectedUser2);
			adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner2.setAdapter(adapter2);

			spinner2.setSelection(selection2);
			
			ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, selectedUser3);
			adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner3.setAdapter(adapter3);

			spinner3.setSelection(selection3);
			
			ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, selectedUser4);
			adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner4.setAdapter(adapter4);

			spinner4.setSelection(selection4);

			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// setRefreshNeeded writes compareMode, so cancelling turns comparison off
					// before the layout is refreshed, and saving below turns it on.
					setRefreshNeeded(MainActivity.this, false);
					refreshLayout();

					dialog.dismiss();
				}
			});

			saveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Spinner spinner1 = (Spinner) dialog
							.findViewById(R.id.spinner3);
					Spinner spinner2 = (Spinner) dialog
							.findViewById(R.id.spinner4);
					Spinner spinner3 = (Spinner) dialog
							.findViewById(R.id.spinner5);
					Spinner spinner4 = (Spinner) dialog
							.findViewById(R.id.spinner6);

					setCompareUserA(MainActivity.this,
							((TeamEntry) getMarkedDays(MainActivity.this).get(spinner1.getSelectedItemPosition()))
									.getId());
					setCompareUserB(MainActivity.this,
							((TeamEntry) getMarkedDays(MainActivity.this).get(spinner2.getSelectedItemPosition()))
									.getId());
					// These are reset first so that an "off" choice leaves 0 in place.
					setCompareUserC(MainActivity.this,0);
					setCompareUserD(MainActivity.this,0);
					
					// The position equal to compareUserCount is the "off" entry. With 3 users,
					// position 3 fails 3 >= 4 and the id stays 0.
					if (compareUserCount>=spinner3.getSelectedItemPosition()+1) {
						setCompareUserC(MainActivity.this,
							((TeamEntry) getMarkedDays(MainActivity.this).get(spinner3.getSelectedItemPosition())).getId());
					}
					if (compareUserCount>=spinner4.getSelectedItemPosition()+1) {
						setCompareUserD(MainActivity.this,
							((TeamEntry) getMarkedDays(MainActivity.this).get(spinner4.getSelectedItemPosition())).getId());
					} 

					RosterDatabase ds = new RosterDatabase(getAppContext(MainActivity.this));

					// A key is inserted only when getSetting finds nothing for it; otherwise it is
					// updated.
					if (ds.getSetting("vergleich_user1", getWeekStartDay(MainActivity.this)) != null) {
						ds.updateSetting("vergleich_user1", Integer.toString(getMonthValue(MainActivity.this)),
								getWeekStartDay(MainActivity.this));

					} else {
						ds.insertSetting("vergleich_user1", Integer.toString(getMonthValue(MainActivity.this)),
								getWeekStartDay(MainActivity.this));
					}
					if (ds.getSetting("vergleich_user2", getWeekStartDay(MainActivity.this)) != null) {
						ds.updateSetting("vergleich_user2", Integer.toString(getYearValue(MainActivity.this)),
								getWeekStartDay(MainActivity.this));

					} else {
						ds.insertSetting("vergleich_user2", Integer.toString(getYearValue(MainActivity.this)),
								getWeekStartDay(MainActivity.this));
					}
					if (ds.getSetting("vergleich_user3", getWeekStartDay(MainActivity.this)) != null) {
						ds.updateSetting("vergleich_user3", Integer.toString(getDayValue(MainActivity.this)),
								getWeekStartDay(MainActivity.this));

					} else {
						ds.insertSetting("vergleich_user3", Integer.toString(getDayValue(MainActivity.this)),
								getWeekStartDay(MainActivity.this));
					}
					if (ds.getSetting("vergleich_user4", getWeekStartDay(MainActivity.this)) != null) {
						ds.updateSetting("vergleich_user4", Integer.toString(getHourValue(MainActivity.this)),
								getWeekStartDay(MainActivity.this));

					} else {
						ds.insertSetting("vergleich_user4", Integer.toString(getHourValue(MainActivity.this)),
								getWeekStartDay(MainActivity.this));
					}


					ds.close();
					setRefreshNeeded(MainActivity.this, true);

					refreshLayout();

					dialog.dismiss();
				}
			});

		} else {
			showProOnlyDialog();
		} return true;
	}  

	static int getStartHour(MainActivity activity) {
		return activity.startHour;
	}

	/**
	 * Writes bottomLeftShiftId; setCompareUserD writes bottomRightShiftId.
	 */
	static void setCompareUserC(MainActivity activity, int id) {
		activity.bottomLeftShiftId = id;
	}

	static int getColumnIndex(MainActivity activity) {
		return activity.columnIndex;
	}

	static void setCompareUserD(MainActivity activity, int id) {
		activity.bottomRightShiftId = id;
	}

	static String getBackupPath(MainActivity activity) {
		return activity.backupPath;
	}

	/**
	 * Writes borderWidth.
	 */
	static void setLineCount(MainActivity activity, int i) {
		activity.borderWidth = i;
	}

	static double getHoursValue(MainActivity activity) {
		return activity.hoursFactor;
	}

	static boolean runBackupRestoreDialog(MainActivity activity) {
		return activity.showBackupRestoreDialog();
	}

	// Splits decimal hours (e.g. "7.5") into {hours, minutes}
	private int[] splitHoursMinutes(String text) {
		// Minutes are the fraction after the point times 60, truncated. "7.5" gives {7, 30}, "8"
		// gives {8, 0} and ".5" gives {0, 30}. "7." splits into one part because split drops
		// trailing empty strings, so it gives {7, 0}. An empty string gives {0, 0}. Non-numeric
		// parts make Integer.parseInt or Double.parseDouble throw NumberFormatException.
		String[] parts = text.split("\\.");
		int hours = 0;
		int minutes = 0;
		if (parts.length >= 2) {
			if (!parts[0].toString().equals("") && parts[0] != null) {
				hours = Integer.parseInt(parts[0]);
			}
			if (!parts[1].toString().equals("") && parts[1] != null) {
				minutes = (int) (Double.parseDouble("0." + parts[1].toString()) * 60.0);
			}
		} else if (parts.length >= 1 && !parts[0].toString().equals("")) {
			if (parts[0] != null) {
				hours = Integer.parseInt(parts[0]);
			}
		}
		return new int[]{hours, minutes};
	}

	static SharedPreferences getPrefs(MainActivity activity) {
		return activity.prefs;
	}

	static boolean checkEnabled(MainActivity activity) {
		return activity.isEnabled();
	}

	static String getUserName(MainActivity activity) {
		return activity.currentTitle;
	}

	static void openColorPickerFor(MainActivity activity, SeekBar bar, SeekBar bar1, SeekBar bar2) {
		activity.openColorPicker(bar, bar1, bar2);
	}

	static int getSelectedUser(MainActivity activity) {
		return activity.selectedUser;
	}

	static void refreshDisplay(MainActivity activity) {
		activity.showDeliveryConfirm();
	}

	/**
	 * Returns counter.
	 */
	static int getFilterState(MainActivity activity) {
		return activity.counter;
	}

	static void openDeleteRangeDialog(MainActivity activity) {
		activity.showDeleteRangeDialog();
	}

	static int getSelectedPosition(MainActivity activity) {
		return activity.lastSelection;
	}

	static String formatDouble(MainActivity activity, double d) {
		return activity.formatDecimal(d);
	}

	static boolean isAdvancedMode(MainActivity activity) {
		return activity.advancedMenu;
	}

	static String padTwoDigits(MainActivity activity, int i) {
		return activity.padTwoDigits2(i);
	}

	static int getPendingSelectionType(MainActivity activity) {
		return activity.pendingSelectionType;
	}

	static String stateCodeOf(MainActivity activity, int state) {
		return activity.getStateCode(state);
	}

	static boolean isDialogOpen(MainActivity activity) {
		return activity.dialogOpen;
	}

	static String formatTime(MainActivity activity, double d) {
		return activity.decimalToTime(d);
	}
}
