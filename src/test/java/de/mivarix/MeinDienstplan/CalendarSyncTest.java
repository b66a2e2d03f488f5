/*
 * Drives calendar sync end to end. The activity's menus and dialogs set the sync settings or start
 * a sync, RosterDatabase holds the duties, and CalendarProviderStub receives the events. events()
 * reads those events back as one string to compare with the strings event() builds. Every test
 * depends on start's order: consent preferences before the activity is built, then the calendar
 * and the edited shifts 1 and 3 in the database, then advancedMenu set by reflection. Work the app
 * hands to AsyncTask only becomes visible after settle(), so every action that syncs is followed
 * by it before any assertion.
 */
package de.mivarix.MeinDienstplan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.ToggleButton;

import app.roster.RosterDatabase;
import app.roster.TimeTotals;
import calendar.CalendarProviderStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Sync to the device calendar, through the screens that start it, read back from the calendar stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest {
    /**
     * The database, the preferences and the content resolver are all reached through this
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private RosterDatabase db;
    private MainActivity a;
    /**
     * Names of shifts 1 and 3 from the string resources, used as the expected event titles.
     */
    private String early, late;

    /** A consented first start with one device calendar; shift 1 runs 6:30-14:00, shift 3 22:00-6:00. */
    @Before
    public void start() throws Exception {
        System.setProperty("holiday.base.url", "https://127.0.0.1:1");   // a config save also fetches holidays: nothing answers there
        // These are written before buildActivity, so onCreate already finds the consent recorded.
        app.getSharedPreferences("de.mivarix.meindienstplan", 0).edit()
                .putString("de.mivarix.meindienstplan.prefs_name_datenschutz", "Zugestimmt")
                .putInt("de.mivarix.meindienstplan.prefs_name_datum", 20180525).commit();
        Robolectric.setupContentProvider(CalendarProviderStub.class, "com.android.calendar");
        ContentValues cal = new ContentValues();
        cal.put(Calendars.CALENDAR_DISPLAY_NAME, "Dienst");
        cal.put(Calendars.ACCOUNT_NAME, "me@example");
        // events() expects calendar id 1 on every event, which is also the id syncOn stores in
        // calAusw.
        app.getContentResolver().insert(Calendars.CONTENT_URI, cal);
        db = new RosterDatabase(app);
        db.insertUser("user1");
        db.insertDefaultShifts();
        early = app.getString(R.string.schicht_01);
        late = app.getString(R.string.schicht_03);
        // Start and end are decimal hours: "6.5" becomes 06:30 and "14" becomes 14:00 in the
        // expected events, and the parts FF, FF, 00 come back as the colour #FFFF00.
        db.updateShift(early, "FF", "FF", "00", 1, "6.5", "14", "7.5", "", 1, "", "0", 1, 0);
        // The end "6" is earlier than the start "22", so the event runs into the next morning and
        // is expected as 22:00-06:00 on its start day, in colour #3366FF.
        db.updateShift(late, "33", "66", "FF", 3, "22", "6", "8", "", 3, "", "0", 1, 0);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // advancedMenu is private, so reflection sets it; with it true the menu items the tests
        // click open their dialogs.
        java.lang.reflect.Field licensed = MainActivity.class.getDeclaredField("advancedMenu");
        licensed.setAccessible(true);
        licensed.setBoolean(a, true);
        // Lets the tasks the activity started on creation finish before a test changes any data.
        settle();
    }

    /** Waits (bounded) until the AsyncTasks started so far have run, then runs what they posted; again for the tasks those start. */
    private static void settle() throws Exception {
        // Four rounds cover tasks that start further tasks up to that depth; a deeper chain could
        // still be running when settle returns.
        for (int i = 0; i < 4; i++) {
            FutureTask<Void> mark = new FutureTask<>(() -> null);
            // SERIAL_EXECUTOR runs its tasks one at a time in order, so once this marker has run,
            // every task queued before it has run too.
            AsyncTask.SERIAL_EXECUTOR.execute(mark);
            // Throws a TimeoutException after 20 seconds instead of hanging if a task blocks.
            mark.get(20, TimeUnit.SECONDS);
            // Runs onPostExecute and anything else the finished tasks posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Returns midnight in Berlin of day d in the current month shifted by monthOffset.
     * Calendar.set rolls over, so an offset of 8 from November (month 10) gives month 18, which is
     * July of the next year.
     */
    private static Calendar day(int monthOffset, int d) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"));
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + monthOffset, d, 0, 0, 0);
        return c;
    }

    private void duty(Calendar c, int shift) {
        // %tY.%<tm.%<td formats the day as yyyy.MM.dd, the form the database uses to look up
        // duties by date.
        db.insertDuty(String.format("%tY.%<tm.%<td", c), shift, 1, new TimeTotals(), "", 0);
    }

    private void syncOn() {
        // calSync already has a row from the first start, so it is updated; calAusw has none yet,
        // so it is inserted.
        db.updateSetting("calSync", "YES", 1);
        db.insertSetting("calAusw", "1", 1);
    }

    /** The expected event: title, day, start-end (Berlin time), colour. */
    private static String event(String title, Calendar c, String times, String color) {
        // %tF prints the day as yyyy-MM-dd, the same form events() uses, so both sides compare as
        // plain strings.
        return String.format("%s %tF %s %s;", title, c, times, color);
    }

    /** Every event in the stand-in, in the same form, oldest first. */
    private String events() {
        StringBuilder s = new StringBuilder();
        // Sorting by DTSTART makes the expected string list the events in time order.
        try (Cursor c = app.getContentResolver().query(Events.CONTENT_URI, new String[] {Events.TITLE, Events.DTSTART,
                Events.DTEND, Events.EVENT_COLOR, Events.CALENDAR_ID}, null, null, Events.DTSTART)) {
            while (c.moveToNext()) {
                // Both ends are shown in Berlin time, matching day() and the expected HH:mm times
                // whatever the JVM's default zone is.
                Calendar from = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"));
                Calendar to = (Calendar) from.clone();
                from.setTimeInMillis(c.getLong(1));
                to.setTimeInMillis(c.getLong(2));
                // Every event must belong to calendar 1, the calendar chosen by syncOn or by the
                // config dialog.
                assertEquals(1, c.getLong(4));
                // & 0xFFFFFF drops the alpha byte, so a colour stored as 0xFFFFFF00 prints as
                // #FFFF00.
                s.append(String.format("%s %tF %<tR-%tR #%06X;", c.getString(0), from, to, c.getInt(3) & 0xFFFFFF));
            }
        }
        return s.toString();
    }

    private void syncPicker() throws Exception {
        // item9 opens the sync picker, and button1 starts the sync over the picker's default
        // range.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.item9));
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        settle();
    }

    @Test
    public void configSwitchesSyncOnWithTheChosenCalendar() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        duty(day(0, 10), 1);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.item5));
        Dialog config = ShadowDialog.getLatestDialog();
        Spinner calendars = config.findViewById(R.id.spinner8);
        // The spinner shows the calendar's display name with its account in brackets and a suffix,
        // and it starts on the calendar inserted in start.
        assertEquals("Dienst (me@example) -1", calendars.getSelectedItem());
        ((ToggleButton) config.findViewById(R.id.toggleButton3)).setChecked(true);
        // With both calendar permissions granted, the toggle stays on and the calendar choice
        // becomes visible.
        assertEquals(View.VISIBLE, calendars.getVisibility());
        // button3 saves the config: it stores the chosen calendar and calSync, then syncs the duty
        // already in the plan.
        config.findViewById(R.id.button3).performClick();
        settle();
        assertEquals("1", db.getSetting("calAusw", 1));
        assertEquals("YES", db.getSetting("calSync", 1));
        assertEquals(event(early, day(0, 10), "06:30-14:00", "#FFFF00"), events());
        // The progress bar is hidden again, which shows the sync task reached its end on the main
        // thread.
        assertEquals(View.GONE, a.findViewById(R.id.progressBar1).getVisibility());
    }

    @Test
    public void syncPickerWritesEachShiftDayOfTheRange() throws Exception {
        syncOn();
        duty(day(0, 10), 1);
        duty(day(1, 3), 3);
        duty(day(8, 1), 1);   // beyond the picker's default three months ahead
        syncPicker();
        // The night shift is listed under the day it starts, even though it ends the next morning.
        assertEquals(event(early, day(0, 10), "06:30-14:00", "#FFFF00") + event(late, day(1, 3), "22:00-06:00", "#3366FF"), events());
        assertEquals(View.GONE, a.findViewById(R.id.progressBar1).getVisibility());
    }

    @Test
    public void changingADaysShiftUpdatesItsEvent() throws Exception {
        syncOn();
        Calendar tenth = day(0, 10);
        duty(tenth, 1);
        syncPicker();
        // The event id stored with the plan row; after the edit the same id must still be there.
        long id = db.getCalendarId(db.getDutyByDate(String.format("%tY.%<tm.%<td", tenth), 1).getPlanId());
        // the day's cell in the month grid: long click, "edit shift", pick the late shift, add
        ViewGroup grid = a.findViewById(R.id.tableLayout1);
        int first = 0;   // the 1st of the month is the first cell showing "1"
        while (!"1".equals(((ui.shift.ShiftCellView) ((ViewGroup) grid.getChildAt(1 + first / 7)).getChildAt(1 + first % 7)).getMainText())) first++;
        // The 10th of the month lies 9 cells after the 1st.
        int cell = first + 9;
        ((ViewGroup) grid.getChildAt(1 + cell / 7)).getChildAt(1 + cell % 7).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_subMenu1).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((Spinner) edit.findViewById(R.id.spinner1)).setSelection(3);
        edit.findViewById(R.id.button1).performClick();
        settle();
        assertEquals(event(late, tenth, "22:00-06:00", "#3366FF"), events());
        // The id is unchanged, so the existing event was updated in place and no second event was
        // added.
        assertEquals(id, db.getCalendarId(db.getDutyByDate(String.format("%tY.%<tm.%<td", tenth), 1).getPlanId()));
    }

    /** Deletes the days from..to of this month through the range dialog. */
    private void deleteRange(int from, int to) throws Exception {
        a.onOptionsItemSelected(new RoboMenuItem(R.id.item12));
        Dialog range = ShadowDialog.getLatestDialog();
        // Day 1 of the current month supplies only the year and month; DatePicker months are
        // 0-based like Calendar's, so MONTH passes straight through.
        Calendar month = day(0, 1);
        ((DatePicker) range.findViewById(R.id.datePicker1)).updateDate(month.get(Calendar.YEAR), month.get(Calendar.MONTH), from);
        ((DatePicker) range.findViewById(R.id.datePicker2)).updateDate(month.get(Calendar.YEAR), month.get(Calendar.MONTH), to);
        // button1 deletes the chosen days together with their events.
        range.findViewById(R.id.button1).performClick();
        settle();
    }

    @Test
    public void deletingADayOrAllEntriesRemovesTheirEvents() throws Exception {
        syncOn();
        duty(day(0, 10), 1);
        duty(day(0, 12), 3);
        syncPicker();
        // Only the 10th is deleted, so the event on the 12th stays.
        deleteRange(10, 10);
        assertEquals(event(late, day(0, 12), "22:00-06:00", "#3366FF"), events());
        // item11 deletes all entries once the confirm dialog's positive button is pressed.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.item11));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("", events());
    }

    @Test
    public void deletingARangeAfterAShiftEndingLaterThanNowReachesItsLastDay() throws Exception {
        syncOn();
        db.updateShift(early, "FF", "FF", "00", 1, "6.5", "23.98", "17.5", "", 1, "", "0", 1, 0);   // ends 23:58, after the time of day now
        duty(day(0, 10), 1);
        duty(day(0, 12), 3);
        syncPicker();
        // If the end of the range were cut at the current time of day, the night shift's event on
        // the 12th would survive; an empty result shows the whole last day is reached.
        deleteRange(10, 12);
        assertEquals("", events());
    }

    @Test
    public void deniedCalendarPermissionIsAskedAgainAndNothingIsWritten() throws Exception {
        // Only READ_CALENDAR is granted, so switching sync on must ask for WRITE_CALENDAR.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        duty(day(0, 10), 1);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.item5));
        Dialog config = ShadowDialog.getLatestDialog();
        ToggleButton sync = config.findViewById(R.id.toggleButton3);
        sync.setChecked(true);
        // The toggle falls back to off while the permission is missing.
        assertFalse(sync.isChecked());
        PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Request code 2 is the code passed back to onRequestPermissionsResult on the next lines.
        assertEquals(2, asked.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_CALENDAR}, asked.requestedPermissions);
        a.onRequestPermissionsResult(2, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // After the denial a dialog explains it, and its positive button asks again, so a new
        // request with the same code is recorded.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(asked, shadowOf(a).getLastRequestedPermission());
        assertEquals(2, shadowOf(a).getLastRequestedPermission().requestCode);
        config.findViewById(R.id.button3).performClick();
        settle();
        // Saving while sync is off stores no calendar and leaves calSync at its first-start "NO".
        assertNull(db.getSetting("calAusw", 1));
        assertEquals("NO", db.getSetting("calSync", 1));
        assertEquals("", events());
    }

    @Test
    public void syncOfAllKeepsTheLastDutyDayAfterAShiftEndingLaterThanNow() throws Exception {
        syncOn();
        db.updateShift(early, "FF", "FF", "00", 1, "6.5", "23.98", "17.5", "", 1, "", "0", 1, 0);   // ends 23:58, after the time of day now
        duty(day(0, 4), 1);
        duty(day(0, 5), 3);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.item9));
        Dialog picker = ShadowDialog.getLatestDialog();
        ((Spinner) picker.findViewById(R.id.spinnerBis)).setSelection(4);   // "all": up to the last duty day
        picker.findViewById(R.id.button1).performClick();
        settle();
        // With "all" the range ends at the last duty day, and the night shift on the 5th is still
        // written even though shift 1 now ends at 23:58.
        assertEquals(event(early, day(0, 4), "06:30-23:58", "#FFFF00") + event(late, day(0, 5), "22:00-06:00", "#3366FF"), events());
    }

    @Test
    public void enteringARepeatedShiftSyncsOnTheMinuteAndFollowsUpOnTheEnteredDay() throws Exception {
        syncOn();
        Calendar c = a.getDayCalendar(12);   // grid cell 12: a day of the shown month's second week
        ContentValues stale = new ContentValues();   // an event of this app that day which the plan no longer holds
        stale.put(Events.CALENDAR_ID, 1);
        stale.put(Events.TITLE, "alt");
        c.set(Calendar.HOUR_OF_DAY, 10);
        stale.put(Events.DTSTART, c.getTimeInMillis());
        // The description names the user and the app; the event is expected to be gone after the
        // entry, because the follow-up on the entered day removes app events there that the plan
        // does not hold.
        stale.put(Events.DESCRIPTION, "user1 " + app.getString(R.string.app_name));
        app.getContentResolver().insert(Events.CONTENT_URI, stale);
        ViewGroup grid = a.findViewById(R.id.tableLayout1);
        ((ViewGroup) grid.getChildAt(2)).getChildAt(5).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_subMenu1).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((Spinner) edit.findViewById(R.id.spinner1)).setSelection(1);
        ((CheckBox) edit.findViewById(R.id.checkBox1)).setChecked(true);   // weekly, once more a week later: past the follow-up's range
        Calendar next = a.getDayCalendar(19);
        ((DatePicker) edit.findViewById(R.id.datePicker3)).updateDate(next.get(Calendar.YEAR), next.get(Calendar.MONTH), next.get(Calendar.DATE));
        edit.findViewById(R.id.button1).performClick();
        settle();
        // Both entered days appear as events, and the 10:00 event is gone.
        assertEquals(event(early, c, "06:30-14:00", "#FFFF00") + event(early, next, "06:30-14:00", "#FFFF00"), events());
        try (Cursor e = app.getContentResolver().query(Events.CONTENT_URI, new String[] {Events.DTSTART, Events.DTEND}, null, null, null)) {
            while (e.moveToNext()) assertEquals("on the minute", 0, e.getLong(0) % 60000 + e.getLong(1) % 60000);
        }
    }
}
