/*
 * Asks for confirmation before deleting the duty record of the selected day. The yes/no alert
 * passes this listener to ConfirmDeleteListener, which reads the activity, calendar and detail
 * dialog fields to delete and refresh. It also passes it to CancelDeleteListener, which only
 * closes the alert.
 */
package de.mivarix.MeinDienstplan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import java.util.Calendar;

/**
 * @brief	Click listener to delete a duty record for the selected day.
 */
class DeleteDayListener implements View.OnClickListener
	{
	DeleteDayListener(final MainActivity parent, final Calendar calendar, final
			Dialog detailDialog)
		{
		this.activity = parent;
		this.calendar = calendar;
		this.dialog = detailDialog;
		}

	@Override
	public void onClick(View v)
		{
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.contextOf
				(this.activity));

		alertDialog.setTitle(this.activity.getResources().getString(R.string.alert_title));
		alertDialog.setMessage(this.activity.getResources().getString(R.string.
				alert_meldung_delete));
		// Being cancelable, the alert can also be closed with the back key, which deletes nothing.
		alertDialog.setCancelable(true);
		alertDialog.setPositiveButton(MainActivity.contextOf(this.activity).getResources().
				getString(R.string.button_ja), new ConfirmDeleteListener(this));
		alertDialog.setNegativeButton(MainActivity.contextOf(this.activity).getResources().
				getString(R.string.button_nein), new CancelDeleteListener(this));
		alertDialog.show();
		}

	final MainActivity activity;
	final Calendar calendar;
	final Dialog dialog;
	}
