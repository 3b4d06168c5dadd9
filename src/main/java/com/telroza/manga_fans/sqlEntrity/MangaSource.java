/*
 * Holds one site as a row of the xUtils "manga_source" table, keyed by the column s_id, which the
 * database assigns on insert. The base URL is stored in the field and column mangaDemo; getBaseURL
 * and setBaseURL read and write it, and FanfoxParser puts it in front of its directory and search
 * URLs.
 */
package com.telroza.manga_fans.sqlEntrity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * One site. mangaDemo is its base URL, which picks the scraper; s_id is 1-based in list order.
 */
@Table(name = "manga_source")
public class MangaSource implements Serializable {
    private static final long serialVersionUID = 1L;
    @Column(name = "s_id", isId = true, autoGen = true)
    private int id;
    @Column(name = "sourceName")
    private String sourceName;
    @Column(name = "mangaDemo")
    private String mangaDemo;

    public MangaSource() {
    }

    public MangaSource(String sourceName, String baseURL) {
        this.sourceName = sourceName;
        this.mangaDemo = baseURL;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getBaseURL() {
        return mangaDemo;
    }

    public void setBaseURL(String baseURL) {
        this.mangaDemo = baseURL;
    }
}
