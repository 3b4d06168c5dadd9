/*
 * Parses one page of list HTML into MangaInfo items. On the first page it also sets the total page
 * count from the last pagination link. When the scraper has no filters yet, it builds a Genres
 * filter group and calls publishProgress(1). Each item's listInfo holds four strings in fixed
 * order: genres, views, status, last update.
 */
package com.telroza.manga_fans.parser5;

import android.util.SparseArray;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.FilterGroup;
import com.telroza.manga_fans.source.base.PopularListTask;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MangaListParser extends PopularListTask {
    public MangaListParser(BaseScraper parser) {
        super(parser);
    }

    @Override
    protected ArrayList<MangaInfo> doLoad(String... params) {
        if (params[0] == null || params[0].length() == 0)
            return null;
        ArrayList<MangaInfo> results = new ArrayList<>();
        String data = params[0];
        Document doc = Jsoup.parse(data);
        // Only when the scraper's page index is 0 is the page count computed.
        if (parser.getPageIndex() == 0) {
            Elements maxElements = doc.select(".pagination>li>a");
            // Zero or one pagination link means one page.
            if (maxElements.size() == 1 || maxElements.size() == 0) {
                parser.setTotalPages(1);
            } else {
                // strip everything but the page number from the last pagination link
                String maxPageNumStart =
                        maxElements.get(maxElements.size() - 1).attr("href");
                maxPageNumStart = maxPageNumStart.replaceAll("([a-z]+)|(:)|(/)|\\.+|(-)", "");
                try {
                    parser.setTotalPages(Integer.parseInt(maxPageNumStart));
                } catch (Exception e) {
                    parser.setTotalPages(1);
                }
            }
        }
        Elements elements = doc.select(".box");
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            String name =element.select("div.title > h2 > a").text();
            String href =element.select("div.title > h2 > a").attr("href");
            String thumbUrl=element.select("div.body > div.left > a>img").attr("src");
            String nowState=element.select("div.body > div.right > dl > dd:nth-child(2)").text();
            nowState.equals("-");
            String genres = "";
            Elements genreElements=element.select("div.body > div.right > dl > dd:nth-child(4) > a");
            for(int f=0; f<genreElements.size(); f++){
                // Each genre is followed by ';', e.g. "Action;Drama;". No genres gives "".
                genres += genreElements.get(f).text() + ";";
            }
            String recentlyUpdate=element.select("  div.body > div.right > dl > dd:nth-child(6)").text();
            String totalLookBefore=element.select(" div.body > div.right > dl > dd:nth-child(8)").text();
            // " Views" is appended even when the count text is empty.
            totalLookBefore += " Views";
            MangaInfo item = new MangaInfo(href, name);
            item.setMangaSource(parser.getMangaSource());
            item.setThumpURL(thumbUrl);
            item.setListInfo(new ArrayList<String>());
            item.getListInfo().add(genres);
            item.getListInfo().add(totalLookBefore);
            item.getListInfo().add(nowState);
            item.getListInfo().add(recentlyUpdate);
            results.add(item);
        }
        // Filters are built once per scraper. Later pages see a non-empty list and skip this.
        if (parser.getFilters().size() == 0) {
            Elements ele = doc.select("div.category-list > ul > li > ul > li>a");
            FilterGroup group = new FilterGroup("Genres", 2);
            // option keys: 0 title, 1 url, 2 checked flag
            SparseArray<String> subTitle = new SparseArray<>();
            // "All" comes first and is marked "1". Each scraped category follows, marked "0".
            subTitle.put(0, "All");
            subTitle.put(1, "https://www.readmng.com/category/index");
            subTitle.put(2, "1");
            group.getOptions().add(subTitle);
            for (int i = 0; i < ele.size(); i++) {
                subTitle = new SparseArray<>();
                // Digits and whitespace are stripped from the label, e.g. "Action (120)" →
                // "Action()".
                subTitle.put(0, ele.get(i).text().replaceAll("[0-9]+|\\s+", ""));
                subTitle.put(1, ele.get(i).attr("href"));
                subTitle.put(2, "0");
                group.getOptions().add(subTitle);
            }
            parser.addFilter(group);
            publishProgress(1);
        }
            return results;
    }
}
