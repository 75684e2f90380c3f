/*
 * Shows the paged high-score list for one level. Pages of up to PAGE_SIZE entries come from a
 * scores server through scoresLoader, and onResponse merges each page into the adapter and widens
 * the known loaded range. onScroll uses that range to fetch the neighbouring page, and the menu
 * resets the list and loads a page around a chosen rank. Tapping a row loads that player's history
 * through historyLoader into a dialog. Dialogs use the showDialog, onCreateDialog and
 * onPrepareDialog ids below, and helper listener classes share state through the package-private
 * fields.
 */
package com.sollenia.android.Minesweeper.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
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

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.android.apps.analytics.easytracking.TrackedActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoresTableActivity extends TrackedActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ResponseListener {
	
	private static final String APP_SERVER = "http://scores.example/api/";
	
	static final int PAGE_SIZE = 64;
	/**
	 * Rows left above a target rank when jumping to it, so the target appears below the top of the
	 * list instead of at its edge.
	 */
	private static final int OFFSET_BEFORE_MY_RANK = 4;
	
	/**
	 * SCORES_REQUEST_ID is used for the first page and for scroll loads, GO_TO_MY_SCORE_REQUEST_ID
	 * for menu jumps, and HISTORY_REQUEST_ID on historyLoader.
	 */
	private static final int SCORES_REQUEST_ID = 1;
	private static final int GO_TO_MY_SCORE_REQUEST_ID = 2;
	static final int HISTORY_REQUEST_ID = 3;
	
	private static final int LOAD_ERROR_DIALOG = 1;
	static final int LOAD_DIALOG = 2;
	static final int HISTORY_LOAD_DIALOG = 3;
	private static final int HISTORY_LOAD_ERROR_DIALOG = 4;
	private static final int HISTORY_DIALOG = 5;
	static final int VERIFIED_HELP_DIALOG = 6;
	
	private String level;
	/**
	 * Read from "br_uid" in the "s" preferences, with 0 when it is absent.
	 */
	private int uid;
	
	private ListView listView;	
	private ScoresAdapter scoresAdapter;
	private ProgressBar loadDialogProgressBar;	
	/**
	 * totalScores and myScoreRank are -1 while unknown. firstLoadedRank starts at
	 * Integer.MAX_VALUE and lastLoadedRank at -1, so the first loaded place narrows both, and
	 * pendingSelection is -1 when no jump is waiting.
	 */
	private int totalScores;
	private int myScoreRank;	
	private int firstLoadedRank;
	private int lastLoadedRank;
	private int pendingSelection;
	
	private JSONObject historyJson;
	private String selectedCountryCode;
	private ProgressBar historyDialogProgressBar;
	private TextView nameTextView;
	private ImageView countryImageView;
	private TextView countryTextView;
	private TableLayout tableLayout;
	private TextView ellipsisTextView;
	
	CheckBox onlyVerifiedCheckBox;
	
	/**
	 * Both loaders are created lazily, scoresLoader in onResume and historyLoader on the first row
	 * tap, so either can be null.
	 */
	RequestManager scoresLoader;
	RequestManager historyLoader;
	
	/**
	 * Set after a failed or unparsable load; while it is true onScroll neither shows the load
	 * dialog nor requests pages.
	 */
	boolean loadFailed;
	/**
	 * onResponse dismisses LOAD_DIALOG only when this is set, because dismissDialog throws for a
	 * dialog id that was never shown.
	 */
	boolean loadDialogShown;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// The level string is sent in every request and is part of the tracked page name.
		level = intent.getStringExtra("INTENT_PARAM_LEVEL");
		
		setContentView(LayoutIds.scores_table);
		setupViews();
		
		// Loading starts in onResume, not here.
		resetScores();		
		uid = getSharedPreferences("s", MODE_PRIVATE).getInt("br_uid", 0);
	}
	
	private void setupViews() {
		
		listView = (ListView)findViewById(ViewIds.listView);
		listView.setOnScrollListener(this);				
		listView.setOnItemClickListener(this);
		
		scoresAdapter = new ScoresAdapter();
		listView.setAdapter(scoresAdapter);
		
		onlyVerifiedCheckBox = (CheckBox)findViewById(ViewIds.onlyVerifiedCheckBox);
		onlyVerifiedCheckBox.setOnCheckedChangeListener(new VerifiedOnlyCheckedListener(this));
		
		TextView onlyVerifiedTextView = (TextView)findViewById(ViewIds.onlyVerifiedTextView);
		onlyVerifiedTextView.setOnClickListener(new CheckboxToggleClickListener(this));
		
		Button learnMoreButton = (Button)findViewById(ViewIds.learnMoreButton);
		learnMoreButton.getBackground().setColorFilter(0xFFF7D339, PorterDuff.Mode.MULTIPLY);		
		learnMoreButton.setOnClickListener(new VerifiedHelpClickListener(this));
	}
	
	/**
	 * Needs keys "r" and "d" in entry and throws JSONException without them; rows must have at
	 * least three TextView children.
	 */
	private void fillRow(TableRow row, int rank, JSONObject entry) throws JSONException {
		((TextView)row.getChildAt(0)).setText(String.valueOf(rank) + ".");
		((TextView)row.getChildAt(1)).setText(Util.formatDecimal(entry.getInt("r")));
		((TextView)row.getChildAt(2)).setText(Util.formatDuration(entry.getInt("d")) + " ago");        				
	}
	
	/**
	 * Callers that start a new load must cancel running requests first, as onOptionsItemSelected
	 * does, or a late response would merge into the cleared list.
	 */
	final void resetScores() {
		scoresAdapter.clear();
		listView.setSelection(0);
		
		totalScores = -1;
		myScoreRank = -1;
		firstLoadedRank = Integer.MAX_VALUE;
		lastLoadedRank = -1;
		pendingSelection = -1;
	}
	
	/**
	 * Responses for other ids are ignored. A body missing "n", "cn" or "c", or with an absent or
	 * empty "data" array, is treated like a network failure. The dialog contents are filled later,
	 * in onPrepareDialog.
	 */
	final void onHistoryLoaded(int requestId, String response) {
		if (requestId == HISTORY_REQUEST_ID) {
			dismissDialog(HISTORY_LOAD_DIALOG);
			
			if (response == null) {
				showDialog(HISTORY_LOAD_ERROR_DIALOG);
			}
			else {
				try {
					historyJson = new JSONObject(response);					
					if (!historyJson.has("n") || !historyJson.has("cn") || !historyJson.has("c") || (historyJson.getJSONArray("data").length() <= 0)) throw new Exception();
				}
				catch (Exception e) {
					showDialog(HISTORY_LOAD_ERROR_DIALOG);
					return;
				}
				
				EasyTracker.getTracker().trackPageView("/highscores/history");

				showDialog(HISTORY_DIALOG);
			}
		}
	}
	
	private Dialog createErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(StringIds.attention);
		builder.setMessage(StringIds.network_error);
		// Retry and cancel are handled by RetryScoresListener and FinishClickListener, each given
		// this activity.
		builder.setPositiveButton(StringIds.retry, new RetryScoresListener(this));
		builder.setNegativeButton(StringIds.cancel, new FinishClickListener(this));
		return builder.create();
	}
	
	private Dialog createLoadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(LayoutIds.loading, null);
		builder.setView(layout);
		// The progress bar reference is kept for onPrepareDialog; onCreateDialog runs only once
		// per id.
		loadDialogProgressBar = (ProgressBar)layout.findViewById(ViewIds.progressBar);			
		AlertDialog dialog = builder.create();
		dialog.setOnDismissListener(new DismissLoadingListener(this));
		dialog.setOnCancelListener(new FinishCancelListener(this));
		return dialog;
	}
	
	private Dialog createHistoryLoadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(LayoutIds.loading, null);
		builder.setView(layout);
		historyDialogProgressBar = (ProgressBar)layout.findViewById(ViewIds.progressBar);			
		AlertDialog dialog = builder.create();
		// No dismiss listener here, unlike the scores load dialog; only cancelling reaches
		// CancelHistoryListener.
		dialog.setOnCancelListener(new CancelHistoryListener(this));
		return dialog;
	}
	
	private Dialog createHistoryErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(StringIds.attention);
		builder.setMessage(StringIds.network_error);
		builder.setPositiveButton(StringIds.retry, new RetryHistoryListener(this));
		builder.setNegativeButton(StringIds.cancel, null);
		return builder.create();
	}
	
	/**
	 * Built once, so the view references are stored for fillHistoryDialog to refill on every later
	 * show.
	 */
	private Dialog createHistoryDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View layout = LayoutInflater.from(this).inflate(LayoutIds.scores_info, null);			
		nameTextView = (TextView)layout.findViewById(ViewIds.nameTextView);
		countryImageView = (ImageView)layout.findViewById(ViewIds.countryImageView);
		countryTextView = (TextView)layout.findViewById(ViewIds.countryTextView);
		tableLayout = (TableLayout)layout.findViewById(ViewIds.tableLayout);
		ellipsisTextView = (TextView)layout.findViewById(ViewIds.ellipsisTextView);
		builder.setView(layout);
		builder.setNegativeButton(StringIds.close, null);
		return builder.create();
	}
	
	/**
	 * The rank shown counts down from the total "c": with c=10 and three entries the rows read 10,
	 * 9 and 8. Existing rows are reused and those beyond the history length are hidden. Rows
	 * appended on an earlier show stay in the table and are counted as existing rows next time.
	 */
	private void fillHistoryDialog() {
		try {
			nameTextView.setText(historyJson.getString("n"));    			
			countryImageView.setImageBitmap(FlagCache.getFlag(selectedCountryCode));
			countryTextView.setText(historyJson.getString("cn"));
			
			int totalEntries = historyJson.getInt("c");
			JSONArray jsonEntries = historyJson.getJSONArray("data");
			int historySize = jsonEntries.length();
			int defaultRows = tableLayout.getChildCount() - 1; // last one is ellipsis row
			int rank;
			
			for (rank = 0; rank < defaultRows; rank++) {
				View view = tableLayout.getChildAt(rank);
				// Children that are not TableRows are skipped but still count as positions, so
				// they take up an index.
				if ((view instanceof TableRow)) {
					TableRow row = (TableRow)view; 
					if (rank < historySize) {
						fillRow(row, totalEntries - rank, jsonEntries.getJSONObject(rank));
						row.setVisibility(View.VISIBLE);
					}
					else {
						row.setVisibility(View.GONE);
					}
				}					
			}
			
			if (historySize > defaultRows) {
				for (rank = defaultRows; rank < historySize; rank++) {
					TableRow row = addHistoryRow();
					fillRow(row, totalEntries - rank, jsonEntries.getJSONObject(rank));
				}
			}
						
			// The ellipsis row appears only when the server holds more entries than it returned.
			ellipsisTextView.setVisibility((totalEntries > historySize) ? View.VISIBLE : View.GONE);				
		}
		catch (JSONException e) {}
	}
	
	/**
	 * Its three columns match the layout's own rows: rank right-aligned, result right-aligned,
	 * date left-aligned. The padding is in raw pixels.
	 */
	private TableRow addHistoryRow() {
		TableRow row = new TableRow(this);	
		
		TextView textRank = new TextView(this);
		textRank.setTextAppearance(this, StyleIds.Text_Dialog_Small);
		textRank.setPadding(6, 6, 6, 6);
		textRank.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);		        
        TableRow.LayoutParams params = new TableRow.LayoutParams(0);
        row.addView(textRank, params);
        
        TextView textResult = new TextView(this);
        textResult.setTextAppearance(this, StyleIds.Text_Dialog_Small);
        textResult.setPadding(6, 6, 6, 6);
        textResult.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);		        
        params = new TableRow.LayoutParams(0);
        row.addView(textResult, params);
		
        TextView textDate = new TextView(this);
        textDate.setTextAppearance(this, StyleIds.Text_Dialog_Small);
        textDate.setPadding(6, 6, 6, 6);
        textDate.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);		        
        params = new TableRow.LayoutParams(0);
        row.addView(textDate, params);
        
        TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        // Inserting at childCount - 1 keeps the ellipsis row last, which fillHistoryDialog relies
        // on.
        tableLayout.addView(row, tableLayout.getChildCount() - 1, tableParams);
        
        return row;
	}
	
	/**
	 * A begin of 0 omits "b" and leaves the starting point to the server; "v=1" is added while
	 * only-verified is checked.
	 */
	public void requestScores(int begin, int limit, int requestId) {
		String url = APP_SERVER + String.format("scores_get.php?uid=%s&l=%s&c=%s", uid, level, limit);
		if (begin > 0) {
			url += "&b=" + begin;
		}
		if (onlyVerifiedCheckBox.isChecked()) {
			url += "&v=1";
		}
		scoresLoader.submit(requestId, url);
	}

	/**
	 * Called by scoresLoader for both page loads and menu jumps.
	 */
	public void onResponse(int requestId, String response) {			
		if (loadDialogShown) {
			dismissDialog(LOAD_DIALOG);						
		}			
		if (response == null) {
			loadFailed = true;
			showDialog(LOAD_ERROR_DIALOG);	
		}
		else {
			loadFailed = false;
			
			// Taken before the page is added, so it is true only for the first page after a reset.
			boolean assignSelection = (scoresAdapter.getCount() == 0);
			try {    			
    			JSONObject json = new JSONObject(response);
    			totalScores = json.getInt("ts");        				
    			if (json.has("mp")) {
    				myScoreRank = json.getInt("mp");
    			}
    			
    			JSONArray jsonScores = json.getJSONArray("data");
    			int len = jsonScores.length();
    			ScoreEntry[] scores = new ScoreEntry[len];
    			for (int i = 0; i < len; i++) {
    				ScoreEntry entry = ScoreEntry.fromJson(jsonScores.getJSONObject(i));
    				scores[i] = entry;
    				// Widens the loaded range: with 65..128 loaded, a page of places 1..64 makes
    				// it 1..128.
    				if (entry.place < firstLoadedRank) {
    					firstLoadedRank = entry.place;
    				}
    				if (entry.place > lastLoadedRank) {
    					lastLoadedRank = entry.place;
    				}
    			}
    			scoresAdapter.setScores(scores, totalScores, myScoreRank);        			
    		}				
			catch (JSONException e) {
				loadFailed = true;
				showDialog(LOAD_ERROR_DIALOG);	
				return;
			}				
			
			// A menu jump's target wins over the automatic scroll to the player's own rank, which
			// only happens on a first page when "mp" gave a positive rank.
			if (pendingSelection >= 0) {
				listView.setSelection(pendingSelection);	        			
				pendingSelection = -1;					
			}
			else if (assignSelection && (myScoreRank > 0)) {
				listView.setSelection(Math.max(myScoreRank - OFFSET_BEFORE_MY_RANK, 0));
			}					
			
			// The list and the verified filter become visible only after a successful load.
			listView.setVisibility(View.VISIBLE);
			findViewById(ViewIds.onlyVerifiedLayout).setVisibility(View.VISIBLE);				
		}
	}

	protected Dialog onCreateDialog(int id) {		
		Dialog dialog;
		switch (id) {
		case LOAD_ERROR_DIALOG: dialog = createErrorDialog(); break;
		case LOAD_DIALOG: dialog = createLoadDialog(); break;
		case HISTORY_LOAD_DIALOG: dialog = createHistoryLoadDialog(); break;
		case HISTORY_LOAD_ERROR_DIALOG: dialog = createHistoryErrorDialog(); break;
		case HISTORY_DIALOG: dialog = createHistoryDialog(); break;
		case VERIFIED_HELP_DIALOG: dialog = new VerifiedDialog(this, "scores"); break;
		default: dialog = super.onCreateDialog(id);
		}		
		return dialog;
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuIds.scores_nav_menu, menu);
		return true;
	}	
	
	protected void onDestroy() {
		if (scoresLoader != null) {
			scoresLoader.cancelAll();	
		}
		if (historyLoader != null) {
			historyLoader.cancelAll();
		}
		super.onDestroy();
	}
	
	/**
	 * Any history request still running is cancelled, so only the latest tap's response opens a
	 * dialog. The country code is kept for the flag image in fillHistoryDialog.
	 */
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (historyLoader == null) {
			historyLoader = new RequestManager(new HistoryResponseListener(this));
		}			
		if (historyLoader.isRunning(HISTORY_REQUEST_ID)) {
			historyLoader.cancel(HISTORY_REQUEST_ID);
		}

		ScoreEntry entry = scoresAdapter.getScoreAt(position);
		selectedCountryCode = entry.countryCode;			
		String url = APP_SERVER + String.format("scores_hist.php?uid=%s&l=%s", entry.uid, level);			
		showDialog(HISTORY_LOAD_DIALOG);
		historyLoader.submit(HISTORY_REQUEST_ID, url);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ignored before onResume has created scoresLoader and while a jump is already loading. An
		// unknown menu id throws.
		if ((scoresLoader != null) && !scoresLoader.isRunning(GO_TO_MY_SCORE_REQUEST_ID)) {
			int targetRank;
			int menuId = item.getItemId();
			if (menuId == ViewIds.gotoBegin) {
				targetRank = 0;
			}
			else if (menuId == ViewIds.gotoMyScore) {
				targetRank = myScoreRank;
			}
			else if (menuId == ViewIds.gotoEnd) {
				targetRank = totalScores - 1;
			}
			else {
				throw new RuntimeException("Unknown menu item id: " + menuId);
			}
			// With total 1000 and myScoreRank 500, the target becomes 496 and the first rank
			// loaded is max(min(464, 937), 1) = 464, giving ranks 464..527. For gotoEnd the target
			// is 995, and min(963, 937) gives 937..1000. A myScoreRank of -1 floors to target 0.
			targetRank -= OFFSET_BEFORE_MY_RANK;
			targetRank = Math.max(0, targetRank);
			int firstRankToBeLoaded = Math.max(Math.min(targetRank - PAGE_SIZE / 2, totalScores - PAGE_SIZE + 1), 1); 											
			scoresLoader.cancelAll();
			resetScores();
			pendingSelection = targetRank;
			requestScores(firstRankToBeLoaded, PAGE_SIZE, GO_TO_MY_SCORE_REQUEST_ID);
			showDialog(LOAD_DIALOG);
		}
		return true;
	}
	
	/**
	 * Runs on every show, unlike onCreateDialog. Showing the load dialog sets loadDialogShown, and
	 * the history dialog is refilled from the latest historyJson.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case LOAD_DIALOG: loadDialogProgressBar.setVisibility(View.GONE); loadDialogProgressBar.setVisibility(View.VISIBLE); loadDialogShown = true; break;
		case HISTORY_LOAD_DIALOG: historyDialogProgressBar.setVisibility(View.GONE); historyDialogProgressBar.setVisibility(View.VISIBLE); break;
		case HISTORY_DIALOG: fillHistoryDialog(); break;
		}
	}
	
	protected void onResume() {
		// Only the first resume loads data; later resumes keep the loader and the list already
		// shown.
		if (scoresLoader == null) {				
			scoresLoader = new RequestManager(this);
			requestScores(0, PAGE_SIZE, SCORES_REQUEST_ID);
			showDialog(LOAD_DIALOG);
		}
		super.onResume();
	}
	
	protected void onStart() {
		super.onStart();
		EasyTracker.getTracker().trackPageView("/highscores/" + level);
	}

	/**
	 * firstVisibleItem is a 0-based position and ranks start at 1, hence the +1. When nothing is
	 * running, the previous page takes precedence over the next, and one request is in flight at a
	 * time.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if ((scoresAdapter != null) && (scoresAdapter.getCount() != 0) && !loadFailed) {				
			if ((firstVisibleItem + 1 < firstLoadedRank) || ((firstVisibleItem + visibleItemCount) > lastLoadedRank)) {
				showDialog(LOAD_DIALOG);
			}					
			if ((scoresLoader != null) && !scoresLoader.hasRunning()) {						
				int firstRankToBeLoaded, limit;
				if ((firstVisibleItem - PAGE_SIZE < firstLoadedRank) && (firstLoadedRank > 1)) {
					// Clamps at rank 1: with firstLoadedRank 40 the start is -24, so the limit
					// becomes 64 - 24 - 1 = 39 and ranks 1..39 are requested.
					firstRankToBeLoaded = firstLoadedRank - PAGE_SIZE;
					limit = PAGE_SIZE;
					if (firstRankToBeLoaded < 1) {
						limit += firstRankToBeLoaded - 1;
						firstRankToBeLoaded = 1; 									
					}						
					requestScores(firstRankToBeLoaded, limit, SCORES_REQUEST_ID);
				}
				else if (((firstVisibleItem + visibleItemCount) + PAGE_SIZE > lastLoadedRank) && (lastLoadedRank < totalScores)) {
					firstRankToBeLoaded = lastLoadedRank + 1;
					// Clips the last page: with lastLoadedRank 960 and 1000 scores, 961 + 63
					// exceeds 1000, so the limit is 40 and ranks 961..1000 are requested.
					limit = firstRankToBeLoaded + PAGE_SIZE - 1 > totalScores ? totalScores - firstRankToBeLoaded + 1 : PAGE_SIZE;
					requestScores(firstRankToBeLoaded, limit, SCORES_REQUEST_ID);
				}
			}
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {}
}
