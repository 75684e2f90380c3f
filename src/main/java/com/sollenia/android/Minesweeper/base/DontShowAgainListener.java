/*
 * Button handler that stores false under "sh" in the owning activity's "s" preferences and commits
 * at once, whichever button or dialog fired it.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

class DontShowAgainListener implements DialogInterface.OnClickListener {
	
	final GameActivity owner;
	
	DontShowAgainListener(GameActivity owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor editor = owner.getSharedPreferences("s", Context.MODE_PRIVATE).edit();
		editor.putBoolean("sh", false);
		editor.commit();
	}
}
