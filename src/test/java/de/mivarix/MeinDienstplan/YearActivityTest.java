/*
 * Tests YearActivity under Robolectric against a database seeded in setUp. The seed holds two
 * users, default shifts, settings for the current user, and three duties on weekdays computed for
 * this year. start() builds the activity, and draw() sets its licensed, userId and userName fields
 * reflectively, then calls the private refreshLayout. AsyncTasks run inline, and draw() idles the
 * main looper, so the table, dialogs and shared files are complete before a test reads them.
 * Helpers find day cells by walking the year table and follow share intents to the files written
 * under external documents.
 */
package de.mivarix.MeinDienstplan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import app.roster.RosterDatabase;
import app.roster.TimeTotals;
import ui.shift.ShiftCellView;

/** The year view: it starts behind its licence check, so each test sets the flag itself and runs what the licensed branch runs. */
@RunWith(RobolectricTestRunner.class)
public class YearActivityTest {
    private final Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"));
    private final int year = now.get(Calendar.YEAR);
    /**
     * Kept so the rotation test can apply a configuration change and then call draw() again.
     */
    private ActivityController<YearActivity> controller;
    private YearActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs AsyncTask background work synchronously on the calling thread, so results exist
        // once the looper is idle.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Reached by reflection; if the support library renames the field, the test fails with
        // NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache"); // FileProvider keeps the roots of an earlier test's folders
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        RuntimeEnvironment.getApplication().getSharedPreferences("de.mivarix.meindienstplan", 0).edit()
                .putString("de.mivarix.meindienstplan.prefs_name_datenschutz", "Zugestimmt")
                .putInt("de.mivarix.meindienstplan.prefs_name_datum", 20240101).commit();
        RosterDatabase db = new RosterDatabase(RuntimeEnvironment.getApplication());
        db.insertUser("Anna");
        db.insertUser("Ben");
        db.insertDefaultShifts();
        db.copyShiftPlan(2, 1);
        // Settings take an owning user id as the last argument; user 1 is the current user whose
        // year is drawn.
        db.insertSetting("aktueller_user", "1", 1);
        db.insertSetting("bundesland", "BY", 1);
        // we_tage and tag_std drive the hour columns checked in the CSV test.
        db.insertSetting("we_tage", "5", 1);
        db.insertSetting("tag_std", "8", 1);
        // The returned row id is narrowed to int and used as the shift id of the March Monday
        // duty.
        int night = (int) db.insertShift("Nacht", "33", "66", "FF", "", "8", "0", "22:00", "06:00", "mit Bereitschaft", "N", "", "1", "", "0", "0", "");
        // Totals of 8.50 h with the note "Frueh" on the first Monday of March; this becomes the
        // first CSV data line.
        db.insertDuty(date(Calendar.MARCH, Calendar.MONDAY), night, 1, new TimeTotals(0, 8, 50), "Frueh", 0);
        db.insertDuty(date(Calendar.MARCH, Calendar.SATURDAY), 1, 1, new TimeTotals(0, 6, 0), "", 0);
        // This duty belongs to user 2, so it appears only after the user is changed.
        db.insertDuty(date(Calendar.MAY, Calendar.MONDAY), 25, 2, new TimeTotals(0, 7, 0), "", 0);
        db.close();
    }

    /** Unlicensed start (as the app runs here): no year and no menu. */
    @Test
    public void unlicensedStartShowsNoContent() throws Exception {
        // Without draw(), the licensed field stays unset, so this start shows what an unlicensed
        // start shows.
        activity = Robolectric.buildActivity(YearActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.scroll1)).getChildCount());
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(0, menu.size());
    }

    @Test
    public void showsYearOfCurrentUserWithShiftsHolidaysAndToday() throws Exception {
        start();
        assertEquals(" Dienstplan - Anna", text(R.id.titleTOP));
        assertEquals(Integer.toString(year), text(R.id.monat));
        assertEquals(0xFF3366FF, cell(Calendar.MARCH, day(Calendar.MARCH, Calendar.MONDAY)).getMainColor());
        // If today is December 25 the cell carries today's frame instead, so the holiday frame is
        // checked on the 26th.
        int christmas = now.get(Calendar.MONTH) == Calendar.DECEMBER && now.get(Calendar.DAY_OF_MONTH) == 25 ? 26 : 25;
        assertEquals(0xFFFF0000, cell(Calendar.DECEMBER, christmas).getRahmenColor());
        assertEquals(0xFF0000FF, cell(now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).getRahmenColor());
    }

    /** Landscape: YearViewTask lays the months side by side and hands them to the HorizontalScrollViews. */
    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsTwoColumns() throws Exception {
        start();
        HorizontalScrollView months = activity.findViewById(R.id.scroll1), legend = activity.findViewById(R.id.scroll2);
        // Twelve month tables side by side; the legend row holds 21 entries.
        assertEquals(12, ((ViewGroup) months.getChildAt(0)).getChildCount());
        assertEquals(21, ((ViewGroup) legend.getChildAt(0)).getChildCount());
    }

    /** Portrait's ScrollViews and landscape's HorizontalScrollViews share their ids: no saved scroll state crosses over. */
    @Test
    public void rotationRedrawsInTheOtherOrientation() throws Exception {
        start();
        // "+land" adds the landscape qualifier to the current ones instead of replacing them.
        RuntimeEnvironment.setQualifiers("+land");
        // draw() then sets the fields again on whatever instance controller.get() returns after
        // the change.
        controller.configurationChange();
        draw();
        assertEquals(12, ((ViewGroup) ((HorizontalScrollView) activity.findViewById(R.id.scroll1)).getChildAt(0)).getChildCount());
    }

    @Test
    public void nextAndPreviousYear() throws Exception {
        start();
        activity.findViewById(R.id.button_weiter).performClick();
        idle();
        assertEquals(Integer.toString(year + 1), text(R.id.monat));
        // The seeded duty exists only in the current year, so next year's March Monday must not
        // carry its colour.
        assertNotEquals(0xFF3366FF, cell(Calendar.MARCH, day(Calendar.MARCH, Calendar.MONDAY)).getMainColor());
        activity.findViewById(R.id.button_zurueck).performClick();
        // Two steps back from year+1 lead to year−1.
        activity.findViewById(R.id.button_zurueck).performClick();
        idle();
        assertEquals(Integer.toString(year - 1), text(R.id.monat));
    }

    @Test
    public void changeUser() throws Exception {
        start();
        activity.findViewById(R.id.titleTOP).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner3)).setSelection(1);
        dialog.findViewById(R.id.button3).performClick();
        idle();
        assertEquals(" Dienstplan - Ben", text(R.id.titleTOP));
        assertNotEquals(0xFF3366FF, cell(Calendar.MARCH, day(Calendar.MARCH, Calendar.MONDAY)).getMainColor());
        assertEquals(0xFFFFD700, cell(Calendar.MAY, day(Calendar.MAY, Calendar.MONDAY)).getMainColor());
        RosterDatabase db = new RosterDatabase(activity);
        // The choice is stored as the string "2" under user 1's aktueller_user setting.
        assertEquals("2", db.getSetting("aktueller_user", 1));
        db.close();
    }

    @Test
    public void shareAsText() throws Exception {
        Intent send = share(R.id.button_text);
        assertEquals("text/plain", send.getType());
        // Each text line starts with the duty's date followed by a tab.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(date(Calendar.MARCH, Calendar.MONDAY) + "\t"));
    }

    @Test
    public void shareAsCsvOneLinePerDutyWithHours() throws Exception {
        Intent send = share(R.id.button_csv);
        String csv = read(send, ".csv");
        String[] lines = csv.split("\n");
        // A header, the two March duties of user 1, and a sum line.
        assertEquals(4, lines.length);
        // Monday counts the hours above tag_std 8 (8.50 h -> 00:30), Saturday is beyond we_tage 5 and counts all.
        assertEquals(date(Calendar.MARCH, Calendar.MONDAY) + ",\"Nacht\",\"N\",\"mit Bereitschaft\",\"00:00\",\"00:00\",\"Frueh\",\"08:30\",\"00:30\"", lines[1]);
        assertTrue(lines[2], lines[2].endsWith(",\"06:00\",\"06:00\""));
        // The sum of the extra-hours column: 00:30 from Monday plus 06:00 from Saturday gives
        // 06:30.
        assertEquals("\" \",\" \",\" \",\" \",\" \",\" \",\" \",\"Sum:\",\"06:30\"", lines[3]);
    }

    @Test
    public void shareAsImage() throws Exception {
        Intent send = share(R.id.button_bild);
        assertEquals("image/png", send.getType());
        assertTrue(read(send, ".png").startsWith("\u0089PNG"));
    }

    @Test
    public void menuReachesYearUserAndAbout() throws Exception {
        start();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The licensed menu has four items, where the unlicensed start had none.
        assertEquals(4, menu.size());
        activity.findViewById(R.id.button_weiter).performClick();
        // Advances a year first, so item1 can be seen returning to the current year.
        activity.onOptionsItemSelected(menu.findItem(R.id.item1));
        idle();
        assertEquals(Integer.toString(year), text(R.id.monat));
        activity.onOptionsItemSelected(menu.findItem(R.id.item4));
        // item4 opens the same user dialog as tapping the title.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.spinner3));
        activity.onOptionsItemSelected(menu.findItem(R.id.item8));
        assertEquals(activity.getString(R.string.impressum_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    private void start() throws Exception {
        controller = Robolectric.buildActivity(YearActivity.class).setup();
        draw();
    }

    /** What the licensed branch of onCreate runs, with the flag set by the test. */
    private void draw() throws Exception {
        activity = controller.get();
        RosterDatabase db = new RosterDatabase(activity);
        // getSetting returns a string; parseInt fails if aktueller_user is missing.
        int user = Integer.parseInt(db.getSetting("aktueller_user", 1));
        set("licensed", true);
        set("userId", user);
        set("userName", db.getUserName(user));
        db.close();
        // refreshLayout is private, so it is called through reflection; a renamed method fails
        // with NoSuchMethodException.
        Method refresh = YearActivity.class.getDeclaredMethod("refreshLayout");
        refresh.setAccessible(true);
        refresh.invoke(activity);
        idle();
    }

    private Intent share(int button) throws Exception {
        start();
        activity.findViewById(R.id.titleShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
        // The share goes out as a chooser that wraps the actual send intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" " + year));
        return send;
    }

    /** The shared file, found where its content URI (of the manifest's FileProvider) points. */
    private String read(Intent send, String suffix) throws Exception {
        String name = "Dienstplan_" + year + suffix;
        // Dots are escaped for the regex; the URI must lie under the provider authority and end in
        // Dienstplan/ followed by the file name.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().matches("content://de\\.mivarix\\.MeinDienstplan\\.provider/.*/Dienstplan/" + name));
        // Reads the file directly from the directory the URI maps to.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Dienstplan/" + name);
        // ISO_8859_1 keeps binary bytes one-to-one, so PNG content survives the conversion to a
        // string.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    private void set(String name, Object value) throws Exception {
        // getDeclaredField sees only fields declared on YearActivity itself.
        Field f = YearActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(activity, value);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The day cell of month (0-based) in the one-column year table. */
    private ShiftCellView cell(int month, int day) {
        TableLayout table = (TableLayout) ((ViewGroup) activity.findViewById(R.id.scroll1)).getChildAt(0);
        // Each non-TableRow child starts a new month, so counting from −1 makes the first such
        // child month 0.
        int m = -1;
        for (int i = 0; i < table.getChildCount(); i++) {
            View row = table.getChildAt(i);
            if (!(row instanceof TableRow)) { m++; continue; }
            // Column 0 is skipped; the inner loop runs only while m equals the wanted month.
            for (int k = 1; m == month && k < ((TableRow) row).getChildCount(); k++) {
                ShiftCellView c = (ShiftCellView) ((TableRow) row).getChildAt(k);
                // Cells are matched by their main text, the day number.
                if (c.getMainText().equals(Integer.toString(day))) return c;
            }
        }
        throw new AssertionError("no cell " + day + "." + (month + 1));
    }

    /** Day of month of the first given weekday in month of this year. */
    private int day(int month, int weekday) {
        // Calendar.set keeps the current time of day; stepping one day at a time stops on the
        // first matching weekday, between the 1st and the 7th.
        Calendar c = Calendar.getInstance();
        c.set(year, month, 1);
        while (c.get(Calendar.DAY_OF_WEEK) != weekday) c.add(Calendar.DATE, 1);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    private String date(int month, int weekday) {
        // The same year.MM.dd format the duties are stored under.
        return String.format("%d.%02d.%02d", year, month + 1, day(month, weekday));
    }
}
