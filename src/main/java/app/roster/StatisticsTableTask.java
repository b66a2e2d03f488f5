/*
 * Builds a four-column statistics table for one roster plan on a background thread, then shows it
 * in a dialog once the task finishes. doInBackground works out three date ranges: the current
 * month of the given Calendar, that Calendar's whole year, and the plan's first to last duty date.
 * It asks RosterDatabase for counts in each range and stores one TableRow per table line in the
 * rows field. onPostExecute passes control to showTable, which swaps those rows into the dialog's
 * TableLayout and hides its progress bar. The caller's Calendar is moved during the date
 * arithmetic, and its year, month and day are set back before doInBackground returns.
 */
package app.roster;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import de.mivarix.MeinDienstplan.R;

import java.util.Calendar;
import java.util.List;

/**
 * Takes no input parameters and publishes no progress. The String result is always empty, so the
 * real output is the rows array that doInBackground fills and showTable reads.
 */
public class StatisticsTableTask extends AsyncTask<Void,Integer,String>{

    /**
     * Starts at SUNDAY. The constructor changes it to SATURDAY when the week starts on Sunday, or
     * to FRIDAY when it starts on Saturday; any other first weekday keeps SUNDAY.
     */
    private int lastWeekday = Calendar.SUNDAY;
    private Context context;
    private Dialog dialog;
    private int planId;
    private int firstWeekday;
    /**
     * Pixel width that every row is split from. The label column gets half the width minus 10, and
     * each of the three count columns gets a third of the other half, all by integer division.
     */
    private int tableWidth;
    /**
     * Raw list whose elements are cast to ShiftData. It must hold at least as many entries as the
     * legende_count setting, because the shift loop reads indices 0 to legende_count - 1.
     */
    private List shiftTypes;
    /**
     * Shared with the caller rather than copied, so the set calls in doInBackground move the
     * caller's date until it is restored at the end of that method.
     */
    private Calendar calendar;
    /**
     * Stays null unless doInBackground runs with withStatistics true. Once filled, indices 0 to 18
     * are fixed rows, the next legende_count indices are shift rows, and the last index is the
     * shift sum row.
     */
    private TableRow[] rows = null;
    /**
     * When false, doInBackground skips every query and all row building; it only computes the
     * dates, closes the database and restores the calendar.
     */
    private boolean withStatistics;
    /**
     * ARGB color for the feiertag label, taken from the ftag_color setting or from the
     * color_son_feier resource; it stays 0 until doInBackground sets it.
     */
    private int holidayColor = 0;
    String pendingText = null;

    /**
     * Only stores references and derives lastWeekday. All database and view work waits until the
     * task is executed.
     */
    public StatisticsTableTask(Context context,int planId, int firstWeekday,List shiftTypes, Calendar calendar, int tableWidth, boolean withStatistics, Dialog dialog){
        this.context = context;
        this.planId = planId;
        this.firstWeekday = firstWeekday;
        this.shiftTypes = shiftTypes;
        this.calendar = calendar;
        this.tableWidth = tableWidth;
        this.withStatistics = withStatistics;
        this.dialog = dialog;
        // Example: firstWeekday SUNDAY gives lastWeekday SATURDAY, SATURDAY gives FRIDAY, and
        // MONDAY leaves the default SUNDAY.
        if(firstWeekday == Calendar.SUNDAY)
            lastWeekday = Calendar.SATURDAY;
        else if(firstWeekday == Calendar.SATURDAY)
            lastWeekday = Calendar.FRIDAY;
    }

    /**
     * Expects a "#RRGGBB" string and reads the three channels as hex pairs at fixed offsets. A
     * shorter string throws StringIndexOutOfBoundsException, and non-hex digits throw
     * NumberFormatException.
     */
    private boolean isLightColor(String color){
        String r = color.substring(1,3);
        String g = color.substring(3,5);
        String b = color.substring(5,7);

        int red = Integer.valueOf(r,16);
        int green = Integer.valueOf(g,16);
        int blue = Integer.valueOf(b,16);

        // A color counts as light when any single channel is above 50 decimal, so only very dark
        // colors return false. Example: "#203040" gives 32, 48 and 64, and 64 > 50 returns true;
        // "#102030" gives 16, 32 and 48, which returns false.
        if(red > 50 || green > 50 || blue > 50)
            return true;
        else
            return false;
    }

    /**
     * Pads month and day to two digits and joins them as year.month.day. Example: formatDate(5, 3,
     * 2024) returns "2024.03.05".
     */
    private String formatDate(int day,int month,int year){
        String month_str = "";
        if(month < 10)
            month_str = "0";
        String day_str = "";
        if(day < 10)
            day_str = "0";
        // Because of the fixed-width padding, comparing two of these strings as text orders them
        // the same way as their dates, as long as the years have four digits.
        return Integer.toString(year) +"." +month_str +Integer.toString(month) +"." +day_str +Integer.toString(day);
    }

