package de.mivarix.MeinDienstplan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import app.roster.RosterDatabase;
import app.roster.ShiftColor;
import app.roster.ShiftData;
import app.roster.SwipeListener;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends Activity {
	
	private Calendar calendar = java.util.Calendar.getInstance();
	private Context context = null;
	private int cellWidth,cellHeight,columnIndex, borderWidth = 3, textSize = 0, ftagColor = 0, todayColor = 0, endHour = 21,
				cellIndex = 0, listItemCount=0, cellSize, pendingCount = 0, bottomRightShiftId=0,screenHeight;
	private boolean advancedMenu = false;
	private String emptyText = "";
	private static String packagePrefix = "de.mivarix.meindienstplan.";
	private support.Settings2 helper;
	private SwipeListener dataStore;
	private boolean bemerkungVisible = false;
	private static int MODE_NONE = 0;
	
	
	
	/**
	 * Öffnet einen Dialog zum bearbeiten der ausgewählten Schicht
	 * @param shiftId Id der Schicht
	 * @return boolean
	 */
	public boolean showEditShiftDialog(final int shiftId) {
		// This builds and shows the edit dialog for one shift, fills it from the database and
		// wires the pickers, the colour bars and the OK and Cancel buttons. It always returns
		// true.
		applyOrientation();
		final Dialog dialog = new Dialog(MainActivity.this);
		dialog.setContentView(R.layout.edit_dienste);
		dialog.setTitle(getResources().getText(R.string.edit_dienst));
		dialog.show();
		
        final TextView tv = (TextView) dialog.findViewById(R.id.textView1); 
        final Button diensteOKButton = (Button) dialog.findViewById(R.id.button1);
        final Button diensteCancelButton = (Button) dialog.findViewById(R.id.button2);
        final SeekBar sb1 = (SeekBar) dialog.findViewById(R.id.rot);
        final SeekBar sb2 = (SeekBar) dialog.findViewById(R.id.gruen);
        final SeekBar sb3 = (SeekBar) dialog.findViewById(R.id.blau);
        final TextView tvColor = (TextView) dialog.findViewById(R.id.textView4);
        final EditText edName = (EditText) dialog.findViewById(R.id.editText1);
        final EditText edBemerkung = (EditText) dialog.findViewById(R.id.editText5);
        final EditText edHours = (EditText) dialog.findViewById(R.id.editText2);
        final EditText edTimeStart = (EditText) dialog.findViewById(R.id.editText3);
        final EditText edTimeEnd = (EditText) dialog.findViewById(R.id.editText4);
        final EditText edLimit = (EditText) dialog.findViewById(R.id.editText6);
        final EditText edOrt = (EditText) dialog.findViewById(R.id.editText7);
        final Spinner spinnerKategorie = (Spinner) dialog.findViewById(R.id.spinnerKat);
        final EditText edPause = (EditText) dialog.findViewById(R.id.editText8);
        
        final ImageButton imageButton1 = (ImageButton) dialog.findViewById(R.id.imageButton1);
        final ImageButton imageButton2 = (ImageButton) dialog.findViewById(R.id.imageButton2);
        final ImageButton imageButton3 = (ImageButton) dialog.findViewById(R.id.imageButton3);
        final ImageButton imageButton4 = (ImageButton) dialog.findViewById(R.id.imageButton4);
        final ImageButton imageButton5 = (ImageButton) dialog.findViewById(R.id.imageButton5);
        
        // Times, hours and pause accept signed decimals, while the limit below accepts digits
        // only.
        edHours.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        edTimeStart.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        edTimeEnd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        edPause.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        edLimit.setInputType(InputType.TYPE_CLASS_NUMBER);
        
        String[] list = {
        		context.getResources().getString(R.string.edit_dienst_dienst),
        		context.getResources().getString(R.string.edit_dienst_frei),
        		context.getResources().getString(R.string.edit_dienst_krank),
        		context.getResources().getString(R.string.edit_dienst_urlaub)};
        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerKategorie.setAdapter(adapter);
        // The first entry is preselected before the touch listener is set, so it is the default
        // for every shift.
        spinnerKategorie.setSelection(0);
        spinnerKategorie.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Without advanced mode, any touch forces the category back to the first entry and
				// opens the pro dialog. Returning false lets the spinner still handle the touch.
				if(!isAdvancedMode(MainActivity.this)) {
	        		Spinner kategorie = (Spinner) dialog.findViewById(R.id.spinnerKat);
			        kategorie.setSelection(0);
			        kategorie.setClickable(false);
			        openProDialog(MainActivity.this);
				}
				return false;
			}
        	
        });
        
        // init SeekBarValues
        sb1.setMax(255);
        sb2.setMax(255);
        sb3.setMax(255);
        
        // Without the advanced menu, the limit field cannot be focused. A click fills in 999,
        // disables the field and opens the pro dialog.
        if(!advancedMenu) {
	        edLimit.setFocusable(false);
	        edLimit.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					EditText ed = (EditText) dialog.findViewById(R.id.editText6);
					ed.setText("999");
					ed.setEnabled(false);
					ed.setFocusable(false);
					openProDialog(MainActivity.this);
				}
	        });
        }
        imageButton1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Zeiten für Start Kalender
				final Dialog zeiteinstellen = new Dialog(getAppContext(MainActivity.this));
				zeiteinstellen.setContentView(R.layout.timepicker);
				zeiteinstellen.setTitle(MainActivity.this.getResources().getString(R.string.changetime_title));
				zeiteinstellen.show();
				EditText editText = (EditText) dialog.findViewById(R.id.editText3);
				Button buttonZeitOK = (Button) zeiteinstellen.findViewById(R.id.button1);
				Button buttonZeitCancel = (Button) zeiteinstellen.findViewById(R.id.button2);
				TimePicker timePicker = (TimePicker) zeiteinstellen.findViewById(R.id.timepicker);
				int stunde = 0;
				int minuten = 0;
				// An empty field leaves the picker at 0:00. A value without a dot sets only the
				// hour, and any value with more than one dot is ignored.
				if(!editText.getText().toString().equals("")) {
					String[] zeit = editText.getText().toString().split("\\.");
					if(zeit.length == 2) {
						stunde = parseIntOf(MainActivity.this, zeit[0].toString());
						// The digits after the dot are read as a fraction of an hour, so "7.5"
						// opens as 7:30 and "7.05" as 7:03. The cast truncates, so a stored 7.33
						// gives 0.33 × 60 = 19.8 and reopens as 7:19.
						minuten = (int) ((parseDoubleOf(MainActivity.this, "0." + zeit[1].toString()))*60);	
					}
					else {
						if(zeit.length == 1) {
							stunde = parseIntOf(MainActivity.this, zeit[0].toString());
						}
					}
				}
				timePicker.setIs24HourView(true);
				timePicker.setCurrentHour(stunde);
				timePicker.setCurrentMinute(minuten);
				buttonZeitOK.setOnClickListener(new OnClickListener() {
								
					@Override
					public void onClick(View v) {
						EditText editText2 = (EditText) dialog.findViewById(R.id.editText3);
						EditText editText3 = (EditText) dialog.findViewById(R.id.editText4);
						EditText editText4 = (EditText) dialog.findViewById(R.id.editText8);
						EditText ueberdauer = (EditText) dialog.findViewById(R.id.editText2);
						TimePicker timePicker = (TimePicker) zeiteinstellen.findViewById(R.id.timepicker);
						timePicker.clearFocus();
						// Hour and minute become decimal hours. For example, 7:45 gives 7.75, and
						// 7:20 gives 7.333…, which is rounded by roundDecimal before it is written
						// back.
						double startzeiten = roundDecimal(timePicker.getCurrentHour() + timePicker.getCurrentMinute()/60.0,2,0);
						editText2.setText(formatDouble(MainActivity.this, startzeiten));
						double zeiten1 = parseDoubleOf(MainActivity.this, editText3.getText().toString());
						// The start value is read back from the field just written, so the
						// duration uses the same formatted value that will later be saved.
						double zeiten2 = parseDoubleOf(MainActivity.this, editText2.getText().toString());
						double pausenzeiten = parseDoubleOf(MainActivity.this, editText4.getText().toString());
						// formatDuration takes start, end and pause in that order. Here zeiten2
						// holds the start field and zeiten1 the end field, so swapping the names
						// changes the result.
						ueberdauer.setText(formatDuration(zeiten2,zeiten1,pausenzeiten));
						zeiteinstellen.dismiss();
					}
				});
				buttonZeitCancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						zeiteinstellen.dismiss();
					}
				});
			}
		});
        imageButton2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Zeiten für Ende Kalender
				final Dialog zeiteinstellen = new Dialog(getAppContext(MainActivity.this));
				zeiteinstellen.setContentView(R.layout.timepicker);
				zeiteinstellen.setTitle(MainActivity.this.getResources().getString(R.string.changetime_title));
				zeiteinstellen.show();
				EditText editText = (EditText) dialog.findViewById(R.id.editText4);
				Button buttonZeitOK = (Button) zeiteinstellen.findViewById(R.id.button1);
				Button buttonZeitCancel = (Button) zeiteinstellen.findViewById(R.id.button2);
				TimePicker timePicker = (TimePicker) zeiteinstellen.findViewById(R.id.timepicker);
				int stunde = 0;
				int minuten = 0;
				if(!editText.getText().toString().equals("")) {
					String[] zeit = editText.getText().toString().split("\\.");
					if(zeit.length == 2) {
						stunde = parseIntOf(MainActivity.this, zeit[0].toString());
						minuten = (int) ((parseDoubleOf(MainActivity.this, "0." + zeit[1].toString()))*60);	
					}
					else {
						if(zeit.length == 1) {
							stunde = parseIntOf(MainActivity.this, zeit[0].toString());
						}
					}
				}
				timePicker.setIs24HourView(true);
				timePicker.setCurrentHour(stunde);
				timePicker.setCurrentMinute(minuten);
				buttonZeitOK.setOnClickListener(new OnClickListener() {
								
					@Override
					public void onClick(View v) {
						EditText editText2 = (EditText) dialog.findViewById(R.id.editText3);
						EditText editText3 = (EditText) dialog.findViewById(R.id.editText4);
						EditText editText4 = (EditText) dialog.findViewById(R.id.editText8);
						EditText ueberdauer = (EditText) dialog.findViewById(R.id.editText2);
						TimePicker timePicker = (TimePicker) zeiteinstellen.findViewById(R.id.timepicker);
						timePicker.clearFocus();
						double endzeiten = roundDecimal(timePicker.getCurrentHour() + timePicker.getCurrentMinute()/60.0,2,0);
						editText3.setText(formatDouble(MainActivity.this, endzeiten));
						double zeiten1 = parseDoubleOf(MainActivity.this, editText3.getText().toString());
						double zeiten2 = parseDoubleOf(MainActivity.this, editText2.getText().toString());
						double pausenzeiten = parseDoubleOf(MainActivity.this, editText4.getText().toString());
						ueberdauer.setText(formatDuration(zeiten2,zeiten1,pausenzeiten));
						zeiteinstellen.dismiss();
					}
				});
				buttonZeitCancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						zeiteinstellen.dismiss();
					}
				});
			}
		});        
        
        imageButton3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ueberdauer Kalender
				final Dialog zeiteinstellen = new Dialog(getAppContext(MainActivity.this));
				zeiteinstellen.setContentView(R.layout.timepicker);
				zeiteinstellen.setTitle(MainActivity.this.getResources().getString(R.string.changetime_title));
				zeiteinstellen.show();
				EditText editText = (EditText) dialog.findViewById(R.id.editText2);
				Button buttonZeitOK = (Button) zeiteinstellen.findViewById(R.id.button1);
				Button buttonZeitCancel = (Button) zeiteinstellen.findViewById(R.id.button2);
				TimePicker timePicker = (TimePicker) zeiteinstellen.findViewById(R.id.timepicker);
				int stunde = 0;
				int minuten = 0;
				if(!editText.getText().toString().equals("")) {
					String[] zeit = editText.getText().toString().split("\\.");
					if(zeit.length == 2) {
						stunde = parseIntOf(MainActivity.this, zeit[0].toString());
						minuten = (int) ((parseDoubleOf(MainActivity.this, "0." + zeit[1].toString()))*60);	
					}
					else {
						if(zeit.length == 1) {
							stunde = parseIntOf(MainActivity.this, zeit[0].toString());
						}
					}
				}
				timePicker.setIs24HourView(true);
				timePicker.setCurrentHour(stunde);
				timePicker.setCurrentMinute(minuten);
				buttonZeitOK.setOnClickListener(new OnClickListener() {
								
					@Override
					public void onClick(View v) {
						EditText editText2 = (EditText) dialog.findViewById(R.id.editText2);
						TimePicker timePicker = (TimePicker) zeiteinstellen.findViewById(R.id.timepicker);
						timePicker.clearFocus();
						// As with the other pickers, 1:15 becomes 1.25 here.
						double endzeiten = roundDecimal(timePicker.getCurrentHour() + timePicker.getCurrentMinute()/60.0,2,0);
						editText2.setText(formatDouble(MainActivity.this, endzeiten));
						zeiteinstellen.dismiss();
					}
				});
				buttonZeitCancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						zeiteinstellen.dismiss();
					}
				});
			}
		});
        imageButton5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pausenzeiten Kalender
				final Dialog zeiteinstellen = new Dialog(getAppContext(MainActivity.this));
				zeiteinstellen.setContentView(R.layout.timepicker);
				zeiteinstellen.setTitle(MainActivity.this.getResources().getString(R.string.changetime_title));
				zeiteinstellen.show();
				EditText editText = (EditText) dialog.findViewById(R.id.editText8);
				Button buttonZeitOK = (Button) zeiteinstellen.findViewById(R.id.button1);
				Button buttonZeitCancel = (Button) zeiteinstellen.findViewById(R.id.button2);
				TimePicker timePicker = (TimePicker) zeiteinstellen.findViewById(R.id.timepicker);
				int stunde = 0;
				int minuten = 0;
				if(!editText.getText().toString().equals("")) {
					String[] zeit = editText.getText().toString().split("\\.");
					if(zeit.length == 2) {
						stunde = parseIntOf(MainActivity.this, zeit[0].toString());
						minuten = (int) ((parseDoubleOf(MainActivity.this, "0." + zeit[1].toString()))*60);	
					}
					else {
						if(zeit.length == 1) {
							stunde = parseIntOf(MainActivity.this, zeit[0].toString());
						}
					}
				}
				timePicker.setIs24HourView(true);
				timePicker.setCurrentHour(stunde);
				timePicker.setCurrentMinute(minuten);
				buttonZeitOK.setOnClickListener(new OnClickListener() {
								
					@Override
					public void onClick(View v) {
						EditText editText2 = (EditText) dialog.findViewById(R.id.editText3);
						EditText editText3 = (EditText) dialog.findViewById(R.id.editText4);
						EditText editText4 = (EditText) dialog.findViewById(R.id.editText8);
						EditText ueberdauer = (EditText) dialog.findViewById(R.id.editText2);
						TimePicker timePicker = (TimePicker) zeiteinstellen.findViewById(R.id.timepicker);
						timePicker.clearFocus();
						// The pause is converted to decimal hours the same way, so a pause of 0:30
						// becomes 0.5.
						double pausenzeiten = roundDecimal(timePicker.getCurrentHour() + timePicker.getCurrentMinute()/60.0,2,0);
						editText4.setText(formatDouble(MainActivity.this, pausenzeiten));
						double zeiten1 = parseDoubleOf(MainActivity.this, editText3.getText().toString());
						double zeiten2 = parseDoubleOf(MainActivity.this, editText2.getText().toString());
						double pausenz = parseDoubleOf(MainActivity.this, editText4.getText().toString());
						ueberdauer.setText(formatDuration(zeiten2, zeiten1, pausenz));
						zeiteinstellen.dismiss();
					}
				});
				buttonZeitCancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						zeiteinstellen.dismiss();
					}
				});
			}
		});
        imageButton4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setVorschau(MainActivity.this, sb1, sb2, sb3);
			}
		});
        
        // get Dienst from SQL db
        RosterDatabase dienstdb = new RosterDatabase(MainActivity.this.context);
        final ShiftData chosen = dienstdb.getShiftById(shiftId);
        ShiftColor currentColor = dienstdb.getShiftColors(shiftId);
        
        // The database can be closed here because the shift and its colours have already been
        // read. chosen is used again later by the OK handler.
        dienstdb.close();
        
        // The category is restored only with the advanced menu and a value above 0. Otherwise the
        // selection of 0 set earlier stays.
        if(advancedMenu && chosen.getSortOrder()>0)
        	spinnerKategorie.setSelection(chosen.getSortOrder());
        
        // An empty start or end time is shown as 0 instead of being passed to the parser.
        String startTime = chosen.getStartTime().toString().equals("") ? "0":chosen.getStartTime();
        String endTime = chosen.getEndTime().toString().equals("") ? "0":chosen.getEndTime();
        edTimeStart.setText(formatDecimal(parseDoubleSafe(startTime)));
        edTimeEnd.setText(formatDecimal(parseDoubleSafe(endTime)));
        edHours.setText(formatDecimal(chosen.getHours()));
        edPause.setText(formatDecimal(chosen.getPause()));
        // Colour channels are stored as hex strings and parsed base 16, so "FF" becomes 255, which
        // fits the 0–255 range set above.
        sb1.setProgress(Integer.parseInt(currentColor.getRed(),16));
        sb2.setProgress(Integer.parseInt(currentColor.getGreen(),16));
        sb3.setProgress(Integer.parseInt(currentColor.getBlue(),16));
        // SetVorschau
        String rot,gruen,blau;
        // Each channel is padded to two hex digits, so 10 becomes "0A" and the string is always
        // #RRGGBB. An unpadded "A" would give Color.parseColor a string of the wrong length, which
        // it rejects.
        if(sb1.getProgress()>=16)
        	rot = Integer.toHexString(sb1.getProgress());
        else
        	rot = "0" + Integer.toHexString(sb1.getProgress());
        if(sb2.getProgress()>=16)
        	gruen = Integer.toHexString(sb2.getProgress());
        else
        	gruen = "0" + Integer.toHexString(sb2.getProgress());
        if(sb3.getProgress()>=16)
        	blau = Integer.toHexString(sb3.getProgress());
        else
        	blau = "0" + Integer.toHexString(sb3.getProgress());
        tvColor.setText("#" + rot.toUpperCase() + gruen.toUpperCase() + blau.toUpperCase());
        tvColor.setBackgroundColor(Color.parseColor("#" + rot.toUpperCase() + gruen.toUpperCase() + blau.toUpperCase()));
        // Prüft ErgebnisSchriftfarbe
        
        if(sb1.getProgress()>=128 && sb2.getProgress()>=128 ) {
       		tvColor.setTextColor(getResources().getColor(R.color.color_text));
        }
        else {
       		tvColor.setTextColor(getResources().getColor(R.color.color_text_grau));
        }
        edName.setText(chosen.getName());
        edBemerkung.setText(chosen.getSubtitle());
        edLimit.setText(Integer.toString(chosen.getLimit()));
        edOrt.setText(chosen.getLocation());
        // The listeners are attached only after the initial setProgress calls, so loading the
        // shift does not fire them. That is why the preview is built by hand above.
        sb1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				updateColorPreview(1);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
					
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				updateColorPreview(0);
			}
			
			// This redraws the preview from all three bars, not just the one that moved. It runs
			// on every progress change and again when the drag ends.
			public void updateColorPreview(int mode) {
				TextView textView = (TextView) dialog.findViewById(R.id.textView4);
				String rot,gruen,blau;
				SeekBar s1 = (SeekBar) dialog.findViewById(R.id.rot);
				SeekBar s2 = (SeekBar) dialog.findViewById(R.id.gruen);
				SeekBar s3 = (SeekBar) dialog.findViewById(R.id.blau);
				if(s1.getProgress()>=16)
					rot = Integer.toHexString(s1.getProgress());
				else
					rot = "0" + Integer.toHexString(s1.getProgress());
				if(s2.getProgress()>=16)
					gruen = Integer.toHexString(s2.getProgress());
				else
					gruen = "0" + Integer.toHexString(s2.getProgress());
				if(s3.getProgress()>=16)
					blau = Integer.toHexString(s3.getProgress());
				else
					blau = "0" + Integer.toHexString(s3.getProgress());
				// Setze VorschauText
				textView.setText("#" + rot.toUpperCase() + gruen.toUpperCase() + blau.toUpperCase());
				// Setze BackgroundColor
				textView.setBackgroundColor(Color.parseColor("#" + rot.toUpperCase() + gruen.toUpperCase() + blau.toUpperCase()));
				// Prüft ErgebnisSchriftfarbe
				if(s1.getProgress()>=128 && s2.getProgress()>=128 ) {
					textView.setTextColor(getResources().getColor(R.color.color_text));
				}
				else {
					textView.setTextColor(getResources().getColor(R.color.color_text_grau));
				}
			}
		});
        sb2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				updateColorPreview(1);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
					
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				updateColorPreview(0);
			}
			
			public void updateColorPreview(int mode) {
				TextView textView = (TextView) dialog.findViewById(R.id.textView4);
				String rot,gruen,blau;
				SeekBar s1 = (SeekBar) dialog.findViewById(R.id.rot);
				SeekBar s2 = (SeekBar) dialog.findViewById(R.id.gruen);
				SeekBar s3 = (SeekBar) dialog.findViewById(R.id.blau);
				if(s1.getProgress()>=16)
					rot = Integer.toHexString(s1.getProgress());
				else
					rot = "0" + Integer.toHexString(s1.getProgress());
				if(s2.getProgress()>=16)
					gruen = Integer.toHexString(s2.getProgress());
				else
					gruen = "0" + Integer.toHexString(s2.getProgress());
				if(s3.getProgress()>=16)
					blau = Integer.toHexString(s3.getProgress());
				else
					blau = "0" + Integer.toHexString(s3.getProgress());
				// Setze VorschauText
				textView.setText("#" + rot.toUpperCase() + gruen.toUpperCase() + blau.toUpperCase());
				// Setze BackgroundColor
				textView.setBackgroundColor(Color.parseColor("#" + rot.toUpperCase() + gruen.toUpperCase() + blau.toUpperCase()));
				// Prüft ErgebnisSchriftfarbe
				if(s1.getProgress()>=128 && s2.getProgress()>=128 ) {
					textView.setTextColor(getResources().getColor(R.color.color_text));
				}
				else {
					textView.setTextColor(getResources().getColor(R.color.color_text_grau));
				}
			}
		});
        
        sb3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				updateColorPreview(1);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
					
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				updateColorPreview(0);
			}
			
			public void updateColorPreview(int mode) {
				TextView textView = (TextView) dialog.findViewById(R.id.textView4);
				String rot,gruen,blau;
				SeekBar s1 = (SeekBar) dialog.findViewById(R.id.rot);
				SeekBar s2 = (SeekBar) dialog.findViewById(R.id.gruen);
				SeekBar s3 = (SeekBar) dialog.findViewById(R.id.blau);
				if(s1.getProgress()>=16)
					rot = Integer.toHexString(s1.getProgress());
				else
					rot = "0" + Integer.toHexString(s1.getProgress());
				if(s2.getProgress()>=16)
					gruen = Integer.toHexString(s2.getProgress());
				else
					gruen = "0" + Integer.toHexString(s2.getProgress());
				if(s3.getProgress()>=16)
					blau = Integer.toHexString(s3.getProgress());
				else
					blau = "0" + Integer.toHexString(s3.getProgress());
				// Setze Vorschau-Text
				textView.setText("#" + rot.toUpperCase() + gruen.toUpperCase() + blau.toUpperCase());
				// Setze BackgroundColor
				textView.setBackgroundColor(Color.parseColor("#" + rot.toUpperCase() + gruen.toUpperCase() + blau.toUpperCase()));
				// Prüft ErgebnisSchriftfarbe
				if(s1.getProgress()>=128 && s2.getProgress()>=128 ) {
					textView.setTextColor(getResources().getColor(R.color.color_text));
				}
				else {
					textView.setTextColor(getResources().getColor(R.color.color_text_grau));
				}
			}
		});        
        
        
        // The shift id is kept in this view, and the OK handler reads it back from here instead of
        // using shiftId.
        tv.setText(Integer.toString(shiftId));
        
         
        diensteOKButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// get View from RootView
		        final TextView currId = (TextView) dialog.findViewById(R.id.textView1);
		        final EditText name = (EditText) dialog.findViewById(R.id.editText1);
		        final EditText timeStart = (EditText) dialog.findViewById(R.id.editText3);
		        final EditText timeEnd = (EditText) dialog.findViewById(R.id.editText4);
		        final EditText shortSubtitle = (EditText) dialog.findViewById(R.id.editText5);
		        final EditText limit = (EditText) dialog.findViewById(R.id.editText6);
		        final EditText location = (EditText) dialog.findViewById(R.id.editText7);
		        final EditText pausen = (EditText) dialog.findViewById(R.id.editText8);
		        final EditText hours = (EditText) dialog.findViewById(R.id.editText2);
		        final Spinner spinner = (Spinner) dialog.findViewById(R.id.spinnerKat);
	        
		        final SeekBar rot = (SeekBar) dialog.findViewById(R.id.rot);
		        final SeekBar gruen = (SeekBar) dialog.findViewById(R.id.gruen);
		        final SeekBar blau = (SeekBar) dialog.findViewById(R.id.blau);
		        
		        String r,g,b;
		        if(rot.getProgress()>=16)
		        	r = Integer.toHexString(rot.getProgress());
		        else
		        	r = "0" + Integer.toHexString(rot.getProgress());
		        if(gruen.getProgress()>=16)
		        	g = Integer.toHexString(gruen.getProgress());
		        else
		        	g = "0" + Integer.toHexString(gruen.getProgress());
		        if(blau.getProgress()>=16)
		        	b = Integer.toHexString(blau.getProgress());
		        else
		        	b = "0" + Integer.toHexString(blau.getProgress());
		        
		        // The id saved by updateShift is the one parsed from the text view set earlier.
		        int id = parseIntOf(MainActivity.this, currId.getText().toString());
		        String nameNeu = name.getText().toString();
		        
		        // An empty name shows an alert and returns without saving, and the edit dialog
		        // stays open.
		        if(nameNeu.equals("")) {
		        	AlertDialog.Builder alert = new AlertDialog.Builder(getAppContext(MainActivity.this));
	        		alert.setTitle(MainActivity.this.getResources().getString(R.string.alert_title));
	        		alert.setMessage(MainActivity.this.getResources().getString(R.string.alert_meldung));
	        		alert.setCancelable(true);
	        		alert.setNeutralButton(MainActivity.this.getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
	            	   
	        				@Override
	        				public void onClick(DialogInterface dialog, int which) {
	        					dialog.dismiss();
	        				}
	            		});
	        		alert.show();
		        	return;
		        }
		        
		        // Empty fields are saved as "0", with an empty subtitle and location and a limit
		        // of 999.
		        int limitNeu = 999;
		        String hoursNeu = "0",startNeu = "0",endNeu = "0", pausenNeu = "0", bemerkung = "", kolon = "";
		        // Non-empty numeric fields are parsed and reformatted, so the database always
		        // receives the formatDouble form of each value.
		        if(!hours.getText().toString().equals(""))
		        	hoursNeu = formatDouble(MainActivity.this, parseDoubleOf(MainActivity.this, hours.getText().toString()));
		        if(!timeStart.getText().toString().equals(""))
		        	startNeu = formatDouble(MainActivity.this, parseDoubleOf(MainActivity.this, timeStart.getText().toString()));
		        if(!timeEnd.getText().toString().equals(""))
		        	endNeu = formatDouble(MainActivity.this, parseDoubleOf(MainActivity.this, timeEnd.getText().toString()));
		        if(!pausen.getText().toString().equals(""))
		          	pausenNeu = formatDouble(MainActivity.this, parseDoubleOf(MainActivity.this, pausen.getText().toString()));
		        if(!shortSubtitle.getText().toString().equals(""))
		          	bemerkung = shortSubtitle.getText().toString();
		        if(!location.getText().toString().equals(""))
		          	kolon = location.getText().toString();
		        // A limit that parseIntOf rejects with an exception is also saved as 999.
		        if(!limit.getText().toString().equals(""))
		        	try {
			        	limitNeu = parseIntOf(MainActivity.this, limit.getText().toString());
			        }
			        catch (Exception e) {
			        	// Invalid number: fall back to the maximum 999
			        	limitNeu = 999;
			        }
		        int spinnerValue = 0;
		        // A position of -1 (nothing selected) and 0 both store category 0.
		        if(spinner.getSelectedItemPosition()>0)
		        	spinnerValue = (int)spinner.getSelectedItemPosition();
		        final int kategorie = spinnerValue;
		        
		        // open db; update Data
				RosterDatabase db = new RosterDatabase(MainActivity.getAppContext(MainActivity.this));
				// The shift row is updated first. The category check below compares against the
				// value loaded when the dialog opened.
				db.updateShift(nameNeu, r, g, b, id, startNeu, endNeu, hoursNeu, bemerkung, limitNeu, kolon, pausenNeu, getWeekStartDay(MainActivity.this), spinnerValue);
				// Only a changed category starts the flag update. Category 1 sets ferienKat, 2
				// sets krankKat and 3 sets urlaubKat, while 0 clears all three.
				if(chosen.getSortOrder()!=kategorie) {
					// The flag update runs on its own thread with its own database instance. The
					// list reload below does not wait for it, and a failure is only logged.
					new Thread(new Runnable() {
						
						public void run() {
							try {
								int ferienKat = 0, krankKat = 0, urlaubKat = 0;
						        if(kategorie==1)
						        	ferienKat = 1;
						        else if(kategorie==2)
						        	krankKat = 1;
						        else if(kategorie==3)
						        	urlaubKat = 1;
						        RosterDatabase db = new RosterDatabase(MainActivity.getAppContext(MainActivity.this));
					        	db.updateDutyFlags(chosen.getId(), chosen.getId(), ferienKat, krankKat, urlaubKat, getWeekStartDay(MainActivity.this));
							    db.close();
							}
							catch (Exception e) {
								Log.e(getLogTag(),"Thread: replaceAllDiensteKat " + e.getMessage());
							}
						}
					}).start();
				}
				// Advanced mode loads the list through the ordered query, and otherwise the plain
				// one is used.
				if(isAdvancedMode(MainActivity.this))
					setDayList(MainActivity.this, db.getOrderedShiftsForUser(getWeekStartDay(MainActivity.this))); // Sortiere Reihenfolge
				else	
					setDayList(MainActivity.this, db.getShiftsForUser(getWeekStartDay(MainActivity.this)));
				db.close();
		        refreshLayout();
				dialog.dismiss();
			}
		});
        diensteCancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel discards all edits, because nothing is written before OK.
				dialog.dismiss();
				unlockOrientationFor(MainActivity.this);
			}
		});
		// The return value does not depend on the dialog result.
		return true;
	}
			
	
}
