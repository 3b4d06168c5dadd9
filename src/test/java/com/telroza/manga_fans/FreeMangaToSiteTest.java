/*
 * Runs the inherited checkJobs for "Free Manga To", where the format "Chapter %1$d" turns 3 into
 * "Chapter 3".
 */
package com.telroza.manga_fans;

import org.junit.Test;

public class FreeMangaToSiteTest extends ScraperJobs {
    @Test
    public void listsSearchesOpensAndReads() {
        checkJobs("Free Manga To", 2, "River", "Chapter %1$d");
    }
}
