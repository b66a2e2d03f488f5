package de.mivarix.MeinDienstplan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.os.StrictMode;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import app.roster.BackupTask;
import app.roster.HolidayCalendar;
import app.roster.PlanRecord;
import app.roster.RosterDatabase;
import app.roster.StatisticsTableTask;
import app.roster.SwipeListener;
import app.roster.TimeTotals;
import app.roster.WorkHoursTask;
import settings.Settings2;

public class MainActivity extends Activity {

    private static int MODE_TWO = 2;
    private Calendar calendar = Calendar.getInstance();
    private SwipeListener dataStore;
    private int screenWidth, cellHeight;
    private String currentTitle;
    private Settings2 helper;
    private Context context = null;
    private List entries = null;
    private int borderWidth = 3;
    private int listItemCount = 0;
    private int firstDayOfWeek = Calendar.MONDAY;
    private boolean rotateIsLocked = false;
    private boolean loadData = false;
    private int mDirection = 0;
    private double hoursTarget = 0.0;
    private List legendEntries = null;
    private List users = null;
    private boolean advancedMenu = false;
    private String bemerkungStandard = "";
    private int user_id = 1;

    private boolean hasBem = false;
    private boolean hasData = false;
    private File data = null;

    /**
     * Starts the upload at once only when hasBem is set. Otherwise the file is kept in data and
     * flagged by hasData.
     */
    public void importFile(File data) {

        if (hasBem) {

            UploadTask updTask =
                    new UploadTask(MainActivity.this.context, helper, "", data, MainActivity.this);
            updTask.execute();

        } else {

            // remember the file until the upload can be started
            hasData = true;
            this.data = data;

        }

    }

