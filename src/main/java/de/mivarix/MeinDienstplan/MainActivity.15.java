package de.mivarix.MeinDienstplan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.Calendar;
import java.util.List;
import app.roster.CalendarDeleteTask;
import app.roster.RosterDatabase;
import app.roster.TeamEntry;

/**
 * Activity holding the current profile, the user list and the shift data shown on screen; the user
 * dialog below edits the user entries.
 */
public class MainActivity extends Activity {

	private static String logTag = "MeinDienstplan";
	/**
	 * Key für aktuelles Datum in den Einstellungen
	 */
	private static String datePrefKey = MainActivity.packagePrefix+"prefs_name_datum";

	private static int MODE_NONE = 0;
	private static int MODE_ONE = 1;
	private static int MODE_TWO = 2;

	private String currentTitle;
	private int screenWidth;
	private Calendar calendar = Calendar.getInstance();
	private Context context = null;
	private int listItemCount = 0;
	private int pendingCount = 0;
	private boolean autoRotateDisabled = false;
	private boolean dataLoaded = false;
	private int bottomRightShiftId = 0;
	
	private List shiftList = null;
	
	// Liste der Benutzer als TeamEntry-Objekte
	private List users = null;

	private String lastLabel = "";
	
	private int profileId = 1;

	private String backupPath = null;

	/**
	 * Dialog anzeigen, zum ermöglichen der Auswahl des aktuellen Benutzers
	 * @return boolean
	 */
public boolean showUserDialog(){
		
		applyOrientation();
		
		final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.user);
        dialog.setTitle(getResources().getText(R.string.menu_user));
    	dialog.show();

    	Button button_ok = (Button)dialog.findViewById(R.id.button3);
    	Button button_cancel = (Button)dialog.findViewById(R.id.button4);
    	Button button_new = (Button)dialog.findViewById(R.id.button5);
    	Button button_delete = (Button)dialog.findViewById(R.id.button6);
    	final Spinner spinner = (Spinner)dialog.findViewById(R.id.spinner3);
    	EditText name_current = (EditText)dialog.findViewById(R.id.user_name);
    	EditText name_new = (EditText)dialog.findViewById(R.id.neuer_user_name); 

    	// Fields and buttons shown in pairs each get half the screen minus 20, and the single wide
    	// button gets the full width minus 20. For example, with screenWidth 720 the pairs are 340
    	// wide and the new-user button is 700.
    	name_current.setWidth((this.screenWidth/2)-20);
    	name_new.setWidth((this.screenWidth/2)-20);
    	button_new.setWidth(this.screenWidth-20);
    	button_ok.setWidth((this.screenWidth/2)-20);
    	button_cancel.setWidth((this.screenWidth/2)-20);

    	RosterDatabase data = new RosterDatabase(this.context);
    	name_current.setText(data.getUserName(this.profileId));
		data.close();
    	
    	// Wir übergeben die Namen der User an den Auswahl-Spinner
    	String[] user_names = new String[users.size()];
    	// Stays 0 when profileId matches no entry, so the spinner then opens on the first user.
    	// With duplicate ids the last match wins.
    	int actual_id = 0;
    	for(int i = 0; i < users.size(); i++){
    		user_names[i] = ((TeamEntry)users.get(i)).getName();
    		if(this.profileId == ((TeamEntry)users.get(i)).getId()){
    			actual_id = i;
    		}
		}
    	
