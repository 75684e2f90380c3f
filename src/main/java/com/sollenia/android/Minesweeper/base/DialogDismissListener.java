/*
 * Advances the dialog queue that showDialogQueued fills: on each dismiss it drops the head id of
 * pendingDialogs, taken as the dialog just closed, and shows the next id if one is still waiting.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.DialogInterface;

class DialogDismissListener
 implements DialogInterface.OnDismissListener
{

	final MainMenuActivity activity;

	DialogDismissListener(MainMenuActivity
		activity)
	{
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		if (! activity.pendingDialogs.isEmpty())
		{
			activity.pendingDialogs.remove(0);
			if (! activity.pendingDialogs.isEmpty())
			{
				activity.showDialog((Integer)activity.pendingDialogs.get(0));
			}
		}
	}

}
