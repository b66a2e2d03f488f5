/*
 * Closes the departure time picker without saving, so the detail dialog, the departure time it
 * shows and the stored times stay unchanged.
 */
package de.mivarix.MeinDienstplan;

import android.app.Dialog;
import android.view.View;

/**
 * @brief	Listener to discard a change in departure time.
 */
class DepartureTimeCancelListener implements View.OnClickListener
	{
	DepartureTimeCancelListener(final DepartureTimeEditor parent,
			final Dialog timepicker)
		{
		this.parent = parent;
		this.pickerDialog = timepicker;
		}

	@Override
	public void onClick(View v)
		{
		this.pickerDialog.dismiss();
		}

	private final DepartureTimeEditor parent;
	private final Dialog pickerDialog;
	}
