/*
 * Writes the picked arrival time into the detail dialog's arrival field and into the plan through
 * saveTimes, then closes both dialogs and redraws the day at the editor's day position.
 */
package de.mivarix.MeinDienstplan;

import android.app.Dialog;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import app.roster.RosterDatabase;

/**
 * @brief	Save the edited arrival time to the database.
 */
class ArrivalTimeSaveListener implements View.OnClickListener
	{
	ArrivalTimeSaveListener(final ArrivalTimeEditor parent, final Dialog timepicker)
		{
		this.parent = parent;
		this.pickerDialog = timepicker;
		}

	@Override
	public void onClick(View v)
		{
		final TextView arrivalTime = (TextView)this.parent.detailDialog.findViewById
				(R.id.kommen_wert);
		final TimePicker timePicker = (TimePicker)this.pickerDialog.findViewById
				(R.id.timepicker);

		// Clearing focus commits a value still being typed into the picker's fields, so the reads
		// below see it.
		timePicker.clearFocus();
		arrivalTime.setText(MainActivity.twoDigits(this.parent.activity,
				timePicker.getCurrentHour()) + ":" + MainActivity.twoDigits
				(this.parent.activity, timePicker.getCurrentMinute()));

		final SQLiteOpenHelper db = new RosterDatabase(MainActivity.contextOf(this.parent.activity
				));

		// saveTimes takes four hour and minute pairs and a plan id; the picked time fills the
		// first pair and the editor's three stored pairs follow in order, so only the arrival
		// changes.
		this.parent.activity.saveTimes(timePicker.getCurrentHour(),
				timePicker.getCurrentMinute(), this.parent.firstHour,
				this.parent.firstMinute, this.parent.secondHour, this.parent.secondMinute,
				this.parent.thirdHour, this.parent.thirdMinute,
				this.parent.record.getPlanId());
		db.close();
		this.pickerDialog.dismiss();
		this.parent.detailDialog.dismiss();
		MainActivity.refreshDisplay(this.parent.activity);
		this.parent.activity.showDay(this.parent.dayPosition, false);
		}

	private final ArrivalTimeEditor parent;
	private final Dialog pickerDialog;
	}
