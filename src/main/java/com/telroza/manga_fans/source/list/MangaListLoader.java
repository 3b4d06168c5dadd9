/*
 * Parses a popular-list page into MangaInfo summaries and counts pages as they are parsed. The
 * first time, it also fills the parser's filter groups from a built-in genre list and fixed sort
 * options. doLoad reads param[0] as HTML. Each .media-manga entry under #mangalist gives a name
 * from the image alt, a thumbnail from the image src and a URL from the link href. The shared
 * parser's total page count grows by one for each page that shows a .next link; it is not read
 * from the page. After the filters are added, publishProgress(1) is called, and the names are
 * printed joined by "||".
 */
package com.telroza.manga_fans.source.list;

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

/**
 * A MangaListLoader is a type of PopularListTask
 * It provide a popular list of manga
 *
 * @see PopularListTask
 */
public class MangaListLoader extends PopularListTask {
    public MangaListLoader(BaseScraper parser) {
        super(parser);
    }

    @Override
    protected ArrayList<MangaInfo> doLoad(String... param) {
        // Only missing input returns null. An empty string parses to an empty list and, if there
        // are no filters yet, still builds them.
        if (param == null || param.length == 0 || param[0] == null) return null;
        String html = param[0];
        ArrayList<MangaInfo> infos = new ArrayList<>();
        Document document = Jsoup.parse(html);

        // Each parsed page that has a ".next" link moves the parser's page count forward by one. A
        // page without that link leaves the counter unchanged.
        Elements pagination = document.select(".next");
        if (pagination.size() > 0) {
            //Remember page index
            parser.setTotalPages(parser.getTotalPages() + 1);
        }

        Elements content = document.select("#mangalist > div>.media-manga");
        for (int i = 0; i < content.size(); i++) {
            Element element = content.get(i);
            // The src is kept exactly as found, with no http-to-https rewrite. Missing elements
            // give empty strings, so the entry is still added with blank fields.
            String thumpURL = element.select(".media-left>a>img").attr("src");
            String name = element.select(".media-left>a>img").attr("alt");
            String mangaURL = element.select(".media-left>a").attr("href");
            String aye = element.select(".media-body > h4 > small").text();
            MangaInfo info = new MangaInfo(mangaURL, name);
            info.setMangaSource(parser.getMangaSource());
            info.setListInfo(new ArrayList<String>());
            info.setThumpURL(thumpURL);
            info.setListInfo(new ArrayList<String>());
            // listInfo holds the small heading text, then an empty string, keeping the same
            // two-entry shape used by the other list loaders.
            info.getListInfo().add(aye);

            info.getListInfo().add("");
            infos.add(info);
        }
        //Build genre filter
        if (parser.getFilters().size() == 0) {
            // Genre options come from this fixed markup, not from the fetched page.
            String genres = "<a href=\"genre=all\">All Genres</a><a href=\"genre=action\">Action</a><a href=\"genre=adventure\">Adventure</a><a href=\"genre=comedy\">Comedy</a><a href=\"genre=adult\">Adult</a><a href=\"genre=drama\">Drama</a><a href=\"genre=historical\">Historical</a><a href=\"genre=martial-arts\">Martial arts</a><a href=\"genre=romance\">Romance</a><a href=\"genre=ecchi\">Ecchi</a><a href=\"genre=supernatural\">Supernatural</a><a href=\"genre=webtoons\">Webtoons</a><a href=\"genre=manhwa\">Manhwa</a><a href=\"genre=fantasy\">Fantasy</a><a href=\"genre=harem\">Harem</a><a href=\"genre=shounen\">Shounen</a><a href=\"genre=manhua\">Manhua</a><a href=\"genre=mature\">Mature</a><a href=\"genre=seinen\">Seinen</a><a href=\"genre=sports\">Sports</a><a href=\"genre=school-life\">School life</a><a href=\"genre=smut\">Smut</a><a href=\"genre=mystery\">Mystery</a><a href=\"genre=psychological\">Psychological</a><a href=\"genre=shounen-ai\">Shounen ai</a><a href=\"genre=slice-of-life\">Slice of life</a><a href=\"genre=shoujo-ai\">Shoujo ai</a><a href=\"genre=cooking\">Cooking</a><a href=\"genre=horror\">Horror</a><a href=\"genre=tragedy\">Tragedy</a><a href=\"genre=doujinshi\">Doujinshi</a><a href=\"genre=sci-fi\">Sci fi</a><a href=\"genre=yuri\">Yuri</a><a href=\"genre=yaoi\">Yaoi</a><a href=\"genre=shoujo\">Shoujo</a><a href=\"genre=gender-bender\">Gender bender</a><a href=\"genre=josei\">Josei</a><a href=\"genre=mecha\">Mecha</a><a href=\"genre=medical\">Medical</a><a href=\"genre=one-shot\">One shot</a><a href=\"genre=magic\">Magic</a><a href=\"genre=shounenai\">Shounenai</a><a href=\"genre=shoujoai\">Shoujoai</a><a href=\"genre=4-koma\">4-Koma</a><a href=\"genre=music\">Music</a><a href=\"genre=webtoon\">Webtoon</a><a href=\"genre=isekai\">Isekai</a><a href=\"genre=no-chapters\">[no chapters]</a><a href=\"genre=game\">Game</a><a href=\"genre=award-winning\">Award Winning</a>";
            Document document2 = Jsoup.parse(genres);
            FilterGroup g = new FilterGroup("Genre", 2);
            Elements genreElements = document2.select("a");
            for (int i = 0; i < genreElements.size(); i++) {
                SparseArray<String> info = new SparseArray<>();
                info.put(0, genreElements.get(i).text());
                // The raw href, such as "genre=action", is stored as the option value unchanged.
                info.put(1, genreElements.get(i).attr("href"));
                // Only the first anchor, "All Genres", gets "1" in key 2; every other genre gets
                // "0".
                if (i == 0) {
                    info.put(2, "1");
                } else info.put(2, "0");
                g.getOptions().add(info);
            }
            parser.addFilter(g);

            // In Sort By, "Popular" has an empty value and comes first with "1" in key 2. The
            // other values are the fixed tokens below.
            FilterGroup sortBy = new FilterGroup("Sort By", 3);

            //Popular
            SparseArray<String> info = new SparseArray<>();
            info.put(0, "Popular");
            info.put(1, "");
            info.put(2, "1");
            sortBy.getOptions().add(info);

            //Latest
            info = new SparseArray<>();
            info.put(0, "Latest");
            info.put(1, "LATEST");
            info.put(2, "0");
            sortBy.getOptions().add(info);

            //A-Z
            info = new SparseArray<>();
            info.put(0, "A-Z");
            info.put(1, "ALPHABET");
            info.put(2, "0");
            sortBy.getOptions().add(info);
            //New Add
            info = new SparseArray<>();
            info.put(0, "New Add");
            info.put(1, "New");
            info.put(2, "0");
            sortBy.getOptions().add(info);

            //Completed
            info = new SparseArray<>();
            info.put(0, "Completed");
            info.put(1, "COMPLETED");
            info.put(2, "0");
            sortBy.getOptions().add(info);
            parser.addFilter(sortBy);
            // Called only on the load that built the filters, after both groups are added.
            publishProgress(1);
        }
        // Builds a debug line with "||" after each name, so two results "A" and "B" print
        // "A||B||". An empty list prints an empty line.
        String s = "";
        for (int i = 0; i < infos.size(); i++)
            s += infos.get(i).getName() + "||";
        System.out.println(s);
        return infos;
    }
}
