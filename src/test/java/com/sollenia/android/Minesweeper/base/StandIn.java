/*
 * Tests start the server before any app request and stop it afterwards, while waitFor lets
 * Robolectric's main looper, which runs posted callbacks only when idled, catch up with replies
 * handled on other threads.
 */
package com.sollenia.android.Minesweeper.base;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import server.StandInServer;

/** Test helper: starts the stand-in server on a free port and points the app's HTTP at it. */
public class StandIn {

	public static HttpServer start(String configFile) throws Exception {
		// Port 0 lets the system pick a free port, which is read back from the server's address
		// below.
		HttpServer server = StandInServer.start(0, "de", configFile);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	public static void stop(HttpServer server) {
		try {
			server.stop(0);
		} catch (IllegalStateException stoppedBefore) {
		}
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of 20 ms make the ten seconds, and a condition that already holds returns
		// without sleeping.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}
}
