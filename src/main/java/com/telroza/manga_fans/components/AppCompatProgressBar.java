package com.telroza.manga_fans.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The load progress bar of a reader page.
 */
public class AppCompatProgressBar extends ProgressBar {

    public AppCompatProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
