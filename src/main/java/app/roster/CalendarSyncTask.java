/*
 * Mirrors one user's duty roster into an Android calendar on a background thread, and removes
 * events it wrote earlier that no longer fit. syncCalendar reads the user's settings and date
 * range from RosterDatabase, then walks the range one day at a time. For each duty, checkEvent
 * compares the stored event with what the duty would produce, and insertEvent, updateEvent or
 * deleteEvent act on the result according to mode. A second pass queries the chosen calendar and
 * deletes events whose description carries the app name, when the mode or the plan calls for it.
 * All these calls share the Calendar c and each moves its time of day; the event id stored on each
 * plan row links the database to the calendar.
 */
package app.roster;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import de.mivarix.MeinDienstplan.MainActivity;
import de.mivarix.MeinDienstplan.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Takes no input and reports no progress; the String result is only handed on to onSyncFinished.
 */
public class CalendarSyncTask extends AsyncTask<Void, Void, String> {
    private Context context = null;
    private int user = 1;
    /**
     * Target calendar id from the setting "calAusw"; 0 means none is set, and then syncCalendar
     * neither walks the days nor cleans up.
     */
    private long calID = 0;
    private RosterDatabase db = null;
    /**
     * Selects the work. Modes 0 and 5 insert or update, then delete stale events. Mode 3 runs the
     * same walk, but its cleanup deletes every event carrying the app and user name. Mode 1 only
     * deletes events that differ, mode 4 only deletes events carrying the app name, and mode 2 is
     * rewritten to 0 starting from today.
     */
    private int mode = 0;
    private boolean einerinnerung = false;
    private boolean ustellerstatus = false;
    private boolean sync = false;
    private boolean cal_isttime = false;
    private boolean geraetesync = false;
    private boolean loop = false;
    private boolean bemerkungen = false;
    /**
     * Set from jetzt at the start of syncCalendar, so one run writes one shared value into the
     * "SyncID:" part of every description it creates.
     */
    private long sync_id = 0;
    /**
     * Reminder lead time, copied unparsed from the setting "calZeit" into Reminders.MINUTES.
     */
    private String erintime = "";
    /**
     * Collects one line per inserted event; a follow-up task started by onSyncFinished takes it
     * over through the five-argument constructor.
     */
    private String log = "";
    /**
     * Fallback location from the setting "caldienstort", used only when the shift has no location
     * of its own.
     */
    private String setting_loc = "";
    /**
     * Taken when the task object is created; syncCalendar moves it to the fixed zone, and its time
     * is written into each event description.
     */
    private Calendar jetzt = Calendar.getInstance();

    private MainActivity activity;
    /**
     * Optional range start; a year of 0 means unset, and syncCalendar then uses the first duty
     * date from the database.
     */
    private int cstart_year = 0;
    private int cstart_month = 0;
    private int cstart_day = 0;

    /**
     * Optional range end; a year of 0 means unset, and the last duty date from the database is
     * used instead.
     */
    private int cend_year = 0;
    private int cend_month = 0;
    private int cend_day = 0;

    /**
     * Leaves the range fields at 0, so the range comes from the first and last duty dates unless
     * mode 2 replaces the start.
     */
    public CalendarSyncTask(Context context, int user, int mode, MainActivity activity) {
        super();
        this.context = context;
        this.user = user;
        this.mode = mode;
        this.activity = activity;
    }


    /**
     * Returns 1 when event eid exists with the title, start and end this duty would get, 0 when it
     * exists but differs, and -1 when no row has that id; any exception is logged and yields 0. c
     * must already hold the duty's date, and it is left on that date at the end time with seconds
     * and milliseconds zeroed. The loop calls this before insertEvent or updateEvent on the same
     * c, so their times also have zero seconds and a later comparison can match.
     */
    private int checkEvent(long eid, PlanRecord rec, Calendar c) {
        int istgleich = 0;
        try {
            String dienstart = rec.getShift().getStartTime();
            String dienstende = rec.getShift().getEndTime();

            int[] v = _parse_time(dienstart);
            int dienstart_h = v[0];
            int dienstart_m = v[1];

            int[] v2 = _parse_time(dienstende);
            int dienstende_h = v2[0];
            int dienstende_m = v2[1];

            // Actual times replace the shift times only when cal_isttime is on and both recorded
            // values differ from "0.0"; they go through _parse_time_comma because their fraction
            // is read as minutes.
            if (this.cal_isttime && !rec.getActualStart().toString().equals("0.0") && !rec.getActualEnd().toString().equals("0.0")) {
                v = _parse_time_comma(rec.getActualStart());
                dienstart_h = v[0];
                dienstart_m = v[1];

                int[] v3 = _parse_time_comma(rec.getActualEnd());
                dienstende_h = v3[0];
                dienstende_m = v3[1];
            }

            // Both hours 0 are pinned to 02:00, as insertEvent and updateEvent write them.
            boolean nullstunde = dienstart_h == 0 && dienstende_h == 0;
            if (nullstunde) {
                dienstart_h = 2;
                dienstende_h = 2;
            }

            c.set(Calendar.HOUR_OF_DAY, dienstart_h);
            c.set(Calendar.MINUTE, dienstart_m);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long start = c.getTimeInMillis();

            c.set(Calendar.HOUR_OF_DAY, dienstende_h);
            c.set(Calendar.MINUTE, dienstende_m);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long ende = c.getTimeInMillis();

            // Overnight shift: the end lies on the next day, and c's date is stepped back after.
            if (!nullstunde && start > ende) {
                // Calendar is lenient by default, so day+1 at a month end rolls into the next
                // month and -1 rolls back. Example: "22.0" to "6.0" gives start 22:00 after end
                // 06:00, so the end becomes 06:00 on the following day.
                c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + 1);
                ende = c.getTimeInMillis();
                c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 1);
            }

