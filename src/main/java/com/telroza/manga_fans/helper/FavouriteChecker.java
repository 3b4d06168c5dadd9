package com.telroza.manga_fans.helper;

import com.telroza.manga_fans.db.MangaInfoDao;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * Reads and flips the favourite flag of a manga, kept in the favourite column of its stored row.
 */
public class FavouriteChecker {
    private final DbManager db;
    private final MangaInfo manga;

    public FavouriteChecker(DbManager db, MangaInfo manga) {
        this.db = db;
        this.manga = manga;
    }

    public boolean isFavourite() {
        try {
            MangaInfo stored = db.findById(MangaInfo.class, manga.getId());
            return stored != null && stored.isFavourite();
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the new state: true when the manga is now a favourite.
     */
    public boolean toggle() {
        if (manga.getId() == 0) {
            manga.setId(MangaInfoDao.saveMangaInfo(db, manga).getId());
        }
        manga.setFavourite(!isFavourite());
        try {
            db.update(manga, "favourite");
        } catch (DbException e) {
            e.printStackTrace();
        }
        return isFavourite();
    }
}
