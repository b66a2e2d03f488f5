/*
 * Runs the configuration screen for a new 1x1 widget. It lists the roster's users in a spinner,
 * and the add button saves the chosen user's id under a per-widget key in a private preferences
 * file, queues a widget update and returns the widget id as the result. The static helpers read,
 * write and remove that key, and loadUserId returns 0 for a widget with no saved choice.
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

public class AppWidget_1x1ConfigureActivity extends Activity {
    Spinner spinner;
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Raw list from getUsers, cast element by element to TeamEntry. Its order matches the
     * spinner's names.
     */
    List userList = null;

    static void removeWidgetPrefs(Context context, int widgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("de.mivarix.MeinDienstplan.AppWidget_1x1", Context.MODE_PRIVATE).edit();
        prefs.remove("appwidget1x1_" + widgetId);
        prefs.apply();
    }

    static int loadUserId(Context context, int widgetId) {
        SharedPreferences prefs = context.getSharedPreferences("de.mivarix.MeinDienstplan.AppWidget_1x1", Context.MODE_PRIVATE);
        // 0 is the default and both branches return the same value, so 0 means no user is stored.
        // paintWidget treats 0 as no per-widget override.
        int ID = prefs.getInt("appwidget1x1_" + widgetId, 0);
        if (ID != 0) {
            return ID;
        } else return 0;
    }

    static void saveUserId(Context context, int widgetId, int userId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("de.mivarix.MeinDienstplan.AppWidget_1x1", Context.MODE_PRIVATE).edit();
        prefs.putInt("appwidget1x1_" + widgetId, userId);
        prefs.apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that leaving the screen any way other than through the add button cancels
        // placing the widget.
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

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // The default 0 equals AppWidgetManager.INVALID_APPWIDGET_ID, so a missing id leads to
            // the finish below.
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }

        // If they gave us an intent without the widget id, just bail.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

    }

    View.OnClickListener addClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // When the button is clicked, store the selected user's id for this widget
            final Context context = AppWidget_1x1ConfigureActivity.this;
            Object selected = spinner.getSelectedItem();
            // A null selection, as with an empty user list, gives a null name that matches no
            // entry.
            String pref = selected != null ? selected.toString() : null;

            // Falls back to user 1 when no name matches. With duplicate names the last matching
            // entry wins, because the loop does not stop early.
            int userId = 1;
            for (int i = 0; i < userList.size(); i++) {
                if (((TeamEntry) userList.get(i)).getName().toString().equals(pref)) {
                    userId = ((TeamEntry) userList.get(i)).getId();
                }
            }

            // Saved before the update is queued so that the job's loadUserId sees this choice.
            saveUserId(context, widgetId, userId);

            // It is the responsibility of the configuration activity to update the app widget
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            AppWidget_1x1.updateWidget(context, appWidgetManager, widgetId);

            // Make sure we pass back the original appWidgetId
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }
    };

}
