/*
 * Builds a MangaInfo from a manga detail page, where params[0] is the HTML and params[1] the page
 * URL. Metadata is read by CSS selector and stored with a label prefix. The chapter list becomes
 * Chapter objects with ascending sort values.
 */
package com.telroza.manga_fans.parser5;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.base.MangaInfoTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MangaDetailParser extends MangaInfoTask {
    public MangaDetailParser(BaseScraper parser) {
        super(parser);
    }

    @Override
    protected MangaInfo doLoad(String... params) {
        // Only params[0] is checked. params[1] is read unconditionally, so callers must pass two
        // values.
        if (params[0] == null || params[0].length() == 0)
            return null;
        String data = params[0];
        MangaInfo info = new MangaInfo();
        info.setMangaURL(params[1]);
        Document doc = Jsoup.parse(data);
        // jsoup text and attr return an empty string when nothing matches, so a changed layout
        // gives blank fields rather than an exception.
        String thump = doc.select(".movie-meta > div > div > div.panel-body > div.col-md-3 > img").attr("src");
        String name =doc.select(".row.movie-meta > div > div > div.panel-heading.clearfix > h1").text();
        String readType=doc.select(".media-body > div > div:nth-child(3)>.summary-content").text();
        // The label is added even to an empty value, giving "Type:".
        readType="Type:"+readType;
        String alterName=doc.select(".row.movie-meta > div > div > div.panel-body > div.col-md-9 > dl > dd:nth-child(2)").text();
        alterName="Alternative:"+alterName;
        String Generes=doc.select(".row.movie-meta > div > div > div.panel-body > div.col-md-9 > dl > dd:nth-child(6)").text();
        Generes="Genre(s):"+Generes;
        String AuthTag=doc.select("body > div.content > div > div.col-single.col-md-8 > div > div > div:nth-child(2) > div > div > div.panel-body > ul > li.director > ul > li:nth-child(1) > a").text();
        AuthTag="Author(s):"+AuthTag;
        String ArtistTag=doc.select("body > div.content > div > div.col-single.col-md-8 > div > div > div:nth-child(2) > div > div > div.panel-body > ul > li:nth-child(2) > ul > li:nth-child(1) > a").text();
        ArtistTag="Artist(s):"+ArtistTag;
        String YearTag=doc.select(".media-body > div > div:nth-child(8)>.summary-content").text();
        YearTag="Release:"+YearTag;
        String Summary=doc.select(".movie-meta > div > div > ul > li.list-group-item.movie-detail").text();

        info.setThumpURL(thump);
        info.setName(name);
        info.setReadType(readType);
        info.setaName(alterName);
        info.setGenres(Generes);
        info.setAuthor(AuthTag);
        info.setArtist(ArtistTag);
        info.setYearsRelase(YearTag);
        info.setSummary(Summary);
        Elements elements = doc.select("ul.chp_lst>li");
        ArrayList<Chapter> items = new ArrayList<>();
        // chapters are listed newest first; walk backwards so sort follows reading order
        for(int i=elements.size()-1;i>=0;i--){
            Element e=elements.get(i);
            Chapter item = new Chapter();
            // Example with 3 items: i=2 gets sort 0, i=1 sort 1, i=0 sort 2.
            item.setSort(elements.size()-1-i);
            // The suffix is appended even when no link is found, which leaves just "/all-pages".
            item.setChapterURL(e.select("a").attr("href")+"/all-pages");
            // Splits on every colon. "Ch 5: Title" gives name "Ch 5" and info " Title" with its
            // leading space. Text after a second colon is dropped, and with no colon the whole
            // text becomes the name.
            String[] nameMaster=e.select("a > span.val").text().split(":");
            item.setChapterName(nameMaster[0]);
            if(nameMaster.length>=2) item.setChapterInfo(nameMaster[1]);
            item.setAddTime(e.select("a > span.dte").text());
            items.add(item);
        }
        items.size();
        info.setChapters(items);

        return info;
    }
}
