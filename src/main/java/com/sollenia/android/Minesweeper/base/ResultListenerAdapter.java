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
	public void onResponse(int requestId, String body)
	{
		// Passes each response id and body on to AppConfigUpdater unchanged.
		updater.handleResponse(requestId, body);
	}

}
