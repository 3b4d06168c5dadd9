/*
 * Carries one manga both as a parsed result and as a row of the xUtils "manga_info" table, where
 * each @Column field is a column and the database assigns id on insert. FilteredListLoader builds
 * one from a detail page: it sets the URL, the text fields, the score and the chapter list, and
 * leaves every other field at its default. listInfo, chapters and mangaSource have no column, so a
 * row read back from the database comes without them and they have to be set again in memory.
 */
package com.telroza.manga_fans.sqlEntrity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One manga: a row of a source's list and, once opened, a stored row with its chapters.
 * score is the rating times 100. favourite and the download fields are kept only in the database.
 */
@Table(name = "manga_info")
public class MangaInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "mangaURL")
    private String mangaURL;
    @Column(name = "name")
    private String name;
    @Column(name = "aName")
    private String aName;
    @Column(name = "thumpURL")
    private String thumpURL;
    @Column(name = "author")
    private String author;
    @Column(name = "artist")
    private String artist;
    @Column(name = "genres")
    private String genres;
    @Column(name = "status")
    private String status;
    @Column(name = "yearsRelase")
    private String yearsRelase;
    @Column(name = "readType")
    private String readType;
    /**
     * Holds HTML, not plain text, because FilteredListLoader stores the inner html of the summary
     * element; a view has to render or strip the tags.
     */
    @Column(name = "summary")
    private String summary;
    /**
     * FilteredListLoader stores (int) (rating * 100), so a rating of "4.5" gives 450. A rating
     * that is empty or does not parse throws NumberFormatException, which is caught and leaves 0,
     * so 0 cannot tell a missing rating from a zero one.
     */
    @Column(name = "score")
    private int score;
    @Column(name = "manga_source_id")
    private int manga_source_id;
    @Column(name = "add_cache_time")
    private long add_cache_time;
    @Column(name = "complete")
    private boolean complete;
    /**
     * Starts at -1, the same default as the willCache fields of Chapter and MangaPage.
     */
    @Column(name = "willCache")
    private int willCache = -1;
    @Column(name = "favourite")
    private boolean favourite;
    private ArrayList<String> listInfo;
    /**
     * FilteredListLoader adds chapters oldest first, so index k of this list holds the chapter
     * whose sort is k.
     */
    private ArrayList<Chapter> chapters;
    private MangaSource mangaSource;

    public MangaInfo() {
    }

    /**
     * Makes an entry with only its URL and name; every other field keeps its default, so score is
     * 0, willCache is -1 and chapters is null.
     */
    public MangaInfo(String mangaURL, String name) {
        this.mangaURL = mangaURL;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMangaURL() {
        return mangaURL;
    }

    public void setMangaURL(String mangaURL) {
        this.mangaURL = mangaURL;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getaName() {
        return aName;
    }

    public void setaName(String aName) {
        this.aName = aName;
    }

    public String getThumpURL() {
        return thumpURL;
    }

    public void setThumpURL(String thumpURL) {
        this.thumpURL = thumpURL;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getGenres() {
        return genres;
    }

    public void setGenres(String genres) {
        this.genres = genres;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getYearsRelase() {
        return yearsRelase;
    }

    public void setYearsRelase(String yearsRelase) {
        this.yearsRelase = yearsRelase;
    }

    public String getReadType() {
        return readType;
    }

    public void setReadType(String readType) {
        this.readType = readType;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getManga_source_id() {
        return manga_source_id;
    }

    public void setManga_source_id(int manga_source_id) {
        this.manga_source_id = manga_source_id;
    }

    public long getAdd_cache_time() {
        return add_cache_time;
    }

    public void setAdd_cache_time(long add_cache_time) {
        this.add_cache_time = add_cache_time;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public int getWillCache() {
        return willCache;
    }

    public void setWillCache(int willCache) {
        this.willCache = willCache;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public ArrayList<String> getListInfo() {
        return listInfo;
    }

    public void setListInfo(ArrayList<String> listInfo) {
        this.listInfo = listInfo;
    }

    public ArrayList<Chapter> getChapters() {
        return chapters;
    }

    public void setChapters(ArrayList<Chapter> chapters) {
        this.chapters = chapters;
    }

    public MangaSource getMangaSource() {
        return mangaSource;
    }

    public void setMangaSource(MangaSource mangaSource) {
        this.mangaSource = mangaSource;
    }

    @Override
    public String toString() {
        // Prints only id, name and URL. A fresh new MangaInfo() prints MangaInfo{0, null, null},
        // since string concatenation writes null references as null.
        return "MangaInfo{" + id + ", " + name + ", " + mangaURL + "}";
    }
}
