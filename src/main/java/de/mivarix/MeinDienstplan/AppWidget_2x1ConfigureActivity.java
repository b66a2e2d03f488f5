/*
 * Follows the same configuration flow as the 1x1 screen, but it keeps the choice in its own
 * preferences file under keys of the form "appwidget2x1_<id>" and asks AppWidget_2x1 for the
 * refresh. Choosing a user saves the id, queues the update and returns RESULT_OK with the widget
 * id, and any other exit leaves RESULT_CANCELED.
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

public class AppWidget_2x1ConfigureActivity extends Activity {
    Spinner spinner;
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    List userList = null;

    static void removeWidgetPrefs(Context context, int widgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("de.mivarix.MeinDienstplan.AppWidget_2x1", Context.MODE_PRIVATE).edit();
        prefs.remove("appwidget2x1_" + widgetId);
        prefs.apply();
    }

    static int loadUserId(Context context, int widgetId) {
        SharedPreferences prefs = context.getSharedPreferences("de.mivarix.MeinDienstplan.AppWidget_2x1", Context.MODE_PRIVATE);
        // Both branches return the stored value, so a widget with nothing saved reads as 0.
        int ID = prefs.getInt("appwidget2x1_" + widgetId, 0);
        if (ID != 0) {
            return ID;
        } else return 0;
    }

    static void saveUserId(Context context, int widgetId, int userId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("de.mivarix.MeinDienstplan.AppWidget_2x1", Context.MODE_PRIVATE).edit();
        prefs.putInt("appwidget2x1_" + widgetId, userId);
        prefs.apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placing the widget counts as cancelled unless the add button later replaces this result.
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
            // The default 0 equals INVALID_APPWIDGET_ID, so an intent without the id closes the
            // screen.
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }

        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

    }

    View.OnClickListener addClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            final Context context = AppWidget_2x1ConfigureActivity.this;
            Object selected = spinner.getSelectedItem();
            // With no selection the name is empty, which no user name is expected to equal, so the
            // default below applies.
            String pref = selected != null ? selected.toString() : "";

            // Falls back to user 1 when nothing matches. With duplicate names the last match wins
            // because the loop runs through the whole list.
            int userId = 1;
            for (int i = 0; i < userList.size(); i++) {
                if (((TeamEntry) userList.get(i)).getName().toString().equals(pref.toString())) {
                    userId = ((TeamEntry) userList.get(i)).getId();
                }
            }

            // Stored before the refresh is requested so the update can already read this user.
            saveUserId(context, widgetId, userId);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            AppWidget_2x1.updateWidget(context, appWidgetManager, widgetId);

            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }
    };

}
