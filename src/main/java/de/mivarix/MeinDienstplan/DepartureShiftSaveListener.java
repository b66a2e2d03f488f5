/*
 * Writes the picked time into the detail dialog's departure field and, as the third pair passed to
 * saveTimes, into the plan. It then closes both dialogs and redraws the day.
 */
package de.mivarix.MeinDienstplan;

import android.app.Dialog;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import app.roster.RosterDatabase;

/**
 * @brief	Save the change in departure time to the database.
 */
class DepartureShiftSaveListener implements View.OnClickListener
	{
	DepartureShiftSaveListener(final DepartureShiftTimeEditor parent,
			final Dialog timepicker)
		{
		this.parent = parent;
		this.pickerDialog = timepicker;
		}

	@Override
	public void onClick(View v)
		{
		final TextView departureTime = (TextView)this.parent.detailDialog.findViewById
				(R.id.gehen_wert);
		final TimePicker timePicker = (TimePicker)this.pickerDialog.findViewById
				(R.id.timepicker);

		// Clearing focus commits a value still being typed into the picker's fields, so the reads
		// below see it.
		timePicker.clearFocus();
		departureTime.setText(MainActivity.twoDigits(this.parent.activity,
				timePicker.getCurrentHour()) + ":" + MainActivity.twoDigits
				(this.parent.activity, timePicker.getCurrentMinute()));

		final SQLiteOpenHelper db = new RosterDatabase(MainActivity.contextOf(this.parent.activity
				));

		// The stored first and second pairs come first, the picked time takes the third position
		// and the stored third pair moves to the fourth, so only the third pair changes. showDay
		// then gets true, like the override save.
		this.parent.activity.saveTimes(this.parent.firstHour,
				this.parent.firstMinute, this.parent.secondHour,
				this.parent.secondMinute, timePicker.getCurrentHour(),
				timePicker.getCurrentMinute(), this.parent.thirdHour, this.parent.thirdMinute,
				this.parent.record.getPlanId());
		db.close();
		this.pickerDialog.dismiss();
		this.parent.detailDialog.dismiss();
		MainActivity.refreshDisplay(this.parent.activity);
		this.parent.activity.showDay(this.parent.dayPosition, true);
		}

	private final DepartureShiftTimeEditor parent;
	private final Dialog pickerDialog;
	}
