/*
 * Tests the high score screens against a local HTTP server that each test starts from
 * stubs/config.json and stops afterwards. It covers the submit screen reached by winning a
 * beginner game, the tabbed table for each level with paging and a filter, the history dialog, and
 * errors when the server goes away. The RealTabs shadows make ScoresActivity build real tabs, and
 * the current tab's activity is the table under test. Scores are seeded through the server's own
 * scores_set endpoint, so the app reads them over HTTP.
 */
package com.sollenia.android.Minesweeper.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenia.android.Minesweeper.prof.base.ScoresSubmitActivityProf;
import com.sun.net.httpserver.HttpServer;

import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Activity.class, RealTabs.Manager.class })
public class ScoresTest {

	private HttpServer server;

	@Before
	public void startStandIn() throws Exception {
		server = StandIn.start("stubs/config.json");
	}

	@After
	public void stopStandIn() {
		StandIn.stop(server);
	}

	// Reads the whole answer: the \A delimiter matches only at the start of input, so next()
	// returns everything.
	private String call(String pathAndQuery) throws Exception {
		URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/api/" + pathAndQuery);
		try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}

	private void seed(String level, int count) throws Exception {
		for (int i = 1; i <= count; i++) {
			// Player i gets uid 1000+i, name Pi and time 20000+i*100, so P1 is fastest at 20100,
			// shown as 20.100. Every even i also carries comment hi and v=1, e.g. P2 and P4.
			call("scores_set.php?uid=" + (1000 + i) + "&l=" + level + "&r=" + (20000 + i * 100) + "&n=P" + i
					+ (i % 2 == 0 ? "&c=hi&v=1" : ""));
		}
	}

	// Static, so a test can close the scores activity that table last built.
	private static ActivityController<ScoresActivity> scores;

