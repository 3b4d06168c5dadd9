/*
 * Parses search-result HTML into MangaInfo items, added to the inherited results list, which is
 * also returned. Each item's listInfo holds an empty first entry and the summary text second.
 */
package com.telroza.manga_fans.parser5;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.base.MangaListTask;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MangaSearchParser extends MangaListTask {
    public MangaSearchParser(BaseScraper parser) {
        super(parser);
    }

    @Override
    protected ArrayList<MangaInfo> doLoad(String... params) {
        // Null or empty HTML returns null without touching results.
        if (params[0] == null || params[0].length() == 0)
            return null;
        String data = params[0];
        Document doc = Jsoup.parse(data);

        parser.getPageIndex();
        Elements elements = doc.select(".box");
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            // Thumbnail and link both come from the left column's anchor. The name is the title
            // heading's text.
            String thump = element.select("div.body > div.left > a > img").attr("src");
            String name = element.select(".title>h2").text();
            String link = element.select("div.body > div.left > a").attr("href");
            String sum=element.select(".body >.right >.summary").text();
            MangaInfo item = new MangaInfo(link, name);
            item.setMangaSource(parser.getMangaSource());
            item.setThumpURL(thump);
            item.setListInfo(new ArrayList<String>());
            item.getListInfo().add("");
            item.getListInfo().add(sum);
            results.add(item);
        }
        return results;
    }
}
