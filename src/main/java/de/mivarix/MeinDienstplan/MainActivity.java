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
import settings.Settings2;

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
	private static String packagePrefix = "de.vendor.meindienstplan.";
	
	private static String datenschutzPrefsName = packagePrefix + "prefs_name_datenschutz";	// SharedPreferences key
	private static String datePrefKey = packagePrefix + "prefs_name_datum";					// SharedPreferences key
	
	/**
	 * Mode values are plain ints, not an enum; getModeTwo() and getModeThree() hand them out.
	 */
	private static int MODE_NONE  = 0;
	private static int MODE_ONE   = 1;
	private static int MODE_TWO   = 2;
	private static int MODE_THREE = 3;

	// The necessary SharedPreferences instance
	private SharedPreferences prefs;
	
	private String currentDateText;
	
	private int lastComparisonIndex;

	private Settings2 helper;
	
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

	private int endHour = 21;

	private int cellIndex = 0;

	private int lockedCellIndex = 0;

	private int listItemCount = 0;

	private double hoursFactor = 0.0D;

	/**
	 * 2 equals Calendar.MONDAY in java.util.Calendar; setFirstDayOfWeek() can replace it.
	 */
	private int firstDayOfWeek = 2;
	
	private int pendingCount = 0;

	// Keeps the orientation from being unlocked again
	private boolean autoRotateDisabled = false;
	
	private boolean dataLoaded = false;
	
	private boolean dialogOpen = false;
	
	private int lastSelection = -1;

	private int counter = 0;
	
	private int navigationDirection = 0;

	private boolean autoSave = false;

	private double hoursTarget = 0.0D;

	private boolean compareMode = false;

	private int compareUser1 = 1;
	private int compareUser2 = 1;

	private int bottomLeftShiftId = 0;
	private int bottomRightShiftId = 0;

	private List shiftList = null;

	private List users = null;

	// Pro version unlocks backup and restore
	private boolean proVersion = false;

	private String emptyText = "";

	private int profileId = 1;

	private int exportMode = 0;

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
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=de.vendor.MeinDienstplan.license")));
				} catch (android.content.ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW,  Uri.parse("http://play.google.com/store/apps/details?id=de.vendor.MeinDienstplan.license")));
				}
				dialog.dismiss();
				// exitApp() is called after either link is launched, so buying always leaves the
				// current screen.
				exitApp();
			}
		});
		builder.show();
	}

	static int getBottomLeftShiftId(final MainActivity mainActivity) {
		return mainActivity.bottomLeftShiftId;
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

	static int getBottomRightShiftId(final MainActivity mainActivity) {
		return mainActivity.bottomRightShiftId;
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

	static int getModeTwo() {
		return MODE_TWO;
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

	static int getModeThree() {
		return MODE_THREE;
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
		if (proVersion) {	// Pro version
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
	
}
