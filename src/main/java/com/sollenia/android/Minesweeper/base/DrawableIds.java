/*
 * Gathers the drawable resource ids the app refers to by name, one public static final int per
 * image. The names are listed alphabetically, and each value is one greater than the value above
 * it, from action_mark to zoomout, so no two constants share a value. Nothing here checks a value
 * against the packaged resources, so a wrong number shows up only when code that passes it to an
 * Android call runs.
 */
package com.sollenia.android.Minesweeper.base;

/**
 * Every field is static final with a literal initializer, so each is a compile-time constant that
 * Java copies into the classes using it; after a value changes, every user must be recompiled or
 * it keeps the old number.
 */
public final class DrawableIds {

	public static final int action_mark = 2130837504;
	public static final int action_open = 2130837505;
	public static final int background = 2130837506;
	public static final int bg = 2130837507;
	public static final int cell = 2130837508;
	public static final int easy_layout = 2130837509;
	/**
	 * The flag_ constants differ only by their suffix.
	 */
	public static final int flag_ar = 2130837510;
	public static final int flag_at = 2130837511;
	public static final int flag_au = 2130837512;
	public static final int flag_be = 2130837513;

	public static final int flag_br = 2130837514;
	public static final int flag_by = 2130837515;
	public static final int flag_ca = 2130837516;
	public static final int flag_ch = 2130837517;
	public static final int flag_cl = 2130837518;
	public static final int flag_cn = 2130837519;
	public static final int flag_cz = 2130837520;
	public static final int flag_de = 2130837521;
	public static final int flag_dk = 2130837522;
	public static final int flag_es = 2130837523;

	public static final int flag_fi = 2130837524;
	public static final int flag_fr = 2130837525;
	public static final int flag_gb = 2130837526;
	public static final int flag_hk = 2130837527;
	public static final int flag_hu = 2130837528;
	public static final int flag_id = 2130837529;
	public static final int flag_ie = 2130837530;
	public static final int flag_in = 2130837531;
	public static final int flag_ir = 2130837532;
	public static final int flag_it = 2130837533;

	public static final int flag_jp = 2130837534;
	public static final int flag_kr = 2130837535;
	public static final int flag_mx = 2130837536;
	public static final int flag_my = 2130837537;
	public static final int flag_nl = 2130837538;
	public static final int flag_no = 2130837539;
	public static final int flag_ph = 2130837540;
	public static final int flag_pl = 2130837541;
	public static final int flag_pt = 2130837542;
	public static final int flag_rs = 2130837543;

	public static final int flag_ru = 2130837544;
	public static final int flag_sa = 2130837545;
	public static final int flag_se = 2130837546;
	public static final int flag_sg = 2130837547;
	public static final int flag_th = 2130837548;
	public static final int flag_tw = 2130837549;
	public static final int flag_ua = 2130837550;
	/**
	 * flag_unknown sits between flag_ua and flag_us in both name and value, not at the end of the
	 * flags.
	 */
	public static final int flag_unknown = 2130837551;
	public static final int flag_us = 2130837552;
	/**
	 * Keeping the one-step sequence when an entry is added in name order means renumbering every
	 * entry below it.
	 */
	public static final int focused_cell = 2130837553;

	public static final int goto_begin = 2130837554;
	public static final int goto_end = 2130837555;
	public static final int goto_myscore = 2130837556;
	public static final int help_prt_sc = 2130837557;
	public static final int icon = 2130837558;
	public static final int mark = 2130837559;
	public static final int menu = 2130837560;
	public static final int menu_bg = 2130837561;
	public static final int menu_bg_land = 2130837562;
	public static final int menu_frame = 2130837563;

	public static final int menu_icon = 2130837564;
	public static final int mine = 2130837565;
	public static final int new_year_icon = 2130837566;
	public static final int numbers_frame = 2130837567;
	public static final int options_about = 2130837568;
	public static final int options_adjust_zoom = 2130837569;
	public static final int options_countdown = 2130837570;
	public static final int options_vibration = 2130837571;
	public static final int scrollbar_h = 2130837572;
	public static final int scrollbar_v = 2130837573;

	/**
	 * smile, smile_loser and smile_winer are three separate ids, and code must use the names
	 * exactly as spelled.
	 */
	public static final int smile = 2130837574;
	public static final int smile_loser = 2130837575;
	public static final int smile_winer = 2130837576;
	public static final int verified = 2130837577;
	public static final int wrong_mark = 2130837578;
	public static final int zoomin = 2130837579;
	public static final int zoomout = 2130837580;
	
}
