package de.mivarix.MeinDienstplan;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import auth.TokenStore;
import client.Settings2;
import compat.PermissionHelper;
import config.Logger;
import java.io.File;
import java.util.Calendar;
import java.util.List;
import app.roster.BackupRestoreTask;
import roster.ShiftEntry;
import app.roster.SwipeListener;

/**
 * @brief Hauptklasse fuer die Anzeige und Auswahl.
 */

public class MainActivity extends Activity 
{
	private static String logTag = "MeinDienstplan";
	
	private static int MODE_NONE  = 0;					/**< Modus Aktion: keine */
	private static int MODE_ONE   = 1;					/**< Modus Aktion: Konfiguration */
	private static int MODE_TWO   = 2;					/**< Modus Aktion: Teilen */
	private static int MODE_THREE = 3;					/**< Modus Aktion: Backup/Restore */

	private Calendar today 		  = Calendar.getInstance();		/**< Datum heute */
	private Calendar todayCalendar= Calendar.getInstance();		/**< Datum heute */
	
	private Context context	 	  = null;			/**< localer Context fuer de App */

    private List entries = null;                    /**< Liste der Eintraege */

	private Settings2 helper;
	private SwipeListener dataStore;

	private boolean advancedMenu  = false;
	private String title		  = "";

	private int exportMode		  = MODE_NONE;		/**< ausstehende Aktion nach Berechtigungsanfrage */
	private int columnIndex;
	private int cellHeight;

	private boolean busy		  = false;			/**< busy-flag */
	private boolean hasData		  = false;			/**< Flag fuer Einspielen aktiviert */
	private boolean dropboxPending= false;			/**< Flag fuer Download */
	private File pendingFile      = null;			/**< anstehende Datei */

	// -----Beginn Menue am Schirm*------------------------------------------------------------------------------

