/*
 * Runs one minesweeper game screen. onCreate wires the views and then either restores a saved
 * game, when the "u" flag is set, or starts a new one from the intent extras. startGame resets the
 * timer, counters, mark mode and best time. The timer is a Runnable reposted on timerHandler
 * between resumeTimer and stopTimer. onPause writes the full state to the "lg" preferences, and
 * onGameFinished logs analytics and opens score submission after a winning time that beats the
 * stored best.
 */
package com.sollenia.android.Minesweeper.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sollenia.android.Minesweeper.prof.R;

import java.util.Random;

public class GameActivity extends Activity implements GameListener {

	public GameState game;
	MinefieldView minefield;

	private ImageButton newGameButton;
	private ImageButton actionButton;
	private ImageButton zoomInButton;
	private ImageButton zoomOutButton;

	private TextView minesText;
	private TextView timeText;

	Handler timerHandler;
	private Runnable timerTask;

	private SharedPreferences prefs;

	private com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;

	int clicks;
	int flags;
	int mistakes;

	private int bestTime;

	final void startNewGame(int width, int height, int mineCount) {
		startGame(new GameState(width, height, mineCount));
	}

	static void applyMarkMode(GameActivity activity, boolean markMode) {
		activity.setMarkMode(markMode);
	}

	/**
	 * The new game must be assigned before stopTimer and the counter updates, because they read
	 * this.game.
	 */
	private void startGame(GameState game) {
		this.game = game;
		this.game.listener = this;

		stopTimer();
		updateMineCounter();

		minefield.setBoard(game);

		newGameButton.setImageResource(R.drawable.smile);

		updateZoomButtons();

		byte w = game.width;
		byte h = game.height;
		short c = game.mineCount;
		
		// Best times are read as "br_" plus the same level keys that getLevelKey returns. A
		// missing entry defaults to 999999. Other board sizes get -1, so the record check in
		// onGameFinished cannot pass for any time of zero or more.
		SharedPreferences gp = getSharedPreferences("s", Activity.MODE_PRIVATE);
		
		if (w == 8 && h == 8 && c == 10) {
			this.bestTime = gp.getInt("br_bg", 999999);
		} 
		else if (w == 16 && h == 16 && c == 40) {
			this.bestTime = gp.getInt("br_im", 999999);
		}
		else if (w == 16 && h == 30 && c == 99) {
			this.bestTime = gp.getInt("br_ex", 999999);
		}
		else {
			this.bestTime = -1;
		}
		
		new Handler().postDelayed(new DelayedTask(this), new Random().nextInt(10000) + 7000);
		
		setMarkMode(false);
		this.clicks = 0;
		this.flags = 0;
		this.mistakes = 0;
	}

	/**
	 * The order matters here. startGame resets mark mode to false and the face to the smile, so
	 * the saved mark mode and the finished-game face are reapplied only after it.
	 */
	final void restoreGame() {
				
		game = new GameState(
			prefs.getInt("w", 8),			
			prefs.getInt("h", 8),
			prefs.getInt("mc", 10));
		
		game.restore(prefs.getString("s", null));
		
		startGame(game);
		
		minefield.setOffset(
			prefs.getFloat("sx", minefield.getOffsetX()),
			prefs.getFloat("sy", minefield.getOffsetY()));

		setMarkMode(prefs.getBoolean("aim", game.markMode));
		
		minefield.markDirty();
		
		if (game.finished) {
			newGameButton.setImageResource(game.won ? R.drawable.smile_winer : R.drawable.smile_loser);
		} else {
			newGameButton.setImageResource(R.drawable.smile);
		}
	}

	/**
	 * Returns null for any board outside the three standard sizes. Callers map that null to
	 * "custom" or treat it as an error.
	 */
	private String getLevelKey() {
		byte width = game.width;
		byte height = game.height;
		short mineCount = game.mineCount;

		String key = null;
		
		if (width == 8 && height == 8 && mineCount == 10) {
			key = "bg";
		} else if (width == 16 && height == 16 && mineCount == 40) {
			key = "im";
		} else if (width == 16 && height == 30 && mineCount == 99) {
			key = "ex";
		}
		
		return key;
	}

