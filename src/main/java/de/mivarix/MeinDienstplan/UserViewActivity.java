/*
 * Shows one user's monthly duty roster, but only after privacy consent and a license-signature
 * check. onCreate reads the stored consent, compares this package's signature with a license
 * package, loads the first-weekday and active-user settings from RosterDatabase, moves the
 * calendars to the Europe/Berlin zone and calls setupView. setupView measures the screen, derives
 * the cell size, wires the navigation, menu and share buttons, and starts a CalendarTableTask
 * behind a loading dialog. showPlanHorizontal or showPlanVertical install the finished tables and
 * keep the CSV text that exportCsv later writes and shares. currentDate is the shared state that
 * every navigation action changes before it calls setupView again, and every orientation request
 * respects orientationLocked.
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
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import app.roster.CalendarTableTask;
import app.roster.RosterDatabase;

public class UserViewActivity extends Activity {

	// Konstanten
	private static String prefsPrefix = "de.mivarix.meindienstplan.";
	/**
	 * Static initialisers run in textual order, so prefsPrefix already holds its value when this
	 * concatenation runs.
	 */
	private static String privacyKey = prefsPrefix + "prefs_name_datenschutz";
	/**
	 * Holds the consent date as a JJJJMMTT integer built by dateToKey, or 0 after a refusal.
	 */
	private static String dateKey = prefsPrefix + "prefs_name_datum";

	/**
	 * Opened in onCreate before any consent is read or written; the consent dialog listeners rely
	 * on it being set.
	 */
	private SharedPreferences prefs;
	/**
	 * Either "Zugestimmt" or "Abgelehnt"; a missing preference reads as "Abgelehnt".
	 */
	private String consentState;
	private int consentDate;

	/**
	 * Assigned to this in onCreate; every dialog built from it needs onCreate to have run first.
	 */
	private Context context;
	/**
	 * Pixel size measured in setupView; both stay 0 until its first call.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Derived in setupView; cellHeight is copied from it, so cells are square.
	 */
	private int cellWidth;
	private int cellHeight;
	/**
	 * True only on a signature match; when false, onCreate skips the database and the view setup,
	 * and the options menu stays empty.
	 */
	private boolean licensed = false;
	/**
	 * Set once in onCreate; while true, updateOrientation and setSensorOrientation do nothing and
	 * the requested orientation stays as it was.
	 */
	private boolean orientationLocked = false;
	/**
	 * Empty until a showPlan method stores text; exportCsv writes whatever this holds at that
	 * moment.
	 */
	private String csvContent = "";
	/**
	 * One of MONDAY, SUNDAY or SATURDAY, chosen from the "firstday" setting in onCreate.
	 */
	private int firstDayOfWeek = Calendar.MONDAY;
	/**
	 * These calendars start at the current instant in the default zone; onCreate switches them to
	 * Europe/Berlin, but only when licensed.
	 */
	private Calendar weekStartCalendar = Calendar.getInstance();
	private Calendar tempCalendar = Calendar.getInstance();
	/**
	 * The month on display; navigation changes this object in place and then calls setupView.
	 */
	private Calendar currentDate = Calendar.getInstance();
	/**
	 * Starts as 1 and is replaced in onCreate by the "aktueller_user" setting when one exists.
	 */
	private int userIndex = 1;
	private String userName = "";

	/**
	 * Pins the orientation to the current screen shape: wider than tall gives landscape, otherwise
	 * portrait, equal sizes included. When showPrivacyDialog runs from onCreate, setupView has not
	 * measured yet, so both sizes are 0 and portrait is chosen.
	 */
	private void updateOrientation() {
		if (screenWidth > screenHeight && !orientationLocked)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if (!orientationLocked)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Builds an AlertDialog whose message puts the version name before the imprint text. Close
	 * only dismisses; help and OK each open a web page and then dismiss.
	 */
	private void showImprintDialog() {
		int intIndex = 0;
		String strVersion = "";
		CharSequence strMsgBody = "";
		try {
			PackageInfo pi;
			// Flags 0 request no extra package details; if the lookup fails, strVersion stays
			// empty and the dialog still shows.
			pi = getPackageManager().getPackageInfo(getPackageName(), intIndex);
			strVersion = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} // catch
		AlertDialog.Builder msgboxImpressum = new AlertDialog.Builder(context);
		msgboxImpressum.setTitle(getResources().getString(
				R.string.impressum_title));

		strMsgBody = "App Version: " + strVersion + "\n\n"
				+ getResources().getString(R.string.impressum_inhalt);
		msgboxImpressum.setMessage(strMsgBody);
		msgboxImpressum.setCancelable(true);

		msgboxImpressum.setNegativeButton(
				getResources().getString(R.string.impressum_button_close),
				new DialogInterface.OnClickListener() {

					public void onClick(
							final DialogInterface dialogInterface,
							final int unused) {
						dialogInterface.dismiss();
					}
				});

		msgboxImpressum.setNeutralButton(
				getResources().getString(R.string.impressum_button_help),
				new DialogInterface.OnClickListener() {

					public void onClick(
							final DialogInterface dialogInterface,
							final int unused) {
						// When no app can handle ACTION_VIEW, the exception is swallowed and the
						// dialog is still dismissed; the same holds for the OK button below.
						try {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("https://www.dienstplan.example/"
											+ "index.php?s=mdh#inhalt")));
						} catch (ActivityNotFoundException e) {
						}
						dialogInterface.dismiss();
					}
				});

		msgboxImpressum.setPositiveButton(getResources().getString(
				R.string.impressum_button_ok),
				new DialogInterface.OnClickListener() {

					public void onClick(
							final DialogInterface dialogInterface,
							final int unused) {
						try {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("https://www.dienstplan.example/"
											+ "index.php?s=impressum#inhalt")));
						} catch (ActivityNotFoundException e) {
						}
						dialogInterface.dismiss();
					}
				});

		msgboxImpressum.show();
	}

	/**
	 * Runs again on every month change, date pick or jump to today. Each run re-measures the
	 * screen, rebinds all listeners, opens a new loading dialog and starts a new
	 * CalendarTableTask. It ends by pinning the orientation; the showPlan methods release it.
	 */
	private void setupView() {
		// View Initialisierung
		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		final Display display = wm.getDefaultDisplay();
		DisplayMetrics dm;
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Integer division truncates at each step. Landscape width 1920 gives 1920/3=640, *2=1280,
		// /8=160, /2=80. Portrait width 1080 gives 1080/8=135, minus 1 = 134.
		if (screenHeight < screenWidth) {
			cellWidth = (screenWidth / 3) * 2 / 8 / 2;
		} else {
			cellWidth = (screenWidth / 8) - 1;
		}
		cellHeight = cellWidth;

		((TextView) findViewById(R.id.titleTOP)).setText(" "
				+ context.getResources().getString(R.string.app_name));
		final Button menuTitle = (Button) findViewById(R.id.titleMenu);
		final Button shareTitle = (Button) findViewById(R.id.titleShare);
		final Button exitTitle = (Button) findViewById(R.id.titleShare2);
		final Button forward = (Button) findViewById(R.id.button_weiter);
		final Button backward = (Button) findViewById(R.id.button_zurueck);

		// Navigation buttons take 20% of the width, with a floor of 100 px: width 1080 gives 216,
		// while width 400 gives 80, which is raised to 100.
		double dTemp = screenWidth * 0.2;
		if (dTemp < 100)
			dTemp = 100;
		final int buttonWidth = (int) dTemp;
		forward.setWidth(buttonWidth);
		backward.setWidth(buttonWidth);
		forward.setHeight(getResources().getDimensionPixelSize(
				R.dimen.navButtonHeight));
		backward.setHeight(getResources().getDimensionPixelSize(
				R.dimen.navButtonHeight));
		forward.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// add() carries the month into the year, so December +1 gives
				// January of the next year. The day of month is clamped to the last day of a
				// shorter month.
				currentDate.add(Calendar.MONTH, 1);
				setupView();
			}
		});
		backward.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Going back from January borrows from the year and gives December of the previous
				// year.
				currentDate.add(Calendar.MONTH, -1);
				setupView();
			}
		});

		TextView monat = (TextView) findViewById(R.id.monat);
		// The month label gets the width left between the two buttons: (int)(216+1)=217 per
		// button, so 1080-434=646.
		monat.setWidth(screenWidth - (((int) (dTemp + 1)) * 2));
		monat.setText(getMonthName(currentDate) + " " + Integer.toString(currentDate.get(Calendar.YEAR)));
		monat.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				openOptionsMenu();
				return false;
			}
		});
		monat.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showDatePicker();
			}
		});

		shareTitle.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				showShareDialog();
			}
		});
		exitTitle.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				exitApp();
			}
		});
		menuTitle.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Popup menu anchored top-right and shifted down by the titleMenu dimension;
				// touching outside closes it. Each visible button dismisses the popup before
				// running its action.
				final Dialog customInputDialog = new Dialog(context);
				customInputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				customInputDialog.setCanceledOnTouchOutside(true);
				customInputDialog.setContentView(R.layout.menu_right_year);

				final WindowManager.LayoutParams wmlp = customInputDialog.getWindow().getAttributes();
				wmlp.gravity = Gravity.RIGHT | Gravity.TOP;
				wmlp.y = (int) getResources().getDimension(R.dimen.titleMenu);
				customInputDialog.getWindow().setAttributes(wmlp);

				final Button menu0 = (Button) customInputDialog.findViewById(R.id.button_menu0);
				final Button menu3 = (Button) customInputDialog.findViewById(R.id.button_menu3);
				final Button menu4 = (Button) customInputDialog.findViewById(R.id.button_menu4);
				final Button menu10 = (Button) customInputDialog.findViewById(R.id.button_menu10);
				final Button menu11 = (Button) customInputDialog.findViewById(R.id.button_menu11);
				// This popup only hides menu4; the four other buttons get the actions below.
				menu4.setVisibility(View.GONE);

				menu0.setText(context.getResources().getString(R.string.menu_heute));
				menu0.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						customInputDialog.dismiss();
						goToToday();
					}
				});

				menu3.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						customInputDialog.dismiss();
						showShareDialog();
					}
				});

				menu10.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						customInputDialog.dismiss();
						showImprintDialog();
					}
				});

				menu11.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						customInputDialog.dismiss();
						exitApp();
					}
				});

				customInputDialog.show();
			}
		});

		// ---Plan im Hintergrund laden, währenddessen Ladedialog anzeigen---
		final Dialog dialog = new Dialog(context);
		// The loading dialog is shown before the task starts and is handed to it, together with
		// this activity.
		dialog.setContentView(R.layout.load);
		dialog.setTitle(context.getResources().getText(R.string.load_title));
		dialog.show();
		((TextView) dialog.findViewById(R.id.load_info)).setText(" . . . "
				+ context.getResources().getText(R.string.stdzaehler_load));

		new CalendarTableTask(context, userIndex, screenWidth, screenHeight, cellWidth,
				cellHeight, currentDate, dialog, this).execute();

		// Orientation an die aktuelle Bildschirmausrichtung binden
		updateOrientation();

	}

	/**
	 * Any exception is logged and mapped to 0, including NumberFormatException for text that is
	 * not a number or does not fit in an int.
	 */
	private int parseIntOrZero(final String intString) {
		int parsed;
		try {
			parsed = Integer.parseInt(intString);
		} catch (Exception e) {
			Log.e("Mein Dienstplan", e.toString());
			parsed = 0;
		}
		return parsed;
	}

	/**
	 * Hands orientation back to the sensor unless it is locked; the showPlan methods and the
	 * consent buttons call this.
	 */
	private void setSensorOrientation() {
		if (!orientationLocked)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	/**
	 * The weekday comes from weekStartCalendar's own current date, the year from weekStartCalendar
	 * too, and only the month from the parameter. The lenient Calendar resolves day 0 as the last
	 * day of the previous month and negative days further back. Example with a Monday week start:
	 * if weekStartCalendar falls on a Wednesday, the offset is -1, which resolves to the
	 * second-to-last day of the month before. All seven weekdays have a case in each branch.
	 */
	private void alignToFirstDay(final Calendar currentDate) {
		// Setzt weekStartCalendar je nach erstem Wochentag auf einen Tag im Monat von currentDate;
		// Werte <= 0 liegen im Vormonat
		int dayOffset = -5;
		if (firstDayOfWeek == Calendar.SUNDAY) {
			switch (weekStartCalendar.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SATURDAY:
				dayOffset = -5;
				break;
			case Calendar.SUNDAY:
				dayOffset = 1;
				break;
			case Calendar.MONDAY:
				dayOffset = 0;
				break;
			case Calendar.TUESDAY:
				dayOffset = -1;
				break;
			case Calendar.WEDNESDAY:
				dayOffset = -2;
				break;
			case Calendar.THURSDAY:
				dayOffset = -3;
				break;
			case Calendar.FRIDAY:
				dayOffset = -4;
				break;
			default:
				break;
			}
			// wenn bei SAMSTAG beginnende Woche angezeigt wird
		} else if (firstDayOfWeek == Calendar.SATURDAY) {
			switch (weekStartCalendar.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				dayOffset = 0;
				break;
			case Calendar.MONDAY:
				dayOffset = -1;
				break;
			case Calendar.TUESDAY:
				dayOffset = -2;
				break;
			case Calendar.WEDNESDAY:
				dayOffset = -3;
				break;
			case Calendar.THURSDAY:
				dayOffset = -4;
				break;
			case Calendar.FRIDAY:
				dayOffset = -5;
				break;
			case Calendar.SATURDAY:
				dayOffset = 1;
				break;
			default:
				break;
			}
		} else {
			// wenn bei MONTAG beginnende Woche angezeigt wird
			switch (weekStartCalendar.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				dayOffset = -5;
				break;
			case Calendar.MONDAY:
				dayOffset = 1;
				break;
			case Calendar.TUESDAY:
				dayOffset = 0;
				break;
			case Calendar.WEDNESDAY:
				dayOffset = -1;
				break;
			case Calendar.THURSDAY:
				dayOffset = -2;
				break;
			case Calendar.FRIDAY:
				dayOffset = -3;
				break;
			case Calendar.SATURDAY:
				dayOffset = -4;
				break;
			default:
				break;
			}
		}
		// set only stores the fields; normalisation into the previous month happens on the next
		// get.
		weekStartCalendar.set(weekStartCalendar.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), dayOffset);
	}

	/**
	 * Only CSV export and cancel stay visible; the CSV button exports first and then dismisses. It
	 * always returns true.
	 */
	private boolean showShareDialog() {
		final Dialog shareDialog = new Dialog(this);
		shareDialog.setContentView(R.layout.share);
		shareDialog.setTitle(getResources().getText(R.string.share_title));
		shareDialog.show();
		final Button shareText = (Button) shareDialog.findViewById(R.id.button_text);
		final Button shareImage = (Button) shareDialog.findViewById(R.id.button_bild);
		final Button shareCsv = (Button) shareDialog.findViewById(R.id.button_csv);
		final Button shareIcs = (Button) shareDialog.findViewById(R.id.button_ics);
		final Button shareCancel = (Button) shareDialog.findViewById(R.id.button_abbrechen);
		// nur CSV-Export und Abbrechen anbieten
		shareImage.setVisibility(View.GONE);
		shareText.setVisibility(View.GONE);
		shareIcs.setVisibility(View.GONE);

		shareCsv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				exportCsv();
				shareDialog.dismiss();
			}
		});

		shareCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				shareDialog.dismiss();
			}
		});

		return true;
	}

	/**
	 * Pins the orientation until the user answers. The policy HTML is loaded but hidden, and
	 * tapping the title toggles it. Agreeing stores "Zugestimmt" with today's key. Refusing stores
	 * "Abgelehnt" with 0 and then ends the app.
	 */
	public void showPrivacyDialog() {

		// Orientation sperren, bis Nutzer geantwortet hat
		updateOrientation();

		// ---Datenschutz anzeigen---
		final Dialog datenschutz = new Dialog(context);
		datenschutz.setContentView(R.layout.datenschutz);
		datenschutz.setTitle("");
		final Button ok = (Button) datenschutz.findViewById(R.id.button_zustimmen);
		final Button no = (Button) datenschutz.findViewById(R.id.button_ablehnen);
		final TextView title = (TextView) datenschutz.findViewById(R.id.datenschutz_lesen);
		final WebView webView = (WebView) datenschutz.findViewById(R.id.webView);
		
		webView.setBackgroundColor(Color.parseColor("#EEEEEE"));
		// The base URL is null; the HTML comes entirely from a string resource.
		webView.loadDataWithBaseURL(null, getResources().getString(R.string.datenschutz_html), "text/html", "utf-8", null);

		// Anzeige des Textes
		webView.setVisibility(View.GONE);

		// Button zustimen: Ja, dann Sensor freigeben; Nein dann ausblenden und beenden
		ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				consentState = "Zugestimmt";
				// Calendar.MONTH is 0-based, hence +1. Day 7 with month index 10 in year Y gives
				// the key Y1107.
				consentDate = dateToKey(currentDate.get(Calendar.DAY_OF_MONTH), currentDate.get(Calendar.MONTH) + 1, currentDate.get(Calendar.YEAR));
				// Each commit writes synchronously; onCreate reads both keys back on the next
				// start.
				prefs.edit().putString(privacyKey, consentState).commit();
				prefs.edit().putInt(dateKey, consentDate).commit();
				Log.i("MeinDienstplan" ,"Datenschutz: set " + consentState + " - " + Integer.toString(consentDate));

				// Orientation freigeben
				setSensorOrientation();

				datenschutz.dismiss();
			}
		});
		no.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				consentState = "Abgelehnt";
				consentDate = 0;
				prefs.edit().putString(privacyKey, consentState).commit();
				prefs.edit().putInt(dateKey, consentDate).commit();
				Log.i("MeinDienstplan" ,"Datenschutz: set " + consentState + " - " + Integer.toString(consentDate));

				datenschutz.dismiss();
				
				// Orientation freigeben
				setSensorOrientation();

				// App beenden
				exitApp();
			}
		});
		title.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final WebView webView = (WebView) datenschutz.findViewById(R.id.webView);
				if (webView.getVisibility() == View.VISIBLE)
					webView.setVisibility(View.GONE);
				else
					webView.setVisibility(View.VISIBLE);
			}
		});

		// Datenschutz anzeigen
		datenschutz.show();
	}	

	/**
	 * Replaces the contents of userTable, scroll1 and scroll2 rather than adding to them, so
	 * repeated loads do not stack views. It then stores the CSV and releases the orientation.
	 */
	@SuppressWarnings("deprecation")
	public void showPlanHorizontal(final TableLayout tvName, final LinearLayout layout,
			final TableLayout consent, final String csv) {

		// Haupt-View an Handy-Auflösung anpassen
		final HorizontalScrollView scroll1 = (HorizontalScrollView) findViewById(R.id.scroll1);
		final HorizontalScrollView scroll2 = (HorizontalScrollView) findViewById(R.id.scroll2);
		final TableLayout userTable = (TableLayout) findViewById(R.id.userTable);
		userTable.removeAllViews();
		scroll1.removeAllViews();
		scroll2.removeAllViews();
		userTable.addView(consent);
		scroll1.addView(tvName);
		scroll2.addView(layout);
		// zur weiteren Verwendung speichern -
		// da diese Variable erst bei Fertigstellung der Tabelle mit
		// allen Texten belegt wird.
		csvContent = csv;

		// Orientation freigeben, sobald Activity angezeigt wird
		setSensorOrientation();

	}

	/**
	 * Same steps as showPlanHorizontal, but R.id.scroll2 is cast to ScrollView, so the layout in
	 * use must provide that type under this id, or the cast throws ClassCastException.
	 */
	@SuppressWarnings("deprecation")
	public void showPlanVertical(final TableLayout tvName, final TableLayout grid, final TableLayout consent,
			final String csv) {

		// Haupt-View an Handy-Auflösung anpassen
		final HorizontalScrollView scroll1 = (HorizontalScrollView) findViewById(R.id.scroll1);
		final ScrollView scroll2 = (ScrollView) findViewById(R.id.scroll2);
		final TableLayout userTable = (TableLayout) findViewById(R.id.userTable);
		userTable.removeAllViews();
		scroll1.removeAllViews();
		scroll2.removeAllViews();
		userTable.addView(consent);
		scroll1.addView(tvName);
		scroll2.addView(grid);
		// zur weiteren Verwendung speichern -
		// da diese Variable erst bei Fertigstellung der Tabelle mit
		// allen Texten belegt wird.
		csvContent = csv;

		// Orientation freigeben, sobald Activity angezeigt wird
		setSensorOrientation();

	}

	/**
	 * System.exit ends the whole process, not only this activity, and does not return to the
	 * caller.
	 */
	public void exitApp() {
		finish();
		System.exit(0);
	}

	/**
	 * requestWindowFeature must come before setContentView. Consent is checked before the license,
	 * so the dialog can appear even when unlicensed.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title entfernen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fullscreen deaktivieren
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Layout laden
		setContentView(R.layout.activity_userview);

		context = this;

		// Datenschutz/Nutzungsbestimmungen abfragen
		prefs = getSharedPreferences("de.mivarix.meindienstplan", MODE_PRIVATE);
		consentState = prefs.getString(privacyKey,"Abgelehnt");
		consentDate = prefs.getInt(dateKey, 0);
		// Keys in JJJJMMTT form grow with the date, so consent stored under a key below the fixed
		// threshold asks again; a refusal stores 0, which is also below it.
		if (!consentState.toString().equals("Zugestimmt") || consentDate < 20180525) {
			showPrivacyDialog();
		}

		// Lizenz prüfen: Signatur muss mit der des Lizenzpakets übereinstimmen
		if(context.getPackageManager().checkSignatures(getPackageName(), "de.mivarix.MeinDienstplan.license")==PackageManager.SIGNATURE_MATCH) {
		     licensed = true;
		} else {
		     licensed = false;
		}

		// Datenbank-Zugriff nur bei gültiger Nutzerlizenz
		if(licensed) {
			// Einstellungen aus der Datenbank lesen
			final RosterDatabase rosterDatabase = new RosterDatabase(this);
			final String minFirstDayValue = rosterDatabase.getSetting("firstday", userIndex);
			// Only "son" and "sam" change the week start; null or any other value gives Monday.
			if(minFirstDayValue != null && minFirstDayValue.toString().equals("son")) // weil null - Pointer sein kann
				firstDayOfWeek = Calendar.SUNDAY;
			else if(minFirstDayValue != null && minFirstDayValue.toString().equals("sam")) // weil null - Pointer sein kann
				firstDayOfWeek = Calendar.SATURDAY;
			else // für alle anderen Werte
				firstDayOfWeek = Calendar.MONDAY;
			// bestimmten gespeicherten Nutzer speichern
			final String minActiveUser = rosterDatabase.getSetting("aktueller_user", 1);
			if(minActiveUser != null) // weil null - Pointer sein kann
				userIndex = Integer.parseInt(minActiveUser);
			// bestimmten gespeicherten Nutzer Namen holen
			userName = rosterDatabase.getUserName(userIndex);
			rosterDatabase.close();

			// Orientation gesperrt, wenn automatische Drehung aus ist oder eine feste Ausrichtung angefordert wurde
			if (!(Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1 &&
					(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR ||
							getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR 
							|| getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)))
				orientationLocked = true;

			// With the Berlin zone set, the date fields reflect that zone regardless of the
			// device's zone.
			weekStartCalendar.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
			weekStartCalendar.setFirstDayOfWeek(firstDayOfWeek);
			tempCalendar.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
			tempCalendar.setFirstDayOfWeek(firstDayOfWeek);
			currentDate.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
			currentDate.setFirstDayOfWeek(firstDayOfWeek);
			// Wochenbeginn je nach erstem Wochentag ausrichten
			alignToFirstDay(tempCalendar);
			setupView();

		} //if(licensed)

	}

	/**
	 * Items are added only when licensed; returning true still lets an empty menu open.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Einträge in Menü-Liste einfügen
		if (licensed) {
			menu.add(Menu.FIRST, R.id.item1, Menu.NONE,
					R.string.menu_heute).setIcon(
					android.R.drawable.ic_menu_today);
			menu.add(Menu.FIRST, R.id.item8, 2, R.string.menu_impressum)
			.setIcon(android.R.drawable.ic_menu_info_details);
			menu.add(2, R.id.item6, 3, R.string.menu_back).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		}
		return true;
	}

	// Behandlung von Menü-Punkten
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Maps the three item ids to the same actions as the popup menu built in setupView.
		switch (item.getItemId()) {
		case R.id.item1:
			goToToday();
			return true;
		case R.id.item6:
			exitApp();
			return true;
		case R.id.item8:
			showImprintDialog();
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Calendar.MONTH is 0-based; any value outside 0..11 returns null. The result feeds the month
	 * label, the CSV file name and the share subject.
	 */
	public String getMonthName(final Calendar currentDate) {
		// gibt den Monatsnamen für das Datum aus
		switch (currentDate.get(Calendar.MONTH)) {
		case 0:
			return getResources().getString(R.string.monat_januar);
		case 1:
			return getResources().getString(R.string.monat_februar);
		case 2:
			return getResources().getString(R.string.monat_maerz);
		case 3:
			return getResources().getString(R.string.monat_april);
		case 4:
			return getResources().getString(R.string.monat_mai);
		case 5:
			return getResources().getString(R.string.monat_juni);
		case 6:
			return getResources().getString(R.string.monat_juli);
		case 7:
			return getResources().getString(R.string.monat_august);
		case 8:
			return getResources().getString(R.string.monat_september);
		case 9:
			return getResources().getString(R.string.monat_oktober);
		case 10:
			return getResources().getString(R.string.monat_november);
		case 11:
			return getResources().getString(R.string.monat_dezember);
		default:
			return null;
		}
	}

	/**
	 * The picker starts at currentDate. Go copies year, month and day into currentDate, keeping
	 * its time of day, redraws and then dismisses; cancel leaves the date unchanged. It always
	 * returns true.
	 */
	public boolean showDatePicker() {
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.daypicker);
		dialog.setTitle(getResources().getString(R.string.changeday_title));
		final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker1);
		final Button go = (Button) dialog.findViewById(R.id.button1);
		final Button cancel = (Button) dialog.findViewById(R.id.button2);
		datePicker.init(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH),null);

		go.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View viewPicker) {
				final DatePicker datePicker = (DatePicker) dialog
						.findViewById(R.id.datePicker1);

				currentDate.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());

				setupView();
				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View viewPicker) {
				dialog.dismiss();
			}
		});

		dialog.show();
		return true;
	}

	/**
	 * A fresh calendar in the Berlin zone supplies today's date; only year, month and day are
	 * copied into currentDate before the redraw.
	 */
	public boolean goToToday() {
		final Calendar todayCalendar = Calendar.getInstance();
		todayCalendar.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
		todayCalendar.setFirstDayOfWeek(firstDayOfWeek);

		// currentDate auf das heutige Datum setzen
		currentDate.set(todayCalendar.get(Calendar.YEAR), todayCalendar.get(Calendar.MONTH), todayCalendar.get(Calendar.DAY_OF_MONTH));

		setupView();
		return true;
	}

	/**
	 * Expects a 1-based month. Month and day are zero-padded to two digits, so day 5 and month 3
	 * end in "0305". A concatenation too long for an int becomes 0 through parseIntOrZero.
	 */
	public int dateToKey(final int day, final int month, final int year) {
		// Datum als Zahl im Format JJJJMMTT
		String monthString = "";
		String dayString = "";
		if(month < 10)
			monthString = "0";
		if(day < 10)
			dayString = "0";
		return parseIntOrZero(Integer.toString(year) + monthString + Integer.toString(month) + dayString + Integer.toString(day));
	}

	/**
	 * Uses the app-named folder under external storage when it is writable; from API 29 on, the
	 * app's own documents folder replaces it. If neither applies, nothing is written or shared,
	 * and the method still returns true.
	 */
	public boolean  exportCsv() {
		// CSV-Export der aktuellen Dienstplanansicht
		boolean sdCardRequired = false;
		File dir = null;
		if (Environment.getExternalStorageDirectory().canWrite()) {
			sdCardRequired = true;
			dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/");
		}
		// ab Android 10 (API 29) das app-eigene Dokumente-Verzeichnis verwenden
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
			sdCardRequired = true;
			dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/");
		}

		if(sdCardRequired) { // write only as file, if a directory is available
			dir.mkdirs();
			// The file name is made from the app name and the month name, with no year.
			final File file = new File(dir + "/" + getResources().getString(R.string.app_name) + "_" + getMonthName(currentDate) + ".csv");
			try {
				final FileWriter fw = new FileWriter(file);
				fw.append(csvContent);
				fw.close();
			} catch (final FileNotFoundException e){
				Log.e("Dienstplan", e.getMessage(), e);
			} catch (final IOException e){
				Log.e("Dienstplan", e.getMessage(), e);
			}

			// getUriForFile throws IllegalArgumentException unless the file lies under a path
			// configured for this provider authority.
			final Uri uri = FileProvider.getUriForFile(this,"de.mivarix.MeinDienstplan.provider", file);
			final Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/csv");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT,
					getResources().getString(R.string.share_subject) + " " + getMonthName(currentDate));
			sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
			// The chooser lets the user pick the target app for the CSV stream.
			startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_button_csv)));
		}
		return true;
	}

}
