/*
 * Runs RosterDatabase against Robolectric's application context. Each test starts from the first
 * user and the default shifts, writes through the insert and update methods, and checks what the
 * read methods return. The tests cover the shift list, duties by day and by range with their
 * times, per-user settings, holiday periods expanded to single days, and copying one user's shifts
 * to another. The first test asserts exactly one user, so it relies on every test starting from an
 * empty database.
 */
package app.roster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import de.mivarix.MeinDienstplan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The database as the app opens it: new RosterDatabase(context), with the first start's user and shifts. */
@RunWith(RobolectricTestRunner.class)
public class RosterDatabaseTest {

    private Context context;
    private RosterDatabase db;

    @Before
    public void firstStart() {
        context = RuntimeEnvironment.getApplication();
        db = new RosterDatabase(context);
        // what MainActivity does when no user exists yet
        db.insertUser("user1");
        // The tests read these default shifts back as user 1's.
        db.insertDefaultShifts();
    }

    @Test
    public void newDatabaseHasFirstUserAndDefaultShifts() {
        List<TeamEntry> users = db.getUsers();
        assertEquals(1, users.size());
        assertEquals(1, users.get(0).getId());
        assertEquals("user1", users.get(0).getName());
        // calSync reads as "NO" with no insertSetting call, so insertUser or insertDefaultShifts
        // writes that row.
        assertEquals("NO", db.getSetting("calSync", 1));
        List<ShiftData> shifts = db.getShiftsForUser(1);
        assertEquals(21, shifts.size());
        assertEquals(context.getString(R.string.schicht_01), shifts.get(0).getName());
        assertEquals("#FFFF00", shifts.get(0).getColor());
    }

    @Test
    public void dutyIsReadBackByDateAndByRangeWithItsTimes() {
        ShiftData shift = (ShiftData) db.getShiftsForUser(1).get(2);
        // The duty is stored with 8 hours 30 worked but no times of day; those are added
        // afterwards, and updateDutyHours needs the plan id that getDutyByDate returns.
        db.insertDuty("2024.03.05", shift.getId(), 1, new TimeTotals(0, 8, 30), "Bem", 0);
        PlanRecord byDate = db.getDutyByDate("2024.03.05", 1);
        // arrival, departure, pause start, pause end as the day dialog saves them
        db.updateDutyHours(7, 0, 15, 30, 11, 45, 12, 30, byDate.getPlanId());

        byDate = db.getDutyByDate("2024.03.05", 1);
        assertEquals(shift.getName(), byDate.getGroup().getName());
        assertEquals("Bem", byDate.getLabel());
        // Arrival 7:00 and departure 15:30 come back as the strings "7.0" and "15.30", with hour
        // and minute joined by a dot, while the break fields stay separate numbers.
        assertEquals("8:30 7.0-15.30 pause 11:45-12:30", times(byDate));
        List<PlanRecord> range = db.getDutiesInRange("2024.03.01", "2024.03.31");
        assertEquals(1, range.size());
        // The range query must map every time field the same way the by-date query does.
        assertEquals(times(byDate), times(range.get(0)));
        // A day with no duty gives null, not an empty record.
        assertNull(db.getDutyByDate("2024.03.06", 1));
    }

    /**
     * Flattens every time field of a record into one string, so a single assertEquals compares
     * them all.
     */
    private static String times(PlanRecord r) {
        return r.getWorkedHours() + ":" + r.getWorkedMinutes() + " " + r.getArrivalString() + "-" + r.getDepartureString()
                + " pause " + r.getBreakStartHour() + ":" + r.getBreakStartMinute() + "-" + r.getBreakEndHour() + ":" + r.getBreakEndMinute();
    }

    @Test
    public void settingsAreKeptPerUser() {
        db.insertSetting("bundesland", "BY", 1);
        db.insertSetting("bundesland", "NW", 2);
        // updateSetting changes only user 2's row for that key: user 1 keeps its value, and a user
        // with no row gets null.
        db.updateSetting("bundesland", "HE", 2);
        assertEquals("BY", db.getSetting("bundesland", 1));
        assertEquals("HE", db.getSetting("bundesland", 2));
        assertNull(db.getSetting("bundesland", 3));
    }

    @Test
    public void holidayPeriodsAreExpandedToDays() {
        // The last two numbers are the first and last day of a period, and the expected list shows
        // that both ends are included.
        db.insertHoliday(new ShiftSlot("DE", "BY", 2024, 20240730, 20240802));
        db.insertHoliday(new ShiftSlot("DE", "NW", 2024, 20240801, 20240801));
        db.insertHoliday(new ShiftSlot("DE", "BY", 2026, 20260101, 20260102));
        // Only the BY period inside the window counts, because the NW day has another state and
        // the later BY period lies past the window's end; the days come back as yyyy.MM.dd strings
        // in order across the month end.
        assertEquals(Arrays.asList("2024.07.30", "2024.07.31", "2024.08.01", "2024.08.02"),
                db.getHolidayDates("DE", "BY", "20231231", "20250131"));
    }

    @Test
    public void newUserCopiesTheShiftsOfAnother() {
        ShiftData first = (ShiftData) db.getShiftsForUser(1).get(0);
        // Hours "8.30" and pause "0.30" go in as text and are read back as the doubles 8.3 and
        // 0.3.
        db.updateShift("Früh", "FF", "FF", "00", first.getId(), "6.0", "14.5", "8.30", "F", 1, "Ort", "0.30", 1, 0);
        int user2 = db.insertUser("user2");
        // The new user is the first argument and the source is the second: the copy holds all 21
        // shifts, including the edit to user 1's first shift.
        db.copyShiftPlan(user2, 1);

        List<ShiftData> copied = db.getShiftsForUser(user2);
        assertEquals(21, copied.size());
        assertEquals("Früh", copied.get(0).getName());
        assertEquals(8.3, copied.get(0).getHours(), 0.001);
        assertEquals(0.3, copied.get(0).getPause(), 0.001);
    }
}
