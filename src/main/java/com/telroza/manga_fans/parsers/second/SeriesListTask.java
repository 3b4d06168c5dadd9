/*
 * Parses a listing page of the second source into MangaInfo entries, each with cover, name, URL,
 * source and a list of status then summary. The genre page is fetched with a blocking Jsoup
 * connection inside doLoad, after the items are parsed. Once the Genres group is added to the
 * parser, publishProgress(1) is raised.
 */
package com.telroza.manga_fans.parsers.second;

import android.util.SparseArray;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.FilterGroup;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.debug.CrashLogger;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * List parser for the second source. The page count is set from pagination on every load, and
 * genres come from a separate page on the first load.
 */
public class SeriesListTask extends com.telroza.manga_fans.source.base.PopularListTask {

    public SeriesListTask(BaseScraper parser) {
        super(parser);



    }

    @Override
    protected ArrayList<MangaInfo> doLoad(String... pageContent) {

        // A null array, an empty array or a null first element gives null; an empty string is
        // still parsed and yields no items.
        if (pageContent == null || pageContent.length == 0) return null;
        if (pageContent[0] == null) return null;

        ArrayList<MangaInfo> results = new ArrayList<>();
        Document preview = Jsoup.parse(pageContent[0]);
        Elements items = preview.select(".series_list>ul>li");

        // Page numbers are read from the spans inside the pagination buttons under #content.
        Elements pagination = preview.select("#content > ul > li> button > span");
        // With two or more spans, the second-to-last span text is parsed; with one, that span's
        // text is parsed. No spans gives a page count of 1.
        if (pagination != null && pagination.size() != 0) {
            String pageNumber;
            if(pagination.size() >= 2)
                pageNumber = pagination.get(pagination.size() - 2).text();
            else pageNumber = pagination.get(pagination.size()-1).text();
            try {
                int lastPage = Integer.parseInt(pageNumber);
                parser.setTotalPages(lastPage);
            } catch (Exception e) {
                CrashLogger.getInstance().logException(e);
                // If the span text is not a number, the count is estimated from the current index
                // and the span count: index 2 with 4 spans gives 2 + 4 - 1 = 5.
                parser.setTotalPages(parser.getPageIndex() + pagination.size() - 1);
            }
        } else {
            parser.setTotalPages(1);
        }


        for (int i = 0; i < items.size(); i++) {
            Element element = items.get(i);
            String coverURL = element.select(".left_col>a>img").attr("src");
            String mangaName = element.select(".right_col > h3 > a").text();
            String mangaUrl = element.select(".right_col > h3 > a").attr("href");
            String summary = element.select(".right_col>.descr").text().replace("[More]","");
            // Status is the first span of the third div in the right column.
            String status = element.select(".right_col > div:nth-child(3) > span:nth-child(1)").text();
            MangaInfo info = new MangaInfo(mangaUrl, mangaName);
            info.setMangaSource(parser.getMangaSource());
            info.setListInfo(new ArrayList<String>());
            info.setThumpURL(coverURL);
            ArrayList<String> infoList = new ArrayList<>();
            infoList.add(status);
            infoList.add(summary);
            info.setListInfo(infoList);
            results.add(info);
        }


        // The group is added only when the genre request succeeds, so a failed request leaves the
        // filter list empty and the fetch is tried again on the next load.
        if (parser.getFilters().size() == 0) {
            Document genreDoc = null;
            try {
                // The genre page is the source's base URL with "/manga-genres" appended; get()
                // blocks, and only IOException is caught below.
                genreDoc = Jsoup.connect(parser.getMangaSource().getBaseURL() + "/manga-genres").get();
                FilterGroup filterGroup = new FilterGroup("Genres", 2);
                SparseArray<String> dAllGenre = new SparseArray<>();
                // Options use the same keys as in the first source: 0 for the label, 1 for the URL
                // and 2 for the flag. "ALL" has an empty URL and flag "1", each genre has flag
                // "0", and genre names are kept exactly as shown on the page.
                dAllGenre.put(0, "ALL");
                dAllGenre.put(1, "");
                dAllGenre.put(2, "1");
                filterGroup.addOption(dAllGenre);

                // Genre links are the anchors in the first column of each row of the #listing
                // table.
                Elements genreEls = genreDoc.select("#listing > tbody > tr> td:nth-child(1) > a");
                for (int i = 0; i < genreEls.size(); i++) {
                    SparseArray<String> option = new SparseArray<>();
                    String genre = genreEls.get(i).text();
                    String genreURL = genreEls.get(i).attr("href");
                    option.put(0, genre);
                    option.put(1, genreURL);
                    option.put(2, "0");
                    filterGroup.addOption(option);
                }


                parser.getFilters().add(filterGroup);
                publishProgress(1);
            } catch (IOException e) {
                // On an IOException the trace is printed and the parsed items are still returned,
                // without filters.
                e.printStackTrace();
            }
        }
        return results;
    }

}
