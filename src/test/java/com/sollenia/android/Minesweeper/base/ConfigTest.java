/*
 * Robolectric tests of the startup config exchange. Each test writes a JSON answer to a file
 * served by a local HTTP server, launches the main menu through Play, and checks the logged
 * request, the app_config preferences and the dialogs on screen. System.out is captured into log
 * so that requests can count the GET lines printed there.
 */
package com.sollenia.android.Minesweeper.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	private HttpServer server;
	private File config;
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private PrintStream out;

	@Before
	public void startStandIn() throws Exception {
		config = File.createTempFile("config", ".json");
		// The server gets the file path, so a later write to config changes what the next request
		// receives.
		server = StandIn.start(config.getPath());
		out = System.out;
		// Autoflush sends each printed line to log at once, so waits on other threads see new
		// requests without delay.
		System.setOut(new PrintStream(log, true));
	}

	@After
	public void stopStandIn() {
		System.setOut(out);
		StandIn.stop(server);
		config.delete();
	}

	private void serve(String... entries) throws Exception {
		// Builds {"config": [{"name": n, "value": v}, ...]} from name-value pairs, which must come
		// in pairs. Quotes inside a value are escaped, so JSON text such as STARTUP_MESSAGE can
		// travel as a string value.
		StringBuilder json = new StringBuilder("{\"config\": [");
		for (int i = 0; i < entries.length; i += 2) {
			json.append(i > 0 ? "," : "").append("{\"name\": \"").append(entries[i]).append("\", \"value\": \"")
					.append(entries[i + 1].replace("\"", "\\\"")).append("\"}");
		}
		Files.writeString(config.toPath(), json.append("]}").toString());
	}

	private int requests() {
		// Limit -1 keeps trailing empty pieces, so the piece count is always the match count plus
		// one; a log with two GET lines splits into 3 pieces.
		return log.toString().split("GET http://config.example/api/startup", -1).length - 1;
	}

	private static SharedPreferences appConfig() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("app_config", 0);
	}

	private static AlertDialog shown() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// A dismissed latest dialog counts as none, so assertions see only what is on screen.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private static MainMenuActivity menuWithConfig(String key) throws Exception {
		MainMenuActivity menu = Play.menu();
		// Waits until key appears in app_config, which shows the startup answer was applied.
		StandIn.waitFor(() -> appConfig().contains(key));
		return menu;
	}

	@Test
	public void startSendsItsDataAndKeepsTheAnswersKeys() throws Exception {
		serve("A", "1", "B", "2");
		menuWithConfig("B");
		// Pins the order and format of every query field, and the trailing \s requires that
		// nothing follows dist_channel on the logged line.
		assertTrue(log.toString().matches("(?s).*GET http://config\\.example/api/startup\\?app_id=1&device_id=[^&]*&install_id=-?\\d+&install_date=\\d+"
				+ "&launches_cnt=1&app_version=21&language=[a-z]{2}_[A-Z]{2}&dist_channel=local\\s.*"));
		assertEquals("1", appConfig().getString("A", null));
		serve("A", "3");
		menuWithConfig("A");
		StandIn.waitFor(() -> "3".equals(appConfig().getString("A", null)));
		// A second answer without B removes it, so app_config mirrors the latest answer instead of
		// accumulating keys.
		assertFalse(appConfig().contains("B"));
	}

	@Test
	public void unreadableAnswerIsAskedForAgainWithDoublingDelayFiveTimes() throws Exception {
		Files.writeString(config.toPath(), "not json");
		Play.menu();
		StandIn.waitFor(() -> requests() == 1);
		// Expected gaps before requests 2 to 6 are 10, 20, 40, 80 and 160 seconds. One second
		// short of each gap, the count must still be the previous one.
		for (int delay = 10, n = 2; n <= 6; delay *= 2, n++) {
			// A real sleep gives the request thread time to finish before the main looper's
			// virtual clock moves on.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(delay - 1));
			assertEquals(n - 1, requests());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			final int expected = n;
			StandIn.waitFor(() -> requests() == expected);
		}
		Thread.sleep(300);
		// After the fifth retry, even a long idle must bring no seventh request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1000));
		Thread.sleep(300);
		assertEquals(6, requests());
	}

	@Test
	public void startupMessageShowsWithLinkAndAgainOnlyAfterItsDelay() throws Exception {
		serve("STARTUP_MESSAGE", "{\"id\": \"m1\", \"title\": \"News\", \"message\": \"<b>Hello</b>\", \"link\": \"http://example.com/n\", \"button\": \"Open\", \"delay\": 3600}");
		MainMenuActivity menu = menuWithConfig("STARTUP_MESSAGE");
		StandIn.waitFor(() -> shown() != null);
		AlertDialog message = shown();
		// The HTML is rendered, so only the text Hello remains.
		assertEquals("Hello", ((TextView) message.findViewById(android.R.id.message)).getText().toString());
		assertEquals("Close", message.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("http://example.com/n", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
		// Following the link of a non-blocking message leaves the menu open.
		assertFalse(menu.isFinishing());

		ShadowDialog.reset();
		// A second launch within the 3600-second delay must not show the message again.
		Play.menu();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shown());
	}

	@Test
	public void blockingMessageOffersOnlyQuitItsLinkAndBackWhichCloseTheApp() throws Exception {
		serve("STARTUP_MESSAGE", "{\"id\": \"m2\", \"message\": \"Update now\", \"blocking\": true, \"delay\": 3600}");
		menuWithConfig("STARTUP_MESSAGE");
		// Reset after the first launch stored the message, so the next menu shows it from stored
		// config straight away.
		ShadowDialog.reset();
		MainMenuActivity menu = Play.menu();
		AlertDialog message = shown();
		assertEquals("Quit", message.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals(View.GONE, message.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		message.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void rateItIsOfferedOnceAtTheConfiguredLaunchAndQueuesTheMessage() throws Exception {
		serve("RATEIT_OFFER_LAUNCHES_COUNT", "2");
		menuWithConfig("RATEIT_OFFER_LAUNCHES_COUNT");
		// The first launch is below the configured count of 2, so nothing is offered yet.
		assertEquals(null, shown());
		serve("RATEIT_OFFER_LAUNCHES_COUNT", "2", "STARTUP_MESSAGE", "{\"id\": \"m3\", \"message\": \"Hi\", \"delay\": 3600}");
		MainMenuActivity menu = Play.menu();
		AlertDialog offer = shown();
		assertEquals("Rate it", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		StandIn.waitFor(() -> appConfig().contains("STARTUP_MESSAGE"));
		// The message that arrives waits behind the open offer instead of replacing it.
		assertEquals(offer, shown());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals("market://details?id=com.sollenia.android.Minesweeper.prof",
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
		// Once the offer has been handled, the queued message shows.
		AlertDialog message = shown();
		assertEquals("Hi", ((TextView) message.findViewById(android.R.id.message)).getText().toString());

		ShadowDialog.reset();
		// On the third launch, neither the offer, which is made once, nor the message, still
		// within its delay, comes back.
		Play.menu();
		assertEquals(null, shown());
	}
}
