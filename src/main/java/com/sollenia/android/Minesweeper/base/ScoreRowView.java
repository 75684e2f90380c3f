/*
 * Builds one row of the scores list by inflating scores_list_item into itself and caching its
 * child views once; bind then fills them from a ScoreEntry. A null entry switches the row to a
 * placeholder with only progressBar showing. A real entry switches the row back and sets place,
 * flag, name, comment, age, time and the verified badge. Each switch is guarded by a visibility
 * check, so a row already in the right mode, such as a recycled one, skips the toggling.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ScoreRowView extends RelativeLayout {
	private TextView positionText;
	private TextView nameText;
	private TextView commentText;
	private TextView timeAgoText;
	private TextView timeText;
	private ImageView countryImage;
	private View progressBar;
	private ImageView verifiedImage;
	private String noCommentText;
	
	public ScoreRowView(Context context) {
		super(context);

		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutIds.scores_list_item, this);

		countryImage = (ImageView)findViewById(ViewIds.countryImageView);
		positionText = (TextView) findViewById(ViewIds.positionTextView);
		nameText = (TextView) findViewById(ViewIds.nameTextView);
		commentText = (TextView) findViewById(ViewIds.messageTextView);
		timeAgoText = (TextView) findViewById(ViewIds.timeAgoTextView);
		timeText = (TextView) findViewById(ViewIds.timeTextView);
		progressBar = findViewById(ViewIds.progressBar);
		verifiedImage = (ImageView)findViewById(ViewIds.verifiedImageView);
		
		noCommentText = context.getString(StringIds.no_comment);
	}
	
	public void bind(ScoreEntry entry) {
		if (entry == null) {
			// A row that goes to the spinner keeps its old texts, only hidden; nothing is cleared.
			if (progressBar.getVisibility() != VISIBLE) {
				countryImage.setVisibility(INVISIBLE);
				positionText.setVisibility(INVISIBLE);
				nameText.setVisibility(INVISIBLE);
				commentText.setVisibility(INVISIBLE);
				timeAgoText.setVisibility(INVISIBLE);
				timeText.setVisibility(INVISIBLE);
				verifiedImage.setVisibility(INVISIBLE);
				
				progressBar.setVisibility(RelativeLayout.VISIBLE);
			}
		}
		else {
			// nameText acts as the marker for content mode. verifiedImage is left out here because
			// its visibility depends on the entry and is set further down.
			if (nameText.getVisibility()!= VISIBLE) {
				countryImage.setVisibility(RelativeLayout.VISIBLE);
				positionText.setVisibility(RelativeLayout.VISIBLE);
				nameText.setVisibility(RelativeLayout.VISIBLE);
				commentText.setVisibility(RelativeLayout.VISIBLE);
				timeAgoText.setVisibility(RelativeLayout.VISIBLE);
				timeText.setVisibility(RelativeLayout.VISIBLE);
				
				progressBar.setVisibility(INVISIBLE);
			}
			
			positionText.setText(String.valueOf(entry.place));
			// countryCode is null when the record had no c key or an empty one.
			countryImage.setImageBitmap(FlagCache.getFlag(entry.countryCode));
			nameText.setText(entry.name);
			if (entry.comment != null && entry.comment.length() > 0) {
				commentText.setText(entry.comment);
				commentText.setTypeface(null, Typeface.NORMAL);
			} else {
				commentText.setText(noCommentText);
				commentText.setTypeface(null, Typeface.ITALIC);
			}
			
			timeAgoText.setText("[" + Util.formatDuration(entry.secondsAgo) + " ago]");
			
			// results newer than 20 hours are highlighted
			if (entry.secondsAgo < 72000) {
				timeAgoText.setTextColor(0xFFB06B13);
			} else {
				// At exactly 72000 seconds the entry already gets the grey colour.
				timeAgoText.setTextColor(0xFF999999);
			}
			
			timeText.setText(Util.formatDecimal(entry.resultTime));
			
			// addRule with RIGHT_OF overwrites the single anchor slot, so a recycled row switches
			// between badge and flag without keeping the other rule. With the badge GONE, the name
			// sits next to the flag.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)nameText.getLayoutParams();
			if (entry.verified) {
				verifiedImage.setVisibility(VISIBLE);
				lp.addRule(RelativeLayout.RIGHT_OF, verifiedImage.getId());
			}
			else {
				verifiedImage.setVisibility(GONE);
				lp.addRule(RelativeLayout.RIGHT_OF, countryImage.getId());
			}
		}
	}
}
