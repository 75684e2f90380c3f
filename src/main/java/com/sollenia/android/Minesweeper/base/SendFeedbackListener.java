/*
 * Feedback button of the about dialog: it builds an email intent of type message/rfc822 addressed
 * to a fixed feedback address. The subject is the localized subject followed by the APK source in
 * parentheses, and a prompt string fills the body. A chooser lets the user pick the mail app.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.DialogInterface;
import android.content.Intent;

class SendFeedbackListener
 implements DialogInterface.OnClickListener
{

	final MainMenuActivity activity;
	final String           apkSource;

	SendFeedbackListener(MainMenuActivity activity, String apkSource)
	{
		this.activity  = activity;
		this.apkSource = apkSource;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@support.example"});
		// For example, an apkSource of "market" produces "<subject> (market)"; a null source is
		// concatenated as "null".
		i.putExtra(Intent.EXTRA_SUBJECT, activity.getString(StringIds.feedback_subject) + " (" + apkSource + ")");
		i.putExtra(Intent.EXTRA_TEXT, activity.getString(StringIds.feedback_your_comment));
		activity.startActivity(Intent.createChooser(i, activity.getString(StringIds.feedback_chooser_title)));
	}

}
