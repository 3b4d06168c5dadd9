/*
 * Holds one entry of the update notice list as a row of the xUtils "update_info" table, with id
 * assigned by the database on insert. Apart from the -1 baseline, every field starts at false, 0
 * or null, so a fresh entry has is_updateed and isnotify both false.
 */
package com.telroza.manga_fans.sqlEntrity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * A manga on the update notice list. total_chapter_num -1 means no baseline yet.
 */
@Table(name = "update_info")
public class UpdateInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "m_id")
    private int m_id;
    /**
     * Starting at -1 rather than 0 keeps a manga whose chapters have not been counted apart from
     * one counted with no chapters.
     */
    @Column(name = "total_chapter_num")
    private int total_chapter_num = -1;
    @Column(name = "update_chapter_num")
    private int update_chapter_num;
    /**
     * is_updateed and isnotify are separate columns, so an entry can have is_updateed set while
     * isnotify is still false.
     */
    @Column(name = "is_updateed")
    private boolean is_updateed;
    @Column(name = "isnotify")
    private boolean isnotify;
    @Column(name = "add_time")
    private long add_time;
    @Column(name = "last_check_time")
    private long last_check_time;
    @Column(name = "last_chapter_name")
    private String last_chapter_name;

    /**
     * This is the only constructor, so each value is set through the setters after creation.
     */
    public UpdateInfo() {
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

    public int getTotal_chapter_num() {
        return total_chapter_num;
    }

    public void setTotal_chapter_num(int total_chapter_num) {
        this.total_chapter_num = total_chapter_num;
    }

    public int getUpdate_chapter_num() {
        return update_chapter_num;
    }

    public void setUpdate_chapter_num(int update_chapter_num) {
        this.update_chapter_num = update_chapter_num;
    }

    public boolean isIs_updateed() {
        return is_updateed;
    }

    public void setIs_updateed(boolean is_updateed) {
        this.is_updateed = is_updateed;
    }

    public boolean isIsnotify() {
        return isnotify;
    }

    public void setIsnotify(boolean isnotify) {
        this.isnotify = isnotify;
    }

    public long getAdd_time() {
        return add_time;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }

    public long getLast_check_time() {
        return last_check_time;
    }

    public void setLast_check_time(long last_check_time) {
        this.last_check_time = last_check_time;
    }

    public String getLast_chapter_name() {
        return last_chapter_name;
    }

    public void setLast_chapter_name(String last_chapter_name) {
        this.last_chapter_name = last_chapter_name;
    }
}
