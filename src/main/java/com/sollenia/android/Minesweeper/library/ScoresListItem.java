/*
 * One row of a scores list. The row inflates its layout into itself and keeps references to its
 * child views. bindScore switches the row between a loading placeholder, used when the score is
 * null, and a filled entry showing position, flag, name, comment, age and time. A verified badge
 * and a matching anchor for the name are set on each filled bind, so a reused row shows the right
 * state.
 */
package com.sollenia.android.Minesweeper.library;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenia.android.Minesweeper.prof.R;

public class ScoresListItem extends RelativeLayout {

    private ImageView countryView;
    private TextView positionView;
    private TextView nameView;
    private TextView messageView;
    private TextView timeAgoView;
    private TextView timeView;
    private ImageView verifiedView;
    private View progressView;
    private String noCommentText;

    public ScoresListItem(Context context) {
        super(context);
        initViews(context);
    }


    public ScoresListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }


    public ScoresListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }


    /**
     * Inflating with this as the root attaches the layout's children directly to this
     * RelativeLayout. The no-comment text is fetched once here instead of on every bind.
     */
    private void initViews(Context context) {
        ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(com.sollenia.android.Minesweeper.prof.R.layout.scores_list_item, this);
        this.countryView = (ImageView) findViewById(com.sollenia.android.Minesweeper.prof.R.id.countryImageView);
        this.positionView = (TextView) findViewById(com.sollenia.android.Minesweeper.prof.R.id.positionTextView);
        this.nameView = (TextView) findViewById(com.sollenia.android.Minesweeper.prof.R.id.nameTextView);
        this.messageView = (TextView) findViewById(com.sollenia.android.Minesweeper.prof.R.id.messageTextView);
        this.timeAgoView = (TextView) findViewById(com.sollenia.android.Minesweeper.prof.R.id.timeAgoTextView);
        this.timeView = (TextView) findViewById(com.sollenia.android.Minesweeper.prof.R.id.timeTextView);
        this.progressView = findViewById(com.sollenia.android.Minesweeper.prof.R.id.progressBar);
        this.verifiedView = (ImageView) findViewById(com.sollenia.android.Minesweeper.prof.R.id.verifiedImageView);
        noCommentText = context.getString(R.string.no_comment);
    }


    public final void bindScore(ScoreEntry score) {

        // A null score shows only the progress view. The check on its visibility skips the toggles
        // when the row is already in placeholder mode.
        if (score == null) {

            if (progressView.getVisibility() != VISIBLE) {
                countryView.setVisibility(INVISIBLE);
                positionView.setVisibility(INVISIBLE);
                nameView.setVisibility(INVISIBLE);
                messageView.setVisibility(INVISIBLE);
                timeAgoView.setVisibility(INVISIBLE);
                timeView.setVisibility(INVISIBLE);
                verifiedView.setVisibility(INVISIBLE);
                progressView.setVisibility(VISIBLE);
            }
        }
        else {

            // A visible name marks filled mode. verifiedView is left out here because its
            // visibility is set further down on every bind.
            if (nameView.getVisibility() != VISIBLE) {
                countryView.setVisibility(VISIBLE);
                positionView.setVisibility(VISIBLE);
                nameView.setVisibility(VISIBLE);
                messageView.setVisibility(VISIBLE);
                timeAgoView.setVisibility(VISIBLE);
                timeView.setVisibility(VISIBLE);
                progressView.setVisibility(INVISIBLE);
            }

            // update entry
            positionView.setText(String.valueOf(score.position));
            countryView.setImageBitmap(CountryFlags.getFlag(score.country));
            nameView.setText(score.name);
            // A null or empty message shows the no-comment text in italics. A real message
            // switches back to the normal style, which a reused row needs.
            if (score.message != null && score.message.length() > 0) {
                messageView.setText(score.message);
                messageView.setTypeface(null, Typeface.NORMAL);
            }
            else {
                messageView.setText(noCommentText);
                messageView.setTypeface(null, Typeface.ITALIC);
            }
            timeAgoView.setText("[" + Analytics.formatTimeAgo(score.age) + " ago]");
            // Ages below 72000 use the highlight colour; all other ages are grey.
            if (score.age < 72000) {
                timeAgoView.setTextColor(0xFFB06B13);
            }
            else {
                timeAgoView.setTextColor(0xFF999999);
            }
            timeView.setText(Analytics.formatTime(score.time));
            // The name is placed right of the verified badge when the badge shows, and right of
            // the flag otherwise. addRule with the same verb replaces the previous anchor, so
            // rebinding switches cleanly.
            RelativeLayout.LayoutParams lp = (LayoutParams) nameView.getLayoutParams();
            if ((score.verified)) {
                verifiedView.setVisibility(VISIBLE);
                lp.addRule(RelativeLayout.RIGHT_OF, verifiedView.getId());
            }
            else {
                verifiedView.setVisibility(GONE);
                lp.addRule(RelativeLayout.RIGHT_OF, countryView.getId());
            }
        }
    }
}
