package com.telroza.manga_fans.debug;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import com.telroza.manga_fans.model.ListMode;

/**
 * Theme index, screen width and icon helpers. The theme index (0..11, an index into
 * BaseActivity's themes) is stored under "theme" in the default preferences.
 */
public class DrawableIconHelper {

    public static int getThemeIndex(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0);
    }

    public static boolean isWideScreen(Context context) {
        return context.getResources().getConfiguration().screenWidthDp >= 600;
    }

    /**
     * Grid columns for the screen width: cells of 100dp (small), 130dp (normal) or 200dp (large).
     */
    public static int getSpanCount(Resources resources, ListMode listMode) {
        int cellWidth;
        switch (listMode) {
            case SMALL_GRID:
                cellWidth = 100;
                break;
            case NORMAL_GRID:
                cellWidth = 130;
                break;
            case LARGE_GRID:
                cellWidth = 200;
                break;
            default:
                return 1;
        }
        return Math.max(1, resources.getConfiguration().screenWidthDp / cellWidth);
    }

    public static Drawable[] loadIcons(Context context, int... drawableIds) {
        Drawable[] icons = new Drawable[drawableIds.length];
        for (int i = 0; i < drawableIds.length; i++) {
            icons[i] = ContextCompat.getDrawable(context, drawableIds[i]);
            icons[i].setBounds(0, 0, icons[i].getIntrinsicWidth(), icons[i].getIntrinsicHeight());
        }
        return icons;
    }
}
