/*
 * Exercises the main menu through Play.menu(), which launches it as the launcher would, and checks
 * where each control leads. It covers continue visibility driven by the lg preference, the layout
 * of a short landscape screen, the scores and help buttons, the about dialog's feedback chooser,
 * the toggle items, the zoom dialog and its effect on a game, seasonal snow, and the settings
 * moved at each start. Steps share state only through named SharedPreferences files, read and
 * written with prefs.
 */
package com.sollenia.android.Minesweeper.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenia.android.Minesweeper.prof.base.AdjustZoomDialog;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Opens the file on the Robolectric application with mode 0 (MODE_PRIVATE), the same per-name
	 * file the activities get, so values written here are what the next launch reads.
	 */
	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	/**
	 * Runs create and then prepare on a fresh RoboMenu, as Android does before showing a menu, so
	 * the title returned is the one a user would see for the current settings.
	 */
	private static String title(MainMenuActivity menu, int item) {
		Menu options = new RoboMenu(menu);
		menu.onCreateOptionsMenu(options);
		menu.onPrepareOptionsMenu(options);
		return options.findItem(item).getTitle().toString();
	}

	@Test
	public void continueShowsOnlyWhileGameIsUnfinished() throws Exception {
		MainMenuActivity menu = Play.menu();
		assertEquals(View.GONE, menu.findViewById(ViewIds.continueGame).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(ViewIds.logoImageView).getVisibility());
		assertEquals(DrawableIds.menu_bg, shadowOf(menu.findViewById(ViewIds.adViewParent).getBackground()).getCreatedFromResId());
		// Only a menu launched after u is set in lg is checked; the menu launched first keeps its
		// own state.
		prefs("lg").edit().putBoolean("u", true).commit();
		assertEquals(View.VISIBLE, Play.menu().findViewById(ViewIds.continueGame).getVisibility());
	}

	/**
	 * The qualifiers give a landscape screen of 480x320 dp, low enough that the menu drops the
	 * logo and hint and uses the landscape background.
	 */
	@Test
	@Config(qualifiers = "w480dp-h320dp-land")
	public void lowLandscapeScreenHidesLogoAndHintAndTakesLandscapeBackground() throws Exception {
		MainMenuActivity menu = Play.menu();
		assertEquals(View.GONE, menu.findViewById(ViewIds.logoImageView).getVisibility());
		assertEquals(View.GONE, menu.findViewById(ViewIds.textViewUseMenu).getVisibility());
		assertEquals(DrawableIds.menu_bg_land, shadowOf(menu.findViewById(ViewIds.adViewParent).getBackground()).getCreatedFromResId());
	}

	@Test
	public void highscoresButtonOpensScoresScreen() throws Exception {
		MainMenuActivity menu = Play.menu();
		// The click runs its listener at once; the shadow records the intent it asks for instead
		// of starting the activity.
		menu.findViewById(ViewIds.highscoresButton).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(ScoresActivity.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void helpButtonShowsHelpTextAndLabelledPicture() throws Exception {
		MainMenuActivity menu = Play.menu();
		menu.findViewById(ViewIds.helpButton).performClick();
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertTrue(((TextView) help.findViewById(ViewIds.helpTextView)).getText().toString().startsWith("Goal:"));
		BitmapDrawable picture = (BitmapDrawable) ((ImageView) help.findViewById(ViewIds.gameImageView)).getDrawable();
		assertEquals(480, picture.getBitmap().getHeight());
		assertEquals(View.GONE, help.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void aboutShowsVersionAndSendsFeedbackThroughChooser() throws Exception {
		MainMenuActivity menu = Play.menu();
		shadowOf(menu).clickMenuItem(ViewIds.about);
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Version 2.1", ((TextView) about.findViewById(ViewIds.versionTextView)).getText().toString());
		about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs anything the click posted before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" (local)"));
	}

	@Test
	public void vibrationAndCountdownItemsFlipTheirSettingAndTitle() throws Exception {
		MainMenuActivity menu = Play.menu();
		// With no s file yet, vibration reads as on and countdown as off, so the titles offer the
		// opposite. The defaults passed to getBoolean below are the opposite of the expected
		// values, so each check fails if its key was never written.
		assertEquals("Turn vibration off", title(menu, ViewIds.toggleVibration));
		assertEquals("Turn countdown on", title(menu, ViewIds.toggleCountdown));
		shadowOf(menu).clickMenuItem(ViewIds.toggleVibration);
		shadowOf(menu).clickMenuItem(ViewIds.toggleCountdown);
		assertFalse(prefs("s").getBoolean("vbr", true));
		assertTrue(prefs("s").getBoolean("cdn", false));
		assertEquals("Turn vibration on", title(menu, ViewIds.toggleVibration));
		assertEquals("Turn countdown off", title(menu, ViewIds.toggleCountdown));
	}

	@Test
	public void adjustZoomKeepsOneLevelSavesShowsSavedAndResets() throws Exception {
		MainMenuActivity menu = Play.menu();
		shadowOf(menu).clickMenuItem(ViewIds.adjustZoom);
		AdjustZoomDialog dialog = (AdjustZoomDialog) ShadowDialog.getLatestDialog();
		CheckBox[] boxes = { (CheckBox) dialog.findViewById(ViewIds.zoom0CheckBox),
				(CheckBox) dialog.findViewById(ViewIds.zoom1CheckBox), (CheckBox) dialog.findViewById(ViewIds.zoom2CheckBox) };
		ExtSeekBar bar = (ExtSeekBar) dialog.findViewById(ViewIds.zoom2SeekBar);
		// The third level's seek bar spans 10 to 60 and starts at 56 while nothing is saved.
		assertEquals(10, bar.getMin());
		assertEquals(60, bar.getMax());
		assertEquals(56, bar.getValue());
		// Unchecking all three leaves the last box checked, because the dialog keeps at least one
		// level; the first level's seek bar is disabled with its box.
		boxes[0].setChecked(false);
		boxes[1].setChecked(false);
		boxes[2].setChecked(false);
		assertTrue(boxes[2].isChecked());
		assertFalse(((ExtSeekBar) dialog.findViewById(ViewIds.zoom0SeekBar)).isEnabled());
		bar.setValue(44);
		// Positive stores the bar's 44 under zmvl2, and the dialog is gone once the looper has
		// idled.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(44, prefs("s").getInt("zmvl2", 0));

		// With one level kept, the game offers a single cell size and hides zoom in. Dividing the
		// scroll range by the 8 cells of a beginner row gives the saved size, e.g. 352 / 8 = 44.
		GameActivity game = Play.startLevel(menu, ViewIds.beginnerButton);
		assertEquals(1, game.minefield.getCellSizesCount());
		assertEquals(View.GONE, game.findViewById(ViewIds.zoomInButton).getVisibility());
		assertEquals(44, game.minefield.computeHorizontalScrollRange() / 8);

		// Robolectric's showDialog prepares a managed dialog only when it creates it; Android does
		// it at each show.
		shadowOf(menu).clickMenuItem(ViewIds.adjustZoom);
		menu.onPrepareDialog(101, dialog);
		assertFalse(boxes[0].isChecked());
		assertEquals(44, bar.getValue());
		// Reset removes zmvl2 and closes at once, with no idle needed; the next prepare brings
		// back the first box and the default 56.
		dialog.findViewById(ViewIds.resetButton).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(prefs("s").contains("zmvl2"));
		shadowOf(menu).clickMenuItem(ViewIds.adjustZoom);
		menu.onPrepareDialog(101, dialog);
		assertTrue(boxes[0].isChecked());
		assertEquals(56, bar.getValue());
	}

	@Test
	public void holidaySnowFallsOverMenuFromMidDecemberToEarlyJanuary() throws Exception {
		// Same window as the test name, inclusive at both ends: December 14 gives false, December
		// 15 and January 5 give true. Computing the expectation from today's date lets the test
		// pass all year.
		Calendar now = Calendar.getInstance();
		int month = now.get(Calendar.MONTH), day = now.get(Calendar.DAY_OF_MONTH);
		boolean holiday = (month == Calendar.DECEMBER && day >= 15) || (month == Calendar.JANUARY && day <= 5);
		ActivityController<? extends Activity> controller = Play.launch();
		MainMenuActivity menu = (MainMenuActivity) controller.get();
		ViewGroup root = (ViewGroup) menu.findViewById(ViewIds.rootLayout);
		// When present, the snow view is the root's last child, so it draws over the rest of the
		// menu.
		View top = root.getChildAt(root.getChildCount() - 1);
		assertEquals(holiday, top instanceof ParticleView);
		assertEquals(holiday ? DrawableIds.new_year_icon : DrawableIds.icon,
				shadowOf(((ImageView) menu.findViewById(ViewIds.logoImageView)).getDrawable()).getCreatedFromResId());

		// The snow stops when the menu closes; on other days the test lets it fall as the menu does.
		ParticleView snow = holiday ? (ParticleView) top : new ParticleView(menu);
		if (!holiday) {
			root.addView(snow);
			snow.startAnimation();
		}
		// After destroy, any further invalidate would mean the animation still runs; the flag is
		// cleared and the looper is given a second in which new frames would request one.
		controller.pause().stop().destroy();
		shadowOf(snow).clearWasInvalidated();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(shadowOf(snow).wasInvalidated());
	}

	@Test
	public void eachStartCountsLaunchAndMovesOldSettings() throws Exception {
		// The keys are in the old format in two files. One start moves them into s and br and
		// empties both files: BG_TIME 12 becomes bt 12000, HELP_ON_STARTUP false becomes sh false
		// and RATEIT_OFFER true becomes wro true.
		prefs("SETTINGS_BEST_RESULTS").edit().putString("LAST_NAME", "Ann").putInt("BG_TIME", 12)
				.putBoolean("HELP_ON_STARTUP", false).putBoolean("RATEIT_OFFER", true).commit();
		prefs("MINESWEEPER_SETTINGS_GAME").edit().putInt("WIDTH", 12).commit();
		Play.menu();
		assertEquals("Ann", prefs("s").getString("br_un", null));
		assertFalse(prefs("s").getBoolean("sh", true));
		assertTrue(prefs("s").getBoolean("wro", false));
		assertEquals(12000, prefs("br").getInt("bt", 0));
		assertTrue(prefs("SETTINGS_BEST_RESULTS").getAll().isEmpty());
		assertTrue(prefs("MINESWEEPER_SETTINGS_GAME").getAll().isEmpty());
		// Each start sets vc to 21 and raises lc by one. lc is read before the second launch, so
		// the check holds whatever count earlier launches left.
		assertEquals(21, prefs("s").getInt("vc", 0));
		int launches = prefs("s").getInt("lc", 0);
		Play.menu();
		assertEquals(launches + 1, prefs("s").getInt("lc", 0));
	}
}
