/*
 * For score submission, appends a fixed version parameter to the URL text and a fixed string to
 * the base string.
 */
package com.sollenia.android.Minesweeper.prof;

import com.sollenia.android.Minesweeper.library.ScoresSubmitActivity;

public class ScoresSubmitActivityProf extends ScoresSubmitActivity {

	@Override
	protected final void appendSignature(final StringBuilder urlAppend,
			final StringBuilder baseString) {
		urlAppend.append("&v=1");
		baseString.append("YOUR_SCORE_SECRET");
	}
}
