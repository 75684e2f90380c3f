/*
 * Starts the app from its launch intent against a local HTTP server fed from stubs/config.json,
 * then waits until the startup config has been stored in preferences. It then draws the menu
 * window, and any dialog that is showing, into one bitmap that it writes as target/screen.png,
 * printing every visible text on the way. Last, it checks the application class and that the three
 * main menu buttons are visible. The server is stopped in finally, so it stops even when an
 * assertion fails.
 */
package com.sollenia.android.Minesweeper.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenia.android.Minesweeper.prof.base.ActivityMappingProf;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start, as a launcher does it: prints what the screen shows and saves its picture as
 * target/screen.png. The README's start command runs this test alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

	@Test
	public void launcherOpensMainMenu() throws Exception {
		HttpServer server = StandIn.start("stubs/config.json");
		try {
			MainMenuActivity menu = Play.menu();
			Application app = menu.getApplication();
			// Advances the main looper's clock two seconds so that work posted with a delay runs;
			// waitFor is then given the condition that app_config holds STARTUP_MESSAGE.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			StandIn.waitFor(() -> app.getSharedPreferences("app_config", 0).contains("STARTUP_MESSAGE"));

			View screen = menu.getWindow().getDecorView();
			// The bitmap takes the decor view's laid-out size, and native graphics mode makes draw
			// produce real pixels rather than recording calls.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			screen.draw(canvas);
			printTexts(screen);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				View top = dialog.getWindow().getDecorView();
				// Centres the dialog window over the menu: a 480x800 screen and a 400x300 dialog
				// shift the canvas by (40, 250) before the dialog is drawn on top.
				canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
				top.draw(canvas);
				printTexts(top);
			}
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}

			assertTrue(app instanceof ActivityMappingProf);
			assertEquals(View.VISIBLE, menu.findViewById(ViewIds.newGame).getVisibility());
			assertEquals(View.VISIBLE, menu.findViewById(ViewIds.highscoresButton).getVisibility());
			assertEquals(View.VISIBLE, menu.findViewById(ViewIds.helpButton).getVisibility());
		} finally {
			StandIn.stop(server);
		}
	}

	private static void printTexts(View view) {
		// Walks the tree depth first and prints only shown TextViews with text; buttons are
		// printed too, since Button extends TextView.
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
