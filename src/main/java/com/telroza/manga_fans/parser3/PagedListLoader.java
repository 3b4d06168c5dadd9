/*
 * Parses one page of a paged manga list into MangaInfo entries. When the scraper's page index is
 * 0, it also records the total page count from the paging bar. Each entry is added to results, and
 * that list is returned.
 */
package com.telroza.manga_fans.parser3;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.base.MangaListTask;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PagedListLoader extends MangaListTask {

    public PagedListLoader(BaseScraper parser) {
        super(parser);
    }

    @Override
    protected ArrayList<MangaInfo> doLoad(String... param) {
        if (param[0] == null || param[0].length() == 0) return null;

        Document doc = Jsoup.parse(param[0]);

        if (parser.getPageIndex() == 0)
        {
            Elements pages = doc.select("#paging-bar > ul>li");

            int pageCount=1;
            // The page count is read from the third-from-last paging item: with 6 items, link text
            // "12" at index 3 gives 12 pages; fewer than 4 items or text that does not parse
            // leaves the count at 1.
            if (pages.size() > 3) {
                String pagestr = pages.get(pages.size() - 3).select("a").text();
                try {
                    pageCount = Integer.parseInt(pagestr);
                }
                catch (Throwable ex)
                {
                    pageCount=1;
                }
            }

            parser.setTotalPages(pageCount);
        }

        //Manga 列表
        Elements mangas_containers = doc.select(".manga-list >.item>table>tbody");

        for (int i = 0; i < mangas_containers.size(); i++) {
            Element container = mangas_containers.get(i);

            String thumb_url = "https:"+container.select("tr>td:nth-child(1) >a > img").attr("src");
            // Unlike the catalog parser, the name comes from the link's title attribute, not the
            // image alt text.
            String name = container.select("tr>td:nth-child(1) >a").attr("title");
            String murl = parser.getMangaSource().getBaseURL()+container.select("tr>td:nth-child(1) >a").attr("href");
            String latest = container.select("tr > td:nth-child(2) > div.info.radius > div:nth-child(1)").text();

            MangaInfo info = new MangaInfo(murl, name);
            info.setMangaSource(parser.getMangaSource());
            info.setThumpURL(thumb_url);
            info.setListInfo(new ArrayList<String>());
            // An empty string keeps the latest chapter at index 1, matching the
            // status-then-chapter layout CatalogLoader uses.
            info.getListInfo().add("");
            info.getListInfo().add(latest);
            results.add(info);
        }
        return results;
    }

}
