package com.telroza.manga_fans.db;

import com.telroza.manga_fans.debug.TimeUtil;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaSource;
import com.telroza.manga_fans.sqlEntrity.SqlHistory;
import com.telroza.manga_fans.sqlEntrity.UpdateInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * The stored mangas, their chapters, sources and update notices. A manga is known by its mangaURL
 * and a chapter by its manga and chapterURL, so ids stay the same across saves. Lists are never
 * null and each manga in them has its source and two list lines.
 */
public class MangaInfoDao {

    public static ArrayList<MangaInfo> getFavourites(DbManager db) {
        ArrayList<MangaInfo> list = new ArrayList<>();
        try {
            List<MangaInfo> rows = db.selector(MangaInfo.class).where("favourite", "=", true).findAll();
            if (rows != null) {
                for (MangaInfo manga : rows) {
                    list.add(forList(db, manga, text(manga.getStatus())));
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * One manga per history row, most recently read first. Rows whose manga is gone are skipped.
     */
    public static ArrayList<MangaInfo> getReadHistory(DbManager db) {
        ArrayList<MangaInfo> list = new ArrayList<>();
        try {
            List<SqlHistory> rows = db.selector(SqlHistory.class).orderBy("last_read_time", true).findAll();
            HashSet<Integer> added = new HashSet<>();
            if (rows != null) {
                for (SqlHistory history : rows) {
                    MangaInfo manga = db.findById(MangaInfo.class, history.getM_id());
                    if (manga != null && added.add(manga.getId())) {
                        list.add(forList(db, manga, "Read: " + TimeUtil.format(history.getLast_read_time())));
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The mangas on the update notice list, those with new chapters first.
     */
    public static ArrayList<MangaInfo> getUpdateList(DbManager db) {
        ArrayList<MangaInfo> list = new ArrayList<>();
        try {
            List<UpdateInfo> rows = db.selector(UpdateInfo.class).orderBy("is_updateed", true).findAll();
            if (rows != null) {
                for (UpdateInfo info : rows) {
                    MangaInfo manga = db.findById(MangaInfo.class, info.getM_id());
                    if (manga != null) {
                        list.add(forList(db, manga, info.isIs_updateed() ?
                                info.getUpdate_chapter_num() + " new chapters" : text(manga.getStatus())));
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The stored copy of the manga with its chapters ordered by sort, or null unless a complete
     * copy (one saved from its detail page) is stored.
     */
    public static MangaInfo findManga(DbManager db, MangaInfo manga, MangaSource source) {
        try {
            MangaInfo stored = db.selector(MangaInfo.class).where("mangaURL", "=", manga.getMangaURL()).findFirst();
            if (stored == null || stored.getSummary() == null) {
                return null;
            }
            List<Chapter> chapters = db.selector(Chapter.class).where("m_id", "=", stored.getId()).orderBy("sort").findAll();
            stored.setChapters(chapters == null ? new ArrayList<Chapter>() : new ArrayList<>(chapters));
            stored.setMangaSource(source);
            setListInfo(stored, text(stored.getStatus()));
            return stored;
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The stored source with the same base URL; a source not stored yet is saved first.
     */
    public static MangaSource findSource(DbManager db, MangaSource source) {
        try {
            MangaSource stored = db.selector(MangaSource.class).where("mangaDemo", "=", source.getBaseURL()).findFirst();
            if (stored != null) {
                return stored;
            }
            db.saveBindingId(source);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return source;
    }

    /**
     * Saves the manga and its chapters. The columns only the database holds (favourite and the
     * download state) keep their stored values, and the stored ids are bound to the objects.
     */
    public static void saveManga(DbManager db, MangaInfo manga, MangaSource source) {
        try {
            manga.setManga_source_id(source.getId());
            MangaInfo stored = db.selector(MangaInfo.class).where("mangaURL", "=", manga.getMangaURL()).findFirst();
            if (stored != null) {
                manga.setId(stored.getId());
                manga.setFavourite(stored.isFavourite());
                manga.setAdd_cache_time(stored.getAdd_cache_time());
                manga.setComplete(stored.isComplete());
                manga.setWillCache(stored.getWillCache());
            }
            db.saveOrUpdate(manga);
            if (manga.getChapters() == null) {
                return;
            }
            HashMap<String, Chapter> storedChapters = new HashMap<>();
            List<Chapter> rows = db.selector(Chapter.class).where("m_id", "=", manga.getId()).findAll();
            if (rows != null) {
                for (Chapter chapter : rows) {
                    storedChapters.put(chapter.getChapterURL(), chapter);
                }
            }
            for (Chapter chapter : manga.getChapters()) {
                Chapter old = storedChapters.get(chapter.getChapterURL());
                if (old != null) {
                    chapter.setId(old.getId());
                    chapter.setWillCache(old.getWillCache());
                }
                chapter.setM_id(manga.getId());
                db.saveOrUpdate(chapter);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored row of the manga, saved first if it is not stored yet.
     */
    public static MangaInfo saveMangaInfo(DbManager db, MangaInfo manga) {
        try {
            MangaInfo stored = db.selector(MangaInfo.class).where("mangaURL", "=", manga.getMangaURL()).findFirst();
            if (stored != null) {
                return stored;
            }
            db.saveBindingId(manga);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return manga;
    }

    public static UpdateInfo findUpdateInfo(DbManager db, int mangaId) {
        try {
            return db.selector(UpdateInfo.class).where("m_id", "=", mangaId).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The first update check then records the chapter count as the baseline.
     */
    public static void addUpdateNotify(DbManager db, MangaInfo manga) {
        UpdateInfo info = new UpdateInfo();
        info.setM_id(manga.getId());
        info.setTotal_chapter_num(-1);
        info.setAdd_time(System.currentTimeMillis());
        try {
            db.save(info);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void removeUpdateNotify(DbManager db, int mangaId) {
        try {
            db.delete(UpdateInfo.class, WhereBuilder.b("m_id", "=", mangaId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * manga_source_id is the s_id of the manga's source.
     */
    private static MangaInfo forList(DbManager db, MangaInfo manga, String secondLine) throws DbException {
        manga.setMangaSource(db.findById(MangaSource.class, manga.getManga_source_id()));
        setListInfo(manga, secondLine);
        return manga;
    }

    private static void setListInfo(MangaInfo manga, String secondLine) {
        ArrayList<String> listInfo = new ArrayList<>();
        listInfo.add(text(manga.getAuthor()));
        listInfo.add(secondLine);
        manga.setListInfo(listInfo);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
