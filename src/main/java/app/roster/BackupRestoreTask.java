/*
 * Restores a roster backup on a worker thread and then restarts calendar syncing. doInBackground
 * resolves the archive's directory and name, unzips the archive into that directory, and imports
 * up to five csv files in a fixed order: shifts, duties, users, settings, cycles. Each import
 * recreates its table through RosterDatabase and deletes its csv afterwards. After the imports, a
 * CalendarSyncTask is started for each user whose calSync setting is "YES". backupDirectory is set
 * in doInBackground and read again in onPostExecute, which may delete the archive, refreshes the
 * activity and dismisses the dialog that the caller passed in.
 */
package app.roster;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.CalendarContract;
import android.util.Log;

import de.mivarix.MeinDienstplan.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * <p>Restores a backup archive (.dplan) from the external storage in a separate thread.</p>
 * <p>The archive is unpacked, the tables are imported from the unpacked csv files and these files are deleted.
 * Afterwards a calendar sync is started for every user with calendar sync.</p>
 * 
 */
public class BackupRestoreTask extends AsyncTask<Void, Void, String> {

	/**
	 * Used to open RosterDatabase, to reach the calendar content resolver and the app's external
	 * files directory, and to query the package manager.
	 */
	private Context context;
	/**
	 * Never shown by this task; it is only dismissed in onPostExecute.
	 */
	private Dialog progressDialog;
	/**
	 * Receives setSyncState before each sync start and refreshAfterRestore once the task finishes.
	 */
	private MainActivity activity;
	
	/**
	 * Base name for the archive (backupName + ".dplan"), for the csv entry names (backupName +
	 * "_Dienste.csv" and so on) and for the default backup subdirectory.
	 */
	private String backupName;
	/**
	 * Full path of the archive; when it is set, its parent directory and file name replace the
	 * defaults built from backupName.
	 */
	private String restoreFile = null;
	/**
	 * Stays null until doInBackground resolves it; onPostExecute falls back to the external
	 * storage root when it is still null.
	 */
	private String backupDirectory = null;
	private boolean cleanupOnFailure = false;
	
	/**
	 * Without a restore file, the archive is looked up as backupName + ".dplan" in the default
	 * backup directory.
	 */
	public BackupRestoreTask(Context myContext, String myBackupDir, Dialog myDialog, MainActivity myActivity) {
		
		this.context = myContext;
		this.backupName = myBackupDir;
		this.progressDialog = myDialog;
		this.activity = myActivity;
		
    }

	/**
	 * Restores from the given archive path instead of the default location.
	 */
	public BackupRestoreTask(Context myContext, String myBackupDir, Dialog myDialog, String myRestoreFile, MainActivity myActivity) {
        this.context = myContext;
        this.backupName = myBackupDir;
        this.progressDialog = myDialog;
        this.restoreFile = myRestoreFile;
        this.activity = myActivity;
    }
	
	
	
	/**
	 * Only read in onPostExecute, so it has to be set before execute() for it to matter.
	 */
	public void setCleanupOnFailure(boolean cleanup) {
		this.cleanupOnFailure = cleanup;
	}
	
	
	
	/**
	 * If the Calendar is enabled, default true
	 * @return	Boolean with the enabled status of the ContentProvider.
	 */
	private boolean isEnabled() {
		// Always returns true, so the calendar checks that use it depend only on each user's
		// settings.
		return true;
	}
	
	
	/**
	 * Restores commas and line breaks that are masked in the csv files.
	 */
	private String restoreSeparators(final String pText) {
		// The backup masks commas and line breaks so that split(",") keeps fields together; for
		// example "a---Kommma---b" becomes "a,b". A null field becomes "" rather than null.
		if (pText != null) {        	
        	return pText.replace("---Kommma---", ",").replace("---Umbruch---", "\n");
        } else {
        	return "";
        }
	}
	
	
	/**
	 * Delete a calendar event.
	 * @param planId	ID of the calendar event
	 */
	private void deleteCalendarEvent(long planId) {		
          ContentResolver cr = context.getContentResolver();
          String[] params = new String[1];
          params[0] = Long.toString(planId);
          
          // Deletes at most the event row whose _id equals planId, which is passed as a selection
          // argument rather than built into the string.
          cr.delete(CalendarContract.Events.CONTENT_URI, "_id =? ", params);
		
	}
	

