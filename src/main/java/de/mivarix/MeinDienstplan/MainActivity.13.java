package de.mivarix.MeinDienstplan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import app.roster.RosterDatabase;
import ui.shift.ShiftCellView;

/**
 * Activity whose config dialog edits the month view's text size, border width and four cell
 * colors, and persists them through RosterDatabase.
 */
public class MainActivity extends Activity {
	private Context context = null;
	private int columnIndex;
	/**
	 * Width and height of the preview cell when the dialog opens; also the base of the default
	 * text size.
	 */
	private int cellSize;
	/** Breite der Zellenrahmen der Tabelle (Monatsansicht) in Pixel */
	private int borderWidth = 3;
	/** Größe der Schrift in den Tabellenfeldern */
	private int textSize = 0;
	private int ftagColor = 0;
	private int todayColor = 0;
	private int ferienColor = 0;
	/** Farbe der Zellen für leere Tage */
	private int dayIndex = 0;
	private int selectedIndex = 0;
	private boolean dataLoaded = false;
	private boolean settingsChanged = false;
	private boolean initialized = false;
	private String defaultTitle = "";
	private SharedPreferences prefs;
	private String selectedName;
	private static String packagePrefix = "de.example.meindienstplan.";
	private static String datenschutzPrefsName = packagePrefix + "prefs_name_datenschutz";
	private static int MODE_TWO = 2;

