/*
 * Holds one row of the xUtils "read_history" table, with id assigned by the database on insert.
 */
package com.telroza.manga_fans.sqlEntrity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * The last chapter read of one manga: chapter_sort is its index in the chapter list.
 */
@Table(name = "read_history")
public class SqlHistory implements Serializable {
    private static final long serialVersionUID = 1L;
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "m_id")
    private int m_id;
    /**
     * Compared with Chapter.getSort(), not Chapter.getId(), so it names a chapter by position,
     * with 0 the oldest. If the chapter list gains or loses entries below it, the same number can
     * point to another chapter.
     */
    @Column(name = "chapter_sort")
    private int chapter_sort;
    @Column(name = "last_read_time")
    private long last_read_time;

    public SqlHistory() {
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

    public int getChapter_sort() {
        return chapter_sort;
    }

    public void setChapter_sort(int chapter_sort) {
        this.chapter_sort = chapter_sort;
    }

    public long getLast_read_time() {
        return last_read_time;
    }

    public void setLast_read_time(long last_read_time) {
        this.last_read_time = last_read_time;
    }
}