	private static ScoresTableActivity table(Level level) throws Exception {
		// The level code in the intent picks the tab that opens, and through RealTabs.Manager the
		// current activity is that tab's table.
		scores = Robolectric.buildActivity(ScoresActivity.class,
				new Intent().putExtra("INTENT_PARAM_DEFAULT_LEVEL", level.code)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return (ScoresTableActivity) scores.get().getLocalActivityManager().getCurrentActivity();
	}

	enum Level {
		BG("bg"), IM("im"), EX("ex");
		final String code;
		Level(String code) { this.code = code; }
	}

	private static ListView list(ScoresTableActivity table) {
		return (ListView) table.findViewById(ViewIds.listView);
	}

	private static ScoreRowView row(ScoresTableActivity table, int position) {
		ListView list = list(table);
		// Asks the adapter for a new row with no convertView, so a row can be read without laying
		// out the list.
		return (ScoreRowView) list.getAdapter().getView(position, null, list);
	}

	private static ScoresSubmitActivity submitScreen() throws Exception {
		GameActivity game = Play.startLevel(Play.menu(), ViewIds.beginnerButton);
		Play.tap(game, 3, 3);
		Play.openAllSafe(game);
		return Play.next(game, ScoresSubmitActivityProf.class).get();
	}

	@Test
	public void recordIsSubmittedKeptAndShownInItsTable() throws Exception {
		seed("bg", 3);
		ScoresSubmitActivity submit = submitScreen();
		TextView newPlace = (TextView) submit.findViewById(ViewIds.newResultTextView);
		StandIn.waitFor(() -> newPlace.getVisibility() == View.VISIBLE);
		// The new beginner result ranks above all three seeded times, and nothing has been sent
		// yet, so the current place shows '-'.
		assertEquals("1 place", newPlace.getText().toString());
		assertEquals("Your current place: -", ((TextView) submit.findViewById(ViewIds.currResultTextView)).getText().toString());
		assertFalse(submit.okButton.isEnabled());
		submit.nameEdit.setText("Ann");
		assertTrue(submit.okButton.isEnabled());
		((EditText) submit.findViewById(ViewIds.messageExitText)).setText("quick");
		submit.okButton.performClick();
		StandIn.waitFor(submit::isFinishing);

		Intent scores = shadowOf(submit).getNextStartedActivity();
		assertEquals(ScoresActivity.class.getName(), scores.getComponent().getClassName());
		assertEquals("bg", scores.getStringExtra("INTENT_PARAM_DEFAULT_LEVEL"));
		assertEquals("Your best time was added to the table", ShadowToast.getTextOfLatestToast());
		// The result the submit screen was started with is the value kept under br_bg after
		// sending.
		int result = submit.getIntent().getIntExtra("result", -1);
		assertEquals(result, submit.getSharedPreferences("s", 0).getInt("br_bg", 0));
		String uid = String.valueOf(submit.getSharedPreferences("s", 0).getInt("br_uid", 0));
		// br_uid holds the id the app sent; the server's answer for it must carry the name and
		// message typed above.
		assertTrue(call("scores_get.php?uid=" + uid + "&l=bg&c=10&v=1").contains("\"u\":" + uid + ",\"n\":\"Ann\",\"m\":\"quick\""));

		// With br_bg removed, a second win opens the submit screen again; it now reports the
		// stored place and fills in the saved name.
		submit.getSharedPreferences("s", 0).edit().remove("br_bg").commit();
		ScoresSubmitActivity again = submitScreen();
		StandIn.waitFor(() -> ((TextView) again.findViewById(ViewIds.currResultTextView)).getVisibility() == View.VISIBLE);
		assertEquals("Your current place: 1", ((TextView) again.findViewById(ViewIds.currResultTextView)).getText().toString());
		assertEquals("Ann", again.nameEdit.getText().toString());
	}

	@Test
	public void sendWithEmptyNameGoesBackToNameAndCancelAsksBeforeDiscarding() throws Exception {
		ScoresSubmitActivity submit = submitScreen();
		EditText message = (EditText) submit.findViewById(ViewIds.messageExitText);
		message.requestFocus();
		// Send from the message field while the name is empty moves focus to the name field
		// instead of sending.
		message.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertTrue(submit.nameEdit.hasFocus());
		submit.findViewById(ViewIds.cancelButton).performClick();
		AlertDialog discard = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(discard.isShowing());
		assertFalse(submit.isFinishing());
		// Cancel alone only asks; the screen finishes after the positive button and the idle that
		// runs the posted work.
		discard.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(submit.isFinishing());
	}

	@Test
	public void failedSubmitShowsNetworkErrorAndRetrySendsAgain() throws Exception {
		int port = server.getAddress().getPort();
		// Stopping the server before the submit screen opens makes its first request fail. The
		// restart reuses the same port, so the address the app uses reaches it again.
		StandIn.stop(server);
		ScoresSubmitActivity submit = submitScreen();
		StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText().equals("Retry"));
		server = StandInServer.start(port, "de", "stubs/config.json");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TextView newPlace = (TextView) submit.findViewById(ViewIds.newResultTextView);
		StandIn.waitFor(() -> newPlace.getVisibility() == View.VISIBLE);
	}

	@Test
	public void cancelledRequestReportsNothing() throws Exception {
		java.util.List<String> answers = new java.util.ArrayList<>();
		// The callback records each id with its body; cancelling 1 right after submit must keep
		// its answer out, while 2 gets an empty data list.
		RequestManager manager = new RequestManager((id, body) -> answers.add(id + " " + body));
		manager.submit(1, "http://scores.example/api/scores_get.php?uid=0&l=bg&c=1");
		manager.submit(2, "http://scores.example/api/scores_get.php?uid=0&l=im&c=1");
		manager.cancel(1);
		assertTrue(manager.isRunning(2) && !manager.isRunning(1));
		StandIn.waitFor(() -> !manager.hasRunning());
		// The sleep and the idle give a late answer for id 1 time to arrive and be delivered on
		// the main looper before the list is checked.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(java.util.List.of("2 {\"ts\":0,\"data\":[]}"), answers);
	}

