package com.telroza.manga_fans.source.detail;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.base.PageListTask;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * A ChapterPageLoader is a type of PageListTask
 * It provide chapter pages of a single chapter gave from a chapter URL gave from a MangaSource
 *
 * @see PageListTask
 */
public class ChapterPageLoader extends PageListTask {
    public ChapterPageLoader(BaseScraper parser, boolean refresh) {
        super(parser, refresh);
    }

    @Override
    protected ArrayList<MangaPage> doLoad(String... param) {
        // A null or empty page gives null.
        if (param[0] == null || param[0].length() == 0) return null;
        String html = param[0];
        ArrayList<MangaPage> pages = new ArrayList<>();
        if (param[0] == null || param[0].length() == 0) return null;
        Document document = Jsoup.parse(html);
        // Only img tags that are direct children of #vungdoc count, in document order.
        Elements elements = document.select("#vungdoc>img");
        for (int i = 0; i < elements.size(); i++) {
            String src = elements.get(i).attr("src");
            MangaPage page = new MangaPage();
            page.setImgSrc(src);
            // Page numbers start at 0.
            page.setPageNumber(i);
            pages.add(page);
        }
        return pages;
    }
}
