/*
 * The three empty @Implements classes leave their Android classes running real code, and Manager
 * intercepts LocalActivityManager; ScoresTest names all four in its @Config shadows.
 */
package com.sollenia.android.Minesweeper.base;

import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Tabs as a device runs them. Robolectric's own TabHost, TabSpec and TabActivity shadows keep tabs
 * as a list and build no tab views: the empty shadows here put Android's real code back. Android's
 * LocalActivityManager needs a running ActivityThread, which Robolectric lacks, so Manager starts
 * each tab's activity through Robolectric instead, hands its window to the TabHost and destroys
 * it with the host.
 */
public class RealTabs {

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Activity extends ShadowActivity {
	}

	@Implements(LocalActivityManager.class)
	public static class Manager {
		/**
		 * Controllers are kept by tab id, so a tab opened twice reuses its activity; current is
		 * the id last passed to startActivity.
		 */
		private final Map<String, ActivityController<? extends android.app.Activity>> started = new HashMap<>();
		private String current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			if (!started.containsKey(id)) {
				Class<? extends android.app.Activity> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(android.app.Activity.class);
				// Creates, starts and resumes the tab's activity with no saved state, and its
				// window is what the TabHost shows.
				started.put(id, Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume());
			}
			current = id;
			return started.get(id).get().getWindow();
		}

		@Implementation
		protected android.app.Activity getCurrentActivity() {
			// Called before any startActivity, current is null, the map yields null and the call
			// throws NullPointerException.
			return started.get(current).get();
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			// Closes every tab started so far in Android's order: pause, stop, destroy.
			for (ActivityController<? extends android.app.Activity> tab : started.values()) {
				tab.pause().stop().destroy();
			}
		}
	}
}
