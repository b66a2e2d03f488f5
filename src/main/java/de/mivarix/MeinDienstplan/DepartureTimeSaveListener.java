/*
 * Writes the picked departure time into the detail dialog's departure field and, as the second
 * pair passed to saveTimes, into the plan. It then closes both dialogs and redraws the day.
 */
package de.mivarix.MeinDienstplan;

import android.app.Dialog;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import app.roster.RosterDatabase;

/**
 * @brief	Save the edited departure time to the database.
 */
class DepartureTimeSaveListener implements View.OnClickListener
	{
	DepartureTimeSaveListener(final DepartureTimeEditor parent, final Dialog
			timepicker)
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

		// The stored first pair comes first, the picked time second, and the stored second and
		// third pairs move to the third and fourth positions, so only the second pair changes.
		// showDay then gets false, as in the arrival save.
		this.parent.activity.saveTimes(this.parent.firstHour,
				this.parent.firstMinute, timePicker.getCurrentHour(),
				timePicker.getCurrentMinute(), this.parent.secondHour,
				this.parent.secondMinute, this.parent.thirdHour, this.parent.thirdMinute,
				this.parent.record.getPlanId());
		db.close();
		this.pickerDialog.dismiss();
		this.parent.detailDialog.dismiss();
		MainActivity.refreshDisplay(this.parent.activity);
		this.parent.activity.showDay(this.parent.dayPosition, false);
		}

	private final DepartureTimeEditor parent;
	private final Dialog pickerDialog;
	}