	@Test
	public void tableOpensOnDefaultLevelAndLoadsMoreAsItScrolls() throws Exception {
		seed("im", 200);
		ScoresTableActivity table = table(Level.IM);
		ListView list = list(table);
		// The count is the full 200 while only loaded rows are non-null; the first load covers
		// rows 0 to 127, so row 128 is still null.
		StandIn.waitFor(() -> list.getAdapter().getCount() == 200 && ((ScoresAdapter) list.getAdapter()).getScoreAt(64) != null);
		ScoresAdapter adapter = (ScoresAdapter) list.getAdapter();
		assertEquals("P1", adapter.getScoreAt(0).name);
		assertTrue(adapter.getScoreAt(127) != null && adapter.getScoreAt(128) == null);
		// Selecting row 120 and laying out the list nears the end of the loaded rows, which must
		// load further rows up to 191, i.e. 64 more after 128.
		list.setSelection(120);
		list.layout(0, 0, list.getWidth(), list.getHeight());
		StandIn.waitFor(() -> adapter.getScoreAt(191) != null);
	}

	@Test
	public void rowsShowPlaceFlagNameCommentAgeTimeBadgeAndOwnPlace() throws Exception {
		seed("ex", 60);
		// br_uid 1040 makes P40, at position 39, the user's own row. It gets the 0xCCFF8200
		// background, and laying out a list 400 high scrolls it into view with 36 as the first
		// visible position.
		RuntimeEnvironment.getApplication().getSharedPreferences("s", 0).edit().putInt("br_uid", 1040).commit();
		ScoresTableActivity table = table(Level.EX);
		StandIn.waitFor(() -> list(table).getAdapter().getCount() == 60 && FlagCache.getFlag("de") != null);
		ScoreRowView first = row(table, 0), second = row(table, 1);
		assertEquals("1", ((TextView) first.findViewById(ViewIds.positionTextView)).getText().toString());
		assertEquals("P1", ((TextView) first.findViewById(ViewIds.nameTextView)).getText().toString());
		TextView comment = (TextView) first.findViewById(ViewIds.messageTextView);
		assertEquals("no comment", comment.getText().toString());
		// Only the italic bit is compared, so a bold italic face also passes.
		assertEquals(Typeface.ITALIC, comment.getTypeface().getStyle() & Typeface.ITALIC);
		assertEquals("hi", ((TextView) second.findViewById(ViewIds.messageTextView)).getText().toString());
		assertTrue(((TextView) first.findViewById(ViewIds.timeAgoTextView)).getText().toString().endsWith(" ago]"));
		assertEquals("20.100", ((TextView) first.findViewById(ViewIds.timeTextView)).getText().toString());
		assertEquals(View.GONE, first.findViewById(ViewIds.verifiedImageView).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(ViewIds.verifiedImageView).getVisibility());
		assertNotNull(((android.graphics.drawable.BitmapDrawable) ((ImageView) first.findViewById(ViewIds.countryImageView)).getDrawable()).getBitmap());
		assertEquals(0xCCFF8200, ((android.graphics.drawable.ColorDrawable) row(table, 39).getBackground()).getColor());
		list(table).layout(0, 0, 320, 400);
		assertEquals(36, list(table).getFirstVisiblePosition());
		assertEquals(list(table).getChildAt(0).getHeight(), ((ScoresAdapter) list(table).getAdapter()).rowHeight);
	}

	@Test
	public void onlyVerifiedLabelReloadsWithVerifiedEntries() throws Exception {
		seed("bg", 6);
		ScoresTableActivity table = table(Level.BG);
		StandIn.waitFor(() -> list(table).getAdapter().getCount() == 6);
		// Clicking the label, not the box, ticks the box and reloads. Only even seeds have v=1, so
		// 3 of the 6 remain and P2 comes first.
		table.findViewById(ViewIds.onlyVerifiedTextView).performClick();
		assertTrue(table.onlyVerifiedCheckBox.isChecked());
		StandIn.waitFor(() -> list(table).getAdapter().getCount() == 3);
		assertEquals("P2", ((ScoresAdapter) list(table).getAdapter()).getScoreAt(0).name);
	}

