package com.sollenia.android.Minesweeper.base;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * Three tabs, each hosting ScoresTableActivity with a level code of "bg", "im" or "ex" in
 * INTENT_PARAM_LEVEL.
 */
public class ScoresActivity extends TabActivity {

	protected void setupTabs() {
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.scores);

		setupTabs();

		if (!FlagCache.isReady()) {
			FlagCache.init(this);
		}

		TabHost tabHost = getTabHost(); // The activity TabHost
		TabHost.TabSpec spec; // Reusable TabSpec for each tab
		Intent intent;

		// bg
		// Initialize Intent with params
		intent = new Intent().setClass(this, ScoresTableActivity.class);
		intent.putExtra("INTENT_PARAM_LEVEL", "bg");

		// Create a new TabSpec using tab host
		// Set the Tab name and Activity
		// that will be opened when particular Tab will be selected
		spec = tabHost.newTabSpec("beginner");
		spec.setContent(intent);

		// Set Tab indicator
		spec.setIndicator(getString(StringIds.beginner));
		tabHost.addTab(spec);

		// im
		intent = new Intent().setClass(this, ScoresTableActivity.class);
		intent.putExtra("INTENT_PARAM_LEVEL", "im");
		spec = tabHost.newTabSpec("intermediate");
		spec.setContent(intent);
		spec.setIndicator(getString(StringIds.intermediate));
		tabHost.addTab(spec);

		// ex
		intent = new Intent().setClass(this, ScoresTableActivity.class);
		intent.putExtra("INTENT_PARAM_LEVEL", "ex");
		spec = tabHost.newTabSpec("expert");
		spec.setContent(intent);
		spec.setIndicator(getString(StringIds.expert));
		tabHost.addTab(spec);

		// adjust title height
		tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = 42;
		tabHost.getTabWidget().getChildAt(1).getLayoutParams().height = 42;
		tabHost.getTabWidget().getChildAt(2).getLayoutParams().height = 42;

		String levelName = getIntent().getStringExtra("INTENT_PARAM_DEFAULT_LEVEL");
		// A missing or unknown INTENT_PARAM_DEFAULT_LEVEL opens the beginner tab. The codes
		// checked must match those given to the tabs above.
		int tabIndex = 0;
		if ("im".equals(levelName)) {
			tabIndex = 1;
		} else if ("ex".equals(levelName)) {
			tabIndex = 2;
		}
		tabHost.setCurrentTab(tabIndex);
	}

	@Override
	protected void onDestroy() {
		// FlagCache is static, so listeners registered while this activity ran are dropped when it
		// is destroyed.
		FlagCache.clearListeners();
		super.onDestroy();
	}
}