	/**
	 * Delete the calendar events of the duty entries of all users with calendar sync.
	 */
	private void clearCalendarEvents() {

		// Must run while the old duty table still exists, because the events to delete are found
		// through the stored duties.
		RosterDatabase hdb = new RosterDatabase(context);
		long calID = 0;
		String preference = "";

		Calendar startTime;
		Calendar endTime;        
		        
		        
		 List users = hdb.getAllUsers();
		 	
		 for (int i=0;i < users.size();i++) {
			 		        		 

			
			// Only users whose calSync setting is exactly "YES" have their events removed.
			preference = hdb.getSetting("calSync", ((TeamEntry)users.get(i)).getId());
    		if ((preference != null) && (preference.toString().equals("YES"))) {

    			// first day of week of this user
    			int iDayOfWeek = Calendar.MONDAY;
    			String strDayOfWeek = hdb.getSetting("firstday", ((TeamEntry)users.get(i)).getId());
    			// "son" selects Sunday and anything else selects Monday; the week start does not
    			// affect the day-by-day walk below.
    			if ((strDayOfWeek != null) && (strDayOfWeek.toString().equals("son"))) {
    				iDayOfWeek = Calendar.SUNDAY;
    			} else {
    				iDayOfWeek = Calendar.MONDAY;
    			}
    			
    			// calendar ID of this user
    			String strCalID = hdb.getSetting("calAusw", ((TeamEntry)users.get(i)).getId());
    			if (strCalID != null) {
    				// A missing calAusw setting gives 0, which skips this user at the calID check.
    				// A non-numeric value throws, and the exception ends the whole duty import in
    				// doInBackground.
    				calID = Long.parseLong(strCalID);
    			} else {
    				calID = 0;
    			}

    			// clear all duty entries in calendario of this user
    			startTime = Calendar.getInstance();
            	// Both ends of the range use the same fixed time zone, so the day fields read back
            	// in the loop follow that zone.
            	startTime.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
            	startTime.setFirstDayOfWeek(iDayOfWeek);
            	
            	endTime = Calendar.getInstance();
            	endTime.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
            	endTime.setFirstDayOfWeek(iDayOfWeek);

            	String startDate = hdb.getFirstDutyDate(((TeamEntry)users.get(i)).getId());
    			String endDate = hdb.getLastDutyDate(((TeamEntry)users.get(i)).getId());
    			
    			// Dates are expected as "yyyy.MM.dd": characters 0–3 are the year, 5–6 the month
    			// and 8–9 the day. One is subtracted from the month because Calendar counts months
    			// from 0. set(y, m, d) keeps the time of day from getInstance, and endTime was
    			// created after startTime, so the last day is still reached. Without both dates,
    			// the range covers only today.
    			if ((startDate != null) && (endDate != null)) {
                	startTime.set(Integer.parseInt(startDate.substring(0, 4)), Integer.parseInt(startDate.substring(5, 7))-1, Integer.parseInt(startDate.substring(8, 10)));
                	endTime.set(Integer.parseInt(endDate.substring(0, 4)), Integer.parseInt(endDate.substring(5, 7))-1, Integer.parseInt(endDate.substring(8, 10)));
                }
    			

    			
    			// A user without a selected calendar keeps their events.
    			if ((calID != 0) && (this.isEnabled())) {

    				// Walks the range one day at a time, including both ends.
    				while (startTime.getTimeInMillis() <= endTime.getTimeInMillis()) {

    					PlanRecord teamItem = hdb.getDutyByDate(formatDate(startTime.get(Calendar.DAY_OF_MONTH) 	// day as value
    							, (startTime.get(Calendar.MONTH)+1)									// month as value (Calendar counts from 0)
    							, startTime.get(Calendar.YEAR))											// year as value
    							, ((TeamEntry)users.get(i)).getId()         												// user id 	
    							);
    					

    					if (teamItem != null) {        		    							 
    						// Looks up the calendar event id stored for the duty's plan id; 0
    						// means that no event is recorded.
    						long dutyId = hdb.getCalendarId(teamItem.getPlanId());		    							  		    							

    						if ((teamItem.getGroup() != null) && (dutyId != 0)) {
    							deleteCalendarEvent(dutyId);	
    						}

    					}

    					// Relies on Calendar's default leniency: setting day 31 + 1 rolls over to
    					// the first day of the next month, so the walk crosses month and year
    					// ends.
    					startTime.set(Calendar.DAY_OF_MONTH, (startTime.get(Calendar.DAY_OF_MONTH) +1));
    				}

    			}     	
      		
    		}
		 }
		// Closes the database opened at the start of this method.
		hdb.close();
		
	}
    
    
    
