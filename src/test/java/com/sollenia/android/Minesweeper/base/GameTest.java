/*
 * Robolectric tests that start game screens through Play and act on them with taps, long presses,
 * clicks and key events. They check board state, the mine counter, the face, drawn pixel colours,
 * zoom, save and restore, options and score submission. Several tests skip the screen and drive a
 * Minefield built from Play.board patterns, in which * marks a mine and f a flag. There,
 * clickCell's last argument true opens a cell or chords a number, and false toggles a flag. The
 * asserted boards are beginner 8 by 8 with 10 mines, intermediate 16 columns wide, and expert 16
 * by 30 with 99 mines.
 */
package com.sollenia.android.Minesweeper.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sollenia.android.Minesweeper.prof.base.GameActivityProf;
import com.sollenia.android.Minesweeper.prof.base.ScoresSubmitActivityProf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics mode makes Canvas drawing produce real pixels, which the colour test reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

	private static String text(GameActivity game, int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	/**
	 * Counts the cells still in STATE_HIDDEN; flagged and opened cells are not counted.
	 */
	private static int hidden(Minefield field) {
		int n = 0;
		for (byte[] row : field.cells) {
			for (byte cell : row) {
				n += cell == Minefield.STATE_HIDDEN ? 1 : 0;
			}
		}
		return n;
	}

	/**
	 * Scans row by row for the first hidden cell without a mine, used as a harmless cell to flag.
	 * Throws AssertionError when none is left.
	 */
	private static int[] firstHiddenSafe(Minefield field) {
		for (int r = 0; r < field.rows; r++) {
			for (int c = 0; c < field.cols; c++) {
				if (field.cells[r][c] == Minefield.STATE_HIDDEN && !Play.mine(field, r, c)) {
					return new int[] { r, c };
				}
			}
		}
		throw new AssertionError();
	}

	@Test
	public void levelButtonStartsItsBoardInProfGame() throws Exception {
		// The expert board is 16 rows by 30 columns with 99 mines, and the counter pads to three
		// digits.
		GameActivity game = Play.startLevel(Play.menu(), ViewIds.expertButton);
		assertTrue(game instanceof GameActivityProf);
		assertEquals(16, game.currentGame.rows);
		assertEquals(30, game.currentGame.cols);
		assertEquals(99, game.currentGame.mineCount);
		assertEquals("099", text(game, ViewIds.minesTextView));
	}

	@Test
	public void customDialogStartsAtLastSizeLimitsMinesAndStartsItsBoard() throws Exception {
		MainMenuActivity menu = Play.menu();
		// Preferences lg hold the last custom width w and height h, which the dialog must show
		// first.
		menu.getSharedPreferences("lg", 0).edit().putInt("w", 12).putInt("h", 9).commit();
		menu.findViewById(ViewIds.newGame).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.findViewById(ViewIds.customButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog custom = (AlertDialog) ShadowDialog.getLatestDialog();
		assertFalse(chooser.isShowing());
		assertEquals(12, menu.widthSeekBar.getValue());
		assertEquals(9, menu.heightSeekBar.getValue());
		menu.widthSeekBar.setValue(10);
		menu.heightSeekBar.setValue(10);
		// For a 10 by 10 board the mines bar tops out at 80.
		assertEquals(80, menu.minesSeekBar.getMax());
		menu.minesSeekBar.setValue(30);
		custom.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GameActivity game = Play.next(menu, GameActivityProf.class).get();
		assertEquals(10, game.currentGame.rows);
		assertEquals(10, game.currentGame.cols);
		assertEquals(30, game.currentGame.mineCount);
	}

	@Test
	public void tapOpensAreaLongPressFlagsAndActionButtonOrVolumeKeySwapsThem() throws Exception {
		GameActivity game = Play.startLevel(Play.menu(), ViewIds.beginnerButton);
		Minefield field = game.currentGame;
		Play.tap(game, 3, 3);
		// The first tap lands on a 0, so at least its 3 by 3 block opens, leaving at most 55 of
		// the 64 beginner cells hidden.
		assertEquals(0, field.cells[3][3]);
		assertTrue(hidden(field) <= 64 - 9);
		assertTrue(field.timerRunning);

		int[] cell = firstHiddenSafe(field);
		Play.longPress(game, cell[0], cell[1]);
		assertEquals(Minefield.STATE_FLAGGED, field.cells[cell[0]][cell[1]]);
		// With 10 mines, one flag drops the counter to 009.
		assertEquals("009", text(game, ViewIds.minesTextView));
		Play.longPress(game, cell[0], cell[1]);
		assertEquals(Minefield.STATE_HIDDEN, field.cells[cell[0]][cell[1]]);

		game.findViewById(ViewIds.actionButton).performClick();
		// Mark mode swaps the roles: a tap flags, and a long press does not clear the flag.
		assertTrue(field.markMode);
		Play.tap(game, cell[0], cell[1]);
		assertEquals(Minefield.STATE_FLAGGED, field.cells[cell[0]][cell[1]]);
		Play.longPress(game, cell[0], cell[1]);
		assertEquals(Minefield.STATE_FLAGGED, field.cells[cell[0]][cell[1]]);

		// Pressing and releasing a volume key toggles mark mode back off.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(field.markMode);
	}

	@Test
	public void tapOnNumberWithAllFlagsSetOpensItsOtherNeighbours() throws Exception {
		// Only the top-left cell is a mine, so its three neighbours show 1 and the rest show 0.
		Minefield field = Play.board(
				"*..",
				"...",
				"...");
		field.listener = null;
		// With false the click flags: here it places a wrong flag on a safe cell, which the same
		// call then removes.
		field.clickCell((byte) 1, (byte) 1, false);
		assertEquals(Minefield.STATE_FLAGGED, field.cells[1][1]);
		field.clickCell((byte) 1, (byte) 1, false);
		field.clickCell((byte) 1, (byte) 0, true);
		assertEquals(1, field.cells[1][0]);
		// Chording a 1 with no flag around it opens nothing, so (0,1) stays hidden.
		field.clickCell((byte) 1, (byte) 0, true);
		assertEquals(Minefield.STATE_HIDDEN, field.cells[0][1]);
		// Once the mine is flagged, the same chord opens every other neighbour. The zero cells
		// among them cascade through the rest of the board, so the game is won.
		field.clickCell((byte) 0, (byte) 0, false);
		field.clickCell((byte) 1, (byte) 0, true);
		assertEquals(1, field.cells[0][1]);
		assertEquals(1, field.cells[1][1]);
		assertTrue(field.finished);
		assertTrue(field.won);
	}

	@Test
	public void chordWithWrongFlagHitsMineAndShowsMistake() throws Exception {
		Minefield field = Play.board(
				"*.",
				"f.",
				"..");
		// The first click opens (0,1), a 1. The second chords it, trusting the misplaced flag at
		// (1,0), and so opens the mine.
		field.clickCell((byte) 0, (byte) 1, true);
		field.clickCell((byte) 0, (byte) 1, true);
		assertTrue(field.finished);
		assertFalse(field.won);
		assertEquals(Minefield.STATE_MINE_HIT, field.cells[0][0]);
		assertEquals(Minefield.STATE_MINE_WRONG, field.cells[1][0]);
	}

	@Test
	public void counterShowsMinesLeftBelowZero() throws Exception {
		GameActivity game = Play.startLevel(Play.menu(), ViewIds.beginnerButton);
		game.findViewById(ViewIds.actionButton).performClick();
		// In mark mode each tap flags: 16 flags on rows 0 and 7 against 10 mines leave -6, shown
		// as -06.
		for (int c = 0; c < 8; c++) {
			Play.tap(game, 0, c);
			Play.tap(game, 7, c);
		}
		assertEquals("-06", text(game, ViewIds.minesTextView));
	}

	@Test
	public void winShowsWinnerFaceAndTapOnFinishedBoardStartsNewBoard() throws Exception {
		GameActivity game = Play.startLevel(Play.menu(), ViewIds.intermediateButton);
		Play.tap(game, 8, 8);
		Play.openAllSafe(game);
		assertTrue(game.currentGame.won);
		assertEquals(DrawableIds.smile_winer, shadowOf(((android.widget.ImageView) game.findViewById(ViewIds.newGameButton)).getDrawable()).getCreatedFromResId());
		Minefield finished = game.currentGame;
		// A tap on a finished board starts a new board of the same level whose mines are not yet
		// placed.
		Play.tap(game, 0, 0);
		assertNotEquals(finished, game.currentGame);
		assertFalse(game.currentGame.minesPlaced);
		assertEquals(16, game.currentGame.cols);
	}

	@Test
	public void mineHitShowsLoserFaceAndFaceAsksDuringGame() throws Exception {
		GameActivity game = Play.startLevel(Play.menu(), ViewIds.beginnerButton);
		Play.tap(game, 3, 3);
		// During a running game, the face asks before restarting, and the negative answer keeps
		// the current game.
		game.findViewById(ViewIds.newGameButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Walks the cells in row-major order over 8 columns, tapping each mine until the game
		// ends.
		for (int r = 0; !game.currentGame.finished; r++) {
			if (Play.mine(game.currentGame, r / 8, r % 8)) {
				Play.tap(game, r / 8, r % 8);
			}
		}
		assertFalse(game.currentGame.won);
		assertEquals(DrawableIds.smile_loser, shadowOf(((android.widget.ImageView) game.findViewById(ViewIds.newGameButton)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void cellsShowFlagWrongFlagHitMineAndUnfoundMine() throws Exception {
		GameActivity game = Play.startLevel(Play.menu(), ViewIds.beginnerButton);
		Play.tap(game, 3, 3);
		Minefield field = game.currentGame;
		// wrong starts as the first hidden safe cell. The first two mines become flag and hit, and
		// since unfound is overwritten by each later mine, it ends as the last mine.
		int[] flag = null, wrong = firstHiddenSafe(field), hit = null, unfound = null;
		for (int i = 0; i < 64; i++) {
			if (Play.mine(field, i / 8, i % 8)) {
				int[] at = { i / 8, i % 8 };
				if (flag == null) flag = at; else if (hit == null) hit = at; else unfound = at;
			}
		}
		Play.longPress(game, flag[0], flag[1]);
		Play.longPress(game, wrong[0], wrong[1]);
		Play.tap(game, hit[0], hit[1]);

		MinefieldView view = game.minefield;
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Cell size in pixels is the scroll range over 8 columns. Each sample point subtracts the
		// visible rect's offset to get view coordinates.
		float cell = view.computeHorizontalScrollRange() / 8f;
		int[][] cells = { flag, wrong, hit, unfound };
		int[] centre = new int[4], corner = new int[4];
		for (int i = 0; i < 4; i++) {
			float x = cells[i][0] * cell - view.getVisibleRectLeft(), y = cells[i][1] * cell - view.getVisibleRectTop();
			// The centre pixel and a pixel 3 px in from the top-left corner together tell the cell
			// drawings apart.
			centre[i] = bitmap.getPixel(Math.round(x + cell / 2), Math.round(y + cell / 2));
			corner[i] = bitmap.getPixel(Math.round(x + 3), Math.round(y + 3));
		}
		assertEquals(0xFFDC1414, centre[0]);
		assertEquals(0xFF7800A0, centre[1]);
		assertEquals(0xFF000000, centre[2]);
		// The hit cell's corner pixel is 0, fully transparent, while the unfound mine's corner is
		// opaque.
		assertEquals(0, corner[2]);
		assertEquals(0xFF000000, centre[3]);
		assertEquals(0xFFB0B0B0, corner[3]);
	}

	@Test
	public void zoomButtonsStepSizesKeepCentreAndDisableAtTheEnds() throws Exception {
		GameActivity game = Play.startLevel(Play.menu(), ViewIds.expertButton);
		MinefieldView view = game.minefield;
		View zoomIn = game.findViewById(ViewIds.zoomInButton), zoomOut = game.findViewById(ViewIds.zoomOutButton);
		// The centre is measured in cell units, so it can be compared across zoom levels within
		// 0.05.
		float cell = view.computeHorizontalScrollRange() / 16f;
		float centreX = (view.getVisibleRectLeft() + view.getWidth() / 2f) / cell;
		float centreY = (view.getVisibleRectTop() + view.getHeight() / 2f) / cell;
		zoomIn.performClick();
		float bigger = view.computeHorizontalScrollRange() / 16f;
		assertTrue(bigger > cell);
		assertEquals(centreX, (view.getVisibleRectLeft() + view.getWidth() / 2f) / bigger, 0.05);
		assertEquals(centreY, (view.getVisibleRectTop() + view.getHeight() / 2f) / bigger, 0.05);
		// On this board one zoom-in step already reaches the largest size, and two zoom-outs from
		// there reach the smallest.
		assertFalse(zoomIn.isEnabled());
		assertTrue(zoomOut.isEnabled());
		zoomOut.performClick();
		zoomOut.performClick();
		assertFalse(zoomOut.isEnabled());
		assertTrue(zoomIn.isEnabled());
	}

	@Test
	public void dpadMovesCursorCentreKeyOpensAndHeldCentreKeyFlags() throws Exception {
		GameActivity game = Play.startLevel(Play.menu(), ViewIds.beginnerButton);
		MinefieldView view = game.minefield;
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		view.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// changeTimeRepeat with a repeat count of 1 makes the centre press look held, which flags
		// instead of opening.
		KeyEvent held = KeyEvent.changeTimeRepeat(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER), 0, 1);
		view.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, held);
		view.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		// The held press flags the cursor cell: one flag leaves 9, and one fewer cell is hidden.
		assertEquals(9, game.currentGame.flagsLeft);
		assertEquals(63, hidden(game.currentGame));

		view.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		// A plain centre press opens the cell below, revealing cells without using a flag.
		view.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		view.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		assertTrue(hidden(game.currentGame) < 63);
		assertEquals(9, game.currentGame.flagsLeft);
	}

	@Test
	public void dpadScrollsFinishedBoardCellByCell() throws Exception {
		GameActivity game = Play.startLevel(Play.menu(), ViewIds.expertButton);
		Play.tap(game, 8, 8);
		// Taps the mines in row-major order over 30 columns until the game is lost, so the board
		// is finished and dpad keys scroll instead of moving a cursor.
		for (int r = 0; !game.currentGame.finished; r++) {
			if (Play.mine(game.currentGame, r / 30, r % 30)) {
				Play.tap(game, r / 30, r % 30);
			}
		}
		MinefieldView view = game.minefield;
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		float cell = view.computeHorizontalScrollRange() / 16f;
		view.setVisibleRect(0, 0);
		view.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		view.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		// Advances the clock 16 ms and redraws for as long as the view keeps invalidating, up to
		// 100 frames, so the scroll animation can run to its end.
		for (int frame = 0; frame < 100 && shadowOf(view).wasInvalidated(); frame++) {
			shadowOf(view).clearWasInvalidated();
			org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(16));
			view.draw(canvas);
		}
		// Two DPAD_DOWN presses scroll down by two cells, within one pixel.
		assertEquals(2 * cell, view.getVisibleRectTop(), 1);
	}

	@Test
	public void leavingRunningGameSavesItAndContinueBringsItBack() throws Exception {
		MainMenuActivity menu = Play.menu();
		menu.findViewById(ViewIds.newGame).performClick();
		ShadowDialog.getLatestDialog().findViewById(ViewIds.beginnerButton).performClick();
		ActivityController<GameActivityProf> controller = Play.next(menu, GameActivityProf.class);
		Play.closeHelp();
		GameActivity game = controller.get();
		Play.tap(game, 3, 3);
		int[] cell = firstHiddenSafe(game.currentGame);
		Play.longPress(game, cell[0], cell[1]);
		// Mark mode is on and one flag is placed, so both must survive the save.
		game.findViewById(ViewIds.actionButton).performClick();
		byte[][] cells = game.currentGame.cells;
		// Taking the activity through pause, stop and destroy is what saves the running game.
		controller.pause().stop().destroy();
		// Elapsed time is read after leaving, so the restored value must be no lower.
		int saved = game.currentGame.getElapsed();

		MainMenuActivity back = Play.menu();
		View continueButton = back.findViewById(ViewIds.continueGame);
		assertEquals(View.VISIBLE, continueButton.getVisibility());
		continueButton.performClick();
		// Continue must restore the cells and mark mode and resume the timer, without starting any
		// other activity.
		GameActivity restored = Play.next(back, GameActivityProf.class).get();
		assertTrue(java.util.Arrays.deepEquals(cells, restored.currentGame.cells));
		assertTrue(restored.currentGame.markMode);
		assertTrue(restored.currentGame.getElapsed() >= saved);
		assertTrue(restored.currentGame.timerRunning);
		assertNull(shadowOf(restored).getNextStartedActivity());
	}

	@Test
	public void standardBoardsAreDrawnUntilTheyNeedMoreClicksThanThreshold() throws Exception {
		// Five fresh beginner boards, each first tapped in the corner, must all have more than 7
		// regions.
		for (int i = 0; i < 5; i++) {
			GameActivity game = Play.startLevel(Play.menu(), ViewIds.beginnerButton);
			Play.tap(game, 0, 0);
			assertTrue(game.currentGame.countRegions() > 7);
		}
		// Mines packed into the top rows leave a single open region, and acceptMinePlacement
		// rejects such a layout.
		Minefield easy = Play.board(
				"********",
				"**......",
				"........", "........", "........", "........", "........", "........");
		assertEquals(1, easy.countRegions());
		assertFalse(new GameActivityProf().acceptMinePlacement(easy));
	}

	@Test
	public void countdownOptionShowsTimeLeftToBeatBestTime() throws Exception {
		// With br_bg set to 50000 ms and countdown on, the timer starts from 50.0.
		RuntimeEnvironment.getApplication().getSharedPreferences("s", 0).edit().putInt("br_bg", 50000).commit();
		MainMenuActivity menu = Play.menu();
		shadowOf(menu).clickMenuItem(ViewIds.toggleCountdown);
		GameActivity game = Play.startLevel(menu, ViewIds.beginnerButton);
		assertEquals("50.0", text(game, ViewIds.timeTextView));
	}

	@Test
	public void vibrationOptionTurnsGameVibrationOff() throws Exception {
		MainMenuActivity menu = Play.menu();
		// Vibration is on by default, and the menu option turns it off for games started
		// afterwards.
		assertTrue(Play.startLevel(menu, ViewIds.beginnerButton).minefield.vibratorEnabled);
		shadowOf(menu).clickMenuItem(ViewIds.toggleVibration);
		assertFalse(Play.startLevel(menu, ViewIds.beginnerButton).minefield.vibratorEnabled);
	}

	@Test
	public void helpShowsAtEachGameStartUntilDontShowAgain() throws Exception {
		MainMenuActivity menu = Play.menu();
		menu.findViewById(ViewIds.newGame).performClick();
		ShadowDialog.getLatestDialog().findViewById(ViewIds.beginnerButton).performClick();
		Play.next(menu, GameActivityProf.class);
		// Help shows at the first game start, and after its negative button the next start shows
		// none.
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertTrue(((TextView) help.findViewById(ViewIds.helpTextView)).getText().length() > 0);
		help.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		menu.findViewById(ViewIds.newGame).performClick();
		ShadowDialog.getLatestDialog().findViewById(ViewIds.beginnerButton).performClick();
		Play.next(menu, GameActivityProf.class);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void recordWinOpensSubmitScreenWithResult() throws Exception {
		GameActivity game = Play.startLevel(Play.menu(), ViewIds.beginnerButton);
		Play.tap(game, 3, 3);
		Play.openAllSafe(game);
		Intent submit = shadowOf(game).getNextStartedActivity();
		assertEquals(ScoresSubmitActivityProf.class.getName(), submit.getComponent().getClassName());
		assertEquals("bg", submit.getStringExtra("level"));
		// The extras carry the level code, the time, the region count and the hex-packed mines.
		assertEquals(game.currentGame.getElapsed(), submit.getIntExtra("result", -1));
		assertEquals(game.currentGame.countRegions(), submit.getIntExtra("bbbv", -1));
		assertEquals(Crypto.toHex(game.currentGame.packMines()), submit.getStringExtra("mines"));
		// packMines sets one bit per cell in row-major order, with each byte's first cell in its
		// top bit. On a 3 by 3 board the mine at index 8 lands in byte 1 as 0x80.
		assertEquals((byte) 0x80, Play.board("...", "...", "..*").packMines()[1]);

		// A stored br_bg of 0 cannot be beaten, so winning again opens no submit screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("s", 0).edit().putInt("br_bg", 0).commit();
		game = Play.startLevel(Play.menu(), ViewIds.beginnerButton);
		Play.tap(game, 3, 3);
		Play.openAllSafe(game);
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
