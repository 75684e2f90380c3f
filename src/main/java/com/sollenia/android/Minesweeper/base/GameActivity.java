/*
 * Runs one minesweeper game screen: it binds the board view and header buttons, creates or
 * restores a Minefield, and reacts to it through the MinefieldListener callbacks. A tick runnable
 * posted on a Handler keeps the time display current while the game's timer runs, and
 * getElapsedTime with formatTime turns the elapsed count into a count-up or a countdown against
 * the stored best time. onPause writes the game state, scroll position, zoom index and mark mode
 * to the "lg" preferences, and restoreGame reads them back when the "u" flag is set. A win that
 * beats the stored record on one of the three standard boards opens the score submission activity.
 */
package com.sollenia.android.Minesweeper.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.android.apps.analytics.easytracking.TrackedActivity;

public class GameActivity extends TrackedActivity implements MinefieldListener{
	MinefieldView minefield;
	public Minefield currentGame;
	private TextView minesText;
	private TextView timeText;
	private ImageButton newGameButton;
	private ImageButton actionButton;
	private ImageButton zoomInButton;
	private ImageButton zoomOutButton;

	/**
	 * When true, the display counts down from bestTime instead of up; see getElapsedTime.
	 */
	protected boolean countdownMode = false;
	protected boolean vibrationEnabled;
	private Runnable timerTask;
	Handler handler;
	SharedPreferences prefs;
	/**
	 * Holds the stored record for a standard board, 999999 when none is stored, or -1 for any
	 * other board size; set by updateBestTime.
	 */
	private int bestTime;
	
	/**
	 * Produces at most three significant digits: 1234 gives "1.23", 12345 gives "12.3", 123456
	 * gives "123", and anything from 999500 up is capped at "999".
	 */
	private String formatTime(int time){
		boolean negative = time < 0;
		time = Math.abs(time);
		String result = null;
		int intResult = 0;
		// The 9995 and 99950 limits stop rounding from adding a digit: 9994 rounds to 999 and
		// gives "9.99", while 9995 would round to 1000, so it goes to the next branch and gives
		// "10.0".
		if (time < 9995) {
			intResult = Math.round(time/10f);
			result = String.valueOf(intResult);
			// Pads to three digits so the split below works: 5 rounds to 1, becomes "001" and then
			// "0.01".
			if (intResult < 100) {
				result = "0" + result;
				if (intResult < 10) {
					result = "0" + result;
				}
			}
			result = result.substring(0, 1) + "." + result.substring(1);
		} else if (time < 99950) {
			intResult = Math.round(time/100f);
			result = String.valueOf(intResult);
			result = result.substring(0, 2) + "." + result.substring(2);
		} else {
			intResult = Math.round(time/1000f);
			if (intResult > 999) intResult = 999;
			result = String.valueOf(intResult);
		}
		
		// The sign is dropped when the value rounds to zero, so -4 shows as "0.00" rather than
		// "-0.00".
		if (negative && intResult != 0) {
			return "-" + result;
		} else {
			return result;
		}

	}
	
	final void startNewGame(int rows, int cols, int mineCount) {
		startGame(new Minefield(rows, cols, mineCount));
	}
	
	private void setMarkMode(boolean isMarkMode) {
		currentGame.markMode = isMarkMode;
		actionButton.setImageResource(currentGame.markMode ? DrawableIds.action_mark : DrawableIds.action_open);
	}

	/**
	 * Installs the game as currentGame and resets the header, board view, zoom buttons and mark
	 * mode to match it.
	 */
	private void startGame(Minefield game) {
		currentGame = game;
		currentGame.listener =this;
		// This runs before stopTimer because stopTimer refreshes the time text, which in countdown
		// mode reads bestTime.
		updateBestTime();
		
		stopTimer();
		onBoardChanged();
		minefield.setMinefield(currentGame);
		newGameButton.setImageResource(DrawableIds.smile); 
		updateZoomButtons();
		setMarkMode(false);
	}

