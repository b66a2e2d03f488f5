/*
 * Shows one user's shift plan for a whole year and shares it as plain text, as a CSV file or as a
 * PNG image. onCreate first checks the stored privacy consent and compares this app's signature
 * with a license package. Only on a match does it load the week-start and current-user settings
 * and call refreshLayout. refreshLayout sizes the navigation, wires every button and hands the
 * displayed year, the user and the sizes to YearViewTask behind a loading dialog. currentCalendar
 * is the shared state: the year buttons and resetToToday move its year and rebuild the view, and
 * the exports read it. updateOrientation pins the orientation while work runs and
 * applyOrientationLock releases it, unless the device or the launch already fixed it.
 */
package de.mivarix.MeinDienstplan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import app.roster.CalendarWidgetTask;
import app.roster.PlanRecord;
import app.roster.RosterDatabase;
import app.roster.TeamEntry;
import app.roster.YearViewTask;

/**
 * The activity keeps the selected user, the displayed year and the screen-derived sizes in fields,
 * and the view follows a change to any of them only after refreshLayout runs again.
 */
public class YearActivity extends Activity
{

    /**
     * Set in onCreate from a package signature comparison; while it is false the options menu gets
     * no items and no settings, layout or data are loaded.
     */
    private boolean licensed = false;
    /**
     * Prefix shared by both consent keys, which are stored in the private preferences file opened
     * in onCreate.
     */
    private static String prefsPrefix = "de.mivarix.meindienstplan.";
    /**
     * Key for the consent text; onCreate treats any value other than "Zugestimmt" as not agreed,
     * and a missing key reads as "Abgelehnt".
     */
    private static String prefsConsentKey = prefsPrefix + "prefs_name_datenschutz";
    /**
     * Key for the day of agreement in encodeDate form; 0 is written on decline and is also the
     * default when the key is missing.
     */
    private static String prefsConsentDateKey = prefsPrefix + "prefs_name_datum";
    /**
     * True when system auto-rotate is off or the activity was started with a fixed orientation;
     * updateOrientation and applyOrientationLock then leave the orientation alone.
     */
    private boolean orientationLocked = false;

    /**
     * Screen size in pixels and the cell size derived from it are recomputed on every
     * refreshLayout call and passed to YearViewTask; consentDate mirrors the stored preference.
     */
    private int buttonSize, screenWidth, screenHeight, cellSize, consentDate;
    /**
     * Holds a Calendar weekday constant; onCreate replaces it from the firstday setting, and
     * alignToWeekStart only tells apart the values 1, 7 and anything else.
     */
    private int firstDayOfWeek = Calendar.MONDAY;

    // Objekte für Diesntplan
    private Calendar weekCalendar = Calendar.getInstance();
    /**
     * Only alignToWeekStart reads monthCalendar, and only for its month.
     */
    private Calendar monthCalendar = Calendar.getInstance();
    /**
     * The displayed year comes from this calendar; the year buttons and resetToToday move it, the
     * CSV and image file names read it, and it is passed to both background tasks.
     */
    private Calendar currentCalendar = Calendar.getInstance();

    private SharedPreferences prefs;
    private String consent;
    /**
     * Set to this activity in onCreate; dialogs and database helpers are built from it, so it must
     * be assigned before any of them.
     */
    private Context context;

    /**
     * Stays 1 until onCreate reads aktueller_user; settings such as we_tage and tag_std are looked
     * up for this id.
     */
    private int userId = 1;
    private String userName = "";

    /**
     * Returns 0 for any string Double.parseDouble rejects, null included, and logs the error, so
     * callers cannot tell a failed parse from a real zero.
     */
    private double parseDoubleSafe(String value) {
        double result = 0;
        try {
            result = Double.parseDouble(value);
        } catch(Exception e) {
            result = 0;
            Log.e("Mein Dienstplan", e.toString());
        }
        return result;
    }

    /**
     * Same contract as parseDoubleSafe for ints: a rejected or null string gives 0 and a log
     * entry.
     */
    private int parseIntSafe(String value) {
        int result = 0;
        try {
            result = Integer.parseInt(value);
        } catch(Exception e) {
            result = 0;
            Log.e("Mein Dienstplan", e.toString());
        }
        return result;
    }

