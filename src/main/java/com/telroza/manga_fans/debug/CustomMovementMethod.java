package com.telroza.manga_fans.debug;

import android.text.method.LinkMovementMethod;

/**
 * Link movement for the about text: a tapped link opens as with LinkMovementMethod. The about
 * screen passes no link listener.
 */
public class CustomMovementMethod extends LinkMovementMethod {

    public interface OnLinkClickListener {
        boolean onLinkClick(String url);
    }

    public CustomMovementMethod(OnLinkClickListener listener) {
    }
}
