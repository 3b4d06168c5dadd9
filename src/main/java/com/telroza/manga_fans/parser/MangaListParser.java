/*
 * Parses one page of a manga listing into MangaInfo items carrying URL, title, cover, score and a
 * two-entry info list. On page index 0 it also stores the total page count on the inherited
 * parser.
 */
package com.telroza.manga_fans.parser;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.base.MangaListTask;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MangaListParser extends MangaListTask {
    public MangaListParser(BaseScraper sourceParser) {
        super(sourceParser);
    }

    @Override
    protected ArrayList<MangaInfo> doLoad(String... params) {
        // Null or empty HTML returns null, while HTML with no matching items returns an empty
        // list.
        if (params[0] == null || params[0].length() == 0) return null;

        ArrayList<MangaInfo> tempList = new ArrayList<MangaInfo>();

        Document doc = Jsoup.parse(params[0]);
        // The page count is read only on page index 0, from the text of the second-to-last pager
        // link, and is 1 when there is no such numbered link.
        if (parser.getPageIndex() == 0) {
            Elements eles = doc.select("body > div.pager-list > div.pager-list-left > a");
            if (eles.size() > 1 && eles.get(eles.size() - 2).text().matches("\\d+")) {
                String numText = eles.get(eles.size() - 2).select("a").text();
                parser.setTotalPages(Integer.parseInt(numText));
            } else {
                parser.setTotalPages(1);
            }
        }
        Elements eles = doc.select(".container > div > div > ul > li");

        for (int i = 0; i < eles.size(); i++) {
            Element ele = eles.get(i);
            // Each item's href is appended to the source's base URL.
            String url = parser.getMangaSource().getBaseURL() +
                    ele.select("a").attr("href");
            String thumpUrl = ele.select(" a > img").attr("src");
            String title = ele.select("a").text();
            String star = ele.select(".manga-list-1-item-star > span").text();
            MangaInfo item = new MangaInfo(url, title);
            item.setThumpURL(thumpUrl);
            item.setMangaSource(parser.getMangaSource());
            ArrayList<String> infos = new ArrayList<>();
            int ivStar = 0;
            try {
                // The score is the star rating times 100, truncated, so "4.5" gives 450; text that
                // does not parse leaves 0 and prints the stack trace.
                ivStar = (int) (Float.parseFloat(star) * 100);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            item.setScore(ivStar);
            // The info list keeps the raw star text, not the scaled score, followed by an empty
            // second entry.
            infos.add("score:" + star);
            infos.add("");
            item.setListInfo(infos);
            // An item titled exactly "Ippai Asobo!" is parsed but left out of the result.
            if (!item.getName().equals("Ippai Asobo!")) {
                tempList.add(item);
            }
        }

        return tempList;
    }


}