	/**
	 * @brief Erzeugen des optionalen Menues.
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		if (advancedMenu) 
		{
			menu.add(1, R.id.item1, 0, R.string.menu_heute).setIcon(android.R.drawable.ic_menu_today);
			menu.add(1, R.id.item2, 1, R.string.menu_vergleich).setIcon(android.R.drawable.ic_menu_agenda);
			menu.add(1, R.id.item3, 2, R.string.menu_share).setIcon(android.R.drawable.ic_menu_share);
			menu.add(1, R.id.item14, 3, R.string.menu_datenschutz).setIcon(android.R.drawable.ic_menu_info_details);
			menu.add(1, R.id.item6, 4, R.string.menu_close).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
			menu.add(2, R.id.item1, 5, R.string.menu_heute).setIcon(android.R.drawable.ic_menu_today);
			menu.add(2, R.id.item4, 6, R.string.menu_user).setIcon(android.R.drawable.ic_menu_edit);
			menu.add(2, R.id.item3, 7, R.string.menu_share).setIcon(android.R.drawable.ic_menu_share);
			menu.add(2, R.id.item2, 8, R.string.menu_vergleich).setIcon(android.R.drawable.ic_menu_agenda);
			menu.add(1, R.id.item10, 9, R.string.menu_yearview).setIcon(android.R.drawable.ic_menu_mapmode);
			menu.add(1, R.id.item13, 10, R.string.menu_userview).setIcon(android.R.drawable.ic_menu_agenda);
			menu.add(1, R.id.item5, 11, R.string.menu_konfig).setIcon(android.R.drawable.ic_menu_preferences);
			menu.add(1, R.id.item7, 12, R.string.menu_backuprestore).setIcon(android.R.drawable.ic_menu_set_as);
			menu.add(1, R.id.item11, 13, R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete);
			menu.add(1, R.id.item12, 14, R.string.menu_deletefromto).setIcon(android.R.drawable.ic_menu_delete);

			if (isEnabled())
			{
				menu.add(1, R.id.item9, 15, R.string.menu_sync).setIcon(android.R.drawable.ic_popup_sync);
			}

			menu.add(1, R.id.item14, 16, R.string.menu_datenschutz).setIcon(android.R.drawable.ic_menu_info_details);
			menu.add(1, R.id.item8, 17, R.string.menu_impressum).setIcon(android.R.drawable.ic_menu_info_details);
			menu.add(1, R.id.item6, 18, R.string.menu_close).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		} 
		else 
		{
			menu.add(1, R.id.item1, 0, R.string.menu_heute).setIcon(android.R.drawable.ic_menu_today);
			menu.add(1, R.id.item2, 1, R.string.menu_vergleich).setIcon(android.R.drawable.ic_secure);
			menu.add(1, R.id.item3, 2, R.string.menu_share).setIcon(android.R.drawable.ic_menu_share);
			menu.add(1, R.id.item14, 3, R.string.menu_datenschutz).setIcon(android.R.drawable.ic_menu_info_details);
			menu.add(1, R.id.item6, 4, R.string.menu_close).setIcon(android.R.drawable.ic_menu_close_clear_cancel);

			menu.add(1, R.id.item1, 5, R.string.menu_heute).setIcon(android.R.drawable.ic_menu_today);
			menu.add(1, R.id.item4, 6, R.string.menu_user).setIcon(android.R.drawable.ic_secure);
			menu.add(1, R.id.item3, 7, R.string.menu_share).setIcon(android.R.drawable.ic_menu_share);
			menu.add(1, R.id.item2, 8, R.string.menu_vergleich).setIcon(android.R.drawable.ic_secure);
			menu.add(1, R.id.item10, 9, R.string.menu_yearview).setIcon(android.R.drawable.ic_secure);
			menu.add(1, R.id.item13, 10, R.string.menu_userview).setIcon(android.R.drawable.ic_secure);
			menu.add(1, R.id.item5, 11, R.string.menu_konfig).setIcon(android.R.drawable.ic_menu_preferences);
			menu.add(1, R.id.item7, 12, R.string.menu_backuprestore).setIcon(android.R.drawable.ic_secure);
			menu.add(1, R.id.item11, 13, R.string.menu_delete).setIcon(android.R.drawable.ic_menu_delete);
			menu.add(1, R.id.item12, 14, R.string.menu_deletefromto).setIcon(android.R.drawable.ic_secure);

			if (isEnabled())
			{
				menu.add(1, R.id.item9, 15, R.string.menu_sync).setIcon(android.R.drawable.ic_secure);
			}

			menu.add(1, R.id.item14, 16, R.string.menu_datenschutz).setIcon(android.R.drawable.ic_menu_info_details);
			menu.add(1, R.id.item8, 17, R.string.menu_impressum).setIcon(android.R.drawable.ic_menu_info_details);
			menu.add(1, R.id.item6, 18, R.string.menu_close).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		}

		return true;
	} 

	/**
	 * @brief Abfrage der Menuepunkte.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) 
		{
			// heute

			case R.id.item1: 
			{
				resetToToday();

				return true;
			}
			
			// loeschen

			case R.id.item11:
			{
				showDeliveryConfirm();
				
				return true;
			}
			
			// Zeitraum loeschen

			case R.id.item12:
			{
				showDeleteRangeDialog();
				
				return true;
			}
			
			// vergleichen

			case R.id.item2: 
			{
				showComparisonDialog();

				return true;
			}

			// Yearview
			
			case R.id.item10: 
			{
				openYearView();

				return true;
			}
			
			// share

			case R.id.item3: 
			{
				showShareDialog();

				return true;
			}

			// Impressum
			
			case R.id.item8: 
			{
				showImpressum();

				return true;
			}

			// Datenschutz
			
			case R.id.item14: 
			{
				showPrivacyDialog();

				return true;
			}

			// Userview

			case R.id.item13: 
			{
				openUserView();

				return true;
			}

			// User

			case R.id.item4: 
			{
				showUserDialog();

				return true;
			}

			// Configdialog

			case R.id.item5: 
			{
				showConfigDialog();

				return true;
			}

			// beenden

			case R.id.item6: 
			{
				exitApp();

				return true;
			}

			// Backup-Restore

			case R.id.item7: 
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
				{
					showBackupRestoreDialog(); // ab Android 10 (Build version = 29) ohne Speicher-Recht
				}
				else
				{
					if (PermissionHelper.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) 
					{
						showBackupRestoreDialog();
					}
					else 
					{
						exportMode = MODE_THREE;
						
						ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
					}
				}

				return true;
			}

			// Sync
			
			case R.id.item9: 
			{
				showSyncPicker();

				return true;
			}

			default: 
			{
				return super.onContextItemSelected(item);
			}
		}
	}

	/**
	 * @brief Permissions abfragen und ggf. anfordern
	 * 
	 * @param requestCode Code zur Unterscheidung des Zugriffs
	 * @param permissions unsere Permissions
	 * @param grantResults Array mit Ergebnis
	 */

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
		switch (requestCode)
		{
			case 1:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
				{
					Log.i(logTag, "Berechtigung: Read/Write Speicher erteilt. - " + Integer.toString(buildDateKey(todayCalendar.get(Calendar.DAY_OF_MONTH),todayCalendar.get(Calendar.MONTH) + 1, todayCalendar.get(Calendar.YEAR))));

					// ausstehende Aktion ausfuehren
					
					if (exportMode == MODE_TWO)
					{
						exportMode = MODE_NONE;
						
						showShareDialog();
					}
					else
					if (exportMode == MODE_THREE)
					{
						exportMode = MODE_NONE;
						
						showBackupRestoreDialog();
					}
				}
				else
				{
					Log.i(logTag, "Berechtigung: Read/Write Speicher nicht erteilt. - " + Integer.toString(buildDateKey(todayCalendar.get(Calendar.DAY_OF_MONTH),todayCalendar.get(Calendar.MONTH) + 1, todayCalendar.get(Calendar.YEAR))));

					// Nachfrage, ob noch ein Mal angefordert werden soll

					AlertDialog.Builder build = new AlertDialog.Builder(context);

					build.setTitle(getResources().getString(R.string.alert_title));

					build.setMessage(getResources().getString(R.string.alert_meldung_noBackupPossible));

					build.setCancelable(true);

					build.setNegativeButton(getResources().getString(R.string.button_nein),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.dismiss();
						}
					});

