/*
 * Tests the screen that lays out every user's duties for one month side by side. Unlicensed, it
 * builds no rows, creates no menu and opens no database. licensed() first seeds two users with
 * duties, then sets the private licensed flag and calls setupView by reflection, because onCreate
 * already ran unlicensed. Tests then move the month with buttons, the date picker and the menu,
 * and read cells by user row and day.
 */
package de.mivarix.MeinDienstplan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TableRow;
import android.widget.TextView;

import app.roster.RosterDatabase;
import app.roster.TimeTotals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;

import ui.shift.ShiftCellView;

@RunWith(RobolectricTestRunner.class)
public class UserViewActivityTest {
    /**
     * Default-zone calendar of the run; date and label clone it, so it never changes.
     */
    private final Calendar now = Calendar.getInstance();

    private String date(int monthOffset, int day) {
        Calendar c = (Calendar) now.clone();
        // The lenient set rolls a month offset across the year, e.g. December plus one becomes
        // January of the next year; the string keeps the given day.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + monthOffset, day);
        return String.format("%d.%02d.%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, day);
    }

    /** Two users with duties, the licensed flag set by the test, then the view the licensed branch sets up. */
    private UserViewActivity licensed() throws Exception {
        RosterDatabase db = new RosterDatabase(org.robolectric.RuntimeEnvironment.getApplication());
        int anna = db.insertUser("Anna"), bert = db.insertUser("Bert");
        db.insertDefaultShifts();
        // Anna has type 1 and Bert type 3 on the 5th of this month; Bert also has type 2 on the
        // 3rd of next month.
        db.insertDuty(date(0, 5), 1, anna, new TimeTotals(), "", 0);
        db.insertDuty(date(0, 5), 3, bert, new TimeTotals(), "", 0);
        db.insertDuty(date(1, 3), 2, bert, new TimeTotals(), "", 0);
        db.close();
        // Set after seeding and before building, so setupView's tasks run inline and the idle
        // below finishes the view.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        UserViewActivity a = Robolectric.buildActivity(UserViewActivity.class).setup().get();
        // onCreate ran with the flag false; setting it and calling setupView again builds the
        // licensed view.
        Field f = UserViewActivity.class.getDeclaredField("licensed");
        f.setAccessible(true);
        f.setBoolean(a, true);
        Method m = UserViewActivity.class.getDeclaredMethod("setupView");
        m.setAccessible(true);
        m.invoke(a);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private ShiftCellView cell(UserViewActivity a, int row, int day) {
        ViewGroup days = (ViewGroup) ((ViewGroup) a.findViewById(R.id.scroll1)).getChildAt(0);
        // Row 1 holds Anna's duties and row 2 Bert's; column day − 1 is that day.
        return (ShiftCellView) ((TableRow) days.getChildAt(row)).getChildAt(day - 1);
    }

    private String month(UserViewActivity a) {
        return ((TextView) a.findViewById(R.id.monat)).getText().toString();
    }

    private String label(UserViewActivity a, int offset) {
        Calendar c = (Calendar) now.clone();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + offset, 1);
        // Uses the activity's own month names, so the label matches the title's wording.
        return a.getMonthName(c) + " " + c.get(Calendar.YEAR);
    }

    @Test
    public void unlicensedStartShowsNothingAndTouchesNoDatabase() {
        UserViewActivity a = Robolectric.buildActivity(UserViewActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.scroll1)).getChildCount());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.userTable)).getChildCount());
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        assertEquals(0, menu.size());
        // Checked before anything in this test opens the database, so a missing file shows the
        // activity opened none.
        assertFalse(a.getDatabasePath("meindplan.db").exists());
    }

    @Test
    public void monthTableShowsEveryUsersShifts() throws Exception {
        UserViewActivity a = licensed();
        TableRow names = (TableRow) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.userTable)).getChildAt(0)).getChildAt(2);
        assertEquals(" Bert ", ((TextView) names.getChildAt(0)).getText().toString());
        assertEquals(1, cell(a, 1, 5).getDienstID());
        assertEquals(3, cell(a, 2, 5).getDienstID());
        assertEquals(0xFF3366FF, cell(a, 2, 5).getMainColor());
        // Day 6 has no duty, so its cell's id is 0.
        assertEquals(0, cell(a, 1, 6).getDienstID());
    }

    @Test
    public void buttonsMoveTheMonth() throws Exception {
        UserViewActivity a = licensed();
        a.findViewById(R.id.button_weiter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(label(a, 1), month(a));
        // Next month shows Bert's type 2 on the 3rd; the previous month has no duty on that day.
        assertEquals(2, cell(a, 2, 3).getDienstID());
        a.findViewById(R.id.button_zurueck).performClick();
        a.findViewById(R.id.button_zurueck).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(label(a, -1), month(a));
        assertEquals(0, cell(a, 2, 3).getDienstID());
    }

    /** Picks the date in the month title's picker, then presses the button. */
    private void pickAndPress(UserViewActivity a, int year, int month, int day, int button) {
        a.findViewById(R.id.monat).performClick();
        // The latest dialog is the picker just opened; button1 accepts the date before the move
        // button is pressed.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker1)).updateDate(year, month, day);
        picker.findViewById(R.id.button1).performClick();
        a.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buttonsFromTheLastDayOfALongerMonthReachTheShorterOne() throws Exception {
        UserViewActivity a = licensed();
        // January 31 plus one month must land in February, not March; March 31 back one month
        // lands in February too.
        pickAndPress(a, 2027, Calendar.JANUARY, 31, R.id.button_weiter);
        assertEquals(a.getString(R.string.monat_februar) + " 2027", month(a));
        pickAndPress(a, 2027, Calendar.MARCH, 31, R.id.button_zurueck);
        assertEquals(a.getString(R.string.monat_februar) + " 2027", month(a));
    }

    @Test
    public void menuReachesTodayAndAbout() throws Exception {
        UserViewActivity a = licensed();
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        // Licensed, the menu has three items: item1 returns to the current month after a move
        // forward, and item8 opens the about alert.
        assertEquals(3, menu.size());
        a.findViewById(R.id.button_weiter).performClick();
        a.onOptionsItemSelected(menu.findItem(R.id.item1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(label(a, 0), month(a));
        a.onOptionsItemSelected(menu.findItem(R.id.item8));
        assertEquals(a.getString(R.string.impressum_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