    /**
     * Runs on a worker thread. It derives the date strings, then, when withStatistics is set, runs
     * three counts per table line (month, year, all time), builds the TableRows in rows, and
     * always restores the calendar before returning.
     */
    protected String doInBackground(Void... params){
        String first_date_year;
        String last_date_year;

        // Keeps the original day, month and year so they can be written back after the calendar is
        // moved below.
        int thisDay = calendar.get(Calendar.DAY_OF_MONTH);
        int thisMonth = calendar.get(Calendar.MONTH);
        int thisYear = calendar.get(Calendar.YEAR);

        // MONTH is zero-based, hence the +1. Example: a Calendar in March 2024 (MONTH 2) gives
        // "2024.03.01".
        String first_date = formatDate(1,(calendar.get(Calendar.MONTH) +1),calendar.get(Calendar.YEAR));
        calendar.set(Calendar.DAY_OF_WEEK,firstWeekday);
        // The year range does not depend on the calendar's day: it is always January 1 to December
        // 31 of the saved year, for example "2024.01.01" to "2024.12.31".
        first_date_year = formatDate(1,1,thisYear);
        calendar.set(Calendar.DAY_OF_WEEK,lastWeekday);
        last_date_year = formatDate(31,12,thisYear);

        // Setting YEAR, MONTH and DAY_OF_MONTH after the DAY_OF_WEEK calls makes Calendar resolve
        // the date from these fields, not from the weekday values set just above.
        calendar.set(Calendar.YEAR,thisYear); // reset year, month and day after this search
        calendar.set(Calendar.MONTH,thisMonth);
        calendar.set(Calendar.DAY_OF_MONTH,thisDay);

        calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH) +1); // set to next month
        // With a lenient Calendar (the default), day -1 of the next month is two days before its
        // first day. Example: March 15, 2024 becomes April, and day -1 resolves to March 30. In
        // December the month rolls into January of the next year, and -1 resolves to December 30.
        calendar.set(Calendar.DAY_OF_MONTH,-1);
        // Adding 1 to the resolved day gives the last day of the original month. Example: March 30
        // becomes "2024.03.31", and December 30 becomes "yyyy.12.31".
        String last_date = formatDate(calendar.get(Calendar.DAY_OF_MONTH) +1,(calendar.get(Calendar.MONTH) +1),calendar.get(Calendar.YEAR));

        // One handler serves every query below and is closed after the statistics block.
        RosterDatabase dbhandler = new RosterDatabase(context);

        if(withStatistics){
            // These two strings bound the all-time column; every third count query in the block
            // uses them.
            String first_duty = dbhandler.getFirstDutyDate(planId);
            String last_duty = dbhandler.getLastDutyDate(planId);

            // Falls back to 0 when the setting is missing or not an integer (parseInt also throws
            // on null, which the catch handles). The rows array then has 20 slots, the shift loop
            // does not run, and the shift sum row at index 19 shows zeros.
            int count_legende = 0;
            try{
                count_legende = Integer.parseInt(dbhandler.getSetting("legende_count",planId));
            }catch(Exception e){
                Log.e("Mein Dienstplan","no Int => legende_count = 0");
            }
            // Defaults to 5 when the setting cannot be parsed. It only decides which weekday
            // labels, Tuesday to Saturday, get the color_y text color.
            double we_tage = 5;
            try{
                we_tage = Double.parseDouble(dbhandler.getSetting("we_tage",planId));
            }catch(Exception e){
                Log.e("Mein Dienstplan","no Double => we_tage = 5");
            }

            // A stored color string is parsed with Color.parseColor; only a null setting falls
            // back to the resource color.
            String color = dbhandler.getSetting("ftag_color",planId);
            if(color != null)
                holidayColor = Color.parseColor(color);
            else
                holidayColor = context.getResources().getColor(R.color.color_son_feier);


            // 19 fixed rows (indices 0-18), plus one row per shift (indices 19 to 18 +
            // count_legende), plus the shift sum row at 19 + count_legende. For example,
            // count_legende 3 gives 23 slots, with the sum row at index 22.
            rows = new TableRow[count_legende+20];

            // Row 0 is the header of the first block: a label column and the month, year and
            // all-time column titles, all in color_w text.
            TextView dienst = new TextView(context);
            TextView month = new TextView(context);
            TextView year = new TextView(context);
            TextView all = new TextView(context);
            dienst.setText(context.getResources().getString(R.string.edit_dienst_kat));
            month.setText(context.getResources().getString(R.string.monat));
            year.setText(context.getResources().getString(R.string.jahr));
            all.setText(context.getResources().getString(R.string.ever));
            dienst.setTextColor(context.getResources().getColor(R.color.color_w));	// Font-Color weiß
            month.setTextColor(context.getResources().getColor(R.color.color_w));	// Font-Color weiß
            year.setTextColor(context.getResources().getColor(R.color.color_w));	// Font-Color weiß
            all.setTextColor(context.getResources().getColor(R.color.color_w));	// Font-Color weiß
            // Example: tableWidth 600 gives a label width of 290 and 100 for each count column,
            // 590 in total. Every row below uses the same split, so the columns line up.
            dienst.setWidth((tableWidth/2)-10);
            month.setWidth((tableWidth/2)/3);
            year.setWidth((tableWidth/2)/3);
            all.setWidth((tableWidth/2)/3);

            rows[0] = new TableRow(context);
            rows[0].addView(dienst);
            rows[0].addView(month);
            rows[0].addView(year);
            rows[0].addView(all);


            // Each table line makes the same three calls, differing only in range: the current
            // month, the whole year, and first to last duty. The number 2 selects the category
            // shown under the edit_dienst_krank label.
            int krank_m = dbhandler.countMatchingDays(first_date,last_date,2,Integer.toString(planId));
            int krank_y = dbhandler.countMatchingDays(first_date_year,last_date_year,2,Integer.toString(planId));
            int krank_a = dbhandler.countMatchingDays(first_duty,last_duty,2,Integer.toString(planId));

            dienst = new TextView(context);
            month = new TextView(context);
            year = new TextView(context);
            all = new TextView(context);
            dienst.setText(context.getResources().getString(R.string.edit_dienst_krank));
            month.setText(Integer.toString(krank_m));
            year.setText(Integer.toString(krank_y));
            all.setText(Integer.toString(krank_a));
            dienst.setWidth((tableWidth/2)-10);
            month.setWidth((tableWidth/2)/3);
            year.setWidth((tableWidth/2)/3);
            all.setWidth((tableWidth/2)/3);

            rows[1] = new TableRow(context);
            rows[1].addView(dienst);
            rows[1].addView(month);
            rows[1].addView(year);
            rows[1].addView(all);


            int urlaub_m = dbhandler.countMatchingDays(first_date,last_date,3,Integer.toString(planId));
            int urlaub_y = dbhandler.countMatchingDays(first_date_year,last_date_year,3,Integer.toString(planId));
            int urlaub_a = dbhandler.countMatchingDays(first_duty,last_duty,3,Integer.toString(planId));

            // Starts the category totals for row 5; each later category in this block adds its
            // three counts.
            int sum_m = krank_m + urlaub_m;
            int sum_y = krank_y + urlaub_y;
            int sum_a = krank_a + urlaub_a;

            dienst = new TextView(context);
            month = new TextView(context);
            year = new TextView(context);
            all = new TextView(context);
            dienst.setText(context.getResources().getString(R.string.edit_dienst_urlaub));
            month.setText(Integer.toString(urlaub_m));
            year.setText(Integer.toString(urlaub_y));
            all.setText(Integer.toString(urlaub_a));
            dienst.setWidth((tableWidth/2)-10);
            month.setWidth((tableWidth/2)/3);
            year.setWidth((tableWidth/2)/3);
            all.setWidth((tableWidth/2)/3);

            rows[2] = new TableRow(context);
            rows[2].addView(dienst);
            rows[2].addView(month);
            rows[2].addView(year);
            rows[2].addView(all);


            // Category number 1, shown under the edit_dienst_frei label.
            int frei_m = dbhandler.countMatchingDays(first_date,last_date,1,Integer.toString(planId));
            int frei_y = dbhandler.countMatchingDays(first_date_year,last_date_year,1,Integer.toString(planId));
            int frei_a = dbhandler.countMatchingDays(first_duty,last_duty,1,Integer.toString(planId));

            // Running totals now cover three categories; the fourth is added after the next query.
            sum_m = sum_m + frei_m;
            sum_y = sum_y + frei_y;
            sum_a = sum_a + frei_a;

            dienst = new TextView(context);
            month = new TextView(context);
            year = new TextView(context);
            all = new TextView(context);
            dienst.setText(context.getResources().getString(R.string.edit_dienst_frei));
            month.setText(Integer.toString(frei_m));
            year.setText(Integer.toString(frei_y));
            all.setText(Integer.toString(frei_a));
            dienst.setWidth((tableWidth/2)-10);
            month.setWidth((tableWidth/2)/3);
            year.setWidth((tableWidth/2)/3);
            all.setWidth((tableWidth/2)/3);

            rows[3] = new TableRow(context);
            rows[3].addView(dienst);
            rows[3].addView(month);
            rows[3].addView(year);
            rows[3].addView(all);


            // Category number 0, shown under the edit_dienst_dienst label and added to the totals
            // as the last of the four.
            int dienst_m = dbhandler.countMatchingDays(first_date,last_date,0,Integer.toString(planId));
            int dienst_y = dbhandler.countMatchingDays(first_date_year,last_date_year,0,Integer.toString(planId));
            int dienst_a = dbhandler.countMatchingDays(first_duty,last_duty,0,Integer.toString(planId));

            sum_m = sum_m + dienst_m;
            sum_y = sum_y + dienst_y;
            sum_a = sum_a + dienst_a;

            dienst = new TextView(context);
            month = new TextView(context);
            year = new TextView(context);
            all = new TextView(context);
            dienst.setText(context.getResources().getString(R.string.edit_dienst_dienst));
            month.setText(Integer.toString(dienst_m));
            year.setText(Integer.toString(dienst_y));
            all.setText(Integer.toString(dienst_a));
            dienst.setWidth((tableWidth/2)-10);
            month.setWidth((tableWidth/2)/3);
            year.setWidth((tableWidth/2)/3);
            all.setWidth((tableWidth/2)/3);

            rows[4] = new TableRow(context);
            rows[4].addView(dienst);
            rows[4].addView(month);
            rows[4].addView(year);
            rows[4].addView(all);


            // Row 5 shows the sum of the four category rows above for each column. Example: month
            // counts 2, 5, 8 and 15 give 30.
            dienst = new TextView(context);
            month = new TextView(context);
            year = new TextView(context);
            all = new TextView(context);
            dienst.setText(context.getResources().getString(R.string.summe));
            month.setText(Integer.toString(sum_m));
            year.setText(Integer.toString(sum_y));
            all.setText(Integer.toString(sum_a));
            dienst.setWidth((tableWidth/2)-10);
            month.setWidth((tableWidth/2)/3);
            year.setWidth((tableWidth/2)/3);
            all.setWidth((tableWidth/2)/3);

            rows[5] = new TableRow(context);
            rows[5].addView(dienst);
            rows[5].addView(month);
            rows[5].addView(year);
            rows[5].addView(all);


            // Row 6 is a spacer: all four cells hold the leer string, with the same widths as the
            // other rows.
            dienst = new TextView(context);
            month = new TextView(context);
            year = new TextView(context);
            all = new TextView(context);
            dienst.setText(context.getResources().getString(R.string.leer));
            month.setText(context.getResources().getString(R.string.leer));
            year.setText(context.getResources().getString(R.string.leer));
            all.setText(context.getResources().getString(R.string.leer));
            dienst.setWidth((tableWidth/2)-10);
            month.setWidth((tableWidth/2)/3);
            year.setWidth((tableWidth/2)/3);
            all.setWidth((tableWidth/2)/3);

            rows[6] = new TableRow(context);
            rows[6].addView(dienst);
            rows[6].addView(month);
            rows[6].addView(year);
            rows[6].addView(all);


		/*
		 * Wochentage
		 */

            dienst = new TextView(context);
            month = new TextView(context);
            year = new TextView(context);
            all = new TextView(context);
            // Row 7 is the header of the weekday block, built like row 0 but with the tag label.
            dienst.setText(context.getResources().getString(R.string.tag));
            month.setText(context.getResources().getString(R.string.monat));
            year.setText(context.getResources().getString(R.string.jahr));
            all.setText(context.getResources().getString(R.string.ever));
            dienst.setTextColor(context.getResources().getColor(R.color.color_w));	// Font-Color weiß
            month.setTextColor(context.getResources().getColor(R.color.color_w));	// Font-Color weiß
            year.setTextColor(context.getResources().getColor(R.color.color_w));	// Font-Color weiß
            all.setTextColor(context.getResources().getColor(R.color.color_w));	// Font-Color weiß
            dienst.setWidth((tableWidth/2)-10);
            month.setWidth((tableWidth/2)/3);
            year.setWidth((tableWidth/2)/3);
            all.setWidth((tableWidth/2)/3);

            rows[7] = new TableRow(context);
            rows[7].addView(dienst);
            rows[7].addView(month);
            rows[7].addView(year);
            rows[7].addView(all);


            // Monday row, using code 2. Its counts seed the month and year totals; day_a starts
            // the all-time total directly, and later rows add their own all-time count to it
            // through day_a2.
            int day_m = dbhandler.countShiftDays(first_date,last_date,2,Integer.toString(planId));
            int day_y = dbhandler.countShiftDays(first_date_year,last_date_year,2,Integer.toString(planId));
            int day_a = dbhandler.countShiftDays(first_duty,last_duty,2,Integer.toString(planId));
            int sum_day_m = day_m;
            int sum_day_y = day_y;

            dienst = new TextView(context);
            month = new TextView(context);
            year = new TextView(context);
            all = new TextView(context);
            dienst.setText(context.getResources().getString(R.string.montag));
            month.setText(Integer.toString(day_m));
            year.setText(Integer.toString(day_y));
            all.setText(Integer.toString(day_a));
            dienst.setWidth((tableWidth/2)-10);
            month.setWidth((tableWidth/2)/3);
            year.setWidth((tableWidth/2)/3);
            all.setWidth((tableWidth/2)/3);

            rows[8] = new TableRow(context);
            rows[8].addView(dienst);
            rows[8].addView(month);
            rows[8].addView(year);
            rows[8].addView(all);


            day_m = dbhandler.countShiftDays(first_date,last_date,3,Integer.toString(planId));
            day_y = dbhandler.countShiftDays(first_date_year,last_date_year,3,Integer.toString(planId));
            // day_a2 holds only this row's all-time count for its cell, while day_a keeps the
            // running all-time total used by the sum row 16.
            int day_a2 = dbhandler.countShiftDays(first_duty,last_duty,3,Integer.toString(planId));
            day_a = day_a + day_a2;
            sum_day_m = sum_day_m + day_m;
            sum_day_y = sum_day_y + day_y;

            dienst = new TextView(context);
            month = new TextView(context);
            year = new TextView(context);
            all = new TextView(context);
            dienst.setText(context.getResources().getString(R.string.dienstag));
            // A weekday label turns color_y when we_tage is below that day's threshold: Tuesday 2,
            // Wednesday 3, Thursday 4, Friday 5, Saturday 6. Example: the default 5 colors only
            // Saturday, while 4.5 colors Friday and Saturday.
            if(we_tage < 2)
                dienst.setTextColor(context.getResources().getColor(R.color.color_y));
            month.setText(Integer.toString(day_m));
            year.setText(Integer.toString(day_y));
            all.setText(Integer.toString(day_a2));
            dienst.setWidth((tableWidth/2)-10);
            month.setWidth((tableWidth/2)/3);
            year.setWidth((tableWidth/2)/3);
            all.setWidth((tableWidth/2)/3);

            rows[9] = new TableRow(context);
            rows[9].addView(dienst);
            rows[9].addView(month);
            rows[9].addView(year);
            rows[9].addView(all);


            day_m = dbhandler.countShiftDays(first_date,last_date,4,Integer.toString(planId));
            day_y = dbhandler.countShiftDays(first_date_year,last_date_year,4,Integer.toString(planId));
            day_a2 = dbhandler.countShiftDays(first_duty,last_duty,4,Integer.toString(planId));
            day_a = day_a + day_a2;
            sum_day_m = sum_day_m + day_m;
            sum_day_y = sum_day_y + day_y;

            dienst = new TextView(context);
            month = new TextView(context);
            year = new TextView(context);
            all = new TextView(context);
            dienst.setText(context.getResources().getString(R.string.mittwoch));
            // With we_tage below 3, Wednesday and every later weekday up to Saturday get the
            // color_y label.
            if(we_tage < 3)
                dienst.setTextColor(context.getResources().getColor(R.color.color_y));
            month.setText(Integer.toString(day_m));
            year.setText(Integer.toString(day_y));
            all.setText(Integer.toString(day_a2));
            dienst.setWidth((tableWidth/2)-10);
            month.setWidth((tableWidth/2)/3);
            year.setWidth((tableWidth/2)/3);
            all.setWidth((tableWidth/2)/3);

            rows[10] = new TableRow(context);
            rows[10].addView(dienst);
            rows[10].addView(month);
            rows[10].addView(year);
            rows[10].addView(all);


            day_m = dbhandler.countShiftDays(first_date,last_date,5,Integer.toString(planId));
            day_y = dbhandler.countShiftDays(first_date_year,last_date_year,5,Integer.toString(planId));
            day_a2 = dbhandler.countShiftDays(first_duty,last_duty,5,Integer.toString(planId));
            day_a = day_a + day_a2;
            sum_day_m = sum_day_m + day_m;
            sum_day_y = sum_day_y + day_y;

            dienst = new TextView(context);
            month = new TextView(context);
            year = new TextView(context);
            all = new TextView(context);
            dienst.setText(context.getResources().getString(R.string.donnerstag));
            // Thursday uses threshold 4, so the default value of 5 leaves this label uncolored.
            if(we_tage < 4)
                dienst.setTextColor(context.getResources().getColor(R.color.color_y));
            month.setText(Integer.toString(day_m));
            year.setText(Integer.toString(day_y));
            all.setText(Integer.toString(day_a2));
            dienst.setWidth((tableWidth/2)-10);
            month.setWidth((tableWidth/2)/3);
            year.setWidth((tableWidth/2)/3);
            all.setWidth((tableWidth/2)/3);

            rows[11] = new TableRow(context);
            rows[11].addView(dienst);
            rows[11].addView(month);
            rows[11].addView(year);
            rows[11].addView(all);


            day_m = dbhandler.countShiftDays(first_date,last_date,6,Integer.toString(planId));
            day_y = dbhandler.countShiftDays(first_date_year,last_date_year,6,Integer.toString(planId));
            day_a2 = dbhandler.countShiftDays(first_duty,last_duty,6,Integer.toString(planId));
            day_a = day_a + day_a2;
            sum_day_m = sum_day_m + day_m;
            sum_day_y = sum_day_y + day_y;

            dienst = new TextView(context);
            month = new TextView(context);
            year = new TextView(context);
            all = new TextView(context);
            dienst.setText(context.getResources().getString(R.string.freitag));
            // Friday uses threshold 5, so the default we_tage of 5 leaves it uncolored, because
            // the comparison is strictly less than.
            if(we_tage < 5)
                dienst.setTextColor(context.getResources().getColor(R.color.color_y));
            month.setText(Integer.toString(day_m));
            year.setText(Integer.toString(day_y));
            all.setText(Integer.toString(day_a2));
            dienst.setWidth((tableWidth/2)-10);
            month.setWidth((tableWidth/2)/3);
            year.setWidth((tableWidth/2)/3);
            all.setWidth((tableWidth/2)/3);

            rows[12] = new TableRow(context);
            rows[12].addView(dienst);
            rows[12].addView(month);
            rows[12].addView(year);
            rows[12].addView(all);


            // Saturday row, with code 7 and threshold 6.
            day_m = dbhandler.countShiftDays(first_date,last_date,7,Integer.toString(planId));
            day_y = dbhandler.countShiftDays(first_date_year,last_date_year,7,Integer.toString(planId));
            day_a2 = dbhandler.countShiftDays(first_duty,last_duty,7,Integer.toString(planId));
            day_a = day_a + day_a2;
            sum_day_m = sum_day_m + day_m;
            sum_day_y = sum_day_y + day_y;

            dienst = new TextView(context);
            month = new TextView(context);
            year = new TextView(context);
            all = new TextView(context);
            dienst.setText(context.getResources().getString(R.string.samstag));
            if(we_tage < 6)
                dienst.setTextColor(context.getResources().getColor(R.color.color_y));
            month.setText(Integer.toString(day_m));
            year.setText(Integer.toString(day_y));
            all.setText(Integer.toString(day_a2));
            dienst.setWidth((tableWidth/2)-10);
            month.setWidth((tableWidth/2)/3);
            year.setWidth((tableWidth/2)/3);
            all.setWidth((tableWidth/2)/3);

            rows[13] = new TableRow(context);
            rows[13].addView(dienst);
            rows[13].addView(month);
            rows[13].addView(year);
            rows[13].addView(all);


            // The Sunday row follows Saturday in the table but uses code 1. Its counts still go
            // into all three running totals.
            day_m = dbhandler.countShiftDays(first_date,last_date,1,Integer.toString(planId));
            day_y = dbhandler.countShiftDays(first_date_year,last_date_year,1,Integer.toString(planId));
            day_a2 = dbhandler.countShiftDays(first_duty,last_duty,1,Integer.toString(planId));
            day_a = day_a + day_a2;
            sum_day_m = sum_day_m + day_m;
            sum_day_y = sum_day_y + day_y;

            dienst = new TextView(context);
            month = new TextView(context);
            year = new TextView(context);
            all = new TextView(context);
            dienst.setText(context.getResources().getString(R.string.sonntag));
            // The Sunday label is always colored, with no we_tage check. It uses the same resource
            // that holidayColor falls back to.
            dienst.setTextColor(context.getResources().getColor(R.color.color_son_feier));
            month.setText(Integer.toString(day_m));
            year.setText(Integer.toString(day_y));
            all.setText(Integer.toString(day_a2));
            dienst.setWidth((tableWidth/2)-10);
            month.setWidth((tableWidth/2)/3);
            year.setWidth((tableWidth/2)/3);
            all.setWidth((tableWidth/2)/3);

            rows[14] = new TableRow(context);
            rows[14].addView(dienst);
            rows[14].addView(month);
            rows[14].addView(year);
            rows[14].addView(all);


            // Code 8 fills the feiertag row, and its counts are added to the weekday totals like
            // the other days.
            day_m = dbhandler.countShiftDays(first_date,last_date,8,Integer.toString(planId));
            day_y = dbhandler.countShiftDays(first_date_year,last_date_year,8,Integer.toString(planId));
            day_a2 = dbhandler.countShiftDays(first_duty,last_duty,8,Integer.toString(planId));
            day_a = day_a + day_a2;
            sum_day_m = sum_day_m + day_m;
            sum_day_y = sum_day_y + day_y;

            dienst = new TextView(context);
            month = new TextView(context);
            year = new TextView(context);
            all = new TextView(context);
            dienst.setText(context.getResources().getString(R.string.feiertag));
            // Uses the color from the ftag_color setting when present, so this label can differ
            // from the Sunday label.
            dienst.setTextColor(holidayColor);
            month.setText(Integer.toString(day_m));
            year.setText(Integer.toString(day_y));
            all.setText(Integer.toString(day_a2));
            dienst.setWidth((tableWidth/2)-10);
            month.setWidth((tableWidth/2)/3);
            year.setWidth((tableWidth/2)/3);
            all.setWidth((tableWidth/2)/3);

            rows[15] = new TableRow(context);
            rows[15].addView(dienst);
            rows[15].addView(month);
            rows[15].addView(year);
            rows[15].addView(all);


            // Row 16 sums the eight rows above, Monday to Sunday plus feiertag, per column. The
            // all-time cell shows day_a, which holds the Monday count plus every later day_a2.
            dienst = new TextView(context);
            month = new TextView(context);
            year = new TextView(context);
            all = new TextView(context);
            dienst.setText(context.getResources().getString(R.string.summe));
            month.setText(Integer.toString(sum_day_m));
            year.setText(Integer.toString(sum_day_y));
            all.setText(Integer.toString(day_a));
            dienst.setWidth((tableWidth/2)-10);
            month.setWidth((tableWidth/2)/3);
            year.setWidth((tableWidth/2)/3);
            all.setWidth((tableWidth/2)/3);

            rows[16] = new TableRow(context);
            rows[16].addView(dienst);
            rows[16].addView(month);
            rows[16].addView(year);
            rows[16].addView(all);


            // Row 17 is a spacer like row 6.
            dienst = new TextView(context);
            month = new TextView(context);
            year = new TextView(context);
            all = new TextView(context);
            dienst.setText(context.getResources().getString(R.string.leer));
            month.setText(context.getResources().getString(R.string.leer));
            year.setText(context.getResources().getString(R.string.leer));
            all.setText(context.getResources().getString(R.string.leer));
            dienst.setWidth((tableWidth/2)-10);
            month.setWidth((tableWidth/2)/3);
            year.setWidth((tableWidth/2)/3);
            all.setWidth((tableWidth/2)/3);

            rows[17] = new TableRow(context);
            rows[17].addView(dienst);
            rows[17].addView(month);
            rows[17].addView(year);
            rows[17].addView(all);


            /*
             * Schichtsummen
             */

            dienst = new TextView(context);
            month = new TextView(context);
            year = new TextView(context);
            all = new TextView(context);
            // Row 18 is the header of the per-shift block, using the dienst label.
            dienst.setText(context.getResources().getString(R.string.dienst));
            month.setText(context.getResources().getString(R.string.monat));
            year.setText(context.getResources().getString(R.string.jahr));
            all.setText(context.getResources().getString(R.string.ever));
            dienst.setTextColor(context.getResources().getColor(R.color.color_w));	// Font-Color weiß
            month.setTextColor(context.getResources().getColor(R.color.color_w));	// Font-Color weiß
            year.setTextColor(context.getResources().getColor(R.color.color_w));	// Font-Color weiß
            all.setTextColor(context.getResources().getColor(R.color.color_w));	// Font-Color weiß
            dienst.setWidth((tableWidth/2)-10);
            month.setWidth((tableWidth/2)/3);
            year.setWidth((tableWidth/2)/3);
            all.setWidth((tableWidth/2)/3);

            rows[18] = new TableRow(context);
            rows[18].addView(dienst);
            rows[18].addView(month);
            rows[18].addView(year);
            rows[18].addView(all);

            // Running totals across all non-null shift rows, shown in the final sum row.
            int sum_month = 0;
            int sum_year = 0;
            int sum_all = 0;

            // Loop index i is the row index. The list index is i - 19, so shift 0 goes to row 19.
            // Example: count_legende 3 fills rows 19-21 from list entries 0-2.
            for(int i=19;i<(count_legende+19);i++){

                ShiftData shift = (ShiftData)this.shiftTypes.get((i-19));
                // A null list entry produces no row, so rows[i] stays null for that index, and its
                // counts are not added to the totals.
                if(shift != null){
                    rows[i] = new TableRow(context);

                    TextView name = new TextView(context);
                    TextView number_month = new TextView(context);
                    TextView number_year = new TextView(context);
                    TextView number_all = new TextView(context);

                    name.setWidth((tableWidth/2)-10);
                    number_month.setWidth((tableWidth/2)/3);
                    number_year.setWidth((tableWidth/2)/3);
                    number_all.setWidth((tableWidth/2)/3);


                    // Counts entries of this shift id in each of the three ranges, using the same
                    // range strings as the blocks above.
                    int number = dbhandler.countDutiesInRange(first_date,last_date,Integer.toString(shift.getId()),Integer.toString(planId));
                    int number_y = dbhandler.countDutiesInRange(first_date_year,last_date_year,Integer.toString(shift.getId()),Integer.toString(planId));
                    int number_a = dbhandler.countDutiesInRange(first_duty,last_duty,Integer.toString(shift.getId()),Integer.toString(planId));

                    sum_month = sum_month + number;
                    sum_year = sum_year + number_y;
                    sum_all = sum_all + number_a;

                    name.setText(shift.getName());
                    // All four cells share the shift's background color, so the color string must
                    // be valid for Color.parseColor. It must also be in the "#RRGGBB" form that
                    // isLightColor reads.
                    name.setBackgroundColor(Color.parseColor(shift.getColor()));
                    number_month.setText(Integer.toString(number));
                    number_month.setBackgroundColor(Color.parseColor(shift.getColor()));
                    number_year.setText(Integer.toString(number_y));
                    number_year.setBackgroundColor(Color.parseColor(shift.getColor()));
                    number_all.setText(Integer.toString(number_a));
                    number_all.setBackgroundColor(Color.parseColor(shift.getColor()));

                    // Light backgrounds get color_text and very dark ones get color_w, so the text
                    // stays readable on the shift color.
                    if(isLightColor(shift.getColor())){
                        name.setTextColor(context.getResources().getColor(R.color.color_text));	// Font-Color grau
                        number_month.setTextColor(context.getResources().getColor(R.color.color_text));	// Font-Color grau
                        number_year.setTextColor(context.getResources().getColor(R.color.color_text));	// Font-Color grau
                        number_all.setTextColor(context.getResources().getColor(R.color.color_text));	// Font-Color grau
                    }else{
                        name.setTextColor(context.getResources().getColor(R.color.color_w));	// Font-Color weiß
                        number_month.setTextColor(context.getResources().getColor(R.color.color_w));	// Font-Color weiß
                        number_year.setTextColor(context.getResources().getColor(R.color.color_w));	// Font-Color weiß
                        number_all.setTextColor(context.getResources().getColor(R.color.color_w));	// Font-Color weiß
                    }

                    rows[i].addView(name);
                    rows[i].addView(number_month);
                    rows[i].addView(number_year);
                    rows[i].addView(number_all);
                }
            }

            dienst = new TextView(context);
            month = new TextView(context);
            year = new TextView(context);
            all = new TextView(context);
            dienst.setText(context.getResources().getString(R.string.summe));
            month.setText(Integer.toString(sum_month));
            year.setText(Integer.toString(sum_year));
            all.setText(Integer.toString(sum_all));
            dienst.setWidth((tableWidth/2)-10);
            month.setWidth((tableWidth/2)/3);
            year.setWidth((tableWidth/2)/3);
            all.setWidth((tableWidth/2)/3);

            // The sum row takes the last slot of the array, right after the last shift row.
            // Example: count_legende 3 gives index 22 of 23 slots.
            rows[19+count_legende] = new TableRow(context);
            rows[19+count_legende].addView(dienst);
            rows[19+count_legende].addView(month);
            rows[19+count_legende].addView(year);
            rows[19+count_legende].addView(all);
        }

        // Runs whether or not statistics were built, after the last query.
        dbhandler.close();
        calendar.set(Calendar.YEAR,thisYear); // reset year, month and day after this search
        calendar.set(Calendar.MONTH,thisMonth);
        calendar.set(Calendar.DAY_OF_MONTH,thisDay);

        // The returned value carries no data; onPostExecute passes it to showTable, which ignores
        // it.
        return "";
    }

    /**
     * Must run on the UI thread, because it changes the dialog's views. It only reads the rows
     * built by doInBackground.
     */
    protected void showTable(String result){
        // If the dialog was closed before the task finished, nothing is touched.
        if(dialog.isShowing()){
            ProgressBar bar = (ProgressBar)dialog.findViewById(R.id.progressBar1);
            TableLayout table = (TableLayout)dialog.findViewById(R.id.statistikTabelle);

            // Clearing first means the table holds only this run's rows, even if it had content
            // before.
            table.removeAllViews();

            // The progress bar is hidden only when the rows are about to be added.
            bar.setVisibility(View.GONE);

            // Rows are added in array order, so the layout follows the index plan: header,
            // categories, sum, spacer, weekdays, sum, spacer, shift header, shifts and the final
            // sum.
            for(int i=0;i<rows.length;i++){
                table.addView(rows[i]);
            }
        }
    }

    /**
     * Android calls this on the UI thread after doInBackground returns, which makes it the point
     * where the built rows can be attached to the dialog.
     */
    @Override
    protected void onPostExecute(String result){
        showTable(result);
    }

}
