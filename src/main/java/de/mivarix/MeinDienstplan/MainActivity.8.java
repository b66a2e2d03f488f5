package de.mivarix.MeinDienstplan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;
import java.util.Calendar;
import app.roster.CalendarSyncTask;
import app.roster.RosterDatabase;

public class MainActivity extends Activity {
    private Context context = null;

    // helper method to format date parts into key
    public int buildDateKey(int tag, int monat, int jahr) {
        String strMonth = "";
        if (monat<10) {strMonth = "0";}
        String strTag = "";
        if (tag<10) {strTag = "0";}
        strTag += Integer.toString(tag);
        // Builds a yyyyMMdd number, so keys sort by date. Month and day get a leading zero below
        // 10, e.g. (7, 3, 2024) gives "20240307" and then 20240307.
        String result = Integer.toString(jahr) + strMonth + Integer.toString(monat) + strTag;

        return parseIntSafe(result);
    }

    // helper method to format date parts into string
    public String formatDate(int tag, int monat, int jahr) {
        String strMonth = "";
        if (monat<10) {strMonth = "0";}
        String strTag = "";
        if (tag<10) {strTag = "0";}
        // Same zero padding as buildDateKey, with dots between the parts, e.g. (7, 3, 2024) gives
        // "2024.03.07".
        String result = Integer.toString(jahr) + "." + strMonth + Integer.toString(monat) + "." + strTag + Integer.toString(tag);

        return result;
    }

