/*
 * Base for the app's activities, holding the setup and helpers they share. onCreate builds one set
 * of image-loading options, initializes mobile ads, then applies the theme whose index
 * DrawableIconHelper returns, so subclasses call super.onCreate before setContentView. Toolbar
 * helpers and one-time tips read that theme and the preferences. A network-change receiver is
 * registered on demand and released in onDestroy, where tracked tasks still running are cancelled.
 * Permission requests use request code 112, and each granted one is passed to onPermissionGranted
 * for subclasses.
 */
package com.telroza.manga_fans.activity;

import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.ads.MobileAds;
import com.telroza.manga_fans.MyApp;
import com.telroza.manga_fans.NetWorkStateChangeReceiver;
import com.telroza.manga_fans.R;
import com.telroza.manga_fans.debug.DrawableIconHelper;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;

public class BaseActivity extends AppCompatActivity {
    /**
     * Theme styles chosen by the saved theme index; entries 0 to 5 are light and the rest dark or
     * black, an order isDarkTheme relies on.
     */
    static protected final int themeResIds[] = {
            R.style.AppTheme_Classic,
            R.style.AppTheme_Grey,
            R.style.AppTheme_Teal,
            R.style.AppTheme_Blue,
            R.style.AppTheme_Purple,
            R.style.AppTheme_Ambiance,
            R.style.AppThemeDark_Classic,
            R.style.AppThemeDark_Blue,
            R.style.AppThemeDark_Teal,
            R.style.AppThemeDark_Miku,
            R.style.AppThemeBlack_Grey,
            R.style.AppThemeBlack_Red
    };
    private NetWorkStateChangeReceiver networkReceiver;
    private ImageOptions imageOptions;

