package de.mivarix.MeinDienstplan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import de.mivarix.MeinDienstplan.views.MyHexPicker;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import app.roster.CalendarDeleteTask;
import app.roster.SwipeListener;
import app.roster.PlanRecord;
import app.roster.RosterDatabase;
import settings.Settings2;

public class MainActivity extends Activity {
    //region Felder
    private int pendingCount = 0, lastSelection = -1, counter = 0, cellIndex = 0, listItemCount = 0, lastSelectedCount = 0, firstDayOfWeek = Calendar.MONDAY;
    private boolean autoSave = false, advancedMenu = false, busy = false, bemerkungVisible = false, hasData = false, dropboxPending = false;
    private java.io.File pendingFile = null;
    private String currentTitle, shareText = "";
    private double hoursFactor = 0;
    /**
     * These three calendars start at the moment the activity instance is created. today picks the
     * month that exportIcs exports, and todayCalendar supplies the timestamps.
     */
    private Calendar today = Calendar.getInstance();
    private Calendar calendar = Calendar.getInstance();
    private Calendar todayCalendar = Calendar.getInstance();
    /**
     * This stays null until it is assigned. exportIcs, openColorPicker and showDeliveryConfirm
     * dereference it, so it must be set before any of them runs.
     */
    private Context context = null;
    private Settings2 helper;
    private SwipeListener dataStore;
    //endregion

