/*
 * Builds the help dialog. It has an icon and a title, a help layout whose text view shows
 * help_text parsed as HTML and whose image view shows the shared bitmap from HelpImageRenderer,
 * and a Close button with no listener, which only dismisses.
 */
package com.sollenia.android.Minesweeper.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class HelpDialog {
	public static Dialog createHelpDialog(Context context, DialogInterface.OnClickListener dontShowAgainListener) {

		AlertDialog.Builder tipsBuilder = new AlertDialog.Builder(context);
		tipsBuilder.setIcon(DrawableIds.icon);
		tipsBuilder.setTitle(StringIds.help);

		View tipsLayout = LayoutInflater.from(context).inflate(LayoutIds.help, null);
		((TextView)tipsLayout.findViewById(ViewIds.helpTextView)).setText(Html.fromHtml(context.getString(StringIds.help_text)));
		((ImageView)tipsLayout.findViewById(ViewIds.gameImageView)).setImageBitmap(HelpImageRenderer.getHelpBitmap(context));
		
		tipsBuilder.setView(tipsLayout);
		tipsBuilder.setNeutralButton(StringIds.close, null);
		
		// The "don't show again" button is added only when a listener is passed; with null the
		// dialog offers only Close.
		if (dontShowAgainListener != null) {
			tipsBuilder.setNegativeButton(StringIds.help_dont_show_again, dontShowAgainListener);			
		}
		
		return tipsBuilder.create();
	}
}
