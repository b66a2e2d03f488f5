/*
 * Applies a shift choice to one day, to a picked date range that can repeat, or to a day-by-day
 * pattern of cells. It writes the roster rows through RosterDatabase and mirrors changed days into
 * the device calendar as events, with an optional reminder. The background step reads per-user
 * settings into fields, then posts the chosen sync method to the UI thread, because the range and
 * pattern modes read views from the dialog. The sync methods store the affected range in fields
 * with 1-based months. finishSync reports the outcome to the activity and, when calendar sync is
 * on, starts a follow-up CalendarSyncTask over that range, while checkEvent lets the writers skip
 * events that already match.
 */
package app.roster;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import de.mivarix.MeinDienstplan.MainActivity;
import de.mivarix.MeinDienstplan.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ui.shift.ShiftCellView;

/**
 * Raw AsyncTask, so parameters and result are Object; the result is the string from
 * loadSettingsAndRun, cast back to String in onPostExecute.
 */
public class CalendarSyncTask2 extends AsyncTask {
    /**
     * Mode values pick the sync path in loadSettingsAndRun; finishSync also treats MODE_ONE_DAY
     * apart, since that mode shows no loading dialog.
     */
    public static int MODE_VIEW_LIST = 1;
    public static int MODE_ONE_DAY = 2;
    public static int MODE_ADD_SHIFT = 0;     // a date range from the dialog (any mode but 1 and 2)

    private int mode = 0;
    private Context context = null;
    private Dialog dialog = null;
    private Dialog loadDialog = null;
    private int userId = 1;
    private int firstDayOfWeek = Calendar.MONDAY;
    private MainActivity activity = null;
    /**
     * Set only by syncDateRange when the picked start lies after the end; finishSync then calls
     * onEntryError instead of onEntryDone.
     */
    private boolean hasError = false;
    public static int pendingCount = 0;
    private List dutyTypes = null;
    private int dutyId = 0;
    /**
     * Range of the last sync with 1-based months, filled by whichever sync method ran and read by
     * finishSync; a zero year or month means no range was stored, which stops the follow-up sync.
     */
    private int startYear = 0;
    private int startMonth = 0;
    private int startDay = 0;
    private int endYear = 0;
    private int endMonth = 0;
    private int endDay = 0;
    private RosterDatabase database = null;

    /**
     * Target calendar id from setting "calAusw", written as calendar_id on every event that
     * insertEvent or updateEvent writes.
     */
    private long calendarId = 0;
    private boolean createReminder = false;
    private boolean showUserCal = false;
    /**
     * Kept as text from setting "calZeit" and passed unchanged as the reminder's minutes value.
     */
    private String reminderMinutes = "";
    private String defaultLocation = "";
    private boolean syncEnabled = false;
    /**
     * When set, events use the record's arrival and departure strings, read with parseTimeRaw,
     * instead of the group's start and end times, unless either string is "0.0".
     */
    private boolean useActualTimes = false;

    /**
     * When set, an existing day record that gets a shift also has its stored time reset to that
     * shift's time of day through updateDutyTime.
     */
    private boolean changeStd = false;
    /**
     * Milliseconds of calendar at the start of loadSettingsAndRun; embedded in each event
     * description after "SyncID:" together with the user id and the group id.
     */
    private long syncId = 0;
    /**
     * Defaults to now; the one-day constructor replaces it with the day to sync, and its time also
     * feeds syncId and the date printed in event descriptions.
     */
    private Calendar calendar = Calendar.getInstance();
    @Override
    protected Object doInBackground(Object[] params) {
        return loadSettingsAndRun(); // execute() hands an Object[], which is no Void[]; no parameter is read
    }

    @Override
   protected void onPostExecute(Object result) {
        finishSync((String)result);
    }

    /**
     * Constructor for the dialog-driven modes. The dialog must hold the views that syncDateRange
     * or syncViewList read, and dutyTypes must line up with spinner1 from position 1 on. It builds
     * and shows the loading dialog at once, so it has to run on the UI thread, and finishSync
     * dismisses that dialog.
     */
    public CalendarSyncTask2(Context context, int userId, int firstDayOfWeek,
                             List dutyTypes, Dialog dialog, MainActivity activity, int mode) {
         this.context = context;
        this.dialog = dialog;
        this.userId = userId;
        this.firstDayOfWeek = firstDayOfWeek;
        this.dutyTypes = dutyTypes;
        this.activity = activity;
        this.mode = mode;

        loadDialog = new Dialog(this.context);
        loadDialog.setContentView(R.layout.load);
        loadDialog.setTitle(this.context.getResources().getText(R.string.load_title));
        loadDialog.show();
    }

    /**
     * Constructor for MODE_ONE_DAY: it sets dialog to null and shows no loading dialog. The range
     * and list modes read the dialog, so they can't run from this constructor, and finishSync
     * skips the dismiss for this mode.
     */
    public CalendarSyncTask2(Context context, int userId, int firstDayOfWeek, Calendar calendar,
                             int dutyId, MainActivity activity, int mode) {

        this.context = context;
        this.dialog = null;
        this.userId = userId;
        this.firstDayOfWeek = firstDayOfWeek;
        this.dutyId = dutyId;
        this.activity = activity;
        this.mode = mode;
        this.calendar = calendar;
    }

