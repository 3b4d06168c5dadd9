/*
 * Holds one page image of a chapter as a row of the xUtils "manga_page" table, with id assigned by
 * the database on insert. FilteredPageLoader.readPages sets imgSrc and a 0-based pageNumber in the
 * order of the JSON array. ChapterPagesLoader then adds chapter_id from the chapter and sets
 * willCache to -1.
 */
package com.telroza.manga_fans.sqlEntrity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * One page of a chapter. willCache: -1 listed, 0 cancelled, 1 saved, 2 error.
 */
@Table(name = "manga_page")
public class MangaPage implements Serializable {
    private static final long serialVersionUID = 1L;
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    /**
     * Set from Chapter.getId(), so every page of one chapter shares this value and an unsaved
     * chapter gives 0.
     */
    @Column(name = "chapter_id")
    private int chapter_id;
    /**
     * The column is named pangeNumber, so any query by column name has to use that spelling rather
     * than the field name.
     */
    @Column(name = "pangeNumber")
    private int pageNumber;
    @Column(name = "pageURL")
    private String pageURL;
    @Column(name = "imgSrc")
    private String imgSrc;
    @Column(name = "local_path")
    private String local_path;
    @Column(name = "willCache")
    private int willCache = -1;
    @Column(name = "remoteSize")
    private int remoteSize;

    public MangaPage() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChapter_id() {
        return chapter_id;
    }

    public void setChapter_id(int chapter_id) {
        this.chapter_id = chapter_id;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getPageURL() {
        return pageURL;
    }

    public void setPageURL(String pageURL) {
        this.pageURL = pageURL;
    }

    public String getImgSrc() {
        return imgSrc;
    }

    public void setImgSrc(String imgSrc) {
        this.imgSrc = imgSrc;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public int getWillCache() {
        return willCache;
    }

    public void setWillCache(int willCache) {
        this.willCache = willCache;
    }

    public int getRemoteSize() {
        return remoteSize;
    }

    public void setRemoteSize(int remoteSize) {
        this.remoteSize = remoteSize;
    }
}