	@Test
	public void menuGoesToEndAndBackToBegin() throws Exception {
		seed("bg", 300);
		ScoresTableActivity table = table(Level.BG);
		ScoresAdapter adapter = (ScoresAdapter) list(table).getAdapter();
		// Waiting until no load runs keeps an earlier page's answer from landing after gotoEnd.
		StandIn.waitFor(() -> adapter.getCount() == 300 && !table.scoresLoader.hasRunning());
		shadowOf(table).clickMenuItem(ViewIds.gotoEnd);
		StandIn.waitFor(() -> adapter.getScoreAt(299) != null);
		// The jump loads the last rows and leaves row 0 unloaded; gotoBegin must load it again.
		assertTrue(adapter.getScoreAt(0) == null);
		shadowOf(table).clickMenuItem(ViewIds.gotoBegin);
		StandIn.waitFor(() -> adapter.getScoreAt(0) != null);
	}

	@Test
	public void rowTapShowsPlayersHistory() throws Exception {
		seed("im", 2);
		// A slower second result for uid 1001 gives P1 two history entries; the newest is the
		// table's first row, showing '2.' and 30.000.
		call("scores_set.php?uid=1001&l=im&r=30000&n=P1");
		ScoresTableActivity table = table(Level.IM);
		StandIn.waitFor(() -> list(table).getAdapter().getCount() == 2);
		table.onItemClick(list(table), null, 0, 0);
		StandIn.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(ViewIds.countryTextView) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		AlertDialog history = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("P1", ((TextView) history.findViewById(ViewIds.nameTextView)).getText().toString());
		assertEquals("Germany", ((TextView) history.findViewById(ViewIds.countryTextView)).getText().toString());
		android.widget.TableRow newest = (android.widget.TableRow) ((android.widget.TableLayout) history.findViewById(ViewIds.tableLayout)).getChildAt(0);
		assertEquals("2.", ((TextView) newest.getChildAt(0)).getText().toString());
		assertEquals("30.000", ((TextView) newest.getChildAt(1)).getText().toString());
		assertEquals(View.GONE, history.findViewById(ViewIds.ellipsisTextView).getVisibility());

		// Leaving the screen during a history request: the late answer must not show it.
		history.dismiss();
		table.onItemClick(list(table), null, 1, 0);
		scores.pause().stop().destroy();
		// The 500 ms leave time for the second history answer to come back before the idle
		// delivers it.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(history.isShowing());
	}

	@Test
	public void learnMoreExplainsVerifiedResults() throws Exception {
		seed("bg", 1);
		ScoresTableActivity table = table(Level.BG);
		StandIn.waitFor(() -> list(table).getAdapter().getCount() == 1);
		table.findViewById(ViewIds.learnMoreButton).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof VerifiedDialog);
		assertTrue(((TextView) dialog.findViewById(ViewIds.textView)).getText().toString().startsWith("A verified result"));
	}

	@Test
	public void unreachableServerOffersRetryAndCancelLeaves() throws Exception {
		seed("bg", 1);
		int port = server.getAddress().getPort();
		StandIn.stop(server);
		ScoresTableActivity table = table(Level.BG);
		// loadFailed is set when the table's request fails, and the error dialog raised for it is
		// the latest one.
		StandIn.waitFor(() -> table.loadFailed);
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		server = StandInServer.start(port, "de", "stubs/config.json");
		seed("bg", 2);
		// The positive button retries against the restarted server, which must show the two rows
		// seeded there.
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(() -> list(table).getAdapter().getCount() == 2);

		StandIn.stop(server);
		ScoresTableActivity other = table(Level.EX);
		StandIn.waitFor(() -> other.loadFailed);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(other.isFinishing());
	}
}
