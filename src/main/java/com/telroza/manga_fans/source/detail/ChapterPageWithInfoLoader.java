/*
 * Turns a chapter's reader HTML into an ordered list of MangaPage records tied to the chapter
 * given at construction. doLoad parses param[0] with Jsoup and takes each img that is a direct
 * child of the #vungdoc element, in document order. For each image it builds one page with the
 * image src, a zero-based page number, the chapter's id and a will-cache value of -1.
 */
package com.telroza.manga_fans.source.detail;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.base.ChapterPagesTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * A ChapterPageWithInfoLoader is a type of ChapterPagesTask
 * It provide chapter pages of a single chapter gave from a chapter URL gave from a MangaSource
 *
 * @see ChapterPagesTask
 */
public class ChapterPageWithInfoLoader extends ChapterPagesTask {
    public ChapterPageWithInfoLoader(BaseScraper parser, MangaInfo info, Chapter chapter) {
        super(parser, info, chapter);
    }

    @Override
    protected ArrayList<MangaPage> doLoad(String... param) {
        // A missing argument returns null rather than an empty list. An empty string still parses
        // and gives an empty list.
        if (param == null || param.length == 0 || param[0] == null) return null;
        ArrayList<MangaPage> pages = new ArrayList<>();
        Document document = Jsoup.parse(param[0]);
        Elements elements = document.select("#vungdoc>img");
        for (int i = 0; i < elements.size(); i++) {
            String src = elements.get(i).attr("src");
            MangaPage page = new MangaPage();
            page.setImgSrc(src);
            page.setPageNumber(i);
            // The chapter field comes from the parent task, so every page from one call shares the
            // same chapter id.
            page.setChapter_id(chapter.getId());
            page.setWillCache(-1);
            pages.add(page);
        }
        return pages;
    }
}