    public boolean showSyncPicker() {

        // Without the advanced menu only the pro-only dialog is shown, and the method still
        // returns true.
        if (advancedMenu) {

            // first check if syncCalendar is enabled in settings
            RosterDatabase dbfalse = new RosterDatabase(context);
            String settingVal = dbfalse.getSetting("calSync", profileId);
            // The database is closed right after the read, so no handle stays open while a dialog
            // is shown.
            dbfalse.close();

            if (settingVal != null) {

                // Only the exact value "YES" opens the picker. Any other value, like a null
                // setting, offers to open the configuration instead.
                if (settingVal.toString().equals("YES")) {

                    // Orientation is fixed while the picker is open. Both the OK and the Cancel
                    // handler call unlockOrientationFor to release it.
                    applyOrientation();

                    final Dialog dialog = new Dialog(context);

                    dialog.setContentView(R.layout.syncpicker);
                    dialog.setTitle(getResources().getString(R.string.changetime_title));

                    Spinner syncVonSpinner = (Spinner) dialog.findViewById(R.id.spinnerVon);
                    Spinner syncBisSpinner = (Spinner) dialog.findViewById(R.id.spinnerBis);

                    // fill spinners with options
                    String[] monate = {"1", "2", "3", "6", "all"};
                    // Each spinner gets its own adapter. Item positions 0 to 4 map to 1, 2, 3 and
                    // 6 months, and position 4 means "all".
                    String[] monate2 = {"1", "2", "3", "6", "all"};

                    ArrayAdapter<String> monatAdapter = new ArrayAdapter<String>(this,
                            android.R.layout.simple_spinner_item, monate);

                    monatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    syncVonSpinner.setAdapter(monatAdapter);
                    // Default range is one month back.
                    syncVonSpinner.setSelection(0);

                    monatAdapter = new ArrayAdapter<String>(this,
                            android.R.layout.simple_spinner_item, monate2);

                    monatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    syncBisSpinner.setAdapter(monatAdapter);
                    // Default range is three months ahead.
                    syncBisSpinner.setSelection(2);

                    Button buttonOk = (Button) dialog.findViewById(R.id.button1);
                    Button buttonCancel = (Button) dialog.findViewById(R.id.button2);

                    buttonOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Spinner sSpinner = (Spinner) dialog.findViewById(R.id.spinnerVon);
                            Spinner bSpinner = (Spinner) dialog.findViewById(R.id.spinnerBis);

                            int monatVon = 0;
                            int monatBis = 0;

                            if (sSpinner.getSelectedItemPosition() > 0) {
                                monatVon = sSpinner.getSelectedItemPosition();
                            }

                            if (bSpinner.getSelectedItemPosition() > 0) {
                                monatBis = bSpinner.getSelectedItemPosition();
                            }

                            int monthCounter = 0;

                            int startYear = getCalendarCopy(MainActivity.this).get(Calendar.YEAR);
                            int endYear = getCalendarCopy(MainActivity.this).get(Calendar.YEAR);
                            int startMonth = 0;
                            int endMonth = 0;

                            // 0 = 1, 1 = 2, 2 = 3, 3 = 6, 4 = all
                            // months back from current month; "all" passes year 0
                            if (monatVon == 0) {
                                monthCounter = 1;
                            } else if (monatVon == 1) {
                                monthCounter = 2;
                            } else if (monatVon == 2) {
                                monthCounter = 3;
                            } else if (monatVon == 3) {
                                monthCounter = 6;
                            } else {
                                monthCounter = 0;
                                startYear = 0;
                            }

                            // calculate which is the starting month
                            startMonth = getCalendarCopy(MainActivity.this).get(Calendar.MONTH) + 1;

                            // Steps back one month at a time and wraps from January to December of
                            // the previous year. For example, from February going back 3 months
                            // gives November of last year. For "all" the counter is 0, so the
                            // month stays current and only the year is 0.
                            for (int a = 0; a < monthCounter; a++) {
                                if (startMonth > 1) {
                                    startMonth--;
                                } else {
                                    startYear--;
                                    startMonth = 12;
                                }
                            }

                            // months ahead from current month; "all" passes year 0
                            if (monatBis == 0) {
                                monthCounter = 1;
                            } else if (monatBis == 1) {
                                monthCounter = 2;
                            } else if (monatBis == 2) {
                                monthCounter = 3;
                            } else if (monatBis == 3) {
                                monthCounter = 6;
                            } else {
                                monthCounter = 0;
                                endYear = 0;
                            }

                            endMonth = getCalendarCopy(MainActivity.this).get(Calendar.MONTH) + 1;

                            // Steps forward and wraps from December to January of the next year.
                            // For example, from November going ahead 3 months gives February of
                            // next year.
                            for (int a = 0; a < monthCounter; a++) {
                                if (endMonth < 12) {
                                    endMonth++;
                                } else {
                                    endYear++;
                                    endMonth = 1;
                                }
                            }

                            // The progress indicator is shown before the task starts, so the busy
                            // state is visible during the sync.
                            setProgressVisibility(View.VISIBLE);

                            // Create a text for display
                            CharSequence infoText = getAppContext(MainActivity.this).getResources().getString(R.string.kalenderSyncStart);
                            int duration = Toast.LENGTH_LONG;
                            Toast toast = Toast.makeText(getAppContext(MainActivity.this), infoText, duration);
                            toast.show();
                            Log.i(getLogTag(), infoText.toString());

                            // The day range is always 1 to 31, whatever the length of the start
                            // and end months. A year of 0 on either side stands for "all".
                            new CalendarSyncTask(getAppContext(MainActivity.this), getWeekStartDay(MainActivity.this), 0, MainActivity.this,
                                    startYear, startMonth, 1, endYear, endMonth, 31).execute();

                            // The dialog is dismissed only after the sync task has been started.
                            dialog.dismiss();
                            unlockOrientationFor(MainActivity.this);
                        }
                    });

                    buttonCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            unlockOrientationFor(MainActivity.this);
                        }
                    });

                    dialog.show();

                } else {
                    // ask if to enable syncCalendar Feature as it is disabled
                    AlertDialog.Builder adb = new AlertDialog.Builder(context);
                    adb.setTitle(getResources().getString(R.string.alert_title));
                    adb.setMessage(getResources().getString(R.string.alert_meldung_noSync));
                    adb.setCancelable(true);

                    adb.setNegativeButton(getResources().getString(R.string.button_nein), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                        }
                    });

                    adb.setPositiveButton(getResources().getString(R.string.button_ja), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            // The configuration dialog opens before this prompt is dismissed.
                            showConfigDialog();
                            dialog.dismiss();
                        }
                    });
                    adb.show();
                }
            } else {
                // ask if to enable syncCalendar Feature as it is disabled
                AlertDialog.Builder adb = new AlertDialog.Builder(context);
                adb.setTitle(getResources().getString(R.string.alert_title));
                adb.setMessage(getResources().getString(R.string.alert_meldung_noSync));
                adb.setCancelable(true);

                adb.setNegativeButton(getResources().getString(R.string.button_nein), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                    }
                });

                adb.setPositiveButton(getResources().getString(R.string.button_ja), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        showConfigDialog();
                        dialog.dismiss();
                    }
                });
                adb.show();
            }

        } else {
            showProOnlyDialog();
        }

        return true;
    }

    private boolean dataLoaded = false;
    private boolean advancedMenu = false;
    private int profileId = 1;
    private String label = "";
    private int pendingCount = 0;
    private int cellSize, columnIndex;
    private boolean busy = false;

    public void resetSyncState() {
        setBemerkungVisible(false);
        // Clears the busy flag so a new sync can be started.
        busy = false;
    }

}
