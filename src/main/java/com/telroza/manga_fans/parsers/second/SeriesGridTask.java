/*
 * Parses a series listing page of the second source into MangaInfo entries and sets the parser's
 * total page count from the pagination links on every call. Each li under .series_list gives one
 * entry with cover, name, URL, the parser's source, and a two-item list of status then summary.
 * Entries are appended to the results field inherited from the base MangaListTask.
 */
package com.telroza.manga_fans.parsers.second;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SeriesGridTask extends com.telroza.manga_fans.source.base.MangaListTask {

    public SeriesGridTask(BaseScraper parser) {
        super(parser);




    }

    @Override
    protected ArrayList<MangaInfo> doLoad(String... pageContent) {

        // A null or empty page gives null before the page count is touched.
        if (pageContent[0] == null|| pageContent[0].length() == 0) return null;
        Document preview = Jsoup.parse(pageContent[0]);
        //GET TOTAL PAGES AMOUNT
        Elements pages = preview.select(".pagination>li>a");
        // The page count is the link count minus one, so 5 links give 4. One link or none gives 0,
        // not the 1 used by SeriesListTask.
        if(pages.size()>1) {
            parser.setTotalPages(pages.size() - 1);
        } else
            parser.setTotalPages(0);

        Elements itemElements = preview.select(".series_list>ul>li");

        for (int i = 0; i < itemElements.size(); i++) {
            Element element = itemElements.get(i);
            String coverURL = element.select(".left_col>a>img").attr("src");
            String mangaName = element.select(".right_col > h3 > a").text();
            String mangaUrl = element.select(".right_col > h3 > a").attr("href");
            // The "[More]" link text is removed from the description, so "A long tale [More]"
            // becomes "A long tale ".
            String summary = element.select(".right_col>.descr").text().replace("[More]","");
            String status = element.select(".right_col > div:nth-child(3) > span:nth-child(1)").text();
            MangaInfo info = new MangaInfo(mangaUrl, mangaName);
            info.setMangaSource(parser.getMangaSource());
            info.setListInfo(new ArrayList<String>());
            info.setThumpURL(coverURL);
            ArrayList<String> infoList = new ArrayList<>();
            // listInfo holds status first and summary second, the same order as in SeriesListTask.
            infoList.add(status);
            infoList.add(summary);
            info.setListInfo(infoList);
            results.add(info);
        }


        return results;
    }


}
