/*
 * Closes the shift departure time picker without saving, so the detail dialog, the departure time
 * it shows and the stored times stay unchanged.
 */
package de.mivarix.MeinDienstplan;

import android.app.Dialog;
import android.view.View;

/**
 * @brief	Listener to discard edited departure time of a shift.
 */
class DepartureShiftCancelListener implements View.OnClickListener
	{
	DepartureShiftCancelListener(final DepartureShiftTimeEditor parent,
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

	private final DepartureShiftTimeEditor parent;
	private final Dialog pickerDialog;
	}
