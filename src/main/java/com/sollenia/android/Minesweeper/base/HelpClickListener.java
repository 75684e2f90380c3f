/*
 * Help button handler: records a "/help" page view with EasyTracker, then shows dialog 2, which
 * onCreateDialog builds through HelpDialog.createHelpDialog.
 */
package com.sollenia.android.Minesweeper.base;

import android.view.View;

import com.google.android.apps.analytics.easytracking.EasyTracker;

class HelpClickListener
 implements View.OnClickListener
{

	final MainMenuActivity activity;

	HelpClickListener(MainMenuActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		EasyTracker.getTracker().trackPageView("/help");
		activity.showDialog(2);
	}

}