    private boolean exportIcs() {
        // The export runs only when advancedMenu is set; otherwise the pro-only dialog is shown.
        // The method returns true in both cases.
        if (advancedMenu) {
            final String APP_NAME = getResources().getString(R.string.app_name);
            Calendar dtA = Calendar.getInstance();
            // Month boundaries are taken in the Berlin zone whatever the device zone is. The set()
            // below changes only the date and keeps the current time of day.
            dtA.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
            dtA.setFirstDayOfWeek(firstDayOfWeek);
            dtA.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
            String dateStart = formatDate(1, dtA.get(Calendar.MONTH) + 1, dtA.get(Calendar.YEAR));
            dtA.set(Calendar.DAY_OF_MONTH, 1);
            // The day is set to 1 before the month moves forward, so a current day such as the
            // 31st cannot push the date past the next month. For December, month 12 rolls over to
            // January of the following year.
            dtA.set(Calendar.MONTH, (dtA.get(Calendar.MONTH) + 1));
            // Tag -1 des Folgemonats ist der vorletzte Tag des Monats, +1 ergibt den letzten Tag
            dtA.set(Calendar.DAY_OF_MONTH, -1);
            // Calendar.MONTH is 0-based, hence the +1 on the month. If today is 15 Feb 2024, the
            // calendar goes to 1 Mar 2024, day -1 gives 28 Feb, and the +1 gives 29. If today is
            // 15 Dec 2024, it goes to 1 Jan 2025, day -1 gives 30 Dec 2024, and the end is the
            // 31st of month 12 in 2024.
            String dateEnd = formatDate((dtA.get(Calendar.DAY_OF_MONTH) + 1), dtA.get(Calendar.MONTH) + 1, dtA.get(Calendar.YEAR));
            RosterDatabase dienstplanDB = new RosterDatabase(context);
            List<PlanRecord> items = dienstplanDB.getDutiesInRange(dateStart, dateEnd);
            String s = "";
            // Anfang
            s = s + "BEGIN:VCALENDAR\n";                                                       // Protokollzeile 1
            s = s + "PRODID:MeinDienstplan_App//roster-app.example//DE\n";                     // Protokollzeile 2
            s = s + "VERSION:2.0\n";                                                           // Protokollzeile 3 - also Version 2.0
            s = s + "BEGIN:VTIMEZONE\n";                                                       // Protokollzeile 4 - TIMEZONE-Block starten
            s = s + "TZID:Europe/Berlin\n";                                                    // Protokollzeile 5 - Timezone
            s = s + "LAST-MODIFIED:20201011T015911Z\n";                                        // Protokollzeile 6 - Wann wurde die Berlin letzt bearbeitet
            s = s + "TZURL:http://tzurl.org/zoneinfo/Europe/Berlin\n";                         // Protokollzeile 7 - URL der Zeitzonen-Info
            s = s + "X-LIC-LOCATION:Europe/Berlin\n";                                          // Protokollzeile 8 - Lage der Zeitzone
            s = s + "X-PROLEPTIC-TZNAME:LMT\n";                                                // Protokollzeile 9 - Namensgebung
            s = s + "BEGIN:STANDARD\n";                                                        // Protokollzeile 10 - Info starten
            s = s + "TZNAME:CET\n";                                                            // Protokollzeile 11 - Name der Zeitzone
            s = s + "TZOFFSETFROM:+005328\n";                                                  // Protokollzeile 12 - Offset von ...
            s = s + "TZOFFSETTO:+0100\n";                                                      // Protokollzeile 13 - Offset auf ...
            s = s + "DTSTART:18930401T000000\n";                                               // Protokollzeile 14 - Gilt ab ...
            s = s + "END:STANDARD\n";                                                          // Protokollzeile 15 - Ende der Info
            s = s + "BEGIN:DAYLIGHT\n";                                                        // Protokollzeile 16 - Info Sommerzeit...
            s = s + "TZNAME:CEST\n";                                                           // Protokollzeile 17 - Name der Sommerzeit
            s = s + "TZOFFSETFROM:+0100\n";                                                    // Protokollzeile 18 - Offset von ...
            s = s + "TZOFFSETTO:+0200\n";                                                      // Protokollzeile 19 - Offset auf ...
            s = s + "DTSTART:19160430T230000\n";                                               // Protokollzeile 20 - Start der Sommerzeit
            s = s + "RDATE:19400401T020000\n";                                                 // Protokollzeile 21
            s = s + "RDATE:19430329T020000\n";                                                 // Protokollzeile 22
            s = s + "RDATE:19460414T020000\n";                                                 // Protokollzeile 23
            s = s + "RDATE:19470406T030000\n";                                                 // Protokollzeile 24
            s = s + "RDATE:19480418T020000\n";                                                 // Protokollzeile 25
            s = s + "RDATE:19490410T020000\n";                                                 // Protokollzeile 26
            s = s + "RDATE:19800406T020000\n";                                                 // Protokollzeile 27
            s = s + "END:DAYLIGHT\n";                                                          // Protokollzeile 28
            s = s + "BEGIN:STANDARD\n";                                                        // Protokollzeile 29 - Info Normalzeit...
            s = s + "TZNAME:CET\n";                                                            // Protokollzeile 30 - Name der Normalzeit
            s = s + "TZOFFSETFROM:+0200\n";                                                    // Protokollzeile 31 - Offset von ...
            s = s + "TZOFFSETTO:+0100\n";                                                      // Protokollzeile 32 - Offset auf ...
            s = s + "DTSTART:19161001T010000\n";                                               // Protokollzeile 33 - Start der Normalzeit
            s = s + "RDATE:19421102T030000\n";                                                 // Protokollzeile 34
            s = s + "RDATE:19431004T030000\n";                                                 // Protokollzeile 35
            s = s + "RDATE:19441002T030000\n";                                                 // Protokollzeile 36
            s = s + "RDATE:19451118T030000\n";                                                 // Protokollzeile 37
            s = s + "RDATE:19461007T030000\n";                                                 // Protokollzeile 38
            s = s + "END:STANDARD\n";                                                          // Protokollzeile 39
            s = s + "BEGIN:DAYLIGHT\n";                                                        // Protokollzeile 40
            s = s + "TZNAME:CEST\n";                                                           // Protokollzeile 41
            s = s + "TZOFFSETFROM:+0100\n";                                                    // Protokollzeile 42
            s = s + "TZOFFSETTO:+0200\n";                                                      // Protokollzeile 43
            s = s + "DTSTART:19170416T020000\n";                                               // Protokollzeile 44
            s = s + "RRULE:FREQ=YEARLY;BYMONTH=4;BYDAY=3MO;UNTIL=19180415T010000Z\n";          // Protokollzeile 45
            s = s + "END:DAYLIGHT\n";                                                          // Protokollzeile 46
            s = s + "BEGIN:STANDARD\n";                                                        // Protokollzeile 47
            s = s + "TZNAME:CET\n";                                                            // Protokollzeile 48
            s = s + "TZOFFSETFROM:+0200\n";                                                    // Protokollzeile 49
            s = s + "TZOFFSETTO:+0100\n";                                                      // Protokollzeile 50
            s = s + "DTSTART:19170917T030000\n";                                               // Protokollzeile 51
            s = s + "RRULE:FREQ=YEARLY;BYMONTH=9;BYDAY=3MO;UNTIL=19180916T010000Z\n";          // Protokollzeile 52
            s = s + "END:STANDARD\n";                                                          // Protokollzeile 53
            s = s + "BEGIN:DAYLIGHT\n";                                                        // Protokollzeile 54
            s = s + "TZNAME:CEST\n";                                                           // Protokollzeile 55
            s = s + "TZOFFSETFROM:+0100\n";                                                    // Protokollzeile 56
            s = s + "TZOFFSETTO:+0200\n";                                                      // Protokollzeile 57
            s = s + "DTSTART:19440403T020000\n";                                               // Protokollzeile 58
            s = s + "RRULE:FREQ=YEARLY;BYMONTH=4;BYDAY=1MO;UNTIL=19450402T010000Z\n";          // Protokollzeile 59
            s = s + "END:DAYLIGHT\n";                                                          // Protokollzeile 60
            s = s + "BEGIN:DAYLIGHT\n";                                                        // Protokollzeile 61
            s = s + "TZNAME:CEMT\n";                                                           // Protokollzeile 62
            s = s + "TZOFFSETFROM:+0200\n";                                                    // Protokollzeile 63
            s = s + "TZOFFSETTO:+0300\n";                                                      // Protokollzeile 64
            s = s + "DTSTART:19450524T020000\n";                                               // Protokollzeile 65
            s = s + "RDATE:19470511T030000\n";                                                 // Protokollzeile 66
            s = s + "END:DAYLIGHT\n";                                                          // Protokollzeile 67
            s = s + "BEGIN:DAYLIGHT\n";                                                        // Protokollzeile 68
            s = s + "TZNAME:CEST\n";                                                           // Protokollzeile 69
            s = s + "TZOFFSETFROM:+0300\n";                                                    // Protokollzeile 70
            s = s + "TZOFFSETTO:+0200\n";                                                      // Protokollzeile 71
            s = s + "DTSTART:19450924T030000\n";                                               // Protokollzeile 72
            s = s + "RDATE:19470629T030000\n";                                                 // Protokollzeile 73
            s = s + "END:DAYLIGHT\n";                                                          // Protokollzeile 74
            s = s + "BEGIN:STANDARD\n";                                                        // Protokollzeile 75
            s = s + "TZNAME:CET\n";                                                            // Protokollzeile 76 - Wir sind wieder in der normalen Zeit...
            s = s + "TZOFFSETFROM:+0100\n";                                                    // Protokollzeile 77
            s = s + "TZOFFSETTO:+0100\n";                                                      // Protokollzeile 78
            s = s + "DTSTART:19460101T000000\n";                                               // Protokollzeile 79
            s = s + "RDATE:19800101T000000\n";                                                 // Protokollzeile 80
            s = s + "END:STANDARD\n";                                                          // Protokollzeile 81
            s = s + "BEGIN:STANDARD\n";                                                        // Protokollzeile 82
            s = s + "TZNAME:CET\n";                                                            // Protokollzeile 83
            s = s + "TZOFFSETFROM:+0200\n";                                                    // Protokollzeile 84
            s = s + "TZOFFSETTO:+0100\n";                                                      // Protokollzeile 85
            s = s + "DTSTART:19471005T030000\n";                                               // Protokollzeile 86
            s = s + "RRULE:FREQ=YEARLY;BYMONTH=10;BYDAY=1SU;UNTIL=19491002T010000Z\n";         // Protokollzeile 87
            s = s + "END:STANDARD\n";                                                          // Protokollzeile 88
            s = s + "BEGIN:STANDARD\n";                                                        // Protokollzeile 89
            s = s + "TZNAME:CET\n";                                                            // Protokollzeile 90
            s = s + "TZOFFSETFROM:+0200\n";                                                    // Protokollzeile 91
            s = s + "TZOFFSETTO:+0100\n";                                                      // Protokollzeile 92
            s = s + "DTSTART:19800928T030000\n";                                               // Protokollzeile 93
            s = s + "RRULE:FREQ=YEARLY;BYMONTH=9;BYDAY=-1SU;UNTIL=19950924T010000Z\n";         // Protokollzeile 94
            s = s + "END:STANDARD\n";                                                          // Protokollzeile 95
            // The two open-ended rules from here on are the ones still in force. The clock
            // switches to CEST on the last Sunday of March at 02:00 and back to CET on the last
            // Sunday of October at 03:00. All components above this one end in past years.
            s = s + "BEGIN:DAYLIGHT\n";                                                        // Protokollzeile 96
            s = s + "TZNAME:CEST\n";                                                           // Protokollzeile 97
            s = s + "TZOFFSETFROM:+0100\n";                                                    // Protokollzeile 98
            s = s + "TZOFFSETTO:+0200\n";                                                      // Protokollzeile 99
            s = s + "DTSTART:19810329T020000\n";                                               // Protokollzeile 100
            s = s + "RRULE:FREQ=YEARLY;BYMONTH=3;BYDAY=-1SU\n";                                // Protokollzeile 101
            s = s + "END:DAYLIGHT\n";                                                          // Protokollzeile 102
            s = s + "BEGIN:STANDARD\n";                                                        // Protokollzeile 103
            s = s + "TZNAME:CET\n";                                                            // Protokollzeile 104
            s = s + "TZOFFSETFROM:+0200\n";                                                    // Protokollzeile 105
            s = s + "TZOFFSETTO:+0100\n";                                                      // Protokollzeile 106
            s = s + "DTSTART:19961027T030000\n";                                               // Protokollzeile 107
            s = s + "RRULE:FREQ=YEARLY;BYMONTH=10;BYDAY=-1SU\n";                               // Protokollzeile 108
            s = s + "END:STANDARD\n";                                                          // Protokollzeile 109
            s = s + "END:VTIMEZONE\n";                                                         // Protokollzeile 110 - Ende der Zeitzonen
            // This is the local fields of todayCalendar in the form yyyyMMdd, T, HHmmss. For
            // example, 5 Mar 2024 07:08:09 gives "20240305T070809". The same value is reused for
            // DTSTAMP, CREATED and LAST-MODIFIED.
            String dts = String.valueOf(todayCalendar.get(Calendar.YEAR)) + padTwoDigits(todayCalendar.get(Calendar.MONTH) + 1) + padTwoDigits(todayCalendar.get(Calendar.DAY_OF_MONTH)) + "T" + padTwoDigits(todayCalendar.get(Calendar.HOUR_OF_DAY)) + padTwoDigits(todayCalendar.get(Calendar.MINUTE)) + padTwoDigits(todayCalendar.get(Calendar.SECOND));
            // Inhalt der Termine
            for (int iIOS = 0; iIOS < items.size(); iIOS++) {
                Calendar dt = Calendar.getInstance();
                dt.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
                dt.setFirstDayOfWeek(firstDayOfWeek);
                // The stored date is split as year.month.day, so "2024.3.5" gives dts2 "20240305".
                // A date with fewer than three parts throws ArrayIndexOutOfBoundsException.
                String[] d = items.get(iIOS).getDate().split("\\.");
                String dts2 = d[0] + padTwoDigits(parseIntSafe(d[1])) + padTwoDigits(parseIntSafe(d[2]));
                String endday = (d[0] + padTwoDigits(parseIntSafe(d[1])) + padTwoDigits(parseIntSafe(d[2]) + 1));
                // The result is used as [hour, minute], with index 0 as the hour and index 1 as
                // the minute.
                int[] dDPsplitted = parseHoursParts(items.get(iIOS).getGroup().getStartTime());
                int[] dDPsplitted2 = parseHoursParts(items.get(iIOS).getGroup().getEndTime());
                String dtStart;
                String dtEnd;
                // Only the hour parts are checked. Any group whose start hour and end hour are
                // both 0 becomes an all-day event with no DTEND line.
                if (dDPsplitted[0] == 0 && dDPsplitted2[0] == 0)   // Ganztagstermin, wenn Beginn und Ende 0 sind
                {
                    endday = d[0] + padTwoDigits(parseIntSafe(d[1])) + padTwoDigits(parseIntSafe(d[2]) + 1);
                    dtStart = "DTSTART;VALUE=DATE:" + dts2;
                    dtEnd = "";
                } else    // Normaler Termin mit Beginn- und Endzeit
                {
                    endday = d[0] + padTwoDigits(parseIntSafe(d[1])) + padTwoDigits(parseIntSafe(d[2]));
                    dtStart = "DTSTART:" + dts2 + "T" + items.get(iIOS).getGroup().getIcsStartTime();
                    dtEnd = "DTEND:" + endday + "T" + items.get(iIOS).getGroup().getIcsEndTime();
                    dt.set(Calendar.HOUR_OF_DAY, dDPsplitted[0]);
                    dt.set(Calendar.MINUTE, dDPsplitted[1]);
                    long millisA = dt.getTimeInMillis();
                    dt.set(Calendar.HOUR_OF_DAY, dDPsplitted2[0]);
                    dt.set(Calendar.MINUTE, dDPsplitted2[1]);
                    long millisD = dt.getTimeInMillis();
                    // Start and end are both set on the same calendar day, and they keep the same
                    // leftover seconds, so only the clock times decide the result. A 22:00 to
                    // 06:00 duty makes millisA larger and moves DTEND to the next day. Equal start
                    // and end times stay on the same day.
                    if (millisA > millisD) {
                        // Dienst über Mitternacht: Ende am Folgetag
                        endday = d[0] + padTwoDigits(parseIntSafe(d[1])) + padTwoDigits(parseIntSafe(d[2]) + 1);
                        dtStart = "DTSTART:" + dts2 + "T" + items.get(iIOS).getGroup().getIcsStartTime();
                        dtEnd = "DTEND:" + endday + "T" + items.get(iIOS).getGroup().getIcsEndTime();
                    }
                }
                s = s + "BEGIN:VEVENT\n";
                s = s + dtStart + "\n";
                // The != compares references, not contents. The all-day branch assigns the literal
                // "", which is always the same interned instance. The timed branch builds a new
                // string. So DTEND is written only for timed events.
                if (dtEnd != "") s = s + dtEnd + "\n";
                s = s + "DTSTAMP:" + dts + "Z\n";
                // The UID is built only from the entry's year, month and day. Exporting the same
                // date again gives the same UID.
                s = s + "UID:de.mivarix.MeinDienstplan" + items.get(iIOS).getYear() + items.get(iIOS).getMonth() + items.get(iIOS).getDay() + "\n";
                s = s + "CREATED:" + dts + "Z\n";
                s = s + "DESCRIPTION:" + items.get(iIOS).getGroup().getName() + "\nDieser Eintrag ist mit folgender App erstellt: Mein Dienstplan\nhttps://play.google.com/store/apps/details?id=de.mivarix.MeinDienstplan\n";
                s = s + "LAST-MODIFIED:" + dts + "Z\n";
                s = s + "LOCATION:\n";
                s = s + "STATUS:CONFIRMED\n";
                s = s + "SUMMARY:" + items.get(iIOS).getGroup().getName() + "\n";
                s = s + "TRANSP:OPAQUE\n";
                s = s + "CATEGORIES:MeinDienstplan\n";
                s = s + "END:VEVENT\n";
            }
            // Ende
            s = s + "END:VCALENDAR\n";                                                         // Protokollzeile letzte Zeile
            // Verzeichnis bestimmen
            java.io.File f = null;
            boolean isWriteable = false;
            if (Environment.getExternalStorageDirectory().canWrite()) {
                f = new java.io.File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + APP_NAME + "/");
                isWriteable = true;
            }
            // This runs after the storage-root check, so on API 29 and later the app's own
            // Documents folder always replaces f. If neither check applies, nothing is written or
            // shared, and the method still returns true.
            if (Build.VERSION.SDK_INT >= 29) {
                f = new java.io.File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/" + APP_NAME + "/");
                isWriteable = true;
            }
            if (isWriteable) {
                f.mkdirs();
                // There is one file per month name. FileOutputStream truncates an existing file,
                // so exporting the same month again overwrites it.
                java.io.File fi = new java.io.File(f + "/" + APP_NAME + "_" + getMonthName() + ".ics");
                try {
                    OutputStreamWriter f2 = new OutputStreamWriter(new FileOutputStream(fi), "UTF-8");
                    f2.append(s);
                    f2.close();
                } catch (FileNotFoundException e) {
                    Log.e("Dienstplan", e.getMessage(), e);
                } catch (IOException e) {
                    Log.e("Dienstplan", e.getMessage(), e);
                }
                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // paths set up for this provider authority. Both directory choices above therefore
                // have to be covered by that setup.
                Uri uri = FileProvider.getUriForFile(this, "de.mivarix.MeinDienstplan.provider", fi);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/Calendar");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject) + " " + getMonthName());
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_button_ics)));
            }
        } else showProOnlyDialog();
        return true;
    }

    /**
     * Classes in this package use this static setter to reach the private hoursFactor, which stays
     * 0 until it is called.
     */
    static void setScale2(MainActivity mainActivity, double hoursFactor) {
        mainActivity.hoursFactor = hoursFactor;
    }

    /**
     * The color is expected as "#RRGGBB", with characters 1 to 6 read as red, green and blue in
     * hex. It counts as dark only when all three channels are at most 50 (0x32). So "#303030"
     * returns false, while "#330000" returns true because 0x33 is 51. A shorter string throws
     * StringIndexOutOfBoundsException, and non-hex digits throw NumberFormatException.
     */
    private boolean isLightColor(String color) {
        String rd = color.substring(1, 3);
        String gn = color.substring(3, 5);
        String bl = color.substring(5, 7);
        int rdI = Integer.valueOf(rd, 16);
        int gnI = Integer.valueOf(gn, 16);
        int blI = Integer.valueOf(bl, 16);
        if (rdI <= 50 && gnI <= 50 && blI <= 50) return false;
        return true;
    }

    /**
     * This captures the drawing cache of the whole root view. It uses the same directory choice as
     * exportIcs, so on API 29 and later the app's Documents folder always wins.
     */
    private boolean shareScreenshot() {
        final String APP_NAME = getResources().getString(R.string.app_name);
        View v1 = findViewById(android.R.id.content).getRootView();
        v1.setDrawingCacheEnabled(true);
        Bitmap bm = v1.getDrawingCache();
        boolean isWriteable = false;
        java.io.File f = null;
        if (Environment.getExternalStorageDirectory().canWrite()) {
            f = new java.io.File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + APP_NAME + "/");
            isWriteable = true;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            f = new java.io.File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/" + APP_NAME + "/");
            isWriteable = true;
        }
        if (isWriteable) {
            f.mkdirs();
            java.io.File fi = new java.io.File(f + "/" + APP_NAME + "_" + getMonthName() + ".png");
            try {
                FileOutputStream f2 = new FileOutputStream(fi);
                // PNG is lossless, so the quality value 100 has no effect for this format.
                bm.compress(Bitmap.CompressFormat.PNG, 100, f2);
                f2.flush();
                f2.close();
            } catch (FileNotFoundException e) {
                Log.e("Dienstplan", e.getMessage(), e);
            } catch (IOException e) {
                Log.e("Dienstplan", e.getMessage(), e);
            }
            Uri uri = FileProvider.getUriForFile(this, "de.mivarix.MeinDienstplan.provider", fi);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject) + " " + getMonthName());
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_button_bild)));
        }
        return true;
    }

    /**
     * This returns the autoSave flag.
     */
    static boolean getLoaded(MainActivity mainActivity) {
        return mainActivity.autoSave;
    }

    static void setFileTag(MainActivity mainActivity, String fTag) {
        mainActivity.currentTitle = fTag;
    }

    private boolean isEnabled() {
        return true;
    }

    private boolean shareByMail() {
        Intent Email = new Intent(Intent.ACTION_SEND);
        Email.setType("text/plain");
        Email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject) + " " + getMonthName());
        // shareText is sent exactly as stored. It starts as an empty string, so the mail body is
        // empty until it is filled.
        Email.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(Email, getResources().getString(R.string.share_button_mail)));
        return true;
    }

    /**
     * This returns the field itself, not a copy. A caller that changes it also changes the month
     * that exportIcs exports.
     */
    static Calendar getWeekStart(MainActivity mainActivity) {
        return mainActivity.today;
    }

    /**
     * This writes the value into lastSelectedCount.
     */
    static void setSelectedMonth(MainActivity mainActivity, int selectedMonth) {
        mainActivity.lastSelectedCount = selectedMonth;
    }

    static Context getAppContext(MainActivity mainActivity) {
        return mainActivity.context;
    }

    /**
     * This writes the value into counter.
     */
    static void setPageIndex2(MainActivity mainActivity, int counter) {
        mainActivity.counter = counter;
    }

    /**
     * The picker starts from the current SeekBar positions. The SeekBars are updated only on
     * confirm, and cancel leaves them as they were.
     */
    private void openColorPicker(SeekBar et_rot, SeekBar et_gruen, SeekBar et_blau) {
        final Dialog hexDialog = new Dialog(this.context);
        hexDialog.setContentView(R.layout.farbehexpicker);
        hexDialog.setTitle(getResources().getString(R.string.farbehexpicker_title));
        hexDialog.show();
        final MyHexPicker hexPicker = (MyHexPicker) hexDialog.findViewById(R.id.hexPicker);
        Button checkButton = (Button) hexDialog.findViewById(R.id.button1);
        Button cancelButton = (Button) hexDialog.findViewById(R.id.button2);
        hexPicker.setRotWert(et_rot.getProgress());
        hexPicker.setGruenWert(et_gruen.getProgress());
        hexPicker.setBlauWert(et_blau.getProgress());
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Für die Farbwerte, erst wenn sie mit Okay bestätigt wurden
                MyHexPicker hP = (MyHexPicker) hexDialog.findViewById(R.id.hexPicker);
                int iRed = hP.getRotWert();
                int iGreen = hP.getGruenWert();
                int iBlue = hP.getBlauWert();
                et_rot.setProgress(iRed);
                et_gruen.setProgress(iGreen);
                et_blau.setProgress(iBlue);
                hexDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hexDialog.dismiss();
            }
        });
    }

    /**
     * This returns listItemCount.
     */
    static int getRows(MainActivity mainActivity) {
        return mainActivity.listItemCount;
    }

    /**
     * This writes the value into lastSelection.
     */
    static void setSelectedId(MainActivity mainActivity, int selectedId) {
        mainActivity.lastSelection = selectedId;
    }

    /**
     * The dialog is cancelable, so back or an outside tap closes it just like "no". The task is
     * started only on "yes".
     */
    private void showDeliveryConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.alert_title));
        builder.setMessage(context.getResources().getString(R.string.alert_meldung_auslieferung));
        builder.setCancelable(true);
        builder.setNegativeButton(context.getResources().getString(R.string.button_nein), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(context.getResources().getString(R.string.button_ja), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The task gets the activity's stored context field, which must already be set
                // when the user confirms.
                new CalendarDeleteTask(getAppContext(MainActivity.this), MainActivity.this, getWeekStartDay(MainActivity.this), 0).execute();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * This returns cellIndex.
     */
    static int getCount(MainActivity mainActivity) {
        return mainActivity.cellIndex;
    }

    /**
     * This writes the value into pendingCount.
     */
    static void setColumnCount(MainActivity mainActivity, int columnCount) {
        mainActivity.pendingCount = columnCount;
    }
}