	/**
	 * Delete a file.
	 * @param file	path of the file
	 */
	private void deleteFile(String file) {
		
		try {
			File f= new File(file);
			// The result of delete() is ignored, so a missing file is no error; this is why each
			// csv can be deleted in both a catch and a finally.
			f.delete();
		} catch (Exception e) {
			Log.e("Dienstplan", e.getMessage());
		}
		
	}
	
	
	/**
	 * <p>Formating Datum as String.</p>
	 * <p>Datum length, dot and zero used in Querys on this format.</p>
	 * @param day		day of month
	 * @param month		month, beginning with 1
	 * @param year		year
	 * @return formatted String, Length for many queries 10
	 */
	private String formatDate(int day, int month, int year) {
		String fdate = "";
		String zero1 = "";
		String zero2 = "";
		
		// Pads month and day to two digits; for example, day 5 and month 9 give "<year>.09.05".
		// With a four-digit year the result is 10 characters long, matching the substring
		// positions used in clearCalendarEvents.
		if (month < 10) {
			zero1 = "0";
    	} else {
			zero1 = "";
    	}

		if (day < 10) {
			zero2 = "0";
    	} else {
			zero2 = "";
    	}
		

		fdate = Integer.toString(year) + "." + zero1 + Integer.toString(month) + "." + zero2 + Integer.toString(day);

		return fdate;	
	}	

	
	
	/**
	 * Unpack files from backup directory.
	 * @param localFilePath	directory of the archive, the files are unpacked into it
	 * @param fileName		file name of the archive
	 * @return true if unpacked, false on error
	 */
	private boolean unzipBackup(String localFilePath, String fileName) {
		
		final int BUFFER = 1024;
		
		try {
			
			// The path is plain concatenation, so localFilePath must end with a separator;
			// directory_se always does.
			FileInputStream fs = new FileInputStream( localFilePath + fileName);
			ZipInputStream zipis = new ZipInputStream(new BufferedInputStream(fs)); 
			
			ZipEntry ze;

			
			while((ze = zipis.getNextEntry()) != null) { 
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[BUFFER];
				int size = 0;

				String filename = ze.getName();
				// The entry name is appended directly to the backup directory, so entries are
				// written beside the archive.
				File outFile = new File(localFilePath+filename);
				// skip entries that would be written outside of the backup directory
				if (!outFile.getCanonicalPath().startsWith(new File(localFilePath).getCanonicalPath() + File.separator)) {
					zipis.closeEntry();
					continue;
				}
				// An existing file with the same name is truncated and overwritten.
				FileOutputStream fos = new FileOutputStream(outFile);
				
				
				while ((size = zipis.read(buffer)) != -1) {
					baos.write(buffer, 0, size);
					// Each chunk passes through baos and is written at once; reset() keeps the
					// next write from repeating earlier bytes.
					fos.write(baos.toByteArray());
					baos.reset();  
				}
				
				fos.close();
				// Closing the entry before getNextEntry moves the stream to the next entry.
				zipis.closeEntry();               
			}

			zipis.close();
			
		} catch (IOException e) {
			e.printStackTrace();
			// Any I/O error while unpacking reports failure, and the caller then removes every csv
			// and imports nothing.
			return false;
		}
		
		return true;
    	
	}
	
	
	
