/*
 * Checks how MainActivity's month grid marks public and school holidays, fetched from a
 * HolidayServiceStub on a free local port whose URL reaches the app through the holiday.base.url
 * system property. Setup stores the consent preferences, grants calendar reading and sets the
 * licence flag, then settle() waits for the fetches, which run as AsyncTasks on the real serial
 * executor, and idles the main looper for what they post. Tests choose regions through the
 * configuration dialog's spinners, page months through the title's date picker and compare the
 * cells' frame colours. probe() swaps in a socket that only counts connections, to show whether a
 * later step went to the network.
 */
package de.mivarix.MeinDienstplan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Spinner;

import app.roster.RosterDatabase;
import holidays.HolidayServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import ui.shift.ShiftCellView;

/** Public and school holidays in the month grid, the school holidays from the service's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class HolidaysTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Incremented on the accept thread and read on the test thread, hence atomic.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private HolidayServiceStub service;
    private ServerSocket probe;
    private MainActivity a;

    /** A consented, licensed start that may read calendars (the licensed config dialog asks for it), pointed at the stand-in. */
    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port.
        service = HolidayServiceStub.start(0);
        service.trust();
        System.setProperty("holiday.base.url", service.url());
        app.getSharedPreferences("de.mivarix.meindienstplan", 0).edit()
                .putString("de.mivarix.meindienstplan.prefs_name_datenschutz", "Zugestimmt")
                .putInt("de.mivarix.meindienstplan.prefs_name_datum", 20180525).commit();
        // Granted up front so the licensed configuration dialog has nothing to ask.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        java.lang.reflect.Field licensed = MainActivity.class.getDeclaredField("advancedMenu");
        licensed.setAccessible(true);
        licensed.setBoolean(a, true);
        settle();
    }

    @After
    public void stop() throws Exception {
        service.stop();
        if (probe != null) probe.close();
        // Cleared so the next test starts without a leftover URL.
        System.clearProperty("holiday.base.url");
    }

    /** Points the app at a port on 127.0.0.1 that counts the connections made to it and drops each: a service that can't be had. */
    private void probe() throws Exception {
        // Listens on loopback only, with a backlog of 10.
        probe = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    // Blocks until a connection; close() in stop() makes it throw, which ends the
                    // loop through the empty catch.
                    Socket s = probe.accept();
                    hits.incrementAndGet();
                    s.close();
                }
            } catch (Exception closed) {
            }
        });
        // A daemon thread, so a still-blocked accept never keeps the JVM running.
        t.setDaemon(true);
        t.start();
        // Each request is counted and then dropped, so every fetch fails.
        System.setProperty("holiday.base.url", "https://127.0.0.1:" + probe.getLocalPort());
    }

    /** Waits (bounded) until the AsyncTasks started so far have run, then runs what they posted; again for the tasks those start. */
    private static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            // An empty task queued behind everything already on the serial executor; its get()
            // returns only once those ran, and the 20 s bound fails the test instead of hanging.
            FutureTask<Void> mark = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(mark);
            mark.get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Shows a month (0-based) through the date picker behind the month's title. */
    private void show(int year, int month) throws Exception {
        a.findViewById(R.id.monat).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker1)).updateDate(year, month, 1);
        picker.findViewById(R.id.button1).performClick();
        settle();
    }

    /** Picks a position in a spinner of the configuration dialog and saves. */
    private void configure(int spinner, int position) throws Exception {
        a.onOptionsItemSelected(new RoboMenuItem(R.id.item5));
        Dialog config = ShadowDialog.getLatestDialog();
        Spinner choice = config.findViewById(spinner);
        assertEquals(View.VISIBLE, choice.getVisibility());
        choice.setSelection(position);
        config.findViewById(R.id.button3).performClick();
        settle();
    }

    /** The grid cell of a day of the shown month. */
    private ShiftCellView cell(int day) {
        ViewGroup grid = a.findViewById(R.id.tableLayout1);
        // Scans the 42 cells of six week rows; the first cell reading "1" is the month's first
        // day, so leading days of the previous month are skipped and day d sits at first + d - 1,
        // e.g. with the 1st at i = 2, day 10 is i = 11, row 2, column 5.
        for (int i = 0, first = -1; i < 42; i++) {
            ShiftCellView c = (ShiftCellView) ((ViewGroup) grid.getChildAt(1 + i / 7)).getChildAt(1 + i % 7);
            if (first < 0 && "1".equals(c.getMainText())) first = i;
            if (first >= 0 && i == first + day - 1) return c;
        }
        throw new AssertionError("no day " + day);
    }

    private void assertMarks(int color, int... days) {
        // Compares the cell's frame colour, which carries the holiday mark.
        for (int day : days) assertEquals("day " + day, color, cell(day).getRahmenColor());
    }

    private int color(int id) {
        return app.getResources().getColor(id);
    }

    private int storedDays(String region, String from, String to) {
        RosterDatabase db = new RosterDatabase(app);
        // Counts the stored holiday dates of region and country DE between the two keys.
        int days = db.getHolidayDates("DE", region, from, to).size();
        db.close();
        return days;
    }

    @Test
    public void chosenRegionsSchoolHolidaysAreFetchedStoredAndMarked() throws Exception {
        // Months are 0-based: 3 is April.
        show(2026, 3);
        configure(R.id.spinner5, 2);   // "Bayern"
        // Osterferien 30.3.-10.4.
        assertMarks(color(R.color.color_g), 1, 7, 10);
        assertMarks(color(R.color.color_bg), 11, 14);
        // The dates stored for a later year show that the same save fetched it too.
        assertEquals(43, storedDays("BY", "20270801", "20270930"));   // the year after, fetched on the same save
        // From here any new fetch would be counted.
        probe();
        show(2026, 4);
        show(2026, 3);
        assertMarks(color(R.color.color_g), 1, 7, 10);
        // No connection on revisiting April: the marks came from the stored dates.
        assertEquals(0, hits.get());
    }

    @Test
    public void publicHolidaysOfTheRegionAreMarkedThroughTheYear() throws Exception {
        configure(R.id.spinner4, 3);   // "DE - Bayern"
        show(2026, 4);
        assertMarks(color(R.color.color_son_feier), 1, 14, 25);   // Tag der Arbeit, Christi Himmelfahrt, Pfingstmontag
        assertMarks(color(R.color.color_bg), 2, 13);
        show(2027, 0);   // the grid starts in December 2026
        assertMarks(color(R.color.color_son_feier), 1, 6);
        assertMarks(color(R.color.color_bg), 2, 7);
    }

    @Test
    public void unreachableServiceStoresNothingAndNoRegionFetchesNothing() throws Exception {
        // The probe is in place before the region is chosen, so the fetch fails.
        probe();
        show(2026, 3);
        configure(R.id.spinner5, 2);   // "Bayern"
        assertTrue(hits.get() > 0);
        // Nothing is stored for the whole span around the failed fetch.
        assertEquals(0, storedDays("BY", "20250101", "20271231"));
        // The grid is still drawn in full, up to April 30.
        assertEquals("30", cell(30).getMainText());
        assertMarks(color(R.color.color_bg), 7, 14);
        configure(R.id.spinner5, 0);   // "keine Ferien"
        hits.set(0);
        show(2026, 4);
        // With no region chosen, showing another month connects nowhere.
        assertEquals(0, hits.get());
        assertEquals("31", cell(31).getMainText());
    }
}
