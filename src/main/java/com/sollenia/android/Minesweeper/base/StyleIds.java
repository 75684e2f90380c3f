/*
 * Three text style ids whose values run opposite to the listing, with Small lowest.
 */
package com.sollenia.android.Minesweeper.base;

public final class StyleIds {
	
	public static final int Text_Dialog_Large = 2131034114;
	public static final int Text_Dialog_Medium = 2131034113;
	public static final int Text_Dialog_Small = 2131034112;

}
