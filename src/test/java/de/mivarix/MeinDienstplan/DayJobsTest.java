/*
 * Drives the month grid's day jobs of MainActivity under Robolectric: taps and long presses on
 * grid cells open the day details, sub-menu, shift editor, shift cycle, hour counter and
 * statistics dialogs. Each test checks what those dialogs write to a RosterDatabase on the same
 * application and how the cells are redrawn. Helpers cover the common path: seed a duty straight
 * into the database and redraw, open a dialog by a gesture, set a nested date or time picker, then
 * read the newest dialog back. Every step idles the main looper so posted work and any dialogs it
 * opens are done before asserting. The licence is switched on by reflection, so several tests
 * first expect the pro alert and then repeat the action licensed.
 */
package de.mivarix.MeinDienstplan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.Instrumentation;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;

import app.roster.PlanRecord;
import app.roster.RosterDatabase;
import app.roster.ShiftData;
import app.roster.TimeTotals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import ui.shift.ShiftCellView;

/** The day jobs of the month grid, driven through the grid's own cells and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class DayJobsTest {
    /**
     * The activity under test; some tests replace it with one built from another intent or
     * setting, and every helper reads the current one.
     */
    private MainActivity a;
    /**
     * Shares the application with the activity, so reads here see the rows the dialogs wrote; user
     * id 1 is used throughout.
     */
    private RosterDatabase db;

    @Before
    public void start() throws Exception {
        // touch mode, as on a phone: otherwise the TimePicker's hour field takes focus when its dialog
        // opens, and the save listeners' clearFocus() puts back the hour it held then
        ((Instrumentation) Class.forName("androidx.test.platform.app.InstrumentationRegistry")
                .getMethod("getInstrumentation").invoke(null)).setInTouchMode(true);
        // AsyncTask bodies run inline on the calling thread, so work the activity starts in tasks
        // is finished before idle() runs what they posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() takes the activity through create, start and resume, so the grid is laid out
        // before any cell lookup.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        db = new RosterDatabase(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs everything queued on the main looper; called after each gesture because the dialogs and
     * grid refreshes are posted.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private void licensed() throws Exception {
        // The activity reads advancedMenu before pro actions; with it false they show the
        // alert_meldung_only_pro alert that assertPro checks instead.
        java.lang.reflect.Field f = MainActivity.class.getDeclaredField("advancedMenu");
        f.setAccessible(true);
        f.setBoolean(a, true);
    }

    /** Grid day cell by its index (1 = first cell of the first week row). */
    private ShiftCellView cell(int index) {
        TableLayout grid = a.findViewById(R.id.tableLayout1);
        // Row 0 and column 0 of the table hold no day cells, hence the +1 on both; index 10 gives
        // row 9 / 7 + 1 = 2 and column 9 % 7 + 1 = 3.
        return (ShiftCellView) ((TableRow) grid.getChildAt((index - 1) / 7 + 1)).getChildAt((index - 1) % 7 + 1);
    }

    private String key(int index) {
        // Uses the activity's own calendar and formatter, so leading or trailing days from a
        // neighbouring month get their real month and year; the +1 turns Calendar's 0-based month
        // into the 1-based one formatDate takes.
        Calendar c = a.getDayCalendar(index);
        return a.formatDate(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR));
    }

    private static void touch(View v, float x0, float x1) {
        // Down and up 50 ms apart at the same y: equal x values make a tap, while x moving from
        // 300 to 100 makes the leftward swipe the day dialog answers with the next day.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, 10, 0));
        idle();
    }

    /** A finger down (which ends any tap state), then the long press. */
    private static void longPress(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.performLongClick();
        // Closing with CANCEL rather than UP ends the gesture without a release that a tap handler
        // could act on.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        idle();
    }

    private void assertPro() {
        // The refusal is the newest alert; dismissing it keeps it from lingering over the dialog
        // the test goes on with.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.alert_meldung_only_pro), shadowOf(alert).getMessage());
        alert.dismiss();
    }

    /** Opens the date picker dialog of button, sets the date and presses OK. */
    private static void pickDate(Dialog d, int button, Calendar c) {
        click(d, button);
        // The click opens the picker as the newest dialog; updateDate takes Calendar's 0-based
        // month, so the fields pass through unchanged.
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // The positive button delivers the date to the dialog that opened the picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Dialog dialog() { return ShadowDialog.getLatestDialog(); }

    /**
     * The id has to exist in that dialog, since findViewById returns null otherwise and the click
     * throws.
     */
    private static void click(Dialog d, int id) { d.findViewById(id).performClick(); idle(); }

    private static String text(Dialog d, int id) { return ((TextView) d.findViewById(id)).getText().toString(); }

    private int shiftIdOn(int index) {
        PlanRecord r = db.getDutyByDate(key(index), 1);
        // No duty stored that day yields 0, so a 0 in the assertions means an empty day.
        return r == null ? 0 : r.getGroup().getId();
    }

    /**
     * Index i into user 1's shift types in the order the database lists them.
     */
    private ShiftData shift(int i) { return (ShiftData) db.getShiftsForUser(1).get(i); }

    /** Sets the picker of the time editor opened by button id and presses Save (or Cancel). */
    private void pickTime(Dialog day, int button, int h, int m, boolean save) {
        click(day, button);
        Dialog picker = dialog();
        TimePicker tp = picker.findViewById(R.id.timepicker);
        // Set straight on the picker; the touch mode switched on in start() keeps the save
        // listener's clearFocus() from putting back the old hour.
        tp.setCurrentHour(h);
        tp.setCurrentMinute(m);
        // button1 saves, button2 cancels.
        click(picker, save ? R.id.button1 : R.id.button2);
    }

    /** A duty of shift i on the grid's day index, drawn into the grid. */
    private ShiftData duty(int index, int i, String remark) {
        ShiftData s = shift(i);
        // Writes the duty with the shift's own times from toTimeOfDay, bypassing the dialogs;
        // refreshLayout redraws so the cell colours reflect it.
        db.insertDuty(key(index), s.getId(), 1, s.toTimeOfDay(), remark, 0);
        a.refreshLayout();
        return s;
    }

    @Test
    public void dayDetailsShowTheDayAndItsHolidayToggleSickAndVacationAndSaveTheRemark() throws Exception {
        ShiftData s = duty(10, 2, "Bem");
        // Unlicensed first: the day dialog opens, but its sick button only raises the pro alert.
        touch(cell(10), 5, 5);
        click(dialog(), R.id.btnKrank);   // sick and vacation are pro
        assertPro();
        licensed();
        touch(cell(10), 5, 5);
        Dialog d = dialog();
        assertEquals(s.getName(), text(d, R.id.schicht));
        assertEquals(0xFF000000, ((TextView) d.findViewById(R.id.schicht)).getCurrentTextColor());   // a light shift: dark text
        assertEquals(View.GONE, d.findViewById(R.id.zeit).getVisibility());   // a shift type without times
        assertEquals("Bem", text(d, R.id.bemerkung));
        int plan = db.getDutyByDate(key(10), 1).getPlanId();
        // Each round clicks both toggles once, so from 0 they read 1 1 and after the second round
        // 0 0 again, for the same plan id.
        for (int flag = 1; flag >= 0; flag--) {
            click(d, R.id.btnKrank);
            click(d, R.id.btnUrlaub);
            assertEquals(flag + " " + flag, db.getSickFlag(plan) + " " + db.getVacationFlag(plan));
        }
        ((EditText) d.findViewById(R.id.bemerkung)).setText("Neu");
        // Saving writes the remark as the duty's label and closes the dialog.
        click(d, R.id.button_speichern);
        assertFalse(d.isShowing());
        assertEquals("Neu", db.getDutyByDate(key(10), 1).getLabel());

        touch(cell(11), 5, 5);   // no duty that day: nothing to mark sick
        assertEquals("N/A", text(dialog(), R.id.schicht));
        click(dialog(), R.id.btnKrank);
        assertEquals(a.getString(R.string.alert_meldung_0Dienste), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // The region setting makes the dialog name public holidays; the loop pages forward until
        // grid index 15, which is always a day of the shown month, lies in December.
        db.insertSetting("bundesland", "BY", 1);
        while (a.getDayCalendar(15).get(Calendar.MONTH) != Calendar.DECEMBER) a.findViewById(R.id.button_weiter).performClick();
        int xmas = 1;
        while (a.getDayCalendar(xmas).get(Calendar.DAY_OF_MONTH) != 25) xmas++;
        touch(cell(xmas), 5, 5);
        assertEquals(a.getString(R.string.ftag_1weihnachtstag), text(dialog(), R.id.feiertag));
    }

    /** The theme's dialogs draw their titles: the day dialog names its date. */
    @Test
    public void dayDetailsShowTheDateAsTitle() {
        touch(cell(10), 5, 5);
        Calendar c = a.getDayCalendar(10);
        TextView title = dialog().findViewById(android.R.id.title);
        assertTrue(title.isShown());
        assertEquals(a.formatDate2(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR)), title.getText().toString());
    }

    @Test
    public void dayDetailsTimeEditorsSaveArrivalDepartureAndPausesOrCancel() throws Exception {
        licensed();
        duty(10, 2, "");
        touch(cell(10), 5, 5);
        // Each save shows the day dialog again, so every call fetches dialog() afresh.
        pickTime(dialog(), R.id.btnKommen, 7, 0, true);
        assertEquals("07:00", text(dialog(), R.id.kommen_wert));   // the day shown again
        pickTime(dialog(), R.id.btnGehen, 15, 30, true);
        // Reveals the break buttons, which are hidden until then.
        click(dialog(), R.id.btnPauseUpDown);
        pickTime(dialog(), R.id.btnPauseStart, 12, 0, true);
        pickTime(dialog(), R.id.btnPauseEnde, 12, 30, true);
        Dialog d = dialog();
        assertEquals("12:30", text(d, R.id.pauseEnde_wert));
        // Cancel leaves the stored arrival as it was.
        pickTime(d, R.id.btnKommen, 9, 0, false);
        assertEquals("07:00", text(d, R.id.kommen_wert));
        PlanRecord r = db.getDutyByDate(key(10), 1);
        // 7:00 to 15:30 is 8 h 30 min, less a 30 min break gives 8 h 0 min; the fields are joined
        // unpadded, hence "8.0" and "12:0".
        assertEquals("7.0-15.30 pause 12:0-12:30 = 8.0", r.getArrivalString() + "-" + r.getDepartureString()
                + " pause " + r.getBreakStartHour() + ":" + r.getBreakStartMinute() + "-" + r.getBreakEndHour() + ":" + r.getBreakEndMinute()
                + " = " + r.getWorkedHours() + "." + r.getWorkedMinutes());
    }

    @Test
    public void dayDetailsSwipeToTheNextDayAndDeleteTheDayRedrawingTheGrid() {
        ShiftData s = duty(10, 2, "");
        touch(cell(10), 5, 5);
        touch(dialog().findViewById(R.id.dayDetailView), 300, 100);   // to the left: the next day
        assertEquals("N/A", text(dialog(), R.id.schicht));
        // A rightward swipe from 100 to 300 goes back to day 10 with its duty.
        touch(dialog().findViewById(R.id.dayDetailView), 100, 300);
        Dialog d = dialog();
        assertEquals(s.getName(), text(d, R.id.schicht));
        click(d, R.id.btnDelete);
        // The negative button keeps the duty; the positive one below deletes it and closes the day
        // dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNotNull(db.getDutyByDate(key(10), 1));
        click(d, R.id.btnDelete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(db.getDutyByDate(key(10), 1));
        assertFalse(d.isShowing());
        // After the redraw the cell no longer carries the deleted shift's colour.
        assertNotEquals(Color.parseColor(s.getColor()), cell(10).getMainColor());
    }

    @Test
    public void subMenuReachesItsFiveTargetsTheProOnesBehindTheLicence() throws Exception {
        duty(10, 0, "");
        int[] buttons = {R.id.button_subMenu0, R.id.button_subMenu1, R.id.button_subMenu2, R.id.button_subMenu3, R.id.button_subMenu4};
        // targets[i] is a view found only in the dialog that buttons[i] opens.
        int[] targets = {R.id.dayDetailView, R.id.btnDatePicker3, R.id.viewList, R.id.text_std_we_ist, R.id.statistikTabelle};
        // Positions 2 and 4, the shift cycle and the statistics, are the pro ones.
        for (int i : new int[] {2, 4}) {
            longPress(cell(10));
            click(dialog(), buttons[i]);
            assertPro();
        }
        licensed();
        for (int i = 0; i < 5; i++) {
            longPress(cell(10));
            Dialog menu = dialog();
            click(menu, buttons[i]);
            // The menu closes itself before its target dialog appears.
            assertFalse(menu.isShowing());
            assertNotNull(dialog().findViewById(targets[i]));
        }
    }

    @Test
    public void editShiftOverARangeStoresTheShiftOnEachDayDeletesAndRefusesAnEndBeforeTheStart() {
        // Spinner position 2 stores this shift: position 0 deletes, so position p stores shift(p -
        // 1).
        ShiftData s = shift(1);
        Dialog d = editShift(10, 13, 2, "Kurs");
        click(d, R.id.button1);
        assertFalse(d.isShowing());
        for (int i = 10; i <= 13; i++) {
            PlanRecord r = db.getDutyByDate(key(i), 1);
            assertEquals(s.getName() + " Kurs", r.getGroup().getName() + " " + r.getLabel());
            assertEquals(Color.parseColor(s.getColor()), cell(i).getMainColor());
        }
        // The day after the range stays empty.
        assertEquals(0, shiftIdOn(14));

        // From 12 back to 9: the toast alert_meldung2 is shown, day 9 gets nothing and day 12
        // keeps the shift stored above.
        d = editShift(12, 9, 3, "");   // the end before the start: refused, the dialog stays
        click(d, R.id.button1);
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.alert_meldung2), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shiftIdOn(9));
        assertEquals(s.getId(), shiftIdOn(12));

        click(editShift(11, 12, 0, ""), R.id.button1);   // position 0 deletes the range
        // Days 11 and 12 are cleared while 13, outside the range, keeps its shift.
        assertEquals("0 0 " + s.getId(), shiftIdOn(11) + " " + shiftIdOn(12) + " " + shiftIdOn(13));
    }

    @Test
    public void editShiftRepeatsTheRangeWeeklyAnEmptyIntervalCountingAsOne() throws Exception {
        Dialog d = editShift(10, 11, 2, "");
        ((CheckBox) d.findViewById(R.id.checkBox1)).setChecked(true);   // repeat is pro
        // The checkbox listener unchecks itself when unlicensed, as the next line shows.
        assertPro();
        assertFalse(((CheckBox) d.findViewById(R.id.checkBox1)).isChecked());
        licensed();
        ((CheckBox) d.findViewById(R.id.checkBox1)).setChecked(true);
        ((EditText) d.findViewById(R.id.editText1)).setText("");
        // Repeat until grid day 24.
        pickDate(d, R.id.btnDatePicker3, a.getDayCalendar(24));
        click(d, R.id.button1);
        String days = "";
        for (int i = 9; i <= 26; i++) if (shiftIdOn(i) != 0) days += i + " ";
        // Range 10-11 with an interval of one week starts again at 17 and 24; 24 is not after the
        // end date, so its whole pair 24 and 25 is written, while 31 would be; 9 and 26 stay
        // empty.
        assertEquals("10 11 17 18 24 25 ", days);
    }

    /** The sub-menu's "edit" for day from, its range set through the date buttons, spinner at position; OK not yet pressed. */
    private Dialog editShift(int from, int to, int position, String remark) {
        // The long-pressed day is the start; btnDatePicker2 sets the end.
        longPress(cell(from));
        click(dialog(), R.id.button_subMenu1);
        Dialog d = dialog();
        pickDate(d, R.id.btnDatePicker2, a.getDayCalendar(to));
        ((Spinner) d.findViewById(R.id.spinner1)).setSelection(position);
        ((EditText) d.findViewById(R.id.editTextBem)).setText(remark);
        return d;
    }

    @Test
    public void shiftCycleLaysItsPatternOverTheRangeAndIsStored() throws Exception {
        licensed();
        longPress(cell(10));
        click(dialog(), R.id.button_subMenu2);
        Dialog d = dialog();
        // With no pattern cells yet, OK does nothing and the dialog stays open.
        click(d, R.id.button1);   // no cells yet: nothing runs
        assertTrue(d.isShowing());
        Spinner spinner = d.findViewById(R.id.spinner1);
        // The entry at count - 2 adds an empty cell to the pattern.
        int empty = spinner.getAdapter().getCount() - 2;
        // Builds the pattern shift(0), empty, shift(1).
        for (int position : new int[] {0, empty, 1}) {
            spinner.setSelection(position);
            click(d, R.id.buttonAdd);
        }
        pickDate(d, R.id.btnDatePicker2, a.getDayCalendar(15));
        click(d, R.id.button1);
        assertFalse(d.isShowing());
        ShiftData s0 = shift(0), s1 = shift(1);
        // The three-cell pattern repeats from day 10: 10 s0, 11 empty, 12 s1, 13 s0, 14 empty, 15
        // s1, ending on the chosen day 15.
        int[] expected = {s0.getId(), 0, s1.getId(), s0.getId(), 0, s1.getId()};
        for (int i = 0; i < 6; i++) assertEquals(expected[i], shiftIdOn(10 + i));
        assertEquals(Color.parseColor(s1.getColor()), cell(12).getMainColor());
        // Stored under "last" as comma-joined shift ids, the empty cell as "k".
        assertEquals(s0.getId() + ",k," + s1.getId(), db.getShiftCycle("last", 1));
    }

    @Test
    public void assignByTappingStoresTheLegendShiftOnEachTappedDay() throws Exception {
        // The first entry of the legend row; licensed, its long press makes the tapping shift
        // shift(1), as asserted below.
        View legend = ((TableRow) ((TableLayout) a.findViewById(R.id.tableLayout2)).getChildAt(0)).getChildAt(1);
        legend.performLongClick();
        assertPro();
        licensed();
        legend.performLongClick();
        ShiftData s = shift(1);
        for (int i : new int[] {10, 12}) {
            touch(cell(i), 5, 5);
            assertEquals(s.getId(), shiftIdOn(i));
            assertEquals(Color.parseColor(s.getColor()), cell(i).getMainColor());
            // Each tap also toasts the date key and the shift name.
            assertEquals(key(i) + ": " + s.getName(), ShadowToast.getTextOfLatestToast());
        }
        legend.performLongClick();   // the same entry again ends the mode: a tap shows the day
        touch(cell(11), 5, 5);
        assertEquals(0, shiftIdOn(11));
        assertNotNull(dialog().findViewById(R.id.dayDetailView));
    }

    @Test
    public void hourCounterStoresOvertimeAndNoteOrLeadsToTheShiftEditor() {
        int id = shift(0).getId();
        // Gives shift type 0 eight hours in its dienste row, so one duty puts 8.00 into the
        // month's planned hours.
        db.getWritableDatabase().execSQL("UPDATE dienste SET std = 8 WHERE _id = ?", new Object[] {id});
        duty(10, 0, "");
        longPress(cell(10));
        click(dialog(), R.id.button_subMenu3);
        Dialog d = dialog();
        assertEquals("8.00", text(d, R.id.text_std_mon_plan));   // WorkHoursTask: the month's shift hours of the grid
        // The picked 1 h 30 min is written as decimal hours, 1.50.
        pickTime(d, R.id.imageButton1, 1, 30, true);
        assertEquals("1.50", text(d, R.id.editText1));
        ((EditText) d.findViewById(R.id.editTextBem)).setText("Notiz");
        click(d, R.id.button3);
        assertFalse(d.isShowing());
        TimeTotals t = db.getDutyTime(key(10), 1);
        // The overtime is stored as whole hours 1 and the rest 50, with the note as the duty's
        // label.
        assertEquals("1.50 Notiz", t.getOvertimeHours() + "." + t.getRestHours() + " " + db.getDutyByDate(key(10), 1).getLabel());

        longPress(cell(10));   // an empty field stores zero
        click(dialog(), R.id.button_subMenu3);
        d = dialog();
        ((EditText) d.findViewById(R.id.editText1)).setText("");
        click(d, R.id.button3);
        t = db.getDutyTime(key(10), 1);
        assertEquals("0.0", t.getOvertimeHours() + "." + t.getRestHours());

        // Day 11 has no duty; the hour counter answers with alert_meldung3 instead of opening.
        longPress(cell(11));   // no duty that day: the alert leads to the shift editor
        click(dialog(), R.id.button_subMenu3);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.alert_meldung3), shadowOf(alert).getMessage());
        // The neutral button opens the shift editor, recognised by btnDatePicker3.
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertNotNull(dialog().findViewById(R.id.btnDatePicker3));
    }

    @Test
    public void hourCounterOpenedInDecemberCountsTheYearFromItsFirstOfJanuary() throws Exception {
        a = Robolectric.buildActivity(MainActivity.class, new Intent()   // as the year view opens a month: the year + 1
                .putExtra("user_id", "1").putExtra("monat", "" + Calendar.DECEMBER).putExtra("jahr", "2028")).setup().get();
        idle();
        licensed();
        duty(10, 0, "");
        longPress(cell(10));
        click(dialog(), R.id.button_subMenu3);
        // The message argument shows the whole range text when the check fails.
        assertTrue(text(dialog(), R.id.jahrvonbis), text(dialog(), R.id.jahrvonbis).contains(" 01.01.2027 - "));
    }

    @Test
    public void statisticsCountTheMonthsShiftsPerType() throws Exception {
        // Two duties of shift 0 (days 10 and 11) and one of shift 1 (day 12); rows of other types
        // are skipped below.
        ShiftData s0 = duty(10, 0, ""), s1 = duty(12, 1, "");
        duty(11, 0, "");
        licensed();
        longPress(cell(10));
        click(dialog(), R.id.button_subMenu4);
        TableLayout table = dialog().findViewById(R.id.statistikTabelle);
        String counts = "";
        for (int r = 0; r < table.getChildCount(); r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            String name = ((TextView) row.getChildAt(0)).getText().toString();
            if (name.equals(s0.getName()) || name.equals(s1.getName()))
                counts += name + "=" + ((TextView) row.getChildAt(1)).getText() + " ";
        }
        assertEquals(s0.getName() + "=2 " + s1.getName() + "=1 ", counts);
    }

    @Test
    public void singleTapActionSettingRoutesATap() throws Exception {
        duty(10, 0, "");
        // Inserted first so the loop can update the same setting row.
        db.insertSetting("viewSimpleKlick", "0", 1);
        // 0 (default) day details, 1 edit the shift, 2 day details without and the shift cycle with the licence, 3 hour counter
        int[] targets = {R.id.dayDetailView, R.id.btnDatePicker3, R.id.dayDetailView, R.id.text_std_we_ist, R.id.viewList};
        String[] actions = {"0", "1", "2", "3", "2"};
        for (int v = 0; v < 5; v++) {
            db.updateSetting("viewSimpleKlick", actions[v], 1);
            // A fresh activity per value, so each tap meets the newly stored setting.
            a = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle();
            // Only the last round, action 2 licensed, leads to the shift cycle's viewList.
            if (v == 4) licensed();
            touch(cell(10), 5, 5);
            assertNotNull("action " + v, dialog().findViewById(targets[v]));
        }
    }

    @Test
    public void shiftCycleWritesItsEndDay() throws Exception {
        licensed();
        longPress(cell(14));
        click(dialog(), R.id.button_subMenu2);
        Dialog d = dialog();
        click(d, R.id.buttonAdd);   // one cell: the first shift type
        pickDate(d, R.id.btnDatePicker2, a.getDayCalendar(16));
        click(d, R.id.button1);
        int id = shift(0).getId();
        // A one-cell pattern fills days 14 through 16, the end day included, and leaves 17 empty.
        assertEquals(id + " " + id + " " + id + " 0", shiftIdOn(14) + " " + shiftIdOn(15) + " " + shiftIdOn(16) + " " + shiftIdOn(17));
    }

    @Test
    public void dayDetailsShowTheShiftTimeAsHoursAndMinutes() {
        ShiftData s = shift(2);
        db.updateShift(s.getName(), "FF", "E5", "00", s.getId(), "6", "14.5", "8.5", "", 3, "", "0", 1, 0);
        duty(10, 2, "");
        touch(cell(10), 5, 5);
        // The decimal times 6 and 14.5 passed to updateShift are shown as 06:00 and 14:30.
        assertEquals("06:00 - 14:30", text(dialog(), R.id.zeit));
    }
}