					build.setPositiveButton(getResources().getString(R.string.button_ja),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

							dialog.dismiss();
						}
					});

					build.show();
				}
			}
			break;
			
			case 2:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
				{
					Log.i(logTag, "Berechtigung: Write Kalender erteilt. - " + Integer.toString(buildDateKey(todayCalendar.get(Calendar.DAY_OF_MONTH),todayCalendar.get(Calendar.MONTH) + 1, todayCalendar.get(Calendar.YEAR))));

					if (exportMode == MODE_ONE)
					{
						exportMode = MODE_NONE;
						
						showConfigDialog();
					}					
				}
				else
				{
					Log.i(logTag, "Berechtigung: Write Kalender nicht erteilt. - " + Integer.toString(buildDateKey(todayCalendar.get(Calendar.DAY_OF_MONTH),todayCalendar.get(Calendar.MONTH) + 1, todayCalendar.get(Calendar.YEAR))));

					// Nachfrage, ob noch ein Mal angefordert werden soll

					AlertDialog.Builder build = new AlertDialog.Builder(context);

					build.setTitle(getResources().getString(R.string.alert_title));

					build.setMessage(getResources().getString(R.string.alert_meldung_noCalendarPossible));

					build.setCancelable(true);

					build.setNegativeButton(getResources().getString(R.string.button_nein),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.dismiss();
						}
					});

					build.setPositiveButton(getResources().getString(R.string.button_ja),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.WRITE_CALENDAR}, 2);

							dialog.dismiss();
						}
					});

					build.show();
				}
			}
			break;
			
			// lesen

			case 3:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
				{
					Log.i(logTag, "Berechtigung: Read Kalender erteilt. - " + Integer.toString(buildDateKey(todayCalendar.get(Calendar.DAY_OF_MONTH),todayCalendar.get(Calendar.MONTH) + 1, todayCalendar.get(Calendar.YEAR))));

					if (exportMode == MODE_ONE)
					{
						exportMode = MODE_NONE;
						
						showConfigDialog();
					}					
				}
				else
				{
					Log.i(logTag, "Berechtigung: Read Kalender nicht erteilt. - " + Integer.toString(buildDateKey(todayCalendar.get(Calendar.DAY_OF_MONTH),todayCalendar.get(Calendar.MONTH) + 1, todayCalendar.get(Calendar.YEAR))));

					// Nachfrage, ob noch ein Mal angefordert werden soll

					AlertDialog.Builder build = new AlertDialog.Builder(context);

					build.setTitle(getResources().getString(R.string.alert_title));

					build.setMessage(getResources().getString(R.string.alert_meldung_noCalendarPossible));

					build.setCancelable(true);

					build.setNegativeButton(getResources().getString(R.string.button_nein),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.dismiss();
						}
					});

					build.setPositiveButton(getResources().getString(R.string.button_ja),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.READ_CALENDAR}, 3);

							dialog.dismiss();
						}
					});

					build.show();
				}
			}
			break;
			
			case 4:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
				{
					Log.i(logTag, "Berechtigung: WAKE_LOCK erteilt. - " + Integer.toString(buildDateKey(todayCalendar.get(Calendar.DAY_OF_MONTH),todayCalendar.get(Calendar.MONTH) + 1, todayCalendar.get(Calendar.YEAR))));				
				}
				else
				{
					Log.i(logTag, "Berechtigung: WAKE_LOCK nicht erteilt. - " + Integer.toString(buildDateKey(todayCalendar.get(Calendar.DAY_OF_MONTH),todayCalendar.get(Calendar.MONTH) + 1, todayCalendar.get(Calendar.YEAR))));

					// Nachfrage, ob noch ein Mal angefordert werden soll

					AlertDialog.Builder build = new AlertDialog.Builder(context);

					build.setTitle(getResources().getString(R.string.alert_title));

					build.setMessage(getResources().getString(R.string.alert_meldung_noWakeLockPossible));

					build.setCancelable(true);

					build.setNegativeButton(getResources().getString(R.string.button_nein),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.dismiss();
						}
					});

					build.setPositiveButton(getResources().getString(R.string.button_ja),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.WAKE_LOCK}, 4);

							dialog.dismiss();
						}
					});

					build.show();
				}
			}
			break;
		}
	}
	
	// -----Ende Menue am Schirm--------------------------------------------------------------------------------
	 	
	// -----Beginn Aktionen und Launcher-------------------------------------------------------------------------	

	
	/**
	 * @brief resume-Methode.
	 */
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// zurueck aus dem Login: Token abholen
		
		if (busy)
		{
			String token = TokenStore.getToken();

			if (token != null)
			{
				// Client mit dem Token anlegen
				
				Logger logger = Logger.forTag(MainActivity.class.getSimpleName()).build();
				
				helper = new Settings2(logger, token);

				setBemerkungVisible(true);
						
				if (hasData)
				{
					hasData = false;
						
					if (pendingFile != null)
					{
						importFile(pendingFile);
					}
				}
				else
				if (dropboxPending)
				{
					dropboxPending = false;
						
					startDropboxDownload();
				}
			}
		}
	}

	/**
	 * @brief start-Methode.
	 */
	
	@Override
	public void onStart() 
	{
		super.onStart();
		
		// Laden vorbereiten?

		Intent intent = this.getIntent();

		if (intent != null)
		{
			if (advancedMenu) 
			{
				Uri data = intent.getData();

				if (data != null)
				{
					List<String> pathSegment = data.getPathSegments();

					String pathStr = "";

					for (int i = 0; i < (pathSegment.size()-1);i++)
					{
						if (i == 0) 
						{
							pathStr = pathSegment.get(i);
						}
						else 
						{
							pathStr += "/" + pathSegment.get(i);
						}
					}

					AlertDialog.Builder build = new AlertDialog.Builder(context);
					
					build.setTitle(getResources().getString(R.string.alert_title));

					build.setMessage(getResources().getString(R.string.alert_meldung_import));

					build.setCancelable(true);

					final String filePath = pathStr;
					
					build.setPositiveButton(getResources().getString(R.string.button_ja),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							final Dialog loadView = new Dialog(de.mivarix.MeinDienstplan.MainActivity.getAppContext(MainActivity.this));
							
							loadView.setContentView(R.layout.load);
							loadView.setTitle(de.mivarix.MeinDienstplan.MainActivity.getAppContext(MainActivity.this).getResources().getText(R.string.load_title));

							loadView.show();							
				
							TextView info2 = (TextView)loadView.findViewById(R.id.load_info);
							
							info2.setText(" . . . " + de.mivarix.MeinDienstplan.MainActivity.getAppContext(MainActivity.this).getResources().getText(R.string.button_restore));
							
							(new BackupRestoreTask(de.mivarix.MeinDienstplan.MainActivity.getAppContext(MainActivity.this), getResources().getString(R.string.app_name), loadView, filePath, MainActivity.this)).execute(new Void[] {});
							
							dialog.dismiss();
						}
					});

					build.setNegativeButton(getResources().getString(R.string.button_nein),
					new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.dismiss();
						}
					});

					build.show();
				}				
			}
		}
	}	 
		
	/**
	 * @brief  get month name of the date 'today'
	 * 
	 * @return the right month text for the linked result resource
	 */	
	
		public String getMonthName()
		{
			switch (today.get(Calendar.MONTH))
			{
			case 0: return getResources().getString(R.string.monat_januar);
			case 1: return getResources().getString(R.string.monat_februar);
			case 2: return getResources().getString(R.string.monat_maerz);
			case 3: return getResources().getString(R.string.monat_april);
			case 4: return getResources().getString(R.string.monat_mai);
			case 5: return getResources().getString(R.string.monat_juni);
			case 6: return getResources().getString(R.string.monat_juli);
			case 7: return getResources().getString(R.string.monat_august);
			case 8: return getResources().getString(R.string.monat_september);
			case 9: return getResources().getString(R.string.monat_oktober);
			case 10: return getResources().getString(R.string.monat_november);
			case 11: return getResources().getString(R.string.monat_dezember);
			default: return null;
			}
		}

	// -----Ende Aktionen und Launcher---------------------------------------------------------------------------------		

	/**
	 * @brief Helper: Tabelle anzeigen
	 * 
	 * @param status Status-Parameter
	 */
	
	public void setTableVisibility(int status)
	{
		((TableLayout) findViewById(R.id.tableLayout1)).setVisibility(status);		// Daten
		((TableRow) findViewById(R.id.tableRow13)).setVisibility(status);			// Trenner
		((TextView) findViewById(R.id.legende_titel)).setVisibility(status);		// Titel 'Legende'
	}
	
	/**
	 * @brief find an entry
	 * 
	 * @param xDate the Date to look for
	 * @param xUser the userId to look for
	 * 
	 * @return the entry if found, an empty instance in any other case 
	 */
	public ShiftEntry findEntry(String xDate, int xUser)
	{
		ShiftEntry mEntry = new ShiftEntry();
		
		for (int i = 0; i < entries.size();i++)
		{
			// check entry
	
			if (entries.get(i) == null ||
				!((ShiftEntry) entries.get(i)).getDate().toString().equals(xDate.toString()) ||
				((ShiftEntry) entries.get(i)).getUserId() != xUser)
			{
				continue;
			}
			
			// save entry
			
			mEntry = (ShiftEntry) entries.get(i);
			
			// got it;
			
			return mEntry;
		}
		
		return mEntry;
	}

}
