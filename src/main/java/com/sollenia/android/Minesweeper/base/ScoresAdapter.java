/*
 * Feeds the scores list from a map keyed by 1-based place, while the caller sets the row count,
 * which may exceed the entries loaded so far. Rows with no entry yet bind as loading placeholders.
 * The constructor registers with FlagCache, so each finished flag load redraws the list.
 */
package com.sollenia.android.Minesweeper.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.Map;

public class ScoresAdapter extends BaseAdapter implements ImageLoadListener {

	private Map items;
	private int count = 0;
	private int highlighted = -1;
	private int minPlace = Integer.MAX_VALUE;

	public int rowHeight = -1;

	public ScoresAdapter() {
		items = new HashMap();
		
		FlagCache.addListener(this);
	}

	public ScoreEntry getScoreAt(int position) {
		// Position 0 maps to key 1, so a place that has not been loaded returns null.
		return (ScoreEntry) items.get(new Integer(position+1));
	}
	
	@Override
	public void onImageLoaded() {
		notifyDataSetChanged();
	}

	/**
	 * Merges into what is already held: an entry for a place already present replaces it, and
	 * count and highlighted are overwritten.
	 */
	public void setScores(ScoreEntry[] arr, int count, int highlighted) {
		this.count = count;
		this.highlighted = highlighted;

		for (int i = 0; i < arr.length; i++) {
			ScoreEntry entry = arr[i];
			items.put(new Integer(entry.place), entry);
			
			if (minPlace > entry.place) {
				minPlace = entry.place;
			}
		}
		
		notifyDataSetChanged();
	}
	
	public void clear() {
		items.clear();
		
		count = 0;
		highlighted = -1;
		minPlace = Integer.MAX_VALUE;
		
		// No notifyDataSetChanged is called here, so the list redraws only on the next setScores
		// call or flag load.
		rowHeight = -1;
	}
	
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return getScoreAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScoreRowView view;
		if (convertView == null) {
			view = new ScoreRowView(parent.getContext());
		} else {
			view = (ScoreRowView) convertView;
		}

		int place = position + 1;
		ScoreEntry entry = getScoreAt(position);

		view.bind(entry);
		
		int color;
		if (entry != null && entry.verified) {
			// The highlighted place takes priority over the verified tint. Otherwise even
			// positions get the stronger shade: for example, verified position 4 (place 5) gets
			// 0x41FFDC00.
			if (place == highlighted) {
				color = 0xCCFF8200;
			} else {
				color = position % 2 == 0 ? 0x41FFDC00 : 0x28FFDC00;
			}
		} else {
			if (place == highlighted) {
				color = 0xCCFF8200;
			} else {
				color = position % 2 == 0 ? 0x44FFFFFF : 0x00000000;
			}
		}
		
		
		view.setBackgroundColor(color);

		// The first laid-out row sets the height; later rows are assumed to match it.
		if (rowHeight <= 0) {
			// A new row not yet laid out reports a height of 0, so the check repeats on later
			// calls until a positive height is read.
			rowHeight = view.getHeight();
		}
		
		return view;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	
	
}
