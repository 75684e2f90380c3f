/*
 * Main menu screen of the game: wires the menu buttons, builds each dialog by numeric id in
 * onCreateDialog, and starts the game, continue and scores activities. Remote configuration
 * arrives through AppConfigUpdater, which calls onSetChanged. Startup messages and the rate-it
 * offer read that configuration from the "app_config" preferences and go through the
 * pendingDialogs queue so one shows at a time, with DialogDismissListener advancing it. Preference
 * files "s" and "lg" hold option flags and last-game state, read on resume, on menu preparation
 * and when the custom-game dialog is prepared.
 */
package com.sollenia.android.Minesweeper.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.android.apps.analytics.easytracking.TrackedActivity;

import java.util.Calendar;
import java.util.Set;
import java.util.Vector;

import org.json.JSONException;

public class MainMenuActivity
 extends TrackedActivity
 implements SetListener
{

	private AppConfigUpdater         configUpdater;
	private boolean                  rateItOfferShown;
	private Dialog					 startupDialog;
	/**
	 * Queue of dialog ids: the head is the dialog on screen, and later ids wait until
	 * DialogDismissListener removes the head.
	 */
	public  Vector                   pendingDialogs = new Vector();
	private Button                   continueButton;
	public  Button                   newGameButton;
	public  Button                   highscoresButton;
	public  View.OnClickListener     highscoresListener;
	/**
	 * These three bars stay null until createCustomGameDialog runs, so updateMinesMax and
	 * CustomGameOkListener rely on dialog 1 having been built.
	 */
	ExtSeekBar                       widthSeekBar;
	ExtSeekBar                       heightSeekBar;
	ExtSeekBar                       minesSeekBar;
	/**
	 * Message last accepted by showStartupMessage; it is read when dialog 8 is built and prepared,
	 * and when its link button is clicked.
	 */
	StartupMessage                   startupMessage;

	private Dialog createAboutDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater     = LayoutInflater.from(this);
		View dialogLayout           = inflater.inflate(LayoutIds.about, null);
		TextView textView = (TextView)dialogLayout.findViewById(ViewIds.versionTextView);
		// The version text reads the about_version string, a space, then versionName, or "unknown"
		// when the package lookup fails.
		textView.setText(getString(StringIds.about_version) + " " + getAppVersion());
		builder.setView(dialogLayout);
		builder.setNegativeButton(StringIds.close, null);
		// The APK source from ParamsLoader ends up in parentheses in the feedback email subject.
		String apkSource = new ParamsLoader(this).getString("config_apk_source");
		builder.setPositiveButton(StringIds.send_feedback, new SendFeedbackListener(this, apkSource));
		return builder.create();
	}

	private Dialog createCustomGameDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(DrawableIds.icon);
		builder.setTitle(StringIds.custom_parameters);
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogLayout       = inflater.inflate(LayoutIds.custom_params, null);
		builder.setView(dialogLayout);
		widthSeekBar = (ExtSeekBar)dialogLayout.findViewById(ViewIds.widthExtSeekBar);
		// Width and height both range from 8 to 30; the mines maximum of 810 set below is replaced
		// by updateMinesMax once both bars exist.
		widthSeekBar.setMin(8);
		widthSeekBar.setMax(30);
		widthSeekBar.setOnExtSeekBarValueChangedListener(new WidthSeekBarListener(this));
		heightSeekBar = (ExtSeekBar)dialogLayout.findViewById(ViewIds.heightExtSeekBar);
		heightSeekBar.setMin(8);
		heightSeekBar.setMax(30);
		heightSeekBar.setOnExtSeekBarValueChangedListener(new HeightSeekBarListener(this));
		minesSeekBar = (ExtSeekBar)dialogLayout.findViewById(ViewIds.minesExtSeekBar);
		minesSeekBar.setMin(1);
		minesSeekBar.setMax(810);
		builder.setPositiveButton(StringIds.ok, new CustomGameOkListener(this));
		builder.setNegativeButton(StringIds.cancel, null);
		// This must run after all three bars are assigned, since it reads width and height and
		// writes the mines bar.
		updateMinesMax();
		return builder.create();
	}

	private Dialog createNewGameDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater     = LayoutInflater.from(this);
		View dialogLayout           = inflater.inflate(LayoutIds.new_game, null);
		Button button               = (Button)dialogLayout.findViewById(ViewIds.beginnerButton);
		button.setOnClickListener(new BeginnerClickListener(this));
		button = (Button)dialogLayout.findViewById(ViewIds.intermediateButton);
		button.setOnClickListener(new IntermediateClickListener(this));
		button = (Button)dialogLayout.findViewById(ViewIds.expertButton);
		button.setOnClickListener(new ExpertClickListener(this));
		button = (Button)dialogLayout.findViewById(ViewIds.customButton);
		button.setOnClickListener(new CustomClickListener(this));
		builder.setView(dialogLayout);
		return builder.create();
	}

	private Dialog createRateItDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(DrawableIds.icon);
		builder.setTitle(StringIds.rateit_offer_title);
		builder.setMessage(StringIds.rateit_offer_text);
		// With no configured link the dialog has only the close button.
		String link = new ParamsLoader(this).getString("config_rate_it_link");
		if (link != null)
		{
			builder.setPositiveButton(StringIds.goto_market, new RateItClickListener(this, link));
		}
		builder.setNegativeButton(StringIds.close, null);
		return builder.create();
	}

	private Dialog createStartupDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(DrawableIds.icon);
		// The title is optional; without one only the icon and message are set.
		if (startupMessage.getTitle() != null)
		{
			builder.setTitle(startupMessage.getTitle());
		}
		builder.setMessage(Html.fromHtml(startupMessage.getMessage()));
		if (startupMessage.getLink() != null)
		{
			builder.setPositiveButton(startupMessage.getButtonLabel(), new StartupLinkListener(this));
		}
		// A blocking message offers quit instead of close, so its negative button leaves the
		// activity.
		if (startupMessage.isBlocking())
		{
			builder.setNegativeButton(StringIds.quit, new QuitClickListener(this));
		}
		else
		{
			builder.setNegativeButton(StringIds.close, null);
		}
		if (startupMessage.isBlocking())
		{
			// Not cancelable, so touching outside does nothing; BackKeyListener turns back into
			// finishing the activity.
			builder.setCancelable(false);
			builder.setOnKeyListener(new BackKeyListener(this));
		}
		// Kept so showStartupMessage can tell that dialog 8 was already built and must be removed
		// before a new message is shown.
		startupDialog = builder.create();
		return startupDialog;
	}

	private String getAppVersion()
	{
		String result = "unknown";
		try
		{
			result = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e) { }
		return result;
	}

	protected int getMenuLayoutId()
	{
		return LayoutIds.menu;
	}

	protected Intent createMarketIntent(String link)
	{
		// The link is wrapped in a chooser titled with the goto_market string, so the user picks
		// the app that opens it.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		return Intent.createChooser(i, getString(StringIds.goto_market));
	}

	private void initViews()
	{
		// Runs first so logo visibility and background match the screen before listeners are
		// attached.
		updateLayoutForScreen();
		continueButton = (Button)findViewById(ViewIds.continueGame);
		continueButton.setOnClickListener(new ContinueClickListener(this));
		newGameButton = (Button)findViewById(ViewIds.newGame);
		newGameButton.setOnClickListener(new ChooseLevelClickListener(this));
		highscoresButton = (Button)findViewById(ViewIds.highscoresButton);
		Button button = (Button)findViewById(ViewIds.helpButton);
		button.setOnClickListener(new HelpClickListener(this));
		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Holiday decoration from December 15 to January 5
		if ((month == Calendar.DECEMBER && day > 14) || (month == Calendar.JANUARY && day < 6))
		{
			ParticleView particleView = new ParticleView(this);
			particleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			FrameLayout menu = (FrameLayout)findViewById(ViewIds.rootLayout);
			menu.addView(particleView);
			ImageView imageView = (ImageView)findViewById(ViewIds.logoImageView);
			imageView.setImageResource(DrawableIds.new_year_icon);
			// The particle overlay is added last to the root layout, so it is drawn above the menu
			// content.
			particleView.startAnimation();
		}
		highscoresListener = new HighscoresClickListener(this);
		highscoresButton.setOnClickListener(highscoresListener);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Re-applies logo visibility and background for the new screen dimensions.
		updateLayoutForScreen();
	}

	private void updateLayoutForScreen()
	{
		// Dividing heightPixels by density gives dp; for example, 720 px at density 2.0 is 360 dp,
		// below 400, so the logo and the menu hint are hidden.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Hide the logo on screens lower than 400dp
		if (metrics.heightPixels / metrics.density < 400)
		{
			findViewById(ViewIds.logoImageView).setVisibility(View.GONE);
			findViewById(ViewIds.textViewUseMenu).setVisibility(View.GONE);
		}
		else
		{
			findViewById(ViewIds.logoImageView).setVisibility(View.VISIBLE);
			findViewById(ViewIds.textViewUseMenu).setVisibility(View.VISIBLE);
		}
		View adViewParent = findViewById(ViewIds.adViewParent);
		// Wider than tall counts as landscape and selects the landscape background.
		if (metrics.widthPixels > metrics.heightPixels)
		{
			adViewParent.setBackgroundResource(DrawableIds.menu_bg_land);
		}
		else
		{
			adViewParent.setBackgroundResource(DrawableIds.menu_bg);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Migration runs before anything else here reads preferences.
		PreferencesMigrator.migrate(this);

		configUpdater = new AppConfigUpdater(this);
		// The listener is registered before start so configuration updates reach onSetChanged.
		configUpdater.addListener(this);
		configUpdater.start();

		// requestWindowFeature has to come before setContentView, because Android rejects feature
		// requests once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getMenuLayoutId());

		initViews();
		// setupExtras is empty here and runs after the views exist.
		setupExtras();

		// The startup message is queued first; showRateItOffer shows only when nothing is pending,
		// so both never appear on the same launch.
		showStartupMessage();
		showRateItOffer();
	}

	protected void setupExtras() { }

	// Dialogs are shown one at a time; the next one is shown when the current one is dismissed
	protected void showDialogQueued(int dialogId)
	{
		// For example, with [8] showing, queuing 6 gives [8, 6] and 6 waits; DialogDismissListener
		// shows it after 8 is dismissed.
		pendingDialogs.add(dialogId);
		if (pendingDialogs.size() == 1)
		{
			showDialog(dialogId);
		}
	}

	protected boolean toggleBooleanPref(String name, boolean defValue)
	{
		SharedPreferences prefs = getSharedPreferences("s", MODE_PRIVATE);
		// The stored value is inverted and committed at once; for example, an absent "vbr" with
		// default true becomes false and false is returned.
		boolean value = ! prefs.getBoolean(name, defValue);
		prefs.edit().putBoolean(name, value).commit();
		return value;
	}

	protected void toggleVibration()
	{
		boolean newValue = toggleBooleanPref("vbr", true);
		EasyTracker.getTracker().trackEvent("Options", "Vibration[State]", newValue ? "Enabled" : "Disabled", 0);
	}

	protected void adjustZoom()
	{
		throw new RuntimeException("Not implemented");
	}

	protected void toggleCountdown()
	{
		throw new RuntimeException("Not implemented");
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Unknown ids return null.
		Dialog dialog = null;
		switch (id)
		{
			case 4: dialog = createNewGameDialog(); break;
			case 1: dialog = createCustomGameDialog(); break;
			case 3: dialog = createAboutDialog(); break;
			case 2: dialog = HelpDialog.createHelpDialog(this, null); break;
			case 6: dialog = createRateItDialog(); break;
			case 8: dialog = createStartupDialog(); break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		// onPrepareDialog runs on each show, even for a reused dialog, so every shown dialog gets
		// the queue-advancing dismiss listener.
		dialog.setOnDismissListener(new DialogDismissListener(this));
		SharedPreferences prefs = getSharedPreferences("lg", MODE_PRIVATE);
		switch (id)
		{
			case 6:
				EasyTracker.getTracker().trackPageView("/rateit_offer");
				break;
			case 1:
				// The defaults 8, 8 and 10 match the beginner level when no custom game was saved
				// in "lg".
				widthSeekBar.setValue(prefs.getInt("w", 8));
				heightSeekBar.setValue(prefs.getInt("h", 8));
				minesSeekBar.setValue(prefs.getInt("mc", 10));
				break;
			case 8:
				// The page path carries the message id so each startup message is tracked
				// separately.
				EasyTracker.getTracker().trackPageView("/startup_message/" + startupMessage.getId());
				break;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The listener is detached before stopping, so no config callback reaches this activity
		// after it is destroyed.
		configUpdater.removeListener(this);
		configUpdater.stop();
		Util.recycleView(getWindow().getDecorView());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuIds.options_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == ViewIds.about)
		{
			showAbout();
		}
		else if (item.getItemId() == ViewIds.toggleVibration)
		{
			toggleVibration();
		}
		else if (item.getItemId() == ViewIds.adjustZoom)
		{
			adjustZoom();
		}
		else if (item.getItemId() == ViewIds.toggleCountdown)
		{
			toggleCountdown();
		}
		else
		{
			// Unhandled items return false so the framework's default handling applies.
			return false;
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		SharedPreferences prefs = getSharedPreferences("s", MODE_PRIVATE);
		MenuItem item = menu.findItem(ViewIds.toggleVibration);
		// Titles name the action a tap would take: vibration on shows "disable", and "cdn"
		// defaults to off.
		item.setTitle(prefs.getBoolean("vbr", true) ? StringIds.disable_vibration : StringIds.enable_vibration);
		item = menu.findItem(ViewIds.toggleCountdown);
		item.setTitle(prefs.getBoolean("cdn", false) ? StringIds.disable_countdown : StringIds.enable_countdown);
		return true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		EasyTracker.getTracker().trackPageView("/menu");
		SharedPreferences prefs = getSharedPreferences("lg", MODE_PRIVATE);
		// The continue button is shown only while the "u" flag in "lg" is true.
		boolean unfinished = prefs.getBoolean("u", false);
		if (unfinished)
		{
			continueButton.setVisibility(View.VISIBLE);
		}
		else
		{
			continueButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSetChanged(Set keys)
	{
		// Only the configuration keys that changed are passed, and each re-runs just its own
		// check.
		if (keys.contains("STARTUP_MESSAGE"))
		{
			showStartupMessage();
		}
		if (keys.contains("RATEIT_OFFER_LAUNCHES_COUNT"))
		{
			showRateItOffer();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		trackAppInfo();
	}

	private void trackAppInfo()
	{
		String text;
		try
		{
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			text = info.versionName + "[" + info.versionCode + "]";
		}
		catch (PackageManager.NameNotFoundException e)
		{
			text = "err: " + e.getMessage();
		}
		ParamsLoader paramLoader = new ParamsLoader(this);
		String apkSource = paramLoader.getString("config_apk_source");
		// The distribution channel and version are set as custom variables and also sent as
		// events.
		EasyTracker.getTracker().setCustomVar(2, "Dist channel", apkSource, 1);
		EasyTracker.getTracker().setCustomVar(1, "App version", text, 2);
		EasyTracker.getTracker().trackEvent("Common info", "App version", text, 0);
		EasyTracker.getTracker().trackEvent("Common info", "APK source", apkSource, 0);
	}

	final void startGame(int width, int height, int mines)
	{
		SharedPreferences prefs = getSharedPreferences("lg", MODE_PRIVATE);
		// Starting a new game clears the unfinished flag, so the continue button is hidden when
		// the menu resumes.
		boolean unfinished = prefs.getBoolean("u", false);
		if (unfinished)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("u", false);
			editor.commit();
		}
		BaseApplication app = (BaseApplication)getApplication();
		// The application supplies the game activity class, and board size travels as width,
		// height and mines extras.
		Intent i = new Intent(this, app.getGameActivityClass());
		i.putExtra("width", width);
		i.putExtra("height", height);
		i.putExtra("mines", mines);
		startActivity(i);
	}

	final void startContinueGame()
	{
		BaseApplication app = (BaseApplication)getApplication();
		// Unlike startGame, no size extras are sent.
		Intent i = new Intent(this, app.getGameActivityClass());
		startActivity(i);
	}

	final void startHighscores()
	{
		BaseApplication app = (BaseApplication)getApplication();
		Intent i = new Intent(this, app.getScoresActivityClass());
		startActivity(i);
	}

	final void updateMinesMax()
	{
		int width  = widthSeekBar.getValue();
		int height = heightSeekBar.getValue();
		// The maximum is 80% of the cells, rounded; for example, 8x8 gives round(51.2) = 51 and
		// 30x30 gives 720.
		minesSeekBar.setMax((int)Math.round(width * height * 0.8));
	}

	private void showAbout()
	{
		EasyTracker.getTracker().trackPageView("/about");
		showDialog(3);
	}

	private void showRateItOffer()
	{
		ParamsLoader paramsLoader = new ParamsLoader(this);
		// The offer needs three conditions: it is enabled in config, "wro" is not yet set, and the
		// launch count is reached.
		boolean enabled = paramsLoader.getBoolean("config_rate_it_enabled");
		if (enabled)
		{
			SharedPreferences prefs = getSharedPreferences("s", MODE_PRIVATE);
			boolean wasRated = prefs.getBoolean("wro", false);
			if (! wasRated)
			{
				SharedPreferences pSharedPref  = getSharedPreferences("app_config", MODE_PRIVATE);
				int launchesCountToShowOffer = 10;
				try
				{
					// The remote count replaces the default of 10; a non-numeric value is logged
					// and 10 is kept.
					launchesCountToShowOffer = Integer.parseInt(pSharedPref.getString("RATEIT_OFFER_LAUNCHES_COUNT", String.valueOf(10)));
				}
				catch (NumberFormatException e)
				{
					Log.e("MINESWEEPER", "Unable to cast RATEIT_OFFER_LAUNCHES_COUNT", e);
				}
				int launchesCount = prefs.getInt("lc", 0);
				// For example, with a threshold of 10, an "lc" of 10 or more shows the offer, but
				// only when no other dialog is queued.
				if (pendingDialogs.isEmpty() && launchesCount >= launchesCountToShowOffer)
				{
					SharedPreferences.Editor editor = prefs.edit();
					// "wro" is set before showing, so the offer appears at most once even if it is
					// closed without rating.
					editor.putBoolean("wro", true);
					editor.commit();
					rateItOfferShown = true;
					showDialogQueued(6);
				}
			}
		}
	}

	private void showStartupMessage()
	{
		if (startupDialog != null)
		{
			// removeDialog discards the built dialog 8 so onCreateDialog rebuilds it with the new
			// message.
			removeDialog(8);
		}
		SharedPreferences appConfigPrefs = getSharedPreferences("app_config", MODE_PRIVATE);
		String startupMessageJson = appConfigPrefs.getString("STARTUP_MESSAGE", null);
		if (startupMessageJson != null)
		{
			StartupMessage newStartupMessage;
			try
			{
				newStartupMessage = StartupMessage.parse(startupMessageJson);
			}
			catch (JSONException e)
			{
				Log.e("MINESWEEPER", "Error parse startup message: " + e);
				return;
			}
			SharedPreferences prefs = getSharedPreferences("s", MODE_PRIVATE);
			// With no stored time, the default of -1 makes delta about the whole current epoch
			// time in seconds, so the delay check passes.
			long timestamp = prefs.getLong("lsm", - 1);
			// Seconds since the startup message was last shown
			long delta = (System.currentTimeMillis() - timestamp) / 1000;
			// Blocking messages ignore the delay and are shown every time.
			if (newStartupMessage.isBlocking() || (delta >= newStartupMessage.getDelay()))
			{
				startupMessage = newStartupMessage;
				// The show time is stored before queuing, so the next delay counts from this
				// moment.
				prefs.edit().putLong("lsm", System.currentTimeMillis()).commit();
				showDialogQueued(8);
			}
		}
	}

}