    /**
     * Hands the orientation back to the sensor after updateOrientation has pinned it; when
     * orientationLocked is set it does nothing, so a fixed choice from the system or the launch is
     * kept.
     */
    private void applyOrientationLock() {
        if(!this.orientationLocked) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Moves weekCalendar, not cal, to a day in cal's month while keeping weekCalendar's own year.
     * The day number comes from weekCalendar's current weekday. Values of 0 or below roll back
     * into the previous month through Calendar's lenient set. Example with a Monday start: if
     * weekCalendar is on a Wednesday (3), the day becomes 0, which resolves to the last day of the
     * month before cal's month.
     */
    private void alignToWeekStart(Calendar cal) {
        // Sunday start: Sunday maps to day 1, and each later weekday goes one day further back,
        // down to -5 for Saturday.
        if(this.firstDayOfWeek == 1) {
            switch(this.weekCalendar.get(Calendar.DAY_OF_WEEK)) {
                case 1:
                    this.weekCalendar.set(this.weekCalendar.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
                    break;
                case 2:
                    this.weekCalendar.set(this.weekCalendar.get(Calendar.YEAR), cal.get(Calendar.MONTH), 0);
                    break;
                case 3:
                    this.weekCalendar.set(this.weekCalendar.get(Calendar.YEAR), cal.get(Calendar.MONTH), -1);
                    break;
                case 4:
                    this.weekCalendar.set(this.weekCalendar.get(Calendar.YEAR), cal.get(Calendar.MONTH), -2);
                    break;
                case 5:
                    this.weekCalendar.set(this.weekCalendar.get(Calendar.YEAR), cal.get(Calendar.MONTH), -3);
                    break;
                case 6:
                    this.weekCalendar.set(this.weekCalendar.get(Calendar.YEAR), cal.get(Calendar.MONTH), -4);
                    break;
                case 7:
                    this.weekCalendar.set(this.weekCalendar.get(Calendar.YEAR), cal.get(Calendar.MONTH), -5);
                    break;
            }
        } else if(this.firstDayOfWeek == 7) {
            switch(this.weekCalendar.get(Calendar.DAY_OF_WEEK)) {
                case 1:
                    this.weekCalendar.set(this.weekCalendar.get(Calendar.YEAR), cal.get(Calendar.MONTH), 0);
                    break;
                case 2:
                    this.weekCalendar.set(this.weekCalendar.get(Calendar.YEAR), cal.get(Calendar.MONTH), -1);
                    break;
                case 3:
                    this.weekCalendar.set(this.weekCalendar.get(Calendar.YEAR), cal.get(Calendar.MONTH), -2);
                    break;
                case 4:
                    this.weekCalendar.set(this.weekCalendar.get(Calendar.YEAR), cal.get(Calendar.MONTH), -3);
                    break;
                case 5:
                    this.weekCalendar.set(this.weekCalendar.get(Calendar.YEAR), cal.get(Calendar.MONTH), -4);
                    break;
                case 6:
                    this.weekCalendar.set(this.weekCalendar.get(Calendar.YEAR), cal.get(Calendar.MONTH), -5);
                    break;
                case 7:
                    this.weekCalendar.set(this.weekCalendar.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
                    break;
            }
        } else {
            // Montag
            switch(this.weekCalendar.get(Calendar.DAY_OF_WEEK)) {
                // Any other firstDayOfWeek lands here: Monday maps to day 1, Tuesday to 0 and so
                // on, with Sunday last at -5.
                case 1:
                    this.weekCalendar.set(this.weekCalendar.get(Calendar.YEAR), cal.get(Calendar.MONTH), -5);
                    break;
                case 2:
                    this.weekCalendar.set(this.weekCalendar.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
                    break;
                case 3:
                    this.weekCalendar.set(this.weekCalendar.get(Calendar.YEAR), cal.get(Calendar.MONTH), 0);
                    break;
                case 4:
                    this.weekCalendar.set(this.weekCalendar.get(Calendar.YEAR), cal.get(Calendar.MONTH), -1);
                    break;
                case 5:
                    this.weekCalendar.set(this.weekCalendar.get(Calendar.YEAR), cal.get(Calendar.MONTH), -2);
                    break;
                case 6:
                    this.weekCalendar.set(this.weekCalendar.get(Calendar.YEAR), cal.get(Calendar.MONTH), -3);
                    break;
                case 7:
                    this.weekCalendar.set(this.weekCalendar.get(Calendar.YEAR), cal.get(Calendar.MONTH), -4);
                    break;
            }
        }
    }

    // Optionsmenu verwenden
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Items are added only when licensed; returning true still allows the menu, which is then
        // empty.
        if(this.licensed) {
            // Group 1 holds the today, user and imprint entries and group 2 the exit entry;
            // onOptionsItemSelected dispatches on these ids.
            menu.add(1, R.id.item1, 0, R.string.menu_jahr).setIcon(android.R.drawable.ic_menu_today);
            menu.add(1, R.id.item4, 1, R.string.menu_user)
                    .setIcon(android.R.drawable.ic_menu_edit);
            menu.add(1, R.id.item8, 2, R.string.menu_impressum)
                    .setIcon(android.R.drawable.ic_menu_info_details);
            menu.add(2, R.id.item6, 3, R.string.menu_back)
                    .setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        }
        return true;
    }

    /**
     * Each choice runs its action and then closes the dialog, and cancel only closes it; the
     * method always returns true.
     */
    private boolean showShareDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.share);
        dialog.setTitle(getResources().getText(R.string.share_title));

        //Initialisiere Elemente
        dialog.show();
        final Button button1 = (Button) dialog.findViewById(R.id.button_text);
        final Button button2 = (Button) dialog.findViewById(R.id.button_bild);
        final Button button3 = (Button) dialog.findViewById(R.id.button_csv);
        final Button button4 = (Button) dialog.findViewById(R.id.button_ics);
        final Button button5 = (Button) dialog.findViewById(R.id.button_abbrechen);
        // The calendar-file button is hidden and gets no listener.
        button4.setVisibility(View.GONE);

        button1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // 1 selects the plain-text share path in exportSchedule.
                exportSchedule(1);
                dialog.dismiss();
            }
        });

        button3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // 0 selects the CSV file path in exportSchedule.
                exportSchedule(0);
                dialog.dismiss();
            }
        });

        button2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Starts the background image job instead of writing anything here.
                startWorkLoad();
                dialog.dismiss();
            }
        });

        button5.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
            }
        });

        return (true);
    }

    /**
     * Builds two tables from the displayed year's records for the selected user: a tab-separated
     * text for fileType 1, and a quoted CSV with times, hours and a sum row for fileType 0. Any
     * other fileType builds both and shares nothing. It always returns true, even when no
     * directory is writable.
     */
    private boolean exportSchedule(int fileType) {
        Calendar month = null;
        String textTable = "";
        String fileTable = "";
        boolean semikolon = false;
        // A fresh calendar in the fixed Europe/Berlin zone starts from currentCalendar's date, so
        // its year is the displayed one.
        month = Calendar.getInstance();
        month.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        month.setFirstDayOfWeek(this.firstDayOfWeek);
        month.set(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH));
        // The query range is the whole year in formatDate's year.MM.dd form; day 1 of month 1
        // gives the year followed by .01.01.
        String datumVon = formatDate(1, 1, month.get(Calendar.YEAR));

        month.set(Calendar.DAY_OF_MONTH, 1); // erster Tag im Monat
        month.set(Calendar.MONTH, month.get(Calendar.MONTH) + 1); // zum nächsten Monat
        // Day -1 of the following month resolves to two days before that month's first day. For
        // December the month first rolls into January of the next year and then back to December
        // 30, so the year read afterwards is still the displayed one.
        month.set(Calendar.DAY_OF_MONTH, -1);
        // The end bound is the year followed by .12.31, whatever the month arithmetic above
        // produced.
        String datumBis = formatDate(31, 12, month.get(Calendar.YEAR));

        RosterDatabase dbDp = new RosterDatabase(this.context);
        List records;
        // The plan comes back for all users; the loop below keeps only rows whose user id equals
        // userId.
        records = dbDp.getPlan(datumVon, datumBis);

        Double stundenTag = 0.0;
        Double satzWE = 0.0;
        Double stundenGesamt = 0.0;

        // we_tage einlesen
        String we_tage_text = dbDp.getSetting("we_tage", this.userId);
        // A missing or empty we_tage setting flags no weekday; a non-numeric value also becomes 0
        // through parseDoubleSafe.
        if(we_tage_text == null || we_tage_text.toString().equals("")) {
            satzWE = 0.0;
        }
        else
        {
            satzWE = parseDoubleSafe(we_tage_text);
        }
        // tag_std einlesen
        String tag_std_text = dbDp.getSetting("tag_std", this.userId);
        // tag_std is the daily target subtracted on flagged days. A missing, empty or unparsable
        // value gives 0, so flagged days then count their full hours.
        if(tag_std_text == null || tag_std_text.toString().equals("")) {
            stundenTag = 0.0;
        }
        else
        {
            stundenTag = parseDoubleSafe(tag_std_text);
        }

        // abhaengig von Land CSV Dateien semicolon-separiert machen
        String lang_country = getResources().getConfiguration().locale.getDisplayCountry();
        if(lang_country.toString().equals("Deutschland") || lang_country.toString().equals("\u00d6sterreich") || lang_country.toString().equals("Nederland") || lang_country.toString().equals("Belgien")) {
            semikolon = true;
        }

        // The CSV starts with the header text from resources, and rows are appended directly after
        // it.
        fileTable = getResources().getString(R.string.share_csv_title);

        for(int i = 0; i < records.size(); i++)
        {
            // Rows of other users are skipped entirely: they reach neither table and do not count
            // toward the sum.
            if (((PlanRecord) records.get(i)).getUserId() == this.userId)
            {
                // A date that fails to parse yields 0, which matches none of the branches below,
                // so that row is treated as unflagged.
                int weekday = dayOfWeekOf(((PlanRecord) records.get(i)).getDate()); // 1=Sonntag, 2=Montag, ...
                boolean weSatz = false;

                // A satzWE of N flags the first N days counting from Monday, with Sunday as the
                // seventh. So 2 flags Monday and Tuesday, 6 flags Monday to Saturday and 7 adds
                // Sunday. A fraction such as 5.5 acts like 5.
                if (weekday == 7 && satzWE >= 6)
                {
                    weSatz = true;
                } else if (weekday == 6 && satzWE >= 5)
                {
                    weSatz = true;
                } else if (weekday == 5 && satzWE >= 4)
                {
                    weSatz = true;
                } else if (weekday == 4 && satzWE >= 3)
                {
                    weSatz = true;
                } else if (weekday == 3 && satzWE >= 2)
                {
                    weSatz = true;
                } else if (weekday == 2 && satzWE >= 1)
                {
                    weSatz = true;
                } else if (weekday == 1 && satzWE >= 7)
                {
                    weSatz = true;
                }

                // Stays empty when the flagged-day conversion throws, so the last CSV column is
                // then blank.
                String zeile = "";
                if(weSatz)
                {
                    try {
                        // A flagged day counts only the hours above the daily target. The record's
                        // worked minutes are read as hundredths of an hour: 8 hours with 30 gives
                        // 8.30, and with a tag_std of 7.5 that leaves 0.80.
                        Double stunden = ((double) (((PlanRecord) records.get(i)).getWorkedHours()) + parseDoubleSafe("0." + (twoDigits(((PlanRecord) records.get(i)).getWorkedMinutes())))) - stundenTag;
                        stundenGesamt += stunden;

                        // Dezimal in Zeitwert umrechnen
                        String test[] = String.format("%.2f", Math.abs(stunden)).split(",");
                        if (test.length < 2) {
                            test = String.format("%.2f", Math.abs(stunden)).split("\\.");
                        }
                        // The two decimals are read as hundredths of an hour and converted to
                        // minutes with truncation: 0.80 gives 48 and prints as 00:48, and 1.25
                        // prints as 01:15.
                        double minuten_d = (parseDoubleSafe(test[1]) / 100) * 60.0;
                        int minuten = (int) minuten_d;
                        String stunden_text = (stunden < 0 ? "-" : "") + twoDigits(parseIntSafe(test[0])) + ":" + twoDigits(minuten);
                        zeile = stunden_text;
                    } catch(Exception e) {
                        Log.e("Mein Dienstplan", e.toString());
                    }
                }
                else
                {
                    // Unflagged days show the plain worked time and add their full hours to the
                    // total.
                    zeile = formatTime(((((PlanRecord) records.get(i)).getWorkedHours())), (((PlanRecord) records.get(i)).getWorkedMinutes()));
                    try {
                        // Uses the same hours-plus-hundredths reading as the flagged branch: 7
                        // hours with 45 adds 7.45 to the total.
                        stundenGesamt += ((double) (((PlanRecord) records.get(i)).getWorkedHours()) + parseDoubleSafe("0." + (twoDigits(((PlanRecord) records.get(i)).getWorkedMinutes()))));
                    } catch(Exception e) {
                        Log.e("Mein Dienstplan", e.toString());
                    }
                }

                // These calls dereference getGroup() directly and outside any try, so every record
                // needs a group; its code, subtitle and name go into both tables.
                String rosterCode = ((PlanRecord) records.get(i)).getGroup().getCode();
                String rosterTitle = ((PlanRecord) records.get(i)).getGroup().getSubtitle();
                String rosterName = ((PlanRecord) records.get(i)).getGroup().getName();
                int arrivalHour = ((PlanRecord) records.get(i)).getArrivalHour();
                int arrivalMinute = ((PlanRecord) records.get(i)).getArrivalMinute();
                int departureHour = ((PlanRecord) records.get(i)).getDepartureHour();
                int departureMinute = ((PlanRecord) records.get(i)).getDepartureMinute();
                String schicht = ((PlanRecord) records.get(i)).getLabel();
                int workedHours = ((PlanRecord) records.get(i)).getWorkedHours();
                int workedMinutes = ((PlanRecord) records.get(i)).getWorkedMinutes();
                String simpleDate = ((PlanRecord) records.get(i)).getDate();

                // Text rows are tab-separated and unquoted. The CSV rows below quote every field
                // except the date, and add arrival, departure and worked times plus the
                // flagged-day column.
                textTable += simpleDate + "\t" + rosterName + "\t" + rosterTitle + "\t" + rosterCode + "\t" + schicht + "\n";
                if(semikolon) {
                    // Semicolon variant for the matched countries; both branches use the same
                    // column order.
                    fileTable += simpleDate + ";\"" + rosterName + "\";\"" + rosterTitle + "\";\"" + rosterCode + "\";\"" + formatTime(arrivalHour, arrivalMinute) + "\";\"" + formatTime(departureHour, departureMinute) + "\";\"" + schicht + "\";\"" + formatTime(workedHours, workedMinutes) + "\";\"" + zeile + "\"\n";
                } else {
                    fileTable += simpleDate + ",\"" + rosterName + "\",\"" + rosterTitle + "\",\"" + rosterCode + "\",\"" + formatTime(arrivalHour, arrivalMinute) + "\",\"" + formatTime(departureHour, departureMinute) + "\",\"" + schicht + "\",\"" + formatTime(workedHours, workedMinutes) + "\",\"" + zeile + "\"\n";
                }
            }
        }


        // Stunden Gesamt
        String test[] = String.format("%.2f", Math.abs(stundenGesamt)).split(",");
        // Uses the same separator fallback as for a single day. The two decimals then go to
        // formatTime, which again reads them as hundredths, so a total of 16.50 becomes 16:30.
        if (test.length < 2) {
            test = String.format("%.2f", Math.abs(stundenGesamt)).split("\\.");
        }
        String stunden_text = "";
        try {
            // A negative total can occur when flagged days fall below tag_std; it keeps its minus
            // sign in front.
            stunden_text = (stundenGesamt < 0 ? "-" : "") + formatTime(parseIntSafe(test[0]), parseIntSafe(test[1]));
        }catch(Exception e) {
            Log.e("Mein Dienstplan", e.toString());
        }

        if(semikolon) {
            // The sum row puts a single space in the first seven columns, the label in the eighth
            // and the total in the ninth, matching the nine data columns.
            fileTable += "\" \";\" \";\" \";\" \";\" \";\" \";\" \";\"Sum:\";\"" + stunden_text + "\"\n";
        } else {
            fileTable += "\" \",\" \",\" \",\" \",\" \",\" \",\" \",\"Sum:\",\"" + stunden_text + "\"\n";
        }


        if (fileType == 0)
        {

            File path = null;
            boolean pfadOK = false;
            // The shared storage root is used only when that directory reports it is writable.
            if(Environment.getExternalStorageDirectory().canWrite()){
                path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/");
                pfadOK = true;
            }

            // From API level Q on, the app-specific documents directory replaces any path chosen
            // above and counts as usable without a check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                path = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/");
                pfadOK = true;
            }

            // With no usable directory nothing is written or shared, and the method still returns
            // true.
            if(pfadOK) {
                path.mkdirs();
                // There is one file per year; FileWriter without append replaces an earlier export
                // of the same year.
                File file = new File(path + "/" + getResources().getString(R.string.app_name) + "_" + month.get(Calendar.YEAR) + ".csv");
                Writer writer = null;
                try {
                    // Erzeuge neue Datei
                    writer = new FileWriter(file);
                    writer.append(fileTable);
                    writer.close();
                } catch (FileNotFoundException fnfe) {
                    Log.e("Dienstplan", fnfe.getMessage(), fnfe);
                } catch (IOException ioe) {
                    Log.e("Dienstplan", ioe.getMessage(), ioe);
                }
                // The authority must equal the FileProvider declared in the manifest, and the file
                // must lie under a path that provider exposes; otherwise getUriForFile throws
                // IllegalArgumentException.
                Uri shareThis = FileProvider.getUriForFile(YearActivity.this, "de.mivarix.MeinDienstplan.provider", file);
                Intent in = new Intent(Intent.ACTION_SEND);
                in.setType("text/csv");
                in.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject) + " " + month.get(Calendar.YEAR));
                in.putExtra(Intent.EXTRA_STREAM, shareThis);
                startActivity(Intent.createChooser(in, getResources().getString(R.string.share_button_csv)));
            }

        }
        else if (fileType == 1)
        {
            // The plain-text share sends the tab table as the message body, under the same subject
            // as the CSV.
            Intent in = new Intent(Intent.ACTION_SEND);
            in.setType("text/plain");
            in.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject) + " " + month.get(Calendar.YEAR));
            in.putExtra(Intent.EXTRA_TEXT, textTable);
            startActivity(Intent.createChooser(in, getResources().getString(R.string.share_button_mail)));
        }

        return (true);
    }

    /**
     * Shows a loading dialog and hands it, the user, the displayed calendar and this activity to
     * CalendarWidgetTask. The method returns as soon as the task is started, and always returns
     * true.
     */
    private boolean startWorkLoad() {
        final Dialog monthImage = new Dialog(context);
        monthImage.setContentView(R.layout.load);
        monthImage.setTitle(context.getResources().getText(R.string.load_title));
        monthImage.show();
        TextView loadInfo = (TextView) monthImage.findViewById(R.id.load_info);
        loadInfo.setText(" . . . " + context.getResources().getText(R.string.stdzaehler_load));
        // Dienstplan aus Datenbank lesen
        CalendarWidgetTask task = new CalendarWidgetTask(this.context, this.userId, this.currentCalendar, monthImage, this);
        task.execute();
        return(true);
    }

    /**
     * Lists every user from the database in a spinner and preselects the current one. On OK it
     * switches userId and userName, stores the choice and rebuilds the view.
     */
    private void showUserDialog() {
        final Dialog userSelect = new Dialog(this);
        userSelect.setContentView(R.layout.user_year);
        userSelect.setTitle(getResources().getText(R.string.menu_user));
        userSelect.show();
        final Button okButton = (Button)userSelect.findViewById(R.id.button3);
        final Button cancelButton = (Button)userSelect.findViewById(R.id.button4);
        final Spinner spinner = (Spinner)userSelect.findViewById(R.id.spinner3);
        RosterDatabase dbUs = new RosterDatabase(this.context);
        final List records = dbUs.getUsers();
        dbUs.close();
        String[] items = new String[records.size()];
        // Stays 0 when the current id is not in the list, so the first user is preselected.
        int aktueller_user = 0;
        for(int i = 0; i < records.size(); i++)
        {
            // Item positions follow the list order, so a spinner position indexes records directly
            // in the OK handler.
            items[i] = ((TeamEntry)records.get(i)).getName();
            if(this.userId == ((TeamEntry)records.get(i)).getId()) {
                aktueller_user = i;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(aktueller_user);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Spinner currentSpinner = (Spinner)userSelect.findViewById(R.id.spinner3);
                // The id and name come from the position selected when OK is pressed, not the
                // preselected one.
                userId = ((TeamEntry)records.get(currentSpinner.getSelectedItemPosition())).getId();
                userName = ((TeamEntry)records.get(currentSpinner.getSelectedItemPosition())).getName();
                RosterDatabase db = new RosterDatabase(context);
                // The current-user setting is always stored under user 1, where onCreate reads it
                // back. It is updated when present and inserted only when absent.
                String stunden = db.getSetting("aktueller_user", 1);
                if(stunden != null) {
                    db.updateSetting("aktueller_user", Integer.toString(userId), 1);
                } else {
                    db.insertSetting("aktueller_user", Integer.toString(userId), 1);
                }
                db.close();
                // Rebuilding reloads the year for the newly chosen user and puts the new name in
                // the title.
                refreshLayout();
                userSelect.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userSelect.dismiss();
            }
        });
    }

    /**
     * Shows the version name and the imprint text, with buttons that open a help page or the
     * imprint web page.
     */
    private void showImprint() {
        String versionName = "";
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // When the package lookup fails, the version shows as empty.
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.impressum_title));
        builder.setMessage("App Version: " + versionName + "\n\n" + getResources().getString(R.string.impressum_inhalt));
        builder.setCancelable(true);
        builder.setNegativeButton(getResources().getString(R.string.impressum_button_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setNeutralButton(getResources().getString(R.string.impressum_button_help), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // ActivityNotFoundException is swallowed, so when no app can open the page the
                // dialog simply closes; the positive button does the same.
                try
                {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.roster-app.example/index.php?s=mdh#inhalt")));
                }
                catch (ActivityNotFoundException anfe)
                {
                }
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.impressum_button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try
                {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.roster-app.example/index.php?s=impressum#inhalt")));
                }
                catch (ActivityNotFoundException anfe)
                {
                }
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }
    /**
     * Pins the orientation to the last measured screen shape: landscape when wider than tall,
     * portrait otherwise. Before refreshLayout has measured, both sizes are 0 and portrait is
     * chosen, as happens when the privacy dialog opens from onCreate.
     */
    private void updateOrientation()
    {
        if (this.screenWidth > this.screenHeight && !this.orientationLocked)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else if(this.orientationLocked != true)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Measures the display, recomputes the sizes, sets the title and year label, re-registers
     * every click listener and starts YearViewTask behind a new loading dialog. It runs from
     * onCreate and again after each year, user or today change.
     */
    private void refreshLayout()
    {
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display = getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
        // In landscape the cell size is halved, and integer division truncates at each step. A
        // 1080-pixel-wide portrait screen gives 1080 / 3 * 2 = 720, then / 8 = 90. A 1920-pixel
        // landscape screen gives 1280 / 8 = 160, halved to 80.
        if (this.screenHeight < this.screenWidth)
        {
            this.buttonSize = (this.screenWidth / 3 * 2) / 8 / 2;
        }
        else
        {
            this.buttonSize = (this.screenWidth / 3 * 2) / 8;
        }
        // Cells are square and use the same size as the day buttons.
        this.cellSize = this.buttonSize;

        TextView titleTop = (TextView) findViewById(R.id.titleTOP);
        titleTop.setText(" " + this.context.getResources().getString(R.string.app_name) + " - " + this.userName);
        final Button titleMenu = (Button) findViewById(R.id.titleMenu);
        final Button titleShare = (Button) findViewById(R.id.titleShare);
        final Button titleShare2 = (Button) findViewById(R.id.titleShare2);
        Button button_weiter = (Button) findViewById(R.id.button_weiter);
        Button button_zurueck = (Button) findViewById(R.id.button_zurueck);


        // NavButton Groesse anpassen
        double buttonSize = (double)screenWidth * 0.20;
        // This local buttonSize shadows the field and only sizes the two navigation buttons: 20 %
        // of the width with a floor of 100 pixels, for example 216 on a 1080-pixel screen.
        if(buttonSize < 100) {
            buttonSize = 100;
        }
        button_weiter.setWidth((int)buttonSize);
        button_zurueck.setWidth((int)buttonSize);
        button_weiter.setHeight(getResources().getDimensionPixelSize(R.dimen.navButtonHeight));
        button_zurueck.setHeight(getResources().getDimensionPixelSize(R.dimen.navButtonHeight));

        // setOnClickListener replaces the previous listener, so repeated refreshes do not stack
        // handlers.
        button_weiter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the year changes and the day and month stay, so a leap day rolls into the
                // next month in a year that lacks one.
                currentCalendar.set(Calendar.YEAR, (currentCalendar.get(Calendar.YEAR)) + 1);
                refreshLayout();
            }
        });

        button_zurueck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                currentCalendar.set(Calendar.YEAR, (currentCalendar.get(Calendar.YEAR)) - 1);
                refreshLayout();
            }
        });

        TextView month = (TextView)findViewById(R.id.monat);
        // The year label takes the width left between the two navigation buttons. In the example
        // above that is 1080 - 217 * 2 = 646 pixels, because the +1 is added before the cast
        // truncates.
        month.setWidth(this.screenWidth - ((int)(buttonSize + 1) * 2));
        month.setText(Integer.toString(currentCalendar.get(Calendar.YEAR)));
        month.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long click unconsumed.
                openOptionsMenu();
                return false;
            }
        });

        // Tapping the title opens the user choice; the share button opens the share dialog, and
        // the second share button exits the app.
        titleTop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showUserDialog();
            }
        });

        titleShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showShareDialog();
            }
        });

        titleShare2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                exitApp();
            }
        });

        // Builds a menu look-alike as an untitled dialog anchored at the top right and offset down
        // by the titleMenu dimension. It offers today, share, user, imprint and exit.
        titleMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Menu nachbilden
                final Dialog menu = new Dialog(context);
                menu.requestWindowFeature(Window.FEATURE_NO_TITLE);
                menu.setCanceledOnTouchOutside(true);
                menu.setContentView(R.layout.menu_right_year);

                final WindowManager.LayoutParams params = menu.getWindow().getAttributes();
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                params.y = (int)getResources().getDimension(R.dimen.titleMenu);
                menu.getWindow().setAttributes(params);

                // Menu Eintraege
                final Button MenuButton1 = (Button) menu.findViewById(R.id.button_menu0);
                final Button MenuButton4 = (Button) menu.findViewById(R.id.button_menu3);
                final Button MenuButton5 = (Button) menu.findViewById(R.id.button_menu4);
                final Button MenuButton11 = (Button) menu.findViewById(R.id.button_menu10);
                final Button MenuButton12 = (Button) menu.findViewById(R.id.button_menu11);

                MenuButton1.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // Each entry dismisses the menu before running its action, so the menu
                        // does not stay over the next dialog.
                        menu.dismiss();
                        resetToToday();
                    }
                });


                MenuButton4.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        menu.dismiss();
                        showShareDialog();
                    }
                });

                MenuButton5.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        menu.dismiss();
                        showUserDialog();
                    }
                });

                MenuButton11.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        menu.dismiss();
                        showImprint();
                    }
                });

                MenuButton12.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        menu.dismiss();
                        exitApp();
                    }
                });

                menu.show();
            }
        });

        // A new loading dialog is shown on every refresh; the task receives it together with this
        // activity.
        final Dialog monthImage = new Dialog(context);
        monthImage.setContentView(R.layout.load);
        monthImage.setTitle(context.getResources().getText(R.string.load_title));
        monthImage.show();
        TextView loadInfo = (TextView) monthImage.findViewById(R.id.load_info);
        loadInfo.setText(" . . . " + context.getResources().getText(R.string.stdzaehler_load));
        // Dienstplan aus Datenbank lesen
        YearViewTask task = new YearViewTask(this.context, this.userId, this.screenWidth, this.screenHeight, this.buttonSize, this.cellSize, this.currentCalendar, monthImage, this);
        // The task receives the sizes, user and calendar computed above, so they must be set
        // before this call.
        task.execute();

        // This pins the orientation to the current screen shape while the year view is being
        // built. applyOrientationLock in showTwoColumnCalendar or showOneColumnCalendar hands it back to the
        // sensor.
        updateOrientation();
    }

    /**
     * Pads values below 10 with one leading zero; larger values pass through unchanged, so 123
     * stays 123.
     */
    private String twoDigits(int n)
    {
        String ret = n < 10 ? "0" : "";
        return (ret += Integer.toString(n));
    }

    /**
     * Packs a date into an int made of the year's digits followed by a two-digit month and day, so
     * day 7 of month 9 ends in 0907. These ints compare in calendar order, which the consent check
     * in onCreate relies on.
     */
    public int encodeDate(int day, int month, int year) {
        String monthText = Integer.toString(month);
        if(month < 10) {
            monthText = "0" + monthText;
        }
        String dayText = Integer.toString(day);
        if(day < 10) {
            dayText = "0" + dayText;
        }
        String dateString = Integer.toString(year) + monthText + dayText;

        // Gives 0 only when the digits do not fit an int, as with a year of six or more digits.
        int integerValue = parseIntSafe(dateString);
        return(integerValue);
    }

    /**
     * Uses the same padding as encodeDate but joins the parts with points, year first; the plan
     * query bounds use this form and dayOfWeekOf parses it back.
     */
    public String formatDate(int day, int month, int year) {
        String monthText = Integer.toString(month);
        if(month < 10) {
            monthText = "0" + monthText;
        }
        String dayText = Integer.toString(day);
        if(day < 10) {
            dayText = "0" + dayText;
        }
        String dateString = Integer.toString(year) + "." + monthText + "." + dayText;

        return(dateString);
    }

    /**
     * Writes the given bitmap as a PNG, named after the app and the displayed year, into the same
     * directory the CSV export uses, then offers it through the share chooser. It always returns
     * true, and nothing is shared when no directory is usable.
     */
    public boolean showYearBitmap(Bitmap bitmap)
    {
        // Speichere Bitmap auf SD-Karte
        File path = null;
        boolean pfadOK = false;
        if(Environment.getExternalStorageDirectory().canWrite()){
            path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/");
            pfadOK = true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/");
            pfadOK = true;
        }

        if(pfadOK) {
            path.mkdirs();
            File file = new File(path + "/" + getResources().getString(R.string.app_name) + "_" + Integer.toString(currentCalendar.get(Calendar.YEAR)) + ".png");
            try {
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                Log.e("Mein Dienstplan", e.getMessage(), e);
            } catch (IOException e) {
                Log.e("Mein Dienstplan", e.getMessage(), e);
            }

            // Uses the same provider authority as the CSV export.
            Uri shareThis = FileProvider.getUriForFile(YearActivity.this, "de.mivarix.MeinDienstplan.provider", file);
            Intent in = new Intent(Intent.ACTION_SEND);
            in.setType("image/png");
            in.putExtra(Intent.EXTRA_STREAM, shareThis);
            in.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject) + " " + Integer.toString(currentCalendar.get(Calendar.YEAR)));
            startActivity(Intent.createChooser(in, getResources().getString(R.string.share_button_bild)));
        }
        return(true);
    }

    /**
     * Shows the consent dialog with the policy text hidden until the read link is tapped. Agreeing
     * stores the consent and the encoded day. Declining stores the refusal with day 0 and quits,
     * so the dialog comes back on the next start.
     */
    public void showPrivacyDialog()
    {
        // The orientation stays pinned while the dialog is open, and only the agree or decline
        // handler releases it.
        updateOrientation();
        final Dialog privDialog = new Dialog(context);
        privDialog.setContentView(R.layout.datenschutz);
        privDialog.setTitle("");

        final Button buttonZustimmen = (Button) privDialog.findViewById(R.id.button_zustimmen);
        final Button buttonAblehnen = (Button) privDialog.findViewById(R.id.button_ablehnen);
        final TextView buttonDatenschutz = (TextView) privDialog.findViewById(R.id.datenschutz_lesen);

        WebView wv = (WebView) privDialog.findViewById(R.id.webView);
        wv.setBackgroundColor(Color.parseColor("#EEEEEE"));
        // The policy HTML comes from a string resource and is loaded once; the read link only
        // toggles its visibility.
        wv.loadDataWithBaseURL(null, getResources().getString(R.string.datenschutz_html), "text/html", "utf-8", null);
        wv.setVisibility(View.GONE);

        buttonZustimmen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                consent = "Zugestimmt";
                // Calendar months are zero-based, hence the +1 before encoding.
                consentDate = encodeDate(currentCalendar.get(Calendar.DAY_OF_MONTH), currentCalendar.get(Calendar.MONTH) + 1, currentCalendar.get(Calendar.YEAR));
                // Each edit is written with its own synchronous commit. A stored day below the
                // threshold in onCreate makes the dialog reappear.
                prefs.edit().putString(prefsConsentKey, consent).commit();
                prefs.edit().putInt(prefsConsentDateKey, consentDate).commit();
                Log.i("MeinDienstplan", "Datenschutz: set " + consent + " - " + Integer.toString(consentDate));

                applyOrientationLock();
                privDialog.dismiss();
            }
        });

        buttonAblehnen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                consent = "Abgelehnt";
                consentDate = 0;
                prefs.edit().putString(prefsConsentKey, consent).commit();
                prefs.edit().putInt(prefsConsentDateKey, consentDate).commit();
                Log.i("MeinDienstplan", "Datenschutz: set " + consent + " - " + Integer.toString(consentDate));

                privDialog.dismiss();
                applyOrientationLock();
                // exitApp also writes a setting and then ends the process, so nothing after it
                // runs.
                exitApp();
            }
        });

        buttonDatenschutz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WebView webView = (WebView) privDialog.findViewById(R.id.webView);
                if(webView.getVisibility() == View.VISIBLE) {
                    webView.setVisibility(View.GONE);
                } else {
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });

        privDialog.show();
    }

    /**
     * Puts the two prepared views into the horizontal scroll containers, replacing any earlier
     * content, then releases the orientation pinned by refreshLayout.
     */
    public void showTwoColumnCalendar(LinearLayout year, LinearLayout records)
    {
        HorizontalScrollView scrollViewYear = (HorizontalScrollView) findViewById(R.id.scroll1);
        HorizontalScrollView scrollViewList = (HorizontalScrollView) findViewById(R.id.scroll2);

        // A scroll view accepts a single direct child, so the old one must be removed before each
        // new one is added; otherwise addView throws.
        scrollViewYear.removeAllViews();
        scrollViewList.removeAllViews();

        scrollViewYear.addView(year);
        scrollViewList.addView(records);
        this.applyOrientationLock();
    }

    /**
     * This is the ScrollView counterpart of showTwoColumnCalendar. Only the variant matching the
     * layout's widget types can be called.
     */
    public void showOneColumnCalendar(TableLayout year, TableLayout records)
    {
        ScrollView rosterGallery = (ScrollView) findViewById(R.id.scroll1);
        ScrollView rosterList = (ScrollView) findViewById(R.id.scroll2);

        rosterGallery.removeAllViews();
        rosterList.removeAllViews();

        rosterGallery.addView(year);
        rosterList.addView(records);
        this.applyOrientationLock();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_year);
        // context must be set here, before showPrivacyDialog and refreshLayout build dialogs from
        // it.
        this.context = this;

        // Datenschutz
        this.prefs = this.getSharedPreferences("de.mivarix.meindienstplan", Context.MODE_PRIVATE);
        // Without stored values the consent reads as refused with day 0, so the dialog shows on
        // the first start.
        this.consent = this.prefs.getString(this.prefsConsentKey, "Abgelehnt");
        this.consentDate = this.prefs.getInt(this.prefsConsentDateKey, 0);
        // A stored consent day below this fixed threshold, in encodeDate form, counts as needing a
        // new agreement.
        int nowDate = 20180525;
        if(!this.consent.toString().equals("Zugestimmt") || this.consentDate < nowDate) {
            showPrivacyDialog();
        }


        // Compares the signing certificates of this app and another installed package. Any result
        // other than a match, including an absent package, leaves licensed false and skips the
        // rest of setup.
        if (context.getPackageManager().checkSignatures(getPackageName(), "de.mivarix.MeinDienstplan.license") == PackageManager.SIGNATURE_MATCH)
        {
            this.licensed = true;
        }
        else
        {
            this.licensed = false;
        }

        if ( this.licensed)
        {
            RosterDatabase db = new RosterDatabase(this);
            // Read while userId is still the default 1. Only son and sam change the start day; any
            // other value gives Monday, and a missing setting keeps Monday too.
            String firstdayString = db.getSetting("firstday", this.userId);
            if(firstdayString != null) {
                if(firstdayString.toString().equals("son")) {
                    this.firstDayOfWeek = Calendar.SUNDAY;
                } else if(firstdayString.toString().equals("sam")) {
                    this.firstDayOfWeek = Calendar.SATURDAY;
                } else {
                    this.firstDayOfWeek = Calendar.MONDAY;
                }
            }
            // The current user is read from user 1's settings, where showUserDialog writes it.
            String currentUser = db.getSetting("aktueller_user", 1);
            if (currentUser != null) {
                this.userId = Integer.parseInt(currentUser);
            }
            this.userName = db.getUserName(this.userId);
            db.close();

            // Locks when auto-rotate is off, or when the activity already requests an orientation
            // outside the unspecified and sensor-driven set.
            if(android.provider.Settings.System.getInt(this.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) != 1 ||
                    (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED &&
                            this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR &&
                            this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR &&
                            this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE &&
                            this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)) {
                this.orientationLocked = true;
            }


            // All three calendars use the fixed Europe/Berlin zone and the configured week start.
            this.weekCalendar.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
            this.weekCalendar.setFirstDayOfWeek(this.firstDayOfWeek);
            this.monthCalendar.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
            this.monthCalendar.setFirstDayOfWeek(this.firstDayOfWeek);
            this.currentCalendar.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
            this.currentCalendar.setFirstDayOfWeek(this.firstDayOfWeek);

            // Must run after the week start is set above, because alignToWeekStart branches on
            // firstDayOfWeek.
            this.alignToWeekStart(this.monthCalendar);

            // Runs only when licensed; otherwise the layout gets no data and the title buttons get
            // no listeners.
            this.refreshLayout();
        }


    }

    // Built-Menu Auswahl
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // These ids match the entries added in onCreateOptionsMenu.
        switch (item.getItemId())
        {

            case R.id.item1:
                resetToToday();
                return true;
            case R.id.item4:
                showUserDialog();
                return true;
            case R.id.item8:
                showImprint();
                return true;
            case R.id.item6:
                exitApp();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Stores yearStartViewCount as 1 for the current user, then finishes the activity and ends the
     * whole process with System.exit.
     */
    public void exitApp()
    {
        RosterDatabase db = new RosterDatabase(this.context);
        db.updateSetting("yearStartViewCount", "1", this.userId);
        db.close();

        // Programm beenden
        finish();
        System.exit(0);
    }

    /**
     * The minute argument is read as hundredths of an hour and turned into real minutes with
     * truncation: formatTime(8, 50) gives 08:30 and formatTime(7, 75) gives 07:45. Hours are only
     * padded.
     */
    public String formatTime(int hour, int minute)
    {
        String shour = twoDigits(hour);
        String sminute = twoDigits((int) ((parseDoubleSafe("0." + (twoDigits(minute))) * 60.0)));
        String time = shour + ":" + sminute;
        return (time);
    }

    /**
     * Expects year.month.day as built by formatDate, with a 1-based month. Returns Calendar's
     * weekday, 1 for Sunday through 7 for Saturday, or 0 when a part is missing or not a number.
     */
    public int dayOfWeekOf(String dateString)
    {
        String parts[] = dateString.split("\\.");
        try
        {
            // Jahr, Monat (zero-based), Tag
            Calendar calendar = Calendar.getInstance();
            // This calendar keeps the default time zone, unlike the activity's other calendars.
            calendar.setFirstDayOfWeek(this.firstDayOfWeek);
            calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
            int wday = calendar.get(Calendar.DAY_OF_WEEK);
            return (wday);
        }
        catch (Exception e)
        {
            return (0);
        }
    }

    /**
     * Moves currentCalendar to today's day, month and year in the Europe/Berlin zone, keeping its
     * time of day, then rebuilds the view; it always returns true.
     */
    public boolean resetToToday()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        calendar.setFirstDayOfWeek(this.firstDayOfWeek);
        currentCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        this.refreshLayout();
        return(true);
    }

}
