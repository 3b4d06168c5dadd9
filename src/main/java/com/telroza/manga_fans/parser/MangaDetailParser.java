/*
 * Turns a manga's detail page HTML into a MangaInfo holding cover, summary, title, score, author,
 * status, genres and the chapter list. doLoad expects the HTML in params[0] and the manga's own
 * URL in params[1]. Fields the page does not carry (alternate name, release year, artist) are set
 * to empty strings. Chapter URLs are built from the base URL of the source reached through the
 * inherited parser field.
 */
package com.telroza.manga_fans.parser;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.base.MangaInfoTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MangaDetailParser extends MangaInfoTask {
    public MangaDetailParser(BaseScraper source) {
        super(source);
    }

    @Override
    protected MangaInfo doLoad(String... params) {
        // Null or empty HTML yields null, and params[1] is only read after this check.
        if (params[0] == null || params[0].length() == 0) return null;
        String pageString = params[0];
        MangaInfo manga = new MangaInfo();
        manga.setMangaURL(params[1]);
        Document doc = Jsoup.parse(pageString);

        manga.setThumpURL(doc.select(".detail-info-cover > img").attr("src"));
        manga.setSummary(doc.select("body > div:nth-child(5) > div > div.detail-info-right > p.detail-info-right-content").html());
        manga.setName(doc.select(".detail-info-right-title > span.detail-info-right-title-font").text());
        manga.setaName("");
        String star = doc.select("body > div:nth-child(5) > div > div.detail-info-right > p.detail-info-right-title > span.detail-info-right-title-star > span").text();
        try {
            float tempStar = Float.parseFloat(star);
            // The star text is scaled by 100 and truncated, so "4.75" gives 475; if it does not
            // parse, the score is left unset.
            manga.setScore((int) (tempStar * 100));
        } catch (Exception e) {

        }
        manga.setAuthor(doc.select("body > div:nth-child(5) > div > div.detail-info-right > p.detail-info-right-say").text());
        manga.setStatus("Status:" + doc.select("body > div:nth-child(5) > div > div.detail-info-right > p.detail-info-right-title > span.detail-info-right-title-tip").text());
        manga.setYearsRelase("");
        manga.setArtist("");
        Elements elements = doc.select("body > div:nth-child(5) > div > div.detail-info-right > p.detail-info-right-tag-list > a");
        String genres = "";
        // Each tag is followed by "; ", so tags A and B give "Genre(s):A; B; " with a trailing
        // separator.
        for (int i = 0; i < elements.size(); i++) {
            genres += elements.get(i).text() + "; ";
        }
        manga.setGenres("Genre(s):" + genres);
        ArrayList<Chapter> tempChapter = new ArrayList<Chapter>();
        Elements chapters = doc.select(".detail-main-list>   li  > a");
        // Anchors are walked from last to first with sort = size - 1 - i: with 3 anchors, the last
        // one in the document gets sort 0 and the first gets sort 2, and the list holds them in
        // reverse document order.
        int i = chapters.size() - 1;
        while (i >= 0) {
            Chapter item = new Chapter();
            item.setSort(chapters.size() - 1 - i);
            String url = chapters.get(i).attr("href");
            // The chapter's href is appended to the base URL after "fanfox.net" is swapped for
            // "m.fanfox.net".
            String s = parser.getMangaSource().getBaseURL().replace("fanfox.net",
                    "m.fanfox.net") + url;
            item.setChapterURL(s);
            String title = chapters.get(i).select("div > p.title3").text();
            item.setChapterName(title);
            String addTime = chapters.get(i).select(" div > p.title2").text();
            item.setAddTime(addTime);
            tempChapter.add(item);
            i--;
        }
        manga.setChapters(tempChapter);
        return manga;
    }

}
