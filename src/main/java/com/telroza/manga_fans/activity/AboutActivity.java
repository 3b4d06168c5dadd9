/*
 * Shows the about screen: after BaseActivity's setup it installs the toolbar, enables its up
 * button, and fills one text view with the raw about resource rendered as HTML.
 */
package com.telroza.manga_fans.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.widget.TextView;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.debug.CustomMovementMethod;
import com.telroza.manga_fans.debug.TimeUtil;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Must come after setSupportActionBar, since it only acts when an action bar already
        // exists.
        setupActionBar();
        TextView tx = (TextView) findViewById(R.id.textView);
        assert tx != null;
        tx.setText(Html.fromHtml(TimeUtil.readRawResource(this, R.raw.about)));
        tx.setMovementMethod(new CustomMovementMethod(null));
    }
}