    public NetWorkStateChangeReceiver getNetworkReceiver() {
        return networkReceiver;
    }
    /**
     * Registers at most once: the null check stops repeated calls from adding a second receiver,
     * and onDestroy unregisters it only if it was created.
     */
    public void registerNetworkReceiver(){
        if (null ==networkReceiver) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            networkReceiver = new NetWorkStateChangeReceiver();
            this.registerReceiver(networkReceiver, filter);
        }
    }

    /**
     * Whether the home-as-up button has been enabled on the support action bar.
     */
    private boolean actionBarReady;

    private int themeIndex = 0;

    private boolean hasToolbar;

    private ArrayList<AsyncTask> runningTasks;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // getImageOptions hands out this single instance to callers.
        imageOptions = new ImageOptions.Builder()
                .setFadeIn(true)
                .setLoadingDrawableId(R.drawable.ic_download)
                .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.drawable.ic_image_black_24dp)
                .setIgnoreGif(true)
                .setUseMemCache(true)
                .build();

        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");


        super.onCreate(savedInstanceState);

        // The index selects from themeResIds and is kept for getThemeIndex and isDarkTheme.
        themeIndex = DrawableIconHelper.getThemeIndex(this);
        setTheme(themeResIds[themeIndex]);
    }

    public ImageOptions getImageOptions(){
        return imageOptions;
    }

    public MyApp getMyApp(){
        return (MyApp) getApplication();
    }

    public void setupActionBar() {
        ActionBar bar = getSupportActionBar();
        // Enables home-as-up once and only when a bar exists; the flag also lets
        // onOptionsItemSelected treat home as finish, so setSupportActionBar has to be called
        // first.
        if (bar != null && !actionBarReady) {
            bar.setDisplayHomeAsUpEnabled(true);
            actionBarReady = true;
        }
    }

    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        hasToolbar = toolbar != null;
    }

    void setToolbarScrollFlags(Toolbar toolbar) {
        setToolbarScrollFlags(toolbar, false);
    }

    void setToolbarScrollFlags(Toolbar toolbar, boolean disableScroll) {
        // Only toolbars inside an AppBarLayout get flags. With the hide_toolbars preference on
        // (its default) and scrolling not disabled, SCROLL plus ENTER_ALWAYS lets the toolbar
        // scroll away and return on any upward scroll; 0 keeps it pinned.
        if (toolbar != null && toolbar.getParent() instanceof AppBarLayout) {
            boolean hideToolbar = !disableScroll && PreferenceManager.
                    getDefaultSharedPreferences(this).getBoolean("hide_toolbars", true);
            ((AppBarLayout.LayoutParams) toolbar.getLayoutParams()).setScrollFlags(hideToolbar ?
                    AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                            AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS : 0);
        }
    }

    public void setToolbarById(@IdRes int toolbarId) {
        setSupportActionBar((Toolbar) findViewById(toolbarId));
    }

    public int getThemeIndex() {
        return themeIndex;
    }

    public void setSubtitleText(@Nullable CharSequence subtitle) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setSubtitle(subtitle);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the activity only after setupActionBar enabled the up button; the item still
        // goes on to the superclass.
        if (item.getItemId() == android.R.id.home && actionBarReady) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean checkPermission(String permission) {
        // Before Android 6.0 permissions are granted at install, so the answer is always true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            // When a rationale should be shown no request is made; either way false is returned
            // and any grant arrives later in onRequestPermissionsResult.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{permission}, 112);
            }
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grants) {
        // Only results for code 112 are handled; grants are matched to permissions by index and
        // denied entries are skipped.
        if (requestCode == 112) {
            for (int i = 0; i < permissions.length; i++) {
                if (grants[i] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted(permissions[i]);
                }
            }
        }
    }

    protected void onPermissionGranted(String permission) {
        // to be overridden
    }

    public void showToast(CharSequence text, int gravity, int duration) {
        Toast toast = Toast.makeText(this, text, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public void showToastById(@StringRes int message, int gravity, int duration) {
        showToast(getString(message), gravity, duration);
    }

    @Override
    protected void onDestroy() {
        if (runningTasks != null) {
            // Unfinished tasks are cancelled with interruption allowed before the list is dropped;
            // the receiver is unregistered before super.onDestroy.
            for (AsyncTask task : runningTasks) {
                if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                    task.cancel(true);
                }
            }
        }
        runningTasks = null;
        if (null != networkReceiver) {
            this.unregisterReceiver(networkReceiver);
        }
        super.onDestroy();
    }

    public boolean showTipOnce(View v, @StringRes int title, @StringRes int contents) {
        return showTipWithTint(v, title, contents, false);
    }

    /**
     * True for theme indexes 6 and up, the dark and black entries of themeResIds.
     */
    public boolean isDarkTheme() {
        return themeIndex > 5;
    }

    public boolean showTipWithTint(View v, @StringRes int title, @StringRes int contents, final boolean tint) {
        boolean result = false;
        if (v == null) {
            return result;
        }
        // Math.random() times 600 exceeds 595 with a chance of 5 in 600, so about one call in 120
        // clears this view's flag.
        if (Math.random() * 600 > 595) {
            // occasionally reset so the tip can be shown again
            getSharedPreferences("tips", MODE_PRIVATE).edit().putBoolean(getClass().getSimpleName() + "_" + v.getId(), false).commit();
        }
        // The flag is keyed by the activity's simple class name plus the view id, so the same id
        // gets separate tips in different activities.
        boolean shown = getSharedPreferences("tips", MODE_PRIVATE).getBoolean(getClass().getSimpleName() + "_" + v.getId(), false);
        if (v != null && v.getVisibility() == View.VISIBLE && !shown) {
            // Shown only for a visible view not yet flagged; tint picks a tinted or transparent
            // target, and the dim colour follows isDarkTheme.
            TapTargetView.showFor(this, TapTarget.forView(v, getString(title), getString(contents))
                    .transparentTarget(!tint)
                    .textColorInt(Color.WHITE)         // Specify a color for the title text
                    .outerCircleColorInt(Color.BLACK)      // Specify a color for the outer circle
                    .dimColorInt(isDarkTheme() ? Color.BLACK : Color.WHITE)
                    .tintTarget(tint)
                    , new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    super.onTargetClick(view);
                }
            });
            // Marks the tip as shown; result becomes true only on this path.
            getSharedPreferences("tips", MODE_PRIVATE).edit().putBoolean(getClass().getSimpleName() + "_" + v.getId(), true).apply();
            result = true;
        }
        return result;
    }
}