	/**
	 * Needs prefs to be set already, because it reads the saved zoom index "zi"; onCreate sets
	 * prefs before calling it.
	 */
	private void bindViews() {
		minefield = (MinefieldView) findViewById(ViewIds.minefieldView);
		minefield.setOnClickListener(new RestartClickListener(this));

		minesText = (TextView) findViewById(ViewIds.minesTextView);
		timeText = (TextView) findViewById(ViewIds.timeTextView);
		
		newGameButton = (ImageButton) findViewById(ViewIds.newGameButton);
		newGameButton.setOnClickListener(new NewGameClickListener(this));
		
		actionButton = (ImageButton) findViewById(ViewIds.actionButton);
		actionButton.setOnClickListener(new ActionClickListener(this));
		
		zoomInButton = (ImageButton) findViewById(ViewIds.zoomInButton);
		zoomInButton.setOnClickListener(new ZoomInClickListener(this));
		
		zoomOutButton = (ImageButton) findViewById(ViewIds.zoomOutButton);
		zoomOutButton.setOnClickListener(new ZoomOutClickListener(this));

		handler = new Handler();
		timerTask = new TimerTickRunnable(this);
		
		CryptoKey.key = CryptoKey.key.replace('1', '7');
		
		// The size list is installed before the index so that the index is applied to the new
		// list.
		minefield.setCellSizeValues(loadCellSizes());
		minefield.setCellSizeIndex(prefs.getInt("zi", 1));
	}
	/**
	 * Each of the three zoom levels can be disabled or resized in the "s" preferences, and
	 * disabled levels are skipped, so the array holds 0 to 3 sizes. With the defaults it is {19,
	 * 38, 56}.
	 */
	private int[] loadCellSizes() {
		SharedPreferences s = getSharedPreferences("s", Context.MODE_PRIVATE);
		
		java.util.Vector<Integer> cellSizes = new java.util.Vector<Integer>();
		if (s.getBoolean("zmen0", true)) {
			cellSizes.add(s.getInt("zmvl0", 19));
		}
		if (s.getBoolean("zmen1", true)) {
			cellSizes.add(s.getInt("zmvl1", 38));
		}
		if (s.getBoolean("zmen2", true)) {
			cellSizes.add(s.getInt("zmvl2", 56));
		}
		int[] sizes = new int[cellSizes.size()];
		for(int i = 0; i < cellSizes.size(); i++) {
			sizes[i] = cellSizes.get(i);
		}
		return sizes;
	}

	/**
	 * Rebuilds the saved game from the "lg" preferences. It does not start the timer; onResume
	 * does that if the game is still in progress.
	 */
	final void restoreGame() {
		currentGame = new Minefield(prefs.getInt("w", 8), prefs.getInt("h", 8), prefs.getInt("mc", 10));
		currentGame.loadState(prefs.getString("s", null));
		startGame(currentGame);
		// Scroll position and mark mode are applied after startGame, because startGame resets the
		// mark mode to false.
		minefield.setVisibleRect(prefs.getFloat("sx", minefield.getVisibleRectLeft()), prefs.getFloat("sy", minefield.getVisibleRectTop()));
		setMarkMode(prefs.getBoolean("aim", currentGame.markMode));
		
		if (currentGame.finished) {
			newGameButton.setImageResource(
					currentGame.won ? DrawableIds.smile_winer : DrawableIds.smile_loser);
		} else {
			newGameButton.setImageResource(DrawableIds.smile);
		}
	}

	/**
	 * Only the 8x8/10, 16x16/40 and 16x30/99 boards have stored records. Any other board gets -1,
	 * which disables record checks.
	 */
	private void updateBestTime() {
		final int rows = currentGame.rows;
		final int cols = currentGame.cols;
		final int mineCount = currentGame.mineCount;
		final int noRecord = 999999;
		SharedPreferences s = getSharedPreferences("s", Context.MODE_PRIVATE);
		if (rows == 8 && cols == 8 && mineCount == 10)
			bestTime = s.getInt("br_bg", noRecord);
		else if (rows == 16 && cols == 16 && mineCount == 40)
			bestTime = s.getInt("br_im", noRecord);
		else if (rows == 16 && cols == 30 && mineCount == 99)
			bestTime = s.getInt("br_ex", noRecord);
		else
			bestTime = -1;
	}
	
