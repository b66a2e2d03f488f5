package de.mivarix.MeinDienstplan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.roster.RosterDatabase;
import app.roster.TimeTotals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Calendar;

import ui.shift.ShiftCellView;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private final Calendar now = Calendar.getInstance();

    @Before
    public void consentAndSyncTasks() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true);  // as a finger leaves it
        System.setProperty("holiday.base.url", "https://127.0.0.1:9");
        RuntimeEnvironment.getApplication().getSharedPreferences("example.meindienstplan", 0).edit()
                .putString("de.mivarix.meindienstplan.prefs_name_datenschutz", "Zugestimmt")
                .putInt("de.mivarix.meindienstplan.prefs_name_datum", 20180525).commit();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private static Dialog click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void text(Dialog d, int id, String s) { ((EditText) d.findViewById(id)).setText(s); }

    private static void select(Dialog d, int id, int pos) { ((Spinner) d.findViewById(id)).setSelection(pos); }

    private MainActivity start(boolean pro) throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Field f = MainActivity.class.getDeclaredField("advancedMenu");
        f.setAccessible(true);
        f.setBoolean(a, pro);
        return a;
    }

    private RosterDatabase db() { return new RosterDatabase(RuntimeEnvironment.getApplication()); }

    private String date(int day) {
        return String.format("%d.%02d.%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, day);
    }

    private static ShiftCellView cell(MainActivity a, int row, int col) {
        return (ShiftCellView) ((TableRow) ((TableLayout) a.findViewById(R.id.tableLayout1)).getChildAt(row)).getChildAt(col);
    }

    /** The grid cell of day d of the shown month. */
    private static ShiftCellView day(MainActivity a, int d) {
        boolean inMonth = false;
        for (int r = 1; r < 7; r++) for (int c = 1; c < 8; c++) {
            ShiftCellView v = cell(a, r, c);
            inMonth |= v.getMainText().equals("1");
            if (inMonth && v.getMainText().equals(Integer.toString(d))) return v;
        }
        return null;
    }

    /** The cells report the text size they drew with, as on a screen. */
    private static ShiftCellView drawn(ShiftCellView v) {
        v.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888)));
        return v;
    }

    private static String title(MainActivity a) { return ((TextView) a.findViewById(R.id.titleTOP)).getText().toString(); }

    @Test
    public void startTasksConvertAndCopyThenShowTheGrid() throws Exception {
        RosterDatabase db = db();
        db.insertUser("user1");
        db.insertDefaultShifts();
        int bert = db.insertUser("Bert");
        db.insertSetting("aktueller_user", Integer.toString(bert), 1);
        db.close();
        MainActivity a = start(false);
        db = db();
        assertEquals("uestd_ok", db.getSetting("optimize", 1));
        assertEquals("multiusershift_ok", db.getSetting("multiusershift", 1));
        assertFalse(db.getShiftsForUser(bert).isEmpty());
        db.close();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tableLayout1).getVisibility());
        assertEquals(7, ((TableLayout) a.findViewById(R.id.tableLayout1)).getChildCount());
        assertTrue(title(a), title(a).endsWith("Bert"));
    }

    @Test
    public void configurationIsSavedAndReadBackByGridAndQuickButton() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        MainActivity a = start(true);
        a.findViewById(R.id.titleShare2).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        text(d, R.id.editText1, "8");
        select(d, R.id.spinner3, 5);   // 5.5 working days
        select(d, R.id.spinner6, 1);   // week starts on Sunday
        select(d, R.id.spinner11, 1);  // first quick button: today
        click(d, R.id.button3);
        RosterDatabase db = db();
        assertEquals("8", db.getSetting("tag_std", 1));
        assertEquals("44.0", db.getSetting("we_std", 1));
        assertEquals("son", db.getSetting("firstday", 1));
        db.close();
        assertEquals(a.getString(R.string.son), cell(a, 0, 1).getMainText());
        String month = ((TextView) a.findViewById(R.id.monat)).getText().toString();
        a.findViewById(R.id.button_weiter).performClick();
        a.findViewById(R.id.titleShare).performClick();
        assertEquals(month, ((TextView) a.findViewById(R.id.monat)).getText().toString());
        a.findViewById(R.id.titleShare2).performClick();
        d = ShadowDialog.getLatestDialog();
        assertEquals("8.00", ((EditText) d.findViewById(R.id.editText1)).getText().toString());
        assertEquals(1, ((Spinner) d.findViewById(R.id.spinner6)).getSelectedItemPosition());
    }

    @Test
    public void displaySettingsPreviewSaveAndRedrawTheGrid() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        MainActivity a = start(true);
        a.findViewById(R.id.titleShare2).performClick();
        Dialog d = click(ShadowDialog.getLatestDialog(), R.id.btnKonfigView);
        int size = Integer.parseInt(((TextView) d.findViewById(R.id.textSize)).getText().toString()) - 2;
        click(d, R.id.rahmenButtonUp);
        click(d, R.id.textButtonDown);
        click(d, R.id.textButtonDown);
        int border = Integer.parseInt(((TextView) d.findViewById(R.id.rahmenSize)).getText().toString());
        ((android.widget.SeekBar) d.findViewById(R.id.heuteRot)).setProgress(0x12);
        ((android.widget.SeekBar) d.findViewById(R.id.heuteGruen)).setProgress(0x34);
        ((android.widget.SeekBar) d.findViewById(R.id.heuteBlau)).setProgress(0x56);
        assertEquals("#123456", ((TextView) d.findViewById(R.id.heuteColor)).getText().toString());
        drawn((ShiftCellView) ((TableRow) d.findViewById(R.id.tableRow0)).getChildAt(0));
        click(d, R.id.buttonSave);
        RosterDatabase db = db();
        assertEquals("#123456", db.getSetting("heute_color", 1));
        assertEquals(Integer.toString(size), db.getSetting("viewTextSize", 1));
        db.close();
        ShiftCellView today = day(a, now.get(Calendar.DAY_OF_MONTH));
        assertEquals(0xFF123456, today.getRahmenColor());
        assertEquals(border, today.getRahmenSize());
        assertEquals(size, drawn(today).getTextSize());
    }

    @Test
    public void legendTapEditsShiftTypeWithTimePickersAndHexPicker() throws Exception {
        RosterDatabase db = db();
        db.insertUser("user1");
        db.insertDefaultShifts();
        db.insertDuty(date(15), 1, 1, new TimeTotals(), "", 0);
        db.close();
        MainActivity a = start(false);
        TableRow legend = (TableRow) ((TableLayout) a.findViewById(R.id.tableLayout2)).getChildAt(0);
        legend.getChildAt(0).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        text(d, R.id.editText1, "");
        click(d, R.id.button1);
        assertEquals(a.getString(R.string.alert_meldung), shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        text(d, R.id.editText1, "Frueh");
        time(click(d, R.id.imageButton1), 6, 30);
        time(click(d, R.id.imageButton2), 14, 0);
        assertEquals("7.50", ((EditText) d.findViewById(R.id.editText2)).getText().toString());
        Dialog hex = click(d, R.id.imageButton4);
        android.view.ViewGroup picker = (android.view.ViewGroup) ((android.view.ViewGroup) hex.findViewById(R.id.hexPicker)).getChildAt(0);
        picker.getChildAt(1).performClick();  // red up, already FF: stays a colour byte
        picker.getChildAt(2).performClick();  // blue up
        picker.getChildAt(2).performClick();
        picker.getChildAt(7).performClick();  // green down
        click(hex, R.id.button1);
        assertEquals("#FFFE02", ((TextView) d.findViewById(R.id.textView4)).getText().toString());
        click(d, R.id.button1);
        db = db();
        assertEquals("Frueh", db.getShiftById(1).getName());
        assertEquals("#FFFE02", db.getShiftById(1).getColor().toUpperCase());
        db.close();
        legend = (TableRow) ((TableLayout) a.findViewById(R.id.tableLayout2)).getChildAt(0);
        assertEquals("Frueh", ((ui.shift.ShiftTimeView) legend.getChildAt(0)).getMainText());
        assertEquals(0xFFFFFE02, day(a, 15).getMainColor());
    }

    private static void time(Dialog picker, int h, int m) {
        android.widget.TimePicker t = picker.findViewById(R.id.timepicker);
        t.setCurrentHour(h);
        t.setCurrentMinute(m);
        click(picker, R.id.button1);
    }
}
