/*
 * Builds a fixed AlertDialog in its constructor: icon, title, and the html_text layout whose
 * textView shows verified_description rendered from HTML. It has one close button and logs a
 * tracker event as soon as it is constructed.
 */
package com.sollenia.android.Minesweeper.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.EasyTracker;

/**
 * Explains verified results. source names the screen that opened it, for the tracker.
 */
public class VerifiedDialog extends AlertDialog {

	public VerifiedDialog(Context context, String source) {
		super(context);
		setIcon(DrawableIds.icon);
		setTitle(StringIds.difficulty_control);
		View view = LayoutInflater.from(context).inflate(LayoutIds.html_text, null);
		((TextView) view.findViewById(ViewIds.textView)).setText(Html.fromHtml(context.getString(StringIds.verified_description)));
		setView(view);
		// A null listener means the negative button only dismisses the dialog. The cast selects
		// the OnClickListener overload of setButton, which plain null would leave ambiguous.
		setButton(BUTTON_NEGATIVE, context.getString(StringIds.close), (DialogInterface.OnClickListener) null);
		EasyTracker.getTracker().trackEvent("Dialogs", "VerifiedDescription", source, 0);
	}
}