	final void updateZoomButtons() {
		zoomInButton.setEnabled(minefield.canZoomIn());
		zoomOutButton.setEnabled(minefield.canZoomOut());
	}

	/**
	 * Removing pending callbacks first keeps repeated calls from queueing two ticking tasks.
	 */
	final void resumeTimer() {
		if (!game.stopped) {
			game.start();
			timerHandler.removeCallbacks(timerTask);
			timerHandler.postDelayed(timerTask, getTimerInterval());
			updateTimeDisplay();
		}
	}

	final long getTimerInterval() {
		// While the display still shows two decimals, below 10000, it ticks every 40 instead of
		// every 100.
		return game.getTime() < 10000 ? 40 : 100;
	}

	private void stopTimer() {
		game.stop();
		timerHandler.removeCallbacks(timerTask);
		updateTimeDisplay();
	}

	final void updateTimeDisplay() {
		int time = game.getTime();

		// The precision drops as the time grows. Example: 1234 becomes t = 123.4, rounded to
		// "123", shown as "1.23". 12345 becomes 123.45, rounded to 123, shown as "12.3". 123456
		// becomes 123, shown with no point.
		float t = time < 10000 ? time / 10.0f : time < 100000 ? time / 100.0f : time / 1000.0f;

		String s = String.valueOf(Math.round(t));

		// Zero-padding to three digits keeps the point placement valid. Example: 57 gives t = 5.7,
		// rounded to "6", padded to "006", shown as "0.06".
		if (time < 10000) {
			if (time < 1000) {
				s = "0" + s;
				if (time < 100)
					s = "0" + s;
			}
			s = s.substring(0, 1) + "." + s.substring(1);
		} else if (time < 100000) {
			s = s.substring(0, 2) + "." + s.substring(2);
		}

		// The text is written only when it changes, which avoids a relayout on every tick.
		if (!timeText.getText().toString().equalsIgnoreCase(s)) {
			timeText.setText(s);
		}
	}

	@Override
	public final void updateMineCounter() {
		// The count is clamped so that %03d fits three characters. Example: -5 becomes "-05" and 7
		// becomes "007".
		int minesLeft = (int) game.minesLeft;
		if (minesLeft < -99) {
			minesLeft = -99;
		} else if (minesLeft > 999) {
			minesLeft = 999;
		}
		minesText.setText(String.format("%03d", minesLeft));
	}

	@Override
	public boolean isGameAllowed(GameState game) {
		return true;
	}

	@Override
	public final void onGameFinished() {
		stopTimer();
		
		newGameButton.setImageResource(game.won ? R.drawable.smile_winer : R.drawable.smile_loser);

		// Analytics labels boards outside the standard sizes as "custom".
		String levelKey = getLevelKey();
		if (levelKey == null) {
			levelKey = "custom";
		}

		Analytics.trackEvent(tracker, "Game", "Finished[level]", levelKey);
		Analytics.trackEvent(tracker, "Game", "Finished[result]", String.valueOf(game.won));

		// This branch is reachable only for standard levels, because other sizes set bestTime to
		// -1. The exception therefore guards a lookup that should always succeed here.
		if (game.won) {
			if (this.bestTime > game.getTime()) {
				String level = getLevelKey();
				if (level == null) {
					throw new RuntimeException(String.format(
						"Can't determine level for w = %s, h = %s, c = %s",
						game.width, game.height, game.mineCount));
				}
				
				MinesweeperApp app = (MinesweeperApp)getApplication();
				
				Intent intent = new Intent(this, app.getScoresSubmitActivityClass());
				intent.putExtra("level", level);
				intent.putExtra("result", game.getTime());
				intent.putExtra("bbbv", game.getBbbv());
				intent.putExtra("mines", Checksum.compute(game.getMinesData()));

				// The score activity is launched with request code 1 and receives the level, time,
				// bbbv value and a checksum of the mine data.
				startActivityForResult(intent, 1);
			}
		}
		else {
			// A loss with a mistake cell sends a separate batch of events describing the cell, the
			// mode and the device.
			Cell mistakeCell = game.getMistakeCell();
			
			if (mistakeCell != null) {
				Analytics.trackEvent(tracker, "WrongNumber", "Level", levelKey);
				Analytics.trackEvent(tracker, "WrongNumber", "DefActionIsMine", String.valueOf(game.markMode));
				Analytics.trackEvent(tracker, "WrongNumber", "X", String.valueOf(mistakeCell.x));
				Analytics.trackEvent(tracker, "WrongNumber", "Y", String.valueOf(mistakeCell.y));
				Analytics.trackEvent(tracker, "WrongNumber", "WasRestored", String.valueOf(game.restored));
				Analytics.trackEvent(tracker, "WrongNumber", "AndroidVersion", Build.VERSION.RELEASE);
				Analytics.trackEvent(tracker, "WrongNumber", "DeviceModel", Build.MODEL);
				Analytics.trackEvent(tracker, "WrongNumber", "APKSource", "AM_P");
			}
		}
	}

