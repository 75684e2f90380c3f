/*
 * Lets the player send a finished game's result to an online score table. On creation it restores
 * the saved name and comment, reads the level, result, bbbv and mines from the intent, and at once
 * asks the server which place the result would take. That check response fills the place labels
 * and may hand back a user id, which is stored in the preferences. Submitting needs a user id:
 * without one, submit sets submitPending and waits, and the next successful check response calls
 * submit again; with one, it sends a signed submit request. A successful submit stores the result
 * for its level, opens the scores activity and finishes, while any failure shows a retry dialog.
 */
package com.sollenia.android.Minesweeper.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sollenia.android.Minesweeper.prof.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ScoresSubmitActivity extends Activity implements ResponseListener {
	/**
	 * Dialog ids passed to showDialog, which builds each dialog once in onCreateDialog and then
	 * reuses it.
	 */
	private static final int DIALOG_RESPONSE_ERROR_ID = 1;
	private static final int DIALOG_DISCARD_ID = 2;
	private static final int DIALOG_LOADING_ID = 3;

	/**
	 * Request ids tell onResponse which request answered and let the RequestManager check, cancel
	 * or retry one request.
	 */
	private static final int REQUEST_ID_CHECK_RESULT = 1;
	private static final int REQUEST_ID_SUBMIT_RESULT = 2;

	private String level;
	private int result;
	/**
	 * Like result, this defaults to 999999 when the intent lacks the extra.
	 */
	private int bbbv;
	private String mines;
	private TextView newPlaceTextView;
	private TextView currPlaceTextView;
	private ProgressBar posProgressBar;
	private EditText messageEditText;
	private Button cancelButton;
	/**
	 * Zero or below means the server has not yet given an id, and submit then waits for a check
	 * response.
	 */
	private int userId;
	RequestManager requestManager;
	private ProgressBar loadingProgressBar;
	private SharedPreferences prefs;
	EditText nameEditText;
	Button okButton;
	com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;

	/**
	 * A null value becomes the literal text "null" rather than failing; UTF-8 is always supported,
	 * so the checked exception is only rethrown unchecked.
	 */
	private static String encode(String value) {
		try { return value != null ? URLEncoder.encode(value, "UTF-8") : "null"; }
		catch(UnsupportedEncodingException ex) { throw new RuntimeException(ex); }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tracker = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();
		// Tracking failures are ignored
		try { tracker.trackPageView("/scores_submit"); }
		catch (NullPointerException ex) { }

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scores_submit);

		newPlaceTextView = (TextView)findViewById(R.id.newResultTextView);
		currPlaceTextView = (TextView)findViewById(R.id.currResultTextView);
		posProgressBar = (ProgressBar)findViewById(R.id.posProgressBar);
		nameEditText = (EditText)findViewById(R.id.nameEditText);
		messageEditText = (EditText)findViewById(R.id.messageExitText);
		okButton = (Button)findViewById(R.id.okButton);
		cancelButton = (Button)findViewById(R.id.cancelButton);

		// The place labels stay hidden and the progress bar shows until the check response
		// arrives.
		newPlaceTextView.setVisibility(View.GONE);
		currPlaceTextView.setVisibility(View.GONE);

		prefs = getSharedPreferences("s", 0);

		nameEditText.setText(prefs.getString("br_un", null));
		messageEditText.setText(prefs.getString("br_uc", null));

		// Sets only the initial state: OK starts enabled when the restored name has non-blank
		// text.
		okButton.setEnabled(nameEditText.getText().toString().trim().length() > 0);

		nameEditText.addTextChangedListener(new NameTextWatcher(this));
		messageEditText.setOnEditorActionListener(new MessageEditorActionListener(this));
		okButton.setOnClickListener(new OkClickListener(this));
		cancelButton.setOnClickListener(new CancelClickListener(this));

		level = getIntent().getStringExtra("level");
		result = getIntent().getIntExtra("result", 999999);
		bbbv = getIntent().getIntExtra("bbbv", 999999);
		mines = getIntent().getStringExtra("mines");

		// 0 when no id has been stored yet.
		userId = prefs.getInt("br_uid", 0);
		requestManager = new RequestManager(this);

		// The check is sent at once so the place and a possible user id can arrive before the
		// player presses OK.
		requestPlace();
	}

	private void requestPlace() {
		String url = "http://scores.example/api/scores_inf.php?l=" + level;
		url += "&r=" + result;
		// The uid is added only once one is known; a check sent without it can return a new uid.
		if (userId > 0)
			url += "&uid=" + userId;

		requestManager.request(REQUEST_ID_CHECK_RESULT, url);
	}

	@Override
	protected void onDestroy() {
		// Cancels outstanding requests before the activity goes away.
		requestManager.cancelAll();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the discard dialog instead of leaving; only its Yes listener acts, and No
		// just closes it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog(DIALOG_DISCARD_ID);
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_RESPONSE_ERROR_ID:
			AlertDialog.Builder errorBuilder = new AlertDialog.Builder(this);
			errorBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			errorBuilder.setTitle(R.string.attention);
			errorBuilder.setMessage(R.string.network_error);
			errorBuilder.setPositiveButton(R.string.retry, new RetryClickListener(this));
			errorBuilder.setNegativeButton(R.string.cancel, new CancelDialogListener(this));
			dialog = errorBuilder.create();
			// Not cancelable, so the player must choose Retry or Cancel.
			dialog.setCancelable(false);
			break;
		case DIALOG_DISCARD_ID:
			AlertDialog.Builder discardBuilder = new AlertDialog.Builder(this);
			discardBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			discardBuilder.setTitle(R.string.discard);
			discardBuilder.setMessage(R.string.discard_best_result);
			discardBuilder.setPositiveButton(R.string.yes, new DiscardYesListener(this));
			discardBuilder.setNegativeButton(R.string.no, null);
			dialog = discardBuilder.create();
			break;
		case DIALOG_LOADING_ID:
			AlertDialog.Builder loadingBuilder = new AlertDialog.Builder(this);
			LayoutInflater loadingInflater = LayoutInflater.from(this);
			View loadingView = loadingInflater.inflate(R.layout.loading, null);
			loadingBuilder.setView(loadingView);
			loadingProgressBar = (ProgressBar)loadingView.findViewById(R.id.progressBar);
			dialog = loadingBuilder.create();
			// Not cancelable; onResponse dismisses it when the submit request answers.
			dialog.setCancelable(false);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_LOADING_ID:
			// The dialog is reused, so this GONE-then-VISIBLE toggle runs on every show of the
			// loading dialog.
			loadingProgressBar.setVisibility(View.GONE);
			loadingProgressBar.setVisibility(View.VISIBLE);
			break;
		}
	}

	// Hook for subclasses to extend the submit URL and the signed text
	protected void appendSignature(StringBuilder urlBuilder, StringBuilder text) {
	}

	/**
	 * Set when submit had to wait for a user id; a later successful check response then calls
	 * submit again.
	 */
	boolean submitPending;

	final void submit() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(messageEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		String userName = nameEditText.getText().toString().trim();
		String userComment = messageEditText.getText().toString().trim();

		// The name and comment are saved before sending, so they come back prefilled even if the
		// request fails.
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString("br_un", userName);
		prefsEditor.putString("br_uc", userComment);
		prefsEditor.commit();

		showDialog(DIALOG_LOADING_ID);

		if (userId <= 0) {
			submitPending = true;
			// Starts a check only if none is running, so a second click does not send a duplicate.
			if (!requestManager.isRequestRunning(REQUEST_ID_CHECK_RESULT))
				requestPlace();
		} else {
			// Stops a check still running, so its response cannot reach the submitPending branch
			// and call submit a second time.
			if (requestManager.isRequestRunning(REQUEST_ID_CHECK_RESULT))
				requestManager.cancel(REQUEST_ID_CHECK_RESULT);

			String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

			String url = "http://scores.example/api/scores_set.php";

			StringBuilder urlBuilder = new StringBuilder(url);
			urlBuilder.append("?did=" + encode(androidId));
			urlBuilder.append("&uid=" + userId);
			urlBuilder.append("&l=" + encode(level));
			urlBuilder.append("&r=" + result);
			urlBuilder.append("&n=" + encode(userName));
			if (userComment.length() > 0)
				urlBuilder.append("&c=" + encode(userComment));

			// Signs the raw, unencoded values in a fixed order, e.g. id "a1", uid 7, level "bg",
			// result 120, name "Ann" and an empty comment give "a17bg120Ann". Subclasses may add
			// to both builders first; bbbv and mines are appended after the signature and are not
			// covered by it.
			StringBuilder textBuilder = new StringBuilder(androidId + userId + level + result + userName + userComment);
			appendSignature(urlBuilder, textBuilder);
			String text = textBuilder.toString();
			String signature = Checksum.hash(text);
			urlBuilder.append("&s=" + encode(signature));
			urlBuilder.append("&b=" + bbbv);
			urlBuilder.append("&m=" + encode(mines));

			requestManager.request(REQUEST_ID_SUBMIT_RESULT, urlBuilder.toString());

			Analytics.trackEvent(tracker, "Dialogs", "ScoresSubmit", "OK");
		}
	}

	// Repeats the failed request; a pending submit shows the loading dialog again
	static void retryLastRequest(ScoresSubmitActivity activity) {
		// A value above zero means a failed request exists. A retried submit, or a check that a
		// submit waits on, shows the loading dialog again before retrying.
		int requestId = activity.requestManager.getFailedRequestId();
		if (requestId > 0) {
			if (requestId == REQUEST_ID_SUBMIT_RESULT || activity.submitPending)
				activity.showDialog(DIALOG_LOADING_ID);
			activity.requestManager.retryFailed();
		}
	}

	@Override
	public final void onResponse(int requestId, String responseText) {
		switch(requestId) {
		case REQUEST_ID_CHECK_RESULT:
			// Stays false unless every step succeeds. A null response, bad JSON or a missing field
			// all lead to the error dialog.
			boolean success = false;
			if (responseText != null)
				try {
					JSONObject json = new JSONObject(responseText);

					if (json.has("uid")) {
						// The stored id uses the same preference key that ScoresTableActivity
						// reads, so later requests in either screen send it.
						userId = json.getInt("uid");

						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("br_uid", userId);
						editor.commit();
					}
					// Missing "np" or "cp" values appear as "-".
					String newPlace = json.has("np") ? String.valueOf(json.getInt("np")) : "-";
					newPlace += " " + getString(R.string.place);
					newPlaceTextView.setText(newPlace);
					String currPlace = getString(R.string.current_place) + " ";
					currPlace += json.has("cp") ? String.valueOf(json.getInt("cp")) : "-";
					currPlaceTextView.setText(currPlace);

					posProgressBar.setVisibility(View.GONE);
					newPlaceTextView.setVisibility(View.VISIBLE);
					currPlaceTextView.setVisibility(View.VISIBLE);
					success = true;
				} catch(Exception e) { }
			// On success with a pending submit, submit runs again; with a uid now set, it takes
			// the sending branch.
			if (!success)
				showDialog(DIALOG_RESPONSE_ERROR_ID);
			else if (submitPending)
				submit();
			break;
		case REQUEST_ID_SUBMIT_RESULT:
			// The loading dialog is dismissed first, whatever the outcome.
			dismissDialog(DIALOG_LOADING_ID);
			success = false;
			if (responseText != null)
				try {
					JSONObject json = new JSONObject(responseText);
					// An "e" of 0 means the server accepted the result; a missing "e" throws and
					// shows the error dialog.
					if (json.getInt("e") == 0) {
						SharedPreferences.Editor editor = prefs.edit();
						String prefName;
						// Each level code maps to its own preference key. An unknown level throws
						// inside the try, so the player sees the error dialog, and nothing is
						// stored or started.
						if ("bg".equals(level)) prefName = "br_bg";
						else if ("im".equals(level)) prefName = "br_im";
						else if ("ex".equals(level)) prefName = "br_ex";
						else throw new RuntimeException("Unknown level: " + level);
						editor.putInt(prefName, result);
						editor.commit();

						MinesweeperApp app = (MinesweeperApp)getApplication();
						Intent intent = new Intent(this, app.getScoresActivityClass());
						intent.putExtra("INTENT_PARAM_DEFAULT_LEVEL", level);
						startActivity(intent);
						finish();
						Toast.makeText(this, R.string.best_result_added, Toast.LENGTH_LONG).show();

						success = true;
					}
				} catch (Exception e) { }
			if (!success)
				showDialog(DIALOG_RESPONSE_ERROR_ID);
			break;
		}
	}
}
