package de.mivarix.MeinDienstplan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import app.roster.BackupRestoreTask;
import app.roster.CalendarSyncTask2;
import app.roster.PlanRecord;
import app.roster.RosterDatabase;
import app.roster.ShiftData;
import ui.shift.ShiftCellView;

// This file holds one section of the MainActivity class: the screen methods that
// restart or exit the app, restore a backup, select a plan, and assign a shift to a cell.
// Members used here but declared in other sections of the class:
//   private int parseIntSafe(String text)
//   static void setShareFileName(MainActivity activity, String text)
//   static Context getAppContext(MainActivity activity)
//   private String formatDecimal(double value)
//   static String getLastSelection(MainActivity activity)
//   public String formatDate(int day, int month, int year)
//   public void showLegendError(int index)
//   public Calendar getDayCalendar(int index)
public class MainActivity extends Activity {

	// ---------------- Global variables ----------------
	private static String logTag = "MeinDienstplan";

	private int columnIndex;
	private Context context = null;
	private int ferienColor = 0;

	private int dayIndex = 0;
	private int legendCount = 12;
	private int firstDayOfWeek = Calendar.MONDAY;

	private List shiftList = null;
	private boolean advancedMenu = false;

	private String emptyValue = "";
	private int profileId = 1;
	private String backupPath = null;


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
			dialog.addDirectoryCallback(new FolderPicker.DirectoryCallback() {
				@Override
				public void onDirectorySelected(File directory) {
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
								getLastSelection(MainActivity.this), MainActivity.this);
						restoreTask.execute();
				}
			});
			dialog.showDialog();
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

		CalendarSyncTask2 syncTask = new CalendarSyncTask2(context, profileId, firstDayOfWeek, calendar, shiftId, this, CalendarSyncTask2.DEFAULT_FIRST_DAY);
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


}
