/*
 * Turns a chapter's HTML into an ordered list of page image entries tagged with the chapter id.
 */
package com.telroza.manga_fans.parser5;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.base.ChapterPagesTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ChapterPageParser extends ChapterPagesTask {
    public ChapterPageParser(BaseScraper parser, MangaInfo info, Chapter chapter) {
        super(parser, info, chapter);
    }

    @Override
    protected ArrayList<MangaPage> doLoad(String... params) {
        // Null or empty HTML returns null. HTML with no matching images returns an empty list
        // instead.
        if (params[0] == null || params[0].length() == 0)
            return null;
        ArrayList<MangaPage> results = new ArrayList<>();
        String data = params[0];
        Document doc = Jsoup.parse(data);

        Elements elements = doc.select(".page_chapter> img");
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            String url=element.attr("src");
            MangaPage item = new MangaPage();
            item.setImgSrc(url);
            // Page numbers are zero-based in document order, so the third img gets 2.
            item.setPageNumber(i);
            item.setChapter_id(chapter.getId());
            item.setWillCache(-1);
            results.add(item);
        }
        return results;
    }
}
