package de.mivarix.MeinDienstplan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import permissions.PermissionHelper;
import app.roster.CellRenderTask;
import app.roster.RosterDatabase;
import app.roster.ShiftData;
import app.roster.SwipeListener;
import ui.shift.ShiftCellView;
import ui.shift.ShiftTimeView;

/**
 * Main calendar screen: a month grid of six weeks plus a legend of shift types.
 * aktualisiere_Layout rebuilds both from scratch.
 */
public class MainActivity extends Activity {

	private static String TAG = "MeinDienstplan";
	private String currentTitle;
	private SwipeListener swipeListener;
	private int screenWidth;
	private int screenHeight;
	private int screenRotation;
	private int cellSize;
	private int cellHeight;
	private int cellWidth;
	private int sCellHeight;
	private Calendar shownMonth = Calendar.getInstance();
	private Calendar weekStart = Calendar.getInstance();
	private Context context = null;
	private List dienstList = null;
	private int rahmenSize = 3;
	private int textSize = 0;
	private int fTag_Color = 0;
	private int heuteColor = 0;
	private int fUrlaub_Color = 0;
	private int keinDienst_Color = 0;
	private int legende_count = 12;
	private int schichtenEnde = 21;
	private int itemCount = 0;
	private int columnIndex = 0;
	private int lockCount = 0;
	private double istStd = 0;
	private int firstdayOfWeek = Calendar.MONDAY;
	private int exportMode = 0;
	private boolean anyEntrys = false;
	private int navMode = 0;
	private boolean isLoading = false;
	private double soll_std = 0;
	private boolean vergleichMode = false;
	private int user_id_ol = 1;
	private int user_id_or = 1;
	private int user_id_ul = 0;
	private int user_id_ur = 0;
	private List schichtList = null;
	private boolean paidVersion = false;
	private String aTitle = "";
	private int userID = 1;
	private int viewMode = 0;
	private String jsonData = null;
	private boolean syncPending = false;
	private boolean syncDone = false;