	/**
	 * Unpacks and imports the backup, then starts the calendar sync.
	 * @return	empty string for action done
	 */
	@Override
	protected String doInBackground(@SuppressWarnings("unused") Void... params) {
		// Expected entry names inside the archive; for example, backupName "X" gives
		// "X_Dienste.csv".
		String uestd_file = backupName + "_Dienste.csv";
		String uestd_file_schicht = backupName + "_Schicht.csv";
		String uestd_file_einst = backupName + "_Konfig.csv";
		String uestd_file_user = backupName + "_User.csv";
		String uestd_file_zyklen = backupName + "_Zyklus.csv";

		boolean canWrite = Environment.getExternalStorageDirectory().canWrite();
		
		// From Android Q onward the restore runs even when the storage root isn't writable.
		// Otherwise the import is skipped, but the calendar sync at the end still runs.
		if ((canWrite) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
			
			String fileName = backupName + ".dplan";
			if (restoreFile != null) {
				File file = new File(restoreFile);
				// An explicit restore file decides the directory that files are unpacked into and
				// deleted from.
				backupDirectory = file.getParentFile().toString();
				fileName = file.getName();
				Log.i("DienstplanRestore", "Restore from: " + file.getPath());
			}
			
			
			if (backupDirectory == null) {
				// Inside this branch, at least one of the two conditions holds, so backupDirectory
				// is never null after this block. On Q and later the second assignment wins.
				if (Environment.getExternalStorageDirectory().canWrite()) {
					backupDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + backupName + "/";
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					backupDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/" + backupName + "/";
				}
			}
			
			// File drops a trailing separator, and one "/" is then appended, so ".../X/" and
			// ".../X" both become ".../X/".
			String directory_se = new File(backupDirectory) + "/";
			
			
			
			// File collapses the doubled slash produced here.
			File f=new File(directory_se + "/" + fileName);  
			// With no archive at the resolved path, nothing is imported and the task goes straight
			// to the calendar sync.
			if(f.exists()) {
				
				// If unpacking fails, nothing is imported. A missing csv throws on opening, before its table is
				// recreated, so that table is left as it is and the next import runs.
				if (!unzipBackup(directory_se, fileName)) {
					// Removes whatever csv files were extracted before the failure. The early
					// return skips the calendar sync, while onPostExecute still runs.
					this.deleteFile(directory_se + uestd_file);
					this.deleteFile(directory_se + uestd_file_schicht);
					this.deleteFile(directory_se + uestd_file_user);
					this.deleteFile(directory_se + uestd_file_einst);
					this.deleteFile(directory_se + uestd_file_zyklen);
					return "";
				}
				
				// Dienste
				try
				{

					FileInputStream fis = new FileInputStream(directory_se + uestd_file);
					InputStreamReader isr = new InputStreamReader(fis);
					BufferedReader dateiInhalt = new BufferedReader(isr);

					final String SEPARATOR = ",";

					RosterDatabase udb = new RosterDatabase(context);
					udb.createShiftTable();


					// the end of the file ends the loop with an exception, the next file is imported in the catch block
					while (true) {
						// Field 0 of each row is never imported. Because split drops trailing
						// empty strings, a row ending in empty fields, such as "a,b,c,,", yields 3
						// elements and falls into a shorter branch below.
						String[] zeileAlsArray = dateiInhalt.readLine().split(SEPARATOR);
						// Branches are tried from the longest layout down. Missing trailing
						// columns are filled with fixed values, and rows with fewer than 8 fields
						// are skipped.
						if (zeileAlsArray.length >= 18) {
							udb.insertShift(restoreSeparators(zeileAlsArray[1])
									, restoreSeparators(zeileAlsArray[2])
									, restoreSeparators(zeileAlsArray[3])
									, restoreSeparators(zeileAlsArray[4])
									, restoreSeparators(zeileAlsArray[5])
									, restoreSeparators(zeileAlsArray[6])
									, restoreSeparators(zeileAlsArray[7])
									, restoreSeparators(zeileAlsArray[8])
									, restoreSeparators(zeileAlsArray[9])
									, restoreSeparators(zeileAlsArray[10])
									, restoreSeparators(zeileAlsArray[11])
									, restoreSeparators(zeileAlsArray[12])
									, restoreSeparators(zeileAlsArray[13])
									, restoreSeparators(zeileAlsArray[14])
									, restoreSeparators(zeileAlsArray[15])
									, restoreSeparators(zeileAlsArray[16])
									, restoreSeparators(zeileAlsArray[17])
									);
						} else if (zeileAlsArray.length >= 17) {
							udb.insertShift(restoreSeparators(zeileAlsArray[1])
									, restoreSeparators(zeileAlsArray[2])
									, restoreSeparators(zeileAlsArray[3])
									, restoreSeparators(zeileAlsArray[4])
									, restoreSeparators(zeileAlsArray[5])
									, restoreSeparators(zeileAlsArray[6])
									, restoreSeparators(zeileAlsArray[7])
									, restoreSeparators(zeileAlsArray[8])
									, restoreSeparators(zeileAlsArray[9])
									, restoreSeparators(zeileAlsArray[10])
									, restoreSeparators(zeileAlsArray[11])
									, restoreSeparators(zeileAlsArray[12])
									, restoreSeparators(zeileAlsArray[13])
									, restoreSeparators(zeileAlsArray[14])
									, restoreSeparators(zeileAlsArray[15])
									, restoreSeparators(zeileAlsArray[16])
									, "0"
									);
						} else if (zeileAlsArray.length >= 13) {
							// A 13-field row imports fields 1–12 and fills the rest with "1", "",
							// "0", "0", "0".
							udb.insertShift(restoreSeparators(zeileAlsArray[1])
									, restoreSeparators(zeileAlsArray[2])
									, restoreSeparators(zeileAlsArray[3])
									, restoreSeparators(zeileAlsArray[4])
									, restoreSeparators(zeileAlsArray[5])
									, restoreSeparators(zeileAlsArray[6])
									, restoreSeparators(zeileAlsArray[7])
									, restoreSeparators(zeileAlsArray[8])
									, restoreSeparators(zeileAlsArray[9])
									, restoreSeparators(zeileAlsArray[10])
									, restoreSeparators(zeileAlsArray[11])
									, restoreSeparators(zeileAlsArray[12])
									, "1"
									, ""
									, "0"
									, "0"
									, "0"
									);
						} else if ( zeileAlsArray.length >= 12) {
							// In the 12-field layout, field 10 is replaced by "" while field 11 is
							// kept.
							udb.insertShift(restoreSeparators(zeileAlsArray[1])
									, restoreSeparators(zeileAlsArray[2])
									, restoreSeparators(zeileAlsArray[3])
									, restoreSeparators(zeileAlsArray[4])
									, restoreSeparators(zeileAlsArray[5])
									, restoreSeparators(zeileAlsArray[6])
									, restoreSeparators(zeileAlsArray[7])
									, restoreSeparators(zeileAlsArray[8])
									, restoreSeparators(zeileAlsArray[9])
									, ""					
									, restoreSeparators(zeileAlsArray[11])
									, ""				
									, "1"
									, ""   				
									, "0"
									, "0"
									, "0"
									);
						} else if (zeileAlsArray.length >= 10) {
							udb.insertShift(restoreSeparators(zeileAlsArray[1])
									, restoreSeparators(zeileAlsArray[2])
									, restoreSeparators(zeileAlsArray[3])
									, restoreSeparators(zeileAlsArray[4])
									, restoreSeparators(zeileAlsArray[5])
									, restoreSeparators(zeileAlsArray[6])
									, restoreSeparators(zeileAlsArray[7])
									, restoreSeparators(zeileAlsArray[8])
									, restoreSeparators(zeileAlsArray[9])
									, ""					
									, ""				
									, ""					
									, "1"
									, ""   				
									, "0"
									, "0"
									, "0"
									);
						} else if (zeileAlsArray.length >= 8) {
							udb.insertShift(restoreSeparators(zeileAlsArray[1])
									, restoreSeparators(zeileAlsArray[2])
									, restoreSeparators(zeileAlsArray[3])
									, restoreSeparators(zeileAlsArray[4])
									, restoreSeparators(zeileAlsArray[5])
									, restoreSeparators(zeileAlsArray[6])
									, restoreSeparators(zeileAlsArray[7])
									, ""
									, ""					
									, ""					
									, ""				
									, ""					
									, "1" 			
									, ""    			
									, "0"
									, "0"
									, "0"
									);
						}
					}

				}
				catch(Exception e){

					// This catch runs after every shift import, whether it ended normally or
					// failed. Nesting the next import here fixes the order: shifts, duties,
					// users, settings, cycles.
					this.deleteFile(directory_se + uestd_file);

					// Schicht
					try
					{


						FileInputStream fis = new FileInputStream(directory_se + uestd_file_schicht);
						InputStreamReader isr = new InputStreamReader(fis);
						BufferedReader dateiInhalt = new BufferedReader(isr);


						final String SEPARATOR = ",";

						// Deletes the calendar events of the old duties while they are still in
						// the database, before createDutyTable replaces them. If it throws, the
						// duty table is left as it is.
						clearCalendarEvents();

						RosterDatabase udb = new RosterDatabase(context);
						udb.createDutyTable();


						while (true) {
							String[] zeileAlsArray = dateiInhalt.readLine().split(SEPARATOR);

							// Duty layouts are checked at 21, 18, 14, 10, 9 and 7 fields. Missing
							// columns become "0" or "", and rows with fewer than 7 fields are
							// skipped.
							if (zeileAlsArray.length >= 21) {
								udb.insertDutyRecord(restoreSeparators(zeileAlsArray[1])
										,restoreSeparators(zeileAlsArray[2])
										,restoreSeparators(zeileAlsArray[3])
										,restoreSeparators(zeileAlsArray[4])
										,restoreSeparators(zeileAlsArray[5])
										,restoreSeparators(zeileAlsArray[6])
										,restoreSeparators(zeileAlsArray[7])
										,restoreSeparators(zeileAlsArray[8])
										,restoreSeparators(zeileAlsArray[9]) 
										,restoreSeparators(zeileAlsArray[10]) 
										,restoreSeparators(zeileAlsArray[11]) 
										,restoreSeparators(zeileAlsArray[12]) 
										,restoreSeparators(zeileAlsArray[13])
										,restoreSeparators(zeileAlsArray[14])
										,restoreSeparators(zeileAlsArray[15])
										,restoreSeparators(zeileAlsArray[16])
										,restoreSeparators(zeileAlsArray[17])
										,restoreSeparators(zeileAlsArray[18])
										,restoreSeparators(zeileAlsArray[19])
										,restoreSeparators(zeileAlsArray[20])
										);
							} else if (zeileAlsArray.length >= 18) {
								udb.insertDutyRecord(restoreSeparators(zeileAlsArray[1])
										,restoreSeparators(zeileAlsArray[2])
										,restoreSeparators(zeileAlsArray[3])
										,restoreSeparators(zeileAlsArray[4])
										,restoreSeparators(zeileAlsArray[5])
										,restoreSeparators(zeileAlsArray[6])
										,restoreSeparators(zeileAlsArray[7])
										,restoreSeparators(zeileAlsArray[8])
										,restoreSeparators(zeileAlsArray[9]) 
										,restoreSeparators(zeileAlsArray[10]) 
										,restoreSeparators(zeileAlsArray[11]) 
										,restoreSeparators(zeileAlsArray[12]) 
										,restoreSeparators(zeileAlsArray[13])
										,restoreSeparators(zeileAlsArray[14])
										,restoreSeparators(zeileAlsArray[15])
										,restoreSeparators(zeileAlsArray[16])
										,restoreSeparators(zeileAlsArray[17])
										,"0"
										,"0"
										,"0"
										);
							} else if (zeileAlsArray.length >= 14) {
								udb.insertDutyRecord(restoreSeparators(zeileAlsArray[1])
										,restoreSeparators(zeileAlsArray[2])
										,restoreSeparators(zeileAlsArray[3])
										,restoreSeparators(zeileAlsArray[4])
										,restoreSeparators(zeileAlsArray[5])
										,restoreSeparators(zeileAlsArray[6])
										,restoreSeparators(zeileAlsArray[7])
										,restoreSeparators(zeileAlsArray[8])
										,restoreSeparators(zeileAlsArray[9]) 
										,restoreSeparators(zeileAlsArray[10]) 
										,restoreSeparators(zeileAlsArray[11]) 
										,restoreSeparators(zeileAlsArray[12]) 
										,restoreSeparators(zeileAlsArray[13])
										,"0"					
										,"0"					
										,"0"					
										,"0"
										,"0"
										,"0"
										,"0"
										);
							} else if (zeileAlsArray.length >= 10) {
								udb.insertDutyRecord(restoreSeparators(zeileAlsArray[1])
										,restoreSeparators(zeileAlsArray[2])
										,restoreSeparators(zeileAlsArray[3])
										,restoreSeparators(zeileAlsArray[4])
										,restoreSeparators(zeileAlsArray[5])
										,restoreSeparators(zeileAlsArray[6])
										,restoreSeparators(zeileAlsArray[7])
										,restoreSeparators(zeileAlsArray[8])
										,restoreSeparators(zeileAlsArray[9])
										,"0"					
										,"0"					
										,"0"					
										,"0"					
										,"0"
										,"0"
										,"0"
										,"0"
										,"0"
										,"0"
										,"0"
										);
							} else if (zeileAlsArray.length >= 9) {
								// A 9-field row imports fields 1–8 and passes "" in the ninth
								// position.
								udb.insertDutyRecord(restoreSeparators(zeileAlsArray[1])
										,restoreSeparators(zeileAlsArray[2])
										,restoreSeparators(zeileAlsArray[3])
										,restoreSeparators(zeileAlsArray[4])
										,restoreSeparators(zeileAlsArray[5])
										,restoreSeparators(zeileAlsArray[6])
										,restoreSeparators(zeileAlsArray[7])
										,restoreSeparators(zeileAlsArray[8])
										,""
										,"0"					
										,"0"					
										,"0"					
										,"0"					
										,"0"
										,"0"
										,"0"
										,"0"
										,"0"
										,"0"
										,"0"
										);
							} else if (zeileAlsArray.length >= 7) {
								// A 7-field row imports fields 1–6, then "", "0", "" and zeros.
								udb.insertDutyRecord(restoreSeparators(zeileAlsArray[1])
										,restoreSeparators(zeileAlsArray[2])
										,restoreSeparators(zeileAlsArray[3])
										,restoreSeparators(zeileAlsArray[4])
										,restoreSeparators(zeileAlsArray[5])
										,restoreSeparators(zeileAlsArray[6])
										,""
										,"0"
										,""
										,"0"					
										,"0"					
										,"0"					
										,"0"					
										,"0"
										,"0"
										,"0"
										,"0"
										,"0"
										,"0"
										,"0"
										);
							}

						}

					}

					catch(Exception e1){

						// Runs after the duty import whether it reached the end of the file or
						// failed, so the user import always follows.
						this.deleteFile(directory_se + uestd_file_schicht);

						// User
						try
						{

							FileInputStream fis = new FileInputStream(directory_se + uestd_file_user);
							InputStreamReader isr = new InputStreamReader(fis);
							BufferedReader dateiInhalt = new BufferedReader(isr);

							final String SEPARATOR = ",";

							RosterDatabase udb = new RosterDatabase(context);

							// recreate user id table
							udb.recreateUserTable();


							while (true) {
								String[] zeileAlsArray = dateiInhalt.readLine().split(SEPARATOR);

								// Only field 1 of each user row is imported; rows with fewer than
								// 2 fields are skipped.
								if (zeileAlsArray.length >= 2) {

									udb.insertUser( 
											restoreSeparators(zeileAlsArray[1])
											);

								}
							}

						}
						catch(Exception e2){

							this.deleteFile(directory_se + uestd_file_user);

							// Einstellungen
							try
							{

								FileInputStream fis = new FileInputStream(directory_se + uestd_file_einst);
								InputStreamReader isr = new InputStreamReader(fis);
								BufferedReader dateiInhalt = new BufferedReader(isr);

								final String SEPARATOR = ",";

								RosterDatabase udb = new RosterDatabase(context);
								// The settings table is recreated only after its csv has opened.
								udb.createSettingsTable();


								while (true) {
									String[] zeileAlsArray = dateiInhalt.readLine().split(SEPARATOR);

									if (zeileAlsArray.length >= 4) {

										udb.insertSetting( 
												restoreSeparators(zeileAlsArray[1])
												, restoreSeparators(zeileAlsArray[2])
												, Integer.parseInt(restoreSeparators(zeileAlsArray[3]))
												);

									}
								}

							}
							catch(Exception e3){

								this.deleteFile(directory_se + uestd_file_einst);

								// Zyklen
								try
								{

									FileInputStream fis = new FileInputStream(directory_se + uestd_file_zyklen);
									InputStreamReader isr = new InputStreamReader(fis);
									BufferedReader dateiInhalt = new BufferedReader(isr);

									final String SEPARATOR = ",";

									RosterDatabase udb = new RosterDatabase(context);

									// recreate zyklen table
									udb.recreateShiftCycleTable();


									while (true) {
										String[] zeileAlsArray = dateiInhalt.readLine().split(SEPARATOR);

										if (zeileAlsArray.length >= 4) {

											udb.insertShiftCycle( 
													restoreSeparators(zeileAlsArray[1])
													,restoreSeparators(zeileAlsArray[2])
													, Integer.parseInt(restoreSeparators(zeileAlsArray[3]))
													);

										}
									}

								}
								catch(Exception e4){

									this.deleteFile(directory_se + uestd_file_zyklen);

								} finally {

									// Repeats the delete from the catch; the second call finds no
									// file and does nothing.
									this.deleteFile(directory_se + uestd_file_zyklen);					

								}


							} finally {

								this.deleteFile(directory_se + uestd_file_einst);					

							}

						} finally {

							this.deleteFile(directory_se + uestd_file_user);					

						}

					} finally {

						this.deleteFile(directory_se + uestd_file_schicht);					

					}


				} finally {

					// Every finally deletes its own csv again, so each extracted csv is removed
					// whichever way its import ended.
					this.deleteFile(directory_se + uestd_file);					

				}

			}   			
		}



		// Read variables for Sync start from user table trough full user run
		RosterDatabase hdb = new RosterDatabase(context);

		
		// Read after the import, so the users and their calSync settings come from the restored
		// tables.
		List users = hdb.getAllUsers();
  			
  			for (int i=0;i < users.size();i++) {
			
			
				String strCal_Sync = null;
				boolean bSyncOn = false;


				strCal_Sync = hdb.getSetting("calSync", ((TeamEntry)users.get(i)).getId());
	    		if ((strCal_Sync != null) && (strCal_Sync.toString().equals("YES"))) {
	    			bSyncOn = true;
	    		} else {
	    			bSyncOn = false;
	    		}
	    			

	    		// if calendar sync is active, start the sync for this user
				if ((this.isEnabled()) && (bSyncOn)) {
					// The activity's sync state is reset before each user's sync task starts.
					activity.setSyncState(0);
					// One sync task is started per user with sync on, each passing the user's id
					// and the value 3.
					new CalendarSyncTask(context, ((TeamEntry)users.get(i)).getId(), 3, activity).execute();					
						
	    		}
	    			
	  		
			}
  		

		hdb.close();

		
		
		// Every path returns "", and onPostExecute does not use the result.
		return "";	 
		

	}// end of doInBackground


	/**
	 * After Background process, success or not
	 * @param result	result string
	 */
	@Override
	protected void onPostExecute(String result) {

		
		// Deletes the archive only when cleanupOnFailure was set and the package manager reports
		// anything other than SIGNATURE_MATCH between this app and the named package.
		if (cleanupOnFailure && context.getPackageManager().checkSignatures(context.getPackageName(), "de.mivarix.MeinDienstplan.license") != PackageManager.SIGNATURE_MATCH) {
			if (backupDirectory == null) {
				// Reached when doInBackground never resolved a directory; the fallback is the
				// external storage root path.
				backupDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + backupName + "/";
			}
			String directory_se = "" + new File(backupDirectory) + "/";
			// The name is rebuilt from backupName, not from restoreFile, so it targets backupName
			// + ".dplan" in the resolved directory.
			String fileName = backupName + ".dplan";
			deleteFile(directory_se + fileName);
		}
		// The activity is refreshed before the dialog is dismissed, in every outcome of
		// doInBackground.
		activity.refreshAfterRestore();
		progressDialog.dismiss();
		
	}






}
