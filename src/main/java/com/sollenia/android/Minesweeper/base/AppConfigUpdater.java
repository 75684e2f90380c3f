/*
 * Keeps a local copy of a remote configuration in the "app_config" preferences and tells
 * registered SetListeners which keys changed. start() builds the startup query from the device id,
 * values in the "s" preferences, the version code, the locale and ParamsLoader settings, then
 * submits it through a RequestManager. handleResponse takes the response body: it merges the
 * config into preferences and notifies listeners, or it schedules a retry on the handler. Retries
 * back off by doubling the delay, and stop() removes any retry still pending.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigUpdater {

	private static final String APP_SERVER = "http://config.example/api/";
	private static final String PREFS_NAME = "app_config";
	/**
	 * Caps the retries scheduled over this instance's whole life, because retryCount is only ever
	 * incremented.
	 */
	private static final int RETRY_MAX_COUNT = 5;
	private static final String LOG_TAG = "AppConfigUpdater";
	
	private Runnable retryRunnable;
	/**
	 * Starts at 10000 ms and doubles after each retry is posted, so five retries wait 10, 20, 40,
	 * 80 and 160 seconds.
	 */
	private int retryDelay;
	private int retryCount;
	private Context context;
	private Handler handler;
	private String startupUrl;
	/**
	 * Used as a weak set: each listener is a key and all keys share listenerValue, so a listener
	 * that nothing else holds can drop out without removeListener.
	 */
	private WeakHashMap listeners;
	private Object listenerValue = new Object();
	private RequestManager loader;
	
	public AppConfigUpdater(Context context) {
		this.context = context;
		handler = new Handler();
		loader = new RequestManager(new ResultListenerAdapter(this));
		retryRunnable = new RefreshRunnable(this);
		retryDelay = 10000;
		retryCount = 0;
		listeners = new WeakHashMap();
	}
	
	/**
	 * Expects {"config":[{"name":..,"value":..},...]} and returns every key that was added,
	 * changed or removed. For example, stored {a=1, b=2} and a response of a=1, c=3 writes c,
	 * removes b and returns {b, c}. A JSONException thrown partway leaves preferences untouched,
	 * because commit is only reached at the end.
	 */
	private Set parseConfig(String configJson) throws JSONException {
		JSONObject json = new JSONObject(configJson);
		JSONArray configArray = json.getJSONArray("config");
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		Set newKeys = new HashSet();
		Set changedKeys = new HashSet();
		for (int i = 0; i < configArray.length(); i++) {
			JSONObject param = configArray.getJSONObject(i);
			String key = param.getString("name");
			String value = param.getString("value");
			if (!prefs.contains(key) || !valuesEqual(prefs.getString(key, null), value)) {
				edit.putString(key, value);
				changedKeys.add(key);
			}				
			newKeys.add(key);
		}
		// The edits above are not committed yet, so getAll still returns the keys stored before
		// this response, which is what the removal pass must compare against.
		Map currentParams = prefs.getAll();
		for (Iterator i = currentParams.keySet().iterator(); i.hasNext(); ) {
			String key = (String)i.next();
			if (!newKeys.contains(key)) {
				edit.remove(key);
				changedKeys.add(key);
			}
		}
		edit.commit();
		return changedKeys;
	}
	
	/**
	 * A null content means the request failed. Both that and unparsable JSON lead to a retry,
	 * while a successful parse notifies listeners even when no key changed.
	 */
	final void handleResponse(int id, String content) {
		if (content == null) {
			Log.i(LOG_TAG, "Error: Response is null");
			scheduleRetry();
			return;
		}
		else {
			try		{
				Set changedKeys = parseConfig(content);
				notifyListeners(changedKeys);
			}
			catch (JSONException e) {
				Log.e(LOG_TAG, "Parsing error: " + e.getMessage());
				scheduleRetry();
			}
		}
	}
	
	private void notifyListeners(Set changedKeys) {
		Set l = listeners.keySet();
		if (!l.isEmpty()) {
			for (Iterator i = l.iterator(); i.hasNext(); ) {
				SetListener listener = (SetListener)i.next();
				listener.onSetChanged(changedKeys);
			}
		}
	}
	
	/**
	 * Null-safe equality, so two nulls count as equal.
	 */
	private boolean valuesEqual(String value1, String value2) {
		if (value1 == null) {
			return value2 == null;
		}
		return value1.equals(value2);
	}
	
	/**
	 * startupUrl is assigned only in start(), so start() must have run before this is called.
	 */
	final void requestConfig() {
		loader.submit(1, startupUrl);
	}
	
	/**
	 * Once RETRY_MAX_COUNT retries have been posted, later failures schedule nothing.
	 */
	private void scheduleRetry() {
		if (retryCount < RETRY_MAX_COUNT) {
			handler.postDelayed(retryRunnable, retryDelay);
			retryDelay <<= 1;
			retryCount++;
		}
	}
	
	public void start() {
		String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		SharedPreferences prefs = context.getSharedPreferences("s", Context.MODE_PRIVATE);
		// Missing values fall back to -1 and are sent to the server as -1.
		long installId = prefs.getLong("iid", -1); // installations
		long installDate = prefs.getLong("idt", -1); // installations
		long launchesCount = prefs.getInt("lc", -1); // app launches   
		
		int appVersion = Util.getVersionCode(context);
		String language = Locale.getDefault().toString();
		
		ParamsLoader params = new ParamsLoader(context);
		String apkSource = params.getString("config_apk_source");
		long appId = params.getLong("config_app_config_id", -1);

		// Fails fast instead of sending a request without an app id.
		if (appId == -1) {
			throw new RuntimeException("config_app_config_id is not specified");
		}
		
		// Only the string values are URL-encoded; the numbers are appended as they are.
		startupUrl = APP_SERVER + "startup?"
			+ "app_id=" + appId
			+ "&device_id=" + Util.urlEncode(aid)
			+ "&install_id=" + installId
		    + "&install_date=" + installDate
			+ "&launches_cnt=" + launchesCount
			+ "&app_version=" + appVersion
			+ "&language=" + Util.urlEncode(language)
			+ "&dist_channel=" + Util.urlEncode(apkSource);

		requestConfig();
	}
	
	public void addListener(SetListener listener) {
		listeners.put(listener, listenerValue);
	}
	
	/**
	 * Only cancels a pending retry; a request already submitted to loader is left running.
	 */
	public void stop() {
		handler.removeCallbacks(retryRunnable);
	}
	
	public void removeListener(SetListener listener) {
		listeners.remove(listener);
	}
}
