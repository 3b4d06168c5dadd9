package com.telroza.manga_fans;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telroza.manga_fans.debug.CrashLogger;
import com.telroza.manga_fans.sqlEntrity.MangaSource;

import java.util.ArrayList;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * The application: sets up xUtils and the crash log, and holds the database, whose source table is
 * filled once from res/values/sources.xml so that s_id 1.. follows the list order.
 */
public class MyApp extends Application {
    private DbManager dbManager;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        CrashLogger.init(this);
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public DbManager getDbManager() {
        if (dbManager == null) {
            try {
                dbManager = x.getDb(new DbManager.DaoConfig().setDbName("manga_fans.db").setDbVersion(1));
                if (dbManager.findFirst(MangaSource.class) == null) {
                    String[] names = getResources().getStringArray(R.array.source_names);
                    String[] urls = getResources().getStringArray(R.array.source_urls);
                    for (int i = 0; i < names.length; i++) {
                        dbManager.save(new MangaSource(names[i], urls[i]));
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return dbManager;
    }

    /**
     * The stored sources ordered by s_id, so the index of a source is its s_id - 1.
     */
    public ArrayList<MangaSource> getSources() {
        ArrayList<MangaSource> sources = new ArrayList<>();
        try {
            sources.addAll(getDbManager().selector(MangaSource.class).orderBy("s_id").findAll());
        } catch (DbException e) {
            e.printStackTrace();
        }
        return sources;
    }
}
