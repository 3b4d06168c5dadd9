/*
 * Builds a full MangaInfo for the second source, with the detail page HTML as params[0] and its
 * URL as params[1]. Header fields come from #series_info and #series_details, and the chapter list
 * is then fetched again over HTTP starting from that URL. fetchChapters requests each pagination
 * page synchronously with xUtils and collects the chapters into one shared list through
 * parseChapters. If any request fails, doLoad returns null; otherwise the list is reversed and
 * renumbered.
 */
package com.telroza.manga_fans.parsers.second;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;
import java.util.Collections;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SeriesInfoTask extends com.telroza.manga_fans.source.base.MangaInfoTask {
    private int pageIndex = 1;
    public SeriesInfoTask(BaseScraper parser) {
        super(parser);
    }


    protected void onCancelled(MangaInfo mangaInfo) {
        notifyCancelled(mangaInfo);
    }

    protected void notifyCancelled(MangaInfo mangaInfo) {
        super.onCancelled(mangaInfo);
    }


    @Override
    protected MangaInfo doLoad(String... params) {
        // params[1] is read after this check, so a non-empty page must come with its URL.
        if (params[0] == null || params[0].length() == 0) return null;
        String response = params[0];
        String url = params[1];
        MangaInfo mangaInfo = new MangaInfo();
        mangaInfo.setMangaURL(params[1]);
        Document doc = Jsoup.parse(response);


        mangaInfo.setThumpURL(doc.select("#series_image").attr("src"));
        mangaInfo.setName(doc.select("#series_info > div.right_col > h1").text());
        // The site's "Manga Titles:" label is replaced with "Alternative Name:" in the stored
        // text.
        mangaInfo.setaName(doc.select("#series_details > div:nth-child(1)").text().replace("Manga Titles:", "Alternative Name:"));
        mangaInfo.setYearsRelase(doc.select("#series_details > div:nth-child(4)").text());
        mangaInfo.setStatus(doc.select("#series_details > div:nth-child(3)").text());
        mangaInfo.setGenres(doc.select("#series_details > div:nth-child(6)").text());
        mangaInfo.setSummary(doc.select("#full_notes").text());
        ArrayList<Chapter> chapterList = new ArrayList<>();
        // fetchChapters makes a blocking HTTP request on the calling thread, starting from the
        // same URL whose HTML is already in params[0].
        chapterList = fetchChapters(url, chapterList);
        // A failed chapter fetch fails the whole info load.
        if (chapterList == null) return null;
        Elements pages = doc.select(".pagination>li>button");
        mangaInfo.setManga_source_id(parser.getMangaSource().getId());
        mangaInfo.setMangaSource(parser.getMangaSource());
        // Reversing and then numbering overwrites the sort values from parseChapters: chapters
        // parsed as A, B, C end up as C=0, B=1, A=2.
        Collections.reverse(chapterList);
        for (int i = 0; i < chapterList.size(); i++)
            chapterList.get(i).setSort(i);
        mangaInfo.setChapters(chapterList);


        return mangaInfo;
    }


    // loads the chapter list page by page, following the last pagination link
    private ArrayList<Chapter> fetchChapters(String url, ArrayList<Chapter> chapterList) {
        // Recurses once per pagination page into the same list. A failed page request is printed
        // and gives null, so a partial chapter list is not taken for the whole one.
        Document doc = null;
        try {
            RequestParams params = new RequestParams(url);
            // getSync blocks until the body is read; an exception from it or from parsing reaches
            // the outer catch and gives null.
            String page = x.http().getSync(params, String.class);
            doc = Jsoup.parse(page);
            chapterList = parseChapters(chapterList, doc);
            try {
                Elements pages = doc.select(".pagination>li");
                if (pages.size() > 0) {
                    // The next URL is the href of the last pagination li; when that li has no
                    // anchor or an empty href, recursion stops and the gathered list is returned.
                    String nextPage = pages.get(pages.size()-1).select("a").attr("href");
                    if(nextPage == null || nextPage.isEmpty()) return chapterList;
                    return fetchChapters(nextPage, chapterList);
                }
            } catch (Throwable e) {
                // Errors while reading pagination are only printed, and the chapters gathered so
                // far are returned, unlike request errors, which give null.
                e.printStackTrace();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            return null;
        }
        return chapterList;
    }

    /**
     * Appends one Chapter per li under #chapters to the given list and returns that same list,
     * taking name and URL from the anchor and the date from .right_text.
     */
    private ArrayList<Chapter> parseChapters(ArrayList<Chapter> chapterList, Document doc) {
        Elements chapters = doc.select("#chapters>ul>li");
        for (int i = 0; i < chapters.size(); i++) {
            Chapter chapter = new Chapter();
            chapter.setSort(chapters.size() - 1 - i);
            String chapterName = chapters.get(i).select("a").text();
            String chapterUrl = chapters.get(i).select("a").attr("href");
            String addTime = chapters.get(i).select(".right_text").text();
            chapter.setAddTime(addTime);
            chapter.setChapterName(chapterName);
            chapter.setChapterURL(chapterUrl);
            chapter.setSort(i-1);
            chapterList.add(chapter);
        }
        return chapterList;
    }


}
