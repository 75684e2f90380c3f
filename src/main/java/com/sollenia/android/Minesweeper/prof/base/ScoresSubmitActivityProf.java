/*
 * Score submission activity that adds a v=1 parameter to the request text and appends a fixed
 * string to the checksum input.
 */
package com.sollenia.android.Minesweeper.prof.base;

import com.sollenia.android.Minesweeper.base.ScoresSubmitActivity;

public class ScoresSubmitActivityProf extends ScoresSubmitActivity {

	@Override
	protected void appendChecksum(StringBuilder sb, StringBuilder checksumBuilder)
	{
		sb.append("&v=1");
		checksumBuilder.append("YOUR_CHECKSUM_SALT");
	}
}
