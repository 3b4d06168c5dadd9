/*
 * Builds one dialog from the update items' titles and shows it at once. Tapping a title does
 * nothing because setItems gets no listener, and OK only closes the dialog.
 */
package com.telroza.manga_fans.dialog;

import android.support.v7.app.AlertDialog;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.activity.MainActivity;
import com.telroza.manga_fans.source.AppUpdateResult;

/**
 * Lists the titles of an app update's items. Shown by the constructor.
 */
public class AppUpdateDialog {

    public AppUpdateDialog(MainActivity activity, AppUpdateResult.UpdateItem[] items) {
        // An empty items array gives a dialog with only the title and OK.
        String[] titles = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            titles[i] = items[i].getTitle();
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_update_title)
                .setItems(titles, null)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
