/*
 * Closes only the delete confirmation alert on its negative button, so nothing is deleted and the
 * detail dialog stays open.
 */
package de.mivarix.MeinDienstplan;

import android.content.DialogInterface;

/**
 * @brief	Helper class to discard record deletion.
 */
class CancelDeleteListener implements DialogInterface.OnClickListener
	{
	CancelDeleteListener(final DeleteDayListener parent)
		{
		this.parent = parent;
		}

	@Override
	public void onClick(DialogInterface arg0, int arg1)
		{
		arg0.dismiss();
		}

	private final DeleteDayListener parent;
	}
