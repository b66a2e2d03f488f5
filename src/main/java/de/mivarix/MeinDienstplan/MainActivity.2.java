package de.mivarix.MeinDienstplan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.Calendar;
import java.util.List;
import app.roster.CalendarSyncTask2;
import app.roster.RosterDatabase;
import app.roster.ShiftData;
import app.roster.SwipeListener;
import ui.shift.ShiftCellView;

public class MainActivity extends Activity {
	private int viewOffset;
	private SwipeListener swipeListener;
	private int screenWidth;
	private int screenHeight;
	private int cellWidth;
	private int cellSize; // width of the shift cells in the cycle dialog
	private int cellHeight; // height of the shift cells in the cycle dialog
	private int rowHeight;
	private Context appContext = null;
	private List shiftList = null;

	private int gesWidth = 0;
	/**
	 * The number of shift names shown in the cycle dialog's spinner.
	 */
	private int legendCount = 12;
	private int endHour = 21;
	private int selTime = 0;
	private int listItemCount = 0;
	/**
	 * The running total of planned hours for the cycle being edited.
	 */
	private double hoursFactor = 0.0;
	private int startDay = 0;

	private boolean busy = false;

	private boolean stopp_untersuchung = false;

	private boolean editMode = false;
	private int viewMode = 1;
	private int weekFactor = 1;
	private List shiftTypes = null;
	private String statusText = "";
	private int profileId = 1;
	private int zeilenCount = 0;
	private boolean dataLoaded = false;
	private boolean settingsChanged = false;

	// dialog edit dienste ****************************************************
	private boolean showEditShiftCycleDialog(int zeitraum) {
		applyOrientation();

		// This restarts numbering so stored cells show 1..n and get IDs 0..n-1.
		listItemCount = 0;

		final Dialog dialog;
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.edit_schichtzyklus);
		dialog.setTitle(getResources().getText(R.string.edit_schichtzyklus));
		dialog.show();

		final Button addButton = (Button) dialog.findViewById(R.id.buttonAdd);
		final Button delButton = (Button) dialog.findViewById(R.id.buttonDel);
		final Button dialogButton1 = (Button) dialog
				.findViewById(R.id.button1);
		final Button dialogButton2 = (Button) dialog
				.findViewById(R.id.button2);
		final Spinner spinnerBox = (Spinner) dialog
				.findViewById(R.id.spinner1);
		final DatePicker mDpEintrag1 = (DatePicker) dialog
				.findViewById(R.id.datePicker1);
		final DatePicker mDpEintrag2 = (DatePicker) dialog
				.findViewById(R.id.datePicker2);

		final ImageButton mDateDisplay1 = (ImageButton) dialog
				.findViewById(R.id.btnDatePicker1);
		final ImageButton mDateDisplay2 = (ImageButton) dialog
				.findViewById(R.id.btnDatePicker2);

		final TextView tvPlanStd = (TextView) dialog
				.findViewById(R.id.tvPlanStd);

		HorizontalScrollView hSV = (HorizontalScrollView) dialog
				.findViewById(R.id.diensteScroll);
		// This sizes the scroll strip to one row of cells.
		hSV.getLayoutParams().height = cellHeight;

		// Temp für Stunden
		hoursFactor = 0;
		tvPlanStd.setText(getResources().getString(R.string.text_ever) + " "
				+ formatHours(hoursFactor));