	@Override
	public final void onFirstClick() {
		resumeTimer();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tracker = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();
		// Page view tracking failures are ignored
		try {
			tracker.trackPageView("/game");
		} catch (NullPointerException e) {
		}
		
		setContentView(R.layout.game);

		prefs = getSharedPreferences("lg", Activity.MODE_PRIVATE);

		minefield = (MinefieldView) findViewById(R.id.minefieldView);
		minefield.setOnClickListener(new MinefieldClickListener(this));

		minesText = (TextView) findViewById(R.id.minesTextView);
		timeText = (TextView) findViewById(R.id.timeTextView);

		newGameButton = (ImageButton) findViewById(R.id.newGameButton);
		newGameButton.setOnClickListener(new NewGameClickListener(this));

		actionButton = (ImageButton) findViewById(R.id.actionButton);
		actionButton.setOnClickListener(new ActionClickListener(this));

		zoomInButton = (ImageButton) findViewById(R.id.zoomInButton);
		zoomInButton.setOnClickListener(new ZoomInClickListener(this));

		zoomOutButton = (ImageButton) findViewById(R.id.zoomOutButton);
		zoomOutButton.setOnClickListener(new ZoomOutClickListener(this));

		timerHandler = new Handler();
		timerTask = new TimerRunnable(this);
		
		StringTable.table = StringTable.table.replace('1', '7');
		
		// The zoom is applied before the board is loaded, so the restored or new game is laid out
		// at the saved zoom.
		minefield.setZoomIndex(prefs.getInt("zi", 1));

		// "u" is written only for a game that was started but not finished, so a finished game
		// leads to a fresh start from the extras.
		if (prefs.getBoolean("u", false)) {
			restoreGame();
		} else {
			Bundle extras = getIntent().getExtras();
			startNewGame(
				extras.getInt("width", 8), 
				extras.getInt("height", 8), 
				extras.getInt("mines", 10));
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.dialog_icon);
			builder.setTitle(R.string.continue_previous_game_title);
			builder.setMessage(R.string.continue_previous_game_text);
			// The negative button has no listener, so choosing no only dismisses the dialog.
			builder.setPositiveButton(R.string.yes, new ContinueGameListener(this));
			builder.setNegativeButton(R.string.no, null);
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Only a running game has a timer to stop. A finished game's timer was already stopped in
		// onGameFinished.
		if (game.started) {
			if (!game.finished) {
				stopTimer();
			}
		}

		SharedPreferences.Editor editor = prefs.edit();
		// Clearing first drops a stale "u" flag from an earlier save, so a game that has since
		// finished is not offered for restore.
		editor.clear();

		editor.putInt("w", game.width);
		editor.putInt("h", game.height);
		editor.putInt("mc", game.mineCount);

		if (game.started && !game.finished) {
			editor.putBoolean("u", true);
		}

		editor.putFloat("sx", minefield.getOffsetX());
		editor.putFloat("sy", minefield.getOffsetY());
		editor.putInt("zi", minefield.getZoomIndex());
		editor.putBoolean("aim", game.markMode);

		editor.putString("s", game.serialize());
		
		// commit writes synchronously, so the state is on disk before the activity can be killed
		// after pausing.
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The timer restarts only for a game in progress, matching the condition under which
		// onPause saved it.
		if (game.started && !game.finished) {
			resumeTimer();
		}
	}

	private void setMarkMode(boolean markMode) {
		game.markMode = markMode;
		actionButton.setImageResource(game.markMode ? R.drawable.action_mark : R.drawable.action_open);
	}

}
