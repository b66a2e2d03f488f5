/*
 * Closes the override departure time picker without saving, so the detail dialog, the departure
 * time it shows and the stored times stay unchanged.
 */
package de.mivarix.MeinDienstplan;

import android.app.Dialog;
import android.view.View;

/**
 * @brief	Listener to discard edited departure time.
 */
class DepartureOverrideCancelListener implements View.OnClickListener
	{
	DepartureOverrideCancelListener(final DepartureOverrideTimeEditor parent,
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

	private final DepartureOverrideTimeEditor parent;
	private final Dialog pickerDialog;
	}