		// "From" and "to" both start on the same day, taken from getDayCalendar(zeitraum).
		final Calendar c = getDayCalendar(zeitraum);
		final TextView tv4 = (TextView) dialog.findViewById(R.id.textView4);
		tv4.setText(getResources().getString(R.string.von)
				+ " "
				+ formatDate2(c.get(Calendar.DAY_OF_MONTH),
						c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR)));

		final TextView tv3 = (TextView) dialog.findViewById(R.id.textView3);
		tv3.setText(getResources().getString(R.string.bis)
				+ " "
				+ formatDate2(c.get(Calendar.DAY_OF_MONTH),
						c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR)));

		mDpEintrag1.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), null);

		mDpEintrag2.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), null);

		// These fixed values make both picker dialogs always open at the initial date, not at the
		// date last picked.
		final int mYear = c.get(Calendar.YEAR);
		final int mMonth = c.get(Calendar.MONTH);
		final int mDay = c.get(Calendar.DAY_OF_MONTH);

		mDateDisplay1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Launch Date Picker Dialog
				DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
					// on date set
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// The views are looked up again from the dialog. Picking a date updates
						// both the text label and the inline DatePicker.
						final TextView tv4 = (TextView) dialog
								.findViewById(R.id.textView4);
						final DatePicker mDpEintrag1 = (DatePicker) dialog
								.findViewById(R.id.datePicker1);

						tv4.setText(getResources().getString(R.string.von)
								+ " "
								+ formatDate2(dayOfMonth, (monthOfYear + 1),
										year));

						mDpEintrag1
								.init(year, monthOfYear, dayOfMonth, null);

					}
				};
				// create a new DatePickerDialog with values you want to show
				DatePickerDialog DpDialog = new DatePickerDialog(
						MainActivity.this, mDateSetListener, mYear, mMonth,
						mDay);
				// Show Date Picker Dialog
				DpDialog.show();
			}
		});

		mDateDisplay2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Launch Date Picker Dialog
				DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
					// on date set
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						final TextView tv3 = (TextView) dialog
								.findViewById(R.id.textView3);
						final DatePicker mDpEintrag2 = (DatePicker) dialog
								.findViewById(R.id.datePicker2);
						tv3.setText(getResources().getString(R.string.bis)
								+ " "
								+ formatDate2(dayOfMonth, (monthOfYear + 1),
										year));
						mDpEintrag2
								.init(year, monthOfYear, dayOfMonth, null);
					}
				};
				// create a new DatePickerDialog with values you want to show
				DatePickerDialog DpDialog = new DatePickerDialog(
						MainActivity.this, mDateSetListener, mYear, mMonth,
						mDay);
				// Show Date Picker Dialog
				DpDialog.show();
			}
		});

		RosterDatabase db = new RosterDatabase(appContext);
		// The stored cycle is a comma-separated string. "d" is a delete marker, "k" is an empty
		// day, and anything else is parsed as a shift id. For example, "3,k,5,d" yields four cells
		// numbered 1 to 4.
		String dienste = db.getShiftCycle("last", profileId);
		String specBem = db.getSetting("showBem", profileId);
		boolean showBem = false;
		// A setting is on only when it reads exactly "yes". A missing (null) or other value leaves
		// it off.
		if (specBem != null && specBem.toString().equals("yes")) {
			showBem = true;
		}
		specBem = db.getSetting("showBemText", profileId);
		boolean showBemText = false;
		if (specBem != null && specBem.toString().equals("yes")) {
			showBemText = true;
		}
		specBem = db.getSetting("showShort", profileId);
		boolean showShort = false;
		if (specBem != null && specBem.toString().equals("yes")) {
			showShort = true;
		}
		db.close();

		LinearLayout ll;
		int selPos = 0;
		String diensteShortText;
		double hoursMid;

		if (dienste != null && !dienste.equals("")) {
			ll = (LinearLayout) dialog.findViewById(R.id.viewList);
			// listItemCount was reset at the top of this method, so this always clears the
			// layout's initial content before the stored cells go in.
			if (listItemCount == 0) {
				ll.removeAllViews();
			}
			String[] tempDienste = dienste.split(",");

			for (int i = 0; i < tempDienste.length; i++) {

				listItemCount++;
				ShiftCellView rec = new ShiftCellView(appContext);
				rec.setWidth(cellSize);
				rec.setHeight(cellHeight);
				if (tempDienste[i].toString().equals("d")) {
					rec.setMainColor(appContext.getResources().getColor(
							R.color.color_bg));
					rec.setDienstID(0);
					rec.setRahmenColor(Color.RED);
					rec.setShowFrame(true);
					rec.setShortText("delete");
					rec.setShowShortText(true);
				} else if (tempDienste[i].toString().equals("k")) {
					rec.setMainColor(appContext.getResources().getColor(
							R.color.color_bg));
					rec.setDienstID(0);
					rec.setShortText("empty");
					rec.setShowShortText(true);

				} else {
					RosterDatabase db2 = new RosterDatabase(appContext);
					ShiftData tempDienst = db2
							.getShiftById(parseIntSafe(tempDienste[i]));
					db2.close();
					rec.setMainColor(Color.parseColor(tempDienst.getColor()));
					rec.setDienstID(tempDienst.getId());
					hoursMid = tempDienst.getHours();
					// This is the running total for the loaded cycle. The label below is refreshed
					// after every real shift.
					hoursFactor += hoursMid; // total
					if (showShort) {
						diensteShortText = tempDienst.getSubtitle();
						rec.setShortText(diensteShortText);
						rec.setShowShortText(showShort);
					}
					if (tempDienst.getNote() != null
							&& !tempDienst.getNote().toString().equals("")) {
						rec.setShowRemarkInfo(showBem);
						rec.setShowRemarkText(showBemText);
						rec.setBemerkung(tempDienst.getNote());
					}
					tvPlanStd.setText(getResources().getString(
							R.string.text_ever)
							+ " "
							+ formatHours(hoursFactor));
				}

				// The number shown is 1-based and changes when earlier cells are deleted, while
				// infoSpeicher keeps the 0-based ID fixed. Delete handlers find a cell by this ID,
				// not by position, because positions shift after removals.
				rec.setText(Integer.toString(listItemCount));
				rec.setInfoSpeicher(listItemCount - 1);

				// This is a final copy of the ID so the click listener can capture it.
				final int ID = listItemCount - 1;
				// WorkAround für Anonyme Innere Klasse
				rec.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This delete handler is repeated for cells added with the add button. A
						// change here has to be made there too.
						AlertDialog.Builder alert_of_anfrage = new AlertDialog.Builder(
								getAppContext(MainActivity.this));
						alert_of_anfrage.setTitle(getResources().getString(
								R.string.alert_title));
						alert_of_anfrage.setMessage(getResources().getString(
								R.string.alert_meldung_delete));
						alert_of_anfrage.setCancelable(true);
						alert_of_anfrage.setPositiveButton(getResources()
								.getString(R.string.button_ja),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										LinearLayout ll = (LinearLayout) dialog
												.findViewById(R.id.viewList);
										TextView tvPlanStd = (TextView) dialog
												.findViewById(R.id.tvPlanStd);

										// mIND stays 0 when no child carries ID, so in that case
										// the first child is the one removed.
										int mIND = 0;
										// Iterate ID's to find the Dienst to
										// be deleted
										for (int i = 0; i < ll.getChildCount(); i++) {
											ShiftCellView rec = (ShiftCellView) ll
													.getChildAt(i);
											if (rec.getInfoSpeicher() == ID) {
												mIND = i;
												break;
											}
										}

										ShiftCellView rec = (ShiftCellView) ll
												.getChildAt(mIND);

										// Marker cells ("empty" or "delete") carry no hours. Only
										// real shifts lower the total, which is passed to
										// setScale2 as the current getHoursValue less this shift's
										// hours.
										if (!rec.getShortText().toString()
												.equals("empty")
												&& !rec.getShortText()
														.toString()
														.equals("delete")) {
											RosterDatabase db2 = new RosterDatabase(
													getAppContext(MainActivity.this));
											ShiftData d = db2
													.getShiftById(rec
															.getDienstID());
											double hours = d.getHours();
											db2.close();
											setScale2(MainActivity.this,
													getHoursValue(MainActivity.this)
															- hours);
											tvPlanStd.setText(getResources()
													.getString(
															R.string.text_ever)
													+ " "
													+ formatHoursStatic(
															MainActivity.this,
															getHoursValue(MainActivity.this)));
										}

										// remove Dienst
										ll.removeViewAt(mIND);
										// decrement count
										setPageIndex(MainActivity.this,
												getRows(MainActivity.this) - 1);
										// decrement Zaehler for items in List
										if (ll.getChildCount() > mIND) {
											// This renumbers the cells after the removed one so
											// the shown numbers stay consecutive. For example,
											// deleting cell 2 of 4 turns "3" and "4" into "2" and
											// "3". infoSpeicher is left unchanged.
											for (int i = mIND; i < ll
													.getChildCount(); i++) {
												ShiftCellView nextRec = (ShiftCellView) ll
														.getChildAt(i);
												int num = parseIntOf(
														MainActivity.this,
														nextRec.getMainText()) - 1;
												nextRec.setText(Integer
														.toString(num));
											}
										} else if (getRows(MainActivity.this) == 0) {
											// Re-add prompt-view when all items
											// deleted
											ll.removeAllViews();
											TextView listItem = new TextView(
													getAppContext(MainActivity.this));
											listItem.setText(getResources()
													.getString(
															R.string.viewListAddInfo));
											ll.addView(listItem);
										}
										arg0.dismiss();
									}
								});

						alert_of_anfrage.setNegativeButton(getResources()
								.getString(R.string.button_nein),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int arg1) {
										dialog.dismiss();
									}
								});
						alert_of_anfrage.show();
					}
				});
				ll.addView(rec);
			}
		}

		// The spinner holds legendCount shift names, then schicht_000 at index legendCount and
		// schicht_00 at legendCount + 1. shiftTypes must hold at least legendCount entries, or
		// get(i) throws.
		String[] diensteList = new String[legendCount + 2];
		for (int i = 0; i < legendCount; i++) {
			diensteList[i] = ((ShiftData) shiftTypes.get(i)).getName();
		}
		diensteList[legendCount] = appContext.getResources().getString(
				R.string.schicht_000);
		diensteList[legendCount + 1] = appContext.getResources().getString(
				R.string.schicht_00);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, diensteList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerBox.setAdapter(adapter);
		// selPos is never changed, so the first shift is preselected.
		spinnerBox.setSelection(selPos);

		// Dienste Loeschen Button:
		delButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alert_of_anfrage = new AlertDialog.Builder(
						getAppContext(MainActivity.this));
				alert_of_anfrage.setTitle(getResources().getString(
						R.string.alert_title));
				alert_of_anfrage.setMessage(getResources().getString(
						R.string.alert_meldung_delete));
				alert_of_anfrage.setCancelable(true);
				alert_of_anfrage.setPositiveButton(getResources().getString(
						R.string.button_ja),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								LinearLayout ll = (LinearLayout) dialog
										.findViewById(R.id.viewList);
								TextView tvBem = (EditText) dialog
										.findViewById(R.id.editTextBem);
								TextView tvPlanStd = (TextView) dialog
										.findViewById(R.id.tvPlanStd);

								// Deleting all cells resets the row counter and total, clears
								// every cell and resets the remark field. The prompt text is not
								// re-added here; the next add clears the list anyway when rows are
								// 0.
								setPageIndex(MainActivity.this, 0);
								hoursFactor = 0.0;
								ll.removeAllViews();
								tvBem.setText(getResources().getString(
										R.string.leer));
								tvPlanStd.setText(getResources().getString(
										R.string.text_ever)
										+ " "
										+ formatHoursStatic(MainActivity.this, 0.0));

								arg0.dismiss();
							}
						});
				alert_of_anfrage.setNegativeButton(getResources().getString(
						R.string.button_nein),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int arg1) {
								dialog.dismiss();
							}
						});
				alert_of_anfrage.show();
			}
		});

		// copies for use in the listener below
		final boolean addShowShort = showShort;
		final boolean addShowBemText = showBemText;

		// Dienste Hinzufügen Button
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout ll = (LinearLayout) dialog
						.findViewById(R.id.viewList);
				Spinner spin = (Spinner) dialog.findViewById(R.id.spinner1);
				EditText tvBem = (EditText) dialog
						.findViewById(R.id.editTextBem);
				TextView tvPlanStd = (TextView) dialog
						.findViewById(R.id.tvPlanStd);

				// With no rows the list only holds the placeholder text, which has to go before
				// the first cell is added.
				if (getRows(MainActivity.this) == 0)
					ll.removeAllViews();

				// The row counter is raised before the cell is built, so the cell shows the new
				// count as its 1-based number and gets count - 1 as its ID.
				setPageIndex(MainActivity.this, getRows(MainActivity.this) + 1);
				int substring = spin.getSelectedItemPosition();

				ShiftCellView dItem = new ShiftCellView(getAppContext(MainActivity.this));
				dItem.setWidth(getWeekCount(MainActivity.this));
				dItem.setHeight(getLastPosition(MainActivity.this));
				// Positions at or past getCount select a marker: exactly getCount gives an "empty"
				// cell, and anything above it gives a red-framed "delete" cell. Both have dienstID
				// 0 and add no hours.
				if (substring >= getCount(MainActivity.this)) {
					if (substring > getCount(MainActivity.this)) {
						dItem.setMainColor(getAppContext(MainActivity.this)
								.getResources().getColor(R.color.color_bg));
						dItem.setDienstID(0);
						dItem.setRahmenColor(Color.RED);
						dItem.setShowFrame(true);
						dItem.setShortText("delete");
						dItem.setShowShortText(true);

					} else {
						dItem.setMainColor(getAppContext(MainActivity.this)
								.getResources().getColor(R.color.color_bg));
						dItem.setDienstID(0);
						dItem.setShortText("empty");
						dItem.setShowShortText(true);
					}
				} else {
					int diensteID = ((ShiftData) getShifts(MainActivity.this)
							.get(substring)).getId();
					RosterDatabase db = new RosterDatabase(
							getAppContext(MainActivity.this));
					ShiftData temp = db.getShiftById(diensteID);
					db.close();
					dItem.setMainColor(Color.parseColor(temp.getColor()));
					dItem.setDienstID(temp.getId());
					// Only real shifts take the remark typed in the dialog.
					String tvBemText = tvBem.getText().toString();
					dItem.setBemerkung(tvBemText);

					if (addShowShort) {
						String diensteShortText = temp.getSubtitle();
						dItem.setShortText(diensteShortText);
						dItem.setShowShortText(true);
					}
					double hoursMid = temp.getHours();
					setScale2(MainActivity.this,
							getHoursValue(MainActivity.this) + hoursMid);

					tvPlanStd.setText(getResources().getString(
							R.string.text_ever)
							+ " "
							+ formatHoursStatic(MainActivity.this,
									getHoursValue(MainActivity.this)));
				}

				// add a listener to the entry so we can delete it again

				dItem.setText(Integer.toString(getRows(MainActivity.this)));
				dItem.setInfoSpeicher(getRows(MainActivity.this) - 1);
				if (!dItem.getBemerkung().toString().equals("")) {
					dItem.setShowRemarkInfo(true);
					dItem.setShowRemarkText(addShowBemText);
				}

				final int ID = getRows(MainActivity.this) - 1;
				dItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder alert_of_anfrage = new AlertDialog.Builder(
								getAppContext(MainActivity.this));
						alert_of_anfrage.setTitle(getResources().getString(
								R.string.alert_title));
						alert_of_anfrage.setMessage(getResources().getString(
								R.string.alert_meldung_delete));
						alert_of_anfrage.setCancelable(true);
						alert_of_anfrage.setPositiveButton(getResources()
								.getString(R.string.button_ja),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										LinearLayout ll = (LinearLayout) dialog
												.findViewById(R.id.viewList);
										TextView tvPlanStd = (TextView) dialog
												.findViewById(R.id.tvPlanStd);

										int mIND = 0;
										// Iterate ID's to find the Dienst to
										// be deleted
										for (int i = 0; i < ll.getChildCount(); i++) {
											ShiftCellView rec = (ShiftCellView) ll
													.getChildAt(i);
											if (rec.getInfoSpeicher() == ID) {
												mIND = i;
												break;
											}
										}

										ShiftCellView rec = (ShiftCellView) ll
												.getChildAt(mIND);

										if (!rec.getShortText().toString()
												.equals("empty")
												&& !rec.getShortText()
														.toString()
														.equals("delete")) {
											RosterDatabase db2 = new RosterDatabase(
													getAppContext(MainActivity.this));
											ShiftData d = db2
													.getShiftById(rec
															.getDienstID());
											double hours = d.getHours();
											db2.close();
											setScale2(MainActivity.this,
													getHoursValue(MainActivity.this)
															- hours);
											tvPlanStd.setText(getResources()
													.getString(
															R.string.text_ever)
													+ " "
													+ formatHoursStatic(
															MainActivity.this,
															getHoursValue(MainActivity.this)));
										}

										// remove Dienst
										ll.removeViewAt(mIND);
										// decrement count
										setPageIndex(MainActivity.this,
												getRows(MainActivity.this) - 1);
										// decrement Zaehler for items in List
										if (ll.getChildCount() > mIND) {
											for (int i = mIND; i < ll
													.getChildCount(); i++) {
												ShiftCellView nextRec = (ShiftCellView) ll
														.getChildAt(i);
												int num = parseIntOf(
														MainActivity.this,
														nextRec.getMainText()) - 1;
												nextRec.setText(Integer
														.toString(num));
											}
										} else if (getRows(MainActivity.this) == 0) {
											// Re-add prompt-view when all items
											// deleted
											ll.removeAllViews();
											TextView listItem = new TextView(
													getAppContext(MainActivity.this));
											listItem.setText(getResources()
													.getString(
															R.string.viewListAddInfo));
											ll.addView(listItem);
										}
										arg0.dismiss();
									}
								});

						alert_of_anfrage.setNegativeButton(getResources()
								.getString(R.string.button_nein),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int arg1) {
										dialog.dismiss();
									}
								});
						alert_of_anfrage.show();
					}
				});
				ll.addView(dItem);
			}
		});

		// OK Button
		dialogButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the cycle has no rows this does nothing and the dialog stays open.
				// Otherwise the work goes to CalendarSyncTask2, which gets the dialog itself; the
				// dialog is not dismissed here.
				if (getRows(MainActivity.this) > 0) {

					Spinner spin = (Spinner) dialog.findViewById(R.id.spinner1);
					TextView tvInfo = (TextView) dialog
							.findViewById(R.id.textView1);
					DatePicker dpFrom = (DatePicker) dialog
							.findViewById(R.id.datePicker1);
					DatePicker dpTo = (DatePicker) dialog
							.findViewById(R.id.datePicker2);
					CheckBox checkBox = (CheckBox) dialog
							.findViewById(R.id.checkBox1);
					EditText tvBem = (EditText) dialog
							.findViewById(R.id.editTextBem);

					CalendarSyncTask2 tmp = new CalendarSyncTask2(
							getAppContext(MainActivity.this),
							getStartDay(MainActivity.this),
							getCSelect(MainActivity.this),
							getShifts(MainActivity.this),
							dialog, MainActivity.this, CalendarSyncTask2.DEFAULT_USER_ID);
					tmp.execute(new Void[0]);

				}
			}
		});

		// Cancel dismisses the dialog and then calls unlockOrientationFor, matching
		// applyOrientation at the start of the method.
		dialogButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				unlockOrientationFor(MainActivity.this);
			}
		});
		return true;
	}

	/**
	 * Static access lets code without an instance reference set the field. The value fixes the
	 * spinner size at legendCount + 2.
	 */
	static void setLegendCount(MainActivity activity, int count) {
		activity.legendCount = count;
	}

	private void setSettingsChanged(boolean changed) {
		settingsChanged = changed;
	}

	static void setEndHour(MainActivity activity, int hour) {
		activity.endHour = hour;
	}
}
