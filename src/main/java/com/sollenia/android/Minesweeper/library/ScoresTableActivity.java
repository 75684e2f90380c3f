/*
 * Shows the online score table for one level as a list loaded from the server in pages, plus a
 * history dialog for any player. The paging state (totalScores, myPlace, first and last loaded
 * place, pendingScrollTo) is cleared by resetPaging. onResponse merges each page into the adapter
 * and widens the loaded place range, while onScroll asks for the next page above or below once the
 * visible rows come near an edge. Menu jumps clear the paging and reload around a target place
 * with a blocking request. Clicking a row loads that player's history through a separate
 * RequestManager, so page requests are untouched. onHistoryLoaded checks the result, and
 * onPrepareDialog writes it into the history table.
 */
package com.sollenia.android.Minesweeper.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sollenia.android.Minesweeper.prof.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoresTableActivity extends Activity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ResponseListener {
	private static final int DIALOG_RESPONSE_ERROR_ID = 1;
	private static final int DIALOG_LOADING_PAGE_ID = 2;
	private static final int DIALOG_LOADING_HISTORY_ID = 3;
	private static final int DIALOG_HISTORY_ERROR_ID = 4;
	private static final int DIALOG_HISTORY_ID = 5;
	private static final int DIALOG_DLG_VERIFICATION = 6;

	/**
	 * LOAD_PAGE serves the first load and scroll prefetching. LOAD_PAGE_BLOCKING serves menu
	 * jumps, and menu items are ignored while it runs. LOAD_HISTORY goes through
	 * historyRequestManager.
	 */
	private static final int REQUEST_ID_LOAD_PAGE = 1;
	private static final int REQUEST_ID_LOAD_PAGE_BLOCKING = 2;
	private static final int REQUEST_ID_LOAD_HISTORY = 3;

	/**
	 * Rows per page request, also the distance from an edge at which prefetching starts.
	 */
	private static final int LOAD_COUNT_BLOCKING = 64;

	private String level;
	private int userId;
	/**
	 * -1 means not known yet; onResponse sets it from "ts".
	 */
	private int totalScores;
	private int myPlace;
	/**
	 * Starts at Integer.MAX_VALUE and lastLoadedPlace at -1, so the first loaded entry sets both
	 * bounds.
	 */
	private int firstLoadedPlace;
	private int lastLoadedPlace;
	private ListView listView;
	private ScoresAdapter adapter;
	RequestManager requestManager;
	RequestManager historyRequestManager;
	CheckBox onlyVerifiedCheckBox;
	/**
	 * While true, onScroll neither shows the loading dialog nor requests pages, until a later
	 * response succeeds.
	 */
	boolean loadFailed;
	/**
	 * Set in onPrepareDialog, so onResponse only dismisses the page dialog once it has been shown;
	 * dismissDialog throws for a dialog id never shown.
	 */
	boolean pageDialogShown;
	/**
	 * A list position to select after the next successful page, or -1 for none.
	 */
	private int pendingScrollTo;
	private TextView playerNameTextView;
	private ImageView countryFlagImageView;
	private TextView countryNameTextView;
	private TableLayout historyTable;
	private TextView ellipsisTextView;
	private ProgressBar pageProgressBar;
	private ProgressBar historyProgressBar;
	/**
	 * Holds the clicked entry's country, used to pick the history dialog's flag.
	 */
	private String historyName;
	JSONObject historyJson;
	com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;

	/**
	 * Clears the adapter and every paging field back to its unknown value; it must run before a
	 * new range loads, or old bounds would mix with the new pages.
	 */
	final void resetPaging() {
		adapter.reset();
		totalScores = -1;
		myPlace = -1;
		firstLoadedPlace = Integer.MAX_VALUE;
		lastLoadedPlace = -1;
		pendingScrollTo = -1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		level = getIntent().getStringExtra("INTENT_PARAM_LEVEL");

		tracker = com.google.android.apps.analytics.GoogleAnalyticsTracker.getInstance();
		// Tracking failures are ignored
		try { tracker.trackPageView("/highscores/" + level); }
		catch (NullPointerException ex) { }

		setContentView(R.layout.scores_table);

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		adapter = new ScoresAdapter();
		listView.setAdapter(adapter);

		onlyVerifiedCheckBox = (CheckBox) findViewById(R.id.onlyVerifiedCheckBox);
		onlyVerifiedCheckBox.setOnCheckedChangeListener(new OnlyVerifiedCheckedListener(this));

		TextView onlyVerifiedTextView = (TextView)findViewById(R.id.onlyVerifiedTextView);
		onlyVerifiedTextView.setOnClickListener(new OnlyVerifiedClickListener(this));

        Button learnMoreButton = (Button)findViewById(R.id.learnMoreButton);
        learnMoreButton.getBackground().setColorFilter(0xFFF7D339, PorterDuff.Mode.MULTIPLY);
		learnMoreButton.setOnClickListener(new LearnMoreClickListener(this));

		resetPaging();

		// 0 when no id is stored; requestPage still sends it as uid=0.
		userId = getSharedPreferences("s", 0).getInt("br_uid", 0);
	}

	@Override
	protected void onResume() {
		// The manager is created on the first resume only, so later resumes do not reload. The
		// first load passes from 0, which leaves out "&b" and lets the server pick the start.
		if (requestManager == null) {
			requestManager = new RequestManager(this);
			requestPage(0, LOAD_COUNT_BLOCKING, REQUEST_ID_LOAD_PAGE);
			showDialog(DIALOG_LOADING_PAGE_ID);
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (requestManager != null)
			requestManager.cancelAll();
		if (historyRequestManager != null)
			historyRequestManager.cancelAll();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.scores_nav_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ignored while a blocking jump is still loading, yet the item still counts as handled.
		if (requestManager != null && !requestManager.isRequestRunning(REQUEST_ID_LOAD_PAGE_BLOCKING)) {
			int id = item.getItemId();
			int viewStart;
			switch (id) {
			case R.id.gotoMyScore:
				viewStart = myPlace;
				break;
			case R.id.gotoBegin:
				viewStart = 0;
				break;
			case R.id.gotoEnd:
				viewStart = totalScores - 1;
				break;
			default:
				throw new RuntimeException("Unknown menu item id: " + id);
			}
			// Shows a few rows above the target and loads half a page before it, clamped to the
			// table, e.g. myPlace 100 and 1000 scores give viewStart 96 and loadStart min(64, 937)
			// = 64. gotoEnd gives viewStart 995 and loadStart 937, and gotoBegin gives -32, raised
			// to 1.
			viewStart = Math.max(0, viewStart - 4);
			int loadStart = Math.min(viewStart - LOAD_COUNT_BLOCKING / 2, totalScores - LOAD_COUNT_BLOCKING + 1);
			loadStart = Math.max(loadStart, 1);

			// Running page loads are cancelled so their pages cannot land in the freshly reset
			// range.
			requestManager.cancelAll();
			resetPaging();
			pendingScrollTo = viewStart;
			requestPage(loadStart, LOAD_COUNT_BLOCKING, REQUEST_ID_LOAD_PAGE_BLOCKING);
			showDialog(DIALOG_LOADING_PAGE_ID);
		}
		return true;
	}

	/**
	 * Fills the row's three children in order: place with a dot, the formatted "r" value, and the
	 * formatted "d" value followed by " ago".
	 */
	private static void fillRow(TableRow row, int place, JSONObject json) throws JSONException {
		TextView placeTextView = (TextView)row.getChildAt(0);
		placeTextView.setText(String.valueOf(place) + ".");

		TextView resultTextView = (TextView)row.getChildAt(1);
		resultTextView.setText(Analytics.formatResult(json.getInt("r")));

		TextView dateTextView = (TextView)row.getChildAt(2);
		dateTextView.setText(Analytics.formatTime(json.getInt("d")) + " ago");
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
			errorBuilder.setPositiveButton(R.string.retry, new RetryScoresListener(this));
			errorBuilder.setNegativeButton(R.string.cancel, new CancelScoresListener(this));
			dialog = errorBuilder.create();
			break;
		case DIALOG_LOADING_PAGE_ID:
			AlertDialog.Builder loadingScoresBuilder = new AlertDialog.Builder(this);
			LayoutInflater loadingScoresInflater = LayoutInflater.from(this);
			View loadingScoresView = loadingScoresInflater.inflate(R.layout.loading, null);
			loadingScoresBuilder.setView(loadingScoresView);
			// Kept so onPrepareDialog can reach the bar of this reused dialog.
			pageProgressBar = (ProgressBar)loadingScoresView.findViewById(R.id.progressBar);
			dialog = loadingScoresBuilder.create();
			dialog.setOnDismissListener(new DismissLoadingListener(this));
			dialog.setOnCancelListener(new CancelLoadingListener(this));
			break;
		case DIALOG_LOADING_HISTORY_ID:
			AlertDialog.Builder loadingBuilder = new AlertDialog.Builder(this);
			LayoutInflater loadingInflater = LayoutInflater.from(this);
			View loadingView = loadingInflater.inflate(R.layout.loading, null);
			loadingBuilder.setView(loadingView);
			historyProgressBar = (ProgressBar)loadingView.findViewById(R.id.progressBar);
			dialog = loadingBuilder.create();
			dialog.setOnCancelListener(new CancelHistoryListener(this));
			break;
		case DIALOG_HISTORY_ID:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.scores_info, null);
			playerNameTextView = (TextView)view.findViewById(R.id.nameTextView);
			countryFlagImageView = (ImageView)view.findViewById(R.id.countryImageView);
			countryNameTextView = (TextView)view.findViewById(R.id.countryTextView);
			historyTable = (TableLayout)view.findViewById(R.id.tableLayout);
			ellipsisTextView = (TextView)view.findViewById(R.id.ellipsisTextView);
			builder.setView(view);
			builder.setNegativeButton(R.string.close, null);
			dialog = builder.create();
			break;
		case DIALOG_HISTORY_ERROR_ID:
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialogBuilder.setTitle(R.string.attention);
			alertDialogBuilder.setMessage(R.string.network_error);
			alertDialogBuilder.setPositiveButton(R.string.retry, new RetryHistoryListener(this));
			alertDialogBuilder.setNegativeButton(R.string.cancel, null);
			dialog = alertDialogBuilder.create();
			break;
		case DIALOG_DLG_VERIFICATION:
			AlertDialog.Builder verificationDialogBuilder = new AlertDialog.Builder(this);
			verificationDialogBuilder.setIcon(R.drawable.dialog_icon);
			verificationDialogBuilder.setTitle(R.string.difficulty_control);

			LayoutInflater verificationInflater = LayoutInflater.from(this);
			View verificationView = verificationInflater.inflate(R.layout.verified_desc, null);

			TextView htmlTextView = (TextView)verificationView.findViewById(R.id.htmlTextView);
			HtmlImageGetter imgGetter = new HtmlImageGetter(this);
			htmlTextView.setText(Html.fromHtml(getString(R.string.verified_description), imgGetter, null));
			htmlTextView.setMovementMethod(LinkMovementMethod.getInstance());

	        Button gotoMarketButton = (Button)verificationView.findViewById(R.id.gotoMarketButton);
	        gotoMarketButton.getBackground().setColorFilter(0xFFF7D339, PorterDuff.Mode.MULTIPLY);
	        gotoMarketButton.setOnClickListener(new GotoMarketClickListener(this));

			verificationDialogBuilder.setView(verificationView);

			dialog = verificationDialogBuilder.create();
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
		case DIALOG_LOADING_PAGE_ID:
			pageProgressBar.setVisibility(View.GONE);
			pageProgressBar.setVisibility(View.VISIBLE);
			// Allows onResponse to call dismissDialog from now on.
			pageDialogShown = true;
			break;
		case DIALOG_LOADING_HISTORY_ID:
			historyProgressBar.setVisibility(View.GONE);
			historyProgressBar.setVisibility(View.VISIBLE);
			break;
		case DIALOG_HISTORY_ID:
			try {
				playerNameTextView.setText(historyJson.getString("n"));
				// The flag comes from the clicked row's country, not from the history JSON.
				countryFlagImageView.setImageBitmap(CountryFlags.getFlag(historyName));
				countryNameTextView.setText(historyJson.getString("cn"));

				// "c" is the player's total entry count, and rows are numbered down from it, e.g.
				// c = 5 labels the rows 5., 4., 3.
				int c = historyJson.getInt("c");
				JSONArray data = historyJson.getJSONArray("data");
				int length = data.length();

				TableRow row;
				// The last child of the table is not a history row
				int tableChildCount = historyTable.getChildCount() - 1;
				for (int i = 0; i < tableChildCount; i++) {
					View controlView = historyTable.getChildAt(i);
					if (TableRow.class.isInstance(controlView)) {
						row = (TableRow)controlView;
						// Existing rows are reused for the first entries, and surplus rows from an
						// earlier, longer history are hidden.
						if (i < length) {
							fillRow(row, c - i, data.getJSONObject(i));
							controlView.setVisibility(View.VISIBLE);
						} else
							controlView.setVisibility(View.GONE);
					}
				}

				// Missing rows are built with the same three columns in the order fillRow expects.
				// They are inserted just before the last child so it stays at the end, and they
				// remain in the table for later shows.
				if (length > tableChildCount) {
					for (int i = tableChildCount; i < length; i++) {
						row = new TableRow(this);
						TextView numberColumn = new TextView(this);
						numberColumn.setPadding(6, 6, 6, 6);
						numberColumn.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
						row.addView(numberColumn, new TableRow.LayoutParams(0));
						TextView resultColumn = new TextView(this);
						resultColumn.setPadding(6, 6, 6, 6);
						resultColumn.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
						row.addView(resultColumn, new TableRow.LayoutParams(0));
						TextView dateColumn = new TextView(this);
						dateColumn.setPadding(6, 6, 6, 6);
						dateColumn.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
						row.addView(dateColumn, new TableRow.LayoutParams(0));

						TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
						historyTable.addView(row, historyTable.getChildCount() - 1, tableLayoutParams);

						fillRow(row, c - i, data.getJSONObject(i));
					}
				}

				// The ellipsis shows when the player has more entries than were sent, e.g. c = 12
				// with 10 data items.
				ellipsisTextView.setVisibility(c > length ? View.VISIBLE : View.GONE);
			} catch (JSONException e) {
			}
			break;
		}
	}

	/**
	 * "b" is sent only for a positive start place, and "v=1" only when the verified-only box is
	 * checked.
	 */
	public final void requestPage(int from, int count, int requestId) {
		String url = "http://scores.example/api/";
		url += String.format("scores_get.php?uid=%s&l=%s&c=%s", userId, level, count);
		if (from > 0)
			url += "&b=" + from;
		if (onlyVerifiedCheckBox.isChecked())
			url += "&v=1";

		requestManager.request(requestId, url);
	}

	@Override
	public final void onResponse(int requestId, String responseText) {
		// Any response, page or error, ends the loading dialog.
		if (pageDialogShown)
			dismissDialog(DIALOG_LOADING_PAGE_ID);

		if (responseText == null) {
			loadFailed = true;
			showDialog(DIALOG_RESPONSE_ERROR_ID);
		}
		else {
			loadFailed = false;
			// Measured before addScores, so it is true only for the first page after a reset.
			boolean firstPage = adapter.getCount() == 0;
			try {
				JSONObject json = new JSONObject(responseText);
				totalScores = json.getInt("ts");
				if (json.has("mp"))
					myPlace = json.getInt("mp");
				JSONArray array = json.getJSONArray("data");
				int length = array.length();
				ScoreEntry[] scores = new ScoreEntry[length];
				for (int i = 0; i < length; i++) {
					scores[i] = ScoreEntry.fromJson(array.getJSONObject(i));
					// Widens the loaded range to cover every place received, e.g. places 65..128
					// added to 129..192 give 65..192.
					if (scores[i].place < firstLoadedPlace)
						firstLoadedPlace = scores[i].place;
					if (scores[i].place > lastLoadedPlace)
						lastLoadedPlace = scores[i].place;
				}
				adapter.addScores(scores, totalScores, myPlace);
			} catch (JSONException e) {
				loadFailed = true;
				showDialog(DIALOG_RESPONSE_ERROR_ID);
				// Stops before scrolling, so a bad page leaves the list as it was.
				return;
			}

			// A menu jump target wins. Otherwise the first page scrolls to four rows above the
			// player's own place.
			if (pendingScrollTo >= 0) {
				listView.setSelection(pendingScrollTo);
				pendingScrollTo = -1;
			} else if (firstPage && myPlace > 0)
				listView.setSelection(Math.max(myPlace - 4, 0));

			listView.setVisibility(View.VISIBLE);
			findViewById(R.id.onlyVerifiedLayout).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (adapter != null && adapter.getCount() != 0 && !loadFailed) {
			// Treating list position p as place p + 1, rows visible outside the loaded range bring
			// up the loading dialog.
			if (firstVisibleItem + 1 < firstLoadedPlace || firstVisibleItem + visibleItemCount > lastLoadedPlace)
				showDialog(DIALOG_LOADING_PAGE_ID);
			// Only one page request runs at a time, and upward loading is checked before downward.
			if (requestManager != null && !requestManager.isBusy())
				if (firstVisibleItem - LOAD_COUNT_BLOCKING < firstLoadedPlace && firstLoadedPlace > 1) {
					int from = firstLoadedPlace - LOAD_COUNT_BLOCKING;
					int count = LOAD_COUNT_BLOCKING;
					if (from <= 0) {
						count -= 1 - from;
						from = 1;
					}

					requestPage(from, count, REQUEST_ID_LOAD_PAGE);
				} else if (firstVisibleItem + visibleItemCount + LOAD_COUNT_BLOCKING > lastLoadedPlace && lastLoadedPlace < totalScores) {
					int from = lastLoadedPlace + 1;
					int to = from + LOAD_COUNT_BLOCKING - 1;
					int count = (to > totalScores) ? totalScores - from + 1 : LOAD_COUNT_BLOCKING;

					requestPage(from, count, REQUEST_ID_LOAD_PAGE);
				}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { }

	@Override
	public void onItemClick(AdapterView parent, final View view, int position, long id) {
		// Created on the first click. Any history still loading is cancelled, so only the latest
		// clicked player's history arrives.
		if (historyRequestManager == null)
			historyRequestManager = new RequestManager(new HistoryResponseListener(this));
		if (historyRequestManager.isRequestRunning(REQUEST_ID_LOAD_HISTORY))
			historyRequestManager.cancel(REQUEST_ID_LOAD_HISTORY);

		ScoreEntry scoreEntry = adapter.getItem(position);

		historyName = scoreEntry.country;
		String url = "http://scores.example/api/";
		url += String.format("scores_hist.php?uid=%s&l=%s", scoreEntry.userId, level);
		historyRequestManager.request(REQUEST_ID_LOAD_HISTORY, url);

		showDialog(DIALOG_LOADING_HISTORY_ID);
	}

	/**
	 * Accepts only a history with "n", "cn", "c" and a non-empty "data", so onPrepareDialog can
	 * read them; anything else, or a null response, shows the history error dialog instead.
	 */
	static void onHistoryLoaded(ScoresTableActivity activity, int requestId, String responseText) {
		if (requestId == REQUEST_ID_LOAD_HISTORY) {
			activity.dismissDialog(DIALOG_LOADING_HISTORY_ID);
			if (responseText == null)
				activity.showDialog(DIALOG_HISTORY_ERROR_ID);
			else {
				try {
					activity.historyJson = new JSONObject(responseText);
					if (!activity.historyJson.has("n") || !activity.historyJson.has("cn") || !activity.historyJson.has("c")
							|| activity.historyJson.getJSONArray("data").length() <= 0)
						throw new Exception();
				} catch (Exception e) {
					activity.showDialog(DIALOG_HISTORY_ERROR_ID);
					return;
				}
				// Tracking failures are ignored here too.
				try { activity.tracker.trackPageView("/highscores/history"); }
				catch (NullPointerException e) { }
				activity.showDialog(DIALOG_HISTORY_ID);
			}
		}
	}
}