	private void checkRecord() {
		// For a non-standard board bestTime is -1, so this check fails for any non-negative
		// elapsed value and the result screen opens only for standard boards.
		if (bestTime > currentGame.getElapsed()) {
			openResultScreen();
		}
	}

	private void openResultScreen() {
		String levelName = getLevelName();
		// checkRecord calls this only when bestTime is not -1, which means a standard board, so
		// getLevelName returns a name on that path.
		if (levelName==null) throw new RuntimeException(String.format("Can't determine level for w = %s, h = %s, c = %s", currentGame.rows, currentGame.cols, currentGame.mineCount));
		BaseApplication application = (BaseApplication) getApplication();
		Intent i = new Intent(this, application.getScoresSubmitActivityClass());
		i.putExtra("level", levelName);
		i.putExtra("result", currentGame.getElapsed());
		i.putExtra("bbbv", currentGame.countRegions());
		i.putExtra("mines", Crypto.toHex(currentGame.packMines()));
		startActivityForResult(i, 1);
	}
	private String getLevelName() {
		String levelName = null;
		{
			int rows = currentGame.rows;
			int cols = currentGame.cols;
			int mineCount = currentGame.mineCount;
			if (rows == 8 && cols == 8 && mineCount == 10)
				levelName = "bg";
			else if (rows == 16 && cols == 16 && mineCount == 40)
				levelName = "im";
			else if (rows == 16 && cols == 30 && mineCount == 99)
				levelName = "ex";
		}
		return levelName;
	}
	
	/**
	 * With fewer than two cell sizes both buttons are hidden. With exactly two, zoom-out takes
	 * zoom-in's place at the right edge and only the direction that is possible is shown. With
	 * three, both buttons are shown side by side and enabled or disabled.
	 */
	final void updateZoomButtons() {
		int count = minefield.getCellSizesCount();
		if (count < 2) {
			zoomInButton.setVisibility(View.GONE);
			zoomOutButton.setVisibility(View.GONE);
		} else if (count < 3) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) zoomOutButton
					.getLayoutParams();
			lp.rightMargin = 3;
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// A subject of 0 clears the LEFT_OF rule that the three-size layout sets.
			lp.addRule(RelativeLayout.LEFT_OF, 0);
			
