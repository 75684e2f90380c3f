package com.sollenia.android.Minesweeper.base;

class ResultListenerAdapter
 implements ResponseListener
{

	final AppConfigUpdater updater;

	ResultListenerAdapter(AppConfigUpdater updater)
	{
		this.updater = updater;
	}

	@Override
	public void onResponse(int status, String body)
	{
		// Passes each response status and body on to AppConfigUpdater unchanged.
		updater.handleResponse(status, body);
	}

}
