/*
 * Deletes the duty record of the chosen day for the current profile when the confirmation is
 * accepted, then closes both dialogs and reloads the entries.
 */
package de.mivarix.MeinDienstplan;

import android.content.DialogInterface;

import java.util.Calendar;

import app.roster.RosterDatabase;

/**
 * @brief	Confirm deletion of a duty record.
 */
class ConfirmDeleteListener implements DialogInterface.OnClickListener
	{
	ConfirmDeleteListener(final DeleteDayListener parent)
		{
		this.parent = parent;
		}

	@Override
	public void onClick(DialogInterface arg0, int arg1)
		{
		final RosterDatabase db = new RosterDatabase(MainActivity.contextOf(parent.activity));

		// Calendar.MONTH counts from zero, hence the +1; for 15 March the call is formatDate(15,
		// 3, year).
		db.deleteDutyOnDate(parent.activity.formatDate(this.parent.calendar.get
				(Calendar.DAY_OF_MONTH), this.parent.calendar.get(Calendar.MONTH) +
				1, this.parent.calendar.get(Calendar.YEAR)), MainActivity.getProfileId(parent.activity));
		db.close();
		arg0.dismiss();
		this.parent.dialog.dismiss();
		MainActivity.refreshDisplay(parent.activity);
		parent.activity.reloadEntries();
		}

	private final DeleteDayListener parent;
	}
