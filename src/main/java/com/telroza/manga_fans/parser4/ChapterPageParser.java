/*
 * Turns a chapter's reader page HTML into a list of MangaPage records, one per option in the
 * page-select dropdown, each tied to the chapter given to the constructor.
 */
package com.telroza.manga_fans.parser4;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import com.telroza.manga_fans.source.base.ChapterPagesTask;

public class ChapterPageParser extends ChapterPagesTask {

    public ChapterPageParser(BaseScraper parser, MangaInfo mangaInfo, Chapter chapter) {
        super(parser, mangaInfo, chapter);
    }

    @Override
    protected ArrayList<MangaPage> doLoad(String... params) {
        if (params == null || params.length == 0 || params[0] == null)
            return null;
        ArrayList<MangaPage> result = new ArrayList<>();
        Document doc = Jsoup.parse(params[0]);
        String p1 = chapter.getChapterURL().replace("1.html", "");
        Elements opts = doc.select("body > section > div:nth-child(1) > div.go_page.clearfix > div.page_select > select > option");
        // Stops before the last option, so a dropdown of N options yields N-1 pages numbered 0 to
        // N-2.
        for (int i = 0; i < opts.size() - 1; i++) {
            String src = "http://" + opts.get(i).val();
            MangaPage mangaPage = new MangaPage();
            mangaPage.setPageURL(src);
            mangaPage.setPageNumber(i);
            if(i==0){
                // Only the first page gets its image source here, read from the current document
                // with the scraper's page selector; later pages get only their URL.
                mangaPage.setImgSrc(doc.select(parser.pageSelector).attr("src"));
            }
            mangaPage.setPageNumber(i);


            mangaPage.setPageNumber(i);
            // Each page carries the id of the constructor's chapter and a will-cache value of -1.
            mangaPage.setChapter_id(chapter.getId());
            mangaPage.setWillCache(-1);
            result.add(mangaPage);
        }
        return result;
    }

}
