/*
 * Holds one chapter as a row of the xUtils "chapter" table, where each @Column field maps to the
 * column of that name and the database assigns id on insert. FilteredListLoader fills the URL,
 * name, add time and sort while parsing a manga page. ChapterPagesLoader later copies getId() into
 * each page's chapter_id, so a chapter that was never saved hands its pages the id 0.
 */
package com.telroza.manga_fans.sqlEntrity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * One chapter of a manga. sort is its index in the manga's chapter list, 0 the oldest.
 * willCache: -1 not chosen for download, 0 waiting, 1 downloaded, 2 failed.
 */
@Table(name = "chapter")
public class Chapter implements Serializable {
    private static final long serialVersionUID = 1L;
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "m_id")
    private int m_id;
    @Column(name = "chapterURL")
    private String chapterURL;
    @Column(name = "chapterName")
    private String chapterName;
    @Column(name = "chapterInfo")
    private String chapterInfo;
    @Column(name = "addTime")
    private String addTime;
    /**
     * FilteredListLoader walks the newest-first links from the bottom up. With three links, the
     * bottom one (i = 2) gets 3 - 1 - 2 = 0 and the top one gets 2.
     */
    @Column(name = "sort")
    private int sort;
    @Column(name = "willCache")
    private int willCache = -1;
    private boolean isNew;
    private boolean history;

    public Chapter() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getM_id() {
        return m_id;
    }

    public void setM_id(int m_id) {
        this.m_id = m_id;
    }

    public String getChapterURL() {
        return chapterURL;
    }

    public void setChapterURL(String chapterURL) {
        this.chapterURL = chapterURL;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterInfo() {
        return chapterInfo;
    }

    public void setChapterInfo(String chapterInfo) {
        this.chapterInfo = chapterInfo;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getWillCache() {
        return willCache;
    }

    public void setWillCache(int willCache) {
        this.willCache = willCache;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isHistory() {
        return history;
    }

    public void setHistory(boolean history) {
        this.history = history;
    }
}
