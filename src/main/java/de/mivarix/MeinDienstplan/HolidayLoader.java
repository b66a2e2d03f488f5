/*
 * Collects public-holiday dates for country code "DE" and one region for a given year. getHolidays
 * reads the dates from RosterDatabase for a window from the last day of the previous year to the
 * end of January of the next year. When fewer than 20 are found, it has fetchHolidays start a
 * HolidayFetchTask for the year. The list it returns is the one read from the database.
 */
package de.mivarix.MeinDienstplan;

import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import app.roster.RosterDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@SuppressWarnings("deprecation")
public class HolidayLoader {
    private Context context = null;
    private MainActivity activity = null;
    private int year = 0;
    private List holidays = new ArrayList();

    /**
     * Create the Holiday Loader.
     *
     * @param context
     */
    public HolidayLoader(Context context, MainActivity activity, int year) {
        this.context = context;
        this.activity = activity;
        this.year = year;
    }

    private String formatDate(int day, int month, int year) {
        // Zero-pads month and day into a yyyymmdd string: day 5, month 3 of year Y gives Y
        // followed by "0305".
        String m = (month < 10) ? "0" : "";
        String d = (day < 10) ? "0" : "";
        return Integer.toString(year) + m + Integer.toString(month) + d + Integer.toString(day);
    }

    /**
     * Get the Public Holidays and return them as a list of dates.
     *
     * @param bundesland
     * @return List
     */

    public List getHolidays(String bundesland) {
        // "kein" skips every lookup and returns the list already held, which is empty unless an
        // earlier call filled it.
        if (!bundesland.toString().equals("kein")) {
            RosterDatabase database = new RosterDatabase(this.context);

            // Calendar months are zero-based: 11 is December and 0 is January, which is why
            // formatDate gets MONTH + 1.
            Calendar fDate = new GregorianCalendar(this.year - 1, 11, 31, 0, 0, 0);
            Calendar tDate = new GregorianCalendar(this.year + 1, 0, 31, 0, 0, 0);
            String da;
            String db;

            da = formatDate(fDate.get(Calendar.DAY_OF_MONTH), fDate.get(Calendar.MONTH) + 1, fDate.get(Calendar.YEAR));
            db = formatDate(tDate.get(Calendar.DAY_OF_MONTH), tDate.get(Calendar.MONTH) + 1, tDate.get(Calendar.YEAR));
            this.holidays = database.getHolidayDates("DE", bundesland, da, db);
            database.close();

            // Fewer than 20 dates in the window triggers a fetch for the year.
            if (this.holidays.size() < 20) {
                this.fetchHolidays(Integer.toString(year), "DE", bundesland);
            }
        }
        return this.holidays;
    }

    /**
     * @param year
     * @param bundesland
     */
    public void fetchHolidays(String year, String country, String bundesland) {
        // Permit all operations on the calling thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // The relaxed policy stays in force on this thread after the call returns.
        StrictMode.setThreadPolicy(policy);
        if (this.context != null) {
            try {
                HolidayFetchTask holiday = new HolidayFetchTask(this.context, this.activity);
                String url = HolidayFetchTask.baseUrl("https://www.holidays-api.example") + "/api/api_ferien.php?k=YOUR_API_KEY&j=" + year + "&l=" + country + "&bl=" + bundesland;
                holiday.execute(new String[]{url});
            } catch (Exception ex) {
                // Any failure while starting the task is only logged, and getHolidays still
                // returns the database result.
                Log.e("Mein Dienstplan", "Ferien Error: " + ex.getMessage());
            }
        }
    }

    /**
     * activity stays null here, and fetchHolidays passes that null to HolidayFetchTask.
     */
    public HolidayLoader(Context context, int year) {
        this.context = context;
        this.year = year;
    }
}