    /**
     * Rebuilds the whole screen for shownMonth and userID. It reads per-user settings, wires the
     * title bar buttons, recreates the 7×8 grid, sizes cells from the display, builds the legend
     * and loads the duties for the 42 days shown. Navigation handlers call it again after changing
     * state, so every step must work when run repeatedly. It always returns true.
     */
    public boolean aktualisiere_Layout(){
    	aTitle = "";
    	// Orientation is unlocked on every rebuild.
    	unlockOrientation();
    	
		RosterDatabase sqliteHelper = new RosterDatabase(context);
		
    	/* Bevorzugte Einstellungen aus DB auslesen
    	 */    
    	String confString = null;
    	// Only "son" and "sam" change the start of the week. Any other stored value means Monday,
    	// and a missing setting keeps the current firstdayOfWeek.
    	confString = sqliteHelper.getSetting("firstday", userID);
    	if (confString != null){
    		if(confString.toString().equals("son")){
    			firstdayOfWeek = Calendar.SUNDAY;
    		} else if (confString.toString().equals("sam")){
    			firstdayOfWeek = Calendar.SATURDAY;
    		} else {
    			firstdayOfWeek = Calendar.MONDAY;
    		}
    	}
    	confString = sqliteHelper.getSetting("legende_count", userID);
    	if (confString != null){
    		legende_count = parseIntSafe(confString);
    		// A stored 0 is raised to 1, so the legend always has at least one slot.
    		if (legende_count == 0){
    			legende_count = 1;
    		}
    	}
    	// Colour settings must be strings that Color.parseColor accepts, e.g. "#RRGGBB". A missing
    	// setting falls back to the resource colour.
    	confString = sqliteHelper.getSetting("heute_color", userID);
    	if (confString == null){
    		heuteColor = getResources().getColor(R.color.color_heute);
    	} else {
    		heuteColor = Color.parseColor(confString);
    	}
    	confString = sqliteHelper.getSetting("ftag_color", userID);
    	if (confString == null){
    		fTag_Color = getResources().getColor(R.color.color_son_feier);
    	} else {
    		fTag_Color = Color.parseColor(confString);
    	}
    	confString = sqliteHelper.getSetting("urlaub_color", userID);
    	if (confString == null){
    		fUrlaub_Color = getResources().getColor(R.color.color_g);
    	} else {
    		fUrlaub_Color = Color.parseColor(confString);
    	}
    	confString = sqliteHelper.getSetting("keinDienst_color", userID);
    	if (confString == null){
    		keinDienst_Color = getResources().getColor(R.color.color_x);
    	} else {
    		keinDienst_Color = Color.parseColor(confString);
    	}
    	
    	/* Titel setzen
    	 */
    	TextView textView = (TextView) findViewById(R.id.titleTOP);
    	String sqlString = null;
    	sqlString = sqliteHelper.getUserName(userID);
    	if (sqlString != null){
    		// In comparison mode the title leaves out the user name. The title is only changed
    		// when the user has a name.
    		if (vergleichMode){
        		textView.setText(" " + context.getResources().getString(R.string.app_name));
    		} else {
    			textView.setText(" " + context.getResources().getString(R.string.app_name) + " - " + sqlString);
    		}
    	}
    	textView.setOnClickListener(new View.OnClickListener(){
    		
			@Override
			public void onClick(View v) {
				showUserDialog();
			}
    		
    	});
    	
    	/* Menüleiste anpassen
    	 */
    	Button btn_titelMenu = (Button) findViewById(R.id.titleMenu);
    	Button btn_titelShare = (Button) findViewById(R.id.titleShare);
    	Button btn_titelShare2 = (Button) findViewById(R.id.titleShare2);
    	confString = null;
    	confString = sqliteHelper.getSetting("fastClick", userID);
    	// fastClick picks the icon here and the action in the click handler below. Both chains use
    	// the numbers 1 to 8, and any other value means share, so they must be changed together.
    	// Without the paid version the button always shares.
    	if (confString != null && paidVersion){
        	int iSF = parseIntSafe(confString);
    		if (iSF == 1){
    			btn_titelShare.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_today),
    					null, null, null);
    		} else if (iSF == 2){
    			btn_titelShare.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_sort_by_size),
    					null, null, null);
    		} else if (iSF == 3) {
    			btn_titelShare.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_month),
    					null, null, null);
    		} else if (iSF == 4) {
    			btn_titelShare.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_agenda),
    					null, null, null);
    		} else if (iSF == 5) {
    			btn_titelShare.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_preferences),
    					null, null, null);
    		} else if (iSF == 6) {
    			btn_titelShare.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel),
    					null, null, null);
    		} else if (iSF == 7) {
    			btn_titelShare.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_agenda),
    					null, null, null);
    		} else if (iSF == 8) {
    			btn_titelShare.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_popup_sync),
    					null, null, null);
    		} else {
    			btn_titelShare.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_share),
    					null, null, null);
    		}
    	} else {
    		btn_titelShare.setCompoundDrawablesWithIntrinsicBounds(
    				getResources().getDrawable(android.R.drawable.ic_menu_share),
    				null, null, null);
    	}
    	btn_titelShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The setting is read again on each click rather than captured. A changed value
				// applies without rebuilding the layout.
				RosterDatabase sqliteHelper = new RosterDatabase(MainActivity.contextOf(MainActivity.this));
		    	String confString = null;
		    	confString = sqliteHelper.getSetting("fastClick", MainActivity.userIdOf(MainActivity.this));
		    	if (confString != null && MainActivity.isPaidVersion(MainActivity.this)){
		        	int iSF = MainActivity.parseIntOf(MainActivity.this, confString);
		    		if (iSF == 1){
		    			resetToToday();
		    		} else if (iSF ==2){
		    			showStatistics(10);
		    		} else if (iSF ==3){
		    			openYearView();
		    		} else if (iSF ==4){
		    			MainActivity.openListView(MainActivity.this);
		    		} else if (iSF ==5){
		    			showConfigDialog();
		    		} else if (iSF ==6){
		    			exitApp();
		    		} else if (iSF == 7) {
		    			openUserView();
		    		} else if (iSF == 8) {
		    			showSyncPicker();
		    		} else {
		    			MainActivity.sharePlan(MainActivity.this);
		    		}
		    	} else {
		    		MainActivity.sharePlan(MainActivity.this);
		    	}
		    	// Each handler opens its own RosterDatabase and closes it before returning.
		    	sqliteHelper.close();
			}
		});
    	// fastClick2 uses the same numbering as fastClick, except that 0 means share. 5 or any
    	// unknown value opens the config dialog, which is also the default without the paid
    	// version.
    	confString = sqliteHelper.getSetting("fastClick2", userID);
    	if (confString != null && paidVersion){
    		int iSF = parseIntSafe(confString);
    		if (iSF == 1){
    			btn_titelShare2.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_today),
    					null, null, null);
    		} else if (iSF == 2){
    			btn_titelShare2.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_sort_by_size),
    					null, null, null);
    		} else if (iSF == 3) {
    			btn_titelShare2.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_month),
    					null, null, null);
    		} else if (iSF == 4) {
    			btn_titelShare2.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_agenda),
    					null, null, null);
    		} else if (iSF == 0) {
    			btn_titelShare2.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_share),
    					null, null, null);
    		} else if (iSF == 6) {
    			btn_titelShare2.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel),
    					null, null, null);
    		} else if (iSF == 7) {
    			btn_titelShare2.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_agenda),
    					null, null, null);
    		} else if (iSF == 8) {
    			btn_titelShare2.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_popup_sync), 
    					null, null, null);
    		} else {
    			btn_titelShare2.setCompoundDrawablesWithIntrinsicBounds(
    					getResources().getDrawable(android.R.drawable.ic_menu_preferences),
    					null, null, null);
    		}
    	} else {
    		btn_titelShare2.setCompoundDrawablesWithIntrinsicBounds(
    				getResources().getDrawable(android.R.drawable.ic_menu_preferences),
    				null, null, null);
    	}
    	btn_titelShare2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				RosterDatabase sqliteHelper = new RosterDatabase(MainActivity.contextOf(MainActivity.this));
		    	String confString = null;
		    	confString = sqliteHelper.getSetting("fastClick2", MainActivity.userIdOf(MainActivity.this));
		    	// Must mirror the icon chain above: 0 shares, while 5 and unknown values open the
		    	// config dialog.
		    	if (confString != null && MainActivity.isPaidVersion(MainActivity.this)){
		        	int iSF = MainActivity.parseIntOf(MainActivity.this, confString);
		    		if (iSF == 1){
		    			resetToToday();
		    		} else if (iSF ==2){
		    			showStatistics(10);
		    		} else if (iSF ==3){
		    			openYearView();
		    		} else if (iSF ==4){
		    			MainActivity.openListView(MainActivity.this);
		    		} else if (iSF ==0){
		    			MainActivity.sharePlan(MainActivity.this);
		    		} else if (iSF ==6){
		    			exitApp();
		    		} else if (iSF == 7) {
		    			openUserView();
		    		} else if (iSF == 8) {
		    			showSyncPicker();
		    		} else {
		    			showConfigDialog();
		    		}
		    	} else {
	    			showConfigDialog();
		    	}
		    	sqliteHelper.close();
			}
		});
    	btn_titelMenu.setOnClickListener(new View.OnClickListener(){
    		
			@Override
			public void onClick(View v) {
		    	// A new menu dialog is made on each click. It is anchored to the top right and
		    	// pushed down by the titleMenu dimension.
		    	final Dialog rightDialog = new Dialog(MainActivity.contextOf(MainActivity.this));
		    	rightDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    	rightDialog.setCanceledOnTouchOutside(true);
		    	
		    	rightDialog.setContentView(R.layout.menu_right);
		    	android.view.WindowManager.LayoutParams params = rightDialog.getWindow().getAttributes();
		    	params.gravity = Gravity.TOP | Gravity.RIGHT;
		    	params.y = (int)getResources().getDimension(R.dimen.titleMenu);
		    	
		    	rightDialog.getWindow().setAttributes(params);
		    	//initialize buttons
				Button btn_menu0 = (Button) rightDialog.findViewById(R.id.button_menu0);
				Button btn_menu1 = (Button) rightDialog.findViewById(R.id.button_menu1);
				Button btn_menu2 = (Button) rightDialog.findViewById(R.id.button_menu2);
				Button btn_menu3 = (Button) rightDialog.findViewById(R.id.button_menu3);
				Button btn_menu4 = (Button) rightDialog.findViewById(R.id.button_menu4);
				Button btn_menu5 = (Button) rightDialog.findViewById(R.id.button_menu5);	
				Button btn_menu6 = (Button) rightDialog.findViewById(R.id.button_menu6);
				Button btn_menu7 = (Button) rightDialog.findViewById(R.id.button_menu7);
				Button btn_menu8 = (Button) rightDialog.findViewById(R.id.button_menu8);
				Button btn_menu9 = (Button) rightDialog.findViewById(R.id.button_menu9);	
				Button btn_menu10 = (Button) rightDialog.findViewById(R.id.button_menu10);
				Button btn_menu11 = (Button) rightDialog.findViewById(R.id.button_menu11);
				Button btn_menu12 = (Button) rightDialog.findViewById(R.id.button_menu12);
				Button btn_menu13 = (Button) rightDialog.findViewById(R.id.button_menu13);
				
				// The sync entry is hidden when isReady reports false.
				if (!MainActivity.isReady(MainActivity.this)){
					btn_menu5.setVisibility(View.GONE);
				}
				// In the free version the paid entries get a lock icon but keep the click handlers
				// set below.
				if (!MainActivity.isPaidVersion(MainActivity.this)){
					btn_menu1.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(android.R.drawable.ic_secure),
									null, null, null);
					btn_menu2.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(android.R.drawable.ic_secure),
									null, null, null);	
					btn_menu5.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(android.R.drawable.ic_secure),
									null, null, null);
					btn_menu6.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(android.R.drawable.ic_secure),
									null, null, null);	
					btn_menu7.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(android.R.drawable.ic_secure),
									null, null, null);	
					btn_menu12.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(android.R.drawable.ic_secure),
									null, null, null);
				}
				//placing function on buttons
				btn_menu0.setOnClickListener(new View.OnClickListener(){
		    		
					@Override
					public void onClick(View v) {
						rightDialog.dismiss();
						resetToToday();
					}
				});
				btn_menu1.setOnClickListener(new View.OnClickListener(){
		    		
					@Override
					public void onClick(View v) {
						rightDialog.dismiss();
						MainActivity.openListView(MainActivity.this);
					}
				});
				btn_menu2.setOnClickListener(new View.OnClickListener(){
		    		
					@Override
					public void onClick(View v) {
						rightDialog.dismiss();
						openYearView();
					}
				});
				btn_menu3.setOnClickListener(new View.OnClickListener(){
		    		
					@Override
					public void onClick(View v) {
						rightDialog.dismiss();
						MainActivity.sharePlan(MainActivity.this);
					}
				});
				btn_menu4.setOnClickListener(new View.OnClickListener(){
		    		
					@Override
					public void onClick(View v) {
						rightDialog.dismiss();
						showUserDialog();
					}
				});
				btn_menu5.setOnClickListener(new View.OnClickListener(){
		    		
					@Override
					public void onClick(View v) {
						rightDialog.dismiss();
						showSyncPicker();
					}
				});		
				btn_menu6.setOnClickListener(new View.OnClickListener(){
		    		
					@Override
					public void onClick(View v) {
						rightDialog.dismiss();
						// From API 29 the export runs without asking for WRITE_EXTERNAL_STORAGE.
						// Below that, if the permission is missing, the export is stored as the
						// pending action before the permission request with request code 1.
						if (Build.VERSION.SDK_INT >= 29){
							MainActivity.buildStringForExport(MainActivity.this);
						} else {
							if (PermissionHelper.checkPermission(MainActivity.contextOf(MainActivity.this), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
								MainActivity.setPendingAction(MainActivity.this, MainActivity.exportAction());
								ActivityCompat.requestPermissions(MainActivity.this,
										new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
							} else {
								MainActivity.buildStringForExport(MainActivity.this);
							}
						}
					}
				});
				btn_menu7.setOnClickListener(new View.OnClickListener(){
		    		
					@Override
					public void onClick(View v) {
						rightDialog.dismiss();
						MainActivity.openImpressum(MainActivity.this);
					}
				});
				btn_menu8.setOnClickListener(new View.OnClickListener(){
		    		
					@Override
					public void onClick(View v) {
						rightDialog.dismiss();
						MainActivity.refreshDisplay(MainActivity.this);
					}
				});
				btn_menu9.setOnClickListener(new View.OnClickListener(){
		    		
					@Override
					public void onClick(View v) {
						rightDialog.dismiss();
						showConfigDialog();
					}
				});
				btn_menu10.setOnClickListener(new View.OnClickListener(){
		    		
					@Override
					public void onClick(View v) {
						rightDialog.dismiss();
						MainActivity.openDeleteRangeDialog(MainActivity.this);
					}
				});
				btn_menu11.setOnClickListener(new View.OnClickListener(){
		    		
					@Override
					public void onClick(View v) {
						rightDialog.dismiss();
						exitApp();
					}
				});
				btn_menu12.setOnClickListener(new View.OnClickListener(){
		    		
					@Override
					public void onClick(View v) {
						rightDialog.dismiss();
						openUserView();
					}
				});
				btn_menu13.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						rightDialog.dismiss();
						showPrivacyDialog();
					}
				});
		    	rightDialog.show();
			}
		});
    	
    	/* Kalenderheader aufbauen
    	 * Hier wird noch kein Datensatz geladen.
    	 */
		TableLayout tableLayout1 = (TableLayout) findViewById(R.id.tableLayout1);
		// The grid is rebuilt on every call, so the old rows are removed first.
		tableLayout1.removeAllViews();
		TableRow tableRow_kwDay = null; 
	    // Row 0 holds the weekday headers and column 0 the calendar week. Rows 1–6 times columns
	    // 1–7 give the 42 days loaded further down.
	    ShiftCellView[][] cellView = new ShiftCellView[7][8];
	    
	    for (int row=0; row<7; row++) { 
	        tableRow_kwDay = new TableRow(context);
	        tableRow_kwDay.setBackgroundColor(getResources().getColor(R.color.color_bg));
	        for (int col=0; col<8; col++) { 
	            cellView[row][col] = new ShiftCellView(context);
	            tableRow_kwDay.addView(cellView[row][col]);
	        }
	        tableLayout1.addView(tableRow_kwDay);
	    }    		
    	
    	textView = (TextView) findViewById(R.id.legende_titel);
    	// In comparison mode the legend title lists the compared users. An id of 0 or less counts
    	// as unset and is shown as "N/A". With both lower users unset, it falls back to the
    	// two-user top/bottom wording.
    	if (vergleichMode){
    		String username_ul = "";
    		if (user_id_ul > 0){
    			username_ul = sqliteHelper.getUserName(user_id_ul).toString();
    		} else {
    			username_ul = "N/A";
    		}
    		String username_ur = "";
    		if (user_id_ur > 0){
    			username_ur = sqliteHelper.getUserName(user_id_ur).toString();
    		} else {
    			username_ur = "N/A";
    		}
    		if (username_ul.toString().equals("N/A") && username_ur.toString().equals("N/A")){
    	    	textView.setText(context.getResources().getString(R.string.legende).toString() + " " + context.getResources().getString(R.string.user_oben) + " " + sqliteHelper.getUserName(user_id_ol).toString() + " " + context.getResources().getString(R.string.user_unten) + " " + sqliteHelper.getUserName(user_id_or).toString());    			
    		} else {
    	    	textView.setText(context.getResources().getString(R.string.user_ol) + " " + sqliteHelper.getUserName(user_id_ol).toString() + ", " + context.getResources().getString(R.string.user_or) + " " + sqliteHelper.getUserName(user_id_or).toString() + "\n" + context.getResources().getString(R.string.user_ul) + " " + username_ul + ", " + context.getResources().getString(R.string.user_ur) + " " + username_ur);
    		}
    	} else {
        	textView.setText(context.getResources().getString(R.string.legende).toString());    		
    	}
		
    	columnIndex = 0;
    	
    	/* Bildschirm Ermitteln
    	 */
		WindowManager windowmanager = (WindowManager)
            getSystemService(Context.WINDOW_SERVICE);
 
        Display display = windowmanager.getDefaultDisplay();
 
        int sdk = Build.VERSION.SDK_INT;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        screenRotation = display.getRotation();
    	TableLayout tableLayout4 = (TableLayout) findViewById(R.id.tableLayout1);
    	
    	Button button_weiter   = (Button) findViewById(R.id.button_weiter);
    	Button button_zurueck   = (Button) findViewById(R.id.button_zurueck);
    	
    	// Nav buttons take a fifth of the width but at least 100 px. For example, 1080 px wide
    	// gives 216 px, and 400 px wide gives 100.
    	int width_icon = (int) (screenWidth * 0.2);
    	if (width_icon < 100){
    		width_icon = 100;
    	}
    	button_weiter.setWidth(width_icon);
    	button_zurueck.setWidth(width_icon);
    	button_weiter.setHeight(getResources().getDimensionPixelSize(R.dimen.navButtonHeight));
    	button_zurueck.setHeight(getResources().getDimensionPixelSize(R.dimen.navButtonHeight));
    	
    	button_weiter.setOnClickListener(new View.OnClickListener() {
    		@Override 
    		public void onClick(View v) { 
    			// The day is forced to 1, so moving from 31 January cannot roll into March.
    			// Lenient Calendar turns month 12 into January of the next year and −1 into
    			// December of the previous one.
    			MainActivity.monthCalendarOf(MainActivity.this).set(MainActivity.monthCalendarOf(MainActivity.this).get(Calendar.YEAR), MainActivity.monthCalendarOf(MainActivity.this).get(Calendar.MONTH) +1, 1); 
    			// Changing the month drops any pending move selection. navMode 2 picks the
    			// right-to-left slide at the end of the rebuild.
    			MainActivity.setVersetMode(MainActivity.this, false);
    			MainActivity.setSelectedIndex(MainActivity.this, -1);
    			MainActivity.setNavMode(MainActivity.this, 2);
    			aktualisiere_Layout();
    		} 
    	});
    	button_zurueck.setOnClickListener(new View.OnClickListener() {
    		@Override 
    		public void onClick(View v) { 
    			MainActivity.monthCalendarOf(MainActivity.this).set(MainActivity.monthCalendarOf(MainActivity.this).get(Calendar.YEAR), MainActivity.monthCalendarOf(MainActivity.this).get(Calendar.MONTH) -1, 1);
    			MainActivity.setVersetMode(MainActivity.this, false);
    			MainActivity.setSelectedIndex(MainActivity.this, -1);
    			// navMode 1 picks the left-to-right slide at the end of the rebuild.
    			MainActivity.setNavMode(MainActivity.this, 1);
    			aktualisiere_Layout();
    		} 
    	});

    	/* Abmessungen der verwendeten Layoutelemente setzen
    	 * Je nach Bildschirmformat */
    	
    	boolean isLandScape = false;
    	// Landscape is judged only by comparing pixel width and height, not by screenRotation.
    	if (screenWidth > screenHeight) {
    	    isLandScape = true;
    	} else {
    	    isLandScape = false;
    	}
    	
    	if (isLandScape){
    		// In landscape the grid gets half the width split over 8 columns (week number plus 7
    		// days). The legend's three columns use the other half. For example, 1920 px wide
    		// gives cellSize 119 and cellWidth 319.
    		int baseWidth = screenWidth / 2 / 8;
    		cellSize = baseWidth - 1;
    		cellHeight = cellSize;
    		cellWidth = screenWidth / 2 / 3 - 1;
    		sCellHeight = baseWidth - 2;
    		if (screenHeight >= 720){
    			rahmenSize = 5;
    		} else {
    			rahmenSize = 3;
    		}
    		// The nav buttons shrink to one cell height only when eight cells fit into the screen
    		// height.
    		if (cellSize * 8 < screenHeight){
    			button_weiter.setHeight(cellSize);
    			button_zurueck.setHeight(cellHeight);
    		}
    	} else {
    		// In portrait the full width is split over the 8 grid columns. For example, 1080 px
    		// gives cellSize 134 and a legend cellWidth of 359.
    		int baseWidth = screenWidth / 8;
    		cellSize = baseWidth - 1;
    		cellHeight = cellSize;
    		if (screenWidth >= 720){
    			rahmenSize = 5;
    		} else {
    			rahmenSize = 3;
    		}
    		// This is the height left after nine cell heights. If at least four cell heights
    		// remain, legend cells are nearly a full cell high; otherwise they are half a cell
    		// plus 2. For example, 1080×1920 gives 1920 − 1206 = 714 ≥ 536, so sCellHeight is 133.
    		int restHeight = screenHeight - cellSize * 9;
    		cellWidth = screenWidth / 3 - 1;
    		if (restHeight >= cellSize * 4){
    			sCellHeight = baseWidth - 2;
    		} else {
    			sCellHeight = cellSize / 2 + 2;
    		}
    	}
    	// A stored border size replaces the one derived from the screen above. It is read with
    	// Integer.parseInt, so it must be a plain integer; the same holds for viewTextSize.
    	sqlString = sqliteHelper.getSetting("viewRahmenSize", userID);
    	if (sqlString != null){
    		rahmenSize = Integer.parseInt(sqlString);
    	}
    	sqlString = sqliteHelper.getSetting("viewTextSize", userID);
    	if (sqlString != null){
    		textSize = Integer.parseInt(sqlString);
    	}
    	sqliteHelper.close();
