/*
 * Link button of the startup dialog: it logs the message id and opens the message link in an app
 * chooser. For a blocking message it also finishes the menu activity. It reads
 * activity.startupMessage at click time, so it follows the message last set by showStartupMessage.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.google.android.apps.analytics.easytracking.EasyTracker;

class StartupLinkListener

 implements DialogInterface.OnClickListener

{

	final MainMenuActivity activity;

	StartupLinkListener(MainMenuActivity activity)

	{

		this.activity = activity;

	}

	@Override
	public void onClick(DialogInterface dialog, int which)

	{

		EasyTracker.getTracker().trackEvent("Dialogs", "StartupMessageLink", activity.startupMessage.getId(), 0);
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.startupMessage.getLink()));
		activity.startActivity(Intent.createChooser(i, null));
		if (activity.startupMessage.isBlocking())
		{
			activity.finish();
		}

	}

}
