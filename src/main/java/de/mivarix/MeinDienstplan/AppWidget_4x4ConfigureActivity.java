/*
 * Runs the configuration screen for the 4x4 widget. It offers the roster's users in a spinner, and
 * the add button stores two values per widget in its own preferences file, the chosen user id and
 * the widget id itself. It then requests a refresh from AppWidget_4x4 and returns the widget id as
 * an OK result. The static helpers write, read and remove both keys together.
 */
package de.mivarix.MeinDienstplan;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

import app.roster.TeamEntry;
import app.roster.RosterDatabase;

public class AppWidget_4x4ConfigureActivity extends Activity {
    Spinner spinner;
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    List userList;
    {
        userList = null;
    }

    static void removeWidgetPrefs(Context context, int widgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("de.mivarix.MeinDienstplan.AppWidget_4x4", Context.MODE_PRIVATE).edit();
        prefs.remove("appwidget4x4_" + widgetId + "_user");
        prefs.remove("appwidget4x4_" + widgetId + "_widid");
        prefs.apply();
    }

    /**
     * Returns a two-element array with the stored widget id at index 0 and the user id at index 1.
     * Each is 0 when nothing was saved for this widget.
     */
    static int[] loadWidgetSettings(Context context, int widgetId) {
        int widgetdata[] = new int[2];
        SharedPreferences prefs = context.getSharedPreferences("de.mivarix.MeinDienstplan.AppWidget_4x4", Context.MODE_PRIVATE);
        widgetdata[0] = prefs.getInt("appwidget4x4_" + widgetId + "_widid", 0);
        widgetdata[1] = prefs.getInt("appwidget4x4_" + widgetId + "_user", 0);
        return widgetdata;
    }

    static void saveWidgetSettings(Context context, int widgetId, int userId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("de.mivarix.MeinDienstplan.AppWidget_4x4", Context.MODE_PRIVATE).edit();
        prefs.putInt("appwidget4x4_" + widgetId + "_user", userId);
        // The widget's own id is stored next to the user, so for a valid id a nonzero index 0 from
        // loadWidgetSettings shows that this widget was configured.
        prefs.putInt("appwidget4x4_" + widgetId + "_widid", widgetId);
        prefs.apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancels placement unless the add button sets RESULT_OK.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.app_widget__all_configure);
        spinner = (Spinner) findViewById(R.id.appwidget_spinner);
        findViewById(R.id.add_button).setOnClickListener(addClickListener);

        RosterDatabase db = new RosterDatabase(this);
        userList = db.getUsers();
        String[] nameList = new String[userList.size()];
        for (int i = 0; i < userList.size(); i++) {
            nameList[i] = ((TeamEntry) userList.get(i)).getName();
        }
        db.close();

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, nameList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setSelection(0);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing extra gives 0, which equals INVALID_APPWIDGET_ID, so the screen finishes.
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }

        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

    }

    View.OnClickListener addClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            final Context context = AppWidget_4x4ConfigureActivity.this;
            Object selected = spinner.getSelectedItem();
            String pref = selected != null ? selected.toString() : "";

            // User 1 is the fallback when no name matches. Duplicate names resolve to the last
            // matching entry.
            int userId = 1;
            for (int i = 0; i < userList.size(); i++) {
                if (((TeamEntry) userList.get(i)).getName().toString().equals(pref.toString())) {
                    userId = ((TeamEntry) userList.get(i)).getId();
                }
            }

            // Written before the update is requested so that the refresh reads the new user.
            saveWidgetSettings(context, widgetId, userId);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            AppWidget_4x4.updateWidget(context, appWidgetManager, widgetId);

            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }
    };
}
