package com.telroza.manga_fans.helper;

import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.SqlHistory;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * Finds the last chapter read of a manga.
 */
public class HistoryLoader {
    private final DbManager db;
    private final MangaInfo manga;

    public HistoryLoader(DbManager db, MangaInfo manga) {
        this.db = db;
        this.manga = manga;
    }

    /**
     * The newest history row of the manga, or null when it has never been read.
     */
    public SqlHistory load() {
        try {
            return db.selector(SqlHistory.class).where("m_id", "=", manga.getId()).orderBy("last_read_time", true).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }
}
