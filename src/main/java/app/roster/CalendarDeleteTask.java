/*
 * Deletes roster data, and the calendar events the app wrote for it, on a background thread while
 * a loading dialog shows. The mode picks the job. Mode 0 removes every app event from each user's
 * calendar and then resets the database. Mode 1 deletes one user's duties and their events over a
 * date range, or over all of that user's duties. Mode 2 deletes all of a user's duties and events
 * and then removes the user. A constructor builds and shows the dialog, doInBackground works
 * through the database and the calendar provider, and onPostExecute dismisses the dialog and tells
 * the activity to reload.
 */
package app.roster;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import de.mivarix.MeinDienstplan.MainActivity;
import de.mivarix.MeinDienstplan.R;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class CalendarDeleteTask extends AsyncTask<Void, Integer, String> {

    private Context context;
    private MainActivity activity;
    private Dialog dialog = null;
    private int userId = 0;

    private String startDate = null;
    private String endDate = null;

    /**
     * Holds 0, 1 or 2 as passed to a constructor; doInBackground and showDeleteResult both branch
     * on it.
     */
    private int mode = 0;

    /**
     * Builds and shows the loading dialog at once, so it is called on the UI thread. Mode 2 labels
     * the dialog as deleting a user and any other mode as a plain delete. The date range stays
     * null here, so each user's first and last duty dates decide the range.
     */
    public CalendarDeleteTask(Context context, MainActivity activity, int forceToUser, int modus){
        this.context = context;
        this.activity = activity;
        this.userId = forceToUser;
        this.mode = modus;

        dialog = new Dialog(this.context);
        dialog.setContentView(R.layout.load);
        dialog.setTitle(this.context.getResources().getText(R.string.load_title));

        TextView lt = ((TextView) dialog.findViewById(R.id.load_info));

        if(mode == 2)
        {
            lt.setText("..." + this.context.getResources().getString(R.string.delete_user_button)); // Delete user ...

        } else {
            lt.setText("..." + this.context.getResources().getString(R.string.menu_delete));
        }

        dialog.show();
    }

    /**
     * Returns -1 when no event row has this id. Otherwise, including when reading the row throws,
     * it returns 0. Sets hour and minute on the passed calendar, so the caller passes a copy of its
     * day cursor.
     */
    private int checkEvent(long eventId, PlanRecord dEntry, java.util.Calendar cal){

        String title;
        long dbId, dbFrom, dbTo;

        int result = 0;

        // Shift times are decimal hours, so a start of "7.5" puts hour 7 and minute 30 on the
        // calendar copy.
        int[] qs = parseTime(dEntry.getGroup().getStartTime());
        int[] qe = parseTime(dEntry.getGroup().getEndTime());

        cal.set(java.util.Calendar.HOUR_OF_DAY, qs[0]);
        cal.set(java.util.Calendar.MINUTE, qs[1]);
        long queryFrom = cal.getTimeInMillis();

        cal.set(java.util.Calendar.HOUR_OF_DAY, qe[0]);
        cal.set(java.util.Calendar.MINUTE, qe[1]);
        long queryTo = cal.getTimeInMillis();

        ContentResolver cr = context.getContentResolver();
        String[] projection = new String[] { CalendarContract.Events._ID, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.TITLE };
        final String CAL_SELECTION = CalendarContract.Events._ID + " = ? ";
        final String[] CAL_SEL_ARGS = new String[]{ Long.toString(eventId) };

        Cursor cursa = cr.query(CalendarContract.Events.CONTENT_URI, projection, CAL_SELECTION, CAL_SEL_ARGS, null);

        try {
            if(cursa.moveToFirst() == true)
            {
                dbId = cursa.getLong(0);
                dbFrom = cursa.getLong(1);
                dbTo = cursa.getLong(2);
                title = cursa.getString(3);
            }
            else {
                result = -1;
            }
        }
        catch(Exception e){
            Log.e("Mein Dienstplan", "Cal_AsyncTask.check_event: " + Long.toString(eventId) + " - " + e.getMessage());
        }

        cursa.close();

        return result;
    }

    /**
     * Removes one event by its provider id. Errors are logged and swallowed, so one failed delete
     * doesn't stop the day loop or the event walk.
     */
    private void deleteEvent(long eventId){

        try{
            ContentResolver cr = context.getContentResolver();
            String[] selArgs = new String[]{ Long.toString(eventId) };
            cr.delete(CalendarContract.Events.CONTENT_URI, CalendarContract.Events._ID + " =? ", selArgs);
        }
        catch(Exception e){
            Log.e("Mein Dienstplan", "Cal_AsyncTask.delete_event: " + Long.toString(eventId) + " - " + e.getMessage());
        }

    }

    /**
     * Reads a time in decimal hours: the text before the first dot is the hour and the rest is a
     * fraction of an hour. "7.5" gives {7, 30}, "7.25" gives {7, 15}, "8" gives {8, 0} and ""
     * gives {0, 0}. Text that isn't a number throws NumberFormatException.
     */
    private int[] parseTime(String timeString){

        int h = 0;
        int m = 0;
        String[] postTime = timeString.split("\\.");

        if(postTime.length >= 2)
        {
            if(!(postTime[0].toString().equals("")) && postTime[0] != null) h = Integer.parseInt(postTime[0]);

            if(!postTime[1].toString().equals("") && postTime[1] != null )
            {
                // Prefixing "0." turns the digits after the dot back into a fraction, so "25"
                // becomes 0.25 and 0.25 * 60 gives 15; the cast cuts off any remainder.
                double td = Double.parseDouble("0." + postTime[1].toString());
                m = (int)(td * 60);
            }

        } else if (postTime.length >= 1) {

            if(!postTime[0].toString().equals("")) if(postTime[0] != null) h = Integer.parseInt(postTime[0]);
        }

        return new int[] {h,m};

    }


    /**
     * Builds the key that getDutyByDate is queried with: year, month and day joined by dots, with
     * month and day padded to two digits. Day 3 of month 7 therefore ends in ".07.03".
     */
    private String formatDate(int d, int m, int y)
    {
        StringBuilder mp = new StringBuilder("");
        StringBuilder dp = new StringBuilder("");
        String result = null;

        if(m < 10) mp.append("0");
        if(d < 10) dp.append("0");

        result = Integer.toString(y) + "." + mp.toString() + Integer.toString(m) + "." + dp.toString() + Integer.toString(d);
        return result;
    }

    /**
     * Range variant, read only in mode 1. Both strings need the same layout as the duty dates:
     * year in characters 0-3, month in 5-6 and day in 8-9. Its dialog always reads as a range
     * delete.
     */
    public CalendarDeleteTask(Context context, MainActivity activity, int forceToUser, String startDate, String endDate, int modus){

        this.context = context;
        this.activity = activity;
        this.userId = forceToUser;
        this.startDate = startDate;
        this.endDate = endDate;
        this.mode = modus;

        dialog = new Dialog(this.context);
        dialog.setContentView(R.layout.load);
        dialog.setTitle(this.context.getResources().getText(R.string.load_title));

        TextView lt = ((TextView) dialog.findViewById(R.id.load_info));
        lt.setText("..." + this.context.getResources().getString(R.string.menu_deletefromto));
        dialog.show();

    }

    @Override
    protected String doInBackground(Void... Unused) {

        String qDate;
        Calendar cal_b, cal_e;

        RosterDatabase dh = new RosterDatabase(context);

        PlanRecord dEntry = null;

        List<TeamEntry> of = dh.getUsers();

        int startJ = 0;

        // Modes 1 and 2 replace the list with a single entry for the chosen user, so the loop
        // below runs once; mode 0 keeps every user.
        if(mode == 1 || mode == 2) // Modus 1 und 2: nur den gewählten User bearbeiten
        {
            of.clear();
            of.add(new TeamEntry(userId, dh.getUserName(userId)));
        }

        for(int j = startJ; j< of.size(); j++)
        {
            String tmps;
            long dbId = 0;
            // The "calAusw" setting holds the id of the user's device calendar. Without it dbId
            // stays 0 and no calendar events are touched for that user.
            tmps = dh.getSetting("calAusw", of.get(j).getId());

            if(tmps != null) dbId = Long.parseLong(tmps);

                String fromDate;
                String toDate;

                if(mode == 1 && startDate != null && endDate != null)
                {
                    fromDate = startDate;
                    toDate = endDate;
                } else {
                    fromDate = dh.getFirstDutyDate(of.get(j).getId());
                    toDate = dh.getLastDutyDate(of.get(j).getId());
                }

                // Uses Berlin time with Monday as the week start. set(y, m, d) keeps the time of
                // day from getInstance, and cal_e is created after cal_b, so on the last day
                // cal_b's time is not later than cal_e's and that day is included.
                cal_b = Calendar.getInstance();
                cal_b.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
                cal_b.setFirstDayOfWeek(Calendar.MONDAY);

                cal_e = Calendar.getInstance();
                cal_e.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
                cal_e.setFirstDayOfWeek(Calendar.MONDAY);

                // The substring offsets expect a four-digit year and a two-digit month and day at
                // fixed places. The month is lowered by one because Calendar counts months from 0.
                // If either date is missing, both calendars keep the current moment and the day
                // loop visits only today.
                if(fromDate != null && toDate != null)
                {
                    cal_b.set(Integer.parseInt(fromDate.substring(0, 4)), Integer.parseInt(fromDate.substring(5, 7)) - 1, Integer.parseInt(fromDate.substring(8, 10)));
                    cal_e.set(Integer.parseInt(toDate.substring(0, 4)), Integer.parseInt(toDate.substring(5, 7)) - 1, Integer.parseInt(toDate.substring(8, 10)));
                }

                // Mode 0 doesn't walk dates: it asks the provider for all events in the user's
                // calendar and removes the app's own.
                if(mode == 0)
                {
                    if(dbId != 0)
                    {
                        ContentResolver cr = context.getContentResolver();
                        String[] projection = new String[]{CalendarContract.Events._ID, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.TITLE, CalendarContract.Events.DESCRIPTION};
                        String CAL_SELECTION = CalendarContract.Events.CALENDAR_ID + " = ? ";
                        String[] CAL_SEL_ARGS = new String[]{ Long.toString(dbId) };
                        Cursor cur = cr.query(CalendarContract.Events.CONTENT_URI, projection, CAL_SELECTION, CAL_SEL_ARGS, null);

                        if(cur != null && cur.moveToFirst() == true) {

                            // Walks every event in the user's calendar. Only events whose
                            // description names the app, as both sync tasks write it, are deleted.
                            for (; cur.isAfterLast() == false; cur.moveToNext()) {

                                long eventId = cur.getLong(0);
                                String qName = cur.getString(4);

                                // nur Events löschen, die von der App angelegt wurden
                                if( qName != null && qName.contains(context.getResources().getString(R.string.app_name)) && eventId != 0)
                                {
                                    deleteEvent(eventId);
                                }
                            }
                        }
                    }
                } else {

                    // Runs once per day from cal_b through cal_e, both ends included.
                    while(cal_b.getTimeInMillis() <= (cal_e.getTimeInMillis() + 1))
                    {
                        qDate = formatDate(cal_b.get(Calendar.DAY_OF_MONTH), cal_b.get(Calendar.MONTH) + 1, cal_b.get(Calendar.YEAR));

                        dEntry = dh.getDutyByDate(qDate, of.get(j).getId());

                        if (dEntry != null) {

                            // The event id is read from the duty row, so before that row goes.
                            long tid = dh.getCalendarId(dEntry.getPlanId());
                            if (mode == 1 || mode == 2) // Modus 1 u. 2: Dienst dieses Users löschen
                            {
                                dh.deleteDutyOnDate(dEntry.getDate(), of.get(j).getId());
                            }

                            if(dbId != 0)
                            {
                                // Planer-ID und Event-ID vorhanden -> lösche Event
                                if (dEntry.getGroup() != null && checkEvent(tid, dEntry, (Calendar) cal_b.clone()) == 0 && tid != 0) {
                                    deleteEvent(tid);
                                }
                            }
                        }

                        // Calendar is lenient by default, so day 31 plus one rolls into the first
                        // of the next month instead of failing.
                        cal_b.set(Calendar.DAY_OF_MONTH, cal_b.get(Calendar.DAY_OF_MONTH) + 1);
                    }

                    if (mode == 2) {
                        // Starts a CalendarSyncTask for the same user once all of that user's
                        // duties and their events are removed.
                        new CalendarSyncTask(context, of.get(j).getId(), 1, activity).execute();
                    }

                }
        }


        // Must run after the user loop, because each user's calendar id is read from the settings
        // that dropAllTables removes. Resetting first would leave the events in the calendar.
        if(mode == 0)
        {
            dh.dropAllTables();
            dh.insertDefaultShifts(); // erzeuge neue Schichtgruppen
        }

        if(mode == 2) // lösche einen User
        {
            List<TeamEntry> el = dh.getUsers();

            // The user is removed only while at least one other user remains. With a single user,
            // that user's duties are already gone but the user row stays.
            if(el != null && el.size() > 1)
            {
                // The current user is stored as a setting of user 1. If that is the user being
                // deleted, the first other user in the list becomes current, so the setting
                // doesn't point at a removed user.
                String user = dh.getSetting("aktueller_user", 1);

                if(user != null && Integer.parseInt(user) == userId)
                {
                    for (int i = 0; i< el.size(); i++) {
                        if (el.get(i).getId() != userId) {
                            dh.updateSetting("aktueller_user", Integer.toString(el.get(i).getId()), 1);  // wechsele den User
                            break;
                        }
                    }
                }

                dh.deleteUser(userId); // lösche User

                // User 1's settings and shifts are kept, since settings stored under id 1, such as
                // "aktueller_user", are read here as app-wide values.
                if(userId != 1) // lösche Daten/Schichten des Users
                {
                    dh.deleteSettingsForUser(userId);
                    dh.deleteShiftsForUser(userId);
                }
            }
        }

        dh.close();

        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        showDeleteResult(result);
    }

    /**
     * Runs on the UI thread. A failing dismiss is only logged, so the toast and the reload still
     * happen. Mode 0 reloads through reloadAfterDeleteAll; the other modes reload data and then
     * redraw.
     */
    protected void showDeleteResult(String unused) {

        try {
            dialog.dismiss();
        }
        catch (Exception e) {
            Log.e("Mein Dienstplan", "Cal_AsyncTask.onPostExecute: bgdialog.dismiss() - " + e.getMessage());
        }

        if(mode == 0)
        {
            Log.i("Dienstplan", context.getResources().getString(R.string.deleteAllok));
            Toast.makeText(context, context.getResources().getString(R.string.deleteAllok), Toast.LENGTH_LONG).show();
            activity.reloadAfterDeleteAll();
        } else {
                Log.i("Dienstplan", context.getResources().getString(R.string.deleteELSEok));
                Toast.makeText(context, context.getResources().getString(R.string.deleteELSEok), Toast.LENGTH_LONG).show();
                activity.reloadData();
                activity.refreshView();
        }

    }
}
