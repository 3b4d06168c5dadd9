/*
 * Parses a search results page of .media blocks into MangaInfo entries, and on the first results
 * page sets the scraper's total page count from the pager. The list is written to the inherited
 * results field, which each call replaces, and is also returned. doInBackground forwards to
 * doLoad.
 */
package com.telroza.manga_fans.parser2;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.base.MangaListTask;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SearchListLoader extends MangaListTask {
    @Override
    protected ArrayList<MangaInfo> doInBackground(String... params) {
        return doLoad(params);
    }

    public SearchListLoader(BaseScraper parser) {
        super(parser);
    }


    @Override
    protected ArrayList<MangaInfo> doLoad(String... params) {
        if (params[0] == null || params[0].length() == 0) return null;
        Document doc = Jsoup.parse(params[0]);
        results = new ArrayList<MangaInfo>();

        Elements mangas = doc.select(".media");
        for (int i = 0; i < mangas.size(); i++) {
            Element manga = mangas.get(i);
            // Each block gives the detail link, the data-src thumbnail and the h4 title unchanged.
            // listInfo gets four single-space placeholders.
            String infoURL = manga.select(".media-left>a")
                    .attr("href");
            String thumpImg = manga.select("a>img")
                    .attr("data-src");
            String name = manga.select(".media-body>h4")
                    .text();

            MangaInfo mangaInfo = new MangaInfo(infoURL, name);
            mangaInfo.setThumpURL(thumpImg);
            ArrayList<String> listInfo = new ArrayList<>();
            listInfo.add(" ");
            listInfo.add(" ");
            listInfo.add(" ");
            listInfo.add(" ");

            mangaInfo.setListInfo(listInfo);
            mangaInfo.setMangaSource(parser.getMangaSource());
            results.add(mangaInfo);

        }

        Document doc2 = Jsoup.parse(params[0]);
        // The page count is set only on the first page. With no numbered pager links the page
        // count is 1.
        if (parser.getPageIndex() == 0) {
            // Only pager links carrying data-ci-pagination-page inside a .pagination.pull-right
            // list count. For example, links numbered 2, 3 and 12 set the total to 12 because the
            // last link is read.
            Elements pager = doc2.select(".pagination.pull-right>li>a[data-ci-pagination-page]");

            if (pager.size() == 0) parser.setTotalPages(1);
            else {
                // the last pager link holds the highest page number
                int lastPage = Integer.parseInt(
                        pager.get(pager.size() - 1).select("a").attr("data-ci-pagination-page"));
                parser.setTotalPages(lastPage);
            }

        }


        return results;


    }
}
