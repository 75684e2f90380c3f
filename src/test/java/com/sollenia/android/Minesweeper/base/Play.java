/*
 * Helpers that drive the app as a user would. They launch the activity named by the package's
 * launch intent, follow the intent an activity last asked for, start a level from the new game
 * chooser, and tap or long-press cells by position. Each step idles the main looper so that posted
 * work is done before the next step. board and mine go through Minefield's saved-state and
 * packed-mine formats instead of setting fields.
 */
package com.sollenia.android.Minesweeper.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Test helper: drives the app from its launcher as a user does. */
public class Play {

	/** The launcher activity, started as the launcher starts it. */
	public static MainMenuActivity menu() throws Exception {
		return (MainMenuActivity) launch().get();
	}

	/** The launcher activity's controller, which can also close it. */
	static ActivityController<? extends Activity> launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The class comes from the manifest's launcher entry rather than being named here; setup
		// runs create, start, postCreate, resume and visible.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> menu = Robolectric.buildActivity(type, launch).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	/** Starts the activity that the given one asked for last, as Android would. */
	public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Throws when nothing was started or a different class was asked for, and shows the intent
		// found.
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started: " + intent);
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** New game, then the level button of the chooser; returns the game screen. */
	public static GameActivity startLevel(MainMenuActivity menu, int levelButton) throws Exception {
		menu.findViewById(ViewIds.newGame).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(levelButton).performClick();
		// The class to start is asked of BaseApplication, so the GameActivity subclass that the
		// application names is the one started; closeHelp then dismisses a help dialog if the game
		// opened one.
		GameActivity game = (GameActivity) next(menu, game(menu)).get();
		closeHelp();
		return game;
	}

	static Class<? extends GameActivity> game(Activity menu) {
		return ((BaseApplication) menu.getApplication()).getGameActivityClass().asSubclass(GameActivity.class);
	}

	static void closeHelp() {
		Dialog help = ShadowDialog.getLatestDialog();
		if (help != null && help.isShowing()) {
			help.dismiss();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MotionEvent at(GameActivity game, int row, int col) {
		MinefieldView view = game.minefield;
		// The cell size is the full scroll range over the row count. With a range of 352 on 8 rows
		// a cell is 44, so index 3 is hit at 3.5 * 44 = 154, minus the visible rect's offset.
		float cell = view.computeHorizontalScrollRange() / (float) game.currentGame.rows;
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (row + 0.5f) * cell - view.getVisibleRectLeft(),
				(col + 0.5f) * cell - view.getVisibleRectTop(), 0);
	}

	public static void tap(GameActivity game, int row, int col) {
		game.minefield.onSingleTapUp(at(game, row, col));
	}

	public static void longPress(GameActivity game, int row, int col) {
		game.minefield.onLongPress(at(game, row, col));
	}

	public static boolean mine(Minefield field, int row, int col) {
		int bit = row * field.cols + col;
		// Mines are packed one bit per cell, row by row, most significant bit first. On 8 columns,
		// cell (1,2) is bit 10, so byte 1 with mask 0x80 >> 2 = 0x20.
		return (field.packMines()[bit / 8] & (0x80 >> (bit % 8))) != 0;
	}

	/** Opens every safe cell that is still hidden, which wins the game. */
	public static void openAllSafe(GameActivity game) {
		Minefield field = game.currentGame;
		for (int r = 0; r < field.rows; r++) {
			for (int c = 0; c < field.cols; c++) {
				if (!mine(field, r, c) && field.cells[r][c] == Minefield.STATE_HIDDEN) {
					field.clickCell((byte) r, (byte) c, !field.markMode);
				}
			}
		}
	}

	/**
	 * A board from rows of '*' (hidden mine), '.' (hidden safe cell), 'F' (flagged mine) and 'f'
	 * (flagged safe cell), loaded through the saved-game format.
	 */
	public static Minefield board(String... rows) throws Exception {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
		// The saved form begins with an int 0 and then holds one state byte per cell in row order;
		// every row must match the first one's length, which sets cols.
		out.writeInt(0);
		int mines = 0;
		for (String row : rows) {
			for (char ch : row.toCharArray()) {
				// indexOf returns 0 only for '*', and any character other than '*', '.' or 'F'
				// becomes STATE_FLAGGED.
				out.writeByte("*.Ff".indexOf(ch) == 0 ? Minefield.STATE_MINE_AND_NO_FLAG
						: ch == '.' ? Minefield.STATE_HIDDEN : ch == 'F' ? Minefield.STATE_FLAG_AND_MINE : Minefield.STATE_FLAGGED);
				mines += ch == '*' || ch == 'F' ? 1 : 0;
			}
		}
		Minefield field = new Minefield(rows.length, rows[0].length(), mines);
		// loadState takes the hex text of the encrypted bytes, so the board goes through the same
		// Crypto steps as a saved game.
		field.loadState(Crypto.toHex(Crypto.encrypt(bytes.toByteArray())));
		return field;
	}
}