	/** Konfigurationsfenster für Farben und Schriftgröße zur Anzeige. */
	public void showConfigDialog2() {
		this.applyOrientation();
		final Dialog dialog = new Dialog(context);

		dialog.setContentView(R.layout.konfig_view);
		dialog.setTitle(getResources().getString(
				R.string.konfigview_title));

		TextView textView_Text = (TextView) dialog.findViewById(R.id.textSize);
		TextView textView_Rahmen = (TextView) dialog
				.findViewById(R.id.rahmenSize);
		TextView textView_FTagColor = (TextView) dialog
				.findViewById(R.id.ftagColor);
		TextView textView_HeuteColor = (TextView) dialog
				.findViewById(R.id.heuteColor);
		TextView textView_FeriColor = (TextView) dialog
				.findViewById(R.id.holidayColor);
		TextView textView_LeereFeldColor = (TextView) dialog
				.findViewById(R.id.emptyDayColor);

		Button textButUp = (Button) dialog.findViewById(R.id.textButtonUp);
		Button textButDown = (Button) dialog.findViewById(R.id.textButtonDown);
		Button rahmenButUp = (Button) dialog.findViewById(R.id.rahmenButtonUp);
		Button rahmenButDown = (Button) dialog
				.findViewById(R.id.rahmenButtonDown);

		SeekBar rot = (SeekBar) dialog.findViewById(R.id.rot);
		SeekBar gruen = (SeekBar) dialog.findViewById(R.id.gruen);
		SeekBar blau = (SeekBar) dialog.findViewById(R.id.blau);
		SeekBar heuteRot = (SeekBar) dialog.findViewById(R.id.heuteRot);
		SeekBar heuteGruen = (SeekBar) dialog.findViewById(R.id.heuteGruen);
		SeekBar heuteBlau = (SeekBar) dialog.findViewById(R.id.heuteBlau);
		SeekBar ferienRot = (SeekBar) dialog.findViewById(R.id.holidayRot);
		SeekBar ferienGruen = (SeekBar) dialog.findViewById(R.id.holidayGruen);
		SeekBar ferienBlau = (SeekBar) dialog.findViewById(R.id.holidayBlau);
		SeekBar keinDienstRot = (SeekBar) dialog.findViewById(R.id.emptyDayRot);
		SeekBar keinDienstGruen = (SeekBar) dialog
				.findViewById(R.id.emptyDayGruen);
		SeekBar keinDienstBlau = (SeekBar) dialog
				.findViewById(R.id.emptyDayBlau);

		ImageButton FTagImgBtn = (ImageButton) dialog
				.findViewById(R.id.ftagImgBtn);
		ImageButton HeuteImgBtn = (ImageButton) dialog
				.findViewById(R.id.heuteImgBtn);
		ImageButton FeriImgBtn = (ImageButton) dialog
				.findViewById(R.id.holidayImgBtn);
		ImageButton KeinDienstImgBtn = (ImageButton) dialog
				.findViewById(R.id.emptyDayImgBtn);

		Button buttonSave = (Button) dialog.findViewById(R.id.buttonSave);
		Button buttonClose = (Button) dialog.findViewById(R.id.buttonClose);

		// Channel bars run 0..255, so each progress value is exactly one color byte and fits in
		// two hex digits.
		rot.setMax(0xFF);
		gruen.setMax(0xFF);
		blau.setMax(0xFF);
		heuteRot.setMax(0xFF);
		heuteGruen.setMax(0xFF);
		heuteBlau.setMax(0xFF);
		ferienRot.setMax(0xFF);
		ferienGruen.setMax(0xFF);
		ferienBlau.setMax(0xFF);
		keinDienstRot.setMax(0xFF);
		keinDienstGruen.setMax(0xFF);
		keinDienstBlau.setMax(0xFF);

		// quadsetc is reused for all four colors; each label is set before the string is
		// overwritten.
		String quadsetc = "";

		// Color.red, green and blue each extract one 8-bit channel (0..255), which fits the bar
		// range set above. The alpha byte is not mapped to any bar.
		rot.setProgress(Color.red(ftagColor));
		gruen.setProgress(Color.green(ftagColor));
		blau.setProgress(Color.blue(ftagColor));
		heuteRot.setProgress(Color.red(todayColor));
		heuteGruen.setProgress(Color.green(todayColor));
		heuteBlau.setProgress(Color.blue(todayColor));
		ferienRot.setProgress(Color.red(ferienColor));
		ferienGruen.setProgress(Color.green(ferienColor));
		ferienBlau.setProgress(Color.blue(ferienColor));
		// dayIndex is read here as a packed color, the one shown in the emptyDayColor label.
		keinDienstRot.setProgress(Color.red(dayIndex));
		keinDienstGruen.setProgress(Color.green(dayIndex));
		keinDienstBlau.setProgress(Color.blue(dayIndex));

		// Farbwert als zweistellige Hex-Zahlen je Kanal
		quadsetc = rot.getProgress() >= 16 ? Integer.toHexString(rot
				.getProgress()) : "0"
				+ Integer.toHexString(rot.getProgress());
		quadsetc = quadsetc
				+ (gruen.getProgress() >= 16 ? Integer.toHexString(gruen
						.getProgress()) : "0"
						+ Integer.toHexString(gruen.getProgress()));
		quadsetc = quadsetc
				+ (blau.getProgress() >= 16 ? Integer.toHexString(blau
						.getProgress()) : "0"
						+ Integer.toHexString(blau.getProgress()));
		// Each channel is padded to two hex digits, so the string always has six. For example, red
		// 255, green 128 and blue 10 give "ff" + "80" + "0a", shown as "#FF800A". Without the "0"
		// pad, 10 would become "a", leaving a five-digit value that Color.parseColor rejects.
		textView_FTagColor.setText("#" + quadsetc.toUpperCase());
		// The initial background uses the stored value as is, including its alpha byte. Once a
		// slider moves, the listener replaces it with the opaque value parsed from the hex string.
		textView_FTagColor.setBackgroundColor(ftagColor);
		// Only red and green choose the label's text color; blue is not consulted. When both are
		// at least 128 (e.g. #FFFF00) the label uses color_text. Anything else (e.g. #00FFFF) uses
		// color_text_grau.
		if (rot.getProgress() >= 128 && gruen.getProgress() >= 128) {
			textView_FTagColor.setTextColor(getResources().getColor(
					R.color.color_text));
		} else {
			textView_FTagColor.setTextColor(getResources().getColor(
					R.color.color_text_grau));
		}

		quadsetc = heuteRot.getProgress() >= 16 ? Integer
				.toHexString(heuteRot.getProgress()) : "0"
				+ Integer.toHexString(heuteRot.getProgress());
		quadsetc = quadsetc
				+ (heuteGruen.getProgress() >= 16 ? Integer
						.toHexString(heuteGruen.getProgress()) : "0"
						+ Integer.toHexString(heuteGruen.getProgress()));
		quadsetc = quadsetc
				+ (heuteBlau.getProgress() >= 16 ? Integer
						.toHexString(heuteBlau.getProgress()) : "0"
						+ Integer.toHexString(heuteBlau.getProgress()));
		textView_HeuteColor.setText("#" + quadsetc.toUpperCase());
		textView_HeuteColor.setBackgroundColor(todayColor);
		if (heuteRot.getProgress() >= 128 && heuteGruen.getProgress() >= 128) {
			textView_HeuteColor.setTextColor(getResources().getColor(
					R.color.color_text));
		} else {
			textView_HeuteColor.setTextColor(getResources().getColor(
					R.color.color_text_grau));
		}

		quadsetc = ferienRot.getProgress() >= 16 ? Integer
				.toHexString(ferienRot.getProgress()) : "0"
				+ Integer.toHexString(ferienRot.getProgress());
		quadsetc = quadsetc
				+ (ferienGruen.getProgress() >= 16 ? Integer
						.toHexString(ferienGruen.getProgress()) : "0"
						+ Integer.toHexString(ferienGruen.getProgress()));
		quadsetc = quadsetc
				+ (ferienBlau.getProgress() >= 16 ? Integer
						.toHexString(ferienBlau.getProgress()) : "0"
						+ Integer.toHexString(ferienBlau.getProgress()));
		textView_FeriColor.setText("#" + quadsetc.toUpperCase());
		textView_FeriColor.setBackgroundColor(ferienColor);
		if (ferienRot.getProgress() >= 128 && ferienGruen.getProgress() >= 128) {
			textView_FeriColor.setTextColor(getResources().getColor(
					R.color.color_text));
		} else {
			textView_FeriColor.setTextColor(getResources().getColor(
					R.color.color_text_grau));
		}

		quadsetc = keinDienstRot.getProgress() >= 16 ? Integer
				.toHexString(keinDienstRot.getProgress()) : "0"
				+ Integer.toHexString(keinDienstRot.getProgress());
		quadsetc = quadsetc
				+ (keinDienstGruen.getProgress() >= 16 ? Integer
						.toHexString(keinDienstGruen.getProgress()) : "0"
						+ Integer.toHexString(keinDienstGruen.getProgress()));
		quadsetc = quadsetc
				+ (keinDienstBlau.getProgress() >= 16 ? Integer
						.toHexString(keinDienstBlau.getProgress()) : "0"
						+ Integer.toHexString(keinDienstBlau.getProgress()));
		textView_LeereFeldColor.setText("#" + quadsetc.toUpperCase());
		textView_LeereFeldColor.setBackgroundColor(dayIndex);
		if (keinDienstRot.getProgress() >= 128
				&& keinDienstGruen.getProgress() >= 128) {
			textView_LeereFeldColor.setTextColor(getResources().getColor(
					R.color.color_text));
		} else {
			textView_LeereFeldColor.setTextColor(getResources().getColor(
					R.color.color_text_grau));
		}

		// Each image button passes its own three channel bars, looked up again through the dialog,
		// to applySeekBars.
		FTagImgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SeekBar rot = (SeekBar) dialog.findViewById(R.id.rot);
				SeekBar gruen = (SeekBar) dialog.findViewById(R.id.gruen);
				SeekBar blau = (SeekBar) dialog.findViewById(R.id.blau);

				applySeekBars(MainActivity.this, rot, gruen, blau);
			}
		});

		HeuteImgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SeekBar heuteRot = (SeekBar) dialog.findViewById(R.id.heuteRot);
				SeekBar heuteGruen = (SeekBar) dialog
						.findViewById(R.id.heuteGruen);
				SeekBar heuteBlau = (SeekBar) dialog
						.findViewById(R.id.heuteBlau);

				applySeekBars(MainActivity.this, heuteRot, heuteGruen, heuteBlau);
			}
		});

		FeriImgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SeekBar ferienRot = (SeekBar) dialog
						.findViewById(R.id.holidayRot);
				SeekBar ferienGruen = (SeekBar) dialog
						.findViewById(R.id.holidayGruen);
				SeekBar ferienBlau = (SeekBar) dialog
						.findViewById(R.id.holidayBlau);

				applySeekBars(MainActivity.this, ferienRot, ferienGruen, ferienBlau);
			}
		});

		KeinDienstImgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SeekBar keinDienstRot = (SeekBar) dialog
						.findViewById(R.id.emptyDayRot);
				SeekBar keinDienstGruen = (SeekBar) dialog
						.findViewById(R.id.emptyDayGruen);
				SeekBar keinDienstBlau = (SeekBar) dialog
						.findViewById(R.id.emptyDayBlau);

				applySeekBars(MainActivity.this, keinDienstRot, keinDienstGruen,
						keinDienstBlau);
			}
		});

		// tableRow0 holds only the preview cell. Every handler below reads it back with
		// getChildAt(0) and casts it to ShiftCellView, so the row must keep a ShiftCellView as its
		// first child.
		TableRow tableRowX = (TableRow) dialog.findViewById(R.id.tableRow0);

		// The first preview uses cellSize for its edges. Cells rebuilt by the size buttons use
		// getWeekCount(MainActivity.this) for width and height instead.
		ShiftCellView dayButton = new ShiftCellView(context);
		/** Vorschaufeld */
		dayButton.setWidth(cellSize);
		dayButton.setHeight(cellSize);
		dayButton.setMainColor(Color.RED);
		dayButton.setTextSize(textSize);
		dayButton.setRahmenWidth(borderWidth);
		dayButton.setHighlight(true);
		dayButton.setText("00");
		// The default text size is 47% of the cell edge, truncated; e.g. cellSize 60 gives 28.
		// Precedence: a nonzero textSize wins, then the preview cell's own size if positive, then
		// this 47% value.
		int textSiz = (int) (cellSize * 0.47);
		if (textSize == 0) {
			if (dayButton.getTextSize() > 0) {
				textSiz = dayButton.getTextSize();
			}
		} else {
			textSiz = textSize;
		}
		textView_Text.setText(padTwoDigits2(textSiz));
		// The border field starts from what the cell reports after setRahmenWidth(borderWidth),
		// not from borderWidth directly.
		textView_Rahmen.setText(padTwoDigits2(dayButton.getRahmenSize()));
		tableRowX.addView(dayButton);
		textButUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				TextView textView_Text = (TextView) dialog
						.findViewById(R.id.textSize);
				TableRow tableRowX = (TableRow) dialog
						.findViewById(R.id.tableRow0);
				ShiftCellView dayButton = (ShiftCellView) tableRowX
						.getChildAt(0);
				int rahmen = dayButton.getRahmenSize();
				int Textgroesse = dayButton.getTextSize();
				// Border and text size are read from the old cell before removeAllViews drops it.
				// The replacement cell starts from these copies.
				tableRowX.removeAllViews();
				dayButton = new ShiftCellView(getAppContext(MainActivity.this));
				/** Vorschaufeld */
				dayButton.setWidth(getWeekCount(MainActivity.this));
				dayButton.setHeight(getWeekCount(MainActivity.this));
				dayButton.setMainColor(Color.RED);
				dayButton.setHighlight(true);
				dayButton.setRahmenWidth(rahmen);
				dayButton.setTextSize(Textgroesse);
				// The text field, not the cell, holds the size being edited. It is only ever
				// written with a padded number, so parseInt sees digits; any other text would
				// throw NumberFormatException.
				int FSize = Integer.parseInt(textView_Text.getText().toString());
				// The upper cap is half of getWeekCount(MainActivity.this), using integer
				// division. This is the same value used for the cell's width and height, so e.g.
				// 61 caps the size at 30. A value already at or above the cap stays unchanged.
				if (FSize < getWeekCount(MainActivity.this) / 2) {
					FSize += 1;
				}
				textView_Text.setText(padTwoDigitsStatic(MainActivity.this,
						FSize));
				// This overrides the size copied from the old cell a few lines up, so the preview
				// shows the field's value.
				dayButton.setTextSize(FSize);
				dayButton.setText("00");
				tableRowX.addView(dayButton);
			}
		});
		textButDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				TextView textView_Text = (TextView) dialog
						.findViewById(R.id.textSize);
				TableRow tableRowX = (TableRow) dialog
						.findViewById(R.id.tableRow0);
				ShiftCellView dayButton = (ShiftCellView) tableRowX
						.getChildAt(0);
				int rahmen = dayButton.getRahmenSize();
				int Textgroesse = dayButton.getTextSize();
				tableRowX.removeAllViews();
				dayButton = new ShiftCellView(getAppContext(MainActivity.this));
				/** Vorschaufeld */
				dayButton.setWidth(getWeekCount(MainActivity.this));
				dayButton.setHeight(getWeekCount(MainActivity.this));
				dayButton.setMainColor(Color.RED);
				dayButton.setHighlight(true);
				dayButton.setRahmenWidth(rahmen);
				dayButton.setTextSize(Textgroesse);
				int FSize = Integer.parseInt(textView_Text.getText().toString());
				// The lower bound is 1; a press at 1 leaves the size at 1.
				if (FSize > 1) {
					FSize -= 1;
				}
				textView_Text.setText(padTwoDigitsStatic(MainActivity.this,
						FSize));
				dayButton.setTextSize(FSize);
				dayButton.setText("00");
				tableRowX.addView(dayButton);
			}
		});
		rahmenButUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				TextView textView_Text = (TextView) dialog
						.findViewById(R.id.rahmenSize);
				TableRow tableRowX = (TableRow) dialog
						.findViewById(R.id.tableRow0);
				ShiftCellView dayButton = (ShiftCellView) tableRowX
						.getChildAt(0);
				int rahmen = dayButton.getRahmenSize();
				int Textgroesse = dayButton.getTextSize();
				tableRowX.removeAllViews();
				dayButton = new ShiftCellView(getAppContext(MainActivity.this));
				/** Vorschaufeld */
				dayButton.setWidth(getWeekCount(MainActivity.this));
				dayButton.setHeight(getWeekCount(MainActivity.this));
				dayButton.setMainColor(Color.RED);
				dayButton.setHighlight(true);
				dayButton.setRahmenWidth(rahmen);
				dayButton.setTextSize(Textgroesse);
				int RahmSize = Integer.parseInt(textView_Text.getText()
						.toString());
				// Same cap as for the text size: half of getWeekCount(MainActivity.this), rounded
				// down.
				if (RahmSize < getWeekCount(MainActivity.this) / 2) {
					RahmSize += 1;
				}
				textView_Text.setText(padTwoDigitsStatic(MainActivity.this,
						RahmSize));
				dayButton.setRahmenWidth(RahmSize);
				dayButton.setText("00");
				tableRowX.addView(dayButton);
			}
		});
		rahmenButDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				TextView textView_Text = (TextView) dialog
						.findViewById(R.id.rahmenSize);
				TableRow tableRowX = (TableRow) dialog
						.findViewById(R.id.tableRow0);
				ShiftCellView dayButton = (ShiftCellView) tableRowX
						.getChildAt(0);
				int rahmen = dayButton.getRahmenSize();
				int Textgroesse = dayButton.getTextSize();
				tableRowX.removeAllViews();
				dayButton = new ShiftCellView(getAppContext(MainActivity.this));
				/** Vorschaufeld */
				dayButton.setWidth(getWeekCount(MainActivity.this));
				dayButton.setHeight(getWeekCount(MainActivity.this));
				dayButton.setMainColor(Color.RED);
				dayButton.setHighlight(true);
				dayButton.setRahmenWidth(rahmen);
				dayButton.setTextSize(Textgroesse);
				int RahmSize = Integer.parseInt(textView_Text.getText()
						.toString());
				// The border width never drops below 1 through this button.
				if (RahmSize > 1) {
					RahmSize -= 1;
				}
				textView_Text.setText(padTwoDigitsStatic(MainActivity.this,
						RahmSize));
				dayButton.setRahmenWidth(RahmSize);
				dayButton.setText("00");
				tableRowX.addView(dayButton);
			}
		});
		// Listeners are attached only after the bars were seeded from the current colors above.
		// That way those setProgress calls do not run any preview update, and the labels are
		// filled by the explicit code above instead.
		rot.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				updatePreview(0);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				updatePreview(1);
			}

			// This rebuilds the hex from all three bars of the group, so moving any one bar
			// refreshes the whole color label. onProgressChanged fires for every change, and
			// onStopTrackingTouch repeats the same update at the end of a drag.
			public void updatePreview(int completed) {
				SeekBar rot = (SeekBar) dialog.findViewById(R.id.rot);
				SeekBar gruen = (SeekBar) dialog.findViewById(R.id.gruen);
				SeekBar blau = (SeekBar) dialog.findViewById(R.id.blau);
				TextView textView_FTagColor = (TextView) dialog
						.findViewById(R.id.ftagColor);
				String quadse = "";
				quadse = rot.getProgress() >= 16 ? Integer.toHexString(rot
						.getProgress()) : "0"
						+ Integer.toHexString(rot.getProgress());
				quadse = quadse
						+ (gruen.getProgress() >= 16 ? Integer
								.toHexString(gruen.getProgress()) : "0"
								+ Integer.toHexString(gruen.getProgress()));
				quadse = quadse
						+ (blau.getProgress() >= 16 ? Integer.toHexString(blau
								.getProgress()) : "0"
								+ Integer.toHexString(blau.getProgress()));
				textView_FTagColor.setText("#" + quadse.toUpperCase());
				textView_FTagColor.setBackgroundColor(Color.parseColor("#"
						+ quadse.toUpperCase()));
				if (rot.getProgress() >= 128 && gruen.getProgress() >= 128) {
					textView_FTagColor.setTextColor(getResources().getColor(
							R.color.color_text));
				} else {
					textView_FTagColor.setTextColor(getResources().getColor(
							R.color.color_text_grau));
				}
			}
		});

		gruen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				updatePreview(0);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				updatePreview(1);
			}

			public void updatePreview(int completed) {
				SeekBar rot = (SeekBar) dialog.findViewById(R.id.rot);
				SeekBar gruen = (SeekBar) dialog.findViewById(R.id.gruen);
				SeekBar blau = (SeekBar) dialog.findViewById(R.id.blau);
				TextView textView_FTagColor = (TextView) dialog
						.findViewById(R.id.ftagColor);
				String quadse = "";
				quadse = rot.getProgress() >= 16 ? Integer.toHexString(rot
						.getProgress()) : "0"
						+ Integer.toHexString(rot.getProgress());
				quadse = quadse
						+ (gruen.getProgress() >= 16 ? Integer
								.toHexString(gruen.getProgress()) : "0"
								+ Integer.toHexString(gruen.getProgress()));
				quadse = quadse
						+ (blau.getProgress() >= 16 ? Integer.toHexString(blau
								.getProgress()) : "0"
								+ Integer.toHexString(blau.getProgress()));
				textView_FTagColor.setText("#" + quadse.toUpperCase());
				textView_FTagColor.setBackgroundColor(Color.parseColor("#"
						+ quadse.toUpperCase()));
				if (rot.getProgress() >= 128 && gruen.getProgress() >= 128) {
					textView_FTagColor.setTextColor(getResources().getColor(
							R.color.color_text));
				} else {
					textView_FTagColor.setTextColor(getResources().getColor(
							R.color.color_text_grau));
				}
			}
		});

		blau.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				updatePreview(0);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				updatePreview(1);
			}

			public void updatePreview(int completed) {
				SeekBar rot = (SeekBar) dialog.findViewById(R.id.rot);
				SeekBar gruen = (SeekBar) dialog.findViewById(R.id.gruen);
				SeekBar blau = (SeekBar) dialog.findViewById(R.id.blau);
				TextView textView_FTagColor = (TextView) dialog
						.findViewById(R.id.ftagColor);
				String quadse = "";
				quadse = rot.getProgress() >= 16 ? Integer.toHexString(rot
						.getProgress()) : "0"
						+ Integer.toHexString(rot.getProgress());
				quadse = quadse
						+ (gruen.getProgress() >= 16 ? Integer
								.toHexString(gruen.getProgress()) : "0"
								+ Integer.toHexString(gruen.getProgress()));
				quadse = quadse
						+ (blau.getProgress() >= 16 ? Integer.toHexString(blau
								.getProgress()) : "0"
								+ Integer.toHexString(blau.getProgress()));
				textView_FTagColor.setText("#" + quadse.toUpperCase());
				textView_FTagColor.setBackgroundColor(Color.parseColor("#"
						+ quadse.toUpperCase()));
				if (rot.getProgress() >= 128 && gruen.getProgress() >= 128) {
					textView_FTagColor.setTextColor(getResources().getColor(
							R.color.color_text));
				} else {
					textView_FTagColor.setTextColor(getResources().getColor(
							R.color.color_text_grau));
				}
			}
		});

		heuteRot
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						updatePreview(0);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						updatePreview(1);
					}

					// Same update as for the first color, applied to the heute bars and heuteColor
					// label.
					public void updatePreview(int completed) {
						SeekBar rot = (SeekBar) dialog
								.findViewById(R.id.heuteRot);
						SeekBar gruen = (SeekBar) dialog
								.findViewById(R.id.heuteGruen);
						SeekBar blau = (SeekBar) dialog
								.findViewById(R.id.heuteBlau);
						TextView textView_HeuteColor = (TextView) dialog
								.findViewById(R.id.heuteColor);
						String quadse = "";
						quadse = rot.getProgress() >= 16 ? Integer
								.toHexString(rot.getProgress()) : "0"
								+ Integer.toHexString(rot.getProgress());
						quadse = quadse
								+ (gruen.getProgress() >= 16 ? Integer
										.toHexString(gruen.getProgress()) : "0"
										+ Integer.toHexString(gruen
												.getProgress()));
						quadse = quadse
								+ (blau.getProgress() >= 16 ? Integer
										.toHexString(blau.getProgress()) : "0"
										+ Integer.toHexString(blau
												.getProgress()));
						textView_HeuteColor.setText("#" + quadse.toUpperCase());
						textView_HeuteColor.setBackgroundColor(Color
								.parseColor("#" + quadse.toUpperCase()));
						if (rot.getProgress() >= 128
								&& gruen.getProgress() >= 128) {
							textView_HeuteColor
									.setTextColor(getResources().getColor(
											R.color.color_text));
						} else {
							textView_HeuteColor
									.setTextColor(getResources().getColor(
											R.color.color_text_grau));
						}
					}
				});

		heuteGruen
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						updatePreview(0);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						updatePreview(1);
					}

					public void updatePreview(int completed) {
						SeekBar rot = (SeekBar) dialog
								.findViewById(R.id.heuteRot);
						SeekBar gruen = (SeekBar) dialog
								.findViewById(R.id.heuteGruen);
						SeekBar blau = (SeekBar) dialog
								.findViewById(R.id.heuteBlau);
						TextView textView_HeuteColor = (TextView) dialog
								.findViewById(R.id.heuteColor);
						String quadse = "";
						quadse = rot.getProgress() >= 16 ? Integer
								.toHexString(rot.getProgress()) : "0"
								+ Integer.toHexString(rot.getProgress());
						quadse = quadse
								+ (gruen.getProgress() >= 16 ? Integer
										.toHexString(gruen.getProgress()) : "0"
										+ Integer.toHexString(gruen
												.getProgress()));
						quadse = quadse
								+ (blau.getProgress() >= 16 ? Integer
										.toHexString(blau.getProgress()) : "0"
										+ Integer.toHexString(blau
												.getProgress()));
						textView_HeuteColor.setText("#" + quadse.toUpperCase());
						textView_HeuteColor.setBackgroundColor(Color
								.parseColor("#" + quadse.toUpperCase()));
						if (rot.getProgress() >= 128
								&& gruen.getProgress() >= 128) {
							textView_HeuteColor
									.setTextColor(getResources().getColor(
											R.color.color_text));
						} else {
							textView_HeuteColor
									.setTextColor(getResources().getColor(
											R.color.color_text_grau));
						}
					}
				});

		heuteBlau
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						updatePreview(0);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						updatePreview(1);
					}

					public void updatePreview(int completed) {
						SeekBar rot = (SeekBar) dialog
								.findViewById(R.id.heuteRot);
						SeekBar gruen = (SeekBar) dialog
								.findViewById(R.id.heuteGruen);
						SeekBar blau = (SeekBar) dialog
								.findViewById(R.id.heuteBlau);
						TextView textView_HeuteColor = (TextView) dialog
								.findViewById(R.id.heuteColor);
						String quadse = "";
						quadse = rot.getProgress() >= 16 ? Integer
								.toHexString(rot.getProgress()) : "0"
								+ Integer.toHexString(rot.getProgress());
						quadse = quadse
								+ (gruen.getProgress() >= 16 ? Integer
										.toHexString(gruen.getProgress()) : "0"
										+ Integer.toHexString(gruen
												.getProgress()));
						quadse = quadse
								+ (blau.getProgress() >= 16 ? Integer
										.toHexString(blau.getProgress()) : "0"
										+ Integer.toHexString(blau
												.getProgress()));
						textView_HeuteColor.setText("#" + quadse.toUpperCase());
						textView_HeuteColor.setBackgroundColor(Color
								.parseColor("#" + quadse.toUpperCase()));
						if (rot.getProgress() >= 128
								&& gruen.getProgress() >= 128) {
							textView_HeuteColor
									.setTextColor(getResources().getColor(
											R.color.color_text));
						} else {
							textView_HeuteColor
									.setTextColor(getResources().getColor(
											R.color.color_text_grau));
						}
					}
				});

		ferienRot
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						updatePreview(0);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						updatePreview(1);
					}

					// Same update as for the first color, applied to the holiday bars and
					// holidayColor label.
					public void updatePreview(int completed) {
						SeekBar rot = (SeekBar) dialog
								.findViewById(R.id.holidayRot);
						SeekBar gruen = (SeekBar) dialog
								.findViewById(R.id.holidayGruen);
						SeekBar blau = (SeekBar) dialog
								.findViewById(R.id.holidayBlau);
						TextView textView_FeriColor = (TextView) dialog
								.findViewById(R.id.holidayColor);
						String quadse = "";
						quadse = rot.getProgress() >= 16 ? Integer
								.toHexString(rot.getProgress()) : "0"
								+ Integer.toHexString(rot.getProgress());
						quadse = quadse
								+ (gruen.getProgress() >= 16 ? Integer
										.toHexString(gruen.getProgress()) : "0"
										+ Integer.toHexString(gruen
												.getProgress()));
						quadse = quadse
								+ (blau.getProgress() >= 16 ? Integer
										.toHexString(blau.getProgress()) : "0"
										+ Integer.toHexString(blau
												.getProgress()));
						textView_FeriColor.setText("#" + quadse.toUpperCase());
						textView_FeriColor.setBackgroundColor(Color
								.parseColor("#" + quadse.toUpperCase()));
						if (rot.getProgress() >= 128
								&& gruen.getProgress() >= 128) {
							textView_FeriColor
									.setTextColor(getResources().getColor(
											R.color.color_text));
						} else {
							textView_FeriColor
									.setTextColor(getResources().getColor(
											R.color.color_text_grau));
						}
					}
				});

		ferienGruen
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						updatePreview(0);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						updatePreview(1);
					}

					public void updatePreview(int completed) {
						SeekBar rot = (SeekBar) dialog
								.findViewById(R.id.holidayRot);
						SeekBar gruen = (SeekBar) dialog
								.findViewById(R.id.holidayGruen);
						SeekBar blau = (SeekBar) dialog
								.findViewById(R.id.holidayBlau);
						TextView textView_FeriColor = (TextView) dialog
								.findViewById(R.id.holidayColor);
						String quadse = "";
						quadse = rot.getProgress() >= 16 ? Integer
								.toHexString(rot.getProgress()) : "0"
								+ Integer.toHexString(rot.getProgress());
						quadse = quadse
								+ (gruen.getProgress() >= 16 ? Integer
										.toHexString(gruen.getProgress()) : "0"
										+ Integer.toHexString(gruen
												.getProgress()));
						quadse = quadse
								+ (blau.getProgress() >= 16 ? Integer
										.toHexString(blau.getProgress()) : "0"
										+ Integer.toHexString(blau
												.getProgress()));
						textView_FeriColor.setText("#" + quadse.toUpperCase());
						textView_FeriColor.setBackgroundColor(Color
								.parseColor("#" + quadse.toUpperCase()));
						if (rot.getProgress() >= 128
								&& gruen.getProgress() >= 128) {
							textView_FeriColor
									.setTextColor(getResources().getColor(
											R.color.color_text));
						} else {
							textView_FeriColor
									.setTextColor(getResources().getColor(
											R.color.color_text_grau));
						}
					}
				});

		ferienBlau
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						updatePreview(0);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						updatePreview(1);
					}

					public void updatePreview(int completed) {
						SeekBar rot = (SeekBar) dialog
								.findViewById(R.id.holidayRot);
						SeekBar gruen = (SeekBar) dialog
								.findViewById(R.id.holidayGruen);
						SeekBar blau = (SeekBar) dialog
								.findViewById(R.id.holidayBlau);
						TextView textView_FeriColor = (TextView) dialog
								.findViewById(R.id.holidayColor);
						String quadse = "";
						quadse = rot.getProgress() >= 16 ? Integer
								.toHexString(rot.getProgress()) : "0"
								+ Integer.toHexString(rot.getProgress());
						quadse = quadse
								+ (gruen.getProgress() >= 16 ? Integer
										.toHexString(gruen.getProgress()) : "0"
										+ Integer.toHexString(gruen
												.getProgress()));
						quadse = quadse
								+ (blau.getProgress() >= 16 ? Integer
										.toHexString(blau.getProgress()) : "0"
										+ Integer.toHexString(blau
												.getProgress()));
						textView_FeriColor.setText("#" + quadse.toUpperCase());
						textView_FeriColor.setBackgroundColor(Color
								.parseColor("#" + quadse.toUpperCase()));
						if (rot.getProgress() >= 128
								&& gruen.getProgress() >= 128) {
							textView_FeriColor
									.setTextColor(getResources().getColor(
											R.color.color_text));
						} else {
							textView_FeriColor
									.setTextColor(getResources().getColor(
											R.color.color_text_grau));
						}
					}
				});

		keinDienstRot
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						updatePreview(0);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						updatePreview(1);
					}

					// Same update as for the first color, applied to the emptyDay bars and
					// emptyDayColor label.
					public void updatePreview(int completed) {
						SeekBar rot = (SeekBar) dialog
								.findViewById(R.id.emptyDayRot);
						SeekBar gruen = (SeekBar) dialog
								.findViewById(R.id.emptyDayGruen);
						SeekBar blau = (SeekBar) dialog
								.findViewById(R.id.emptyDayBlau);
						TextView textView_LeereFeldColor = (TextView) dialog
								.findViewById(R.id.emptyDayColor);
						String quadse = "";
						quadse = rot.getProgress() >= 16 ? Integer
								.toHexString(rot.getProgress()) : "0"
								+ Integer.toHexString(rot.getProgress());
						quadse = quadse
								+ (gruen.getProgress() >= 16 ? Integer
										.toHexString(gruen.getProgress()) : "0"
										+ Integer.toHexString(gruen
												.getProgress()));
						quadse = quadse
								+ (blau.getProgress() >= 16 ? Integer
										.toHexString(blau.getProgress()) : "0"
										+ Integer.toHexString(blau
												.getProgress()));
						textView_LeereFeldColor
								.setText("#" + quadse.toUpperCase());
						textView_LeereFeldColor.setBackgroundColor(Color
								.parseColor("#" + quadse.toUpperCase()));
						if (rot.getProgress() >= 128
								&& gruen.getProgress() >= 128) {
							textView_LeereFeldColor
									.setTextColor(getResources().getColor(
											R.color.color_text));
						} else {
							textView_LeereFeldColor
									.setTextColor(getResources().getColor(
											R.color.color_text_grau));
						}
					}
				});

		keinDienstGruen
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						updatePreview(0);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						updatePreview(1);
					}

					public void updatePreview(int completed) {
						SeekBar rot = (SeekBar) dialog
								.findViewById(R.id.emptyDayRot);
						SeekBar gruen = (SeekBar) dialog
								.findViewById(R.id.emptyDayGruen);
						SeekBar blau = (SeekBar) dialog
								.findViewById(R.id.emptyDayBlau);
						TextView textView_LeereFeldColor = (TextView) dialog
								.findViewById(R.id.emptyDayColor);
						String quadse = "";
						quadse = rot.getProgress() >= 16 ? Integer
								.toHexString(rot.getProgress()) : "0"
								+ Integer.toHexString(rot.getProgress());
						quadse = quadse
								+ (gruen.getProgress() >= 16 ? Integer
										.toHexString(gruen.getProgress()) : "0"
										+ Integer.toHexString(gruen
												.getProgress()));
						quadse = quadse
								+ (blau.getProgress() >= 16 ? Integer
										.toHexString(blau.getProgress()) : "0"
										+ Integer.toHexString(blau
												.getProgress()));
						textView_LeereFeldColor
								.setText("#" + quadse.toUpperCase());
						textView_LeereFeldColor.setBackgroundColor(Color
								.parseColor("#" + quadse.toUpperCase()));
						if (rot.getProgress() >= 128
								&& gruen.getProgress() >= 128) {
							textView_LeereFeldColor
									.setTextColor(getResources().getColor(
											R.color.color_text));
						} else {
							textView_LeereFeldColor
									.setTextColor(getResources().getColor(
											R.color.color_text_grau));
						}
					}
				});

		keinDienstBlau
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						updatePreview(0);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						updatePreview(1);
					}

					public void updatePreview(int completed) {
						SeekBar rot = (SeekBar) dialog
								.findViewById(R.id.emptyDayRot);
						SeekBar gruen = (SeekBar) dialog
								.findViewById(R.id.emptyDayGruen);
						SeekBar blau = (SeekBar) dialog
								.findViewById(R.id.emptyDayBlau);
						TextView textView_LeereFeldColor = (TextView) dialog
								.findViewById(R.id.emptyDayColor);
						String quadse = "";
						quadse = rot.getProgress() >= 16 ? Integer
								.toHexString(rot.getProgress()) : "0"
								+ Integer.toHexString(rot.getProgress());
						quadse = quadse
								+ (gruen.getProgress() >= 16 ? Integer
										.toHexString(gruen.getProgress()) : "0"
										+ Integer.toHexString(gruen
												.getProgress()));
						quadse = quadse
								+ (blau.getProgress() >= 16 ? Integer
										.toHexString(blau.getProgress()) : "0"
										+ Integer.toHexString(blau
												.getProgress()));
						textView_LeereFeldColor
								.setText("#" + quadse.toUpperCase());
						textView_LeereFeldColor.setBackgroundColor(Color
								.parseColor("#" + quadse.toUpperCase()));
						if (rot.getProgress() >= 128
								&& gruen.getProgress() >= 128) {
							textView_LeereFeldColor
									.setTextColor(getResources().getColor(
											R.color.color_text));
						} else {
							textView_LeereFeldColor
									.setTextColor(getResources().getColor(
											R.color.color_text_grau));
						}
					}
				});

		// Close dismisses without writing anything, so slider and size changes made in the dialog
		// are discarded.
		buttonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				unlockOrientationFor(MainActivity.this);
			}
		});

		// Save takes the text and border sizes from the preview cell and the colors from the
		// twelve bars. The size text fields are not read here.
		buttonSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				TableRow tableRowX = (TableRow) dialog
						.findViewById(R.id.tableRow0);
				SeekBar rot = (SeekBar) dialog.findViewById(R.id.rot);
				SeekBar gruen = (SeekBar) dialog.findViewById(R.id.gruen);
				SeekBar blau = (SeekBar) dialog.findViewById(R.id.blau);
				SeekBar heuteRot = (SeekBar) dialog.findViewById(R.id.heuteRot);
				SeekBar heuteGruen = (SeekBar) dialog
						.findViewById(R.id.heuteGruen);
				SeekBar heuteBlau = (SeekBar) dialog
						.findViewById(R.id.heuteBlau);
				SeekBar ferienRot = (SeekBar) dialog
						.findViewById(R.id.holidayRot);
				SeekBar ferienGruen = (SeekBar) dialog
						.findViewById(R.id.holidayGruen);
				SeekBar ferienBlau = (SeekBar) dialog
						.findViewById(R.id.holidayBlau);
				SeekBar keinDienstRot = (SeekBar) dialog
						.findViewById(R.id.emptyDayRot);
				SeekBar keinDienstGruen = (SeekBar) dialog
						.findViewById(R.id.emptyDayGruen);
				SeekBar keinDienstBlau = (SeekBar) dialog
						.findViewById(R.id.emptyDayBlau);

				String quadse = "";

				// Farbwerte als zweistellige Hex-Zahlen je Kanal
				quadse = rot.getProgress() >= 16 ? Integer.toHexString(rot
						.getProgress()) : "0"
						+ Integer.toHexString(rot.getProgress());
				quadse = quadse
						+ (gruen.getProgress() >= 16 ? Integer
								.toHexString(gruen.getProgress()) : "0"
								+ Integer.toHexString(gruen.getProgress()));
				quadse = quadse
						+ (blau.getProgress() >= 16 ? Integer.toHexString(blau
								.getProgress()) : "0"
								+ Integer.toHexString(blau.getProgress()));
				// quadse is rebuilt for each color, so each result is copied out before the next
				// color overwrites it.
				String quadseFTagP = quadse;
				quadse = heuteRot.getProgress() >= 16 ? Integer
						.toHexString(heuteRot.getProgress()) : "0"
						+ Integer.toHexString(heuteRot.getProgress());
				quadse = quadse
						+ (heuteGruen.getProgress() >= 16 ? Integer
								.toHexString(heuteGruen.getProgress()) : "0"
								+ Integer.toHexString(heuteGruen.getProgress()));
				quadse = quadse
						+ (heuteBlau.getProgress() >= 16 ? Integer
								.toHexString(heuteBlau.getProgress()) : "0"
								+ Integer.toHexString(heuteBlau.getProgress()));
				String quadseHeuteP = quadse;
				quadse = ferienRot.getProgress() >= 16 ? Integer
						.toHexString(ferienRot.getProgress()) : "0"
						+ Integer.toHexString(ferienRot.getProgress());
				quadse = quadse
						+ (ferienGruen.getProgress() >= 16 ? Integer
								.toHexString(ferienGruen.getProgress()) : "0"
								+ Integer.toHexString(ferienGruen.getProgress()));
				quadse = quadse
						+ (ferienBlau.getProgress() >= 16 ? Integer
								.toHexString(ferienBlau.getProgress()) : "0"
								+ Integer.toHexString(ferienBlau.getProgress()));
				String quadseFeriP = quadse;
				quadse = keinDienstRot.getProgress() >= 16 ? Integer
						.toHexString(keinDienstRot.getProgress()) : "0"
						+ Integer.toHexString(keinDienstRot.getProgress());
				quadse = quadse
						+ (keinDienstGruen.getProgress() >= 16 ? Integer
								.toHexString(keinDienstGruen.getProgress())
								: "0"
										+ Integer.toHexString(keinDienstGruen
												.getProgress()));
				quadse = quadse
						+ (keinDienstBlau.getProgress() >= 16 ? Integer
								.toHexString(keinDienstBlau.getProgress()) : "0"
								+ Integer.toHexString(keinDienstBlau
										.getProgress()));
				String quadseKeinDP = quadse;

				// Child 0 is either the cell added when the dialog opened or the last one rebuilt
				// by a size button.
				ShiftCellView dayButton = (ShiftCellView) tableRowX
						.getChildAt(0);
				int rahmen = dayButton.getRahmenSize();
				int Textgroesse = dayButton.getTextSize();

				RosterDatabase DB = new RosterDatabase(
						getAppContext(MainActivity.this));
				// Each setting is updated when getSetting finds it and inserted otherwise. Sizes
				// are stored as decimal strings and colors as "#RRGGBB" in upper case.
				if (DB.getSetting("viewTextSize",
						MainActivity.getWeekStartDay(MainActivity.this)) != null) {
					DB.updateSetting("viewTextSize",
							Integer.toString(Textgroesse),
							MainActivity.getWeekStartDay(MainActivity.this));
				} else {
					DB.insertSetting("viewTextSize",
							Integer.toString(Textgroesse),
							MainActivity.getWeekStartDay(MainActivity.this));
				}
				if (DB.getSetting("viewRahmenSize",
						MainActivity.getWeekStartDay(MainActivity.this)) != null) {
					DB.updateSetting("viewRahmenSize",
							Integer.toString(rahmen),
							MainActivity.getWeekStartDay(MainActivity.this));
				} else {
					DB.insertSetting("viewRahmenSize",
							Integer.toString(rahmen),
							MainActivity.getWeekStartDay(MainActivity.this));
				}
				if (DB.getSetting("ftag_color",
						MainActivity.getWeekStartDay(MainActivity.this)) != null) {
					DB.updateSetting("ftag_color", "#"
							+ quadseFTagP.toUpperCase(),
							MainActivity.getWeekStartDay(MainActivity.this));
				} else {
					DB.insertSetting("ftag_color", "#"
							+ quadseFTagP.toUpperCase(),
							MainActivity.getWeekStartDay(MainActivity.this));
				}
				if (DB.getSetting("heute_color",
						MainActivity.getWeekStartDay(MainActivity.this)) != null) {
					DB.updateSetting("heute_color", "#"
							+ quadseHeuteP.toUpperCase(),
							MainActivity.getWeekStartDay(MainActivity.this));
				} else {
					DB.insertSetting("heute_color", "#"
							+ quadseHeuteP.toUpperCase(),
							MainActivity.getWeekStartDay(MainActivity.this));
				}
				if (DB.getSetting("urlaub_color",
						MainActivity.getWeekStartDay(MainActivity.this)) != null) {
					DB.updateSetting("urlaub_color", "#"
							+ quadseFeriP.toUpperCase(),
							MainActivity.getWeekStartDay(MainActivity.this));
				} else {
					DB.insertSetting("urlaub_color", "#"
							+ quadseFeriP.toUpperCase(),
							MainActivity.getWeekStartDay(MainActivity.this));
				}
				if (DB.getSetting("keinDienst_color",
						MainActivity.getWeekStartDay(MainActivity.this)) != null) {
					DB.updateSetting("keinDienst_color", "#"
							+ quadseKeinDP.toUpperCase(),
							MainActivity.getWeekStartDay(MainActivity.this));
				} else {
					DB.insertSetting("keinDienst_color", "#"
							+ quadseKeinDP.toUpperCase(),
							MainActivity.getWeekStartDay(MainActivity.this));
				}

				// The database is written first, then the same numbers are set in memory. The
				// layout is refreshed only after the dialog is dismissed.
				MainActivity.setMonthIndex(MainActivity.this, Textgroesse);
				MainActivity.setLineCount(MainActivity.this, rahmen);
				// The strings carry no alpha digits, so Color.parseColor returns fully opaque
				// colors (alpha 0xFF). Any alpha in the previous values is dropped on save.
				MainActivity.setColCount(MainActivity.this,
						Color.parseColor("#" + quadseFTagP.toUpperCase()));
				MainActivity.setTodayColor(MainActivity.this,
						Color.parseColor("#" + quadseHeuteP.toUpperCase()));
				MainActivity.setPageIndex3(MainActivity.this,
						Color.parseColor("#" + quadseFeriP.toUpperCase()));
				MainActivity.setDayIndex(MainActivity.this,
						Color.parseColor("#" + quadseKeinDP.toUpperCase()));

				dialog.dismiss();
				MainActivity.this.refreshLayout();
			}
		});

		dialog.show();
	}

}
