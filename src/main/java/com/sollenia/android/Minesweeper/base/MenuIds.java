/*
 * Holds the two menu resource ids as compile-time int constants.
 */
package com.sollenia.android.Minesweeper.base;

public final class MenuIds {
	
	public static final int options_menu = 2131099648;
	public static final int scores_nav_menu = 2131099649;

}