    /**
     * Runs on the background thread: it reads the user's settings into fields, closes the
     * database, then posts the mode's sync method to the UI thread, so it returns before that sync
     * has run. A flag turns on only for an exact match, "YES" for most keys and lowercase "yes"
     * for change_std; a missing setting keeps the field's default.
     */
    protected String loadSettingsAndRun(Void... voids) {

        syncId = calendar.getTimeInMillis();
        database = new RosterDatabase(context);
        String setting = database.getSetting("calAusw", userId);
        if (setting != null) { calendarId = Long.parseLong(setting); }
        setting = database.getSetting("calZeit", userId);
        if (setting != null) { reminderMinutes = setting; }

        setting = database.getSetting("calSync", userId);
        if (setting != null && setting.toString().equals("YES")) {
            syncEnabled = true;
        }

        setting = database.getSetting("calErin", userId);
        if (setting != null && setting.toString().equals("YES")) {
            createReminder = true;
        }

        setting = database.getSetting("change_std", userId);
        if (setting != null && setting.toString().equals("yes")) {
            changeStd = true;
        }

        setting = database.getSetting("showUserCal", userId);
        if (setting != null && setting.toString().equals("YES")) {
            showUserCal = true;
        }

        setting = database.getSetting("calIstZeit", userId);
        if (setting != null && setting.toString().equals("YES")) {
            useActualTimes = true;
        }

        setting = database.getSetting("caldienstort", userId);
        if (setting != null) { defaultLocation = setting; }

        database.close();

        // The sync is posted to the UI thread because the range and list methods read and dismiss
        // dialog views; the one-day sync runs there too.
        if (mode == MODE_ONE_DAY) {
            activity.runOnUiThread(new Runnable() {
               @Override
                public void run() {
                    syncToday();
               }
            });
        }
        else if (mode == MODE_VIEW_LIST) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    syncViewList();
                }
            });
        }
        else {
             activity.runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                     syncDateRange();
                 }
             });
        }

        // The value is not used, since finishSync ignores its argument.
        return "";
    }

    /**
     * Called on the UI thread after doInBackground. In the dialog modes it closes the loading
     * dialog and reports error or success to the activity. With calendar sync on, it then hands
     * the stored range, months 1-based, to a CalendarSyncTask; for example a range of 3–5 March
     * 2024 passes 2024, 3, 3 and 2024, 3, 5.
     */
    protected void finishSync(String result) {

        if (mode != MODE_ONE_DAY) {
            loadDialog.dismiss();
            if (hasError) {
                activity.onEntryError();
            } else {
                activity.onEntryDone();
            }
        }

        //Kalender-Sync
        if (syncEnabled) {
            // Months are stored 1-based, so a real month is never 0; a zero year or month means no
            // sync method stored a range, and no follow-up task starts.
            if (startYear == 0 || startMonth == 0 || endYear == 0 || endMonth == 0) {
                return;
            }
            new CalendarSyncTask(context, userId, 5,
                    activity, startYear, startMonth, startDay, endYear, endMonth, endDay).execute(new Void[0]);
        }
    }

    /**
     * Syncs the single day held in calendar with the shift dutyId. Months are stored 1-based here,
     * as in syncDateRange and syncViewList.
     */
    public void syncToday() {

        // Builds the lookup key "yyyy.MM.dd" from calendar, so 5 March 2024 gives "2024.03.05". It
        // loads that day's record, the shift dutyId and the event id stored for the record; 0 is
        // treated as no linked event and leads to insertEvent below.
        String key = formatDate(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
        PlanRecord record = database.getDutyByDate(key, userId);
        ShiftData shift = database.getShiftById(dutyId);
        long calId = database.getCalendarId(record.getId());

        // Start and end are the same day, so the follow-up sync in finishSync covers only this
        // date.
        startDay = calendar.get(Calendar.DAY_OF_MONTH);
        startMonth = calendar.get(Calendar.MONTH) + 1;
        startYear = calendar.get(Calendar.YEAR);
        endDay = calendar.get(Calendar.DAY_OF_MONTH);
        endMonth = calendar.get(Calendar.MONTH) + 1;
        endYear = calendar.get(Calendar.YEAR);

        // Resets the record's stored time to the shift's time of day before the event times are
        // built from the record.
        if (changeStd) {
            database.updateDutyTime(shift.toTimeOfDay().getHours(),
                    shift.toTimeOfDay().getMinutes(), record.getId());
        }

        if (syncEnabled && isWriteAllowed()) {
            // checkEvent returns 1 when the linked event already has this title, start and end, so
            // the calendar is written only when it returns 0.
            int available = checkEvent(calId, record, calendar);
            if (available == 0) {
                if (calId != 0) {
                    updateEvent(record, calendar, calId);
                } else {
                    insertEvent(record, calendar);
                }
            }
        }
        database.close();
    }

    /**
     * Applies the spinner1 choice to each day from the first to the second date picker, both
     * included. Position 0 deletes the day's record and its event. Any other position picks
     * dutyTypes[position - 1], updates or inserts the record, then mirrors it to the calendar.
     * With checkBox1 ticked the same block repeats at a fixed interval up to the date of
     * datePicker3.
     */
    private void syncDateRange() {
        int itemCount = 0;
        String remark = "";
        Spinner spinner1 = (Spinner) dialog.findViewById(R.id.spinner1);
        DatePicker datePicker1 = (DatePicker) dialog.findViewById(R.id.datePicker1);
        DatePicker datePicker2 = (DatePicker) dialog.findViewById(R.id.datePicker2);
        CheckBox cb = (CheckBox) dialog.findViewById(R.id.checkBox1);
        EditText text = (EditText) dialog.findViewById(R.id.editTextBem);
        int startDay = datePicker1.getDayOfMonth();
        // DatePicker months are 0-based, as Calendar.set expects; the fields for the follow-up
        // sync take them 1-based.
        int startMonth = datePicker1.getMonth();
        int startYear = datePicker1.getYear();
        int endDay = datePicker2.getDayOfMonth();
        int endMonth = datePicker2.getMonth();
        int endYear = datePicker2.getYear();

        this.startDay = startDay;
        this.startMonth = startMonth + 1;
        this.startYear = startYear;
        this.endDay = endDay;
        this.endMonth = endMonth + 1;
        this.endYear = endYear;

        // A blank remark stays "", and that value is passed to insertDuty and updateDutyStatus as
        // is.
        if (!text.getText().toString().equals("")) {
            remark = text.getText().toString();
        }

        Calendar dateFrom = Calendar.getInstance();
        dateFrom.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        dateFrom.setFirstDayOfWeek(this.firstDayOfWeek);
        // Starts one day before the chosen start because both loops advance a day before handling
        // it. Seconds and milliseconds are zeroed, while hour and minute keep the current time
        // until the event helpers set them.
        dateFrom.set(startYear, startMonth, startDay - 1);
        dateFrom.set(Calendar.SECOND, 0);
        dateFrom.set(Calendar.MILLISECOND, 0);
        Calendar dateTo = Calendar.getInstance();
        dateTo.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        dateTo.setFirstDayOfWeek(this.firstDayOfWeek);
        // dateTo keeps the exact end date and the loops stop once the running key equals key2, so
        // the end day is handled. Example: a start of 3 March and an end of 5 March give dateFrom
        // 2 March, and the loop handles 3, 4 and 5 March.
        dateTo.set(endYear, endMonth, endDay);

        database = new RosterDatabase(context);
        String key1 = this.formatDate(dateFrom.get(Calendar.DAY_OF_MONTH), dateFrom.get(Calendar.MONTH) + 1, dateFrom.get(Calendar.YEAR));
        String key2 = this.formatDate(dateTo.get(Calendar.DAY_OF_MONTH), dateTo.get(Calendar.MONTH) + 1, dateTo.get(Calendar.YEAR));
        // date1 adds one back to dateFrom's day before encoding it as yyyymmdd; date1 and date2
        // are then compared as plain ints.
        int date1 = this.toDateInt(dateFrom.get(Calendar.DAY_OF_MONTH) + 1, dateFrom.get(Calendar.MONTH) + 1, dateFrom.get(Calendar.YEAR));
        int date2 = this.toDateInt(dateTo.get(Calendar.DAY_OF_MONTH), dateTo.get(Calendar.MONTH) + 1, dateTo.get(Calendar.YEAR));

        // itemCount becomes the shift id chosen in spinner1. Position 0 is the delete entry and
        // leaves it 0, so dutyTypes is indexed from position 1: position 3 reads dutyTypes[2].
        if (spinner1.getSelectedItemPosition() != 0) {
            itemCount = ((ShiftData) this.dutyTypes.get(spinner1.getSelectedItemPosition() - 1)).getId();
        }

        int day;
        int month;
        int year;
        long calId;
        PlanRecord record1;
        ShiftData shiftByid2;
        int delta;

        // Repeat mode: the block from start to end is applied, then shifted forward by the
        // interval, until the block's start reaches the datePicker3 date.
        if (cb.isChecked()) {
            DatePicker datePicker3 = (DatePicker) dialog.findViewById(R.id.datePicker3);
            EditText ediInt = (EditText) dialog.findViewById(R.id.editText1);
            Spinner spinner2 = (Spinner) dialog.findViewById(R.id.spinner2);
            day = datePicker3.getDayOfMonth();
            month = datePicker3.getMonth();
            year = datePicker3.getYear();
            String intText = ediInt.getText().toString();
            // An empty interval field counts as 1, and so does a value of 0 or less, checked just
            // below.
            if (intText.toString().equals("")) {
                intText = "1";
            }
            int repeatInt = Integer.parseInt(intText.toString());
            if (repeatInt <= 0) {
                repeatInt = 1;
            }

            // spinner2 position 1 makes the step repeatInt days; any other position makes it
            // repeatInt weeks.
            if (spinner2.getSelectedItemPosition() == 1) {
                delta = 1;
            } else {
                delta = 7;
            }

            Calendar repeatDate = Calendar.getInstance();
            repeatDate.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
            repeatDate.setFirstDayOfWeek(this.firstDayOfWeek);
            repeatDate.set(year, month, day);
            int repeatUntil = toDateInt(repeatDate.get(Calendar.DAY_OF_MONTH), repeatDate.get(Calendar.MONTH) + 1, repeatDate.get(Calendar.YEAR));
            // Repeating runs only when the block is not reversed and the repeat end lies after the
            // block's end; otherwise nothing is written and the method returns without setting
            // hasError.
            if (date2 >= date1 && repeatUntil > date2) {
                // date1 holds the day before the next block starts, and blocks keep being written
                // while that day lies before repeatUntil.
                while (date1 < repeatUntil) {
                    int index = 0;
                    // index counts the days written in this block, which is used below to reach
                    // the next block's start.
                    while (!key1.toString().equals(key2.toString())) {
                        ++index;
                        // Calendar.set with day + 1 lets the lenient Calendar roll into the next
                        // month or year, so 31 January becomes 1 February.
                        dateFrom.set(dateFrom.get(Calendar.YEAR), dateFrom.get(Calendar.MONTH), dateFrom.get(Calendar.DAY_OF_MONTH) + 1);
                        key1 = this.formatDate(dateFrom.get(Calendar.DAY_OF_MONTH), dateFrom.get(Calendar.MONTH) + 1, dateFrom.get(Calendar.YEAR));
                        record1 = database.getDutyByDate(key1, userId);
                        if (record1 != null) {
                            calId = database.getCalendarId(record1.getId());
                            if (spinner1.getSelectedItemPosition() == 0) {
                                // Delete
                                String dateAtKey = formatDate(dateFrom.get(Calendar.DAY_OF_MONTH), dateFrom.get(Calendar.MONTH) + 1, dateFrom.get(Calendar.YEAR));
                                if (isWriteAllowed()) {
                                    deleteEvent(calId);
                                }
                                database.deleteDutyOnDate(dateAtKey, userId);
                            } else {
                                shiftByid2 = database.getShiftById(itemCount);
                                database.updateDutyStatus(key1, itemCount, record1.getId(), remark, shiftByid2.getSortOrder());
                                if (changeStd) {
                                    database.updateDutyTime(shiftByid2.toTimeOfDay().getHours(),
                                            shiftByid2.toTimeOfDay().getMinutes(), record1.getId());
                                }

                                // inserting new Dienst
                                if (syncEnabled && isWriteAllowed()) {
                                    int available2 = 0;
                                    // lese PlanRecord nochmal
                                    PlanRecord record2 = database.getDutyByDate(key1, userId);
                                    // The record is read again after updateDutyStatus, so
                                    // checkEvent and the writers see the new shift and remark.
                                    // checkEvent also sets dateFrom's hour and minute, which
                                    // leaves its day unchanged.
                                    available2 = checkEvent(calId, record2, dateFrom);
                                    if (available2 == 0) {
                                        if (calId != 0) {
                                            updateEvent(record2, dateFrom, calId);
                                        } else {
                                            insertEvent(record2, dateFrom);
                                        }
                                    }
                                }
                            }
                        } else {
                            // kein Eintrag vorhanden
                            if (spinner1.getSelectedItemPosition() != 0) {
                                // A day with no record gets a new one only when a shift is chosen,
                                // so position 0 on an empty day does nothing.
                                shiftByid2 = database.getShiftById(itemCount);
                                database.insertDuty(key1, itemCount, userId, shiftByid2.toTimeOfDay(), remark, shiftByid2.getSortOrder());
                                // inserting new Dienst
                                if (syncEnabled && isWriteAllowed()) {
                                    // Re-read to get the new record's id, which insertEvent uses
                                    // to store the created event id.
                                    record1 = database.getDutyByDate(key1, userId);
                                    insertEvent(record1, dateFrom);
                                }
                            }
                        }
                    }
                    // skip the rest of the repeat interval
                    index = delta * repeatInt - index;
                    // Moves dateFrom from the block's last day to the day before the next block.
                    // Example: block 3–5 March, weekly, interval 1. index is 3 after the block, so
                    // dateFrom moves 7 - 3 = 4 days, from 5 to 9 March, and the next block covers
                    // 10–12 March.
                    dateFrom.set(dateFrom.get(Calendar.YEAR), dateFrom.get(Calendar.MONTH), dateFrom.get(Calendar.DAY_OF_MONTH) + index);
                    key1 = this.formatDate(dateFrom.get(Calendar.DAY_OF_MONTH), dateFrom.get(Calendar.MONTH) + 1, dateFrom.get(Calendar.YEAR));
                    // The end moves by the full interval, so key2 marks the next block's last day,
                    // which is 12 March in the example.
                    dateTo.set(dateTo.get(Calendar.YEAR), dateTo.get(Calendar.MONTH), dateTo.get(Calendar.DAY_OF_MONTH) + (delta * repeatInt));
                    key2 = this.formatDate(dateTo.get(Calendar.DAY_OF_MONTH), dateTo.get(Calendar.MONTH) + 1, dateTo.get(Calendar.YEAR));
                    date1 = this.toDateInt(dateFrom.get(Calendar.DAY_OF_MONTH), dateFrom.get(Calendar.MONTH) + 1, dateFrom.get(Calendar.YEAR));
                }
                database.close();
                dialog.dismiss();
            }
            // Repeat mode returns here, so the range check and the single-range loop below don't
            // run.
            return;
        }

        //controlling date
        if (date1 > date2) {
            // Error
            hasError = true;
            // A start after the end writes nothing and leaves the input dialog open; finishSync
            // then reports the error through hasError.
            return;
        }

        // Single range: handles days one by one until the running key reaches the end key, with
        // the same delete, update and insert rules as the repeat loop.
        while (!key1.toString().equals(key2.toString())) {
            dateFrom.set(dateFrom.get(Calendar.YEAR), dateFrom.get(Calendar.MONTH), dateFrom.get(Calendar.DAY_OF_MONTH) + 1);
            key1 = this.formatDate(dateFrom.get(Calendar.DAY_OF_MONTH), dateFrom.get(Calendar.MONTH) + 1, dateFrom.get(Calendar.YEAR));
            record1 = database.getDutyByDate(key1, userId);
            if (record1 != null) {
                calId = database.getCalendarId(record1.getId());
                if (spinner1.getSelectedItemPosition() == 0) {
                    //Delete
                    String dateAtKey = formatDate(dateFrom.get(Calendar.DAY_OF_MONTH), dateFrom.get(Calendar.MONTH) + 1, dateFrom.get(Calendar.YEAR));
                    if (isWriteAllowed()) {
                        deleteEvent(calId);
                    }
                    database.deleteDutyOnDate(dateAtKey, userId);
                } else {
                    shiftByid2 = database.getShiftById(itemCount);
                    database.updateDutyStatus(key1, itemCount, record1.getId(), remark, shiftByid2.getSortOrder());
                    if (changeStd) {
                        database.updateDutyTime(shiftByid2.toTimeOfDay().getHours(),
                                shiftByid2.toTimeOfDay().getMinutes(), record1.getId());
                    }

                    // inserting new Dienst
                    if (syncEnabled && isWriteAllowed()) {
                        int available3 = 0;
                        // lese PlanRecord nochmal
                        PlanRecord record3 = database.getDutyByDate(key1, userId);
                        available3 = checkEvent(calId, record3, dateFrom);
                        if (available3 == 0) {
                            if (calId != 0) {
                                updateEvent(record3, dateFrom, calId);
                            } else {
                                insertEvent(record3, dateFrom);
                            }
                        }
                    }
                }
            } else {
                if (spinner1.getSelectedItemPosition() != 0) {
                    shiftByid2 = database.getShiftById(itemCount);
                    database.insertDuty(key1, itemCount, userId, shiftByid2.toTimeOfDay(), remark, shiftByid2.getSortOrder());
                    // inserting new Dienst
                    if (syncEnabled && isWriteAllowed()) {
                        record1 = database.getDutyByDate(key1, userId);
                        insertEvent(record1, dateFrom);
                    }
                }
            }

        }
        database.close();
        dialog.dismiss();
    }

    /**
     * Encodes a date as the int yyyymmdd so that dates compare in order; (5, 3, 2024) gives
     * "20240305" and then 20240305. The month is 1-based here.
     */
    private int toDateInt(int day, int month, int year) {
        String intText = year + (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day;
        return Integer.parseInt(intText);
    }

    /**
     * Builds the roster key "yyyy.MM.dd", so (5, 3, 2024) gives "2024.03.05". Month and day below
     * 10 get a leading zero, so equal dates give equal strings.
     */
    private String formatDate(int day, int month, int year) {
        return year + "." + (month < 10 ? "0" : "") + month + "." + (day < 10 ? "0" : "") + day;
    }

    /**
     * Applies the cells of viewList as a repeating pattern from the first picked date: the first
     * cell goes to the start day, the next cell to the following day, and after the last cell it
     * wraps to the first. Afterwards the pattern is saved as shift cycle "last".
     */
    private void syncViewList() {
        LinearLayout viewList = (LinearLayout) dialog.findViewById(R.id.viewList);
        DatePicker datePicker1 = (DatePicker) dialog.findViewById(R.id.datePicker1);
        DatePicker datePicker2 = (DatePicker) dialog.findViewById(R.id.datePicker2);
        int startDay = datePicker1.getDayOfMonth();
        int startMonth = datePicker1.getMonth();
        int startYear = datePicker1.getYear();
        int endDay = datePicker2.getDayOfMonth();
        int endMonth = datePicker2.getMonth();
        int endYear = datePicker2.getYear();
        this.startDay = startDay;
        this.startMonth = startMonth + 1;
        this.startYear = startYear;
        this.endDay = endDay;
        this.endMonth = endMonth + 1;
        this.endYear = endYear;
        Calendar dateFrom = Calendar.getInstance();
        dateFrom.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        dateFrom.setFirstDayOfWeek(this.firstDayOfWeek);
        // Unlike syncDateRange, dateFrom begins on the start day itself, since this loop handles a
        // day and then advances.
        dateFrom.set(startYear, startMonth, startDay);
        dateFrom.set(Calendar.SECOND, 0);
        dateFrom.set(Calendar.MILLISECOND, 0);
        Calendar dateTo = Calendar.getInstance();
        dateTo.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        dateTo.setFirstDayOfWeek(this.firstDayOfWeek);
        dateTo.set(endYear, endMonth, endDay);
        // The cell count is read once and reused by the day loop and by the pattern encoding
        // below.
        int childCount = viewList.getChildCount();
        // Days compare as year * 1000 + day of year, so 5 March 2024 gives 2024065. The check runs
        // only between full passes over the cells, so the last pass writes every cell even past
        // the end date: cells [A, B] over 1–3 March write A, B, A, B on 1–4 March.
        while (dateTo.get(Calendar.YEAR) * 1000 + dateTo.get(Calendar.DAY_OF_YEAR) >= dateFrom.get(Calendar.YEAR) * 1000 + dateFrom.get(Calendar.DAY_OF_YEAR)) {
            for (int i = 0; i < childCount; i++) {
                ShiftCellView shiftCell = (ShiftCellView) viewList.getChildAt(i);
                String key = formatDate(dateFrom.get(Calendar.DAY_OF_MONTH), dateFrom.get(Calendar.MONTH) + 1, dateFrom.get(Calendar.YEAR));
                PlanRecord record = database.getDutyByDate(key, userId);
                Boolean delete = false;
                if (record != null) {
                    long calId = database.getCalendarId(record.getId());
                    // A cell with shift id 0 changes the record only when its short text is
                    // "delete"; other id-0 cells leave the existing record as it is, although it
                    // is still synced below.
                    if (shiftCell.getDienstID() == 0) {
                        if (shiftCell.getShortText().toString().equals("delete")) {
                            database.deleteDutyOnDate(key, userId);
                            delete = true;
                        }
                    } else {
                        ShiftData shiftByid = database.getShiftById(shiftCell.getDienstID());
                        // A cell with a shift overwrites the day's shift and sets the cell's
                        // remark on the record.
                        database.updateDutyStatus(key, shiftCell.getDienstID(), record.getId(), shiftCell.getBemerkung(), shiftByid.getSortOrder());
                        if (changeStd) {
                            database.updateDutyTime(shiftByid.toTimeOfDay().getHours(),
                                    shiftByid.toTimeOfDay().getMinutes(), record.getId());
                        }
                    }
                    int available = 0;
                    //sync to cal
                    if (syncEnabled && isWriteAllowed()) {
                        PlanRecord record2 = database.getDutyByDate(key, userId);    // lese PlanRecord nochmal
                        available = checkEvent(calId, record2, dateFrom);
                        if (available == 0) {
                            if (calId != 0) {
                                // calId was read before the delete, so a deleted day's linked
                                // event can still be removed; otherwise the event is updated, or
                                // inserted when none is linked.
                                if (delete) {
                                    deleteEvent(calId);
                                } else {
                                    updateEvent(record2, dateFrom, calId);
                                }
                            } else if (!delete) {
                                insertEvent(record2, dateFrom);
                            }
                        }
                    }
                } else {
                    // With no record, only a cell with a real shift inserts a row and then an
                    // event; id-0 cells on empty days do nothing.
                    if (shiftCell.getDienstID() != 0) {
                        ShiftData shiftByid3 = database.getShiftById(shiftCell.getDienstID());
                        database.insertDuty(key, shiftCell.getDienstID(), userId, shiftByid3.toTimeOfDay(), shiftCell.getBemerkung(), shiftByid3.getSortOrder());
                        // inserting new Dienst
                        if (syncEnabled && isWriteAllowed()) {
                            PlanRecord record3 = database.getDutyByDate(key, userId);
                            insertEvent(record3, dateFrom);
                        }
                    }
                }
                // Advances one day per cell, so the pattern and the date move together.
                dateFrom.set(dateFrom.get(Calendar.YEAR), dateFrom.get(Calendar.MONTH), dateFrom.get(Calendar.DAY_OF_MONTH) + 1);
            }
        }

        // lastView: save shiftCycle as cycle 'last'
        String lastView = "";
        // Encodes the pattern as comma-separated tokens: "d" for a delete cell, "k" for an empty
        // cell, otherwise the shift id. For example, cells delete, shift 3 and empty give "d,3,k".
        for (int i = 0; i < childCount; i++) {
            ShiftCellView shiftCell = (ShiftCellView) viewList.getChildAt(i);
            if (shiftCell.getShortText().toString().equals("delete")) {
                lastView = i == 0 ? "d" : lastView + ",d";
            } else if (shiftCell.getShortText().toString().equals("empty")) {
                lastView = i == 0 ? "k" : lastView + ",k";
            } else {
                lastView = i == 0 ? Integer.toString(shiftCell.getDienstID()) :
                        lastView + "," + Integer.toString(shiftCell.getDienstID());
            }
        }
        // Updates the user's "last" cycle when it exists and inserts it otherwise, so a later run
        // replaces the stored pattern rather than adding another.
        if (database.getShiftCycle("last", userId) != null) {
            database.updateShiftCycle("last", lastView, userId);
        } else {
            database.insertShiftCycle("last", lastView, userId);
        }
        database.close();
        dialog.dismiss();
    }

    /**
     * Rewrites the linked calendar event calId with the times, title, description, colour and
     * location built from the record, then replaces its reminders.
     */
    private void updateEvent(PlanRecord record, Calendar date, long calId) {
        int[] startHm = parseTimeHm(record.getGroup().getStartTime());
        int[] finishHm = parseTimeHm(record.getGroup().getEndTime());
        // Actual times win only when both arrival and departure differ from "0.0"; they are read
        // as hour.minute, not as decimal hours.
        if (useActualTimes && !record.getArrivalString().toString().equals("0.0") && !record.getDepartureString().toString().equals("0.0")) {
            startHm = parseTimeRaw(record.getArrivalString());
            finishHm = parseTimeRaw(record.getDepartureString());
        }
         // Works on a clone, so the caller's date keeps its fields.
         Calendar dateClone = (Calendar) date.clone();
         long timeMillis;
         long templateDate;

         //###START_TIME
         if (startHm[0] == 0 && finishHm[0] == 0) {
            // Field 11 is HOUR_OF_DAY and 12 is MINUTE. When both hours are 0, both ends are put
            // at hour 2 with their own minutes. With equal minutes, as for "0.0" to "0.0", start
            // equals end, and the event becomes all-day below.
            dateClone.set(11, 2);
            dateClone.set(12, startHm[1]);
            timeMillis = dateClone.getTimeInMillis();
            dateClone.set(11, 2);
            dateClone.set(12, finishHm[1]);
            templateDate = dateClone.getTimeInMillis();
         } else {
            dateClone.set(11, startHm[0]);
            dateClone.set(12, startHm[1]);
            timeMillis = dateClone.getTimeInMillis();
            dateClone.set(11, finishHm[0]);
            dateClone.set(12, finishHm[1]);
            templateDate = dateClone.getTimeInMillis();
            // An end before the start means the shift crosses midnight, so field 5 (DAY_OF_MONTH)
            // moves forward a day for the end and back again. Example: 22.0 to 6.0 on 5 March
            // gives 22:00 on 5 March to 06:00 on 6 March.
            if (timeMillis > templateDate) {
                dateClone.set(5, dateClone.get(5) + 1);
                templateDate = dateClone.getTimeInMillis();
                dateClone.set(5, dateClone.get(5) - 1);
            }
         }

         // Titel
         String title = record.getGroup().getName();
         // With showUserCal the user's name is put in front of the title. checkEvent builds the
         // same title, so the two must stay in step for matches to be found.
         if (showUserCal) {
            title = database.getUserName(userId) + ": " + record.getGroup().getName();
         }
         Date currentDate = calendar.getTime();
         // Description
         String label = (record.getLabel().toString().equals("") ? "" : "\n" + context.getResources().getString(R.string.bemerkung) + ": " + record.getLabel());
         // The description lists the user, the remark if there is one, a SyncID token made of
         // syncId, userId and the group id ending in ":ENDE", the time of calendar and an info
         // line.
         String description = context.getResources().getString(R.string.menu_user) + ": " + database.getUserName(userId) + label + "\n" +
                 "\n" + "SyncID:" + Long.toString(syncId) + ":" + userId + ":" + record.getGroup().getId() + ":ENDE" + "\n" +
                 "\n" + currentDate.toString() + "\n" + context.getResources().getString(R.string.kalenderInsertInfo) + " " +
                 context.getResources().getString(R.string.app_name) +
                 "\nhttps://play.google.com/store/apps/details?id=org.example.dutyplan";

         ContentResolver cr = context.getContentResolver();
         ContentValues values = new ContentValues();
         values.put("calendar_id", calendarId);
         values.put("dtstart", timeMillis);
         values.put("dtend", templateDate);
         values.put("eventTimezone", "Europe/Berlin");
         // Equal start and end make an all-day event whose end lies 86,400,000 ms, one day, after
         // the start.
         if (timeMillis == templateDate) {
            values.put("dtend", templateDate + 86400000L);
            values.put("allDay", "1");
         } else {
            values.put("allDay", "0");
         }
         values.put("eventEndTimezone", "Europe/Berlin");
         values.put("title", title);
         values.put("description", description);
         values.put("eventColor", Color.parseColor(record.getGroup().getColor()));
         values.put("availability", Events.AVAILABILITY_BUSY);
         // Location falls back from the group's location, which may be null, to the caldienstort
         // setting; with both empty no eventLocation value is put.
         String location = record.getGroup().getLocation();
         if (location == null) {
            location = "";
         }
         if (!location.equals("")) {
            values.put("eventLocation", location);
         } else if (!defaultLocation.equals("")) {
            values.put("eventLocation", defaultLocation);
         }

         // hasAlarm follows createReminder: 1 when reminders are on, 0 otherwise.
         int hasAlarm = 1;
         if (createReminder) {
            values.put("hasAlarm", hasAlarm);
         } else {
            hasAlarm = 0;
            values.put("hasAlarm", hasAlarm);
         }

         try {
            String[] selectionArgs = new String[]{Long.toString(calId)};
            // A failed update is logged, and the reminder step below still runs.
            cr.update(Events.CONTENT_URI, values, "_id =? ", selectionArgs);
         } catch (Exception e) {
            Log.e("MeinDienstplanCalSync", "Eintrag_AsyncTask.update_event.updateEvent: " + Long
                  .toString(calId) + " - " + e.getMessage());
         }
         // aktualisiere Reminders
         Cursor reminders = Reminders.query(cr, calId, new String[]{"_id"});
         // Removes the event's existing reminders one by one, logging failures, before a new one
         // is added.
         while (reminders.moveToNext()) {
            long id = reminders.getLong(0);
            try {
               String[] delcar = new String[]{Long.toString(id)};
               cr.delete(Reminders.CONTENT_URI, "_id =? ", delcar);
            } catch (Exception e) {
               Log.e("Mein Dienstplan", "Eintrag_AsyncTask.update_event.deleteReminder: " + Long.toString(calId) + " - " + e.getMessage());
            }
         }
         reminders.close();

         // values is cleared and reused for the reminder row, with reminderMinutes passed as text.
         if (createReminder) {
            values.clear();
            values.put("event_id", calId);
            values.put("method", Reminders.METHOD_ALERT);
            values.put("minutes", reminderMinutes);
            try {
               cr.insert(Reminders.CONTENT_URI, values);
            } catch (Exception e) {
               Log.e("Mein Dienstplan", "Eintrag_AsyncTask.update_event.insertReminder: " + Long.toString(calId) + " - " + e.getMessage());
            }
         }
         return;
     }

    /**
     * Creates a new event for the record with the same time, title, description, location and
     * alarm rules as updateEvent. It adds a reminder when reminders are enabled and stores the new
     * event id on the record.
     */
    private void insertEvent(PlanRecord record, Calendar date) {
        Calendar dateClone = (Calendar) date.clone();
        ContentResolver cr = context.getContentResolver();
        int[] startHm = this.parseTimeHm(record.getGroup().getStartTime());
        int[] finishHm = this.parseTimeHm(record.getGroup().getEndTime());
        if (useActualTimes && !record.getArrivalString().toString().equals("0.0") && !record.getDepartureString().toString().equals("0.0")) {
            startHm = parseTimeRaw(record.getArrivalString());
            finishHm = parseTimeRaw(record.getDepartureString());
        }
        long timeMillis;
        long templateDate;

        // parse START_TIME
        if (startHm[0] == 0 && finishHm[0] == 0) {
            // set default values
            dateClone.set(11, 2);
            dateClone.set(12, startHm[1]);
            timeMillis = dateClone.getTimeInMillis();
            dateClone.set(11, 2);
            dateClone.set(12, finishHm[1]);
            templateDate = dateClone.getTimeInMillis();
        } else {
            // set values
            dateClone.set(11, startHm[0]);
            dateClone.set(12, startHm[1]);
            timeMillis = dateClone.getTimeInMillis();
            dateClone.set(11, finishHm[0]);
            dateClone.set(12, finishHm[1]);
            templateDate = dateClone.getTimeInMillis();
            if (timeMillis > templateDate) {
                // Ende im Folgetag
                dateClone.set(5, dateClone.get(5) + 1);
                templateDate = dateClone.getTimeInMillis();
                dateClone.set(5, dateClone.get(5) - 1);
            }
        }

        // Title
        String title = record.getGroup().getName();
        if (showUserCal) {
            title = database.getUserName(userId) + ": " + record.getGroup().getName();
        }
        Date currentDate = calendar.getTime();
        String label = (record.getLabel().toString().equals("") ? "" :
                "\n" + context.getResources().getString(R.string.bemerkung) + ": " + record.getLabel());
        String description = context.getResources().getString(R.string.menu_user) + ": " + database.getUserName(userId) + label + "\n" +
                "\n" + "SyncID:" + Long.toString(syncId) + ":" + userId + ":" + record.getGroup().getId() + ":ENDE" + "\n" +
                "\n" + currentDate.toString() + "\n" + context.getResources().getString(R.string.kalenderInsertInfo) + " " +
                context.getResources().getString(R.string.app_name) +
                "\nhttps://play.google.com/store/apps/details?id=org.example.dutyplan";

        ContentValues values = new ContentValues();
        values.put("calendar_id", this.calendarId);
        values.put("dtstart", timeMillis);
        values.put("dtend", templateDate);
        values.put("eventTimezone", "Europe/Berlin");
        if (timeMillis == templateDate) {
            values.put("dtend", 86400000L + templateDate);
            values.put("allDay", "1");
        } else {
            values.put("allDay", "0");
        }
        values.put("eventEndTimezone", "Europe/Berlin");
        values.put("title", title);
        values.put("description", description);
        values.put("eventColor", Color.parseColor(record.getGroup().getColor()));
        values.put("availability", Events.AVAILABILITY_BUSY);
        String location = record.getGroup().getLocation();
        if (location == null) {
            location = "";
        }
        if (!location.equals("")) {
            values.put("eventLocation", location);
        } else if (!defaultLocation.equals("")) {
            values.put("eventLocation", defaultLocation);
        }
        if (createReminder) {
            values.put("hasAlarm", 1);
        } else {
            values.put("hasAlarm", 0);
        }

        long id = 0;
        try {
            // The new event id is the last path segment of the returned URI; if the insert throws,
            // id stays 0.
            id = Long.parseLong(cr.insert(Events.CONTENT_URI, values).getLastPathSegment());
        } catch (Exception e) {
            Log.e("MeinDienstplanCalSync", "Eintrag_AsyncTask.insert_event.insertEvent: " + e.getMessage());
        }
        // No reminder is added without an event id.
        if (createReminder && id != 0) {
            ContentValues reminderValues = new ContentValues();
            reminderValues.put("event_id", id);
            reminderValues.put("method", Reminders.METHOD_ALERT);
            reminderValues.put("minutes", reminderMinutes);
            try {
                cr.insert(Reminders.CONTENT_URI, reminderValues);
            } catch (Exception e) {
                Log.e("Mein Dienstplan", "Eintrag_AsyncTask.insert_event.insertReminder: " + e.getMessage());
            }
        }
        // Stores the id even when it is 0; the record then has no linked event, and a later sync
        // takes the insert branch again.
        database.setCalendarId(record.getId(), id);
    }

    /**
     * Returns 1 when event calId exists and its title, start and end equal the values built from
     * record, else 0; a missing row or any exception also gives 0. Callers write to the calendar
     * only on 0.
     */
    private int checkEvent(long calId, PlanRecord record, Calendar date) {
        int bStatus = 0;

        try {
            //parse START_TIME
            int[] startHm = this.parseTimeHm(record.getGroup().getStartTime());
            int[] finishHm = this.parseTimeHm(record.getGroup().getEndTime());

            if (useActualTimes && !record.getArrivalString().toString().equals("0.0") && !record.getDepartureString().toString().equals("0.0")) {
                startHm = parseTimeRaw(record.getArrivalString());
                finishHm = parseTimeRaw(record.getDepartureString());
            }
            // Sets hour and minute on the caller's Calendar itself, not on a clone; the day stays
            // the same and the Calendar ends at the finish time.
            date.set(11, startHm[0]);
            date.set(12, startHm[1]);
            long timeMillis = date.getTimeInMillis();
            date.set(11, finishHm[0]);
            date.set(12, finishHm[1]);
            long templateDate = date.getTimeInMillis();

            ContentResolver cr = context.getContentResolver();
            String[] selectionArgs = new String[]{Long.toString(calId)};
            String[] projection = new String[]{"_id", "dtstart", "dtend", "title"};
            // Looks up the event by _id; a calId of 0 or a deleted event gives no row, and the
            // method returns 0.
            Cursor cursor = cr.query(Events.CONTENT_URI, projection, "_id = ? ", selectionArgs, null);
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                long dtstart = cursor.getLong(1);
                long dtend = cursor.getLong(2);
                String tle = cursor.getString(3);

                String title = record.getGroup().getName();
                if (showUserCal) {
                    title = database.getUserName(userId) + ": " + record.getGroup().getName();
                }
                if (id == calId && title.toString().equals(tle.toString()) && templateDate == dtend && timeMillis == dtstart) {
                    bStatus = 1;
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("Mein Dienstplan", "Cal_AsyncTask.check_event: " + Long.toString(calId) + " - " + e.getMessage());
        }
        return bStatus;
    }

    /**
     * Deletes event calId; failures are logged rather than thrown, so the roster change that
     * follows still runs.
     */
    private void deleteEvent(long calId) {
        try {
            ContentResolver cr = context.getContentResolver();
            String[] selectionArgs = new String[]{Long.toString(calId)};
            cr.delete(Events.CONTENT_URI, "_id =? ", selectionArgs);
        } catch (Exception e) {
            Log.e("Mein Dienstplan", "Eintrag_AsyncTask.delete_event: " + Long.toString(calId) + " - " + e.getMessage());
        }
    }

    /**
     * Reads "h.f" with the part after the dot as a decimal fraction of an hour. "7.5" gives 7 h 30
     * min, "8.75" gives 8 h 45 min and "22" gives 22 h 0 min; minutes are truncated, and an empty
     * part counts as 0.
     */
    private int[] parseTimeHm(String text) {
        int hours = 0;
        int minutes = 0;
        String[] data = text.split("\\.");
        //Stunden
        if (data.length >= 2) {
            if (!data[0].toString().equals("") && data[0] != null) {
                hours = Integer.parseInt(data[0]);
            }
            //Minuten
            if (!data[1].toString().equals("") && data[1] != null) {
                // Prefixing "0." turns "25" into 0.25 of an hour, which gives 15 minutes.
                double db = Double.parseDouble("0." + data[1].toString());
                minutes = (int) (db * 60.0);
            }
        } else if (data.length >= 1) {
            if (!data[0].toString().equals("") && data[0] != null) {
                hours = Integer.parseInt(data[0]);
            }
            minutes = 0;
        }
        return new int[]{hours, minutes};
    }

    /**
     * Reads "h.m" with the minutes written directly after the dot: "7.30" gives 7 h 30 min, while
     * "7.5" gives 7 h 5 min, not 30. It reads the arrival and departure strings.
     */
    private int[] parseTimeRaw(String text) {
        int hours = 0;
        int minutes = 0;
        String[] data = text.split("\\.");
        //Stunden
        if (data.length >= 2) {
            if (!data[0].toString().equals("") && data[0] != null) {
                hours = Integer.parseInt(data[0]);
            }
            //Minuten
            if (!data[1].toString().equals("") && data[1] != null) {
                minutes = (int) Double.parseDouble(data[1].toString());
            }
        } else if (data.length >= 1) {
            if (!data[0].toString().equals("") && data[0] != null) {
                hours = Integer.parseInt(data[0]);
            }
            minutes = 0;
        }
        return new int[]{hours, minutes};
    }

    private boolean isWriteAllowed() {
        return true;
    }

}
