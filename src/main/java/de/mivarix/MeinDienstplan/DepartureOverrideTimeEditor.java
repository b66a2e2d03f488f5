/*
 * Opens a 24-hour time picker preset to the stored override departure time when its view is
 * clicked. Its save button goes to DepartureOverrideSaveListener and its cancel button to
 * DepartureOverrideCancelListener. The package-private fields carry the detail dialog, the three
 * other hour and minute pairs, the plan record and the day index to the save listener, which
 * passes them with the picked time to saveTimes.
 */
package de.mivarix.MeinDienstplan;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import app.roster.PlanRecord;

/**
 * @brief	Click listener for editing override departure time.
 */
class DepartureOverrideTimeEditor implements View.OnClickListener
	{

	DepartureOverrideTimeEditor(final MainActivity parent, final int hourOfDay, final
			int minute, final Dialog detail, final int firstShiftHours, final int
			firstShiftMinutes, final int secondShiftHours, final int secondShiftMinutes,
			final int thirdShiftHours, final int thirdShiftMinutes, final PlanRecord
			plan, final int dayIndex)
		{
		this.activity = parent;
		this.hour = hourOfDay;
		this.minute = minute;
		this.detailDialog = detail;
		this.firstHour = firstShiftHours;
		this.firstMinute = firstShiftMinutes;
		this.secondHour = secondShiftHours;
		this.secondMinute = secondShiftMinutes;
		this.thirdHour = thirdShiftHours;
		this.thirdMinute = thirdShiftMinutes;
		this.record = plan;
		this.dayPosition = dayIndex;
		}

	@Override
	public void onClick(View v)
		{
		// Each click builds a new picker dialog preset from the final hour and minute fields, so a
		// time picked and cancelled earlier is not carried over.
		final Dialog pickerDialog = new Dialog(MainActivity.contextOf(this.activity));

		pickerDialog.setContentView(R.layout.timepicker);
		pickerDialog.setTitle(this.activity.getResources().getString(R.string.
				changetime_title));
		pickerDialog.show();
		final Button saveButton = (Button)pickerDialog.findViewById(R.id.button1);
		final Button cancelButton = (Button)pickerDialog.findViewById(R.id.button2);
		final TimePicker timePicker = (TimePicker)pickerDialog.findViewById(R.id.
				timepicker);
		final int hours = this.hour;
		final int minutes = this.minute;

		// In 24-hour view an hour of 17 shows as 17, not as 5 PM.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(hours);
		timePicker.setCurrentMinute(minutes);
		saveButton.setOnClickListener(new DepartureOverrideSaveListener(this, pickerDialog));
		cancelButton.setOnClickListener(new DepartureOverrideCancelListener
				(this, pickerDialog));
		}

	final Dialog detailDialog;
	final int firstHour;
	final int firstMinute;
	final int secondHour;
	final int secondMinute;
	final int thirdHour;
	final int thirdMinute;
	final PlanRecord record;
	final int dayPosition;
	final MainActivity activity;
	final int hour;
	final int minute;
	}
