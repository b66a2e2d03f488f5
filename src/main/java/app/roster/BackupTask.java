/*
 * Exports the roster database in the background as five CSV tables (users, shifts, duties,
 * settings and cycles), packs them into two .dplan archives and deletes the CSVs. Then, on the UI
 * thread, it either starts a restore, shares the archive through a send intent, or hands it to the
 * activity for upload. Rows refer to each other by fresh 1-based export numbers instead of
 * database ids. The user and shift loops store these numbers back into the loaded objects, so
 * later tables can translate ids through findShiftTypeValue and findDutyValue. The flags set
 * through the setters are read in finishTask after the export, so they must be set before execute.
 */
package app.roster;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.TextView;

import de.mivarix.MeinDienstplan.MainActivity;
import de.mivarix.MeinDienstplan.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class BackupTask extends AsyncTask<Void, Void, String> {
	private static String logTag = "Mein Dienstplan";

	private Context context = null;
	/**
	 * Read only in finishTask; when true the export is followed by a BackupRestoreTask, which
	 * takes precedence over sharing and upload.
	 */
	private boolean restoreAfter = false;
	private boolean shareAfter = false;
	/**
	 * Replaces the dated archive name with a _support name, and when sharing selects that file and
	 * adds version details to the mail.
	 */
	private boolean support = false;
	private boolean dropboxAfter = false;

	private Dialog dialog = null;
	private String baseName = null;
	private MainActivity activity = null;

	/**
	 * Appended to the share subject and the support text; after sharing it is also compared with a
	 * fixed marker to record the multiusershift setting as failed.
	 */
	private String errorText = "";

	/**
	 * The dialog is a progress dialog supplied by the caller and dismissed by finishTask. baseName
	 * names both the export folder and every file written into it.
	 */
	public BackupTask( Context context, String baseName, Dialog dialog, MainActivity activity) {
		this.context = context;
		this.baseName = baseName;
		this.dialog = dialog;
		this.activity = activity;
	}
	// Masks commas and line breaks so a value fits into one CSV field
	private String escapeCsv(String value) {
		// A null value becomes an empty field; "a,b" is written as a---Kommma---b, which keeps the
		// comma-separated column count of each row fixed.
		if(value != null)
			return value.replace(",", "---Kommma---").replace("\n", "---Umbruch---");
		return "";
	}
	/**
	 * Zero-pads single digits for the archive date stamp: 7 gives "07", 12 gives "12".
	 */
	private String twoDigits(int n) { return (n<=9) ? ("0"+n) : Integer.toString(n); }

	// Export number of the shift with the given id, 0 if there is none
	private int findDutyValue(List<CalendarSettings> array, int value) {
		// Reads the row height, which exportAll overwrote with each shift's export number, so it
		// is meaningful only after the shift loop has run; the first matching id wins.
		for (int i = 0; i < array.size(); i++) {
			if(array.get(i).getId() == value) {
				return array.get(i).getRowHeight();
			}
		}
		return 0;
	}
	// Export number of the user with the given id, 0 if there is none
	private int findShiftTypeValue(List<TeamEntry> array, int value) {
		// The sort order holds the user's export number set in exportAll's first loop, so every
		// loaded user returns at least 1 and 0 means the id matched no user.
		for (int i = 0; i < array.size(); i++) {
			if(array.get(i).getId() == value) {
				return array.get(i).getSortOrder();
			}
		}
		return 0;
	}

	/**
	 * Best effort: the boolean result of delete is ignored, and any exception, including one from
	 * a null path, is only logged.
	 */
	private void deleteFile(String path) {
		try {
			File fDelete = new File(path);
			fDelete.delete();
		}
		catch (Exception ex) {
			Log.e("Dienstplan", "loesche File Error: " + ex.getMessage());
		}

	}
    /**
     * Any parse failure, including null or non-numeric text, is logged and yields 0, which is then
     * looked up as user id 0.
     */
    private int parseIntOrZero(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            Log.e(logTag, e.toString());
        }
        return  0;
    }
    /**
     * All tables are read and the database closed before any file work. Each table is then built
     * as one string and written to its own CSV only when a folder was chosen. Write errors are
     * logged but the path is still recorded for the archive step. The return value is always an
     * empty string.
     */
    protected String exportAll(Void... params) {
		boolean debug = false;
		if(debug) Log.d(logTag, "doInBackground");
		RosterDatabase db = new RosterDatabase(this.context);
		List<CalendarSettings> shifts = db.getAllShifts();
		List<ShiftRecord> duties = db.getAllDuties();
		List<LegendItem> configs = db.getAllSettings();
		List<TeamEntry> users = db.getAllUsers();
		List<Holiday> cycles = db.getAllShiftCycles();
		db.close();
		String userZeilen = "";
		// Users are numbered 1..n in list order; the number is written as the first column and
		// stored as the sort order, which every later user lookup relies on. The third loaded user
		// exports as 3.
		for (int i = 0; i < users.size(); i++) {
			userZeilen += (i + 1) + "," + escapeCsv(users.get(i).getName()) + "\n";
			users.get(i).setSortOrder(i + 1);
		}
		boolean SDVerfugbar = false;
		File roordner = null;
		String UserPfad = null;
		String DienstPfad = null;
		String SchichtPfad = null;
		String KonfigPfad = null;
		String ZyklusPfad = null;

		// Shared storage is used when writable; on API 29 and later the app-specific documents
		// folder replaces it regardless, because the second check overwrites roordner.
		if (Environment.getExternalStorageDirectory().canWrite()) {
			roordner = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + baseName + "/");
			SDVerfugbar = true;
		}
		if (Build.VERSION.SDK_INT >= 29) {
			roordner = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/" + baseName + "/");
			SDVerfugbar = true;
		}
		if (SDVerfugbar) {
			// mkdirs is repeated before each write; when the folder already exists it simply
			// returns false.
			roordner.mkdirs();
			if(debug) Log.d(logTag, "SD write OK - User.csv");

			File f = new File(roordner + "/" + baseName + "_User.csv");

			try {
				FileWriter fw = new FileWriter(f);
				fw.append(userZeilen);
				fw.close();
			} catch(FileNotFoundException ex) {
				Log.e("Dienstplan", ex.getMessage(), ex);
			} catch (IOException ex) {
				Log.e("Dienstplan", ex.getMessage(), ex);
			}

			UserPfad = roordner + "/" + baseName + "_User.csv";
		}
		String dienstZeilen = "";
		int count = 0;
		// Each shift receives a sequential export number, written as column one and saved into its
		// row height for the duty loop. A shift whose user id matches no loaded user is assigned
		// to user 1: if only user id 5 exists, as third user, shifts of users 5 and 9 export as
		// users 3 and 1.
		for (int i = 0; i < shifts.size(); i++) {
			int user = findShiftTypeValue(users, shifts.get(i).getUserId());
			if(user == 0) user = 1;

			if(user != 0) {
				count++;
				dienstZeilen += count + ","
						+ escapeCsv(shifts.get(i).getTitle()) + "," + shifts.get(i).getColorRed() + "," + shifts.get(i).getColorGreen() + ","
						+ shifts.get(i).getColorBlue() + "," + shifts.get(i).getLastUpdate() + "," + shifts.get(i).getHours() + ","
						+ shifts.get(i).getMinutes() + "," + shifts.get(i).getStartTime() + "," + shifts.get(i).getEndTime() + ","
						+ escapeCsv(shifts.get(i).getNote()) + "," + escapeCsv(shifts.get(i).getRemark()) + "," + shifts.get(i).getPosition() + "," + user + ","
						+ escapeCsv(shifts.get(i).getLocation()) + "," + shifts.get(i).getPauseHours() + "," + shifts.get(i).getPauseMinutes() + ","
						+ shifts.get(i).getCategory() + "\n";
				shifts.get(i).setRowHeight(count);

			}
		}

		if (SDVerfugbar) {
			roordner.mkdirs();
			if(debug) Log.d(logTag, "SD write OK - Dienste.csv");

			File f = new File(roordner + "/" + baseName + "_Dienste.csv");

			try {
				FileWriter fw = new FileWriter(f);
				fw.append(dienstZeilen);
				fw.close();
			} catch(FileNotFoundException ex) {
				Log.e("Dienstplan", ex.getMessage(), ex);
			} catch (IOException ex) {
				Log.e("Dienstplan", ex.getMessage(), ex);
			}

			DienstPfad = roordner + "/" + baseName + "_Dienste.csv";
		}
		String schichtZeilen = "";
		// Each duty refers to its shift and user by export number; a shift or user id that matches
		// nothing is written as 0.
		for (int i = 0; i < duties.size(); i++) {
			schichtZeilen += (i + 1) + "," + escapeCsv(duties.get(i).getDutyDate()) + "," + findDutyValue(shifts, duties.get(i).getShiftId()) + "," + duties.get(i).getLastUpdate() + "," + duties.get(i).getWorkedHours() + ","
					+ duties.get(i).getWorkedMinutes() + "," + findShiftTypeValue(users, duties.get(i).getUserId()) + "," + escapeCsv(duties.get(i).getNote()) + ","
					+ duties.get(i).getCalId() + "," + duties.get(i).getSyncDate() + "," + duties.get(i).getWidth() + ","
					+ duties.get(i).getHeight() + "," + duties.get(i).getStartRow() + "," + duties.get(i).getEndRow() + "," + duties.get(i).getMinute() + ","
					+ duties.get(i).getHour() + "," + duties.get(i).getWeekday() + "," + duties.get(i).getWeekNumber() + "," + duties.get(i).getYear()
					+ "," + duties.get(i).getMonth() + "," + duties.get(i).getDay() + "\n";
		}

		if (SDVerfugbar) {
			roordner.mkdirs();
			if(debug) Log.d(logTag, "SD write OK - Schicht.csv");

			File f = new File(roordner + "/" + baseName + "_Schicht.csv");

			try {
				FileWriter fw = new FileWriter(f);
				fw.append(schichtZeilen);
				fw.close();
			} catch(FileNotFoundException ex) {
				Log.e("Dienstplan", ex.getMessage(), ex);
			} catch (IOException ex) {
				Log.e("Dienstplan", ex.getMessage(), ex);
			}
			SchichtPfad = roordner + "/" + baseName + "_Schicht.csv";
		}
		String konfigZeilen = "";
		for (int i = 0; i < configs.size(); i++) {
			// optimize and multiusershift are copied unchanged with 1 in the last column.
			if(configs.get(i).getLabel().equals("optimize") || configs.get(i).getLabel().equals("multiusershift")) {
				konfigZeilen += configs.get(i).getPosition() + ","
				+ escapeCsv(configs.get(i).getLabel()) + "," + configs.get(i).getColor() + ",1\n";
			} else if(configs.get(i).getLabel().equals("aktueller_user")) {
				konfigZeilen += configs.get(i).getPosition() + ","
				+ escapeCsv(configs.get(i).getLabel()) + "," + findShiftTypeValue(users, parseIntOrZero(configs.get(i).getColor())) + ",1\n";
			} else {
				// Any other setting is kept only when its weight names a loaded user, whose export
				// number becomes the last column; settings of unknown users are dropped.
				if(findShiftTypeValue(users,configs.get(i).getWeight()) != 0) {
					konfigZeilen += configs.get(i).getPosition() + ","
							+ escapeCsv(configs.get(i).getLabel()) + "," + configs.get(i).getColor() + "," + findShiftTypeValue(users, configs.get(i).getWeight()) + "\n";
				}
			}
		}

		if (SDVerfugbar) {
			roordner.mkdirs();
			if(debug) Log.d(logTag, "SD write OK - Konfig.csv");

			File f = new File(roordner + "/" + baseName + "_Konfig.csv");

			try {

				FileWriter fw = new FileWriter(f);
				fw.append(konfigZeilen);
				fw.close();
			} catch(FileNotFoundException ex) {
				Log.e("Dienstplan", ex.getMessage(), ex);
			} catch (IOException ex) {
				Log.e("Dienstplan", ex.getMessage(), ex);
			}
			KonfigPfad = roordner + "/" + baseName + "_Konfig.csv";
		}

		String zyklusZeilen = "";
		for (int i = 0; i < cycles.size(); i++) {
			// The cycle priority holds a user id and is exported as that user's number, 0 if
			// unknown; name, start and end are escaped text.
			zyklusZeilen += (i + 1) + "," + escapeCsv(cycles.get(i).getName()) + "," + escapeCsv(cycles.get(i).getStart()) + ","
					+ findShiftTypeValue(users,cycles.get(i).getPriority()) + "," + escapeCsv(cycles.get(i).getEnd()) + "\n";
		}

		if (SDVerfugbar) {
			roordner.mkdirs();
			if(debug) Log.d(logTag, "SD write OK - Zyklus.csv");

			File f = new File(roordner + "/" + baseName + "_Zyklus.csv");

			try {
				FileWriter fw = new FileWriter(f);
				fw.append(zyklusZeilen);
				fw.close();
			} catch(FileNotFoundException ex) {
				Log.e("Dienstplan", ex.getMessage(), ex);
			} catch (IOException ex) {
				Log.e("Dienstplan", ex.getMessage(), ex);
			}
			ZyklusPfad = roordner + "/" + baseName + "_Zyklus.csv";
		}
		if(debug) Log.d(logTag, "SD write OK - Mein Dienstplan.zip");

		String[] srcFiles = {DienstPfad, SchichtPfad, KonfigPfad, UserPfad, ZyklusPfad};

		Calendar cal = new GregorianCalendar();
		// Year followed by zero-padded month and day; Calendar months start at 0, hence +1, so
		// month index 2 becomes "03".
		String caldate = Integer.toString(cal.get(Calendar.YEAR)) + twoDigits(cal.get(Calendar.MONTH)+1) + twoDigits(cal.get(Calendar.DAY_OF_MONTH));

		// Two archives with the same entries are written: a dated copy, or a _support copy when
		// support is set, and a fixed-name copy that each run overwrites. finishTask looks for the
		// fixed or support name in the app_name folder.
		String zipDestName = roordner + "/" + baseName + "_" + caldate + ".dplan";
		String zipName = roordner + "/" + baseName + ".dplan";

		if(support)  zipDestName = roordner + "/" + baseName + "_support" + ".dplan";
		zipDestName = zipDestName.toString();
		ZipArchiver zipper = new ZipArchiver(srcFiles, zipDestName);
		zipper.createZip();	

		zipName = zipName.toString();
		zipper = new ZipArchiver(srcFiles, zipName);
		zipper.createZip();	

		// The CSVs are removed only after both archives are built, since each createZip reads
		// them.
		deleteFile(DienstPfad);
		deleteFile(SchichtPfad);
		deleteFile(KonfigPfad);
		deleteFile(UserPfad);
		deleteFile(ZyklusPfad);
		if(debug) Log.d(logTag, "*.csv - delete");
		return "";
	}
	public void setDropboxAfter(boolean dropboxAfter) {
		 this.dropboxAfter = dropboxAfter;
	}
	public void setErrorText(String errorString) {
		errorText = errorString;
	}
	/**
	 * Delegates to exportAll, so the whole export runs off the main thread.
	 */
	protected String doInBackground(Void... params) {
		return exportAll(params);
	}

	/**
	 * Runs on the UI thread. The three follow-ups exclude each other: restore wins over sharing,
	 * and sharing over upload. The caller's progress dialog is dismissed at the end in every case.
	 */
	protected void finishTask(String result) {
        boolean debug = false;
        if(debug) Log.d(logTag, "onPostExecute");
        if (restoreAfter) {

            // This local dialog shadows the field; it stays open and is handed to the restore
            // task, while the field's dialog is still dismissed below.
            Dialog dialog = new Dialog(this.context);
            dialog.setContentView(R.layout.load);
            dialog.setTitle(this.context.getResources().getText(R.string.load_title));

            dialog.show();
            TextView txt = (TextView) dialog.findViewById(R.id.load_info);
            txt.setText(" . . . " + this.context.getResources().getText(R.string.button_restore));

            BackupRestoreTask task = new BackupRestoreTask(this.context, this.context.getResources().getString(R.string.app_name), dialog, activity);
            task.setCleanupOnFailure(true);
            task.execute();
        } else {
            if (shareAfter) {
                boolean SDVerfugbar = false;
                File roordner = null;

                // Same folder rule as exportAll, but the folder is named by the app_name string
                // instead of baseName.
                if (Environment.getExternalStorageDirectory().canWrite()) {
                    roordner = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + this.context.getResources().getString(R.string.app_name) + "/");
                    SDVerfugbar = true;
                }
                if (Build.VERSION.SDK_INT >= 29) {
                    roordner = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/"+this.context.getResources().getString(R.string.app_name)+"/");
                    SDVerfugbar = true;
                }
                if (SDVerfugbar) {

                    roordner.mkdirs();
                    String appFile = this.context.getResources().getString(R.string.app_name) + ".dplan";
                    if (support)
                        appFile = this.context.getResources().getString(R.string.app_name) + "_support" + ".dplan";

                    File file1 = new File(roordner + "/" + appFile);

                    // The archive is exposed as a content URI through FileProvider; the authority
                    // must match a provider declared for the app.
                    Uri dest = FileProvider.getUriForFile(activity, "de.mivarix.MeinDienstplan.provider", file1);

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    // The message/rfc822 type steers the chooser toward mail apps.
                    sendIntent.setType("message/rfc822");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, this.context.getResources().getString(R.string.share_subject) + "_" +
                                                            this.context.getResources().getString(R.string.button_backup) + " " + errorText);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, dest);
                    // Support mails add a recipient and a body with version name, version code and
                    // SDK level; if the package lookup fails these stay empty strings.
                    if (support) {
                        String versionName = "";
                        String versionCode = "";
                        String androidOs = "";

                        try {
                            PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
                            versionName = pInfo.versionName;
                            versionCode = Integer.toString(pInfo.versionCode);
                            androidOs = Integer.toString(Build.VERSION.SDK_INT);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        String textMessage = "E-Mail Support \n" + "Version: " + versionName + " (" + versionCode + ")\n" + "(" + androidOs + ")\n" + "\n Error: " + errorText;
                        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@roster.example"});
                        sendIntent.putExtra(Intent.EXTRA_TEXT, textMessage);

                    }
                    this.context.startActivity(Intent.createChooser(sendIntent, appFile));

                    // When the error text equals this marker, the multiusershift setting is marked
                    // failed, inserted when absent and updated otherwise.
                    if(errorText.toString().equals("missing legend 001")) {
                        RosterDatabase db = new RosterDatabase(this.context);
                        if(db.getSetting("multiusershift",1) == null) {
                            db.insertSetting("multiusershift","multiusershift_failed",1);
                        } else {
                            db.updateSetting("multiusershift","multiusershift_failed",1);
                        }
                        db.close();
                    }

                }
            } else {
                if (dropboxAfter) {
                    if(debug) Log.d(logTag, "Dropbox - dropboxAfter == true");

                    // Unlike the share branch, this path uses shared storage without a writability
                    // check, switching to the app documents folder only on API 29 and later.
                    File roordner = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + this.context.getResources().getString(R.string.app_name) + "/");
                    if (Build.VERSION.SDK_INT >= 29) {
                        roordner = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/" + this.context.getResources().getString(R.string.app_name) + "/");

                    }
                    roordner.mkdirs();

                    File file = new File(roordner + "/" + this.context.getResources().getString(R.string.app_name) + ".dplan");

                    this.activity.uploadToDropbox(file);

                }
            }
        }
        dialog.dismiss();
    }
	/**
	 * Read in finishTask, so it must be called before execute.
	 */
	public void setShareAfter(boolean sharePerMail) {
		shareAfter = sharePerMail;
	}
	public void setSupport(boolean support) {
		this.support = support;
	}
	@Override
	protected void onPostExecute(String file) {
        finishTask(file);
	}
}
