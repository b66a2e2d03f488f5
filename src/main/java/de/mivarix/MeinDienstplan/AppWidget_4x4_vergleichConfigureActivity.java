/*
 * Lets the user pick a team member for one instance of the 4x4 comparison widget and stores that
 * choice under the widget's id. onCreate fills a spinner with names from RosterDatabase and reads
 * the widget id from the launching intent. The click listener maps the chosen name back to an id,
 * persists it through saveWidgetEmployee, calls AppWidget_4x4_vergleich.updateWidget and returns
 * RESULT_OK with the widget id. The static save, get and clear helpers share one SharedPreferences
 * file and one key scheme, so the widget side can read and drop each instance's choice.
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

import app.roster.RosterDatabase;
import app.roster.TeamEntry;

public class AppWidget_4x4_vergleichConfigureActivity extends Activity {
	/**
	 * Stays INVALID_APPWIDGET_ID until onCreate reads the launching intent's extras; the listener
	 * uses whatever value it holds at click time.
	 */
	int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	Spinner spinner;
	/**
	 * Loaded in onCreate and kept so the listener can map a spinner name back to a TeamEntry id;
	 * its order matches the spinner entries.
	 */
	List employees = null;
	View.OnClickListener addClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			final Context context = AppWidget_4x4_vergleichConfigureActivity.this;
			
			Object selectedItem = spinner.getSelectedItem();
			String userName = selectedItem != null ? selectedItem.toString() : "";
			// Stays 1 when no name matches; if names repeat, the last matching entry's id wins
			// because the loop does not stop early.
			int employeeid = 1;
			for(int i=0; i<employees.size(); i++) {
				
				if (((TeamEntry) employees.get(i)).getName().toString().equals(userName.toString())) {
					employeeid = ((TeamEntry) employees.get(i)).getId();
				}
				
			}

			// store preferences
			saveWidgetEmployee(context, widgetId, employeeid);
			

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);	
			AppWidget_4x4_vergleich.updateWidget(context, appWidgetManager, widgetId);

			Intent resultId = new Intent();
			resultId.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			// RESULT_OK plus the widget id tells the host that configuration finished; the
			// RESULT_CANCELED set in onCreate stays in effect if the activity ends any other way.
			setResult(RESULT_OK, resultId);
			finish();
		}
	};

	static void saveWidgetEmployee(Context context, int appWidgetId, int employeeId) {
		SharedPreferences.Editor prefs = context.getSharedPreferences("de.mivarix.MeinDienstplan.AppWidget_4x4_vergleich", MODE_PRIVATE).edit();
		// Keys embed the widget id, e.g. widget 42 stores its employee under
		// "appwidget4x4_vergleich_42_user", so each placed instance keeps its own choice.
		prefs.putInt("appwidget4x4_vergleich_" + appWidgetId + "_user", employeeId);
		prefs.putInt("appwidget4x4_vergleich_" + appWidgetId + "_widid", appWidgetId);
		prefs.apply();
	}

	static int getWidgetEmployee(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences("de.mivarix.MeinDienstplan.AppWidget_4x4_vergleich", MODE_PRIVATE);
		// Returns 0 when nothing has been stored for this widget id.
		int employeeId = prefs.getInt("appwidget4x4_vergleich_" + appWidgetId + "_user", 0);
		if (employeeId == 0) { return 0; }
		return employeeId;
	}


	static void clearWidgetEmployee(Context context, int appWidgetId) {
		SharedPreferences.Editor prefs = context.getSharedPreferences("de.mivarix.MeinDienstplan.AppWidget_4x4_vergleich", MODE_PRIVATE).edit();
		prefs.remove("appwidget4x4_vergleich_" + appWidgetId + "_user");
		prefs.remove("appwidget4x4_vergleich_" + appWidgetId + "_widid");
		prefs.apply();
	}

	public AppWidget_4x4_vergleichConfigureActivity() {
		super();
	}


	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Set before anything else so that leaving without pressing the button reports
		// cancellation to the widget host.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.app_widget__all_configure);

		spinner = (Spinner)findViewById(R.id.appwidget_spinner);
		findViewById(R.id.add_button).setOnClickListener(addClickListener);

		int t = 0;

		
		// get the users from db
		RosterDatabase databaseHelper = new RosterDatabase(this);
		employees = databaseHelper.getUsers();
		String[] userArray = new String[employees.size()];
		
		for(t=0; t<employees.size(); t++) { 
		userArray[t] = ((TeamEntry) employees.get(t)).getName();
		}
		
		// Closed once the names are copied into userArray; the employees list itself stays in
		// memory for the click listener.
		databaseHelper.close();
			

		ArrayAdapter dataAdapter = new ArrayAdapter(this, 
				android.R.layout.simple_spinner_item, userArray);

		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);        
		spinner.setAdapter(dataAdapter);    
		spinner.setSelection(0);

		// Find the widget id from the intent.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// If they gave us an intent without the widget id, just bail.
		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// Ends the activity when the intent carries no widget id; onCreate has no further
			// steps after this check.
			finish();
		}
	}
}
