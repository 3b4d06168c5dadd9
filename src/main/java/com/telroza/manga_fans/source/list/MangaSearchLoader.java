/*
 * Parses a search results page into MangaInfo summaries. It uses the same #mangalist > div >
 * .media-manga markup as the popular list but leaves the parser's page count and filters alone.
 * Each entry's image alt gives the name, its src the thumbnail and the link href the URL. listInfo
 * gets the small heading text followed by an empty string.
 */
package com.telroza.manga_fans.source.list;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.base.MangaListTask;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * A MangaSearchLoader is a type of MangaListTask
 * It provide a list of manga
 *
 * @see com.telroza.manga_fans.source.base.MangaListTask
 */
public class MangaSearchLoader extends MangaListTask {
    public MangaSearchLoader(BaseScraper parser) {
        super(parser);
    }

    @Override
    protected ArrayList<MangaInfo> doLoad(String... param) {
        // Null or empty HTML returns null rather than an empty list, so callers must handle both.
        if (param[0] == null || param[0].length() == 0) return null;
        String html = param[0];
        ArrayList<MangaInfo> infos = new ArrayList<>();
        Document document = Jsoup.parse(html);

        Elements content = document.select("#mangalist > div>.media-manga");
        for (int i = 0; i < content.size(); i++) {
            Element element = content.get(i);
            // Jsoup's attr and text return empty strings when nothing matches, so an entry missing
            // its image is still added with a blank name and thumbnail.
            String thumpURL = element.select(".media-left>a>img").attr("src");
            String name = element.select(".media-left>a>img").attr("alt");
            String mangaURL = element.select(".media-left>a").attr("href");
            String aye = element.select(".media-body > h4 > small").text();
            MangaInfo info = new MangaInfo(mangaURL, name);
            // Every result is tagged with the parser's manga source, so later detail loads can be
            // routed back to it.
            info.setMangaSource(parser.getMangaSource());
            info.setListInfo(new ArrayList<String>());
            info.setThumpURL(thumpURL);
            info.setListInfo(new ArrayList<String>());
            info.getListInfo().add(aye);

            info.getListInfo().add("");
            infos.add(info);
        }
        return infos;
    }
}
