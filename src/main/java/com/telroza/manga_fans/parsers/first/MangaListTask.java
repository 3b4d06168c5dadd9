/*
 * Parses a list page of the first source into MangaInfo entries and also fills the parser's page
 * count and genre filters. The page count is set only when the parser's page index is 0. The item
 * selector depends on whether the parser already has filters. While the filter list is empty, a
 * Genres group is built from the sidebar links, added to the parser, and publishProgress(1) is
 * raised.
 */
package com.telroza.manga_fans.parsers.first;

import android.util.SparseArray;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.FilterGroup;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.debug.CrashLogger;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MangaListTask extends com.telroza.manga_fans.source.base.PopularListTask {

    public MangaListTask(BaseScraper parser) {
        super(parser);
    }

    @Override
    protected ArrayList<MangaInfo> doLoad(String... pageContent) {

        // Only pageContent[0] is read; a null or empty page gives null before any parser state is
        // touched.
        if (pageContent[0] == null || pageContent[0].length() == 0) return null;

        ArrayList<MangaInfo> results = new ArrayList<>();
        Document preview = Jsoup.parse(pageContent[0]);
        //GET TOTAL PAGES AMOUNT

        if (parser.getPageIndex() == 0) {
            // The total is read only when the page index is 0, so loads of later pages leave the
            // total page count unchanged here.
            Elements pages = preview.select(".pagination > ul>li>a");

            if (pages != null && pages.size() != 0) {
                // The last pagination link is taken as the one that points to the final page.
                String url = pages.get(pages.size() - 1).attr("href");
                // keep only the page number of the last pagination link
                String pageNumberString = url.replaceAll("([a-z]+)|(/)|(\\.)|(:)|(-)", "");

                // For an href like "/list/12.html" the stripped string is "12". Any other digits
                // in the href are joined into it. If parsing fails, the page count falls back to
                // 1.
                try {
                    int lastPage = Integer.parseInt(pageNumberString);
                    parser.setTotalPages(lastPage);
                } catch (Exception e) {
                    CrashLogger.getInstance().logException(e);
                    parser.setTotalPages(1);
                }
            } else {
                parser.setTotalPages(1);
            }
        }


        Elements items;
        // The filter count is read before this load adds the Genres group, so the first load
        // parses .manga-list-style items and later loads parse .row items.
        if (parser.getFilters().size() == 0) items = preview.select(".manga-list-style");
        else items = preview.select(".row");

        for (int i = 0; i < items.size(); i++) {
            Element element = items.get(i);
            // Type is the 4th dd and genre the 8th, and both are stored genre first, as in
            // MangaGridTask.
            String mangaURL = element.select("div.col-md-4 > a").attr("href");
            String thumbURL = element.select("div.col-md-4 > a > img").attr("src");
            String mangaName = element.select("div.col-md-4 > a").attr("title");
            String type = element.select("div.col-md-8 > dl > dd:nth-child(4)").text();
            String genre = element.select("div.col-md-8 > dl > dd:nth-child(8)").text();
            MangaInfo info = new MangaInfo(mangaURL, mangaName);
            info.setThumpURL(thumbURL);
            info.setMangaSource(parser.getMangaSource());
            ArrayList<String> listInfo = new ArrayList<>();
            listInfo.add(genre);
            listInfo.add(type);
            info.setListInfo(listInfo);
            results.add(info);
        }

        // Filters are built only while the parser has none; once the group has been added, later
        // loads skip this block.
        if (parser.getFilters().size() == 0) {
            Elements genreEls = preview.select(".widget-text-list>li>a");
            FilterGroup group = new FilterGroup("Genres", 2);
            SparseArray<String> dAllGenre = new SparseArray<>();
            // Each option is a SparseArray with key 0 as the label, key 1 as the URL and key 2 as
            // a flag string. "All" has an empty URL and flag "1", while every site genre gets flag
            // "0".
            dAllGenre.put(0, "All");
            dAllGenre.put(1, "");
            dAllGenre.put(2, "1");
            group.getOptions().add(dAllGenre);

            for (int i = 0; i < genreEls.size(); i++) {
                SparseArray<String> option = new SparseArray<>();
                String genre = genreEls.get(i).text();
                String genreURL = genreEls.get(i).attr("href");
                // Digits and whitespace are stripped from the link text, so "Action 123" becomes
                // "Action" and "Slice of Life" becomes "SliceofLife".
                option.put(0, genre.replaceAll("[0-9]+|\\s+", ""));
                option.put(1, genreURL);
                option.put(2, "0");
                group.getOptions().add(option);
            }

            parser.getFilters().add(group);
            // Progress value 1 is published only after the group has been added to the parser's
            // filters.
            publishProgress(1);
        }
        return results;
    }


}
