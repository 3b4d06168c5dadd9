package com.telroza.manga_fans.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.telroza.manga_fans.R;

/**
 * The network dialogs: no network (with the way to the system's network settings, started for
 * result), and downloads held back because they are Wi-Fi only.
 */
public class DownloadNetworkHelper {
    /**
     * The no-network dialog on screen, if any, and its screen: callers make a new helper on every
     * offline attempt, and one dialog a screen is enough. A dialog left on a closed screen still
     * reports itself showing, so it does not count for a new screen.
     */
    private static AlertDialog networkDialog;
    private static Activity networkActivity;
    private Activity activity;

    public DownloadNetworkHelper(Activity activity) {
        this.activity = activity;
    }

    public void show(final int requestCode) {
        if (networkDialog != null && networkDialog.isShowing() && networkActivity == activity) return;
        networkActivity = activity;
        networkDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.no_network_title)
                .setMessage(R.string.no_network_message)
                .setPositiveButton(R.string.network_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        networkDialog = null;
                    }
                })
                .show();
    }

    /**
     * Downloads wait for Wi-Fi while the preference over_wifi_only_download is on (the default).
     */
    public void showWifiOnlyDialog() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.wifi_only_title)
                .setMessage(R.string.wifi_only_message)
                .setPositiveButton(R.string.allow_mobile_data, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                                .putBoolean("over_wifi_only_download", false).commit();
                    }
                })
                .setNeutralButton(R.string.wifi_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void showNoNetworkDialog() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.no_network_title)
                .setMessage(R.string.no_network_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
