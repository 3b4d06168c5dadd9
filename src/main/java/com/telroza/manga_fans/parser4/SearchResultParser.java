/*
 * Extracts search hits from a result page into MangaInfo entries carrying the source, thumbnail,
 * name, absolute URL and four info strings. Entries are appended to the inherited results list,
 * and that same list is returned.
 */
package com.telroza.manga_fans.parser4;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import com.telroza.manga_fans.source.base.MangaListTask;

public class SearchResultParser extends MangaListTask {

    public SearchResultParser(BaseScraper parser) {
        super(parser);
    }

    @Override
    protected ArrayList<MangaInfo> doLoad(String... params) {

        // Null or empty HTML returns null without touching the results list.
        if (params[0] == null
                || params[0].length() == 0)
            return null;

        Document doc = Jsoup.parse(params[0]);

        parser.getPageIndex();
        Elements mangas = doc.select("body > section > article > div > div.manga_text_content.search_result > ul > li");

        for (int i = 0; i<mangas.size(); i++){
            Element mContainer = mangas.get(i);
            String thumpURL = mContainer.select("a>img").attr("src");
            String name = mContainer.select(".title>a").text();
            // Only "http:" is prepended, so a protocol-relative href like //host/path becomes an
            // absolute URL.
            String mangaURL = "http:"+mContainer.select(".title>a").attr("href");
            String scoreText = mContainer.select("p.score").text();
            float score = scoreText.matches("\\d+(\\.\\d+)?") ? Float.parseFloat(scoreText) : 0;
            String halfInfo = mContainer.select(".keyWord").text();
            String info1 =mContainer.select("p:nth-child(5)").text();
            String info2 =mContainer.select("p:nth-child(6)").text();
            String info3 =mContainer.select(" p:nth-child(8)").text();

            MangaInfo manga = new MangaInfo(mangaURL, name);
            manga.setMangaSource(parser.getMangaSource());
            manga.setThumpURL(thumpURL);
            // The four info strings go in a fixed order: the keyword line, then the fifth, sixth
            // and eighth p children, empty where nothing matches.
            manga.setListInfo(new ArrayList<String>());
            manga.getListInfo().add(halfInfo);
            manga.getListInfo().add(info1);
            manga.getListInfo().add(info2);
            manga.getListInfo().add(info3);
            // This method never clears the list it appends to, so repeated calls on the same task
            // accumulate entries.
            results.add(manga);
        }
        return results;
    }
}
