package de.mivarix.MeinDienstplan;

import compat.PermissionChecker;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import app.roster.HolidayCalendar;
import app.roster.SwipeListener;
import app.roster.PlanRecord;
import app.roster.RosterDatabase;

public class MainActivity extends Activity {
    private boolean advancedMenu = false;
    private Calendar today = Calendar.getInstance();
    private static String logTag = "MeinDienstplan";
    private Context context = null;
    private SwipeListener dataStore;
    /**
     * 2 is Calendar.MONDAY, applied as the first day of the week for the export calendar.
     */
    private int firstDayOfWeek = 2;
    private String selectedValue = "";
    private int profileId = 1;
    private int exportMode = 0;
    private String backupPath = null;
    private String pendingValue = null;

    /**
     * Builds a CSV of the current month's duties for profileId, one row per duty plus a sum row.
     * It writes the file to external or app documents storage and offers it through a share
     * chooser. Always returns true.
     */
    private boolean exportCsv() {
        String currentDay;
        String curDay2;
        String sumDayDigits;
        String sumDayDigits1;
        String sumDayDigits2;

        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        cal.setFirstDayOfWeek(firstDayOfWeek);
        cal.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // The range starts on day 1 of today's month; formatDate receives a 1-based month.
        currentDay = formatDate(1, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
        cal.set(Calendar.DAY_OF_MONTH, -1);
        curDay2 = formatDate(cal.get(Calendar.DAY_OF_MONTH) + 1, cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
        RosterDatabase dbHelper = new RosterDatabase(context);
        List<PlanRecord> records;
        records = dbHelper.getDutiesInRange(currentDay, curDay2);
        List<String> holidays = null;
        if (advancedMenu) {
            // cal.get(YEAR) is read after the month arithmetic and still holds the exported
            // month's year, December included.
            HolidayCalendar holidayCalendar = new HolidayCalendar(context, cal.get(Calendar.YEAR));
            String bundesland = dbHelper.getSetting("bundesland", profileId);
            if(bundesland != null) {
                holidays = holidayCalendar.holidaysForRegion(bundesland);
            }
        }
        String stand_tag = dbHelper.getSetting("tag_std", profileId);
        double tag_std = 0.0;
        // A missing or empty setting leaves tag_std at 0, so flagged days export their full time
        // as the difference.
        if(stand_tag != null && !stand_tag.toString().equals("")) {
            tag_std = parseDoubleSafe(stand_tag);
        }
        String we_tage = dbHelper.getSetting("we_tage", profileId);
        double we_tage_int = 0.0;
        if(we_tage != null && !we_tage.toString().equals("")) {
            try {
                we_tage_int = Double.parseDouble(we_tage);
            } catch (Exception e) {
                Log.e(logTag, "infoCurrentDay parseDouble 3236");
            }
        }
        // getDisplayCountry names the country in the device's language, so each check matches only
        // under that language. A match switches the file to semicolon separators.
        String land = context.getResources().getConfiguration().locale.getDisplayCountry();
        boolean istDeutschsprachig = false;
        if(land.toString().equals("Deutschland")) {
            istDeutschsprachig = true;
        }
        if(land.toString().equals("Österreich")) {
            istDeutschsprachig = true;
        }
        if(land.toString().equals("Nederland")) {
            istDeutschsprachig = true;
        }
        if(land.toString().equals("Belgien")) {
            istDeutschsprachig = true;
        }
        double sumTagl = 0.0;
        // azeige CSV Überschrift
        String shareCsv = getResources().getString(R.string.share_csv_title);
        for (int i = 0; i < records.size(); i++) {
            // Only rows of the current profile are written and summed.
            if (records.get(i).getUserId() ==  profileId) {
                int wt = getWeekdayOfDate(records.get(i).getDate());
                boolean wt_istWe = false;
                // Day number wt is flagged when it lies from 2 up to we_tage_int + 1, and day 1
                // only when the setting is 7 or more. With 5, days 2 to 6 are flagged. A setting
                // of 0, which is also the result of a missing or unparsable value, flags none.
                if(wt == 7 && we_tage_int >= 6) {
                    wt_istWe = true;
                }
                if(wt == 6 && we_tage_int >= 5) {
                    wt_istWe = true;
                }
                if(wt == 5 && we_tage_int >= 4) {
                    wt_istWe = true;
                }
                if(wt == 4 && we_tage_int >= 3) {
                    wt_istWe = true;
                }
                if(wt == 3 && we_tage_int >= 2) {
                    wt_istWe = true;
                }
                if(wt == 2 && we_tage_int >= 1) {
                    wt_istWe = true;
                }
                if(wt == 1 && we_tage_int >= 7) {
                    wt_istWe = true;
                }
                boolean istWe = wt_istWe;
                // Records with blue or green set to 1 are never flagged and export their plain
                // time. With advancedMenu, so are dates found in holidays.
                if(records.get(i).getColorBlue() == 1) {
                    istWe = false;
                }
                if(records.get(i).getColorGreen() == 1) {
                    istWe = false;
                }
                if(advancedMenu) {
                    if(containsString(holidays, records.get(i).getDate())) {
                        istWe = false;
                    }
                }
                String satz = "";
                String difTaglTime = "";
                if(istWe) {
                    try {
                        // The count text is appended as the digits after the point, so position 7
                        // with count text "30" gives 7.30. Sums and the tag_std difference are
                        // taken on these decimal values.
                        String tString = "0." + formatInteger(records.get(i).getCount());
                        double tDouble = Double.parseDouble(tString);
                        double dayDecPart = records.get(i).getPosition() + tDouble;
                        dayDecPart = dayDecPart - tag_std;
                        sumTagl = sumTagl + dayDecPart;
                        String[] res;
                        // %.2f follows the default locale, so the separator may be a comma or a
                        // point; the comma is tried first. If neither splits, res[1] throws, the
                        // catch logs it and difTaglTime stays empty for this row.
                        String sum00 = String.format("%.2f", dayDecPart);
                        res = sum00.split(",");
                        if(res.length < 2) {
                            res = sum00.split("\\.");
                        }
                        sumDayDigits1 = res[0];
                        sumDayDigits2 = res[1];
                        int sumDayDigits1int = parseIntSafe(sumDayDigits1);
                        int sumDayDigits2int = parseIntSafe(sumDayDigits2);
                        difTaglTime = formatTime(sumDayDigits1int, sumDayDigits2int);
                    } catch (Exception e ) {
                        Log.e(logTag, e.toString());
                    }
                } else {
                    satz = formatTime(records.get(i).getPosition(), records.get(i).getCount());
                    try {
                        String tString = "0." + formatInteger(records.get(i).getCount());
                        double tDouble = Double.parseDouble(tString);
                        sumTagl = sumTagl + records.get(i).getPosition() + tDouble;
                    } catch (Exception e ) {
                        Log.e(logTag, e.toString());
                    }
                    difTaglTime = satz;
                }
                if(istDeutschsprachig) {
                    shareCsv = shareCsv + records.get(i).getDate() + ";\"" + records.get(i).getShift().getTitle() + "\";\"" + records.get(i).getShift().getShortTitle() +
                            "\";\"" + records.get(i).getShift().getComment() + "\";\"" +
                            formatTime(records.get(i).getVersionMajor(), records.get(i).getVersionMinor()) +
                            "\";\"" + formatTime(records.get(i).getReleaseMajor(), records.get(i).getReleaseMinor()) + "\";\"" + records.get(i).getLabel() + "\";\"" +
                            formatTime(records.get(i).getPosition(), records.get(i).getCount()) + "\";\"";
                    shareCsv = shareCsv + difTaglTime + "\"\n";
                } else {
                    shareCsv = shareCsv + records.get(i).getDate() + ",\"" + records.get(i).getShift().getTitle() + "\",\"" + records.get(i).getShift().getShortTitle() +
                            "\",\"" + records.get(i).getShift().getComment() + "\",\"" +
                            formatTime(records.get(i).getVersionMajor(), records.get(i).getVersionMinor()) +
                            "\",\"" + formatTime(records.get(i).getReleaseMajor(), records.get(i).getReleaseMinor()) + "\",\"" + records.get(i).getLabel() + "\",\"" +
                            formatTime(records.get(i).getPosition(), records.get(i).getCount()) + "\",\"";
                    shareCsv = shareCsv + difTaglTime + "\"\n";
                }
            }
        }
        double dayDecPart = sumTagl;
        String[] res;
        String sum00;
        try {
            sum00 = String.format("%.2f", dayDecPart);
            res = sum00.split(",");
            if(res.length < 2) {
                res = sum00.split("\\.");
            }
            sumDayDigits1 = res[0];
            sumDayDigits2 = res[1];
            int sumDayDigits1int = parseIntSafe(sumDayDigits1);
            int sumDayDigits2int = parseIntSafe(sumDayDigits2);
            sumDayDigits = formatTime(sumDayDigits1int, sumDayDigits2int);
        } catch (Exception e ) {
            Log.e(logTag, e.toString());
            sumDayDigits = "";
        }
        if(istDeutschsprachig) {
            // Seven blank fields put "Sum:" under the time column and the total under the last
            // column, matching the nine fields of each data row.
            shareCsv = shareCsv + "\" \";\" \";\" \";\" \";\" \";\" \";\" \";\"Sum:\";\"";
            shareCsv = shareCsv + sumDayDigits + "\"\n";
        } else {
            shareCsv = shareCsv + "\" \",\" \",\" \",\" \",\" \",\" \",\" \",\"Sum:\",\"";
            shareCsv = shareCsv + sumDayDigits + "\"\n";
        }
        File root = null;
        File myDir;
        boolean exportRootExists = false;
        // Before Android Q the file is written only if the external storage root is writable.
        // Otherwise nothing is written or shared, yet the method still returns true. From Q on,
        // the app's own documents folder replaces that path.
        if (Environment.getExternalStorageDirectory().canWrite()) {
            root = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + getResources().getString(R.string.app_name) + "/");
            exportRootExists = true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            root = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()
                    + "/" + getResources().getString(R.string.app_name) + "/");
            exportRootExists = true;
        }
        if(exportRootExists) {
            root.mkdirs();
            myDir = new File(root + "/" + getResources().getString(R.string.app_name) + "_" + getMonthName() + ".csv");
            try {
                Writer fw;
                // FileWriter truncates, so a later export for the same month replaces the earlier
                // file.
                fw = new FileWriter(myDir);
                fw.append(shareCsv);
                fw.close();
            } catch (FileNotFoundException fnf) {
                Log.e("Dienstplan", fnf.getMessage(), fnf);
            } catch (IOException ioe) {
                Log.e("Dienstplan", ioe.getMessage(), ioe);
            }
            // getUriForFile throws IllegalArgumentException unless the file lies under a path
            // configured for this authority. The share runs whatever the outcome of the write
            // above.
            Uri uri = FileProvider.getUriForFile(this, "de.mivarix.MeinDienstplan.provider", myDir);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/csv");
            share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject) + " " + getMonthName());
            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, getResources().getString(R.string.share_button_csv)));
        }
        return true;
    }

    /**
     * Shows the share dialog with text, image, CSV, ICS and cancel buttons; every choice closes
     * the dialog.
     */
    private boolean showShareDialog() {
        // Only the cancel button calls unlockOrientationFor; the export buttons only dismiss the
        // dialog.
        applyOrientation();
        final Dialog d = new Dialog(MainActivity.this);
        d.setContentView(R.layout.share);
        d.setTitle(getResources().getText(R.string.share_title));
        d.show();
        Button textButton = (Button) d.findViewById(R.id.button_text);
        Button imageButton = (Button) d.findViewById(R.id.button_bild);
        Button csvButton = (Button) d.findViewById(R.id.button_csv);
        Button icsButton = (Button) d.findViewById(R.id.button_ics);
        Button cancelButton = (Button) d.findViewById(R.id.button_abbrechen);
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareText(MainActivity.this);
                d.dismiss();
            }
        });
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    shareImage(MainActivity.this);
                } else {
                    // Before Q, a result of 0 runs the export at once. Otherwise the mode is
                    // stored and the permission is requested with code 1, and this click does not
                    // run the export.
                    if (PermissionChecker.check(getAppContext(MainActivity.this), Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0) {
                        shareImage(MainActivity.this);
                    } else {
                        setExportMode(MainActivity.this, getModeTwo());
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                           1);
                    }
                }
                d.dismiss();
            }
        });
        csvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startCsvExport(MainActivity.this);
                } else {
                    if (PermissionChecker.check(getAppContext(MainActivity.this), Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0) {
                        startCsvExport(MainActivity.this);
                    } else {
                        setExportMode(MainActivity.this, getModeTwo());
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                           1);
                    }
                }
                d.dismiss();
            }
        });
        icsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    exportIsdFile(MainActivity.this);
                } else {
                    if (PermissionChecker.check(getAppContext(MainActivity.this), Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0) {
                        exportIsdFile(MainActivity.this);
                    } else {
                        setExportMode(MainActivity.this, getModeTwo());
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                    }
                }
                d.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                unlockOrientationFor(MainActivity.this);
            }
        });
        return true;
    }

    static void setShareFileName(MainActivity mainActivity, String backupPath) {
        mainActivity.backupPath = backupPath;
    }

    /**
     * Writes the private exportMode of the given activity; the share buttons call it before
     * requesting storage permission.
     */
    static void setExportMode(MainActivity mainActivity, int exportMode) {
        mainActivity.exportMode = exportMode;
    }
}
