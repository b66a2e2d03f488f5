/*
 * Drives the month screen end to end under Robolectric. Each test launches a NoExit activity, lets
 * the main looper settle, then clicks buttons, menu items and dialog views. It then checks the
 * month title, the grid cells, the stored consent or the next started activity. Background tasks
 * run inline and every start is followed by idle(), so a fresh screen has its database defaults
 * and grid in place before any assertion. Consent lives in shared preferences, so a second start
 * within one test sees the first start's answer.
 */
package de.mivarix.MeinDienstplan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.roster.RosterDatabase;
import app.roster.ShiftData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.List;

import ui.shift.ShiftCellView;
import ui.shift.ShiftTimeView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** exitApp ends the process; this activity only records that the app asked to end. */
    public static class NoExit extends MainActivity {
        /**
         * Set by exitApp instead of ending the test process; clear() resets it so each menu target
         * is judged on its own.
         */
        boolean exited;
        @Override public void exitApp() { exited = true; }
    }

    /**
     * Runs before every test, so tasks started during onCreate finish before start() returns.
     */
    @Before
    public void runTasksInline() {
        // AsyncTask bodies run right on the calling thread, so the following idle() only has
        // posted completion work left to run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Launches with the launcher intent and runs the full create-start-resume setup; the idle
     * afterwards lets dialogs and grid updates posted during startup appear.
     */
    private NoExit start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        NoExit a = Robolectric.buildActivity(NoExit.class, launch).setup().get();
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Forces the private advancedMenu flag to true, which the menu test treats as the licensed
     * state; nothing resets it on that activity.
     */
    private static void setLicensed(MainActivity a) throws Exception {
        java.lang.reflect.Field f = MainActivity.class.getDeclaredField("advancedMenu");
        f.setAccessible(true);
        f.setBoolean(a, true);
    }

    private static String title(MainActivity a) {
        return ((TextView) a.findViewById(R.id.monat)).getText().toString();
    }

    /** The app's clock runs in Europe/Berlin. */
    private static Calendar now() {
        return Calendar.getInstance(java.util.TimeZone.getTimeZone("Europe/Berlin"));
    }

    private static String monthTitle(MainActivity a, int years, int months) {
        Calendar c = now();
        // Day 1 keeps lenient arithmetic from spilling over from a long month; month overflow
        // rolls into the year, e.g. December plus one month becomes January of the next year.
        c.set(c.get(Calendar.YEAR) + years, c.get(Calendar.MONTH) + months, 1);
        // German long month name plus year, the form the title uses, e.g. "März 2025".
        return c.getDisplayName(Calendar.MONTH, Calendar.LONG, java.util.Locale.GERMAN) + " " + c.get(Calendar.YEAR);
    }

    private static ShiftCellView cell(MainActivity a, int row, int col) {
        TableLayout grid = (TableLayout) a.findViewById(R.id.tableLayout1);
        // Row 0 of tableLayout1 is the header, and column 0 of later rows holds the week number,
        // so days sit at rows 1–6, columns 1–7.
        return (ShiftCellView) ((TableRow) grid.getChildAt(row)).getChildAt(col);
    }

    /** The dialog on top: the last one shown that is still open. */
    private static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans newest first, so a later dismissed dialog does not hide an earlier one still open;
        // returns null when none is showing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Idles so the click's posted work, such as closing the dialog, has run before the caller
        // checks.
        idle();
    }

    private static String consent(MainActivity a) {
        // The stored consent answer, or null while the user has not answered.
        return MainActivity.getPrefs(a).getString(MainActivity.getDatenschutzPrefKey(), null);
    }

    @Test
    public void firstStartAsksConsentCreatesDefaultsAndShowsTheMonth() {
        NoExit a = start();
        // A first start with empty preferences shows the consent dialog, with the grid already
        // built behind it.
        assertNotNull(dialog().findViewById(R.id.button_zustimmen));
        RosterDatabase db = new RosterDatabase(a);
        assertEquals("user1", db.getUserName(1));
        List shifts = db.getShiftsForUser(1);
        // The default set has 21 shift types for user 1.
        assertEquals(21, shifts.size());
        db.close();
        assertEquals(monthTitle(a, 0, 0), title(a));
        assertEquals(a.getString(R.string.kw), cell(a, 0, 0).getMainText());
        Calendar first = now();
        // Week numbers count Monday as the first day; the week of the 1st of the month must appear
        // in row 1, column 0.
        first.setFirstDayOfWeek(Calendar.MONDAY);
        first.set(Calendar.DAY_OF_MONTH, 1);
        assertEquals(Integer.toString(first.get(Calendar.WEEK_OF_YEAR)), cell(a, 1, 0).getMainText());
        int marked = 0;
        for (int row = 1; row < 7; row++) {
            for (int col = 1; col < 8; col++) {
                // Exactly one cell may carry the today border colour, and it must show today's day
                // number.
                if (cell(a, row, col).getRahmenColor() == a.getResources().getColor(R.color.color_heute)) {
                    marked++;
                    assertEquals(Integer.toString(now().get(Calendar.DAY_OF_MONTH)), cell(a, row, col).getMainText());
                }
            }
        }
        assertEquals(1, marked);
        TableRow legend = (TableRow) ((TableLayout) a.findViewById(R.id.tableLayout2)).getChildAt(0);
        assertEquals(((ShiftData) shifts.get(0)).getName(), ((ShiftTimeView) legend.getChildAt(0)).getMainText());

        click(dialog(), R.id.button_zustimmen);
        // Agreeing closes the dialog and stores "Zugestimmt"; the restart below reads it and shows
        // no dialog.
        assertNull(dialog());
        assertEquals("Zugestimmt", consent(a));
        start();
        assertNull(dialog());
    }

    @Test
    public void consentGivenAtStartIsNotAskedInTheYearView() {
        start();
        click(dialog(), R.id.button_zustimmen);
        // The year view reads the same preference, so it asks nothing after consent was given at
        // start.
        Robolectric.buildActivity(YearActivity.class).setup();
        assertNull(dialog());
    }

    /**
     * Sends down, one midway move and up within 40 ms from (300,300); dx and dy are the total
     * distance.
     */
    private static void swipe(View v, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300 + dy / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
        idle();
    }

    @Test
    public void buttonsAndSwipesMoveMonthAndYear() {
        NoExit a = start();
        // Traced from the current month M: next gives M+1 and back twice gives M−1. A left swipe
        // then gives M and a right swipe M−1. A swipe up moves one year forward, and two swipes
        // down move two years back.
        a.findViewById(R.id.button_weiter).performClick();
        assertEquals(monthTitle(a, 0, 1), title(a));
        a.findViewById(R.id.button_zurueck).performClick();
        a.findViewById(R.id.button_zurueck).performClick();
        assertEquals(monthTitle(a, 0, -1), title(a));
        swipe(cell(a, 3, 3), -300, 0);
        assertEquals(monthTitle(a, 0, 0), title(a));
        swipe(cell(a, 3, 3), 300, 0);
        assertEquals(monthTitle(a, 0, -1), title(a));
        swipe(cell(a, 3, 3), 0, -300);
        assertEquals(monthTitle(a, 1, -1), title(a));
        swipe(cell(a, 3, 3), 0, 300);
        swipe(cell(a, 3, 3), 0, 300);
        assertEquals(monthTitle(a, -1, -1), title(a));
    }

    @Test
    public void monthTitleOpensTheDatePickerAndTodayComesBack() {
        NoExit a = start();
        // Tapping the title opens a date picker whose button1 jumps the grid to the picked month;
        // menu item1 then returns to today.
        a.findViewById(R.id.monat).performClick();
        Dialog picker = dialog();
        ((DatePicker) picker.findViewById(R.id.datePicker1)).updateDate(2025, Calendar.MARCH, 10);
        click(picker, R.id.button1);
        assertEquals("März 2025", title(a));
        shadowOf(a).clickMenuItem(R.id.item1);
        assertEquals(monthTitle(a, 0, 0), title(a));
    }

    @Test
    public void declinedConsentEndsTheAppAndIsAskedAgain() {
        NoExit a = start();
        click(dialog(), R.id.button_zustimmen);
        // item14 reopens the consent dialog after it was answered; its webView text becomes
        // visible after datenschutz_lesen.
        shadowOf(a).clickMenuItem(R.id.item14);
        View text = dialog().findViewById(R.id.webView);
        click(dialog(), R.id.datenschutz_lesen);
        assertEquals(View.VISIBLE, text.getVisibility());
        // Declining calls exitApp, closes the dialog and stores "Abgelehnt", so the next start
        // asks again.
        click(dialog(), R.id.button_ablehnen);
        assertTrue(a.exited);
        assertNull(dialog());
        assertEquals("Abgelehnt", consent(a));
        start();
        assertNotNull(dialog().findViewById(R.id.button_zustimmen));
    }

    @Test
    public void aboutOpensWebPageAndHelp() {
        NoExit a = start();
        // The consent dialog is closed unanswered, since only the about dialogs matter here.
        dialog().dismiss();
        // item8 opens the about alert: its positive button starts an ACTION_VIEW activity, and its
        // neutral button opens a second alert with the help text.
        shadowOf(a).clickMenuItem(R.id.item8);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(a).clickMenuItem(R.id.item8);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(a.getString(R.string.impressum_button_help_how), shadowOf((AlertDialog) dialog()).getMessage().toString());
    }

    /**
     * Markers compared by identity in assertReached, so no message text can be taken for them.
     */
    private static final String TODAY = "today", EXIT = "exit";

    /** Closes every dialog and leaves the current month, so that reaching "today" shows. */
    private static void clear(NoExit a) {
        // Dismisses from the top down until none shows; moving a month forward makes a TODAY check
        // pass only if the target really returned to today.
        for (Dialog d = dialog(); d != null; d = dialog()) d.dismiss();
        a.findViewById(R.id.button_weiter).performClick();
        a.exited = false;
    }

    /** expected: TODAY, EXIT, an activity class, a view id of the dialog on top, or the message of the alert on top. */
    private static void assertReached(NoExit a, Object expected, int via) {
        idle();
        // The entry name of the menu item or button labels every failure message.
        String what = a.getResources().getResourceEntryName(via);
        // == rather than equals, so only the TODAY and EXIT constants take these branches.
        if (expected == TODAY) {
            assertEquals(what, monthTitle(a, 0, 0), title(a));
        } else if (expected == EXIT) {
            assertTrue(what, a.exited);
        } else if (expected instanceof Class) {
            // getNextStartedActivity consumes the recorded intent, so each class target is checked
            // against the start it caused.
            assertEquals(what, ((Class<?>) expected).getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        } else if (dialog() == null) {
            fail(what + " shows nothing");
        } else if (expected instanceof Integer) {
            assertNotNull(what, dialog().findViewById((Integer) expected));
        } else {
            assertEquals(what, expected, shadowOf((AlertDialog) dialog()).getMessage().toString());
        }
    }

    @Test
    public void optionsAndTitleBarMenusReachEachTarget() throws Exception {
        // Granted before start, so every target runs with calendar read permission in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CALENDAR);
        NoExit a = start();
        String pro = a.getString(R.string.alert_meldung_only_pro), delete = a.getString(R.string.alert_meldung_auslieferung);
        // Expected alert texts come from the app's own strings; about is prefixed exactly as the
        // about alert shows it.
        String noSync = a.getString(R.string.alert_meldung_noSync), about = "App Version: 1.0\n\n" + a.getString(R.string.impressum_inhalt);
        // option item, unlicensed target, licensed target
        Object[][] options = {
            {R.id.item1, TODAY, TODAY}, {R.id.item2, pro, R.id.spinner6}, {R.id.item3, R.id.button_csv, R.id.button_csv},
            {R.id.item4, R.id.neuer_user_name, R.id.neuer_user_name}, {R.id.item5, R.id.btnKonfigView, R.id.btnKonfigView},
            {R.id.item6, EXIT, EXIT}, {R.id.item7, pro, R.id.button_backupdropbox}, {R.id.item8, about, about},
            {R.id.item9, pro, noSync}, {R.id.item10, pro, YearActivity.class},
            {R.id.item11, delete, delete}, {R.id.item12, pro, R.id.btnDatePicker2}, {R.id.item13, pro, UserViewActivity.class},
            {R.id.item14, R.id.button_zustimmen, R.id.button_zustimmen}};
        // title-bar menu button, unlicensed target, licensed target
        Object[][] buttons = {
            {R.id.button_menu0, TODAY, TODAY}, {R.id.button_menu1, pro, R.id.spinner6}, {R.id.button_menu2, pro, YearActivity.class},
            {R.id.button_menu3, R.id.button_csv, R.id.button_csv}, {R.id.button_menu4, R.id.neuer_user_name, R.id.neuer_user_name},
            {R.id.button_menu5, pro, noSync}, {R.id.button_menu6, pro, R.id.button_backupdropbox},
            {R.id.button_menu7, about, about}, {R.id.button_menu8, delete, delete}, {R.id.button_menu9, R.id.btnKonfigView, R.id.btnKonfigView},
            {R.id.button_menu10, pro, R.id.btnDatePicker2}, {R.id.button_menu11, EXIT, EXIT},
            {R.id.button_menu12, pro, UserViewActivity.class}, {R.id.button_menu13, R.id.button_zustimmen, R.id.button_zustimmen}};
        // Pass 1 checks the unlicensed column and pass 2 the licensed one; o[licensed] and
        // b[licensed] pick column 1 or 2 of each row.
        for (int licensed = 1; licensed <= 2; licensed++) {
            if (licensed == 2) setLicensed(a);
            // Rebuilt in each pass so the menu reflects the licence flag at that moment.
            android.view.Menu menu = new org.robolectric.fakes.RoboMenu(a);
            a.onCreateOptionsMenu(menu);
            java.util.Set<Integer> ids = new java.util.TreeSet<>();
            for (int i = 0; i < menu.size(); i++) ids.add(menu.getItem(i).getItemId());
            // The set drops duplicate ids; its size must equal the number of options rows, so the
            // table covers every item the menu offers.
            assertEquals(options.length, ids.size());
            for (Object[] o : options) {
                clear(a);
                a.onOptionsItemSelected(menu.findItem((Integer) o[0]));
                assertReached(a, o[licensed], (Integer) o[0]);
            }
            for (Object[] b : buttons) {
                clear(a);
                // titleMenu opens the title-bar menu dialog, whose buttons are then clicked by id.
                a.findViewById(R.id.titleMenu).performClick();
                click(dialog(), (Integer) b[0]);
                assertReached(a, b[licensed], (Integer) b[0]);
            }
        }
    }
}