			zoomInButton.setVisibility(
					minefield.canZoomIn() ? View.VISIBLE : View.GONE);
			zoomOutButton.setVisibility(
					minefield.canZoomOut() ? View.VISIBLE : View.GONE);
		} else {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) zoomOutButton
					.getLayoutParams();
			lp.rightMargin = 0;
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			lp.addRule(RelativeLayout.LEFT_OF, ViewIds.zoomInButton);

			zoomInButton.setVisibility(View.VISIBLE);
			zoomOutButton.setVisibility(View.VISIBLE);
			zoomInButton.setEnabled(minefield.canZoomIn());
			zoomOutButton.setEnabled(minefield.canZoomOut());
		}
	}
	
	/**
	 * The timerRunning guard makes repeated calls, for example from both onMinesPlaced and
	 * onResume, harmless.
	 */
	final void startTimer() {
		if (!currentGame.timerRunning) {
			currentGame.startTimer();
			// Removing any queued tick first leaves at most one tick pending on the handler.
			handler.removeCallbacks(timerTask);
			handler.postDelayed(timerTask, getTimerDelay());
			updateTimeText();
		}
	}
	/**
	 * Ticks every 40 ms while the shown value is below 10000 in magnitude, which is about where
	 * formatTime shows two decimals, and every 90 ms after that.
	 */
	final long getTimerDelay() {
		return Math.abs(getElapsedTime())<10000 ? 40 : 90; 
	}
	private void stopTimer() {
		currentGame.stopTimer();
		handler.removeCallbacks(timerTask);
		updateTimeText();
	}
	
	/**
	 * In countdown mode this returns the time remaining: with bestTime 30000 and 31000 elapsed it
	 * gives -1000, which formatTime shows as "-1.00".
	 */
	private int getElapsedTime() {
		int time = currentGame.getElapsed();
		if (countdownMode) {
			if (bestTime != -1) {
				time = bestTime - time;
			} else {
				time = 999999 - time;
			}
		}
		return time;
	}
	
	final void toggleActionMode() {
		setMarkMode(!currentGame.markMode);
	}
	

	/**
	 * Freezes the timer, sets the face, and sends analytics events. Record checks happen only on
	 * wins; on a loss, details of the cell returned by findMistake are reported if there is one.
	 */
	public void onGameEnded() {
		stopTimer();
		newGameButton.setImageResource(currentGame.won ? DrawableIds.smile_winer : DrawableIds.smile_loser);
		String level = getLevelName();
		if (level == null) 
			level = "custom";
		EasyTracker.getTracker().trackEvent("Game", "Finished[level]", level, 0);
        boolean won = currentGame.won;
		EasyTracker.getTracker().trackEvent("Game", "Finished[result]", String.valueOf(won), 0);
        if (won) {
        	checkRecord();
        } else {
	        Cell mistake = currentGame.findMistake();
	        if (mistake != null) {
	        	EasyTracker tracker = EasyTracker.getTracker();
	        	tracker.trackEvent("WrongNumber", "Level", level, 0);
	        	tracker.trackEvent("WrongNumber", "DefActionIsMine", String.valueOf(currentGame.markMode), 0);
	        	tracker.trackEvent("WrongNumber", "X", String.valueOf(mistake.row), 0);
	        	tracker.trackEvent("WrongNumber", "Y", String.valueOf(mistake.col), 0);
	        	tracker.trackEvent("WrongNumber", "WasRestored", String.valueOf(currentGame.started), 0);
                tracker.trackEvent("WrongNumber", "AndroidVersion", android.os.Build.VERSION.RELEASE, 0);
                tracker.trackEvent("WrongNumber", "DeviceModel", android.os.Build.MODEL, 0);
                ParamsLoader paramsLoader = new ParamsLoader(this);
                tracker.trackEvent("WrongNumber", "APKSource", paramsLoader.getString("config_apk_source"), 0);
	        }
        }
	}

	/**
	 * Accepts every mine layout that Minefield proposes.
	 */
	public boolean acceptMinePlacement(Minefield game) {
		return true;
	}

	/**
	 * Clamps the flag counter to -99..999 so that "%03d" always yields three characters: -5 gives
	 * "-05" and 7 gives "007".
	 */
	public void onBoardChanged() {
		short remainingMines = currentGame.flagsLeft;
		if(remainingMines < -99) {
			remainingMines = -99;
		} else if (remainingMines > 999){
			remainingMines = 999;
		}
		minesText.setText(String.format("%03d", remainingMines));
	}

	public void onMinesPlaced() {
		startTimer();
	}
	
	
	/**
	 * Sets the text only when it changes, which avoids redundant updates on the frequent timer
	 * ticks.
	 */
	protected void updateTimeText() {
		String newVal = formatTime(getElapsedTime());
		if (!timeText.getText().toString().equalsIgnoreCase(newVal)) {
			timeText.setText(newVal);
		}
	}
	/*
	 * Volume keys
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both volume keys are consumed on press and release, so the system volume does not
		// change. Only ACTION_DOWN toggles, so each press flips the mode once.
		boolean handled = false;
		switch(event.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					toggleActionMode();
				}
				handled = true;
				break;
			default:
				handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	/**
	 * This is called from onResume so that a vibration setting changed elsewhere takes effect when
	 * the game returns.
	 */
	protected void loadVibration() { 
		SharedPreferences tempPrefs = getSharedPreferences("s", Context.MODE_PRIVATE);
		vibrationEnabled = tempPrefs.getBoolean("vbr", true);
		minefield.setVibratorEnabled(vibrationEnabled);
	}
	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.game);

		// prefs must exist before bindViews, which reads the zoom index from it.
		prefs = getSharedPreferences("lg", Context.MODE_PRIVATE);

		bindViews();

		// onPause sets "u" only for a game with mines placed that is not finished, so only such a
		// game is restored.
		if (prefs.getBoolean("u", false)) {
			restoreGame();
		} else {
			int rows = 8;
			int cols = 8;
			int mines = 10;
			boolean show = true;

			Intent i = getIntent();
			if (i != null) {
				Bundle b = i.getExtras();
				if (b != null) {
					// If the launching intent has no extras, the defaults give the 8x8 board with
					// 10 mines.
					rows = b.getInt("width", rows);
					cols = b.getInt("height", cols);
					mines = b.getInt("mines", mines);
				}
			}

			startNewGame(rows, cols, mines);

			SharedPreferences tempPrefs = getSharedPreferences("s", Context.MODE_PRIVATE);
			show = tempPrefs.getBoolean("sh", true);
			// The help dialog appears on each new launch unless "sh" has been turned off,
			// presumably through DontShowAgainListener.
			if (show)
				showDialog(3);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the dialogs: 1 offers to continue the saved game, 2 confirms discarding the
		// current game for a new one with the same size, and 3 is the help dialog. Unknown ids
		// return null.
		Dialog d = null;
		switch (id) {
		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(DrawableIds.icon);
			builder.setTitle(StringIds.continue_previous_game_title);
			builder.setMessage(StringIds.continue_previous_game_text);
			builder.setPositiveButton(StringIds.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							restoreGame();
						}
					});
			builder.setNegativeButton(StringIds.no, null);
			d = builder.create();
			break;
		case 2:
			builder = new AlertDialog.Builder(this);
			builder.setIcon(DrawableIds.icon);
			builder.setTitle(StringIds.new_game);
			builder.setMessage(StringIds.discard_current_game);
			builder.setPositiveButton(StringIds.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							startNewGame(currentGame.rows, currentGame.cols, currentGame.mineCount);
						}
					});
			builder.setNegativeButton(StringIds.no, null);
			d = builder.create();
			break;
		case 3:
			d = HelpDialog.createHelpDialog(this, new DontShowAgainListener(this));
			break;
		}
		return d;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping the timer here keeps time spent paused from counting toward the game.
		if(currentGame.minesPlaced && !currentGame.finished) {
			stopTimer();
		}
		SharedPreferences.Editor e = prefs.edit();

		// Clearing first removes an old "u" flag, so a finished or not-yet-started game is not
		// restored next time.
		e.clear();
		e.putInt("w", currentGame.rows);
		e.putInt("h", currentGame.cols);
		e.putInt("mc", currentGame.mineCount);

		if(currentGame.minesPlaced && !currentGame.finished) {
			e.putBoolean("u", true);
		}

		e.putFloat("sx", minefield.getVisibleRectLeft());
		e.putFloat("sy", minefield.getVisibleRectTop());
		e.putInt("zi", minefield.getCellSizeIndex());
		e.putBoolean("aim", currentGame.markMode);
		e.putString("s", currentGame.saveState());
		// commit writes synchronously, so the state is saved before the activity can be destroyed.
		e.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This restarts the timer that onPause stopped, but only for a game that is still in
		// progress.
		if(currentGame.minesPlaced && !currentGame.finished) {
			startTimer();
		}
		loadVibration();
	}

	@Override 
	protected void onStart() { 
	    super.onStart(); 
	    EasyTracker.getTracker().trackPageView("/game"); 
	} 

}