            // Equal start and end is the all-day case; insertEvent and updateEvent store such
            // events with an end 86,400,000 ms later, so the comparison must shift the same way.
            if (start == ende) {
                ende = ende + 24 * 60 * 60 * 1000;
            }

            ContentResolver cr = context.getContentResolver();
            String[] proj = new String[]{CalendarContract.Events._ID, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.TITLE};
            // Looks the event up by its id alone, without filtering on calID.
            Cursor cur = cr.query(CalendarContract.Events.CONTENT_URI, proj, CalendarContract.Events._ID + " = ? ", new String[]{Long.toString(eid)}, null);

            if (cur.moveToFirst()) {
                long id = cur.getLong(0);
                long startd = cur.getLong(1);
                long endd = cur.getLong(2);
                String title = cur.getString(3);

                String eventname = rec.getShift().getName();
                // Builds the title the same way insertEvent does, so switching ustellerstatus
                // makes existing events compare as different and get updated.
                if (this.ustellerstatus) {
                    eventname = db.getUserName(this.user) + ": " + rec.getShift().getName();
                }

                if ((id == eid) && (title.toString().equals(eventname.toString())) && (ende == endd) && (start == startd)) {
                    istgleich = 1;
                } else {
                    istgleich = 0;
                }
            } else {
                istgleich = -1;
            }
            cur.close();
        } catch (Exception e) {
            Log.e("MeinDienstplanCalSync", "Cal_AsyncTask.check_event: " + Long.toString(eid) + " - " + e.getMessage());
        }
        return istgleich;
    }

    /**
     * Deletes the event row by id; failures are only logged, and the event id stored on the plan
     * row is left as it was.
     */
    private void deleteEvent(long eid) {
        try {
            ContentResolver cr = context.getContentResolver();
            String[] selectionArgs = new String[]{Long.toString(eid)};

            cr.delete(CalendarContract.Events.CONTENT_URI, CalendarContract.Events._ID + " =? ", selectionArgs);
        } catch (Exception e) {
            Log.e("MeinDienstplanCalSync", "Cal_AsyncTask.delete_event: " + Long.toString(eid) + " - " + e.getMessage());
        }
    }

    /**
     * Formats a millisecond time as "yyyy.MM.dd" in the device's default zone, the same layout
     * formatDayString produces; used only for log lines.
     */
    private static String formatDate(long datum) {
        DateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(datum);
        return formatter.format(calendar.getTime());
    }

    /**
     * Reads a decimal-hour string split at the dot: the integer part is the hour, and the fraction
     * is scaled to minutes and truncated. Example: "7.5" gives {7, 30}, "22.25" gives {22, 15} and
     * "8" gives {8, 0}. An empty part counts as 0, and a non-numeric part throws
     * NumberFormatException.
     */
    private int[] _parse_time(String dienstartstring) {
        int dienstart_m;
        int dienstart_h;
        String[] d1 = dienstartstring.split("\\.");
        if (d1.length >= 2) {
            if (!d1[0].toString().equals("") && d1[0] != null) {
                dienstart_h = Integer.parseInt(d1[0]);
            } else {
                dienstart_h = 0;
            }

            if (!d1[1].toString().equals("") && d1[1] != null) {
                // Prefixing "0." restores the fraction: "75" becomes 0.75, and times 60 that is
                // 45.
                dienstart_m = (int) (60 * Double.parseDouble("0." + d1[1].toString()));
            } else {
                dienstart_m = 0;
            }
        } else {
            dienstart_m = 0;
            if (d1.length >= 1 && !d1[0].toString().equals("")) {
                if (d1[0] != null) {
                    dienstart_h = Integer.parseInt(d1[0]);
                } else {
                    dienstart_h = 0;
                }

            } else {
                dienstart_h = 0;
            }
        }
        int[] start = new int[2];
        start[0] = dienstart_h;
        start[1] = dienstart_m;
        return start;
    }

    /**
     * Same split as _parse_time, but the part after the dot is taken as minutes directly. Example:
     * "7.30" gives {7, 30} where _parse_time would give {7, 18}, and "7.5" gives {7, 5}.
     */
    private int[] _parse_time_comma(String dienstartstring) {
        int dienstart_m;
        int dienstart_h;
        String[] d1 = dienstartstring.split("\\.");
        if (d1.length >= 2) {
            if (!d1[0].toString().equals("") && d1[0] != null) {
                dienstart_h = Integer.parseInt(d1[0]);
            } else {
                dienstart_h = 0;
            }

            if (!d1[1].toString().equals("") && d1[1] != null) {
                // Parsed as a double and truncated, so "30" means 30 minutes, not a fraction of an
                // hour.
                dienstart_m = (int) (Double.parseDouble(d1[1].toString()));
            } else {
                dienstart_m = 0;
            }
        } else {
            dienstart_m = 0;
            if (d1.length >= 1 && !d1[0].toString().equals("")) {
                if (d1[0] != null) {
                    dienstart_h = Integer.parseInt(d1[0]);
                } else {
                    dienstart_h = 0;
                }

            } else {
                dienstart_h = 0;
            }
        }
        int[] start = new int[2];
        start[0] = dienstart_h;
        start[1] = dienstart_m;
        return start;
    }

    /**
     * Creates the event for rec on c's date, optionally adds one reminder, and stores the new
     * event id on the plan row through setCalendarId. If the insert fails, eventID stays 0, no
     * reminder is added and 0 is stored, so the next run takes the insert path again.
     */
    private void insertEvent(PlanRecord rec, Calendar c) {
        // tag (0) and ende (1) are plain values reused below for AVAILABILITY, HAS_ALARM and the
        // reminder METHOD.
        Integer tag = 0;
        Integer ende = 1;
        ContentResolver cr = context.getContentResolver();

        int[] v = _parse_time(rec.getShift().getStartTime());
        int dienstart_h = v[0];
        int dienstart_m = v[1];

        int[] v2 = _parse_time(rec.getShift().getEndTime());
        int dienstende_h = v2[0];
        int dienstende_m = v2[1];

        if (this.cal_isttime && !rec.getActualStart().toString().equals("0.0") && !rec.getActualEnd().toString().equals("0.0")) {
            v = _parse_time_comma(rec.getActualStart());
            dienstart_h = v[0];
            dienstart_m = v[1];

            int[] v3 = _parse_time_comma(rec.getActualEnd());
            dienstende_h = v3[0];
            dienstende_m = v3[1];
        }

        long startMillis;
        long endMillis = 0;
        // When both hours are 0, the event is pinned to 02:00 on that day with the recorded
        // minutes; with equal minutes, start equals end and the event becomes all-day below.
        if (dienstart_h == 0 && dienstende_h == 0) {
            c.set(Calendar.HOUR_OF_DAY, 2);
            c.set(Calendar.MINUTE, dienstart_m);
            startMillis = c.getTimeInMillis();

            c.set(Calendar.HOUR_OF_DAY, 2);
            c.set(Calendar.MINUTE, dienstende_m);
            endMillis = c.getTimeInMillis();
        } else {
            c.set(Calendar.HOUR_OF_DAY, dienstart_h);
            c.set(Calendar.MINUTE, dienstart_m);
            startMillis = c.getTimeInMillis();

            c.set(Calendar.HOUR_OF_DAY, dienstende_h);
            c.set(Calendar.MINUTE, dienstende_m);
            endMillis = c.getTimeInMillis();

            // An end before the start means the shift crosses midnight: the end moves to the next
            // day and c is put back, so the caller's day walk stays on the duty day.
            if (startMillis > endMillis) {
                c.set(Calendar.DAY_OF_MONTH, c.get(c.DAY_OF_MONTH) + 1);
                endMillis = c.getTimeInMillis();
                c.set(Calendar.DAY_OF_MONTH, c.get(c.DAY_OF_MONTH) - 1);
            }
        }

        String eventname = rec.getShift().getName();
        if (this.ustellerstatus) {
            eventname = db.getUserName(this.user) + ": " + rec.getShift().getName();
        }

        Date jdatum = jetzt.getTime();

        String bem = "";
        if (!rec.getRemark().toString().equals("")) {
            bem = "\n" + context.getResources().getString(R.string.bemerkung) + ": " + rec.getRemark();
        }

        // The description carries the app_name string and the user's name, which the cleanup pass
        // in syncCalendar searches for to recognise these events; changing this text changes what
        // cleanup deletes.
        String eventinfotext = context.getResources().getString(R.string.menu_user) + ": " + db.getUserName(this.user) + bem + "\n\n" + "SyncID:" + Long.toString(sync_id) + ":" + this.user + ":" + rec.getShift().getId() + ":ENDE" + "\n\n" + jdatum.toString() + "\n" + context.getResources().getString(R.string.kalenderInsertInfo) + " " + context.getResources().getString(R.string.app_name) + "\nhttps://play.google.com/store/apps/details?id=com.example.dienstplan";

        long eventID = 0;
        ContentValues values = new ContentValues();

        values.put(CalendarContract.Events.CALENDAR_ID, calID);

        values.put(CalendarContract.Events.DTSTART, startMillis);
        values.put(CalendarContract.Events.DTEND, endMillis);
        // Start and end zone are the same fixed zone syncCalendar gives c.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, "Europe/Berlin");

        // A zero-length event is stored as all-day, with its end 86,400,000 ms after its start.
        if (startMillis == endMillis) {
            long durMillis = endMillis + (24 * 60 * 60 * 1000);
            values.put(CalendarContract.Events.DTEND, durMillis);
            values.put(CalendarContract.Events.ALL_DAY, "1");
        } else {
            values.put(CalendarContract.Events.ALL_DAY, "0");
        }

        values.put(CalendarContract.Events.EVENT_END_TIMEZONE, "Europe/Berlin");
        values.put(CalendarContract.Events.TITLE, eventname);
        values.put(CalendarContract.Events.DESCRIPTION, eventinfotext);

        String events_color = rec.getShift().getColor();
        // The shift color must be a string Color.parseColor accepts, such as "#RRGGBB"; otherwise
        // it throws IllegalArgumentException before anything is inserted.
        values.put(CalendarContract.Events.EVENT_COLOR, Color.parseColor(events_color));
        // 0 is CalendarContract.Events.AVAILABILITY_BUSY.
        values.put(CalendarContract.Events.AVAILABILITY, tag);

        String loc = rec.getShift().getLocation();
        if (loc == null) {
            loc = "";
        }

        // The shift's own location wins; the setting is used only when that is empty, and with
        // both empty no location is written.
        if (!loc.equals("")) {
            values.put(CalendarContract.Events.EVENT_LOCATION, loc);
        } else if (!this.setting_loc.equals("")) {
            values.put(CalendarContract.Events.EVENT_LOCATION, this.setting_loc);
        }

        if (this.einerinnerung) {
            values.put(CalendarContract.Events.HAS_ALARM, ende);
        } else {
            values.put(CalendarContract.Events.HAS_ALARM, tag);
        }

        try {
            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            // The new row id is the last path segment of the returned Uri; a null Uri throws here
            // and is caught, leaving eventID at 0.
            eventID = Long.parseLong(uri.getLastPathSegment());
        } catch (Exception e) {
            Log.e("MeinDienstplanCalSync", "Cal_AsyncTask.insert_event.insertEvent: " + e.getMessage());
        }

        if ((this.einerinnerung) && (eventID != 0)) {
            values.clear();
            values.put(CalendarContract.Reminders.EVENT_ID, eventID);
            // Method 1 is Reminders.METHOD_ALERT; MINUTES takes the lead time string from the
            // "calZeit" setting.
            values.put(CalendarContract.Reminders.METHOD, ende);
            values.put(CalendarContract.Reminders.MINUTES, erintime);
            try {
                cr.insert(CalendarContract.Reminders.CONTENT_URI, values);
            } catch (Exception e) {
                Log.e("MeinDienstplanCalSync", "Cal_AsyncTask.insert_event.insertReminder: " + e.getMessage());
            }
        }
        db.setCalendarId(rec.getId(), eventID);
    }

    /**
     * Builds the "yyyy.MM.dd" key that getDutyByDate and the substring parsing in syncCalendar
     * expect, zero-padding month and day below 10: month 3 and day 7 become "03" and "07". The
     * year is not padded, so the substring offsets assume a four-digit year.
     */
    private String formatDayString(int dTag, int dMon, int dJahr) {
        String monStr = "";
        String tagStr = "";
        if (dMon < 10) {
            monStr = "0";
        }
        if (dTag < 10) {
            tagStr = "0";
        }
        return Integer.toString(dJahr) + "." + monStr + Integer.toString(dMon) + "." + tagStr + Integer.toString(dTag);
    }

    /**
     * Rewrites the fields of event eid in place with the values insertEvent would write, then
     * replaces its reminders, so the event id stored on the plan row stays valid.
     */
    private void updateEvent(PlanRecord rec, Calendar c, long eid) {
        Integer ende = 1;
        Integer tag = 0;

        int[] v = _parse_time(rec.getShift().getStartTime());
        int dienstart_h = v[0];
        int dienstart_m = v[1];

        int[] v2 = _parse_time(rec.getShift().getEndTime());
        int dienstende_h = v2[0];
        int dienstende_m = v2[1];

        if (this.cal_isttime && !rec.getActualStart().toString().equals("0.0") && !rec.getActualEnd().toString().equals("0.0")) {
            v = _parse_time_comma(rec.getActualStart());
            dienstart_h = v[0];
            dienstart_m = v[1];

            int[] v3 = _parse_time_comma(rec.getActualEnd());
            dienstende_h = v3[0];
            dienstende_m = v3[1];
        }

        long startMillis;
        long endMillis = 0;
        if (dienstart_h == 0 && dienstende_h == 0) {
            c.set(Calendar.HOUR_OF_DAY, 2);
            c.set(Calendar.MINUTE, dienstart_m);
            startMillis = c.getTimeInMillis();

            c.set(Calendar.HOUR_OF_DAY, 2);
            c.set(Calendar.MINUTE, dienstende_m);
            endMillis = c.getTimeInMillis();
        } else {
            // A start hour of 24 or more is wrapped to 0 before it is set, so "24.0" starts at
            // hour 0 of c's date.
            if (dienstart_h >= 24) {
                dienstart_h = 0;
            }

            c.set(Calendar.HOUR_OF_DAY, dienstart_h);
            c.set(Calendar.MINUTE, dienstart_m);
            startMillis = c.getTimeInMillis();

            c.set(Calendar.HOUR_OF_DAY, dienstende_h);
            c.set(Calendar.MINUTE, dienstende_m);
            endMillis = c.getTimeInMillis();

            // Same overnight handling as insertEvent: the end moves to the next day and c goes
            // back to the duty day.
            if (startMillis > endMillis) {
                c.set(Calendar.DAY_OF_MONTH, c.get(c.DAY_OF_MONTH) + 1);
                endMillis = c.getTimeInMillis();
                c.set(Calendar.DAY_OF_MONTH, c.get(c.DAY_OF_MONTH) - 1);
            }
        }

        String eventname = rec.getShift().getName();
        if (this.ustellerstatus) {
            eventname = db.getUserName(this.user) + ": " + rec.getShift().getName();
        }

        Date jdatum = jetzt.getTime();

        String bem = "";
        if (!rec.getRemark().toString().equals("")) {
            bem = "\n" + context.getResources().getString(R.string.bemerkung) + ": " + rec.getRemark();
        }

        String eventinfotext = context.getResources().getString(R.string.menu_user) + ": " + db.getUserName(this.user) + bem + "\n\n" + "SyncID:" + Long.toString(sync_id) + ":" + this.user + ":" + rec.getShift().getId() + ":ENDE" + "\n\n" + jdatum.toString() + "\n" + context.getResources().getString(R.string.kalenderInsertInfo) + " " + context.getResources().getString(R.string.app_name) + "\nhttps://play.google.com/store/apps/details?id=com.example.dienstplan";

        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();

        values.put(CalendarContract.Events.CALENDAR_ID, calID);
        values.put(CalendarContract.Events.DTSTART, startMillis);
        values.put(CalendarContract.Events.DTEND, endMillis);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, "Europe/Berlin");
        if (startMillis == endMillis) {
            long durMillis = endMillis + (24 * 60 * 60 * 1000);
            values.put(CalendarContract.Events.DTEND, durMillis);
            values.put(CalendarContract.Events.ALL_DAY, "1");
        } else {
            values.put(CalendarContract.Events.ALL_DAY, "0");
        }

        values.put(CalendarContract.Events.EVENT_END_TIMEZONE, "Europe/Berlin");
        values.put(CalendarContract.Events.TITLE, eventname);
        values.put(CalendarContract.Events.DESCRIPTION, eventinfotext);

        String events_color = rec.getShift().getColor();
        values.put(CalendarContract.Events.EVENT_COLOR, Color.parseColor(events_color));
        values.put(CalendarContract.Events.AVAILABILITY, tag);

        String loc = rec.getShift().getLocation();
        if (loc == null) {
            loc = "";
        }

        if (!loc.equals("")) {
            values.put(CalendarContract.Events.EVENT_LOCATION, loc);
        } else if (!this.setting_loc.equals("")) {
            values.put(CalendarContract.Events.EVENT_LOCATION, this.setting_loc);
        }

        if (this.einerinnerung) {
            values.put(CalendarContract.Events.HAS_ALARM, ende);
        } else {
            values.put(CalendarContract.Events.HAS_ALARM, tag);
        }
        String[] selectionArgs = new String[]{Long.toString(eid)};
        try {
            cr.update(CalendarContract.Events.CONTENT_URI, values, CalendarContract.Events._ID + " =? ", selectionArgs);
        } catch (Exception e) {
            Log.e("MeinDienstplanCalSync", "Cal_AsyncTask.update_event.updateEvent: " + Long.toString(eid) + " - " + e.getMessage());
        }

        // All existing reminders of the event are deleted first, so repeated updates do not pile
        // up reminders; when einerinnerung is on, a new one is added below.
        Cursor cur = CalendarContract.Reminders.query(cr, eid, new String[]{CalendarContract.Reminders._ID});
        while (cur.moveToNext()) {
            long id = cur.getLong(0);
            String[] selectionArgsdel = new String[]{Long.toString(id)};
            try {
                cr.delete(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders._ID + " =? ", selectionArgsdel);
            } catch (Exception e) {
                Log.e("MeinDienstplanCalSync", "Cal_AsyncTask.update_event.deleteReminder: " + Long.toString(eid) + " - " + e.getMessage());
            }
        }
        cur.close();

        if (this.einerinnerung) {
            values.clear();
            values.put(CalendarContract.Reminders.EVENT_ID, eid);
            values.put(CalendarContract.Reminders.METHOD, ende);
            values.put(CalendarContract.Reminders.MINUTES, erintime);
            try {
                cr.insert(CalendarContract.Reminders.CONTENT_URI, values);
            } catch (Exception e) {
                Log.e("MeinDienstplanCalSync", "Cal_AsyncTask.update_event.insertReminder: " + Long.toString(eid) + " - " + e.getMessage());
            }
        }
    }

    /**
     * Runs on the worker thread. It loads the per-user settings, fixes the day range and walks it
     * through checkEvent and the insert, update or delete helpers. It then runs the cleanup query
     * for the modes that need it, closes the database and returns an empty string.
     */
    protected String syncCalendar(Void... urls) {
        this.db = new RosterDatabase(this.context);

        this.calID = 0;
        // calID stays 0 when "calAusw" is missing, which disables both passes below.
        String calIDStr = db.getSetting("calAusw", this.user);
        if (calIDStr != null) {
            this.calID = Long.parseLong(calIDStr);
        }

        String calErinStr = db.getSetting("calZeit", this.user);
        if (calErinStr != null) {
            this.erintime = calErinStr;
        }

        // For each flag setting, a missing key leaves the flag false, and only the exact string
        // "YES" turns it on.
        String calSyncStr = db.getSetting("calSync", this.user);
        if (calSyncStr != null) {
            if (calSyncStr.toString().equals("YES")) {
                this.sync = true;
            }
        }

        calSyncStr = db.getSetting("calErin", this.user);
        if (calSyncStr != null) {
            if (calSyncStr.toString().equals("YES")) {
                this.einerinnerung = true;
            }
        }

        calSyncStr = db.getSetting("geraeteSync", this.user);
        if (calSyncStr != null) {
            if (calSyncStr.toString().equals("YES")) {
                this.geraetesync = true;
            }
        }

        calSyncStr = db.getSetting("showUserCal", this.user);
        if (calSyncStr != null) {
            if (calSyncStr.toString().equals("YES")) {
                this.ustellerstatus = true;
            }
        }

        calSyncStr = db.getSetting("calIstZeit", this.user);
        if (calSyncStr != null) {
            if (calSyncStr.toString().equals("YES")) {
                this.cal_isttime = true;
            }
        }

        // Week start affects only the week fields of these Calendars; the DATE and DAY_OF_YEAR
        // arithmetic below does not depend on it.
        int firstDOW = java.util.Calendar.MONDAY;
        calSyncStr = db.getSetting("firstday", this.user);
        if (calSyncStr != null) {
            if (calSyncStr.toString().equals("son")) {
                firstDOW = java.util.Calendar.SUNDAY;
            } else if (calSyncStr.toString().equals("sam")) {
                firstDOW = java.util.Calendar.SATURDAY;
            } else {
                firstDOW = java.util.Calendar.MONDAY;
            }
        }

        String ssetting_loc = db.getSetting("caldienstort", this.user);
        if (ssetting_loc != null) {
            this.setting_loc = ssetting_loc;
        }

        // By default the range is the user's first and last duty date. If either is null, neither
        // is applied below, and c and enddate both stay on the current date, so the walk covers
        // only today.
        String startdatum = db.getFirstDutyDate(this.user);
        String enddatum = db.getLastDutyDate(this.user);

        // A non-zero range year from the ten-argument constructor overrides the database date for
        // that end.
        if (this.cstart_year != 0) {
            startdatum = formatDayString(this.cstart_day, this.cstart_month, this.cstart_year);
        }
        if (this.cend_year != 0) {
            enddatum = formatDayString(this.cend_day, this.cend_month, this.cend_year);
        }

        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        c.setFirstDayOfWeek(firstDOW);

        Calendar enddate = Calendar.getInstance();
        enddate.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        enddate.setFirstDayOfWeek(firstDOW);

        this.jetzt.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        this.jetzt.setFirstDayOfWeek(firstDOW);
        // One value per run, shared by all descriptions written in this run.
        this.sync_id = this.jetzt.getTimeInMillis();

        if (this.mode == 2) {
            // Mode 2 starts at today's date in the fixed zone and then runs as mode 0; the month
            // gets +1 because Calendar months are 0-based.
            startdatum = formatDayString(this.jetzt.get(Calendar.DATE), this.jetzt.get(Calendar.MONTH) + 1, this.jetzt.get(Calendar.YEAR));
            this.mode = 0;
            this.geraetesync = false;
        }

        Calendar viewcfrom = null;
        Calendar viewcto = null;
        // Mode 5 takes its range only from the constructor fields. It also builds viewcfrom (hour
        // 0 of the first day) and viewcto (23:59 of the last) to limit the cleanup query to events
        // starting in that window.
        if (this.mode == 5) {
            startdatum = formatDayString(this.cstart_day, this.cstart_month, this.cstart_year);
            enddatum = formatDayString(this.cend_day, this.cend_month, this.cend_year);

            viewcfrom = Calendar.getInstance();
            viewcfrom.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
            viewcfrom.setFirstDayOfWeek(firstDOW);
            viewcto = Calendar.getInstance();
            viewcto.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
            viewcto.setFirstDayOfWeek(firstDOW);

            // substring(0,4), (5,7) and (8,10) pick year, month and day out of the key, and the
            // month is made 0-based for Calendar.set.
            viewcfrom.set(Integer.parseInt(startdatum.substring(0, 4)), Integer.parseInt(startdatum.substring(5, 7)) - 1, Integer.parseInt(startdatum.substring(8, 10)));
            viewcto.set(Integer.parseInt(enddatum.substring(0, 4)), Integer.parseInt(enddatum.substring(5, 7)) - 1, Integer.parseInt(enddatum.substring(8, 10)));
            viewcfrom.set(Calendar.HOUR_OF_DAY, 0);
            viewcto.set(Calendar.HOUR_OF_DAY, 23);
            viewcto.set(Calendar.MINUTE, 59);
            this.geraetesync = false;
        }

        // dates are "yyyy.MM.dd" strings
        if (startdatum != null && enddatum != null) {
            // Only the date is set; c keeps the current time of day until checkEvent overwrites
            // it.
            c.set(Integer.parseInt(startdatum.substring(0, 4)), Integer.parseInt(startdatum.substring(5, 7)) - 1, Integer.parseInt(startdatum.substring(8, 10)));
            enddate.set(Integer.parseInt(enddatum.substring(0, 4)), Integer.parseInt(enddatum.substring(5, 7)) - 1, Integer.parseInt(enddatum.substring(8, 10)));
        }

        if (this.calID != 0) {
            if (this.mode == 0 || this.mode == 1 || this.mode == 3 || this.mode == 5) {
                // Compared by day: checkEvent and insertEvent move c to each shift's end time.
                while (c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR) <= enddate.get(Calendar.YEAR) * 1000 + enddate.get(Calendar.DAY_OF_YEAR)) {
                    // Each day's plan row is fetched by its key; days without a row or without a
                    // shift are skipped.
                    PlanRecord rec = db.getDutyByDate(formatDayString(c.get(Calendar.DATE), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR)), this.user);
                    if (rec != null) {
                        // 0 when no event has been stored for this row yet.
                        long calid = db.getCalendarId(rec.getId());
                        if (rec.getShift() != null) {
                            Integer gleich = this.checkEvent(calid, rec, c);
                            // Result 1 leaves the event alone. Result 0 with a stored id updates
                            // the event, or deletes it in mode 1. Result 0 without a stored id,
                            // and result -1, both insert, except in mode 1, which never inserts.
                            if (gleich == 0) {
                                if (calid != 0) {
                                    if (this.mode == 1) {
                                        this.deleteEvent(calid);
                                    } else {
                                        this.updateEvent(rec, c, calid);
                                    }
                                } else {
                                    if (this.mode != 1) {
                                        this.insertEvent(rec, c);
                                        // The date part of c is still the duty day, though
                                        // checkEvent and insertEvent have moved its time of day.
                                        this.log += formatDate(c.getTimeInMillis()) + ": NA => " + rec.getShift().getName() + "\n";
                                    }
                                }
                            } else if (gleich == -1) {
                                if (this.mode != 1) {
                                    this.insertEvent(rec, c);
                                    this.log += formatDate(c.getTimeInMillis()) + ": NA => " + rec.getShift().getName() + "\n";
                                }
                            }
                        }
                    }
                    // Adding 1 to DATE relies on the lenient Calendar to roll over month and year
                    // ends.
                    c.set(Calendar.DATE, c.get(Calendar.DATE) + 1);
                }
            }

            // remove events of this app that no longer match the plan
            if (this.mode == 3 || this.mode == 4 || this.mode == 0 || this.mode == 5) {
                ContentResolver cr = this.context.getContentResolver();
                String[] proj = new String[]{CalendarContract.Events._ID, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.TITLE, CalendarContract.Events.DESCRIPTION};

                Cursor cur = null;
                // Mode 5 limits the scan to events in this calendar that start inside the
                // viewcfrom to viewcto window, with the values written into the SQL text; other
                // modes scan the whole calendar by its id.
                if (this.mode == 5) {
                    final String selection = "(" +
                            "( " + CalendarContract.Events.CALENDAR_ID + "==" + Long.toString(calID) + " ) AND " +
                            "( " + CalendarContract.Events.DTSTART + " >= " + viewcfrom.getTimeInMillis() + " ) AND " +
                            "( " + CalendarContract.Events.DTSTART + " <= " + viewcto.getTimeInMillis() + " )" +
                            ")";

                    cur = cr.query(CalendarContract.Events.CONTENT_URI, proj, selection, null, null);
                } else {
                    cur = cr.query(CalendarContract.Events.CONTENT_URI, proj, CalendarContract.Events.CALENDAR_ID + " = ? ", new String[]{Long.toString(calID)}, null);
                }

                try {
                    if (cur.moveToFirst()) {
                        while (!cur.isAfterLast()) {
                            long id = cur.getLong(0);
                            long startd = cur.getLong(1);
                            cur.getLong(2);
                            String title = cur.getString(3);
                            String description = cur.getString(4);

                            // Events without a description cannot be recognised and are skipped;
                            // the text "null" or "NULL" counts as none.
                            if (description != null && !description.equals("null") && !description.equals("NULL")) {
                                // Mode 4 deletes every event whose description contains the
                                // app_name string, whichever user wrote it.
                                if (description.contains(context.getResources().getString(R.string.app_name)) && this.mode == 4) {
                                    deleteEvent(id);
                                } else if (description.contains(context.getResources().getString(R.string.app_name)) && description.contains(db.getUserName(this.user))) {
                                    if (this.mode != 0 && this.mode != 5) {
                                        deleteEvent(id);
                                    } else {
                                        // c is reused to read the event's start in the fixed zone
                                        // and find its duty day; the day walk that needed c has
                                        // already finished.
                                        c.setTimeInMillis(startd);
                                        PlanRecord rec = db.getDutyByDate(formatDayString(c.get(Calendar.DATE), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR)), this.user);
                                        if (rec == null) {
                                            deleteEvent(id);
                                        } else if (rec.getShift() == null || !title.toString().endsWith(rec.getShift().getName().toString())) {
                                            deleteEvent(id);
                                        }
                                    }
                                }
                            }

                            cur.moveToNext();
                        }
                    }
                } catch (Exception e) {
                    Log.e("MeinDienstplanCalSync", e.toString());
                }
            }
        }

        // The database is closed here, so nothing after this point may use db.
        db.close();
        return "";
    }

    /**
     * Runs on the UI thread through onPostExecute. With loop set, it chains a new mode 2 task that
     * carries over the log. Otherwise it shows a toast when calendar sync is on and the mode is
     * not 5, hides the progress view on activity and logs the end.
     */
    protected void onSyncFinished(String result) {
        if (this.loop) {
            new CalendarSyncTask(this.context, this.user, 2, this.activity, this.log).execute();
        } else {
            if (this.sync && this.mode != 5) {
                Toast.makeText(this.context, this.context.getResources().getString(R.string.kalenderSyncReady), Toast.LENGTH_LONG).show();
            }
            activity.setProgressVisibility(View.GONE);
            Log.i("MeinDienstplanCalSync", this.context.getResources().getString(R.string.kalenderSyncReady) + " - " + (Boolean.toString(sync)) + " (" + (Integer.toString(mode)) + ")");
        }
    }

    @Override
    protected String doInBackground(Void... urls) {
        // Runs on AsyncTask's worker thread, where all the database and calendar provider work in
        // syncCalendar happens.
        return syncCalendar(urls);
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread after doInBackground returns, which is why the Toast and the view
        // change live in onSyncFinished.
        onSyncFinished(result);
    }

    /**
     * Range constructor: in modes other than 5, a year of 0 at either end keeps the database date
     * for that end. Mode 5 always formats these fields, so they must hold a real date for it.
     */
    public CalendarSyncTask(Context context, int user, int mode, MainActivity activity, int _cstart_year, int _cstart_month, int _cstart_day, int _cend_year, int _cend_month, int _cend_day) {
        this.context = context;
        this.user = user;
        this.mode = mode;
        this.activity = activity;

        this.cstart_day = _cstart_day;
        this.cstart_month = _cstart_month;
        this.cstart_year = _cstart_year;

        this.cend_day = _cend_day;
        this.cend_month = _cend_month;
        this.cend_year = _cend_year;
    }

    /**
     * Follow-up constructor used by onSyncFinished: it starts with the previous task's log text
     * and sets bemerkungen.
     */
    public CalendarSyncTask(Context context, int user, int mode, MainActivity activity, String _log) {
        this.context = context;
        this.user = user;
        this.mode = mode;
        this.activity = activity;
        this.log = _log;
        this.bemerkungen = true;
    }
}
