package app.roster;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import de.mivarix.MeinDienstplan.MainActivity;
import de.mivarix.MeinDienstplan.R;

import java.util.List;

/**
 * <p>Converts the stored start and end times of the shifts and duties into two-decimal values
 * and marks the optimization as done in the settings table.</p>
 * 
 */
public class ShiftOptimizeTask extends AsyncTask<Void, Void, String> {
	private Context context;
	private Dialog progressDialog = null;
	private MainActivity activity;
	
	/**
	 * The progress dialog is built and shown here. The task must therefore be created on the UI
	 * thread, and onPostExecute dismisses the dialog.
	 */
	public ShiftOptimizeTask(Context context, MainActivity myActivity) {
        this.context = context;
        activity = myActivity;
        
		progressDialog = new Dialog(this.context);
		progressDialog.setContentView(de.mivarix.MeinDienstplan.R.layout.load);
		progressDialog.setTitle(this.context.getResources().getText(R.string.load_title));

        TextView  textView    = (TextView) progressDialog.findViewById(de.mivarix.MeinDienstplan.R.id.load_info);
		textView.setText(this.context.getResources().getString(R.string.backuprestore_optimize));        
        
		progressDialog.show();
    }
	
	
	/**
	 * Optimize Shift and Duty Database
	 * @param str	not used
	 * @return empty string
	 */
	protected String optimizeShifts(Void... str) {
		
		int dec = 0;
		String number_time = "0.0";
		String number_time_end = "0.0";
		
		
		 RosterDatabase hdb = new RosterDatabase(context);
		 List shifts = hdb.getAllShifts();
		 List duties = hdb.getAllDuties();
		 
		 
		 
		 for (int i=0;i < shifts.size();i++) {

			 // start time as decimal value
			 try {
		     	// Both parts go through parseInt and back, so leading zeros are dropped. Example:
		     	// "7" and "05" give "7.5"; 5 is below 10 and becomes 50, so the result is "7.50".
		     	// "7" and "30" stay "7.30".
		     	number_time  = Integer.toString(Integer.parseInt(((CalendarSettings)shifts.get(i)).getHours())) + "." + Integer.toString(Integer.parseInt(((CalendarSettings)shifts.get(i)).getMinutes())); 
		     	dec = Integer.parseInt(number_time.substring(number_time.indexOf('.')+1));

		     	if (dec  < 10) {
		        	dec = dec * 10; 		        	
		        }		     	
		     	
		     	number_time = number_time.substring(0, number_time.indexOf('.')+1) + Integer.toString(dec);		     	
		     	number_time = formatTwoDecimals(Double.parseDouble(number_time));
		     	
	        } catch (Exception e) {
	        	// A missing or non-numeric part stores "0.0" for this shift instead of stopping
	        	// the whole run.
	        	number_time = "0.0";
	        }

			 
			 
			 
			 // end time as decimal value
			 try {
			 	// The same conversion as above, applied to the end time.
			 	number_time_end = Integer.toString(Integer.parseInt(((CalendarSettings)shifts.get(i)).getPauseHours())) + "." + Integer.toString(Integer.parseInt(((CalendarSettings)shifts.get(i)).getPauseMinutes())); 
		     	dec = Integer.parseInt(number_time_end.substring(number_time_end.indexOf('.')+1));

		     	if (dec  < 10) {
		        	dec = dec * 10; 		        	
		        }		     	
		     	
		     	number_time_end = number_time_end.substring(0, number_time_end.indexOf('.')+1) + Integer.toString(dec);		     	
		     	number_time_end = formatTwoDecimals(Double.parseDouble(number_time_end));
	        } catch (Exception e) {

		     	number_time_end = "0.0";
	        }

			 
			 
			 // Update Shift settings
			 hdb.updateShift(((CalendarSettings)shifts.get(i)).getTitle(), 
					 ((CalendarSettings)shifts.get(i)).getColorRed(), 
					 ((CalendarSettings)shifts.get(i)).getColorGreen(), 
					 ((CalendarSettings)shifts.get(i)).getColorBlue(), 
					 ((CalendarSettings)shifts.get(i)).getId(), 
					 ((CalendarSettings)shifts.get(i)).getStartTime(), 
					 ((CalendarSettings)shifts.get(i)).getEndTime(), 
					 number_time, 
					 ((CalendarSettings)shifts.get(i)).getRemark(), 
					 ((CalendarSettings)shifts.get(i)).getPosition(), 
					 ((CalendarSettings)shifts.get(i)).getLocation(), 
					 number_time_end, 
					 ((CalendarSettings)shifts.get(i)).getUserId(), 
					 ((CalendarSettings)shifts.get(i)).getCategory());
		     
		 }

		 
		 // Duty
		 for (int i=0;i < duties.size();i++) {

			 // Only the end value is rescaled by toDecimalMinutes. The start value is written as
			 // read.
			 hdb.updateDutyTime(((ShiftRecord)duties.get(i)).getWorkedHours(), toDecimalMinutes(((ShiftRecord)duties.get(i)).getWorkedMinutes()), ((ShiftRecord)duties.get(i)).getId()); 
		     
		 }

		 
		 // write optimize mark into setting table
		 if (hdb.getSetting("optimize", 1) == null){
			 // The "optimize" setting marks the conversion as done. It is inserted when absent and
			 // overwritten otherwise.
			 hdb.insertSetting("optimize", "uestd_ok", 1);
		 } else {
			 hdb.updateSetting("optimize", "uestd_ok", 1);		 
		 } 
		 
		 
		 hdb.close();

		 return "";	 
		 
	}
	
	
	/**
	 * <p>Two Decimals with a dot as separator</p>
	 * @param number_decimal	some Decimal value
	 * @return string with two places after .
	 */
	private String formatTwoDecimals(double number_decimal){
		
		String sRueckgabewert = "";
		// String.format uses the default locale, which may write a comma. Example: 7.5 becomes
		// "7,50" and then "7.50".
		sRueckgabewert = String.format("%.2f", number_decimal).replace(",", ".");
				 
		return sRueckgabewert;
	}
	
	
	
	
	
	/**
	 * <p>Change a single digit like the 5 of 5.5 to 50</p>
	 * @param m			value
	 * @return value multiplied by 10 if it is below 10, else unchanged
	 */
	private int toDecimalMinutes(int m) {

		int dreturn = 0;
	
		// Example: 5 becomes 50 and 30 stays 30. Negative values are also multiplied, so -3
		// becomes -30.
		if (m < 10) {
			dreturn = m * 10;
		} else {
			dreturn = m;
		}
		return dreturn;
	}
	
	
	
	
	/**
	 * <p>Start AsyncTask</p>
	 * @param inpdata not used
	 * @return empty string
	 */
	@Override
	protected String doInBackground(Void... inpdata) {
		
		
		return optimizeShifts(inpdata);
	}
	
	
	/**
	 * After Background process, success or not
	 * @param result	result string
	 */
	@Override
	protected void onPostExecute(String result) {
				
		// A failed dismiss is ignored so that the reloads and the toast still run.
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
		}
		

		activity.reloadShiftTable(0);
		activity.reloadCalendar();
		
		Log.i("Dienstplan", "optimize ende");
		Toast.makeText(context, "optimize ende", Toast.LENGTH_LONG).show();
		

	}
}
