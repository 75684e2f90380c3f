/*
 * Screen where a player sends a new best result to the scores server. onCreate reads the level,
 * result, bbbv and mines extras, restores the saved name and comment, and starts a rank request
 * whose reply shows the new and current place and may supply a user id. submitScore needs that id:
 * without one it sets submitAfterLoad and waits for the rank reply, which calls submitScore again;
 * with one it sends the signed submit request. Both replies arrive through onResponse. A failure
 * opens a retry dialog, and a successful submit stores the result as the level's best and opens
 * the scores table.
 */
package com.sollenia.android.Minesweeper.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.android.apps.analytics.easytracking.TrackedActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ScoresSubmitActivity extends TrackedActivity implements ResponseListener {
    /**
     * These request ids are passed to RequestManager, switched on in onResponse and compared with
     * getCurrentId in onRetry.
     */
    private static final int REQ_RANK_LOAD = 1;
    private static final int REQ_SUBMIT = 2;

    private TextView newResultView;
    private TextView currResultView;
    private ProgressBar positionProgress;
    /**
     * Package-private because EnterKeySubmitListener reads it to check the name before submitting.
     */
    EditText nameEdit;
    private EditText messageEdit;
    Button okButton;
    private Button cancelButton;

    private static final int DLG_SUBMIT_FAILED = 1;
    /**
     * Package-private because CancelClickListener opens this dialog.
     */
    static final int DLG_DISCARD = 2;
    private static final int DLG_PROGRESS = 3;

    private String level;
    private int result;
    private int bbbv;
    private String mines;
    private SharedPreferences prefs;
    /**
     * Server user id, cached in prefs as "br_uid". A value of 0 or less means there is none yet,
     * and submitScore then waits for the rank reply to supply one.
     */
    private int userId;
    /**
     * Set when a submit is requested before a user id exists; onScoresLoaded then calls
     * submitScore again after a successful reply.
     */
    private boolean submitAfterLoad;
    private RequestManager requestManager;
    /**
     * Assigned in createLoadingDialog. onPrepareDialog relies on onCreateDialog having built the
     * progress dialog before it is first shown.
     */
    private ProgressBar loadingProgress;

    private void requestScores() {
        // The query carries level and result, plus uid only when one is known; for example, level
        // "bg" with result 95 and no id gives "?l=bg&r=95".
        StringBuilder url = new StringBuilder("http://scores.example/api/scores_inf.php?l=" + level);

        url.append("&r=" + result);

        if (userId > 0) {
            url.append("&uid=" + userId);
        }

        //noinspection deprecation
        requestManager.submit(REQ_RANK_LOAD, url.toString());
    }

    /**
     * Encode an URL parameter value
     */
    private String encodeParam(String value) {
        try {
            // A null value becomes the literal text "null" instead of throwing. UTF-8 is always
            // supported, so the catch only rethrows the exception unchecked.
            return value != null ? URLEncoder.encode(value, "UTF-8") : "null";
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings({"deprecation"})
    final void submitScore() {

        // While a submit is in flight, repeated clicks or send actions do nothing.
        if (requestManager.isRunning(REQ_SUBMIT)) {
            return;
        }

        // collapse keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before the progress dialog appears.
        imm.hideSoftInputFromWindow(messageEdit.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // store name and comment
        String name = nameEdit.getText().toString().trim();
        String comment = messageEdit.getText().toString().trim();

        // Name and comment are saved before sending, so onCreate restores them on the next visit
        // even if this submit fails.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("br_un", name);
        editor.putString("br_uc", comment);

        editor.commit();
        // In the no-id path, the progress dialog also covers the rank load that the submit is
        // waiting on.
        showDialog(DLG_PROGRESS);
        // Without a user id the submit is deferred: the rank reply supplies the id, and
        // onScoresLoaded calls back here. A rank request that is already running is reused instead
        // of starting a second one.
        if (userId <= 0) {
            submitAfterLoad = true;
            if (!requestManager.isRunning(REQ_RANK_LOAD)) {
                requestScores();
            }
        } else {
            // A rank load that is still running is cancelled, so the submit is the only request
            // left in flight.
            if (requestManager.isRunning(REQ_RANK_LOAD)) {
                requestManager.cancel(REQ_RANK_LOAD);
            }
            String devId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // -1 when the package info cannot be read.
            int versionCode = getVersionCode();

            // Each text value is passed through encodeParam; the comment is added only when it is
            // non-empty.
            StringBuilder url = new StringBuilder("http://scores.example/api/scores_set.php")
                    .append("?did=" + encodeParam(devId))
                    .append("&vc=" + versionCode)
                    .append("&uid=" + userId)
                    .append("&l=" + encodeParam(level))
                    .append("&r=" + result)
                    .append("&n=" + encodeParam(name));

            if (comment.length() > 0){
            	url.append("&c=" + encodeParam(comment));
            }

            // The signed text joins the raw, unencoded values in query order. For example, device
            // id "a1", version 21, uid 7, level "ex", result 95, name "Bo" and an empty comment
            // give "a1217ex95Bo".
            StringBuilder data = new StringBuilder(devId + versionCode + userId + level + result + name + comment);
            // Runs before the signature is computed, so anything a subclass appends to the data is
            // covered by it.
            appendChecksum(url, data);

            // The "s" parameter is Crypto's HMAC-SHA1 of the collected text. "b" and "m" follow
            // the signature and are not part of the signed text.
            url.append("&s=" + encodeParam(Crypto.hmacSha1(data.toString())))
                    .append("&b=" + bbbv)
                    .append("&m=" + encodeParam(mines));

            requestManager.submit(REQ_SUBMIT, url.toString());

            EasyTracker.getTracker().trackEvent("Dialogs", "ScoresSubmit", "OK", 0);
        }
    }

    /**
     * Hook for subclasses to add query parameters and signed data; the base version adds nothing.
     */
    protected void appendChecksum(StringBuilder url, StringBuilder checkData){

    }

    /**
     * Handle load rank response
     */
    private void onScoresLoaded(String response) {
        // A null reply, unparsable JSON or a non-integer field all leave succeeded false, which
        // opens the retry dialog.
        boolean succeeded = false;
        try {
            if (response != null) {
                JSONObject data = new JSONObject(response);

                // A returned uid replaces the current one and is saved as "br_uid" for later
                // launches.
                if (data.has("uid")) {
                    userId = data.getInt("uid");
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("br_uid", userId);
                    editor.commit();
                }

                // A missing place shows as "-". For example, np 12 gives "12 " followed by the
                // place string, and a missing cp gives the current-place string followed by "-".
                String s = data.has("np") ? String.valueOf(data.getInt("np")) : "-";
                s += " " + getString(StringIds.place);
                newResultView.setText(s);
                s = getString(StringIds.current_place) + " ";
                s += data.has("cp") ? String.valueOf(data.getInt("cp")) : "-";
                currResultView.setText(s);
                // The spinner is swapped for the two place texts only after parsing succeeds.
                positionProgress.setVisibility(View.GONE);
                newResultView.setVisibility(View.VISIBLE);
                currResultView.setVisibility(View.VISIBLE);

                succeeded = true;
            }
        } catch (Exception ex) {
            // do nothing
        }

        // On success a deferred submit continues. If the reply carried no uid, userId is still 0,
        // and submitScore then issues another rank request.
        if (!succeeded)
            showDialog(DLG_SUBMIT_FAILED);
        else if (submitAfterLoad) {
            submitScore();
        }
    }

    private int getVersionCode() {
        int versionCode = -1;

        try {
            // This lookup supplies the version code sent as "vc" and included in the signed text.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // silence
        }

        return versionCode;
    }

    /**
     * Handle server response
     */
    private void onScoreSubmitted(String response) {
        // The progress dialog is dismissed first, whatever the outcome.
        dismissDialog(DLG_PROGRESS);

        boolean succeeded = false;
        try {
            if (response != null) {
                JSONObject data = new JSONObject(response);

                // An "e" of 0 marks success. Any other value, or a missing "e" (which makes getInt
                // throw), counts as a failure.
                if (data.getInt("e") == 0) {
                    // remember
                    SharedPreferences.Editor editor = prefs.edit();

                    // The result is stored in "s" under the level's key, so level "im" saves it as
                    // "br_im".
                    editor.putInt(getBestResultKey(), result);

                    editor.commit();

                    // launch rank
                    BaseApplication app = (BaseApplication) getApplication();
                    // The scores activity class comes from BaseApplication, and the level is
                    // passed as INTENT_PARAM_DEFAULT_LEVEL.
                    Intent intent = new Intent(this, app.getScoresActivityClass());
                    intent.putExtra("INTENT_PARAM_DEFAULT_LEVEL", level);

                    startActivity(intent);

                    finish();

                    Toast.makeText(this, StringIds.best_result_added, Toast.LENGTH_LONG).show();
                    succeeded = true;
                }
            }
        } catch (Exception ex) {
            // do nothing
        }

        if (!succeeded) {
            showDialog(DLG_SUBMIT_FAILED);
        }
    }

    private String getBestResultKey() {
        String key;
        // Only "bg", "im" and "ex" are known. Any other level, including null, throws, and
        // onScoreSubmitted catches this and reports it as a failed submit.
        if ("bg".equals(level)) {
            key = "br_bg";
        } else if ("im".equals(level)) {
            key = "br_im";
        } else if ("ex".equals(level)) {
            key = "br_ex";
        } else {
            throw new RuntimeException("Unknown level: " + level);
        }
        return key;
    }

    /**
     * Create network failure dialog
     */
    private Dialog createNetworkErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(StringIds.attention);
        builder.setMessage(StringIds.network_error);
        builder.setPositiveButton(StringIds.retry, new RetryClickListener(this));
        builder.setNegativeButton(StringIds.cancel, new CloseClickListener(this));
        Dialog dialog = builder.create();
        // Not cancelable, so the user must choose Retry, which calls onRetry, or Cancel, which
        // finishes the screen.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Create best result discard dialog
     */
    private Dialog createDiscardDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(StringIds.discard);
        builder.setMessage(StringIds.discard_best_result);
        builder.setPositiveButton(StringIds.yes, new DiscardClickListener(this));
        // Yes finishes the screen through DiscardClickListener; No has no listener and only closes
        // the dialog.
        builder.setNegativeButton(StringIds.no, null);

        return builder.create();
    }

    /**
     * Handle user's request to retry current operation from dialog.
     */
    @SuppressWarnings({"deprecation"})
    final void onRetry() {
        int currentReqId = requestManager.getCurrentId();
        // Nothing is retried when RequestManager reports no current request, that is, an id of 0
        // or less.
        if (currentReqId <= 0) {
            return;
        }

        // Progress is shown again for a submit, or for a rank load that a submit is waiting on; a
        // plain rank retry relies on the inline spinner, which stays visible until a load
        // succeeds.
        if (currentReqId == REQ_SUBMIT || submitAfterLoad) {
            showDialog(ScoresSubmitActivity.DLG_PROGRESS);
        }

        //noinspection deprecation
        requestManager.retryLast();
    }

    /**
     * Create progress dialog
     */
    private Dialog createLoadingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The inflated view's progress bar is kept in loadingProgress for onPrepareDialog.
        View view = LayoutInflater.from(this).inflate(LayoutIds.loading, null);
        builder.setView(view);
        loadingProgress = (ProgressBar) view.findViewById(ViewIds.progressBar);

        Dialog dialog = builder.create();
        // The user cannot cancel this dialog; onScoreSubmitted dismisses it.
        dialog.setCancelable(false);

        return dialog;
    }

    @Override
    public void onResponse(int requestId, String response) {
        // Replies with any other request id are ignored.
        switch (requestId) {
            case REQ_RANK_LOAD:
                onScoresLoaded(response);
                break;
            case REQ_SUBMIT:
                onScoreSubmitted(response);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // no title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The content view is set after requestWindowFeature, because the platform requires window
        // features to be requested first.
        setContentView(LayoutIds.scores_submit);

        // Find UI controls
        newResultView = (TextView) findViewById(ViewIds.newResultTextView);
        currResultView = (TextView) findViewById(ViewIds.currResultTextView);
        positionProgress = (ProgressBar) findViewById(ViewIds.posProgressBar);
        nameEdit = (EditText) findViewById(ViewIds.nameEditText);
        messageEdit = (EditText) findViewById(ViewIds.messageExitText);
        okButton = (Button) findViewById(ViewIds.okButton);
        cancelButton = (Button) findViewById(ViewIds.cancelButton);

        // The place texts stay hidden until onScoresLoaded fills them.
        newResultView.setVisibility(View.GONE);
        currResultView.setVisibility(View.GONE);

        // Restore name and comment
        prefs = getSharedPreferences("s", MODE_PRIVATE);

        nameEdit.setText(prefs.getString("br_un", null));
        messageEdit.setText(prefs.getString("br_uc", null));

        // OK starts enabled only when the restored name is non-blank, so a saved name of "  "
        // leaves it disabled.
        okButton.setEnabled(nameEdit.getText().toString().trim().length() > 0);

        // Add listeners
        nameEdit.addTextChangedListener(new NameTextWatcher(this));
        // The send action on the comment field submits through EnterKeySubmitListener.
        messageEdit.setOnEditorActionListener(new EnterKeySubmitListener(this));
        okButton.setOnClickListener(new SubmitClickListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));

        // Read incoming intent params
        Intent intent = getIntent();
        level = intent.getStringExtra("level");
        result = intent.getIntExtra("result", 999999);
        bbbv = intent.getIntExtra("bbbv", 999999);
        mines = intent.getStringExtra("mines");

        // figure out if we have user id
        userId = prefs.getInt("br_uid", 0);

        // create manager and load scores
        requestManager = new RequestManager(this);

        // The rank request starts at once, and its reply arrives through onResponse.
        requestScores();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Each dialog is built the first time its id is passed to showDialog, and later calls
        // reuse it.
        switch (id) {
            case DLG_SUBMIT_FAILED:
                return createNetworkErrorDialog();
            case DLG_DISCARD:
                return createDiscardDialog();
            case DLG_PROGRESS:
                return createLoadingDialog();
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onDestroy() {
        // Outstanding rank or submit requests are cancelled when the screen is destroyed.
        requestManager.cancelAll();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back asks for confirmation through the discard dialog instead of closing at once;
        // returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog(DLG_DISCARD);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            // Runs each time the progress dialog is shown, using the bar that onCreateDialog
            // stored in loadingProgress.
            case DLG_PROGRESS: // hide and re-show the progress bar
                loadingProgress.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logs a page view each time the screen becomes visible.
        EasyTracker.getTracker().trackPageView("/scores_submit");
    }
}