    	// Spinner positions follow the order of the users list one to one.
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, user_names);
  	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
  	    spinner.setAdapter(adapter);
  	  	spinner.setSelection(actual_id);
  	    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
  
  	    @Override
  	    	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
  	    		// Choosing an entry copies its name into the edit field, so OK renames the chosen
  	    		// user.
  	    		EditText name_current = (EditText)dialog.findViewById(R.id.user_name);
  	    		name_current.setText(((Spinner)dialog.findViewById(R.id.spinner3)).getSelectedItem().toString());
  	    	}
  
  	    	@Override
  	    	public void onNothingSelected(AdapterView<?> arg0) {
  	    	}
  	    });
        
  	  button_ok.setOnClickListener(new View.OnClickListener() {
  			
  			@Override
  			public void onClick(View v) {
  		    	EditText name_current = (EditText)dialog.findViewById(R.id.user_name);
		    	Spinner spinner = (Spinner)dialog.findViewById(R.id.spinner3); 
		    	RosterDatabase prefs;
		    	
		    	// The spinner position is used directly as an index into the list from
		    	// getMarkedDays, so that list must be in the same order as the spinner entries.
		    	if(MainActivity.getMarkedDays(MainActivity.this).size() >= spinner.getSelectedItemPosition()){
					selectPlan(((TeamEntry)MainActivity.getMarkedDays(MainActivity.this).get(spinner.getSelectedItemPosition())).getId());
				}
  				
  				// Speichere den ausgewählten User als "aktuellen User"
  				prefs = new RosterDatabase(MainActivity.getAppContext(MainActivity.this));
				// getSetting returns null when no row exists yet. In that case the setting is
				// inserted, otherwise updated, so only one row is kept per key.
				if(prefs.getSetting("aktueller_user", 1) != null){
					prefs.updateSetting("aktueller_user", Integer.toString(MainActivity.getWeekStartDay(MainActivity.this)), 1);	
				}
				else{
					prefs.insertSetting("aktueller_user", Integer.toString(MainActivity.getWeekStartDay(MainActivity.this)), 1);
				}

		    	// selectPlan and the setting write above run even when the name is empty. An empty
		    	// name only adds the alert and leaves the dialog open.
		    	if(name_current.getText().toString().equals("") == false){
					
					// Aktuellen User umbenennen
					prefs.renameUser(name_current.getText().toString(), MainActivity.getWeekStartDay(MainActivity.this));
					
					// Alle User neu einlesen
					setUsers(MainActivity.this, prefs.getUsers());
					
					setRefreshNeeded(MainActivity.this, false);
			    	refreshLayout();		            	
	    	    	dialog.dismiss();
				} else {
					// Das Feld darf nicht leer sein!
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getAppContext(MainActivity.this));
					builder.setTitle(getResources().getString(R.string.alert_title));
					builder.setMessage(getResources().getString(R.string.alert_meldung_not_empty));

					builder.setCancelable(true);
	                builder.setNeutralButton(getAppContext(MainActivity.this).getResources().getString(R.string.button_ok),
	                        new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
	                    }
					});
	                
	                AlertDialog alert = builder.create();
					alert.show();
				}
		    	
		    	// Datenbank schliessen
					prefs.close();
  				
  			}
  		});
  	  
  	  button_cancel.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				dialog.dismiss();
 				MainActivity.unlockOrientationFor(MainActivity.this);
 			}
 		});

  	  button_new.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View ausblenden0) {
				// Adding a user is only possible in advanced mode; otherwise openProDialog is
				// shown instead.
				if(isAdvancedMode(MainActivity.this)){
					EditText neuer_user_name = (EditText)dialog.findViewById(R.id.neuer_user_name);
					final String name = neuer_user_name.getText().toString();
					
					// Перед добавлением пользователя проверим, не пусто ли поле ввода.
					if(name.equals("") == false){
						
						final Dialog dialog_copy = new Dialog(MainActivity.getAppContext(MainActivity.this));
				        dialog_copy.setContentView(R.layout.user_copy);
				        dialog_copy.setTitle(getResources().getText(R.string.menu_user));
				    	dialog_copy.show();
				    	Button button_ok = (Button)dialog_copy.findViewById(R.id.button3);
				    	Spinner spinner = (Spinner)dialog_copy.findViewById(R.id.spinner3);
				    	RadioGroup rb_group = (RadioGroup)dialog_copy.findViewById(R.id.radioButtonGroup);
				    	
				    	// Wir übergeben die Namen der User an den Auswahl-Spinner
				    	String[] user_names = new String[MainActivity.getMarkedDays(MainActivity.this).size()];
				    	for(int i = 0; i < MainActivity.getMarkedDays(MainActivity.this).size(); i++){
				    		user_names[i] = ((TeamEntry)MainActivity.getMarkedDays(MainActivity.this).get(i)).getName();
				    	}
				    	
				    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.getAppContext(MainActivity.this), android.R.layout.simple_spinner_item, user_names);
				  	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				  	    spinner.setAdapter(adapter);
				  	    rb_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
								public void onCheckedChanged(RadioGroup arg0, int arg1) {
								    TextView newuser_info1 = (TextView)dialog_copy.findViewById(R.id.info1);
									Spinner spinner = (Spinner)dialog_copy.findViewById(R.id.spinner3);
								    // RadioButton auswerten
	    	    			    	if(arg1 == R.id.radioButton2){
										newuser_info1.setVisibility(View.VISIBLE);
										spinner.setVisibility(View.VISIBLE);
										return;
									}
									newuser_info1.setVisibility(View.INVISIBLE);
									spinner.setVisibility(View.INVISIBLE);
								}
							}
				  	    );
				  	   
						
						// Aufruf wenn "neuen Benutzer anlegen" geclickt wurde
				    	button_ok.setOnClickListener(new View.OnClickListener() {
				  			
				  			@Override
				  			public void onClick(View v) {
				  				
						    	Spinner spinner2 = (Spinner)dialog_copy.findViewById(R.id.spinner3);
						    	RadioButton u_radio1 = (RadioButton)dialog_copy.findViewById(R.id.radioButton1);
						    	RadioButton u_radio2 = (RadioButton)dialog_copy.findViewById(R.id.radioButton2);
						    	// Stays 0 unless radioButton2 is checked. The value is passed to
						    	// copyShiftPlan as the user whose shifts are copied.
						    	int StartActualUserId = 0;
						    	// RadioButton auswerten
			    			    if(u_radio2.isChecked() && MainActivity.getMarkedDays(MainActivity.this).size() >= spinner2.getSelectedItemPosition()){
						    		// Laden der ID des Users mit völlig gleichen Dienstvorgaben, wenn das gewünscht wurde!
							    	StartActualUserId = ((TeamEntry)MainActivity.getMarkedDays(MainActivity.this).get(spinner2.getSelectedItemPosition())).getId();
						    	}
						    	
				  				RosterDatabase prefs = new RosterDatabase(MainActivity.getAppContext(MainActivity.this));
								setUserIndex(MainActivity.this, prefs.insertUser(name));
				  				prefs.copyShiftPlan(MainActivity.getWeekStartDay(MainActivity.this), StartActualUserId);

				  				// Установим режим multiusershift_ok.
				  				if(prefs.getSetting("multiusershift", 1) == null){
									prefs.insertSetting("multiusershift", "multiusershift_ok", 1);
								}
				  				else{
									prefs.updateSetting("multiusershift", "multiusershift_ok", 1);	
								}
				  				
				  				// Выполним переключение на новый профиль
				  				selectPlan(MainActivity.getWeekStartDay(MainActivity.this));
				  				
								// Alle User neu einlesen
								setUsers(MainActivity.this, prefs.getUsers());

								// The database is closed before refreshLayout, and both the copy
								// dialog and the user dialog are closed.
								prefs.close();
		  	    				refreshLayout();
								dialog_copy.dismiss();
								dialog.dismiss();
				  			}
				  		});
					}
					else{
						// Поле ввода пустое
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getAppContext(MainActivity.this));
						builder.setTitle(getResources().getString(R.string.alert_title));
						builder.setMessage(getResources().getString(R.string.alert_meldung_not_empty));

						builder.setCancelable(true);
		                builder.setNeutralButton(getAppContext(MainActivity.this).getResources().getString(R.string.button_ok),
		                        new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
		                    }
						});
		                
		                AlertDialog alert = builder.create();
						alert.show();
					}
				}
				else{
					MainActivity.openProDialog(MainActivity.this);
			    }	
				
			}
		});

  	  button_delete.setOnClickListener(new View.OnClickListener() {
		  			
		  			@Override
		  			public void onClick(View v) {
						if(isAdvancedMode(MainActivity.this)){
							
					    Spinner spinner = (Spinner)dialog.findViewById(R.id.spinner3);
					    // The name is looked up at click time only for the confirmation text. The
					    // confirm handler reads the spinner again to get the id.
					    final String user_name = (((TeamEntry)MainActivity.getMarkedDays(MainActivity.this).get(spinner.getSelectedItemPosition())).getName());
		  				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getAppContext(MainActivity.this));
						builder.setTitle(getResources().getString(R.string.alert_title));
						builder.setMessage(getResources().getString(R.string.alert_meldung_delete_user) + "\n" + user_name);

						builder.setCancelable(true);
						builder.setPositiveButton(MainActivity.getAppContext(MainActivity.this).getResources().getString(R.string.button_ja),
		                    new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface alertDialog, int id) {
		                    	// Spinner auswerten
		                    	Spinner spinner = (Spinner)dialog.findViewById(R.id.spinner3);

		                    	int user_id = ((TeamEntry)MainActivity.getMarkedDays(MainActivity.this).get(spinner.getSelectedItemPosition())).getId();
			                    // The delete runs as an AsyncTask, so the code after execute does
			                    // not wait for it to finish.
			                    AsyncTask calendarDelete = 
			                    		new CalendarDeleteTask(MainActivity.getAppContext(MainActivity.this), MainActivity.this, user_id, 2);
						  		// Теперь можно удалить выбранного пользователя после подтверждения
			                    calendarDelete.execute(new Void[0]);
						  		
				  				// Wenn der Aktuelle gelöscht wurde, dann zurückschalten auf einen bestehenden Benutzer
								if(MainActivity.getWeekStartDay(MainActivity.this) == user_id){
					            	// selectPlan is called for every other entry, so the last
					            	// entry in list order that differs from the deleted id ends up
					            	// selected. With no other entry, no plan is selected.
					            	for(int i = 0; i < MainActivity.getMarkedDays(MainActivity.this).size(); i++){
					            		if(((TeamEntry)MainActivity.getMarkedDays(MainActivity.this).get(i)).getId() != MainActivity.getWeekStartDay(MainActivity.this)){
					            			selectPlan(((TeamEntry)MainActivity.getMarkedDays(MainActivity.this).get(i)).getId());
					            		}
					            	}
								}
		  	    	    	dialog.dismiss();
				  				alertDialog.dismiss();
		                   }
						});

		                builder.setNegativeButton(getAppContext(MainActivity.this).getResources().getString(R.string.button_nein),
		                    new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int id) {
				  				dialog.dismiss();
		                    }
						});

		                AlertDialog alert = builder.create();
						alert.show();
						}
						else{
							openProDialog(MainActivity.this);
						}
		  			}
		  		});
			
		
		// Always returns false; the dialog's work happens in the listeners.
		return false;
		
	}

	/**
	 * Zeit so formatieren dass sie als Stunden/Minuten angezeigt werden kann
	 * @param full_hours_int die vollen Stunden
	 * @param full_hours_fractional die Nachkommastellen der Stunden
	 * @return Zeit als "hh:mm"
	 */
	public String formatTime(int full_hours_int, int full_hours_fractional){
		double full_hours_fractional_part = 0;
		int full_hours_fractional_in_minute = 0;
		
		try{
			full_hours_fractional_part = parseDoubleSafe("0."+padTwoDigits2(full_hours_fractional));
			full_hours_fractional_in_minute = (int)(full_hours_fractional_part*60.0);
		}
		catch(Exception e){
			Log.e(logTag, e.toString());
			full_hours_fractional_in_minute = 0;
		}	
		
		
		return padTwoDigits2(full_hours_int)+":"+padTwoDigits2(full_hours_fractional_in_minute);
	}
	
}
