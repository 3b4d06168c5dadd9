/*
 * Maps a source's base URL to a new scraper instance. The switch needs an exact, case-sensitive
 * match including scheme and host, so a trailing slash or another scheme misses. Two keys create
 * FanfoxParser. Any unmatched URL gets DailyUpdateSource, the same class as the last case. A null
 * base URL makes the string switch throw NullPointerException.
 */
package com.telroza.manga_fans.source;

import com.telroza.manga_fans.sqlEntrity.MangaSource;

public class ParserFactory {

    public static BaseScraper create(MangaSource mangaSource) {
        switch(mangaSource.getBaseURL()){
            case "https://mangahub.io":
                return new FilteredListSource();
            case "https://www.mangareader.net":
                return new SiteScraper();
            case "http://fanfox.net":
                return new FanfoxParser();
            case "https://mangapark.me":
                return new MangaParkSource();
            case "https://freemanga.to":
                return new FreeMangaSource();
            case "http://www.funmanga.com" :
                return new FunMangaSource();
            case "http://www.mangabb.co" :
                return new MangaViewerSource();
            case "http://www.goodmanga.net":
                return new PopularMangaSource();
            case "http://mangafreak.net":
                return new GenreListSource();
            case "https://www.mangapanda.com":
                return new GenreFilterSource();
            case "http://fanfox.net4":
                return new FanfoxParser();
            case "http://www.mangatown.com":
                return new MangaTownParser();
            case "https://www.readmng.com":
                return new ReadmngParser();
            case "https://manganelo.com":
                return new DailyUpdateSource();
        }
        // Fallback for every base URL not listed above.
        return new DailyUpdateSource();
    }
}
