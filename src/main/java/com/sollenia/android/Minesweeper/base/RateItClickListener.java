/*
 * Positive button of the rate-it dialog: it logs an OK event for RateIt, then opens the stored
 * link in the chooser built by createMarketIntent. The dialog attaches it only when the configured
 * link is non-null.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.apps.analytics.easytracking.EasyTracker;

class RateItClickListener
 implements DialogInterface.OnClickListener
{

	final MainMenuActivity activity;
	final String           link;

	RateItClickListener(MainMenuActivity
		activity, String link)
	{
		this.activity = activity;
		this.link     = link;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		EasyTracker.getTracker().trackEvent("Dialogs", "RateIt", "OK", 0);
		Intent chooser = activity.createMarketIntent(link);
		activity.startActivity(chooser);
	}

}