    /**
     * Only message code 1 shows a dialog. Any other value does nothing.
     */
    public void showLegendError(int message) {

        if (message == 1) {

            AlertDialog.Builder alert = new AlertDialog.Builder(context);

            alert.setTitle(getResources().getString(R.string.alert_titleError));
            alert.setMessage(getResources().getString(R.string.alert_meldung_errorLegende));
            alert.setCancelable(true);
            alert.setPositiveButton(getResources().getString(R.string.button_newLegend), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                    dialog.dismiss();

                    RosterDatabase dbHelper = new RosterDatabase(getAppContext(MainActivity.this));

                    // A null setting means there is no row for user 1 yet, so it is inserted.
                    // Otherwise the existing row is overwritten. The activity is relaunched after
                    // the write.
                    if (dbHelper.getSetting("multiusershift", 1) == null) {

                        dbHelper.insertSetting("multiusershift", "multiusershift_failed", 1);

                    } else {

                        dbHelper.updateSetting("multiusershift", "multiusershift_failed", 1);

                    }

                    dbHelper.close();

                    relaunch();
                }
            });
            alert.setNegativeButton(getResources().getString(R.string.button_support), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();

                    try {

                        final Dialog load = new Dialog(getAppContext(MainActivity.this));

                        load.setContentView(R.layout.load);
                        load.setTitle(getAppContext(MainActivity.this).getResources().getText(R.string.load_title));
                        load.show();

                        TextView load_txt = (TextView) load.findViewById(R.id.load_info);
                        load_txt.setText(" . . . " +
                                getAppContext(MainActivity.this).getResources().getText(R.string.button_backup) +
                                " - Support");

                        // The load dialog is already showing when it is handed to the task. The
                        // flags and error text mark this backup as a support share for the missing
                        // legend case.
                        BackupTask backupTask =
                                new BackupTask(getAppContext(MainActivity.this),
                                        getResources().getString(R.string.app_name),
                                        load,
                                        MainActivity.this);
                        backupTask.setShareAfter(true);
                        backupTask.setSupport(true);
                        backupTask.setErrorText("missing legend 001");

                        backupTask.execute();
                    } catch (ActivityNotFoundException e) {

                    }
                }
            });

            alert.show();

        }

    }

    /**
     * The title takes its month from getMonthName() and its year from the chosen day's calendar.
     */
    public void showStatistics(int i) {

        Calendar newCal = getDayCalendar(i);
        final Dialog statistik = new Dialog(this);

        statistik.setContentView(R.layout.statistik);
        statistik.setTitle(getMonthName() + " " + newCal.get(Calendar.YEAR));

        ScrollView sc = (ScrollView) statistik.findViewById(R.id.scrollView1);
        sc.getLayoutParams().width = screenWidth - 20;

        StatisticsTableTask stTableTask =
                new StatisticsTableTask(MainActivity.this.context, user_id, firstDayOfWeek, legendEntries, newCal, screenWidth,
                        advancedMenu, statistik);
        stTableTask.execute();

        statistik.show();

        final Button btnClose = (Button) statistik.findViewById(R.id.button_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statistik.dismiss();
            }
        });

    }

    /**
     * i is the day index used by getDayCalendar. This always returns true.
     */
    public boolean showHourCounter(int i) {

        final Dialog std_zaehler = new Dialog(this);

        std_zaehler.setContentView(R.layout.std_zaehler);
        std_zaehler.setTitle(getResources().getText(R.string.stdzaehler));

        // Reference to dialog elements
        TextView ftag = (TextView) std_zaehler.findViewById(R.id.infoFtag);
        TextView datum = (TextView) std_zaehler.findViewById(R.id.datum);
        TextView info1 = (TextView) std_zaehler.findViewById(R.id.info1);
        TextView info2 = (TextView) std_zaehler.findViewById(R.id.info2);
        TextView textInfo = (TextView) std_zaehler.findViewById(R.id.textInfo);
        TextView textView1 = (TextView) std_zaehler.findViewById(R.id.textView1);
        Button button3 = (Button) std_zaehler.findViewById(R.id.button3);
        Button button4 = (Button) std_zaehler.findViewById(R.id.button4);
        EditText editText1 = (EditText) std_zaehler.findViewById(R.id.editText1);
        EditText bemText = (EditText) std_zaehler.findViewById(R.id.editTextBem);
        ImageButton iB = (ImageButton) std_zaehler.findViewById(R.id.imageButton1);
        ScrollView sv = (ScrollView) std_zaehler.findViewById(R.id.scrollView1);

        sv.getLayoutParams().width = screenWidth;

        textInfo.setText(getResources().getString(R.string.stdzaehler_load));

        Calendar pickedCal = getDayCalendar(i);

        datum.setText( formatDate2(pickedCal.get(Calendar.DAY_OF_MONTH), pickedCal.get(Calendar.MONTH) + 1, pickedCal.get(Calendar.YEAR)));

        textView1.setText(Integer.toString(i));
        editText1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        datum.setWidth((screenWidth / 2) - 20);
        info1.setWidth((screenWidth / 2) - 20);
        info2.setWidth((screenWidth / 2) - 20);

        editText1.setWidth((screenWidth / 3) - 20);
        bemText.setWidth(screenWidth - 20);

        if (advancedMenu) {
            String toastText = "";

            RosterDatabase dbHelper = new RosterDatabase(context);

            String state = dbHelper.getSetting("bundesland", user_id);

            if (state != null) {

                // holidayName gets the zero-based month straight from Calendar, unlike the
                // formatDate calls, which add 1.
                HolidayCalendar ftList = new HolidayCalendar(context, pickedCal.get(Calendar.YEAR));

                toastText = ftList.holidayName(pickedCal.get(Calendar.DAY_OF_MONTH), pickedCal.get(Calendar.MONTH), state);
            }

            dbHelper.close();

            // An empty name hides the holiday line. Without advancedMenu its visibility stays as
            // the layout sets it.
            if (toastText.toString().equals("")) {
                ftag.setVisibility(View.GONE);
            } else {
                ftag.setVisibility(View.VISIBLE);
                ftag.setText(toastText);
            }
        }

        TimeTotals timeTotals;

        // Both lookups use the key from formatDate, not the display text of formatDate2, which
        // depends on a setting.
        String choosenDate =
                formatDate(pickedCal.get(Calendar.DAY_OF_MONTH), pickedCal.get(Calendar.MONTH) + 1, pickedCal.get(Calendar.YEAR));

        RosterDatabase dbHelper = new RosterDatabase(context);

        timeTotals = dbHelper.getDutyTime(choosenDate, user_id);

        PlanRecord planEntry = dbHelper.getDutyByDate(choosenDate, user_id);

        if (planEntry != null) {
            bemText.setText(planEntry.getLabel());
        }

        dbHelper.close();

        // The counter dialog is shown only when times exist for the day. Otherwise the alert leads
        // to the shift editor, and the listeners below are still attached to the dialog that was
        // never shown.
        if (timeTotals != null) {

            // The field shows whole hours, a dot, then the rest value as returned by
            // padTwoDigits2, the same form button3 splits again.
            editText1.setText(Integer.toString(timeTotals.getOvertimeHours()) + "." + padTwoDigits2(timeTotals.getRestHours()));
            textView1.setText(Integer.toString(timeTotals.getPlannedHours()));

            WorkHoursTask wTask =
                    new WorkHoursTask(MainActivity.this.context, user_id, firstDayOfWeek, pickedCal, hoursTarget, screenWidth,
                            advancedMenu, std_zaehler);
            wTask.execute();

            std_zaehler.show();

        } else {

            editText1.setText(formatDecimal(0.0));

            AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this.context);
            alert.setTitle(getResources().getString(R.string.alert_title));
            alert.setMessage(getResources().getString(R.string.alert_meldung3));
            alert.setCancelable(true);
            alert.setNeutralButton(context.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                    showEditShiftDialog(i);

                    dialog.dismiss();

                    std_zaehler.dismiss();
                }
            });

            alert.show();

        }

        final Dialog fStd_zaehler = std_zaehler;

        iB.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                final Dialog std_time = new Dialog(getAppContext(MainActivity.this));

                std_time.setContentView(R.layout.timepicker);
                std_time.setTitle(MainActivity.this.getResources().getString(R.string.changetime_title));
                std_time.show();

                final EditText editText1 = (EditText) fStd_zaehler.findViewById(R.id.editText1);
                Button tpok = (Button) std_time.findViewById(R.id.button1);
                Button tpcancel = (Button) std_time.findViewById(R.id.button2);

                final TimePicker tpicker = (TimePicker) std_time.findViewById(R.id.timepicker);

                String checkValue1 = editText1.getText().toString();

                int hour = 0;
                int minute = 0;

                // preset the picker from the decimal hours in the text field
                if (!checkValue1.toString().equals("")) {

                    String[] tmpValues = checkValue1.toString().split("\\.");

                    if (tmpValues.length == 2) {

                        hour = parseIntOf(MainActivity.this, tmpValues[0].toString());
                        // The part after the dot is read as a fraction of an hour, not as minutes:
                        // "7.5" gives 7:30 and "7.25" gives 7:15.
                        minute = (int) (60 * parseDoubleOf(MainActivity.this, "0." + tmpValues[1].toString()));

                    } else if (tmpValues.length == 1) {

                        hour = parseIntOf(MainActivity.this, tmpValues[0].toString());

                    }

                }

                tpicker.setIs24HourView(true);
                tpicker.setCurrentHour(hour);
                tpicker.setCurrentMinute(minute);

                tpok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final EditText editText1 = (EditText) fStd_zaehler.findViewById(R.id.editText1);
                        TimePicker tpicker = (TimePicker) std_time.findViewById(R.id.timepicker);

                        // Clearing focus commits a value still being typed into the picker before
                        // it is read.
                        tpicker.clearFocus();

                        // 7:30 becomes 7.5 decimal hours, and 7:20 becomes 7.333... before
                        // rounding.
                        double hour = ((double) tpicker.getCurrentHour() + ((double) tpicker.getCurrentMinute() / 60));

                        hour = roundDecimal(hour, 2, 0);

                        editText1.setText(formatDouble(MainActivity.this, hour));

                        std_time.dismiss();
                    }
                });

                tpcancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        std_time.dismiss();

                    }
                });

            }

        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView textView1 = (TextView) fStd_zaehler.findViewById(R.id.textView1);
                EditText editText1 = (EditText) fStd_zaehler.findViewById(R.id.editText1);

                EditText editTextBem = (EditText) fStd_zaehler.findViewById(R.id.editTextBem);

                String hoursValue = "";

                // An empty field or a lone dot counts as zero, so the split below still gets two
                // parts.
                if (editText1.getText().toString().equals("") || editText1.getText().toString().equals(".")) {

                    hoursValue = "0.00";

                } else {

                    // The text is parsed and formatted again, so the split sees the string
                    // formatDouble produces.
                    hoursValue = formatDouble(MainActivity.this, parseDoubleOf(MainActivity.this, (editText1.getText().toString())));

                }

                String[] tmpValues = hoursValue.toString().split("\\.");

                TimeTotals timeTotals = new TimeTotals();

                if (tmpValues.length == 2) {

                    timeTotals.setPlannedHours(parseIntOf(MainActivity.this, textView1.getText().toString()));
                    timeTotals.setOvertimeHours(parseIntOf(MainActivity.this, tmpValues[0]));
                    // The digits after the dot are parsed as a plain integer, so "7.50" stores 50.
                    // How many digits formatDouble writes therefore decides the stored value.
                    timeTotals.setRestHours(parseIntOf(MainActivity.this, tmpValues[1]));

                } else if (tmpValues.length == 1) {

                    timeTotals.setPlannedHours(Integer.parseInt(textView1.getText().toString()));

                    if (tmpValues[0].toString().equals("")) {
                        timeTotals.setOvertimeHours(0);
                    } else {
                        timeTotals.setOvertimeHours(parseIntOf(MainActivity.this, tmpValues[0]));
                    }

                    timeTotals.setRestHours(0);

                } else {

                    timeTotals.setOvertimeHours(0);
                    timeTotals.setRestHours(0);

                }

                // textView1 supplies the last argument of updateDutyTime and updateDutyNote, the
                // same position saveTimeRange fills with nr. A value of 0 writes nothing, but the
                // dialog still closes and the layout is refreshed.
                if (timeTotals.getPlannedHours() != 0) {
                    RosterDatabase dbHelper = new RosterDatabase(getAppContext(MainActivity.this));

                    dbHelper.updateDutyTime(timeTotals.getOvertimeHours(), timeTotals.getRestHours(), timeTotals.getPlannedHours());
                    dbHelper.updateDutyNote(editTextBem.getText().toString(), timeTotals.getPlannedHours());

                    dbHelper.close();

                }

                fStd_zaehler.dismiss();

                refreshLayout();
            }
        });

        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fStd_zaehler.dismiss();
            }
        });

        return true;

    }

    /**
     * Each button dismisses the menu and then calls unlockOrientationFor, matching
     * applyOrientation at the start. A new button must do the same.
     */
    public boolean showSubMenu(final int i) {

        applyOrientation();

        final Dialog subMenu = new Dialog(context);

        subMenu.setContentView(R.layout.sub_menu);
        subMenu.setTitle(getResources().getString(R.string.subMenuTitle));

        Button button0 = (Button) subMenu.findViewById(R.id.button_subMenu0);
        Button button1 = (Button) subMenu.findViewById(R.id.button_subMenu1);
        Button button2 = (Button) subMenu.findViewById(R.id.button_subMenu2);
        Button button3 = (Button) subMenu.findViewById(R.id.button_subMenu3);
        Button button4 = (Button) subMenu.findViewById(R.id.button_subMenu4);
        Button cancel = (Button) subMenu.findViewById(R.id.button_abbrechen);

        button0.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showDayDetails(i, false);

                subMenu.dismiss();

                unlockOrientationFor(MainActivity.this);

            }

        });

        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showEditShiftDialog(i);

                subMenu.dismiss();

                unlockOrientationFor(MainActivity.this);

            }

        });

        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Without advanced mode this and the statistics button open openProDialog instead.
                if (isAdvancedMode(MainActivity.this)) {
                    checkIndex(MainActivity.this, i);
                } else {
                    openProDialog(MainActivity.this);
                }

                subMenu.dismiss();

                unlockOrientationFor(MainActivity.this);

            }

        });

        button3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showHourCounter(i);

                subMenu.dismiss();

                unlockOrientationFor(MainActivity.this);

            }

        });

        button4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isAdvancedMode(MainActivity.this)) {
                    showStatistics(i);
                } else {
                    openProDialog(MainActivity.this);
                }

                subMenu.dismiss();

                unlockOrientationFor(MainActivity.this);

            }

        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                subMenu.dismiss();

                unlockOrientationFor(MainActivity.this);

            }

        });

        subMenu.show();

        return true;

    }

    /**
     * Stores the duration of the first range minus the duration of the second. Example: second
     * range 12:00–12:30, first range 08:00–16:00. The second range's 30 minutes move the first
     * range's end to 15:30, which leaves 7 hours 30 minutes. The 30 minutes are stored as 50
     * hundredths, so the stored time is 7 and 50.
     */
    public void saveTimeRange(int hoursFrom_Mo,
                              int minFrom_Mo,
                              int hoursTo_Mo,
                              int minTo_Mo,
                              int hoursFrom,
                              int minFrom,
                              int hoursTo,
                              int minTo,
                              int nr) {

        Calendar cal_mt = Calendar.getInstance();

        // All four calendars start from the current date in the same fixed zone, so each
        // difference below is a plain count of milliseconds between two times on that date or the
        // next.
        cal_mt.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        cal_mt.setFirstDayOfWeek(Calendar.MONDAY);

        Calendar cal_ot = Calendar.getInstance();

        cal_ot.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        cal_ot.setFirstDayOfWeek(Calendar.MONDAY);

        Calendar cal_pt = Calendar.getInstance();

        cal_pt.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        cal_pt.setFirstDayOfWeek(Calendar.MONDAY);

        Calendar cal_dt = Calendar.getInstance();

        cal_dt.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        cal_dt.setFirstDayOfWeek(Calendar.MONDAY);

        cal_pt.set(Calendar.HOUR_OF_DAY, hoursFrom);
        cal_pt.set(Calendar.MINUTE, minFrom);
        cal_pt.set(Calendar.SECOND, 0);

        cal_dt.set(Calendar.HOUR_OF_DAY, hoursTo);
        cal_dt.set(Calendar.MINUTE, minTo);
        cal_dt.set(Calendar.SECOND, 0);

        // an end before the start lies on the next day
        if (hoursFrom > hoursTo || (hoursFrom == hoursTo && minFrom > minTo)) {
            cal_dt.set(Calendar.DATE, cal_dt.get(Calendar.DATE) + 1);
        }

        long soll = cal_dt.getTimeInMillis() - cal_pt.getTimeInMillis();

        // Integer division truncates, so any seconds or milliseconds left over are dropped rather
        // than rounded.
        long hours = soll / (1000 * 60 * 60);
        long minutes = (soll / (1000 * 60)) - (hours * 60);

        if (minutes == 0) {
            minutes = cal_dt.get(Calendar.MINUTE) - cal_pt.get(Calendar.MINUTE);
        }

        cal_mt.set(Calendar.HOUR_OF_DAY, hoursFrom_Mo);
        cal_mt.set(Calendar.MINUTE, minFrom_Mo);
        cal_mt.set(Calendar.SECOND, 0);

        // Minutes can go negative here. Calendar is lenient by default, so 16:00 with minute -30
        // rolls back to 15:30.
        cal_ot.set(Calendar.HOUR_OF_DAY, (hoursTo_Mo - (int) hours));
        cal_ot.set(Calendar.MINUTE, (minTo_Mo - (int) minutes));
        cal_ot.set(Calendar.SECOND, 0);

        // Uses the entered end time of the first range, not the shifted one, to decide whether it
        // runs past midnight.
        if (hoursFrom_Mo > hoursTo_Mo || (hoursFrom_Mo == hoursTo_Mo && minFrom_Mo > minTo_Mo)) {
            cal_ot.set(Calendar.DATE, cal_ot.get(Calendar.DATE) + 1);
        }

        soll = cal_ot.getTimeInMillis() - cal_mt.getTimeInMillis();

        hours = soll / (1000 * 60 * 60);
        minutes = (soll / (1000 * 60)) - (hours * 60);

        if (minutes == 0) {
            minutes = cal_ot.get(Calendar.MINUTE) - cal_mt.get(Calendar.MINUTE);
        }

        // minutes as hundredths of an hour
        double restMinutes = (minutes / 60.0) * 100.0;

        // 20 minutes arrive here as 33.33 and are rounded with 0 as the second argument.
        restMinutes = roundDecimal(restMinutes, 0, 0);

        // Puts back the real end time, so updateDutyHours stores the times as entered and not the
        // shifted end.
        cal_ot.set(Calendar.HOUR_OF_DAY, hoursTo_Mo);
        cal_ot.set(Calendar.MINUTE, minTo_Mo);
        cal_ot.set(Calendar.SECOND, 0);

        RosterDatabase dbHelper = new RosterDatabase(MainActivity.this.context);

        dbHelper.updateDutyTime((int) hours, (int) restMinutes, nr);
        dbHelper.updateDutyHours(cal_mt.get(Calendar.HOUR_OF_DAY),
                cal_mt.get(Calendar.MINUTE),
                cal_ot.get(Calendar.HOUR_OF_DAY),
                cal_ot.get(Calendar.MINUTE),
                cal_pt.get(Calendar.HOUR_OF_DAY),
                cal_pt.get(Calendar.MINUTE),
                cal_dt.get(Calendar.HOUR_OF_DAY),
                cal_dt.get(Calendar.MINUTE),
                nr);

        dbHelper.close();

    }

    public void fetchHolidays(String jahr, String land, String bundesland) {

        // Lets this thread do network access without StrictMode rejecting it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        try {

            HolidayFetchTask holidayFetchTask = new HolidayFetchTask(MainActivity.this, this);

            holidayFetchTask.fetchHolidays("https://www.roster.example/api/api_ferien.php?k=YOUR_API_KEY&j=" +
                    jahr +
                    "&l=" +
                    land +
                    "&bl=" +
                    bundesland);

            holidayFetchTask.execute();

        } catch (Exception e) {

            Log.e("Mein Dienstplan", "Ferien Error: " + e.getMessage());

        }

    }

    /**
     * month is 1-based. Setting "1" gives day/month/year, "2" gives month/day/year, and null or
     * any other value gives day.month.year. Day 5, month 3 gives 05/03, 03/05 or 05.03, after the
     * day name.
     */
    public String formatDate2(int day, int month, int year) {

        Calendar cal = Calendar.getInstance();

        cal.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        cal.setFirstDayOfWeek(firstDayOfWeek);
        // Calendar months start at 0, hence the -1.
        cal.set(year, month - 1, day);

        String dayName = getDayName(cal);

        RosterDatabase dbHelper = new RosterDatabase(context);
        String dateFormat = dbHelper.getSetting("datumformat", user_id);
        dbHelper.close();

        if (dateFormat == null) {

            return dayName +
                    " " +
                    String.format("%02d", day) +
                    "." +
                    String.format("%02d", month) +
                    "." +
                    Integer.toString(year);

        } else if (dateFormat.toString().equals("1")) {

            return dayName +
                    " " +
                    String.format("%02d", day) +
                    "/" +
                    String.format("%02d", month) +
                    "/" +
                    Integer.toString(year);

        } else if (dateFormat.toString().equals("2")) {

            return dayName +
                    " " +
                    String.format("%02d", month) +
                    "/" +
                    String.format("%02d", day) +
                    "/" +
                    Integer.toString(year);

        } else {

            return dayName +
                    " " +
                    String.format("%02d", day) +
                    "." +
                    String.format("%02d", month) +
                    "." +
                    Integer.toString(year);

        }

    }

    /**
     * Fills users only. legendEntries is not touched here.
     */
    public void loadLegends() {

        RosterDatabase legendHelper = new RosterDatabase(context);

        users = legendHelper.getUsers();

        legendHelper.close();

    }

    /**
     * The index counts days from 43 days before the current date, so index 43 is the same day as
     * calendar. Lenient Calendar carries the sum across month and year ends. Example: on the 10th,
     * index 0 falls 43 days earlier.
     */
    public Calendar getDayCalendar(int i) {

        Calendar cal = Calendar.getInstance();

        cal.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        cal.setFirstDayOfWeek(firstDayOfWeek);
        // Only the date changes. The time of day stays that of Calendar.getInstance().
        cal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), (calendar.get(Calendar.DATE) - 43) + i);

        return cal;
    }
}
