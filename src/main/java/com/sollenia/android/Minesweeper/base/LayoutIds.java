/*
 * Holds layout resource ids as compile-time int constants, with consecutive values in name order
 * from about to scores_table.
 */
package com.sollenia.android.Minesweeper.base;

public final class LayoutIds {
	
	public static final int about = 2130903040;
	public static final int adjust_zoom = 2130903041;
	public static final int custom_params = 2130903042;
	public static final int error_report = 2130903043;
	public static final int ext_seek_bar = 2130903044;
	public static final int game = 2130903045;
	public static final int help = 2130903046;
	public static final int html_text = 2130903047;
	public static final int loading = 2130903048;
	public static final int menu = 2130903049;
	public static final int menu_body = 2130903050;
	public static final int new_game = 2130903051;
	public static final int scores = 2130903052;
	public static final int scores_info = 2130903053;
	/**
	 * ScoreRowView inflates this layout into itself, so every child id it looks up through ViewIds
	 * must exist in it.
	 */
	public static final int scores_list_item = 2130903054;
	public static final int scores_submit = 2130903055;
	public static final int scores_table = 2130903056;

}