// ##### Ansicht Dienstplan aufbauen
    	/* Tableheader bauen
    	 * Zusammen mit Initialisierung
    	 */
    	cellView[0][0].setText(context.getResources().getString(R.string.kw));

    	
    	// weekStart moves back from the 1st of the month to the first day of that week. Day
    	// numbers of 0 or below work because Calendar is lenient: 0 is the last day of the
    	// previous month, and −1 is the day before. For a Monday start, a Sunday 1st gives day −5,
    	// the Monday six days earlier.
    	weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), 1);
		if (firstdayOfWeek == Calendar.SUNDAY){
	    	switch (weekStart.get(Calendar.DAY_OF_WEEK)){
	    	case Calendar.SUNDAY:
				// Sunday start: a Sunday 1st stays (+1), a Monday 1st gives day 0, and each later
				// weekday goes back one more, down to −5 for a Saturday.
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), +1);    	
				break;
	    	case Calendar.MONDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), +0);    	
				break;
	    	case Calendar.TUESDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -1);    	
				break;
	    	case Calendar.WEDNESDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -2);    	
				break;
	    	case Calendar.THURSDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -3);    	
				break;
	    	case Calendar.FRIDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -4);    	
				break;
	    	case Calendar.SATURDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -5);    	
				break;	    		
	    	}
	    	// Header labels follow the chosen first weekday. The Sunday column is coloured like
	    	// holidays.
	    	cellView[0][1].setText(context.getResources().getString(R.string.son));
	    	cellView[0][1].setTextColor(context.getResources().getColor(R.color.color_son_feier));
			cellView[0][2].setText(context.getResources().getString(R.string.mon));
			cellView[0][2].setTextColor(context.getResources().getColor(R.color.color_text));
			cellView[0][3].setText(context.getResources().getString(R.string.din));
			cellView[0][4].setText(context.getResources().getString(R.string.mit));
			cellView[0][5].setText(context.getResources().getString(R.string.don));
			cellView[0][6].setText(context.getResources().getString(R.string.fre));
			cellView[0][7].setText(context.getResources().getString(R.string.sam));
			cellView[0][7].setTextColor(context.getResources().getColor(R.color.color_text));
		} else if (firstdayOfWeek == Calendar.SATURDAY){
	    	switch (weekStart.get(Calendar.DAY_OF_WEEK)){
	    	case Calendar.SUNDAY:
				// Saturday start: a Saturday 1st stays (+1), a Sunday 1st gives day 0, and so on
				// down to −5 for a Friday.
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), +0);    	
				break;
	    	case Calendar.MONDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -1);    	
				break;
	    	case Calendar.TUESDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -2);    	
				break;
	    	case Calendar.WEDNESDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -3);    	
				break;
	    	case Calendar.THURSDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -4);    	
				break;
	    	case Calendar.FRIDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -5);    	
				break;
	    	case Calendar.SATURDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), +1);    	
				break;	    		
	    	}
	    	cellView[0][1].setText(context.getResources().getString(R.string.sam));
	    	cellView[0][1].setTextColor(context.getResources().getColor(R.color.color_text));
	    	cellView[0][2].setText(context.getResources().getString(R.string.son));
	    	cellView[0][2].setTextColor(context.getResources().getColor(R.color.color_son_feier));
	    	cellView[0][3].setText(context.getResources().getString(R.string.mon));
	    	cellView[0][4].setText(context.getResources().getString(R.string.din));
	    	cellView[0][5].setText(context.getResources().getString(R.string.mit));
	    	cellView[0][6].setText(context.getResources().getString(R.string.don));
	    	cellView[0][7].setText(context.getResources().getString(R.string.fre));
	    	cellView[0][7].setTextColor(context.getResources().getColor(R.color.color_text));
		} else {
	    	switch (weekStart.get(Calendar.DAY_OF_WEEK)){
	    	case Calendar.SUNDAY:
				// Monday start: a Monday 1st stays (+1), a Tuesday 1st gives day 0, and a Sunday
				// 1st gives −5.
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -5); 
				break;
	    	case Calendar.MONDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), +1);
				break;
	    	case Calendar.TUESDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), 0);
				break;
	    	case Calendar.WEDNESDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -1);
				break;
	    	case Calendar.THURSDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -2);
				break;
	    	case Calendar.FRIDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -3);
				break;
	    	case Calendar.SATURDAY:
				weekStart.set(shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH), -4);
				break;
	    	}
	    	cellView[0][1].setText(context.getResources().getString(R.string.mon));
	    	cellView[0][1].setTextColor(context.getResources().getColor(R.color.color_text));
	    	cellView[0][2].setText(context.getResources().getString(R.string.din));
	    	cellView[0][2].setTextColor(context.getResources().getColor(R.color.color_text));
	    	cellView[0][3].setText(context.getResources().getString(R.string.mit));
	    	cellView[0][4].setText(context.getResources().getString(R.string.don));
	    	cellView[0][5].setText(context.getResources().getString(R.string.fre));
	    	cellView[0][6].setText(context.getResources().getString(R.string.sam));
	    	cellView[0][7].setText(context.getResources().getString(R.string.son));
	    	cellView[0][7].setTextColor(context.getResources().getColor(R.color.color_son_feier));
		}	
    	
		String akt_Jahr = Integer.toString(shownMonth.get(Calendar.YEAR));
		TextView monatView = (TextView) findViewById(R.id.monat);
		// The month label fills the width between the two nav buttons, counting 1 px extra for
		// each. For example, 1080 − 2 × 217 = 646 px.
		int total_Button_Width = (int)((screenWidth - ((width_icon + 1) * 2)));
		monatView.setWidth(total_Button_Width);		
		monatView.setText(getMonthName() + " " + akt_Jahr);
		monatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDatePicker();
				
			}
		});
		monatView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				openOptionsMenu();
				return false;
			}
		});
		// aTitle was reset at the top of the method, so it now holds only the month and year text.
		aTitle = aTitle + monatView.getText().toString();
	    
	    /* Legende aufbauen
	     * vor den anderen Zellen
	     */
		TableLayout legendeTable = (TableLayout) findViewById(R.id.tableLayout2);
		// The legend table spans three legend cells.
		legendeTable.getLayoutParams().width = cellWidth * 3;
		itemCount = 0;

		legendeTable.removeAllViews();
		
		// In landscape the legend title view is moved into the legend table. addView throws while
		// the view still has a parent, so a failure is only logged and the build continues.
		if (isLandScape){
			try {
				legendeTable.addView(textView);
			} catch (Exception e) {
				Log.e(TAG, "legendenTable.addView(legende_title): " + e.getMessage());
			}
		}
		
		// schichtenEnde equals legende_count in every branch, so the first build makes
		// ceil(legende_count / 3) legend rows.
		if (legende_count < 30){
			schichtenEnde = legende_count;
		} else {	
			if (isLandScape){
				schichtenEnde = legende_count;
			} else {
				schichtenEnde = legende_count;
			}
		}
		
		ScrollView scrollPos = (ScrollView) findViewById(R.id.scrollView1);
		
		// View.OnScrollChangeListener exists only from API 23. Older devices load more rows on
		// touch instead.
		if (sdk >= 23){
			// Füge Listener hinzu: beim Scrollen weitere Legendenzeilen nachladen
			scrollPos.setOnScrollChangeListener(new View.OnScrollChangeListener(){

				@Override
				public void onScrollChange(View arg0, int arg1, int arg2,
						int arg3, int arg4) {
					// Lazy loading: each time the scroll position passes the stored mark by more
					// than 20 px, the mark moves up by 20. One more row of three legend cells is
					// then appended, until legendEnd exceeds legendCount.
					if (MainActivity.legendEndOf(MainActivity.this) <= MainActivity.legendCountOf(MainActivity.this)){
						ScrollView view = (ScrollView) arg0;
						TableLayout tableLayoutLegend = (TableLayout) findViewById(R.id.tableLayout2);
					    if (view.getScrollY() > (MainActivity.scrollMarkOf(MainActivity.this) + 20)){
					    	MainActivity.setScrollMark(MainActivity.this, MainActivity.scrollMarkOf(MainActivity.this) + 20);
					    	MainActivity.setLegendEnd(MainActivity.this, MainActivity.legendEndOf(MainActivity.this) + 3);

					    	RosterDatabase sqliteHelper = new RosterDatabase(MainActivity.contextOf(MainActivity.this));

					    	TableRow tableRow_Parts = new TableRow(MainActivity.contextOf(MainActivity.this));
					    	final ShiftTimeView[] dienstView = {new ShiftTimeView(MainActivity.contextOf(MainActivity.this)),new ShiftTimeView(MainActivity.contextOf(MainActivity.this)),new ShiftTimeView(MainActivity.contextOf(MainActivity.this))};
						    	
					    	// 3 Schichten aufbauen
							for (int x=0; x<=2; x++) { 
								MainActivity.setItemCount(MainActivity.this, MainActivity.itemCountOf(MainActivity.this) + 1);

						    	// The item count is 1-based and runs across all legend rows, so
						    	// element count − 1 is read. Past the end of the list the cell
						    	// gets no shift.
						    	ShiftData currentDienst = MainActivity.shiftsOf(MainActivity.this).size() >= MainActivity.itemCountOf(MainActivity.this)
						    			? (ShiftData) MainActivity.shiftsOf(MainActivity.this).get(MainActivity.itemCountOf(MainActivity.this) - 1) : null;
						            
				    			boolean isShift = false;
					            if (currentDienst != null && MainActivity.itemCountOf(MainActivity.this) <= MainActivity.legendCountOf(MainActivity.this)){
					            	// Seite ist kleiner als Schichtende -> Schicht einfügen
					            	dienstView[x].setText(currentDienst.getName());
					            	isShift = true;
					            } else {
				            		dienstView[x].setText(MainActivity.contextOf(MainActivity.this).getResources().getString(R.string.schicht_sonstiges) + Integer.toString(MainActivity.itemCountOf(MainActivity.this)));
				            		// Cells beyond legendCount keep the placeholder name but hide
				            		// it.
				            		if (MainActivity.itemCountOf(MainActivity.this) > MainActivity.legendCountOf(MainActivity.this)){
				            			dienstView[x].setShowMainText(false);	
				            		}
				            		isShift = false;
				            	}
			    				
			    				boolean showTime = false; 
			    				
			    				String setString = sqliteHelper.getSetting("show_time", MainActivity.userIdOf(MainActivity.this));
			    				if (setString != null && setString.toString().equals("yes")){
			    					showTime = true;
			    				}
			    				
					            // Each appended cell is drawn by its own CellRenderTask.
					            new CellRenderTask(MainActivity.contextOf(MainActivity.this), dienstView[x], currentDienst, MainActivity.pendingCountOf(MainActivity.this), MainActivity.schichtCountOf(MainActivity.this), MainActivity.pageIndexOf(MainActivity.this), showTime, isShift).execute();
					            
					            // Only cells bound to a shift get click and long-click handlers.
					            if (isShift){
					            	final int currentSchichtID = currentDienst.getId();
					            	dienstView[x].setOnClickListener(new View.OnClickListener(){

										@Override
										public void onClick(View arg0) {
											showEditDienstDialog(currentSchichtID);
										}
									});
					            	final int index = x;
					            	dienstView[x].setOnLongClickListener(new View.OnLongClickListener(){

										@Override
										public boolean onLongClick(View arg0) {
									    	// A long press toggles the move selection; without the
									    	// paid version it shows the exit dialog instead.
									    	// Pressing the selected index again unlocks every cell
									    	// and resets borders to 3. Pressing another index
									    	// unlocks all first, then locks this cell with three
									    	// times its frame size and records its shift id.
									    	if (MainActivity.isPaidVersion(MainActivity.this)){
												int offSet = 0;
												// When shiftRows exceeds visibleRows, row 0 of the
												// legend table is left out of the reset. Every row
												// that is reset must hold only ShiftTimeView cells,
												// or the casts fail.
												if (MainActivity.shiftRowsOf(MainActivity.this) > MainActivity.visibleRowsOf(MainActivity.this)){
													offSet = 1;
												}   	
										    	// index is the column 0–2 within its row, not a
										    	// position in the shift list.
										    	if (MainActivity.selectedIndexOf(MainActivity.this) == index){
										    		TableLayout tableLayout2 = (TableLayout) findViewById(R.id.tableLayout2);
										    		for(int row = offSet; row < tableLayout2.getChildCount(); row++)
										    		{
													    TableRow tableRow_schicht = (TableRow)tableLayout2.getChildAt(row);
													    for (int col=0; col < tableRow_schicht.getChildCount(); col++){
													    	ShiftTimeView childView = (ShiftTimeView) tableRow_schicht.getChildAt(col);
													    	childView.setLock(false);
															childView.setRahmenWidth(3);
															childView.invalidate();
													    }
										    		}
										    		MainActivity.setSelectedIndex(MainActivity.this, -1);
										    		MainActivity.setVersetMode(MainActivity.this, false);
										    	} else {
										    		if (MainActivity.selectedIndexOf(MainActivity.this) != -1){
										        		TableLayout tableLayout2 = (TableLayout) findViewById(R.id.tableLayout2);
											    		for(int row = offSet; row < tableLayout2.getChildCount(); row++)
											    		{
														    TableRow tableRow_schicht = (TableRow)tableLayout2.getChildAt(row);
														    for (int col=0; col < tableRow_schicht.getChildCount(); col++){
														    	ShiftTimeView childView = (ShiftTimeView) tableRow_schicht.getChildAt(col);
														    	childView.setLock(false);
																childView.setRahmenWidth(3);
																childView.invalidate();
														    }
											    		}
										    		}
										    		dienstView[index].setLock(true);
													dienstView[index].setRahmenWidth(dienstView[index].getRahmenSize() * 3);
										            dienstView[index].invalidate();
										            
										            MainActivity.setSelectedIndex(MainActivity.this, index);
										            MainActivity.setSelectedShiftId(MainActivity.this, currentSchichtID);
										            MainActivity.setVersetMode(MainActivity.this, true);
										    	}
									    	} else {
									    		MainActivity.showExitDialog(MainActivity.this);
									    	}
											// Returning true consumes the long press.
											return true;
										}

									});
					            }
							}
							sqliteHelper.close();
							tableRow_Parts.addView(dienstView[0]); 
							tableRow_Parts.addView(dienstView[1]); 
							tableRow_Parts.addView(dienstView[2]); 
							tableLayoutLegend.addView(tableRow_Parts);
					    }
					}
				}
				
			});
		} else {
			// isLoading stops a second load from starting while one is still running.
			isLoading = false;
			// Vor API 23 wird beim Berühren nachgeladen
			scrollPos.setOnTouchListener(new View.OnTouchListener(){
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Same loading rule as the scroll listener: rows are added 20 px of scroll at
					// a time, until legendEnd exceeds legendCount.
					if (MainActivity.legendEndOf(MainActivity.this) <= MainActivity.legendCountOf(MainActivity.this) && !MainActivity.isLoadingOf(MainActivity.this)){
						MainActivity.setLoading(MainActivity.this, true);
						ScrollView view = (ScrollView) findViewById(R.id.scrollView1);
						TableLayout tableLayoutLegend = (TableLayout) findViewById(R.id.tableLayout2);
					    if (view.getScrollY() > (MainActivity.scrollMarkOf(MainActivity.this) + 20)){
					    	MainActivity.setScrollMark(MainActivity.this, MainActivity.scrollMarkOf(MainActivity.this) + 20);
					    	MainActivity.setLegendEnd(MainActivity.this, MainActivity.legendEndOf(MainActivity.this) + 3);

					    	RosterDatabase sqliteHelper = new RosterDatabase(MainActivity.contextOf(MainActivity.this));

					    	TableRow tableRow_Parts = new TableRow(MainActivity.contextOf(MainActivity.this));
					    	final ShiftTimeView[] dienstView = {new ShiftTimeView(MainActivity.contextOf(MainActivity.this)),new ShiftTimeView(MainActivity.contextOf(MainActivity.this)),new ShiftTimeView(MainActivity.contextOf(MainActivity.this))};
						    	
					    	// 3 Schichten aufbauen
							for (int x=0; x<=2; x++) { 
								MainActivity.setItemCount(MainActivity.this, MainActivity.itemCountOf(MainActivity.this) + 1);

						    	ShiftData currentDienst = MainActivity.shiftsOf(MainActivity.this).size() >= MainActivity.itemCountOf(MainActivity.this)
						    			? (ShiftData) MainActivity.shiftsOf(MainActivity.this).get(MainActivity.itemCountOf(MainActivity.this) - 1) : null;
						            
				    			boolean isShift = false;
					            if (currentDienst != null && MainActivity.itemCountOf(MainActivity.this) <= MainActivity.legendCountOf(MainActivity.this)){
					            	// Seite ist kleiner als Schichtende -> Schicht einfügen
					            	dienstView[x].setText(currentDienst.getName());
					            	isShift = true;
					            } else {
				            		dienstView[x].setText(MainActivity.contextOf(MainActivity.this).getResources().getString(R.string.schicht_sonstiges) + Integer.toString(MainActivity.itemCountOf(MainActivity.this)));
				            		if (MainActivity.itemCountOf(MainActivity.this) > MainActivity.legendCountOf(MainActivity.this)){
				            			dienstView[x].setShowMainText(false);	
				            		}
				            		isShift = false;
				            	}
			    				
			    				boolean showTime = false; 
			    				
			    				String setString = sqliteHelper.getSetting("show_time", MainActivity.userIdOf(MainActivity.this));
			    				if (setString != null && setString.toString().equals("yes")){
			    					showTime = true;
			    				}
			    				
					            new CellRenderTask(MainActivity.contextOf(MainActivity.this), dienstView[x], currentDienst, MainActivity.pendingCountOf(MainActivity.this), MainActivity.schichtCountOf(MainActivity.this), MainActivity.pageIndexOf(MainActivity.this), showTime, isShift).execute();
					            
					            if (isShift){
					            	final int currentSchichtID = currentDienst.getId();
					            	dienstView[x].setOnClickListener(new View.OnClickListener(){

										@Override
										public void onClick(View arg0) {
											showEditDienstDialog(currentSchichtID);
										}
									});
					            	final int index = x;
					            	dienstView[x].setOnLongClickListener(new View.OnLongClickListener(){

										@Override
										public boolean onLongClick(View arg0) {
									    	if (MainActivity.isPaidVersion(MainActivity.this)){
												int offSet = 0;
												if (MainActivity.shiftRowsOf(MainActivity.this) > MainActivity.visibleRowsOf(MainActivity.this)){
													offSet = 1;
												}   	
										    	if (MainActivity.selectedIndexOf(MainActivity.this) == index){
										    		TableLayout tableLayout2 = (TableLayout) findViewById(R.id.tableLayout2);
										    		for(int row = offSet; row < tableLayout2.getChildCount(); row++)
										    		{
													    TableRow tableRow_schicht = (TableRow)tableLayout2.getChildAt(row);
													    for (int col=0; col < tableRow_schicht.getChildCount(); col++){
													    	ShiftTimeView childView = (ShiftTimeView) tableRow_schicht.getChildAt(col);
													    	childView.setLock(false);
															childView.setRahmenWidth(3);
															childView.invalidate();
													    }
										    		}
										    		MainActivity.setSelectedIndex(MainActivity.this, -1);
										    		MainActivity.setVersetMode(MainActivity.this, false);
										    	} else {
										    		if (MainActivity.selectedIndexOf(MainActivity.this) != -1){
										        		TableLayout tableLayout2 = (TableLayout) findViewById(R.id.tableLayout2);
											    		for(int row = offSet; row < tableLayout2.getChildCount(); row++)
											    		{
														    TableRow tableRow_schicht = (TableRow)tableLayout2.getChildAt(row);
														    for (int col=0; col < tableRow_schicht.getChildCount(); col++){
														    	ShiftTimeView childView = (ShiftTimeView) tableRow_schicht.getChildAt(col);
														    	childView.setLock(false);
																childView.setRahmenWidth(3);
																childView.invalidate();
														    }
											    		}
										    		}
										    		dienstView[index].setLock(true);
													dienstView[index].setRahmenWidth(dienstView[index].getRahmenSize() * 3);
										            dienstView[index].invalidate();
										            
										            MainActivity.setSelectedIndex(MainActivity.this, index);
										            MainActivity.setSelectedShiftId(MainActivity.this, currentSchichtID);
										            MainActivity.setVersetMode(MainActivity.this, true);
										    	}
									    	} else {
									    		MainActivity.showExitDialog(MainActivity.this);
									    	}
											return true;
										}

									});
					            }
							}
							sqliteHelper.close();
							tableRow_Parts.addView(dienstView[0]); 
							tableRow_Parts.addView(dienstView[1]); 
							tableRow_Parts.addView(dienstView[2]); 
							tableRow_Parts.invalidate();
							tableLayoutLegend.addView(tableRow_Parts);
							tableLayoutLegend.invalidate();
					    }
					    view.invalidate();
					}
					MainActivity.setLoading(MainActivity.this, false);
					// Returning false lets the ScrollView still receive the touch and scroll.
					return false;
				}
				
			});
		}
		boolean surCount = false;
		// With show_time set to "yes", legend cells also show the shift's start and end time.
		String setString = sqliteHelper.getSetting("show_time", userID);
		if (setString != null && setString.toString().equals("yes")){
			surCount = true;
		}
	    // Legend rows are built three cells at a time. For example, legende_count 12 gives four
	    // rows for items 1–12. A count of 13 gives five rows, with items 14 and 15 as hidden
	    // placeholders.
	    for (int row = 0; row < schichtenEnde; row = row + 3) {
	        TableRow tableRow_Parts = new TableRow(context);

			final ShiftTimeView[] sView = {new ShiftTimeView(context),new ShiftTimeView(context),new ShiftTimeView(context)};
				
	        for (int col=0; col<=2; col++) {	
	    		itemCount++;
	    		ShiftData currentDienst = null;
	            // itemCount is 1-based, so element itemCount − 1 is read. A shift is bound only
	            // while the list holds more entries than itemCount.
	            if (schichtList.size() > itemCount){
	    			currentDienst = (ShiftData) schichtList.get(itemCount - 1);
	            }
				            
	            boolean isShift = false;
	            boolean isBright = true;
        		if (currentDienst != null && itemCount <= legende_count){
		            sView[col].setText(currentDienst.getName());	
		            // The shift colour must be a string that Color.parseColor accepts.
		            sView[col].setMainColor(Color.parseColor(currentDienst.getColor()));
		            if (surCount){
		            	sView[col].setTimeText(currentDienst.getStartTimeDisplay() + " - " + currentDienst.getEndTimeDisplay());
		            	sView[col].setShowTimeText(surCount);
		            }
		            // Light shift colours get the default text colour, dark ones grey text.
		            isBright = isLightColor(currentDienst.getColor());
		            isShift = true;
				} else {
		            sView[col].setText(context.getResources().getString(R.string.schicht_sonstiges) + Integer.toString(itemCount));	
		            sView[col].setTextColor(context.getResources().getColor(R.color.color_text));
		            sView[col].setMainColor(context.getResources().getColor(R.color.color_sw));
        			if (itemCount > legende_count){
        				sView[col].setShowMainText(false);
        			}
        			isBright = true;
		            isShift = false;
				}
        		// Text size starts at cellWidth × 2 / 8 / 2.5. For example, cellWidth 319 gives
        		// 638 / 8 = 79 in integer division, then 31.
        		sView[col].setWidth(cellWidth); 
        		sView[col].setHeight(sCellHeight); 		    
    			
    			// Anfangswerte für Schriftgröße setzen  
    			sView[col].setTextSize((int) ((cellWidth * 2) / 8 / 2.5));
    			if (isBright){
    				sView[col].setTextColor(context.getResources().getColor(R.color.color_text));
    			} else {
    				sView[col].setTextColor(context.getResources().getColor(R.color.color_text_grau));
    			}
    			
	            // Placeholder cells get no handlers and their main text is hidden.
	            if (isShift){
	            	final int currentSchichtID = currentDienst.getId();
	            	sView[col].setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View arg0) {
							showEditDienstDialog(currentSchichtID);
						}
					});
	            	final int index = col;
	            	// Same toggle rule as in the lazily added rows: the index is the column, and
	            	// the paid version is required.
	            	sView[col].setOnLongClickListener(new View.OnLongClickListener(){

						@Override
						public boolean onLongClick(View arg0) {
					    	if (MainActivity.isPaidVersion(MainActivity.this)){
								int offSet = 0;
								if (MainActivity.shiftRowsOf(MainActivity.this) > MainActivity.visibleRowsOf(MainActivity.this)){
									offSet = 1;
								}   	
						    	if (MainActivity.selectedIndexOf(MainActivity.this) == index){
						    		TableLayout tableLayout2 = (TableLayout) findViewById(R.id.tableLayout2);
						    		for(int row = offSet; row < tableLayout2.getChildCount(); row++)
						    		{
									    TableRow tableRow_schicht = (TableRow)tableLayout2.getChildAt(row);
									    for (int col=0; col < tableRow_schicht.getChildCount(); col++){
									    	ShiftTimeView childView = (ShiftTimeView) tableRow_schicht.getChildAt(col);
									    	childView.setLock(false);
											childView.setRahmenWidth(3);
											childView.invalidate();
									    }
						    		}
						    		MainActivity.setSelectedIndex(MainActivity.this, -1);
						    		MainActivity.setVersetMode(MainActivity.this, false);
						    	} else {
						    		if (MainActivity.selectedIndexOf(MainActivity.this) != -1){
						        		TableLayout tableLayout2 = (TableLayout) findViewById(R.id.tableLayout2);
							    		for(int row = offSet; row < tableLayout2.getChildCount(); row++)
							    		{
								    		TableRow tableRow_schicht = (TableRow)tableLayout2.getChildAt(row);
								    		for (int col=0; col < tableRow_schicht.getChildCount(); col++){
										    	ShiftTimeView childView = (ShiftTimeView) tableRow_schicht.getChildAt(col);
										    	childView.setLock(false);
												childView.setRahmenWidth(3);
												childView.invalidate();
									    	}
							    		}
						    		}
						    		sView[index].setLock(true);
									sView[index].setRahmenWidth(sView[index].getRahmenSize() * 3);
						            sView[index].invalidate();
						            
						            MainActivity.setSelectedIndex(MainActivity.this, index);
						            MainActivity.setSelectedShiftId(MainActivity.this, currentSchichtID);
						            MainActivity.setVersetMode(MainActivity.this, true);
						    	}
					    	} else {
					    		MainActivity.showExitDialog(MainActivity.this);
					    	}
							return true;
						}
					});
	            } else {
	            	sView[col].setShowMainText(false);
	            }
	        }
	        
	        tableRow_Parts.addView(sView[0]);
	        tableRow_Parts.addView(sView[1]);
	        tableRow_Parts.addView(sView[2]);
	        legendeTable.addView(tableRow_Parts);
	    }
    	// Setzen Datumsgrenzen um Datenbankeinträge einzuschränken.	    	
    	Calendar calendar2 = Calendar.getInstance();
		// The end date is computed in Europe/Berlin time. 41 days after weekStart covers the 42
		// grid cells (6 weeks × 7 days). For example, a weekStart of 26 February ends on 8 April
		// in a non-leap year.
		calendar2.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));	    		 
		calendar2.setFirstDayOfWeek(firstdayOfWeek);
		calendar2.set(weekStart.get(Calendar.YEAR), weekStart.get(Calendar.MONTH), weekStart.get(Calendar.DAY_OF_MONTH) + 41);
		
	    int customStartYear = weekStart.get(Calendar.YEAR);
	    // Calendar.MONTH is zero-based, hence the +1 before formatting.
	    int customStartMonth = weekStart.get(Calendar.MONTH) + 1;
	    int customStartDay = weekStart.get(Calendar.DAY_OF_MONTH);
	    
	    int customEndYear = calendar2.get(Calendar.YEAR);
	    int customEndMonth = calendar2.get(Calendar.MONTH) + 1;
	    int customEndDay = calendar2.get(Calendar.DAY_OF_MONTH);
		
		String strStart = formatDate(customStartDay, customStartMonth, customStartYear);
		String strEnd = formatDate(customEndDay, customEndMonth, customEndYear);
		RosterDatabase rangeHelper = new RosterDatabase(context);
		// The previous range's list is cleared before the new range replaces it.
		if (dienstList != null){
			dienstList.clear();	
		}
		dienstList = rangeHelper.getDutiesInRange(strStart, strEnd);
		sqliteHelper.close();
	    drawMonthGrid(cellView, cellSize, cellHeight);
	    
	    // navMode 1 and 2 come from the back and forward buttons, and 3 and 4 pick the other two
	    // slides. Any other value fades in. navMode is reset to 0 afterwards, so a plain refresh
	    // fades.
	    if (navMode == 1){
	        tableLayout1.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_lr));
	    } else if (navMode == 2){
	        tableLayout1.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_rl));
	    } else if (navMode == 3){
	        tableLayout1.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_uo));
	    } else if (navMode == 4){
	        tableLayout1.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_ou));
	    } else {
	        tableLayout1.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
	    }
	    navMode = 0;
	
		return true;
    
    }
}
