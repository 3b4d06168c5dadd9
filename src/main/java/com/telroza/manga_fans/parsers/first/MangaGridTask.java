/*
 * Turns a listing page of the first source into MangaInfo entries, one per row under
 * .content>.content-inner. Each entry gets the link, title and thumbnail from the row's left
 * column, the manga source from the parser, and a two-item list of genre then type. Entries are
 * added to the results field inherited from the base MangaListTask, and that same list is
 * returned.
 */
package com.telroza.manga_fans.parsers.first;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MangaGridTask extends com.telroza.manga_fans.source.base.MangaListTask {

    public MangaGridTask(BaseScraper parser) {
        super(parser);

    }

    @Override
    protected ArrayList<MangaInfo> doLoad(String... pageContent) {

        // Only pageContent[0] is read; a null or empty page gives null.
        if (pageContent[0] == null || pageContent[0].length() == 0) return null;

        Document preview = Jsoup.parse(pageContent[0]);

        int cPage = parser.getPageIndex();


        Elements itemElements = preview.select(".content>.content-inner>.row");

        for (int i = 0; i < itemElements.size(); i++) {
            Element element = itemElements.get(i);
            String mangaURL = "";
            String thumbURL = "";
            String mangaName = "";
            String type = "";
            String genre = "";
            // Link, title and thumbnail all come from the anchor in the .col-md-4 column; when a
            // selector matches nothing, jsoup's attr and text give empty strings rather than null.
            thumbURL = element.select(".col-md-4>a > img").attr("src");
            mangaName = element.select(".col-md-4>a").attr("title");
            mangaURL = element.select(".col-md-4>a").attr("href");
            // Genre and type are picked by position among the dd children, the 8th and the 4th, so
            // the order of the site's definition list decides which field each one gets.
            genre = element.select(".dl-horizontal>dd:nth-child(8)").text();
            type = element.select("div.col-md-8 > dl > dd:nth-child(4)").text();
            MangaInfo info = new MangaInfo(mangaURL, mangaName);
            info.setMangaSource(parser.getMangaSource());
            info.setThumpURL(thumbURL);
            // listInfo holds genre first and type second, the same order MangaListTask in this
            // package uses.
            info.setListInfo(new ArrayList<>());
            info.getListInfo().add(genre);
            info.getListInfo().add(type);
            // results is a field of the base MangaListTask, not a local list built in this method.
            results.add(info);
        }


        return results;
    }


}
