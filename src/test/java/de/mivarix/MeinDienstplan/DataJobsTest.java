/*
 * Robolectric tests that drive MainActivity's share, export, backup, restore and delete jobs
 * through its menu and dialogs, then check the shared files or database tables. Before each test,
 * seed writes one user, the default shift types and two duties, makes AsyncTasks run inline, and
 * builds the activity. The helpers open a menu item, click a dialog button and drain the main
 * looper; they then read the intent the job shared or snapshot tables as text. Backup tests
 * compare a full dump taken before the job with one taken after it. setLicensed unlocks the pro
 * jobs by setting a private flag.
 */
package de.mivarix.MeinDienstplan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.DatePicker;
import android.widget.ListAdapter;

import app.roster.RosterDatabase;
import app.roster.TimeTotals;
import app.roster.ZipArchiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** Share, export, backup and restore, delete: each job from the menu, as the user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {
    /**
     * Fixes the month under test; every seeded duty and expected date falls in the current month.
     */
    private final Calendar now = Calendar.getInstance();
    private ActivityController<MainActivity> controller;
    private MainActivity a;

    /**
     * Formats a day of that month as year.month.day, e.g. day 5 gives YYYY.MM.05; Calendar.MONTH
     * counts from zero, hence the +1.
     */
    private String date(int day) {
        return String.format("%d.%02d.%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, day);
    }

    @Before
    public void seed() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");   // the support library keeps the first test's folders
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The rows are written straight through RosterDatabase before the activity exists, so its
        // first screen already reads them.
        RosterDatabase db = new RosterDatabase(RuntimeEnvironment.getApplication());
        db.insertUser("Anna");
        db.insertDefaultShifts();
        db.insertDuty(date(5), 1, 1, new TimeTotals(0, 7, 50), "frueh", 0);
        db.insertDuty(date(6), 3, 1, new TimeTotals(0, 10, 0), "", 0);
        db.close();
        // Runs each AsyncTask body on the calling thread, so a job's results are ready as soon as
        // click and idle return.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() takes the activity through create, start and resume, leaving the menu ready for
        // clicks.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens a menu item, presses a button in the dialog it shows, and drains the main looper so
     * any work posted by the click finishes.
     */
    private void click(int menuItem, int button) {
        shadowOf(a).clickMenuItem(menuItem);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    /**
     * The app wraps each share in a chooser; this checks that wrapper and returns the intent
     * inside it.
     */
    private Intent shared() {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sharedTextHoldsTheMonthsShifts() {
        click(R.id.item3, R.id.button_text);
        String text = shared().getStringExtra(Intent.EXTRA_TEXT);
        // The text export is tab-separated: day.month, shift name, remark and hours.
        assertTrue(text.contains("05." + String.format("%02d", now.get(Calendar.MONTH) + 1) + "\tFrühdienst\tfrueh\t07:30"));
    }

    @Test
    public void imageIsAPngSharedThroughTheFileProvider() throws Exception {
        click(R.id.item3, R.id.button_bild);
        byte[] png = Files.readAllBytes(file(shared().getParcelableExtra(Intent.EXTRA_STREAM)).toPath());
        // Bytes 1 to 3 of every PNG file spell "PNG" in ASCII, per the PNG signature.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
    }

    @Test
    public void csvLinesCarryTheHours() throws Exception {
        click(R.id.item3, R.id.button_csv);
        String[] lines = read(shared().getParcelableExtra(Intent.EXTRA_STREAM)).split("\n");
        // One leading line, one line per seeded duty, and a closing sum line; the sum 17:30 is
        // 07:30 plus 10:00.
        assertEquals(4, lines.length);
        assertTrue(lines[1], lines[1].startsWith(date(5) + ",\"Frühdienst\"") && lines[1].endsWith(",\"frueh\",\"07:30\",\"07:30\""));
        assertTrue(lines[2], lines[2].startsWith(date(6) + ",\"Nachtdienst\"") && lines[2].endsWith(",\"10:00\",\"10:00\""));
        assertTrue(lines[3], lines[3].endsWith("\"Sum:\",\"17:30\""));
    }

    @Test
    public void icsHasOneEventPerShiftDay() throws Exception {
        setLicensed(a);
        click(R.id.item3, R.id.button_ics);
        String ics = read(shared().getParcelableExtra(Intent.EXTRA_STREAM));
        // Splitting on the marker yields one piece more than there are events, so two events give
        // three pieces.
        assertEquals(2, ics.split("BEGIN:VEVENT").length - 1);
        // The all-day start date is date(5) with its dots removed, i.e. YYYYMMDD.
        assertTrue(ics.contains("DTSTART;VALUE=DATE:" + date(5).replace(".", "") + "\nDTSTAMP"));
        assertTrue(ics.contains("SUMMARY:Nachtdienst\n"));
    }

    @Test
    public void backupRestoredIntoEmptiedDatabaseBringsBackEverything() throws Exception {
        shadowOf(a).clickMenuItem(R.id.item7);   // unlicensed: the pro notice, not the backup dialog
        assertEquals(a.getString(R.string.alert_meldung_only_pro), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        setLicensed(a);
        RosterDatabase db = new RosterDatabase(a);
        int bert = db.insertUser("Bert");
        // The remark holds a comma, so the backup must quote it for the row to come back whole.
        db.insertDuty(date(5), 2, bert, new TimeTotals(0, 8, 0), "b, mit Komma", 0);
        db.insertSetting("tag_std", "8", bert);
        db.insertShiftCycle("Woche", "1,1,3,9", bert);
        db.insertSetting("multiusershift", "multiusershift_ok", 1);   // as after users were added in the app
        db.close();
        // Snapshot taken after Bert's rows are added, so restore must bring back the second user's
        // duty, setting and cycle too.
        String before = dump();
        click(R.id.item7, R.id.button_backup);
        assertTrue(backupFile().length() > 0);
        // After this confirmed job the duty table is empty and only the first user remains, so
        // restore has real work to do.
        shadowOf(a).clickMenuItem(R.id.item11);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        a = controller.get();
        assertEquals("", rows("dienstplan"));
        assertEquals("user1|\n", rows("user"));
        // The licence flag is set again on the activity the controller now holds.
        setLicensed(a);
        click(R.id.item7, R.id.button_restore);
        pick("Dienstplan.dplan");
        a = controller.get();
        assertEquals(before, dump());
    }

    @Test
    public void restoreOfAnOlderBackupWithTwelveColumnShiftRowsBringsBackEveryShiftType() throws Exception {
        setLicensed(a);
        click(R.id.item7, R.id.button_backup);
        // Number of shift types before the archive is rewritten.
        int types = rows("dienste").split("\n").length;
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(backupFile()))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] b = in.readAllBytes();
                if (e.getName().endsWith("_Dienste.csv")) {   // shift rows as an older version wrote them: 12 columns, the last a remark
                    StringBuilder old = new StringBuilder();
                    for (String line : new String(b, "UTF-8").split("\n")) {
                        // copyOf pads shorter rows with nulls or cuts longer ones to 12 fields;
                        // String.join writes each null as the text "null".
                        String[] row = Arrays.copyOf(line.split(","), 12);
                        row[11] = "Notiz";
                        old.append(String.join(",", row)).append('\n');
                    }
                    b = old.toString().getBytes("UTF-8");
                }
                entries.put(e.getName(), b);
            }
        }
        // Rewrites the archive under the same path; the LinkedHashMap keeps the entry order the
        // backup used.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(backupFile()))) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(e.getKey()));
                out.write(e.getValue());
            }
        }
        click(R.id.item7, R.id.button_restore);
        pick("Dienstplan.dplan");
        // Each restored shift row that carries the remark column adds one "|Notiz|" split point,
        // so pieces minus one counts them.
        assertEquals(types, rows("dienste").split("\\|Notiz\\|").length - 1);
    }

    @Test
    public void archiveThatCannotTakeEveryFileIsNotLeftBehind() throws Exception {
        File dir = a.getCacheDir();
        File csv = new File(dir, "Dienstplan_Dienste.csv");
        Files.write(csv.toPath(), "1,Frueh\n".getBytes());
        File archive = new File(dir, "Dienstplan.dplan");
        // The second input file was never written, so createZip cannot add it to the archive.
        new ZipArchiver(new String[] {csv.getPath(), new File(dir, "Dienstplan_Zyklus.csv").getPath()}, archive.getPath()).createZip();
        assertFalse(archive.exists());
    }

    @Test
    public void backupAndSendSharesTheBackupFile() throws Exception {
        setLicensed(a);
        click(R.id.item7, R.id.button_backupsend);
        Intent send = shared();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream must be byte for byte the file the backup wrote.
        assertArrayEquals(Files.readAllBytes(backupFile().toPath()), Files.readAllBytes(file(send.getParcelableExtra(Intent.EXTRA_STREAM)).toPath()));
    }

    @Test
    public void backupOpenedFromAnotherAppIsImported() throws Exception {
        setLicensed(a);
        click(R.id.item7, R.id.button_backup);
        String before = dump();
        RosterDatabase db = new RosterDatabase(a);
        // Removes the first user's day-5 duty, so the import has something to restore.
        db.deleteDutyOnDate(date(5), 1);
        db.close();
        ActivityController<MainActivity> viewer = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(backupFile()))).create();
        // The flag is set between create and start; start shows the import prompt that the next
        // line confirms.
        setLicensed(viewer.get());
        viewer.start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(before, dump());
    }

    @Test
    public void restoreFromAFileThatIsNoBackupChangesNothing() throws Exception {
        setLicensed(a);
        File junk = backupFile();
        // No backup was made in this test, so the folder may not exist yet.
        junk.getParentFile().mkdirs();
        Files.write(junk.toPath(), "no backup".getBytes());
        String before = dump();
        click(R.id.item7, R.id.button_restore);
        pick("Dienstplan.dplan");
        assertEquals(before, dump());
    }

    @Test
    public void deleteRangeRemovesOnlyTheRange() throws Exception {
        setLicensed(a);
        // Start after end must delete nothing, leaving both seeded duties.
        deleteRange(6, 5);   // an empty range
        assertEquals(2, rows("dienstplan").split("\n").length);
        deleteRange(6, 6);
        assertTrue(rows("dienstplan").startsWith(date(5)));
        assertEquals(1, rows("dienstplan").split("\n").length);
    }

    /**
     * Opens the delete job, sets both pickers to days of the current month and confirms.
     * DatePicker months count from zero, so Calendar.MONTH is passed as is, unlike in date().
     */
    private void deleteRange(int from, int to) {
        shadowOf(a).clickMenuItem(R.id.item12);
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.datePicker1)).updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), from);
        ((DatePicker) d.findViewById(R.id.datePicker2)).updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), to);
        d.findViewById(R.id.button1).performClick();
        idle();
    }

    private File backupFile() {
        // The backup's fixed location under the app's external Documents folder.
        return new File(a.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Dienstplan/Dienstplan.dplan");
    }

    /**
     * Clicks every list entry in the latest picker dialog whose item equals the name; if none
     * match, nothing is clicked.
     */
    private void pick(String name) {
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = picker.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++)
            if (name.equals(items.getItem(i)))
                shadowOf(picker).clickOnItem(i);
        idle();
    }

    /** The rows of the tables without their row ids, a null text as "" (the backup writes it so). */
    private String rows(String... tables) {
        StringBuilder b = new StringBuilder();
        SQLiteDatabase db = new RosterDatabase(a).getReadableDatabase();
        for (String table : tables) {
            // Duties are ordered by date and user because their row ids change when a restore
            // inserts them again; other tables keep their id order.
            try (Cursor c = db.rawQuery("SELECT * FROM " + table + " ORDER BY " + (table.equals("dienstplan") ? "datum, user_id" : "_id"), null)) {
                while (c.moveToNext()) {
                    for (int i = 1; i < c.getColumnCount(); i++) b.append(c.isNull(i) ? "" : c.getString(i)).append('|');
                    b.append('\n');
                }
            }
        }
        db.close();
        return b.toString();
    }

    private String dump() {
        // The five tables a backup covers, in a fixed order, so two dumps compare as plain
        // strings.
        return rows("user", "dienste", "dienstplan", "einstellungen", "schichtzyklen");
    }

    /** The file a shared content URI names: the provider's "external_files" root is the app's external files folder. */
    private File file(Uri uri) {
        // Only URIs from the app's own provider can be mapped back to a file this way.
        assertEquals("de.mivarix.MeinDienstplan.provider", uri.getAuthority());
        return new File(a.getExternalFilesDir(null), uri.getPath().substring("/external_files/".length()));
    }

    private String read(Uri uri) throws Exception {
        return new String(Files.readAllBytes(file(uri).toPath()), "UTF-8");
    }

    /**
     * Sets the private advancedMenu flag through reflection; without it the pro jobs show the
     * notice checked at the start of the backup test.
     */
    private static void setLicensed(MainActivity activity) throws Exception {
        Field f = MainActivity.class.getDeclaredField("advancedMenu");
        f.setAccessible(true);
        f.setBoolean(activity, true);
    }
}
