/*
 * Read-only score display: a small RatingBar and a label side by side, with setRating turning the
 * integer score into stars.
 */
package com.telroza.manga_fans.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * A small five-star bar with a label. Scores come as rating × 100 (450 is 4.5 stars).
 */
public class RatingView extends LinearLayout {
    private RatingBar ratingBar;
    private TextView textView;

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        ratingBar = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
        ratingBar.setNumStars(5);
        // Ratings show in tenths, so 437 becomes 4.37 and shows as 4.4.
        ratingBar.setStepSize(0.1f);
        ratingBar.setIsIndicator(true);
        addView(ratingBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        // Raw pixels, not density-scaled.
        textView.setPadding(8, 0, 0, 0);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRating(int score) {
        // Float division keeps the fraction: 450 / 100f is 4.5, while integer division would give
        // 4.
        ratingBar.setRating(score / 100f);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }
}
