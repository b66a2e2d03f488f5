package de.mivarix.MeinDienstplan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;
import app.roster.BackupTask;
import app.roster.SwipeListener;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import app.roster.CalendarSyncTask2;
import app.roster.RosterDatabase;
import app.roster.ShiftData;
import ui.shift.ShiftCellView;
import android.Manifest;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.TimeZone;
import app.roster.HolidayCalendar;
import app.roster.PlanRecord;
import android.graphics.Bitmap;
import android.widget.SeekBar;
import de.mivarix.MeinDienstplan.views.MyHexPicker;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import app.roster.CalendarDeleteTask;
import android.content.pm.ActivityInfo;
import android.widget.ScrollView;
import app.roster.TeamEntry;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import app.roster.CalendarSyncTask;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.text.InputType;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TableLayout;
import android.widget.TableRow;
import app.roster.CellRenderTask;
import ui.shift.ShiftTimeView;
import android.widget.ProgressBar;
import app.roster.BackupRestoreTask;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.TimePicker;
import app.roster.ShiftColor;
import android.webkit.WebView;
import android.os.StrictMode;
import app.roster.StatisticsTableTask;
import app.roster.TimeTotals;
import app.roster.WorkHoursTask;
import android.os.AsyncTask;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.os.Bundle;
import android.provider.Settings;
import app.roster.MultiUserShiftTask;
import app.roster.ShiftOptimizeTask;
import android.view.Menu;
import android.view.MenuItem;
import auth.TokenStore;
import config.Logger;
import android.support.v4.content.ContextCompat;

/**
 * Package-level static accessors below expose private fields and dialogs of a given instance, so
 * callers outside the activity can read and change its state without public members.
 */
public class MainActivity extends Activity {

	// Global activity statics
	private static String logTag = "MeinDienstplan";	// Global log tag
	/**
	 * Shared namespace for the SharedPreferences keys below, so the keys cannot collide with keys
	 * from other code in the same preferences file.
	 */
	private static String packagePrefix = "de.mivarix.meindienstplan.";
	
	private static String datenschutzPrefsName = packagePrefix + "prefs_name_datenschutz";	// SharedPreferences key
	private static String datePrefKey = packagePrefix + "prefs_name_datum";					// SharedPreferences key
	
	/**
	 * The PENDING_ values are plain ints, not an enum; getPendingShare() and getPendingBackup() hand them out.
	 */
	private static int PENDING_NONE   = 0;
	private static int PENDING_CONFIG = 1;
	private static int PENDING_SHARE  = 2;
	private static int PENDING_BACKUP = 3;

	// The necessary SharedPreferences instance
	private SharedPreferences prefs;
	
	private String currentDateText;
	
	private int lastComparisonIndex;

	private k.a_2 helper;
	
	private SwipeListener dataStore;
	
	private int screenWidth;
	private int screenHeight;
	
	private int indexForCenter;
	private int volumeUpCount;
	private int volumeDownCount;
	
	private int popoutPadding;
	
	private int indicatorRight;

	// Date and time instances
	private Calendar today = Calendar.getInstance();
	private Calendar calendar = Calendar.getInstance();
	private Calendar todayCalendar = Calendar.getInstance();
	
	// The context used in this activity.
	private Context context = null;
	
	private List entries = null;
	
	private int borderWidth = 3;
	
	private int textSize = 0;
	
	private int cellWidth = 0;

	private int cellHeight2 = 0;
	
	private int ftagColor = 0;
	
	private int ferienColor = 0;

	private int legendCount = 12;

	private int legendEnd = 21;

	private int cellIndex = 0;

	private int lockedCellIndex = 0;

	private int listItemCount = 0;

	private double hoursFactor = 0.0D;

	/**
	 * 2 equals Calendar.MONDAY in java.util.Calendar; setFirstDayOfWeek() can replace it.
	 */
	private int firstDayOfWeek = Calendar.MONDAY;
	
	private int pendingCount = 0;

	// Keeps the orientation from being unlocked again
	private boolean autoRotateDisabled = false;
	
	private boolean dataLoaded = false;
	
	private boolean dialogOpen = false;
	
	private int lastSelection = -1;

	private int selectedShiftId = 0;
	
	private int navigationDirection = 0;

	private boolean autoSave = false;

	private double hoursTarget = 0.0D;

	private boolean compareMode = false;

	private int compareUser1 = 1;
	private int compareUser2 = 1;


	private List shiftList = null;

	private List users = null;


	private String emptyText = "";

	private int profileId = 1;

	private int pendingPermissionAction = PENDING_NONE;

	private String infoText = null;
	private String titleText = null;

	private boolean dropboxPending = false;
	private boolean menuOpen = false;
	private boolean firstStart = false;
	private boolean dataChanged = false;

	private File backupDir = null;
	
	// Filter method to match only directories
	FileFilter directoryFilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			return file.isDirectory();
		}
	};

	/**
	 * Static accessors take the instance explicitly; each one only reads or assigns a single
	 * field, with no validation of the value.
	 */
	static int getProfileId(final MainActivity mainActivity) {
		return mainActivity.profileId;
	}

	static void openImpressum(final MainActivity mainActivity) {
		mainActivity.showImpressum();
	}
	
	/**
	 * Show imprint and legal info.
	 */
	private void showImpressum() {

		/* Application version */
		String version = "";
		// If the package lookup fails, version stays "", and the dialog still opens with an empty
		// "App Version: " line.
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			version = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e2) {
			e2.printStackTrace();
		}
		
		/* Create alert dialog */
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getResources().getString(R.string.impressum_title));	// Impressum
		builder.setMessage("App Version: " + version + "\n\n" + getResources().getString(R.string.impressum_inhalt));
		builder.setCancelable(true);
		/* Close button */
		builder.setNegativeButton(getResources().getString(R.string.impressum_button_close), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		/* Help button */
		builder.setNeutralButton(getResources().getString(R.string.impressum_button_help), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				/* Create internal dialog */
				AlertDialog.Builder builder2 = new AlertDialog.Builder(getAppContext(MainActivity.this));
				builder2.setTitle(getResources().getString(R.string.impressum_button_help));
				builder2.setMessage(getResources().getString(R.string.impressum_button_help_how));
				builder2.setCancelable(true);
				builder2.setNegativeButton(getResources().getString(R.string.impressum_button_close), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				/* Email button */
				builder2.setNeutralButton(getResources().getString(R.string.impressum_button_email), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The busy dialog is handed to BackupTask, so it must be shown before
						// execute() starts.
						try {
							/* Display a wait message while the backup runs */
							final Dialog busy_dialog = new Dialog(getAppContext(MainActivity.this));
							busy_dialog.setContentView(R.layout.load);
							busy_dialog.setTitle(getAppContext(MainActivity.this).getResources().getText(R.string.load_title));
							busy_dialog.show();
							// The header
							TextView textview = (TextView) busy_dialog.findViewById(R.id.load_info);
							textview.setText(" . . . " + getAppContext(MainActivity.this).getResources().getText(R.string.button_backup) + " - Support");
							
							// Backup and send it to support
							BackupTask backupTask = new BackupTask(getAppContext(MainActivity.this), getResources().getString(R.string.app_name), busy_dialog, MainActivity.this);
							// Both flags are set before execute(); setting them afterwards would
							// miss a task that has already started.
							backupTask.setShareAfter(true);
							backupTask.setSupport(true);
							backupTask.execute();
						} catch (ActivityNotFoundException e) {}
						// Runs whether or not the try block threw, so the help dialog always
						// closes.
						dialog.dismiss();
					}
				});
				/* Run web button */
				builder2.setPositiveButton(getResources().getString(R.string.impressum_button_web), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/index.php?s=mdh#inhalt")));
						} catch (ActivityNotFoundException e) {}
						dialog.dismiss();
					}
				});
				builder2.show();
				// The outer dialog is dismissed only after the inner one has been shown.
				dialog.dismiss();
			}
		});
		/* Run web button */
		builder.setPositiveButton(getResources().getString(R.string.impressum_button_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/index.php?s=impressum#inhalt")));
				} catch (ActivityNotFoundException e) {}
				dialog.dismiss();
			}
		});
		builder.show();
	}

	static List getUsers(final MainActivity mainActivity) {
		return mainActivity.users;
	}

	static void openProDialog(final MainActivity mainActivity) {
		mainActivity.showProOnlyDialog();
	}

	static int getCompareUser1(final MainActivity mainActivity) {
		return mainActivity.compareUser1;
	}

	static double parseDoubleSafeFor(final MainActivity mainActivity, String info) {
		return mainActivity.parseDoubleSafe(info);
	}

	static int getCompareUser2(final MainActivity mainActivity) {
		return mainActivity.compareUser2;
	}

	static int parseIntSafeFor(final MainActivity mainActivity, String info) {
		return mainActivity.parseIntSafe(info);
	}
	
	/**
	 * Show <code>pro only</code> info.
	 */
	private void showProOnlyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getResources().getString(R.string.alert_title));
		builder.setMessage(getResources().getString(R.string.alert_meldung_only_pro));
		builder.setCancelable(true);
		/* Cancel button */
		builder.setNegativeButton(getResources().getString(R.string.button_abbrechen), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		/* Buy button */
		builder.setPositiveButton(getResources().getString(R.string.button_goplay), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=de.mivarix.MeinDienstplan.license")));
				} catch (android.content.ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("http://play.google.com/store/apps/details?id=de.mivarix.MeinDienstplan.license")));
				}
				dialog.dismiss();
				// exitApp() is called after either link is launched, so buying always leaves the
				// current screen.
				exitApp();
			}
		});
		builder.show();
	}

	static int getCompareUser3(final MainActivity mainActivity) {
		return mainActivity.compareUser3;
	}

	static void unlockOrientationFor(final MainActivity mainActivity) {
		mainActivity.unlockOrientation();
	}

	/**
	 * Returns if the current date is in the given list of dates.
	 * 
	 * @param days list of formatted dates
	 * 
	 * @return true in case of success
	 */
	private boolean containsToday(List days) {
		// Null or empty lists give false. The date compared is the calendar field, not today.
		// MONTH is zero-based, hence +1: 3 May 2024 is passed as (3, 5, 2024).
		if (days != null) {
			for (int i = 0; i < days.size(); i++) {
				// Every element must be a String or the cast throws; the match depends entirely on
				// formatDate() producing the stored format.
				if (formatDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.YEAR)).toString().equals(((String) days.get(i)).toString())) {
					return true;
				}
			}
		}
		return false;
	}

	static int getCompareUser4(final MainActivity mainActivity) {
		return mainActivity.compareUser4;
	}

	static boolean checkIndex(final MainActivity mainActivity, int center) {
		return mainActivity.showEditShiftCycleDialog(center);
	}

	/**
	 * Returns true if the list contains the given string.
	 * 
	 * @param string value to check
	 * 
	 * @return true in case of success
	 */
	private boolean containsString(List entries, String string) {
		// A null list gives false. string must not be null, and every element must be a String.
		if (entries != null) {
			for (int i = 0; i < entries.size(); i++) {
				if (string.toString().equals(((String) entries.get(i)).toString())) {
					return true;
				}
			}
		}
		return false;
	}

	static int getScreenWidth(final MainActivity mainActivity) {
		return mainActivity.screenWidth;
	}

	static boolean shareScreenshotFor(final MainActivity mainActivity) {
		return mainActivity.shareScreenshot();
	}

	/**
	 * Returns if the current date is in the given list of dates.
	 * 
	 * @param days list of formatted dates
	 * 
	 * @return true in case of success
	 */
	private boolean containsCurrentDate(List days) {
		// Same check as containsToday(): both test the calendar field against the list.
		if (days != null) {
			for (int i = 0; i < days.size(); i++) {
				if (formatDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.YEAR)).toString().equals(((String) days.get(i)).toString())) {
					return true;
				}
			}
		}
		return false;
	}

	static int getVolumeUpCount(final MainActivity mainActivity) {
		return mainActivity.volumeUpCount;
	}

	static boolean showShareDialogFor(final MainActivity mainActivity) {
		return mainActivity.showShareDialog();
	}

	static int getBorderWidth(final MainActivity mainActivity) {
		return mainActivity.borderWidth;
	}

	static boolean exportCsvFor(final MainActivity mainActivity) {
		return mainActivity.exportCsv();
	}

	static int getVolumeDownCount(final MainActivity mainActivity) {
		return mainActivity.volumeDownCount;
	}

	static boolean exportIcsFor(final MainActivity mainActivity) {
		return mainActivity.exportIcs();
	}

	static void setAutoSave(final MainActivity mainActivity, boolean b) {
		mainActivity.autoSave = b;
	}

	static boolean shareByMailFor(final MainActivity mainActivity) {
		return mainActivity.shareByMail();
	}

	static void setListItemCount(final MainActivity mainActivity, int mode) {
		mainActivity.listItemCount = mode;
	}

	static boolean showComparisonDialogFor(final MainActivity mainActivity) {
		return mainActivity.showComparisonDialog();
	}

	static void setCellIndex(final MainActivity mainActivity, int mode) {
		mainActivity.cellIndex = mode;
	}

	static String getDatenschutzPrefKey() {
		return datenschutzPrefsName;
	}

	static void setShiftList(final MainActivity mainActivity, final List list) {
		mainActivity.shiftList = list;
	}

	static String getDatumPrefKey() {
		return datePrefKey;
	}

	/**
	 * Parses a double, returns 0 on failure.
	 * 
	 * @param info text to parse
	 */
	private double parseDoubleSafe(String info) {
		// Any failure, including null, "" or "1,5" with a comma decimal, returns 0.0 and is
		// logged. A stored "0" and an unparsable value cannot be told apart. Double.parseDouble
		// trims surrounding whitespace, so " 7.5 " gives 7.5.
		double x = 0.0D;
		try {
			x = Double.parseDouble(info);
		} catch (Exception e) {
			Log.e(logTag, e.toString());
		}
		return x;
	}

	static void setNavigationDirection(final MainActivity mainActivity, int mode) {
		mainActivity.navigationDirection = mode;
	}

	static int getPendingShare() {
		return PENDING_SHARE;
	}

	/**
	 * Parses an integer, returns 0 on failure.
	 * 
	 * @param info text to parse
	 */
	private int parseIntSafe(String info) {
		// Failure returns 0 and is logged. Integer.parseInt does not trim, so " 12" gives 0.
		// Values past Integer.MAX_VALUE, e.g. "3000000000", also give 0.
		int x = 0;
		try {
			x = Integer.parseInt(info);
		} catch (Exception e) {
			Log.e(logTag, e.toString());
		}
		return x;
	}

	static void setFirstDayOfWeek(final MainActivity mainActivity, int mode) {
		mainActivity.firstDayOfWeek = mode;
	}

	static int getPendingBackup() {
		return PENDING_BACKUP;
	}

	static void setCellWidth(final MainActivity mainActivity, int mode) {
		mainActivity.cellWidth = mode;
	}

	static String getLogTag() {
		return logTag;
	}

	/**
	 * Lets the sensor decide the orientation again.
	 */
	private void unlockOrientation() {
		// While autoRotateDisabled is true, whatever orientation was last requested stays in
		// force.
		if (!autoRotateDisabled) {
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	static void setCellHeight2(final MainActivity mainActivity, int mode) {
		mainActivity.cellHeight2 = mode;
	}

	static void setDataLoaded(final MainActivity mainActivity, boolean b) {
		mainActivity.dataLoaded = b;
	}
	
	/**
	 * Check if user wants to backup his data first.
	 * 
	 * @return true on success
	 */
	private boolean showBackupRestoreDialog() {

		// applyOrientation() runs before the dialog appears; every button handler below ends with
		// unlockOrientationFor(), pairing with it. A new button must do the same.
		if (advancedMenu) {	// Pro version
			applyOrientation();
			/* Create a blank dialog */
			final Dialog dialog = new Dialog(MainActivity.this);
			dialog.setContentView(R.layout.backuprestore);
			dialog.setTitle(getResources().getText(R.string.backuprestore_title));
			dialog.show();
			/* Add buttons to dialog */
			final Button 
				backupButton = (Button) dialog.findViewById(R.id.button_backup),
				backupSendButton = (Button) dialog.findViewById(R.id.button_backupsend),
				backupDropboxButton = (Button) dialog.findViewById(R.id.button_backupdropbox),
				restoreDropboxButton = (Button) dialog.findViewById(R.id.button_restoredropbox),
				restoreButton = (Button) dialog.findViewById(R.id.button_restore),
				cancelButton = (Button) dialog.findViewById(R.id.button_abbrechen);
			backupButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					/* Display a wait message while the backup runs */
					final Dialog busy_dialog = new Dialog(getAppContext(MainActivity.this));
					busy_dialog.setContentView(R.layout.load);
					busy_dialog.setTitle(getAppContext(MainActivity.this).getResources().getText(R.string.load_title));
					busy_dialog.show();
					// The header
					TextView textview = (TextView) busy_dialog.findViewById(R.id.load_info);
					textview.setText(" . . . " + getAppContext(MainActivity.this).getResources().getText(R.string.button_backup));
					
					// Backup data in background task
					BackupTask backupTask = new BackupTask(getAppContext(MainActivity.this), getResources().getString(R.string.app_name), busy_dialog, MainActivity.this);
					backupTask.execute();
					
					dialog.dismiss();
					unlockOrientationFor(MainActivity.this);
				}
			});
			backupSendButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					/* Display a wait message while the backup runs */
					final Dialog busy_dialog = new Dialog(getAppContext(MainActivity.this));
					busy_dialog.setContentView(R.layout.load);
					busy_dialog.setTitle(getAppContext(MainActivity.this).getResources().getText(R.string.load_title));
					busy_dialog.show();
					// The header
					TextView textview = (TextView) busy_dialog.findViewById(R.id.load_info);
					textview.setText(" . . . " + getAppContext(MainActivity.this).getResources().getText(R.string.button_backup));
					
					// Backup data and send data in background task
					BackupTask backupTask = new BackupTask(getAppContext(MainActivity.this), getResources().getString(R.string.app_name), busy_dialog, MainActivity.this);
					// shareAfter makes this differ from the plain backup button; the rest of the
					// flow is identical.
					backupTask.setShareAfter(true);
					backupTask.execute();

					dialog.dismiss();
					unlockOrientationFor(MainActivity.this);
				}
			});
			backupDropboxButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					/* Display a wait message while the backup runs */
					final Dialog busy_dialog = new Dialog(getAppContext(MainActivity.this));
					busy_dialog.setContentView(R.layout.load);
					busy_dialog.setTitle(getAppContext(MainActivity.this).getResources().getText(R.string.load_title));
					busy_dialog.show();
					// The header
					TextView textview = (TextView) busy_dialog.findViewById(R.id.load_info);
					textview.setText(" . . . " + getAppContext(MainActivity.this).getResources().getText(R.string.button_backup));
					
					// Busy is set before the Dropbox call and task start, while the wait dialog is
					// already showing.
					setBusy(MainActivity.this, true);

					// Update Dropbox authentication
					try {
						d.a_2.b(MainActivity.this, "YOUR_DROPBOX_APP_KEY");
					} catch (Exception e1) {
						Log.e(MainActivity.getLogTag(), "Thread: Dropbox " + e1.getMessage());
					}
					// Backup data in background task and upload it to Dropbox
					BackupTask backupTask = new BackupTask(getAppContext(MainActivity.this), getResources().getString(R.string.app_name), busy_dialog, MainActivity.this);
					// Set before execute(), like the other task flags.
					backupTask.setDropboxAfter(true);
					backupTask.execute();

					dialog.dismiss();
					unlockOrientationFor(MainActivity.this);
				}
			});
			restoreDropboxButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Unlike the backup buttons, no wait dialog is shown here; only setBusy()
					// marks the work.
					setBusy(MainActivity.this, true);

					// Update Dropbox authentication
					try {
						d.a_2.b(MainActivity.this, "YOUR_DROPBOX_APP_KEY");
					} catch (Exception e1) {
						Log.e(MainActivity.getLogTag(), "Thread: Dropbox " + e1.getMessage());
					}
					
					// Start the download of the backup
					startDropboxDownload();
					
					dialog.dismiss();
					unlockOrientationFor(MainActivity.this);
				}
			});
			restoreButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Show the restore dialog
					restoreBackup(1);
					dialog.dismiss();
					unlockOrientationFor(MainActivity.this);
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					unlockOrientationFor(MainActivity.this);
				}
			});

		} else {	// Not the pro version
			// Non-pro users get the purchase prompt instead, and the orientation is not changed on
			// this path.
			showProOnlyDialog();
		}
		// Returns true on both branches, so callers cannot tell whether the dialog was shown.
		return true;
	}

	static void setFerienColor(final MainActivity mainActivity, int mode) {
		mainActivity.ferienColor = mode;
	}
	
	/**
	 * new BigDecimal(double) keeps the exact binary value, so roundDecimal(2.675, 2,
	 * BigDecimal.ROUND_HALF_UP) gives 2.67, since 2.675 is stored as 2.67499.... mode must be a
	 * BigDecimal rounding constant. Negative digits round left of the point: (1234, -2) gives
	 * 1200. NaN or infinity throws NumberFormatException.
	 */
	public static double roundDecimal(double d, int digits, int mode) {
		return new BigDecimal(d).setScale(digits, mode).doubleValue();
	}

	static void setLockedCellIndex(final MainActivity mainActivity, int mode) {
		mainActivity.lockedCellIndex = mode;
	}
	

	private int viewOffset;
	private SwipeListener swipeListener;
	private int cellSize; // width of the shift cells in the cycle dialog
	private int cellHeight; // height of the shift cells in the cycle dialog
	private int rowHeight;

	private int gesWidth = 0;
	private int selTime = 0;
	private int startDay = 0;

	private boolean busy = false;

	private boolean stopp_untersuchung = false;

	private boolean editMode = false;
	private int viewMode = 1;
	private int weekFactor = 1;
	private String statusText = "";
	private int zeilenCount = 0;
	private boolean settingsChanged = false;

	// dialog edit dienste ****************************************************
	private boolean showEditShiftCycleDialog(int zeitraum) {
		applyOrientation();

		// This restarts numbering so stored cells show 1..n and get IDs 0..n-1.
		listItemCount = 0;

		final Dialog dialog;
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.edit_schichtzyklus);
		dialog.setTitle(getResources().getText(R.string.edit_schichtzyklus));
		dialog.show();

		final Button addButton = (Button) dialog.findViewById(R.id.buttonAdd);
		final Button delButton = (Button) dialog.findViewById(R.id.buttonDel);
		final Button dialogButton1 = (Button) dialog
				.findViewById(R.id.button1);
		final Button dialogButton2 = (Button) dialog
				.findViewById(R.id.button2);
		final Spinner spinnerBox = (Spinner) dialog
				.findViewById(R.id.spinner1);
		final DatePicker mDpEintrag1 = (DatePicker) dialog
				.findViewById(R.id.datePicker1);
		final DatePicker mDpEintrag2 = (DatePicker) dialog
				.findViewById(R.id.datePicker2);

		final ImageButton mDateDisplay1 = (ImageButton) dialog
				.findViewById(R.id.btnDatePicker1);
		final ImageButton mDateDisplay2 = (ImageButton) dialog
				.findViewById(R.id.btnDatePicker2);

		final TextView tvPlanStd = (TextView) dialog
				.findViewById(R.id.tvPlanStd);

		HorizontalScrollView hSV = (HorizontalScrollView) dialog
				.findViewById(R.id.diensteScroll);
		// This sizes the scroll strip to one row of cells.
		hSV.getLayoutParams().height = cellHeight;

		// Temp für Stunden
		hoursFactor = 0;
		tvPlanStd.setText(getResources().getString(R.string.text_ever) + " "
				+ formatHours(hoursFactor));

		// "From" and "to" both start on the same day, taken from getDayCalendar(zeitraum).
		final Calendar c = getDayCalendar(zeitraum);
		final TextView tv4 = (TextView) dialog.findViewById(R.id.textView4);
		tv4.setText(getResources().getString(R.string.von)
				+ " "
				+ formatDate2(c.get(Calendar.DAY_OF_MONTH),
						c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR)));

		final TextView tv3 = (TextView) dialog.findViewById(R.id.textView3);
		tv3.setText(getResources().getString(R.string.bis)
				+ " "
				+ formatDate2(c.get(Calendar.DAY_OF_MONTH),
						c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR)));

		mDpEintrag1.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), null);

		mDpEintrag2.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), null);

		// These fixed values make both picker dialogs always open at the initial date, not at the
		// date last picked.
		final int mYear = c.get(Calendar.YEAR);
		final int mMonth = c.get(Calendar.MONTH);
		final int mDay = c.get(Calendar.DAY_OF_MONTH);

		mDateDisplay1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Launch Date Picker Dialog
				DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
					// on date set
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// The views are looked up again from the dialog. Picking a date updates
						// both the text label and the inline DatePicker.
						final TextView tv4 = (TextView) dialog
								.findViewById(R.id.textView4);
						final DatePicker mDpEintrag1 = (DatePicker) dialog
								.findViewById(R.id.datePicker1);

						tv4.setText(getResources().getString(R.string.von)
								+ " "
								+ formatDate2(dayOfMonth, (monthOfYear + 1),
										year));

						mDpEintrag1
								.init(year, monthOfYear, dayOfMonth, null);

					}
				};
				// create a new DatePickerDialog with values you want to show
				DatePickerDialog DpDialog = new DatePickerDialog(
						MainActivity.this, mDateSetListener, mYear, mMonth,
						mDay);
				// Show Date Picker Dialog
				DpDialog.show();
			}
		});

		mDateDisplay2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Launch Date Picker Dialog
				DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
					// on date set
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						final TextView tv3 = (TextView) dialog
								.findViewById(R.id.textView3);
						final DatePicker mDpEintrag2 = (DatePicker) dialog
								.findViewById(R.id.datePicker2);
						tv3.setText(getResources().getString(R.string.bis)
								+ " "
								+ formatDate2(dayOfMonth, (monthOfYear + 1),
										year));
						mDpEintrag2
								.init(year, monthOfYear, dayOfMonth, null);
					}
				};
				// create a new DatePickerDialog with values you want to show
				DatePickerDialog DpDialog = new DatePickerDialog(
						MainActivity.this, mDateSetListener, mYear, mMonth,
						mDay);
				// Show Date Picker Dialog
				DpDialog.show();
			}
		});

		RosterDatabase db = new RosterDatabase(context);
		// The stored cycle is a comma-separated string. "d" is a delete marker, "k" is an empty
		// day, and anything else is parsed as a shift id. For example, "3,k,5,d" yields four cells
		// numbered 1 to 4.
		String dienste = db.getShiftCycle("last", profileId);
		String specBem = db.getSetting("showBem", profileId);
		boolean showBem = false;
		// A setting is on only when it reads exactly "yes". A missing (null) or other value leaves
		// it off.
		if (specBem != null && specBem.toString().equals("yes")) {
			showBem = true;
		}
		specBem = db.getSetting("showBemText", profileId);
		boolean showBemText = false;
		if (specBem != null && specBem.toString().equals("yes")) {
			showBemText = true;
		}
		specBem = db.getSetting("showShort", profileId);
		boolean showShort = false;
		if (specBem != null && specBem.toString().equals("yes")) {
			showShort = true;
		}
		db.close();

		LinearLayout ll;
		int selPos = 0;
		String diensteShortText;
		double hoursMid;

		if (dienste != null && !dienste.equals("")) {
			ll = (LinearLayout) dialog.findViewById(R.id.viewList);
			// listItemCount was reset at the top of this method, so this always clears the
			// layout's initial content before the stored cells go in.
			if (listItemCount == 0) {
				ll.removeAllViews();
			}
			String[] tempDienste = dienste.split(",");

			for (int i = 0; i < tempDienste.length; i++) {

				listItemCount++;
				ShiftCellView rec = new ShiftCellView(context);
				rec.setWidth(cellSize);
				rec.setHeight(cellHeight);
				if (tempDienste[i].toString().equals("d")) {
					rec.setMainColor(context.getResources().getColor(
							R.color.color_bg));
					rec.setDienstID(0);
					rec.setRahmenColor(Color.RED);
					rec.setShowFrame(true);
					rec.setShortText("delete");
					rec.setShowShortText(true);
				} else if (tempDienste[i].toString().equals("k")) {
					rec.setMainColor(context.getResources().getColor(
							R.color.color_bg));
					rec.setDienstID(0);
					rec.setShortText("empty");
					rec.setShowShortText(true);

				} else {
					RosterDatabase db2 = new RosterDatabase(context);
					ShiftData tempDienst = db2
							.getShiftById(parseIntSafe(tempDienste[i]));
					db2.close();
					rec.setMainColor(Color.parseColor(tempDienst.getColor()));
					rec.setDienstID(tempDienst.getId());
					hoursMid = tempDienst.getHours();
					// This is the running total for the loaded cycle. The label below is refreshed
					// after every real shift.
					hoursFactor += hoursMid; // total
					if (showShort) {
						diensteShortText = tempDienst.getSubtitle();
						rec.setShortText(diensteShortText);
						rec.setShowShortText(showShort);
					}
					if (tempDienst.getNote() != null
							&& !tempDienst.getNote().toString().equals("")) {
						rec.setShowRemarkInfo(showBem);
						rec.setShowRemarkText(showBemText);
						rec.setBemerkung(tempDienst.getNote());
					}
					tvPlanStd.setText(getResources().getString(
							R.string.text_ever)
							+ " "
							+ formatHours(hoursFactor));
				}

				// The number shown is 1-based and changes when earlier cells are deleted, while
				// infoSpeicher keeps the 0-based ID fixed. Delete handlers find a cell by this ID,
				// not by position, because positions shift after removals.
				rec.setText(Integer.toString(listItemCount));
				rec.setInfoSpeicher(listItemCount - 1);

				// This is a final copy of the ID so the click listener can capture it.
				final int ID = listItemCount - 1;
				// WorkAround für Anonyme Innere Klasse
				rec.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This delete handler is repeated for cells added with the add button. A
						// change here has to be made there too.
						AlertDialog.Builder alert_of_anfrage = new AlertDialog.Builder(
								getAppContext(MainActivity.this));
						alert_of_anfrage.setTitle(getResources().getString(
								R.string.alert_title));
						alert_of_anfrage.setMessage(getResources().getString(
								R.string.alert_meldung_delete));
						alert_of_anfrage.setCancelable(true);
						alert_of_anfrage.setPositiveButton(getResources()
								.getString(R.string.button_ja),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										LinearLayout ll = (LinearLayout) dialog
												.findViewById(R.id.viewList);
										TextView tvPlanStd = (TextView) dialog
												.findViewById(R.id.tvPlanStd);

										// mIND stays 0 when no child carries ID, so in that case
										// the first child is the one removed.
										int mIND = 0;
										// Iterate ID's to find the Dienst to
										// be deleted
										for (int i = 0; i < ll.getChildCount(); i++) {
											ShiftCellView rec = (ShiftCellView) ll
													.getChildAt(i);
											if (rec.getInfoSpeicher() == ID) {
												mIND = i;
												break;
											}
										}

										ShiftCellView rec = (ShiftCellView) ll
												.getChildAt(mIND);

										// Marker cells ("empty" or "delete") carry no hours. Only
										// real shifts lower the total, which is passed to
										// setHoursFactor as the current getHoursFactor less this shift's
										// hours.
										if (!rec.getShortText().toString()
												.equals("empty")
												&& !rec.getShortText()
														.toString()
														.equals("delete")) {
											RosterDatabase db2 = new RosterDatabase(
													getAppContext(MainActivity.this));
											ShiftData d = db2
													.getShiftById(rec
															.getDienstID());
											double hours = d.getHours();
											db2.close();
											setHoursFactor(MainActivity.this,
													getHoursFactor(MainActivity.this)
															- hours);
											tvPlanStd.setText(getResources()
													.getString(
															R.string.text_ever)
													+ " "
													+ formatHoursStatic(
															MainActivity.this,
															getHoursFactor(MainActivity.this)));
										}

										// remove Dienst
										ll.removeViewAt(mIND);
										// decrement count
										setListItemCount(MainActivity.this,
												getListItemCount(MainActivity.this) - 1);
										// decrement Zaehler for items in List
										if (ll.getChildCount() > mIND) {
											// This renumbers the cells after the removed one so
											// the shown numbers stay consecutive. For example,
											// deleting cell 2 of 4 turns "3" and "4" into "2" and
											// "3". infoSpeicher is left unchanged.
											for (int i = mIND; i < ll
													.getChildCount(); i++) {
												ShiftCellView nextRec = (ShiftCellView) ll
														.getChildAt(i);
												int num = parseIntOf(
														MainActivity.this,
														nextRec.getMainText()) - 1;
												nextRec.setText(Integer
														.toString(num));
											}
										} else if (getListItemCount(MainActivity.this) == 0) {
											// Re-add prompt-view when all items
											// deleted
											ll.removeAllViews();
											TextView listItem = new TextView(
													getAppContext(MainActivity.this));
											listItem.setText(getResources()
													.getString(
															R.string.viewListAddInfo));
											ll.addView(listItem);
										}
										arg0.dismiss();
									}
								});

						alert_of_anfrage.setNegativeButton(getResources()
								.getString(R.string.button_nein),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int arg1) {
										dialog.dismiss();
									}
								});
						alert_of_anfrage.show();
					}
				});
				ll.addView(rec);
			}
		}

		// The spinner holds legendCount shift names, then schicht_000 at index legendCount and
		// schicht_00 at legendCount + 1. shiftList must hold at least legendCount entries, or
		// get(i) throws.
		String[] diensteList = new String[legendCount + 2];
		for (int i = 0; i < legendCount; i++) {
			diensteList[i] = ((ShiftData) shiftList.get(i)).getName();
		}
		diensteList[legendCount] = context.getResources().getString(
				R.string.schicht_000);
		diensteList[legendCount + 1] = context.getResources().getString(
				R.string.schicht_00);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, diensteList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerBox.setAdapter(adapter);
		// selPos is never changed, so the first shift is preselected.
		spinnerBox.setSelection(selPos);

		// Dienste Loeschen Button:
		delButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert_of_anfrage = new AlertDialog.Builder(
						getAppContext(MainActivity.this));
				alert_of_anfrage.setTitle(getResources().getString(
						R.string.alert_title));
				alert_of_anfrage.setMessage(getResources().getString(
						R.string.alert_meldung_delete));
				alert_of_anfrage.setCancelable(true);
				alert_of_anfrage.setPositiveButton(getResources().getString(
						R.string.button_ja),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								LinearLayout ll = (LinearLayout) dialog
										.findViewById(R.id.viewList);
								TextView tvBem = (EditText) dialog
										.findViewById(R.id.editTextBem);
								TextView tvPlanStd = (TextView) dialog
										.findViewById(R.id.tvPlanStd);

								// Deleting all cells resets the row counter and total, clears
								// every cell and resets the remark field. The prompt text is not
								// re-added here; the next add clears the list anyway when rows are
								// 0.
								setListItemCount(MainActivity.this, 0);
								hoursFactor = 0.0;
								ll.removeAllViews();
								tvBem.setText(getResources().getString(
										R.string.leer));
								tvPlanStd.setText(getResources().getString(
										R.string.text_ever)
										+ " "
										+ formatHoursStatic(MainActivity.this, 0.0));

								arg0.dismiss();
							}
						});
				alert_of_anfrage.setNegativeButton(getResources().getString(
						R.string.button_nein),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int arg1) {
								dialog.dismiss();
							}
						});
				alert_of_anfrage.show();
			}
		});

		// copies for use in the listener below
		final boolean addShowShort = showShort;
		final boolean addShowBemText = showBemText;

		// Dienste Hinzufügen Button
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout ll = (LinearLayout) dialog
						.findViewById(R.id.viewList);
				Spinner spin = (Spinner) dialog.findViewById(R.id.spinner1);
				EditText tvBem = (EditText) dialog
						.findViewById(R.id.editTextBem);
				TextView tvPlanStd = (TextView) dialog
						.findViewById(R.id.tvPlanStd);

				// With no rows the list only holds the placeholder text, which has to go before
				// the first cell is added.
				if (getListItemCount(MainActivity.this) == 0)
					ll.removeAllViews();

				// The row counter is raised before the cell is built, so the cell shows the new
				// count as its 1-based number and gets count - 1 as its ID.
				setListItemCount(MainActivity.this, getListItemCount(MainActivity.this) + 1);
				int substring = spin.getSelectedItemPosition();

				ShiftCellView dItem = new ShiftCellView(getAppContext(MainActivity.this));
				dItem.setWidth(cellSizeOf(MainActivity.this));
				dItem.setHeight(cellHeightOf(MainActivity.this));
				// Positions at or past getLegendCount select a marker: exactly getLegendCount gives an "empty"
				// cell, and anything above it gives a red-framed "delete" cell. Both have dienstID
				// 0 and add no hours.
				if (substring >= getLegendCount(MainActivity.this)) {
					if (substring > getLegendCount(MainActivity.this)) {
						dItem.setMainColor(getAppContext(MainActivity.this)
								.getResources().getColor(R.color.color_bg));
						dItem.setDienstID(0);
						dItem.setRahmenColor(Color.RED);
						dItem.setShowFrame(true);
						dItem.setShortText("delete");
						dItem.setShowShortText(true);

					} else {
						dItem.setMainColor(getAppContext(MainActivity.this)
								.getResources().getColor(R.color.color_bg));
						dItem.setDienstID(0);
						dItem.setShortText("empty");
						dItem.setShowShortText(true);
					}
				} else {
					int diensteID = ((ShiftData) getShifts(MainActivity.this)
							.get(substring)).getId();
					RosterDatabase db = new RosterDatabase(
							getAppContext(MainActivity.this));
					ShiftData temp = db.getShiftById(diensteID);
					db.close();
					dItem.setMainColor(Color.parseColor(temp.getColor()));
					dItem.setDienstID(temp.getId());
					// Only real shifts take the remark typed in the dialog.
					String tvBemText = tvBem.getText().toString();
					dItem.setBemerkung(tvBemText);

					if (addShowShort) {
						String diensteShortText = temp.getSubtitle();
						dItem.setShortText(diensteShortText);
						dItem.setShowShortText(true);
					}
					double hoursMid = temp.getHours();
					setHoursFactor(MainActivity.this,
							getHoursFactor(MainActivity.this) + hoursMid);

					tvPlanStd.setText(getResources().getString(
							R.string.text_ever)
							+ " "
							+ formatHoursStatic(MainActivity.this,
									getHoursFactor(MainActivity.this)));
				}

				// add a listener to the entry so we can delete it again

				dItem.setText(Integer.toString(getListItemCount(MainActivity.this)));
				dItem.setInfoSpeicher(getListItemCount(MainActivity.this) - 1);
				if (!dItem.getBemerkung().toString().equals("")) {
					dItem.setShowRemarkInfo(true);
					dItem.setShowRemarkText(addShowBemText);
				}

				final int ID = getListItemCount(MainActivity.this) - 1;
				dItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder alert_of_anfrage = new AlertDialog.Builder(
								getAppContext(MainActivity.this));
						alert_of_anfrage.setTitle(getResources().getString(
								R.string.alert_title));
						alert_of_anfrage.setMessage(getResources().getString(
								R.string.alert_meldung_delete));
						alert_of_anfrage.setCancelable(true);
						alert_of_anfrage.setPositiveButton(getResources()
								.getString(R.string.button_ja),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										LinearLayout ll = (LinearLayout) dialog
												.findViewById(R.id.viewList);
										TextView tvPlanStd = (TextView) dialog
												.findViewById(R.id.tvPlanStd);

										int mIND = 0;
										// Iterate ID's to find the Dienst to
										// be deleted
										for (int i = 0; i < ll.getChildCount(); i++) {
											ShiftCellView rec = (ShiftCellView) ll
													.getChildAt(i);
											if (rec.getInfoSpeicher() == ID) {
												mIND = i;
												break;
											}
										}

										ShiftCellView rec = (ShiftCellView) ll
												.getChildAt(mIND);

										if (!rec.getShortText().toString()
												.equals("empty")
												&& !rec.getShortText()
														.toString()
														.equals("delete")) {
											RosterDatabase db2 = new RosterDatabase(
													getAppContext(MainActivity.this));
											ShiftData d = db2
													.getShiftById(rec
															.getDienstID());
											double hours = d.getHours();
											db2.close();
											setHoursFactor(MainActivity.this,
													getHoursFactor(MainActivity.this)
															- hours);
											tvPlanStd.setText(getResources()
													.getString(
															R.string.text_ever)
													+ " "
													+ formatHoursStatic(
															MainActivity.this,
															getHoursFactor(MainActivity.this)));
										}

										// remove Dienst
										ll.removeViewAt(mIND);
										// decrement count
										setListItemCount(MainActivity.this,
												getListItemCount(MainActivity.this) - 1);
										// decrement Zaehler for items in List
										if (ll.getChildCount() > mIND) {
											for (int i = mIND; i < ll
													.getChildCount(); i++) {
												ShiftCellView nextRec = (ShiftCellView) ll
														.getChildAt(i);
												int num = parseIntOf(
														MainActivity.this,
														nextRec.getMainText()) - 1;
												nextRec.setText(Integer
														.toString(num));
											}
										} else if (getListItemCount(MainActivity.this) == 0) {
											// Re-add prompt-view when all items
											// deleted
											ll.removeAllViews();
											TextView listItem = new TextView(
													getAppContext(MainActivity.this));
											listItem.setText(getResources()
													.getString(
															R.string.viewListAddInfo));
											ll.addView(listItem);
										}
										arg0.dismiss();
									}
								});

						alert_of_anfrage.setNegativeButton(getResources()
								.getString(R.string.button_nein),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int arg1) {
										dialog.dismiss();
									}
								});
						alert_of_anfrage.show();
					}
				});
				ll.addView(dItem);
			}
		});

		// OK Button
		dialogButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the cycle has no rows this does nothing and the dialog stays open.
				// Otherwise the work goes to CalendarSyncTask2, which gets the dialog itself; the
				// dialog is not dismissed here.
				if (getListItemCount(MainActivity.this) > 0) {

					Spinner spin = (Spinner) dialog.findViewById(R.id.spinner1);
					TextView tvInfo = (TextView) dialog
							.findViewById(R.id.textView1);
					DatePicker dpFrom = (DatePicker) dialog
							.findViewById(R.id.datePicker1);
					DatePicker dpTo = (DatePicker) dialog
							.findViewById(R.id.datePicker2);
					CheckBox checkBox = (CheckBox) dialog
							.findViewById(R.id.checkBox1);
					EditText tvBem = (EditText) dialog
							.findViewById(R.id.editTextBem);

					CalendarSyncTask2 tmp = new CalendarSyncTask2(
							getAppContext(MainActivity.this),
							getProfileId(MainActivity.this),
							getFirstDayOfWeek(MainActivity.this),
							getShifts(MainActivity.this),
							dialog, MainActivity.this, CalendarSyncTask2.MODE_VIEW_LIST);
					tmp.execute(new Void[0]);

				}
			}
		});

		// Cancel dismisses the dialog and then calls unlockOrientationFor, matching
		// applyOrientation at the start of the method.
		dialogButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				unlockOrientationFor(MainActivity.this);
			}
		});
		return true;
	}

	/**
	 * Static access lets code without an instance reference set the field. The value fixes the
	 * spinner size at legendCount + 2.
	 */
	static void setLegendCount(MainActivity activity, int count) {
		activity.legendCount = count;
	}

	private void setSettingsChanged(boolean changed) {
		settingsChanged = changed;
	}

	static void setLegendEnd(MainActivity activity, int end) {
		activity.legendEnd = end;
	}

    private boolean advancedMenu = false;
    private String selectedValue = "";
    private String backupPath = null;
    private String pendingValue = null;

    /**
     * Builds a CSV of the current month's duties for profileId, one row per duty plus a sum row.
     * It writes the file to external or app documents storage and offers it through a share
     * chooser. Always returns true.
     */
    private boolean exportCsv() {
        String currentDay;
        String curDay2;
        String sumDayDigits;
        String sumDayDigits1;
        String sumDayDigits2;

        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        cal.setFirstDayOfWeek(firstDayOfWeek);
        cal.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // The range starts on day 1 of today's month; formatDate receives a 1-based month.
        currentDay = formatDate(1, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
        cal.set(Calendar.DAY_OF_MONTH, -1);
        curDay2 = formatDate(cal.get(Calendar.DAY_OF_MONTH) + 1, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
        RosterDatabase dbHelper = new RosterDatabase(context);
        List<PlanRecord> records;
        records = dbHelper.getDutiesInRange(currentDay, curDay2);
        List<String> holidays = null;
        if (advancedMenu) {
            // cal.get(YEAR) is read after the month arithmetic and still holds the exported
            // month's year, December included.
            HolidayCalendar holidayCalendar = new HolidayCalendar(context, cal.get(Calendar.YEAR));
            String bundesland = dbHelper.getSetting("bundesland", profileId);
            if(bundesland != null) {
                holidays = holidayCalendar.holidaysForRegion(bundesland);
            }
        }
        String stand_tag = dbHelper.getSetting("tag_std", profileId);
        double tag_std = 0.0;
        // A missing or empty setting leaves tag_std at 0, so flagged days export their full time
        // as the difference.
        if(stand_tag != null && !stand_tag.toString().equals("")) {
            tag_std = parseDoubleSafe(stand_tag);
        }
        String we_tage = dbHelper.getSetting("we_tage", profileId);
        double we_tage_int = 0.0;
        if(we_tage != null && !we_tage.toString().equals("")) {
            try {
                we_tage_int = Double.parseDouble(we_tage);
            } catch (Exception e) {
                Log.e(logTag, "infoCurrentDay parseDouble 3236");
            }
        }
        // getDisplayCountry names the country in the device's language, so each check matches only
        // under that language. A match switches the file to semicolon separators.
        String land = context.getResources().getConfiguration().locale.getDisplayCountry();
        boolean istDeutschsprachig = false;
        if(land.toString().equals("Deutschland")) {
            istDeutschsprachig = true;
        }
        if(land.toString().equals("Österreich")) {
            istDeutschsprachig = true;
        }
        if(land.toString().equals("Nederland")) {
            istDeutschsprachig = true;
        }
        if(land.toString().equals("Belgien")) {
            istDeutschsprachig = true;
        }
        double sumTagl = 0.0;
        // azeige CSV Überschrift
        String shareCsv = getResources().getString(R.string.share_csv_title);
        for (int i = 0; i < records.size(); i++) {
            // Only rows of the current profile are written and summed.
            if (records.get(i).getUserId() ==  profileId) {
                int wt = getWeekdayOfDate(records.get(i).getDate());
                boolean wt_istWe = false;
                // Day number wt is flagged when it lies from 2 up to we_tage_int + 1, and day 1
                // only when the setting is 7 or more. With 5, days 2 to 6 are flagged. A setting
                // of 0, which is also the result of a missing or unparsable value, flags none.
                if(wt == 7 && we_tage_int >= 6) {
                    wt_istWe = true;
                }
                if(wt == 6 && we_tage_int >= 5) {
                    wt_istWe = true;
                }
                if(wt == 5 && we_tage_int >= 4) {
                    wt_istWe = true;
                }
                if(wt == 4 && we_tage_int >= 3) {
                    wt_istWe = true;
                }
                if(wt == 3 && we_tage_int >= 2) {
                    wt_istWe = true;
                }
                if(wt == 2 && we_tage_int >= 1) {
                    wt_istWe = true;
                }
                if(wt == 1 && we_tage_int >= 7) {
                    wt_istWe = true;
                }
                boolean istWe = wt_istWe;
                // Records with blue or green set to 1 are never flagged and export their plain
                // time. With advancedMenu, so are dates found in holidays.
                if(records.get(i).getVacationFlag() == 1) {
                    istWe = false;
                }
                if(records.get(i).getSickFlag() == 1) {
                    istWe = false;
                }
                if(advancedMenu) {
                    if(containsString(holidays, records.get(i).getDate())) {
                        istWe = false;
                    }
                }
                String satz = "";
                String difTaglTime = "";
                if(istWe) {
                    try {
                        // The count text is appended as the digits after the point, so position 7
                        // with count text "30" gives 7.30. Sums and the tag_std difference are
                        // taken on these decimal values.
                        String tString = "0." + formatInteger(records.get(i).getWorkedMinutes());
                        double tDouble = Double.parseDouble(tString);
                        double dayDecPart = records.get(i).getWorkedHours() + tDouble;
                        dayDecPart = dayDecPart - tag_std;
                        sumTagl = sumTagl + dayDecPart;
                        String[] res;
                        // %.2f follows the default locale, so the separator may be a comma or a
                        // point; the comma is tried first. If neither splits, res[1] throws, the
                        // catch logs it and difTaglTime stays empty for this row.
                        String sum00 = String.format("%.2f", dayDecPart);
                        res = sum00.split(",");
                        if(res.length < 2) {
                            res = sum00.split("\\.");
                        }
                        sumDayDigits1 = res[0];
                        sumDayDigits2 = res[1];
                        int sumDayDigits1int = parseIntSafe(sumDayDigits1);
                        int sumDayDigits2int = parseIntSafe(sumDayDigits2);
                        difTaglTime = formatTime(sumDayDigits1int, sumDayDigits2int);
                    } catch (Exception e ) {
                        Log.e(logTag, e.toString());
                    }
                } else {
                    satz = formatTime(records.get(i).getWorkedHours(), records.get(i).getWorkedMinutes());
                    try {
                        String tString = "0." + formatInteger(records.get(i).getWorkedMinutes());
                        double tDouble = Double.parseDouble(tString);
                        sumTagl = sumTagl + records.get(i).getWorkedHours() + tDouble;
                    } catch (Exception e ) {
                        Log.e(logTag, e.toString());
                    }
                    difTaglTime = satz;
                }
                if(istDeutschsprachig) {
                    shareCsv = shareCsv + records.get(i).getDate() + ";\"" + records.get(i).getShift().getTitle() + "\";\"" + records.get(i).getShift().getShortTitle() +
                            "\";\"" + records.get(i).getShift().getComment() + "\";\"" +
                            formatTime(records.get(i).getArrivalHour(), records.get(i).getArrivalMinute()) +
                            "\";\"" + formatTime(records.get(i).getDepartureHour(), records.get(i).getDepartureMinute()) + "\";\"" + records.get(i).getLabel() + "\";\"" +
                            formatTime(records.get(i).getWorkedHours(), records.get(i).getWorkedMinutes()) + "\";\"";
                    shareCsv = shareCsv + difTaglTime + "\"\n";
                } else {
                    shareCsv = shareCsv + records.get(i).getDate() + ",\"" + records.get(i).getShift().getTitle() + "\",\"" + records.get(i).getShift().getShortTitle() +
                            "\",\"" + records.get(i).getShift().getComment() + "\",\"" +
                            formatTime(records.get(i).getArrivalHour(), records.get(i).getArrivalMinute()) +
                            "\",\"" + formatTime(records.get(i).getDepartureHour(), records.get(i).getDepartureMinute()) + "\",\"" + records.get(i).getLabel() + "\",\"" +
                            formatTime(records.get(i).getWorkedHours(), records.get(i).getWorkedMinutes()) + "\",\"";
                    shareCsv = shareCsv + difTaglTime + "\"\n";
                }
            }
        }
        double dayDecPart = sumTagl;
        String[] res;
        String sum00;
        try {
            sum00 = String.format("%.2f", dayDecPart);
            res = sum00.split(",");
            if(res.length < 2) {
                res = sum00.split("\\.");
            }
            sumDayDigits1 = res[0];
            sumDayDigits2 = res[1];
            int sumDayDigits1int = parseIntSafe(sumDayDigits1);
            int sumDayDigits2int = parseIntSafe(sumDayDigits2);
            sumDayDigits = formatTime(sumDayDigits1int, sumDayDigits2int);
        } catch (Exception e ) {
            Log.e(logTag, e.toString());
            sumDayDigits = "";
        }
        if(istDeutschsprachig) {
            // Seven blank fields put "Sum:" under the time column and the total under the last
            // column, matching the nine fields of each data row.
            shareCsv = shareCsv + "\" \";\" \";\" \";\" \";\" \";\" \";\" \";\"Sum:\";\"";
            shareCsv = shareCsv + sumDayDigits + "\"\n";
        } else {
            shareCsv = shareCsv + "\" \",\" \",\" \",\" \",\" \",\" \",\" \",\"Sum:\",\"";
            shareCsv = shareCsv + sumDayDigits + "\"\n";
        }
        File root = null;
        File myDir;
        boolean exportRootExists = false;
        // Before Android Q the file is written only if the external storage root is writable.
        // Otherwise nothing is written or shared, yet the method still returns true. From Q on,
        // the app's own documents folder replaces that path.
        if (Environment.getExternalStorageDirectory().canWrite()) {
            root = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + getResources().getString(R.string.app_name) + "/");
            exportRootExists = true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            root = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()
                    + "/" + getResources().getString(R.string.app_name) + "/");
            exportRootExists = true;
        }
        if(exportRootExists) {
            root.mkdirs();
            myDir = new File(root + "/" + getResources().getString(R.string.app_name) + "_" + getMonthName() + ".csv");
            try {
                Writer fw;
                // FileWriter truncates, so a later export for the same month replaces the earlier
                // file.
                fw = new FileWriter(myDir);
                fw.append(shareCsv);
                fw.close();
            } catch (FileNotFoundException fnf) {
                Log.e("Dienstplan", fnf.getMessage(), fnf);
            } catch (IOException ioe) {
                Log.e("Dienstplan", ioe.getMessage(), ioe);
            }
            // getUriForFile throws IllegalArgumentException unless the file lies under a path
            // configured for this authority. The share runs whatever the outcome of the write
            // above.
            Uri uri = FileProvider.getUriForFile(this, "de.mivarix.MeinDienstplan.provider", myDir);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/csv");
            share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject) + " " + getMonthName());
            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, getResources().getString(R.string.share_button_csv)));
        }
        return true;
    }

    /**
     * Shows the share dialog with text, image, CSV, ICS and cancel buttons; every choice closes
     * the dialog.
     */
    private boolean showShareDialog() {
        // Only the cancel button calls unlockOrientationFor; the export buttons only dismiss the
        // dialog.
        applyOrientation();
        final Dialog d = new Dialog(MainActivity.this);
        d.setContentView(R.layout.share);
        d.setTitle(getResources().getText(R.string.share_title));
        d.show();
        Button textButton = (Button) d.findViewById(R.id.button_text);
        Button imageButton = (Button) d.findViewById(R.id.button_bild);
        Button csvButton = (Button) d.findViewById(R.id.button_csv);
        Button icsButton = (Button) d.findViewById(R.id.button_ics);
        Button cancelButton = (Button) d.findViewById(R.id.button_abbrechen);
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareByMailFor(MainActivity.this);
                d.dismiss();
            }
        });
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    shareImage(MainActivity.this);
                } else {
                    // Before Q, PERMISSION_GRANTED runs the export at once. Otherwise the mode is
                    // stored and the permission is requested with code 1, and this click does not
                    // run the export.
                    if (ContextCompat.checkSelfPermission(getAppContext(MainActivity.this), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        shareImage(MainActivity.this);
                    } else {
                        setPendingPermissionAction(MainActivity.this, getPendingShare());
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                           1);
                    }
                }
                d.dismiss();
            }
        });
        csvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startCsvExport(MainActivity.this);
                } else {
                    if (ContextCompat.checkSelfPermission(getAppContext(MainActivity.this), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        startCsvExport(MainActivity.this);
                    } else {
                        setPendingPermissionAction(MainActivity.this, getPendingShare());
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                           1);
                    }
                }
                d.dismiss();
            }
        });
        icsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    exportIsdFile(MainActivity.this);
                } else {
                    if (ContextCompat.checkSelfPermission(getAppContext(MainActivity.this), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        exportIsdFile(MainActivity.this);
                    } else {
                        setPendingPermissionAction(MainActivity.this, getPendingShare());
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                    }
                }
                d.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                unlockOrientationFor(MainActivity.this);
            }
        });
        return true;
    }

    static void setShareFileName(MainActivity mainActivity, String backupPath) {
        mainActivity.backupPath = backupPath;
    }

    /**
     * Writes the private pendingPermissionAction of the given activity; the share buttons call it before
     * requesting storage permission.
     */
    static void setPendingPermissionAction(MainActivity mainActivity, int action) {
        mainActivity.pendingPermissionAction = action;
    }

    //region Felder
    private int consentDate = 0;
    private boolean bemerkungVisible = false, hasData = false;
    private java.io.File pendingFile = null;
    private String consentState, shareText = "";
    //endregion

    private boolean exportIcs() {
        // The export runs only when advancedMenu is set; otherwise the pro-only dialog is shown.
        // The method returns true in both cases.
        if (advancedMenu) {
            final String APP_NAME = getResources().getString(R.string.app_name);
            Calendar dtA = Calendar.getInstance();
            // Month boundaries are taken in the Berlin zone whatever the device zone is. The set()
            // below changes only the date and keeps the current time of day.
            dtA.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
            dtA.setFirstDayOfWeek(firstDayOfWeek);
            dtA.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
            String dateStart = formatDate(1, dtA.get(Calendar.MONTH) + 1, dtA.get(Calendar.YEAR));
            dtA.set(Calendar.DAY_OF_MONTH, 1);
            // The day is set to 1 before the month moves forward, so a current day such as the
            // 31st cannot push the date past the next month. For December, month 12 rolls over to
            // January of the following year.
            dtA.set(Calendar.MONTH, (dtA.get(Calendar.MONTH) + 1));
            // Tag -1 des Folgemonats ist der vorletzte Tag des Monats, +1 ergibt den letzten Tag
            dtA.set(Calendar.DAY_OF_MONTH, -1);
            // Calendar.MONTH is 0-based, hence the +1 on the month. If today is 15 Feb 2024, the
            // calendar goes to 1 Mar 2024, day -1 gives 28 Feb, and the +1 gives 29. If today is
            // 15 Dec 2024, it goes to 1 Jan 2025, day -1 gives 30 Dec 2024, and the end is the
            // 31st of month 12 in 2024.
            String dateEnd = formatDate((dtA.get(Calendar.DAY_OF_MONTH) + 1), dtA.get(Calendar.MONTH) + 1, dtA.get(Calendar.YEAR));
            RosterDatabase dienstplanDB = new RosterDatabase(context);
            List<PlanRecord> items = dienstplanDB.getDutiesInRange(dateStart, dateEnd);
            String s = "";
            // Anfang
            s = s + "BEGIN:VCALENDAR\n";                                                       // Protokollzeile 1
            s = s + "PRODID:MeinDienstplan_App//roster-app.example//DE\n";                     // Protokollzeile 2
            s = s + "VERSION:2.0\n";                                                           // Protokollzeile 3 - also Version 2.0
            s = s + "BEGIN:VTIMEZONE\n";                                                       // Protokollzeile 4 - TIMEZONE-Block starten
            s = s + "TZID:Europe/Berlin\n";                                                    // Protokollzeile 5 - Timezone
            s = s + "LAST-MODIFIED:20201011T015911Z\n";                                        // Protokollzeile 6 - Wann wurde die Berlin letzt bearbeitet
            s = s + "TZURL:http://tzurl.org/zoneinfo/Europe/Berlin\n";                         // Protokollzeile 7 - URL der Zeitzonen-Info
            s = s + "X-LIC-LOCATION:Europe/Berlin\n";                                          // Protokollzeile 8 - Lage der Zeitzone
            s = s + "X-PROLEPTIC-TZNAME:LMT\n";                                                // Protokollzeile 9 - Namensgebung
            s = s + "BEGIN:STANDARD\n";                                                        // Protokollzeile 10 - Info starten
            s = s + "TZNAME:CET\n";                                                            // Protokollzeile 11 - Name der Zeitzone
            s = s + "TZOFFSETFROM:+005328\n";                                                  // Protokollzeile 12 - Offset von ...
            s = s + "TZOFFSETTO:+0100\n";                                                      // Protokollzeile 13 - Offset auf ...
            s = s + "DTSTART:18930401T000000\n";                                               // Protokollzeile 14 - Gilt ab ...
            s = s + "END:STANDARD\n";                                                          // Protokollzeile 15 - Ende der Info
            s = s + "BEGIN:DAYLIGHT\n";                                                        // Protokollzeile 16 - Info Sommerzeit...
            s = s + "TZNAME:CEST\n";                                                           // Protokollzeile 17 - Name der Sommerzeit
            s = s + "TZOFFSETFROM:+0100\n";                                                    // Protokollzeile 18 - Offset von ...
            s = s + "TZOFFSETTO:+0200\n";                                                      // Protokollzeile 19 - Offset auf ...
            s = s + "DTSTART:19160430T230000\n";                                               // Protokollzeile 20 - Start der Sommerzeit
            s = s + "RDATE:19400401T020000\n";                                                 // Protokollzeile 21
            s = s + "RDATE:19430329T020000\n";                                                 // Protokollzeile 22
            s = s + "RDATE:19460414T020000\n";                                                 // Protokollzeile 23
            s = s + "RDATE:19470406T030000\n";                                                 // Protokollzeile 24
            s = s + "RDATE:19480418T020000\n";                                                 // Protokollzeile 25
            s = s + "RDATE:19490410T020000\n";                                                 // Protokollzeile 26
            s = s + "RDATE:19800406T020000\n";                                                 // Protokollzeile 27
            s = s + "END:DAYLIGHT\n";                                                          // Protokollzeile 28
            s = s + "BEGIN:STANDARD\n";                                                        // Protokollzeile 29 - Info Normalzeit...
            s = s + "TZNAME:CET\n";                                                            // Protokollzeile 30 - Name der Normalzeit
            s = s + "TZOFFSETFROM:+0200\n";                                                    // Protokollzeile 31 - Offset von ...
            s = s + "TZOFFSETTO:+0100\n";                                                      // Protokollzeile 32 - Offset auf ...
            s = s + "DTSTART:19161001T010000\n";                                               // Protokollzeile 33 - Start der Normalzeit
            s = s + "RDATE:19421102T030000\n";                                                 // Protokollzeile 34
            s = s + "RDATE:19431004T030000\n";                                                 // Protokollzeile 35
            s = s + "RDATE:19441002T030000\n";                                                 // Protokollzeile 36
            s = s + "RDATE:19451118T030000\n";                                                 // Protokollzeile 37
            s = s + "RDATE:19461007T030000\n";                                                 // Protokollzeile 38
            s = s + "END:STANDARD\n";                                                          // Protokollzeile 39
            s = s + "BEGIN:DAYLIGHT\n";                                                        // Protokollzeile 40
            s = s + "TZNAME:CEST\n";                                                           // Protokollzeile 41
            s = s + "TZOFFSETFROM:+0100\n";                                                    // Protokollzeile 42
            s = s + "TZOFFSETTO:+0200\n";                                                      // Protokollzeile 43
            s = s + "DTSTART:19170416T020000\n";                                               // Protokollzeile 44
            s = s + "RRULE:FREQ=YEARLY;BYMONTH=4;BYDAY=3MO;UNTIL=19180415T010000Z\n";          // Protokollzeile 45
            s = s + "END:DAYLIGHT\n";                                                          // Protokollzeile 46
            s = s + "BEGIN:STANDARD\n";                                                        // Protokollzeile 47
            s = s + "TZNAME:CET\n";                                                            // Protokollzeile 48
            s = s + "TZOFFSETFROM:+0200\n";                                                    // Protokollzeile 49
            s = s + "TZOFFSETTO:+0100\n";                                                      // Protokollzeile 50
            s = s + "DTSTART:19170917T030000\n";                                               // Protokollzeile 51
            s = s + "RRULE:FREQ=YEARLY;BYMONTH=9;BYDAY=3MO;UNTIL=19180916T010000Z\n";          // Protokollzeile 52
            s = s + "END:STANDARD\n";                                                          // Protokollzeile 53
            s = s + "BEGIN:DAYLIGHT\n";                                                        // Protokollzeile 54
            s = s + "TZNAME:CEST\n";                                                           // Protokollzeile 55
            s = s + "TZOFFSETFROM:+0100\n";                                                    // Protokollzeile 56
            s = s + "TZOFFSETTO:+0200\n";                                                      // Protokollzeile 57
            s = s + "DTSTART:19440403T020000\n";                                               // Protokollzeile 58
            s = s + "RRULE:FREQ=YEARLY;BYMONTH=4;BYDAY=1MO;UNTIL=19450402T010000Z\n";          // Protokollzeile 59
            s = s + "END:DAYLIGHT\n";                                                          // Protokollzeile 60
            s = s + "BEGIN:DAYLIGHT\n";                                                        // Protokollzeile 61
            s = s + "TZNAME:CEMT\n";                                                           // Protokollzeile 62
            s = s + "TZOFFSETFROM:+0200\n";                                                    // Protokollzeile 63
            s = s + "TZOFFSETTO:+0300\n";                                                      // Protokollzeile 64
            s = s + "DTSTART:19450524T020000\n";                                               // Protokollzeile 65
            s = s + "RDATE:19470511T030000\n";                                                 // Protokollzeile 66
            s = s + "END:DAYLIGHT\n";                                                          // Protokollzeile 67
            s = s + "BEGIN:DAYLIGHT\n";                                                        // Protokollzeile 68
            s = s + "TZNAME:CEST\n";                                                           // Protokollzeile 69
            s = s + "TZOFFSETFROM:+0300\n";                                                    // Protokollzeile 70
            s = s + "TZOFFSETTO:+0200\n";                                                      // Protokollzeile 71
            s = s + "DTSTART:19450924T030000\n";                                               // Protokollzeile 72
            s = s + "RDATE:19470629T030000\n";                                                 // Protokollzeile 73
            s = s + "END:DAYLIGHT\n";                                                          // Protokollzeile 74
            s = s + "BEGIN:STANDARD\n";                                                        // Protokollzeile 75
            s = s + "TZNAME:CET\n";                                                            // Protokollzeile 76 - Wir sind wieder in der normalen Zeit...
            s = s + "TZOFFSETFROM:+0100\n";                                                    // Protokollzeile 77
            s = s + "TZOFFSETTO:+0100\n";                                                      // Protokollzeile 78
            s = s + "DTSTART:19460101T000000\n";                                               // Protokollzeile 79
            s = s + "RDATE:19800101T000000\n";                                                 // Protokollzeile 80
            s = s + "END:STANDARD\n";                                                          // Protokollzeile 81
            s = s + "BEGIN:STANDARD\n";                                                        // Protokollzeile 82
            s = s + "TZNAME:CET\n";                                                            // Protokollzeile 83
            s = s + "TZOFFSETFROM:+0200\n";                                                    // Protokollzeile 84
            s = s + "TZOFFSETTO:+0100\n";                                                      // Protokollzeile 85
            s = s + "DTSTART:19471005T030000\n";                                               // Protokollzeile 86
            s = s + "RRULE:FREQ=YEARLY;BYMONTH=10;BYDAY=1SU;UNTIL=19491002T010000Z\n";         // Protokollzeile 87
            s = s + "END:STANDARD\n";                                                          // Protokollzeile 88
            s = s + "BEGIN:STANDARD\n";                                                        // Protokollzeile 89
            s = s + "TZNAME:CET\n";                                                            // Protokollzeile 90
            s = s + "TZOFFSETFROM:+0200\n";                                                    // Protokollzeile 91
            s = s + "TZOFFSETTO:+0100\n";                                                      // Protokollzeile 92
            s = s + "DTSTART:19800928T030000\n";                                               // Protokollzeile 93
            s = s + "RRULE:FREQ=YEARLY;BYMONTH=9;BYDAY=-1SU;UNTIL=19950924T010000Z\n";         // Protokollzeile 94
            s = s + "END:STANDARD\n";                                                          // Protokollzeile 95
            // The two open-ended rules from here on are the ones still in force. The clock
            // switches to CEST on the last Sunday of March at 02:00 and back to CET on the last
            // Sunday of October at 03:00. All components above this one end in past years.
            s = s + "BEGIN:DAYLIGHT\n";                                                        // Protokollzeile 96
            s = s + "TZNAME:CEST\n";                                                           // Protokollzeile 97
            s = s + "TZOFFSETFROM:+0100\n";                                                    // Protokollzeile 98
            s = s + "TZOFFSETTO:+0200\n";                                                      // Protokollzeile 99
            s = s + "DTSTART:19810329T020000\n";                                               // Protokollzeile 100
            s = s + "RRULE:FREQ=YEARLY;BYMONTH=3;BYDAY=-1SU\n";                                // Protokollzeile 101
            s = s + "END:DAYLIGHT\n";                                                          // Protokollzeile 102
            s = s + "BEGIN:STANDARD\n";                                                        // Protokollzeile 103
            s = s + "TZNAME:CET\n";                                                            // Protokollzeile 104
            s = s + "TZOFFSETFROM:+0200\n";                                                    // Protokollzeile 105
            s = s + "TZOFFSETTO:+0100\n";                                                      // Protokollzeile 106
            s = s + "DTSTART:19961027T030000\n";                                               // Protokollzeile 107
            s = s + "RRULE:FREQ=YEARLY;BYMONTH=10;BYDAY=-1SU\n";                               // Protokollzeile 108
            s = s + "END:STANDARD\n";                                                          // Protokollzeile 109
            s = s + "END:VTIMEZONE\n";                                                         // Protokollzeile 110 - Ende der Zeitzonen
            // This is the local fields of todayCalendar in the form yyyyMMdd, T, HHmmss. For
            // example, 5 Mar 2024 07:08:09 gives "20240305T070809". The same value is reused for
            // DTSTAMP, CREATED and LAST-MODIFIED.
            String dts = String.valueOf(todayCalendar.get(Calendar.YEAR)) + padTwoDigits(todayCalendar.get(Calendar.MONTH) + 1) + padTwoDigits(todayCalendar.get(Calendar.DAY_OF_MONTH)) + "T" + padTwoDigits(todayCalendar.get(Calendar.HOUR_OF_DAY)) + padTwoDigits(todayCalendar.get(Calendar.MINUTE)) + padTwoDigits(todayCalendar.get(Calendar.SECOND));
            // Inhalt der Termine
            for (int i = 0; i < items.size(); i++) {
                Calendar dt = Calendar.getInstance();
                dt.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
                dt.setFirstDayOfWeek(firstDayOfWeek);
                // The stored date is split as year.month.day, so "2024.3.5" gives dts2 "20240305".
                // A date with fewer than three parts throws ArrayIndexOutOfBoundsException.
                String[] d = items.get(i).getDate().split("\\.");
                String dts2 = d[0] + padTwoDigits(parseIntSafe(d[1])) + padTwoDigits(parseIntSafe(d[2]));
                String endday = (d[0] + padTwoDigits(parseIntSafe(d[1])) + padTwoDigits(parseIntSafe(d[2]) + 1));
                // The result is used as [hour, minute], with index 0 as the hour and index 1 as
                // the minute.
                int[] dDPsplitted = parseHoursParts(items.get(i).getGroup().getStartTime());
                int[] dDPsplitted2 = parseHoursParts(items.get(i).getGroup().getEndTime());
                String dtStart;
                String dtEnd;
                // Only the hour parts are checked. Any group whose start hour and end hour are
                // both 0 becomes an all-day event with no DTEND line.
                if (dDPsplitted[0] == 0 && dDPsplitted2[0] == 0)   // Ganztagstermin, wenn Beginn und Ende 0 sind
                {
                    endday = d[0] + padTwoDigits(parseIntSafe(d[1])) + padTwoDigits(parseIntSafe(d[2]) + 1);
                    dtStart = "DTSTART;VALUE=DATE:" + dts2;
                    dtEnd = "";
                } else    // Normaler Termin mit Beginn- und Endzeit
                {
                    endday = d[0] + padTwoDigits(parseIntSafe(d[1])) + padTwoDigits(parseIntSafe(d[2]));
                    dtStart = "DTSTART:" + dts2 + "T" + items.get(i).getGroup().getIcsStartTime();
                    dtEnd = "DTEND:" + endday + "T" + items.get(i).getGroup().getIcsEndTime();
                    dt.set(Calendar.HOUR_OF_DAY, dDPsplitted[0]);
                    dt.set(Calendar.MINUTE, dDPsplitted[1]);
                    long millisA = dt.getTimeInMillis();
                    dt.set(Calendar.HOUR_OF_DAY, dDPsplitted2[0]);
                    dt.set(Calendar.MINUTE, dDPsplitted2[1]);
                    long millisD = dt.getTimeInMillis();
                    // Start and end are both set on the same calendar day, and they keep the same
                    // leftover seconds, so only the clock times decide the result. A 22:00 to
                    // 06:00 duty makes millisA larger and moves DTEND to the next day. Equal start
                    // and end times stay on the same day.
                    if (millisA > millisD) {
                        // Dienst über Mitternacht: Ende am Folgetag
                        endday = d[0] + padTwoDigits(parseIntSafe(d[1])) + padTwoDigits(parseIntSafe(d[2]) + 1);
                        dtStart = "DTSTART:" + dts2 + "T" + items.get(i).getGroup().getIcsStartTime();
                        dtEnd = "DTEND:" + endday + "T" + items.get(i).getGroup().getIcsEndTime();
                    }
                }
                s = s + "BEGIN:VEVENT\n";
                s = s + dtStart + "\n";
                // The != compares references, not contents. The all-day branch assigns the literal
                // "", which is always the same interned instance. The timed branch builds a new
                // string. So DTEND is written only for timed events.
                if (dtEnd != "") s = s + dtEnd + "\n";
                s = s + "DTSTAMP:" + dts + "Z\n";
                // The UID is built only from the entry's year, month and day. Exporting the same
                // date again gives the same UID.
                s = s + "UID:de.mivarix.MeinDienstplan" + items.get(i).getYear() + items.get(i).getMonth() + items.get(i).getDay() + "\n";
                s = s + "CREATED:" + dts + "Z\n";
                s = s + "DESCRIPTION:" + items.get(i).getGroup().getName() + "\nDieser Eintrag ist mit folgender App erstellt: Mein Dienstplan\nhttps://play.google.com/store/apps/details?id=de.mivarix.MeinDienstplan\n";
                s = s + "LAST-MODIFIED:" + dts + "Z\n";
                s = s + "LOCATION:\n";
                s = s + "STATUS:CONFIRMED\n";
                s = s + "SUMMARY:" + items.get(i).getGroup().getName() + "\n";
                s = s + "TRANSP:OPAQUE\n";
                s = s + "CATEGORIES:MeinDienstplan\n";
                s = s + "END:VEVENT\n";
            }
            // Ende
            s = s + "END:VCALENDAR\n";                                                         // Protokollzeile letzte Zeile
            // Verzeichnis bestimmen
            java.io.File f = null;
            boolean isWriteable = false;
            if (Environment.getExternalStorageDirectory().canWrite()) {
                f = new java.io.File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + APP_NAME + "/");
                isWriteable = true;
            }
            // This runs after the storage-root check, so on API 29 and later the app's own
            // Documents folder always replaces f. If neither check applies, nothing is written or
            // shared, and the method still returns true.
            if (Build.VERSION.SDK_INT >= 29) {
                f = new java.io.File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/" + APP_NAME + "/");
                isWriteable = true;
            }
            if (isWriteable) {
                f.mkdirs();
                // There is one file per month name. FileOutputStream truncates an existing file,
                // so exporting the same month again overwrites it.
                java.io.File fi = new java.io.File(f + "/" + APP_NAME + "_" + getMonthName() + ".ics");
                try {
                    OutputStreamWriter f2 = new OutputStreamWriter(new FileOutputStream(fi), "UTF-8");
                    f2.append(s);
                    f2.close();
                } catch (FileNotFoundException e) {
                    Log.e("Dienstplan", e.getMessage(), e);
                } catch (IOException e) {
                    Log.e("Dienstplan", e.getMessage(), e);
                }
                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // paths set up for this provider authority. Both directory choices above therefore
                // have to be covered by that setup.
                Uri uri = FileProvider.getUriForFile(this, "de.mivarix.MeinDienstplan.provider", fi);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/Calendar");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject) + " " + getMonthName());
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_button_ics)));
            }
        } else showProOnlyDialog();
        return true;
    }

    /**
     * Classes in this package use this static setter to reach the private hoursFactor, which stays
     * 0 until it is called.
     */
    static void setHoursFactor(MainActivity mainActivity, double hoursFactor) {
        mainActivity.hoursFactor = hoursFactor;
    }

    /**
     * The color is expected as "#RRGGBB", with characters 1 to 6 read as red, green and blue in
     * hex. It counts as dark only when all three channels are at most 50 (0x32). So "#303030"
     * returns false, while "#330000" returns true because 0x33 is 51. A shorter string throws
     * StringIndexOutOfBoundsException, and non-hex digits throw NumberFormatException.
     */
    private boolean isLightColor(String color) {
        String rd = color.substring(1, 3);
        String gn = color.substring(3, 5);
        String bl = color.substring(5, 7);
        int rdI = Integer.valueOf(rd, 16);
        int gnI = Integer.valueOf(gn, 16);
        int blI = Integer.valueOf(bl, 16);
        if (rdI <= 50 && gnI <= 50 && blI <= 50) return false;
        return true;
    }

    /**
     * This captures the drawing cache of the whole root view. It uses the same directory choice as
     * exportIcs, so on API 29 and later the app's Documents folder always wins.
     */
    private boolean shareScreenshot() {
        final String APP_NAME = getResources().getString(R.string.app_name);
        View v1 = findViewById(android.R.id.content).getRootView();
        v1.setDrawingCacheEnabled(true);
        Bitmap bm = v1.getDrawingCache();
        boolean isWriteable = false;
        java.io.File f = null;
        if (Environment.getExternalStorageDirectory().canWrite()) {
            f = new java.io.File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + APP_NAME + "/");
            isWriteable = true;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            f = new java.io.File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/" + APP_NAME + "/");
            isWriteable = true;
        }
        if (isWriteable) {
            f.mkdirs();
            java.io.File fi = new java.io.File(f + "/" + APP_NAME + "_" + getMonthName() + ".png");
            try {
                FileOutputStream f2 = new FileOutputStream(fi);
                // PNG is lossless, so the quality value 100 has no effect for this format.
                bm.compress(Bitmap.CompressFormat.PNG, 100, f2);
                f2.flush();
                f2.close();
            } catch (FileNotFoundException e) {
                Log.e("Dienstplan", e.getMessage(), e);
            } catch (IOException e) {
                Log.e("Dienstplan", e.getMessage(), e);
            }
            Uri uri = FileProvider.getUriForFile(this, "de.mivarix.MeinDienstplan.provider", fi);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject) + " " + getMonthName());
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_button_bild)));
        }
        return true;
    }

    /**
     * This returns the autoSave flag.
     */
    static boolean getLoaded(MainActivity mainActivity) {
        return mainActivity.autoSave;
    }

    static void setConsentState(MainActivity mainActivity, String state) {
        mainActivity.consentState = state;
    }

    private boolean isEnabled() {
        return true;
    }

    private boolean shareByMail() {
        Intent Email = new Intent(Intent.ACTION_SEND);
        Email.setType("text/plain");
        Email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject) + " " + getMonthName());
        // The body is the month's report that drawMonthGrid builds.
        Email.putExtra(Intent.EXTRA_TEXT, report);
        startActivity(Intent.createChooser(Email, getResources().getString(R.string.share_button_mail)));
        return true;
    }

    /**
     * This returns the field itself, not a copy. A caller that changes it also changes the month
     * that exportIcs exports.
     */
    static Calendar getShownMonth(MainActivity mainActivity) {
        return mainActivity.today;
    }

    /**
     * This writes the value into consentDate.
     */
    static void setConsentDate(MainActivity mainActivity, int date) {
        mainActivity.consentDate = date;
    }

    static Context getAppContext(MainActivity mainActivity) {
        return mainActivity.context;
    }

    /**
     * This writes the value into selectedShiftId.
     */
    static void setSelectedShiftId(MainActivity mainActivity, int id) {
        mainActivity.selectedShiftId = id;
    }

    /**
     * The picker starts from the current SeekBar positions. The SeekBars are updated only on
     * confirm, and cancel leaves them as they were.
     */
    private void openColorPicker(SeekBar et_rot, SeekBar et_gruen, SeekBar et_blau) {
        final Dialog hexDialog = new Dialog(this.context);
        hexDialog.setContentView(R.layout.farbehexpicker);
        hexDialog.setTitle(getResources().getString(R.string.farbehexpicker_title));
        hexDialog.show();
        final MyHexPicker hexPicker = (MyHexPicker) hexDialog.findViewById(R.id.hexPicker);
        Button checkButton = (Button) hexDialog.findViewById(R.id.button1);
        Button cancelButton = (Button) hexDialog.findViewById(R.id.button2);
        hexPicker.setRotWert(et_rot.getProgress());
        hexPicker.setGruenWert(et_gruen.getProgress());
        hexPicker.setBlauWert(et_blau.getProgress());
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Für die Farbwerte, erst wenn sie mit Okay bestätigt wurden
                MyHexPicker hP = (MyHexPicker) hexDialog.findViewById(R.id.hexPicker);
                int iRed = hP.getRotWert();
                int iGreen = hP.getGruenWert();
                int iBlue = hP.getBlauWert();
                et_rot.setProgress(iRed);
                et_gruen.setProgress(iGreen);
                et_blau.setProgress(iBlue);
                hexDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hexDialog.dismiss();
            }
        });
    }

    /**
     * This returns listItemCount.
     */
    static int getListItemCount(MainActivity mainActivity) {
        return mainActivity.listItemCount;
    }

    /**
     * This writes the value into lastSelection.
     */
    static void setSelectedId(MainActivity mainActivity, int selectedId) {
        mainActivity.lastSelection = selectedId;
    }

    /**
     * The dialog is cancelable, so back or an outside tap closes it just like "no". The task is
     * started only on "yes".
     */
    private void showDeliveryConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.alert_title));
        builder.setMessage(context.getResources().getString(R.string.alert_meldung_auslieferung));
        builder.setCancelable(true);
        builder.setNegativeButton(context.getResources().getString(R.string.button_nein), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(context.getResources().getString(R.string.button_ja), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The task gets the activity's stored context field, which must already be set
                // when the user confirms.
                new CalendarDeleteTask(getAppContext(MainActivity.this), MainActivity.this, getProfileId(MainActivity.this), 0).execute();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * This returns legendCount, the spinner index of the first marker entry.
     */
    static int getLegendCount(MainActivity mainActivity) {
        return mainActivity.legendCount;
    }

    /**
     * This writes the value into tapAction, the tap action that onCreate reads.
     */
    static void setTapAction(MainActivity mainActivity, int action) {
        mainActivity.tapAction = action;
    }

	private static String datePrefName = packagePrefix + "prefs_name_datum";

	private static int SELECTION_NONE = 0;
	private static int SELECTION_CELL = 1;
	private static int SELECTION_LIST_ITEM = 2;
	private static int SELECTION_GRAPH = 3;
	
	private int selectedUser;
	private int itemHeight;
	private int itemHeight2;
	private int itemWidth;
	private int startHour;
	private int columnIndex;
	
	private int todayColor = 0;
	private int emptyDayColor = 0;
	private int pendingSelectionType = 0;
	
	private String lastText = "";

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
					CalendarDeleteTask task = new CalendarDeleteTask(getAppContext(MainActivity.this), MainActivity.this, getProfileId(MainActivity.this), startDate, stopDate, 1);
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
	static void setTextSize(MainActivity activity, int i) {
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

	private String formatDecimal(double d) {
		// String.format uses the default locale, which in German writes a decimal comma. Replacing
		// it keeps a point, so 7.5 becomes "7,50" and then "7.50".
		return String.format("%.2f", d).replace(",", ".");
	}

	static Calendar getCalendarCopy(MainActivity activity) {
		// Returns the field itself, not a copy, so a caller changing it changes todayCalendar.
		return activity.todayCalendar;
	}

	static void setProfileId(MainActivity activity, int i) {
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

	static void setCompareMode(MainActivity activity, boolean b) {
		activity.compareMode = b;
	}

	static void setCompareUserA(MainActivity activity, int id) {
		activity.compareUser1 = id;
	}

	static int legendEndOf(MainActivity activity) {
		return activity.legendEnd;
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
					// setCompareMode writes compareMode, so cancelling turns comparison off
					// before the layout is refreshed, and saving below turns it on.
					setCompareMode(MainActivity.this, false);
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
							((TeamEntry) getUsers(MainActivity.this).get(spinner1.getSelectedItemPosition()))
									.getId());
					setCompareUserB(MainActivity.this,
							((TeamEntry) getUsers(MainActivity.this).get(spinner2.getSelectedItemPosition()))
									.getId());
					// These are reset first so that an "off" choice leaves 0 in place.
					setCompareUserC(MainActivity.this,0);
					setCompareUserD(MainActivity.this,0);
					
					// The position equal to compareUserCount is the "off" entry. With 3 users,
					// position 3 fails 3 >= 4 and the id stays 0.
					if (compareUserCount>=spinner3.getSelectedItemPosition()+1) {
						setCompareUserC(MainActivity.this,
							((TeamEntry) getUsers(MainActivity.this).get(spinner3.getSelectedItemPosition())).getId());
					}
					if (compareUserCount>=spinner4.getSelectedItemPosition()+1) {
						setCompareUserD(MainActivity.this,
							((TeamEntry) getUsers(MainActivity.this).get(spinner4.getSelectedItemPosition())).getId());
					} 

					RosterDatabase ds = new RosterDatabase(getAppContext(MainActivity.this));

					// A key is inserted only when getSetting finds nothing for it; otherwise it is
					// updated.
					if (ds.getSetting("vergleich_user1", getProfileId(MainActivity.this)) != null) {
						ds.updateSetting("vergleich_user1", Integer.toString(getCompareUser1(MainActivity.this)),
								getProfileId(MainActivity.this));

					} else {
						ds.insertSetting("vergleich_user1", Integer.toString(getCompareUser1(MainActivity.this)),
								getProfileId(MainActivity.this));
					}
					if (ds.getSetting("vergleich_user2", getProfileId(MainActivity.this)) != null) {
						ds.updateSetting("vergleich_user2", Integer.toString(getCompareUser2(MainActivity.this)),
								getProfileId(MainActivity.this));

					} else {
						ds.insertSetting("vergleich_user2", Integer.toString(getCompareUser2(MainActivity.this)),
								getProfileId(MainActivity.this));
					}
					if (ds.getSetting("vergleich_user3", getProfileId(MainActivity.this)) != null) {
						ds.updateSetting("vergleich_user3", Integer.toString(getCompareUser3(MainActivity.this)),
								getProfileId(MainActivity.this));

					} else {
						ds.insertSetting("vergleich_user3", Integer.toString(getCompareUser3(MainActivity.this)),
								getProfileId(MainActivity.this));
					}
					if (ds.getSetting("vergleich_user4", getProfileId(MainActivity.this)) != null) {
						ds.updateSetting("vergleich_user4", Integer.toString(getCompareUser4(MainActivity.this)),
								getProfileId(MainActivity.this));

					} else {
						ds.insertSetting("vergleich_user4", Integer.toString(getCompareUser4(MainActivity.this)),
								getProfileId(MainActivity.this));
					}

					ds.close();
					setCompareMode(MainActivity.this, true);

					refreshLayout();

					dialog.dismiss();
				}
			});

		} else {
			showProOnlyDialog();
		} return true;
	}  

	/**
	 * Writes compareUser3; setCompareUserD writes compareUser4.
	 */
	static void setCompareUserC(MainActivity activity, int id) {
		activity.compareUser3 = id;
	}

	static int getColumnIndex(MainActivity activity) {
		return activity.columnIndex;
	}

	static void setCompareUserD(MainActivity activity, int id) {
		activity.compareUser4 = id;
	}

	static String getBackupPath(MainActivity activity) {
		return activity.backupPath;
	}

	/**
	 * Writes borderWidth.
	 */
	static void setBorderWidth(MainActivity activity, int i) {
		activity.borderWidth = i;
	}

	static double getHoursFactor(MainActivity activity) {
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

	static String getConsentState(MainActivity activity) {
		return activity.consentState;
	}

	static void openColorPickerFor(MainActivity activity, SeekBar bar, SeekBar bar1, SeekBar bar2) {
		activity.openColorPicker(bar, bar1, bar2);
	}

	static int getConsentDate(MainActivity activity) {
		return activity.consentDate;
	}

	static void refreshDisplay(MainActivity activity) {
		activity.refreshLayout();
	}

	/**
	 * Returns selectedShiftId.
	 */
	static int getSelectedShiftId(MainActivity activity) {
		return activity.selectedShiftId;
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

	private int tag = 0, anzahlSpeichern = 12;
	private int stdBisZeit = 21, selectedView=0;
	private int ftagCal = 0, actionDay = 0;
	private boolean autoRotateDeaktiv = false, loadAll=false;
	private int passwordState = 0;
	private boolean compareShift = false;
	private String passwordOld = "";
	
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
		final PlanRecord dutyByDate = dbHelper.getDutyByDate(key, profileId);
		String stdDayHoursS = dbHelper.getSetting("tag_std", profileId);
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
		String wochEndHoursS = dbHelper.getSetting("we_tage", profileId);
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
		String strTemp = dbHelper.getSetting("stdinuhrzeit", profileId);
		boolean stdInteger = false;
		// Only the exact value "YES" switches overtime display to hours-and-minutes formatting.
		// Any other value, or none, gives decimal output.
		if (strTemp != null && strTemp.toString().equals("YES"))
			stdInteger = true;
		String strFeiertag = "";
		if (advancedMenu)
		{
			String bundesland = dbHelper.getSetting("bundesland", profileId);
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
			if (dutyByDate.getSickFlag() == 1)
				btnKrank.setImageDrawable(getResources().getDrawable(R.drawable.smilie_krank_aktiv));
			else
				btnKrank.setImageDrawable(getResources().getDrawable(R.drawable.smilie_krank_deaktiv));
			if (dutyByDate.getVacationFlag() == 1)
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
				String strg = dutyByDate.getWorkedHours() + "." + padTwoDigits2(dutyByDate.getWorkedMinutes());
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
			if (dutyByDate.getVacationFlag() == 1 || dutyByDate.getSickFlag() == 1) // Urlaub oder Krank
			{
				btnKommen.setVisibility(View.INVISIBLE);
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
			selectedView = dutyByDate.getGroup().getId();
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
			if (dutyByDate.getGroup().getStartTimeDisplay().toString().equals("00:00") && dutyByDate.getGroup().getEndTimeDisplay().toString().equals("00:00"))
			{
				zeitWert.setVisibility(View.GONE);
			}
			else
				zeitWert.setText(dutyByDate.getGroup().getStartTimeDisplay() + " - " + dutyByDate.getGroup().getEndTimeDisplay());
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
			// Arrival, departure, pause start and pause end, each as hours and minutes.
			kommenWert.setText(padTwoDigits2(dutyByDate.getArrivalHour()) + ":" + padTwoDigits2(dutyByDate.getArrivalMinute()));
			gehenWert.setText(padTwoDigits2(dutyByDate.getDepartureHour()) + ":" + padTwoDigits2(dutyByDate.getDepartureMinute()));
			beginnPause.setText(padTwoDigits2(dutyByDate.getBreakStartHour()) + ":" + padTwoDigits2(dutyByDate.getBreakStartMinute()));
			endePause.setText(padTwoDigits2(dutyByDate.getBreakEndHour()) + ":" + padTwoDigits2(dutyByDate.getBreakEndMinute()));
			// These are copies taken when the dialog is built. Each time editor receives the other
			// three times as they were at that moment, not as later edited.
			final int hhKommen = dutyByDate.getArrivalHour(), mmKommen = dutyByDate.getArrivalMinute();
			final int hhGehen = dutyByDate.getDepartureHour(), mmGehen = dutyByDate.getDepartureMinute();
			final int hhBeginnPause = dutyByDate.getBreakStartHour(), mmBeginnPause = dutyByDate.getBreakStartMinute();
			final int hhEndePause = dutyByDate.getBreakEndHour(), mmEndePause = dutyByDate.getBreakEndMinute();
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
					CalendarSyncTask calTask = new CalendarSyncTask(getAppContext(MainActivity.this), getProfileId(MainActivity.this), 5, MainActivity.this, dyTemp2.getYear(), dyTemp2.getMonth(), dyTemp2.getDay(), dyTemp2.getYear(), dyTemp2.getMonth(), dyTemp2.getDay());
					String strCalSync = dbHelper.getSetting("calSync", getProfileId(MainActivity.this));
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
	

	
	private String headerText = "";
	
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
    	// positions passed to stateCodeOf on save. For example, position 1 is "BU" and position
    	// 41 is "BEFR".
    	String[] werteFeiertage = {	"keine Feiertage", "DE - bundeseinheitliche Feiertage", "DE - Baden-Württemberg", "DE - Bayern", "DE - Berlin", "DE - Brandenburg", "DE - Bremen", "DE - Hamburg",
    			"DE - Hessen", "DE - Mecklenburg-Vorpommern", "DE - Niedersachsen", "DE - Nordrhein-Westfalen", "DE - Rheinland-Pfalz", "DE - Saarland", "DE - Sachsen",
    			"DE - Sachsen-Anhalt", "DE - Schleswig-Holstein", "DE - Thüringen", "AT - gesetzlich", "AT - Burgenland", "AT - Kärnten", "AT - Niederösterreich",
    			"AT - Oberösterreich", "AT - Salzburg", "AT - Steiermark", "AT - Tirol", "AT - Vorarlberg", "AT - Wien", "AU - Australia", "EN - Alderney", "EN - England",
    			"EN - Guernsey", "EN - Isle of Man", "EN - Jersey", "EN - Nordirland", "EN - Schottland", "EN - Wales", "NL - Nederland", "BE - Belgien", "BE - Deutschsprachige Gemeinschaft",
    			"BE - Vlaamse Gemeenschap", "BE - communauté française" };
    	// This list has no nationwide entry, so position i (i > 0) here corresponds to position i
    	// + 1 in the public-holiday list. The save handler adds 1 before calling stateCodeOf for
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
			// listener is attached. pendingPermissionAction records PENDING_CONFIG, and the request uses code 3.
			if(ContextCompat.checkSelfPermission(this.context, Manifest.permission.READ_CALENDAR) !=
					PackageManager.PERMISSION_GRANTED){
				pendingPermissionAction = PENDING_CONFIG;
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
		    		if(ContextCompat.checkSelfPermission(getAppContext(MainActivity.this), Manifest.permission.WRITE_CALENDAR) ==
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
    			
    			setLegendCount(MainActivity.this, anz);
    				
    			RosterDatabase db = new RosterDatabase(getAppContext(MainActivity.this));
    			String legende_count = "legende_count";
    			String t;
    			
    			t = db.getValue(legende_count, getProfileId(MainActivity.this));
    			
    			if(t != null){
    				db.updateValue(legende_count, Integer.toString(anz), getProfileId(MainActivity.this));
    			}
    			else db.insertValue(legende_count, Integer.toString(anz), getProfileId(MainActivity.this));
    			
    			int sizeLegende = getShifts(MainActivity.this).size();
    			
    			// fill up the legend with placeholder shifts up to the configured count
    			while(sizeLegende < getLegendCount(MainActivity.this)){
    				db.insertShift(getResources().getString(R.string.schicht_sonstiges), "2F", "2F", "2F", getProfileId(MainActivity.this));
    				sizeLegende++; 
    			}
    			
    			// Empty hour fields are stored as "0.0" rather than left empty.
    			String std = std1.getText().toString();
    			
    			if(std.toString().equals("")){
    				std = "0.0";
    			}
    				
    			String tag_std = "tag_std";
    			t = db.getValue(tag_std, getProfileId(MainActivity.this));
    			
    			if(t != null){
    				db.updateValue(tag_std, std, getProfileId(MainActivity.this));
    			}
    			else db.insertValue(tag_std, std, getProfileId(MainActivity.this));
    			
    			// The hours-per-day value is kept here because std is reused for the next fields
    			// and the product below still needs it.
    			String tagStd = std;
    			
    			std = std2.getText().toString();
    			
    			if(std.toString().equals("")){
    				std = "0.0";
    			}
    			
    			String monat_std = "monat_std";
    			t = db.getValue(monat_std, getProfileId(MainActivity.this));
    			
    			if(t != null){
    				db.updateValue(monat_std, std, getProfileId(MainActivity.this));
    			}
    			else db.insertValue(monat_std, std, getProfileId(MainActivity.this));
    			
    			Spinner spinWe = (Spinner) dialog.findViewById(R.id.spinner3);
    			// Unlike the other spinners, this one stores the selected text ("1" … "7", "5.5"),
    			// not its position.
    			std = spinWe.getSelectedItem().toString();
    			
    			String we_tage = "we_tage";
    			t = db.getValue(we_tage, getProfileId(MainActivity.this));
    			
    			if(t != null){
    				db.updateValue(we_tage, std, getProfileId(MainActivity.this));
    			}
    			else db.insertValue(we_tage, std, getProfileId(MainActivity.this));
    			
    			// we_std is the stored day count times the hours per day. For example "5.5" × "8"
    			// gives 44.0, saved as "44.0" by Double.toString. we_tage is saved as the spinner
    			// text, not its position, which is why the loader parses it as a double.
    			double wePlusStd = parseDoubleOf(MainActivity.this, std) * parseDoubleOf(MainActivity.this, tagStd);
    			
    			String we_std = "we_std";
    			String wePlus = Double.toString(wePlusStd);
    			t = db.getValue(we_std, getProfileId(MainActivity.this));
    			
    			if(t !=  null){
    				db.updateValue(we_std, wePlus, getProfileId(MainActivity.this));
    			}
    			else db.insertValue(we_std, wePlus, getProfileId(MainActivity.this));
    			
    			ToggleButton changeStd = (ToggleButton) dialog.findViewById(R.id.toggleButton1);
    			
    			String changeStd_db = "no";
    			if(changeStd.isChecked()) changeStd_db = "yes";
    			else changeStd_db = "no";
    			
    			String change_std = "change_std";
    			t = db.getValue(change_std, getProfileId(MainActivity.this));
    			
    			if(t != null){
    				db.updateValue(change_std, changeStd_db, getProfileId(MainActivity.this));
    			}
    			else db.insertValue(change_std, changeStd_db, getProfileId(MainActivity.this));
    			
    			// An empty field is not written, so clearing it leaves the previously stored
    			// amount in place.
    			if(!ueGeld.getText().toString().equals("")){
    				std = ueGeld.getText().toString();
    				
    				String geldUeberstunden = "geldUeberstunden";
        			t = db.getValue(geldUeberstunden, getProfileId(MainActivity.this));
        			
        			if(t != null){
        				db.updateValue(geldUeberstunden, std, getProfileId(MainActivity.this));
        			}
        			else db.insertValue(geldUeberstunden, std, getProfileId(MainActivity.this));
    			}
    			
    			ToggleButton showZeit = (ToggleButton) dialog.findViewById(R.id.toggleButton2);
    			String showZeit_db = "no";
    			if(showZeit.isChecked()) showZeit_db = "yes";
    			else showZeit_db = "no";
    			
    			String show_time = "show_time";
    			t = db.getValue(show_time, getProfileId(MainActivity.this));
    			
    			if(t != null){
    				db.updateValue(show_time, showZeit_db, getProfileId(MainActivity.this));
    			}
    			else db.insertValue(show_time, showZeit_db, getProfileId(MainActivity.this));

    			String showBem_db = "no";
    			if(chbem.isChecked()) showBem_db = "yes";
    			else showBem_db = "no";
    			
    			String showBem = "showBem";
    			t = db.getValue(showBem, getProfileId(MainActivity.this));
    			
    			if(t != null){
    				db.updateValue(showBem, showBem_db, getProfileId(MainActivity.this));
    			}
    			else db.insertValue(showBem, showBem_db, getProfileId(MainActivity.this));
    			
    			String showBemText_db = "no";
    			if(chshowbemText.isChecked()) showBemText_db = "yes";
    			else showBemText_db = "no";
    			
    			String showBemText = "showBemText";
    			t = db.getValue(showBemText, getProfileId(MainActivity.this));
    			
    			if(t != null){
    				db.updateValue(showBemText, showBemText_db, getProfileId(MainActivity.this));
    			}
    			else db.insertValue(showBemText, showBemText_db, getProfileId(MainActivity.this));
    			
    			String showShort_db = "no";
    			if(chshort.isChecked()) showShort_db = "yes";
    			else showShort_db = "no";
    			
    			String showShort = "showShort";
    			t = db.getValue(showShort, getProfileId(MainActivity.this));
    			
    			if(t != null){
    				db.updateValue(showShort, showShort_db, getProfileId(MainActivity.this));
    			}
    			else db.insertValue(showShort, showShort_db, getProfileId(MainActivity.this));
    			
    			String d = ueWert.getText().toString();
    			
    			if(d.toString().equals("")){
    				d = "0.0";
    			}
    			
    			String initial_ue_std = "initial_ue_std";
    			
    			t = db.getValue(initial_ue_std, getProfileId(MainActivity.this));
    			
    			if(t != null){
    				db.updateValue(initial_ue_std, d, getProfileId(MainActivity.this));
    			}
    			else{
    				db.insertValue(initial_ue_std, d, getProfileId(MainActivity.this));
    			}
    			
    			Spinner spinFt = (Spinner) dialog.findViewById(R.id.spinner4);
   				
    			String bundesland_new = stateCodeOf(MainActivity.this, spinFt.getSelectedItemPosition());
    		
        		String bundesland_db = "bundesland";
        		
        		t = db.getValue(bundesland_db, getProfileId(MainActivity.this));
        		
        		if(t != null){
        			db.updateValue(bundesland_db, bundesland_new, getProfileId(MainActivity.this));
        		}
        		else{
        			db.insertValue(bundesland_db, bundesland_new, getProfileId(MainActivity.this));
        		}
        		
        		Spinner spinFe = (Spinner) dialog.findViewById(R.id.spinner5);
        		String ferien_new = "";
        		// the holiday list has no "BU" entry, so positions after the first are shifted by one
        		if(spinFe.getSelectedItemPosition() == 0){
        			ferien_new = stateCodeOf(MainActivity.this, spinFe.getSelectedItemPosition());
        		}
        		else ferien_new = stateCodeOf(MainActivity.this, spinFe.getSelectedItemPosition() + 1);
             		
        		String ferien_db = "ferien";
        		
        		t = db.getValue(ferien_db, getProfileId(MainActivity.this));
        		
        		if(t != null){
        			// The holiday table is created before the ferien value is written. Holidays
        			// are then fetched for the year before, the current year and the year after,
        			// always with country "DE". Both branches do the same apart from update versus
        			// insert.
        			db.createHolidayTable();
        			db.updateValue(ferien_db, ferien_new, getProfileId(MainActivity.this));
        			fetchHolidays(Integer.toString(getShownMonth(MainActivity.this).get(Calendar.YEAR) - 1), "DE", ferien_new);
    				fetchHolidays(Integer.toString(getShownMonth(MainActivity.this).get(Calendar.YEAR)), "DE", ferien_new);
    				fetchHolidays(Integer.toString(getShownMonth(MainActivity.this).get(Calendar.YEAR) + 1), "DE", ferien_new);
        		}
        		else{
        			db.createHolidayTable();
        			db.insertValue(ferien_db, ferien_new, getProfileId(MainActivity.this));
        			fetchHolidays(Integer.toString(getShownMonth(MainActivity.this).get(Calendar.YEAR) - 1), "DE", ferien_new);
    				fetchHolidays(Integer.toString(getShownMonth(MainActivity.this).get(Calendar.YEAR)), "DE", ferien_new);
    				fetchHolidays(Integer.toString(getShownMonth(MainActivity.this).get(Calendar.YEAR) + 1), "DE", ferien_new);
        		}
        		
        		// The quick-action choices are stored as positions, matching the "0".."8" strings
        		// read back when loading.
        		String chFastClickString = Integer.toString(fastClick.getSelectedItemPosition());
        		
        		String fastClick_db = "fastClick";
        		
        		t = db.getValue(fastClick_db, getProfileId(MainActivity.this));
        		
        		if(t != null){
        			db.updateValue(fastClick_db, chFastClickString, getProfileId(MainActivity.this));
        		}
        		else{
        			db.insertValue(fastClick_db, chFastClickString, getProfileId(MainActivity.this));
        	    }
        		
        		Spinner fastClick2 = (Spinner) dialog.findViewById(R.id.spinner12);
        		
        		String chFastClickString2 = Integer.toString(fastClick2.getSelectedItemPosition());
        		
        		String fastClick2_db = "fastClick2";
        		
        		t = db.getValue(fastClick2_db, getProfileId(MainActivity.this));
        		
        		if(t != null){
        			db.updateValue(fastClick2_db, chFastClickString2, getProfileId(MainActivity.this));
        		}
        		else{
        			db.insertValue(fastClick2_db, chFastClickString2, getProfileId(MainActivity.this));
        		}
        		
    			Spinner spinWTo = (Spinner) dialog.findViewById(R.id.spinner6);
    			String first;
    			
    			// The position decides both the stored firstday code and the number given to
    			// setFirstDayOfWeek: 1 gives "son" and 1, 2 gives "sam" and 7, and any other position
    			// gives "mon" and 2.
    			if(spinWTo.getSelectedItemPosition() == 1){
    				setFirstDayOfWeek(MainActivity.this, 1);
    				first = "son";
    			}
    			else if(spinWTo.getSelectedItemPosition() == 2){
    				setFirstDayOfWeek(MainActivity.this, 7);
    				first = "sam";
    			}
    			else{
    				setFirstDayOfWeek(MainActivity.this, 2);
    				first = "mon";
    			}
    			
    			String str = "firstday";
        		
        		t = db.getValue(str, getProfileId(MainActivity.this));
        		
        		if(t != null){
        			db.updateValue(str, first, getProfileId(MainActivity.this));
        		}
        		else{
        			db.insertValue(str, first, getProfileId(MainActivity.this));
        		}

        		String formatD = Integer.toString(spinDa.getSelectedItemPosition());
        		String stringD = "datumformat";
        		
				t = db.getValue(stringD, getProfileId(MainActivity.this));
        		
        		if(t != null){
        			db.updateValue(stringD, formatD, getProfileId(MainActivity.this));
        		}
        		else{
        			db.insertValue(stringD, formatD, getProfileId(MainActivity.this));
        		}
				
				String view = "viewSimpleKlick";
				String viewSimpleKlick = "";
				
				// The same position is applied at once via setTapAction and also stored as
				// "0".."3".
				if(viewSimple.getSelectedItemPosition() == 1){
					setTapAction(MainActivity.this, 1);
					viewSimpleKlick = "1";
				}
				else if(viewSimple.getSelectedItemPosition() == 2){
					setTapAction(MainActivity.this, 2);
					viewSimpleKlick = "2";
				}
				else if(viewSimple.getSelectedItemPosition() == 3){
					setTapAction(MainActivity.this, 3);
					viewSimpleKlick = "3";
				}
				else{
					setTapAction(MainActivity.this, 0);
					viewSimpleKlick = "0";
				}
				
        		t = db.getValue(view, getProfileId(MainActivity.this));
        		
        		if(t != null){
        			db.updateValue(view, viewSimpleKlick, getProfileId(MainActivity.this));
        		}
        		else{
        			db.insertValue(view, viewSimpleKlick, getProfileId(MainActivity.this));
        		}
        		
        		String startViewString = "startView";
        		String viewStart = "0";
				
				if(startView.getSelectedItemPosition() == 1){
					viewStart = "1";
				}
				else{
					viewStart = "0";
				}
				
        		t = db.getValue(startViewString, getProfileId(MainActivity.this));
        		
        		if(t != null){
        			db.updateValue(startViewString, viewStart, getProfileId(MainActivity.this));
        		}
        		else{
        			db.insertValue(startViewString, viewStart, getProfileId(MainActivity.this));
        		}
        		
        		String showOnlyMonth0 = "NO";
        		if(chShowOnlyMonth.isChecked()) showOnlyMonth0 = "YES";
        		else showOnlyMonth0 = "NO";
        		
        		String showOnlyMonth = "showOnlyMonth";
				
				t = db.getValue(showOnlyMonth, getProfileId(MainActivity.this));
				
        		if(t != null){
        			db.updateValue(showOnlyMonth, showOnlyMonth0, getProfileId(MainActivity.this));
        		}
        		else db.insertValue(showOnlyMonth, showOnlyMonth0, getProfileId(MainActivity.this));
        		
        		ToggleButton chStdinUhrzeit = (ToggleButton) dialog.findViewById(R.id.toggleButton10);
        		String stdinuhrzeit0 = "NO";
			
        		if(chStdinUhrzeit.isChecked()) stdinuhrzeit0 = "YES";
        		else stdinuhrzeit0 = "NO";
        		
        		String stdinuhrzeit = "stdinuhrzeit";
				
				t = db.getValue(stdinuhrzeit, getProfileId(MainActivity.this));
				
        		if(t != null){
        			db.updateValue(stdinuhrzeit, stdinuhrzeit0, getProfileId(MainActivity.this));
        		}
        		else db.insertValue(stdinuhrzeit, stdinuhrzeit0, getProfileId(MainActivity.this));
			
        		// b1 is WRITE_CALENDAR and b2 is READ_CALENDAR. Both must be granted, together
        		// with isAdvancedMode and isReady. Otherwise calAusw, calZeit, calSync, calErin,
        		// showUserCal, calIstZeit and caldienstort are not saved and no sync task starts.
        		boolean b1 = true;
				boolean b2 = true;
			
				if(ContextCompat.checkSelfPermission(getAppContext(MainActivity.this), Manifest.permission.WRITE_CALENDAR) 
						!= PackageManager.PERMISSION_GRANTED){
					b1 = false;
				}
				
				if(ContextCompat.checkSelfPermission(getAppContext(MainActivity.this), Manifest.permission.READ_CALENDAR) != 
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
    					t = db.getValue(calAnzeige_db, getProfileId(MainActivity.this));
    					
    					if(t != null){
    						// The calendar id is the last "-" piece of the entry built above, so a
    						// display name that itself contains "-" still yields the id. For
    						// example, "Work (me) -42" gives "42".
    						db.updateValue(calAnzeige_db, teile[teile.length - 1], getProfileId(MainActivity.this));
    					}
    					else{
    						db.insertValue(calAnzeige_db, teile[teile.length - 1], getProfileId(MainActivity.this));
    					}
    					
    					// An empty minutes field is stored as "0".
    					if(!vorZeit.getText().toString().equals("")) std = vorZeit.getText().toString();
    					else std = "0";
    				
    					String calZeit_db = "calZeit";
    					t = db.getValue(calZeit_db, getProfileId(MainActivity.this));
    					
    					if(t != null){
    						db.updateValue(calZeit_db, std, getProfileId(MainActivity.this));
    					}
    					else{
    						db.insertValue(calZeit_db, std, getProfileId(MainActivity.this));
    					}
    				
    					String calSyncString = "NO";
			
    					if(calSync.isChecked()) calSyncString = "YES";
    					else calSyncString = "NO";
    					String calSync_db = "calSync";
    					t = db.getValue(calSync_db, getProfileId(MainActivity.this));
    					
    					if(t != null){
    						db.updateValue(calSync_db, calSyncString, getProfileId(MainActivity.this));
    					}
    					else{
    						db.insertValue(calSync_db, calSyncString, getProfileId(MainActivity.this));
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
    					t = db.getValue(calErin_db, getProfileId(MainActivity.this));
    					
    					if(t != null){
    						db.updateValue(calErin_db, calErin1, getProfileId(MainActivity.this));
    					}
    					else{
    						db.insertValue(calErin_db, calErin1, getProfileId(MainActivity.this));
    					}
    			
    					ToggleButton showUserCal = (ToggleButton) dialog.findViewById(R.id.toggleButton7);
			
    					String showUserCal1 = "NO";
    					if(showUserCal.isChecked()) showUserCal1 = "YES";
    					else showUserCal1 = "NO";
    					String showUserCal_db = "showUserCal";
    					t = db.getValue(showUserCal_db, getProfileId(MainActivity.this));
    					if(t != null){
    						db.updateValue(showUserCal_db, showUserCal1, getProfileId(MainActivity.this));
    					}
    					else{
    						db.insertValue(showUserCal_db, showUserCal1, getProfileId(MainActivity.this));
    					}
    			
    					ToggleButton calIstZeit = (ToggleButton) dialog.findViewById(R.id.toggleButton11);
    					String calIstZeit1 = "NO";
    					if(calIstZeit.isChecked()) calIstZeit1 = "YES";
    					else calIstZeit1 = "NO";
    					String calIstZeit_db = "calIstZeit";
    					t = db.getValue(calIstZeit_db, getProfileId(MainActivity.this));
    					if(t != null){
    						db.updateValue(calIstZeit_db, calIstZeit1, getProfileId(MainActivity.this));
    					}
    					else{
    						db.insertValue(calIstZeit_db, calIstZeit1, getProfileId(MainActivity.this));
    					}
    					
    					String firma = caldienstort.getText().toString();
    					String dienstort = "caldienstort";
    					
    					t = db.getValue(dienstort, getProfileId(MainActivity.this));
    					
    					if(t != null){
    						db.updateValue(dienstort, firma, getProfileId(MainActivity.this));
    					}
    					else db.insertValue(dienstort, firma, getProfileId(MainActivity.this));
    					
    					Log.i(getLogTag(), "" + getAppContext(MainActivity.this).getResources().getString(R.string.kalenderSyncStart) + " - " + calSyncString);
    					
						// CalendarSyncTask gets 0 as its third argument when sync is on and 1 when
						// it is off; the log line labels the latter "delete". Either way the
						// progress indicator is made visible first.
						if(calSync.isChecked()){
	    					Toast.makeText(getAppContext(MainActivity.this), ""+getAppContext(MainActivity.this).getResources().getString(R.string.kalenderSyncStart), Toast.LENGTH_LONG).show();
	    					setProgressVisibility(View.VISIBLE);
	    					new CalendarSyncTask(getAppContext(MainActivity.this), getProfileId(MainActivity.this), 0, MainActivity.this).execute();
	    				}
    					else{
    						Log.i(getLogTag(), "delete: "+ getAppContext(MainActivity.this).getResources().getString(R.string.kalenderSyncStart) + " - " + calSyncString);
    						setProgressVisibility(View.VISIBLE);
	    					new CalendarSyncTask(getAppContext(MainActivity.this), getProfileId(MainActivity.this), 1, MainActivity.this).execute();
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
				if(isAdvancedMode(MainActivity.this)) setDayList(MainActivity.this, db.loadAllShifts(getProfileId(MainActivity.this)));
				else setDayList(MainActivity.this, db.loadShifts(getProfileId(MainActivity.this)));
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


    // helper method to format date parts into key
    public int buildDateKey(int tag, int monat, int jahr) {
        String strMonth = "";
        if (monat<10) {strMonth = "0";}
        String strTag = "";
        if (tag<10) {strTag = "0";}
        strTag += Integer.toString(tag);
        // Builds a yyyyMMdd number, so keys sort by date. Month and day get a leading zero below
        // 10, e.g. (7, 3, 2024) gives "20240307" and then 20240307.
        String result = Integer.toString(jahr) + strMonth + Integer.toString(monat) + strTag;

        return parseIntSafe(result);
    }

    // helper method to format date parts into string
    public String formatDate(int tag, int monat, int jahr) {
        String strMonth = "";
        if (monat<10) {strMonth = "0";}
        String strTag = "";
        if (tag<10) {strTag = "0";}
        // Same zero padding as buildDateKey, with dots between the parts, e.g. (7, 3, 2024) gives
        // "2024.03.07".
        String result = Integer.toString(jahr) + "." + strMonth + Integer.toString(monat) + "." + strTag + Integer.toString(tag);

        return result;
    }

    public boolean showSyncPicker() {

        // Without the advanced menu only the pro-only dialog is shown, and the method still
        // returns true.
        if (advancedMenu) {

            // first check if syncCalendar is enabled in settings
            RosterDatabase dbfalse = new RosterDatabase(context);
            String settingVal = dbfalse.getSetting("calSync", profileId);
            // The database is closed right after the read, so no handle stays open while a dialog
            // is shown.
            dbfalse.close();

            if (settingVal != null) {

                // Only the exact value "YES" opens the picker. Any other value, like a null
                // setting, offers to open the configuration instead.
                if (settingVal.toString().equals("YES")) {

                    // Orientation is fixed while the picker is open. Both the OK and the Cancel
                    // handler call unlockOrientationFor to release it.
                    applyOrientation();

                    final Dialog dialog = new Dialog(context);

                    dialog.setContentView(R.layout.syncpicker);
                    dialog.setTitle(getResources().getString(R.string.changetime_title));

                    Spinner syncVonSpinner = (Spinner) dialog.findViewById(R.id.spinnerVon);
                    Spinner syncBisSpinner = (Spinner) dialog.findViewById(R.id.spinnerBis);

                    // fill spinners with options
                    String[] monate = {"1", "2", "3", "6", "all"};
                    // Each spinner gets its own adapter. Item positions 0 to 4 map to 1, 2, 3 and
                    // 6 months, and position 4 means "all".
                    String[] monate2 = {"1", "2", "3", "6", "all"};

                    ArrayAdapter<String> monatAdapter = new ArrayAdapter<String>(this,
                            android.R.layout.simple_spinner_item, monate);

                    monatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    syncVonSpinner.setAdapter(monatAdapter);
                    // Default range is one month back.
                    syncVonSpinner.setSelection(0);

                    monatAdapter = new ArrayAdapter<String>(this,
                            android.R.layout.simple_spinner_item, monate2);

                    monatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    syncBisSpinner.setAdapter(monatAdapter);
                    // Default range is three months ahead.
                    syncBisSpinner.setSelection(2);

                    Button buttonOk = (Button) dialog.findViewById(R.id.button1);
                    Button buttonCancel = (Button) dialog.findViewById(R.id.button2);

                    buttonOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Spinner sSpinner = (Spinner) dialog.findViewById(R.id.spinnerVon);
                            Spinner bSpinner = (Spinner) dialog.findViewById(R.id.spinnerBis);

                            int monatVon = 0;
                            int monatBis = 0;

                            if (sSpinner.getSelectedItemPosition() > 0) {
                                monatVon = sSpinner.getSelectedItemPosition();
                            }

                            if (bSpinner.getSelectedItemPosition() > 0) {
                                monatBis = bSpinner.getSelectedItemPosition();
                            }

                            int monthCounter = 0;

                            int startYear = getCalendarCopy(MainActivity.this).get(Calendar.YEAR);
                            int endYear = getCalendarCopy(MainActivity.this).get(Calendar.YEAR);
                            int startMonth = 0;
                            int endMonth = 0;

                            // 0 = 1, 1 = 2, 2 = 3, 3 = 6, 4 = all
                            // months back from current month; "all" passes year 0
                            if (monatVon == 0) {
                                monthCounter = 1;
                            } else if (monatVon == 1) {
                                monthCounter = 2;
                            } else if (monatVon == 2) {
                                monthCounter = 3;
                            } else if (monatVon == 3) {
                                monthCounter = 6;
                            } else {
                                monthCounter = 0;
                                startYear = 0;
                            }

                            // calculate which is the starting month
                            startMonth = getCalendarCopy(MainActivity.this).get(Calendar.MONTH) + 1;

                            // Steps back one month at a time and wraps from January to December of
                            // the previous year. For example, from February going back 3 months
                            // gives November of last year. For "all" the counter is 0, so the
                            // month stays current and only the year is 0.
                            for (int a = 0; a < monthCounter; a++) {
                                if (startMonth > 1) {
                                    startMonth--;
                                } else {
                                    startYear--;
                                    startMonth = 12;
                                }
                            }

                            // months ahead from current month; "all" passes year 0
                            if (monatBis == 0) {
                                monthCounter = 1;
                            } else if (monatBis == 1) {
                                monthCounter = 2;
                            } else if (monatBis == 2) {
                                monthCounter = 3;
                            } else if (monatBis == 3) {
                                monthCounter = 6;
                            } else {
                                monthCounter = 0;
                                endYear = 0;
                            }

                            endMonth = getCalendarCopy(MainActivity.this).get(Calendar.MONTH) + 1;

                            // Steps forward and wraps from December to January of the next year.
                            // For example, from November going ahead 3 months gives February of
                            // next year.
                            for (int a = 0; a < monthCounter; a++) {
                                if (endMonth < 12) {
                                    endMonth++;
                                } else {
                                    endYear++;
                                    endMonth = 1;
                                }
                            }

                            // The progress indicator is shown before the task starts, so the busy
                            // state is visible during the sync.
                            setProgressVisibility(View.VISIBLE);

                            // Create a text for display
                            CharSequence infoText = getAppContext(MainActivity.this).getResources().getString(R.string.kalenderSyncStart);
                            int duration = Toast.LENGTH_LONG;
                            Toast toast = Toast.makeText(getAppContext(MainActivity.this), infoText, duration);
                            toast.show();
                            Log.i(getLogTag(), infoText.toString());

                            // The day range is always 1 to 31, whatever the length of the start
                            // and end months. A year of 0 on either side stands for "all".
                            new CalendarSyncTask(getAppContext(MainActivity.this), getProfileId(MainActivity.this), 0, MainActivity.this,
                                    startYear, startMonth, 1, endYear, endMonth, 31).execute();

                            // The dialog is dismissed only after the sync task has been started.
                            dialog.dismiss();
                            unlockOrientationFor(MainActivity.this);
                        }
                    });

                    buttonCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            unlockOrientationFor(MainActivity.this);
                        }
                    });

                    dialog.show();

                } else {
                    // ask if to enable syncCalendar Feature as it is disabled
                    AlertDialog.Builder adb = new AlertDialog.Builder(context);
                    adb.setTitle(getResources().getString(R.string.alert_title));
                    adb.setMessage(getResources().getString(R.string.alert_meldung_noSync));
                    adb.setCancelable(true);

                    adb.setNegativeButton(getResources().getString(R.string.button_nein), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                        }
                    });

                    adb.setPositiveButton(getResources().getString(R.string.button_ja), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            // The configuration dialog opens before this prompt is dismissed.
                            showConfigDialog();
                            dialog.dismiss();
                        }
                    });
                    adb.show();
                }
            } else {
                // ask if to enable syncCalendar Feature as it is disabled
                AlertDialog.Builder adb = new AlertDialog.Builder(context);
                adb.setTitle(getResources().getString(R.string.alert_title));
                adb.setMessage(getResources().getString(R.string.alert_meldung_noSync));
                adb.setCancelable(true);

                adb.setNegativeButton(getResources().getString(R.string.button_nein), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                    }
                });

                adb.setPositiveButton(getResources().getString(R.string.button_ja), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        showConfigDialog();
                        dialog.dismiss();
                    }
                });
                adb.show();
            }

        } else {
            showProOnlyDialog();
        }

        return true;
    }

    private String label = "";

    public void resetSyncState() {
        setBemerkungVisible(false);
        // Clears the busy flag so a new sync can be started.
        busy = false;
    }


/*
 * Main calendar screen: a month grid of six weeks plus a legend of shift types.
 * aktualisiere_Layout rebuilds both from scratch.
 */

	private static String TAG = "MeinDienstplan";
	private int screenRotation;
	private int sCellHeight;
	private Calendar shownMonth = today;		// the same Calendar as today
	private Calendar weekStart = calendar;	// the same Calendar as calendar, drawMonthGrid's first day
	private int itemCount = 0;
	private int lockCount = 0;
	private double istStd = 0;
	private boolean anyEntrys = false;
	private boolean isLoading = false;
	private double soll_std = 0;
	private String aTitle = "";
	private String jsonData = null;
	private boolean syncPending = false;
	private boolean syncDone = false;

    /**
     * Rebuilds the whole screen for shownMonth and profileId. It reads per-user settings, wires the
     * title bar buttons, recreates the 7×8 grid, sizes cells from the display, builds the legend
     * and loads the duties for the 42 days shown. Navigation handlers call it again after changing
     * state, so every step must work when run repeatedly. It always returns true.
     */
    public boolean aktualisiere_Layout(){
    	aTitle = "";
    	// Orientation is unlocked on every rebuild.
    	unlockOrientation();
    	
		RosterDatabase sqliteHelper = new RosterDatabase(context);
		
    	/* Bevorzugte Einstellungen aus DB auslesen
    	 */    
    	String confString = null;
    	// Only "son" and "sam" change the start of the week. Any other stored value means Monday,
    	// and a missing setting keeps the current firstDayOfWeek.
    	confString = sqliteHelper.getSetting("firstday", profileId);
    	if (confString != null){
    		if(confString.toString().equals("son")){
    			firstDayOfWeek = Calendar.SUNDAY;
    		} else if (confString.toString().equals("sam")){
    			firstDayOfWeek = Calendar.SATURDAY;
    		} else {
    			firstDayOfWeek = Calendar.MONDAY;
    		}
    	}
    	confString = sqliteHelper.getSetting("legende_count", profileId);
    	if (confString != null){
    		legendCount = parseIntSafe(confString);
    		// A stored 0 is raised to 1, so the legend always has at least one slot.
    		if (legendCount == 0){
    			legendCount = 1;
    		}
    	}
    	// Colour settings must be strings that Color.parseColor accepts, e.g. "#RRGGBB". A missing
    	// setting falls back to the resource colour.
    	confString = sqliteHelper.getSetting("heute_color", profileId);
    	if (confString == null){
    		todayColor = getResources().getColor(R.color.color_heute);
    	} else {
    		todayColor = Color.parseColor(confString);
    	}
    	confString = sqliteHelper.getSetting("ftag_color", profileId);
    	if (confString == null){
    		ftagColor = getResources().getColor(R.color.color_son_feier);
    	} else {
    		ftagColor = Color.parseColor(confString);
    	}
    	confString = sqliteHelper.getSetting("urlaub_color", profileId);
    	if (confString == null){
    		ferienColor = getResources().getColor(R.color.color_g);
    	} else {
    		ferienColor = Color.parseColor(confString);
    	}
    	confString = sqliteHelper.getSetting("keinDienst_color", profileId);
    	if (confString == null){
    		emptyDayColor = getResources().getColor(R.color.color_x);
    	} else {
    		emptyDayColor = Color.parseColor(confString);
    	}
    	
    	/* Titel setzen
    	 */
    	TextView textView = (TextView) findViewById(R.id.titleTOP);
    	String sqlString = null;
    	sqlString = sqliteHelper.getUserName(profileId);
    	if (sqlString != null){
    		// In comparison mode the title leaves out the user name. The title is only changed
    		// when the user has a name.
    		if (compareMode){
        		textView.setText(" " + context.getResources().getString(R.string.app_name));
    		} else {
    			textView.setText(" " + context.getResources().getString(R.string.app_name) + " - " + sqlString);
    		}
    	}
    	textView.setOnClickListener(new View.OnClickListener(){
    		
			@Override
			public void onClick(View v) {
				showUserDialog();
			}
    		
    	});
    	
    	/* Menüleiste anpassen
    	 */
    	Button btn_titelMenu = (Button) findViewById(R.id.titleMenu);
    	Button btn_titelShare = (Button) findViewById(R.id.titleShare);
    	Button btn_titelShare2 = (Button) findViewById(R.id.titleShare2);
    	confString = null;
    	confString = sqliteHelper.getSetting("fastClick", profileId);
    	// fastClick picks the icon here and the action in the click handler below. Both chains use
    	// the numbers 1 to 8, and any other value means share, so they must be changed together.
    	// Without the paid version the button always shares.
    	if (confString != null && advancedMenu){
        	int fastClickAction = parseIntSafe(confString);
    		if (fastClickAction == 1){
    			btn_titelShare.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_today),
    					null, null, null);
    		} else if (fastClickAction == 2){
    			btn_titelShare.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_sort_by_size),
    					null, null, null);
    		} else if (fastClickAction == 3) {
    			btn_titelShare.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_month),
    					null, null, null);
    		} else if (fastClickAction == 4) {
    			btn_titelShare.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_agenda),
    					null, null, null);
    		} else if (fastClickAction == 5) {
    			btn_titelShare.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_preferences),
    					null, null, null);
    		} else if (fastClickAction == 6) {
    			btn_titelShare.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel),
    					null, null, null);
    		} else if (fastClickAction == 7) {
    			btn_titelShare.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_agenda),
    					null, null, null);
    		} else if (fastClickAction == 8) {
    			btn_titelShare.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_popup_sync),
    					null, null, null);
    		} else {
    			btn_titelShare.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_share),
    					null, null, null);
    		}
    	} else {
    		btn_titelShare.setCompoundDrawablesWithIntrinsicBounds(
    				getResources().getDrawable(android.R.drawable.ic_menu_share),
    				null, null, null);
    	}
    	btn_titelShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The setting is read again on each click rather than captured. A changed value
				// applies without rebuilding the layout.
				RosterDatabase sqliteHelper = new RosterDatabase(MainActivity.contextOf(MainActivity.this));
		    	String confString = null;
		    	confString = sqliteHelper.getSetting("fastClick", MainActivity.getProfileId(MainActivity.this));
		    	if (confString != null && MainActivity.isPaidVersion(MainActivity.this)){
		        	int fastClickAction = MainActivity.parseIntOf(MainActivity.this, confString);
		    		if (fastClickAction == 1){
		    			resetToToday();
		    		} else if (fastClickAction ==2){
		    			showStatistics(10);
		    		} else if (fastClickAction ==3){
		    			openYearView();
		    		} else if (fastClickAction ==4){
		    			MainActivity.openListView(MainActivity.this);
		    		} else if (fastClickAction ==5){
		    			showConfigDialog();
		    		} else if (fastClickAction ==6){
		    			exitApp();
		    		} else if (fastClickAction == 7) {
		    			openUserView();
		    		} else if (fastClickAction == 8) {
		    			showSyncPicker();
		    		} else {
		    			MainActivity.sharePlan(MainActivity.this);
		    		}
		    	} else {
		    		MainActivity.sharePlan(MainActivity.this);
		    	}
		    	// Each handler opens its own RosterDatabase and closes it before returning.
		    	sqliteHelper.close();
			}
		});
    	// fastClick2 uses the same numbering as fastClick, except that 0 means share. 5 or any
    	// unknown value opens the config dialog, which is also the default without the paid
    	// version.
    	confString = sqliteHelper.getSetting("fastClick2", profileId);
    	if (confString != null && advancedMenu){
    		int fastClickAction = parseIntSafe(confString);
    		if (fastClickAction == 1){
    			btn_titelShare2.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_today),
    					null, null, null);
    		} else if (fastClickAction == 2){
    			btn_titelShare2.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_sort_by_size),
    					null, null, null);
    		} else if (fastClickAction == 3) {
    			btn_titelShare2.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_month),
    					null, null, null);
    		} else if (fastClickAction == 4) {
    			btn_titelShare2.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_agenda),
    					null, null, null);
    		} else if (fastClickAction == 0) {
    			btn_titelShare2.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_share),
    					null, null, null);
    		} else if (fastClickAction == 6) {
    			btn_titelShare2.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel),
    					null, null, null);
    		} else if (fastClickAction == 7) {
    			btn_titelShare2.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_agenda),
    					null, null, null);
    		} else if (fastClickAction == 8) {
    			btn_titelShare2.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_popup_sync), 
    					null, null, null);
    		} else {
    			btn_titelShare2.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_preferences),
    					null, null, null);
    		}
    	} else {
    		btn_titelShare2.setCompoundDrawablesWithIntrinsicBounds(
    				getResources().getDrawable(android.R.drawable.ic_menu_preferences),
    				null, null, null);
    	}
    	btn_titelShare2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				RosterDatabase sqliteHelper = new RosterDatabase(MainActivity.contextOf(MainActivity.this));
		    	String confString = null;
		    	confString = sqliteHelper.getSetting("fastClick2", MainActivity.getProfileId(MainActivity.this));
		    	// Must mirror the icon chain above: 0 shares, while 5 and unknown values open the
		    	// config dialog.
		    	if (confString != null && MainActivity.isPaidVersion(MainActivity.this)){
		        	int fastClickAction = MainActivity.parseIntOf(MainActivity.this, confString);
		    		if (fastClickAction == 1){
		    			resetToToday();
		    		} else if (fastClickAction ==2){
		    			showStatistics(10);
		    		} else if (fastClickAction ==3){
		    			openYearView();
		    		} else if (fastClickAction ==4){
		    			MainActivity.openListView(MainActivity.this);
		    		} else if (fastClickAction ==0){
		    			MainActivity.sharePlan(MainActivity.this);
		    		} else if (fastClickAction ==6){
		    			exitApp();
		    		} else if (fastClickAction == 7) {
		    			openUserView();
		    		} else if (fastClickAction == 8) {
		    			showSyncPicker();
		    		} else {
		    			showConfigDialog();
		    		}
		    	} else {
	    			showConfigDialog();
		    	}
		    	sqliteHelper.close();
			}
		});
    	btn_titelMenu.setOnClickListener(new View.OnClickListener(){
    		
			@Override
			public void onClick(View v) {
		    	// A new menu dialog is made on each click. It is anchored to the top right and
		    	// pushed down by the titleMenu dimension.
		    	final Dialog rightDialog = new Dialog(MainActivity.contextOf(MainActivity.this));
		    	rightDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    	rightDialog.setCanceledOnTouchOutside(true);
		    	
		    	rightDialog.setContentView(R.layout.menu_right);
		    	android.view.WindowManager.LayoutParams params = rightDialog.getWindow().getAttributes();
		    	params.gravity = Gravity.TOP | Gravity.RIGHT;
		    	params.y = (int)getResources().getDimension(R.dimen.titleMenu);
		    	
		    	rightDialog.getWindow().setAttributes(params);
		    	//initialize buttons
				Button btn_menu0 = (Button) rightDialog.findViewById(R.id.button_menu0);
				Button btn_menu1 = (Button) rightDialog.findViewById(R.id.button_menu1);
				Button btn_menu2 = (Button) rightDialog.findViewById(R.id.button_menu2);
				Button btn_menu3 = (Button) rightDialog.findViewById(R.id.button_menu3);
				Button btn_menu4 = (Button) rightDialog.findViewById(R.id.button_menu4);
				Button btn_menu5 = (Button) rightDialog.findViewById(R.id.button_menu5);	
				Button btn_menu6 = (Button) rightDialog.findViewById(R.id.button_menu6);
				Button btn_menu7 = (Button) rightDialog.findViewById(R.id.button_menu7);
				Button btn_menu8 = (Button) rightDialog.findViewById(R.id.button_menu8);
				Button btn_menu9 = (Button) rightDialog.findViewById(R.id.button_menu9);	
				Button btn_menu10 = (Button) rightDialog.findViewById(R.id.button_menu10);
				Button btn_menu11 = (Button) rightDialog.findViewById(R.id.button_menu11);
				Button btn_menu12 = (Button) rightDialog.findViewById(R.id.button_menu12);
				Button btn_menu13 = (Button) rightDialog.findViewById(R.id.button_menu13);
				
				// The sync entry is hidden when isReady reports false.
				if (!MainActivity.isReady(MainActivity.this)){
					btn_menu5.setVisibility(View.GONE);
				}
				// In the free version the paid entries get a lock icon but keep the click handlers
				// set below.
				if (!MainActivity.isPaidVersion(MainActivity.this)){
					btn_menu1.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(android.R.drawable.ic_secure),
									null, null, null);
					btn_menu2.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(android.R.drawable.ic_secure),
									null, null, null);	
					btn_menu5.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(android.R.drawable.ic_secure),
									null, null, null);
					btn_menu6.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(android.R.drawable.ic_secure),
									null, null, null);	
					btn_menu7.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(android.R.drawable.ic_secure),
									null, null, null);	
					btn_menu12.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(android.R.drawable.ic_secure),
									null, null, null);
				}
				//placing function on buttons
				btn_menu0.setOnClickListener(new View.OnClickListener(){
		    		
					@Override
					public void onClick(View v) {
						rightDialog.dismiss();
						resetToToday();
					}
				});
				btn_menu1.setOnClickListener(new View.OnClickListener(){
		    		
					@Override
					public void onClick(View v) {
						rightDialog.dismiss();
						MainActivity.openListView(MainActivity.this);
					}
				});
				btn_menu2.setOnClickListener(new View.OnClickListener(){
		    		
					@Override
					public void onClick(View v) {
						rightDialog.dismiss();
						openYearView();
					}
				});
				btn_menu3.setOnClickListener(new View.OnClickListener(){
		    		
					@Override
					public void onClick(View v) {
						rightDialog.dismiss();
						MainActivity.sharePlan(MainActivity.this);
					}
				});
				btn_menu4.setOnClickListener(new View.OnClickListener(){
		    		
					@Override
					public void onClick(View v) {
						rightDialog.dismiss();
						showUserDialog();
					}
				});
				btn_menu5.setOnClickListener(new View.OnClickListener(){
		    		
					@Override
					public void onClick(View v) {
						rightDialog.dismiss();
						showSyncPicker();
					}
				});		
				btn_menu6.setOnClickListener(new View.OnClickListener(){
		    		
					@Override
					public void onClick(View v) {
						rightDialog.dismiss();
						// From API 29 the export runs without asking for WRITE_EXTERNAL_STORAGE.
						// Below that, if the permission is missing, the export is stored as the
						// pending action before the permission request with request code 1.
						if (Build.VERSION.SDK_INT >= 29){
							MainActivity.buildStringForExport(MainActivity.this);
						} else {
							if (ContextCompat.checkSelfPermission(MainActivity.contextOf(MainActivity.this), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
								MainActivity.setPendingPermissionAction(MainActivity.this, MainActivity.getPendingBackup());
								ActivityCompat.requestPermissions(MainActivity.this,
										new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
							} else {
								MainActivity.buildStringForExport(MainActivity.this);
							}
						}
					}
				});
				btn_menu7.setOnClickListener(new View.OnClickListener(){
		    		
					@Override
					public void onClick(View v) {
						rightDialog.dismiss();
						MainActivity.openImpressum(MainActivity.this);
					}
				});
				btn_menu8.setOnClickListener(new View.OnClickListener(){
		    		
					@Override
					public void onClick(View v) {
						rightDialog.dismiss();
						showDeliveryConfirm();
					}
				});
				btn_menu9.setOnClickListener(new View.OnClickListener(){
		    		
					@Override
					public void onClick(View v) {
						rightDialog.dismiss();
						showConfigDialog();
					}
				});
				btn_menu10.setOnClickListener(new View.OnClickListener(){
		    		
					@Override
					public void onClick(View v) {
						rightDialog.dismiss();
						MainActivity.openDeleteRangeDialog(MainActivity.this);
					}
				});
				btn_menu11.setOnClickListener(new View.OnClickListener(){
		    		
					@Override
					public void onClick(View v) {
						rightDialog.dismiss();
						exitApp();
					}
				});
				btn_menu12.setOnClickListener(new View.OnClickListener(){
		    		
					@Override
					public void onClick(View v) {
						rightDialog.dismiss();
						openUserView();
					}
				});
				btn_menu13.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						rightDialog.dismiss();
						showPrivacyDialog();
					}
				});
		    	rightDialog.show();
			}
		});
    	
    	/* Kalenderheader aufbauen
    	 * Hier wird noch kein Datensatz geladen.
    	 */
		TableLayout tableLayout1 = (TableLayout) findViewById(R.id.tableLayout1);
		// The grid is rebuilt on every call, so the old rows are removed first.
		tableLayout1.removeAllViews();
		TableRow tableRow_kwDay = null; 
	    // Row 0 holds the weekday headers and column 0 the calendar week. Rows 1–6 times columns
	    // 1–7 give the 42 days loaded further down.
	    ShiftCellView[][] cellView = new ShiftCellView[7][8];
	    
	    for (int row=0; row<7; row++) { 
	        tableRow_kwDay = new TableRow(context);
	        tableRow_kwDay.setBackgroundColor(getResources().getColor(R.color.color_bg));
	        for (int col=0; col<8; col++) { 
	            cellView[row][col] = new ShiftCellView(context);
	            tableRow_kwDay.addView(cellView[row][col]);
	        }
	        tableLayout1.addView(tableRow_kwDay);
	    }    		
    	
    	textView = (TextView) findViewById(R.id.legende_titel);
    	// In comparison mode the legend title lists the compared users. An id of 0 or less counts
    	// as unset and is shown as "N/A". With both lower users unset, it falls back to the
    	// two-user top/bottom wording.
    	if (compareMode){
    		String username_ul = "";
    		if (compareUser3 > 0){
    			username_ul = sqliteHelper.getUserName(compareUser3).toString();
    		} else {
    			username_ul = "N/A";
    		}
    		String username_ur = "";
    		if (compareUser4 > 0){
    			username_ur = sqliteHelper.getUserName(compareUser4).toString();
    		} else {
    			username_ur = "N/A";
    		}
    		if (username_ul.toString().equals("N/A") && username_ur.toString().equals("N/A")){
    	    	textView.setText(context.getResources().getString(R.string.legende).toString() + " " + context.getResources().getString(R.string.user_oben) + " " + sqliteHelper.getUserName(compareUser1).toString() + " " + context.getResources().getString(R.string.user_unten) + " " + sqliteHelper.getUserName(compareUser2).toString());    			
    		} else {
    	    	textView.setText(context.getResources().getString(R.string.user_ol) + " " + sqliteHelper.getUserName(compareUser1).toString() + ", " + context.getResources().getString(R.string.user_or) + " " + sqliteHelper.getUserName(compareUser2).toString() + "\n" + context.getResources().getString(R.string.user_ul) + " " + username_ul + ", " + context.getResources().getString(R.string.user_ur) + " " + username_ur);
    		}
    	} else {
        	textView.setText(context.getResources().getString(R.string.legende).toString());    		
    	}
		
    	columnIndex = 0;
    	
    	/* Bildschirm Ermitteln
    	 */
		WindowManager windowmanager = (WindowManager)
            getSystemService(Context.WINDOW_SERVICE);
 
        Display display = windowmanager.getDefaultDisplay();
 
        int sdk = Build.VERSION.SDK_INT;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenRotation = display.getRotation();
    	TableLayout tableLayout4 = (TableLayout) findViewById(R.id.tableLayout1);
    	
    	Button button_weiter   = (Button) findViewById(R.id.button_weiter);
    	Button button_zurueck   = (Button) findViewById(R.id.button_zurueck);
    	
    	// Nav buttons take a fifth of the width but at least 100 px. For example, 1080 px wide
    	// gives 216 px, and 400 px wide gives 100.
    	int width_icon = (int) (screenWidth * 0.2);
    	if (width_icon < 100){
    		width_icon = 100;
    	}
    	button_weiter.setWidth(width_icon);
    	button_zurueck.setWidth(width_icon);
    	button_weiter.setHeight(getResources().getDimensionPixelSize(R.dimen.navButtonHeight));
    	button_zurueck.setHeight(getResources().getDimensionPixelSize(R.dimen.navButtonHeight));
    	
    	button_weiter.setOnClickListener(new View.OnClickListener() {
    		@Override 
    		public void onClick(View v) { 
    			// The day is forced to 1, so moving from 31 January cannot roll into March.
    			// Lenient Calendar turns month 12 into January of the next year and −1 into
    			// December of the previous one.
    			MainActivity.getShownMonth(MainActivity.this).set(MainActivity.getShownMonth(MainActivity.this).get(Calendar.YEAR), MainActivity.getShownMonth(MainActivity.this).get(Calendar.MONTH) +1, 1); 
    			// Changing the month drops any pending move selection. navigationDirection 2 picks the
    			// right-to-left slide at the end of the rebuild.
    			MainActivity.setDataLoaded(MainActivity.this, false);
    			MainActivity.setSelectedIndex(MainActivity.this, -1);
    			MainActivity.setNavMode(MainActivity.this, 2);
    			aktualisiere_Layout();
    		} 
    	});
    	button_zurueck.setOnClickListener(new View.OnClickListener() {
    		@Override 
    		public void onClick(View v) { 
    			MainActivity.getShownMonth(MainActivity.this).set(MainActivity.getShownMonth(MainActivity.this).get(Calendar.YEAR), MainActivity.getShownMonth(MainActivity.this).get(Calendar.MONTH) -1, 1);
    			MainActivity.setDataLoaded(MainActivity.this, false);
    			MainActivity.setSelectedIndex(MainActivity.this, -1);
    			// navigationDirection 1 picks the left-to-right slide at the end of the rebuild.
    			MainActivity.setNavMode(MainActivity.this, 1);
    			aktualisiere_Layout();
    		} 
    	});

    	/* Abmessungen der verwendeten Layoutelemente setzen
    	 * Je nach Bildschirmformat */
    	
    	boolean isLandScape = false;
    	// Landscape is judged only by comparing pixel width and height, not by screenRotation.
    	if (screenWidth > screenHeight) {
    	    isLandScape = true;
    	} else {
    	    isLandScape = false;
    	}
    	
    	if (isLandScape){
    		// In landscape the grid gets half the width split over 8 columns (week number plus 7
    		// days). The legend's three columns use the other half. For example, 1920 px wide
    		// gives cellSize 119 and cellWidth 319.
    		int baseWidth = screenWidth / 2 / 8;
    		cellSize = baseWidth - 1;
    		cellHeight = cellSize;
    		cellWidth = screenWidth / 2 / 3 - 1;
    		sCellHeight = baseWidth - 2;
    		if (screenHeight >= 720){
    			borderWidth = 5;
    		} else {
    			borderWidth = 3;
    		}
    		// The nav buttons shrink to one cell height only when eight cells fit into the screen
    		// height.
    		if (cellSize * 8 < screenHeight){
    			button_weiter.setHeight(cellSize);
    			button_zurueck.setHeight(cellHeight);
    		}
    	} else {
    		// In portrait the full width is split over the 8 grid columns. For example, 1080 px
    		// gives cellSize 134 and a legend cellWidth of 359.
    		int baseWidth = screenWidth / 8;
    		cellSize = baseWidth - 1;
    		cellHeight = cellSize;
    		if (screenWidth >= 720){
    			borderWidth = 5;
    		} else {
    			borderWidth = 3;
    		}
    		// This is the height left after nine cell heights. If at least four cell heights
    		// remain, legend cells are nearly a full cell high; otherwise they are half a cell
    		// plus 2. For example, 1080×1920 gives 1920 − 1206 = 714 ≥ 536, so sCellHeight is 133.
    		int restHeight = screenHeight - cellSize * 9;
    		cellWidth = screenWidth / 3 - 1;
    		if (restHeight >= cellSize * 4){
    			sCellHeight = baseWidth - 2;
    		} else {
    			sCellHeight = cellSize / 2 + 2;
    		}
    	}
    	// A stored border size replaces the one derived from the screen above. It is read with
    	// Integer.parseInt, so it must be a plain integer; the same holds for viewTextSize.
    	sqlString = sqliteHelper.getSetting("viewRahmenSize", profileId);
    	if (sqlString != null){
    		borderWidth = Integer.parseInt(sqlString);
    	}
    	sqlString = sqliteHelper.getSetting("viewTextSize", profileId);
    	if (sqlString != null){
    		textSize = Integer.parseInt(sqlString);
    	}
    	sqliteHelper.close();
// ##### Ansicht Dienstplan aufbauen
    	/* Tableheader bauen
    	 * Zusammen mit Initialisierung
    	 */
    	cellView[0][0].setText(context.getResources().getString(R.string.kw));

    	// weekStart moves back from the 1st of the month to the first day of that week. Day
    	// numbers of 0 or below work because Calendar is lenient: 0 is the last day of the
    	// previous month, and −1 is the day before. For a Monday start, a Sunday 1st gives day −5,
    	// the Monday six days earlier.
    	weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), 1);
		if (firstDayOfWeek == Calendar.SUNDAY){
	    	switch (weekStart.get(Calendar.DAY_OF_WEEK)){
	    	case Calendar.SUNDAY:
				// Sunday start: a Sunday 1st stays (+1), a Monday 1st gives day 0, and each later
				// weekday goes back one more, down to −5 for a Saturday.
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), +1);    	
				break;
	    	case Calendar.MONDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), +0);    	
				break;
	    	case Calendar.TUESDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -1);    	
				break;
	    	case Calendar.WEDNESDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -2);    	
				break;
	    	case Calendar.THURSDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -3);    	
				break;
	    	case Calendar.FRIDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -4);    	
				break;
	    	case Calendar.SATURDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -5);    	
				break;	    		
	    	}
	    	// Header labels follow the chosen first weekday. The Sunday column is coloured like
	    	// holidays.
	    	cellView[0][1].setText(context.getResources().getString(R.string.son));
	    	cellView[0][1].setTextColor(context.getResources().getColor(R.color.color_son_feier));
			cellView[0][2].setText(context.getResources().getString(R.string.mon));
			cellView[0][2].setTextColor(context.getResources().getColor(R.color.color_text));
			cellView[0][3].setText(context.getResources().getString(R.string.din));
			cellView[0][4].setText(context.getResources().getString(R.string.mit));
			cellView[0][5].setText(context.getResources().getString(R.string.don));
			cellView[0][6].setText(context.getResources().getString(R.string.fre));
			cellView[0][7].setText(context.getResources().getString(R.string.sam));
			cellView[0][7].setTextColor(context.getResources().getColor(R.color.color_text));
		} else if (firstDayOfWeek == Calendar.SATURDAY){
	    	switch (weekStart.get(Calendar.DAY_OF_WEEK)){
	    	case Calendar.SUNDAY:
				// Saturday start: a Saturday 1st stays (+1), a Sunday 1st gives day 0, and so on
				// down to −5 for a Friday.
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), +0);    	
				break;
	    	case Calendar.MONDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -1);    	
				break;
	    	case Calendar.TUESDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -2);    	
				break;
	    	case Calendar.WEDNESDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -3);    	
				break;
	    	case Calendar.THURSDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -4);    	
				break;
	    	case Calendar.FRIDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -5);    	
				break;
	    	case Calendar.SATURDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), +1);    	
				break;	    		
	    	}
	    	cellView[0][1].setText(context.getResources().getString(R.string.sam));
	    	cellView[0][1].setTextColor(context.getResources().getColor(R.color.color_text));
	    	cellView[0][2].setText(context.getResources().getString(R.string.son));
	    	cellView[0][2].setTextColor(context.getResources().getColor(R.color.color_son_feier));
	    	cellView[0][3].setText(context.getResources().getString(R.string.mon));
	    	cellView[0][4].setText(context.getResources().getString(R.string.din));
	    	cellView[0][5].setText(context.getResources().getString(R.string.mit));
	    	cellView[0][6].setText(context.getResources().getString(R.string.don));
	    	cellView[0][7].setText(context.getResources().getString(R.string.fre));
	    	cellView[0][7].setTextColor(context.getResources().getColor(R.color.color_text));
		} else {
	    	switch (weekStart.get(Calendar.DAY_OF_WEEK)){
	    	case Calendar.SUNDAY:
				// Monday start: a Monday 1st stays (+1), a Tuesday 1st gives day 0, and a Sunday
				// 1st gives −5.
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -5); 
				break;
	    	case Calendar.MONDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), +1);
				break;
	    	case Calendar.TUESDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), 0);
				break;
	    	case Calendar.WEDNESDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -1);
				break;
	    	case Calendar.THURSDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -2);
				break;
	    	case Calendar.FRIDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -3);
				break;
	    	case Calendar.SATURDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -4);
				break;
	    	}
	    	cellView[0][1].setText(context.getResources().getString(R.string.mon));
	    	cellView[0][1].setTextColor(context.getResources().getColor(R.color.color_text));
	    	cellView[0][2].setText(context.getResources().getString(R.string.din));
	    	cellView[0][2].setTextColor(context.getResources().getColor(R.color.color_text));
	    	cellView[0][3].setText(context.getResources().getString(R.string.mit));
	    	cellView[0][4].setText(context.getResources().getString(R.string.don));
	    	cellView[0][5].setText(context.getResources().getString(R.string.fre));
	    	cellView[0][6].setText(context.getResources().getString(R.string.sam));
	    	cellView[0][7].setText(context.getResources().getString(R.string.son));
	    	cellView[0][7].setTextColor(context.getResources().getColor(R.color.color_son_feier));
		}	
    	
		String akt_Jahr = Integer.toString(shownMonth.get(Calendar.YEAR));
		TextView monatView = (TextView) findViewById(R.id.monat);
		// The month label fills the width between the two nav buttons, counting 1 px extra for
		// each. For example, 1080 − 2 × 217 = 646 px.
		int total_Button_Width = (screenWidth - ((width_icon + 1) * 2));
		monatView.setWidth(total_Button_Width);		
		monatView.setText(getMonthName() + " " + akt_Jahr);
		monatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDatePicker();
				
			}
		});
		monatView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				openOptionsMenu();
				return false;
			}
		});
		// aTitle was reset at the top of the method, so it now holds only the month and year text.
		aTitle = aTitle + monatView.getText().toString();
	    
	    /* Legende aufbauen
	     * vor den anderen Zellen
	     */
		TableLayout legendeTable = (TableLayout) findViewById(R.id.tableLayout2);
		// The legend table spans three legend cells.
		legendeTable.getLayoutParams().width = cellWidth * 3;
		itemCount = 0;

		legendeTable.removeAllViews();
		
		// In landscape the legend title view is moved into the legend table. addView throws while
		// the view still has a parent, so a failure is only logged and the build continues.
		if (isLandScape){
			try {
				legendeTable.addView(textView);
			} catch (Exception e) {
				Log.e(TAG, "legendenTable.addView(legende_title): " + e.getMessage());
			}
		}
		
		// legendEnd equals legendCount in every branch, so the first build makes
		// ceil(legendCount / 3) legend rows.
		if (legendCount < 30){
			legendEnd = legendCount;
		} else {	
			if (isLandScape){
				legendEnd = legendCount;
			} else {
				legendEnd = legendCount;
			}
		}
		
		ScrollView scrollPos = (ScrollView) findViewById(R.id.scrollView1);
		
		// View.OnScrollChangeListener exists only from API 23. Older devices load more rows on
		// touch instead.
		if (sdk >= 23){
			// Füge Listener hinzu: beim Scrollen weitere Legendenzeilen nachladen
			scrollPos.setOnScrollChangeListener(new View.OnScrollChangeListener(){

				@Override
				public void onScrollChange(View arg0, int arg1, int arg2,
						int arg3, int arg4) {
					// Lazy loading: each time the scroll position passes the stored mark by more
					// than 20 px, the mark moves up by 20. One more row of three legend cells is
					// then appended, until legendEnd exceeds legendCount.
					if (MainActivity.legendEndOf(MainActivity.this) <= MainActivity.getLegendCount(MainActivity.this)){
						ScrollView view = (ScrollView) arg0;
						TableLayout tableLayoutLegend = (TableLayout) findViewById(R.id.tableLayout2);
					    if (view.getScrollY() > (MainActivity.scrollMarkOf(MainActivity.this) + 20)){
					    	MainActivity.setScrollMark(MainActivity.this, MainActivity.scrollMarkOf(MainActivity.this) + 20);
					    	MainActivity.setLegendEnd(MainActivity.this, MainActivity.legendEndOf(MainActivity.this) + 3);

					    	RosterDatabase sqliteHelper = new RosterDatabase(MainActivity.contextOf(MainActivity.this));

					    	TableRow tableRow_Parts = new TableRow(MainActivity.contextOf(MainActivity.this));
					    	final ShiftTimeView[] dienstView = {new ShiftTimeView(MainActivity.contextOf(MainActivity.this)),new ShiftTimeView(MainActivity.contextOf(MainActivity.this)),new ShiftTimeView(MainActivity.contextOf(MainActivity.this))};
						    	
					    	// 3 Schichten aufbauen
							for (int x=0; x<=2; x++) { 
								MainActivity.setItemCount(MainActivity.this, MainActivity.itemCountOf(MainActivity.this) + 1);

						    	// The item count is 1-based and runs across all legend rows, so
						    	// element count − 1 is read. Past the end of the list the cell
						    	// gets no shift.
						    	ShiftData currentDienst = MainActivity.shiftsOf(MainActivity.this).size() >= MainActivity.itemCountOf(MainActivity.this)
						    			? (ShiftData) MainActivity.shiftsOf(MainActivity.this).get(MainActivity.itemCountOf(MainActivity.this) - 1) : null;
						            
				    			boolean isShift = false;
					            if (currentDienst != null && MainActivity.itemCountOf(MainActivity.this) <= MainActivity.getLegendCount(MainActivity.this)){
					            	// Seite ist kleiner als Schichtende -> Schicht einfügen
					            	dienstView[x].setText(currentDienst.getName());
					            	isShift = true;
					            } else {
				            		dienstView[x].setText(MainActivity.contextOf(MainActivity.this).getResources().getString(R.string.schicht_sonstiges) + Integer.toString(MainActivity.itemCountOf(MainActivity.this)));
				            		// Cells beyond legendCount keep the placeholder name but hide
				            		// it.
				            		if (MainActivity.itemCountOf(MainActivity.this) > MainActivity.getLegendCount(MainActivity.this)){
				            			dienstView[x].setShowMainText(false);	
				            		}
				            		isShift = false;
				            	}
			    				
			    				boolean showTime = false; 
			    				
			    				String setString = sqliteHelper.getSetting("show_time", MainActivity.getProfileId(MainActivity.this));
			    				if (setString != null && setString.toString().equals("yes")){
			    					showTime = true;
			    				}
			    				
					            // Each appended cell is drawn by its own CellRenderTask.
					            new CellRenderTask(MainActivity.contextOf(MainActivity.this), dienstView[x], currentDienst, MainActivity.cellWidthOf(MainActivity.this), MainActivity.sCellHeightOf(MainActivity.this), MainActivity.getBorderWidth(MainActivity.this), showTime, isShift).execute();
					            
					            // Only cells bound to a shift get click and long-click handlers.
					            if (isShift){
					            	final int currentSchichtID = currentDienst.getId();
					            	dienstView[x].setOnClickListener(new View.OnClickListener(){

										@Override
										public void onClick(View arg0) {
											showEditDienstDialog(currentSchichtID);
										}
									});
					            	final int index = x;
					            	dienstView[x].setOnLongClickListener(new View.OnLongClickListener(){

										@Override
										public boolean onLongClick(View arg0) {
									    	// A long press toggles the move selection; without the
									    	// paid version it shows the exit dialog instead.
									    	// Pressing the selected index again unlocks every cell
									    	// and resets borders to 3. Pressing another index
									    	// unlocks all first, then locks this cell with three
									    	// times its frame size and records its shift id.
									    	if (MainActivity.isPaidVersion(MainActivity.this)){
												int offSet = 0;
												// When shiftRows exceeds visibleRows, row 0 of the
												// legend table is left out of the reset. Every row
												// that is reset must hold only ShiftTimeView cells,
												// or the casts fail.
												if (MainActivity.getScreenWidth(MainActivity.this) > MainActivity.getScreenHeight(MainActivity.this)){
													offSet = 1;
												}   	
										    	// index is the column 0–2 within its row, not a
										    	// position in the shift list.
										    	if (MainActivity.selectedIndexOf(MainActivity.this) == index){
										    		TableLayout tableLayout2 = (TableLayout) findViewById(R.id.tableLayout2);
										    		for(int row = offSet; row < tableLayout2.getChildCount(); row++)
										    		{
													    TableRow tableRow_schicht = (TableRow)tableLayout2.getChildAt(row);
													    for (int col=0; col < tableRow_schicht.getChildCount(); col++){
													    	ShiftTimeView childView = (ShiftTimeView) tableRow_schicht.getChildAt(col);
													    	childView.setLock(false);
															childView.setRahmenWidth(3);
															childView.invalidate();
													    }
										    		}
										    		MainActivity.setSelectedIndex(MainActivity.this, -1);
										    		MainActivity.setDataLoaded(MainActivity.this, false);
										    	} else {
										    		if (MainActivity.selectedIndexOf(MainActivity.this) != -1){
										        		TableLayout tableLayout2 = (TableLayout) findViewById(R.id.tableLayout2);
											    		for(int row = offSet; row < tableLayout2.getChildCount(); row++)
											    		{
														    TableRow tableRow_schicht = (TableRow)tableLayout2.getChildAt(row);
														    for (int col=0; col < tableRow_schicht.getChildCount(); col++){
														    	ShiftTimeView childView = (ShiftTimeView) tableRow_schicht.getChildAt(col);
														    	childView.setLock(false);
																childView.setRahmenWidth(3);
																childView.invalidate();
														    }
											    		}
										    		}
										    		dienstView[index].setLock(true);
													dienstView[index].setRahmenWidth(dienstView[index].getRahmenSize() * 3);
										            dienstView[index].invalidate();
										            
										            MainActivity.setSelectedIndex(MainActivity.this, index);
										            MainActivity.setSelectedShiftId(MainActivity.this, currentSchichtID);
										            MainActivity.setDataLoaded(MainActivity.this, true);
										    	}
									    	} else {
									    		MainActivity.showExitDialog(MainActivity.this);
									    	}
											// Returning true consumes the long press.
											return true;
										}

									});
					            }
							}
							sqliteHelper.close();
							tableRow_Parts.addView(dienstView[0]); 
							tableRow_Parts.addView(dienstView[1]); 
							tableRow_Parts.addView(dienstView[2]); 
							tableLayoutLegend.addView(tableRow_Parts);
					    }
					}
				}
				
			});
		} else {
			// isLoading stops a second load from starting while one is still running.
			isLoading = false;
			// Vor API 23 wird beim Berühren nachgeladen
			scrollPos.setOnTouchListener(new View.OnTouchListener(){
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Same loading rule as the scroll listener: rows are added 20 px of scroll at
					// a time, until legendEnd exceeds legendCount.
					if (MainActivity.legendEndOf(MainActivity.this) <= MainActivity.getLegendCount(MainActivity.this) && !MainActivity.isLoadingOf(MainActivity.this)){
						MainActivity.setLoading(MainActivity.this, true);
						ScrollView view = (ScrollView) findViewById(R.id.scrollView1);
						TableLayout tableLayoutLegend = (TableLayout) findViewById(R.id.tableLayout2);
					    if (view.getScrollY() > (MainActivity.scrollMarkOf(MainActivity.this) + 20)){
					    	MainActivity.setScrollMark(MainActivity.this, MainActivity.scrollMarkOf(MainActivity.this) + 20);
					    	MainActivity.setLegendEnd(MainActivity.this, MainActivity.legendEndOf(MainActivity.this) + 3);

					    	RosterDatabase sqliteHelper = new RosterDatabase(MainActivity.contextOf(MainActivity.this));

					    	TableRow tableRow_Parts = new TableRow(MainActivity.contextOf(MainActivity.this));
					    	final ShiftTimeView[] dienstView = {new ShiftTimeView(MainActivity.contextOf(MainActivity.this)),new ShiftTimeView(MainActivity.contextOf(MainActivity.this)),new ShiftTimeView(MainActivity.contextOf(MainActivity.this))};
						    	
					    	// 3 Schichten aufbauen
							for (int x=0; x<=2; x++) { 
								MainActivity.setItemCount(MainActivity.this, MainActivity.itemCountOf(MainActivity.this) + 1);

						    	ShiftData currentDienst = MainActivity.shiftsOf(MainActivity.this).size() >= MainActivity.itemCountOf(MainActivity.this)
						    			? (ShiftData) MainActivity.shiftsOf(MainActivity.this).get(MainActivity.itemCountOf(MainActivity.this) - 1) : null;
						            
				    			boolean isShift = false;
					            if (currentDienst != null && MainActivity.itemCountOf(MainActivity.this) <= MainActivity.getLegendCount(MainActivity.this)){
					            	// Seite ist kleiner als Schichtende -> Schicht einfügen
					            	dienstView[x].setText(currentDienst.getName());
					            	isShift = true;
					            } else {
				            		dienstView[x].setText(MainActivity.contextOf(MainActivity.this).getResources().getString(R.string.schicht_sonstiges) + Integer.toString(MainActivity.itemCountOf(MainActivity.this)));
				            		if (MainActivity.itemCountOf(MainActivity.this) > MainActivity.getLegendCount(MainActivity.this)){
				            			dienstView[x].setShowMainText(false);	
				            		}
				            		isShift = false;
				            	}
			    				
			    				boolean showTime = false; 
			    				
			    				String setString = sqliteHelper.getSetting("show_time", MainActivity.getProfileId(MainActivity.this));
			    				if (setString != null && setString.toString().equals("yes")){
			    					showTime = true;
			    				}
			    				
					            new CellRenderTask(MainActivity.contextOf(MainActivity.this), dienstView[x], currentDienst, MainActivity.cellWidthOf(MainActivity.this), MainActivity.sCellHeightOf(MainActivity.this), MainActivity.getBorderWidth(MainActivity.this), showTime, isShift).execute();
					            
					            if (isShift){
					            	final int currentSchichtID = currentDienst.getId();
					            	dienstView[x].setOnClickListener(new View.OnClickListener(){

										@Override
										public void onClick(View arg0) {
											showEditDienstDialog(currentSchichtID);
										}
									});
					            	final int index = x;
					            	dienstView[x].setOnLongClickListener(new View.OnLongClickListener(){

										@Override
										public boolean onLongClick(View arg0) {
									    	if (MainActivity.isPaidVersion(MainActivity.this)){
												int offSet = 0;
												if (MainActivity.getScreenWidth(MainActivity.this) > MainActivity.getScreenHeight(MainActivity.this)){
													offSet = 1;
												}   	
										    	if (MainActivity.selectedIndexOf(MainActivity.this) == index){
										    		TableLayout tableLayout2 = (TableLayout) findViewById(R.id.tableLayout2);
										    		for(int row = offSet; row < tableLayout2.getChildCount(); row++)
										    		{
													    TableRow tableRow_schicht = (TableRow)tableLayout2.getChildAt(row);
													    for (int col=0; col < tableRow_schicht.getChildCount(); col++){
													    	ShiftTimeView childView = (ShiftTimeView) tableRow_schicht.getChildAt(col);
													    	childView.setLock(false);
															childView.setRahmenWidth(3);
															childView.invalidate();
													    }
										    		}
										    		MainActivity.setSelectedIndex(MainActivity.this, -1);
										    		MainActivity.setDataLoaded(MainActivity.this, false);
										    	} else {
										    		if (MainActivity.selectedIndexOf(MainActivity.this) != -1){
										        		TableLayout tableLayout2 = (TableLayout) findViewById(R.id.tableLayout2);
											    		for(int row = offSet; row < tableLayout2.getChildCount(); row++)
											    		{
														    TableRow tableRow_schicht = (TableRow)tableLayout2.getChildAt(row);
														    for (int col=0; col < tableRow_schicht.getChildCount(); col++){
														    	ShiftTimeView childView = (ShiftTimeView) tableRow_schicht.getChildAt(col);
														    	childView.setLock(false);
																childView.setRahmenWidth(3);
																childView.invalidate();
														    }
											    		}
										    		}
										    		dienstView[index].setLock(true);
													dienstView[index].setRahmenWidth(dienstView[index].getRahmenSize() * 3);
										            dienstView[index].invalidate();
										            
										            MainActivity.setSelectedIndex(MainActivity.this, index);
										            MainActivity.setSelectedShiftId(MainActivity.this, currentSchichtID);
										            MainActivity.setDataLoaded(MainActivity.this, true);
										    	}
									    	} else {
									    		MainActivity.showExitDialog(MainActivity.this);
									    	}
											return true;
										}

									});
					            }
							}
							sqliteHelper.close();
							tableRow_Parts.addView(dienstView[0]); 
							tableRow_Parts.addView(dienstView[1]); 
							tableRow_Parts.addView(dienstView[2]); 
							tableRow_Parts.invalidate();
							tableLayoutLegend.addView(tableRow_Parts);
							tableLayoutLegend.invalidate();
					    }
					    view.invalidate();
					}
					MainActivity.setLoading(MainActivity.this, false);
					// Returning false lets the ScrollView still receive the touch and scroll.
					return false;
				}
				
			});
		}
		boolean surCount = false;
		// With show_time set to "yes", legend cells also show the shift's start and end time.
		String setString = sqliteHelper.getSetting("show_time", profileId);
		if (setString != null && setString.toString().equals("yes")){
			surCount = true;
		}
	    // Legend rows are built three cells at a time. For example, legendCount 12 gives four
	    // rows for items 1–12. A count of 13 gives five rows, with items 14 and 15 as hidden
	    // placeholders.
	    for (int row = 0; row < legendEnd; row = row + 3) {
	        TableRow tableRow_Parts = new TableRow(context);

			final ShiftTimeView[] sView = {new ShiftTimeView(context),new ShiftTimeView(context),new ShiftTimeView(context)};
				
	        for (int col=0; col<=2; col++) {	
	    		itemCount++;
	    		ShiftData currentDienst = null;
	            // itemCount is 1-based, so element itemCount − 1 is read. A shift is bound only
	            // while the list holds at least itemCount entries.
	            if (shiftList.size() >= itemCount){
	    			currentDienst = (ShiftData) shiftList.get(itemCount - 1);
	            }
				            
	            boolean isShift = false;
	            boolean isBright = true;
        		if (currentDienst != null && itemCount <= legendCount){
		            sView[col].setText(currentDienst.getName());	
		            // The shift colour must be a string that Color.parseColor accepts.
		            sView[col].setMainColor(Color.parseColor(currentDienst.getColor()));
		            if (surCount){
		            	sView[col].setTimeText(currentDienst.getStartTimeDisplay() + " - " + currentDienst.getEndTimeDisplay());
		            	sView[col].setShowTimeText(surCount);
		            }
		            // Light shift colours get the default text colour, dark ones grey text.
		            isBright = isLightColor(currentDienst.getColor());
		            isShift = true;
				} else {
		            sView[col].setText(context.getResources().getString(R.string.schicht_sonstiges) + Integer.toString(itemCount));	
		            sView[col].setTextColor(context.getResources().getColor(R.color.color_text));
		            sView[col].setMainColor(context.getResources().getColor(R.color.color_sw));
        			if (itemCount > legendCount){
        				sView[col].setShowMainText(false);
        			}
        			isBright = true;
		            isShift = false;
				}
        		// Text size starts at cellWidth × 2 / 8 / 2.5. For example, cellWidth 319 gives
        		// 638 / 8 = 79 in integer division, then 31.
        		sView[col].setWidth(cellWidth); 
        		sView[col].setHeight(sCellHeight); 		    
    			
    			// Anfangswerte für Schriftgröße setzen  
    			sView[col].setTextSize((int) ((cellWidth * 2) / 8 / 2.5));
    			if (isBright){
    				sView[col].setTextColor(context.getResources().getColor(R.color.color_text));
    			} else {
    				sView[col].setTextColor(context.getResources().getColor(R.color.color_text_grau));
    			}
    			
	            // Placeholder cells get no handlers and their main text is hidden.
	            if (isShift){
	            	final int currentSchichtID = currentDienst.getId();
	            	sView[col].setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View arg0) {
							showEditDienstDialog(currentSchichtID);
						}
					});
	            	final int index = col;
	            	// Same toggle rule as in the lazily added rows: the index is the column, and
	            	// the paid version is required.
	            	sView[col].setOnLongClickListener(new View.OnLongClickListener(){

						@Override
						public boolean onLongClick(View arg0) {
					    	if (MainActivity.isPaidVersion(MainActivity.this)){
								int offSet = 0;
								if (MainActivity.getScreenWidth(MainActivity.this) > MainActivity.getScreenHeight(MainActivity.this)){
									offSet = 1;
								}   	
						    	if (MainActivity.selectedIndexOf(MainActivity.this) == index){
						    		TableLayout tableLayout2 = (TableLayout) findViewById(R.id.tableLayout2);
						    		for(int row = offSet; row < tableLayout2.getChildCount(); row++)
						    		{
									    TableRow tableRow_schicht = (TableRow)tableLayout2.getChildAt(row);
									    for (int col=0; col < tableRow_schicht.getChildCount(); col++){
									    	ShiftTimeView childView = (ShiftTimeView) tableRow_schicht.getChildAt(col);
									    	childView.setLock(false);
											childView.setRahmenWidth(3);
											childView.invalidate();
									    }
						    		}
						    		MainActivity.setSelectedIndex(MainActivity.this, -1);
						    		MainActivity.setDataLoaded(MainActivity.this, false);
						    	} else {
						    		if (MainActivity.selectedIndexOf(MainActivity.this) != -1){
						        		TableLayout tableLayout2 = (TableLayout) findViewById(R.id.tableLayout2);
							    		for(int row = offSet; row < tableLayout2.getChildCount(); row++)
							    		{
								    		TableRow tableRow_schicht = (TableRow)tableLayout2.getChildAt(row);
								    		for (int col=0; col < tableRow_schicht.getChildCount(); col++){
										    	ShiftTimeView childView = (ShiftTimeView) tableRow_schicht.getChildAt(col);
										    	childView.setLock(false);
												childView.setRahmenWidth(3);
												childView.invalidate();
									    	}
							    		}
						    		}
						    		sView[index].setLock(true);
									sView[index].setRahmenWidth(sView[index].getRahmenSize() * 3);
						            sView[index].invalidate();
						            
						            MainActivity.setSelectedIndex(MainActivity.this, index);
						            MainActivity.setSelectedShiftId(MainActivity.this, currentSchichtID);
						            MainActivity.setDataLoaded(MainActivity.this, true);
						    	}
					    	} else {
					    		MainActivity.showExitDialog(MainActivity.this);
					    	}
							return true;
						}
					});
	            } else {
	            	sView[col].setShowMainText(false);
	            }
	        }
	        
	        tableRow_Parts.addView(sView[0]);
	        tableRow_Parts.addView(sView[1]);
	        tableRow_Parts.addView(sView[2]);
	        legendeTable.addView(tableRow_Parts);
	    }
    	// Setzen Datumsgrenzen um Datenbankeinträge einzuschränken.	    	
    	Calendar calendar2 = Calendar.getInstance();
		// The end date is computed in Europe/Berlin time. 41 days after weekStart covers the 42
		// grid cells (6 weeks × 7 days). For example, a weekStart of 26 February ends on 8 April
		// in a non-leap year.
		calendar2.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));	    		 
		calendar2.setFirstDayOfWeek(firstDayOfWeek);
		calendar2.set(weekStart.get(Calendar.YEAR), weekStart.get(Calendar.MONTH), weekStart.get(Calendar.DAY_OF_MONTH) + 41);
		
	    int customStartYear = weekStart.get(Calendar.YEAR);
	    // Calendar.MONTH is zero-based, hence the +1 before formatting.
	    int customStartMonth = weekStart.get(Calendar.MONTH) + 1;
	    int customStartDay = weekStart.get(Calendar.DAY_OF_MONTH);
	    
	    int customEndYear = calendar2.get(Calendar.YEAR);
	    int customEndMonth = calendar2.get(Calendar.MONTH) + 1;
	    int customEndDay = calendar2.get(Calendar.DAY_OF_MONTH);
		
		String strStart = formatDate(customStartDay, customStartMonth, customStartYear);
		String strEnd = formatDate(customEndDay, customEndMonth, customEndYear);
		RosterDatabase rangeHelper = new RosterDatabase(context);
		// The previous range's list is cleared before the new range replaces it.
		if (entries != null){
			entries.clear();	
		}
		entries = rangeHelper.getDutiesInRange(strStart, strEnd);
		sqliteHelper.close();
	    drawMonthGrid(cellView, cellSize, cellHeight);
	    
	    // navigationDirection 1 and 2 come from the back and forward buttons, and 3 and 4 pick the other two
	    // slides. Any other value fades in. navigationDirection is reset to 0 afterwards, so a plain refresh
	    // fades.
	    if (navigationDirection == 1){
	        tableLayout1.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_lr));
	    } else if (navigationDirection == 2){
	        tableLayout1.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_rl));
	    } else if (navigationDirection == 3){
	        tableLayout1.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_uo));
	    } else if (navigationDirection == 4){
	        tableLayout1.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_ou));
	    } else {
	        tableLayout1.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
	    }
	    navigationDirection = 0;
	
		return true;
    
    }

// This file holds one section of the MainActivity class: the screen methods that
// restart or exit the app, restore a backup, select a plan, and assign a shift to a cell.
// Members used here but declared in other sections of the class:
//   private int parseIntSafe(String text)
//   static void setShareFileName(MainActivity activity, String text)
//   static Context getAppContext(MainActivity activity)
//   private String formatDecimal(double value)
//   static String getBackupPath(MainActivity activity)
//   public String formatDate(int day, int month, int year)
//   public void showLegendError(int index)
//   public Calendar getDayCalendar(int index)

	private String emptyValue = "";

	// ---------------- Lifecycle/UI helpers ----------------
	public void setProgressVisibility(int visibility) {
		// A missing progress bar is only logged, so callers never fail here.
		try {
			final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
			progressBar.setVisibility(visibility);
		} catch (Exception e) {
			Log.e(logTag, "progressBarVisibility: " + e.getMessage());
		}
	}

	/**
	 * The new instance is started before exitApp ends this process.
	 */
	public void restart() {
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		exitApp();
	}

	public void relaunch() {
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		exitApp();
	}

	public void restoreBackup(int Source) {
		if (Source == 1) {
			File startFolder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
			// From API 29 on, the app-specific Documents folder is used instead of the shared
			// external storage root.
			if (Build.VERSION.SDK_INT >= 29) {
				startFolder = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/" +
						getResources().getString(R.string.app_name) + "/");
			}

			// Source 1 lets the user pick a .dplan file. Any other value restores without a
			// picker.
			FolderPicker dialog = new FolderPicker(this, startFolder, ".dplan");
			dialog.addFileCallback(new FolderPicker.FileCallback() {
				@Override
				public void onFileSelected(File directory) {
					Log.d(getClass().getName(), "selected file " + directory.toString());
					// The chosen path is stored before the restore task is built.
					setShareFileName(MainActivity.this, directory.toString());
						Dialog progressDialog = new Dialog(getAppContext(MainActivity.this));
						progressDialog.setContentView(R.layout.load);
						progressDialog.setTitle(getAppContext(MainActivity.this).getResources().getText(R.string.load_title));
						progressDialog.show();
						TextView textView = (TextView) progressDialog.findViewById(R.id.load_info);
						textView.setText(" . . . " + getAppContext(MainActivity.this).getResources().getText(R.string.button_restore));
						BackupRestoreTask restoreTask = new BackupRestoreTask(getAppContext(MainActivity.this),
								MainActivity.this.getResources().getString(R.string.app_name), progressDialog,
								getBackupPath(MainActivity.this), MainActivity.this);
						restoreTask.execute();
				}
			});
			dialog.show();
		} else {
			Dialog progressDialog = new Dialog(context);
			progressDialog.setContentView(R.layout.load);
			progressDialog.setTitle(context.getResources().getText(R.string.load_title));
			progressDialog.show();

			TextView textView = (TextView) progressDialog.findViewById(R.id.load_info);
			textView.setText(" . . . " + context.getResources().getText(R.string.button_restore));

			BackupRestoreTask restoreTask = new BackupRestoreTask(context,
					getResources().getString(R.string.app_name), progressDialog, this);
			restoreTask.execute();
		}
	}

	public void exitApp() {
		// System.exit ends the whole process, not just this activity.
		finish();
		System.exit(0);
	}

	// ---------------- Formula/shift logic ----------------
	public String formatDuration(double start, double end, double pause) {
		// A start later than the end means the shift runs past midnight, so the end moves to the
		// next day. For example, 22 to 6 with a 0.5 pause gives 30 - 22 - 0.5 = 7.5 hours.
		if (start > end) {
			end = end + 24;
		}
		double value = end - start - pause;
		return formatDecimal(value);
	}

	public boolean assignShift(int dayOffset, int shiftId, int columnIndex, int rowIndex) {
		Calendar calendar = getDayCalendar(dayOffset);
		// Calendar.MONTH counts from zero, so 1 is added to get the calendar month.
		String dateUse = formatDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
		RosterDatabase rosterDatabase = new RosterDatabase(context);
		PlanRecord planRecord = rosterDatabase.getDutyByDate(dateUse, profileId);
		ShiftData shiftData = rosterDatabase.getShiftById(shiftId);
		// Each date has at most one duty per profile: an existing record is updated in place,
		// otherwise a new one is inserted.
		if (planRecord != null) {
			rosterDatabase.updateDutyStatus(dateUse, shiftId, planRecord.getPlanId(), "", shiftData.getSortOrder());
		} else {
			rosterDatabase.insertDuty(dateUse, shiftId, profileId, shiftData.toTimeOfDay(), "", shiftData.getSortOrder());
		}
		// The database is closed before the calendar sync task starts.
		rosterDatabase.close();

		CalendarSyncTask2 syncTask = new CalendarSyncTask2(context, profileId, firstDayOfWeek, calendar, shiftId, this, CalendarSyncTask2.MODE_ONE_DAY);
		syncTask.execute();

		// rowIndex and columnIndex must point at an existing ShiftCellView in tableLayout1,
		// because the cell is repainted directly instead of reloading the table.
		TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout1);
		TableRow tableRow = (TableRow) tableLayout.getChildAt(rowIndex);
		ShiftCellView cell = (ShiftCellView) tableRow.getChildAt(columnIndex);
		cell.setDienstID(shiftId);
		cell.setMainColor(Color.parseColor(shiftData.getColor()));
		cell.setShortText(shiftData.getSubtitle());
		cell.invalidate();
		Toast.makeText(this, dateUse + ": " + shiftData.getName(), Toast.LENGTH_SHORT).show();
		return true;
	}

	public void selectPlan(int id) {
			profileId = id;
			RosterDatabase rosterDatabase = new RosterDatabase(context);
			if (advancedMenu) {
				shiftList = rosterDatabase.getOrderedShiftsForUser(profileId);
			}
			// An empty list shows legend error 1 and keeps shiftList unchanged. Otherwise
			// shiftList is replaced by getShiftsForUser.
			if (shiftList.size() == 0) {
				showLegendError(1);

			} else {
				shiftList = rosterDatabase.getShiftsForUser(profileId);
			}
			String value = rosterDatabase.getSetting("legende_count", profileId);
			String legCount = value;
			// A missing setting keeps the previous legendCount. A stored zero becomes 1.
			if (legCount != null) {
				this.legendCount = parseIntSafe(legCount);
				if (this.legendCount == 0) this.legendCount = 1;
			}
			rosterDatabase.close();
	}


	
	/**
	 * Öffnet einen Dialog zum bearbeiten der ausgewählten Schicht
	 * @param shiftId Id der Schicht
	 * @return boolean
	 */
	public boolean showEditDienstDialog(final int shiftId) {
		// This builds and shows the edit dialog for one shift, fills it from the database and
		// wires the pickers, the colour bars and the OK and Cancel buttons. It always returns
		// true.
		applyOrientation();
		final Dialog dialog = new Dialog(MainActivity.this);
		dialog.setContentView(R.layout.edit_dienste);
		dialog.setTitle(getResources().getText(R.string.edit_dienst));
		dialog.show();
		
        final TextView tv = (TextView) dialog.findViewById(R.id.textView1); 
        final Button diensteOKButton = (Button) dialog.findViewById(R.id.button1);
        final Button diensteCancelButton = (Button) dialog.findViewById(R.id.button2);
        final SeekBar sb1 = (SeekBar) dialog.findViewById(R.id.rot);
        final SeekBar sb2 = (SeekBar) dialog.findViewById(R.id.gruen);
        final SeekBar sb3 = (SeekBar) dialog.findViewById(R.id.blau);
        final TextView tvColor = (TextView) dialog.findViewById(R.id.textView4);
        final EditText edName = (EditText) dialog.findViewById(R.id.editText1);
        final EditText edBemerkung = (EditText) dialog.findViewById(R.id.editText5);
        final EditText edHours = (EditText) dialog.findViewById(R.id.editText2);
        final EditText edTimeStart = (EditText) dialog.findViewById(R.id.editText3);
        final EditText edTimeEnd = (EditText) dialog.findViewById(R.id.editText4);
        final EditText edLimit = (EditText) dialog.findViewById(R.id.editText6);
        final EditText edOrt = (EditText) dialog.findViewById(R.id.editText7);
        final Spinner spinnerKategorie = (Spinner) dialog.findViewById(R.id.spinnerKat);
        final EditText edPause = (EditText) dialog.findViewById(R.id.editText8);
        
        final ImageButton imageButton1 = (ImageButton) dialog.findViewById(R.id.imageButton1);
        final ImageButton imageButton2 = (ImageButton) dialog.findViewById(R.id.imageButton2);
        final ImageButton imageButton3 = (ImageButton) dialog.findViewById(R.id.imageButton3);
        final ImageButton imageButton4 = (ImageButton) dialog.findViewById(R.id.imageButton4);
        final ImageButton imageButton5 = (ImageButton) dialog.findViewById(R.id.imageButton5);
        
        // Times, hours and pause accept signed decimals, while the limit below accepts digits
        // only.
        edHours.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        edTimeStart.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        edTimeEnd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        edPause.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        edLimit.setInputType(InputType.TYPE_CLASS_NUMBER);
        
        String[] list = {
        		context.getResources().getString(R.string.edit_dienst_dienst),
        		context.getResources().getString(R.string.edit_dienst_frei),
        		context.getResources().getString(R.string.edit_dienst_krank),
        		context.getResources().getString(R.string.edit_dienst_urlaub)};
        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerKategorie.setAdapter(adapter);
        // The first entry is preselected before the touch listener is set, so it is the default
        // for every shift.
        spinnerKategorie.setSelection(0);
        spinnerKategorie.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Without advanced mode, any touch forces the category back to the first entry and
				// opens the pro dialog. Returning false lets the spinner still handle the touch.
				if(!isAdvancedMode(MainActivity.this)) {
	        		Spinner kategorie = (Spinner) dialog.findViewById(R.id.spinnerKat);
			        kategorie.setSelection(0);
			        kategorie.setClickable(false);
			        openProDialog(MainActivity.this);
				}
				return false;
			}
        	
        });
        
        // init SeekBarValues
        sb1.setMax(255);
        sb2.setMax(255);
        sb3.setMax(255);
        
        // Without the advanced menu, the limit field cannot be focused. A click fills in 999,
        // disables the field and opens the pro dialog.
        if(!advancedMenu) {
	        edLimit.setFocusable(false);
	        edLimit.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					EditText ed = (EditText) dialog.findViewById(R.id.editText6);
					ed.setText("999");
					ed.setEnabled(false);
					ed.setFocusable(false);
					openProDialog(MainActivity.this);
				}
	        });
        }
        imageButton1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Zeiten für Start Kalender
				final Dialog zeiteinstellen = new Dialog(getAppContext(MainActivity.this));
				zeiteinstellen.setContentView(R.layout.timepicker);
				zeiteinstellen.setTitle(MainActivity.this.getResources().getString(R.string.changetime_title));
				zeiteinstellen.show();
				EditText editText = (EditText) dialog.findViewById(R.id.editText3);
				Button buttonZeitOK = (Button) zeiteinstellen.findViewById(R.id.button1);
				Button buttonZeitCancel = (Button) zeiteinstellen.findViewById(R.id.button2);
				TimePicker timePicker = (TimePicker) zeiteinstellen.findViewById(R.id.timepicker);
				int stunde = 0;
				int minuten = 0;
				// An empty field leaves the picker at 0:00. A value without a dot sets only the
				// hour, and any value with more than one dot is ignored.
				if(!editText.getText().toString().equals("")) {
					String[] zeit = editText.getText().toString().split("\\.");
					if(zeit.length == 2) {
						stunde = parseIntOf(MainActivity.this, zeit[0].toString());
						// The digits after the dot are read as a fraction of an hour, so "7.5"
						// opens as 7:30 and "7.05" as 7:03. The cast truncates, so a stored 7.33
						// gives 0.33 × 60 = 19.8 and reopens as 7:19.
						minuten = (int) ((parseDoubleOf(MainActivity.this, "0." + zeit[1].toString()))*60);	
					}
					else {
						if(zeit.length == 1) {
							stunde = parseIntOf(MainActivity.this, zeit[0].toString());
						}
					}
				}
				timePicker.setIs24HourView(true);
				timePicker.setCurrentHour(stunde);
				timePicker.setCurrentMinute(minuten);
				buttonZeitOK.setOnClickListener(new OnClickListener() {
								
					@Override
					public void onClick(View v) {
						EditText editText2 = (EditText) dialog.findViewById(R.id.editText3);
						EditText editText3 = (EditText) dialog.findViewById(R.id.editText4);
						EditText editText4 = (EditText) dialog.findViewById(R.id.editText8);
						EditText ueberdauer = (EditText) dialog.findViewById(R.id.editText2);
						TimePicker timePicker = (TimePicker) zeiteinstellen.findViewById(R.id.timepicker);
						timePicker.clearFocus();
						// Hour and minute become decimal hours. For example, 7:45 gives 7.75, and
						// 7:20 gives 7.333…, which is rounded by roundDecimal before it is written
						// back.
						double startzeiten = roundDecimal(timePicker.getCurrentHour() + timePicker.getCurrentMinute()/60.0,2,0);
						editText2.setText(formatDouble(MainActivity.this, startzeiten));
						double zeiten1 = parseDoubleOf(MainActivity.this, editText3.getText().toString());
						// The start value is read back from the field just written, so the
						// duration uses the same formatted value that will later be saved.
						double zeiten2 = parseDoubleOf(MainActivity.this, editText2.getText().toString());
						double pausenzeiten = parseDoubleOf(MainActivity.this, editText4.getText().toString());
						// formatDuration takes start, end and pause in that order. Here zeiten2
						// holds the start field and zeiten1 the end field, so swapping the names
						// changes the result.
						ueberdauer.setText(formatDuration(zeiten2,zeiten1,pausenzeiten));
						zeiteinstellen.dismiss();
					}
				});
				buttonZeitCancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						zeiteinstellen.dismiss();
					}
				});
			}
		});
        imageButton2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Zeiten für Ende Kalender
				final Dialog zeiteinstellen = new Dialog(getAppContext(MainActivity.this));
				zeiteinstellen.setContentView(R.layout.timepicker);
				zeiteinstellen.setTitle(MainActivity.this.getResources().getString(R.string.changetime_title));
				zeiteinstellen.show();
				EditText editText = (EditText) dialog.findViewById(R.id.editText4);
				Button buttonZeitOK = (Button) zeiteinstellen.findViewById(R.id.button1);
				Button buttonZeitCancel = (Button) zeiteinstellen.findViewById(R.id.button2);
				TimePicker timePicker = (TimePicker) zeiteinstellen.findViewById(R.id.timepicker);
				int stunde = 0;
				int minuten = 0;
				if(!editText.getText().toString().equals("")) {
					String[] zeit = editText.getText().toString().split("\\.");
					if(zeit.length == 2) {
						stunde = parseIntOf(MainActivity.this, zeit[0].toString());
						minuten = (int) ((parseDoubleOf(MainActivity.this, "0." + zeit[1].toString()))*60);	
					}
					else {
						if(zeit.length == 1) {
							stunde = parseIntOf(MainActivity.this, zeit[0].toString());
						}
					}
				}
				timePicker.setIs24HourView(true);
				timePicker.setCurrentHour(stunde);
				timePicker.setCurrentMinute(minuten);
				buttonZeitOK.setOnClickListener(new OnClickListener() {
								
					@Override
					public void onClick(View v) {
						EditText editText2 = (EditText) dialog.findViewById(R.id.editText3);
						EditText editText3 = (EditText) dialog.findViewById(R.id.editText4);
						EditText editText4 = (EditText) dialog.findViewById(R.id.editText8);
						EditText ueberdauer = (EditText) dialog.findViewById(R.id.editText2);
						TimePicker timePicker = (TimePicker) zeiteinstellen.findViewById(R.id.timepicker);
						timePicker.clearFocus();
						double endzeiten = roundDecimal(timePicker.getCurrentHour() + timePicker.getCurrentMinute()/60.0,2,0);
						editText3.setText(formatDouble(MainActivity.this, endzeiten));
						double zeiten1 = parseDoubleOf(MainActivity.this, editText3.getText().toString());
						double zeiten2 = parseDoubleOf(MainActivity.this, editText2.getText().toString());
						double pausenzeiten = parseDoubleOf(MainActivity.this, editText4.getText().toString());
						ueberdauer.setText(formatDuration(zeiten2,zeiten1,pausenzeiten));
						zeiteinstellen.dismiss();
					}
				});
				buttonZeitCancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						zeiteinstellen.dismiss();
					}
				});
			}
		});        
        
        imageButton3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ueberdauer Kalender
				final Dialog zeiteinstellen = new Dialog(getAppContext(MainActivity.this));
				zeiteinstellen.setContentView(R.layout.timepicker);
				zeiteinstellen.setTitle(MainActivity.this.getResources().getString(R.string.changetime_title));
				zeiteinstellen.show();
				EditText editText = (EditText) dialog.findViewById(R.id.editText2);
				Button buttonZeitOK = (Button) zeiteinstellen.findViewById(R.id.button1);
				Button buttonZeitCancel = (Button) zeiteinstellen.findViewById(R.id.button2);
				TimePicker timePicker = (TimePicker) zeiteinstellen.findViewById(R.id.timepicker);
				int stunde = 0;
				int minuten = 0;
				if(!editText.getText().toString().equals("")) {
					String[] zeit = editText.getText().toString().split("\\.");
					if(zeit.length == 2) {
						stunde = parseIntOf(MainActivity.this, zeit[0].toString());
						minuten = (int) ((parseDoubleOf(MainActivity.this, "0." + zeit[1].toString()))*60);	
					}
					else {
						if(zeit.length == 1) {
							stunde = parseIntOf(MainActivity.this, zeit[0].toString());
						}
					}
				}
				timePicker.setIs24HourView(true);
				timePicker.setCurrentHour(stunde);
				timePicker.setCurrentMinute(minuten);
				buttonZeitOK.setOnClickListener(new OnClickListener() {
								
					@Override
					public void onClick(View v) {
						EditText editText2 = (EditText) dialog.findViewById(R.id.editText2);
						TimePicker timePicker = (TimePicker) zeiteinstellen.findViewById(R.id.timepicker);
						timePicker.clearFocus();
						// As with the other pickers, 1:15 becomes 1.25 here.
						double endzeiten = roundDecimal(timePicker.getCurrentHour() + timePicker.getCurrentMinute()/60.0,2,0);
						editText2.setText(formatDouble(MainActivity.this, endzeiten));
						zeiteinstellen.dismiss();
					}
				});
				buttonZeitCancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						zeiteinstellen.dismiss();
					}
				});
			}
		});
        imageButton5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pausenzeiten Kalender
				final Dialog zeiteinstellen = new Dialog(getAppContext(MainActivity.this));
				zeiteinstellen.setContentView(R.layout.timepicker);
				zeiteinstellen.setTitle(MainActivity.this.getResources().getString(R.string.changetime_title));
				zeiteinstellen.show();
				EditText editText = (EditText) dialog.findViewById(R.id.editText8);
				Button buttonZeitOK = (Button) zeiteinstellen.findViewById(R.id.button1);
				Button buttonZeitCancel = (Button) zeiteinstellen.findViewById(R.id.button2);
				TimePicker timePicker = (TimePicker) zeiteinstellen.findViewById(R.id.timepicker);
				int stunde = 0;
				int minuten = 0;
				if(!editText.getText().toString().equals("")) {
					String[] zeit = editText.getText().toString().split("\\.");
					if(zeit.length == 2) {
						stunde = parseIntOf(MainActivity.this, zeit[0].toString());
						minuten = (int) ((parseDoubleOf(MainActivity.this, "0." + zeit[1].toString()))*60);	
					}
					else {
						if(zeit.length == 1) {
							stunde = parseIntOf(MainActivity.this, zeit[0].toString());
						}
					}
				}
				timePicker.setIs24HourView(true);
				timePicker.setCurrentHour(stunde);
				timePicker.setCurrentMinute(minuten);
				buttonZeitOK.setOnClickListener(new OnClickListener() {
								
					@Override
					public void onClick(View v) {
						EditText editText2 = (EditText) dialog.findViewById(R.id.editText3);
						EditText editText3 = (EditText) dialog.findViewById(R.id.editText4);
						EditText editText4 = (EditText) dialog.findViewById(R.id.editText8);
						EditText ueberdauer = (EditText) dialog.findViewById(R.id.editText2);
						TimePicker timePicker = (TimePicker) zeiteinstellen.findViewById(R.id.timepicker);
						timePicker.clearFocus();
						// The pause is converted to decimal hours the same way, so a pause of 0:30
						// becomes 0.5.
						double pausenzeiten = roundDecimal(timePicker.getCurrentHour() + timePicker.getCurrentMinute()/60.0,2,0);
						editText4.setText(formatDouble(MainActivity.this, pausenzeiten));
						double zeiten1 = parseDoubleOf(MainActivity.this, editText3.getText().toString());
						double zeiten2 = parseDoubleOf(MainActivity.this, editText2.getText().toString());
						double pausenz = parseDoubleOf(MainActivity.this, editText4.getText().toString());
						ueberdauer.setText(formatDuration(zeiten2, zeiten1, pausenz));
						zeiteinstellen.dismiss();
					}
				});
				buttonZeitCancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						zeiteinstellen.dismiss();
					}
				});
			}
		});
        imageButton4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openColorPickerFor(MainActivity.this, sb1, sb2, sb3);
			}
		});
        
        // get Dienst from SQL db
        RosterDatabase dienstdb = new RosterDatabase(MainActivity.this.context);
        final ShiftData chosen = dienstdb.getShiftById(shiftId);
        ShiftColor currentColor = dienstdb.getShiftColors(shiftId);
        
        // The database can be closed here because the shift and its colours have already been
        // read. chosen is used again later by the OK handler.
        dienstdb.close();
        
        // The category is restored only with the advanced menu and a value above 0. Otherwise the
        // selection of 0 set earlier stays.
        if(advancedMenu && chosen.getSortOrder()>0)
        	spinnerKategorie.setSelection(chosen.getSortOrder());
        
        // An empty start or end time is shown as 0 instead of being passed to the parser.
        String startTime = chosen.getStartTime().toString().equals("") ? "0":chosen.getStartTime();
        String endTime = chosen.getEndTime().toString().equals("") ? "0":chosen.getEndTime();
        edTimeStart.setText(formatDecimal(parseDoubleSafe(startTime)));
        edTimeEnd.setText(formatDecimal(parseDoubleSafe(endTime)));
        edHours.setText(formatDecimal(chosen.getHours()));
        edPause.setText(formatDecimal(chosen.getPause()));
        // Colour channels are stored as hex strings and parsed base 16, so "FF" becomes 255, which
        // fits the 0–255 range set above.
        sb1.setProgress(Integer.parseInt(currentColor.getRed(),16));
        sb2.setProgress(Integer.parseInt(currentColor.getGreen(),16));
        sb3.setProgress(Integer.parseInt(currentColor.getBlue(),16));
        // SetVorschau
        String rot,gruen,blau;
        // Each channel is padded to two hex digits, so 10 becomes "0A" and the string is always
        // #RRGGBB. An unpadded "A" would give Color.parseColor a string of the wrong length, which
        // it rejects.
        if(sb1.getProgress()>=16)
        	rot = Integer.toHexString(sb1.getProgress());
        else
        	rot = "0" + Integer.toHexString(sb1.getProgress());
        if(sb2.getProgress()>=16)
        	gruen = Integer.toHexString(sb2.getProgress());
        else
        	gruen = "0" + Integer.toHexString(sb2.getProgress());
        if(sb3.getProgress()>=16)
        	blau = Integer.toHexString(sb3.getProgress());
        else
        	blau = "0" + Integer.toHexString(sb3.getProgress());
        tvColor.setText("#" + rot.toUpperCase() + gruen.toUpperCase() + blau.toUpperCase());
        tvColor.setBackgroundColor(Color.parseColor("#" + rot.toUpperCase() + gruen.toUpperCase() + blau.toUpperCase()));
        // Prüft ErgebnisSchriftfarbe
        
        if(sb1.getProgress()>=128 && sb2.getProgress()>=128 ) {
       		tvColor.setTextColor(getResources().getColor(R.color.color_text));
        }
        else {
       		tvColor.setTextColor(getResources().getColor(R.color.color_text_grau));
        }
        edName.setText(chosen.getName());
        edBemerkung.setText(chosen.getSubtitle());
        edLimit.setText(Integer.toString(chosen.getLimit()));
        edOrt.setText(chosen.getLocation());
        // The listeners are attached only after the initial setProgress calls, so loading the
        // shift does not fire them. That is why the preview is built by hand above.
        sb1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				updateColorPreview(1);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
					
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				updateColorPreview(0);
			}
			
			// This redraws the preview from all three bars, not just the one that moved. It runs
			// on every progress change and again when the drag ends.
			public void updateColorPreview(int mode) {
				TextView textView = (TextView) dialog.findViewById(R.id.textView4);
				String rot,gruen,blau;
				SeekBar s1 = (SeekBar) dialog.findViewById(R.id.rot);
				SeekBar s2 = (SeekBar) dialog.findViewById(R.id.gruen);
				SeekBar s3 = (SeekBar) dialog.findViewById(R.id.blau);
				if(s1.getProgress()>=16)
					rot = Integer.toHexString(s1.getProgress());
				else
					rot = "0" + Integer.toHexString(s1.getProgress());
				if(s2.getProgress()>=16)
					gruen = Integer.toHexString(s2.getProgress());
				else
					gruen = "0" + Integer.toHexString(s2.getProgress());
				if(s3.getProgress()>=16)
					blau = Integer.toHexString(s3.getProgress());
				else
					blau = "0" + Integer.toHexString(s3.getProgress());
				// Setze VorschauText
				textView.setText("#" + rot.toUpperCase() + gruen.toUpperCase() + blau.toUpperCase());
				// Setze BackgroundColor
				textView.setBackgroundColor(Color.parseColor("#" + rot.toUpperCase() + gruen.toUpperCase() + blau.toUpperCase()));
				// Prüft ErgebnisSchriftfarbe
				if(s1.getProgress()>=128 && s2.getProgress()>=128 ) {
					textView.setTextColor(getResources().getColor(R.color.color_text));
				}
				else {
					textView.setTextColor(getResources().getColor(R.color.color_text_grau));
				}
			}
		});
        sb2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				updateColorPreview(1);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
					
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				updateColorPreview(0);
			}
			
			public void updateColorPreview(int mode) {
				TextView textView = (TextView) dialog.findViewById(R.id.textView4);
				String rot,gruen,blau;
				SeekBar s1 = (SeekBar) dialog.findViewById(R.id.rot);
				SeekBar s2 = (SeekBar) dialog.findViewById(R.id.gruen);
				SeekBar s3 = (SeekBar) dialog.findViewById(R.id.blau);
				if(s1.getProgress()>=16)
					rot = Integer.toHexString(s1.getProgress());
				else
					rot = "0" + Integer.toHexString(s1.getProgress());
				if(s2.getProgress()>=16)
					gruen = Integer.toHexString(s2.getProgress());
				else
					gruen = "0" + Integer.toHexString(s2.getProgress());
				if(s3.getProgress()>=16)
					blau = Integer.toHexString(s3.getProgress());
				else
					blau = "0" + Integer.toHexString(s3.getProgress());
				// Setze VorschauText
				textView.setText("#" + rot.toUpperCase() + gruen.toUpperCase() + blau.toUpperCase());
				// Setze BackgroundColor
				textView.setBackgroundColor(Color.parseColor("#" + rot.toUpperCase() + gruen.toUpperCase() + blau.toUpperCase()));
				// Prüft ErgebnisSchriftfarbe
				if(s1.getProgress()>=128 && s2.getProgress()>=128 ) {
					textView.setTextColor(getResources().getColor(R.color.color_text));
				}
				else {
					textView.setTextColor(getResources().getColor(R.color.color_text_grau));
				}
			}
		});
        
        sb3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				updateColorPreview(1);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
					
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				updateColorPreview(0);
			}
			
			public void updateColorPreview(int mode) {
				TextView textView = (TextView) dialog.findViewById(R.id.textView4);
				String rot,gruen,blau;
				SeekBar s1 = (SeekBar) dialog.findViewById(R.id.rot);
				SeekBar s2 = (SeekBar) dialog.findViewById(R.id.gruen);
				SeekBar s3 = (SeekBar) dialog.findViewById(R.id.blau);
				if(s1.getProgress()>=16)
					rot = Integer.toHexString(s1.getProgress());
				else
					rot = "0" + Integer.toHexString(s1.getProgress());
				if(s2.getProgress()>=16)
					gruen = Integer.toHexString(s2.getProgress());
				else
					gruen = "0" + Integer.toHexString(s2.getProgress());
				if(s3.getProgress()>=16)
					blau = Integer.toHexString(s3.getProgress());
				else
					blau = "0" + Integer.toHexString(s3.getProgress());
				// Setze Vorschau-Text
				textView.setText("#" + rot.toUpperCase() + gruen.toUpperCase() + blau.toUpperCase());
				// Setze BackgroundColor
				textView.setBackgroundColor(Color.parseColor("#" + rot.toUpperCase() + gruen.toUpperCase() + blau.toUpperCase()));
				// Prüft ErgebnisSchriftfarbe
				if(s1.getProgress()>=128 && s2.getProgress()>=128 ) {
					textView.setTextColor(getResources().getColor(R.color.color_text));
				}
				else {
					textView.setTextColor(getResources().getColor(R.color.color_text_grau));
				}
			}
		});        
        
        // The shift id is kept in this view, and the OK handler reads it back from here instead of
        // using shiftId.
        tv.setText(Integer.toString(shiftId));
        
        diensteOKButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// get View from RootView
		        final TextView currId = (TextView) dialog.findViewById(R.id.textView1);
		        final EditText name = (EditText) dialog.findViewById(R.id.editText1);
		        final EditText timeStart = (EditText) dialog.findViewById(R.id.editText3);
		        final EditText timeEnd = (EditText) dialog.findViewById(R.id.editText4);
		        final EditText shortSubtitle = (EditText) dialog.findViewById(R.id.editText5);
		        final EditText limit = (EditText) dialog.findViewById(R.id.editText6);
		        final EditText location = (EditText) dialog.findViewById(R.id.editText7);
		        final EditText pausen = (EditText) dialog.findViewById(R.id.editText8);
		        final EditText hours = (EditText) dialog.findViewById(R.id.editText2);
		        final Spinner spinner = (Spinner) dialog.findViewById(R.id.spinnerKat);
	        
		        final SeekBar rot = (SeekBar) dialog.findViewById(R.id.rot);
		        final SeekBar gruen = (SeekBar) dialog.findViewById(R.id.gruen);
		        final SeekBar blau = (SeekBar) dialog.findViewById(R.id.blau);
		        
		        String r,g,b;
		        if(rot.getProgress()>=16)
		        	r = Integer.toHexString(rot.getProgress());
		        else
		        	r = "0" + Integer.toHexString(rot.getProgress());
		        if(gruen.getProgress()>=16)
		        	g = Integer.toHexString(gruen.getProgress());
		        else
		        	g = "0" + Integer.toHexString(gruen.getProgress());
		        if(blau.getProgress()>=16)
		        	b = Integer.toHexString(blau.getProgress());
		        else
		        	b = "0" + Integer.toHexString(blau.getProgress());
		        
		        // The id saved by updateShift is the one parsed from the text view set earlier.
		        int id = parseIntOf(MainActivity.this, currId.getText().toString());
		        String nameNeu = name.getText().toString();
		        
		        // An empty name shows an alert and returns without saving, and the edit dialog
		        // stays open.
		        if(nameNeu.equals("")) {
		        	AlertDialog.Builder alert = new AlertDialog.Builder(getAppContext(MainActivity.this));
	        		alert.setTitle(MainActivity.this.getResources().getString(R.string.alert_title));
	        		alert.setMessage(MainActivity.this.getResources().getString(R.string.alert_meldung));
	        		alert.setCancelable(true);
	        		alert.setNeutralButton(MainActivity.this.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
	            	   
	        				@Override
	        				public void onClick(DialogInterface dialog, int which) {
	        					dialog.dismiss();
	        				}
	            		});
	        		alert.show();
		        	return;
		        }
		        
		        // Empty fields are saved as "0", with an empty subtitle and location and a limit
		        // of 999.
		        int limitNeu = 999;
		        String hoursNeu = "0",startNeu = "0",endNeu = "0", pausenNeu = "0", bemerkung = "", kolon = "";
		        // Non-empty numeric fields are parsed and reformatted, so the database always
		        // receives the formatDouble form of each value.
		        if(!hours.getText().toString().equals(""))
		        	hoursNeu = formatDouble(MainActivity.this, parseDoubleOf(MainActivity.this, hours.getText().toString()));
		        if(!timeStart.getText().toString().equals(""))
		        	startNeu = formatDouble(MainActivity.this, parseDoubleOf(MainActivity.this, timeStart.getText().toString()));
		        if(!timeEnd.getText().toString().equals(""))
		        	endNeu = formatDouble(MainActivity.this, parseDoubleOf(MainActivity.this, timeEnd.getText().toString()));
		        if(!pausen.getText().toString().equals(""))
		          	pausenNeu = formatDouble(MainActivity.this, parseDoubleOf(MainActivity.this, pausen.getText().toString()));
		        if(!shortSubtitle.getText().toString().equals(""))
		          	bemerkung = shortSubtitle.getText().toString();
		        if(!location.getText().toString().equals(""))
		          	kolon = location.getText().toString();
		        // A limit that parseIntOf rejects with an exception is also saved as 999.
		        if(!limit.getText().toString().equals(""))
		        	try {
			        	limitNeu = parseIntOf(MainActivity.this, limit.getText().toString());
			        }
			        catch (Exception e) {
			        	// Invalid number: fall back to the maximum 999
			        	limitNeu = 999;
			        }
		        int spinnerValue = 0;
		        // A position of -1 (nothing selected) and 0 both store category 0.
		        if(spinner.getSelectedItemPosition()>0)
		        	spinnerValue = spinner.getSelectedItemPosition();
		        final int kategorie = spinnerValue;
		        
		        // open db; update Data
				RosterDatabase db = new RosterDatabase(MainActivity.getAppContext(MainActivity.this));
				// The shift row is updated first. The category check below compares against the
				// value loaded when the dialog opened.
				db.updateShift(nameNeu, r, g, b, id, startNeu, endNeu, hoursNeu, bemerkung, limitNeu, kolon, pausenNeu, getProfileId(MainActivity.this), spinnerValue);
				// Only a changed category starts the flag update. Category 1 sets ferienKat, 2
				// sets krankKat and 3 sets urlaubKat, while 0 clears all three.
				if(chosen.getSortOrder()!=kategorie) {
					// The flag update runs on its own thread with its own database instance. The
					// list reload below does not wait for it, and a failure is only logged.
					new Thread(new Runnable() {
						
						public void run() {
							try {
								int ferienKat = 0, krankKat = 0, urlaubKat = 0;
						        if(kategorie==1)
						        	ferienKat = 1;
						        else if(kategorie==2)
						        	krankKat = 1;
						        else if(kategorie==3)
						        	urlaubKat = 1;
						        RosterDatabase db = new RosterDatabase(MainActivity.getAppContext(MainActivity.this));
					        	db.updateDutyFlags(chosen.getId(), chosen.getId(), ferienKat, krankKat, urlaubKat, getProfileId(MainActivity.this));
							    db.close();
							}
							catch (Exception e) {
								Log.e(getLogTag(),"Thread: replaceAllDiensteKat " + e.getMessage());
							}
						}
					}).start();
				}
				// Advanced mode loads the list through the ordered query, and otherwise the plain
				// one is used.
				if(isAdvancedMode(MainActivity.this))
					setDayList(MainActivity.this, db.getOrderedShiftsForUser(getProfileId(MainActivity.this))); // Sortiere Reihenfolge
				else	
					setDayList(MainActivity.this, db.getShiftsForUser(getProfileId(MainActivity.this)));
				db.close();
		        refreshLayout();
				dialog.dismiss();
			}
		});
        diensteCancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel discards all edits, because nothing is written before OK.
				dialog.dismiss();
				unlockOrientationFor(MainActivity.this);
			}
		});
		// The return value does not depend on the dialog result.
		return true;
	}
			

	
	private int columnCount;
	private int rowCount;
		
	private boolean copyMode = false;
	
	private String selectedUserLabel = "";
	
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
				
				new CalendarSyncTask2(getAppContext(MainActivity.this), getProfileId(MainActivity.this), getFirstDayOfWeek(MainActivity.this), getShifts(MainActivity.this), dialogCopy, MainActivity.this, CalendarSyncTask2.MODE_ADD_SHIFT).execute();
			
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
				
				setConsentState(MainActivity.this, "Zugestimmt");
				// The selected month is stored as a date key built from the current calendar copy,
				// with the month converted to 1-based.
				setConsentDate(MainActivity.this, buildDateKey(getCalendarCopy(MainActivity.this).get(Calendar.DATE),getCalendarCopy(MainActivity.this).get(Calendar.MONTH)+1,getCalendarCopy(MainActivity.this).get(Calendar.YEAR)));
				
				// commit writes synchronously. This matters most on the decline path, where
				// exitApp follows immediately.
				getPrefs(MainActivity.this).edit().putString(getDatenschutzPrefKey(), getConsentState(MainActivity.this)).commit();
				getPrefs(MainActivity.this).edit().putInt(getDatumPrefKey(), getConsentDate(MainActivity.this)).commit();
				Log.i(getLogTag(),"Datenschutz: set " + getConsentState(MainActivity.this) + " - " + Integer.toString(getConsentDate(MainActivity.this)));
				
				unlockOrientationFor(MainActivity.this);
				zustimmDialog.dismiss();
				
			}
		});
		
		ablehnenButton.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				
				// Declining records the same user name and selected-user preferences as accepting.
				// Only the file tag and the month value differ.
				setConsentState(MainActivity.this, "Abgelehnt");
				setConsentDate(MainActivity.this, 0);
				
				getPrefs(MainActivity.this).edit().putString(getDatenschutzPrefKey(), getConsentState(MainActivity.this)).commit();
				getPrefs(MainActivity.this).edit().putInt(getDatumPrefKey(), getConsentDate(MainActivity.this)).commit();
				Log.i(getLogTag(),"Datenschutz: set " + getConsentState(MainActivity.this) + " - " + Integer.toString(getConsentDate(MainActivity.this)));
			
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
	

/*
 * Activity whose config dialog edits the month view's text size, border width and four cell
 * colors, and persists them through RosterDatabase.
 */
	private int selectedIndex = 0;
	private boolean initialized = false;
	private String defaultTitle = "";
	private String selectedName;

	/** Konfigurationsfenster für Farben und Schriftgröße zur Anzeige. */
	public void showConfigDialog2() {
		this.applyOrientation();
		final Dialog dialog = new Dialog(context);

		dialog.setContentView(R.layout.konfig_view);
		dialog.setTitle(getResources().getString(
				R.string.konfigview_title));

		TextView textView_Text = (TextView) dialog.findViewById(R.id.textSize);
		TextView textView_Rahmen = (TextView) dialog
				.findViewById(R.id.rahmenSize);
		TextView textView_FTagColor = (TextView) dialog
				.findViewById(R.id.ftagColor);
		TextView textView_HeuteColor = (TextView) dialog
				.findViewById(R.id.heuteColor);
		TextView textView_FeriColor = (TextView) dialog
				.findViewById(R.id.holidayColor);
		TextView textView_LeereFeldColor = (TextView) dialog
				.findViewById(R.id.emptyDayColor);

		Button textButUp = (Button) dialog.findViewById(R.id.textButtonUp);
		Button textButDown = (Button) dialog.findViewById(R.id.textButtonDown);
		Button rahmenButUp = (Button) dialog.findViewById(R.id.rahmenButtonUp);
		Button rahmenButDown = (Button) dialog
				.findViewById(R.id.rahmenButtonDown);

		SeekBar rot = (SeekBar) dialog.findViewById(R.id.rot);
		SeekBar gruen = (SeekBar) dialog.findViewById(R.id.gruen);
		SeekBar blau = (SeekBar) dialog.findViewById(R.id.blau);
		SeekBar heuteRot = (SeekBar) dialog.findViewById(R.id.heuteRot);
		SeekBar heuteGruen = (SeekBar) dialog.findViewById(R.id.heuteGruen);
		SeekBar heuteBlau = (SeekBar) dialog.findViewById(R.id.heuteBlau);
		SeekBar ferienRot = (SeekBar) dialog.findViewById(R.id.holidayRot);
		SeekBar ferienGruen = (SeekBar) dialog.findViewById(R.id.holidayGruen);
		SeekBar ferienBlau = (SeekBar) dialog.findViewById(R.id.holidayBlau);
		SeekBar keinDienstRot = (SeekBar) dialog.findViewById(R.id.emptyDayRot);
		SeekBar keinDienstGruen = (SeekBar) dialog
				.findViewById(R.id.emptyDayGruen);
		SeekBar keinDienstBlau = (SeekBar) dialog
				.findViewById(R.id.emptyDayBlau);

		ImageButton FTagImgBtn = (ImageButton) dialog
				.findViewById(R.id.ftagImgBtn);
		ImageButton HeuteImgBtn = (ImageButton) dialog
				.findViewById(R.id.heuteImgBtn);
		ImageButton FeriImgBtn = (ImageButton) dialog
				.findViewById(R.id.holidayImgBtn);
		ImageButton KeinDienstImgBtn = (ImageButton) dialog
				.findViewById(R.id.emptyDayImgBtn);

		Button buttonSave = (Button) dialog.findViewById(R.id.buttonSave);
		Button buttonClose = (Button) dialog.findViewById(R.id.buttonClose);

		// Channel bars run 0..255, so each progress value is exactly one color byte and fits in
		// two hex digits.
		rot.setMax(0xFF);
		gruen.setMax(0xFF);
		blau.setMax(0xFF);
		heuteRot.setMax(0xFF);
		heuteGruen.setMax(0xFF);
		heuteBlau.setMax(0xFF);
		ferienRot.setMax(0xFF);
		ferienGruen.setMax(0xFF);
		ferienBlau.setMax(0xFF);
		keinDienstRot.setMax(0xFF);
		keinDienstGruen.setMax(0xFF);
		keinDienstBlau.setMax(0xFF);

		// quadsetc is reused for all four colors; each label is set before the string is
		// overwritten.
		String quadsetc = "";

		// Color.red, green and blue each extract one 8-bit channel (0..255), which fits the bar
		// range set above. The alpha byte is not mapped to any bar.
		rot.setProgress(Color.red(ftagColor));
		gruen.setProgress(Color.green(ftagColor));
		blau.setProgress(Color.blue(ftagColor));
		heuteRot.setProgress(Color.red(todayColor));
		heuteGruen.setProgress(Color.green(todayColor));
		heuteBlau.setProgress(Color.blue(todayColor));
		ferienRot.setProgress(Color.red(ferienColor));
		ferienGruen.setProgress(Color.green(ferienColor));
		ferienBlau.setProgress(Color.blue(ferienColor));
		// emptyDayColor is read here as a packed color, the one shown in the emptyDayColor label.
		keinDienstRot.setProgress(Color.red(emptyDayColor));
		keinDienstGruen.setProgress(Color.green(emptyDayColor));
		keinDienstBlau.setProgress(Color.blue(emptyDayColor));

		// Farbwert als zweistellige Hex-Zahlen je Kanal
		quadsetc = rot.getProgress() >= 16 ? Integer.toHexString(rot
				.getProgress()) : "0"
				+ Integer.toHexString(rot.getProgress());
		quadsetc = quadsetc
				+ (gruen.getProgress() >= 16 ? Integer.toHexString(gruen
						.getProgress()) : "0"
						+ Integer.toHexString(gruen.getProgress()));
		quadsetc = quadsetc
				+ (blau.getProgress() >= 16 ? Integer.toHexString(blau
						.getProgress()) : "0"
						+ Integer.toHexString(blau.getProgress()));
		// Each channel is padded to two hex digits, so the string always has six. For example, red
		// 255, green 128 and blue 10 give "ff" + "80" + "0a", shown as "#FF800A". Without the "0"
		// pad, 10 would become "a", leaving a five-digit value that Color.parseColor rejects.
		textView_FTagColor.setText("#" + quadsetc.toUpperCase());
		// The initial background uses the stored value as is, including its alpha byte. Once a
		// slider moves, the listener replaces it with the opaque value parsed from the hex string.
		textView_FTagColor.setBackgroundColor(ftagColor);
		// Only red and green choose the label's text color; blue is not consulted. When both are
		// at least 128 (e.g. #FFFF00) the label uses color_text. Anything else (e.g. #00FFFF) uses
		// color_text_grau.
		if (rot.getProgress() >= 128 && gruen.getProgress() >= 128) {
			textView_FTagColor.setTextColor(getResources().getColor(
					R.color.color_text));
		} else {
			textView_FTagColor.setTextColor(getResources().getColor(
					R.color.color_text_grau));
		}

		quadsetc = heuteRot.getProgress() >= 16 ? Integer
				.toHexString(heuteRot.getProgress()) : "0"
				+ Integer.toHexString(heuteRot.getProgress());
		quadsetc = quadsetc
				+ (heuteGruen.getProgress() >= 16 ? Integer
						.toHexString(heuteGruen.getProgress()) : "0"
						+ Integer.toHexString(heuteGruen.getProgress()));
		quadsetc = quadsetc
				+ (heuteBlau.getProgress() >= 16 ? Integer
						.toHexString(heuteBlau.getProgress()) : "0"
						+ Integer.toHexString(heuteBlau.getProgress()));
		textView_HeuteColor.setText("#" + quadsetc.toUpperCase());
		textView_HeuteColor.setBackgroundColor(todayColor);
		if (heuteRot.getProgress() >= 128 && heuteGruen.getProgress() >= 128) {
			textView_HeuteColor.setTextColor(getResources().getColor(
					R.color.color_text));
		} else {
			textView_HeuteColor.setTextColor(getResources().getColor(
					R.color.color_text_grau));
		}

		quadsetc = ferienRot.getProgress() >= 16 ? Integer
				.toHexString(ferienRot.getProgress()) : "0"
				+ Integer.toHexString(ferienRot.getProgress());
		quadsetc = quadsetc
				+ (ferienGruen.getProgress() >= 16 ? Integer
						.toHexString(ferienGruen.getProgress()) : "0"
						+ Integer.toHexString(ferienGruen.getProgress()));
		quadsetc = quadsetc
				+ (ferienBlau.getProgress() >= 16 ? Integer
						.toHexString(ferienBlau.getProgress()) : "0"
						+ Integer.toHexString(ferienBlau.getProgress()));
		textView_FeriColor.setText("#" + quadsetc.toUpperCase());
		textView_FeriColor.setBackgroundColor(ferienColor);
		if (ferienRot.getProgress() >= 128 && ferienGruen.getProgress() >= 128) {
			textView_FeriColor.setTextColor(getResources().getColor(
					R.color.color_text));
		} else {
			textView_FeriColor.setTextColor(getResources().getColor(
					R.color.color_text_grau));
		}

		quadsetc = keinDienstRot.getProgress() >= 16 ? Integer
				.toHexString(keinDienstRot.getProgress()) : "0"
				+ Integer.toHexString(keinDienstRot.getProgress());
		quadsetc = quadsetc
				+ (keinDienstGruen.getProgress() >= 16 ? Integer
						.toHexString(keinDienstGruen.getProgress()) : "0"
						+ Integer.toHexString(keinDienstGruen.getProgress()));
		quadsetc = quadsetc
				+ (keinDienstBlau.getProgress() >= 16 ? Integer
						.toHexString(keinDienstBlau.getProgress()) : "0"
						+ Integer.toHexString(keinDienstBlau.getProgress()));
		textView_LeereFeldColor.setText("#" + quadsetc.toUpperCase());
		textView_LeereFeldColor.setBackgroundColor(emptyDayColor);
		if (keinDienstRot.getProgress() >= 128
				&& keinDienstGruen.getProgress() >= 128) {
			textView_LeereFeldColor.setTextColor(getResources().getColor(
					R.color.color_text));
		} else {
			textView_LeereFeldColor.setTextColor(getResources().getColor(
					R.color.color_text_grau));
		}

		// Each image button passes its own three channel bars, looked up again through the dialog,
		// to applySeekBars.
		FTagImgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SeekBar rot = (SeekBar) dialog.findViewById(R.id.rot);
				SeekBar gruen = (SeekBar) dialog.findViewById(R.id.gruen);
				SeekBar blau = (SeekBar) dialog.findViewById(R.id.blau);

				applySeekBars(MainActivity.this, rot, gruen, blau);
			}
		});

		HeuteImgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SeekBar heuteRot = (SeekBar) dialog.findViewById(R.id.heuteRot);
				SeekBar heuteGruen = (SeekBar) dialog
						.findViewById(R.id.heuteGruen);
				SeekBar heuteBlau = (SeekBar) dialog
						.findViewById(R.id.heuteBlau);

				applySeekBars(MainActivity.this, heuteRot, heuteGruen, heuteBlau);
			}
		});

		FeriImgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SeekBar ferienRot = (SeekBar) dialog
						.findViewById(R.id.holidayRot);
				SeekBar ferienGruen = (SeekBar) dialog
						.findViewById(R.id.holidayGruen);
				SeekBar ferienBlau = (SeekBar) dialog
						.findViewById(R.id.holidayBlau);

				applySeekBars(MainActivity.this, ferienRot, ferienGruen, ferienBlau);
			}
		});

		KeinDienstImgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SeekBar keinDienstRot = (SeekBar) dialog
						.findViewById(R.id.emptyDayRot);
				SeekBar keinDienstGruen = (SeekBar) dialog
						.findViewById(R.id.emptyDayGruen);
				SeekBar keinDienstBlau = (SeekBar) dialog
						.findViewById(R.id.emptyDayBlau);

				applySeekBars(MainActivity.this, keinDienstRot, keinDienstGruen,
						keinDienstBlau);
			}
		});

		// tableRow0 holds only the preview cell. Every handler below reads it back with
		// getChildAt(0) and casts it to ShiftCellView, so the row must keep a ShiftCellView as its
		// first child.
		TableRow tableRowX = (TableRow) dialog.findViewById(R.id.tableRow0);

		// The first preview uses cellSize for its edges. Cells rebuilt by the size buttons use
		// cellSizeOf(MainActivity.this) for width and height instead.
		ShiftCellView dayButton = new ShiftCellView(context);
		/** Vorschaufeld */
		dayButton.setWidth(cellSize);
		dayButton.setHeight(cellSize);
		dayButton.setMainColor(Color.RED);
		dayButton.setTextSize(textSize);
		dayButton.setRahmenWidth(borderWidth);
		dayButton.setShowFrame(true);
		dayButton.setText("00");
		// The default text size is 47% of the cell edge, truncated; e.g. cellSize 60 gives 28.
		// Precedence: a nonzero textSize wins, then the preview cell's own size if positive, then
		// this 47% value.
		int textSiz = (int) (cellSize * 0.47);
		if (textSize == 0) {
			if (dayButton.getTextSize() > 0) {
				textSiz = dayButton.getTextSize();
			}
		} else {
			textSiz = textSize;
		}
		textView_Text.setText(padTwoDigits2(textSiz));
		// The border field starts from what the cell reports after setRahmenWidth(borderWidth),
		// not from borderWidth directly.
		textView_Rahmen.setText(padTwoDigits2(dayButton.getRahmenSize()));
		tableRowX.addView(dayButton);
		textButUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				TextView textView_Text = (TextView) dialog
						.findViewById(R.id.textSize);
				TableRow tableRowX = (TableRow) dialog
						.findViewById(R.id.tableRow0);
				ShiftCellView dayButton = (ShiftCellView) tableRowX
						.getChildAt(0);
				int rahmen = dayButton.getRahmenSize();
				int Textgroesse = dayButton.getTextSize();
				// Border and text size are read from the old cell before removeAllViews drops it.
				// The replacement cell starts from these copies.
				tableRowX.removeAllViews();
				dayButton = new ShiftCellView(getAppContext(MainActivity.this));
				/** Vorschaufeld */
				dayButton.setWidth(cellSizeOf(MainActivity.this));
				dayButton.setHeight(cellSizeOf(MainActivity.this));
				dayButton.setMainColor(Color.RED);
				dayButton.setShowFrame(true);
				dayButton.setRahmenWidth(rahmen);
				dayButton.setTextSize(Textgroesse);
				// The text field, not the cell, holds the size being edited. It is only ever
				// written with a padded number, so parseInt sees digits; any other text would
				// throw NumberFormatException.
				int FSize = Integer.parseInt(textView_Text.getText().toString());
				// The upper cap is half of cellSizeOf(MainActivity.this), using integer
				// division. This is the same value used for the cell's width and height, so e.g.
				// 61 caps the size at 30. A value already at or above the cap stays unchanged.
				if (FSize < cellSizeOf(MainActivity.this) / 2) {
					FSize += 1;
				}
				textView_Text.setText(padTwoDigitsStatic(MainActivity.this,
						FSize));
				// This overrides the size copied from the old cell a few lines up, so the preview
				// shows the field's value.
				dayButton.setTextSize(FSize);
				dayButton.setText("00");
				tableRowX.addView(dayButton);
			}
		});
		textButDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				TextView textView_Text = (TextView) dialog
						.findViewById(R.id.textSize);
				TableRow tableRowX = (TableRow) dialog
						.findViewById(R.id.tableRow0);
				ShiftCellView dayButton = (ShiftCellView) tableRowX
						.getChildAt(0);
				int rahmen = dayButton.getRahmenSize();
				int Textgroesse = dayButton.getTextSize();
				tableRowX.removeAllViews();
				dayButton = new ShiftCellView(getAppContext(MainActivity.this));
				/** Vorschaufeld */
				dayButton.setWidth(cellSizeOf(MainActivity.this));
				dayButton.setHeight(cellSizeOf(MainActivity.this));
				dayButton.setMainColor(Color.RED);
				dayButton.setShowFrame(true);
				dayButton.setRahmenWidth(rahmen);
				dayButton.setTextSize(Textgroesse);
				int FSize = Integer.parseInt(textView_Text.getText().toString());
				// The lower bound is 1; a press at 1 leaves the size at 1.
				if (FSize > 1) {
					FSize -= 1;
				}
				textView_Text.setText(padTwoDigitsStatic(MainActivity.this,
						FSize));
				dayButton.setTextSize(FSize);
				dayButton.setText("00");
				tableRowX.addView(dayButton);
			}
		});
		rahmenButUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				TextView textView_Text = (TextView) dialog
						.findViewById(R.id.rahmenSize);
				TableRow tableRowX = (TableRow) dialog
						.findViewById(R.id.tableRow0);
				ShiftCellView dayButton = (ShiftCellView) tableRowX
						.getChildAt(0);
				int rahmen = dayButton.getRahmenSize();
				int Textgroesse = dayButton.getTextSize();
				tableRowX.removeAllViews();
				dayButton = new ShiftCellView(getAppContext(MainActivity.this));
				/** Vorschaufeld */
				dayButton.setWidth(cellSizeOf(MainActivity.this));
				dayButton.setHeight(cellSizeOf(MainActivity.this));
				dayButton.setMainColor(Color.RED);
				dayButton.setShowFrame(true);
				dayButton.setRahmenWidth(rahmen);
				dayButton.setTextSize(Textgroesse);
				int RahmSize = Integer.parseInt(textView_Text.getText()
						.toString());
				// Same cap as for the text size: half of cellSizeOf(MainActivity.this), rounded
				// down.
				if (RahmSize < cellSizeOf(MainActivity.this) / 2) {
					RahmSize += 1;
				}
				textView_Text.setText(padTwoDigitsStatic(MainActivity.this,
						RahmSize));
				dayButton.setRahmenWidth(RahmSize);
				dayButton.setText("00");
				tableRowX.addView(dayButton);
			}
		});
		rahmenButDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				TextView textView_Text = (TextView) dialog
						.findViewById(R.id.rahmenSize);
				TableRow tableRowX = (TableRow) dialog
						.findViewById(R.id.tableRow0);
				ShiftCellView dayButton = (ShiftCellView) tableRowX
						.getChildAt(0);
				int rahmen = dayButton.getRahmenSize();
				int Textgroesse = dayButton.getTextSize();
				tableRowX.removeAllViews();
				dayButton = new ShiftCellView(getAppContext(MainActivity.this));
				/** Vorschaufeld */
				dayButton.setWidth(cellSizeOf(MainActivity.this));
				dayButton.setHeight(cellSizeOf(MainActivity.this));
				dayButton.setMainColor(Color.RED);
				dayButton.setShowFrame(true);
				dayButton.setRahmenWidth(rahmen);
				dayButton.setTextSize(Textgroesse);
				int RahmSize = Integer.parseInt(textView_Text.getText()
						.toString());
				// The border width never drops below 1 through this button.
				if (RahmSize > 1) {
					RahmSize -= 1;
				}
				textView_Text.setText(padTwoDigitsStatic(MainActivity.this,
						RahmSize));
				dayButton.setRahmenWidth(RahmSize);
				dayButton.setText("00");
				tableRowX.addView(dayButton);
			}
		});
		// Listeners are attached only after the bars were seeded from the current colors above.
		// That way those setProgress calls do not run any preview update, and the labels are
		// filled by the explicit code above instead.
		rot.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				updatePreview(0);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				updatePreview(1);
			}

			// This rebuilds the hex from all three bars of the group, so moving any one bar
			// refreshes the whole color label. onProgressChanged fires for every change, and
			// onStopTrackingTouch repeats the same update at the end of a drag.
			public void updatePreview(int completed) {
				SeekBar rot = (SeekBar) dialog.findViewById(R.id.rot);
				SeekBar gruen = (SeekBar) dialog.findViewById(R.id.gruen);
				SeekBar blau = (SeekBar) dialog.findViewById(R.id.blau);
				TextView textView_FTagColor = (TextView) dialog
						.findViewById(R.id.ftagColor);
				String quadse = "";
				quadse = rot.getProgress() >= 16 ? Integer.toHexString(rot
						.getProgress()) : "0"
						+ Integer.toHexString(rot.getProgress());
				quadse = quadse
						+ (gruen.getProgress() >= 16 ? Integer
								.toHexString(gruen.getProgress()) : "0"
								+ Integer.toHexString(gruen.getProgress()));
				quadse = quadse
						+ (blau.getProgress() >= 16 ? Integer.toHexString(blau
								.getProgress()) : "0"
								+ Integer.toHexString(blau.getProgress()));
				textView_FTagColor.setText("#" + quadse.toUpperCase());
				textView_FTagColor.setBackgroundColor(Color.parseColor("#"
						+ quadse.toUpperCase()));
				if (rot.getProgress() >= 128 && gruen.getProgress() >= 128) {
					textView_FTagColor.setTextColor(getResources().getColor(
							R.color.color_text));
				} else {
					textView_FTagColor.setTextColor(getResources().getColor(
							R.color.color_text_grau));
				}
			}
		});

		gruen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				updatePreview(0);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				updatePreview(1);
			}

			public void updatePreview(int completed) {
				SeekBar rot = (SeekBar) dialog.findViewById(R.id.rot);
				SeekBar gruen = (SeekBar) dialog.findViewById(R.id.gruen);
				SeekBar blau = (SeekBar) dialog.findViewById(R.id.blau);
				TextView textView_FTagColor = (TextView) dialog
						.findViewById(R.id.ftagColor);
				String quadse = "";
				quadse = rot.getProgress() >= 16 ? Integer.toHexString(rot
						.getProgress()) : "0"
						+ Integer.toHexString(rot.getProgress());
				quadse = quadse
						+ (gruen.getProgress() >= 16 ? Integer
								.toHexString(gruen.getProgress()) : "0"
								+ Integer.toHexString(gruen.getProgress()));
				quadse = quadse
						+ (blau.getProgress() >= 16 ? Integer.toHexString(blau
								.getProgress()) : "0"
								+ Integer.toHexString(blau.getProgress()));
				textView_FTagColor.setText("#" + quadse.toUpperCase());
				textView_FTagColor.setBackgroundColor(Color.parseColor("#"
						+ quadse.toUpperCase()));
				if (rot.getProgress() >= 128 && gruen.getProgress() >= 128) {
					textView_FTagColor.setTextColor(getResources().getColor(
							R.color.color_text));
				} else {
					textView_FTagColor.setTextColor(getResources().getColor(
							R.color.color_text_grau));
				}
			}
		});

		blau.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				updatePreview(0);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				updatePreview(1);
			}

			public void updatePreview(int completed) {
				SeekBar rot = (SeekBar) dialog.findViewById(R.id.rot);
				SeekBar gruen = (SeekBar) dialog.findViewById(R.id.gruen);
				SeekBar blau = (SeekBar) dialog.findViewById(R.id.blau);
				TextView textView_FTagColor = (TextView) dialog
						.findViewById(R.id.ftagColor);
				String quadse = "";
				quadse = rot.getProgress() >= 16 ? Integer.toHexString(rot
						.getProgress()) : "0"
						+ Integer.toHexString(rot.getProgress());
				quadse = quadse
						+ (gruen.getProgress() >= 16 ? Integer
								.toHexString(gruen.getProgress()) : "0"
								+ Integer.toHexString(gruen.getProgress()));
				quadse = quadse
						+ (blau.getProgress() >= 16 ? Integer.toHexString(blau
								.getProgress()) : "0"
								+ Integer.toHexString(blau.getProgress()));
				textView_FTagColor.setText("#" + quadse.toUpperCase());
				textView_FTagColor.setBackgroundColor(Color.parseColor("#"
						+ quadse.toUpperCase()));
				if (rot.getProgress() >= 128 && gruen.getProgress() >= 128) {
					textView_FTagColor.setTextColor(getResources().getColor(
							R.color.color_text));
				} else {
					textView_FTagColor.setTextColor(getResources().getColor(
							R.color.color_text_grau));
				}
			}
		});

		heuteRot
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						updatePreview(0);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						updatePreview(1);
					}

					// Same update as for the first color, applied to the heute bars and heuteColor
					// label.
					public void updatePreview(int completed) {
						SeekBar rot = (SeekBar) dialog
								.findViewById(R.id.heuteRot);
						SeekBar gruen = (SeekBar) dialog
								.findViewById(R.id.heuteGruen);
						SeekBar blau = (SeekBar) dialog
								.findViewById(R.id.heuteBlau);
						TextView textView_HeuteColor = (TextView) dialog
								.findViewById(R.id.heuteColor);
						String quadse = "";
						quadse = rot.getProgress() >= 16 ? Integer
								.toHexString(rot.getProgress()) : "0"
								+ Integer.toHexString(rot.getProgress());
						quadse = quadse
								+ (gruen.getProgress() >= 16 ? Integer
										.toHexString(gruen.getProgress()) : "0"
										+ Integer.toHexString(gruen
												.getProgress()));
						quadse = quadse
								+ (blau.getProgress() >= 16 ? Integer
										.toHexString(blau.getProgress()) : "0"
										+ Integer.toHexString(blau
												.getProgress()));
						textView_HeuteColor.setText("#" + quadse.toUpperCase());
						textView_HeuteColor.setBackgroundColor(Color
								.parseColor("#" + quadse.toUpperCase()));
						if (rot.getProgress() >= 128
								&& gruen.getProgress() >= 128) {
							textView_HeuteColor
									.setTextColor(getResources().getColor(
											R.color.color_text));
						} else {
							textView_HeuteColor
									.setTextColor(getResources().getColor(
											R.color.color_text_grau));
						}
					}
				});

		heuteGruen
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						updatePreview(0);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						updatePreview(1);
					}

					public void updatePreview(int completed) {
						SeekBar rot = (SeekBar) dialog
								.findViewById(R.id.heuteRot);
						SeekBar gruen = (SeekBar) dialog
								.findViewById(R.id.heuteGruen);
						SeekBar blau = (SeekBar) dialog
								.findViewById(R.id.heuteBlau);
						TextView textView_HeuteColor = (TextView) dialog
								.findViewById(R.id.heuteColor);
						String quadse = "";
						quadse = rot.getProgress() >= 16 ? Integer
								.toHexString(rot.getProgress()) : "0"
								+ Integer.toHexString(rot.getProgress());
						quadse = quadse
								+ (gruen.getProgress() >= 16 ? Integer
										.toHexString(gruen.getProgress()) : "0"
										+ Integer.toHexString(gruen
												.getProgress()));
						quadse = quadse
								+ (blau.getProgress() >= 16 ? Integer
										.toHexString(blau.getProgress()) : "0"
										+ Integer.toHexString(blau
												.getProgress()));
						textView_HeuteColor.setText("#" + quadse.toUpperCase());
						textView_HeuteColor.setBackgroundColor(Color
								.parseColor("#" + quadse.toUpperCase()));
						if (rot.getProgress() >= 128
								&& gruen.getProgress() >= 128) {
							textView_HeuteColor
									.setTextColor(getResources().getColor(
											R.color.color_text));
						} else {
							textView_HeuteColor
									.setTextColor(getResources().getColor(
											R.color.color_text_grau));
						}
					}
				});

		heuteBlau
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						updatePreview(0);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						updatePreview(1);
					}

					public void updatePreview(int completed) {
						SeekBar rot = (SeekBar) dialog
								.findViewById(R.id.heuteRot);
						SeekBar gruen = (SeekBar) dialog
								.findViewById(R.id.heuteGruen);
						SeekBar blau = (SeekBar) dialog
								.findViewById(R.id.heuteBlau);
						TextView textView_HeuteColor = (TextView) dialog
								.findViewById(R.id.heuteColor);
						String quadse = "";
						quadse = rot.getProgress() >= 16 ? Integer
								.toHexString(rot.getProgress()) : "0"
								+ Integer.toHexString(rot.getProgress());
						quadse = quadse
								+ (gruen.getProgress() >= 16 ? Integer
										.toHexString(gruen.getProgress()) : "0"
										+ Integer.toHexString(gruen
												.getProgress()));
						quadse = quadse
								+ (blau.getProgress() >= 16 ? Integer
										.toHexString(blau.getProgress()) : "0"
										+ Integer.toHexString(blau
												.getProgress()));
						textView_HeuteColor.setText("#" + quadse.toUpperCase());
						textView_HeuteColor.setBackgroundColor(Color
								.parseColor("#" + quadse.toUpperCase()));
						if (rot.getProgress() >= 128
								&& gruen.getProgress() >= 128) {
							textView_HeuteColor
									.setTextColor(getResources().getColor(
											R.color.color_text));
						} else {
							textView_HeuteColor
									.setTextColor(getResources().getColor(
											R.color.color_text_grau));
						}
					}
				});

		ferienRot
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						updatePreview(0);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						updatePreview(1);
					}

					// Same update as for the first color, applied to the holiday bars and
					// holidayColor label.
					public void updatePreview(int completed) {
						SeekBar rot = (SeekBar) dialog
								.findViewById(R.id.holidayRot);
						SeekBar gruen = (SeekBar) dialog
								.findViewById(R.id.holidayGruen);
						SeekBar blau = (SeekBar) dialog
								.findViewById(R.id.holidayBlau);
						TextView textView_FeriColor = (TextView) dialog
								.findViewById(R.id.holidayColor);
						String quadse = "";
						quadse = rot.getProgress() >= 16 ? Integer
								.toHexString(rot.getProgress()) : "0"
								+ Integer.toHexString(rot.getProgress());
						quadse = quadse
								+ (gruen.getProgress() >= 16 ? Integer
										.toHexString(gruen.getProgress()) : "0"
										+ Integer.toHexString(gruen
												.getProgress()));
						quadse = quadse
								+ (blau.getProgress() >= 16 ? Integer
										.toHexString(blau.getProgress()) : "0"
										+ Integer.toHexString(blau
												.getProgress()));
						textView_FeriColor.setText("#" + quadse.toUpperCase());
						textView_FeriColor.setBackgroundColor(Color
								.parseColor("#" + quadse.toUpperCase()));
						if (rot.getProgress() >= 128
								&& gruen.getProgress() >= 128) {
							textView_FeriColor
									.setTextColor(getResources().getColor(
											R.color.color_text));
						} else {
							textView_FeriColor
									.setTextColor(getResources().getColor(
											R.color.color_text_grau));
						}
					}
				});

		ferienGruen
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						updatePreview(0);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						updatePreview(1);
					}

					public void updatePreview(int completed) {
						SeekBar rot = (SeekBar) dialog
								.findViewById(R.id.holidayRot);
						SeekBar gruen = (SeekBar) dialog
								.findViewById(R.id.holidayGruen);
						SeekBar blau = (SeekBar) dialog
								.findViewById(R.id.holidayBlau);
						TextView textView_FeriColor = (TextView) dialog
								.findViewById(R.id.holidayColor);
						String quadse = "";
						quadse = rot.getProgress() >= 16 ? Integer
								.toHexString(rot.getProgress()) : "0"
								+ Integer.toHexString(rot.getProgress());
						quadse = quadse
								+ (gruen.getProgress() >= 16 ? Integer
										.toHexString(gruen.getProgress()) : "0"
										+ Integer.toHexString(gruen
												.getProgress()));
						quadse = quadse
								+ (blau.getProgress() >= 16 ? Integer
										.toHexString(blau.getProgress()) : "0"
										+ Integer.toHexString(blau
												.getProgress()));
						textView_FeriColor.setText("#" + quadse.toUpperCase());
						textView_FeriColor.setBackgroundColor(Color
								.parseColor("#" + quadse.toUpperCase()));
						if (rot.getProgress() >= 128
								&& gruen.getProgress() >= 128) {
							textView_FeriColor
									.setTextColor(getResources().getColor(
											R.color.color_text));
						} else {
							textView_FeriColor
									.setTextColor(getResources().getColor(
											R.color.color_text_grau));
						}
					}
				});

		ferienBlau
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						updatePreview(0);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						updatePreview(1);
					}

					public void updatePreview(int completed) {
						SeekBar rot = (SeekBar) dialog
								.findViewById(R.id.holidayRot);
						SeekBar gruen = (SeekBar) dialog
								.findViewById(R.id.holidayGruen);
						SeekBar blau = (SeekBar) dialog
								.findViewById(R.id.holidayBlau);
						TextView textView_FeriColor = (TextView) dialog
								.findViewById(R.id.holidayColor);
						String quadse = "";
						quadse = rot.getProgress() >= 16 ? Integer
								.toHexString(rot.getProgress()) : "0"
								+ Integer.toHexString(rot.getProgress());
						quadse = quadse
								+ (gruen.getProgress() >= 16 ? Integer
										.toHexString(gruen.getProgress()) : "0"
										+ Integer.toHexString(gruen
												.getProgress()));
						quadse = quadse
								+ (blau.getProgress() >= 16 ? Integer
										.toHexString(blau.getProgress()) : "0"
										+ Integer.toHexString(blau
												.getProgress()));
						textView_FeriColor.setText("#" + quadse.toUpperCase());
						textView_FeriColor.setBackgroundColor(Color
								.parseColor("#" + quadse.toUpperCase()));
						if (rot.getProgress() >= 128
								&& gruen.getProgress() >= 128) {
							textView_FeriColor
									.setTextColor(getResources().getColor(
											R.color.color_text));
						} else {
							textView_FeriColor
									.setTextColor(getResources().getColor(
											R.color.color_text_grau));
						}
					}
				});

		keinDienstRot
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						updatePreview(0);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						updatePreview(1);
					}

					// Same update as for the first color, applied to the emptyDay bars and
					// emptyDayColor label.
					public void updatePreview(int completed) {
						SeekBar rot = (SeekBar) dialog
								.findViewById(R.id.emptyDayRot);
						SeekBar gruen = (SeekBar) dialog
								.findViewById(R.id.emptyDayGruen);
						SeekBar blau = (SeekBar) dialog
								.findViewById(R.id.emptyDayBlau);
						TextView textView_LeereFeldColor = (TextView) dialog
								.findViewById(R.id.emptyDayColor);
						String quadse = "";
						quadse = rot.getProgress() >= 16 ? Integer
								.toHexString(rot.getProgress()) : "0"
								+ Integer.toHexString(rot.getProgress());
						quadse = quadse
								+ (gruen.getProgress() >= 16 ? Integer
										.toHexString(gruen.getProgress()) : "0"
										+ Integer.toHexString(gruen
												.getProgress()));
						quadse = quadse
								+ (blau.getProgress() >= 16 ? Integer
										.toHexString(blau.getProgress()) : "0"
										+ Integer.toHexString(blau
												.getProgress()));
						textView_LeereFeldColor
								.setText("#" + quadse.toUpperCase());
						textView_LeereFeldColor.setBackgroundColor(Color
								.parseColor("#" + quadse.toUpperCase()));
						if (rot.getProgress() >= 128
								&& gruen.getProgress() >= 128) {
							textView_LeereFeldColor
									.setTextColor(getResources().getColor(
											R.color.color_text));
						} else {
							textView_LeereFeldColor
									.setTextColor(getResources().getColor(
											R.color.color_text_grau));
						}
					}
				});

		keinDienstGruen
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						updatePreview(0);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						updatePreview(1);
					}

					public void updatePreview(int completed) {
						SeekBar rot = (SeekBar) dialog
								.findViewById(R.id.emptyDayRot);
						SeekBar gruen = (SeekBar) dialog
								.findViewById(R.id.emptyDayGruen);
						SeekBar blau = (SeekBar) dialog
								.findViewById(R.id.emptyDayBlau);
						TextView textView_LeereFeldColor = (TextView) dialog
								.findViewById(R.id.emptyDayColor);
						String quadse = "";
						quadse = rot.getProgress() >= 16 ? Integer
								.toHexString(rot.getProgress()) : "0"
								+ Integer.toHexString(rot.getProgress());
						quadse = quadse
								+ (gruen.getProgress() >= 16 ? Integer
										.toHexString(gruen.getProgress()) : "0"
										+ Integer.toHexString(gruen
												.getProgress()));
						quadse = quadse
								+ (blau.getProgress() >= 16 ? Integer
										.toHexString(blau.getProgress()) : "0"
										+ Integer.toHexString(blau
												.getProgress()));
						textView_LeereFeldColor
								.setText("#" + quadse.toUpperCase());
						textView_LeereFeldColor.setBackgroundColor(Color
								.parseColor("#" + quadse.toUpperCase()));
						if (rot.getProgress() >= 128
								&& gruen.getProgress() >= 128) {
							textView_LeereFeldColor
									.setTextColor(getResources().getColor(
											R.color.color_text));
						} else {
							textView_LeereFeldColor
									.setTextColor(getResources().getColor(
											R.color.color_text_grau));
						}
					}
				});

		keinDienstBlau
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						updatePreview(0);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						updatePreview(1);
					}

					public void updatePreview(int completed) {
						SeekBar rot = (SeekBar) dialog
								.findViewById(R.id.emptyDayRot);
						SeekBar gruen = (SeekBar) dialog
								.findViewById(R.id.emptyDayGruen);
						SeekBar blau = (SeekBar) dialog
								.findViewById(R.id.emptyDayBlau);
						TextView textView_LeereFeldColor = (TextView) dialog
								.findViewById(R.id.emptyDayColor);
						String quadse = "";
						quadse = rot.getProgress() >= 16 ? Integer
								.toHexString(rot.getProgress()) : "0"
								+ Integer.toHexString(rot.getProgress());
						quadse = quadse
								+ (gruen.getProgress() >= 16 ? Integer
										.toHexString(gruen.getProgress()) : "0"
										+ Integer.toHexString(gruen
												.getProgress()));
						quadse = quadse
								+ (blau.getProgress() >= 16 ? Integer
										.toHexString(blau.getProgress()) : "0"
										+ Integer.toHexString(blau
												.getProgress()));
						textView_LeereFeldColor
								.setText("#" + quadse.toUpperCase());
						textView_LeereFeldColor.setBackgroundColor(Color
								.parseColor("#" + quadse.toUpperCase()));
						if (rot.getProgress() >= 128
								&& gruen.getProgress() >= 128) {
							textView_LeereFeldColor
									.setTextColor(getResources().getColor(
											R.color.color_text));
						} else {
							textView_LeereFeldColor
									.setTextColor(getResources().getColor(
											R.color.color_text_grau));
						}
					}
				});

		// Close dismisses without writing anything, so slider and size changes made in the dialog
		// are discarded.
		buttonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				unlockOrientationFor(MainActivity.this);
			}
		});

		// Save takes the text and border sizes from the preview cell and the colors from the
		// twelve bars. The size text fields are not read here.
		buttonSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				TableRow tableRowX = (TableRow) dialog
						.findViewById(R.id.tableRow0);
				SeekBar rot = (SeekBar) dialog.findViewById(R.id.rot);
				SeekBar gruen = (SeekBar) dialog.findViewById(R.id.gruen);
				SeekBar blau = (SeekBar) dialog.findViewById(R.id.blau);
				SeekBar heuteRot = (SeekBar) dialog.findViewById(R.id.heuteRot);
				SeekBar heuteGruen = (SeekBar) dialog
						.findViewById(R.id.heuteGruen);
				SeekBar heuteBlau = (SeekBar) dialog
						.findViewById(R.id.heuteBlau);
				SeekBar ferienRot = (SeekBar) dialog
						.findViewById(R.id.holidayRot);
				SeekBar ferienGruen = (SeekBar) dialog
						.findViewById(R.id.holidayGruen);
				SeekBar ferienBlau = (SeekBar) dialog
						.findViewById(R.id.holidayBlau);
				SeekBar keinDienstRot = (SeekBar) dialog
						.findViewById(R.id.emptyDayRot);
				SeekBar keinDienstGruen = (SeekBar) dialog
						.findViewById(R.id.emptyDayGruen);
				SeekBar keinDienstBlau = (SeekBar) dialog
						.findViewById(R.id.emptyDayBlau);

				String quadse = "";

				// Farbwerte als zweistellige Hex-Zahlen je Kanal
				quadse = rot.getProgress() >= 16 ? Integer.toHexString(rot
						.getProgress()) : "0"
						+ Integer.toHexString(rot.getProgress());
				quadse = quadse
						+ (gruen.getProgress() >= 16 ? Integer
								.toHexString(gruen.getProgress()) : "0"
								+ Integer.toHexString(gruen.getProgress()));
				quadse = quadse
						+ (blau.getProgress() >= 16 ? Integer.toHexString(blau
								.getProgress()) : "0"
								+ Integer.toHexString(blau.getProgress()));
				// quadse is rebuilt for each color, so each result is copied out before the next
				// color overwrites it.
				String quadseFTagP = quadse;
				quadse = heuteRot.getProgress() >= 16 ? Integer
						.toHexString(heuteRot.getProgress()) : "0"
						+ Integer.toHexString(heuteRot.getProgress());
				quadse = quadse
						+ (heuteGruen.getProgress() >= 16 ? Integer
								.toHexString(heuteGruen.getProgress()) : "0"
								+ Integer.toHexString(heuteGruen.getProgress()));
				quadse = quadse
						+ (heuteBlau.getProgress() >= 16 ? Integer
								.toHexString(heuteBlau.getProgress()) : "0"
								+ Integer.toHexString(heuteBlau.getProgress()));
				String quadseHeuteP = quadse;
				quadse = ferienRot.getProgress() >= 16 ? Integer
						.toHexString(ferienRot.getProgress()) : "0"
						+ Integer.toHexString(ferienRot.getProgress());
				quadse = quadse
						+ (ferienGruen.getProgress() >= 16 ? Integer
								.toHexString(ferienGruen.getProgress()) : "0"
								+ Integer.toHexString(ferienGruen.getProgress()));
				quadse = quadse
						+ (ferienBlau.getProgress() >= 16 ? Integer
								.toHexString(ferienBlau.getProgress()) : "0"
								+ Integer.toHexString(ferienBlau.getProgress()));
				String quadseFeriP = quadse;
				quadse = keinDienstRot.getProgress() >= 16 ? Integer
						.toHexString(keinDienstRot.getProgress()) : "0"
						+ Integer.toHexString(keinDienstRot.getProgress());
				quadse = quadse
						+ (keinDienstGruen.getProgress() >= 16 ? Integer
								.toHexString(keinDienstGruen.getProgress())
								: "0"
										+ Integer.toHexString(keinDienstGruen
												.getProgress()));
				quadse = quadse
						+ (keinDienstBlau.getProgress() >= 16 ? Integer
								.toHexString(keinDienstBlau.getProgress()) : "0"
								+ Integer.toHexString(keinDienstBlau
										.getProgress()));
				String quadseKeinDP = quadse;

				// Child 0 is either the cell added when the dialog opened or the last one rebuilt
				// by a size button.
				ShiftCellView dayButton = (ShiftCellView) tableRowX
						.getChildAt(0);
				int rahmen = dayButton.getRahmenSize();
				int Textgroesse = dayButton.getTextSize();

				RosterDatabase DB = new RosterDatabase(
						getAppContext(MainActivity.this));
				// Each setting is updated when getSetting finds it and inserted otherwise. Sizes
				// are stored as decimal strings and colors as "#RRGGBB" in upper case.
				if (DB.getSetting("viewTextSize",
						MainActivity.getProfileId(MainActivity.this)) != null) {
					DB.updateSetting("viewTextSize",
							Integer.toString(Textgroesse),
							MainActivity.getProfileId(MainActivity.this));
				} else {
					DB.insertSetting("viewTextSize",
							Integer.toString(Textgroesse),
							MainActivity.getProfileId(MainActivity.this));
				}
				if (DB.getSetting("viewRahmenSize",
						MainActivity.getProfileId(MainActivity.this)) != null) {
					DB.updateSetting("viewRahmenSize",
							Integer.toString(rahmen),
							MainActivity.getProfileId(MainActivity.this));
				} else {
					DB.insertSetting("viewRahmenSize",
							Integer.toString(rahmen),
							MainActivity.getProfileId(MainActivity.this));
				}
				if (DB.getSetting("ftag_color",
						MainActivity.getProfileId(MainActivity.this)) != null) {
					DB.updateSetting("ftag_color", "#"
							+ quadseFTagP.toUpperCase(),
							MainActivity.getProfileId(MainActivity.this));
				} else {
					DB.insertSetting("ftag_color", "#"
							+ quadseFTagP.toUpperCase(),
							MainActivity.getProfileId(MainActivity.this));
				}
				if (DB.getSetting("heute_color",
						MainActivity.getProfileId(MainActivity.this)) != null) {
					DB.updateSetting("heute_color", "#"
							+ quadseHeuteP.toUpperCase(),
							MainActivity.getProfileId(MainActivity.this));
				} else {
					DB.insertSetting("heute_color", "#"
							+ quadseHeuteP.toUpperCase(),
							MainActivity.getProfileId(MainActivity.this));
				}
				if (DB.getSetting("urlaub_color",
						MainActivity.getProfileId(MainActivity.this)) != null) {
					DB.updateSetting("urlaub_color", "#"
							+ quadseFeriP.toUpperCase(),
							MainActivity.getProfileId(MainActivity.this));
				} else {
					DB.insertSetting("urlaub_color", "#"
							+ quadseFeriP.toUpperCase(),
							MainActivity.getProfileId(MainActivity.this));
				}
				if (DB.getSetting("keinDienst_color",
						MainActivity.getProfileId(MainActivity.this)) != null) {
					DB.updateSetting("keinDienst_color", "#"
							+ quadseKeinDP.toUpperCase(),
							MainActivity.getProfileId(MainActivity.this));
				} else {
					DB.insertSetting("keinDienst_color", "#"
							+ quadseKeinDP.toUpperCase(),
							MainActivity.getProfileId(MainActivity.this));
				}

				// The database is written first, then the same numbers are set in memory. The
				// layout is refreshed only after the dialog is dismissed.
				MainActivity.setTextSize(MainActivity.this, Textgroesse);
				MainActivity.setBorderWidth(MainActivity.this, rahmen);
				// The strings carry no alpha digits, so Color.parseColor returns fully opaque
				// colors (alpha 0xFF). Any alpha in the previous values is dropped on save.
				MainActivity.setFtagColor(MainActivity.this,
						Color.parseColor("#" + quadseFTagP.toUpperCase()));
				MainActivity.setTodayColor(MainActivity.this,
						Color.parseColor("#" + quadseHeuteP.toUpperCase()));
				MainActivity.setFerienColor(MainActivity.this,
						Color.parseColor("#" + quadseFeriP.toUpperCase()));
				MainActivity.setEmptyDayColor(MainActivity.this,
						Color.parseColor("#" + quadseKeinDP.toUpperCase()));

				dialog.dismiss();
				MainActivity.this.refreshLayout();
			}
		});

		dialog.show();
	}



    private boolean rotateIsLocked = false;
    private boolean loadData = false;
    private int mDirection = 0;
    private String bemerkungStandard = "";


    /**
     * Starts the upload at once only when bemerkungVisible is set. Otherwise the file is kept in pendingFile and
     * flagged by hasData.
     */
    public void importFile(File data) {

        if (bemerkungVisible) {

            UploadTask updTask =
                    new UploadTask(MainActivity.this.context, helper, "", data, MainActivity.this);
            updTask.execute();

        } else {

            // remember the file until the upload can be started
            hasData = true;
            pendingFile = data;

        }

    }

    /**
     * Only message code 1 shows a dialog. Any other value does nothing.
     */
    public void showLegendError(int message) {

        if (message == 1) {

            AlertDialog.Builder alert = new AlertDialog.Builder(context);

            alert.setTitle(getResources().getString(R.string.alert_titleError));
            alert.setMessage(getResources().getString(R.string.alert_meldung_errorLegende));
            alert.setCancelable(true);
            alert.setPositiveButton(getResources().getString(R.string.button_newLegend), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                    dialog.dismiss();

                    RosterDatabase dbHelper = new RosterDatabase(getAppContext(MainActivity.this));

                    // A null setting means there is no row for user 1 yet, so it is inserted.
                    // Otherwise the existing row is overwritten. The activity is relaunched after
                    // the write.
                    if (dbHelper.getSetting("multiusershift", 1) == null) {

                        dbHelper.insertSetting("multiusershift", "multiusershift_failed", 1);

                    } else {

                        dbHelper.updateSetting("multiusershift", "multiusershift_failed", 1);

                    }

                    dbHelper.close();

                    relaunch();
                }
            });
            alert.setNegativeButton(getResources().getString(R.string.button_support), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();

                    try {

                        final Dialog load = new Dialog(getAppContext(MainActivity.this));

                        load.setContentView(R.layout.load);
                        load.setTitle(getAppContext(MainActivity.this).getResources().getText(R.string.load_title));
                        load.show();

                        TextView load_txt = (TextView) load.findViewById(R.id.load_info);
                        load_txt.setText(" . . . " +
                                getAppContext(MainActivity.this).getResources().getText(R.string.button_backup) +
                                " - Support");

                        // The load dialog is already showing when it is handed to the task. The
                        // flags and error text mark this backup as a support share for the missing
                        // legend case.
                        BackupTask backupTask =
                                new BackupTask(getAppContext(MainActivity.this),
                                        getResources().getString(R.string.app_name),
                                        load,
                                        MainActivity.this);
                        backupTask.setShareAfter(true);
                        backupTask.setSupport(true);
                        backupTask.setErrorText("missing legend 001");

                        backupTask.execute();
                    } catch (ActivityNotFoundException e) {

                    }
                }
            });

            alert.show();

        }

    }

    /**
     * The title takes its month from getMonthName() and its year from the chosen day's calendar.
     */
    public void showStatistics(int i) {

        Calendar newCal = getDayCalendar(i);
        final Dialog statistik = new Dialog(this);

        statistik.setContentView(R.layout.statistik);
        statistik.setTitle(getMonthName() + " " + newCal.get(Calendar.YEAR));

        ScrollView sc = (ScrollView) statistik.findViewById(R.id.scrollView1);
        sc.getLayoutParams().width = screenWidth - 20;

        StatisticsTableTask stTableTask =
                new StatisticsTableTask(MainActivity.this.context, profileId, firstDayOfWeek, shiftList, newCal, screenWidth,
                        advancedMenu, statistik);
        stTableTask.execute();

        statistik.show();

        final Button btnClose = (Button) statistik.findViewById(R.id.button_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statistik.dismiss();
            }
        });

    }

    /**
     * i is the day index used by getDayCalendar. This always returns true.
     */
    public boolean showHourCounter(int i) {

        final Dialog std_zaehler = new Dialog(this);

        std_zaehler.setContentView(R.layout.std_zaehler);
        std_zaehler.setTitle(getResources().getText(R.string.stdzaehler));

        // Reference to dialog elements
        TextView ftag = (TextView) std_zaehler.findViewById(R.id.infoFtag);
        TextView datum = (TextView) std_zaehler.findViewById(R.id.datum);
        TextView info1 = (TextView) std_zaehler.findViewById(R.id.info1);
        TextView info2 = (TextView) std_zaehler.findViewById(R.id.info2);
        TextView textInfo = (TextView) std_zaehler.findViewById(R.id.textInfo);
        TextView textView1 = (TextView) std_zaehler.findViewById(R.id.textView1);
        Button button3 = (Button) std_zaehler.findViewById(R.id.button3);
        Button button4 = (Button) std_zaehler.findViewById(R.id.button4);
        EditText editText1 = (EditText) std_zaehler.findViewById(R.id.editText1);
        EditText bemText = (EditText) std_zaehler.findViewById(R.id.editTextBem);
        ImageButton iB = (ImageButton) std_zaehler.findViewById(R.id.imageButton1);
        ScrollView sv = (ScrollView) std_zaehler.findViewById(R.id.scrollView1);

        sv.getLayoutParams().width = screenWidth;

        textInfo.setText(getResources().getString(R.string.stdzaehler_load));

        Calendar pickedCal = getDayCalendar(i);

        datum.setText( formatDate2(pickedCal.get(Calendar.DAY_OF_MONTH), pickedCal.get(Calendar.MONTH) + 1, pickedCal.get(Calendar.YEAR)));

        textView1.setText(Integer.toString(i));
        editText1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        datum.setWidth((screenWidth / 2) - 20);
        info1.setWidth((screenWidth / 2) - 20);
        info2.setWidth((screenWidth / 2) - 20);

        editText1.setWidth((screenWidth / 3) - 20);
        bemText.setWidth(screenWidth - 20);

        if (advancedMenu) {
            String toastText = "";

            RosterDatabase dbHelper = new RosterDatabase(context);

            String state = dbHelper.getSetting("bundesland", profileId);

            if (state != null) {

                // holidayName gets the zero-based month straight from Calendar, unlike the
                // formatDate calls, which add 1.
                HolidayCalendar ftList = new HolidayCalendar(context, pickedCal.get(Calendar.YEAR));

                toastText = ftList.holidayName(pickedCal.get(Calendar.DAY_OF_MONTH), pickedCal.get(Calendar.MONTH), state);
            }

            dbHelper.close();

            // An empty name hides the holiday line. Without advancedMenu its visibility stays as
            // the layout sets it.
            if (toastText.toString().equals("")) {
                ftag.setVisibility(View.GONE);
            } else {
                ftag.setVisibility(View.VISIBLE);
                ftag.setText(toastText);
            }
        }

        TimeTotals timeTotals;

        // Both lookups use the key from formatDate, not the display text of formatDate2, which
        // depends on a setting.
        String choosenDate =
                formatDate(pickedCal.get(Calendar.DAY_OF_MONTH), pickedCal.get(Calendar.MONTH) + 1, pickedCal.get(Calendar.YEAR));

        RosterDatabase dbHelper = new RosterDatabase(context);

        timeTotals = dbHelper.getDutyTime(choosenDate, profileId);

        PlanRecord planEntry = dbHelper.getDutyByDate(choosenDate, profileId);

        if (planEntry != null) {
            bemText.setText(planEntry.getLabel());
        }

        dbHelper.close();

        // The counter dialog is shown only when times exist for the day. Otherwise the alert leads
        // to the shift editor, and the listeners below are still attached to the dialog that was
        // never shown.
        if (timeTotals != null) {

            // The field shows whole hours, a dot, then the rest value as returned by
            // padTwoDigits2, the same form button3 splits again.
            editText1.setText(Integer.toString(timeTotals.getOvertimeHours()) + "." + padTwoDigits2(timeTotals.getRestHours()));
            textView1.setText(Integer.toString(timeTotals.getDutyId()));

            WorkHoursTask wTask =
                    new WorkHoursTask(MainActivity.this.context, profileId, firstDayOfWeek, pickedCal, hoursFactor, screenWidth,
                            advancedMenu, std_zaehler);
            wTask.execute();

            std_zaehler.show();

        } else {

            editText1.setText(formatDecimal(0.0));

            AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this.context);
            alert.setTitle(getResources().getString(R.string.alert_title));
            alert.setMessage(getResources().getString(R.string.alert_meldung3));
            alert.setCancelable(true);
            alert.setNeutralButton(context.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                    showEditShiftDialog(i);

                    dialog.dismiss();

                    std_zaehler.dismiss();
                }
            });

            alert.show();

        }

        final Dialog fStd_zaehler = std_zaehler;

        iB.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                final Dialog std_time = new Dialog(getAppContext(MainActivity.this));

                std_time.setContentView(R.layout.timepicker);
                std_time.setTitle(MainActivity.this.getResources().getString(R.string.changetime_title));
                std_time.show();

                final EditText editText1 = (EditText) fStd_zaehler.findViewById(R.id.editText1);
                Button tpok = (Button) std_time.findViewById(R.id.button1);
                Button tpcancel = (Button) std_time.findViewById(R.id.button2);

                final TimePicker tpicker = (TimePicker) std_time.findViewById(R.id.timepicker);

                String checkValue1 = editText1.getText().toString();

                int hour = 0;
                int minute = 0;

                // preset the picker from the decimal hours in the text field
                if (!checkValue1.toString().equals("")) {

                    String[] tmpValues = checkValue1.toString().split("\\.");

                    if (tmpValues.length == 2) {

                        hour = parseIntOf(MainActivity.this, tmpValues[0].toString());
                        // The part after the dot is read as a fraction of an hour, not as minutes:
                        // "7.5" gives 7:30 and "7.25" gives 7:15.
                        minute = (int) (60 * parseDoubleOf(MainActivity.this, "0." + tmpValues[1].toString()));

                    } else if (tmpValues.length == 1) {

                        hour = parseIntOf(MainActivity.this, tmpValues[0].toString());

                    }

                }

                tpicker.setIs24HourView(true);
                tpicker.setCurrentHour(hour);
                tpicker.setCurrentMinute(minute);

                tpok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final EditText editText1 = (EditText) fStd_zaehler.findViewById(R.id.editText1);
                        TimePicker tpicker = (TimePicker) std_time.findViewById(R.id.timepicker);

                        // Clearing focus commits a value still being typed into the picker before
                        // it is read.
                        tpicker.clearFocus();

                        // 7:30 becomes 7.5 decimal hours, and 7:20 becomes 7.333... before
                        // rounding.
                        double hour = ((double) tpicker.getCurrentHour() + ((double) tpicker.getCurrentMinute() / 60));

                        hour = roundDecimal(hour, 2, 0);

                        editText1.setText(formatDouble(MainActivity.this, hour));

                        std_time.dismiss();
                    }
                });

                tpcancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        std_time.dismiss();

                    }
                });

            }

        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView textView1 = (TextView) fStd_zaehler.findViewById(R.id.textView1);
                EditText editText1 = (EditText) fStd_zaehler.findViewById(R.id.editText1);

                EditText editTextBem = (EditText) fStd_zaehler.findViewById(R.id.editTextBem);

                String hoursValue = "";

                // An empty field or a lone dot counts as zero, so the split below still gets two
                // parts.
                if (editText1.getText().toString().equals("") || editText1.getText().toString().equals(".")) {

                    hoursValue = "0.00";

                } else {

                    // The text is parsed and formatted again, so the split sees the string
                    // formatDouble produces.
                    hoursValue = formatDouble(MainActivity.this, parseDoubleOf(MainActivity.this, (editText1.getText().toString())));

                }

                String[] tmpValues = hoursValue.toString().split("\\.");

                TimeTotals timeTotals = new TimeTotals();

                if (tmpValues.length == 2) {

                    timeTotals.setDutyId(parseIntOf(MainActivity.this, textView1.getText().toString()));
                    timeTotals.setOvertimeHours(parseIntOf(MainActivity.this, tmpValues[0]));
                    // The digits after the dot are parsed as a plain integer, so "7.50" stores 50.
                    // How many digits formatDouble writes therefore decides the stored value.
                    timeTotals.setRestHours(parseIntOf(MainActivity.this, tmpValues[1]));

                } else if (tmpValues.length == 1) {

                    timeTotals.setDutyId(Integer.parseInt(textView1.getText().toString()));

                    if (tmpValues[0].toString().equals("")) {
                        timeTotals.setOvertimeHours(0);
                    } else {
                        timeTotals.setOvertimeHours(parseIntOf(MainActivity.this, tmpValues[0]));
                    }

                    timeTotals.setRestHours(0);

                } else {

                    timeTotals.setOvertimeHours(0);
                    timeTotals.setRestHours(0);

                }

                // textView1 supplies the last argument of updateDutyTime and updateDutyNote, the
                // same position saveTimeRange fills with nr. A value of 0 writes nothing, but the
                // dialog still closes and the layout is refreshed.
                if (timeTotals.getDutyId() != 0) {
                    RosterDatabase dbHelper = new RosterDatabase(getAppContext(MainActivity.this));

                    dbHelper.updateDutyTime(timeTotals.getOvertimeHours(), timeTotals.getRestHours(), timeTotals.getDutyId());
                    dbHelper.updateDutyNote(editTextBem.getText().toString(), timeTotals.getDutyId());

                    dbHelper.close();

                }

                fStd_zaehler.dismiss();

                refreshLayout();
            }
        });

        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fStd_zaehler.dismiss();
            }
        });

        return true;

    }

    /**
     * Each button dismisses the menu and then calls unlockOrientationFor, matching
     * applyOrientation at the start. A new button must do the same.
     */
    public boolean showSubMenu(final int i) {

        applyOrientation();

        final Dialog subMenu = new Dialog(context);

        subMenu.setContentView(R.layout.sub_menu);
        subMenu.setTitle(getResources().getString(R.string.subMenuTitle));

        Button button0 = (Button) subMenu.findViewById(R.id.button_subMenu0);
        Button button1 = (Button) subMenu.findViewById(R.id.button_subMenu1);
        Button button2 = (Button) subMenu.findViewById(R.id.button_subMenu2);
        Button button3 = (Button) subMenu.findViewById(R.id.button_subMenu3);
        Button button4 = (Button) subMenu.findViewById(R.id.button_subMenu4);
        Button cancel = (Button) subMenu.findViewById(R.id.button_abbrechen);

        button0.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showDayDetails(i, false);

                subMenu.dismiss();

                unlockOrientationFor(MainActivity.this);

            }

        });

        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showEditShiftDialog(i);

                subMenu.dismiss();

                unlockOrientationFor(MainActivity.this);

            }

        });

        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Without advanced mode this and the statistics button open openProDialog instead.
                if (isAdvancedMode(MainActivity.this)) {
                    checkIndex(MainActivity.this, i);
                } else {
                    openProDialog(MainActivity.this);
                }

                subMenu.dismiss();

                unlockOrientationFor(MainActivity.this);

            }

        });

        button3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showHourCounter(i);

                subMenu.dismiss();

                unlockOrientationFor(MainActivity.this);

            }

        });

        button4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isAdvancedMode(MainActivity.this)) {
                    showStatistics(i);
                } else {
                    openProDialog(MainActivity.this);
                }

                subMenu.dismiss();

                unlockOrientationFor(MainActivity.this);

            }

        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                subMenu.dismiss();

                unlockOrientationFor(MainActivity.this);

            }

        });

        subMenu.show();

        return true;

    }

    /**
     * Stores the duration of the first range minus the duration of the second. Example: second
     * range 12:00–12:30, first range 08:00–16:00. The second range's 30 minutes move the first
     * range's end to 15:30, which leaves 7 hours 30 minutes. The 30 minutes are stored as 50
     * hundredths, so the stored time is 7 and 50.
     */
    public void saveTimeRange(int hoursFrom_Mo,
                              int minFrom_Mo,
                              int hoursTo_Mo,
                              int minTo_Mo,
                              int hoursFrom,
                              int minFrom,
                              int hoursTo,
                              int minTo,
                              int nr) {

        Calendar cal_mt = Calendar.getInstance();

        // All four calendars start from the current date in the same fixed zone, so each
        // difference below is a plain count of milliseconds between two times on that date or the
        // next.
        cal_mt.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        cal_mt.setFirstDayOfWeek(Calendar.MONDAY);

        Calendar cal_ot = Calendar.getInstance();

        cal_ot.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        cal_ot.setFirstDayOfWeek(Calendar.MONDAY);

        Calendar cal_pt = Calendar.getInstance();

        cal_pt.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        cal_pt.setFirstDayOfWeek(Calendar.MONDAY);

        Calendar cal_dt = Calendar.getInstance();

        cal_dt.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        cal_dt.setFirstDayOfWeek(Calendar.MONDAY);

        cal_pt.set(Calendar.HOUR_OF_DAY, hoursFrom);
        cal_pt.set(Calendar.MINUTE, minFrom);
        cal_pt.set(Calendar.SECOND, 0);

        cal_dt.set(Calendar.HOUR_OF_DAY, hoursTo);
        cal_dt.set(Calendar.MINUTE, minTo);
        cal_dt.set(Calendar.SECOND, 0);

        // an end before the start lies on the next day
        if (hoursFrom > hoursTo || (hoursFrom == hoursTo && minFrom > minTo)) {
            cal_dt.set(Calendar.DATE, cal_dt.get(Calendar.DATE) + 1);
        }

        long soll = cal_dt.getTimeInMillis() - cal_pt.getTimeInMillis();

        // Integer division truncates, so any seconds or milliseconds left over are dropped rather
        // than rounded.
        long hours = soll / (1000 * 60 * 60);
        long minutes = (soll / (1000 * 60)) - (hours * 60);

        if (minutes == 0) {
            minutes = cal_dt.get(Calendar.MINUTE) - cal_pt.get(Calendar.MINUTE);
        }

        cal_mt.set(Calendar.HOUR_OF_DAY, hoursFrom_Mo);
        cal_mt.set(Calendar.MINUTE, minFrom_Mo);
        cal_mt.set(Calendar.SECOND, 0);

        // Minutes can go negative here. Calendar is lenient by default, so 16:00 with minute -30
        // rolls back to 15:30.
        cal_ot.set(Calendar.HOUR_OF_DAY, (hoursTo_Mo - (int) hours));
        cal_ot.set(Calendar.MINUTE, (minTo_Mo - (int) minutes));
        cal_ot.set(Calendar.SECOND, 0);

        // Uses the entered end time of the first range, not the shifted one, to decide whether it
        // runs past midnight.
        if (hoursFrom_Mo > hoursTo_Mo || (hoursFrom_Mo == hoursTo_Mo && minFrom_Mo > minTo_Mo)) {
            cal_ot.set(Calendar.DATE, cal_ot.get(Calendar.DATE) + 1);
        }

        soll = cal_ot.getTimeInMillis() - cal_mt.getTimeInMillis();

        hours = soll / (1000 * 60 * 60);
        minutes = (soll / (1000 * 60)) - (hours * 60);

        if (minutes == 0) {
            minutes = cal_ot.get(Calendar.MINUTE) - cal_mt.get(Calendar.MINUTE);
        }

        // minutes as hundredths of an hour
        double restMinutes = (minutes / 60.0) * 100.0;

        // 20 minutes arrive here as 33.33 and are rounded with 0 as the second argument.
        restMinutes = roundDecimal(restMinutes, 0, 0);

        // Puts back the real end time, so updateDutyHours stores the times as entered and not the
        // shifted end.
        cal_ot.set(Calendar.HOUR_OF_DAY, hoursTo_Mo);
        cal_ot.set(Calendar.MINUTE, minTo_Mo);
        cal_ot.set(Calendar.SECOND, 0);

        RosterDatabase dbHelper = new RosterDatabase(MainActivity.this.context);

        dbHelper.updateDutyTime((int) hours, (int) restMinutes, nr);
        dbHelper.updateDutyHours(cal_mt.get(Calendar.HOUR_OF_DAY),
                cal_mt.get(Calendar.MINUTE),
                cal_ot.get(Calendar.HOUR_OF_DAY),
                cal_ot.get(Calendar.MINUTE),
                cal_pt.get(Calendar.HOUR_OF_DAY),
                cal_pt.get(Calendar.MINUTE),
                cal_dt.get(Calendar.HOUR_OF_DAY),
                cal_dt.get(Calendar.MINUTE),
                nr);

        dbHelper.close();

    }

    public void fetchHolidays(String jahr, String land, String bundesland) {

        // Lets this thread do network access without StrictMode rejecting it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        try {

            HolidayFetchTask holidayFetchTask = new HolidayFetchTask(MainActivity.this, this);

            holidayFetchTask.fetchHolidays(HolidayFetchTask.baseUrl("https://www.roster.example") + "/api/api_ferien.php?k=YOUR_API_KEY&j=" +
                    jahr +
                    "&l=" +
                    land +
                    "&bl=" +
                    bundesland);

            holidayFetchTask.execute();

        } catch (Exception e) {

            Log.e("Mein Dienstplan", "Ferien Error: " + e.getMessage());

        }

    }

    /**
     * month is 1-based. Setting "1" gives day/month/year, "2" gives month/day/year, and null or
     * any other value gives day.month.year. Day 5, month 3 gives 05/03, 03/05 or 05.03, after the
     * day name.
     */
    public String formatDate2(int day, int month, int year) {

        Calendar cal = Calendar.getInstance();

        cal.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        cal.setFirstDayOfWeek(firstDayOfWeek);
        // Calendar months start at 0, hence the -1.
        cal.set(year, month - 1, day);

        String dayName = getDayName(cal);

        RosterDatabase dbHelper = new RosterDatabase(context);
        String dateFormat = dbHelper.getSetting("datumformat", profileId);
        dbHelper.close();

        if (dateFormat == null) {

            return dayName +
                    " " +
                    String.format("%02d", day) +
                    "." +
                    String.format("%02d", month) +
                    "." +
                    Integer.toString(year);

        } else if (dateFormat.toString().equals("1")) {

            return dayName +
                    " " +
                    String.format("%02d", day) +
                    "/" +
                    String.format("%02d", month) +
                    "/" +
                    Integer.toString(year);

        } else if (dateFormat.toString().equals("2")) {

            return dayName +
                    " " +
                    String.format("%02d", month) +
                    "/" +
                    String.format("%02d", day) +
                    "/" +
                    Integer.toString(year);

        } else {

            return dayName +
                    " " +
                    String.format("%02d", day) +
                    "." +
                    String.format("%02d", month) +
                    "." +
                    Integer.toString(year);

        }

    }

    /**
     * Fills users only. shiftList is not touched here.
     */
    public void loadLegends() {

        RosterDatabase legendHelper = new RosterDatabase(context);

        users = legendHelper.getUsers();

        legendHelper.close();

    }

    /**
     * The index counts days from 43 days before the current date, so index 43 is the same day as
     * calendar. Lenient Calendar carries the sum across month and year ends. Example: on the 10th,
     * index 0 falls 43 days earlier.
     */
    public Calendar getDayCalendar(int i) {

        Calendar cal = Calendar.getInstance();

        cal.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        cal.setFirstDayOfWeek(firstDayOfWeek);
        // Only the date changes. The time of day stays that of Calendar.getInstance().
        cal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), (calendar.get(Calendar.DATE) - 43) + i);

        return cal;
    }

/*
 * Activity holding the current profile, the user list and the shift data shown on screen; the user
 * dialog below edits the user entries.
 */

	private String lastLabel = "";
	
	/**
	 * Dialog anzeigen, zum ermöglichen der Auswahl des aktuellen Benutzers
	 * @return boolean
	 */
public boolean showUserDialog(){
		
		applyOrientation();
		
		final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.user);
        dialog.setTitle(getResources().getText(R.string.menu_user));
    	dialog.show();

    	Button button_ok = (Button)dialog.findViewById(R.id.button3);
    	Button button_cancel = (Button)dialog.findViewById(R.id.button4);
    	Button button_new = (Button)dialog.findViewById(R.id.button5);
    	Button button_delete = (Button)dialog.findViewById(R.id.button6);
    	final Spinner spinner = (Spinner)dialog.findViewById(R.id.spinner3);
    	EditText name_current = (EditText)dialog.findViewById(R.id.user_name);
    	EditText name_new = (EditText)dialog.findViewById(R.id.neuer_user_name); 

    	// Fields and buttons shown in pairs each get half the screen minus 20, and the single wide
    	// button gets the full width minus 20. For example, with screenWidth 720 the pairs are 340
    	// wide and the new-user button is 700.
    	name_current.setWidth((this.screenWidth/2)-20);
    	name_new.setWidth((this.screenWidth/2)-20);
    	button_new.setWidth(this.screenWidth-20);
    	button_ok.setWidth((this.screenWidth/2)-20);
    	button_cancel.setWidth((this.screenWidth/2)-20);

    	RosterDatabase data = new RosterDatabase(this.context);
    	name_current.setText(data.getUserName(this.profileId));
		data.close();
    	
    	// Wir übergeben die Namen der User an den Auswahl-Spinner
    	String[] user_names = new String[users.size()];
    	// Stays 0 when profileId matches no entry, so the spinner then opens on the first user.
    	// With duplicate ids the last match wins.
    	int actual_id = 0;
    	for(int i = 0; i < users.size(); i++){
    		user_names[i] = ((TeamEntry)users.get(i)).getName();
    		if(this.profileId == ((TeamEntry)users.get(i)).getId()){
    			actual_id = i;
    		}
		}
    	
    	// Spinner positions follow the order of the users list one to one.
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, user_names);
  	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
  	    spinner.setAdapter(adapter);
  	  	spinner.setSelection(actual_id);
  	    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
  
  	    @Override
  	    	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
  	    		// Choosing an entry copies its name into the edit field, so OK renames the chosen
  	    		// user.
  	    		EditText name_current = (EditText)dialog.findViewById(R.id.user_name);
  	    		name_current.setText(((Spinner)dialog.findViewById(R.id.spinner3)).getSelectedItem().toString());
  	    	}
  
  	    	@Override
  	    	public void onNothingSelected(AdapterView<?> arg0) {
  	    	}
  	    });
        
  	  button_ok.setOnClickListener(new View.OnClickListener() {
  			
  			@Override
  			public void onClick(View v) {
  		    	EditText name_current = (EditText)dialog.findViewById(R.id.user_name);
		    	Spinner spinner = (Spinner)dialog.findViewById(R.id.spinner3); 
		    	RosterDatabase db;
		    	
		    	// The spinner position is used directly as an index into the list from
		    	// getUsers, so that list must be in the same order as the spinner entries.
		    	if(MainActivity.getUsers(MainActivity.this).size() >= spinner.getSelectedItemPosition()){
					selectPlan(((TeamEntry)MainActivity.getUsers(MainActivity.this).get(spinner.getSelectedItemPosition())).getId());
				}
  				
  				// Speichere den ausgewählten User als "aktuellen User"
  				db = new RosterDatabase(MainActivity.getAppContext(MainActivity.this));
				// getSetting returns null when no row exists yet. In that case the setting is
				// inserted, otherwise updated, so only one row is kept per key.
				if(db.getSetting("aktueller_user", 1) != null){
					db.updateSetting("aktueller_user", Integer.toString(MainActivity.getProfileId(MainActivity.this)), 1);	
				}
				else{
					db.insertSetting("aktueller_user", Integer.toString(MainActivity.getProfileId(MainActivity.this)), 1);
				}

		    	// selectPlan and the setting write above run even when the name is empty. An empty
		    	// name only adds the alert and leaves the dialog open.
		    	if(name_current.getText().toString().equals("") == false){
					
					// Aktuellen User umbenennen
					db.renameUser(name_current.getText().toString(), MainActivity.getProfileId(MainActivity.this));
					
					// Alle User neu einlesen
					setUsers(MainActivity.this, db.getUsers());
					
					setCompareMode(MainActivity.this, false);
			    	refreshLayout();		            	
	    	    	dialog.dismiss();
				} else {
					// Das Feld darf nicht leer sein!
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getAppContext(MainActivity.this));
					builder.setTitle(getResources().getString(R.string.alert_title));
					builder.setMessage(getResources().getString(R.string.alert_meldung_not_empty));

					builder.setCancelable(true);
	                builder.setNeutralButton(getAppContext(MainActivity.this).getResources().getString(R.string.button_ok),
	                        new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
	                    }
					});
	                
	                AlertDialog alert = builder.create();
					alert.show();
				}
		    	
		    	// Datenbank schliessen
					db.close();
  				
  			}
  		});
  	  
  	  button_cancel.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				dialog.dismiss();
 				MainActivity.unlockOrientationFor(MainActivity.this);
 			}
 		});

  	  button_new.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View ausblenden0) {
				// Adding a user is only possible in advanced mode; otherwise openProDialog is
				// shown instead.
				if(isAdvancedMode(MainActivity.this)){
					EditText neuer_user_name = (EditText)dialog.findViewById(R.id.neuer_user_name);
					final String name = neuer_user_name.getText().toString();
					
					// Перед добавлением пользователя проверим, не пусто ли поле ввода.
					if(name.equals("") == false){
						
						final Dialog dialog_copy = new Dialog(MainActivity.getAppContext(MainActivity.this));
				        dialog_copy.setContentView(R.layout.user_copy);
				        dialog_copy.setTitle(getResources().getText(R.string.menu_user));
				    	dialog_copy.show();
				    	Button button_ok = (Button)dialog_copy.findViewById(R.id.button3);
				    	Spinner spinner = (Spinner)dialog_copy.findViewById(R.id.spinner3);
				    	RadioGroup rb_group = (RadioGroup)dialog_copy.findViewById(R.id.radioButtonGroup);
				    	
				    	// Wir übergeben die Namen der User an den Auswahl-Spinner
				    	String[] user_names = new String[MainActivity.getUsers(MainActivity.this).size()];
				    	for(int i = 0; i < MainActivity.getUsers(MainActivity.this).size(); i++){
				    		user_names[i] = ((TeamEntry)MainActivity.getUsers(MainActivity.this).get(i)).getName();
				    	}
				    	
				    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.getAppContext(MainActivity.this), android.R.layout.simple_spinner_item, user_names);
				  	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				  	    spinner.setAdapter(adapter);
				  	    rb_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
								public void onCheckedChanged(RadioGroup arg0, int arg1) {
								    TextView newuser_info1 = (TextView)dialog_copy.findViewById(R.id.info1);
									Spinner spinner = (Spinner)dialog_copy.findViewById(R.id.spinner3);
								    // RadioButton auswerten
	    	    			    	if(arg1 == R.id.radioButton2){
										newuser_info1.setVisibility(View.VISIBLE);
										spinner.setVisibility(View.VISIBLE);
										return;
									}
									newuser_info1.setVisibility(View.INVISIBLE);
									spinner.setVisibility(View.INVISIBLE);
								}
							}
				  	    );
				  	   
						// Aufruf wenn "neuen Benutzer anlegen" geclickt wurde
				    	button_ok.setOnClickListener(new View.OnClickListener() {
				  			
				  			@Override
				  			public void onClick(View v) {
				  				
						    	Spinner spinner2 = (Spinner)dialog_copy.findViewById(R.id.spinner3);
						    	RadioButton u_radio1 = (RadioButton)dialog_copy.findViewById(R.id.radioButton1);
						    	RadioButton u_radio2 = (RadioButton)dialog_copy.findViewById(R.id.radioButton2);
						    	// Stays 0 unless radioButton2 is checked. The value is passed to
						    	// copyShiftPlan as the user whose shifts are copied.
						    	int StartActualUserId = 0;
						    	// RadioButton auswerten
			    			    if(u_radio2.isChecked() && MainActivity.getUsers(MainActivity.this).size() >= spinner2.getSelectedItemPosition()){
						    		// Laden der ID des Users mit völlig gleichen Dienstvorgaben, wenn das gewünscht wurde!
							    	StartActualUserId = ((TeamEntry)MainActivity.getUsers(MainActivity.this).get(spinner2.getSelectedItemPosition())).getId();
						    	}
						    	
				  				RosterDatabase db = new RosterDatabase(MainActivity.getAppContext(MainActivity.this));
								setProfileId(MainActivity.this, db.insertUser(name));
				  				db.copyShiftPlan(MainActivity.getProfileId(MainActivity.this), StartActualUserId);

				  				// Установим режим multiusershift_ok.
				  				if(db.getSetting("multiusershift", 1) == null){
									db.insertSetting("multiusershift", "multiusershift_ok", 1);
								}
				  				else{
									db.updateSetting("multiusershift", "multiusershift_ok", 1);	
								}
				  				
				  				// Выполним переключение на новый профиль
				  				selectPlan(MainActivity.getProfileId(MainActivity.this));
				  				
								// Alle User neu einlesen
								setUsers(MainActivity.this, db.getUsers());

								// The database is closed before refreshLayout, and both the copy
								// dialog and the user dialog are closed.
								db.close();
		  	    				refreshLayout();
								dialog_copy.dismiss();
								dialog.dismiss();
				  			}
				  		});
					}
					else{
						// Поле ввода пустое
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getAppContext(MainActivity.this));
						builder.setTitle(getResources().getString(R.string.alert_title));
						builder.setMessage(getResources().getString(R.string.alert_meldung_not_empty));

						builder.setCancelable(true);
		                builder.setNeutralButton(getAppContext(MainActivity.this).getResources().getString(R.string.button_ok),
		                        new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
		                    }
						});
		                
		                AlertDialog alert = builder.create();
						alert.show();
					}
				}
				else{
					MainActivity.openProDialog(MainActivity.this);
			    }	
				
			}
		});

  	  button_delete.setOnClickListener(new View.OnClickListener() {
		  			
		  			@Override
		  			public void onClick(View v) {
						if(isAdvancedMode(MainActivity.this)){
							
					    Spinner spinner = (Spinner)dialog.findViewById(R.id.spinner3);
					    // The name is looked up at click time only for the confirmation text. The
					    // confirm handler reads the spinner again to get the id.
					    final String user_name = (((TeamEntry)MainActivity.getUsers(MainActivity.this).get(spinner.getSelectedItemPosition())).getName());
		  				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getAppContext(MainActivity.this));
						builder.setTitle(getResources().getString(R.string.alert_title));
						builder.setMessage(getResources().getString(R.string.alert_meldung_delete_user) + "\n" + user_name);

						builder.setCancelable(true);
						builder.setPositiveButton(MainActivity.getAppContext(MainActivity.this).getResources().getString(R.string.button_ja),
		                    new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface alertDialog, int id) {
		                    	// Spinner auswerten
		                    	Spinner spinner = (Spinner)dialog.findViewById(R.id.spinner3);

		                    	int user_id = ((TeamEntry)MainActivity.getUsers(MainActivity.this).get(spinner.getSelectedItemPosition())).getId();
			                    // The delete runs as an AsyncTask, so the code after execute does
			                    // not wait for it to finish.
			                    AsyncTask calendarDelete = 
			                    		new CalendarDeleteTask(MainActivity.getAppContext(MainActivity.this), MainActivity.this, user_id, 2);
						  		// Теперь можно удалить выбранного пользователя после подтверждения
			                    calendarDelete.execute(new Void[0]);
						  		
				  				// Wenn der Aktuelle gelöscht wurde, dann zurückschalten auf einen bestehenden Benutzer
								if(MainActivity.getProfileId(MainActivity.this) == user_id){
					            	// selectPlan is called for every other entry, so the last
					            	// entry in list order that differs from the deleted id ends up
					            	// selected. With no other entry, no plan is selected.
					            	for(int i = 0; i < MainActivity.getUsers(MainActivity.this).size(); i++){
					            		if(((TeamEntry)MainActivity.getUsers(MainActivity.this).get(i)).getId() != user_id){
					            			selectPlan(((TeamEntry)MainActivity.getUsers(MainActivity.this).get(i)).getId());
					            		}
					            	}
								}
		  	    	    	dialog.dismiss();
				  				alertDialog.dismiss();
		                   }
						});

		                builder.setNegativeButton(getAppContext(MainActivity.this).getResources().getString(R.string.button_nein),
		                    new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int id) {
				  				dialog.dismiss();
		                    }
						});

		                AlertDialog alert = builder.create();
						alert.show();
						}
						else{
							openProDialog(MainActivity.this);
						}
		  			}
		  		});
			
		// Always returns false; the dialog's work happens in the listeners.
		return false;
		
	}

	/**
	 * Zeit so formatieren dass sie als Stunden/Minuten angezeigt werden kann
	 * @param full_hours_int die vollen Stunden
	 * @param full_hours_fractional die Nachkommastellen der Stunden
	 * @return Zeit als "hh:mm"
	 */
	public String formatTime(int full_hours_int, int full_hours_fractional){
		double full_hours_fractional_part = 0;
		int full_hours_fractional_in_minute = 0;
		
		try{
			full_hours_fractional_part = parseDoubleSafe("0."+padTwoDigits2(full_hours_fractional));
			full_hours_fractional_in_minute = (int)(full_hours_fractional_part*60.0);
		}
		catch(Exception e){
			Log.e(logTag, e.toString());
			full_hours_fractional_in_minute = 0;
		}	
		
		return padTwoDigits2(full_hours_int)+":"+padTwoDigits2(full_hours_fractional_in_minute);
	}
	

	private static int defaultMode			= 2;
	
    private int tapAction			= 0;
    
    private int compareUser3 	  = 0;
    private int compareUser4 	  = 0;
    
    private String report		  = "";

	private boolean loaded=false;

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

		// The report starts anew with the month title that aktualisiere_Layout put in aTitle.
		report = aTitle+"\n";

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
								zellen[zeile][spalte].setMainColor(emptyDayColor);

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
						 			report = report+getDayName(calendar)+"\t"+datumGanz+"\t"+eintrag_user1.getGroup().getName()+ "\t" + eintrag_user1.getLabel() + "\t"+formatTime(eintrag_user1.getWorkedHours(),eintrag_user1.getWorkedMinutes())+"\n";
						 		}
							}
						}
						else
						{
							zellen[zeile][spalte].setMainColor(emptyDayColor);
							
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
									zellen[zeile][spalte].setMainColor2(emptyDayColor);
								}
							}
							else
							{
								// Setzt den dummy Hintergrund
								zellen[zeile][spalte].setMainColor2(emptyDayColor);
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
										zellen[zeile][spalte].setMainColor3(emptyDayColor);
									}
								}
								else
								{
									// Setzt den dummy Hintergrund
									zellen[zeile][spalte].setMainColor3(emptyDayColor);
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
										zellen[zeile][spalte].setMainColor4(emptyDayColor);
									}
								}
								else
								{
									// Setzt den dummy Hintergrund
									zellen[zeile][spalte].setMainColor4(emptyDayColor);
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
							    		assignShift(index,getSelectedShiftId(MainActivity.this),xp,yp);
									}
							    	else
									{
									    // Ansehen
									    if (getTapAction(MainActivity.this) == 1)
									    {
									    	showEditShiftDialog(index); 
									    }
									    else if (getTapAction(MainActivity.this) == 2)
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
									    else if (getTapAction(MainActivity.this) == 3)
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

		prefs			= getSharedPreferences("de.mivarix.meindienstplan", Context.MODE_PRIVATE);

		consentState	= prefs.getString(datenschutzPrefsName, "Abgelehnt");
		consentDate = prefs.getInt(datePrefKey, 0);
		
		Log.i(logTag,"Datenschutz: "+consentState+" - "+Integer.toString(consentDate));

		// The privacy dialog is skipped only if consent was stored as "Zugestimmt" and the stored
		// number is at least this threshold. Otherwise it is shown on every start.
		if (consentState.toString().equals("Zugestimmt") && consentDate >= 20180525)
		{
			
		}
		else
		{
			showPrivacyDialog();
		}
		
		// The result is SIGNATURE_MATCH only if the named package is installed and signed with the
		// same certificates as this app. That alone enables the advanced menu.
		int checkPro = context.getPackageManager().checkSignatures(getPackageName(), "de.mivarix.MeinDienstplan.license");
		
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
		
		// A missing shift 1 means no default shifts exist yet; insertDefaultShifts makes all 21. A
		// missing shift 21 beside an existing shift 1 triggers the nine extra types.
		if (schicht_1_text == null)
		{
			db.insertDefaultShifts();
				
			legendCount = 12;
		}
		
		if (user_1_text == null && schicht_1_text != null)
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
			tapAction = Integer.parseInt(viewsimplklick);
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


/*
 * @brief Hauptklasse fuer die Anzeige und Auswahl.
 */
	
	private String title		  = "";

	// -----Beginn Menue am Schirm*------------------------------------------------------------------------------

	/**
	 * @brief Erzeugen des optionalen Menues.
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		if (advancedMenu) 
		{
			menu.add(1, R.id.item1, 0, R.string.menu_heute).setIcon(android.R.drawable.ic_menu_today);
			menu.add(1, R.id.item2, 1, R.string.menu_vergleich).setIcon(android.R.drawable.ic_menu_agenda);
			menu.add(1, R.id.item3, 2, R.string.menu_share).setIcon(android.R.drawable.ic_menu_share);
			menu.add(1, R.id.item14, 3, R.string.menu_datenschutz).setIcon(android.R.drawable.ic_menu_info_details);
			menu.add(1, R.id.item6, 4, R.string.menu_close).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
			menu.add(2, R.id.item1, 5, R.string.menu_heute).setIcon(android.R.drawable.ic_menu_today);
			menu.add(2, R.id.item4, 6, R.string.menu_user).setIcon(android.R.drawable.ic_menu_edit);
			menu.add(2, R.id.item3, 7, R.string.menu_share).setIcon(android.R.drawable.ic_menu_share);
			menu.add(2, R.id.item2, 8, R.string.menu_vergleich).setIcon(android.R.drawable.ic_menu_agenda);
			menu.add(1, R.id.item10, 9, R.string.menu_yearview).setIcon(android.R.drawable.ic_menu_mapmode);
			menu.add(1, R.id.item13, 10, R.string.menu_userview).setIcon(android.R.drawable.ic_menu_agenda);
			menu.add(1, R.id.item5, 11, R.string.menu_konfig).setIcon(android.R.drawable.ic_menu_preferences);
			menu.add(1, R.id.item7, 12, R.string.menu_backuprestore).setIcon(android.R.drawable.ic_menu_set_as);
			menu.add(1, R.id.item11, 13, R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete);
			menu.add(1, R.id.item12, 14, R.string.menu_deletefromto).setIcon(android.R.drawable.ic_menu_delete);

			if (isEnabled())
			{
				menu.add(1, R.id.item9, 15, R.string.menu_sync).setIcon(android.R.drawable.ic_popup_sync);
			}

			menu.add(1, R.id.item14, 16, R.string.menu_datenschutz).setIcon(android.R.drawable.ic_menu_info_details);
			menu.add(1, R.id.item8, 17, R.string.menu_impressum).setIcon(android.R.drawable.ic_menu_info_details);
			menu.add(1, R.id.item6, 18, R.string.menu_close).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		} 
		else 
		{
			menu.add(1, R.id.item1, 0, R.string.menu_heute).setIcon(android.R.drawable.ic_menu_today);
			menu.add(1, R.id.item2, 1, R.string.menu_vergleich).setIcon(android.R.drawable.ic_secure);
			menu.add(1, R.id.item3, 2, R.string.menu_share).setIcon(android.R.drawable.ic_menu_share);
			menu.add(1, R.id.item14, 3, R.string.menu_datenschutz).setIcon(android.R.drawable.ic_menu_info_details);
			menu.add(1, R.id.item6, 4, R.string.menu_close).setIcon(android.R.drawable.ic_menu_close_clear_cancel);

			menu.add(1, R.id.item1, 5, R.string.menu_heute).setIcon(android.R.drawable.ic_menu_today);
			menu.add(1, R.id.item4, 6, R.string.menu_user).setIcon(android.R.drawable.ic_secure);
			menu.add(1, R.id.item3, 7, R.string.menu_share).setIcon(android.R.drawable.ic_menu_share);
			menu.add(1, R.id.item2, 8, R.string.menu_vergleich).setIcon(android.R.drawable.ic_secure);
			menu.add(1, R.id.item10, 9, R.string.menu_yearview).setIcon(android.R.drawable.ic_secure);
			menu.add(1, R.id.item13, 10, R.string.menu_userview).setIcon(android.R.drawable.ic_secure);
			menu.add(1, R.id.item5, 11, R.string.menu_konfig).setIcon(android.R.drawable.ic_menu_preferences);
			menu.add(1, R.id.item7, 12, R.string.menu_backuprestore).setIcon(android.R.drawable.ic_secure);
			menu.add(1, R.id.item11, 13, R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete);
			menu.add(1, R.id.item12, 14, R.string.menu_deletefromto).setIcon(android.R.drawable.ic_secure);

			if (isEnabled())
			{
				menu.add(1, R.id.item9, 15, R.string.menu_sync).setIcon(android.R.drawable.ic_secure);
			}

			menu.add(1, R.id.item14, 16, R.string.menu_datenschutz).setIcon(android.R.drawable.ic_menu_info_details);
			menu.add(1, R.id.item8, 17, R.string.menu_impressum).setIcon(android.R.drawable.ic_menu_info_details);
			menu.add(1, R.id.item6, 18, R.string.menu_close).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		}

		return true;
	} 

	/**
	 * @brief Abfrage der Menuepunkte.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) 
		{
			// heute

			case R.id.item1: 
			{
				resetToToday();

				return true;
			}
			
			// loeschen

			case R.id.item11:
			{
				showDeliveryConfirm();
				
				return true;
			}
			
			// Zeitraum loeschen

			case R.id.item12:
			{
				showDeleteRangeDialog();
				
				return true;
			}
			
			// vergleichen

			case R.id.item2: 
			{
				showComparisonDialog();

				return true;
			}

			// Yearview
			
			case R.id.item10: 
			{
				openYearView();

				return true;
			}
			
			// share

			case R.id.item3: 
			{
				showShareDialog();

				return true;
			}

			// Impressum
			
			case R.id.item8: 
			{
				showImpressum();

				return true;
			}

			// Datenschutz
			
			case R.id.item14: 
			{
				showPrivacyDialog();

				return true;
			}

			// Userview

			case R.id.item13: 
			{
				openUserView();

				return true;
			}

			// User

			case R.id.item4: 
			{
				showUserDialog();

				return true;
			}

			// Configdialog

			case R.id.item5: 
			{
				showConfigDialog();

				return true;
			}

			// beenden

			case R.id.item6: 
			{
				exitApp();

				return true;
			}

			// Backup-Restore

			case R.id.item7: 
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
				{
					showBackupRestoreDialog(); // ab Android 10 (Build version = 29) ohne Speicher-Recht
				}
				else
				{
					if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) 
					{
						showBackupRestoreDialog();
					}
					else 
					{
						pendingPermissionAction = PENDING_BACKUP;
						
						ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
					}
				}

				return true;
			}

			// Sync
			
			case R.id.item9: 
			{
				showSyncPicker();

				return true;
			}

			default: 
			{
				return super.onContextItemSelected(item);
			}
		}
	}

	/**
	 * @brief Permissions abfragen und ggf. anfordern
	 * 
	 * @param requestCode Code zur Unterscheidung des Zugriffs
	 * @param permissions unsere Permissions
	 * @param grantResults Array mit Ergebnis
	 */

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
		switch (requestCode)
		{
			case 1:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
				{
					Log.i(logTag, "Berechtigung: Read/Write Speicher erteilt. - " + Integer.toString(buildDateKey(todayCalendar.get(Calendar.DAY_OF_MONTH),todayCalendar.get(Calendar.MONTH) + 1, todayCalendar.get(Calendar.YEAR))));

					// ausstehende Aktion ausfuehren
					
					if (pendingPermissionAction == PENDING_SHARE)
					{
						pendingPermissionAction = PENDING_NONE;
						
						showShareDialog();
					}
					else
					if (pendingPermissionAction == PENDING_BACKUP)
					{
						pendingPermissionAction = PENDING_NONE;
						
						showBackupRestoreDialog();
					}
				}
				else
				{
					Log.i(logTag, "Berechtigung: Read/Write Speicher nicht erteilt. - " + Integer.toString(buildDateKey(todayCalendar.get(Calendar.DAY_OF_MONTH),todayCalendar.get(Calendar.MONTH) + 1, todayCalendar.get(Calendar.YEAR))));

					// Nachfrage, ob noch ein Mal angefordert werden soll

					AlertDialog.Builder build = new AlertDialog.Builder(context);

					build.setTitle(getResources().getString(R.string.alert_title));

					build.setMessage(getResources().getString(R.string.alert_meldung_noBackupPossible));

					build.setCancelable(true);

					build.setNegativeButton(getResources().getString(R.string.button_nein),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.dismiss();
						}
					});

					build.setPositiveButton(getResources().getString(R.string.button_ja),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

							dialog.dismiss();
						}
					});

					build.show();
				}
			}
			break;
			
			case 2:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
				{
					Log.i(logTag, "Berechtigung: Write Kalender erteilt. - " + Integer.toString(buildDateKey(todayCalendar.get(Calendar.DAY_OF_MONTH),todayCalendar.get(Calendar.MONTH) + 1, todayCalendar.get(Calendar.YEAR))));

					if (pendingPermissionAction == PENDING_CONFIG)
					{
						pendingPermissionAction = PENDING_NONE;
						
						showConfigDialog();
					}					
				}
				else
				{
					Log.i(logTag, "Berechtigung: Write Kalender nicht erteilt. - " + Integer.toString(buildDateKey(todayCalendar.get(Calendar.DAY_OF_MONTH),todayCalendar.get(Calendar.MONTH) + 1, todayCalendar.get(Calendar.YEAR))));

					// Nachfrage, ob noch ein Mal angefordert werden soll

					AlertDialog.Builder build = new AlertDialog.Builder(context);

					build.setTitle(getResources().getString(R.string.alert_title));

					build.setMessage(getResources().getString(R.string.alert_meldung_noCalendarPossible));

					build.setCancelable(true);

					build.setNegativeButton(getResources().getString(R.string.button_nein),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.dismiss();
						}
					});

					build.setPositiveButton(getResources().getString(R.string.button_ja),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.WRITE_CALENDAR}, 2);

							dialog.dismiss();
						}
					});

					build.show();
				}
			}
			break;
			
			// lesen

			case 3:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
				{
					Log.i(logTag, "Berechtigung: Read Kalender erteilt. - " + Integer.toString(buildDateKey(todayCalendar.get(Calendar.DAY_OF_MONTH),todayCalendar.get(Calendar.MONTH) + 1, todayCalendar.get(Calendar.YEAR))));

					if (pendingPermissionAction == PENDING_CONFIG)
					{
						pendingPermissionAction = PENDING_NONE;
						
						showConfigDialog();
					}					
				}
				else
				{
					Log.i(logTag, "Berechtigung: Read Kalender nicht erteilt. - " + Integer.toString(buildDateKey(todayCalendar.get(Calendar.DAY_OF_MONTH),todayCalendar.get(Calendar.MONTH) + 1, todayCalendar.get(Calendar.YEAR))));

					// Nachfrage, ob noch ein Mal angefordert werden soll

					AlertDialog.Builder build = new AlertDialog.Builder(context);

					build.setTitle(getResources().getString(R.string.alert_title));

					build.setMessage(getResources().getString(R.string.alert_meldung_noCalendarPossible));

					build.setCancelable(true);

					build.setNegativeButton(getResources().getString(R.string.button_nein),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.dismiss();
						}
					});

					build.setPositiveButton(getResources().getString(R.string.button_ja),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.READ_CALENDAR}, 3);

							dialog.dismiss();
						}
					});

					build.show();
				}
			}
			break;
			
			case 4:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
				{
					Log.i(logTag, "Berechtigung: WAKE_LOCK erteilt. - " + Integer.toString(buildDateKey(todayCalendar.get(Calendar.DAY_OF_MONTH),todayCalendar.get(Calendar.MONTH) + 1, todayCalendar.get(Calendar.YEAR))));				
				}
				else
				{
					Log.i(logTag, "Berechtigung: WAKE_LOCK nicht erteilt. - " + Integer.toString(buildDateKey(todayCalendar.get(Calendar.DAY_OF_MONTH),todayCalendar.get(Calendar.MONTH) + 1, todayCalendar.get(Calendar.YEAR))));

					// Nachfrage, ob noch ein Mal angefordert werden soll

					AlertDialog.Builder build = new AlertDialog.Builder(context);

					build.setTitle(getResources().getString(R.string.alert_title));

					build.setMessage(getResources().getString(R.string.alert_meldung_noWakeLockPossible));

					build.setCancelable(true);

					build.setNegativeButton(getResources().getString(R.string.button_nein),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.dismiss();
						}
					});

					build.setPositiveButton(getResources().getString(R.string.button_ja),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.WAKE_LOCK}, 4);

							dialog.dismiss();
						}
					});

					build.show();
				}
			}
			break;
		}
	}
	
	// -----Ende Menue am Schirm--------------------------------------------------------------------------------
	 	
	// -----Beginn Aktionen und Launcher-------------------------------------------------------------------------	

	/**
	 * @brief resume-Methode.
	 */
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// zurueck aus dem Login: Token abholen
		
		if (busy)
		{
			String token = TokenStore.getToken();

			if (token != null)
			{
				// Client mit dem Token anlegen
				
				Logger logger = Logger.forTag(MainActivity.class.getSimpleName()).build();
				
				helper = new k.a_2(logger, token);

				setBemerkungVisible(true);
						
				if (hasData)
				{
					hasData = false;
						
					if (pendingFile != null)
					{
						importFile(pendingFile);
					}
				}
				else
				if (dropboxPending)
				{
					dropboxPending = false;
						
					startDropboxDownload();
				}
			}
		}
	}

	/**
	 * @brief start-Methode.
	 */
	
	@Override
	public void onStart() 
	{
		super.onStart();
		
		// Laden vorbereiten?

		Intent intent = this.getIntent();

		if (intent != null)
		{
			if (advancedMenu) 
			{
				Uri data = intent.getData();

				if (data != null)
				{
					List<String> pathSegment = data.getPathSegments();

					String pathStr = "";

					for (int i = 0; i < pathSegment.size();i++)
					{
						if (i == 0) 
						{
							pathStr = "/" + pathSegment.get(i);
						}
						else 
						{
							pathStr += "/" + pathSegment.get(i);
						}
					}

					AlertDialog.Builder build = new AlertDialog.Builder(context);
					
					build.setTitle(getResources().getString(R.string.alert_title));

					build.setMessage(getResources().getString(R.string.alert_meldung_import));

					build.setCancelable(true);

					final String filePath = pathStr;
					
					build.setPositiveButton(getResources().getString(R.string.button_ja),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							final Dialog loadView = new Dialog(de.mivarix.MeinDienstplan.MainActivity.getAppContext(MainActivity.this));
							
							loadView.setContentView(R.layout.load);
							loadView.setTitle(de.mivarix.MeinDienstplan.MainActivity.getAppContext(MainActivity.this).getResources().getText(R.string.load_title));

							loadView.show();							
				
							TextView info2 = (TextView)loadView.findViewById(R.id.load_info);
							
							info2.setText(" . . . " + de.mivarix.MeinDienstplan.MainActivity.getAppContext(MainActivity.this).getResources().getText(R.string.button_restore));
							
							(new BackupRestoreTask(de.mivarix.MeinDienstplan.MainActivity.getAppContext(MainActivity.this), getResources().getString(R.string.app_name), loadView, filePath, MainActivity.this)).execute(new Void[] {});
							
							dialog.dismiss();
						}
					});

					build.setNegativeButton(getResources().getString(R.string.button_nein),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.dismiss();
						}
					});

					build.show();
				}				
			}
		}
	}	 
		
	/**
	 * @brief  get month name of the date 'today'
	 * 
	 * @return the right month text for the linked result resource
	 */	
	
		public String getMonthName()
		{
			switch (today.get(Calendar.MONTH))
			{
			case 0: return getResources().getString(R.string.monat_januar);
			case 1: return getResources().getString(R.string.monat_februar);
			case 2: return getResources().getString(R.string.monat_maerz);
			case 3: return getResources().getString(R.string.monat_april);
			case 4: return getResources().getString(R.string.monat_mai);
			case 5: return getResources().getString(R.string.monat_juni);
			case 6: return getResources().getString(R.string.monat_juli);
			case 7: return getResources().getString(R.string.monat_august);
			case 8: return getResources().getString(R.string.monat_september);
			case 9: return getResources().getString(R.string.monat_oktober);
			case 10: return getResources().getString(R.string.monat_november);
			case 11: return getResources().getString(R.string.monat_dezember);
			default: return null;
			}
		}

	// -----Ende Aktionen und Launcher---------------------------------------------------------------------------------		

	/**
	 * @brief Helper: Tabelle anzeigen
	 * 
	 * @param status Status-Parameter
	 */
	
	public void setTableVisibility(int status)
	{
		((TableLayout) findViewById(R.id.tableLayout1)).setVisibility(status);		// Daten
		((TableRow) findViewById(R.id.tableRow13)).setVisibility(status);			// Trenner
		((TextView) findViewById(R.id.legende_titel)).setVisibility(status);		// Titel 'Legende'
	}
	
	/**
	 * @brief find an entry
	 * 
	 * @param xDate the Date to look for
	 * @param xUser the userId to look for
	 * 
	 * @return the entry if found, an empty instance in any other case 
	 */
	public PlanRecord findEntry(String xDate, int xUser)
	{
		PlanRecord mEntry = new PlanRecord();
		
		for (int i = 0; i < entries.size();i++)
		{
			// check entry
	
			if (entries.get(i) == null ||
				!((PlanRecord) entries.get(i)).getDate().toString().equals(xDate.toString()) ||
				((PlanRecord) entries.get(i)).getUserId() != xUser)
			{
				continue;
			}
			
			// save entry
			
			mEntry = (PlanRecord) entries.get(i);
			
			// got it;
			
			return mEntry;
		}
		
		return mEntry;
	}


/*
 * my own shift planner
 */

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
				MainActivity.getShownMonth(MainActivity.this).set(datePicker01.getYear(), datePicker01.getMonth(), datePicker01.getDayOfMonth());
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

	// Names the pieces, the day listeners and the tasks call, each joined to the member that holds it.
	static Context contextOf(MainActivity activity) { return getAppContext(activity); }
	static String twoDigits(MainActivity activity, int i) { return padTwoDigits(activity, i); }
	static int parseIntOf(MainActivity activity, String text) { return parseIntSafeFor(activity, text); }
	static double parseDoubleOf(MainActivity activity, String text) { return parseDoubleSafeFor(activity, text); }
	static List getShifts(MainActivity activity) { return getShiftList(activity); }
	static List shiftsOf(MainActivity activity) { return getShiftList(activity); }
	static boolean isPaidVersion(MainActivity activity) { return isAdvancedMode(activity); }
	static boolean isReady(MainActivity activity) { return checkEnabled(activity); }
	static boolean sharePlan(MainActivity activity) { return showShareDialogFor(activity); }
	static boolean shareImage(MainActivity activity) { return shareScreenshotFor(activity); }
	static boolean startCsvExport(MainActivity activity) { return exportCsvFor(activity); }
	static boolean exportIsdFile(MainActivity activity) { return exportIcsFor(activity); }
	static boolean openListView(MainActivity activity) { return showComparisonDialogFor(activity); }
	static boolean buildStringForExport(MainActivity activity) { return runBackupRestoreDialog(activity); }
	static void showExitDialog(MainActivity activity) { openProDialog(activity); }
	static void setSelectedIndex(MainActivity activity, int i) { setSelectedId(activity, i); }
	static int selectedIndexOf(MainActivity activity) { return getSelectedPosition(activity); }
	static void setNavMode(MainActivity activity, int mode) { setNavigationDirection(activity, mode); }
	static void applySeekBars(MainActivity activity, SeekBar r, SeekBar g, SeekBar b) { openColorPickerFor(activity, r, g, b); }
	static String formatHoursStatic(MainActivity activity, double d) { return formatTime(activity, d); }
	static String padTwoDigitsStatic(MainActivity activity, int i) { return padTwoDigits(activity, i); }
	static void setDayList(MainActivity activity, List list) { setShiftList(activity, list); }
	private String formatHours(double d) { return decimalToTime(d); }
	private String formatInteger(int i) { return padTwoDigits2(i); }
	private int[] parseHoursParts(String text) { return splitHoursMinutes(text); }
	public void refreshLayout() { aktualisiere_Layout(); }
	void saveTimes(int h1, int m1, int h2, int m2, int h3, int m3, int h4, int m4, int nr) { saveTimeRange(h1, m1, h2, m2, h3, m3, h4, m4, nr); }
	void showDay(int tag, boolean pauseOpen) { showDayDetails(tag, pauseOpen); }
	void reloadEntries() { refreshLayout(); }
	public void onSwipeLeft() { nextMonth(); }
	public void onSwipeRight() { previousMonth(); }
	public void onSwipeUp() { nextYear(); }
	public void onSwipeDown() { previousYear(); }
	public void setSyncState(int visibility) { setProgressVisibility(visibility); }
	public void setMultiUserShiftState(int visibility) { setTableVisibility(visibility); }
	public void reloadShiftTable(int visibility) { setTableVisibility(visibility); }
	public void reloadCalendar() { refreshLayout(); }
	public void refreshView() { refreshLayout(); }
	public void reloadData() { loadLegends(); }
	public void selectUser(int id) { selectPlan(id); }
	public void uploadToDropbox(File file) { importFile(file); }
	void refreshRoster(int source) { restoreBackup(source); }
	void onDropboxTaskFinished() { resetSyncState(); }
	// A restore or a delete of everything replaces users, shifts and settings: onCreate reads them all again.
	// As in relaunch(), the new start is a plain one, so a backup opened from another app is not offered again.
	public void refreshAfterRestore() { setIntent(new Intent(this, MainActivity.class)); recreate(); }
	public void reloadAfterDeleteAll() { refreshAfterRestore(); }

	// Members no piece holds, written from their callers.
	private int scrollMark = 0;	// scroll position up to which legend rows are loaded
	static int scrollMarkOf(MainActivity activity) { return activity.scrollMark; }
	static void setScrollMark(MainActivity activity, int mark) { activity.scrollMark = mark; }
	static int itemCountOf(MainActivity activity) { return activity.itemCount; }
	static void setItemCount(MainActivity activity, int count) { activity.itemCount = count; }
	static boolean isLoadingOf(MainActivity activity) { return activity.isLoading; }
	static void setLoading(MainActivity activity, boolean loading) { activity.isLoading = loading; }
	static int cellWidthOf(MainActivity activity) { return activity.cellWidth; }
	static int sCellHeightOf(MainActivity activity) { return activity.sCellHeight; }
	static int cellSizeOf(MainActivity activity) { return activity.cellSize; }
	static int cellHeightOf(MainActivity activity) { return activity.cellHeight; }
	static int getTapAction(MainActivity activity) { return activity.tapAction; }
	static void setFtagColor(MainActivity activity, int color) { activity.ftagColor = color; }
	static void setTodayColor(MainActivity activity, int color) { activity.todayColor = color; }
	static void setEmptyDayColor(MainActivity activity, int color) { activity.emptyDayColor = color; }
	void setBemerkungVisible(boolean visible) { bemerkungVisible = visible; }
	// CalendarSyncTask2 is done: its dialog is closed, the grid shows the new shifts.
	public void onEntryDone() { unlockOrientation(); refreshLayout(); }
	// CalendarSyncTask2 refused the range (the end before the start): the dialog stays open.
	public void onEntryError() { Toast.makeText(context, getResources().getString(R.string.alert_meldung2), Toast.LENGTH_LONG).show(); }
}
