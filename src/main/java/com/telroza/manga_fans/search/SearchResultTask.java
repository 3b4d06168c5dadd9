/*
 * Parses a search results page's HTML into a list of MangaInfo entries, one per "#mangaresults"
 * item. Each entry holds its name, thumbnail URL, absolute manga URL, and author, type and genre
 * list info. It reads the same result markup as SearchPageTask but sets no page count and adds no
 * filters.
 */
package com.telroza.manga_fans.search;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.base.PopularListTask;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SearchResultTask extends PopularListTask {

    public SearchResultTask(BaseScraper mangaScraper) {
        super(mangaScraper);
    }

    @Override
    protected ArrayList<MangaInfo> doLoad(String... params) {
        // Requires at least one argument; a null or empty HTML string returns null rather than an
        // empty list.
        if (params[0] == null || params[0].length() == 0) {
            return null;
        }
        // A new list is built on every call; an HTML page with no matching items returns it empty.
        ArrayList<MangaInfo> searchResults = new ArrayList<>();

        Document doc = Jsoup.parse(params[0]);
        Elements mangas = doc.select("#mangaresults > .mangaresultitem > .mangaresultinner");
        for (int i = 0;i<mangas.size();i++){
            // The thumbnail URL comes from the inline style: "background-image:url('a.jpg')"
            // becomes "a.jpg". A style written another way passes through only partly stripped.
            String img = mangas.get(i).select(".imgsearchresults").attr("style").replace("background-image:url('", "").replace("')", "");
           String name = mangas.get(i).select(".result_info>.manga_name>div>h3>a").text();
            String url =  (mangas.get(i).select(".result_info>.manga_name>div>h3>a").attr("href"));
            ArrayList<String> listInfo = new ArrayList<>();
            String author =  mangas.get(i).select(".result_info>.manga_name >.author_name").text();
            String type =  mangas.get(i).select(".result_info>.manga_type").text();
            String genre =mangas.get(i).select(".result_info>.manga_genre").text();
            // List info is positional: author, then type, then genre.
            listInfo.add(author);
            listInfo.add(type);
            listInfo.add(genre);

            MangaInfo manga = new MangaInfo();
            manga.setName(name);
            manga.setThumpURL(img);
            manga.setListInfo(listInfo);
            // The href is relative, so it is prefixed with the source's getBaseURL() value.
            manga.setMangaURL(parser.getMangaSource().getBaseURL()+url);
            searchResults.add(manga);
        }


        return searchResults;
    }



}
