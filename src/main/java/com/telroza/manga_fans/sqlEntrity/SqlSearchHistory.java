/*
 * Holds one past search as a row of the xUtils "search_history" table. The database assigns id on
 * insert, and the two-argument constructor fills every other field.
 */
package com.telroza.manga_fans.sqlEntrity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * Words of one search.
 */
@Table(name = "search_history")
public class SqlSearchHistory implements Serializable {
    private static final long serialVersionUID = 1L;
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "words")
    private String words;
    @Column(name = "search_time")
    private long search_time;

    public SqlSearchHistory() {
    }

    /**
     * Nothing here removes duplicates: two searches with the same words make two rows, told apart
     * only by id and search_time.
     */
    public SqlSearchHistory(String words, long search_time) {
        this.words = words;
        this.search_time = search_time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public long getSearch_time() {
        return search_time;
    }

    public void setSearch_time(long search_time) {
        this.search_time = search_time;
    }
}
