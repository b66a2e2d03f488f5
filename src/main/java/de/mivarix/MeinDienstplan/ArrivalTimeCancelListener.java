/*
 * Closes the arrival time picker without saving, so the detail dialog, the arrival time it shows
 * and the stored times stay as they were.
 */
package de.mivarix.MeinDienstplan;

import android.app.Dialog;
import android.view.View;

/**
 * @brief	Listener to discard a change in arrival time.
 */
class ArrivalTimeCancelListener implements View.OnClickListener
	{
	ArrivalTimeCancelListener(final ArrivalTimeEditor parent, final Dialog timepicker)
		{
		this.parent = parent;
		this.pickerDialog = timepicker;
		}

	@Override
	public void onClick(View v)
		{
		this.pickerDialog.dismiss();
		}

	private final ArrivalTimeEditor parent;
	private final Dialog pickerDialog;
	}
