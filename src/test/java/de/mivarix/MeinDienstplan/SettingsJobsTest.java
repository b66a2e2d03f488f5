/*
 * Exercises MainActivity's settings dialogs against the real roster database. Tests seed users,
 * shift types and duties through db before start(), then open dialogs by clicking the activity's
 * own views, change fields and save. They then check both the stored settings and the redrawn grid
 * or legend. The @Before step stores a consent answer so no consent dialog covers the screen, and
 * it runs background tasks inline. As a result, start() returns only after the start tasks have
 * finished. The licence flag is then forced by reflection, so each test chooses which features it
 * may reach.
 */
package de.mivarix.MeinDienstplan;

import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.WRITE_CALENDAR;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import app.roster.RosterDatabase;
import app.roster.ShiftData;
import app.roster.TeamEntry;
import app.roster.TimeTotals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Calendar;

import ui.shift.ShiftCellView;
import ui.shift.ShiftTimeView;

/** The settings jobs, driven through MainActivity's own dialogs on the real database. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Calendar in the default zone, used to name dates in the month the grid shows at start and to
     * find today's cell.
     */
    private final Calendar now = Calendar.getInstance();
    /**
     * Opened on the same application as the activity, so rows written here before start are what
     * the activity reads, and the activity's saves can be read back here.
     */
    private final RosterDatabase db = new RosterDatabase(RuntimeEnvironment.getApplication());

    @Before
    public void consentAndSyncTasks() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);  // as on a touched screen
        System.setProperty("holiday.base.url", "https://127.0.0.1:9");
        // Storing the consent answer before any start keeps the consent dialog from opening on top
        // of the settings dialogs.
        RuntimeEnvironment.getApplication().getSharedPreferences("de.mivarix.meindienstplan", 0).edit()
                .putString("de.mivarix.meindienstplan.prefs_name_datenschutz", "Zugestimmt")
                .putInt("de.mivarix.meindienstplan.prefs_name_datum", 20180525).commit();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Clicks a view of the activity or of a dialog, returns the newest dialog. */
    private static Dialog click(View v) {
        v.performClick();
        idle();
        // Returns the newest dialog, or an older one if the click opened none; chaining
        // click(click(...)) reaches the dialog that the inner click opened.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View v) { return ((TextView) v).getText().toString(); }

    /**
     * Picks by position in the spinner's list, not by value.
     */
    private static void select(Dialog d, int id, int pos) { ((Spinner) d.findViewById(id)).setSelection(pos); }

    /**
     * Message of the newest alert, used to read validation errors.
     */
    private static String alert() { return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString(); }

    /** User 1 (named) with the default shift types, before the app's first start. */
    private void plan(String user) {
        db.insertUser(user);
        db.insertDefaultShifts();
    }

    private MainActivity start(boolean pro) throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tableLayout1).getVisibility());  // the start tasks are done
        // Set after setup and the start tasks, so each test chooses the flag for the clicks that
        // follow.
        Field f = MainActivity.class.getDeclaredField("advancedMenu");
        f.setAccessible(true);
        f.setBoolean(a, pro);
        return a;
    }

    private String date(int day) {
        // Date key as the database holds it: year, two-digit month and two-digit day separated by
        // dots, always in the current month.
        return String.format("%d.%02d.%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, day);
    }

    private static View cell(View table, int row, int col) { return ((ViewGroup) ((ViewGroup) table).getChildAt(row)).getChildAt(col); }

    /** The grid cell of day d of the shown month. */
    private static ShiftCellView day(MainActivity a, int d) {
        // Rows begin with trailing days of the previous month. The flag turns on at the first "1",
        // so a number such as 30 from the month before is skipped. Returns null when d is not
        // shown.
        boolean inMonth = false;
        for (int r = 1; r < 7; r++) for (int c = 1; c < 8; c++) {
            ShiftCellView v = (ShiftCellView) cell(a.findViewById(R.id.tableLayout1), r, c);
            inMonth |= v.getMainText().equals("1");
            if (inMonth && v.getMainText().equals(Integer.toString(d))) return v;
        }
        return null;
    }

    /** A cell reports the text size it drew with, as on a screen. */
    private static ShiftCellView drawn(View v) {
        // Drawing into a 100×100 bitmap makes the cell lay out its text, after which getTextSize
        // reports the size it drew with.
        v.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        return (ShiftCellView) v;
    }

    @Test
    public void startTasksConvertAndCopyThenShowTheGrid() throws Exception {
        // Bert is current before the first start, so the start tasks must give him shift types and
        // show his name.
        plan("user1");
        int bert = db.insertUser("Bert");
        db.insertSetting("aktueller_user", Integer.toString(bert), 1);
        MainActivity a = start(false);
        // Both markers record that the start conversions ran.
        assertEquals("uestd_ok", db.getSetting("optimize", 1));
        assertEquals("multiusershift_ok", db.getSetting("multiusershift", 1));
        assertFalse(db.getShiftsForUser(bert).isEmpty());
        assertTrue(text(a.findViewById(R.id.titleTOP)).endsWith("Bert"));
    }

    @Test
    public void configurationIsSavedAndReadBackByGridAndQuickButton() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_CALENDAR, WRITE_CALENDAR);
        MainActivity a = start(true);
        // titleShare2 opens the configuration dialog.
        Dialog d = click(a.findViewById(R.id.titleShare2));
        ((EditText) d.findViewById(R.id.editText1)).setText("8");
        ((EditText) d.findViewById(R.id.editText4)).setText("32");  // legend: placeholders fill the list up to 32 types
        // Weekly hours are saved as daily hours times working days: 8 × 5.5 = 44.0.
        select(d, R.id.spinner3, 5);   // 5.5 working days
        select(d, R.id.spinner6, 1);   // week starts on Sunday
        select(d, R.id.spinner11, 1);  // first quick button: today
        ((CompoundButton) d.findViewById(R.id.toggleButton6)).setChecked(true);  // short texts
        // Saving stores the settings, pads the shift list to the 32 given in editText4 and redraws
        // the grid with Sunday first.
        click(d.findViewById(R.id.button3));
        assertEquals("8", db.getSetting("tag_std", 1));
        assertEquals("44.0", db.getSetting("we_std", 1));
        assertEquals("son", db.getSetting("firstday", 1));
        assertEquals(32, db.getShiftsForUser(1).size());
        assertTrue(day(a, 15).getShowShortText());
        assertEquals(a.getString(R.string.son), ((ShiftCellView) cell(a.findViewById(R.id.tableLayout1), 0, 1)).getMainText());
        // After one month forward, titleShare, the quick button set to today, must return to the
        // month shown before.
        String month = text(a.findViewById(R.id.monat));
        a.findViewById(R.id.button_weiter).performClick();
        a.findViewById(R.id.titleShare).performClick();
        assertEquals(month, text(a.findViewById(R.id.monat)));
        d = click(a.findViewById(R.id.titleShare2));
        // Read back, the hours show two decimals: 8.00.
        assertEquals("8.00", text(d.findViewById(R.id.editText1)));
        assertEquals(1, ((Spinner) d.findViewById(R.id.spinner6)).getSelectedItemPosition());
    }

    @Test
    public void displaySettingsPreviewSaveAndRedrawTheGrid() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_CALENDAR, WRITE_CALENDAR);
        MainActivity a = start(true);
        // btnKonfigView in the configuration dialog opens the display dialog.
        Dialog d = click(click(a.findViewById(R.id.titleShare2)).findViewById(R.id.btnKonfigView));
        // Two presses of textButtonDown follow, each lowering the size by one, so the saved size
        // is the shown one minus 2.
        int size = Integer.parseInt(text(d.findViewById(R.id.textSize))) - 2;
        click(d.findViewById(R.id.rahmenButtonUp));
        click(d.findViewById(R.id.textButtonDown));
        click(d.findViewById(R.id.textButtonDown));
        // Read after the up press, so it is the border size to expect on the grid.
        int border = Integer.parseInt(text(d.findViewById(R.id.rahmenSize)));
        ((SeekBar) d.findViewById(R.id.heuteRot)).setProgress(0x12);
        ((SeekBar) d.findViewById(R.id.heuteGruen)).setProgress(0x34);
        ((SeekBar) d.findViewById(R.id.heuteBlau)).setProgress(0x56);
        // The bars set the colour bytes in red, green, blue order: 0x12, 0x34 and 0x56 become
        // "#123456".
        assertEquals("#123456", text(d.findViewById(R.id.heuteColor)));
        // Draws the preview cell so its drawing runs with the unsaved values before saving.
        drawn(((ViewGroup) d.findViewById(R.id.tableRow0)).getChildAt(0));
        click(d.findViewById(R.id.buttonSave));
        assertEquals("#123456", db.getSetting("heute_color", 1));
        assertEquals(Integer.toString(size), db.getSetting("viewTextSize", 1));
        ShiftCellView today = day(a, now.get(Calendar.DAY_OF_MONTH));
        // The saved colour returns on today's cell with full alpha: 0xFF123456.
        assertEquals(0xFF123456, today.getRahmenColor());
        assertEquals(border, today.getRahmenSize());
        assertEquals(size, drawn(today).getTextSize());
    }

    /**
     * Sets hour and minute, then button1 accepts and closes the picker.
     */
    private static void time(Dialog picker, int h, int m) {
        TimePicker t = picker.findViewById(R.id.timepicker);
        t.setCurrentHour(h);
        t.setCurrentMinute(m);
        click(picker.findViewById(R.id.button1));
    }

    @Test
    public void legendTapEditsShiftTypeWithTimePickersAndHexPicker() throws Exception {
        plan("user1");
        // A duty of type 1 on the 15th lets the grid show the edited colour.
        db.insertDuty(date(15), 1, 1, new TimeTotals(), "", 0);
        MainActivity a = start(false);
        // Legend cell (0,0) opens the editor of shift type 1.
        Dialog d = click(cell(a.findViewById(R.id.tableLayout2), 0, 0));
        ((EditText) d.findViewById(R.id.editText1)).setText("");
        // Saving with an empty name shows the alert_meldung message and keeps the editor open for
        // the next try.
        click(d.findViewById(R.id.button1));
        assertEquals(a.getString(R.string.alert_meldung), alert());
        ((EditText) d.findViewById(R.id.editText1)).setText("Frueh");
        time(click(d.findViewById(R.id.imageButton1)), 6, 30);
        time(click(d.findViewById(R.id.imageButton2)), 14, 0);
        // From 6:30 to 14:00 is 7.5 hours, shown as 7.50.
        assertEquals("7.50", text(d.findViewById(R.id.editText2)));
        Dialog hex = click(d.findViewById(R.id.imageButton4));
        ViewGroup picker = (ViewGroup) ((ViewGroup) hex.findViewById(R.id.hexPicker)).getChildAt(0);
        // Worked from the start colour FF FF 00, red stays FF, blue up twice gives 02 and green
        // down once gives FE, so the result is "#FFFE02".
        picker.getChildAt(1).performClick();  // red up at FF: stays a colour byte
        assertEquals("FF", text(picker.getChildAt(3)));
        picker.getChildAt(2).performClick();  // blue up twice, green down once
        picker.getChildAt(2).performClick();
        picker.getChildAt(7).performClick();
        click(hex.findViewById(R.id.button1));
        assertEquals("#FFFE02", text(d.findViewById(R.id.textView4)));
        click(d.findViewById(R.id.button1));
        assertEquals("Frueh", db.getShiftById(1).getName());
        // Compared upper-cased, so the stored colour passes in either case.
        assertEquals("#FFFE02", db.getShiftById(1).getColor().toUpperCase());
        assertEquals("Frueh", ((ShiftTimeView) cell(a.findViewById(R.id.tableLayout2), 0, 0)).getMainText());
        // Day 15's duty is type 1, so its cell takes the new colour with full alpha.
        assertEquals(0xFFFFFE02, day(a, 15).getMainColor());
    }

    @Test
    public void profilesRenameAddWithCopySelectAndDelete() throws Exception {
        plan("user1");
        // Type 3 becomes "Nacht X" with colour parts "12", "34" and "56". A type-3 duty on the
        // 15th makes that colour, 0xFF123456, visible on Anna's grid.
        db.updateShift("Nacht X", "12", "34", "56", 3, "22.00", "6.00", "8.00", "", 999, "", "0.00", 1, 0);
        db.insertDuty(date(15), 3, 1, new TimeTotals(), "", 0);
        MainActivity a = start(true);
        View title = a.findViewById(R.id.titleTOP);
        Dialog d = click(title);
        ((EditText) d.findViewById(R.id.user_name)).setText("");
        // An empty name is refused with the not_empty alert.
        click(d.findViewById(R.id.button3));
        assertEquals(a.getString(R.string.alert_meldung_not_empty), alert());
        ((EditText) d.findViewById(R.id.user_name)).setText("Anna");
        click(d.findViewById(R.id.button3));
        assertTrue(text(title).endsWith("Anna"));

        d = click(title);
        ((EditText) d.findViewById(R.id.neuer_user_name)).setText("Bert");
        // button5 with neuer_user_name filled opens the copy choice; radioButton2 copies the
        // current user's types, so Bert's third type is "Nacht X".
        Dialog copy = click(d.findViewById(R.id.button5));
        ((RadioButton) copy.findViewById(R.id.radioButton2)).setChecked(true);  // copy Anna's types
        click(copy.findViewById(R.id.button3));
        assertTrue(text(title).endsWith("Bert"));
        // Index 1 of the user list is Bert's entry.
        int bert = ((TeamEntry) db.getUsers().get(1)).getId();
        assertEquals("Nacht X", ((ShiftData) db.getShiftsForUser(bert).get(2)).getName());
        // Bert has no duties, so day 15 no longer shows Anna's colour.
        assertNotEquals(0xFF123456, day(a, 15).getMainColor());

        d = click(title);
        // Position 0 is Anna; idle lets the selection's handler run before saving.
        select(d, R.id.spinner3, 0);
        idle();
        click(d.findViewById(R.id.button3));
        assertTrue(text(title).endsWith("Anna"));
        assertEquals(0xFF123456, day(a, 15).getMainColor());

        for (int pos = 1; pos >= 0; pos--) {  // Bert goes; Anna, the last user, stays
            d = click(title);
            select(d, R.id.spinner3, pos);
            // Each pass confirms the delete alert with its positive button; afterwards Bert's
            // shift types must be gone too.
            click(d.findViewById(R.id.button6));
            click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        }
        assertEquals(1, db.getUsers().size());
        assertEquals("Anna", db.getUserName(1));
        assertTrue(db.getShiftsForUser(bert).isEmpty());
    }

    @Test
    public void compareSplitsEachCellBetweenTheChosenUsers() throws Exception {
        plan("Anna");  // the spinners list users by name
        int bert = db.insertUser("Bert"), cleo = db.insertUser("Cleo");
        // User u gets a duty of type u on the 15th, so each compared user brings a different shift
        // to the cell.
        for (int u = 1; u <= 3; u++) db.insertDuty(date(15), u, u, new TimeTotals(), "", 0);
        MainActivity a = start(true);
        Dialog d = click(click(a.findViewById(R.id.titleMenu)).findViewById(R.id.button_menu1));
        select(d, R.id.spinner3, 0);
        select(d, R.id.spinner4, 1);
        select(d, R.id.spinner5, 2);
        select(d, R.id.spinner6, 3);  // off
        click(d.findViewById(R.id.button3));
        String ids = "";
        // Ids are collected in spinner order, each followed by a space; the slot set to off stores
        // 0.
        for (int i = 1; i <= 4; i++) ids += db.getSetting("vergleich_user" + i, 1) + " ";
        assertEquals("1 " + bert + " " + cleo + " 0 ", ids);
        ShiftCellView c = day(a, 15);
        // The cell carries one colour per compared user, as main, second and third colour in
        // spinner order.
        assertEquals(0xFFFFFF00, c.getMainColor());
        assertEquals(0xFFFFE500, c.getMainColor2());
        assertEquals(0xFF3366FF, c.getMainColor3());
    }

    @Test
    public void legendTapEditsTheLastShiftType() throws Exception {
        MainActivity a = start(false);
        // No plan() here: the defaults come from the app's own first start and are read after it.
        ShiftData last = (ShiftData) db.getShiftsForUser(1).get(20);
        // The legend holds three types per row, so index 20 is row 20 / 3 = 6, column 20 % 3 = 2.
        Dialog d = click(cell(a.findViewById(R.id.tableLayout2), 6, 2));   // the 21st of the 21 default types
        assertEquals(last.getName(), text(d.findViewById(R.id.editText1)));
    }

    @Test
    public void deletingTheCurrentUserListedLastSwitchesToAnother() throws Exception {
        plan("Anna");
        int dora = db.insertUser("Dora");
        // Dora, listed second, is current before start.
        db.insertSetting("aktueller_user", Integer.toString(dora), 1);
        MainActivity a = start(true);
        View title = a.findViewById(R.id.titleTOP);
        Dialog d = click(title);
        // Position 1 selects Dora; after she is deleted, the current-user setting falls back to
        // user 1 and the title shows Anna.
        select(d, R.id.spinner3, 1);
        click(d.findViewById(R.id.button6));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("1", db.getSetting("aktueller_user", 1));
        assertTrue(text(title).endsWith("Anna"));
    }
}
