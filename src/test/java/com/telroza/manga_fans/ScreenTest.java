package com.telroza.manga_fans;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.telroza.manga_fans.service.DownloadService;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;
import com.telroza.manga_fans.sqlEntrity.SqlHistory;
import com.telroza.manga_fans.sqlEntrity.SqlSearchHistory;
import com.telroza.manga_fans.sqlEntrity.UpdateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.xutils.DbManager;
import org.xutils.cache.DiskCacheEntity;
import org.xutils.cache.LruDiskCache;
import org.xutils.config.DbConfigs;
import org.xutils.x;

import stub.StandInSites;

/**
 * Base of the screen tests. It does the device's part: the stand-in sites run (started inside the test, after
 * Robolectric has set up its TLS provider), the download service is
 * created once and answers bindService and startService as a device would, and each test starts from an
 * empty database (the source list stays) and an empty HTTP cache.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    protected Application app;
    protected ServiceController<DownloadService> service;

    /** A condition the main looper is run for. */
    protected interface Condition {
        boolean met();
    }

    @Before
    public void setUpDevice() throws Exception {
        StandInSites.start();
        app = RuntimeEnvironment.getApplication();
        // A device the user touches is in touch mode.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        service = Robolectric.buildService(DownloadService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.get().onBind(null));
    }

    @After
    public void clearData() throws Exception {
        DbManager db = db();
        for (Class<?> table : new Class<?>[]{MangaInfo.class, Chapter.class, MangaPage.class, UpdateInfo.class, SqlHistory.class, SqlSearchHistory.class}) {
            db.delete(table);
        }
        x.getDb(DbConfigs.HTTP.getConfig()).delete(DiskCacheEntity.class);
        LruDiskCache.getDiskCache("xUtils_http_cache").clearCacheFiles();
    }

    protected DbManager db() {
        return ((MyApp) RuntimeEnvironment.getApplication()).getDbManager();
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    protected void waitFor(String what, Condition condition) {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.met()) {
                ShadowLooper.idleMainLooper();
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Hands every intent the app passed to startService to the service, as the device does. */
    protected void deliverStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.get().onStartCommand(intent, 0, 1);
        }
    }
}
