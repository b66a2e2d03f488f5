/*
 * Tests the app's home-screen widgets under Robolectric. Each widget is added the way a launcher
 * adds it: through its configure activity, reading back the views the shadow widget host renders.
 * The Jobs shadow records every intent enqueued to the job scheduler, and runWork replays them by
 * calling each service's onHandleWork reflectively, so redraws happen exactly when a test asks for
 * them. The Host shadow turns a provider-wide updateAppWidget into an update of each of that
 * provider's ids, which is how redraws reach the views that getViewFor returns. roster() seeds two
 * users with one shift each for today; helpers then read bitmaps and text and check colours at
 * computed pixel positions.
 */
package de.mivarix.MeinDienstplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import app.roster.PlanRecord;
import app.roster.RosterDatabase;
import app.roster.ShiftData;
import app.roster.TimeTotals;

/** The five home-screen widgets, added through their configure screens and driven as the host drives them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {WidgetsTest.Jobs.class, WidgetsTest.Host.class})
public class WidgetsTest {
    /** Keeps the work that JobIntentService.enqueueWork hands to the job scheduler, so the test can run it. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class Jobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static, so it outlives a single test; roster() clears it before each one, and runWork
         * consumes it from the front in enqueue order.
         */
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        public int enqueue(JobInfo job, JobWorkItem item) {
            // The intent is recorded before delegating, so the base shadow still does its own
            // bookkeeping and its return value is passed through unchanged.
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    /** The home screen: a provider's update by its name reaches every widget of that provider. */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Forwards the name-based update to the id-based overload for every id that
            // getAppWidgetIds lists for the provider, so all widgets of one provider receive the
            // same views.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    // The date string and the expected grid cells are all derived from this calendar.
    private final Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Europe/Berlin"));
    private String date;
    // Row ids returned by insertUser, used wherever the database or an intent expects a user id.
    private int anna, bert;

    /** Anna has an early (blue) shift today, Bert a late (red) one. */
    @Before
    public void roster() {
        // The job list is static, so work left over from the previous test would otherwise be run
        // by this one.
        Jobs.work.clear();
        RosterDatabase db = new RosterDatabase(app);
        anna = db.insertUser("Anna");
        bert = db.insertUser("Bert");
        // Each shift type belongs to one user; the assertions later expect the second user's shift
        // to draw as Color.RED and the first user's as Color.BLUE.
        db.insertShiftType("Frueh", "00", "00", "FF", anna);
        db.insertShiftType("Spaet", "FF", "00", "00", bert);
        // Builds year.MM.dd with zero padding; Calendar.MONTH is 0-based, hence the +1. For
        // example, month index 2 and day 5 give the suffix ".03.05".
        date = String.format("%d.%02d.%02d", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DATE));
        // Each user has exactly one shift type at this point, so get(0) is that type; its id links
        // the duty to it, with empty totals, an empty note and 0.
        db.insertDuty(date, ((ShiftData) db.getShiftsForUser(anna).get(0)).getId(), anna, new TimeTotals(), "", 0);
        db.insertDuty(date, ((ShiftData) db.getShiftsForUser(bert).get(0)).getId(), bert, new TimeTotals(), "", 0);
        db.close();
    }

    /** Runs the queued work of the WidgetKlick services, as JobIntentService would. */
    private void runWork() throws Exception {
        // Re-checks emptiness on every pass, so work enqueued while one item is handled is also
        // run before returning.
        while (!Jobs.work.isEmpty()) {
            Intent work = Jobs.work.remove(0);
            // The service class comes from the work intent's component; asSubclass throws
            // ClassCastException if that class is not a Service.
            Class<? extends Service> service = Class.forName(work.getComponent().getClassName()).asSubclass(Service.class);
            // getDeclaredMethod finds only methods declared on the class itself, so each service
            // handled here must declare its own onHandleWork.
            Method handle = service.getDeclaredMethod("onHandleWork", Intent.class);
            handle.setAccessible(true);
            // A fresh service is built and created for every item, then handed the same intent it
            // was started with.
            handle.invoke(Robolectric.buildService(service, work).create().get(), work);
        }
    }

    /** Adds a widget as the home screen does: creates it, opens its configure screen, picks the user, clicks add. */
    private View add(Class<? extends AppWidgetProvider> provider, int layout, Class<? extends Activity> screen, String user) throws Exception {
        int id = shadowOf(manager).createWidget(provider, layout);
        Jobs.work.clear(); // the host sends no update to a widget that has a configure screen
        // setup() drives the activity through create, start and resume, so its views and spinner
        // exist before they are used.
        Activity configure = Robolectric.buildActivity(screen, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        Spinner spinner = configure.findViewById(R.id.appwidget_spinner);
        // The position is the user's index in insertion order, which assumes the spinner lists
        // users in that order; an unknown name yields -1.
        spinner.setSelection(Arrays.asList("Anna", "Bert").indexOf(user));
        configure.findViewById(R.id.add_button).performClick();
        // RESULT_OK shows the configure screen accepted the widget; the work it queued is run
        // next, so the returned view is already drawn.
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        runWork();
        return shadowOf(manager).getViewFor(id);
    }

    /** Taps a view of a widget and lets the broadcast reach its provider. */
    private static void tap(View widget, int id) {
        widget.findViewById(id).performClick();
        // Clicks on widget views send broadcasts; idling the main looper delivers them to the
        // provider before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap bitmap(View widget, int id) {
        // Assumes the ImageView holds a BitmapDrawable; any other drawable fails with
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) widget.findViewById(id)).getDrawable()).getBitmap();
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private String month(Calendar c) {
        // Ordered to match Calendar.MONTH values 0 to 11, which index this array.
        int[] names = {R.string.monat_januar, R.string.monat_februar, R.string.monat_maerz, R.string.monat_april, R.string.monat_mai, R.string.monat_juni,
                R.string.monat_juli, R.string.monat_august, R.string.monat_september, R.string.monat_oktober, R.string.monat_november, R.string.monat_dezember};
        return app.getString(names[c.get(Calendar.MONTH)]) + " " + c.get(Calendar.YEAR);
    }

    /** Cell (column, row) of today in the month grid: column 0 and row 0 hold week numbers and weekday names, weeks start on firstDay. */
    private int[] todayCell(int firstDay) {
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DATE, 1);
        // The first term is the number of days the 1st lies after the week start; adding date−1
        // gives today's position in the grid. Worked example: the 1st is a Wednesday (4) and
        // firstDay is Monday (2), so (4−2+7)%7 = 2. On the 10th, index = 2+9 = 11. The +7 keeps
        // the first term non-negative.
        int index = (first.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7 + today.get(Calendar.DATE) - 1;
        // The +1 on both axes skips the header column and header row; index 11 gives column 5, row
        // 2.
        return new int[]{index % 7 + 1, index / 7 + 1};
    }

    @Test
    public void oneByOneShowsTheChosenUsersShiftToday() throws Exception {
        View widget = add(AppWidget_1x1.class, R.layout.widget_1x1, AppWidget_1x1ConfigureActivity.class, "Bert");
        assertEquals("Spaet", text(widget, R.id.widheutedienst));
        // Only today's duty exists, so the next-day field is empty.
        assertEquals("", text(widget, R.id.widmorgendienst));
    }

    @Test
    public void twoByOneDrawsTheChosenUsersShiftInTodaysCell() throws Exception {
        View widget = add(AppWidget_2x1.class, R.layout.widget_2x1, AppWidget_2x1ConfigureActivity.class, "Bert");
        int[] week = {R.id.widmo, R.id.widdi, R.id.widmi, R.id.widdo, R.id.widfr, R.id.widsa, R.id.widso};
        // Maps DAY_OF_WEEK (Sunday 1 to Saturday 7) onto the Monday-first array: Monday gives
        // (2+5)%7 = 0, Sunday gives (1+5)%7 = 6.
        Bitmap cell = bitmap(widget, week[(today.get(Calendar.DAY_OF_WEEK) + 5) % 7]);
        // Samples a point one eighth of the width in from the left edge, halfway down the cell
        // image.
        assertEquals(Color.RED, cell.getPixel(cell.getWidth() / 8, cell.getHeight() / 2));
    }

    @Test
    public void fourByFourDrawsTheMonthOfTheChosenUser() throws Exception {
        View widget = add(AppWidget_4x4.class, R.layout.widget_4x4, AppWidget_4x4ConfigureActivity.class, "Bert");
        int size = app.getResources().getDimensionPixelSize(R.dimen.widdget_4x4_heigth);
        Bitmap month = bitmap(widget, R.id.wid1);
        // Eight columns (week number plus seven days) by seven rows (weekday header plus six
        // weeks), each one cell size square.
        assertEquals(8 * size, month.getWidth());
        assertEquals(7 * size, month.getHeight());
        int[] cell = todayCell(Calendar.MONDAY);
        // Samples one eighth of a cell in from the left and halfway down, inside today's cell as
        // found by todayCell.
        assertEquals(Color.RED, month.getPixel(cell[0] * size + size / 8, cell[1] * size + size / 2));
        assertEquals(month(today), text(widget, R.id.widText));
    }

    @Test
    public void fourByFourButtonsMoveTheMonthAndATapOpensTheAppThere() throws Exception {
        View widget = add(AppWidget_4x4.class, R.layout.widget_4x4, AppWidget_4x4ConfigureActivity.class, "Bert");
        Calendar next = (Calendar) today.clone();
        // Starting from the 1st makes the expected value simply the next calendar month, whatever
        // today's date is.
        next.set(Calendar.DATE, 1);
        next.add(Calendar.MONTH, 1);
        // The tap's broadcast only queues work; runWork redraws the widget before the title is
        // read.
        tap(widget, R.id.widBtn3);
        runWork();
        assertEquals(month(next), text(widget, R.id.widText));

        // Clicking the grid starts an activity directly; the shadow records that start without the
        // looper being idled.
        widget.findViewById(R.id.wid1).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("" + bert, open.getStringExtra("user_id"));
        // monat carries the 0-based Calendar month; all extras travel as strings.
        assertEquals("" + next.get(Calendar.MONTH), open.getStringExtra("monat"));
        assertEquals(next.get(Calendar.YEAR), Integer.parseInt(open.getStringExtra("jahr")) - 1); // MainActivity subtracts 1

        // One month ahead at this point, widBtn2 has to bring the title back to today's month.
        tap(widget, R.id.widBtn2);
        runWork();
        assertEquals(month(today), text(widget, R.id.widText));
    }

    @Test
    public void fourByFourShowsTitleAndGridAtItsDeclaredMinimumSize() throws Exception {
        View widget = add(AppWidget_4x4.class, R.layout.widget_4x4, AppWidget_4x4ConfigureActivity.class, "Bert");
        // Converts dp to pixels with the screen density, rounded to the nearest pixel.
        int min = Math.round(250 * app.getResources().getDisplayMetrics().density); // minWidth and minHeight of appwidget_4x4_info.xml
        // EXACTLY forces the widget to the full square, as a host would lay it out at minimum
        // size.
        widget.measure(View.MeasureSpec.makeMeasureSpec(min, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(min, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, min, min);
        assertEquals(1, ((TextView) widget.findViewById(R.id.widText)).getLineCount());
        // The grid view must be at least as tall as its bitmap, or the bottom rows would be cut
        // off.
        assertTrue(widget.findViewById(R.id.wid1).getHeight() >= bitmap(widget, R.id.wid1).getHeight());
    }

    @Test
    public void fourByFourNextOnTheLastOfJanuaryShowsFebruary() throws Exception {
        // Only the no-argument getInstance is stubbed; getInstance(TimeZone), used for the field
        // today, still runs for real. The try block closes the mock so later tests see the real
        // clock.
        try (MockedStatic<Calendar> clock = mockStatic(Calendar.class, CALLS_REAL_METHODS)) {
            // A new calendar is returned on every call, so the widget's changes to one instance
            // never carry into the next.
            clock.when(Calendar::getInstance).thenAnswer(call -> new GregorianCalendar(2027, Calendar.JANUARY, 31, 12, 0));
            View widget = add(AppWidget_4x4.class, R.layout.widget_4x4, AppWidget_4x4ConfigureActivity.class, "Bert");
            tap(widget, R.id.widBtn3);
            runWork();
            assertEquals(app.getString(R.string.monat_februar) + " 2027", text(widget, R.id.widText));
        }
    }

    @Test
    public void eachWidgetStartsTheWeekOnTheFirstDayOfItsOwnUser() throws Exception {
        RosterDatabase db = new RosterDatabase(app);
        // Settings are stored per user, so only the second user's weeks start on Sunday.
        db.insertSetting("firstday", "son", bert);
        // Points the comparison widget's lower half at the same user, so the sample below reads
        // that user's shift.
        db.insertSetting("vergleich_user2", "" + bert, bert);
        db.close();
        // Because Host sends a provider-wide update to every widget of the provider, the second
        // user's widget below keeps Sunday only if each update is built for its own widget.
        add(AppWidget_2x1.class, R.layout.widget_2x1, AppWidget_2x1ConfigureActivity.class, "Anna"); // Anna's weeks start on Monday
        // The first weekday title of the second user's 2x1 widget must be the Sunday label.
        assertEquals(app.getString(R.string.son), text(add(AppWidget_2x1.class, R.layout.widget_2x1, AppWidget_2x1ConfigureActivity.class, "Bert"), R.id.widtiteld1));
        add(AppWidget_4x4.class, R.layout.widget_4x4, AppWidget_4x4ConfigureActivity.class, "Anna");
        int size = app.getResources().getDimensionPixelSize(R.dimen.widdget_4x4_heigth);
        int[] cell = todayCell(Calendar.SUNDAY);
        for (View widget : new View[]{add(AppWidget_4x4.class, R.layout.widget_4x4, AppWidget_4x4ConfigureActivity.class, "Bert"),
                add(AppWidget_4x4_vergleich.class, R.layout.widget_4x4, AppWidget_4x4_vergleichConfigureActivity.class, "Bert")}) {
            // Three quarters of the cell height lies in the lower half, which the comparison
            // widget fills with vergleich_user2's shift; the single-user grid is red there too.
            assertEquals(Color.RED, bitmap(widget, R.id.wid1).getPixel(cell[0] * size + size / 8, cell[1] * size + 3 * size / 4));
        }
    }

    @Test
    public void configureScreenBeforeAnyUserExistsStoresUserOne() throws Exception {
        RosterDatabase db = new RosterDatabase(app);
        // Removes every row of the user table, so the configure screen has no user to offer.
        db.getWritableDatabase().delete("user", null, null);
        db.close();
        // add() cannot be used here, since it selects a user in the spinner.
        int id = shadowOf(manager).createWidget(AppWidget_4x4_vergleich.class, R.layout.widget_4x4);
        Activity configure = Robolectric.buildActivity(AppWidget_4x4_vergleichConfigureActivity.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        configure.findViewById(R.id.add_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        // Even with no user present, the screen stores user id 1 for the widget.
        assertEquals(1, AppWidget_4x4_vergleichConfigureActivity.getWidgetEmployee(app, id));
    }

    @Test
    public void comparisonSplitsEachDayBetweenTheComparedUsers() throws Exception {
        RosterDatabase db = new RosterDatabase(app);
        // The compared users are stored as settings owned by the second user, the user the widget
        // is configured for.
        db.insertSetting("vergleich_user1", "" + anna, bert);
        db.insertSetting("vergleich_user2", "" + bert, bert);
        db.close();
        View widget = add(AppWidget_4x4_vergleich.class, R.layout.widget_4x4, AppWidget_4x4_vergleichConfigureActivity.class, "Bert");
        int size = app.getResources().getDimensionPixelSize(R.dimen.widdget_4x4_heigth);
        Bitmap month = bitmap(widget, R.id.wid1);
        int[] cell = todayCell(Calendar.MONDAY);
        // The upper quarter shows vergleich_user1's blue shift; the sample at three quarters shows
        // vergleich_user2's red one.
        assertEquals(Color.BLUE, month.getPixel(cell[0] * size + size / 8, cell[1] * size + size / 4));
        assertEquals(Color.RED, month.getPixel(cell[0] * size + size / 8, cell[1] * size + 3 * size / 4));
    }

    @Test
    public void arriveAndLeaveStayBehindTheLicence() throws Exception {
        // The licence check runs on every tap and stays in force: unlicensed, nothing is stamped.
        View widget = shadowOf(manager).getViewFor(shadowOf(manager).createWidget(AppWidget_kommen_gehen.class, R.layout.widget_kommen_gehen));
        // The widget is never configured; the tap alone triggers the licence check and its toast.
        tap(widget, R.id.kommen);
        assertEquals(app.getString(R.string.alert_meldung_only_pro), ShadowToast.getTextOfLatestToast());
        tap(widget, R.id.gehen);
        RosterDatabase db = new RosterDatabase(app);
        // No arrival stamp was stored for the first user.
        assertNull(db.getSetting("widsetkommen", anna));
        PlanRecord duty = db.getDutyByDate(date, anna);
        db.close();
        // Both times are summed as minutes; a total of 0 means neither tap wrote an arrival or
        // departure.
        assertEquals(0, duty.getArrivalHour() * 60 + duty.getArrivalMinute() + duty.getDepartureHour() * 60 + duty.getDepartureMinute());
    }
}
